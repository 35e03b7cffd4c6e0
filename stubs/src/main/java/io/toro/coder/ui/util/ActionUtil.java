// Stand-in for the Coder action helpers: JFace actions running a Runnable, made directly or through a small builder.
package io.toro.coder.ui.util;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;

public final class ActionUtil {

    public static IAction createAction(String id, String text, String toolTipText, ImageDescriptor image, int style,
            Runnable runnable) {
        Action action = new Action(text, style) {
            @Override public void run() { runnable.run(); }
        };
        action.setId(id);
        action.setToolTipText(toolTipText);
        action.setImageDescriptor(image);
        return action;
    }

    public static ActionBuilder newAction(String text) { return new ActionBuilder(text); }

    public static final class ActionBuilder {
        private final String text;
        private ImageDescriptor image;
        private int accelerator;
        private Runnable runnable = () -> {};

        private ActionBuilder(String text) { this.text = text; }

        public ActionBuilder image(ImageDescriptor image) {
            this.image = image;
            return this;
        }

        public ActionBuilder accelerator(int accelerator) {
            this.accelerator = accelerator;
            return this;
        }

        public ActionBuilder onRun(Runnable runnable) {
            this.runnable = runnable;
            return this;
        }

        public IAction build() {
            IAction action = createAction(null, text, null, image, IAction.AS_PUSH_BUTTON, runnable);
            action.setAccelerator(accelerator);
            return action;
        }
    }
}
