// Stand-in for the Gloop runtime's step base: type, owning service, depth-first line number and child steps.
package io.toro.gloop.service.step;

import java.util.ArrayList;
import java.util.List;

import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.exception.GloopStackTraceElement;
import io.toro.gloop.service.GloopService;

public abstract class AbstractGloopStep implements Step {
    private final String type;
    private final GloopService service;
    private final int lineNumber;
    private final List<AbstractGloopStep> children = new ArrayList<>();

    protected AbstractGloopStep(String type, GloopService service, int lineNumber) {
        this.type = type;
        this.service = service;
        this.lineNumber = lineNumber;
    }

    public String getType() { return type; }
    public GloopService getService() { return service; }
    public List<AbstractGloopStep> getChildren() { return children; }

    public String getStepName() { return Character.toUpperCase(type.charAt(0)) + type.substring(1); }
    @Override public int getLineNumber() { return lineNumber; }

    // The next entry of ctx's history: index = history size + 1, exec time 0.
    @Override
    public GloopStackTraceElement getGloopStackTraceElement(GloopExecutionContext ctx) {
        return new GloopStackTraceElement(ctx.getExecHistory().size() + 1, service.getName(), getStepName(), lineNumber, 0);
    }
}
