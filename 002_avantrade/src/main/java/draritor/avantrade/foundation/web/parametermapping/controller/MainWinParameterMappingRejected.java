/*
 * Points the rejected-items window for parameter mappings at its page by returning the ZUL path
 * stored under a foundation resource key.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinParameterMappingRejected extends AbstractMainWindowRejected {
	
	private static final long serialVersionUID = -2368682616793342777L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.parameterMappingRejected");
	}

}
