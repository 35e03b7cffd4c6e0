// Stand-in for the Gloop debug helpers: questions about Gloop debug variables.
package io.toro.coder.gloop.debug;

import io.toro.coder.gloop.debug.model.GloopVariable;

public final class GloopDebugUtils {
    public static boolean isArray(GloopVariable variable) { return variable != null && variable.isArray(); }
}
