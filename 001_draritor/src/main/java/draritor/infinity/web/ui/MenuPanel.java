/*
 * Side panel showing the signed-in user's application menu as a ZK tree. The constructor builds an
 * empty tree, then turns the ApplicationMenu cached under the user's session id into a
 * DefaultTreeModel. The renderer labels each tree item and routes row clicks back to this panel.
 * Clicking a category toggles it open or shut; any other item goes to the current application
 * desktop through onMenuSelected.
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

/**
 * Provides UI for application menu.
 * 
 */
public class MenuPanel extends Panel implements SerializableEventListener {

	private Tree menuTree;
	private static final long serialVersionUID = 1L;
	private static Logger logger = LogManager.getLogger(MenuPanel.class);
	
	public MenuPanel() {
		init();
		// Without an authenticated DraritorCommonUser, or with an empty cached menu, the tree
		// keeps no model.
		if (SecurityContextHolder.getContext()!=null && SecurityContextHolder.getContext().getAuthentication()!=null) {
			Authentication auth = SecurityContextHolder.getContext().getAuthentication();
			if (auth.getPrincipal() instanceof DraritorCommonUser) {
				UUID sessionId = ((DraritorCommonUser) auth.getPrincipal()).getSessionId();
				ApplicationMenu menu = CacheHelper.getApplicationMenu(sessionId.toString());
				if (menu!=null && menu.getMenuList()!=null && menu.getMenuList().size()!=0) {
					createMenu(CacheHelper.getApplicationMenu(sessionId.toString()));
				}
			}			
		}
		
	}
	
	private void init() {
		menuTree = new Tree();
		menuTree.setMultiple(false);
		menuTree.setId("menuTree");
		menuTree.setWidth("100%");
		menuTree.setHeight("100%");
		menuTree.setVflex(true);
		menuTree.setStyle("border: none");
		// Click listeners are attached to rows by this renderer as each item is drawn.
		menuTree.setItemRenderer(new MenuTreeitemRenderer());
		Panelchildren pc = new Panelchildren(); 
		appendChild(pc);
		pc.appendChild(menuTree);
	}
	
	@Override
	public void onEvent(Event e) throws Exception {
		String eventName = e.getName();
		// Only onClick from a Treerow is handled; other targets and events are ignored.
		if (eventName.equals("onClick")) {
			Component component = e.getTarget();
			if (component instanceof Treerow) {
				onTreerowClick((Treerow) component);				
			}
		}
	}
	
	/**
	 * Create the menu from provided <code>ApplicationMenu</code>
	 * @param appMenu <code>ApplicationMenu</code>
	 */
	private void createMenu(ApplicationMenu appMenu) {
		List<MenuItem> menuList = appMenu == null ? null : appMenu.getMenuList();
		if (menuList != null && !menuList.isEmpty()) {
			List<DefaultTreeNode> children = createMenu(menuList); 
			DefaultTreeNode root = new DefaultTreeNode("ROOT", children);  
			DefaultTreeModel treeModel = new DefaultTreeModel(root);
			menuTree.setModel(treeModel);
		}
	}
	
	/**
	 * Builds nodes depth-first. An item is kept only when getMenuWorkSpace equals 0, and a dropped
	 * item takes its whole subtree with it, even though its children were built first. For
	 * example, top items with workspaces 0, 1 and 0 give two root children.
	 */
	private List<DefaultTreeNode> createMenu(List<MenuItem> children) {
		List<DefaultTreeNode> childrenList = new ArrayList<DefaultTreeNode>();
		if (children != null && !children.isEmpty()) {
			for (MenuItem menuItem : children) {
				DefaultTreeNode node = new DefaultTreeNode(menuItem, createMenu(menuItem.getChildren()));
				if (menuItem.getMenuWorkSpace().equals(new Integer("0")))
					childrenList.add(node);
			}
		}
		return childrenList;
	}
	
	/**
	 * Errors raised while the desktop handles the item are logged here and do not reach the click
	 * listener.
	 */
	protected void fireMenuSelectedEvent(Treeitem selectedItem) {
		MenuItem item = (MenuItem) selectedItem.getValue();
		try {
			SessionManager.getAppDesktop().onMenuSelected(item);
		} catch (Throwable t) {
			logger.error("Error: fireMenuSelectedEvent.", t);
		}
	}
	
	private class MenuTreeitemRenderer implements TreeitemRenderer, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public void render(Treeitem item, Object data) throws Exception {
			DefaultTreeNode node = (DefaultTreeNode) data;  
			MenuItem menuItem = (MenuItem) node.getData();
			// The item ends up closed after rendering, so the menu starts collapsed until a
			// category is clicked.
			item.setOpen(true);
			item.setLabel(menuItem.getLabel());
			item.setImage(menuItem.getIcon());
			item.setValue(menuItem);
			Treerow row = item.getTreerow();
			// The listener sits on the row, not the item, which is why onTreerowClick climbs to
			// the parent Treeitem.
			row.addEventListener("onClick", MenuPanel.this);
			item.setOpen(false);
		}
		
	}
	
	private void onTreerowClick(Treerow treeRow) {
		// Relies on the renderer having stored each row's MenuItem as the value of its parent
		// item.
		Treeitem selectedItem = (Treeitem) treeRow.getParent();
		MenuItem menuItem = (MenuItem) selectedItem.getValue();
		if (!menuItem.isCategory()) {
			fireMenuSelectedEvent(selectedItem);
		} else {
			selectedItem.setOpen(!selectedItem.isOpen());
		}
	}
	
	private void switchDefaultMenuTree() {
		SessionManager.getSessionApplication().restoreDefaultDesktop();
	}
	
	public Tree getMenuTree() {
		return menuTree;
	}

}
