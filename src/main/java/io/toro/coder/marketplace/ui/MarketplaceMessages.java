/*
 * Exposes localized UI strings read from one resource bundle. Each message has a public constant
 * holding its bundle key and a static accessor that looks that key up. Accessors that take
 * arguments use the looked-up text as a MessageFormat pattern and fill its numbered placeholders
 * in argument order, while the others return the text unchanged. getMessage reaches any key,
 * including keys that have no accessor.
 */
package io.toro.coder.marketplace.ui;

import io.toro.coder.xtend.common.annotations.Messages;

import java.text.MessageFormat;
import java.util.ResourceBundle;

@Messages
public class MarketplaceMessages {
  /**
   * Loaded once during class initialization for the default locale. If the bundle cannot be found,
   * getBundle throws MissingResourceException and the class fails to initialize, so no accessor
   * can be used.
   */
  private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("io.toro.coder.marketplace.ui.MarketplaceMessages");

  /**
   * Raw lookup with no formatting, so any placeholders stay in the returned text. An unknown key
   * throws MissingResourceException rather than returning null, and so does every accessor below.
   */
  public static String getMessage(final String key) {
    return resourceBundle.getString(key);
  }

  /**
   * The constants name the keys for callers that need the key itself. The accessors repeat the
   * same literal instead of reading the constant, so renaming a key means changing both.
   */
  public final static String SEARCH_TEAM_WORKSPACE = "search_team_workspace";

  public static String searchTeamWorkspace() {
    return resourceBundle.getString("search_team_workspace");
  }

  public final static String INSTALL_ITEMS_TITLE = "install_items_title";

  /**
   * The pattern is run through MessageFormat, so {0} receives source. A literal apostrophe in the
   * pattern must be written twice, or it starts a quoted section.
   */
  public static String installItemsTitle(final Object source) {
    String pattern = resourceBundle.getString("install_items_title");
    // A new MessageFormat is built on every call with the default locale at that moment, so no
    // formatter state is shared between calls or threads.
    MessageFormat format = new MessageFormat(pattern);
    return format.format(new Object[]{source});
  }

  public final static String TEAM_WORKSPACE = "team_workspace";

  public static String teamWorkspace() {
    return resourceBundle.getString("team_workspace");
  }

  public final static String INSTALLING_ITEM = "installing_item";

  /**
   * The arguments map by position: {0} is the item's type, {1} its name, {2} its version. The
   * pattern "Installing {0} ''{1}'' {2}" with "Script", "A", "1.0" renders "Installing Script 'A' 1.0".
   */
  public static String installingItem(final Object type, final Object name, final Object version) {
    String pattern = resourceBundle.getString("installing_item");
    MessageFormat format = new MessageFormat(pattern);
    return format.format(new Object[]{type, name, version});
  }

  public final static String NO_RESULTS = "no_results";

  public static String noResults() {
    return resourceBundle.getString("no_results");
  }

  public final static String UPLOADING_INTEGRATE_PACKAGE = "uploading_integrate_package";

  /**
   * packageName fills {0}. As in the other formatted accessors, a pattern with no {0} simply
   * leaves the argument unused.
   */
  public static String uploadingIntegratePackage(final Object packageName) {
    String pattern = resourceBundle.getString("uploading_integrate_package");
    MessageFormat format = new MessageFormat(pattern);
    return format.format(new Object[]{packageName});
  }

  public final static String SEARCH_MARKETPLACE = "search_marketplace";

  public static String searchMarketplace() {
    return resourceBundle.getString("search_marketplace");
  }

  public final static String FETCHING_MARKET_ITEM_TAGS = "fetching_market_item_tags";

  public static String fetchingMarketItemTags() {
    return resourceBundle.getString("fetching_market_item_tags");
  }

  public final static String INSTALLING_ITEMS = "installing_items";

  /**
   * nItems fills {0}. With a bare {0}, MessageFormat formats a Number through the locale's
   * NumberFormat, so 3 becomes "3" and 1234 becomes "1,234" in an English locale.
   */
  public static String installingItems(final Number nItems) {
    String pattern = resourceBundle.getString("installing_items");
    MessageFormat format = new MessageFormat(pattern);
    return format.format(new Object[]{nItems});
  }

