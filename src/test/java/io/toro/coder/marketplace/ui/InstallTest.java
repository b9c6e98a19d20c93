/*
 * Runs the marketplace install flow end to end. Checked rows in the dialog go to the install
 * wizard, each wizard page builds a config for its item's type, and the install job writes into a
 * temporary workspace. Each test runs inside Ui.host, through MarketplaceDialogTest.open or
 * openWizard. Its steps run on a worker thread and reach widgets through on, act and press. The
 * setup writes an acme instance with core and orders packages and four public catalogue items, one
 * of which depends on another. Every dialog test therefore waits for "Results 1 - 4".
 */
package io.toro.coder.marketplace.ui;

import static io.toro.coder.marketplace.ui.MarketplaceDialogTest.check;
import static io.toro.coder.marketplace.ui.MarketplaceDialogTest.checks;
import static io.toro.coder.marketplace.ui.MarketplaceDialogTest.dialog;
import static io.toro.coder.marketplace.ui.MarketplaceDialogTest.open;
import static io.toro.coder.marketplace.ui.MarketplaceDialogTest.waitForResults;
import static io.toro.coder.marketplace.ui.Ui.DISPLAY;
import static io.toro.coder.marketplace.ui.Ui.act;
import static io.toro.coder.marketplace.ui.Ui.all;
import static io.toro.coder.marketplace.ui.Ui.button;
import static io.toro.coder.marketplace.ui.Ui.click;
import static io.toro.coder.marketplace.ui.Ui.find;
import static io.toro.coder.marketplace.ui.Ui.fire;
import static io.toro.coder.marketplace.ui.Ui.item;
import static io.toro.coder.marketplace.ui.Ui.message;
import static io.toro.coder.marketplace.ui.Ui.on;
import static io.toro.coder.marketplace.ui.Ui.press;
import static io.toro.coder.marketplace.ui.Ui.shell;
import static io.toro.coder.marketplace.ui.Ui.waitUntil;
import static io.toro.coder.marketplace.ui.Ui.wizard;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.marketplace.ui.install.AbstractMarketItemConfigurationWizardPage;
import io.toro.coder.marketplace.ui.install.InstallMarketItemJob;
import io.toro.coder.marketplace.ui.install.InstallMarketplaceItemWizard;
import io.toro.coder.marketplace.ui.install.OpenMarketplaceHandler;
import io.toro.marketplace.ApiSchemaInstallConfig;
import io.toro.marketplace.MartiniPackageInstallConfig;
import io.toro.marketplace.ScriptInstallConfig;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.Query;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallTest {
  /**
   * The wizard's title, used both to wait for its shell and to tell when it has closed.
   */
  private static final String WIZARD = "Install Items from Marketplace";

  /**
   * JUnit gives each test a fresh directory, so the workspace and catalogue built from it start
   * empty every time.
   */
  @TempDir
  Path dir;
  Path workspace;
  Path catalogue;

  @BeforeEach
  void data() throws Exception {
    // Only orders is a package other than core, so the script page later offers orders alone.
    workspace = Ui.workspace(dir, "acme/core", "acme/orders");
    catalogue = Ui.catalogue(dir);
    LocalDate date = LocalDate.of(2024, 5, 1);
    // The extra line makes a.http a dependency of a.slack. That dependency produces the "Depends
    // on Http" child in the wizard tree and the dependency options on Slack's page.
    item(catalogue, "a.slack", "Slack", "MARTINI_PACKAGE", "PUBLIC", date, "dependencies=a.http");
    item(catalogue, "a.http", "Http", "MARTINI_PACKAGE", "PUBLIC", date);
    item(catalogue, "a.pets", "Pets", "API_SCHEMA", "PUBLIC", date);
    item(catalogue, "a.csv", "Csv", "SCRIPT", "PUBLIC", date);
  }

  /** Checks the rows and presses Install, which opens the wizard over the dialog. */
  static Shell install(int... rows) {
    for (int row : rows) {
      check(row);
    }
    fire(() -> click(button(dialog(), "Install")));
    return shell(WIZARD);
  }

  /**
   * Rows 3, 2 and 0 are Slack, Pets and Csv, and the tree lists them in that checked order rather
   * than by name. The first Next reaches Slack's page, which shows the dependency options. The
   * second reaches the schema page, where a location under orders' code folder is typed. The third
   * reaches the script page, whose combo holds only orders.
   */
  @Test
  void installsTheCheckedItemsWithEachPageConfig() {
    open(new OpenMarketplaceHandler(), "Marketplace", () -> {
      waitForResults("Results 1 - 4");
      Shell wizard = install(3, 2, 0);
      assertEquals("3 configurable item(s)", on(() -> wizard().getCurrentPage().getDescription()));
      assertEquals(List.of("Slack", "Pets", "Csv"), on(() -> Arrays.stream(find(wizard, Tree.class, t -> true)
          .getItems()).map(TreeItem::getText).toList()));
      assertEquals(List.of("Depends on Http"), on(() -> {
        Tree tree = find(wizard, Tree.class, t -> true);
        // Fires Expand on the first row as the tree would, so any listener that fills in Slack's
        // children runs before they are read.
        Event expand = new Event();
        expand.item = tree.getItem(0);
        tree.notifyListeners(SWT.Expand, expand);
        TreeItem slack = tree.getItem(0);
        return Arrays.stream(slack.getItems()).map(TreeItem::getText).toList();
      }));
      press(IDialogConstants.NEXT_LABEL);
      assertTrue(on(() -> find(wizard, Label.class, l -> l.getText().equals("Install Dependencies:")).isVisible()));
      press(IDialogConstants.NEXT_LABEL);
      act(() -> find(wizard, Text.class, t -> t.isVisible() && t.getEditable()).setText("/acme/orders/code/apis"));
      press(IDialogConstants.NEXT_LABEL);
      assertEquals(List.of("orders"), on(() -> List.of(find(wizard, Combo.class, c -> c.isVisible()).getItems())));
      assertNull(message());
      press(IDialogConstants.FINISH_LABEL);
      // Finish is expected to close the marketplace dialog as well as the wizard.
      waitUntil("the marketplace dialog to close", () -> Arrays.stream(DISPLAY.getShells())
          .noneMatch(s -> s.getText().equals("Marketplace")));
      Path acme = workspace.resolve("acme");
      // The install completes after the dialogs close, so the test polls for the script's file
      // before checking the other results.
      waitUntil("the install", () -> Files.exists(acme.resolve("orders/code/Csv.properties")));
      // Both Slack and its dependency Http become package folders with code folders under acme.
      assertTrue(Files.isDirectory(acme.resolve("Slack/code")) && Files.isDirectory(acme.resolve("Http/code")));
      // The schema's file goes to the folder typed on the schema page, and it carries the item's
      // id.
      assertTrue(Files.readString(acme.resolve("orders/code/apis/Pets.properties")).contains("id=a.pets"));
    });
  }

  /**
   * Cancel returns to the marketplace dialog with row 0 (Csv) still checked and Install still
   * enabled.
   */
  @Test
  void cancellingTheWizardKeepsTheDialogAndItsChecks() {
    open(new OpenMarketplaceHandler(), "Marketplace", () -> {
      waitForResults("Results 1 - 4");
      install(0);
      press(IDialogConstants.CANCEL_LABEL);
      waitUntil("the wizard to close", () -> Arrays.stream(DISPLAY.getShells())
          .noneMatch(s -> s.getText().equals(WIZARD)));
      assertEquals(List.of(true, false, false, false), checks());
      assertTrue(on(() -> button(dialog(), "Install").isEnabled()));
    });
  }

  /**
   * Pre-creating acme/Http/code makes the install of row 1 (Http) collide with an existing
   * package. The test expects the error dialog to say so with "already exists".
   */
  @Test
  void aFailedInstallReportsItsError() throws Exception {
    Files.createDirectories(workspace.resolve("acme/Http/code"));
    open(new OpenMarketplaceHandler(), "Marketplace", () -> {
      waitForResults("Results 1 - 4");
      install(1);
      press(IDialogConstants.FINISH_LABEL);
      Shell error = shell("Problem Occurred");
      assertTrue(on(() -> all(error, Label.class).stream().anyMatch(l -> l.getText().contains("already exists"))));
    });
  }

  /** Opens the wizard on the items as the dialog does, and runs the steps on its pages. */
  static void openWizard(List<MarketItem> items, Ui.Steps steps) {
    Ui.host(() -> {
      Shell main = new Shell(DISPLAY);
      IntegrateInstance acme = CoderServiceUtil.getBundleService(IntegrateInstanceManager.class)
          .getIntegrateInstanceStore().getInstanceByName("acme").orElseThrow();
      InstallMarketplaceItemWizard wizard = new InstallMarketplaceItemWizard(items, acme, Query.Visibility.PUBLIC);
      wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
      Ui.during(() -> new WizardDialog(main, wizard).open(), () -> {
        shell(WIZARD);
        press(IDialogConstants.NEXT_LABEL);
        steps.run();
      });
    });
  }

  /**
   * Casts the current page to a config page, so it is only valid once a config page is showing.
   */
  static Object config() {
    return on(() -> ((AbstractMarketItemConfigurationWizardPage) wizard().getCurrentPage()).getInstallConfig());
  }

  /**
   * Builds an item in memory with id "t." plus the name; it is never written to the catalogue.
   * Dependencies are passed as full items.
   */
  static MarketItem marketItem(String name, MarketItem.Type type, MarketItem... dependencies) {
    return MarketItem.builder().id("t." + name).name(name).type(type).dependencies(List.of(dependencies)).build();
  }

  /**
   * A blank location and a folder outside a code folder each give an error. "/acme/orders/code"
   * splits into package orders and path "/code", and a deeper path is kept relative to the
   * package. Clearing the text and clicking the visible button that has no text disables the
   * field. It also clears the error and gives an empty package with "/code".
   */
  @Test
  void apiSchemaLocationRules() {
    openWizard(List.of(marketItem("Pets", MarketItem.Type.API_SCHEMA)), () -> {
      Shell shell = on(() -> wizard().getShell());
      Text location = on(() -> find(shell, Text.class, t -> t.isVisible() && t.getEditable()));
      assertEquals("Location cannot be blank", message());
      act(() -> location.setText("/acme/orders"));
      assertEquals("Location must be inside a Martini package code folder", message());
      act(() -> location.setText("/acme/orders/code"));
      assertNull(message());
      assertEquals(ApiSchemaInstallConfig.create("orders", "/code"), config());
      act(() -> location.setText("/acme/orders/code/apis/v1"));
      assertEquals(ApiSchemaInstallConfig.create("orders", "/code/apis/v1"), config());
      act(() -> location.setText(""));
      act(() -> click(find(shell, Button.class, b -> b.getText().isEmpty() && b.isVisible())));
      assertNull(message());
      assertFalse(on(location::isEnabled));
      assertEquals(ApiSchemaInstallConfig.create("", "/code"), config());
    });
  }

  /**
   * Lone has no dependencies, so its page hides the dependency label. Clicking its button with no
   * text turns the config into (false, true). The next page, for Slack, starts at (true, false).
   */
  @Test
  void packageOptions() {
    openWizard(List.of(marketItem("Lone", MarketItem.Type.MARTINI_PACKAGE),
        marketItem("Slack", MarketItem.Type.MARTINI_PACKAGE, marketItem("Http", MarketItem.Type.MARTINI_PACKAGE))), () -> {
          Shell shell = on(() -> wizard().getShell());
          assertFalse(on(() -> all(shell, Label.class).stream()
              .anyMatch(l -> l.isVisible() && l.getText().equals("Install Dependencies:"))));
          act(() -> click(find(shell, Button.class, b -> b.isVisible() && b.getText().isEmpty())));
          assertEquals(MartiniPackageInstallConfig.create(false, true), config());
          press(IDialogConstants.NEXT_LABEL);
          assertEquals(MartiniPackageInstallConfig.create(true, false), config());
        });
  }

  /**
   * With orders present, the script page picks orders and shows no error. Once orders is deleted
   * only core remains, so the page reports that a location must be selected and gives an empty
   * package name.
   */
  @Test
  void scriptNeedsAPackageOtherThanCore() throws Exception {
    openWizard(List.of(marketItem("Csv", MarketItem.Type.SCRIPT)), () -> {
      assertNull(message());
      assertEquals(ScriptInstallConfig.create("orders"), config());
    });
    // The code folder is deleted first because Files.delete only removes empty directories.
    Files.delete(workspace.resolve("acme/orders/code"));
    Files.delete(workspace.resolve("acme/orders"));
    openWizard(List.of(marketItem("Csv", MarketItem.Type.SCRIPT)), () -> {
      assertEquals("Location must be selected", message());
      assertEquals(ScriptInstallConfig.create(""), config());
    });
  }

  /**
   * Calls executeJob directly with a monitor that cancels on the first unit of work. The test
   * expects First to be installed and Second never started. Map.of() passes no per-item configs.
   */
  @Test
  void cancellingTheJobStopsBeforeTheNextItem() throws Exception {
    List<MarketItem> items = List.of(marketItem("First", MarketItem.Type.MARTINI_PACKAGE),
        marketItem("Second", MarketItem.Type.MARTINI_PACKAGE));
    new InstallMarketItemJob(items, Map.of(), CoderServiceUtil.getBundleService(IntegrateInstanceManager.class), "acme")
        .executeJob(Ui.cancelledOnWork());
    assertTrue(Files.isDirectory(workspace.resolve("acme/First/code")));
    assertFalse(Files.exists(workspace.resolve("acme/Second")));
  }
}
