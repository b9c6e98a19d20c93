// Stand-in for the Eclipse workbench's status handling (org.eclipse.ui.statushandlers): SHOW opens an error dialog,
// LOG writes to the log.
package org.eclipse.ui.statushandlers;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusManager {
  public static final int LOG = 0x01;
  public static final int SHOW = 0x02;

  private static final StatusManager MANAGER = new StatusManager();
  private static final Logger LOGGER = LoggerFactory.getLogger(StatusManager.class);

  public static StatusManager getManager() {
    return MANAGER;
  }

  /** Call on the UI thread when style holds SHOW. */
  public void handle(IStatus status, int style) {
    if ((style & LOG) != 0) {
      // LOG goes to an SLF4J logger here, not to the Eclipse platform log.
      LOGGER.error(status.getMessage(), status.getException());
    }
    if ((style & SHOW) != 0) {
      ErrorDialog.openError(Display.getCurrent().getActiveShell(), "Problem Occurred", null, status);
    }
  }
}
