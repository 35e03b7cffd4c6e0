// Stand-in for the Coder composite drop adapter: one drop listener handing each drag to the first adapter that accepts it.
package io.toro.coder.ui.dnd;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

public class CompositeDropAdapter extends DropTargetAdapter {
    private final List<ViewerDropAdapter> adapters;
    private ViewerDropAdapter active;
    private int operation = DND.DROP_COPY;

    private CompositeDropAdapter(Set<? extends ViewerDropAdapter> adapters) { this.adapters = List.copyOf(adapters); }

    public static void adapt(StructuredViewer viewer, int operations, Transfer[] transfers,
            Set<? extends ViewerDropAdapter> adapters) {
        viewer.addDropSupport(operations, transfers, new CompositeDropAdapter(adapters));
    }

    // Picks the first adapter (in set order) accepting the target with any offered data type.
    private void choose(DropTargetEvent event) {
        if (event.detail != DND.DROP_NONE) {
            operation = event.detail == DND.DROP_DEFAULT ? DND.DROP_COPY : event.detail;
        }
        Object target = event.item == null ? null : event.item.getData();
        ViewerDropAdapter previous = active;
        active = null;
        for (ViewerDropAdapter adapter : adapters) {
            for (TransferData type : event.dataTypes) {
                if (adapter.validateDrop(target, operation, type)) {
                    active = adapter;
                    event.currentDataType = type;
                    event.detail = operation;
                    if (adapter == previous) {
                        adapter.dragOver(event);
                    } else {
                        adapter.dragEnter(event);
                    }
                    return;
                }
            }
        }
        event.detail = DND.DROP_NONE;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        active = null;
        choose(event);
    }

    @Override public void dragOver(DropTargetEvent event) { choose(event); }
    @Override public void dragOperationChanged(DropTargetEvent event) { choose(event); }

    @Override
    public void dropAccept(DropTargetEvent event) {
        if (active != null) {
            active.dropAccept(event);
        } else {
            event.detail = DND.DROP_NONE;
        }
    }

    @Override
    public void drop(DropTargetEvent event) {
        if (active != null) {
            active.drop(event);
        } else {
            event.detail = DND.DROP_NONE;
        }
    }
}
