// Stand-in for the Gloop service debug target: one debugged service run with a single thread and its execution context.
package io.toro.coder.gloop.debug.model;

import io.toro.coder.debug.debugger.CoderDebugger;
import io.toro.coder.debug.model.CoderDebugTarget;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;

public class GloopServiceDebugTarget extends CoderDebugTarget implements GloopDebugElement {
    private final CoderDebugger debugger;
    private final CoderGloopDebugContext debugContext;
    private final GloopServiceThread thread;

    public GloopServiceDebugTarget(ILaunch launch, GloopServiceProcess process, CoderDebugger debugger,
            CoderGloopDebugContext debugContext) {
        super(launch, process, MODEL_ID);
        this.debugger = debugger;
        this.debugContext = debugContext;
        fireCreationEvent();
        thread = new GloopServiceThread(this, debugger);
        addThread(thread);
    }

    @Override public GloopServiceProcess getProcess() { return (GloopServiceProcess) super.getProcess(); }
    public CoderDebugger getDebugger() { return debugger; }
    public CoderGloopDebugContext getDebugContext() { return debugContext; }
    public GloopServiceThread getThread() { return thread; }
    @Override public String getName() throws DebugException { return getProcess().getLabel(); }
    @Override public boolean canResume() { return thread.canResume(); }
    @Override public boolean canSuspend() { return thread.canSuspend(); }
    @Override public boolean isSuspended() { return thread.isSuspended(); }
    @Override public void resume() throws DebugException { thread.resume(); }
    @Override public void suspend() throws DebugException { thread.suspend(); }
}
