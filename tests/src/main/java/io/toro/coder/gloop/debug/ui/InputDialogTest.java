/*
 * Opens the launch input dialog without blocking on a saved configuration and drives it directly
 * through buttonPressed and synthetic Selection events. The tests cover editing the input in its
 * tree, saving on OK, reverting with button id 2, the required-value warning, export and import
 * through the clipboard in several formats, Reset to defaults, and failed imports that leave the
 * values alone. Unlike the other tests, setUp saves no input, so the configuration keeps the state
 * that findConfig gives it.
 */
package io.toro.coder.gloop.debug.ui;

import static io.toro.coder.gloop.debug.ui.GloopTestSupport.HELLO;
import static io.toro.coder.gloop.debug.ui.GloopTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.gloop.core.model.GloopPropertyObservable;
import io.toro.coder.gloop.ui.modelviewer.GloopModelViewer;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class InputDialogTest {

    private ILaunchConfiguration config;

    @BeforeEach
    public void setUp() throws CoreException {
        GloopTestSupport.createFile("/demo/pkg/code/greet/Hello.gloop", HELLO);
        config = GloopServiceLaunchDelegate.findConfig("/demo/pkg/code/greet/Hello.gloop");
    }

    @AfterEach
    public void tearDown() throws CoreException {
        GloopTestSupport.cleanUp();
    }

    @Test
    public void enteredInputsAreSavedRevertedAndValidated() throws CoreException {
        // A configuration with nothing saved is expected to show the input dialog.
        assertTrue(config.getAttribute("showGloopInputDialog", false));
        GloopServiceLaunchInputDialog dialog = open();
        assertEquals("Inputs for " + config.getName(), dialog.getShell().getText());
        // button throws if no button has this label: Run, then MOD1 formatted for the platform
        // (Ctrl, or Command on macOS), then the return arrow.
        button(dialog, "Run " + KeyStroke.getInstance(SWT.MOD1, SWT.NONE).format() + "\u21a9");
        // Nothing is saved yet, so the input shows the service's default, World.
        assertEquals("World", input(dialog).getValue());
        edit(dialog, "Ada");
        dialog.buttonPressed(IDialogConstants.OK_ID);
        // OK saves the entered values as JSON.
        assertEquals("{\"name\":\"Ada\"}", config.getAttribute("gloopInputModel", ""));

        dialog = open();
        assertEquals("Ada", input(dialog).getValue());
        edit(dialog, "Bob");
        // Button id 2 discards the unsaved edit, returning to the saved Ada.
        dialog.buttonPressed(2);
        assertEquals("Ada", input(dialog).getValue());

        edit(dialog, "");
        CLabel warning = find(dialog.getShell(), CLabel.class).get(0);
        // Emptying the required input shows a warning that names it; it is polled because it may
        // appear only after later events.
        GloopTestSupport.waitUntil(() -> warning.isVisible() && warning.getText().contains("name"), "the warning");
        // Reverting restores the saved value, and the warning disappears with the empty value.
        dialog.buttonPressed(2);
        assertFalse(warning.isVisible());
        dialog.buttonPressed(IDialogConstants.CANCEL_ID);
        // Cancel saves nothing, so the stored JSON is still the one saved by OK.
        assertEquals("{\"name\":\"Ada\"}", config.getAttribute("gloopInputModel", ""));
    }

    @Test
    public void importExportAndResetTheInputModel() {
        GloopServiceLaunchInputDialog dialog = open();
        // The clipboard is disposed at the end of the test.
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        clickMenu(dialog, "Export...", "To Clipboard");
        assertTrue(((String) clipboard.getContents(TextTransfer.getInstance())).contains("\"World\""));

        // JSON, XML and the plain name: Ada form each import as Ada. The edit to Bob after each
        // one makes the next import change the value again, so an import that did nothing would
        // fail.
        for (String text : Arrays.asList("{\"name\":\"Ada\"}", "<model><name>Ada</name></model>", "name: Ada")) {
            clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
            clickMenu(dialog, "Import...", "From Clipboard");
            assertEquals("Ada", input(dialog).getValue(), text);
            edit(dialog, "Bob");
        }

        // Truncated JSON cannot be parsed: a problem report is expected, and the value stays Bob
        // from the last pass of the loop.
        clipboard.setContents(new Object[] { "{\"name\": " }, new Transfer[] { TextTransfer.getInstance() });
        clickMenu(dialog, "Import...", "From Clipboard");
        GloopTestSupport.waitForReport();
        assertEquals("Bob", input(dialog).getValue());

        // Reset goes back to the default, World, not to the saved value.
        button(dialog, "Reset").notifyListeners(SWT.Selection, new Event());
        assertEquals("World", input(dialog).getValue());
        clipboard.dispose();
        dialog.close();
    }

    @Test
    public void anImportThatDoesNotConvertLeavesTheInputAsItWas() throws CoreException {
        // customer defaults to Ada, and quantity is an integer with no default.
        GloopTestSupport.createFile("/demo/pkg/code/shop/Order.gloop", "{\"input\":[{\"name\":\"customer\",\"type\":"
                + "\"charSequence\",\"defaultValue\":\"Ada\"},{\"name\":\"quantity\",\"type\":\"integer\"}]}");
        config = GloopServiceLaunchDelegate.findConfig("/demo/pkg/code/shop/Order.gloop");
        GloopServiceLaunchInputDialog dialog = open();
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        // "many" is not an integer, so the import must be rejected as a whole: customer keeps Ada
        // rather than taking Partial.
        clipboard.setContents(new Object[] { "{\"customer\":\"Partial\",\"quantity\":\"many\"}" },
                new Transfer[] { TextTransfer.getInstance() });
        clickMenu(dialog, "Import...", "From Clipboard");
        GloopTestSupport.waitForReport();
        clipboard.dispose();
        dialog.buttonPressed(IDialogConstants.OK_ID);
        // quantity has no value and does not appear in the saved JSON.
        assertEquals("{\"customer\":\"Ada\"}", config.getAttribute("gloopInputModel", ""));
    }

    private GloopServiceLaunchInputDialog open() {
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        GloopServiceLaunchInputDialog dialog = new GloopServiceLaunchInputDialog(shell, config, "run");
        // Without this, open would block in the dialog's event loop until it closed.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    private static GloopModelViewer viewer(GloopServiceLaunchInputDialog dialog) {
        return find(dialog.getShell(), GloopModelViewer.class).get(0);
    }

    private static GloopPropertyObservable input(GloopServiceLaunchInputDialog dialog) {
        // The first child of the model is the first declared input, name in HELLO and customer in
        // Order.
        return viewer(dialog).getGloopModel().getChildren().get(0);
    }

    /** Types the text into the value cell of the input, as a user edits it in the tree */
    private static void edit(GloopServiceLaunchInputDialog dialog, String text) {
        GloopModelViewer viewer = viewer(dialog);
        // Column 2 holds the value; the cell editor's Text is taken as the first visible Text in
        // the tree, and applyEditorValue commits it as pressing Enter would.
        viewer.getViewer().editElement(input(dialog), 2);
        Text cell = find(viewer.getTree(), Text.class).stream().filter(Text::isVisible).findFirst().get();
        cell.setText(text);
        viewer.getViewer().applyEditorValue();
    }

    private static Button button(GloopServiceLaunchInputDialog dialog, String text) {
        return find(dialog.getShell(), Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    /** Presses the button and picks the item of the menu that pops up under it */
    private static void clickMenu(GloopServiceLaunchInputDialog dialog, String buttonText, String itemText) {
        Menu[] shown = new Menu[1];
        // The filter catches any widget's Show event and keeps the latest Menu; events from other
        // widgets leave the stored menu as it was.
        Listener listener = e -> shown[0] = e.widget instanceof Menu ? (Menu) e.widget : shown[0];
        Display.getCurrent().addFilter(SWT.Show, listener);
        button(dialog, buttonText).notifyListeners(SWT.Selection, new Event());
        GloopTestSupport.waitUntil(() -> shown[0] != null, "the " + buttonText + " menu");
        // Removed once the menu is found, so later Show events cannot replace it.
        Display.getCurrent().removeFilter(SWT.Show, listener);
        // The pop-up is hidden, and the item's Selection listeners are fired directly as choosing
        // it would; get throws NoSuchElementException if no item has that text.
        shown[0].setVisible(false);
        Arrays.stream(shown[0].getItems()).filter(item -> itemText.equals(item.getText())).findFirst().get()
                .notifyListeners(SWT.Selection, new Event());
    }
}
