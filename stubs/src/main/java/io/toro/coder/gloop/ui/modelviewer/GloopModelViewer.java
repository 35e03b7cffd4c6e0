// Stand-in for the Gloop model viewer: a Name/Type/Value tree of Gloop observables with in-place value edits, undo, copy/paste.
package io.toro.coder.gloop.ui.modelviewer;

import io.toro.coder.gloop.core.model.CoderGloopResolver;
import io.toro.coder.gloop.core.model.GloopArrayItem;
import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.core.model.GloopPropertyObservable;
import io.toro.coder.ui.util.ActionUtil;
import io.toro.coder.ui.util.ClipboardUtil;
import io.toro.gloop.exception.GloopException;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

import java.beans.PropertyChangeListener;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class GloopModelViewer extends Composite {

    /** Returns true when it used the pasted text. */
    public interface PasteAdapter {
        boolean paste(GloopModelViewer viewer, String text);
    }

    private final TreeViewer viewer;
    private final UndoManager undoManager = new UndoManager();
    private final List<PasteAdapter> pasteAdapters = new ArrayList<>();
    private final PropertyChangeListener refresher = e -> refresh();
    private GloopModelObservable model;
    private boolean previewIncludeNulls = true;

    // flags: the product's style/feature flags; the stand-in has one fixed look.
    public GloopModelViewer(Composite parent, CoderGloopResolver resolver, int flags) {
        super(parent, SWT.NONE);
        TreeColumnLayout layout = new TreeColumnLayout();
        setLayout(layout);
        viewer = new TreeViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.getTree().setHeaderVisible(true);
        viewer.getTree().setLinesVisible(true);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override public Object[] getElements(Object input) { return getChildren(input); }

            @Override
            public Object[] getChildren(Object element) {
                return ((GloopPropertyObservable) element).getChildren().toArray();
            }

            @Override
            public Object getParent(Object element) {
                return ((GloopPropertyObservable) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                return !((GloopPropertyObservable) element).getChildren().isEmpty();
            }
        });
        column(layout, "Name", 35, GloopPropertyObservable::getName);
        column(layout, "Type", 20, this::typeText);
        column(layout, "Value", 45, this::valueText).setEditingSupport(new EditingSupport(viewer) {
            private final TextCellEditor editor = new TextCellEditor(viewer.getTree());

            @Override
            protected boolean canEdit(Object element) {
                return isScalar(element) && !((GloopPropertyObservable) element).isReadOnly();
            }

            @Override protected CellEditor getCellEditor(Object element) { return editor; }

            @Override
            protected Object getValue(Object element) {
                Object value = ((GloopPropertyObservable) element).getValue();
                return value == null ? "" : String.valueOf(value);
            }

            @Override
            protected void setValue(Object element, Object text) {
                edit((GloopPropertyObservable) element, (String) text);
            }
        });
    }

    public TreeViewer getViewer() { return viewer; }
    public Tree getTree() { return viewer.getTree(); }
    public GloopModelObservable getGloopModel() { return model; }

    public void setGloopModel(GloopModelObservable model) {
        if (this.model != null) {
            this.model.removePropertyChangeListener(refresher);
        }
        this.model = model;
        undoManager.clear();
        viewer.setInput(model);
        if (model != null) {
            model.addPropertyChangeListener(refresher);
            viewer.expandToLevel(2);
        }
    }

    public TreePath[] getExpandedPaths() { return viewer.getExpandedTreePaths(); }
    public TreePath[] getSelectionPaths() { return ((ITreeSelection) viewer.getStructuredSelection()).getPaths(); }

    // Paths are matched by element names against the current model, so paths of an older model work.
    public void expand(TreePath[] paths) {
        for (TreePath path : map(paths)) {
            viewer.expandToLevel(path, 1);
        }
    }

    public void select(TreePath[] paths) {
        TreePath[] mapped = map(paths);
        if (mapped.length > 0) {
            viewer.setSelection(new TreeSelection(mapped), true);
        }
    }

    public void safeExpandAll() {
        if (model != null) {
            viewer.expandToLevel(16);
        }
    }

    public void copy(boolean wholeModel) {
        Object selected = viewer.getStructuredSelection().getFirstElement();
        GloopPropertyObservable element = wholeModel || selected == null ? model : (GloopPropertyObservable) selected;
        if (element != null) {
            Clipboard clipboard = new Clipboard(getDisplay());
            clipboard.setContents(new Object[] { element.asJson(previewIncludeNulls) }, new Transfer[] { TextTransfer.getInstance() });
            clipboard.dispose();
        }
    }

    public void paste() {
        if (model != null && !model.isReadOnly()) {
            ClipboardUtil.getTextContent().ifPresent(text -> pasteAdapters.stream().anyMatch(a -> a.paste(this, text)));
        }
    }

    public void addPasteAdapter(PasteAdapter adapter) { pasteAdapters.add(adapter); }
    public UndoManager getUndoManager() { return undoManager; }

    public MenuManager createMenu(boolean editable, IContributionItem[] items) {
        MenuManager menuManager = new MenuManager();
        for (IContributionItem item : items) {
            menuManager.add(item);
        }
        if (editable) {
            menuManager.add(new Separator("gloopModelViewer.undo"));
            menuManager.add(ActionUtil.newAction("Undo").accelerator(SWT.MOD1 | 'z').onRun(undoManager::undo).build());
            menuManager.add(ActionUtil.newAction("Redo").accelerator(SWT.MOD1 | SWT.MOD2 | 'z').onRun(undoManager::redo).build());
        }
        getTree().setMenu(menuManager.createContextMenu(getTree()));
        return menuManager;
    }

    public void setPreviewIncludeNulls(boolean previewIncludeNulls) { this.previewIncludeNulls = previewIncludeNulls; }

    public void setToolBar(GloopModelViewerToolBar toolBar) {
        toolBar.expandAll.addListener(SWT.Selection, e -> safeExpandAll());
        toolBar.collapseAll.addListener(SWT.Selection, e -> viewer.collapseAll());
    }

    // The stand-in tool bar has no matchers: re-applies the viewer's filters.
    public void applyMatchers() { viewer.refresh(); }

    public static class UndoManager {
        private record Edit(GloopPropertyObservable target, Object oldValue, Object newValue) {}

        private final Deque<Edit> undo = new ArrayDeque<>();
        private final Deque<Edit> redo = new ArrayDeque<>();

        void record(GloopPropertyObservable target, Object oldValue, Object newValue) {
            undo.push(new Edit(target, oldValue, newValue));
            redo.clear();
        }

        void clear() {
            undo.clear();
            redo.clear();
        }

        public void undo() {
            Edit edit = undo.poll();
            if (edit != null) {
                edit.target.setValue(edit.oldValue);
                redo.push(edit);
            }
        }

        public void redo() {
            Edit edit = redo.poll();
            if (edit != null) {
                edit.target.setValue(edit.newValue);
                undo.push(edit);
            }
        }
    }

    private TreeViewerColumn column(TreeColumnLayout layout, String title, int weight,
            Function<GloopPropertyObservable, String> text) {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        layout.setColumnData(column.getColumn(), new ColumnWeightData(weight, 50, true));
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return Objects.toString(text.apply((GloopPropertyObservable) element), "");
            }
        });
        return column;
    }

    private String typeText(GloopPropertyObservable element) {
        String type = Objects.toString(element.getType(), "");
        return element instanceof GloopObjectObservable<?> o && o.isArray() ? type + "[]" : type;
    }

    private String valueText(GloopPropertyObservable element) {
        if (element instanceof GloopObjectObservable<?> o && o.isArray()) {
            return o.getValue() instanceof List<?> list ? list.size() + " item(s)" : "";
        }
        return isScalar(element) ? Objects.toString(element.getValue(), "") : "";
    }

    private static boolean isScalar(Object element) {
        if (element instanceof GloopArrayItem<?> item) {
            return !(item.getValue() instanceof GloopModel);
        }
        return element instanceof GloopObjectObservable<?> o && !o.isArray() && !(o.getObject() instanceof GloopModel);
    }

    // Invalid text leaves the value as it was.
    private void edit(GloopPropertyObservable element, String text) {
        Object oldValue = element.getValue();
        Object newValue;
        try {
            newValue = GloopObject.convert(text, element.getType());
        } catch (GloopException e) {
            return;
        }
        if (!Objects.equals(oldValue, newValue)) {
            element.setValue(newValue);
            undoManager.record(element, oldValue, newValue);
        }
    }

    private void refresh() {
        if (!viewer.getTree().isDisposed()) {
            viewer.refresh();
        }
    }

    private TreePath[] map(TreePath[] paths) {
        return Stream.of(paths).map(this::map).filter(Objects::nonNull).toArray(TreePath[]::new);
    }

    // The same path in the current model, by segment names ("[i]" for array items); null if gone.
    private TreePath map(TreePath path) {
        Object[] segments = new Object[path.getSegmentCount()];
        GloopPropertyObservable current = model;
        for (int i = 0; i < segments.length && current != null; i++) {
            String name = ((GloopPropertyObservable) path.getSegment(i)).getName();
            current = current.getChildren().stream().filter(c -> Objects.equals(c.getName(), name)).findFirst().orElse(null);
            segments[i] = current;
        }
        return current == null ? null : new TreePath(segments);
    }
}
