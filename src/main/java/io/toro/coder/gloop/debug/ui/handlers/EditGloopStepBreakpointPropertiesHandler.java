/*
 * Opens a properties dialog for the breakpoint on the step that is selected in the active editor.
 * The handler reads the first element of the current structured selection. If that element is a
 * step, it asks the bundle's breakpoint service for a breakpoint in the editor's file at the
 * step's line. The dialog opens only when such a breakpoint exists, and the handler always returns
 * null.
 */
package io.toro.coder.gloop.debug.ui.handlers;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.debug.services.GloopBreakpointService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class EditGloopStepBreakpointPropertiesHandler extends AbstractHandler {
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IEditorPart editorPart = HandlerUtil.getActiveEditor(event);
		
		final IStructuredSelection selection = HandlerUtil.getCurrentStructuredSelection(event);
		
		// An empty selection yields a null first element, which fails the instanceof test, so the
		// command ends with no effect.
		if(!(selection.getFirstElement() instanceof StepObservable)) {
			return null;
		}
		
		final IFile file = editorPart.getAdapter(IFile.class);
		
		final StepObservable<?> step = (StepObservable<?>) selection.getFirstElement();
		
		final GloopBreakpointService breakpointService = CoderServiceUtil.getBundleService(GloopBreakpointService.class);
		
		// The lookup key is the file plus the step's line number. When no breakpoint matches,
		// nothing opens.
		breakpointService.getBreakpoint(file, step.getLineNumber()).ifPresent(breakpoint -> {
			final GloopStepBreakpointDetailPaneDialog dialog = new GloopStepBreakpointDetailPaneDialog(HandlerUtil.getActiveShell(event), breakpoint);
			
			dialog.open();
		});
		
		return null;
	}
}
