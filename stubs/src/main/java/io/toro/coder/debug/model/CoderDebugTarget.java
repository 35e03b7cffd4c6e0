// Stand-in for the Coder debug target base: a target bound to a launch and process; no disconnect, memory or live breakpoints.
package io.toro.coder.debug.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

public abstract class CoderDebugTarget extends CoderDebugElement<CoderDebugTarget> implements IDebugTarget {
    private final ILaunch launch;
    private final IProcess process;
    private final String modelId;
    private final List<CoderThread<?>> threads = new CopyOnWriteArrayList<>();

    protected CoderDebugTarget(ILaunch launch, IProcess process, String modelId) {
        super(null);
        this.launch = launch;
        this.process = process;
        this.modelId = modelId;
    }

    @Override public IDebugTarget getDebugTarget() { return this; }
    @Override public ILaunch getLaunch() { return launch; }
    @Override public IProcess getProcess() { return process; }
    @Override public String getModelIdentifier() { return modelId; }
    protected void addThread(CoderThread<?> thread) { threads.add(thread); }

    @Override public IThread[] getThreads() { return isTerminated() ? new IThread[0] : threads.toArray(new IThread[0]); }
    @Override public boolean hasThreads() { return getThreads().length > 0; }
    @Override public boolean supportsBreakpoint(IBreakpoint breakpoint) { return modelId.equals(breakpoint.getModelIdentifier()); }

    @Override public boolean canTerminate() { return process.canTerminate(); }
    @Override public boolean isTerminated() { return process.isTerminated(); }
    @Override public void terminate() throws DebugException { process.terminate(); }

    public void terminated() {
        threads.forEach(CoderThread::fireTerminateEvent);
        fireTerminateEvent();
    }

    @Override public boolean canDisconnect() { return false; }
    @Override public void disconnect() {}
    @Override public boolean isDisconnected() { return false; }
    @Override public boolean supportsStorageRetrieval() { return false; }
    @Override public IMemoryBlock getMemoryBlock(long startAddress, long length) { return null; }
    @Override public void breakpointAdded(IBreakpoint breakpoint) {}
    @Override public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {}
    @Override public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {}
}