  public final static String UPLOAD_INTEGRATE_PACKAGE_RESULT_TITLE = "upload_integrate_package_result_title";

  public static String uploadIntegratePackageResultTitle() {
    return resourceBundle.getString("upload_integrate_package_result_title");
  }

  public final static String SEARCHING_TEAM_WORKSPACE = "searching_team_workspace";

  public static String searchingTeamWorkspace() {
    return resourceBundle.getString("searching_team_workspace");
  }

  public final static String UPLOADING_INTEGRATE_PACKAGES = "uploading_integrate_packages";

  public static String uploadingIntegratePackages() {
    return resourceBundle.getString("uploading_integrate_packages");
  }

  public final static String INVALID_TAG_NAME = "invalid_tag_name";

  public static String invalidTagName() {
    return resourceBundle.getString("invalid_tag_name");
  }

  public final static String SEARCHING_MARKETPLACE = "searching_marketplace";

  public static String searchingMarketplace() {
    return resourceBundle.getString("searching_marketplace");
  }

  /**
   * Returns the text unchanged. No MessageFormat pass runs here, so doubled apostrophes in this
   * entry stay doubled.
   */
  public final static String UNIQUE_ID = "unique_id";

  public static String uniqueId() {
    return resourceBundle.getString("unique_id");
  }

  public final static String MARKETPLACE = "marketplace";

  public static String marketplace() {
    return resourceBundle.getString("marketplace");
  }

  public final static String UPLOAD_WIZARD_SELECTION_PAGE_DESC = "upload_wizard_selection_page_desc";

  public static String uploadWizardSelectionPageDesc() {
    return resourceBundle.getString("upload_wizard_selection_page_desc");
  }

  public final static String FAILD_UPLOAD_INTEGRATE_PACKAGE = "faild_upload_integrate_package";

  /**
   * packageName fills {0}. The text is formatted the same way as in uploadingIntegratePackage, and
   * only the key it reads differs.
   */
  public static String faildUploadIntegratePackage(final Object packageName) {
    String pattern = resourceBundle.getString("faild_upload_integrate_package");
    MessageFormat format = new MessageFormat(pattern);
    return format.format(new Object[]{packageName});
  }

  public final static String SEARCH_FAILED = "search_failed";

  public static String searchFailed() {
    return resourceBundle.getString("search_failed");
  }

  public final static String UPLOAD_WIZARD_SELECTION_PAGE_TITLE = "upload_wizard_selection_page_title";

  public static String uploadWizardSelectionPageTitle() {
    return resourceBundle.getString("upload_wizard_selection_page_title");
  }

  public final static String DETAILS_PAGE_DESC = "details_page_desc";

  public static String detailsPageDesc() {
    return resourceBundle.getString("details_page_desc");
  }

  public final static String NO_CONNECTED_INSTANCE_TITLE = "no_connected_instance_title";

  public static String noConnectedInstanceTitle() {
    return resourceBundle.getString("no_connected_instance_title");
  }

  public final static String UPLOAD_WIZARD_TITLE = "upload_wizard_title";

  public static String uploadWizardTitle() {
    return resourceBundle.getString("upload_wizard_title");
  }

  public final static String SELECT_ITEMS = "select_items";

  public static String selectItems() {
    return resourceBundle.getString("select_items");
  }

  public final static String NO_CONNECTED_INSTANCE = "no_connected_instance";

  public static String noConnectedInstance() {
    return resourceBundle.getString("no_connected_instance");
  }

  public final static String INVALID_MARKETPLACE_ID = "invalid_marketplace_id";

  public static String invalidMarketplaceId() {
    return resourceBundle.getString("invalid_marketplace_id");
  }

  public final static String SEARCHING_DOT = "searching_dot";

  /**
   * Plain lookup like the other accessors without arguments, so the key must exist in the bundle
   * or the call throws.
   */
  public static String searchingDot() {
    return resourceBundle.getString("searching_dot");
  }
}
