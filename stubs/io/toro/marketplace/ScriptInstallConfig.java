// Stand-in for the marketplace's script install settings (io.toro.marketplace).
package io.toro.marketplace;

public record ScriptInstallConfig(String destinationPackage) implements InstallConfig {

  public static ScriptInstallConfig create(String destinationPackage) {
    return new ScriptInstallConfig(destinationPackage);
  }
}
