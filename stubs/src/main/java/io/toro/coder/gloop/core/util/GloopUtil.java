// Stand-in for Coder's Gloop utilities: static helpers on services, steps and model observables.
package io.toro.coder.gloop.core.util;

import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.resolver.GloopResolver;

public final class GloopUtil {
    public static GloopService getGloopService(AbstractGloopStep step) { return step.getService(); }

    // Copies by property name for models, firing the target's change event.
    public static void setValue(GloopObjectObservable<?> target, GloopObjectObservable<?> source, GloopResolver resolver) {
        target.setValue(source.getObject() instanceof GloopModel model ? model : source.getValue());
    }
}
