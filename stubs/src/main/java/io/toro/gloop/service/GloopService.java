// Stand-in for the Gloop runtime's service: the top-level steps (map/block) of a *.gloop file.
package io.toro.gloop.service;

import java.util.ArrayList;
import java.util.List;

import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.service.step.AbstractGloopStep;

public class GloopService extends AbstractGloopService {
    private final List<AbstractGloopStep> steps = new ArrayList<>();

    GloopService(GloopModel input, GloopModel output) {
        super(input, output);
    }

    public List<AbstractGloopStep> getSteps() { return steps; }

    // Depth-first: the order of line numbers.
    public List<AbstractGloopStep> getAllSteps() {
        List<AbstractGloopStep> all = new ArrayList<>();
        collect(steps, all);
        return all;
    }

    private static void collect(List<AbstractGloopStep> steps, List<AbstractGloopStep> into) {
        for (AbstractGloopStep step : steps) {
            into.add(step);
            collect(step.getChildren(), into);
        }
    }
}
