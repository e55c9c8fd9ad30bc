/*
 * Keeps three ZK window references (initiate, detail, confirm) and two composer strings for a
 * batch flow. The window references start as null and are filled through setters. Subclasses must
 * supply both composer strings.
 */
package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

public abstract class AbstractMainWindowBatch extends AbstractMainWindow {
	
	private static final long serialVersionUID = 1L;
	
	private Window winInitiate = null;
    private Window winDetail = null;
    private Window winConfirm = null;
    
    private String confirmComposer;
    private String detailComposer;
    
    protected abstract String initiateConfirmComposer();
    protected abstract String initiateDetailComposer();
    
    /**
     * This runs inside the superclass constructor, before any subclass field initializer or
     * constructor body. So the two hooks must not depend on subclass instance state: such fields
     * still hold their default values here. For example, a subclass String field would still read
     * null.
     */
    public AbstractMainWindowBatch() {
    	setConfirmComposer(initiateConfirmComposer());
    	setDetailComposer(initiateDetailComposer());
    }
    
    public void setWinInitiate(Window winInitiate) {
        this.winInitiate = winInitiate;
    }
    
    public Window getWinInitiate() {
        return winInitiate;
    }
    
    public void setWinDetail(Window winDetail) {
        this.winDetail = winDetail;
    }
    
    public Window getWinDetail() {
        return winDetail;
    }
    
    public void setWinConfirm(Window winConfirm) {
        this.winConfirm = winConfirm;
    }
    
    public Window getWinConfirm() {
        return winConfirm;
    }
    
    public void setConfirmComposer(String confirmComposer) {
        this.confirmComposer = confirmComposer;
    }
    
    public String getConfirmComposer() {
        return confirmComposer;
    }
    
    public void setDetailComposer(String detailComposer) {
        this.detailComposer = detailComposer;
    }
    
    public String getDetailComposer() {
        return detailComposer;
    }
}
