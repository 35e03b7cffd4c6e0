/*
 * Supplies the Debug view's icons, labels, editor lookup and variable detail strings for Gloop
 * debug elements. A file or a step breakpoint becomes an editor input in one of two ways: the
 * input of an already open Gloop service editor showing the same file is reused, or else the file
 * is wrapped in a new input. Variable icons are looked up first by the variable's own type name
 * and then through a fixed table that maps a few Java class names to Gloop type names. The
 * listener, attribute and dispose hooks do nothing, so that table is the only state the object
 * holds.
 */
package io.toro.coder.gloop.debug.ui;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableMap;

import io.toro.coder.debug.model.AbstractCoderStackFrame;
import io.toro.coder.debug.model.CoderDebugTarget;
import io.toro.coder.debug.model.CoderThread;
import io.toro.coder.gloop.debug.GloopDebugUtils;
import io.toro.coder.gloop.debug.model.GloopStepBreakpoint;
import io.toro.coder.gloop.debug.model.GloopValue;
import io.toro.coder.gloop.debug.model.GloopVariable;
import io.toro.coder.gloop.ui.GloopUIPlugin;
import io.toro.coder.gloop.ui.editor.GloopServiceEditor;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Listens for rendering requests for most elements of the Debug Model.
 */
public class GloopDebugModelPresentation implements IDebugModelPresentation {

    /**
     * This is the fallback getImage uses when a type name has no icon of its own. For example, a
     * variable typed java.lang.Integer gets the integer icon and java.lang.Object gets the model
     * icon. Names missing from the table make get return null.
     */
    private Map<String, String> javaToGloopType = ImmutableMap.<String, String> builder()//
            .put(Integer.class.getName(), "integer")//
            .put(String.class.getName(), "string")//
            .put(Long.class.getName(), "long")//
            .put(Object.class.getName(), "model")//
            .build();

    @Override
    public void addListener(ILabelProviderListener listener) {
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        // False for every element and property, so no property change alone forces a label
        // refresh.
        return false;
    }

    @Override
    public IEditorInput getEditorInput(Object item) {
        IFileEditorInput editorInput = null;
        IFile gloopFile = null;

        // Only a workspace file or a step breakpoint is accepted. Any other item leaves gloopFile
        // null and the method returns null.
        if (item instanceof IFile) {
            gloopFile = (IFile) item;
        } else if (item instanceof GloopStepBreakpoint) {
            GloopStepBreakpoint breakpoint = (GloopStepBreakpoint) item;
            // The cast assumes the breakpoint's marker sits on a file resource.
            gloopFile = (IFile) breakpoint.getMarker().getResource();
        }

        if (gloopFile == null) {
            return null;
        }

        // First, check if there is an editor open with this file input
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
            for (IWorkbenchPage page : window.getPages()) {
                // Every window, page and editor reference is scanned without breaking out, so if
                // several editors show the file, the last match wins. getEditor(false) does not
                // restore editors, so editors that have not been created yet are skipped.
                for (IEditorReference ref : page.getEditorReferences()) {
                    if (ref.getEditor(false) instanceof GloopServiceEditor) {
                        GloopServiceEditor editor = (GloopServiceEditor) ref.getEditor(false);
                        IFile editorFile = ResourceUtil.getFile(editor.getEditorInput());
                        // gloopFile is non-null here, so an editor whose input has no backing file
                        // (editorFile null) never matches.
                        if (Objects.equal(gloopFile, editorFile)) {
                            // Reusing the open editor's input object keeps the returned input
                            // identical to that editor's input.
                            editorInput = (IFileEditorInput) editor.getEditorInput();
                        }
                    }
                }
            }
        }

        if (editorInput == null) {
            // No open editor matched, so a new input wraps the file.
            editorInput = new FileEditorInput(gloopFile);
        }

        return editorInput;
    }

    @Override
    public String getEditorId(IEditorInput input, Object item) {
        // The same editor id is returned whatever the input or item.
        return "io.toro.coder.gloop.ui.editor.GloopServiceEditor";
    }

    @Override
    public void setAttribute(String attribute, Object value) {
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof GloopVariable) {
            GloopVariable variable = (GloopVariable) element;
            try {
                // If neither lookup finds an icon, null is returned for the variable here, without
                // falling through to the generic icons below.
                Image img = GloopUIPlugin.getObjectTypeImage(variable.getReferenceTypeName());
                if (img == null) {
                    img = GloopUIPlugin.getObjectTypeImage(javaToGloopType.get(variable.getReferenceTypeName()));
                }

                return img;
            } catch (DebugException e) {
                // After a failed type read, the trace is printed and control falls through to the
                // checks below.
                e.printStackTrace();
            }
        }

        // Breakpoints, targets, threads and stack frames get fixed icons from the shared UI
        // plugin. Anything else gets null.
        if (element instanceof GloopStepBreakpoint) {
            return CoderUIPlugin.getImage(Images.BREAKPOINT_SMALL);
        } else if (element instanceof CoderDebugTarget) {
            return CoderUIPlugin.getImage(Images.DEBUG_TARGET);
        } else if (element instanceof CoderThread) {
            return CoderUIPlugin.getImage(Images.THREAD);
        } else if (element instanceof AbstractCoderStackFrame) {
            return CoderUIPlugin.getImage(Images.STACK_FRAME);
        }
        return null;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof GloopStepBreakpoint) {
            GloopStepBreakpoint breakpoint = (GloopStepBreakpoint) element;
            return String.format("%s [line: %s]", breakpoint.getServiceName(), breakpoint.getLineNumber());
        }
        return null;
    }

    @Override
    public void computeDetail(IValue value, IValueDetailListener listener) {
        try {
            // Values that are not GloopValue get no callback, so the listener is never told about
            // them.
            if (value instanceof GloopValue) {
                GloopValue gloopValue = (GloopValue) value;
                GloopVariable gloopVariable = gloopValue.getGloopVariable();
                // The detail is built as: type name, "[]" for arrays, a space, the owner's name
                // when the owner is an array, the variable's name, " = ", then the value. The
                // owner's name is written directly before the variable's name with no separator.
                // For example, a non-array charSequence variable s holding hi gives: charSequence
                // s = "hi".
                boolean isArray = GloopDebugUtils.isArray(gloopVariable);
                StringBuilder builder = new StringBuilder();
                if (gloopVariable != null) {
                    builder.append(gloopVariable.getReferenceTypeName());
                }
                if (gloopVariable != null && isArray) {
                    builder.append("[]");
                }
                builder.append(' ');
                if (gloopVariable != null && gloopVariable.getOwner() != null
                        && GloopDebugUtils.isArray(gloopVariable.getOwner())) {
                    builder.append(gloopVariable.getOwner().getName());
                }
                if (gloopVariable != null) {
                    builder.append(gloopVariable.getName()).append(" = ");
                }

                // Render a String value as quoted
                if (gloopVariable != null && !isArray && gloopVariable.getReferenceTypeName().equals("charSequence")) {
                    builder.append("\"").append(gloopValue.getValueString()).append("\"");
                } else {
                    builder.append(gloopValue.getValueString());
                }

                listener.detailComputed(gloopValue, builder.toString());
            }
        } catch (DebugException e) {
            // The listener gets the failure's message when reading the variable or value fails.
            e.printStackTrace();
            listener.detailComputed(value, e.getStatus().getMessage());
        }
    }

}
