/*
 * Toggles a step tracepoint, rather than a breakpoint, at the current selection in any active
 * editor. The handler acts only when the toggle-target manager resolves the editor and selection
 * to the Gloop step breakpoint target. The same line-toggle permission check gates the call to
 * toggleStepTracepoints. A CoreException is reported to the user in an error dialog, and the
 * handler always returns null.
 */
package io.toro.coder.gloop.debug.ui.handlers;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.gloop.debug.ui.GloopStepBreakpointTarget;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ToggleStepTracepointHandler extends AbstractHandler {
	public ToggleStepTracepointHandler() {}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		
		if(
			editorPart != null && selection != null
		) {
			IToggleBreakpointsTarget breakpointTarget = DebugUITools.getToggleBreakpointsTargetManager().getToggleBreakpointsTarget(editorPart, selection);
			// The instanceof test also rules out a null target, and any other kind of target is
			// ignored.
			if(breakpointTarget instanceof GloopStepBreakpointTarget) {
				GloopStepBreakpointTarget stepBreakpointTarget = (GloopStepBreakpointTarget) breakpointTarget;
				
				// Tracepoints reuse the line-breakpoint permission check; there is no separate
				// check for tracepoints.
				if(
						stepBreakpointTarget != null && 
						stepBreakpointTarget.canToggleLineBreakpoints(editorPart, selection)
					) {
						try {
							stepBreakpointTarget.toggleStepTracepoints(editorPart, selection);
						} catch(CoreException e) {
							// The exception is wrapped by ExceptionUtil into a multi-status so
							// that the error dialog can show its details under the message "Failed
							// to toggle tracepoint".
							ErrorDialog.openError(HandlerUtil.getActiveShell(event), "Error", "Failed to toggle tracepoint", ExceptionUtil.createMultiStatus(null, e));
						}
					}
			}
		}
		
		return null;
	}
}
