package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

/**
 * Window and composer slots for the AVM create flow. Every window slot starts null and stays null
 * until its setter runs.
 */
public abstract class AbstractMainWindowAVMCreate extends AbstractMainWindow {
	
	private static final long serialVersionUID = 1L;
	
	private Window winCreateAVM = null;
    private Window winConfirmAVM = null;
    private Window winTemplate = null;
    private Window winTemplateEdit = null;
    private Window winTemplateConfirm = null;
    private Window winTemplateLevel = null;
    private Window winTemplateLevelCreate = null;
    private Window winTemplateLevelConfirm = null;
    private Window winTemplateApprover = null;
    private Window winTemplateApproverConfirm = null;
    private Window winTemplateFunctionSearch = null;
    private Window winTemplateFunction = null;
    
    /**
     * Filled once by the constructor from the three abstract hooks. The public setters can replace
     * them later.
     */
    private String confirmTemplateComposer;
    private String confirmTemplateAVMComposer;
    private String confirmTemplateLevelComposer;
    
    protected abstract String initiateConfirmTemplateComposer();
    protected abstract String initiateConfirmTemplateAVMComposer();
    protected abstract String initiateConfirmTemplateLevelComposer();
    
    /**
     * The hooks run while the superclass constructor is still running. A subclass implementation
     * therefore executes before that subclass's own field initializers, so it must not read the
     * subclass's instance fields.
     */
    public AbstractMainWindowAVMCreate() {
    	setConfirmComposer(initiateConfirmTemplateComposer());
    	setConfirmTemplateAVMComposer(initiateConfirmTemplateAVMComposer());
    	setConfirmTemplateLevelComposer(initiateConfirmTemplateLevelComposer());
    }
    
    /**
     * Writes the same field as setWinCreateAVM, so the two setters overwrite each other and the
     * last call wins.
     */
    public void setWinCreate(Window winCreate) {
        this.winCreateAVM = winCreate;
    }
    
    public Window getWinCreate() {
        return winCreateAVM;
    }
    
    /**
     * Writes the same field as setWinConfirmAVM.
     */
    public void setWinConfirm(Window winConfirm) {
        this.winConfirmAVM = winConfirm;
    }
    
    public Window getWinConfirm() {
        return winConfirmAVM;
    }
    
    /**
     * Same field as setConfirmTemplateComposer. The constructor fills it through this setter.
     */
    public void setConfirmComposer(String confirmComposer) {
        confirmTemplateComposer = confirmComposer;
    }
    
