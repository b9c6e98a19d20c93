// Stand-in for the IDE's workspace rules (io.toro.coder.filesystem): instance projects, packages and code folders.
package io.toro.coder.filesystem.resources;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** Paths are workspace paths: /instance/package/code/folder. */
public final class CoderResourceUtil {
  private static final String CORE_PACKAGE = "core";
  private static final String CODE_FOLDER = "code";

  private CoderResourceUtil() {
  }

  public static List<IFolder> getIntegratePackages(String instanceName) {
    return new WorkspaceFolder(Path.ROOT.append(instanceName)).members().stream().map(IFolder.class::cast).toList();
  }

  public static boolean isIntegrateInstanceProject(IResource resource) {
    return resource.getFullPath().segmentCount() == 1;
  }

  public static boolean isIntegratePackage(IResource resource) {
    return resource.getFullPath().segmentCount() == 2;
  }

  public static boolean isIntegrateCorePackage(IResource resource) {
    return isIntegratePackage(resource) && CORE_PACKAGE.equals(resource.getName());
  }

  /** A package's code folder, such as /instance/package/code. */
  public static boolean isCodePath(IPath path) {
    return path.segmentCount() == 3 && CODE_FOLDER.equals(path.segment(2));
  }

  /** A folder inside a package's code folder, such as /instance/package/code/apis. */
  public static boolean isCodePackageFolderPath(IPath path) {
    return path.segmentCount() > 3 && CODE_FOLDER.equals(path.segment(2));
  }

  /** The package of a workspace path, or "" for a path above the packages. */
  public static String getIntegratePackageName(IPath path) {
    return path.segmentCount() > 1 ? path.segment(1) : "";
  }

  /** The path inside the package: /instance/package/code/apis gives /code/apis. */
  public static IPath getPathFromIntegratePackage(IPath path) {
    return path.removeFirstSegments(2).makeAbsolute();
  }
}
