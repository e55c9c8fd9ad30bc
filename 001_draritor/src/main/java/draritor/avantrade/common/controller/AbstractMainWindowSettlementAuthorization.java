package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

/**
 * Two parallel sets, Sub and Red, each with a per-product, detail and per-confirm window plus
 * matching composers. winPerBranch stands outside both sets.
 */
public abstract class AbstractMainWindowSettlementAuthorization extends AbstractMainWindow {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * No hook feeds a composer for this window. It is only set and read through its accessors.
	 */
	private Window winPerBranch;
	
	private Window winSubPerProduct;
	private Window winSubDetail;
	private Window winSubPerConfirm;
	
	private String subPerProductComposer;
	private String subDetailComposer;
	private String subPerConfirmComposer;
	

	private Window winRedPerProduct;
	private Window winRedDetail;
	private Window winRedPerConfirm;
	
	private String redPerProductComposer;
	private String redDetailComposer;
	private String redPerConfirmComposer;

	protected abstract String initiateSubPerProductComposer();
	protected abstract String initiateSubDetailComposer();
	protected abstract String initiateSubPerConfirmComposer();
	
	protected abstract String initiateRedPerProductComposer();
	protected abstract String initiateRedDetailComposer();
	protected abstract String initiateRedPerConfirmComposer();
	
	/**
	 * All six hooks run during superclass construction, the Sub set first and then the Red set.
	 * Implementations run before subclass field initializers, so they must not depend on subclass
	 * instance fields.
	 */
	public AbstractMainWindowSettlementAuthorization(){
		setSubPerProductComposer(initiateSubPerProductComposer());
		setSubDetailComposer(initiateSubDetailComposer());
		setSubPerConfirmComposer(initiateSubPerConfirmComposer());
		
		setRedPerProductComposer(initiateRedPerProductComposer());
		setRedDetailComposer(initiateRedDetailComposer());
		setRedPerConfirmComposer(initiateRedPerConfirmComposer());
	}

	/**
	 * @param winSubPerProduct the winSubPerProduct to set
	 */
	public void setWinSubPerProduct(Window winSubPerProduct) {
		this.winSubPerProduct = winSubPerProduct;
	}
	/**
	 * @return the winSubPerProduct
	 */
	public Window getWinSubPerProduct() {
		return winSubPerProduct;
	}
	/**
	 * @param winSubDetail the winSubDetail to set
	 */
	public void setWinSubDetail(Window winSubDetail) {
		this.winSubDetail = winSubDetail;
	}
	/**
	 * @return the winSubDetail
	 */
	public Window getWinSubDetail() {
		return winSubDetail;
	}
	/**
	 * @param winSubPerConfirm the winSubPerConfirm to set
	 */
	public void setWinSubPerConfirm(Window winSubPerConfirm) {
		this.winSubPerConfirm = winSubPerConfirm;
	}
	/**
	 * @return the winSubPerConfirm
	 */
	public Window getWinSubPerConfirm() {
		return winSubPerConfirm;
	}
	/**
	 * @param subPerProductComposer the subPerProductComposer to set
	 */
	public void setSubPerProductComposer(String subPerProductComposer) {
		this.subPerProductComposer = subPerProductComposer;
	}
	/**
	 * @return the subPerProductComposer
	 */
	public String getSubPerProductComposer() {
		return subPerProductComposer;
	}
	/**
	 * @param subDetailComposer the subDetailComposer to set
	 */
	public void setSubDetailComposer(String subDetailComposer) {
		this.subDetailComposer = subDetailComposer;
	}
	/**
	 * @return the subDetailComposer
	 */
	public String getSubDetailComposer() {
		return subDetailComposer;
	}
	/**
	 * @param subPerConfirmComposer the subPerConfirmComposer to set
	 */
	public void setSubPerConfirmComposer(String subPerConfirmComposer) {
		this.subPerConfirmComposer = subPerConfirmComposer;
	}
	/**
	 * @return the subPerConfirmComposer
	 */
	public String getSubPerConfirmComposer() {
		return subPerConfirmComposer;
	}
	/**
	 * @param winRedPerProduct the winRedPerProduct to set
	 */
	public void setWinRedPerProduct(Window winRedPerProduct) {
		this.winRedPerProduct = winRedPerProduct;
	}
	/**
	 * @return the winRedPerProduct
	 */
	public Window getWinRedPerProduct() {
		return winRedPerProduct;
	}
	/**
	 * @param winRedDetail the winRedDetail to set
	 */
	public void setWinRedDetail(Window winRedDetail) {
		this.winRedDetail = winRedDetail;
	}
	/**
	 * @return the winRedDetail
	 */
	public Window getWinRedDetail() {
		return winRedDetail;
	}
	/**
	 * @param winRedPerConfirm the winRedPerConfirm to set
	 */
	public void setWinRedPerConfirm(Window winRedPerConfirm) {
		this.winRedPerConfirm = winRedPerConfirm;
	}
	/**
	 * @return the winRedPerConfirm
	 */
	public Window getWinRedPerConfirm() {
		return winRedPerConfirm;
	}
	/**
	 * @param redPerProductComposer the redPerProductComposer to set
	 */
	public void setRedPerProductComposer(String redPerProductComposer) {
		this.redPerProductComposer = redPerProductComposer;
	}
	/**
	 * @return the redPerProductComposer
	 */
	public String getRedPerProductComposer() {
		return redPerProductComposer;
	}
	/**
	 * @param redDetailComposer the redDetailComposer to set
	 */
	public void setRedDetailComposer(String redDetailComposer) {
		this.redDetailComposer = redDetailComposer;
	}
	/**
	 * @return the redDetailComposer
	 */
	public String getRedDetailComposer() {
		return redDetailComposer;
	}
	/**
	 * @param redPerConfirmComposer the redPerConfirmComposer to set
	 */
	public void setRedPerConfirmComposer(String redPerConfirmComposer) {
		this.redPerConfirmComposer = redPerConfirmComposer;
	}
	/**
	 * @return the redPerConfirmComposer
	 */
	public String getRedPerConfirmComposer() {
		return redPerConfirmComposer;
	}
	/**
	 * @param winPerBranch the winPerBranch to set
	 */
	public void setWinPerBranch(Window winPerBranch) {
		this.winPerBranch = winPerBranch;
	}
	/**
	 * @return the winPerBranch
	 */
	public Window getWinPerBranch() {
		return winPerBranch;
	}
	
}
