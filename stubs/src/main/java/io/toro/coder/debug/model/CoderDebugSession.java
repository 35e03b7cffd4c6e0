// Stand-in for the Coder debug session: one launch being run or debugged by a handler (handlers subclass it for their state).
package io.toro.coder.debug.model;

import io.toro.coder.debug.debugger.CoderDebuggerHandler;

public class CoderDebugSession {

    private final CoderDebuggerHandler handler;

    public CoderDebugSession(CoderDebuggerHandler handler) { this.handler = handler; }
    public CoderDebuggerHandler getHandler() { return handler; }
}
