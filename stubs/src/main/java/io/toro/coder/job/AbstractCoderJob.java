// Stand-in for the Coder job base class: stores the result of a function run under a progress monitor.
package io.toro.coder.job;

import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractCoderJob<T> implements CoderJob<T> {

    private volatile T result;

    protected abstract T execute(IProgressMonitor monitor);

    @Override public void run(IProgressMonitor monitor) { result = execute(monitor); }
    @Override public T getResult() { return result; }

    public static <T> CoderJob<T> createJob(Function<IProgressMonitor, T> function) {
        return new AbstractCoderJob<T>() {
            @Override
            protected T execute(IProgressMonitor monitor) {
                return function.apply(monitor);
            }
        };
    }
}
