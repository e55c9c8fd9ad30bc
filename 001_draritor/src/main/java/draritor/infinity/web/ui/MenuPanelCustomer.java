/*
 * Shows the current user's cached application menu as a single-selection ZK tree inside this panel
 * and turns row clicks into menu actions. The constructor first builds the empty tree in init,
 * because createMenu later sets the tree's model, and then loads the menu cached under the
 * principal's session id. The recursive createMenu wraps each MenuItem in a DefaultTreeNode under
 * a "ROOT" node. MenuTreeitemRenderer labels each rendered item and registers this panel as the
 * click listener of its row. onEvent passes row clicks to onTreerowClick, which either forwards a
 * non-category item to the application desktop or toggles a category open or closed.
 */
package draritor.infinity.web.ui;

import draritor.infinity.model.ApplicationMenu;
import draritor.infinity.model.MenuItem;
import draritor.infinity.util.CacheHelper;
import draritor.infinity.web.SessionManager;
import draritor.security.userdetails.DraritorCommonUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.DefaultTreeModel;
import org.zkoss.zul.DefaultTreeNode;
import org.zkoss.zul.Panel;
import org.zkoss.zul.Panelchildren;
import org.zkoss.zul.Tree;
import org.zkoss.zul.Treeitem;
import org.zkoss.zul.TreeitemRenderer;
import org.zkoss.zul.Treerow;

public class MenuPanelCustomer extends Panel implements SerializableEventListener {
	/**
	 * Built once by init; only createMenu(ApplicationMenu) gives it a model.
	 */
	private Tree menuTree;

	private static final long serialVersionUID = 1L;
	private static Logger logger = LogManager.getLogger(MenuPanel.class);

	public MenuPanelCustomer() {
		init();

		// The tree gets a model only when the principal is a DraritorCommonUser whose session id has
		// a cached menu with at least one item. Otherwise the tree stays empty.
		if (SecurityContextHolder.getContext() != null && SecurityContextHolder.getContext().getAuthentication() != null) {
			Authentication auth = SecurityContextHolder.getContext().getAuthentication();
			if (auth.getPrincipal() instanceof DraritorCommonUser) {
				UUID sessionId = ((DraritorCommonUser) auth.getPrincipal()).getSessionId();
				ApplicationMenu menu = CacheHelper.getApplicationMenu(sessionId.toString());
				if (menu != null) {
					if (menu.getMenuList() != null) {
						if (menu.getMenuList().size() != 0) {
							createMenu(CacheHelper.getApplicationMenu(sessionId.toString()));
						}
					}
				}
			}
		}
	}

	/**
	 * Must run before the menu is loaded, because createMenu sets the model on this tree; the tree
	 * is placed inside a Panelchildren, the child that holds a ZK Panel's body.
	 */
	private void init() {
		menuTree = new Tree();
		menuTree.setMultiple(false);
		menuTree.setId("menuTree");
		menuTree.setWidth("100%");
		menuTree.setHeight("100%");
		menuTree.setVflex(true);
		menuTree.setStyle("border: none");
		menuTree.setItemRenderer(new MenuTreeitemRenderer());

		final Panelchildren pc = new Panelchildren();
		appendChild(pc);
		pc.appendChild(menuTree);
	}

	@Override
	public void onEvent(Event e) throws Exception {
		final String eventName = e.getName();
		// Only clicks whose target is a Treerow are acted on; any other event or target is
		// ignored.
		if (eventName.equals("onClick")) {
			final Component component = e.getTarget();
			if (component instanceof Treerow) {
				onTreerowClick((Treerow) component);
			}
		}
	}

	private void createMenu(ApplicationMenu appMenu) {
		final List<MenuItem> menuList = appMenu == null ? null : appMenu.getMenuList();
		if (menuList != null && !menuList.isEmpty()) {
			final List<DefaultTreeNode> children = createMenu(menuList);
			final DefaultTreeNode root = new DefaultTreeNode("ROOT", children);
			final DefaultTreeModel treeModel = new DefaultTreeModel(root);
			menuTree.setModel(treeModel);
		}
	}

	/**
	 * Builds each item's subtree before the filter, so an item outside workspace 1 is dropped with
	 * its whole subtree, and the same filter applies at every depth. A null or empty list gives an
	 * empty list, never null. The workspace value must be non-null, since equals is called on it.
	 */
	private List<DefaultTreeNode> createMenu(List<MenuItem> children) {
		final List<DefaultTreeNode> childrenList = new ArrayList<DefaultTreeNode>();
		if (children != null && !children.isEmpty()) {
			for (final MenuItem menuItem : children) {
				final DefaultTreeNode node = new DefaultTreeNode(menuItem, createMenu(menuItem.getChildren()));
				// only items of workspace 1 are shown
				if (menuItem.getMenuWorkSpace().equals(new Integer("1")))
					childrenList.add(node);
			}
		}
		return childrenList;
	}

	protected void fireMenuSelectedEvent(Treeitem selectedItem) {
		// The value is the MenuItem that the renderer stored on the item.
		MenuItem item = (MenuItem) selectedItem.getValue();

		// Any failure in the desktop's handler is logged here and does not propagate out of the
		// click handling.
		try {
			SessionManager.getAppDesktop().onMenuSelected(item);
		} catch (Throwable t) {
			logger.error("Error: fireMenuSelectedEvent.", t);
		}
	}

	public Tree getMenuTree() {
		return menuTree;
	}

	@SuppressWarnings("serial")
	private class MenuTreeitemRenderer implements TreeitemRenderer, Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public void render(Treeitem item, Object data) throws Exception {
			DefaultTreeNode node = (DefaultTreeNode) data;
			MenuItem menuItem = (MenuItem) node.getData();
			// Each item ends up collapsed; categories are expanded later by clicks through
			// onTreerowClick.
			item.setOpen(true);
			item.setLabel(menuItem.getLabel());
			item.setImage(menuItem.getIcon());
			item.setValue(menuItem);

			final Treerow row = item.getTreerow();
			row.addEventListener("onClick", MenuPanelCustomer.this);
			item.setOpen(false);
		}
	}

	private void onTreerowClick(Treerow treeRow) {
		// A Treerow's parent is its Treeitem, whose value the renderer set to that row's MenuItem.
		final Treeitem selectedItem = (Treeitem) treeRow.getParent();
		final MenuItem menuItem = (MenuItem) selectedItem.getValue();
		if (!menuItem.isCategory()) {
			fireMenuSelectedEvent(selectedItem);
		} else {
			selectedItem.setOpen(!selectedItem.isOpen());
		}
	}

	@SuppressWarnings("unused")
	private void switchDefaultMenuTree() {
		SessionManager.getSessionApplication().restoreDefaultDesktop();
	}
}
