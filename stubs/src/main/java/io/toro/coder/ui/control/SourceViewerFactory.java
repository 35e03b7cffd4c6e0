// Stand-in for the Coder source viewer factory: plain monospace JSON/XML SourceViewers with a Copy/Select All menu.
package io.toro.coder.ui.control;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

public final class SourceViewerFactory {

    public static SourceViewer makeJSONSourceViewer(Composite parent, boolean readOnly, int style) { return make(parent, readOnly, style); }
    public static SourceViewer makeXMLSourceViewer(Composite parent, boolean readOnly, int style) { return make(parent, readOnly, style); }

    public static void addBasicReadOnlySourceViewerActions(SourceViewer viewer) {
        MenuManager menuManager = new MenuManager();
        Action copy = operation(viewer, "Copy", ITextOperationTarget.COPY);
        Action selectAll = operation(viewer, "Select All", ITextOperationTarget.SELECT_ALL);
        menuManager.add(copy);
        menuManager.add(selectAll);
        menuManager.addMenuListener(m -> {
            copy.setEnabled(viewer.canDoOperation(ITextOperationTarget.COPY));
            selectAll.setEnabled(viewer.canDoOperation(ITextOperationTarget.SELECT_ALL));
        });
        StyledText text = viewer.getTextWidget();
        text.setMenu(menuManager.createContextMenu(text));
        text.addDisposeListener(e -> menuManager.dispose());
    }

    private static SourceViewer make(Composite parent, boolean readOnly, int style) {
        SourceViewer viewer = new SourceViewer(parent, null, style);
        viewer.setDocument(new Document());
        viewer.setEditable(!readOnly);
        viewer.getTextWidget().setFont(JFaceResources.getTextFont());
        return viewer;
    }

    private static Action operation(SourceViewer viewer, String text, int operation) {
        return new Action(text) {
            @Override public void run() { viewer.doOperation(operation); }
        };
    }
}
