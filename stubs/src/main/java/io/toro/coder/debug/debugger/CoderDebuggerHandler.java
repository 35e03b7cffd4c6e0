// Stand-in for the Coder debugger's language handler: builds the debug model and runs the program of one language.
package io.toro.coder.debug.debugger;

import io.toro.coder.debug.model.CoderDebugSession;

import org.eclipse.debug.core.ILaunch;

public interface CoderDebuggerHandler {
    CoderDebugSession createSession(CoderDebugger debugger, ILaunch launch, String mode, Object request)
            throws CoderDebuggerException;

    void run(CoderDebugSession session) throws CoderDebuggerException;
}
