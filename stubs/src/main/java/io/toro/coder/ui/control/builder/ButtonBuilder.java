// Stand-in for the Coder button builder: creates the Button at once, then sets layout data.
package io.toro.coder.ui.control.builder;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public final class ButtonBuilder {
    private final Button button;

    private ButtonBuilder(Button button) { this.button = button; }

    public static ButtonBuilder newButton(Composite parent, int style, String text) {
        Button button = new Button(parent, style);
        button.setText(text);
        return new ButtonBuilder(button);
    }

    public ButtonBuilder layoutData(Object layoutData) {
        button.setLayoutData(layoutData);
        return this;
    }

    public Button build() { return button; }
}
