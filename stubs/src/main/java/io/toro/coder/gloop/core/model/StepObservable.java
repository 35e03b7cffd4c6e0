// Stand-in for the Gloop step observable: wraps one service step (and its child steps) for the editor tree.
package io.toro.coder.gloop.core.model;

import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.MapStep;
import io.toro.gloop.service.step.Step;

import java.util.ArrayList;
import java.util.List;

public class StepObservable<T extends Step> {
    private final T step;
    private final List<StepObservable<AbstractGloopStep>> children = new ArrayList<>();

    public StepObservable(T step) {
        this.step = step;
        if (step instanceof AbstractGloopStep gloopStep) {
            gloopStep.getChildren().forEach(child -> children.add(new StepObservable<>(child)));
        }
    }

    public T getStep() { return step; }

    // Lets `StepObservable::getStep` apply to the Object elements of a raw selection stream (GloopStepBreakpointTarget).
    public static Step getStep(Object element) { return ((StepObservable<?>) element).getStep(); }

    public int getLineNumber() { return step.getLineNumber(); }
    public List<StepObservable<AbstractGloopStep>> getChildren() { return children; }

    // The editor's label: "<line>  <StepName>", plus ": <script>" for a map step.
    @Override
    public String toString() {
        String text = getLineNumber() + "  " + (step instanceof AbstractGloopStep s ? s.getStepName() : step.getClass().getSimpleName());
        return step instanceof MapStep map ? text + ": " + map.getScript() : text;
    }
}
