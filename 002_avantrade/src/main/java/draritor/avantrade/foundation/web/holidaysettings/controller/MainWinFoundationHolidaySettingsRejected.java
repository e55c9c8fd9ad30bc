/*
 * Main window for rejected holiday-setting requests; it only gives the rejected-window base its
 * page path, from foundation resource key zul.foundationHolidaySettingsRejected.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationHolidaySettingsRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateCreateZul()
	{
		return ResourceHelper.getFoundationResource("zul.foundationHolidaySettingsRejected");
	}
}
