/*
 * Hands the parent search window the names it needs for NAV upload: the page to build and the
 * confirm-step composer, both read from the "ut" resource bundle, with null given for a
 * delete-confirm composer.
 */
package draritor.avantrade.ut.web.nav.upload;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;

import java.util.ResourceBundle;

public class MainWinUTUploadNavComposer extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 1L;
	private final static String UT = "ut";
	
	
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(UT).getString("zul.utUploadNavSearch");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceBundle.getBundle(UT).getString("class.UTUploadNavConfirmComposer");
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}
}
