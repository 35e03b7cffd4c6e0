// Stand-in for the Gloop runtime's step contract: a step's line and its stack trace element.
package io.toro.gloop.service.step;

import io.toro.gloop.engine.GloopExecutionContext;
import io.toro.gloop.exception.GloopStackTraceElement;

public interface Step {
    int getLineNumber();

    GloopStackTraceElement getGloopStackTraceElement(GloopExecutionContext ctx);
}
