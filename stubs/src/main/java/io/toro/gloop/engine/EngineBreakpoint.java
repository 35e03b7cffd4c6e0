// Stand-in for the engine's breakpoint: service name, step line, optional Groovy condition, hit count (0 = every hit).
package io.toro.gloop.engine;

public class EngineBreakpoint {
    private final String serviceName;
    private final int lineNumber;
    private final String condition;
    private final int hitCount;

    public EngineBreakpoint(String serviceName, int lineNumber, String condition, int hitCount) {
        this.serviceName = serviceName;
        this.lineNumber = lineNumber;
        this.condition = condition;
        this.hitCount = hitCount;
    }

    public String getServiceName() { return serviceName; }
    public int getLineNumber() { return lineNumber; }
    public String getCondition() { return condition; }
    public int getHitCount() { return hitCount; }
}
