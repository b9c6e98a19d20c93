// Stand-in for the IDE's theme helpers (io.toro.coder.ui.theme).
package io.toro.coder.ui.theme;

import org.eclipse.swt.widgets.ToolBar;

public final class CoderStyleUtil {

  private CoderStyleUtil() {
  }

  /** The tool bar's buttons sit flat on the parent's background. */
  public static void styleFlatButton(ToolBar toolBar) {
    toolBar.setBackground(toolBar.getParent().getBackground());
  }
}
