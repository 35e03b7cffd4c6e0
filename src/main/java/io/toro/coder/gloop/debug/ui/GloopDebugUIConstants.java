/*
 * Holds the string ids this plugin uses for itself, its launch shortcut and launch group, its
 * debug perspective and the view folders inside that perspective, plus the id of the platform's
 * breakpoint action set.
 */
package io.toro.coder.gloop.debug.ui;

/**
 * Constants
 */
public interface GloopDebugUIConstants {

    String ID_PLUGIN = "io.toro.coder.gloop.debug.ui";

    // Launch configuration ids
    String ID_GLOOP_SERVICE_LAUNCH_SHORTCUT = "io.toro.coder.gloop.debug.ui.GloopServiceLaunchShortCut";
    String ID_GLOOP_SERVICE_LAUNCH_GROUP = "io.toro.coder.gloop.debug.ui.GloopServiceLaunchGroup";

    String ID_GLOOP_DEBUG_PERSPECTIVE = "io.toro.coder.gloop.debug.ui.perspectives.GloopDebugPerspective";

    String ID_DEBUG_VIEW_FOLDER = "io.toro.coder.gloop.debug.ui.perspectives.DebugViewFolder";
    String ID_CONSOLE_VIEW_FOLDER = "io.toro.coder.gloop.debug.ui.perspectives.ConsoleViewFolder";
    String ID_VARIABLE_VIEW_FOLDER = "io.toro.coder.gloop.debug.ui.perspectives.VariableViewFolder";
    String ID_EXPRESSION_VIEW_FOLDER = "io.toro.coder.gloop.debug.ui.perspectives.ExpressionViewFolder";

    /**
     * This id carries the org.eclipse.debug.ui prefix, unlike the other ids here, which all carry
     * this plugin's own prefix.
     */
    String BREAKPOINT_ACTION_SET = "org.eclipse.debug.ui.breakpointActionSet";
}
