/*
 * Opens the marketplace dialog for public items, but only when at least one integrate instance in
 * the store reports itself connected. It gets the instance manager as a bundle service and scans
 * the store's instances. It then either shows an information box and returns, or builds a
 * MarketplaceDialog on the active shell with PUBLIC visibility and the same manager.
 */
package io.toro.coder.marketplace.ui.install;

import io.toro.coder.core.inject.CoderServiceUtil;
import io.toro.coder.integrate.api.IntegrateInstance;
import io.toro.coder.integrate.api.IntegrateInstanceManager;
import io.toro.coder.marketplace.ui.MarketplaceDialog;
import io.toro.coder.marketplace.ui.MarketplaceMessages;
import io.toro.marketplace.core.market.Query;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

public class OpenMarketplaceHandler extends AbstractHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IntegrateInstanceManager instanceManager = CoderServiceUtil.getBundleService(IntegrateInstanceManager.class);
		// exists stops at the first connected instance, and an empty store yields false, so the
		// message is shown when there are no instances at all.
		final boolean _exists = IterableExtensions.exists(instanceManager.getIntegrateInstanceStore().getInstances(),
				(final IntegrateInstance x) -> x.isConnected());
		final boolean _not = !_exists;
		if (_not) {
			MessageDialog.openInformation(HandlerUtil.getActiveShell(event),
					MarketplaceMessages.noConnectedInstanceTitle(), MarketplaceMessages.noConnectedInstance());
			return null;
		}
		final Shell activeShell = HandlerUtil.getActiveShell(event);
		// PUBLIC visibility is the only thing that separates this handler from the team workspace
		// handler.
		final MarketplaceDialog dlg = new MarketplaceDialog(activeShell, Query.Visibility.PUBLIC, instanceManager);
		dlg.open();
		return null;
	}
}
