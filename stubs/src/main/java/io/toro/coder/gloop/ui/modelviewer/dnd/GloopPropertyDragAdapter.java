// Stand-in for the Gloop model viewer drag support: drags the selected properties as a local selection and as JSON text.
package io.toro.coder.gloop.ui.modelviewer.dnd;

import io.toro.coder.gloop.core.model.GloopPropertyObservable;
import io.toro.coder.gloop.ui.modelviewer.GloopModelViewer;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

public class GloopPropertyDragAdapter extends DragSourceAdapter {
    private final GloopModelViewer viewer;

    private GloopPropertyDragAdapter(GloopModelViewer viewer) { this.viewer = viewer; }

    public static void support(GloopModelViewer viewer) {
        viewer.getViewer().addDragSupport(DND.DROP_COPY | DND.DROP_MOVE,
                new Transfer[] { LocalSelectionTransfer.getTransfer(), TextTransfer.getInstance() },
                new GloopPropertyDragAdapter(viewer));
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        IStructuredSelection selection = viewer.getViewer().getStructuredSelection();
        event.doit = !selection.isEmpty();
        LocalSelectionTransfer.getTransfer().setSelection(selection);
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        IStructuredSelection selection = viewer.getViewer().getStructuredSelection();
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.data = ((GloopPropertyObservable) selection.getFirstElement()).asJson(false);
        } else {
            event.data = selection;
        }
    }

    @Override public void dragFinished(DragSourceEvent event) { LocalSelectionTransfer.getTransfer().setSelection(null); }
}
