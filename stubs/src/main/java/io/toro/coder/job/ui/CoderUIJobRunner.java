// Stand-in for the Coder UI job runner: runs a CoderJob in a progress dialog, keeping the UI thread responsive.
package io.toro.coder.job.ui;

import io.toro.coder.core.util.ExceptionUtil;
import io.toro.coder.job.CoderJob;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CoderUIJobRunner {
    private static final CoderUIJobRunner INSTANCE = new CoderUIJobRunner();

    public static CoderUIJobRunner getInstance() { return INSTANCE; }

    /** Must be called on the UI thread; returns when the job is done. */
    public void runUIJob(String name, Shell shell, CoderJob<?> job, boolean cancelable) {
        if (shell == null) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            shell = window == null ? null : window.getShell();
        }
        try {
            new ProgressMonitorDialog(shell).run(true, cancelable, (IProgressMonitor monitor) -> {
                monitor.beginTask(name, IProgressMonitor.UNKNOWN);
                try {
                    job.run(monitor);
                } finally {
                    monitor.done();
                }
            });
        } catch (InvocationTargetException e) {
            Platform.getLog(CoderUIJobRunner.class).log(ExceptionUtil.toStatus(name + " failed", e.getCause()));
        } catch (InterruptedException e) {
            Platform.getLog(CoderUIJobRunner.class).log(ExceptionUtil.toStatus(name + " was cancelled", e));
        }
    }
}
