/*
 * Main search window for account management. It tells the shared search base class which page to
 * create and which composers handle delete confirmation and edit, all looked up in the foundation
 * resources. It also holds windows opened beneath it so child screens can return to them.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class MainWinFoundationAccountManagementSearch extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 1833271549230255033L;
	private Window winInvAccEdit;
	private Window winSetAccEdit;
	/**
	 * Set by FoundationAccountManagementViewComposer when the account view opens. The settlement
	 * detail screen reads it to go back when its flag is "view".
	 */
	private Window winView;
	
	@Override
	protected String initiateConfirmDeleteComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationAccountManagementDeleteConfirmComposer");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationAccountManagementEditComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.amAccountManagementSearch");
	}

	public Window getWinInvAccEdit() {
		return winInvAccEdit;
	}

	public void setWinInvAccEdit(Window winInvAccEdit) {
		this.winInvAccEdit = winInvAccEdit;
	}

	public Window getWinSetAccEdit() {
		return winSetAccEdit;
	}

	public void setWinSetAccEdit(Window winSetAccEdit) {
		this.winSetAccEdit = winSetAccEdit;
	}

	public Window getWinView() {
		return winView;
	}

	public void setWinView(Window winView) {
		this.winView = winView;
	}

}
