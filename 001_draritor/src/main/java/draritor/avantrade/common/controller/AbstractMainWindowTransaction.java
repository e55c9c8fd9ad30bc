/*
 * Holds one window slot per step page of a transaction screen. Each slot is null until its page
 * registers through the setter. It also holds three confirm composer names, which the subclass
 * hooks supply during construction. The superclass constructor sets the first page path before
 * these hooks run. All of them run before the subclass's own fields are initialised. The slots are
 * plain references with no checks, so a page reading another step's slot must handle null when
 * that step was never created.
 */
package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

/**
 * Main window of a transaction flow (customer search, account and portfolio selection, the
 * transaction page and its confirm page), with one confirm composer each for subscription,
 * redemption and switching, supplied by the subclass.
 */
public abstract class AbstractMainWindowTransaction extends AbstractMainWindow {

	private static final long serialVersionUID = 1L;

	private Window winSearch = null;
	private Window winAccount = null;
	private Window winPortfolio = null;
	private Window winTransaction = null;
	private Window winConfirm = null;

	/**
	 * Composer class names for the confirm page, one per transaction kind. Each keeps whatever its
	 * hook returned, null included, and the setters can swap it later.
	 */
	private String subConfirmComposer;
	private String redConfirmComposer;
	private String swiConfirmComposer;

	protected abstract String initiateSubConfirmComposer();
	protected abstract String initiateRedConfirmComposer();
	protected abstract String initiateSwiConfirmComposer();

	/**
	 * The hooks run subscription, redemption, switching, before subclass field initialisers.
	 */
	public AbstractMainWindowTransaction() {
		setSubConfirmComposer(initiateSubConfirmComposer());
		setRedConfirmComposer(initiateRedConfirmComposer());
		setSwiConfirmComposer(initiateSwiConfirmComposer());
	}

	public void setWinSearch(Window winSearch) {
		this.winSearch = winSearch;
	}

	public Window getWinSearch() {
		return winSearch;
	}

	public void setWinAccount(Window winAccount) {
		this.winAccount = winAccount;
	}

	public Window getWinAccount() {
		return winAccount;
	}

	public void setWinPortfolio(Window winPortfolio) {
		this.winPortfolio = winPortfolio;
	}

	public Window getWinPortfolio() {
		return winPortfolio;
	}

	public void setWinTransaction(Window winTransaction) {
		this.winTransaction = winTransaction;
	}

	public Window getWinTransaction() {
		return winTransaction;
	}

	public void setWinConfirm(Window winConfirm) {
		this.winConfirm = winConfirm;
	}

	public Window getWinConfirm() {
		return winConfirm;
	}

	public void setSubConfirmComposer(String subConfirmComposer) {
		this.subConfirmComposer = subConfirmComposer;
	}

	public String getSubConfirmComposer() {
		return subConfirmComposer;
	}

	public void setRedConfirmComposer(String redConfirmComposer) {
		this.redConfirmComposer = redConfirmComposer;
	}

	public String getRedConfirmComposer() {
		return redConfirmComposer;
	}

	public void setSwiConfirmComposer(String swiConfirmComposer) {
		this.swiConfirmComposer = swiConfirmComposer;
	}

	public String getSwiConfirmComposer() {
		return swiConfirmComposer;
	}
}
