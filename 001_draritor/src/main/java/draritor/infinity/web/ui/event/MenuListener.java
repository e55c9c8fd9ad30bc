package draritor.infinity.web.ui.event;

/**
 * Implementations get only the numeric menu id.
 */
public interface MenuListener {

	/**
	 * Triggered when menu is selected.
	 * 
	 * @param menuId
	 *            id of the selected menu.
	 */
	public void onMenuSelected(int menuId);
}
