// Stand-in for the IDE's status helpers (io.toro.coder.core.util): ERROR statuses that carry the exception.
package io.toro.coder.core.util;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public final class ExceptionUtil {
  private static final String PLUGIN_ID = "io.toro.coder.core";

  private ExceptionUtil() {
  }

  /** One child per line of the stack trace, so an error dialog shows the trace as its details. */
  public static MultiStatus createMultiStatus(String message, Throwable exception) {
    MultiStatus status = new MultiStatus(PLUGIN_ID, 0, message, exception);
    ExceptionUtils.getStackTrace(exception).lines().forEach(line -> status.add(toStatus(line, null)));
    return status;
  }

  public static IStatus toStatus(String message, Throwable exception) {
    return new Status(IStatus.ERROR, PLUGIN_ID, message, exception);
  }
}
