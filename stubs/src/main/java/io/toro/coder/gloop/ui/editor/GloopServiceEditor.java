// Stand-in for the Gloop service editor: read-only tree of a .gloop service's steps with their line numbers.
package io.toro.coder.gloop.ui.editor;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.gloop.core.indexing.GloopResourceMetadataCache;
import io.toro.coder.gloop.core.model.StepObservable;
import io.toro.coder.gloop.ui.GloopUIPlugin;
import io.toro.gloop.service.GloopService;
import io.toro.gloop.service.step.AbstractGloopStep;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class GloopServiceEditor extends EditorPart implements IGotoMarker {
    public static final String ID = "io.toro.coder.gloop.ui.editor.GloopServiceEditor";
    private TreeViewer viewer;
    private List<?> elements = List.of();

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
    }

    @Override
    public void createPartControl(Composite parent) {
        try {
            GloopService service = (GloopService) CoderServiceUtil.getBundleService(GloopResourceMetadataCache.class)
                    .getGloopServiceDetails(getAdapter(IFile.class)).getService();
            elements = service.getSteps().stream().map(StepObservable::new).toList();
        } catch (Exception e) {
            elements = List.of("Cannot open the service: " + e.getMessage());
        }
        viewer = new TreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override public Object[] getElements(Object input) { return ((List<?>) input).toArray(); }

            @Override
            public Object[] getChildren(Object element) {
                return element instanceof StepObservable<?> step ? step.getChildren().toArray() : new Object[0];
            }

            @Override public Object getParent(Object element) { return null; }
            @Override public boolean hasChildren(Object element) { return getChildren(element).length > 0; }
        });
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public Image getImage(Object element) {
                return element instanceof StepObservable<?> step
                        ? GloopUIPlugin.getStepTypeImage(((AbstractGloopStep) step.getStep()).getType())
                        : PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
            }
        });
        viewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);
        viewer.setInput(elements);
        getSite().setSelectionProvider(viewer);
        MenuManager menuManager = new MenuManager("#GloopServiceEditorContext", "#GloopServiceEditorContext");
        menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
        getSite().registerContextMenu(ID, menuManager, viewer);
    }

    @Override
    public void gotoMarker(IMarker marker) {
        selectLine(marker.getAttribute(IMarker.LINE_NUMBER, -1));
    }

    private void selectLine(int line) {
        steps(elements.stream()).filter(step -> step.getLineNumber() == line).findFirst()
                .ifPresent(step -> viewer.setSelection(new StructuredSelection(step), true));
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == ITextEditor.class) {
            return adapter.cast(textEditorAdapter());
        }
        return adapter == IFile.class ? Adapters.adapt(getEditorInput(), adapter) : super.getAdapter(adapter);
    }

    // Text editor view of this editor for console links and source display: its document holds one line per step, in
    // line-number order, and selectAndReveal(offset, length) selects the step of the offset's line; every other member
    // does nothing or answers empty.
    private ITextEditor textEditorAdapter() {
        IDocument document = new Document(steps(elements.stream()).map(Object::toString).collect(Collectors.joining("\n")));
        IDocumentProvider provider = (IDocumentProvider) Proxy.newProxyInstance(IDocumentProvider.class.getClassLoader(),
                new Class<?>[] { IDocumentProvider.class }, (proxy, method, args) -> method.getName().equals("getDocument")
                        ? document : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        return (ITextEditor) Proxy.newProxyInstance(ITextEditor.class.getClassLoader(), new Class<?>[] { ITextEditor.class },
                (proxy, method, args) -> switch (method.getName()) {
                    case "selectAndReveal" -> {
                        selectLine(document.getLineOfOffset((int) args[0]) + 1);
                        yield null;
                    }
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "getEditorInput" -> getEditorInput();
                    case "getDocumentProvider" -> provider;
                    default -> method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    private Stream<StepObservable<?>> steps(Stream<?> candidates) {
        return candidates.filter(StepObservable.class::isInstance).map(c -> (StepObservable<?>) c)
                .flatMap(step -> Stream.concat(Stream.of(step), steps(step.getChildren().stream())));
    }

    @Override public void setFocus() { viewer.getControl().setFocus(); }
    @Override public void doSave(IProgressMonitor monitor) {}
    @Override public void doSaveAs() {}
    @Override public boolean isDirty() { return false; }
    @Override public boolean isSaveAsAllowed() { return false; }
}
