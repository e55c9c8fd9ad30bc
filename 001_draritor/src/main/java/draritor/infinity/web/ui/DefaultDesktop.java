/*
 * Default tabbed desktop. createPart loads the "main.workbench" page with this desktop passed as
 * "webClient", builds the window container inside the page's centerPanel and keeps the page root
 * as its component. CommonWebUI falls back to it when no other desktop class can be created.
 */
package draritor.infinity.web.ui;

import draritor.infinity.util.NavigationHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zul.Center;
import org.zkoss.zul.Messagebox;

public class DefaultDesktop extends TabbedDesktop implements Serializable {

    private Component root;
    private static final long serialVersionUID = -3463246832679845677L;
    private static final Logger logger = LogManager.getLogger(DefaultDesktop.class);
    private Center centerPanel;

    @Override
    public void logout() {

    }

    @Override
    public Component getComponent() {
        return root;
    }

    @Override
    protected Component doCreatePart(Component parent) {
        Component component = null;
        // An empty URL yields a null component and an error message box instead of a workbench.
        String compUrl = NavigationHelper.getZul("main.workbench");
        if (!compUrl.isEmpty()) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("webClient", this);
            component = Executions.createComponents(compUrl, parent, args);

            centerPanel = (Center) component.getFellowIfAny("centerPanel");
            // The container is built only when the page has a Center with id centerPanel.
            if (centerPanel != null) {
                windowContainer.createPart(centerPanel);
            }

            root = component.getRoot();
        } else {
            try {
                Messagebox.show(CommonFns.getLabel("error.main.urlempty"), CommonFns.getLabel("error.error"), Messagebox.OK, Messagebox.EXCLAMATION);
            } catch (InterruptedException e) {
                logger.debug(e.getMessage(), e);
            }
        }
        return component;
    }

    @Override
    public void setPage(Page page) {
        // Moves the whole root tree to the new page; calling this before doCreatePart has set root
        // would fail.
        if (this.page != page) {
            root.setPage(page);
            this.page = page;
        }
    }

}
