/*
 * Lets tests drive the real UI as a user would. The UI runs on SWT's display thread, and test
 * steps run on a worker thread that crosses to it through on, act and fire. host sets up the
 * data-binding realm and disposes every shell afterwards. during opens a blocking window and pumps
 * events until the steps end. The finders walk the widget tree, and waitUntil polls on the UI
 * thread with a timeout. It also writes the file-based workspace and catalogue and points system
 * properties at them.
 */
package io.toro.coder.marketplace.ui;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/** Drives the UI as a user would, inside the realm the host sets up, on a workspace and catalogue it writes. */
final class Ui {
  /**
   * Display.getDefault binds the display to the thread that first asks for it. That thread becomes
   * the UI thread, and every widget call must happen on it.
   */
  static final Display DISPLAY = Display.getDefault();

  private Ui() {
  }

  /**
   * Like Runnable, but it may throw checked exceptions.
   */
  interface Steps {
    void run() throws Exception;
  }

  /** Runs the test as the launcher runs the program: in the display's realm, with a main window. */
  static void host(Steps test) {
    AtomicReference<Throwable> failure = new AtomicReference<>();
    Realm.runWithDefault(DisplayRealm.getRealm(DISPLAY), () -> {
      try {
        test.run();
      } catch (Throwable e) {
        failure.set(e);
      }
    });
    for (Shell shell : DISPLAY.getShells()) {
      shell.dispose();
    }
    rethrow(failure.get());
  }

  /**
   * Opens what the opener opens (and blocks on) on the UI thread, while the steps run on a thread of their own; then
   * closes every window the opener left open. Steps reach widgets through on, act and fire.
   */
  static void during(Steps opener, Steps steps) throws Exception {
    // The shells open before the steps start are recorded so the finally block closes only the
    // windows opened after them.
    Shell[] before = DISPLAY.getShells();
    AtomicReference<Throwable> failure = new AtomicReference<>();
    AtomicBoolean done = new AtomicBoolean();
    // The worker must start before opener.run, because the opener usually blocks the UI thread in
    // its own event loop until its window closes.
    new Thread(() -> {
      try {
        steps.run();
      } catch (Throwable e) {
        failure.set(e);
      } finally {
        // Set on the UI thread, so the loop below sees it before it can sleep again.
        DISPLAY.syncExec(() -> {
          closeAllBut(before);
          done.set(true);
        });
      }
    }).start();
    opener.run();
    // Once the opener returns, the loop keeps dispatching events so that syncExec calls from a
    // still-running worker are served.
    while (!done.get()) {
      if (!DISPLAY.readAndDispatch()) {
        DISPLAY.sleep();
      }
    }
    rethrow(failure.get());
  }

  /**
   * Pending events are drained first, and shells are then closed from the end of the list. A shell
   * may already be disposed by the time it is reached if closing an earlier one took it down.
   */
  private static void closeAllBut(Shell[] keep) {
    while (DISPLAY.readAndDispatch()) {
      // lets the pending updates of the open windows run before they close
    }
    List<Shell> shells = new ArrayList<>(Arrays.asList(DISPLAY.getShells()));
    shells.removeAll(Arrays.asList(keep));
    for (int i = shells.size() - 1; i >= 0; i--) {
      if (!shells.get(i).isDisposed()) {
        shells.get(i).close();
      }
    }
  }

  /**
   * Errors are rethrown unchanged, including the AssertionErrors from asserts, so the test shows
   * their own message. Any other throwable is wrapped in an AssertionError, and null does nothing.
   */
  private static void rethrow(Throwable failure) {
    if (failure instanceof Error) {
      throw (Error) failure;
    }
    if (failure != null) {
      throw new AssertionError(failure);
    }
  }

  /** Runs on the UI thread and waits for the result. */
  static <T> T on(Callable<T> call) {
    AtomicReference<T> result = new AtomicReference<>();
    AtomicReference<Throwable> failure = new AtomicReference<>();
    DISPLAY.syncExec(() -> {
      try {
        result.set(call.call());
      } catch (Throwable e) {
        failure.set(e);
      }
    });
    rethrow(failure.get());
    return result.get();
  }

  static void act(Steps action) {
    on(() -> {
      action.run();
      return null;
    });
  }

  /** Runs on the UI thread without waiting, for an action that opens a window and blocks until it closes. */
  static void fire(Runnable action) {
    DISPLAY.asyncExec(action);
  }

