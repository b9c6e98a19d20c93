/*
 * Base wizard page for configuring one market item before installation. createPage builds a grid
 * that can hold an "Install as New Package" checkbox row, then passes the same grid to the
 * subclass's createPageControls. Subclasses set the column count and whether that row is shown in
 * their constructors, because createPage reads both when it runs. Each subclass returns the item's
 * settings through getInstallConfig. The checkbox and selectWorkspaceLocation give subclasses two
 * shared inputs: whether to install as a new package, and a workspace path picked in a dialog.
 */
package io.toro.coder.marketplace.ui.install;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.integrate.ui.resource.BrowseWorkspaceDialog;
import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.CompositeBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.util.GridUtil;
import io.toro.coder.ui.wizard.AbstractCoderWizardPage;
import io.toro.marketplace.InstallConfig;
import io.toro.marketplace.core.market.MarketItem;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public abstract class AbstractMarketItemConfigurationWizardPage extends AbstractCoderWizardPage {
	/**
	 * Column count for the page grid; it stays 0 unless a subclass calls setNumColumns before
	 * createPage.
	 */
	private int numColumns;
	/**
	 * Read once in createPage, so changing it after the page is built does not show or hide the
	 * row.
	 */
	private boolean showInstallAsNewPackage;
	
	private Button installAsPackageBtn;
	
	protected MarketItem marketItem;
	
	protected AbstractMarketItemConfigurationWizardPage(MarketItem marketItem) {
		super("Configure " + marketItem.name(), "Configure " + marketItem.name(), null);
		this.marketItem = marketItem;
	}
	
	@Override
	protected Composite createPage(Composite composite) {
		Composite page = CompositeBuilder.newComposite(composite, SWT.NONE)
			.layout(GridLayoutFactory.fillDefaults()
				.numColumns(getNumColumns())
				.create())
			.build();
		
		final Label installAsPackageLbl = LabelBuilder.newLabel(page, "Install as New Package:")
			.toolTipText("Install the item as a new Martini Package")
			.layoutData(GridDataFactory.swtDefaults()
				.create())
			.build();
		
		installAsPackageBtn = ButtonBuilder.newButton(page, SWT.CHECK)
			.selectionListener((SelectionEvent e) -> validate())
			.layoutData(GridDataFactory.swtDefaults()
				.span(Math.max(1, getNumColumns() - 1), 1)
				.create())
			.build();
		
		// Label and checkbox get the same exclusion, so the row is hidden or shown as a whole.
		GridUtil.setExcluded(installAsPackageLbl, !showInstallAsNewPackage);
		GridUtil.setExcluded(installAsPackageBtn, !showInstallAsNewPackage);
		
		createPageControls(page);
		
		return page;
	}
	
	protected int getNumColumns() {
		return this.numColumns;
	}
	
	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
	}
	
	protected abstract void createPageControls(Composite page);
	
	/**
	 * Reads the checkbox widget directly, so this is only valid after createPage has built it. A
	 * hidden row leaves the checkbox unchecked, and the result is then false.
	 */
	protected boolean isInstallAsNewPackage() {
		return installAsPackageBtn.getSelection();
	}
	
	public void setShowInstallAsNewPackage(boolean showInstallAsNewPackage) {
		this.showInstallAsNewPackage = showInstallAsNewPackage;
	}
	
	public MarketItem getMarketItem() {
		return this.marketItem;
	}
	
	public abstract InstallConfig getInstallConfig();
	
	/**
	 * Hook run on every checkbox change. It does nothing here, so pages without validation need
	 * not override it.
	 */
	protected void validate() {
		
	}
	
	/**
	 * Opens a workspace browser limited to code folders, with package creation allowed. It returns
	 * the chosen path, or empty when the dialog is cancelled. When limitToSelectedInstance is set
	 * and the wizard has an instance, the filter hides integrate instance projects whose name
	 * differs from that instance; every other element stays visible.
	 */
	protected Optional<String> selectWorkspaceLocation(boolean limitToSelectedInstance) {
		BrowseWorkspaceDialog dlg = new BrowseWorkspaceDialog(getShell());
		if (limitToSelectedInstance) {
			getCoderWizard().getIntegrateInstance().ifPresent(instance -> dlg.addFilter(new ViewerFilter() {
				@Override
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					if (element instanceof IResource) {
						IResource resource = (IResource) element;
						if (CoderResourceUtil.isIntegrateInstanceProject(resource)) {
							if (!Objects.equals(instance.getName(), resource.getName())) {
								return false;
							}
						}
					}
					return true;
				}
			}));
		}
		dlg.setCodeFolderOnly(true);
		dlg.setPackageCreationEnabled(true);
		if (dlg.open() == Window.OK) {
			return dlg.getSelectedResourcePath();
		}
		return Optional.empty();
	}

}
