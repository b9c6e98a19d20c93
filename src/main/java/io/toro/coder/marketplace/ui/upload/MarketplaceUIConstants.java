/*
 * Holds the plugin id that upload error statuses name as their source.
 */
package io.toro.coder.marketplace.ui.upload;

public interface MarketplaceUIConstants {

    public final static String ID_PLUGIN = "io.toro.coder.marketplace.ui";
}
