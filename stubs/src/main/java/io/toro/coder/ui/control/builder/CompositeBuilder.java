// Stand-in for the Coder composite builder: creates the Composite at once, then sets layout and layout data.
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public final class CompositeBuilder {
    private final Composite composite;

    private CompositeBuilder(Composite composite) { this.composite = composite; }
    public static CompositeBuilder newComposite(Composite parent) { return new CompositeBuilder(new Composite(parent, SWT.NONE)); }

    public CompositeBuilder layout(Layout layout) {
        composite.setLayout(layout);
        return this;
    }

    public CompositeBuilder layoutData(Object layoutData) {
        composite.setLayoutData(layoutData);
        return this;
    }

    public Composite build() { return composite; }
}
