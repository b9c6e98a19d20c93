// Stand-in for the Eclipse workbench's handler helpers (org.eclipse.ui.handlers).
package org.eclipse.ui.handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.swt.widgets.Shell;

public final class HandlerUtil {

  private HandlerUtil() {
  }

  /** The activeShell variable of the event's application context, or null. */
  public static Shell getActiveShell(ExecutionEvent event) {
    Object context = event.getApplicationContext();
    // A value that is not a Shell throws ClassCastException here, where Eclipse returns null.
    return context instanceof IEvaluationContext
        ? (Shell) ((IEvaluationContext) context).getVariable("activeShell")
        : null;
  }
}
