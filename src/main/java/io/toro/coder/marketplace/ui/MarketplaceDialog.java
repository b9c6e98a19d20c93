/*
 * Shows a dialog where the user checks market items and starts installing them on an Integrate
 * instance. The visibility given at construction picks the title image, window title and heading:
 * PUBLIC gets the marketplace texts, and any other value gets the team workspace ones.
 * createDialogArea builds the MarketplaceViewer, which the Install button's enablement and
 * okPressed then read. Install opens InstallMarketplaceItemWizard on the checked items, and only a
 * wizard that ends with OK starts an InstallMarketItemJob and closes this dialog.
 */
package io.toro.coder.marketplace.ui;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.job.CoderJobRunner;
import io.toro.coder.marketplace.ui.install.InstallMarketItemJob;
import io.toro.coder.marketplace.ui.install.InstallMarketplaceItemWizard;
import io.toro.coder.messages.Messages;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.xtend.common.ui.control.Controls;
import io.toro.marketplace.InstallConfig;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.Query;

import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.sideeffect.ISideEffect;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

public class MarketplaceDialog extends TitleAreaDialog {

  /**
   * Compared with Objects.equal, so a null visibility falls into the team workspace branch rather
   * than failing.
   */
  private final Query.Visibility visibility;
  private final IntegrateInstanceManager integrateInstanceManager;

  /**
   * Set only inside createDialogArea, and null until the dialog contents are created.
   */
  private MarketplaceViewer marketplaceViewer;

  public MarketplaceDialog(Shell parentShell, Query.Visibility visibility,
      IntegrateInstanceManager integrateInstanceManager) {
    super(parentShell);
    this.visibility = visibility;
    this.integrateInstanceManager = integrateInstanceManager;
    Image titleImage = null;
    if (Objects.equal(this.visibility, Query.Visibility.PUBLIC)) {
      titleImage = CoderUIPlugin.toImage("marketplace_wizard"); //$NON-NLS-1$
    } else {
      titleImage = CoderUIPlugin.toImage("team_workspace_wizard"); //$NON-NLS-1$
    }
    this.setTitleImage(titleImage);
    this.setHelpAvailable(false);
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    String shellTitle = null;
    if (Objects.equal(this.visibility, Query.Visibility.PUBLIC)) {
      shellTitle = MarketplaceMessages.marketplace();
    } else {
      shellTitle = MarketplaceMessages.teamWorkspace();
    }
    newShell.setText(shellTitle);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Control dialogArea = super.createDialogArea(parent);
    return ObjectExtensions.<Composite>operator_doubleArrow(
      ((Composite) dialogArea), 
      (Composite it) -> {
        final Procedures.Procedure1<Composite> _function = (Composite content) -> {
          Controls.defaultGridLayout(content, 1);
          Controls.grabBoth(Controls.fillGridData(content));
          final Procedures.Procedure1<MarketplaceViewer> _function_1 = (MarketplaceViewer viewer) -> {
            Controls.grabBoth(Controls.fillGridData(viewer.getControl()));
          };
          // Stored here so the button bar and okPressed can read the checked items. JFace creates
          // the dialog area before the button bar, so this field is set by the time
          // createButtonsForButtonBar runs.
          this.marketplaceViewer = MarketplaceViewer.newMarketplaceViewer(content, this.visibility, this.integrateInstanceManager, _function_1);
        };
        Controls.newComposite(it, _function);
        String _switchResult = null;
        if (Objects.equal(this.visibility, Query.Visibility.PUBLIC)) {
          _switchResult = MarketplaceMessages.searchMarketplace();
        } else {
          _switchResult = MarketplaceMessages.searchTeamWorkspace();
        }
        this.setTitle(_switchResult);
        this.setMessage(MarketplaceMessages.selectItems());
      });
  }

  protected void createButtonsForButtonBar(Composite parent) {
    Button installButton = this.createButton(parent, IDialogConstants.OK_ID, Messages.install(), true);
    // The side effect runs once on creation and again when the observable values it reads change.
    // It keeps Install enabled only while at least one item is checked, so an empty selection
    // disables it.
    ObjectExtensions.<Button>operator_doubleArrow(installButton, ((Procedures.Procedure1<Button>) (Button it) -> {
      final Runnable _function = () -> {
        it.setEnabled((!this.marketplaceViewer.getCheckedMarketItems().isEmpty()));
      };
      ISideEffect.create(Controls.guard(it, _function));
    }));
    // Cancel is labelled Close and is not the default button, so Enter triggers Install.
    this.createButton(parent, IDialogConstants.CANCEL_ID, Messages.close(), false);
  }

  @Override
  protected void okPressed() {
    IntegrateInstance _xblockexpression = null;
    {
      // The instance is looked up by the name the viewer holds. A name with no match leaves
      // integrateInstance null.
      String _integrateInstanceName = this.marketplaceViewer.getIntegrateInstanceName();
      _xblockexpression = this.integrateInstanceManager.getIntegrateInstanceStore()
          .getInstanceByName(_integrateInstanceName).orElse(null);
    }
    final IntegrateInstance integrateInstance = _xblockexpression;
    // Copied into an immutable list so the wizard and the install job work on the selection as it
    // was when Install was pressed, even if the viewer's checks change later.
    final List<MarketItem> marketItems = ImmutableList.<MarketItem>copyOf(this.marketplaceViewer.getCheckedMarketItems());
    InstallMarketplaceItemWizard wizard = new InstallMarketplaceItemWizard(marketItems, integrateInstance, this.visibility);
    Shell _shell = this.getShell();
    WizardDialog dialog = new WizardDialog(_shell, wizard);
    dialog.setHelpAvailable(false);
    // init runs before open, which gives the wizard the workbench and an empty selection before
    // its dialog is shown.
    wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
    int _open = dialog.open();
    boolean _equals = (_open == IDialogConstants.OK_ID);
    // Cancelling the wizard leaves the marketplace dialog open with its checks intact.
    if (_equals) {
      CoderJobRunner runner = CoderJobRunner.getInstance();
      String _installingItems = MarketplaceMessages.installingItems(marketItems.size());
      Map<MarketItem, InstallConfig> _installConfigurations = wizard.getInstallConfigurations();
      String _name = integrateInstance.getName();
      // The job receives the per-item install settings the wizard collected, keyed by market item,
      // and the instance name rather than the instance itself.
      InstallMarketItemJob job = new InstallMarketItemJob(marketItems, _installConfigurations, this.integrateInstanceManager, _name);
      runner.runJob(_installingItems, job, false);
      super.okPressed();
    }
  }

  /**
   * Fixed starting size of 800 by 500 pixels, which isResizable lets the user change.
   */
  protected Point getInitialSize() {
    return new Point(800, 500);
  }

  protected boolean isResizable() {
    return true;
  }
}
