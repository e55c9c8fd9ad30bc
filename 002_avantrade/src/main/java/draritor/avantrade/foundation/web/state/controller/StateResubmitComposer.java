/*
 * Shows a rejected state for correction and forwards the result to the resubmit confirmation page.
 * doAfterCompose registers the window with its rejected-list parent and preselects the status
 * radio from the incoming args. Save collects the labels, the chosen radio and the pass-through
 * rejection data into a new map for the confirm page, and Back returns to the rejected list.
 */
package draritor.avantrade.foundation.web.state.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

public class StateResubmitComposer extends CommonComposer {
    
    private static final long serialVersionUID = 1794314519125268182L;
    private Window winStateResubmit;

    
    /**
     * Host window; it supplies the rejected-list window that Back returns to.
     */
    private AbstractMainWindowRejected parent; 
    
    private Label lblStateCode;
    private Label lblStateName;

    private Radiogroup rgrStateStatusLabel;
    
    private static final String AVM_DATA = "AVMData";
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        
        parent = (AbstractMainWindowRejected) winStateResubmit.getParent();
        parent.setWinResubmit(winStateResubmit);
        // status comes from StateRejectedComposer's args and must parse as a short, or this
        // throws. Active selects the first radio, and any other value selects the second.
        if(Short.parseShort(arg.get("status").toString())== Status.Active.getCode()){
        	rgrStateStatusLabel.setSelectedIndex(0);
        }else{
        	rgrStateStatusLabel.setSelectedIndex(1);
        }
        
    }
    
    private Map<String,Object> getArgs() {
        Map<String, Object> args = new HashMap<>();
        args.put("stateCode", lblStateCode.getValue());
        args.put("stateName", lblStateName.getValue());
        // The rejection note, rejected-by name and AVMData are copied unchanged from the incoming
        // args so the confirm page gets the whole transaction.
        args.put("rejectionNote", arg.get("rejectionNote"));
        args.put("rejectBy", arg.get("rejectBy"));
        args.put(AVM_DATA, arg.get(AVM_DATA));

        String tempStatus = "";
		String tempValue = "";
	        // With no radio selected (index -1), both status entries stay empty strings; otherwise
	        // they hold the chosen item's label and value.
	        if (rgrStateStatusLabel.getSelectedIndex() != -1) {
	            tempStatus = rgrStateStatusLabel.getItemAtIndexApi(rgrStateStatusLabel.getSelectedIndex()).getLabel();
	            tempValue = rgrStateStatusLabel.getItemAtIndexApi(rgrStateStatusLabel.getSelectedIndex()).getValue();
	        }
	        args.put("rgStateStatus", tempStatus);
        	args.put("rgStateStatusVal", tempValue);
        
        return args;
    }
    
    public void onClick$btnSave(Event e) {
    	
        // The current window is replaced by the confirm page, which receives getArgs' map.
        navigateTo(ResourceHelper.getFoundationResource("zul.stateResubmitConfirm"), getArgs(), 
                winStateResubmit);
    }
    

    public void onClick$btnBack(Event e) {
        backTo(parent.getWinRejectedList(), winStateResubmit);
    }

    @Override
    public void onClick$btnClose(Event e) {
        ((DefaultDesktop) (Object) SessionManager.getAppDesktop()).closeActiveWindow();
    }
}
