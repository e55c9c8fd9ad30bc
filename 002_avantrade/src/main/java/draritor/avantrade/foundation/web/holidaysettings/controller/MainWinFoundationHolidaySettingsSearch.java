/*
 * Holiday search main window: it gives the base search window the class names of the delete and
 * edit confirm composers and the search page path, all read from the foundation resource bundle.
 * The holiday view composer expects its parent window to be this class.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;

import java.util.ResourceBundle;

public class MainWinFoundationHolidaySettingsSearch extends AbstractMainWindowSearch {
	
	private static final long serialVersionUID = 2488815516335131693L;
	private static final String FOUNDATION = "foundation";

	@Override
	protected String initiateConfirmDeleteComposer() 
	{
		return ResourceBundle.getBundle(FOUNDATION).getString("class.FoundationHolidaySettingsDeleteComposer");
	}
	
	@Override
	protected String initiateConfirmEditComposer() 
	{
		return ResourceBundle.getBundle(FOUNDATION).getString("class.FoundationHolidaySettingsEditConfirmComposer");
	}
	
	@Override
	protected String initiateCreateZul() 
	{
		return ResourceBundle.getBundle(FOUNDATION).getString("zul.foundationHolidaySettingsSearch");
	}
	
}
