// Stand-in for the Gloop step breakpoint: a line breakpoint on a step of a .gloop service (marker attributes hold step, condition, hit count).
package io.toro.coder.gloop.debug.model;

import io.toro.coder.filesystem.resources.CoderResourceUtil;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

public class GloopStepBreakpoint extends LineBreakpoint {
    public static final String MARKER_TYPE = "io.toro.coder.gloop.debug.gloopStepBreakpointMarker";
    private static final String STEP_NAME = "stepName";
    private static final String CONDITION = "condition";
    private static final String HIT_COUNT = "hitCount";

    public GloopStepBreakpoint() {}

    public GloopStepBreakpoint(IResource resource, String stepName, int lineNumber) throws CoreException {
        this(resource, stepName, lineNumber, null);
    }

    public GloopStepBreakpoint(IResource resource, String stepName, int lineNumber, String condition) throws CoreException {
        run(getMarkerRule(resource), monitor -> {
            IMarker marker = resource.createMarker(MARKER_TYPE);
            setMarker(marker);
            marker.setAttributes(Map.of(IBreakpoint.ID, GloopDebugElement.MODEL_ID, IMarker.LINE_NUMBER, lineNumber,
                    IBreakpoint.ENABLED, true, STEP_NAME, stepName, HIT_COUNT, 0,
                    IMarker.MESSAGE, CoderResourceUtil.getNamespace(resource.getFullPath().toString()) + " [line: " + lineNumber + "]"));
            if (condition != null) {
                marker.setAttribute(CONDITION, condition);
            }
        });
    }

    @Override public String getModelIdentifier() { return GloopDebugElement.MODEL_ID; }

    public String getServiceName() {
        return CoderResourceUtil.getNamespace(getMarker().getResource().getFullPath().toString());
    }

    @Override public int getLineNumber() { return getMarker().getAttribute(IMarker.LINE_NUMBER, -1); }
    public String getCondition() { return getMarker().getAttribute(CONDITION, null); }
    public void setCondition(String condition) throws CoreException { setAttribute(CONDITION, condition); }
    public int getHitCount() { return getMarker().getAttribute(HIT_COUNT, 0); }
    public void setHitCount(int hitCount) throws CoreException { setAttribute(HIT_COUNT, hitCount); }
}