  /**
   * Checks the condition on the UI thread every 50 ms and fails after 20 seconds. For example, a
   * condition that first holds on its third check returns after about 100 ms.
   */
  static void waitUntil(String what, Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + 20_000;
    while (!on(condition)) {
      if (System.currentTimeMillis() > end) {
        fail("Timed out waiting for " + what);
      }
      pause(50);
    }
  }

  static void pause(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Restores the interrupt flag that Thread.sleep clears when it throws.
      Thread.currentThread().interrupt();
    }
  }

  /** Waits for the window with the title, and gives the last one opened. */
  static Shell shell(String title) {
    AtomicReference<Shell> found = new AtomicReference<>();
    waitUntil("a window titled " + title, () -> {
      // Only visible, undisposed shells count, and reduce keeps the last match in the display's
      // list.
      Arrays.stream(DISPLAY.getShells()).filter(s -> !s.isDisposed() && s.isVisible() && title.equals(s.getText()))
          .reduce((first, last) -> last).ifPresent(found::set);
      return found.get() != null;
    });
    return found.get();
  }

  /** The wizard dialog that is open. */
  static WizardDialog wizard() {
    AtomicReference<Shell> found = new AtomicReference<>();
    waitUntil("a wizard", () -> {
      Arrays.stream(DISPLAY.getShells()).filter(s -> !s.isDisposed() && s.getData() instanceof WizardDialog)
          .findFirst().ifPresent(found::set);
      return found.get() != null;
    });
    return (WizardDialog) on(found.get()::getData);
  }

  static void press(String label) {
    act(() -> click(button(wizard().getShell(), label)));
  }

  /**
   * Returns null when the current page has no error.
   */
  static String message() {
    return on(() -> wizard().getCurrentPage().getErrorMessage());
  }

  /**
   * Depth-first, with each control listed before its descendants. Hidden controls are included,
   * but the root itself is not.
   */
  static <T extends Control> List<T> all(Composite root, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Control child : root.getChildren()) {
      if (type.isInstance(child)) {
        found.add(type.cast(child));
      }
      if (child instanceof Composite) {
        found.addAll(all((Composite) child, type));
      }
    }
    return found;
  }

  /**
   * Returns the first match in the order given by all, or throws an AssertionError when nothing
   * matches.
   */
  static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> which) {
    return all(root, type).stream().filter(which).findFirst()
        .orElseThrow(() -> new AssertionError("No such " + type.getSimpleName()));
  }

  static Button button(Composite root, String text) {
    return find(root, Button.class, b -> text.equals(b.getText()));
  }

  /**
   * Sending Selection alone does not change a check box, so its state is flipped first, as a real
   * click does. Other widgets, such as tool items and links, only receive the event.
   */
  static void click(Widget widget) {
    if (widget instanceof Button && (widget.getStyle() & SWT.CHECK) != 0) {
      ((Button) widget).setSelection(!((Button) widget).getSelection());
    }
    widget.notifyListeners(SWT.Selection, new Event());
  }

  /** A monitor that is cancelled as soon as a unit of work is done. */
  static NullProgressMonitor cancelledOnWork() {
    return new NullProgressMonitor() {
      @Override
      public void worked(int work) {
        setCanceled(true);
      }
    };
  }

  /** Checks or unchecks the row as a click on its box does. */
  static void toggle(Table table, int row) {
    TableItem item = table.getItem(row);
    item.setChecked(!item.getChecked());
    Event event = new Event();
    event.item = item;
    event.detail = SWT.CHECK;
    table.notifyListeners(SWT.Selection, event);
  }

  /** A workspace of instance/package folders, each package with its code folder. */
  static Path workspace(Path root, String... packages) throws IOException {
    Path workspace = Files.createDirectories(root.resolve("workspace"));
    for (String instancePackage : packages) {
      Files.createDirectories(workspace.resolve(instancePackage).resolve("code"));
    }
    System.setProperty("coder.workspace", workspace.toString());
    return workspace;
  }

  static Path catalogue(Path root) throws IOException {
    Path catalogue = Files.createDirectories(root.resolve("catalogue"));
    System.setProperty("marketplace.catalogue", catalogue.toString());
    return catalogue;
  }

  /** Writes an item file; extra holds further lines, such as dependencies=... */
  static void item(Path catalogue, String id, String name, String type, String visibility, LocalDate published,
      String... extra) throws IOException {
    Files.writeString(catalogue.resolve(id + ".properties"), String.join("\n", "id=" + id, "name=" + name,
        "type=" + type, "version=1.0", "author=Tester", "description=About " + name, "downloadCount=7",
        "publishDate=" + published, "visibility=" + visibility, String.join("\n", extra)));
  }
}
