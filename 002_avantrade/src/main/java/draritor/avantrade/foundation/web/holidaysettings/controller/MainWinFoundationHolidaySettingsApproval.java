/*
 * Main window for the holiday-settings approval screen; it only gives the base approval window its
 * page path, from foundation resource key zul.foundationHolidaySettingsApproval.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationHolidaySettingsApproval extends AbstractMainWindowApproval {
	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationHolidaySettingsApproval");
	}
	
}
