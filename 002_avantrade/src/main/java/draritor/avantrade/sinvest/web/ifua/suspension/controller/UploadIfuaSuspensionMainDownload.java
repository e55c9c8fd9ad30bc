/*
 * Reuses the create-window base for the download screen. The create page key points to the
 * download listing, and the confirm-composer key names the download composer, which casts its
 * parent window to this class.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;

public class UploadIfuaSuspensionMainDownload extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateConfirmComposer() {
		return SinvestResourceHelper.getSinvestResource( "class.UploadIfuaSuspensionDownloadComposer" );
	}

	@Override
	protected String initiateCreateZul() {
		return SinvestResourceHelper.getSinvestResource( "zul.UploadIfuaSuspensionDownload" );
	}

}
