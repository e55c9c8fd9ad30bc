/*
 * Reuses the approval main window type, supplying the zul path for the city outgoing list from the
 * foundation resources.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCityOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 6431456536624332212L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.cityOutgoing");
	}

}
