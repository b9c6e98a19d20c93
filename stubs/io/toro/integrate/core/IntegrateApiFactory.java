// Stand-in for an instance's client factory (io.toro.integrate.core).
package io.toro.integrate.core;

import io.toro.integrate.marketplace.MarketplaceApi;

public class IntegrateApiFactory {
  private final MarketplaceApi marketplaceApi;

  public IntegrateApiFactory(MarketplaceApi marketplaceApi) {
    this.marketplaceApi = marketplaceApi;
  }

  public MarketplaceApi getMarketplaceApi() {
    return marketplaceApi;
  }
}
