// Stand-in for the Coder job abstraction: a unit of work run under a progress monitor that keeps its result.
package io.toro.coder.job;

import org.eclipse.core.runtime.IProgressMonitor;

public interface CoderJob<T> {
    void run(IProgressMonitor monitor);
    T getResult();
}
