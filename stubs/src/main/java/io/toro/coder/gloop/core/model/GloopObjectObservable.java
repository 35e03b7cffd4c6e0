// Stand-in for the observable of one Gloop property: wraps a GloopObject (scalar, array or model) for the model viewer.
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

import java.util.ArrayList;
import java.util.List;

public class GloopObjectObservable<T extends GloopObject<?>> extends GloopPropertyObservable {
    private final T object;
    private final List<GloopPropertyObservable> children = new ArrayList<>();

    public GloopObjectObservable(GloopPropertyObservable parent, T object) {
        super(parent);
        this.object = object;
    }

    public T getObject() { return object; }
    public boolean isArray() { return object.isArray(); }
    @Override public String getName() { return object.getName(); }
    @Override public String getType() { return object.getType(); }
    @Override public Object getValue() { return object.getValue(); }

    // A GloopModel value is copied into a model property by name; anything else replaces the value.
    @Override
    public void setValue(Object value) {
        Object old = object instanceof GloopModel ? null : object.getValue();
        if (object instanceof GloopModel model && value instanceof GloopModel source) {
            model.setValue(source);
        } else {
            object.setValue(value);
        }
        fireValueChange(old, value);
    }

    @Override public String asJson(boolean includeNulls) { return object.asJson(true, includeNulls); }

    // One GloopArrayItem per item for arrays, the children's observables for a model, none for scalars.
    @Override
    public List<GloopPropertyObservable> getChildren() {
        if (isArray()) {
            int size = object.getValue() instanceof List<?> list ? list.size() : 0;
            children.subList(Math.min(size, children.size()), children.size()).clear();
            while (children.size() < size) {
                children.add(new GloopArrayItem<>(this, children.size()));
            }
            return new ArrayList<>(children);
        }
        if (object instanceof GloopModel model) {
            return syncChildren(this, model.children(), children);
        }
        return List.of();
    }
}
