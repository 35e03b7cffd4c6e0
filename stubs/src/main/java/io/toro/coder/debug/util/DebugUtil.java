// Stand-in for the Coder debug utilities: finds processes, debug targets and breakpoints of launches and services.
package io.toro.coder.debug.util;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;

public final class DebugUtil {
    public static <T> Optional<T> getProcess(ILaunch launch, Class<T> type) {
        return Arrays.stream(launch.getProcesses()).filter(type::isInstance).map(type::cast).findFirst();
    }

    public static <T> Optional<T> getDebugTarget(ILaunch launch, Class<T> type) {
        return Arrays.stream(launch.getDebugTargets()).filter(type::isInstance).map(type::cast).findFirst();
    }

    @SuppressWarnings("unchecked")
    public static <T extends IBreakpoint> List<T> getBreakpoints(String servicePath, String modelId, boolean enabledOnly) {
        return Arrays.stream(DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(modelId))
                .filter(breakpoint -> breakpoint.getMarker() != null
                        && breakpoint.getMarker().getResource().getFullPath().toString().equals(servicePath))
                .filter(breakpoint -> !enabledOnly || isEnabled(breakpoint))
                .map(breakpoint -> (T) breakpoint)
                .collect(Collectors.toList());
    }

    private static boolean isEnabled(IBreakpoint breakpoint) {
        try {
            return breakpoint.isEnabled();
        } catch (CoreException e) {
            return false;
        }
    }
}
