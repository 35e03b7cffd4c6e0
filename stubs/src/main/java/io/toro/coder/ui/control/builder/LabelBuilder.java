// Stand-in for the Coder label builder: creates the Label at once (build() is optional), then sets its properties.
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class LabelBuilder {
    private final Label label;

    private LabelBuilder(Label label) { this.label = label; }
    public static LabelBuilder newLabel(Composite parent) { return new LabelBuilder(new Label(parent, SWT.NONE)); }
    public static LabelBuilder newLabel(Composite parent, String text) { return newLabel(parent).text(text); }

    public LabelBuilder text(String text) {
        label.setText(text);
        return this;
    }

    public LabelBuilder toolTipText(String toolTipText) {
        label.setToolTipText(toolTipText);
        return this;
    }

    public LabelBuilder layoutData(Object layoutData) {
        label.setLayoutData(layoutData);
        return this;
    }

    public Label build() { return label; }
}
