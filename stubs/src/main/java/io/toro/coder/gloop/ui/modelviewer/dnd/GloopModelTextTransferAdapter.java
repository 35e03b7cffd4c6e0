// Stand-in for the Gloop model text transfer adapter: dropped/pasted JSON, XML or YAML text (or a .json/.xml file) sets the model values.
package io.toro.coder.gloop.ui.modelviewer.dnd;

import io.toro.coder.gloop.core.model.GloopModelObservable;
import io.toro.coder.gloop.core.model.GloopPropertyObservable;
import io.toro.coder.gloop.ui.modelviewer.GloopModelViewer;
import io.toro.gloop.object.property.GloopModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.statushandlers.StatusManager;

public class GloopModelTextTransferAdapter extends ViewerDropAdapter implements GloopModelViewer.PasteAdapter {
    private final GloopModelViewer modelViewer;

    public GloopModelTextTransferAdapter(GloopModelViewer viewer) {
        super(viewer.getViewer());
        this.modelViewer = viewer;
    }

    // Text or files from outside; not the viewer's own property drags.
    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        GloopModelObservable model = modelViewer.getGloopModel();
        ISelection local = LocalSelectionTransfer.getTransfer().getSelection();
        boolean ownDrag = local instanceof IStructuredSelection s && s.getFirstElement() instanceof GloopPropertyObservable;
        return model != null && !model.isReadOnly() && !ownDrag && (TextTransfer.getInstance().isSupportedType(transferType)
                || FileTransfer.getInstance().isSupportedType(transferType));
    }

    @Override
    public boolean performDrop(Object data) {
        if (data instanceof String[] files && files.length > 0) {
            File file = new File(files[0]);
            String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
            if (!extension.equals("json") && !extension.equals("xml")) {
                return false;
            }
            try {
                return paste(modelViewer, FileUtils.readFileToString(file, StandardCharsets.UTF_8));
            } catch (IOException e) {
                report(e);
                return false;
            }
        }
        return data instanceof String text && paste(modelViewer, text);
    }

    // By its first character: '{'/'[' JSON, '<' XML, else YAML.
    @Override
    public boolean paste(GloopModelViewer viewer, String text) {
        GloopModelObservable target = viewer.getGloopModel();
        String t = text.trim();
        if (target == null || target.isReadOnly() || t.isEmpty()) {
            return false;
        }
        try {
            target.setValue(t.startsWith("{") || t.startsWith("[") ? GloopModel.fromJson(t)
                    : t.startsWith("<") ? GloopModel.fromXml(t) : GloopModel.fromYaml(t));
            return true;
        } catch (RuntimeException e) {
            report(e);
            return false;
        }
    }

    private static void report(Exception e) {
        StatusManager.getManager().handle(Status.error("Failed to set model from text: " + e.getMessage(), e),
                StatusManager.LOG | StatusManager.SHOW);
    }
}
