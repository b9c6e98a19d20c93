// Stand-in for an instance's marketplace client (io.toro.martini.marketplace): search and install.
package io.toro.martini.marketplace;

import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.marketplace.InstallConfig;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.Query;

public interface MarketplaceApi {

  Page<MarketItem> searchItems(Query query, Pageable pageable);

  void installItem(MarketItem item, InstallConfig config);

  void installItem(MarketItem item);
}
