// Stand-in for the Gloop debug element marker: every element of the Gloop debug model.
package io.toro.coder.gloop.debug.model;

import org.eclipse.debug.core.model.IDebugElement;

public interface GloopDebugElement extends IDebugElement {
    String MODEL_ID = "io.toro.coder.gloop.debug.GloopDebugModel";
}
