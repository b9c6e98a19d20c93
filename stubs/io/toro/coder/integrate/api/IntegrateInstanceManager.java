// Stand-in for the IDE's instance service (io.toro.coder.integrate.api): each instance's marketplace is LocalMarketplaceApi.
package io.toro.coder.integrate.api;

import io.toro.integrate.core.IntegrateApiFactory;
import io.toro.integrate.marketplace.LocalMarketplaceApi;

import java.util.Optional;

public class IntegrateInstanceManager {
  private final IntegrateInstanceStore integrateInstanceStore = new IntegrateInstanceStore();

  public IntegrateInstanceStore getIntegrateInstanceStore() {
    return integrateInstanceStore;
  }

  /** The instance's client of the given type; the stand-in serves the marketplace clients only. */
  public <T> T getApi(String instanceName, Class<T> type) {
    return type.cast(new LocalMarketplaceApi(instanceName));
  }

  /** Empty when the instance is no longer in the workspace. */
  public Optional<IntegrateApiFactory> getApiFactory(IntegrateInstance instance) {
    return integrateInstanceStore.getInstanceByName(instance.getName())
        .map(found -> new IntegrateApiFactory(new LocalMarketplaceApi(found.getName())));
  }
}
