// Stand-in for the Gloop runtime's block step: runs its child steps in order.
package io.toro.gloop.service.step;

import io.toro.gloop.service.GloopService;

public class BlockStep extends AbstractGloopStep {
    public BlockStep(GloopService service, int lineNumber) { super("block", service, lineNumber); }
}
