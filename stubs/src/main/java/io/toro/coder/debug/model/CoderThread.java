// Stand-in for the Coder thread base: an IThread of a Coder debug target that only supports step over.
package io.toro.coder.debug.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IThread;

public abstract class CoderThread<T extends IDebugTarget> extends CoderDebugElement<T> implements IThread {

    protected CoderThread(IDebugTarget target) { super(target); }
    @Override public int getPriority() { return 0; }
    @Override public boolean canStepInto() { return false; }
    @Override public boolean canStepReturn() { return false; }
    @Override public void stepInto() throws DebugException { throw notSupported("Step into is not supported"); }
    @Override public void stepReturn() throws DebugException { throw notSupported("Step return is not supported"); }
}
