/*
 * Tests the Marketplace and Team Workspace dialogs, opened through their handlers. It covers the
 * listing, the details page in a browser, filtering by term, type and instance, paging, a failed
 * search, and checks that survive new searches. Its static helpers are shared with InstallTest and
 * UploadTest, and they all find the open dialog through dialog() and read widgets on the UI
 * thread. The setup writes instances acme (core, orders) and zeta (core), plus three public items
 * and one private item.
 */
package io.toro.coder.marketplace.ui;

import static io.toro.coder.marketplace.ui.Ui.DISPLAY;
import static io.toro.coder.marketplace.ui.Ui.act;
import static io.toro.coder.marketplace.ui.Ui.all;
import static io.toro.coder.marketplace.ui.Ui.button;
import static io.toro.coder.marketplace.ui.Ui.click;
import static io.toro.coder.marketplace.ui.Ui.find;
import static io.toro.coder.marketplace.ui.Ui.item;
import static io.toro.coder.marketplace.ui.Ui.on;
import static io.toro.coder.marketplace.ui.Ui.shell;
import static io.toro.coder.marketplace.ui.Ui.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.launcher.Launcher;
import io.toro.coder.marketplace.ui.install.OpenMarketplaceHandler;
import io.toro.coder.marketplace.ui.install.OpenTeamWorkspaceHandler;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MarketplaceDialogTest {
  /**
   * Publish dates are set relative to the run day, so the NEW-marker checks hold whenever the
   * tests run.
   */
  private static final LocalDate TODAY = LocalDate.now();

  @TempDir
  Path dir;
  Path catalogue;

  @BeforeEach
  void data() throws Exception {
    Ui.workspace(dir, "acme/core", "acme/orders", "zeta/core");
    catalogue = Ui.catalogue(dir);
    // The name contains & and angle brackets, so the tests can see it shown literally in both the
    // table and the details page.
    item(catalogue, "com.example.fish", "Fish & <Chips>", "SCRIPT", "PUBLIC", TODAY.minusDays(3));
    item(catalogue, "com.example.apples", "Apples API", "API_SCHEMA", "PUBLIC", LocalDate.of(2020, 2, 1));
    item(catalogue, "com.example.bread", "Bread", "MARTINI_PACKAGE", "PUBLIC", TODAY.minusDays(60));
    // The only private item, so it should show up only in the Team Workspace dialog.
    item(catalogue, "com.acme.secret", "Secret Sauce", "MARTINI_PACKAGE", "PRIVATE", TODAY);
  }

  /** Opens the dialog through its handler, as the host does, and runs the steps on it. */
  static void open(AbstractHandler handler, String title, Ui.Steps steps) {
    Ui.host(() -> {
      Shell main = new Shell(DISPLAY);
      Ui.during(() -> Launcher.execute(handler, main), () -> {
        shell(title);
        steps.run();
      });
    });
  }

  /**
   * Reads the display's shells, so it must run on the UI thread. Callers therefore wrap it in on,
   * act or fire. It throws when neither dialog is open.
   */
  static Shell dialog() {
    return Arrays.stream(DISPLAY.getShells())
        .filter(s -> s.getText().equals("Marketplace") || s.getText().equals("Team Workspace")).findFirst()
        .orElseThrow();
  }

  static Table table() {
    return find(dialog(), Table.class, t -> true);
  }

  static Text search() {
    // The search box is the only Text with the SEARCH style bit.
    return find(dialog(), Text.class, t -> (t.getStyle() & SWT.SEARCH) != 0);
  }

  static List<String> rows() {
    return on(() -> Arrays.stream(table().getItems()).map(TableItem::getText).toList());
  }

  static List<Boolean> checks() {
    return on(() -> Arrays.stream(table().getItems()).map(TableItem::getChecked).toList());
  }

  /**
   * Results load asynchronously, so this polls until some label equals the full text, for example
   * "Results 1 - 3".
   */
  static void waitForResults(String label) {
    waitUntil(label, () -> all(dialog(), Label.class).stream().anyMatch(l -> label.equals(l.getText())));
  }

  /**
   * Combo 0 is the type filter and combo 1 the instance, as the tests use them. A programmatic
   * select sends no event in SWT, so Selection is fired by hand for the dialog to react.
   */
  static void choose(int combo, String entry) {
    act(() -> {
      Combo target = all(dialog(), Combo.class).get(combo);
      target.select(Arrays.asList(target.getItems()).indexOf(entry));
      target.notifyListeners(SWT.Selection, new Event());
    });
  }

  static void check(int row) {
    act(() -> Ui.toggle(table(), row));
  }

  /**
   * The browser loads its page asynchronously, so this polls the body's text through a script
   * until it is not blank.
   */
  static String page() {
    AtomicReference<String> text = new AtomicReference<>("");
    waitUntil("the details page", () -> {
      text.set(String.valueOf(find(dialog(), Browser.class, b -> true)
          .evaluate("return document.body ? document.body.innerText : '';")));
      return !text.get().isBlank();
    });
    return text.get();
  }

  /**
   * Rows come back sorted by name, with the private item left out, and the first row is selected.
   * Its page shows the catalogue fields written by Ui.item. Apples is the oldest item and lacks
   * NEW. Selecting row 2 loads Fish, which was published three days ago and shows NEW.
   */
  @Test
  void marketplaceListsPublicItemsByNameAndDetailsTheFirst() {
    open(new OpenMarketplaceHandler(), "Marketplace", () -> {
      waitForResults("Results 1 - 3");
      assertEquals(List.of("Apples API", "Bread", "Fish & <Chips>"), rows());
      assertEquals(0, (int) on(() -> table().getSelectionIndex()));
      String apples = page();
      for (String shown : List.of("Apples API", "Tester", "About Apples API", "API Schema", "1.0", "7", "01/02/2020")) {
        assertTrue(apples.contains(shown), shown + " in " + apples);
      }
      assertFalse(apples.contains("NEW"), apples);
      act(() -> {
        table().setSelection(2);
        table().notifyListeners(SWT.Selection, new Event());
      });
      waitUntil("the fish details", () -> page().contains("About Fish & <Chips>"));
      assertTrue(page().contains("NEW"));
    });
  }

  @Test
  void teamWorkspaceListsPrivateItems() {
    open(new OpenTeamWorkspaceHandler(), "Team Workspace", () -> {
      // the uploads of other tests in this run are private items too
      waitUntil("the private items", () -> rows().contains("Secret Sauce"));
      // None of the public items may appear, and the search label names the Team Workspace.
      assertFalse(rows().stream().anyMatch(List.of("Fish & <Chips>", "Apples API", "Bread")::contains));
      assertTrue(on(() -> all(dialog(), Label.class).stream().anyMatch(l -> "Search Team Workspace".equals(l.getText()))));
    });
  }

  /**
   * Pointing the workspace at an empty folder leaves no connected instance. Each handler should
   * then open only the "No Connected Instance" window and neither dialog.
   */
  @Test
  void withoutAConnectedInstanceEachHandlerOnlyInforms() throws Exception {
    Ui.workspace(dir.resolve("empty"));
    for (AbstractHandler handler : List.of(new OpenMarketplaceHandler(), new OpenTeamWorkspaceHandler())) {
      open(handler, "No Connected Instance", () -> assertFalse(on(() -> Arrays.stream(DISPLAY.getShells())
          .anyMatch(s -> s.getText().equals("Marketplace") || s.getText().equals("Team Workspace")))));
    }
  }

  /**
   * Type entries are compared as a set, so their order is not checked. Instances are listed as
   * acme then zeta. "CHIPS" matches "Fish & <Chips>", so the term search ignores case. A term that
   * matches nothing hides the table behind the no-results panel.
   */
  @Test
  void termTypeAndNoResultsPanel() {
    open(new OpenMarketplaceHandler(), "Marketplace", () -> {
      waitForResults("Results 1 - 3");
      assertEquals(Set.of("All", "API Schema", "Martini Package", "Script"),
          on(() -> Set.of(all(dialog(), Combo.class).get(0).getItems())));
      assertEquals(List.of("acme", "zeta"), on(() -> List.of(all(dialog(), Combo.class).get(1).getItems())));
      choose(0, "Martini Package");
      waitForResults("Results 1 - 1");
      assertEquals(List.of("Bread"), rows());
      choose(0, "All");
      waitForResults("Results 1 - 3");
      act(() -> search().setText("CHIPS"));
      waitForResults("Results 1 - 1");
      assertEquals(List.of("Fish & <Chips>"), rows());
      act(() -> search().setText("nothing like it"));
      waitUntil("the no-results panel",
          () -> find(dialog(), Label.class, l -> "No results found".equals(l.getText())).isVisible());
      assertFalse(on(() -> table().isVisible()));
    });
  }

  /**
   * The 70 extra items plus the 3 public ones make 73, which splits into pages of 1–50 and 51–73.
   * The pager is the toolbar with four items, and only two of them are enabled on each page. With
   * only two pages, clicks on items 2 or 3 reach the second page and clicks on items 0 or 1 return
   * to the first. Enter re-runs the search on the current page and picks up Late (74 items).
   * Changing the instance goes back to page 1.
   */
  @Test
  void pagingEnterAndInstanceChange() throws Exception {
    // %02d makes the names Item 00 to Item 69, so they sort in number order.
    for (int i = 0; i < 70; i++) {
      item(catalogue, String.format("com.example.item%02d", i), String.format("Item %02d", i), "SCRIPT", "PUBLIC",
          TODAY);
    }
    open(new OpenMarketplaceHandler(), "Marketplace", () -> {
      waitForResults("Results 1 - 50 of 73");
      ToolItem[] pager = on(() -> find(dialog(), ToolBar.class, b -> b.getItemCount() == 4).getItems());
      assertEquals(List.of(false, false, true, true), on(() -> Arrays.stream(pager).map(ToolItem::getEnabled).toList()));
      act(() -> click(pager[2]));
      waitForResults("Results 51 - 73 of 73");
      assertEquals(List.of(true, true, false, false), on(() -> Arrays.stream(pager).map(ToolItem::getEnabled).toList()));
      act(() -> click(pager[0]));
      waitForResults("Results 1 - 50 of 73");
      act(() -> click(pager[3]));
      waitForResults("Results 51 - 73 of 73");
      act(() -> click(pager[1]));
      waitForResults("Results 1 - 50 of 73");
      act(() -> click(pager[2]));
      waitForResults("Results 51 - 73 of 73");
      item(catalogue, "com.example.late", "Late", "SCRIPT", "PUBLIC", TODAY);
      act(() -> {
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        search().notifyListeners(SWT.KeyUp, enter);
      });
      waitForResults("Results 51 - 74 of 74");
      choose(1, "zeta");
      waitForResults("Results 1 - 50 of 74");
    });
  }

  @Test
  void aFailedSearchShowsTheErrorAndNoResults() {
    // Pointing the catalogue property at a missing folder makes the search fail. Each test's setup
    // resets the property, so this does not leak into other tests.
    System.setProperty("marketplace.catalogue", dir.resolve("missing").toString());
    open(new OpenMarketplaceHandler(), "Marketplace", () -> {
      Shell error = shell("Problem Occurred");
      assertTrue(on(() -> all(error, Label.class).stream().anyMatch(l -> l.getText().equals("Search failed"))));
      act(error::close);
      assertTrue(on(() -> find(dialog(), Label.class, l -> "No results found".equals(l.getText())).isVisible()));
    });
  }

  /**
   * Rows 1 and 2 are Bread and Fish, which makes the count read "2". Searching "bread" leaves one
   * row, still checked, and clearing the search restores [false, true, true]. The drop-down lists
   * Clear first and then one entry per checked item. Picking Bread leaves Fish checked and the
   * count at "1". Picking Clear unchecks everything, blanks the count, and disables both Install
   * and the download button.
   */
  @Test
  void checkedItemsStayCheckedAndTheDropDownUnchecksThem() {
    open(new OpenMarketplaceHandler(), "Marketplace", () -> {
      waitForResults("Results 1 - 3");
      check(1);
      check(2);
      // The download button is the first item of a toolbar whose first item has the DROP_DOWN
      // style. Its count label is the first label under the toolbar's grandparent.
      ToolItem download = on(() -> find(dialog(), ToolBar.class, b -> (b.getItem(0).getStyle() & SWT.DROP_DOWN) != 0)
          .getItem(0));
      Label count = on(() -> find(download.getParent().getParent(), Label.class, l -> true));
      assertEquals("2", on(count::getText));
      assertTrue(on(() -> button(dialog(), "Install").isEnabled() && download.getEnabled()));
      act(() -> search().setText("bread"));
      waitForResults("Results 1 - 1");
      assertEquals(List.of(true), checks());
      act(() -> search().setText(""));
      waitForResults("Results 1 - 3");
      assertEquals(List.of(false, true, true), checks());

      // The pop-up menu is not a child of any shell's widget tree, so a display filter on Show
      // captures it when it opens.
      AtomicReference<Menu> shown = new AtomicReference<>();
      Listener onShow = event -> {
        if (event.widget instanceof Menu) {
          shown.set((Menu) event.widget);
        }
      };
      act(() -> DISPLAY.addFilter(SWT.Show, onShow));
      act(() -> click(download));
      waitUntil("the download menu", () -> shown.get() != null && shown.get().getItemCount() == 3);
      act(() -> DISPLAY.removeFilter(SWT.Show, onShow));
      assertEquals(List.of("Clear", "Bread\t\u2715", "Fish & <Chips>\t\u2715"),
          on(() -> Arrays.stream(shown.get().getItems()).map(MenuItem::getText).toList()));
      act(() -> {
        shown.get().setVisible(false);
        shown.get().getItem(1).notifyListeners(SWT.Selection, new Event());
      });
      assertEquals(List.of(false, false, true), checks());
      assertEquals("1", on(count::getText));
      act(() -> click(download));
      // The filter is already removed, so this waits on the same menu captured earlier. It expects
      // that menu to be refilled with Clear plus Fish.
      waitUntil("the menu to follow", () -> shown.get().getItemCount() == 2);
      act(() -> {
        shown.get().setVisible(false);
        shown.get().getItem(0).notifyListeners(SWT.Selection, new Event());
      });
      assertEquals("", on(count::getText));
      assertFalse(on(() -> button(dialog(), "Install").isEnabled() || download.getEnabled()));
    });
  }
}
