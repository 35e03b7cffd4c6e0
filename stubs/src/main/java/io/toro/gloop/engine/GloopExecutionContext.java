// Stand-in for the engine's execution context: the service variables and the executed steps (newest first).
package io.toro.gloop.engine;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.toro.gloop.exception.GloopStackTraceElement;
import io.toro.gloop.object.property.GloopModel;

public class GloopExecutionContext {
    private final Map<String, Object> variables = new LinkedHashMap<>();
    private final List<GloopStackTraceElement> execHistory = new CopyOnWriteArrayList<>();
    private volatile long totalExecutionTime;
    GloopModel input;
    GloopModel output;

    public Map<String, Object> getVariables() { return variables; }
    public List<GloopStackTraceElement> getExecHistory() { return execHistory; }
    public long getTotalExecutionTime() { return totalExecutionTime; }

    // Names declared as the service's input or output get their declared types.
    public GloopModel getVariablesModel() { return GloopModel.fromJava(variables, input, output); }

    void record(GloopStackTraceElement element) {
        execHistory.add(0, element);
        totalExecutionTime += element.getExecTime();
    }
}
