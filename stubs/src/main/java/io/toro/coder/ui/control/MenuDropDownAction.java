// Stand-in for the Coder drop-down menu action: an action whose MenuManager pops up under a given control area.
package io.toro.coder.ui.control;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class MenuDropDownAction extends Action {
    private final Control parent;
    private final MenuManager menuManager = new MenuManager();
    private Menu menu;

    public MenuDropDownAction(Control parent, String text, String toolTipText, ImageDescriptor image) {
        super(text);
        this.parent = parent;
        setToolTipText(toolTipText);
        setImageDescriptor(image);
        parent.addDisposeListener(e -> menuManager.dispose());
    }

    public MenuManager getMenuManager() { return menuManager; }

    // Pops the menu up just below the given bounds (in the parent control's coordinates).
    public void showMenu(Rectangle bounds) {
        if (menu == null || menu.isDisposed()) {
            menu = menuManager.createContextMenu(parent);
        }
        menu.setLocation(parent.toDisplay(bounds.x, bounds.y + bounds.height));
        menu.setVisible(true);
    }

    @Override public void run() { showMenu(parent.getBounds()); }
}
