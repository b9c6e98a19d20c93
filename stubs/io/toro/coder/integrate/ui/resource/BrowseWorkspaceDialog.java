// Stand-in for the IDE's workspace browser (io.toro.coder.integrate.ui.resource): picks a folder of the workspace.
package io.toro.coder.integrate.ui.resource;

import io.toro.coder.filesystem.resources.CoderResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceFolder;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class BrowseWorkspaceDialog extends Dialog {
  private final List<ViewerFilter> filters = new ArrayList<>();
  private boolean codeFolderOnly;
  private boolean packageCreationEnabled;
  private TreeViewer tree;
  private String selectedResourcePath;

  public BrowseWorkspaceDialog(Shell parentShell) {
    super(parentShell);
  }

  public void addFilter(ViewerFilter filter) {
    filters.add(filter);
  }

  /** Shows only the code folders of the packages, and lets only them and their folders be chosen. */
  public void setCodeFolderOnly(boolean codeFolderOnly) {
    this.codeFolderOnly = codeFolderOnly;
  }

  /** Offers a button that makes a new package, with its code folder, in the selected project. */
  public void setPackageCreationEnabled(boolean packageCreationEnabled) {
    this.packageCreationEnabled = packageCreationEnabled;
  }

  /** The workspace path of the folder chosen with OK, such as /instance/package/code/apis. */
  public Optional<String> getSelectedResourcePath() {
    return Optional.ofNullable(selectedResourcePath);
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText("Browse Workspace");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    tree = new TreeViewer(area, SWT.BORDER | SWT.SINGLE);
    GridDataFactory.fillDefaults().grab(true, true).hint(400, 300).applyTo(tree.getControl());
    tree.setContentProvider(new ITreeContentProvider() {
      @Override
      public Object[] getElements(Object input) {
        return WorkspaceFolder.projects().toArray();
      }

      @Override
      public Object[] getChildren(Object parentElement) {
        return ((IResource) parentElement).members().toArray();
      }

      @Override
      public Object getParent(Object element) {
        return null;
      }

      @Override
      public boolean hasChildren(Object element) {
        return !((IResource) element).members().isEmpty();
      }
    });
    tree.setLabelProvider(LabelProvider.createTextProvider(element -> ((IResource) element).getName()));
    if (codeFolderOnly) {
      filters.add(new ViewerFilter() {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
          IPath path = ((IResource) element).getFullPath();
          return path.segmentCount() < 3 || isInCode(path);
        }
      });
    }
    tree.setFilters(filters.toArray(ViewerFilter[]::new));
    tree.setInput(WorkspaceFolder.root());
    tree.addSelectionChangedListener(event -> getButton(IDialogConstants.OK_ID).setEnabled(isChoosable(selected())));
    if (packageCreationEnabled) {
      Button newPackage = new Button(area, SWT.PUSH);
      newPackage.setText("New Package...");
      newPackage.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> createPackage()));
    }
    return area;
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    getButton(IDialogConstants.OK_ID).setEnabled(false);
  }

  private IResource selected() {
    return (IResource) tree.getStructuredSelection().getFirstElement();
  }

  private boolean isChoosable(IResource resource) {
    return resource != null && (!codeFolderOnly || isInCode(resource.getFullPath()));
  }

  /** A package's code folder or a folder inside it. */
  private static boolean isInCode(IPath path) {
    return CoderResourceUtil.isCodePath(path) || CoderResourceUtil.isCodePackageFolderPath(path);
  }

  private void createPackage() {
    IResource resource = selected();
    if (resource == null) {
      return;
    }
    InputDialog input = new InputDialog(getShell(), "New Package", "Name of the new package:", "",
        name -> name.isBlank() || name.contains("/") ? "Enter a package name" : null);
    if (input.open() == Window.OK) {
      File code = resource.getProject().getLocation().append(input.getValue()).append("code").toFile();
      code.mkdirs();
      tree.refresh();
      tree.setSelection(new StructuredSelection(
          new WorkspaceFolder(resource.getProject().getFullPath().append(input.getValue()).append("code"))), true);
    }
  }

  @Override
  protected void okPressed() {
    selectedResourcePath = selected().getFullPath().toString();
    super.okPressed();
  }
}
