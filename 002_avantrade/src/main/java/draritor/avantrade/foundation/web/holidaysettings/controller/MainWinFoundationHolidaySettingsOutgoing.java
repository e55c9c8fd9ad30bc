/*
 * Main window for outgoing holiday-setting requests, built on the approval window base; it only
 * supplies its page path, from foundation resource key zul.foundationHolidaySettingsOutgoing.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationHolidaySettingsOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateCreateZul()
	{
		return ResourceHelper.getFoundationResource("zul.foundationHolidaySettingsOutgoing");
	}
	
}
