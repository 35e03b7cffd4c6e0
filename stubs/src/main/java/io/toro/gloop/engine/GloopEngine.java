// Stand-in for the Gloop engine: runs a service's steps in the calling thread (map steps as Groovy scripts), with breakpoints.
package io.toro.gloop.engine;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.codehaus.groovy.runtime.InvokerHelper;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.exception.GloopStackTraceElement;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.MapStep;

public class GloopEngine {

    /** Called before a step where the engine suspends; blocks until resumed. */
    public interface SuspendHandler {
        void suspend(AbstractGloopStep step, GloopExecutionContext ctx) throws InterruptedException;
    }

    private final GloopService service;
    private final PrintStream err;
    private final PrintWriter out;
    private final GloopExecutionContext context = new GloopExecutionContext();
    private final Map<String, Integer> hits = new HashMap<>();
    private volatile List<EngineBreakpoint> breakpoints = List.of();
    private volatile SuspendHandler suspendHandler;
    private volatile Runnable stepListener;
    private volatile boolean stepping;
    private volatile boolean terminated;

    public GloopEngine(GloopService service, PrintStream out, PrintStream err) {
        this.service = service;
        this.out = new PrintWriter(out, true);
        this.err = err;
        context.input = service.getInput();
        context.output = service.getOutput();
    }

    public GloopExecutionContext getContext() { return context; }
    public void setBreakpoints(List<EngineBreakpoint> breakpoints) { this.breakpoints = List.copyOf(breakpoints); }
    public void setSuspendHandler(SuspendHandler suspendHandler) { this.suspendHandler = suspendHandler; }
    // Told after each step is added to the history.
    public void setStepListener(Runnable stepListener) { this.stepListener = stepListener; }
    public void setStepping(boolean stepping) { this.stepping = stepping; }
    public void terminate() { terminated = true; }

    // Null when a step failed (the error is printed to err) or the run was terminated.
    public GloopModel run(String inputJson) {
        try {
            GloopModel input = service.getInput().copy();
            if (inputJson != null && !inputJson.isBlank()) {
                input.setValue((GloopModel) GloopModel.fromJson(inputJson));
            }
            context.getVariables().putAll(input.toJavaMap());
            for (AbstractGloopStep step : service.getSteps()) {
                if (!execute(step)) {
                    return null;
                }
            }
            GloopModel output = service.getOutput().copy();
            output.setValue(GloopModel.fromJava(context.getVariables()));
            return output;
        } catch (GloopException e) {
            err.println("GloopException: " + e.getMessage());
            return null;
        }
    }

    /** Groovy truth: null, false, 0, empty strings, collections and maps are false. */
    private static boolean isTruthy(Object value) {
        return value instanceof Boolean b ? b
                : value != null && Boolean.TRUE.equals(InvokerHelper.invokeMethod(value, "asBoolean", null));
    }

    private boolean execute(AbstractGloopStep step) {
        if (terminated) {
            return false;
        }
        SuspendHandler handler = suspendHandler;
        if (handler != null && shouldSuspend(step)) {
            try {
                handler.suspend(step, context);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                terminated = true;
            }
            if (terminated) {
                return false;
            }
        }
        GloopStackTraceElement element = step.getGloopStackTraceElement(context);
        long start = System.nanoTime();
        try {
            if (step instanceof MapStep map) {
                runScript(map.getScript());
            }
        } catch (Throwable e) {
            err.println("GloopException: " + message(e));
            err.println("\tat " + element);
            return false;
        } finally {
            element.setExecTime((System.nanoTime() - start) / 1_000_000);
            context.record(element);
            Runnable listener = stepListener;
            if (listener != null) {
                listener.run();
            }
        }
        for (AbstractGloopStep child : step.getChildren()) {
            if (!execute(child)) {
                return false;
            }
        }
        return true;
    }

    /** Stepping, or a breakpoint on this step whose condition holds (hits counted then) and whose hit count matches. */
    private boolean shouldSuspend(AbstractGloopStep step) {
        boolean suspend = stepping;
        for (EngineBreakpoint breakpoint : breakpoints) {
            if (Objects.equals(breakpoint.getServiceName(), service.getName())
                    && breakpoint.getLineNumber() == step.getLineNumber() && conditionHolds(breakpoint.getCondition())) {
                int hit = hits.merge(breakpoint.getServiceName() + ":" + breakpoint.getLineNumber(), 1, Integer::sum);
                suspend |= breakpoint.getHitCount() <= 0 || hit == breakpoint.getHitCount();
            }
        }
        return suspend;
    }

    private boolean conditionHolds(String condition) {
        if (condition == null || condition.isBlank()) {
            return true;
        }
        try {
            return isTruthy(new GroovyShell(GroovyShell.class.getClassLoader(), binding()).evaluate(condition));
        } catch (Throwable e) {
            err.println(message(e));
            return false;
        } finally {
            out.flush();
        }
    }

    private void runScript(String script) {
        Binding binding = binding();
        try {
            new GroovyShell(GroovyShell.class.getClassLoader(), binding).evaluate(script);
        } finally {
            out.flush();
        }
        ((Map<?, ?>) binding.getVariables()).forEach((name, value) -> {
            if (!"out".equals(name)) {
                context.getVariables().put(String.valueOf(name), value);
            }
        });
    }

    private Binding binding() {
        Binding binding = new Binding();
        context.getVariables().forEach(binding::setVariable);
        binding.setVariable("out", out);
        return binding;
    }

    private static String message(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
