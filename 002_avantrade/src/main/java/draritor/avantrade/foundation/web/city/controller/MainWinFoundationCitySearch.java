/*
 * Configures the city search main window from the "foundation" bundle: the delete- and
 * edit-confirmation composer class names and the search zul path. The search composer reads the
 * delete one through getConfirmDeleteComposer when a delete link is clicked.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;

import java.util.ResourceBundle;

public class MainWinFoundationCitySearch extends AbstractMainWindowSearch {
	

	private static final long serialVersionUID = -6620635781000835804L;
	
	private static final String FOUNDATION = "foundation";

	@Override
	protected String initiateConfirmDeleteComposer() {
		return ResourceBundle.getBundle(FOUNDATION).getString("class.FoundationCityDeleteComposer");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceBundle.getBundle(FOUNDATION).getString("class.FoundationCityEditConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FOUNDATION).getString("zul.citySearch");
	}

}
