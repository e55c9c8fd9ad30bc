/*
 * Main batch window for the ICBS upload screen, naming its create page (zul.icbsUpload) and its
 * confirm composer through UT resource keys, with no detail composer (null).
 */
package draritor.avantrade.ut.web.icbs.controller;

import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.util.ResourceHelper;

public class UTIcbsUploadMainComposer extends AbstractMainWindowBatch {	
	private static final long serialVersionUID = 936654902034977953L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.icbsCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.icbsUpload");
	}

	@Override
	protected String initiateDetailComposer() {
		return null;
	}
	
	
}
