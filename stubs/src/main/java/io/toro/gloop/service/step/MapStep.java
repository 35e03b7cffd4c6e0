// Stand-in for the Gloop runtime's map step: a Groovy script run on the service's variables.
package io.toro.gloop.service.step;

import io.toro.gloop.service.GloopService;

public class MapStep extends AbstractGloopStep {
    private final String script;

    public MapStep(GloopService service, int lineNumber, String script) {
        super("map", service, lineNumber);
        this.script = script == null ? "" : script;
    }

    public String getScript() { return script; }
}
