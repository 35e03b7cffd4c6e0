// Stand-in for the Gloop debug value: the value of a GloopVariable; models and arrays have nested variables.
package io.toro.coder.gloop.debug.model;

import io.toro.coder.debug.model.CoderDebugElement;
import io.toro.gloop.object.property.GloopModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class GloopValue extends CoderDebugElement<GloopServiceDebugTarget> implements IValue, GloopDebugElement {
    private static final int MAX_SUMMARY = 200;
    private final GloopVariable variable;
    private IVariable[] variables;

    public GloopValue(GloopVariable variable) {
        super(variable.getDebugTarget());
        this.variable = variable;
    }

    public GloopVariable getGloopVariable() { return variable; }
    @Override public String getReferenceTypeName() throws DebugException { return variable.getReferenceTypeName(); }

    @Override
    public String getValueString() throws DebugException {
        Object value = variable.getJavaValue();
        if (variable.isArray() && value instanceof List<?> items) {
            return "[" + items.size() + (items.size() == 1 ? " item]" : " items]");
        }
        if (value instanceof GloopModel model) {
            String json = model.asJson(false, false);
            return json.length() > MAX_SUMMARY ? json.substring(0, MAX_SUMMARY) + "..." : json;
        }
        return String.valueOf(value);
    }

    /**
     * This stub always answers true, whereas Eclipse's IValue lets a value report false once it is
     * no longer allocated in the debug target.
     */
    @Override public boolean isAllocated() { return true; }

    @Override
    public synchronized IVariable[] getVariables() throws DebugException {
        if (variables == null) {
            List<IVariable> children = new ArrayList<>();
            Object value = variable.getJavaValue();
            if (variable.isArray() && value instanceof List<?> items) {
                for (int i = 0; i < items.size(); i++) {
                    children.add(new GloopVariable(getDebugTarget(), variable, "[" + i + "]",
                            variable.getDeclaredType(), false, items.get(i)));
                }
            } else if (value instanceof GloopModel model) {
                model.children().forEach(child -> children.add(GloopVariable.of(getDebugTarget(), variable, child)));
            }
            variables = children.toArray(new IVariable[0]);
        }
        return variables;
    }

    @Override public boolean hasVariables() throws DebugException { return getVariables().length > 0; }
}
