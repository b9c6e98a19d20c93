/*
 * Tests uploading workspace packages through the export wizard. The selection page picks an
 * instance and the packages to upload, starting from the workspace selection. Each checked package
 * then gets a details page whose fields are validated in order. Finish runs the upload job and
 * shows a summary whose title depends on the outcome. The setup writes acme with up1 to up3 and
 * mx1, mx2, and zeta with cx1, cx2. The catalogue already holds a private item with id up3, so
 * uploading up3 fails. The last test opens the results dialog directly with fixed statuses.
 */
package io.toro.coder.marketplace.ui;

import static io.toro.coder.marketplace.ui.MarketplaceDialogTest.rows;
import static io.toro.coder.marketplace.ui.MarketplaceDialogTest.waitForResults;
import static io.toro.coder.marketplace.ui.Ui.DISPLAY;
import static io.toro.coder.marketplace.ui.Ui.act;
import static io.toro.coder.marketplace.ui.Ui.all;
import static io.toro.coder.marketplace.ui.Ui.button;
import static io.toro.coder.marketplace.ui.Ui.click;
import static io.toro.coder.marketplace.ui.Ui.find;
import static io.toro.coder.marketplace.ui.Ui.item;
import static io.toro.coder.marketplace.ui.Ui.message;
import static io.toro.coder.marketplace.ui.Ui.on;
import static io.toro.coder.marketplace.ui.Ui.press;
import static io.toro.coder.marketplace.ui.Ui.shell;
import static io.toro.coder.marketplace.ui.Ui.wizard;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.toro.coder.launcher.Launcher;
import io.toro.coder.marketplace.ui.install.OpenTeamWorkspaceHandler;
import io.toro.coder.marketplace.ui.upload.UploadIntegratePackageMarketItemJob;
import io.toro.coder.marketplace.ui.upload.UploadIntegratePackageResultsDialog;
import io.toro.common.data.Page;
import io.toro.common.data.Pageable;
import io.toro.integrate.marketplace.LocalMarketplaceApi;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.Query;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.WorkspaceFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.ProgressProvider;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UploadTest {
  private static final String WIZARD = "Upload to TORO Marketplace";

  @TempDir
  Path dir;
  Path workspace;

  @BeforeEach
  void data() throws Exception {
    workspace = Ui.workspace(dir, "acme/core", "acme/up1", "acme/up2", "acme/up3", "acme/mx1", "acme/mx2", "zeta/core",
        "zeta/cx1", "zeta/cx2");
    // The id up3 is already taken in the catalogue, which makes any upload of up3 fail.
    item(Ui.catalogue(dir), "up3", "Taken", "INTEGRATE_PACKAGE", "PRIVATE", LocalDate.of(2024, 1, 1));
  }

  /**
   * The job manager is global, and one test installs a cancelling progress provider, so every test
   * removes it afterwards.
   */
  @AfterEach
  void noProgressProvider() {
    Job.getJobManager().setProgressProvider(null);
  }

  /** Opens the export wizard as the launcher does, on the selected workspace paths. */
  static void upload(List<String> selected, Ui.Steps steps) {
    Ui.host(() -> {
      Shell main = new Shell(DISPLAY);
      StructuredSelection selection = new StructuredSelection(
          selected.stream().map(path -> new WorkspaceFolder(new org.eclipse.core.runtime.Path(path))).toList());
      Ui.during(() -> Launcher.openUploadWizard(main, selection), () -> {
        shell(WIZARD);
        steps.run();
      });
    });
  }

  static Table packages() {
    return find(wizard().getShell(), Table.class, t -> true);
  }

  static List<String> checkedPackages() {
    return on(() -> Arrays.stream(packages().getItems()).filter(TableItem::getChecked).map(TableItem::getText)
        .toList());
  }

  static List<String> packageNames() {
    return on(() -> Arrays.stream(packages().getItems()).map(TableItem::getText).toList());
  }

  /**
   * The row is found by name. An unknown name gives -1, and getItem then throws.
   */
  static void checkPackage(String name) {
    int row = packageNames().indexOf(name);
    act(() -> Ui.toggle(packages(), row));
  }

  /** Finish runs the upload under a progress dialog, so it does not return until the upload ends. */
  static void finish() {
    Ui.fire(() -> click(button(wizard().getShell(), IDialogConstants.FINISH_LABEL)));
  }

  static boolean canFinish() {
    return on(() -> button(wizard().getShell(), IDialogConstants.FINISH_LABEL).isEnabled());
  }

  static List<Text> fields() {
    return on(() -> all(wizard().getShell(), Text.class).stream().filter(Text::isVisible).toList());
  }

  /**
   * Joins the non-empty label texts with spaces, then closes the summary so the next wait does not
   * find it.
   */
  static String summary(String title) {
    Shell summary = shell(title);
    String text = on(() -> String.join(" ", all(summary, Label.class).stream().map(Label::getText).filter(t -> !t.isEmpty()).toList()));
    act(summary::close);
    return text;
  }

  /**
   * Selecting /acme/up1, /acme/core, /zeta/cx1 and /acme/up2/code chooses acme and checks only
   * up1. Core is never listed, cx1 belongs to zeta, and a code folder does not count as its
   * package. The list is sorted by name. The first four fields of up1's page default to up1, up1,
   * 1.0.0-SNAPSHOT and up1. The text put in field 7 becomes the tags {first, second}, with
   * surrounding spaces and blank lines dropped, and the local API confirms this after the upload.
   */
  @Test
  void uploadsThePackagesAndTheTeamWorkspaceListsThem() {
    upload(List.of("/acme/up1", "/acme/core", "/zeta/cx1", "/acme/up2/code"), () -> {
      assertEquals("acme", on(() -> find(wizard().getShell(), Combo.class, c -> true).getText()));
      assertEquals(List.of("mx1", "mx2", "up1", "up2", "up3"), packageNames());
      assertEquals(List.of("up1"), checkedPackages());
      checkPackage("up2");
      press(IDialogConstants.NEXT_LABEL);
      assertEquals("up1 details", on(() -> wizard().getCurrentPage().getName()));
      assertEquals(List.of("up1", "up1", "1.0.0-SNAPSHOT", "up1"),
          fields().subList(0, 4).stream().map(t -> on(t::getText)).toList());
      act(() -> fields().get(7).setText(" first \n\n second "));
      press(IDialogConstants.NEXT_LABEL);
      assertEquals("up2 details", on(() -> wizard().getCurrentPage().getName()));
      act(() -> fields().get(0).setText("com.acme.up2"));
      finish();
      assertEquals("Successfully uploaded Integrate package(s) 'up1', 'up2' to TORO Marketplace.", summary("Success"));
    });
    MarketplaceDialogTest.open(new OpenTeamWorkspaceHandler(), "Team Workspace", () -> {
      Ui.waitUntil("the first results", () -> !rows().isEmpty());
      act(() -> MarketplaceDialogTest.search().setText("up"));
      waitForResults("Results 1 - 2");
      assertEquals(List.of("up1", "up2"), rows());
    });
    Page<MarketItem> up1 = new LocalMarketplaceApi("acme").searchItems(
        Query.builder().term("up1").visibility(Query.Visibility.PRIVATE).build(), Pageable.create(0, 5));
    assertEquals(Set.of("first", "second"), up1.getContent().get(0).tags());
  }

  /**
   * With nothing selected, the page shows an error and Finish stays disabled until a package is
   * checked. Switching to the second instance, zeta, lists cx1 and cx2 and drops the earlier
   * check. An empty workspace has no instance, so the page asks for one.
   */
  @Test
  void selectionPageMessagesAndInstanceChange() throws Exception {
    upload(List.of(), () -> {
      assertEquals("At least one Integrate package must be selected", message());
      assertFalse(canFinish());
      checkPackage("up2");
      assertNull(message());
      assertTrue(canFinish());
      act(() -> {
        Combo instances = find(wizard().getShell(), Combo.class, c -> true);
        instances.select(1);
        instances.notifyListeners(SWT.Selection, new Event());
      });
      assertEquals(List.of("cx1", "cx2"), packageNames());
      assertEquals("At least one Integrate package must be selected", message());
      assertFalse(canFinish());
    });
    Ui.workspace(dir.resolve("empty"));
    upload(List.of(), () -> {
      assertEquals("An Integrate instance must be selected", message());
      assertFalse(canFinish());
    });
  }

  /**
   * The message always names the first invalid field, in the order Id, Name, Version, Description,
   * Icon URL, Documentation URL and JavaDoc URL. For example, after JavaDoc gets "a b",
   * Documentation gets "%" and Icon gets " ". The message moves from JavaDoc to Documentation to
   * Icon, and fixing Icon brings back Documentation. Ids that start with a digit, contain ".." or
   * have a single segment are rejected, while "com.company.my-pkg" passes. The fields list is read
   * once, so each case index refers to the same Text.
   */
  @Test
  void detailsAreCheckedInFieldOrder() {
    upload(List.of("/acme/up1"), () -> {
      press(IDialogConstants.NEXT_LABEL);
      List<Text> fields = fields();
      String[][] cases = { { "0", "", "Marketplace Id cannot be blank" },
          { "0", "1ab", "Invalid Marketplace Id. Should be something like 'com.company.myPackage'" },
          { "0", "ab..c", "Invalid Marketplace Id. Should be something like 'com.company.myPackage'" },
          { "0", "a", "Invalid Marketplace Id. Should be something like 'com.company.myPackage'" },
          { "0", "com.company.my-pkg", null }, { "1", " ", "Extension Name cannot be blank" },
          { "2", "", "Extension Name cannot be blank" }, { "3", "", "Extension Name cannot be blank" },
          { "0", "", "Marketplace Id cannot be blank" }, { "0", "ab.c", "Extension Name cannot be blank" },
          { "1", "Name", "Version cannot be blank" }, { "2", "1", "Description cannot be blank" },
          { "3", "About", null }, { "6", "a b", "JavaDoc URL is not a valid URI" },
          { "5", "%", "Documentation URL is not a valid URI" }, { "4", " ", "Icon URL is not a valid URI" },
          { "4", "http://example.com/icon.png", "Documentation URL is not a valid URI" } };
      for (String[] step : cases) {
        act(() -> fields.get(Integer.parseInt(step[0])).setText(step[1]));
        assertEquals(step[2], message(), String.join(" ", step));
      }
    });
  }

  /**
   * mx2 is deleted only after the wizard has listed it, so its upload fails while mx1's succeeds.
   * The summary is then titled as a problem and names mx1.
   */
  @Test
  void aPackageTheInstanceLacksFailsAloneAndSuccessesAreNamed() {
    upload(List.of("/acme/mx1", "/acme/mx2"), () -> {
      Files.delete(workspace.resolve("acme/mx2/code"));
      Files.delete(workspace.resolve("acme/mx2"));
      finish();
      assertTrue(summary("Problem Occurred").contains("Successfully uploaded Integrate package(s) 'mx1' to TORO "
          + "Marketplace but failed to upload the other Integrate package(s)."));
    });
  }

  /**
   * up3's id is already in the catalogue, so the only package fails and the summary reports that
   * every upload failed.
   */
  @Test
  void whenAllFailTheSummaryIsAnError() {
    upload(List.of("/acme/up3"), () -> {
      finish();
      assertTrue(summary("Problem Occurred").contains("Failed to upload the Integrate package(s) to TORO Marketplace."));
    });
  }

  /**
   * The provider hands the upload job a monitor that cancels after the first unit of work, and
   * every other job gets a plain monitor. The zeta selection checks cx1 and cx2 but not core. The
   * test expects only cx1 to be uploaded, under a summary titled Canceled.
   */
  @Test
  void cancelledAfterAnUploadTheSummaryIsCanceled() {
    Job.getJobManager().setProgressProvider(new ProgressProvider() {
      @Override
      public IProgressMonitor createMonitor(Job job) {
        return !(job instanceof UploadIntegratePackageMarketItemJob) ? new NullProgressMonitor()
            : Ui.cancelledOnWork();
      }
    });
    upload(List.of("/zeta/cx1", "/zeta/cx2", "/zeta/core"), () -> {
      assertEquals(List.of("cx1", "cx2"), checkedPackages());
      finish();
      assertEquals("Successfully uploaded Integrate package(s) 'cx1' to TORO Marketplace.", summary("Canceled"));
    });
  }

  /**
   * A LinkedHashMap keeps the passed-in items in order, which the Name/Reason label assertion
   * depends on. Fine carries two local HTML URIs, which appear as link tooltips, and clicking a
   * link opens a browser window titled with its URI. Broken's status carries an
   * IllegalStateException. Its trace stays hidden until Show Details is clicked, the button then
   * reads Hide Details, and a second click hides the trace again.
   */
  @Test
  void resultsDialogOpensTheLinksAndTogglesTheTrace() throws Exception {
    URI market = Files.writeString(dir.resolve("market.html"), "<p>market</p>").toUri();
    URI details = Files.writeString(dir.resolve("details.html"), "<p>details</p>").toUri();
    MarketItem ok = new MarketItem("r.ok", "Fine", MarketItem.Type.INTEGRATE_PACKAGE, "1", "me", "d", null, null, null,
        Set.of(), Set.of(), null, 0, null, List.of(), market, details);
    Map<MarketItem, IStatus> results = new LinkedHashMap<>();
    results.put(ok, Status.OK_STATUS);
    results.put(MarketItem.builder().id("r.bad").name("Broken").build(),
        new Status(IStatus.ERROR, "test", "failed", new IllegalStateException("Id taken")));
    Ui.host(() -> Ui.during(
        () -> new UploadIntegratePackageResultsDialog(new Shell(DISPLAY), "Results", results).open(), () -> {
          Shell dialog = shell("Results");
          assertEquals(List.of("Name: Fine", "Name: Broken", "Reason: Id taken"), on(() -> all(dialog, Label.class)
              .stream().map(Label::getText).filter(t -> t.startsWith("Name") || t.startsWith("Reason")).toList()));
          List<Link> links = on(() -> all(dialog, Link.class));
          assertEquals(List.of(market.toString(), details.toString()),
              on(() -> links.stream().map(Link::getToolTipText).toList()));
          act(() -> links.forEach(Ui::click));
          for (URI link : List.of(market, details)) {
            Shell browser = shell(link.toString());
            on(() -> find(browser, Browser.class, b -> true));
          }
          Text trace = on(() -> find(dialog, Text.class, t -> true));
          Button toggle = on(() -> button(dialog, IDialogConstants.SHOW_DETAILS_LABEL));
          assertFalse(on(trace::isVisible));
          act(() -> click(toggle));
          assertTrue(on(trace::isVisible));
          assertTrue(on(trace::getText).startsWith("java.lang.IllegalStateException: Id taken"));
          assertEquals(IDialogConstants.HIDE_DETAILS_LABEL, on(toggle::getText));
          act(() -> click(toggle));
          assertFalse(on(trace::isVisible));
        }));
  }
}
