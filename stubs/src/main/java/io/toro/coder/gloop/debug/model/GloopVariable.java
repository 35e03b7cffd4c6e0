// Stand-in for the Gloop debug variable: a service variable (property, model field or array item) of a suspended frame.
package io.toro.coder.gloop.debug.model;

import io.toro.coder.debug.model.CoderDebugElement;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class GloopVariable extends CoderDebugElement<GloopServiceDebugTarget> implements IVariable, GloopDebugElement {

    private final GloopVariable owner;
    private final String name;
    private final String type;
    private final boolean array;
    private final Object value;
    private GloopValue gloopValue;

    /** value: a scalar, the List of an array, or the GloopModel of a model. */
    public GloopVariable(IDebugTarget target, GloopVariable owner, String name, String type, boolean array, Object value) {
        super(target);
        this.owner = owner;
        this.name = name;
        this.type = type;
        this.array = array;
        this.value = value;
    }

    public static GloopVariable of(IDebugTarget target, GloopVariable owner, GloopObject<?> property) {
        boolean model = property instanceof GloopModel && !property.isArray();
        return new GloopVariable(target, owner, property.getName(), property.getType(), property.isArray(),
                model ? property : property.getValue());
    }

    /** The array or model variable holding this one; null at the top level. */
    public GloopVariable getOwner() { return owner; }
    public boolean isArray() { return array; }
    String getDeclaredType() { return type; }
    public Object getJavaValue() { return value; }

    @Override
    public synchronized IValue getValue() throws DebugException {
        if (gloopValue == null) {
            gloopValue = new GloopValue(this);
        }
        return gloopValue;
    }

    @Override public String getName() throws DebugException { return name; }

    /** The declared Gloop type; for undeclared variables the Java class of the value ("model" for models). */
    @Override
    public String getReferenceTypeName() throws DebugException {
        if (type != null) {
            return type;
        }
        if (value instanceof GloopModel) {
            return "model";
        }
        return value == null ? Object.class.getName() : value.getClass().getName();
    }

    @Override public boolean hasValueChanged() throws DebugException { return false; }

    @Override
    public void setValue(String expression) throws DebugException {
        throw notSupported("Gloop variables are read-only");
    }

    @Override
    public void setValue(IValue newValue) throws DebugException { throw notSupported("Gloop variables are read-only"); }
    @Override public boolean supportsValueModification() { return false; }
    @Override public boolean verifyValue(String expression) throws DebugException { return false; }
    @Override public boolean verifyValue(IValue newValue) throws DebugException { return false; }
}
