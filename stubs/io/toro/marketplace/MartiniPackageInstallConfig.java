// Stand-in for the marketplace's package install settings (io.toro.marketplace).
package io.toro.marketplace;

public record MartiniPackageInstallConfig(boolean installDependencies, boolean replaceExisting)
    implements InstallConfig {

  public static MartiniPackageInstallConfig create(boolean installDependencies, boolean replaceExisting) {
    return new MartiniPackageInstallConfig(installDependencies, replaceExisting);
  }
}
