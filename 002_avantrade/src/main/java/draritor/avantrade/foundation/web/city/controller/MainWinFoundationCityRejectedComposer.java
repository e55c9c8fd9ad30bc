/*
 * Supplies the city rejected-list window's zul path from the foundation resources to the shared
 * rejected main window.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCityRejectedComposer extends AbstractMainWindowRejected {

	private static final long serialVersionUID = -2985047563333001015L;
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.cityRejected");
	}

}
