// Stand-in for the Coder debugger's exception: a debug session could not be created or started.
package io.toro.coder.debug.debugger;

public class CoderDebuggerException extends Exception {
    private static final long serialVersionUID = 1L;

    public CoderDebuggerException(String message) { super(message); }
    public CoderDebuggerException(String message, Throwable cause) { super(message, cause); }
}
