/*
 * Creates workspace files and saved launch configurations, starts launches through the shortcut,
 * finds consoles, dialogs and controls, and waits on the SWT event loop. Every method uses
 * Display.getCurrent or the workbench window, so each must run on the UI thread. waitUntil is
 * where the tests synchronize: launches, consoles, menus and problem reports appear
 * asynchronously, and the loop keeps dispatching events while it polls. onShell complements it for
 * modal dialogs, whose own event loop blocks the caller. cleanUp undoes what the other helpers and
 * the tests create.
 */
package io.toro.coder.gloop.debug.ui;

import static org.junit.jupiter.api.Assertions.fail;

import io.toro.coder.gloop.debug.ui.console.GloopConsole;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;

/**
 * Workspace, launch and UI helpers shared by the tests
 */
final class GloopTestSupport {

    static final String HELLO = "{\"input\":[{\"name\":\"name\",\"type\":\"charSequence\",\"defaultValue\":\"World\",\"required\":true}],"
            + "\"output\":[{\"name\":\"greeting\",\"type\":\"charSequence\"}],"
            + "\"steps\":[{\"type\":\"map\",\"script\":\"greeting = 'Hello, ' + name\"},"
            + "{\"type\":\"block\",\"steps\":[{\"type\":\"map\",\"script\":\"println greeting\"}]}]}";

    static {
        // the test harness turns error reports off; the tests check that failures are reported
        ErrorDialog.AUTOMATED_MODE = false;
    }

    private GloopTestSupport() {
    }

    /** Creates the file and its project and folders, e.g. /demo/pkg/code/greet/Hello.gloop */
    static IFile createFile(String path, String contents) throws CoreException {
        // getFile only makes a handle; nothing is created until the steps below.
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
        IProject project = file.getProject();
        if (!project.exists()) {
            project.create(null);
        }
        // Opened even when it already exists, because folders and files can only be created in an
        // open project.
        project.open(null);
        // Parent folders must exist before the file can be created.
        create(file.getParent());
        if (file.exists()) {
            // An existing file is overwritten with force true and no local history, so calling
            // this twice with the same path replaces the contents.
            file.setContents(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, false, null);
        } else {
            file.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
        }
        return file;
    }

    private static void create(IContainer container) throws CoreException {
        // The recursion stops at the project, which is not an IFolder; for /demo/pkg/code/greet it
        // creates pkg, code and greet in that order.
        if (container instanceof IFolder && !container.exists()) {
            create(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    /** The service's launch configuration as the shortcut finds it, with the input saved and no input dialog */
    static ILaunchConfiguration configure(String path, String inputJson) throws CoreException {
        // The attributes are set on a working copy; doSave writes them and returns the saved
        // configuration. Turning the dialog off keeps a launch from blocking on a modal prompt.
        ILaunchConfigurationWorkingCopy copy = GloopServiceLaunchDelegate.findConfig(path).getWorkingCopy();
        copy.setAttribute("gloopInputModel", inputJson);
        copy.setAttribute("showGloopInputDialog", false);
        return copy.doSave();
    }

    /** Runs the launch shortcut on the file, as Run As / Debug As does, and returns the newest launch (null if none) */
    static ILaunch launch(String path, String mode) {
        // a suspended launch would otherwise ask whether to switch to the Debug perspective
        DebugUITools.getPreferenceStore().setValue("org.eclipse.debug.ui.switch_perspective_on_suspend",
                MessageDialogWithToggle.NEVER);
        new GloopServiceLaunchShortCut().launch(new StructuredSelection(
                ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path))), mode);
        ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
        // If the shortcut added no launch, the last element is whatever earlier launch is still
        // registered.
        return launches.length == 0 ? null : launches[launches.length - 1];
    }

    /** The Gloop console of the launch, once it exists */
    static GloopConsole console(ILaunch launch) {
        // An array, so the polling lambda can hand the console back.
        GloopConsole[] found = new GloopConsole[1];
        waitUntil(() -> {
            for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
                // Matches by launch identity, so consoles of other launches are ignored; if
                // several match, the last one wins.
                if (console instanceof GloopConsole && ((GloopConsole) console).getProcess().getLaunch() == launch) {
                    found[0] = (GloopConsole) console;
                }
            }
            return found[0] != null;
        }, "the Gloop console");
        return found[0];
    }

    /** Removes launches, configurations, breakpoints, consoles and projects left by a test */
    static void cleanUp() throws CoreException {
        DebugPlugin debug = DebugPlugin.getDefault();
        for (ILaunch launch : debug.getLaunchManager().getLaunches()) {
            // Only launches that can still be terminated are stopped; finished ones are just
            // removed.
            if (launch.canTerminate()) {
                launch.terminate();
            }
            debug.getLaunchManager().removeLaunch(launch);
        }
        for (ILaunchConfiguration config : debug.getLaunchManager().getLaunchConfigurations()) {
            config.delete();
        }
        // Passing true also deletes the breakpoints' markers.
        debug.getBreakpointManager().removeBreakpoints(debug.getBreakpointManager().getBreakpoints(), true);
        ConsolePlugin.getDefault().getConsoleManager().removeConsoles(
                ConsolePlugin.getDefault().getConsoleManager().getConsoles());
        // false closes editors without saving, so no save prompt can block before the projects are
        // deleted.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            // Deletes contents on disk as well, with force, so the next test can create the same
            // paths afresh.
            project.delete(true, true, null);
        }
        // Closes dialogs and problem reports that a test left open, keeping only the workbench
        // window.
        for (Shell shell : Display.getCurrent().getShells()) {
            if (shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() && shell.isVisible()) {
                shell.close();
            }
        }
    }

    /** Runs the event loop until the condition holds; fails after 20 s */
    static void waitUntil(BooleanSupplier condition, String what) {
        Display display = Display.getCurrent();
        // The 20000 ms deadline is only checked between dispatches, so one long event can run past
        // it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // When no event is queued, a 20 ms timer is set before sleeping, so sleep returns and
            // the condition is rechecked even if nothing else happens, which covers state changed
            // on other threads.
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> {
                });
                display.sleep();
            }
        }
    }

    /** Waits for the workbench's "Problem Occurred" report of a status handled with StatusManager.SHOW */
    static void waitForReport() {
        // Matches only a visible shell whose title is exactly "Problem Occurred".
        waitUntil(() -> Arrays.stream(Display.getCurrent().getShells())
                .anyMatch(shell -> shell.isVisible() && shell.getText().equals("Problem Occurred")), "the problem report");
    }

    /** Runs the action on the first shell whose title starts with the prefix once it opens (also inside a modal loop) */
    static void onShell(String titlePrefix, Consumer<Shell> action) {
        Display display = Display.getCurrent();
        // Display timers also fire inside a modal dialog's event loop, so the action can answer a
        // dialog that a blocking call opened. The timer reschedules itself every 100 ms until a
        // match is found, then runs the action once; if no such shell ever opens, it keeps
        // polling.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible() && shell.getText().startsWith(titlePrefix)) {
                        action.accept(shell);
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
    }

    /** Every control of the type below the composite, depth first */
    static <T extends Control> List<T> find(Composite composite, Class<T> type) {
        // Matching composites are added and still searched, so nested matches follow their parent
        // in the list.
        List<T> found = new ArrayList<>();
        for (Control child : composite.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(find((Composite) child, type));
            }
        }
        return found;
    }
}
