/*
 * Creation main window for foundation sales; it gives the resource keys of the create page and of
 * the composer that confirms the new sales record.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationSalesCreate extends AbstractMainWindowCreate{

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationSalesCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationSalesCreate");
	}

}
