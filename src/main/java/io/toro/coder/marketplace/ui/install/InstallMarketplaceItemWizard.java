/*
 * Wizard that gathers install settings for a list of market items on one integrate instance. It
 * shows the details page first, then one configuration page for each configurable item. On finish
 * it collects each page's config into a map keyed by item, which callers read through
 * getInstallConfigurations.
 */
package io.toro.coder.marketplace.ui.install;

import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.marketplace.ui.MarketplaceMessages;
import io.toro.coder.ui.CoderUIPlugin;
import io.toro.coder.ui.wizard.AbstractCoderWizard;
import io.toro.marketplace.InstallConfig;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.marketplace.core.market.Query;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

public class InstallMarketplaceItemWizard extends AbstractCoderWizard {
	
	private List<MarketItem> marketItems;
	private Map<MarketItem, InstallConfig> configs;
	
	private IntegrateInstance integrateInstance;
	
	public InstallMarketplaceItemWizard(List<MarketItem> marketItems, IntegrateInstance integrateInstance, final Query.Visibility visibility) {
		// PUBLIC visibility gets the marketplace title and image; any other visibility gets the
		// team workspace ones.
		super(
			MarketplaceMessages.installItemsTitle(
				(visibility == Query.Visibility.PUBLIC)
					? MarketplaceMessages.marketplace()
					: MarketplaceMessages.teamWorkspace()
			),
			CoderUIPlugin.getImageDescriptor(
				(visibility == Query.Visibility.PUBLIC) ? "marketplace_wizard" : "team_workspace_wizard"
			)
		);
		this.integrateInstance = integrateInstance;
		this.marketItems = marketItems;
		this.configs = new LinkedHashMap<>();
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		// Sets the instance given to the constructor, after super.init has run.
		setIntegrateInstance(integrateInstance);
	}
	
	@Override
	public void addPages() {
		addPage(new InstallMarketItemDetailsWizardPage(marketItems));
		// Items of any type other than these three get no page, and so no entry in configs.
		for (MarketItem marketItem : marketItems) {
			switch (marketItem.type()) {
				case API_SCHEMA: {
					addPage(new ApiSchemaConfigurationWizardPage(marketItem));
					break;
				}
				case MARTINI_PACKAGE: {
					addPage(new IntegratePackageConfigurationWizardPage(marketItem));
					break;
				}
				case SCRIPT: {
					addPage(new ScriptConfigurationWizardPage(marketItem));
					break;
				}
				default:
					break;
			}
		}
	}
	
	@Override
	public boolean performFinish() {
		for (IWizardPage page : getPages()) {
			if (page instanceof AbstractMarketItemConfigurationWizardPage) {
				final AbstractMarketItemConfigurationWizardPage marketItemPage = (AbstractMarketItemConfigurationWizardPage) page;
				// The LinkedHashMap keeps keys in page order. If an item appears twice, the config
				// from its last page wins.
				configs.put(marketItemPage.getMarketItem(), marketItemPage.getInstallConfig());
			}
		}
		return true;
	}
	
	/**
	 * Returns the live map, which is empty until performFinish has run.
	 */
	public Map<MarketItem, InstallConfig> getInstallConfigurations() {
		return configs;
	}

}
