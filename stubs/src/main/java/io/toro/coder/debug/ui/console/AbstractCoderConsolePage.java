// Stand-in for the Coder process console page base: page plumbing plus Terminate and Remove launch actions.
package io.toro.coder.debug.ui.console;

import io.toro.coder.ui.util.ActionUtil;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.internal.console.IOConsoleViewer;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.IPageSite;

public abstract class AbstractCoderConsolePage implements IPageBookViewPage {
    protected AbstractCoderConsole<?> console;
    protected IOConsoleViewer logViewer;
    private IPageSite site;
    private final IAction terminateAction = ActionUtil.createAction(null, "Terminate", "Terminate", PlatformUI.getWorkbench()
            .getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_STOP), IAction.AS_PUSH_BUTTON, this::terminate);
    private final IAction removeAction = ActionUtil.createAction(null, "Remove Launch", "Remove Launch",
            DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_LCL_REMOVE), IAction.AS_PUSH_BUTTON, this::remove);

    public AbstractCoderConsolePage(AbstractCoderConsole<?> console, IConsoleView view) {
        this.console = console;
        setTerminated(console.getProcess().isTerminated());
    }

    private void terminate() {
        try {
            console.getProcess().terminate();
        } catch (DebugException e) {
            DebugPlugin.log(e);
        }
    }

    private void remove() {
        DebugPlugin.getDefault().getLaunchManager().removeLaunch(console.getProcess().getLaunch());
        ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { console });
    }

    /** Called on the UI thread when the process has ended: switches Terminate off and Remove on. */
    public void setTerminated(boolean terminated) {
        terminateAction.setEnabled(!terminated);
        removeAction.setEnabled(terminated);
    }

    @Override public void init(IPageSite site) { this.site = site; }
    @Override public IPageSite getSite() { return site; }

    @Override
    public void setActionBars(IActionBars actionBars) {
        actionBars.getToolBarManager().appendToGroup(IConsoleConstants.LAUNCH_GROUP, terminateAction);
        actionBars.getToolBarManager().appendToGroup(IConsoleConstants.LAUNCH_GROUP, removeAction);
        actionBars.updateActionBars();
    }

    @Override public void dispose() {}
}
