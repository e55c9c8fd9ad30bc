package draritor.infinity.web;

import draritor.infinity.model.MenuItem;
import draritor.infinity.web.ui.UIPart;

import org.zkoss.zk.ui.Page;

/**
 * An interface to ensure a desktop behaves normally
 * 
 */
public interface IDesktop extends UIPart {
	
	public static final String CLASS_NAME_KEY = "class.desktop";

	/**
	 * Each desktop has an information about the client (user's) workstation
	 * @return {@link ClientInfo}
	 */
	public ClientInfo getClientInfo();

	/**
	 * Set the client information
	 * @param clientInfo
	 */
	public void setClientInfo(ClientInfo clientInfo);
	
	/**
	 * Handle when a user clicks on a menu.
	 * @param item
	 */
	public void onMenuSelected(MenuItem item);

	/**
	 * logout from desktop
	 */
	void logout();

	/**
	 * Attach the given page to the UI.
	 * @param page
	 */
	void setPage(Page page);

	/**
	 * AbstractDesktop routes onMenuSelected here, so implementations carry the actual opening of a
	 * menu item.
	 */
	public void openMenu(MenuItem menuItem);
}
