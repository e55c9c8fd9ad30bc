/*
 * Main window for the system parameter search, which reads both its page and the edit-confirm
 * composer class name from the foundation resource bundle.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;

import java.util.ResourceBundle;

/**
 * 
 * SEARCH MAIN WINDOW for System Parameter
 *
 */
public class MainWinFoundationSystemParameterSearch extends
		AbstractMainWindowSearch {
	
	private static final long serialVersionUID = 1246068721700539139L;
	
	private static final String FOUNDATION = "foundation";

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceBundle.getBundle(FOUNDATION).getString("class.FoundationSystemParameterEditConfirmComposer");
	}
	
	@Override
	protected String initiateCreateZul() {
		return ResourceBundle.getBundle(FOUNDATION).getString("zul.foundationSystemParameterSearch");
	}
	
	@Override
	protected String initiateConfirmDeleteComposer() {
		// No delete-confirm composer is given, and the search grid offers only an edit link.
		return null;
	}

}
