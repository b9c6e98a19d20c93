// Stand-in for the Eclipse workspace's project handle (org.eclipse.core.resources).
package org.eclipse.core.resources;

/**
 * Adds nothing to IResource, unlike Eclipse's IProject, which declares operations such as open and
 * close.
 */
public interface IProject extends IResource {
}
