/*
 * Main window for group creation, holding references to its create, management-create and confirm
 * windows plus a confirm composer name for the pages inside it. It supplies the group create zul
 * and the group confirm zul from the foundation resources.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class MainWinFoundationGroupCreate extends AbstractMainWindow{

	private static final long serialVersionUID = -1022465376195548020L;
	private Window winGroupCreate = null;
	private Window winGroupManagementCreate = null;
	private Window winGroupConfirm = null;
	/**
	 * Composer name stored for the confirm page; it is only kept and returned here.
	 */
	private String confirmComposer;
	
	public void setWinGroupCreate(Window winGroupCreate){
		this.winGroupCreate = winGroupCreate;
	}
	
	public Window getWinGroupCreate(){
		return winGroupCreate;
	}
	
	public void setWinGroupManagementCreate(Window winGroupManagementCreate){
		this.winGroupManagementCreate = winGroupManagementCreate;
	}
	
	public Window getWinGroupManagementCreate(){
		return winGroupManagementCreate;
	}
	
	public void setWinGroupConfirm(Window winGroupConfirm){
		this.winGroupConfirm = winGroupConfirm;
	}
	
	public Window getWinGroupConfirm(){
		return winGroupConfirm;
	}

	public void setConfirmComposer(String confirmComposer) {
		this.confirmComposer = confirmComposer;
	}

	public String getConfirmComposer() {
		return confirmComposer;
	}
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.groupCreate");
	}

	@Override
	protected String initiateConfirmZul() {
		return ResourceHelper.getFoundationResource("zul.groupConfirm");
	}
}
