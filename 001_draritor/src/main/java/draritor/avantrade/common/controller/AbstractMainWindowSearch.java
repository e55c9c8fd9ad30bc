/*
 * Holds search, edit, confirm and release ZK window references, plus composer strings for the
 * edit, delete and release confirmations. The constructor gets the edit and delete composers from
 * abstract hooks. The release composer comes from an overridable hook instead, so subclasses may
 * leave it out. The window references start as null and are set by callers.
 */
package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

public abstract class AbstractMainWindowSearch extends AbstractMainWindow {
	
	private static final long serialVersionUID = 1L;
	
	private Window winSearch = null;
    private Window winEdit = null;
    private Window winConfirm = null;
    private Window winRelease = null;
    
    private String confirmEditComposer;
    private String confirmDeleteComposer;
    private String confirmReleaseComposer;
    
    protected abstract String initiateConfirmEditComposer();
    protected abstract String initiateConfirmDeleteComposer();
    /**
     * The default returns the field itself, and during construction that field has not been
     * assigned yet. So unless a subclass overrides this hook, the release composer stays null.
     * Overrides run before subclass fields are initialized, so they should return values that need
     * no instance state.
     */
    protected String initiateConfirmReleaseComposer() {
    	return confirmReleaseComposer;
    }
    
    /**
     * The three composers are set in the order edit, delete, release.
     */
    public AbstractMainWindowSearch() {
    	setConfirmEditComposer(initiateConfirmEditComposer());
    	setConfirmDeleteComposer(initiateConfirmDeleteComposer());
    	setConfirmReleaseComposer(initiateConfirmReleaseComposer());
    }
    
    public void setWinConfirm(Window winConfirm) {
        this.winConfirm = winConfirm;
    }
    
    public Window getWinConfirm() {
        return winConfirm;
    }
    
    public void setWinRelease(Window winRelease) {
        this.winRelease = winRelease;
    }
    
    public Window getWinRelease() {
        return winRelease;
    }
    
    public void setWinSearch(Window winSearch) {
        this.winSearch = winSearch;
    }
    
    public Window getWinSearch() {
        return winSearch;
    }
    
    public void setWinEdit(Window winEdit) {
        this.winEdit = winEdit;
    }
    
    public Window getWinEdit() {
        return winEdit;
    }
    
    public void setConfirmEditComposer(String confirmEditComposer) {
    	this.confirmEditComposer = confirmEditComposer;
	}
    
    public String getConfirmEditComposer() {
    	return this.confirmEditComposer;
    }
    
    public void setConfirmDeleteComposer(String confirmDeleteComposer) {
    	this.confirmDeleteComposer = confirmDeleteComposer;
	}
    
    public String getConfirmDeleteComposer() {
    	return this.confirmDeleteComposer;
    }

	public void setConfirmReleaseComposer(String confirmReleaseComposer) {
		this.confirmReleaseComposer = confirmReleaseComposer;
	}

	public String getConfirmReleaseComposer() {
		return confirmReleaseComposer;
	}
}
