/*
 * Supplies the parameter-mapping create window with two strings, both read by key from the
 * foundation resources: the class name of the confirm composer and the ZUL path of the create
 * page.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinParameterMappingCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 218407713258818965L;

	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.ParameterMappingCreateConfirmComposer");
	}

	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.parameterMappingCreate");
	}

}
