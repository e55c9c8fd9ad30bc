package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

/**
 * Six window slots and four composer strings. winDetailView and winPerConfirmView have no composer
 * of their own.
 */
public abstract class AbstractMainWindowAuthorizeAndSettle extends AbstractMainWindow {
	
	private static final long serialVersionUID = 1L;
	
	private Window winPerBranch;
	private Window winPerProduct;
	private Window winDetail;
	private Window winDetailView;
	private Window winPerConfirm;
	private Window winPerConfirmView;

	private String perBranchComposer;
	private String perProductComposer;
	private String detailComposer;
	private String perConfirmComposer;

	protected abstract String initiatePerBranchComposer();
	protected abstract String initiateperProductComposer();
	protected abstract String initiatedetailComposer();
	protected abstract String initiatePerConfirmComposer();

	/**
	 * The hooks run in this order: per-branch, per-product, detail, per-confirm. They run during
	 * superclass construction, before subclass field initializers, so implementations must not
	 * rely on subclass fields.
	 */
	public AbstractMainWindowAuthorizeAndSettle(){
		setPerBranchComposer(initiatePerBranchComposer());
		setPerProductComposer(initiateperProductComposer());
		setDetailComposer(initiatedetailComposer());
		setPerConfirmComposer(initiatePerConfirmComposer());
	}

	public void setPerBranchComposer(String perBranchComposer){
		this.perBranchComposer = perBranchComposer;
	}
	public String getPerBranchComposer(){
		return perBranchComposer;
	}
	public void setPerProductComposer(String perProductComposer){
		this.perProductComposer = perProductComposer;
	}
	public String getPerProductComposer(){
		return perProductComposer;
	}
	public void setDetailComposer(String detailComposer){
		this.detailComposer = detailComposer;
	}
	public String getDetailComposer(){
		return detailComposer;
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
	/**
	 * @param winPerProduct the winPerProduct to set
	 */
	public void setWinPerProduct(Window winPerProduct) {
		this.winPerProduct = winPerProduct;
	}
	/**
	 * @return the winPerProduct
	 */
	public Window getWinPerProduct() {
		return winPerProduct;
	}
	/**
	 * @param winDetail the winDetail to set
	 */
	public void setWinDetail(Window winDetail) {
		this.winDetail = winDetail;
	}
	/**
	 * @return the winDetail
	 */
	public Window getWinDetail() {
		return winDetail;
	}
	/**
	 * @return the winDetailView
	 */
	public Window getWinDetailView() {
		return winDetailView;
	}
	/**
	 * @param winDetailView the winDetailView to set
	 */
	public void setWinDetailView(Window winDetailView) {
		this.winDetailView = winDetailView;
	}
	/**
	 * @return the winPerConfirm
	 */
	public Window getWinPerConfirm() {
		return winPerConfirm;
	}
	/**
	 * @param winPerConfirm the winPerConfirm to set
	 */
	public void setWinPerConfirm(Window winPerConfirm) {
		this.winPerConfirm = winPerConfirm;
	}
	/**
	 * @return the winPerConfirmView
	 */
	public Window getWinPerConfirmView() {
		return winPerConfirmView;
	}
	/**
	 * @param winPerConfirmView the winPerConfirmView to set
	 */
	public void setWinPerConfirmView(Window winPerConfirmView) {
		this.winPerConfirmView = winPerConfirmView;
	}
	/**
	 * @return the perConfirmComposer
	 */
	public String getPerConfirmComposer() {
		return perConfirmComposer;
	}
	/**
	 * @param perConfirmComposer the perConfirmComposer to set
	 */
	public void setPerConfirmComposer(String perConfirmComposer) {
		this.perConfirmComposer = perConfirmComposer;
	}
}
