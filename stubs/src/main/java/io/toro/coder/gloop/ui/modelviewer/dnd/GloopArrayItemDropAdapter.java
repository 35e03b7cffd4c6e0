// Stand-in for the Gloop array item drop adapter: dropping an array item of the viewer onto its own array adds a copy of it.
package io.toro.coder.gloop.ui.modelviewer.dnd;

import io.toro.coder.gloop.core.model.GloopArrayItem;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.ui.modelviewer.GloopModelViewer;
import io.toro.gloop.object.property.GloopModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

public class GloopArrayItemDropAdapter extends ViewerDropAdapter {
    private final boolean append;

    // append: add at the end of the array; otherwise insert after the item dropped on.
    public GloopArrayItemDropAdapter(GloopModelViewer viewer, boolean append) {
        super(viewer.getViewer());
        this.append = append;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        GloopArrayItem<?> item = dragged();
        GloopObjectObservable<?> array = arrayOf(target);
        return LocalSelectionTransfer.getTransfer().isSupportedType(transferType) && item != null && array != null
                && item.getParent() == array && !array.isReadOnly();
    }

    @Override
    public boolean performDrop(Object data) {
        GloopArrayItem<?> item = dragged();
        Object target = getCurrentTarget();
        int index = !append && target instanceof GloopArrayItem<?> t ? t.getIndex() + 1 : -1;
        return item != null && addItem((GloopObjectObservable<?>) item.getParent(), item.getValue(), index);
    }

    private static GloopArrayItem<?> dragged() {
        ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
        return selection instanceof IStructuredSelection s && s.getFirstElement() instanceof GloopArrayItem<?> item ? item
                : null;
    }

    static GloopObjectObservable<?> arrayOf(Object target) {
        if (target instanceof GloopArrayItem<?> item) {
            return (GloopObjectObservable<?>) item.getParent();
        }
        return target instanceof GloopObjectObservable<?> o && o.isArray() ? o : null;
    }

    static boolean addItem(GloopObjectObservable<?> array, Object value, int index) {
        List<Object> list = new ArrayList<>(array.getValue() instanceof List<?> l ? l : List.of());
        list.add(index < 0 || index > list.size() ? list.size() : index,
                value instanceof GloopModel model ? model.copy() : value);
        array.setValue(list);
        return true;
    }
}
