package draritor.infinity.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The class that represents an item in the application menu. An item has an
 * id, label, title, icon and ZUML file. An item may contain other items,
 * thereby defining a parent-child relationship.
 *
 */
public class MenuItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	static int ROOT_ID = 0;

	private UUID id;
	private String label;
	private String icon;
	private String file;
	private String title;

	private MenuItem parent;

	/**
	 * Starts empty so add() works without a list being passed. Constructors replace it only with a
	 * non-null list, and they store that list as given, so the caller's list and this item's
	 * children are the same object.
	 */
	private List<MenuItem> children = new ArrayList<MenuItem>();
	
	/**
	 * Null unless set by the eight-argument constructor or the setter.
	 */
	private Integer menuWorkSpace;

	/**
	 * @param uuid
	 * @param label
	 * @param title
	 * @param icon
	 * @param file
	 * @param children
	 * @param parent 
	 */
	public MenuItem(UUID uuid, String label, String title, String icon, String file,
			List<MenuItem> children, MenuItem parent) {
		this.id = uuid;
		this.label = label;
		setTitle(title);
		this.icon = icon;
		this.file = file;
		
		if (children != null)
			this.children = children;
		
		this.parent = parent;
	}
	
	/**
	 * This constructor leaves parent and menuWorkSpace null.
	 */
	public MenuItem(UUID uuid, String label, String title, String icon, String file, List<MenuItem> children) {
		this.id = uuid;
		this.label = label;
		setTitle(title);
		this.icon = icon;
		this.file = file;
		if (children != null)
			this.children = children;
	}
	
	/**
	 * @param uuid
	 * @param label
	 * @param title
	 * @param icon
	 * @param file
	 * @param children
	 * @param parent 
	 * @param menuWorkSpace
	 */
	public MenuItem(UUID uuid, String label, String title, String icon, String file,
			List<MenuItem> children, MenuItem parent, Integer menuWorkSpace) {
		this.id = uuid;
		this.label = label;
		setTitle(title);
		this.icon = icon;
		this.file = file;
		
		if (children != null)
			this.children = children;
		
		this.parent = parent;
		
		this.menuWorkSpace = menuWorkSpace;
	}
	
	/**
	 * Passing null children keeps the default empty list, so the item starts as a leaf with no
	 * parent.
	 */
	public MenuItem(UUID uuid, String label, String title, String icon, String file) {
		this(uuid, label, title, icon, file, null);
	}

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Set ZUML to be displayed if menu is selected
	 * @param file
	 */
	public void setFile(String file) {
		this.file = file;
	}

	/**
	 * @see #setFile(String)
	 */
	public String getFile() {
		return file;
	}

	/**
	 * Set the title of the menu
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @see #setTitle(String)
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Get all menu items contained in this {@link MenuItem}
	 * @return the child menu items
	 */
	public List<MenuItem> getChildren() {
		return children;
	}

	/**
	 * @return true if this menu is a category, i.e. it has child menu items
	 */
	public boolean isCategory() {
		// An empty child list counts as a leaf, not a category.
		return children != null && children.size() != 0;
	}

	/**
	 * Add a menu item into this {@link MenuItem}.
	 * @param item
	 */
	public void add(MenuItem item) {
		// The child's parent is not set here; call setParent on the child as well to keep both
		// links consistent.
		children.add(item);
	}

	/**
	 * Remove a menu item in this {@link MenuItem}.
	 * @param item
	 * @return true if the menu item is removed.
	 */
	public boolean remove(MenuItem item) {
		// Matching uses equals, which this class does not override, so only the same instance is
		// removed. The removed item keeps its parent reference.
		return children.remove(item);
	}

	public void setParent(MenuItem parent) {
		this.parent = parent;
	}

	public MenuItem getParent() {
		return parent;
	}

	public Integer getMenuWorkSpace() {
		return menuWorkSpace;
	}

	public void setMenuWorkSpace(Integer menuWorkSpace) {
		this.menuWorkSpace = menuWorkSpace;
	}
	
}
