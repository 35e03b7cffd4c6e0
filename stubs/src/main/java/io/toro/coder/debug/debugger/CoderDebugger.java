// Stand-in for the Coder debugger service: starts debug sessions for launches through a language handler.
package io.toro.coder.debug.debugger;

import io.toro.coder.debug.model.CoderDebugSession;

import org.eclipse.debug.core.ILaunch;

public interface CoderDebugger {
    /** Prepares the launch (processes, debug targets) for the request; nothing runs until resume. */
    CoderDebugSession debug(ILaunch launch, String mode, CoderDebuggerHandler handler, Object request)
            throws CoderDebuggerException;

    void resume(CoderDebugSession session) throws CoderDebuggerException;
}
