/*
 * Confirm step of the task delete flow. It registers its window with the search container and goes
 * back to the search window on back. On confirm it opens the notification page with the delete
 * success message, a create-new button label and the create page path.
 */
package draritor.avantrade.foundation.web.scheduler.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.State;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class SchedulerTaskDeleteConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 462784545634733866L;
	
	private Window winSchedulerConfirmTask;
	private AbstractMainWindowSearch parent;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast requires the window to sit directly inside the search container.
		parent = (AbstractMainWindowSearch) winSchedulerConfirmTask.getParent();
		parent.setWinConfirm(winSchedulerConfirmTask);
	}

	public void onClick$btnBack( Event e ) {
		backTo( parent.getWinSearch(), winSchedulerConfirmTask );
	}

	/**
	 * The success label is used in every case; no scheduler call is made here before navigating.
	 */
	public void onClick$btnConfirm( Event e ) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put( "new", CommonFns.getLabel( "btn.common.createnew" ) );
		arg.put( "zul", parent.getCreateZul() );
		arg.put( "Notification", CommonFns.getLabel( "lbl.scheduler.task.deletenotificationsuccess" ) );
		arg.put( "title", CommonFns.getLabel("lbl.scheduler.task.taskdeletenotificationtitle"));
		navigateTo(ResourceHelper.getFoundationResource( "zul.notify" ), arg, winSchedulerConfirmTask);
	}
	
	private State getStateObject() throws ParseException {
		State state = new State();
		state.setCountryCode((String) arg.get("cmbCountryNameValue"));
		state.setStateCode((String) arg.get("txtStateCode"));
		state.setStateName((String) arg.get("txtStateName"));
		state.setStatus(null);
		state.setCreatedBy(null);
		state.setCreatedDate(new Date());
		state.setLastUpdatedBy(null);
		state.setLastUpdatedDate(new Date());
		return state;
	}
	
	public boolean doInsert() throws ParseException {
		getStateObject();
		return true;
	}
}
