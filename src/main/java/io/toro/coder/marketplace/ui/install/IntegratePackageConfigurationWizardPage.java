/*
 * Configuration page for Martini package items. It has a checkbox for replacing an existing
 * package and, only when the item has dependencies, a second checkbox for installing them.
 * Selection events write straight into two fields, which getInstallConfig passes on.
 */
package io.toro.coder.marketplace.ui.install;

import io.toro.coder.xtend.common.ui.control.Controls;
import io.toro.marketplace.InstallConfig;
import io.toro.marketplace.MartiniPackageInstallConfig;
import io.toro.marketplace.core.market.MarketItem;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures;

@SuppressWarnings("all")
public class IntegratePackageConfigurationWizardPage extends AbstractMarketItemConfigurationWizardPage {
	private boolean replaceExisting;
	
	private boolean installDependencies;
	
	public IntegratePackageConfigurationWizardPage(final MarketItem marketItem) {
		super(marketItem);
		this.setShowInstallAsNewPackage(false);
		// Two columns pair each label with its checkbox, and the install-as-new-package row stays
		// hidden.
		this.setNumColumns(2);
	}
	
	protected void createPageControls(final Composite page) {
		final Procedures.Procedure1<Composite> _function = (Composite it) -> {
			Controls.newLabel(it, "Replace Existing:");
			final Procedures.Procedure1<Button> _function_1 = (Button it_1) -> {
				final Procedures.Procedure1<SelectionEvent> _function_2 = (SelectionEvent event) -> {
					boolean _isSelected = Controls.isSelected(event);
					this.replaceExisting = _isSelected;
				};
				Controls.onSelection(it_1, _function_2);
			};
			// operator_doubleArrow applies the lambda to the new checkbox, which attaches the
			// selection listener.
			ObjectExtensions.<Button>operator_doubleArrow(Controls.newCheckButton(it), _function_1);
			boolean _isEmpty = this.marketItem.dependencies().isEmpty();
			// Without dependencies the second row is never built and installDependencies stays
			// false.
			if (_isEmpty) {
				return;
			}
			// Dependencies are installed by default, and the checkbox starts selected to match.
			this.installDependencies = true;
			Controls.newLabel(it, "Install Dependencies:");
			final Procedures.Procedure1<Button> _function_2 = (Button it_1) -> {
				it_1.setSelection(this.installDependencies);
				final Procedures.Procedure1<SelectionEvent> _function_3 = (SelectionEvent event) -> {
					boolean _isSelected = Controls.isSelected(event);
					this.installDependencies = _isSelected;
				};
				Controls.onSelection(it_1, _function_3);
			};
			Controls.newCheckButton(it, _function_2);
		};
		ObjectExtensions.<Composite>operator_doubleArrow(page, _function);
	}
	
	public InstallConfig getInstallConfig() {
		return MartiniPackageInstallConfig.create(this.installDependencies, this.replaceExisting);
	}
}
