// Stand-in for the Coder grid layout helper: hides a control and takes it out of (or puts it back into) its GridLayout.
package io.toro.coder.ui.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public final class GridUtil {

    public static void exclude(Control control) { setExcluded(control, true); }
    public static void include(Control control) { setExcluded(control, false); }

    private static void setExcluded(Control control, boolean exclude) {
        GridData data = control.getLayoutData() instanceof GridData d ? d : new GridData();
        data.exclude = exclude;
        control.setLayoutData(data);
        control.setVisible(!exclude);
    }
}
