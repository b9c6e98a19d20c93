// Stand-in for the IDE's drop-down menu action (io.toro.coder.ui.control): a pop-up menu filled by its MenuManager.
package io.toro.coder.ui.control;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class MenuDropDownAction extends Action {
  private final Composite parent;
  private final MenuManager menuManager = new MenuManager();
  private final Menu menu;

  public MenuDropDownAction(Composite parent, String text, ImageDescriptor image, String toolTipText) {
    super(text, AS_DROP_DOWN_MENU);
    setImageDescriptor(image);
    setToolTipText(toolTipText);
    this.parent = parent;
    this.menu = menuManager.createContextMenu(parent);
  }

  public MenuManager getMenuManager() {
    return menuManager;
  }

  /** Opens the menu below the given bounds, which are in the parent's coordinates. */
  public void showMenu(Rectangle bounds) {
    menu.setLocation(parent.toDisplay(bounds.x, bounds.y + bounds.height));
    menu.setVisible(true);
  }
}