    public String getConfirmComposer() {
        return confirmTemplateComposer;
    }
	/**
	 * @return the winCreateAVM
	 */
	public Window getWinCreateAVM() {
		// Returns the same field as getWinCreate.
		return winCreateAVM;
	}
	/**
	 * @param winCreateAVM the winCreateAVM to set
	 */
	public void setWinCreateAVM(Window winCreateAVM) {
		this.winCreateAVM = winCreateAVM;
	}
	/**
	 * @return the winConfirmAVM
	 */
	public Window getWinConfirmAVM() {
		// Returns the same field as getWinConfirm.
		return winConfirmAVM;
	}
	/**
	 * @param winConfirmAVM the winConfirmAVM to set
	 */
	public void setWinConfirmAVM(Window winConfirmAVM) {
		this.winConfirmAVM = winConfirmAVM;
	}
	/**
	 * @return the winTemplate
	 */
	public Window getWinTemplate() {
		return winTemplate;
	}
	/**
	 * @param winTemplate the winTemplate to set
	 */
	public void setWinTemplate(Window winTemplate) {
		this.winTemplate = winTemplate;
	}
	/**
	 * @return the winTemplateConfirm
	 */
	public Window getWinTemplateConfirm() {
		return winTemplateConfirm;
	}
	/**
	 * @param winTemplateConfirm the winTemplateConfirm to set
	 */
	public void setWinTemplateConfirm(Window winTemplateConfirm) {
		this.winTemplateConfirm = winTemplateConfirm;
	}
	/**
	 * @return the winTemplateLevel
	 */
	public Window getWinTemplateLevel() {
		return winTemplateLevel;
	}
	/**
	 * @param winTemplateLevel the winTemplateLevel to set
	 */
	public void setWinTemplateLevel(Window winTemplateLevel) {
		this.winTemplateLevel = winTemplateLevel;
	}
	/**
	 * @return the winTemplateLevelConfirm
	 */
	public Window getWinTemplateLevelConfirm() {
		return winTemplateLevelConfirm;
	}
	/**
	 * @param winTemplateLevelConfirm the winTemplateLevelConfirm to set
	 */
	public void setWinTemplateLevelConfirm(Window winTemplateLevelConfirm) {
		this.winTemplateLevelConfirm = winTemplateLevelConfirm;
	}
	/**
	 * @return the confirmTemplateComposer
	 */
	public String getConfirmTemplateComposer() {
		// Returns the same field as getConfirmComposer.
		return confirmTemplateComposer;
	}
	/**
	 * @param confirmTemplateComposer the confirmTemplateComposer to set
	 */
	public void setConfirmTemplateComposer(String confirmTemplateComposer) {
		this.confirmTemplateComposer = confirmTemplateComposer;
	}
	/**
	 * @return the confirmTemplateAVMComposer
	 */
	public String getConfirmTemplateAVMComposer() {
		return confirmTemplateAVMComposer;
	}
	/**
	 * @param confirmTemplateAVMComposer the confirmTemplateAVMComposer to set
	 */
	public void setConfirmTemplateAVMComposer(String confirmTemplateAVMComposer) {
		this.confirmTemplateAVMComposer = confirmTemplateAVMComposer;
	}
	/**
	 * @return the confirmTemplateLevelComposer
	 */
	public String getConfirmTemplateLevelComposer() {
		return confirmTemplateLevelComposer;
	}
	/**
	 * @param confirmTemplateLevelComposer the confirmTemplateLevelComposer to set
	 */
	public void setConfirmTemplateLevelComposer(String confirmTemplateLevelComposer) {
		this.confirmTemplateLevelComposer = confirmTemplateLevelComposer;
	}
	/**
	 * @return the winTemplateApprover
	 */
	public Window getWinTemplateApprover() {
		return winTemplateApprover;
	}
	/**
	 * @param winTemplateApprover the winTemplateApprover to set
	 */
	public void setWinTemplateApprover(Window winTemplateApprover) {
		this.winTemplateApprover = winTemplateApprover;
	}
	/**
	 * @return the winTemplateApproverConfirm
	 */
	public Window getWinTemplateApproverConfirm() {
		return winTemplateApproverConfirm;
	}
	/**
	 * @param winTemplateApproverConfirm the winTemplateApproverConfirm to set
	 */
	public void setWinTemplateApproverConfirm(Window winTemplateApproverConfirm) {
		this.winTemplateApproverConfirm = winTemplateApproverConfirm;
	}
	/**
	 * @return the winTemplateLevelCreate
	 */
	public Window getWinTemplateLevelCreate() {
		return winTemplateLevelCreate;
	}
	/**
	 * @param winTemplateLevelCreate the winTemplateLevelCreate to set
	 */
	public void setWinTemplateLevelCreate(Window winTemplateLevelCreate) {
		this.winTemplateLevelCreate = winTemplateLevelCreate;
	}
	/**
	 * @param winTemplateFunctinSearch the winTemplateFunctionSearch to set
	 */
	public void setWinTemplateFunctionSearch(Window winTemplateFunctinSearch) {
		this.winTemplateFunctionSearch = winTemplateFunctinSearch;
	}
	/**
	 * @return the winTemplateFunctionSearch
	 */
	public Window getWinTemplateFunctionSearch() {
		return winTemplateFunctionSearch;
	}
	/**
	 * @return the winTemplateFunction
	 */
	public Window getWinTemplateFunction() {
		return winTemplateFunction;
	}
	/**
	 * @param winTemplateFunction the winTemplateFunction to set
	 */
	public void setWinTemplateFunction(Window winTemplateFunction) {
		this.winTemplateFunction = winTemplateFunction;
	}
	/**
	 * @param winTemplateEdit the winTemplateEdit to set
	 */
	public void setWinTemplateEdit(Window winTemplateEdit) {
		this.winTemplateEdit = winTemplateEdit;
	}
	/**
	 * @return the winTemplateEdit
	 */
	public Window getWinTemplateEdit() {
		return winTemplateEdit;
	}
	
    
}
