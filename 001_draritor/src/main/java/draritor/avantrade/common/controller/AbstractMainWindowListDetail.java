/*
 * Holds list, detail and confirm ZK window references, plus one composer string for each of those
 * steps. The constructor fills the composer strings from three abstract hooks. The window
 * references stay null until a caller sets them, and setters may replace either kind of value
 * later.
 */
package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

public abstract class AbstractMainWindowListDetail extends AbstractMainWindow {
	
	private static final long serialVersionUID = 1L;
	
	private Window winList = null;
    private Window winDetail = null;
    private Window winConfirm = null;
    private String listComposer;
    private String detailComposer;
    private String confirmComposer;
    
    protected abstract String initiateListComposer();
    protected abstract String initiateDetailComposer();
    protected abstract String initiateConfirmComposer();
    
    /**
     * The hooks run in the order confirm, detail, list, and they run before subclass fields are
     * initialized. So each hook should return a value that needs no subclass instance state. A
     * later setter call overwrites the value a hook produced.
     */
    public AbstractMainWindowListDetail() {
    	setConfirmComposer(initiateConfirmComposer());
    	setDetailComposer(initiateDetailComposer());
    	setListComposer(initiateListComposer());
    }
    
    public void setWinList(Window winList) {
        this.winList = winList;
    }
    
    public Window getWinList() {
        return winList;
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

	public void setListComposer(String listComposer) {
		this.listComposer = listComposer;
	}

	public String getListComposer() {
		return listComposer;
	}
}
