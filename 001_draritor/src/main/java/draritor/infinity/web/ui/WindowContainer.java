/*
 * Keeps application windows as tabs of one ZK Tabbox, each tab paired with its panel and keyed by
 * a UUID in tabMap, so opening an id that is already open only selects its tab. doCreatePart
 * builds the tabbox, registers this container for selection and custom close events, attaches it
 * and opens the permanent workspace tab; createFrom instead wraps a Tabbox built elsewhere.
 * Closing a tab goes through a confirmation box whose callback posts ON_TAB_CLOSE_YES or
 * ON_TAB_CLOSE_NO back to the tabbox, and onCloseYes then detaches the tab and its panel and
 * selects the tab to its left. tabbox and tabMap must be set by one of these two paths before any
 * window is added.
 */
package draritor.infinity.web.ui;

import draritor.infinity.util.NavigationHelper;
import draritor.infinity.web.util.LayoutUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.UiException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Borderlayout;
import org.zkoss.zul.Fileupload;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Tab;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Tabpanel;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;

/**
 * Represents window container
 */
public class WindowContainer extends AbstractUIPart implements SerializableEventListener, Serializable {
	
	private static final long serialVersionUID = -4069502163225968784L;

	private static Logger logger = LogManager.getLogger(WindowContainer.class);
	
	protected static final String ON_TAB_CLOSE_YES = "onTabCloseYes";
    protected static final String ON_TAB_CLOSE_NO = "onTabCloseNo";
    /**
     * A longer title is cut to 27 characters plus "...": a 40-character title becomes exactly 30
     * characters, and the full title goes into the tooltip.
     */
    protected static final int MAX_TITLE_LENGTH = 30;
    protected static final String IE_BROWSER = "MSIE";

    /** Id of the workspace tab */
	protected final UUID workspaceId = UUID.fromString("00000000-0000-0000-0000-000000000000");
    protected Tabbox tabbox;
    /**
     * Holds one entry per open tab; the entry is removed when its tab closes, so the same id can
     * later open a fresh tab.
     */
    protected Map<UUID, Tab> tabMap;

    /**
     * Expects an existing tabbox
     */
    public static WindowContainer createFrom(Tabbox tb) {
        WindowContainer wc = new WindowContainer();
        wc.tabbox = tb;
        wc.tabMap = new HashMap<UUID, Tab>();
        return wc;
    }

    @Override
    protected Component doCreatePart(Component parent) {
        tabbox = new Tabbox();
        tabbox.setId("tabbox");

        tabMap = new HashMap<UUID, Tab>();
        Tabpanels tabpanels = new Tabpanels();
        Tabs tabs = new Tabs();
        tabbox.appendChild(tabs);
        tabbox.appendChild(tabpanels);

        tabbox.setWidth("100%");
        tabbox.setHeight("100%");
        
        // The two custom close events are posted to the tabbox by the confirmation callback in
        // onEvent and come back to this listener.
        tabbox.addEventListener("onSelect", this);
        tabbox.addEventListener(ON_TAB_CLOSE_YES, this);
        tabbox.addEventListener(ON_TAB_CLOSE_NO, this);

        // set default messagebox style
        Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");

        // set default fileupload style
        Fileupload.setTemplate("/WEB-INF/zul/html/fileuploaddlg.zul");

        // The tabbox is attached before the workspace window is added, so the first tab goes into
        // an attached tabbox.
        setParent(parent);

        createWorkspace();

        return tabbox;
    }
    
    protected void createWorkspace() {
    	addWindow(workspaceId, NavigationHelper.getZul("main.workspace"), "Workspace", null, false);
	}

    public void addWindow(UUID id, String url, String title, Map<?, ?> args, boolean closeable) {
        addWindow(id, url, title, args, closeable, true);
    }

    public void addWindow(UUID id, String url, String title, Map<?, ?> args, boolean closeable, boolean enable) {
        insertBefore(id, url, title, null, args, closeable, enable);
    }

