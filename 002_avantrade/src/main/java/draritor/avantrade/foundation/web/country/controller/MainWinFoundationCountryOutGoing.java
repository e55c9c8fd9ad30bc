/*
 * An outgoing-countries main window that only supplies the foundation resource key of the zul its
 * base class opens.
 */
package draritor.avantrade.foundation.web.country.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCountryOutGoing extends AbstractMainWindowApproval{
	private static final long serialVersionUID = 1L;
	
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.countryOutGoing");
	}	
}
