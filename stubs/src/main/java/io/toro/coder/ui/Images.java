// Stand-in for the Coder UI image keys: names of the images CoderUIPlugin hands out.
package io.toro.coder.ui;

public final class Images {
    public static final String WARNING = "warning";
    public static final String ERROR = "error";
    public static final String GLOOP = "gloop";
    public static final String MODEL_BIG = "modelBig";
    public static final String SHOW_LOGS = "showLogs";
    public static final String MODEL_TYPE = "modelType";
    public static final String JSON = "json";
    public static final String XML = "xml";
    public static final String CONSOLE_ACTIVE = "consoleActive";
    public static final String CONSOLE_INACTIVE = "consoleInactive";
    public static final String EXPAND = "expand";
    public static final String COLLAPSE = "collapse";
    public static final String BREAKPOINT_SMALL = "breakpointSmall";
    public static final String DEBUG_TARGET = "debugTarget";
    public static final String THREAD = "thread";
    public static final String STACK_FRAME = "stackFrame";
}
