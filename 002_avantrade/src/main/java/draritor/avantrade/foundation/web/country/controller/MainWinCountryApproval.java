/*
 * A country approval main window whose only own behaviour is naming, through a foundation resource
 * key, the zul its base class opens.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinCountryApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 736868916503329340L;

	// initiate Country Approval
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.countryApproval");
	}
}
