// Stand-in for the Gloop service thread: the engine's run; suspends at breakpoints/steps and supports resume, step over, terminate.
package io.toro.coder.gloop.debug.model;

import io.toro.coder.debug.debugger.CoderDebugger;
import io.toro.coder.debug.model.CoderThread;
import io.toro.coder.debug.util.DebugUtil;
import io.toro.gloop.engine.GloopEngine;
import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.service.step.AbstractGloopStep;

import org.eclipse.core.resources.IMarker;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;

public class GloopServiceThread extends CoderThread<GloopServiceDebugTarget> implements GloopDebugElement {
    private final Object lock = new Object();
    private GloopEngine engine;
    private String serviceName;
    private String servicePath;
    private boolean released;
    private boolean aborted;
    private volatile GloopServiceStackFrame frame;
    private volatile IBreakpoint[] breakpoints = new IBreakpoint[0];
    private volatile boolean stepping;
    private volatile boolean suspendRequested;

    public GloopServiceThread(GloopServiceDebugTarget target, CoderDebugger debugger) {
        super(target);
        fireCreationEvent();
    }

    // servicePath: the workspace path of the service file.
    public void attach(GloopEngine engine, String serviceName, String servicePath) {
        this.engine = engine;
        this.serviceName = serviceName;
        this.servicePath = servicePath;
        engine.setSuspendHandler(this::suspended);
    }

    // Releases a suspended engine thread for good (the run is being terminated).
    public void abort() {
        synchronized (lock) {
            aborted = true;
            lock.notifyAll();
        }
    }

    private void suspended(AbstractGloopStep step, GloopExecutionContext context) throws InterruptedException {
        int detail = stepping ? DebugEvent.STEP_END : suspendRequested ? DebugEvent.CLIENT_REQUEST : DebugEvent.BREAKPOINT;
        stepping = false;
        suspendRequested = false;
        breakpoints = detail == DebugEvent.BREAKPOINT ? findBreakpoints(step.getLineNumber()) : new IBreakpoint[0];
        synchronized (lock) {
            released = false;
        }
        frame = new GloopServiceStackFrame(this, serviceName, step.getStepName(), step.getLineNumber(),
                context.getVariablesModel());
        getCoderDebugTarget().fireChangeEvent(DebugEvent.STATE);
        fireSuspendEvent(detail);
        boolean resumed;
        try {
            synchronized (lock) {
                while (!released && !aborted) {
                    lock.wait();
                }
                resumed = released;
            }
        } finally {
            frame = null;
        }
        if (resumed) {
            fireResumeEvent(stepping ? DebugEvent.STEP_OVER : DebugEvent.CLIENT_REQUEST);
        }
    }

    private IBreakpoint[] findBreakpoints(int line) {
        return DebugUtil.<IBreakpoint>getBreakpoints(servicePath, MODEL_ID, true).stream()
                .filter(breakpoint -> breakpoint.getMarker().getAttribute(IMarker.LINE_NUMBER, -1) == line)
                .toArray(IBreakpoint[]::new);
    }

    private void release(boolean step) {
        synchronized (lock) {
            if (frame == null) {
                return;
            }
            stepping = step;
            engine.setStepping(step);
            released = true;
            frame = null;
            lock.notifyAll();
        }
    }

    @Override
    public String getName() throws DebugException {
        String name = serviceName == null || serviceName.isEmpty() ? "Gloop Service" : serviceName;
        return name + (isSuspended() ? " (Suspended)" : isTerminated() ? "" : " (Running)");
    }

    @Override
    public IStackFrame[] getStackFrames() throws DebugException {
        GloopServiceStackFrame current = frame;
        return current == null ? new IStackFrame[0] : new IStackFrame[] { current };
    }

    @Override public boolean hasStackFrames() { return frame != null; }
    @Override public IStackFrame getTopStackFrame() throws DebugException { return frame; }
    @Override public IBreakpoint[] getBreakpoints() { return isSuspended() ? breakpoints : new IBreakpoint[0]; }
    @Override public boolean isSuspended() { return frame != null && !isTerminated(); }
    @Override public boolean canResume() { return isSuspended(); }
    @Override public boolean canSuspend() { return engine != null && !isSuspended() && !isTerminated(); }
    @Override public void resume() throws DebugException { release(false); }

    @Override
    public void suspend() throws DebugException {
        suspendRequested = true;
        engine.setStepping(true);
    }

    @Override public boolean canStepOver() { return isSuspended(); }
    @Override public boolean isStepping() { return stepping && frame == null && !isTerminated(); }
    @Override public void stepOver() throws DebugException { release(true); }
    @Override public boolean canTerminate() { return !isTerminated(); }
    @Override public boolean isTerminated() { return getDebugTarget().isTerminated(); }
    @Override public void terminate() throws DebugException { getDebugTarget().terminate(); }
}
