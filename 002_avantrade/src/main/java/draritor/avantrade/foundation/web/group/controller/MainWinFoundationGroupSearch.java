/*
 * Main window for group search, holding references to the search, edit, management-edit, confirm
 * and edit-confirm windows so its pages can reach one another. Its create zul is the group search
 * page from the foundation resources.
 */
package draritor.avantrade.foundation.web.group.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class MainWinFoundationGroupSearch extends AbstractMainWindow{

	private static final long serialVersionUID = -5720083531098465459L;
	/**
	 * Set by FoundationGroupSearchComposer in doAfterCompose to the window hosting the search
	 * grid.
	 */
	private Window winGroupSearch = null;
    private Window winGroupEdit = null;
    private Window winGroupManagementEdit = null;
    private Window winGroupConfirm = null;  
    private Window winGroupEditConfirm=null;

    public Window getWinGroupSearch(){
    	return winGroupSearch;
    }
    
    public void setWinGroupSearch(Window winGroupSearch){
    	this.winGroupSearch=winGroupSearch;
    }
    
    public Window getWinGroupEdit(){
    	return winGroupEdit;
    }
    
    public void setWinGroupEdit(Window winGroupEdit){
    	this.winGroupEdit=winGroupEdit;
    }
    
    public Window getWinGroupManagementEdit(){
    	return winGroupManagementEdit;
    }
    
    public void setWinGroupManagementEdit(Window winGroupManagementEdit){
    	this.winGroupManagementEdit=winGroupManagementEdit;
    }
    
    public Window getWinGroupConfirm(){
    	return winGroupConfirm;
    }
    
    public void setWinGroupConfirm(Window winGroupConfirm){
    	this.winGroupConfirm=winGroupConfirm;
    }
    
    public Window getWinGroupEditConfirm(){
    	return winGroupEditConfirm;
    }
    
    public void setWinGroupEditConfirm(Window winGroupEditConfirm){
    	this.winGroupEditConfirm=winGroupEditConfirm;
    }
    
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.groupSearch");
	}
	
}
