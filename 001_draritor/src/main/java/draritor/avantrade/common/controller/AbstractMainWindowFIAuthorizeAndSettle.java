/*
 * Holds three ZK window references (parent, detail and confirm) for one screen flow. Unlike its
 * sibling classes, it has no composer strings and no abstract hooks.
 */
package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

public abstract class AbstractMainWindowFIAuthorizeAndSettle extends AbstractMainWindow {
	
	private static final long serialVersionUID = 1L;

	private Window winParent;
	private Window winDetail;
	private Window winConfirm;
	public Window getWinParent() {
		return winParent;
	}
	public void setWinParent(Window winParent) {
		this.winParent = winParent;
	}
	public Window getWinConfirm() {
		return winConfirm;
	}
	public void setWinConfirm(Window winConfirm) {
		this.winConfirm = winConfirm;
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
	
}
