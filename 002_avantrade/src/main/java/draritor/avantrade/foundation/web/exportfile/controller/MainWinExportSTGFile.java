/*
 * Main window of the STG export flow: it supplies the resource keys for its composer class and for
 * the STG export page.
 */
package draritor.avantrade.foundation.web.exportfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinExportSTGFile extends AbstractMainWindowCreate
{
	private static final long serialVersionUID = -8676559242071137692L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationExportFileSTGCreateComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.exportFileSTG");
	}
}
