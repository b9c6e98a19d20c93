/*
 * Configuration page for API schema items. The user either installs the item as a new package or
 * gives a workspace location, typed in or picked with Browse. validate enables the location row
 * only when the item is not installed as a new package, and it reports a location that is blank or
 * outside a code folder. getInstallConfig reads the same state to build a package name and a
 * destination path.
 */
package io.toro.coder.marketplace.ui.install;

import io.toro.coder.filesystem.resources.CoderResourceUtil;
import io.toro.coder.ui.control.builder.ButtonBuilder;
import io.toro.coder.ui.control.builder.LabelBuilder;
import io.toro.coder.ui.control.builder.TextBuilder;
import io.toro.marketplace.ApiSchemaInstallConfig;
import io.toro.marketplace.InstallConfig;
import io.toro.marketplace.core.market.MarketItem;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
public class ApiSchemaConfigurationWizardPage extends AbstractMarketItemConfigurationWizardPage {
	
	private Label locationLbl;
	private Text locationText;
	private Button browseBtn;
	
	protected ApiSchemaConfigurationWizardPage(MarketItem marketItem) {
		super(marketItem);
		setDescription("Enter a location");
		setShowInstallAsNewPackage(true);
		// Three columns fit the label, text field and Browse button on one row; the shared
		// checkbox then spans two.
		setNumColumns(3);
	}
	
	@Override
	protected void createPageControls(Composite page) {
		locationLbl = LabelBuilder.newLabel(page, "Location:")
			.build();
		locationText = TextBuilder.newText(page, SWT.BORDER)
			.modifyListener((ModifyEvent e) -> validate())
			.layoutData(GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.create())
			.build();
		browseBtn = ButtonBuilder.newButton(page, "Browse...")
			.selectionListener(SelectionListener.widgetSelectedAdapter(event -> selectWorkspaceLocation(true).ifPresent(locationText::setText)))
			.build();
		// Runs once after every control exists, so the opening state shows its error at once:
		// checkbox unchecked and location empty give "Location cannot be blank".
		validate();
	}
	
	@Override
	protected void setFocus() {
		// asyncExec defers the focus call until the current UI event has finished.
		getContainer().getShell().getDisplay().asyncExec(() -> this.locationText.setFocus());
	}
	
	@Override
	public InstallConfig getInstallConfig() {
		// Defaults used when installing as a new package: no destination package and the path
		// "/code".
		String destinationPackage = StringUtils.EMPTY;
		String destinationPath = "/code";
		if (!isInstallAsNewPackage()) {
			IPath path = new Path(locationText.getText());
			destinationPackage = CoderResourceUtil.getIntegratePackageName(path);
			// A location that is a code path but not a code package folder path keeps "/code" as
			// its destination.
			if (CoderResourceUtil.isCodePackageFolderPath(path)) {
				destinationPath = CoderResourceUtil.getPathFromIntegratePackage(path).toString();
			}
		}
		return ApiSchemaInstallConfig.create(destinationPackage, destinationPath);
	}
	
	@Override
	protected void validate() {
		// Clears the previous error first, so an entry that is now valid removes the old message.
		setErrorMessage(null);
		
		boolean locationEnabled = !isInstallAsNewPackage();
		if (locationEnabled) {
			String location = locationText.getText();
			IPath path = new Path(location);
			if (StringUtils.isBlank(location)) {
				setErrorMessage("Location cannot be blank");
			} else if (!CoderResourceUtil.isCodePackageFolderPath(path) && !CoderResourceUtil.isCodePath(path)) {
				setErrorMessage("Location must be inside a Martini package code folder");
			}
		}
		
		if (!locationEnabled) {
			setDescription("");
		} else {
			setDescription("Enter a location");
		}
		locationLbl.setEnabled(locationEnabled);
		locationText.setEnabled(locationEnabled);
		browseBtn.setEnabled(locationEnabled);
	}
}
