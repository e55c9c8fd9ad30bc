/*
 * Main window for rejected groups, holding references to the rejected list, resubmit,
 * management-resubmit and confirm windows set by the pages it hosts. Its create zul is the group
 * rejected page.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class MainWinFoundationGroupRejected extends AbstractMainWindow{

	private static final long serialVersionUID = -4607034291143376170L;
	private Window winRejectedList = null;
	private Window winGroupResubmit = null;
	private Window winGroupManagementResubmit = null;
	/**
	 * Set by FoundationGroupResubmitConfirmComposer in doAfterCompose to its own confirm window.
	 */
	private Window winConfirm =null;
	
	public Window getWinRejectedList(){
		return winRejectedList;
	}
	
	public void setWinRejectedList(Window winRejectedList){
		this.winRejectedList = winRejectedList;
	}
	
	public Window getWinGroupResubmit(){
		return winGroupResubmit;
	}
	
	public void setWinGroupResubmit(Window winGroupResubmit){
		this.winGroupResubmit = winGroupResubmit;
	}
	
	public Window getWinGroupManagementResubmit(){
		return winGroupManagementResubmit;
	}
	
	public void setWinGroupManagementResubmit(Window winGroupManagementResubmit){
		this.winGroupManagementResubmit = winGroupManagementResubmit;
	}
	
	public Window getWinConfirm(){
		return winConfirm;
	}
	
	public void setWinConfirm(Window winConfirm){
		this.winConfirm=winConfirm;
	}
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.groupRejected");
	}
}
