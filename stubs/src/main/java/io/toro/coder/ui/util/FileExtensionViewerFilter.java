// Stand-in for the Coder file extension filter: shows containers and only the files with one of the given extensions.
package io.toro.coder.ui.util;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FileExtensionViewerFilter extends ViewerFilter {
    private final List<String> extensions;

    public FileExtensionViewerFilter(String[] extensions) { this.extensions = List.of(extensions); }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return !(element instanceof IFile file) || extensions.contains(file.getFileExtension());
    }
}
