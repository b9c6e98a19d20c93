/*
 * Pairs the name of a package to upload with the MarketItem that describes it. Both values are set
 * once in the constructor and are only read back through the getters.
 */
package io.toro.coder.marketplace.ui.upload;

import io.toro.marketplace.core.market.MarketItem;

import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtend.lib.annotations.FinalFieldsConstructor;
import org.eclipse.xtext.xbase.lib.Pure;

/**
 * One Integrate package to upload, with the market item that describes it.
 */
@FinalFieldsConstructor
@Accessors
@SuppressWarnings("all")
public class IntegratePackageMarketItem {
  /**
   * Both fields are kept exactly as passed; the constructor checks neither of them for null.
   */
  private final String packageName;

  private final MarketItem marketItem;

  public IntegratePackageMarketItem(final String packageName, final MarketItem marketItem) {
    super();
    this.packageName = packageName;
    this.marketItem = marketItem;
  }

  @Pure
  public String getPackageName() {
    return this.packageName;
  }

  @Pure
  public MarketItem getMarketItem() {
    return this.marketItem;
  }
}
