// Stand-in for the Coder functional selection listener: one method for widgetSelected.
package io.toro.coder.ui.util;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

@FunctionalInterface
public interface ISelectionListener extends SelectionListener {
    void onSelection(SelectionEvent e);

    @Override default void widgetSelected(SelectionEvent e) { onSelection(e); }
    @Override default void widgetDefaultSelected(SelectionEvent e) {}
}
