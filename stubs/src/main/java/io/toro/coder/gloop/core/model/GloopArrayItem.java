// Stand-in for the observable of one array item: a scalar or GloopModel at an index of its array property.
package io.toro.coder.gloop.core.model;

import io.toro.gloop.object.property.GloopModel;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GloopArrayItem<T> extends GloopPropertyObservable {
    private final GloopObjectObservable<?> array;
    private final int index;
    private final List<GloopPropertyObservable> children = new ArrayList<>();

    public GloopArrayItem(GloopObjectObservable<?> array, int index) {
        super(array);
        this.array = array;
        this.index = index;
    }

    public int getIndex() { return index; }
    @Override public String getName() { return "[" + index + "]"; }
    @Override public String getType() { return array.getType(); }

    @SuppressWarnings("unchecked")
    @Override
    public T getValue() {
        List<?> list = array.getValue() instanceof List<?> l ? l : List.of();
        return index < list.size() ? (T) list.get(index) : null;
    }

    @Override
    public void setValue(Object value) {
        List<Object> list = new ArrayList<>((List<?>) array.getValue());
        Object old = list.set(index, value);
        array.getObject().setValue(list);
        fireValueChange(old, value);
    }

    @Override
    public String asJson(boolean includeNulls) {
        Object value = getValue();
        if (value instanceof GloopModel model) {
            return model.asJson(true, includeNulls);
        }
        try {
            return new ObjectMapper().writeValueAsString(value);
        } catch (JsonProcessingException e) {
            return String.valueOf(value);
        }
    }

    @Override
    public List<GloopPropertyObservable> getChildren() {
        return getValue() instanceof GloopModel model ? syncChildren(this, model.children(), children) : List.of();
    }
}
