// Stand-in for the Eclipse workspace's resource handle (org.eclipse.core.resources), for folders of coder.workspace.
package org.eclipse.core.resources;

import java.util.List;

import org.eclipse.core.runtime.IPath;

public interface IResource {

  String getName();

  /** The top folder of the workspace that holds this one. */
  IProject getProject();

  /** The path in the workspace, such as /instance/package/code. */
  IPath getFullPath();

  /** The folder's path on disk. */
  IPath getLocation();

  /** The sub-folders, by name. */
  List<IResource> members();
}
