// Stand-in for the factory of Gloop observables: wraps a GloopObject (GloopModelObservable for models) and converts edited text.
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

    /** Text to a value of the Gloop type; blank is null except for text. Bad text throws IllegalArgumentException. */
    public static Object convert(String type, String text) {
        String t = text == null ? "" : text.trim();
        if (type == null || "charSequence".equals(type)) {
            return text;
        }
        if (t.isEmpty()) {
            return null;
        }
        switch (type) {
        case "integer":
            return Integer.valueOf(t);
        case "long":
            return Long.valueOf(t);
        case "double":
            return Double.valueOf(t);
        case "boolean":
            if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
                return Boolean.valueOf(t);
            }
            throw new IllegalArgumentException("Not a boolean: " + t);
        default:
            return text;
        }
    }
}
