/*
 * Supplies the approval main window with the parameter mapping approval page, looked up by its
 * alias in the foundation resources, as its create zul.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinParameterMappingApproval extends
		AbstractMainWindowApproval {
	private static final long serialVersionUID = -7816348264588569624L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper
				.getFoundationResource("zul.parameterMappingApproval");
	}
}
