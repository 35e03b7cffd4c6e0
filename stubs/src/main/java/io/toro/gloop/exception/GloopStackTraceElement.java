// Stand-in for the Gloop runtime's stack trace element: one executed step (index, namespace, step name, line, exec ms).
package io.toro.gloop.exception;

public class GloopStackTraceElement {
    private final int index;
    private final String namespace;
    private final String stepName;
    private final int lineNumber;
    private long execTime;

    public GloopStackTraceElement(int index, String namespace, String stepName, int lineNumber, long execTime) {
        this.index = index;
        this.namespace = namespace;
        this.stepName = stepName;
        this.lineNumber = lineNumber;
        this.execTime = execTime;
    }

    public int getIndex() { return index; }
    public String getNamespace() { return namespace; }
    public String getStepName() { return stepName; }
    public int getLineNumber() { return lineNumber; }
    public long getExecTime() { return execTime; }
    public void setExecTime(long execTime) { this.execTime = execTime; }

    // e.g. greet.Hello.Map(Hello.gloop:3)
    @Override
    public String toString() {
        String service = namespace == null ? "" : namespace.substring(namespace.lastIndexOf('.') + 1);
        return namespace + "." + stepName + "(" + service + ".gloop:" + lineNumber + ")";
    }
}
