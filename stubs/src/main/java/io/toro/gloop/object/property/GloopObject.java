// Stand-in for the Gloop runtime's property object: a property declaration (name, gloop type, array, required) and its value.
package io.toro.gloop.object.property;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;

import io.toro.gloop.exception.GloopException;

// Concrete: scalars are plain GloopObjects, models are GloopModel. Types: charSequence, integer, long, double, boolean,
// model, or null (undeclared). A scalar value is String/Integer/Long/Double/Boolean/null; an array's value is a List.
public class GloopObject<T> {
    static final ObjectMapper JSON = new ObjectMapper();
    static final XmlMapper XML = new XmlMapper();
    static final YAMLMapper YAML = new YAMLMapper();

    private final String name;
    private final String type;
    private final boolean array;
    private final boolean required;
    Object value;

    public GloopObject(String name, String type, boolean array, boolean required) {
        this.name = name;
        this.type = type;
        this.array = array;
        this.required = required;
    }

    public String getName() { return name; }
    public String getType() { return type; }
    public boolean isArray() { return array; }
    public boolean isRequired() { return required; }
    public Object getValue() { return value; }

    // Converted to the declared type when possible, else stored as given (validate() then reports it).
    public void setValue(Object value) {
        try {
            assign(value);
        } catch (GloopException e) {
            this.value = value;
        }
    }

    public GloopObject<T> copy() {
        GloopObject<T> copy = new GloopObject<>(name, type, array, required);
        copy.value = value instanceof List<?> list ? new ArrayList<>(list) : value;
        return copy;
    }

    public static GloopObject<?> fromJson(String text) { return parse(JSON, text); }
    public static GloopObject<?> fromXml(String text) { return parse(XML, text); }
    public static GloopObject<?> fromYaml(String text) { return parse(YAML, text); }

    public String asJson(boolean pretty, boolean includeNulls) {
        return write(pretty ? JSON.writerWithDefaultPrettyPrinter() : JSON.writer(), includeNulls);
    }

    public String asXml(boolean pretty) {
        ObjectWriter writer = XML.writer().withRootName(name == null || name.isBlank() ? "root" : name);
        return write(pretty ? writer.withDefaultPrettyPrinter() : writer, false);
    }

    public void validate() throws GloopException {
        if (required && (value == null || "".equals(value))) {
            throw new GloopException("Property '" + name + "' is required");
        }
        try {
            if (array && value instanceof List<?> list) {
                list.forEach(item -> convert(item, type));
            } else if (!array) {
                convert(value, type);
            }
        } catch (GloopException e) {
            throw new GloopException("Property '" + name + "' is not a valid " + type + ": " + value, e);
        }
    }

    Object toJava(boolean includeNulls) { return value instanceof List<?> list ? new ArrayList<>(list) : value; }

    // Strict: GloopException if the value does not fit the declaration.
    void assign(Object source) {
        if (!array) {
            value = convert(source, type);
        } else if (source == null) {
            value = null;
        } else {
            List<Object> list = new ArrayList<>();
            for (Object item : source instanceof List<?> l ? l : List.of(source)) {
                list.add(convert(item, type));
            }
            value = list;
        }
    }

    void clear() { value = null; }

    private String write(ObjectWriter writer, boolean includeNulls) {
        try {
            return writer.writeValueAsString(toJava(includeNulls));
        } catch (Exception e) {
            throw new GloopException("Cannot write '" + name + "': " + e.getMessage(), e);
        }
    }

    private static GloopObject<?> parse(ObjectMapper mapper, String text) {
        Object tree;
        try {
            tree = mapper.readValue(text, Object.class);
        } catch (Exception e) {
            throw new GloopException("Malformed text: " + e.getMessage(), e);
        }
        if (tree == null || tree instanceof String s && s.isBlank()) {
            return new GloopModel();
        }
        if (infer(null, tree, true) instanceof GloopModel model) {
            return model;
        }
        throw new GloopException("Not a model: " + text);
    }

    // typed: scalar types inferred from the values, else null (undeclared).
    static GloopObject<?> infer(String name, Object value, boolean typed) {
        if (value instanceof Map<?, ?> map) {
            GloopModel model = new GloopModel(name, false, false);
            map.forEach((k, v) -> model.children().add(infer(String.valueOf(k), v, typed)));
            return model;
        }
        if (value instanceof List<?> list && list.stream().anyMatch(Map.class::isInstance)) {
            GloopModel model = new GloopModel(name, true, false);
            List<GloopModel> items = new ArrayList<>();
            for (Object item : list) {
                items.add(item instanceof Map ? (GloopModel) infer(name, item, typed) : new GloopModel(name, false, false));
            }
            GloopModel structure = items.stream().filter(i -> !i.children().isEmpty()).findFirst().orElse(items.get(0)).copy();
            structure.clear();
            model.children().addAll(structure.children());
            model.value = items;
            return model;
        }
        if (value instanceof List<?> list) {
            String type = typed ? list.stream().filter(v -> v != null).findFirst().map(GloopObject::typeOf).orElse(null) : null;
            GloopObject<Object> object = new GloopObject<>(name, type, true, false);
            object.setValue(list);
            return object;
        }
        GloopObject<Object> object = new GloopObject<>(name, typed ? typeOf(value) : null, false, false);
        object.setValue(value);
        return object;
    }

    static String typeOf(Object value) {
        return value instanceof String ? "charSequence" : value instanceof Integer ? "integer"
                : value instanceof Long || value instanceof BigInteger ? "long" : value instanceof Boolean ? "boolean"
                : value instanceof Number ? "double" : null;
    }

    /** The value as the Gloop type (blank is null except for text); GloopException if it does not convert. */
    public static Object convert(Object value, String type) {
        if (value instanceof CharSequence && !(value instanceof String)) {
            value = value.toString();
        }
        if (value == null || type == null || "model".equals(type)) {
            return value;
        }
        if (value instanceof Map || value instanceof List) {
            throw new GloopException("Cannot convert '" + value + "' to " + type);
        }
        if (!"charSequence".equals(type) && value instanceof String s && s.isBlank()) {
            return null;
        }
        try {
            return switch (type) {
                case "charSequence" -> value.toString();
                case "integer" -> value instanceof Number n ? n.intValue() : Integer.valueOf(value.toString().trim());
                case "long" -> value instanceof Number n ? n.longValue() : Long.valueOf(value.toString().trim());
                case "double" -> value instanceof Number n ? n.doubleValue() : Double.valueOf(value.toString().trim());
                case "boolean" -> value instanceof Boolean ? value : parseBoolean(value.toString().trim());
                default -> value;
            };
        } catch (NumberFormatException e) {
            throw new GloopException("Cannot convert '" + value + "' to " + type, e);
        }
    }

    private static Boolean parseBoolean(String text) {
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
            return Boolean.valueOf(text);
        }
        throw new NumberFormatException(text);
    }
}
