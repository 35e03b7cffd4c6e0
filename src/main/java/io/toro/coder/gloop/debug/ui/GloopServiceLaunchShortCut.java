/*
 * Turns a Run As or Debug As request into a launch of one file: both public entry points reduce
 * their input to an IFile and pass it, with the mode, to
 * GloopServiceLaunchDelegate.launchFromFile.
 */
package io.toro.coder.gloop.debug.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * Run As / Debug As shortcut for Gloop service files
 */
public class GloopServiceLaunchShortCut implements ILaunchShortcut {

    @Override
    public void launch(ISelection selection, String mode) {
        if (selection instanceof IStructuredSelection) {
            // Only the first selected element is launched; when it cannot be adapted to IFile,
            // adapt gives null and nothing happens.
            launch(Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IFile.class), mode);
        }
    }

    @Override
    public void launch(IEditorPart editor, String mode) {
        launch(editor.getEditorInput().getAdapter(IFile.class), mode);
    }

    private void launch(IFile file, String mode) {
        // A null file is dropped silently, for example an editor input that does not adapt to
        // IFile.
        if (file != null) {
            GloopServiceLaunchDelegate.launchFromFile(file, mode);
        }
    }

}
