/*
 * Supplies the city create window from the "foundation" bundle: the zul path to load and the class
 * name of the create-confirmation composer.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;

import java.util.ResourceBundle;

public class MainWinFoundationCityCreate extends AbstractMainWindowCreate{

	private static final long serialVersionUID = 7083302501625615024L;
	
	
	private static final String FOUNDATION = "foundation";

	@Override
	protected String initiateConfirmComposer() {
		// ResourceBundle.getString throws MissingResourceException if the key is absent from the
		// bundle.
		return ResourceBundle.getBundle(FOUNDATION).getString("class.cityCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FOUNDATION).getString("zul.cityCreate");
	}

}
