/*
 * Holds three ZK window references (rejected list, resubmit and confirm) for a rejected-items
 * flow. Each starts as null and is replaced only through its setter.
 */
package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

public abstract class AbstractMainWindowRejected extends AbstractMainWindow {
	
	private static final long serialVersionUID = 1L;
	
	private Window winRejectedList = null;
    private Window winResubmit = null;
    private Window winConfirm = null;
    
    public void setWinConfirm(Window winConfirm) {
        this.winConfirm = winConfirm;
    }
    
    public Window getWinConfirm() {
        return winConfirm;
    }
    
    public void setWinRejectedList(Window winRejectedList) {
        this.winRejectedList = winRejectedList;
    }
    
    public Window getWinRejectedList() {
        return winRejectedList;
    }
    
    public void setWinResubmit(Window winResubmit) {
        this.winResubmit = winResubmit;
    }
    
    public Window getWinResubmit() {
        return winResubmit;
    }
}
