// Stand-in for the Eclipse workspace (org.eclipse.core.resources): a folder under the coder.workspace folder.
package org.eclipse.core.resources;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public final class WorkspaceFolder implements IProject, IFolder {
  private final IPath fullPath;

  public WorkspaceFolder(IPath fullPath) {
    this.fullPath = fullPath.makeAbsolute();
  }

  public static File root() {
    return new File(Objects.requireNonNull(System.getProperty("coder.workspace"), "coder.workspace is not set"));
  }

  /** The projects: one for each folder of the workspace. */
  public static List<IResource> projects() {
    return new WorkspaceFolder(Path.ROOT).members();
  }

  @Override
  public String getName() {
    return fullPath.lastSegment();
  }

  @Override
  public IProject getProject() {
    return new WorkspaceFolder(fullPath.uptoSegment(1));
  }

  @Override
  public IPath getFullPath() {
    return fullPath;
  }

  @Override
  public IPath getLocation() {
    return Path.fromOSString(root().getAbsolutePath()).append(fullPath);
  }

  @Override
  public List<IResource> members() {
    File[] folders = getLocation().toFile().listFiles(File::isDirectory);
    // Lists only sub-folders, sorted by name, and gives an empty list for a missing folder, where
    // Eclipse's members() also returns files and throws CoreException for a resource that does not
    // exist.
    return folders == null ? List.of()
        : Arrays.stream(folders).sorted(Comparator.comparing(File::getName))
            .<IResource>map(folder -> new WorkspaceFolder(fullPath.append(folder.getName()))).toList();
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof WorkspaceFolder && ((WorkspaceFolder) other).fullPath.equals(fullPath);
  }

  @Override
  public int hashCode() {
    return fullPath.hashCode();
  }

  @Override
  public String toString() {
    return fullPath.toString();
  }
}
