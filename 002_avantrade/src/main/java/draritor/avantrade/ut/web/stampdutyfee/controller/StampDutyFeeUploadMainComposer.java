/*
 * Main create window for the stamp duty fee upload; it returns the confirm composer class and the
 * create page, both looked up by UT resource keys.
 */
package draritor.avantrade.ut.web.stampdutyfee.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class StampDutyFeeUploadMainComposer extends AbstractMainWindowCreate{
	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.StampDutyFeeCreateComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utStampDutyFeeUpload");
	}	

}
