// Stand-in for the Coder debugger service implementation: delegates session creation and start to the handler.
package io.toro.coder.debug.debugger;

import io.toro.coder.debug.model.CoderDebugSession;

import org.eclipse.debug.core.ILaunch;

public class DefaultCoderDebugger implements CoderDebugger {

    @Override
    public CoderDebugSession debug(ILaunch launch, String mode, CoderDebuggerHandler handler, Object request)
            throws CoderDebuggerException {
        return handler.createSession(this, launch, mode, request);
    }

    @Override
    public void resume(CoderDebugSession session) throws CoderDebuggerException { session.getHandler().run(session); }
}
