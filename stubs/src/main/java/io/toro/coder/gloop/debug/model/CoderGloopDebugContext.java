// Stand-in for the Gloop debug context: the execution history and time of the engine running a debugged service.
package io.toro.coder.gloop.debug.model;

import io.toro.gloop.engine.GloopEngine;
import io.toro.gloop.exception.GloopStackTraceElement;

import java.util.ArrayList;
import java.util.List;

public class CoderGloopDebugContext {
    private final GloopEngine engine;

    public CoderGloopDebugContext(GloopEngine engine) { this.engine = engine; }

    // A snapshot, newest first.
    public List<GloopStackTraceElement> getExecHistory() {
        return new ArrayList<>(engine.getContext().getExecHistory());
    }

    public long getTotalExecutionTime() { return engine.getContext().getTotalExecutionTime(); }
}
