// Stand-in for the Eclipse workbench (org.eclipse.ui), which runs only inside a whole Eclipse host.
package org.eclipse.ui;

/**
 * Declares no methods, unlike Eclipse's IWorkbench.
 */
public interface IWorkbench {
}
