/*
 * Toggles a line breakpoint in the Gloop service editor at the current selection. The handler asks
 * the debug platform's toggle-target manager for the target that matches this editor and
 * selection. Nothing happens when the active editor is of another type, the selection is null, no
 * target is found, or the target declines the toggle. The handler always returns null.
 */
package io.toro.coder.gloop.debug.ui.handlers;

import io.toro.coder.gloop.ui.editor.GloopServiceEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class ToggleBreakpointHandler extends AbstractHandler {
	public ToggleBreakpointHandler() {}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if(
			editorPart instanceof GloopServiceEditor && selection != null
		) {
			GloopServiceEditor gloopServiceEditor = (GloopServiceEditor) editorPart;
			// The target is looked up again on every invocation, from the editor and selection
			// passed together.
			IToggleBreakpointsTarget target = DebugUITools.getToggleBreakpointsTargetManager().getToggleBreakpointsTarget(gloopServiceEditor, selection);
			if(
					target != null && 
					target.canToggleLineBreakpoints(gloopServiceEditor, selection)
				) {
					try {
						// A CoreException raised here is printed to the error stream and is not
						// shown to the user.
						target.toggleLineBreakpoints(gloopServiceEditor, selection);
					} catch(CoreException e) {
						e.printStackTrace();
					}
				}
		}
		
		return null;
	}
}
