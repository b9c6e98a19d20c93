// Stand-in for the Eclipse workspace's folder handle (org.eclipse.core.resources).
package org.eclipse.core.resources;

/**
 * Adds nothing to IResource, unlike Eclipse's IFolder, which declares operations such as create
 * and getFile.
 */
public interface IFolder extends IResource {
}
