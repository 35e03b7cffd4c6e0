/*
 * Launches the HELLO service and a failing service through the launch shortcut, then checks the
 * Gloop debug model and its presentation, the console's stack trace link and the execution history
 * view. setUp creates the service and saves a launch configuration with input name Ada, so
 * launches start without a dialog. Launches run asynchronously, so every check on their state goes
 * through waitUntil, which keeps the SWT event loop running while it polls. The helpers at the end
 * turn CoreException into IllegalStateException so they can be called inside lambdas.
 */
package io.toro.coder.gloop.debug.ui;

import static io.toro.coder.gloop.debug.ui.GloopTestSupport.HELLO;
import static io.toro.coder.gloop.debug.ui.GloopTestSupport.find;
import static io.toro.coder.gloop.debug.ui.GloopTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.debug.model.GloopServiceProcess;
import io.toro.coder.gloop.debug.model.GloopStepBreakpoint;
import io.toro.coder.gloop.debug.ui.console.GloopConsole;
import io.toro.coder.gloop.ui.editor.GloopServiceEditor;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DebugTest {

    private static final String PATH = "/demo/pkg/code/greet/Hello.gloop";

    private IFile file;

    @BeforeEach
    public void setUp() throws CoreException {
        file = GloopTestSupport.createFile(PATH, HELLO);
        GloopTestSupport.configure(PATH, "{\"name\":\"Ada\"}");
    }

    @AfterEach
    public void tearDown() throws CoreException {
        GloopTestSupport.cleanUp();
    }

    @Test
    public void debugSuspendsAtBreakpointsStepsOverResumesAndTerminates() throws Exception {
        GloopStepBreakpoint passed = new GloopStepBreakpoint(file, "Map", 1, "name == 'Bob'");
        GloopStepBreakpoint breakpoint = new GloopStepBreakpoint(file, "Block", 2);
        // Both breakpoints are registered before the launch so that the run sees them.
        DebugPlugin.getDefault().getBreakpointManager().addBreakpoints(new GloopStepBreakpoint[] { passed, breakpoint });
        GloopDebugModelPresentation presentation = new GloopDebugModelPresentation();
        assertEquals("greet.Hello [line: 2]", presentation.getText(breakpoint));
        assertEquals(file, ((IFileEditorInput) presentation.getEditorInput(breakpoint)).getFile());

        ILaunch launch = GloopTestSupport.launch(PATH, ILaunchManager.DEBUG_MODE);
        IDebugTarget target = launch.getDebugTarget();
        // The first thread is read as soon as launch returns, so a thread must already exist by
        // then.
        IThread thread = target.getThreads()[0];
        waitUntil(thread::isSuspended, "the breakpoint");
        assertEquals(2, thread.getTopStackFrame().getLineNumber());
        assertNotNull(presentation.getImage(target));
        assertNotNull(presentation.getImage(thread));
        assertNotNull(presentation.getImage(thread.getTopStackFrame()));
        IVariable greeting = Arrays.stream(thread.getTopStackFrame().getVariables())
                .filter(variable -> "greeting".equals(name(variable))).findFirst().get();
        String[] detail = new String[1];
        // The assertion follows at once, so the listener must be called before computeDetail
        // returns; otherwise detail[0] would still be null.
        presentation.computeDetail(greeting.getValue(), (value, result) -> detail[0] = result);
        assertEquals("charSequence greeting = \"Hello, Ada\"", detail[0]);

        thread.stepOver();
        waitUntil(() -> thread.isSuspended() && line(thread) == 3, "the next step");
        thread.resume();
        waitUntil(launch::isTerminated, "the end of the run");
        assertEquals("Hello, Ada", ((GloopServiceProcess) launch.getProcesses()[0]).getOutputModel()
                .getChild("greeting").getValue());

        ILaunch second = GloopTestSupport.launch(PATH, ILaunchManager.DEBUG_MODE);
        waitUntil(() -> second.getDebugTarget().isSuspended(), "the breakpoint");
        second.getDebugTarget().terminate();
        waitUntil(second::isTerminated, "the termination");
        assertNull(((GloopServiceProcess) second.getProcesses()[0]).getOutputModel());
    }

    @Test
    public void failingStepLinksToTheServiceInTheConsole() throws CoreException {
        // Fail.gloop numbers its steps as map 1, block 2 and nested map 3, and the nested map
        // throws.
        GloopTestSupport.createFile("/demo/pkg/code/greet/Fail.gloop",
                "{\"steps\":[{\"type\":\"map\",\"script\":\"x = 1\"},{\"type\":\"block\",\"steps\":"
                + "[{\"type\":\"map\",\"script\":\"throw new RuntimeException('boom')\"}]}]}");
        GloopTestSupport.configure("/demo/pkg/code/greet/Fail.gloop", "");
        // Even in run mode the exception reaches the console with a link.
        GloopConsole console = GloopTestSupport.console(
                GloopTestSupport.launch("/demo/pkg/code/greet/Fail.gloop", ILaunchManager.RUN_MODE));
        waitUntil(() -> console.getHyperlinks().length > 0, "the stack trace link");
        assertTrue(console.getDocument().get().contains("GloopException: boom"), console.getDocument().get());
        // The trace line names the step type and file line, here Map at Fail.gloop:3.
        assertTrue(console.getDocument().get().contains("\tat greet.Fail.Map(Fail.gloop:3)"));
        console.getHyperlinks()[0].linkActivated();
        GloopServiceEditor editor = (GloopServiceEditor) page().getActiveEditor();
        assertEquals("Fail.gloop", editor.getAdapter(IFile.class).getName());
        assertEquals(3, selectedLine(editor));
    }

    @Test
    public void executionHistoryListsTheStepsOfTheSelectedLaunch() throws Exception {
        IViewPart view = page().showView("io.toro.coder.gloop.debug.ui.views.DebugExecutionHistoryView");
        DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(new GloopStepBreakpoint(file, "Map", 3));
        ILaunch launch = GloopTestSupport.launch(PATH, ILaunchManager.DEBUG_MODE);
        waitUntil(() -> launch.getDebugTarget().isSuspended(), "the breakpoint");
        // The view is found through its Combo, which shows the launch name greet.Hello; the
        // Combo's parent holds the table and labels.
        waitUntil(() -> find(page().getWorkbenchWindow().getShell(), Combo.class).stream()
                .anyMatch(combo -> combo.getText().equals("greet.Hello")), "the launch in the history view");
        Composite control = find(page().getWorkbenchWindow().getShell(), Combo.class).stream()
                .filter(combo -> combo.getText().equals("greet.Hello")).findFirst().get().getParent();
        Table table = find(control, Table.class).get(0);
        // Relies on the control order in the view: the third Label is the step count and, below,
        // the fifth is the duration.
        Label stepCount = find(control, Label.class).get(2);
        waitUntil(() -> table.getItemCount() == 2 && stepCount.getText().equals("2"), "two executed steps");
        assertEquals("greet.Hello.Block(Hello.gloop:2)", table.getItem(0).getText(1));

        launch.getDebugTarget().resume();
        waitUntil(() -> launch.isTerminated() && table.getItemCount() == 3 && stepCount.getText().equals("3"),
                "the end of the run");
        // The duration is expected as digits with comma grouping followed by ms, e.g. 1,234ms.
        assertTrue(Pattern.matches("[\\d,]+ms", find(control, Label.class).get(4).getText()));

        // Header clicks cycle from ascending, which puts row "3" at the top, to an order with "1"
        // at the top, and then back to no sort.
        table.getColumn(0).notifyListeners(SWT.Selection, new Event());
        assertEquals(SWT.UP, table.getSortDirection());
        assertEquals("3", table.getItem(0).getText(0));
        table.getColumn(0).notifyListeners(SWT.Selection, new Event());
        assertEquals("1", table.getItem(0).getText(0));
        table.getColumn(0).notifyListeners(SWT.Selection, new Event());
        assertEquals(SWT.NONE, table.getSortDirection());

        table.setSelection(2);
        table.notifyListeners(SWT.DefaultSelection, new Event());
        waitUntil(() -> page().getActiveEditor() instanceof GloopServiceEditor, "the service in its editor");
        assertEquals(1, selectedLine((GloopServiceEditor) page().getActiveEditor()));
        assertNotNull(view);
    }

    private static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    private static int selectedLine(GloopServiceEditor editor) {
        Object step = ((IStructuredSelection) editor.getSite().getSelectionProvider().getSelection()).getFirstElement();
        // -1 stands for an empty selection.
        return step == null ? -1 : ((StepObservable<?>) step).getLineNumber();
    }

    private static String name(IVariable variable) {
        try {
            return variable.getName();
        } catch (CoreException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int line(IThread thread) {
        try {
            IStackFrame frame = thread.getTopStackFrame();
            // -1 when there is no top frame, so the waitUntil at the step over can poll while the
            // thread is running.
            return frame == null ? -1 : frame.getLineNumber();
        } catch (CoreException e) {
            throw new IllegalStateException(e);
        }
    }
}
