/*
 * Backs the detail page opened from the outgoing state list. On compose it registers its window as
 * the parent's detail window; Back hands control to the summary window that StateOutgoingComposer
 * registered, and Close shuts the desktop's active window.
 */
package draritor.avantrade.foundation.web.state.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class StateOutgoingDetailComposer extends CommonComposer {
    private static final long serialVersionUID = -5554114324568687000L;
    private Window winStateOutGoingDetail;
    


    private AbstractMainWindowApproval parent; 
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowApproval) winStateOutGoingDetail.getParent();
        // The parent must be an AbstractMainWindowApproval, or the cast above fails at compose
        // time.
        parent.setWinDetail(winStateOutGoingDetail);
    }

    
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSummary(), winStateOutGoingDetail);
    }


    @Override
    public void onClick$btnClose(Event e){
    	((DefaultDesktop) (Object) SessionManager.getAppDesktop()).closeActiveWindow();
    }
}
