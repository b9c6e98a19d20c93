// Stand-in for the IDE's package service (io.toro.coder.ipackage.api): an instance's packages are its workspace folders.
package io.toro.coder.ipackage.api;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.integrate.core.ipackage.Package;

import java.util.List;

public class IntegratePackageManager {

  public List<Package> getPackages(String instanceName) {
    return CoderResourceUtil.getIntegratePackages(instanceName).stream().map(folder -> new Package(folder.getName()))
        .toList();
  }
}
