/*
 * Lets the user add or remove Gloop step breakpoints, and conditional "println" tracepoints, on
 * the steps selected in a Gloop service editor. Both toggles work the same way: a selection made
 * only of step objects in a Gloop service editor is turned into a list of steps, and the debug
 * model's breakpoints are read once. Each step then deletes a matching breakpoint on the same
 * resource and line, or queues a new one. All queued breakpoints are registered in a single call
 * at the end. Method breakpoints and watchpoints are not offered.
 */
package io.toro.coder.gloop.debug.ui;

import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.core.util.GloopUtil;
import io.toro.coder.gloop.debug.model.GloopStepBreakpoint;
import io.toro.coder.gloop.ui.editor.GloopServiceEditor;
import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.Step;
import io.toro.gloop.service.step.block.BlockStepChild;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public class GloopStepBreakpointTarget implements IToggleBreakpointsTarget {

	@Override
	public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		GloopServiceEditor editor = getEditor(part);
		// Empty unless every selected element is a step observable, so a mixed selection does
		// nothing.
		List<Step> steps = getSteps(selection);
		if(editor != null && !steps.isEmpty()) {
			List<IBreakpoint> newBreakpoints = new ArrayList<>();
			// This snapshot is taken before any step is toggled, so breakpoints queued in this
			// call are not in it.
			IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager()
					.getBreakpoints("io.toro.coder.gloop.debug.GloopDebugModel");
			
			IResource resource = editor.getEditorInput().getAdapter(IResource.class);
			
			for(Step step : steps) {
				toggleStepBreakpoint(resource, step, breakpoints, newBreakpoints);
			}
			
			// Queued breakpoints are registered in one batch; deletions have already happened
			// inside the loop.
			DebugPlugin.getDefault().getBreakpointManager()
					.addBreakpoints(newBreakpoints.toArray(new IBreakpoint[newBreakpoints.size()]));
		}
	}

	private void toggleStepBreakpoint(IResource resource, Step step, IBreakpoint[] breakpoints,
			List<IBreakpoint> newBreakpoints) throws CoreException {
		for (IBreakpoint breakpoint : breakpoints) {
			// A breakpoint matches only when it is on this editor's resource and is a Gloop step
			// breakpoint; the line number then decides.
			if(resource.equals(breakpoint.getMarker().getResource()) && breakpoint instanceof GloopStepBreakpoint) {
				GloopStepBreakpoint gloopBreakpoint = (GloopStepBreakpoint)breakpoint;
				if(gloopBreakpoint.getLineNumber() == step.getLineNumber()) {
					breakpoint.delete();
					// The first match is deleted and the step is done, so a toggle either removes
					// or adds but never both.
					return;
				}
			}
		}
		
		// if block child do not break
		if(step instanceof BlockStepChild) {
			// Block children can still lose an existing breakpoint above; they just never get a
			// new one.
			return;
		}
		
		GloopStepBreakpoint gloopBreakpoint = new GloopStepBreakpoint(
				resource, 
				step.getGloopStackTraceElement(new GloopExecutionContext()).getStepName(),
				step.getLineNumber());
		
		newBreakpoints.add(gloopBreakpoint);
		
	}

	@SuppressWarnings("unchecked")
	private List<Step> getSteps(ISelection selection) {
		if(selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			// An empty selection also passes allMatch, but then maps to an empty list anyway.
			if(structuredSelection.toList().stream().allMatch(StepObservable.class::isInstance)) {
				return (List<Step>) structuredSelection.toList().stream().map(StepObservable.class::cast).map(StepObservable::getStep).collect(Collectors.toList());
			}
		}
		
		return Collections.emptyList();
		
	}

	private GloopServiceEditor getEditor(IWorkbenchPart part) {
		if(part instanceof GloopServiceEditor) {
			return (GloopServiceEditor)part;
		}
		return null;
	}

	@Override
	public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
		// Mirrors the guard in the toggle methods, so the action is enabled exactly when a toggle
		// would act.
		if( !getSteps(selection).isEmpty() && getEditor(part) != null) {
			return true;
		}
		
		return false;
	}

	@Override
	public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		// Intentionally Empty
	}


	@Override
	public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	@Override
	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		// Intentionally Empty
	}

	@Override
	public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	public void toggleStepTracepoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		GloopServiceEditor editor = getEditor(part);
		List<Step> steps = getSteps(selection);
		if(editor != null && !steps.isEmpty()) {
			List<IBreakpoint> newBreakpoints = new ArrayList<>();
			IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager()
					.getBreakpoints("io.toro.coder.gloop.debug.GloopDebugModel");
			
			IResource resource = editor.getEditorInput().getAdapter(IResource.class);
			// Always true here, because the enclosing check already requires a non-empty list.
			if(!steps.isEmpty()) {
				// The service is resolved from the first step only and its name is used for every
				// step, so the selection is taken to come from one service.
				GloopService gloopService = GloopUtil.getGloopService((AbstractGloopStep)steps.get(0));
				for(Step step : steps) {
					String condition = "println " + "'" + gloopService.getName() + ":" + step.getLineNumber() + "'";
					toggleStepTracepoint(resource, step, breakpoints, newBreakpoints, condition);
				}
			}
			
			
			
			DebugPlugin.getDefault().getBreakpointManager()
					.addBreakpoints(newBreakpoints.toArray(new IBreakpoint[newBreakpoints.size()]));
		}
	}

	private void toggleStepTracepoint(IResource resource, Step step, IBreakpoint[] breakpoints,
			List<IBreakpoint> newBreakpoints, String condition) throws CoreException {
		for (IBreakpoint breakpoint : breakpoints) {
			// Any Gloop step breakpoint on that line matches, whether it was made as a tracepoint
			// or as a plain breakpoint, so either kind is removed.
			if(resource.equals(breakpoint.getMarker().getResource()) && breakpoint instanceof GloopStepBreakpoint) {
				GloopStepBreakpoint gloopBreakpoint = (GloopStepBreakpoint)breakpoint;
				if(gloopBreakpoint.getLineNumber() == step.getLineNumber()) {
					breakpoint.delete();
					return;
				}
			}
		}
		
		// if block child do not break
		if(step instanceof BlockStepChild) {
			return;
		}
		
		// Same as a plain step breakpoint, except the condition string is passed to the
		// breakpoint.
		GloopStepBreakpoint gloopBreakpoint = new GloopStepBreakpoint(
				resource, 
				step.getGloopStackTraceElement(new GloopExecutionContext()).getStepName(),
				step.getLineNumber(),
				condition);
		
		newBreakpoints.add(gloopBreakpoint);
		
	}
}
