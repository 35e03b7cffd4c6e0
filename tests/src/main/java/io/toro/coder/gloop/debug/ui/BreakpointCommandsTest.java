/*
 * Exercises the Gloop debug UI's breakpoint commands against the HELLO service open in the Gloop
 * editor. Each test picks steps by line number in the editor's tree through run, executes a
 * command through the editor's handler service, then reads back the breakpoints that the
 * breakpoint manager holds for the Gloop debug model. setUp saves a launch configuration with
 * input name Ada and no input dialog, so a launch never stops to prompt. tearDown clears
 * everything through cleanUp, so each test starts with no breakpoints. The Breakpoint Properties
 * dialog is modal, so its answers are scheduled with onShell before the command that opens it.
 */
package io.toro.coder.gloop.debug.ui;

import static io.toro.coder.gloop.debug.ui.GloopTestSupport.HELLO;
import static io.toro.coder.gloop.debug.ui.GloopTestSupport.find;
import static io.toro.coder.gloop.debug.ui.GloopTestSupport.onShell;
import static io.toro.coder.gloop.debug.ui.GloopTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.debug.model.GloopStepBreakpoint;
import io.toro.coder.gloop.debug.ui.console.GloopConsole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class BreakpointCommandsTest {

    /**
     * The labels expected below name greet.Hello, which is the part of this path after code with
     * the extension dropped.
     */
    private static final String PATH = "/demo/pkg/code/greet/Hello.gloop";

    /**
     * Opened in setUp; run casts its selection provider to a TreeViewer and reads the steps from
     * it.
     */
    private IEditorPart editor;

    @BeforeEach
    public void setUp() throws CoreException {
        IFile file = GloopTestSupport.createFile(PATH, HELLO);
        GloopTestSupport.configure(PATH, "{\"name\":\"Ada\"}");
        editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
    }

    @AfterEach
    public void tearDown() throws CoreException {
        GloopTestSupport.cleanUp();
    }

    @Test
    public void toggleStepBreakpointAddsAndRemovesBreakpoints() throws Exception {
        run("io.toro.coder.gloop.debug.ui.toggleStepBreakpoint", 2);
        assertEquals("greet.Hello [line: 2]", new GloopDebugModelPresentation().getText(breakpoints()[0]));
        // Toggling the same step a second time removes its breakpoint rather than adding a
        // duplicate.
        run("io.toro.coder.gloop.debug.ui.toggleStepBreakpoint", 2);
        assertEquals(0, breakpoints().length);
        // With two steps selected at once, the command toggles each of them, so two breakpoints
        // result.
        run("io.toro.coder.gloop.debug.ui.toggleStepBreakpoint", 1, 3);
        assertEquals(2, breakpoints().length);
    }

    @Test
    public void toggleStepTracepointPrintsWithoutSuspending() throws Exception {
        // A tracepoint is stored as a breakpoint whose condition is a println of the service and
        // line, here "greet.Hello:3".
        run("io.toro.coder.gloop.debug.ui.toggleStepTracepoint", 3);
        assertEquals("println 'greet.Hello:3'", ((GloopStepBreakpoint) breakpoints()[0]).getCondition());
        ILaunch launch = GloopTestSupport.launch(PATH, ILaunchManager.DEBUG_MODE);
        GloopConsole console = GloopTestSupport.console(launch);
        waitUntil(launch::isTerminated, "the end of the run without suspending");
        waitUntil(() -> console.getDocument().get().contains("greet.Hello:3"), "the trace line");
    }

    @Test
    public void breakpointPropertiesAreEditedOnOkOnly() throws Exception {
        run("io.toro.coder.gloop.debug.ui.toggleStepBreakpoint", 2);
        GloopStepBreakpoint breakpoint = (GloopStepBreakpoint) breakpoints()[0];
        // An array, so the lambda that runs later from a display timer can hand the title back.
        String[] title = new String[1];
        // Scheduled before the command because the modal dialog's event loop keeps executeCommand
        // from returning until the dialog closes; the onShell timer still fires inside that loop.
        // The first check box, spinner and text field are taken as the enabled flag, hit count and
        // condition, as the assertions below require.
        onShell("Breakpoint Properties", shell -> {
            title[0] = shell.getText();
            find(shell, Button.class).get(0).setSelection(false);
            find(shell, Spinner.class).get(0).setSelection(2);
            find(shell, Text.class).get(0).setText("name == 'Ada'");
            press(shell, "OK");
        });
        run("io.toro.coder.gloop.debug.ui.editStepBreakpointProperties", 2);
        assertEquals("Breakpoint Properties for greet.Hello [line: 2]", title[0]);
        assertFalse(breakpoint.isEnabled());
        assertEquals(2, breakpoint.getHitCount());
        assertEquals("name == 'Ada'", breakpoint.getCondition());

        // Cancel must leave the condition that was saved by OK unchanged.
        onShell("Breakpoint Properties", shell -> {
            find(shell, Text.class).get(0).setText("false");
            press(shell, "Cancel");
        });
        run("io.toro.coder.gloop.debug.ui.editStepBreakpointProperties", 2);
        assertEquals("name == 'Ada'", breakpoint.getCondition());

        int shells = PlatformUI.getWorkbench().getDisplay().getShells().length;
        run("io.toro.coder.gloop.debug.ui.editStepBreakpointProperties", 1);
        assertEquals(shells, PlatformUI.getWorkbench().getDisplay().getShells().length);
    }

    /** Selects the steps of those lines in the Gloop editor and executes the command, as its menu entry does */
    private void run(String commandId, int... lines) throws Exception {
        // The cast fails with a ClassCastException if the editor's selection provider is not a
        // TreeViewer.
        TreeViewer viewer = (TreeViewer) editor.getSite().getSelectionProvider();
        List<StepObservable<?>> steps = new ArrayList<>();
        collect(viewer.getTree().getItems(), steps);
        // A line with no matching step adds nothing, and if no line matches, the selection is
        // empty.
        viewer.setSelection(new StructuredSelection(steps.stream()
                .filter(step -> Arrays.stream(lines).anyMatch(line -> line == step.getLineNumber())).toArray()));
        // The editor is made the active part so that the command's handler is evaluated against
        // its selection.
        editor.getSite().getPage().activate(editor);
        editor.getSite().getService(IHandlerService.class).executeCommand(commandId, null);
    }

    /**
     * Assumes every item's data is a StepObservable; any other data throws a ClassCastException.
     */
    private static void collect(TreeItem[] items, List<StepObservable<?>> steps) {
        for (TreeItem item : items) {
            steps.add((StepObservable<?>) item.getData());
            collect(item.getItems(), steps);
        }
    }

    private static IBreakpoint[] breakpoints() {
        // Only breakpoints of the Gloop debug model id are returned, so breakpoints of other
        // models are not counted.
        return DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("io.toro.coder.gloop.debug.GloopDebugModel");
    }

    /**
     * Fires Selection on the first button whose text matches exactly, as a click would; get throws
     * NoSuchElementException when no button has that text.
     */
    private static void press(Shell shell, String text) {
        find(shell, Button.class).stream().filter(button -> text.equals(button.getText())).findFirst().get()
                .notifyListeners(SWT.Selection, new Event());
    }
}
