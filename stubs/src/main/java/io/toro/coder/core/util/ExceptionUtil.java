// Stand-in for the Coder core exception helpers: turns exceptions into IStatus objects.
package io.toro.coder.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public final class ExceptionUtil {
    private static final String PLUGIN_ID = "io.toro.coder.core";

    public static IStatus toStatus(String message, Throwable e) { return new Status(IStatus.ERROR, PLUGIN_ID, message, e); }

    public static MultiStatus createMultiStatus(String message, Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        IStatus[] children = trace.toString().lines().filter(line -> !line.isBlank())
                .map(line -> new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")))
                .toArray(IStatus[]::new);
        String text = message != null ? message : e.getMessage() != null ? e.getMessage() : e.toString();
        return new MultiStatus(PLUGIN_ID, IStatus.ERROR, children, text, e);
    }
}
