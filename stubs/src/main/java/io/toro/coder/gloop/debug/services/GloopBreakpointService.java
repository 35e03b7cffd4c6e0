// Stand-in for the Gloop breakpoint service: finds the step breakpoint on a line of a .gloop file.
package io.toro.coder.gloop.debug.services;

import io.toro.coder.gloop.debug.model.GloopDebugElement;
import io.toro.coder.gloop.debug.model.GloopStepBreakpoint;

import java.util.Arrays;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugPlugin;

public class GloopBreakpointService {
    public Optional<GloopStepBreakpoint> getBreakpoint(IFile file, int lineNumber) {
        return Arrays.stream(DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(GloopDebugElement.MODEL_ID))
                .filter(GloopStepBreakpoint.class::isInstance).map(GloopStepBreakpoint.class::cast)
                .filter(b -> file.equals(b.getMarker().getResource()) && b.getLineNumber() == lineNumber)
                .findFirst();
    }
}
