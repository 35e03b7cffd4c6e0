// Stand-in for the factory of Gloop observables: wraps a GloopObject (GloopModelObservable for models).
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.resolver.GloopResolver;

public final class GloopObservableFactory {
    public static GloopObjectObservable<?> make(GloopResolver resolver, boolean readOnly, GloopPropertyObservable parent,
            GloopObject<?> object) {
        GloopObjectObservable<?> observable = object instanceof GloopModel model ? new GloopModelObservable(parent, model)
                : new GloopObjectObservable<GloopObject<?>>(parent, object);
        observable.setReadOnly(readOnly);
        return observable;
    }
}
