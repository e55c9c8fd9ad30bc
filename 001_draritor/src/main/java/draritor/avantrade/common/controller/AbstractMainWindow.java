/*
 * Keeps the path of a screen's first inner page, which a subclass hook sets in the constructor,
 * and builds that page as its own child when the window's onCreate event fires. loadPage builds
 * any later page the same way. The hook runs during construction, so an override cannot rely on
 * fields its own class declares: they still hold null, 0 or false at that point.
 */
package draritor.avantrade.common.controller;

import java.util.Map;

import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

/**
 * Root window of a menu screen (used as the main zul's window class). It holds the page that the
 * screen opens first and creates that page inside itself when the main zul is created. The inner
 * pages reach this window as their parent, register themselves in the subclass's window slots and
 * swap pages under it.
 */
public abstract class AbstractMainWindow extends Window {

	private static final long serialVersionUID = 1L;

	/**
	 * Set once from initiateCreateZul in the constructor; setCreateZul can replace it until
	 * onCreate reads it.
	 */
	private String createZul;

	/**
	 * The path of the first inner page, usually a resource lookup such as
	 * ResourceHelper.getUtResource("zul.xxx"). Runs in the constructor, before the subclass's field
	 * initialisers.
	 */
	protected abstract String initiateCreateZul();

	/**
	 * The path of a confirm page. Nothing in the shell reads it; the default is none.
	 */
	protected String initiateConfirmZul() {
		return null;
	}

	public AbstractMainWindow() {
		setCreateZul(initiateCreateZul());
	}

	public void setCreateZul(String createZul) {
		this.createZul = createZul;
	}

	public String getCreateZul() {
		return createZul;
	}

	/**
	 * Arguments for the first inner page. None by default; subclasses override it (it is read in
	 * onCreate, when the main zul's own children already exist).
	 */
	public Map<String, Object> getArgs() {
		return null;
	}

	/**
	 * Creates the first inner page as a child of this window, with getArgs() as its arguments.
	 */
	public void onCreate(Event event) {
		// A null getArgs() result is passed on as it is.
		Executions.createComponents(getCreateZul(), this, getArgs());
	}

	/**
	 * Creates the given page as a child of this window (used by the notify pages to start over or
	 * to go back to the first page).
	 */
	public void loadPage(String zul, Map<String, Object> args) {
		// The new page is added next to any existing children; nothing here detaches the pages
		// created before it.
		Executions.createComponents(zul, this, args);
	}
}
