package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

/**
 * Same layout as the authorize-and-settle base, minus the per-branch window and its composer.
 */
public abstract class AbstractMainWindowAuthorizeTransaction extends AbstractMainWindow {
	
	private static final long serialVersionUID = 1L;
	
	private Window winPerProduct;
	private Window winDetail;
	private Window winDetailView;
	private Window winPerConfirm;
	private Window winPerConfirmView;

	private String perProductComposer;
	private String detailComposer;
	private String perConfirmComposer;

	protected abstract String initiateperProductComposer();
	protected abstract String initiatedetailComposer();
	protected abstract String initiatePerConfirmComposer();

	/**
	 * The hooks run per-product, then detail, then per-confirm, before subclass fields are
	 * initialized. Implementations must not read those fields.
	 */
	public AbstractMainWindowAuthorizeTransaction(){
		setPerProductComposer(initiateperProductComposer());
		setDetailComposer(initiatedetailComposer());
		setPerConfirmComposer(initiatePerConfirmComposer());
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
