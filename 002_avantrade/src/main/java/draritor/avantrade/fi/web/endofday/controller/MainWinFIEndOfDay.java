/*
 * Main window for the fixed-income end-of-day screen: its create page path comes from key
 * zul.fiEndOfDayProcess in the "fi" bundle, and it returns null for the confirm composer.
 */
package draritor.avantrade.fi.web.endofday.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;

import java.util.ResourceBundle;

public class MainWinFIEndOfDay extends AbstractMainWindowCreate {

	private static final long serialVersionUID = -5986488232217449590L;

	private static final String FI = "fi";
	
	@Override
	protected String initiateConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FI).getString("zul.fiEndOfDayProcess");
	}

}
