// Stand-in for an instance's marketplace client (io.toro.integrate.marketplace): upload.
package io.toro.integrate.marketplace;

import io.toro.marketplace.core.market.MarketItem;

import java.util.concurrent.Future;

public interface MarketplaceApi {

  Future<MarketItem> uploadIntegratePackageAsync(MarketItem item, String packageName);
}
