// Stand-in for the marketplace's install settings (io.toro.marketplace): the type of every item type's settings.
package io.toro.marketplace;

public interface InstallConfig {
}
