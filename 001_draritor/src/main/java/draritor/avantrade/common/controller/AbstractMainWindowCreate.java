/*
 * Adds two window slots and a confirm composer name to the main window. The entry and confirm
 * pages fill the slots with themselves. The subclass hook fixes the composer name once in the
 * constructor, after the superclass has set the first page path.
 */
package draritor.avantrade.common.controller;

import org.zkoss.zul.Window;

/**
 * Main window of a create flow: the entry page and its confirm page, plus the confirm composer
 * supplied by the subclass.
 */
public abstract class AbstractMainWindowCreate extends AbstractMainWindow {

	private static final long serialVersionUID = 1L;

	/**
	 * Both slots stay null until a page registers itself through its setter, so readers must allow
	 * for null.
	 */
	private Window winCreate = null;
	private Window winConfirm = null;

	private String confirmComposer;

	protected abstract String initiateConfirmComposer();

	/**
	 * The hook runs before subclass field initialisers.
	 */
	public AbstractMainWindowCreate() {
		setConfirmComposer(initiateConfirmComposer());
	}

	public void setWinCreate(Window winCreate) {
		this.winCreate = winCreate;
	}

	public Window getWinCreate() {
		return winCreate;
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
}
