/*
 * Main window of the allotment upload flow. It reads the create page path from the fi resource
 * bundle key zul.fiAllotmentUpload and returns null for the confirm composer.
 */
package draritor.avantrade.fi.web.allotmentupload.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;

import java.util.ResourceBundle;

public class MainWinFIAllotmentUpload extends
							AbstractMainWindowCreate {

	private static final long serialVersionUID = 1971849804036788236L;
	private static final String FI = "fi";

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FI).getString("zul.fiAllotmentUpload");
	}

	@Override
	protected String initiateConfirmComposer() {
		return null;
	}
}
