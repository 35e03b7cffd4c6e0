// Stand-in for the Coder stack frame base: a frame of a CoderThread; stepping, resume and terminate go to the thread.
package io.toro.coder.debug.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

public abstract class AbstractCoderStackFrame<T extends IDebugTarget> extends CoderDebugElement<T> implements IStackFrame {

    private final CoderThread<T> thread;

    protected AbstractCoderStackFrame(CoderThread<T> thread) {
        super(thread.getDebugTarget());
        this.thread = thread;
    }

    @Override public IThread getThread() { return thread; }
    @Override public boolean hasVariables() throws DebugException { return getVariables().length > 0; }
    @Override public int getCharStart() { return -1; }
    @Override public int getCharEnd() { return -1; }
    @Override public IRegisterGroup[] getRegisterGroups() { return new IRegisterGroup[0]; }
    @Override public boolean hasRegisterGroups() { return false; }
    @Override public boolean canStepInto() { return thread.canStepInto(); }
    @Override public boolean canStepOver() { return thread.canStepOver(); }
    @Override public boolean canStepReturn() { return thread.canStepReturn(); }
    @Override public boolean isStepping() { return thread.isStepping(); }
    @Override public void stepInto() throws DebugException { thread.stepInto(); }
    @Override public void stepOver() throws DebugException { thread.stepOver(); }
    @Override public void stepReturn() throws DebugException { thread.stepReturn(); }
    @Override public boolean canResume() { return thread.canResume(); }
    @Override public boolean canSuspend() { return thread.canSuspend(); }
    @Override public boolean isSuspended() { return thread.isSuspended(); }
    @Override public void resume() throws DebugException { thread.resume(); }
    @Override public void suspend() throws DebugException { thread.suspend(); }
    @Override public boolean canTerminate() { return thread.canTerminate(); }
    @Override public boolean isTerminated() { return thread.isTerminated(); }
    @Override public void terminate() throws DebugException { thread.terminate(); }
}
