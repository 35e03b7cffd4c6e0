/*
 * Runs Gloop services end to end through the workbench. It covers launching from a file, the
 * validation dialog shown before a run, and the console that shows a run's log and output. Dialogs
 * are answered by handlers registered with onShell before the launch call that opens them; each
 * handler acts on the shell with the matching title. waitUntil polls until asynchronous console
 * updates arrive. tearDown removes the files and configurations each test leaves behind.
 */
package io.toro.coder.gloop.debug.ui;

import static io.toro.coder.gloop.debug.ui.GloopTestSupport.HELLO;
import static io.toro.coder.gloop.debug.ui.GloopTestSupport.find;
import static io.toro.coder.gloop.debug.ui.GloopTestSupport.onShell;
import static io.toro.coder.gloop.debug.ui.GloopTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.gloop.debug.model.GloopServiceProcess;
import io.toro.coder.gloop.debug.ui.console.GloopConsole;
import io.toro.coder.gloop.ui.modelviewer.GloopModelViewer;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.part.PageBookView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class LaunchTest {

    /**
     * A map step whose script ends in an open parenthesis, so validation finds an error in the
     * script.
     */
    private static final String BAD_SCRIPT = "{\"steps\":[{\"type\":\"map\",\"script\":\"greeting = (\"}]}";

    private final ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();

    @AfterEach
    public void tearDown() throws CoreException {
        GloopTestSupport.cleanUp();
    }

    @Test
    public void launchFromFileCreatesOneConfigurationPerService() throws CoreException {
        GloopTestSupport.createFile("/demo/pkg/code/greet/Hello.gloop", HELLO);
        // Launches twice and cancels the input dialog both times; the second launch must reuse the
        // configuration made by the first, leaving exactly one.
        for (int i = 0; i < 2; i++) {
            // The dialog instance is kept as the shell's data, which gives the handler access to
            // buttonPressed.
            onShell("Inputs for greet.Hello", shell -> ((GloopServiceLaunchInputDialog) shell.getData())
                    .buttonPressed(IDialogConstants.CANCEL_ID));
            GloopTestSupport.launch("/demo/pkg/code/greet/Hello.gloop", ILaunchManager.RUN_MODE);
        }
        ILaunchConfiguration[] configs = manager.getLaunchConfigurations(
                manager.getLaunchConfigurationType("io.toro.coder.gloop.debug.GloopServiceLaunchConfigurationType"));
        assertEquals(1, configs.length);
        assertEquals("greet.Hello", configs[0].getName());
        assertEquals("/demo/pkg/code/greet/Hello.gloop", configs[0].getAttribute("io.toro.coder.debug.servicePath", ""));
        assertTrue(configs[0].getAttribute("showGloopInputDialog", false));
        // Cancelling the input dialog must stop the launch, so no launch is registered.
        assertEquals(0, manager.getLaunches().length);

        // Truncated JSON whose inputs cannot be parsed.
        GloopTestSupport.createFile("/demo/pkg/code/greet/Broken.gloop", "{\"input\":[{\"name\":\"x\"");
        ILaunchConfiguration broken = GloopServiceLaunchDelegate.findConfig("/demo/pkg/code/greet/Broken.gloop");
        assertEquals("greet.Broken", broken.getName());
        // Inputs that cannot be read give no input dialog flag at all, not a false one.
        assertFalse(broken.hasAttribute("showGloopInputDialog"));
        GloopTestSupport.waitForReport();
        // validation lets the unreadable service through; the launch itself fails and is reported
        GloopTestSupport.launch("/demo/pkg/code/greet/Broken.gloop", ILaunchManager.RUN_MODE);
        // The failed launch must not stay registered.
        assertEquals(0, manager.getLaunches().length);
    }

    @Test
    public void validationErrorsAskBeforeLaunching() throws CoreException {
        GloopTestSupport.createFile("/demo/pkg/code/greet/Bad.gloop", BAD_SCRIPT);
        // A one-element array lets the lambda pass the row text out, since captured locals must be
        // effectively final.
        String[] listed = new String[1];
        onShell("Validation for greet.Bad", shell -> {
            listed[0] = find(shell, Table.class).get(0).getItem(0).getText();
            ((GloopServiceLaunchInputDialog) shell.getData()).buttonPressed(IDialogConstants.CANCEL_ID);
        });
        // Cancelling the validation dialog makes launch return null.
        assertEquals(null, GloopTestSupport.launch("/demo/pkg/code/greet/Bad.gloop", ILaunchManager.RUN_MODE));
        assertTrue(listed[0].startsWith("Line 1"), listed[0]);

        // The second time, the handler presses the button labelled "Run…" by firing a Selection
        // event, so the run goes ahead despite the errors.
        onShell("Validation for greet.Bad", shell -> find(shell, Button.class).stream()
                .filter(button -> button.getText().startsWith("Run")).findFirst().get()
                .notifyListeners(SWT.Selection, new Event()));
        ILaunch launch = GloopTestSupport.launch("/demo/pkg/code/greet/Bad.gloop", ILaunchManager.RUN_MODE);
        assertTrue(launch.getProcesses()[0] instanceof GloopServiceProcess);
    }

    @Test
    public void runShowsLogsAndOutputModelInTheGloopConsole() throws Exception {
        GloopTestSupport.createFile("/demo/pkg/code/greet/Hello.gloop", HELLO);
        // Sets the run's input; with name Ada, the greeting in both the console and the output
        // model is expected to be "Hello, Ada".
        GloopTestSupport.configure("/demo/pkg/code/greet/Hello.gloop", "{\"name\":\"Ada\"}");
        IConsoleView view = (IConsoleView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView(IConsoleConstants.ID_CONSOLE_VIEW);
        ILaunch launch = GloopTestSupport.launch("/demo/pkg/code/greet/Hello.gloop", ILaunchManager.RUN_MODE);
        GloopConsole console = GloopTestSupport.console(launch);
        view.display(console);
        // Waits for the terminated name and the output line together, because the console name and
        // text change at different moments after the process ends.
        waitUntil(() -> console.getName().equals("<terminated> greet.Hello [Gloop Service]")
                && console.getDocument().get().contains("<Click here to see output>"), "the end of the run");
        assertTrue(console.getDocument().get().startsWith("Hello, Ada"), console.getDocument().get());
        assertEquals("{\"greeting\":\"Hello, Ada\"}",
                ((GloopServiceProcess) launch.getProcesses()[0]).getOutputModel().asJson(false, false));

        // Hyperlinks are added after the text appears, so they get a separate wait.
        waitUntil(() -> console.getHyperlinks().length > 0, "the output link");
        console.getHyperlinks()[0].linkActivated();
        // Activating the link should show a GloopModelViewer in the page the console view is
        // showing, so the search starts from that page's control.
        GloopModelViewer viewer = find((org.eclipse.swt.widgets.Composite) ((PageBookView) view).getCurrentPage()
                .getControl(), GloopModelViewer.class).get(0);
        assertEquals("Hello, Ada", viewer.getGloopModel().getChildren().get(0).getValue());
        assertTrue(viewer.isVisible());

        // a second console view shows the console and closes: the links of its page go with it
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IConsoleView second = (IConsoleView) page.showView(IConsoleConstants.ID_CONSOLE_VIEW, "second",
                IWorkbenchPage.VIEW_ACTIVATE);
        second.display(console);
        // A limit of -1 keeps trailing empty pieces, so two output lines split into three parts;
        // the second page adds its own line.
        waitUntil(() -> console.getDocument().get().split("<Click here to see output>", -1).length == 3,
                "the output line of the second page");
        // Joins the console's jobs so the second page has finished writing before its view is
        // hidden.
        Job.getJobManager().join(console, null);
        page.hideView(second);
        // Every link still listed is activated, so a link left over from the closed page would be
        // run here and any error it throws fails the test.
        Arrays.stream(console.getHyperlinks()).forEach(IHyperlink::linkActivated);

        // Toolbar items may be wrapped in SubContributionItem, so they are unwrapped before the
        // action is found by its label.
        IAction autoShow = Arrays.stream(view.getViewSite().getActionBars().getToolBarManager().getItems())
                .map(item -> item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item)
                .filter(ActionContributionItem.class::isInstance).map(item -> ((ActionContributionItem) item).getAction())
                .filter(action -> "Show Console When Output Changes".equals(action.getText())).findFirst().get();
        // Flips whatever value is stored, so the check works whichever way the preference starts.
        boolean before = GloopDebugUIPlugin.getInstance().getPreferenceStore().getBoolean("autoShowOutput");
        autoShow.setChecked(!before);
        // setChecked alone does not run the action; run() is what must write the checked state to
        // the preference store.
        autoShow.run();
        assertEquals(!before, GloopDebugUIPlugin.getInstance().getPreferenceStore().getBoolean("autoShowOutput"));
    }
}
