/*
 * Checks the Gloop service launcher's rules without running a service. A run request must turn
 * step breakpoints into engine breakpoints, and a condition that is only whitespace must be sent
 * as no condition. The launch configuration type must have a tab group for both run and debug
 * mode. The main tab must refuse a service path outside a code folder or a path to a missing file.
 * Tests create workspace files through GloopTestSupport, and tearDown removes them after each
 * test.
 */
package io.toro.coder.gloop.debug.ui;

import static io.toro.coder.gloop.debug.ui.GloopTestSupport.HELLO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.gloop.debug.model.GloopStepBreakpoint;
import io.toro.coder.gloop.debug.ui.GloopServiceLaunchDelegate.GloopServiceRunRequest;
import io.toro.gloop.engine.EngineBreakpoint;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationPresentationManager;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class LaunchRulesTest {

    /**
     * Runs after every test because tests reuse the same paths, and a file left behind would make
     * a later "doesn't exist" check pass wrongly.
     */
    @AfterEach
    public void tearDown() throws CoreException {
        GloopTestSupport.cleanUp();
    }

    @Test
    public void runRequestSendsBlankConditionsAsNone() throws CoreException {
        IFile file = GloopTestSupport.createFile("/demo/pkg/code/greet/Hello.gloop", HELLO);
        // The first breakpoint's condition is two spaces and the test expects it to arrive as
        // null; the second condition must pass through unchanged.
        List<EngineBreakpoint> sent = new GloopServiceRunRequest("{}", Arrays.asList(
                new GloopStepBreakpoint(file, "Block", 2, "  "),
                new GloopStepBreakpoint(file, "Map", 3, "name == 'Ada'"))).getBreakpoints();
        // The service name comes from the path below the code folder:
        // "/demo/pkg/code/greet/Hello.gloop" gives "greet.Hello", dropping the extension and
        // turning the slash into a dot.
        assertEquals("greet.Hello", sent.get(0).getServiceName());
        assertEquals(2, sent.get(0).getLineNumber());
        assertNull(sent.get(0).getCondition());
        assertEquals("name == 'Ada'", sent.get(1).getCondition());
    }

    @Test
    public void oneTabGroupServesRunAndDebug() throws CoreException {
        ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType("io.toro.coder.gloop.debug.GloopServiceLaunchConfigurationType");
        for (String mode : Arrays.asList(ILaunchManager.RUN_MODE, ILaunchManager.DEBUG_MODE)) {
            // The mode is the assertion message, so a failure names the mode that has no tab
            // group.
            assertNotNull(LaunchConfigurationPresentationManager.getDefault().getTabGroup(type, mode), mode);
        }
    }

    @Test
    public void mainTabRejectsServicePathsOutsideACodeFolderOrMissing() throws CoreException {
        // Loose.gloop sits directly under the package rather than under its code folder, so its
        // path must be rejected as a location.
        GloopTestSupport.createFile("/demo/pkg/Loose.gloop", HELLO);
        // A working copy lets the test change the service path without saving the configuration.
        ILaunchConfigurationWorkingCopy config = GloopServiceLaunchDelegate.findConfig("/demo/pkg/code/greet/Gone.gloop")
                .getWorkingCopy();
        config.setAttribute("io.toro.coder.debug.servicePath", "/demo/pkg/Loose.gloop");
        GloopServiceLaunchMainConfigurationTab tab = new GloopServiceLaunchMainConfigurationTab();
        // The tab builds its widgets on a parent shell in createControl, which must happen before
        // initializeFrom.
        Shell shell = new Shell();
        tab.createControl(shell);
        tab.initializeFrom(config);
        assertFalse(tab.isValid(config));
        assertEquals("Invalid service location", tab.getErrorMessage());

        // The path is now inside a code folder, but the file has not been created yet, so the
        // error changes from location to existence.
        config.setAttribute("io.toro.coder.debug.servicePath", "/demo/pkg/code/greet/Gone.gloop");
        tab.initializeFrom(config);
        assertFalse(tab.isValid(config));
        assertEquals("'/demo/pkg/code/greet/Gone.gloop' doesn't exist", tab.getErrorMessage());

        GloopTestSupport.createFile("/demo/pkg/code/greet/Gone.gloop", HELLO);
        // No initializeFrom call comes between creating the file and isValid, so the test expects
        // the existence check to read the workspace at validation time.
        assertTrue(tab.isValid(config));
        shell.dispose();
    }
}
