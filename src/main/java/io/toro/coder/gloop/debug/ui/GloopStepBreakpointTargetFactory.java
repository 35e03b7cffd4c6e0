/*
 * Offers a single breakpoint toggle target, only while the part is a GloopServiceEditor; the debug
 * framework first asks which target IDs apply to the part, then passes the chosen ID back to
 * createToggleTarget to get the target object.
 */
package io.toro.coder.gloop.debug.ui;

import io.toro.coder.gloop.ui.editor.GloopServiceEditor;

import java.util.Collections;
import java.util.Set;

import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Hands out the {@link GloopStepBreakpointTarget} for the Gloop service editor
 */
public class GloopStepBreakpointTargetFactory implements IToggleBreakpointsTargetFactory {

    /**
     * The same string is returned by the two query methods and checked in createToggleTarget, so
     * all three must keep using this constant.
     */
    private static final String ID = "io.toro.coder.gloop.debug.ui.GloopStepBreakpointTarget";

    @Override
    public Set<String> getToggleTargets(IWorkbenchPart part, ISelection selection) {
        return part instanceof GloopServiceEditor ? Collections.singleton(ID) : Collections.emptySet();
    }

    @Override
    public String getDefaultToggleTarget(IWorkbenchPart part, ISelection selection) {
        return part instanceof GloopServiceEditor ? ID : null;
    }

    @Override
    public IToggleBreakpointsTarget createToggleTarget(String targetID) {
        // A new target is built on every call and nothing is cached; any other ID gives null.
        return ID.equals(targetID) ? new GloopStepBreakpointTarget() : null;
    }

    @Override
    public String getToggleTargetName(String targetID) {
        // Name and description ignore targetID and give the same text for every ID.
        return "Gloop Step Breakpoints";
    }

    @Override
    public String getToggleTargetDescription(String targetID) {
        return "Gloop Step Breakpoints";
    }

}
