/*
 * Main window of the export flow: it resolves the confirm composer class key and the export page
 * key from the foundation resources.
 */
package draritor.avantrade.foundation.web.exportfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinExportFile extends AbstractMainWindowCreate
{
	private static final long serialVersionUID = -8676559242071137692L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationExportFileCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.exportFile");
	}
}
