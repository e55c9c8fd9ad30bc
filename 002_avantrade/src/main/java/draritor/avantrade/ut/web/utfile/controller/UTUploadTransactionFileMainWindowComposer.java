/*
 * Main window of the transaction upload screen. It supplies the create zul and the composer class
 * name, and both are read from the UT resources by key.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class UTUploadTransactionFileMainWindowComposer extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 4438595134931602428L;

	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utUploadTransactionFile");
	}
	
	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTUploadTransactionFileComposer");
	}
	
}
