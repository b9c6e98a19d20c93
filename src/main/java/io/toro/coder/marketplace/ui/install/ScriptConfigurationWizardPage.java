/*
 * Asks where a market item script should be installed, offering the integrate packages of the
 * wizard's integrate instance in a read-only combo. Building the controls fills the combo,
 * preselects its first entry and validates. Every selection change revalidates. getInstallConfig
 * turns the chosen package name into a ScriptInstallConfig. The install-as-new-package option is
 * hidden, so the combo selection normally decides the destination.
 */
package io.toro.coder.marketplace.ui.install;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.marketplace.InstallConfig;
import io.toro.marketplace.ScriptInstallConfig;
import io.toro.marketplace.core.market.MarketItem;

import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ScriptConfigurationWizardPage extends AbstractMarketItemConfigurationWizardPage {

	private ComboViewer locationCombo;

	protected ScriptConfigurationWizardPage(final MarketItem marketItem) {
		super(marketItem);
		this.setDescription("Select a location");
		this.setShowInstallAsNewPackage(false);
		// Two columns hold the Location label and the combo side by side.
		this.setNumColumns(2);
	}

	@Override
	protected void createPageControls(final Composite page) {
		final LabelBuilder _newLabel = LabelBuilder.newLabel(page, "Location:");
		_newLabel.build();
		// Read-only, so the user can only pick a listed package and cannot type a name.
		final ComboViewer _comboViewer = new ComboViewer(page, SWT.READ_ONLY);
		this.locationCombo = _comboViewer;
		GridDataFactory.fillDefaults().grab(true, false).applyTo(this.locationCombo.getControl());
		this.locationCombo.addSelectionChangedListener((final SelectionChangedEvent e) -> {
			this.validate();
		});
		this.locationCombo.setContentProvider(ArrayContentProvider.getInstance());
		final LabelProvider _labelProvider = new LabelProvider() {
			@Override
			public String getText(final Object element) {
				// The elements are the IFolder objects from the package list, shown by their name.
				return ((IResource) element).getName();
			}
		};
		this.locationCombo.setLabelProvider(_labelProvider);
		// the "core" package is never offered as a location
		final ViewerFilter _function = new ViewerFilter() {
			@Override
			public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
				return !((IResource) element).getName().equals("core");
			}
		};
		this.locationCombo.setFilters(_function);
		// Without an integrate instance the combo gets no input and stays empty, which validate
		// then reports as an error.
		this.getCoderWizard().getIntegrateInstance().ifPresent((final IntegrateInstance instance) -> {
			final List<IFolder> packages = CoderResourceUtil.getIntegratePackages(instance.getName());
			this.locationCombo.setInput(packages);
			// The item count is read after setInput and the filter, so if "core" is the only
			// package the count is 0.
			boolean _isEmpty = this.locationCombo.getCombo().getItemCount() == 0;
			boolean _not = !_isEmpty;
			// The first package offered is preselected. When none is offered, the selection stays
			// empty.
			if (_not) {
				this.locationCombo.setSelection(new StructuredSelection(this.locationCombo.getElementAt(0)));
			}
		});
		// Validating once here lets the page start with an error message when nothing could be
		// preselected.
		this.validate();
	}

	protected void setFocus() {
		final Display _display = this.getContainer().getShell().getDisplay();
		final Runnable _function = () -> {
			this.locationCombo.getCombo().setFocus();
		};
		// asyncExec defers the focus request until the display's event loop runs it, after the
		// current UI work.
		_display.asyncExec(_function);
	}

	@Override
	public InstallConfig getInstallConfig() {
		// An empty package name is passed on when installing as a new package or when the
		// selection holds no resource.
		String destinationPackage = "";
		boolean _isInstallAsNewPackage = this.isInstallAsNewPackage();
		boolean _not = !_isInstallAsNewPackage;
		if (_not) {
			final IStructuredSelection selection = this.locationCombo.getStructuredSelection();
			final Object firstElement = selection.getFirstElement();
			if ((firstElement instanceof IResource)) {
				destinationPackage = ((IResource) firstElement).getName();
			}
		}
		return ScriptInstallConfig.create(destinationPackage);
	}

	@Override
	protected void validate() {
		// The previous message is cleared first, so a corrected selection removes an earlier
		// error.
		this.setErrorMessage(null);
		boolean _isEmpty = this.locationCombo.getSelection().isEmpty();
		if (_isEmpty) {
			this.setErrorMessage("Location must be selected");
		}
	}
}
