// Stand-in for the Coder debug session: one launch being run or debugged by a handler (handlers subclass it for their state).
package io.toro.coder.debug.model;

import io.toro.coder.debug.debugger.CoderDebuggerHandler;

import org.eclipse.debug.core.ILaunch;

public class CoderDebugSession {

    private final ILaunch launch;
    private final String mode;
    private final CoderDebuggerHandler handler;

    public CoderDebugSession(ILaunch launch, String mode, CoderDebuggerHandler handler) {
        this.launch = launch;
        this.mode = mode;
        this.handler = handler;
    }

    public ILaunch getLaunch() { return launch; }
    public String getMode() { return mode; }
    public CoderDebuggerHandler getHandler() { return handler; }
}
