/*
 * Holds references to four ZK windows (summary, detail, edit detail and confirm) so code sharing
 * this main window can reach each one. Every reference starts as null and changes only through its
 * setter. Nothing here creates, shows or closes the windows.
 */
package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

public abstract class AbstractMainWindowApproval extends AbstractMainWindow {
	
	private static final long serialVersionUID = 1L;
	
	private Window winSummary = null;
    private Window winDetail = null;
    private Window winEditDetail = null;
    private Window winConfirm = null;
    
    /**
     * The parameter is named winCreate but is stored as the summary window.
     */
    public void setWinSummary(Window winCreate) {
        this.winSummary = winCreate;
    }
    
    public Window getWinSummary() {
        return winSummary;
    }
    
    public void setWinDetail(Window winDetail) {
        this.winDetail = winDetail;
    }
    
    public Window getWinDetail() {
        return winDetail;
    }
    
    public void setWinEditDetail(Window winEditDetail) {
        this.winEditDetail = winEditDetail;
    }
    
    public Window getWinEditDetail() {
        return winEditDetail;
    }
    
    public void setWinConfirm(Window winConfirm) {
        this.winConfirm = winConfirm;
    }
    
    public Window getWinConfirm() {
        return winConfirm;
    }
}
