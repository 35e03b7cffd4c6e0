// Stand-in for the Gloop runtime's service base: input/output declarations, name, and parsing of the JSON *.gloop format.
package io.toro.gloop.service;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;
import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.BlockStep;
import io.toro.gloop.service.step.MapStep;

public abstract class AbstractGloopService {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final GloopModel input;
    private final GloopModel output;
    private String name = "";

    protected AbstractGloopService(GloopModel input, GloopModel output) {
        this.input = input;
        this.output = output;
    }

    public GloopModel getInput() { return input; }
    public GloopModel getOutput() { return output; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public static AbstractGloopService unmarshall(InputStream in) throws GloopException {
        try (in) {
            return unmarshall(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new GloopException("Cannot read Gloop service: " + e.getMessage(), e);
        }
    }

    public static AbstractGloopService unmarshall(String text) throws GloopException {
        try {
            Map<?, ?> root = MAPPER.readValue(text, Map.class);
            if (root == null) {
                throw new GloopException("Invalid Gloop service: not a JSON object");
            }
            GloopService service = new GloopService(declarations(root.get("input")), declarations(root.get("output")));
            steps(root.get("steps"), service, service.getSteps(), new int[1]);
            return service;
        } catch (IOException | RuntimeException e) {
            throw e instanceof GloopException g ? g : new GloopException("Invalid Gloop service: " + e.getMessage(), e);
        }
    }

    private static GloopModel declarations(Object list) {
        GloopModel model = new GloopModel();
        Map<String, Object> defaults = new LinkedHashMap<>();
        for (Object item : list == null ? List.of() : (List<?>) list) {
            Map<?, ?> declaration = (Map<?, ?>) item;
            String name = (String) declaration.get("name");
            String type = (String) declaration.get("type");
            boolean array = Boolean.TRUE.equals(declaration.get("array"));
            boolean required = Boolean.TRUE.equals(declaration.get("required"));
            if ("model".equals(type)) {
                GloopModel child = new GloopModel(name, array, required);
                child.children().addAll(declarations(declaration.get("children")).children());
                model.children().add(child);
            } else {
                model.children().add(new GloopObject<>(name, type, array, required));
            }
            if (declaration.containsKey("defaultValue")) {
                defaults.put(name, declaration.get("defaultValue"));
            }
        }
        model.setValue(GloopModel.fromJava(defaults));
        return model;
    }

    // Line numbers: 1-based position in a depth-first walk.
    private static void steps(Object list, GloopService service, List<AbstractGloopStep> into, int[] line) {
        for (Object item : list == null ? List.of() : (List<?>) list) {
            Map<?, ?> step = (Map<?, ?>) item;
            String type = String.valueOf(step.get("type"));
            AbstractGloopStep parsed = switch (type) {
                case "map" -> new MapStep(service, ++line[0], (String) step.get("script"));
                case "block" -> new BlockStep(service, ++line[0]);
                default -> throw new GloopException("Unknown step type '" + type + "'");
            };
            into.add(parsed);
            if (parsed instanceof BlockStep) {
                steps(step.get("steps"), service, parsed.getChildren(), line);
            }
        }
    }
}
