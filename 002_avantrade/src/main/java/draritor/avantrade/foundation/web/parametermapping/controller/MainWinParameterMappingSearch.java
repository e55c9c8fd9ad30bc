/*
 * Serves as the main window that hosts the parameter-mapping search, create and confirm pages, and
 * supplies foundation resource lookups for the delete and edit composer classes and the search
 * page's ZUL path. It also holds the create window so that later pages in the flow can navigate
 * back to it.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class MainWinParameterMappingSearch extends AbstractMainWindowSearch{

	private static final long serialVersionUID = -4080676418555070513L;
	/**
	 * Set by ParameterMappingCreateComposer when its window is composed. The create-confirm page's
	 * back button returns to it, so it stays null until the create page has been opened.
	 */
	private Window winCreate =null;

	public Window getWinCreate() {
		return winCreate;
	}

	public void setWinCreate(Window winCreate) {
		this.winCreate = winCreate;
	}

	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFoundationResource("class.ParameterMappingTabDeleteComposer");
	}

	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.ParameterMappingTabEditConfirmComposer");
	}

	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.parameterMappingSearch");
	}

}
