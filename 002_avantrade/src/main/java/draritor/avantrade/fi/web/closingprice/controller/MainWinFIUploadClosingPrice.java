/*
 * Main window holding the closing price upload page and its confirm step. It names the upload page
 * and the confirm composer class from the "fi" bundle, and it returns null for the list and detail
 * composers.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowListDetail;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class MainWinFIUploadClosingPrice extends AbstractMainWindowListDetail {

	private static final long serialVersionUID = 4046891008334725709L;
	
	private static final String FI = "fi";
	
	
	@Override
	public Map<String, Object> getArgs() {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", this.initiateListComposer());
		return args;
	}
	
	@Override
	protected String initiateConfirmComposer() {
		return ResourceBundle.getBundle(FI).getString("class.FIUploadClosingPriceConfirmComposer");
	}
	
	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FI).getString("zul.fiUploadClosingPrice");
	}
	
	@Override
	protected String initiateDetailComposer() {
		return null;
	}

	@Override
	protected String initiateListComposer() {
		return null;
	}

}
