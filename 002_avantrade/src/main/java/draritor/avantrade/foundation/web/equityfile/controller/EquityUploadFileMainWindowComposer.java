/*
 * Supplies the equity upload page as the create window's content by returning its configured
 * resource, and returns null for the confirm composer.
 */
package draritor.avantrade.foundation.web.equityfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class EquityUploadFileMainWindowComposer extends AbstractMainWindowCreate{
	
	private static final long serialVersionUID = -4809996263252976952L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.equityUploadFile");
	}

	@Override
	protected String initiateConfirmComposer() {
		return null;	
	}

	
}
