// Stand-in for the Gloop runtime's model: a property holding declared child properties (or, as an array, a list of models).
package io.toro.gloop.object.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.resolver.GloopResolver;

// Non-array: children() are its properties, getValue() the model itself. Array: children() describe one item,
// getValue() is the List<GloopModel> of items.
public class GloopModel extends GloopObject<GloopModel> {
    private final List<GloopObject<?>> children = new ArrayList<>();

    public GloopModel() { this(null, false, false); }
    public GloopModel(String name, boolean array, boolean required) { super(name, "model", array, required); }
    public List<GloopObject<?>> children() { return children; }

    public GloopObject<?> getChild(String name) {
        return children.stream().filter(c -> name.equals(c.getName())).findFirst().orElse(null);
    }

    @Override
    public Object getValue() { return isArray() ? value : this; }

    @Override
    public void setValue(Object value) {
        if (value instanceof GloopModel model) {
            setValue(model);
        } else if (isArray()) {
            this.value = value;
        } else if (value instanceof Map) {
            assign(value);
        }
    }

    /** Copies the source's values by property name into this structure, converting scalars to the declared types;
     *  a value that does not convert fails before anything is written. */
    public void setValue(GloopModel source) {
        if (source != null) {
            Object values = source.toJava(true);
            copy().assign(values);
            assign(values);
        }
    }

    public void resolveModel(GloopResolver resolver) {}

    // Children typed from the first declaration holding that name, undeclared ones with type null.
    public static GloopModel fromJava(Map<String, Object> values, GloopModel... declarations) {
        GloopModel model = new GloopModel();
        if (values != null) {
            values.forEach((name, value) -> model.children.add(declared(name, value, declarations)));
        }
        return model;
    }

    public Map<String, Object> toJavaMap() { return toJavaMap(true); }

    @Override
    public GloopModel copy() {
        GloopModel copy = new GloopModel(getName(), isArray(), isRequired());
        children.forEach(c -> copy.children.add(c.copy()));
        if (value instanceof List<?> items) {
            copy.value = new ArrayList<>(items.stream().map(i -> i instanceof GloopModel m ? m.copy() : i).toList());
        }
        return copy;
    }

    @Override
    public void validate() throws GloopException {
        if (isArray()) {
            super.validate();
            if (value instanceof List<?> items) {
                items.stream().filter(GloopModel.class::isInstance).forEach(i -> ((GloopModel) i).validate());
            }
        } else {
            children.forEach(GloopObject::validate);
        }
    }

    @Override
    Object toJava(boolean includeNulls) {
        if (!isArray()) {
            return toJavaMap(includeNulls);
        }
        return value instanceof List<?> items
                ? new ArrayList<>(items.stream().map(i -> i instanceof GloopModel m ? m.toJava(includeNulls) : i).toList())
                : null;
    }

    @Override
    void assign(Object source) {
        if (isArray()) {
            if (source == null || "".equals(source)) {
                value = source == null ? null : new ArrayList<>();
                return;
            }
            List<GloopModel> items = new ArrayList<>();
            for (Object item : source instanceof List<?> list ? list : List.of(source)) {
                GloopModel model = new GloopModel(getName(), false, false);
                children.forEach(c -> model.children.add(c.copy()));
                model.assign(item);
                items.add(model);
            }
            value = items;
        } else if (source instanceof Map<?, ?> map) {
            for (GloopObject<?> child : children) {
                if (map.containsKey(child.getName())) {
                    child.assign(map.get(child.getName()));
                }
            }
        } else if (source != null && !"".equals(source)) {
            throw new GloopException("Property '" + getName() + "' expects a model, not '" + source + "'");
        }
    }

    @Override
    void clear() {
        value = null;
        children.forEach(GloopObject::clear);
    }

    private Map<String, Object> toJavaMap(boolean includeNulls) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (GloopObject<?> child : children) {
            Object value = child.toJava(includeNulls);
            if (value != null || includeNulls) {
                map.put(child.getName(), value);
            }
        }
        return map;
    }

    private static GloopObject<?> declared(String name, Object value, GloopModel[] declarations) {
        for (GloopModel declaration : declarations) {
            GloopObject<?> child = declaration == null ? null : declaration.getChild(name);
            if (child != null) {
                GloopObject<?> copy = child.copy();
                try {
                    copy.assign(value);
                    return copy;
                } catch (GloopException e) {
                    break;
                }
            }
        }
        return infer(name, value, false);
    }
}
