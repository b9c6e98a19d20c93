// Stand-in for the IDE host: a window over the workspace, with a menu that runs the plug-in's handlers and wizard.
package io.toro.coder.launcher;

import io.toro.coder.marketplace.ui.install.OpenMarketplaceHandler;
import io.toro.coder.marketplace.ui.install.OpenTeamWorkspaceHandler;
import io.toro.coder.marketplace.ui.upload.UploadIntegratePackageWizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceFolder;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public final class Launcher {

  private Launcher() {
  }

  public static void main(String[] args) {
    Display display = new Display();
    Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
      Shell shell = new Shell(display);
      shell.setText("Workspace");
      shell.setLayout(new FillLayout());
      TableViewer resources = new TableViewer(shell, SWT.MULTI | SWT.BORDER);
      resources.setContentProvider(ArrayContentProvider.getInstance());
      resources.setLabelProvider(LabelProvider.createTextProvider(resource -> resource.toString()));
      resources.setInput(resources());
      Menu bar = new Menu(shell, SWT.BAR);
      MenuItem cascade = new MenuItem(bar, SWT.CASCADE);
      cascade.setText("&Marketplace");
      Menu menu = new Menu(shell, SWT.DROP_DOWN);
      cascade.setMenu(menu);
      addItem(menu, "Marketplace...", () -> execute(new OpenMarketplaceHandler(), shell), resources);
      addItem(menu, "Team Workspace...", () -> execute(new OpenTeamWorkspaceHandler(), shell), resources);
      addItem(menu, "Upload to Marketplace...", () -> openUploadWizard(shell, resources.getStructuredSelection()),
          resources);
      shell.setMenuBar(bar);
      shell.setSize(640, 420);
      shell.open();
      while (!shell.isDisposed()) {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    });
    display.dispose();
  }

  /** The list shows the workspace again after each entry, which may have changed it. */
  private static void addItem(Menu menu, String text, Runnable action, TableViewer resources) {
    MenuItem item = new MenuItem(menu, SWT.PUSH);
    item.setText(text);
    item.addListener(SWT.Selection, event -> {
      action.run();
      resources.setInput(resources());
    });
  }

  /** Runs a command handler as the IDE does: the event's application context holds the active shell. */
  public static void execute(AbstractHandler handler, Shell shell) {
    // Unlike the Eclipse workbench, whose handler service passes the Command into the event and
    // fills the application context with many variables such as the current selection and active
    // part, this gives a null command, no parameters, and only the shell, as the default variable
    // and as activeShell; a handler that reads any other variable gets null, since the context has
    // no parent.
    EvaluationContext context = new EvaluationContext(null, shell);
    context.addVariable("activeShell", shell);
    try {
      handler.execute(new ExecutionEvent(null, Map.of(), null, context));
    } catch (ExecutionException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Opens the export wizard as the IDE does: inited with the workbench's selection, in a wizard dialog. */
  public static void openUploadWizard(Shell shell, IStructuredSelection selection) {
    UploadIntegratePackageWizard wizard = new UploadIntegratePackageWizard();
    wizard.init(PlatformUI.getWorkbench(), selection);
    new WizardDialog(shell, wizard).open();
  }

  /** Every folder of the workspace, each after its parent. */
  private static List<IResource> resources() {
    List<IResource> all = new ArrayList<>();
    addAll(WorkspaceFolder.projects(), all);
    return all;
  }

  private static void addAll(List<IResource> resources, List<IResource> all) {
    resources.forEach(resource -> {
      all.add(resource);
      addAll(resource.members(), all);
    });
  }
}
