/*
 * Background job that installs market items on a named integrate instance through that instance's
 * marketplace API. Items are installed in list order. Each one uses its wizard-collected config if
 * one exists, or the API's no-config install otherwise. Progress advances one tick per item until
 * the user cancels.
 */
package io.toro.coder.marketplace.ui.install;

import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.job.AbstractCoderJob;
import io.toro.coder.marketplace.ui.MarketplaceMessages;
import io.toro.marketplace.InstallConfig;
import io.toro.marketplace.core.market.MarketItem;
import io.toro.martini.marketplace.MarketplaceApi;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.xtend.lib.annotations.AccessorType;
import org.eclipse.xtend.lib.annotations.Accessors;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Functions;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

@Accessors(AccessorType.NONE)
@SuppressWarnings("restriction")
public class InstallMarketItemJob extends AbstractCoderJob<Void> {
	private final List<MarketItem> marketItems;
	
	private final Map<MarketItem, InstallConfig> configs;
	
	@Extension
	private final IntegrateInstanceManager integrateInstanceManager;
	
	private final String integrateInstanceName;
	
	@Override
	public Void executeJob(IProgressMonitor monitor) throws Exception {
		// Looked up once per run and shared by every install in the loop.
		final MarketplaceApi marketplaceApi = integrateInstanceManager.getApi(integrateInstanceName, MarketplaceApi.class);
		final SubMonitor subMonitor = SubMonitor.convert(monitor, marketItems.size());
		// takeWhile checks this lazily before each item. Cancelling therefore stops the loop
		// before the next item, but an install that has already started runs to the end.
		final Functions.Function1<MarketItem, Boolean> isNotCancelled = it -> !monitor.isCanceled();
		final Consumer<MarketItem> installer = it -> {
			subMonitor.setTaskName(MarketplaceMessages.installingItem(it.type().getFriendlyName(), it.name(), it.version()));
			
			final InstallConfig config = this.configs.get(it);
			// Items that had no configuration page have no entry in configs, so they take the
			// no-config install.
			if (config != null) {
				marketplaceApi.installItem(it, config);
			} else {
				marketplaceApi.installItem(it);
			}
			subMonitor.worked(1);
		};
		IterableExtensions.<MarketItem>takeWhile(marketItems, isNotCancelled).forEach(installer);
		return null;
	}
	
	public InstallMarketItemJob(final List<MarketItem> marketItems, final Map<MarketItem, InstallConfig> configs, final IntegrateInstanceManager integrateInstanceManager, final String integrateInstanceName) {
		this.marketItems = marketItems;
		this.configs = configs;
		this.integrateInstanceManager = integrateInstanceManager;
		this.integrateInstanceName = integrateInstanceName;
	}
}
