// Stand-in for the Gloop array item paste adapter: pasting an item's text while an array (item) is selected adds the item.
package io.toro.coder.gloop.ui.modelviewer.dnd;

import io.toro.coder.gloop.core.model.GloopArrayItem;
import io.toro.coder.gloop.core.model.GloopObjectObservable;
import io.toro.coder.gloop.ui.modelviewer.GloopModelViewer;
import io.toro.gloop.object.property.GloopModel;
import io.toro.gloop.object.property.GloopObject;

public class GloopArrayItemPasteAdapter implements GloopModelViewer.PasteAdapter {
    private final boolean append;

    // append: add at the end of the array; otherwise insert after the selected item.
    public GloopArrayItemPasteAdapter(GloopModelViewer viewer, boolean append) { this.append = append; }

    @Override
    public boolean paste(GloopModelViewer viewer, String text) {
        Object target = viewer.getViewer().getStructuredSelection().getFirstElement();
        GloopObjectObservable<?> array = GloopArrayItemDropAdapter.arrayOf(target);
        if (array == null || array.isReadOnly()) {
            return false;
        }
        String t = text.trim();
        try {
            Object item;
            if (array.getObject() instanceof GloopModel) {
                if (!t.startsWith("{")) {
                    return false;
                }
                item = GloopModel.fromJson(t);
            } else {
                if (t.startsWith("{") || t.startsWith("[") || t.startsWith("<")) {
                    return false;
                }
                boolean quoted = t.length() > 1 && t.startsWith("\"") && t.endsWith("\"");
                item = GloopObject.convert(quoted ? t.substring(1, t.length() - 1) : t, array.getType());
            }
            int index = !append && target instanceof GloopArrayItem<?> i ? i.getIndex() + 1 : -1;
            return GloopArrayItemDropAdapter.addItem(array, item, index);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
