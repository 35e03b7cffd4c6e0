// Stand-in for the Coder process console page base: page plumbing plus Terminate and Remove launch actions.
package io.toro.coder.debug.ui.console;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.Action;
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
    protected final IConsoleView view;
    private IPageSite site;
    private final Action terminateAction = new Action("Terminate") {
        @Override
        public void run() {
            try {
                process().terminate();
            } catch (DebugException e) {
                DebugPlugin.log(e);
            }
        }
    };
    private final Action removeAction = new Action("Remove Launch") {
        @Override
        public void run() {
            DebugPlugin.getDefault().getLaunchManager().removeLaunch(process().getLaunch());
            ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { console });
        }
    };

    public AbstractCoderConsolePage(AbstractCoderConsole<?> console, IConsoleView view) {
        this.console = console;
        this.view = view;
        terminateAction.setToolTipText("Terminate");
        terminateAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
                .getImageDescriptor(ISharedImages.IMG_ELCL_STOP));
        removeAction.setToolTipText("Remove Launch");
        removeAction.setImageDescriptor(DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_LCL_REMOVE));
        setTerminated(process().isTerminated());
    }

    private IProcess process() { return console.getProcess(); }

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

    @Override
    public void dispose() {
    }
}
