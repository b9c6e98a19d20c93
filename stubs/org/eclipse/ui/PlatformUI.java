// Stand-in for the Eclipse workbench's entry point (org.eclipse.ui): the launcher is the only workbench.
package org.eclipse.ui;

public final class PlatformUI {
  private static final IWorkbench WORKBENCH = new IWorkbench() {
  };

  private PlatformUI() {
  }

  /**
   * Always returns the same empty workbench, where Eclipse's PlatformUI throws when no workbench
   * is running.
   */
  public static IWorkbench getWorkbench() {
    return WORKBENCH;
  }
}
