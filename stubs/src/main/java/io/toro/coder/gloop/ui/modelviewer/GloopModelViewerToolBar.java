// Stand-in for the Gloop model viewer tool bar: Expand All / Collapse All, wired by GloopModelViewer.setToolBar.
package io.toro.coder.gloop.ui.modelviewer;

import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class GloopModelViewerToolBar extends Composite {
    final ToolItem expandAll;
    final ToolItem collapseAll;

    // flags: the product's feature flags; the stand-in always shows the same items.
    public GloopModelViewerToolBar(Composite parent, int flags) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        ToolBar bar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        expandAll = new ToolItem(bar, SWT.PUSH);
        expandAll.setText("Expand All");
        collapseAll = new ToolItem(bar, SWT.PUSH);
        collapseAll.setImage(CoderUIPlugin.getImage(Images.COLLAPSE));
        collapseAll.setToolTipText("Collapse All");
    }
}
