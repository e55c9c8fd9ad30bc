/*
 * Opens pages as tabs in a tab box, keyed by an integer id in a map the caller owns, so asking
 * again for an open id only reselects its tab. After each open it asks the selected panel to lay
 * out again. A border layout gets a client script for this; any other first child is simply
 * redrawn.
 */
package draritor.avantrade.common.controller;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.au.out.AuScript;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Borderlayout;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Tabpanel;

public abstract class CommonWorkspaceComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private static Logger logger = LogManager.getLogger(CommonWorkspaceComposer.class);

	private static final int MAX_TITLE_LENGTH = 30;

	protected void addWindow(Tabbox tabbox, Map<Integer, Tab> tabMap, int id, String url, String title, Tab refTab,
			Map<?, ?> args, boolean closeable, boolean enable) {
		try {
			
			if(url == null || url.isEmpty()){
				return;
			}
				// A known id skips creation entirely, so the title, args and closeable flag are
				// ignored for it.
				Tab tab = tabMap.get(id);
				if (tab == null) {
					tab = new Tab();
					tab.setAttribute("ID", id);
	                // Ampersands are removed first, then long titles are cut: a 35 character title
	                // keeps its first 27 characters plus three dots, 30 in all, with the full text
	                // as tooltip.
	                title = title.replaceAll("[&]", "");
	                if (title.length() > MAX_TITLE_LENGTH) {
	                    tab.setTooltiptext(title);
	                    title = title.substring(0, MAX_TITLE_LENGTH - 3) + "...";
	                }
	                tab.setLabel(title);
					tab.setClosable(closeable);

					Tabpanel tabPanel = null;

					// The page is created without a parent and attached only through the tab
					// panel, which wraps it unless its root is already a Tabpanel.
					Component component = Executions.createComponents(url, null, args);
					if (component instanceof Tabpanel) {
						tabPanel = (Tabpanel) component;
					} else {
						tabPanel = new Tabpanel();
						tabPanel.appendChild(component);
					}

					tabPanel.setStyle("overflow: auto");

					if (refTab == null) {
						tabbox.getTabs().appendChild(tab);
						tabbox.getTabpanels().appendChild(tabPanel);
					} else {
						Tabpanel refPanel = refTab.getLinkedPanel();
						tabbox.getTabs().insertBefore(tab, refTab);
						tabbox.getTabpanels().insertBefore(tabPanel, refPanel);
					}

					// The composer itself receives the tab's close event.
					tab.addEventListener(Events.ON_CLOSE, this);
					tabMap.put(id, tab);
				}
				if (enable) {
					tabbox.setSelectedTab(tab);
				}
				// Runs even when enable is false, so it lays out whichever tab is currently
				// selected.
				deferLayout(tabbox);
			
		} catch (UiException e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void deferLayout(Tabbox tabbox) {
		Tabpanel panel = tabbox.getSelectedPanel();
		if (panel.getFirstChild() instanceof Borderlayout) {
			sendDeferLayoutEvent((Borderlayout) panel.getFirstChild(), 50);
		} else if (panel.getFirstChild() != null) {
			panel.getFirstChild().invalidate();
		}
	}
	
	private void sendDeferLayoutEvent(Borderlayout layout, int timeout) {
		StringBuffer content = new StringBuffer();
		content.append("_deferRenderBorderLayout('").append(layout.getUuid()).append("', ").append(timeout).append(");");
		
		AuScript as = new AuScript(null, content.toString());
		Clients.response("deferRenderBorderLayout", as);
	}
}
