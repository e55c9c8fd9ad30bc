/*
 * Supplies the city approval window's zul path from the foundation resources to the shared
 * approval main window.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCityApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 6895578907988701508L;
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.cityApproval");
	}

}
