// Stand-in for the Coder job base class: stores the result of a function run under a progress monitor.
package io.toro.coder.job;

import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractCoderJob<T> implements CoderJob<T> {
    public static <T> CoderJob<T> createJob(Function<IProgressMonitor, T> function) {
        return new CoderJob<T>() {
            private volatile T result;

            @Override public void run(IProgressMonitor monitor) { result = function.apply(monitor); }
            @Override public T getResult() { return result; }
        };
    }
}
