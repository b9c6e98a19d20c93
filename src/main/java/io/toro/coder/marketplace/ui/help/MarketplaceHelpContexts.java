/*
 * Holds the help context ID string for the marketplace UI plugin; its constructor throws, so the
 * class is never instantiated.
 */
package io.toro.coder.marketplace.ui.help;

import io.toro.coder.help.HelpContextConstants;

@HelpContextConstants(pluginId="io.toro.coder.marketplace.ui")
public abstract class MarketplaceHelpContexts {
	private MarketplaceHelpContexts() {
		throw new UnsupportedOperationException();
	}
	
	public static final String EXPORT_MARTINI_PACKAGE_TO_TEAM_WORKSPACE_WIZARD = "io.toro.coder.marketplace.ui.export_martini_package_to_team_workspace_wizard";
}
