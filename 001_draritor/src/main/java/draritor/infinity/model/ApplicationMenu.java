package draritor.infinity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The class for application menu. Since an application may contain sub menu
 * structure, this class wraps a list of menu, while an individual menu item
 * is represented by {@link MenuItem}
 *
 */
public class ApplicationMenu implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created once and returned directly by getMenuList(), so it is never null and callers change
	 * the menu by editing this list.
	 */
	private List<MenuItem> menuList = new ArrayList<MenuItem>();

	public List<MenuItem> getMenuList() {
		return menuList;
	}
}
