package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

/**
 * This class is composer for parameter mapping outgoing detail user interface.
 */
public class FoundationParameterMappingOutgoingDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = -6637563428181645897L;

	private Window winParameterMappingOutGoingDetail;

	private AbstractMainWindowApproval parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// This window is registered as the parent's detail window. Back returns to whatever
		// summary window the parent holds, which is set by the outgoing list composer.
		parent = ((AbstractMainWindowApproval) winParameterMappingOutGoingDetail
				.getParent());
		parent.setWinDetail(winParameterMappingOutGoingDetail);
	}

	/**
	 * 
	 * This method is used to go back to the summary window.
	 * 
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winParameterMappingOutGoingDetail);
	}

	/**
	 * This method is used to close the active window.
	 * 
	 * @param e
	 */
	@Override
	public void onClick$btnClose(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

}
