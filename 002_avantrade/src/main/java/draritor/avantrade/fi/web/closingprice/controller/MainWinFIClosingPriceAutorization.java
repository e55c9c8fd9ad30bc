/*
 * Authorization main window for FI closing prices. It reads its page and the per-product and
 * confirm composer class names from the "fi" resource bundle, and it returns null for the branch
 * and detail composers.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;

import java.util.ResourceBundle;

public class MainWinFIClosingPriceAutorization extends AbstractMainWindowAuthorizeAndSettle {

	private static final long serialVersionUID = 647621326111859444L;
	
	/**
	 * Base name of the bundle each lookup below reads; a missing key makes getString throw
	 * MissingResourceException.
	 */
	private static final String FI = "fi";
	

	@Override
	protected String initiatePerBranchComposer() {
		return null;
	}

	@Override
	protected String initiatePerConfirmComposer() {
		return ResourceBundle.getBundle(FI).getString("class.FIClosingPriceAutorizationConfirmComposer");
	}

	@Override
	protected String initiatedetailComposer() {
		return null;
	}

	@Override
	protected String initiateperProductComposer() {
		return ResourceBundle.getBundle(FI).getString("class.FIClosingPriceAutorizationComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FI).getString("zul.fiClosingAutorization");
	}

}
