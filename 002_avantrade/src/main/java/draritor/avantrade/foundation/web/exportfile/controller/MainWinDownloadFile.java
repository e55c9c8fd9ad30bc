/*
 * Main window of the download flow: it names, through resource keys, the composer class for its
 * confirm step and the page used for its create step.
 */
package draritor.avantrade.foundation.web.exportfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinDownloadFile extends AbstractMainWindowCreate
{
	private static final long serialVersionUID = -1507578965347235595L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationDownloadFileComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.downloadFile");
	}
}
