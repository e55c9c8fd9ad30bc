/*
 * Points the outgoing-approval window for parameter mappings at its page by returning the ZUL path
 * stored under a foundation resource key.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinParameterMappingOutGoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 3083808721171865210L;

	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.parameterMappingOutGoing");
	}

}
