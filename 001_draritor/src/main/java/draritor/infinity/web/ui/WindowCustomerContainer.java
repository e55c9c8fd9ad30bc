/*
 * Builds a full-size tab box for one customer, registers this container to hear tab selection and
 * tab-close confirmations, attaches it to the given parent, and then opens the customer workspace
 * page as a window. The customer info reaches that page through an argument map under the key
 * customerInfo.
 */
package draritor.infinity.web.ui;

import draritor.infinity.model.CustomerInfo;
import draritor.infinity.util.NavigationHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Fileupload;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Tabbox;
import org.zkoss.zul.Tabpanels;
import org.zkoss.zul.Tabs;

public class WindowCustomerContainer extends WindowContainer {

	private static final long serialVersionUID = -8777025955604898313L;

	private static Logger logger = LogManager.getLogger(WindowCustomerContainer.class);

	protected Component doCreatePart(final Component parent, final CustomerInfo customerInfo) {

		tabbox = new Tabbox();
		tabbox.setId("tabbox");
		tabMap = new HashMap<>();

		final Tabpanels tabpanels = new Tabpanels();
		final Tabs tabs = new Tabs();
		tabbox.appendChild(tabs);
		tabbox.appendChild(tabpanels);
		tabbox.setWidth("100%");
		tabbox.setHeight("100%");
		tabbox.addEventListener("onSelect", this);

        // Register tab close listener
        tabbox.addEventListener("onTabCloseYes", this);
        tabbox.addEventListener("onTabCloseNo", this);

        // Register message box format
        Messagebox.setTemplate("/WEB-INF/zul/html/messagebox.zul");

        // Register file upload format
        Fileupload.setTemplate("/WEB-INF/zul/html/fileuploaddlg.zul");

		setParent(parent);

		// Runs last so that the tab box, tab map and parent are already set when the workspace
		// window is added.
		createWorkspace(customerInfo);

		return tabbox;
	}
 
	
	protected void createWorkspace(final CustomerInfo customerInfo) {
		final Map<String, Object> args = new HashMap<String, Object>();
		args.put("customerInfo", customerInfo);
		addWindow(workspaceId, NavigationHelper.getZul("main.customerworkspace"),
				"Customer Workspace", args, false);
	}
}
