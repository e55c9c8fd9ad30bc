/*
 * A rejected-countries main window that only supplies the foundation resource key of the zul its
 * base class opens.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinCountryRejected extends AbstractMainWindowRejected {
	
	private static final long serialVersionUID = -5427942964509060019L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.countryRejected");
	}
}
