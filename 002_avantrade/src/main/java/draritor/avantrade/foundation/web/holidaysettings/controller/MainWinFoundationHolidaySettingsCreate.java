/*
 * Main window for creating a holiday setting: it gives the base create window two values from the
 * foundation resource bundle, the class name of the confirm composer and the path of the create
 * page.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;

import java.util.ResourceBundle;

public class MainWinFoundationHolidaySettingsCreate extends AbstractMainWindowCreate {
	private static final long serialVersionUID = 7991577597347848349L;
	private static final String FOUNDATION = "foundation";
	
	@Override
	protected String initiateConfirmComposer() {
		return ResourceBundle.getBundle(FOUNDATION).getString("class.FoundationHolidaySettingsCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FOUNDATION).getString("zul.foundationHolidaySettingsCreate");
	}
	
}
