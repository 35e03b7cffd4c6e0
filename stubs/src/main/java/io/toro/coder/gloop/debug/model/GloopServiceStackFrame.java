// Stand-in for the Gloop service stack frame: the step where the service is suspended and the service's variables there.
package io.toro.coder.gloop.debug.model;

import io.toro.coder.debug.model.AbstractCoderStackFrame;
import io.toro.gloop.object.property.GloopModel;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

public class GloopServiceStackFrame extends AbstractCoderStackFrame<GloopServiceDebugTarget> implements GloopDebugElement {

    private final String serviceName;
    private final String stepName;
    private final int lineNumber;
    private final GloopModel variablesModel;
    private IVariable[] variables;

    public GloopServiceStackFrame(GloopServiceThread thread, String serviceName, String stepName, int lineNumber,
            GloopModel variables) {
        super(thread);
        this.serviceName = serviceName;
        this.stepName = stepName;
        this.lineNumber = lineNumber;
        this.variablesModel = variables;
        fireCreationEvent();
    }

    public String getServiceName() { return serviceName; }

    @Override
    public synchronized IVariable[] getVariables() throws DebugException {
        if (variables == null) {
            variables = variablesModel.children().stream()
                    .map(child -> GloopVariable.of(getDebugTarget(), null, child)).toArray(IVariable[]::new);
        }
        return variables;
    }

    @Override public int getLineNumber() throws DebugException { return lineNumber; }
    @Override public String getName() throws DebugException { return stepName + " (line " + lineNumber + ")"; }
}