    public void insertBefore(UUID id, String url, String title, Tab refTab, Map<?, ?> args, boolean closeable, boolean enable) {
        try {
            // A null or empty URL returns at once: no tab is created, selected or laid out.
            if(url == null || url.isEmpty()) return;

            // An existing tab for this id is reused as is, and only the selection and layout steps
            // below run for it.
            Tab tab = tabMap.get(id);

            if(tab == null) {
                tab = new Tab();
                // This attribute is how the selection and close handlers get the tab's UUID back.
                tab.setAttribute("ID", id);
                if(title != null) {
                    // Ampersands are stripped before the length check, so they do not count toward
                    // the 30-character limit.
                    title = title.replaceAll("[&]", "");
                    if(title.length() > MAX_TITLE_LENGTH) {
                        tab.setTooltiptext(title);
                        title = title.substring(0, MAX_TITLE_LENGTH - 3) + "...";
                    }
                }
                tab.setLabel(title);
                tab.setClosable(closeable);

                Tabpanel tabPanel = null;
                // The page is built with no parent; it only joins the tabbox when its panel is
                // appended below.
                Component component = Executions.createComponents(url, null, args);
                if(component instanceof Tabpanel) {
                    tabPanel = (Tabpanel) component;
                }
                else {
                    // A page whose root is not a Tabpanel is wrapped in a DesktopTabpanel so that
                    // every tab has a panel.
                    tabPanel = new DesktopTabpanel();
                    tabPanel.appendChild(component);
                }
                
                tabPanel.setStyle("overflow: auto");
                if(Executions.getCurrent().isExplorer()) {
                    String userAgent = Executions.getCurrent().getUserAgent();
                    logger.info("ieVersion : " + userAgent);
                    int index = userAgent.indexOf(IE_BROWSER);
                    if(index != -1) {
	                     try {
		                     // For a user agent containing "MSIE 7.0; Windows NT 5.1", the text
		                     // after "MSIE" up to the first ";" is " 7.0", which trims and parses
		                     // to 7.0. That is below 8, so the panel is set to hidden overflow. A
		                     // parse failure is only logged, and the style stays "overflow: auto".
		                     float ieVersion = Float.parseFloat(userAgent.split(IE_BROWSER)[1].split(";")[0].trim());
	                         logger.info("ieVersion : " + ieVersion);
	                         if(ieVersion < 8f) {
	                              tabPanel.setStyle("overflow: hidden");
	                         }
	                     }
	                     catch(Exception ex) {
	                    	 logger.info(ex.getMessage(), ex);
	                     }
                    }
                }
                
                if(refTab == null) {
                    tabbox.getTabs().appendChild(tab);
                    tabbox.getTabpanels().appendChild(tabPanel);
                }
                else {
                    // The panel goes before the reference tab's own panel, so tabs and panels keep
                    // the same order.
                    Tabpanel refPanel = refTab.getLinkedPanel();
                    tabbox.getTabs().insertBefore(tab, refTab);
                    tabbox.getTabpanels().insertBefore(tabPanel, refPanel);
                }
                // Closing the tab is routed through this container's confirmation step in onEvent.
                tab.addEventListener("onClose", this);
                tabMap.put(id, tab);
            }
            // With enable false the tab is added without changing the current selection.
            if(enable)
            	setSelectedTab(tab);

            deferLayout();
        }
        catch(UiException e) {
        	logger.error(e.getMessage(), e);
        }
    }

    public void insertAfter(UUID id, String url, String title, Tab refTab, Map<?, ?> args, boolean closeable, boolean enable) {
        if(refTab == null) {
            addWindow(id, url, title, args, closeable, enable);
        }
        else {
            // When refTab is the last tab its next sibling is null, and insertBefore then appends
            // the new tab at the end.
            insertBefore(id, url, title, (Tab)refTab.getNextSibling(), args, closeable, enable);
        }
    }

    public void closeActiveWindow() {
        // A tab must be selected, since its index is read at once.
        Tab t = getSelectedTab();
        int index = t.getIndex();

        // Neither the first tab nor the workspace tab is closed; closing the tab at index 3
        // selects the tab at index 2.
        if(index > 0 && !((UUID) t.getAttribute("ID")).equals(workspaceId)) {
            Tabpanel tp = t.getLinkedPanel();
            t.detach();
            tp.detach();

            // Removing the entry lets the same id open a new tab later.
            tabMap.remove(t.getAttribute("ID"));

            tabbox.setSelectedIndex(index - 1);
        }
    }

    public Tab getSelectedTab() {
        return tabbox.getSelectedTab();
    }
    
    public void setSelectedTab(Tab tab) {
    	tabbox.setSelectedTab(tab);
    }

    @Override
    public Component getComponent() {
        return tabbox;
    }

