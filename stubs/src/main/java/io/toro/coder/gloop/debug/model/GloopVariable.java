// Stand-in for the Gloop debug variable: a service variable (property, model field or array item) of a suspended frame.
package io.toro.coder.gloop.debug.model;

import io.toro.coder.debug.model.CoderDebugElement;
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
    private final GloopValue gloopValue = new GloopValue(this);

    // value: a scalar, the List of an array, or the GloopModel of a model.
    public GloopVariable(IDebugTarget target, GloopVariable owner, String name, String type, boolean array, Object value) {
        super(target);
        this.owner = owner;
        this.name = name;
        this.type = type;
        this.array = array;
        this.value = value;
    }

    public static GloopVariable of(IDebugTarget target, GloopVariable owner, GloopObject<?> property) {
        return new GloopVariable(target, owner, property.getName(), property.getType(), property.isArray(), property.getValue());
    }

    public GloopVariable getOwner() { return owner; }
    public boolean isArray() { return array; }
    String getDeclaredType() { return type; }
    public Object getJavaValue() { return value; }

    @Override public IValue getValue() { return gloopValue; }
    @Override public String getName() { return name; }

    // Undeclared variables: the Java class of the value.
    @Override
    public String getReferenceTypeName() throws DebugException {
        return type != null ? type : value == null ? Object.class.getName() : value.getClass().getName();
    }

    /**
     * This stub always answers false, so no variable is marked as changed, whereas Eclipse's
     * IVariable contract has it report whether the value changed since the last suspend.
     */
    @Override public boolean hasValueChanged() { return false; }

    @Override public void setValue(String expression) throws DebugException { throw notSupported("Gloop variables are read-only"); }
    @Override public void setValue(IValue newValue) throws DebugException { throw notSupported("Gloop variables are read-only"); }
    @Override public boolean supportsValueModification() { return false; }
    @Override public boolean verifyValue(String expression) { return false; }
    @Override public boolean verifyValue(IValue newValue) { return false; }
}
