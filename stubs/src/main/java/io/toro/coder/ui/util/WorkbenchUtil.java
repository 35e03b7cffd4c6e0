// Stand-in for the Coder workbench helpers: the active page, and opening an input in its default editor.
package io.toro.coder.ui.util;

import java.util.Optional;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public final class WorkbenchUtil {

    public static Optional<IWorkbenchPage> getActivePage() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window == null && workbench.getWorkbenchWindowCount() > 0) {
            window = workbench.getWorkbenchWindows()[0];
        }
        return Optional.ofNullable(window).map(IWorkbenchWindow::getActivePage);
    }

    public static Optional<IEditorPart> openEditor(IEditorInput input) {
        return getActivePage().map(page -> {
            try {
                if (input instanceof IFileEditorInput fileInput) {
                    return IDE.openEditor(page, fileInput.getFile());
                }
                return page.openEditor(input, IDE.getEditorDescriptor(input.getName(), true, false).getId());
            } catch (PartInitException e) {
                return null;
            }
        });
    }
}
