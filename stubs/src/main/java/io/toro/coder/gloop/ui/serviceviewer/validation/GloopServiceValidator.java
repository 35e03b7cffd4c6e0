// Stand-in for Coder's Gloop service validator: reports map steps whose Groovy script does not compile.
package io.toro.coder.gloop.ui.serviceviewer.validation;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.groovy.control.CompilationFailedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import groovy.lang.GroovyShell;
import io.toro.gloop.resolver.GloopResolver;
import io.toro.gloop.service.AbstractGloopService;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.AbstractGloopStep;
import io.toro.gloop.service.step.MapStep;

public class GloopServiceValidator {
    private static final String PLUGIN_ID = "io.toro.coder.gloop.ui";
    private final List<IStatus> statuses = new ArrayList<>();

    public GloopServiceValidator(GloopResolver resolver) {}

    public void validate(AbstractGloopService service, IProgressMonitor monitor) {
        statuses.clear();
        if (!(service instanceof GloopService gloopService)) {
            return;
        }
        for (AbstractGloopStep step : gloopService.getAllSteps()) {
            if (step instanceof MapStep map) {
                try {
                    new GroovyShell(GroovyShell.class.getClassLoader()).parse(map.getScript());
                } catch (CompilationFailedException e) {
                    statuses.add(new Status(IStatus.ERROR, PLUGIN_ID, "Line " + step.getLineNumber() + ": "
                            + step.getStepName() + " script does not compile: " + firstLine(e.getMessage()), e));
                }
            }
        }
    }

    public boolean hasStatus() { return !statuses.isEmpty(); }
    public List<IStatus> getAllStatuses() { return new ArrayList<>(statuses); }

    // First meaningful line, skipping Groovy's "startup failed:" header.
    private static String firstLine(String message) {
        return message == null ? "" : message.lines().map(String::trim)
                .filter(l -> !l.isEmpty() && !l.equals("startup failed:")).findFirst().orElse(message.trim());
    }
}