    public void onEvent(Event event) throws Exception {
        String eventName = event.getName();
        if(Events.ON_SELECT.equals(eventName)) {
        	Tab selectedTab = tabbox.getSelectedTab();
        	UUID selectedTabId = (UUID) selectedTab.getAttribute("ID");
        	String selectedTabIdString = selectedTabId.toString();
        	// Selecting the workspace tab posts onRefresh to its "winWorkspace" component, if that
        	// component exists.
        	if (selectedTabIdString.equals(workspaceId.toString())) {
        		Tabpanel selectedTabPanel = selectedTab.getLinkedPanel();
            	Component comp = selectedTabPanel.getFellowIfAny("winWorkspace");
            	if (comp != null) {
            		Events.postEvent(new Event("onRefresh", comp));
            	}
        	}

            deferLayout();
        }
        else if (Events.ON_CLOSE.equals(eventName)) {
            final Component c = event.getTarget();
            if (c instanceof Tab) {
                final Tab t = (Tab) c;
                // The tab selected when the close was clicked; answering No reselects it.
                final Tab t2 = tabbox.getSelectedTab();
                // Stopping propagation keeps the tab open until the user answers, and it is
                // removed only on Yes.
                event.stopPropagation();
                Messagebox.show(CommonFns.getLabel("messagebox.closetabconfirmation"), CommonFns.getLabel("common.warning"),
                		Messagebox.YES | Messagebox.NO, Messagebox.QUESTION, new SerializableEventListener() {

                    private static final long serialVersionUID = -3780909144095932528L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        // The data is the pressed button; any value other than YES or NO is
                        // ignored.
                        int data = (Integer) event.getData();
                        switch(data) {
                        case Messagebox.YES:
                            Events.postEvent(ON_TAB_CLOSE_YES, tabbox, t);
                            break;
                        case Messagebox.NO:
                            Events.postEvent(ON_TAB_CLOSE_NO, tabbox, t2);
                            break;
                        }
                    }
                });
            }
        }
        else if(ON_TAB_CLOSE_YES.equals(eventName)) {
            onCloseYes(event);
        }
        else if(ON_TAB_CLOSE_NO.equals(eventName)) {
            onCloseNo(event);
        }
    }

    /**
     * Handle close event
     */
    private void onCloseYes(Event e) {
        Tab t = (Tab) e.getData();
        int index = t.getIndex();
        // Same guard as closeActiveWindow: the first tab and the workspace tab stay open.
        if(index > 0 && !((UUID) t.getAttribute("ID")).equals(workspaceId)) {
            Tabpanel tp = t.getLinkedPanel();
            t.detach();
            tp.detach();
            tabMap.remove(t.getAttribute("ID"));
            tabbox.setSelectedIndex(index - 1);
            
            // When only one tab remains it is the workspace tab, which is refreshed and selected.
            // This needs the workspace entry in tabMap, which doCreatePart creates.
            if (tabMap.size() == 1) {
            	Tab workspaceTab = tabMap.get(workspaceId);
            	Tabpanel selectedTabPanel = workspaceTab.getLinkedPanel();
            	Component comp = selectedTabPanel.getFellowIfAny("winWorkspace");
            	if (comp != null) {
            		Events.postEvent(new Event("onRefresh", comp));
            	}
            	
            	workspaceTab.setSelected(true);
            }
        }
    }

    /**
     * Handle no close event
     */
    private void onCloseNo(Event e) {
        Tab t = (Tab) e.getData();
        // The tab is reselected only if it still belongs to this tabbox, since it may have been
        // detached in the meantime.
        if(t != null && t.getTabbox() == tabbox){
            tabbox.setSelectedTab(t);
        }
    }

    /**
     * Sends a defer layout event for the selected panel's layout, or invalidates its first child.
     */
    private void deferLayout() {
        // A panel must be selected here. A Borderlayout first child gets a deferred layout event
        // with the value 50, and any other first child is invalidated so that it is redrawn.
        Tabpanel panel = tabbox.getSelectedPanel();
        if(panel.getFirstChild() instanceof Borderlayout) {
            LayoutUtils.sendDeferLayoutEvent((Borderlayout)panel.getFirstChild(), 50);
        }
        else if(panel.getFirstChild() != null){
            panel.getFirstChild().invalidate();
        }
    }

    /**
     * Sets parent component
     * @param parent parent component
     */
    protected void setParent(Component parent) {
        // Without a parent the tabbox is attached to the page held in the inherited page field.
        if(parent != null) {
            tabbox.setParent(parent);
        }
        else {
            tabbox.setPage(page);
        }
    }
}
