/*
 * Checks that the Gloop debug UI plugin activates and stores settings, and that the Gloop Debug
 * perspective opens with its expected layout. The first test writes to the preference store and to
 * the dialog settings and reads each value back. The second opens the perspective in the active
 * window, then checks its views and its show-view shortcuts.
 */
package io.toro.coder.gloop.debug.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

public class PluginAndPerspectiveTest {

    @Test
    public void pluginStartsLazilyWithPreferencesAndDialogSettings() {
        GloopDebugUIPlugin plugin = GloopDebugUIPlugin.getInstance();
        assertNotNull(plugin);
        assertEquals(Bundle.ACTIVE, plugin.getBundle().getState());
        // The manifest declares lazy activation, yet the bundle is already ACTIVE because
        // getInstance was reached above.
        assertEquals("lazy", plugin.getBundle().getHeaders().get("Bundle-ActivationPolicy"));
        plugin.getPreferenceStore().setValue("autoShowOutput", true);
        assertTrue(plugin.getPreferenceStore().getBoolean("autoShowOutput"));
        // Put back to false so the preference is not left switched on for other tests.
        plugin.getPreferenceStore().setValue("autoShowOutput", false);
        IDialogSettings section = plugin.getDialogSettings().addNewSection("test");
        section.put("w", 5);
        // The section is looked up again by name from the settings, not through the object that
        // wrote it.
        assertEquals(5, plugin.getDialogSettings().getSection("test").getInt("w"));
    }

    @Test
    public void gloopDebugPerspectiveOpensWithItsLayout() throws Exception {
        IPerspectiveDescriptor descriptor = PlatformUI.getWorkbench().getPerspectiveRegistry()
                .findPerspectiveWithId(GloopDebugUIConstants.ID_GLOOP_DEBUG_PERSPECTIVE);
        assertEquals("Gloop Debug", descriptor.getLabel());
        // showPerspective returns the page it opened, and the views are checked on that page.
        IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective(GloopDebugUIConstants.ID_GLOOP_DEBUG_PERSPECTIVE,
                PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        assertTrue(page.isEditorAreaVisible());
        for (String view : Arrays.asList(IDebugUIConstants.ID_DEBUG_VIEW, IDebugUIConstants.ID_BREAKPOINT_VIEW,
                IDebugUIConstants.ID_VARIABLE_VIEW, IDebugUIConstants.ID_EXPRESSION_VIEW,
                "org.eclipse.ui.console.ConsoleView")) {
            // The view id is the assertion message, so a failure names the missing view.
            assertNotNull(page.findViewReference(view), view);
        }
        assertFalse(Arrays.asList(page.getShowViewShortcuts()).isEmpty());
        // The execution history view must be among the shortcuts the perspective adds to its Show
        // View menu.
        assertTrue(Arrays.asList(page.getShowViewShortcuts())
                .contains("io.toro.coder.gloop.debug.ui.views.DebugExecutionHistoryView"));
    }
}
