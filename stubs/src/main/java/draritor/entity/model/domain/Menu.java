/*
 * Stands in for the maker's framework class draritor.entity.model.domain.Menu: one menu entry granted to a
 * user (parent menu id, label keys, page location, workspace).
 */
package draritor.entity.model.domain;

import java.util.UUID;

public class Menu implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private UUID menuId;
	private UUID parentMenu;
	private String menuName;
	private String menuTitle;
	private String menuLocation;
	private Integer menuWorkspace;

	public UUID getMenuId() {
		return menuId;
	}

	public void setMenuId(UUID menuId) {
		this.menuId = menuId;
	}

	public UUID getParentMenu() {
		return parentMenu;
	}

	public void setParentMenu(UUID parentMenu) {
		this.parentMenu = parentMenu;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenuTitle() {
		return menuTitle;
	}

	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}

	public String getMenuLocation() {
		return menuLocation;
	}

	public void setMenuLocation(String menuLocation) {
		this.menuLocation = menuLocation;
	}

	public Integer getMenuWorkspace() {
		return menuWorkspace;
	}

	public void setMenuWorkspace(Integer menuWorkspace) {
		this.menuWorkspace = menuWorkspace;
	}

}
