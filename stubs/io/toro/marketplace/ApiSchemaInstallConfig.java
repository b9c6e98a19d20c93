// Stand-in for the marketplace's API schema install settings (io.toro.marketplace).
package io.toro.marketplace;

/** An empty destinationPackage means a new package named after the item. */
public record ApiSchemaInstallConfig(String destinationPackage, String destinationPath) implements InstallConfig {

  public static ApiSchemaInstallConfig create(String destinationPackage, String destinationPath) {
    return new ApiSchemaInstallConfig(destinationPackage, destinationPath);
  }
}
