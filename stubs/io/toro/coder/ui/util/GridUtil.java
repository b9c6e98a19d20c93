// Stand-in for the IDE's grid layout helpers (io.toro.coder.ui.util).
package io.toro.coder.ui.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public final class GridUtil {

  private GridUtil() {
  }

  /** An excluded control is hidden and takes no room in its parent's grid. */
  public static void setExcluded(Control control, boolean excluded) {
    if (!(control.getLayoutData() instanceof GridData)) {
      control.setLayoutData(new GridData());
    }
    ((GridData) control.getLayoutData()).exclude = excluded;
    control.setVisible(!excluded);
  }
}
