/*
 * Supplies the search main window with names read from the "ut" resource bundle: the confirm-edit
 * composer class and the search page. It returns null for the confirm-delete composer.
 */
package draritor.avantrade.ut.web.nav.edit;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;

import java.util.ResourceBundle;

public class MainWinUTEditNavComposer extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 1L;
	private static final String UT = "ut";
	
	protected String initiateConfirmDeleteComposer(){
		return null;
	}
	
	protected String initiateConfirmEditComposer(){		
		return ResourceBundle.getBundle(UT).getString("class.UTEditNavConfirmComposer");
	}
	
	protected String initiateCreateZul(){		
		return ResourceBundle.getBundle(UT).getString("zul.utEditNavSearch");
	}
}
