/*
 * Drives the review screen for a pending city change: it reveals an old value beside each field
 * that changed, and lets the reviewer approve or reject the change. The Approve and Reject buttons
 * open a confirmation dialog that carries an Action entry. On yes, confirmDialogDoYes reads that
 * entry, unpacks the pending City from the AVMApplicationData in the window arguments and calls
 * the city engine. Success navigates to the notify page, and failure shows a message in
 * errCommonError. At compose time the window registers itself with the enclosing approval window,
 * so Back can return to that window's summary.
 */
package draritor.avantrade.foundation.web.city.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.engine.CityEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationCityApprovalEditDetailComposer extends CommonComposer{
	private static final long serialVersionUID = -9056416832062587136L;
	private Window winCityApprovalEditDetail;
	private AbstractMainWindowApproval parent;
	private Label lblStateNameConfirm;
	private Label lblStateNameConfirmOld;
	private Label lblCityCodeConfirm;
	private Label lblCityCodeConfirmOld;
	private Label lblCityNameConfirm;
	private Label lblCityNameConfirmOld;
	private Label lblStatusConfirm;
	private Label lblStatusConfirmOld;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;

	/**
	 * Bean name looked up in the application context by both branches of confirmDialogDoYes.
	 */
	private static final String ENGINE_ID = "cityEngine"; 
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "City";

	
	/**
	 * Key and two values of the map passed to showConfirmDialog; confirmDialogDoYes compares the
	 * Action value against them to pick its branch.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The enclosing window must be a MainWinFoundationCityApproval, or this cast throws;
		// registering this window lets the parent hold it as its edit-detail window.
		parent = (MainWinFoundationCityApproval) winCityApprovalEditDetail.getParent();
		parent.setWinEditDetail(winCityApprovalEditDetail);
		// Each old-value label is made visible only when its text differs from its new-value
		// label, so a changed field shows both values; an unchanged field leaves the old label as
		// the page set it.
		if(!lblStateNameConfirm.getValue().equals(lblStateNameConfirmOld.getValue()))
		{
			lblStateNameConfirmOld.setVisible(true);
		}
		if(!lblCityCodeConfirm.getValue().equals(lblCityCodeConfirmOld.getValue()))
		{
			lblCityCodeConfirmOld.setVisible(true);
		}
		if(!lblCityNameConfirm.getValue().equals(lblCityNameConfirmOld.getValue()))
		{
			lblCityNameConfirmOld.setVisible(true);
		}
		
		if(!lblStatusConfirm.getValue().equals(lblStatusConfirmOld.getValue()))
		{
			lblStatusConfirmOld.setVisible(true);
		}		
	}
	
	public void onClick$btnBack(Event e) {
        backTo(parent.getWinSummary(), winCityApprovalEditDetail);
	}
	
	/**
	 * Runs after the user answers yes in the dialog opened by onClick$btnApprove or
	 * onClick$btnReject, and args is the map those handlers built. An Action other than Approve or
	 * Reject, or a missing AVMData argument, does nothing.
	 */
	@Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
        if(action.equals(Approve)){
        	Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
            args2.put("title", CommonFns.getLabel("lbl.city.approvenotify"));
        	// AVMData comes from the inherited arg map, which holds the arguments this window was
        	// opened with, not from the dialog map; its serialized data holds the pending City.
        	AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
        	if(avmData != null){
        		try {
					City city = (City) Serialization.deserializedObject(avmData.getSerializedData());
					CityEngine engine = (CityEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					// The engine reports failure in two ways: an error return code, or a
					// DraritorException in the catch below. Both show the message in errCommonError
					// and keep the user on this window.
					ReturnCode returnCode = engine.authorizeCity(avmData);
					if (!returnCode.isError()) {
						// The notification label gets three parameters: the command description of
						// the transaction type, the module name "City", and the deserialized
						// city's name.
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[] { TransactionType.getCommandDescription (avmData.getTrxType()), MODULE_NAME, city.getCityName() }));
                        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winCityApprovalEditDetail);
					} else {
						errCommonError.setVisible(true);
		                Clients.scrollIntoView(errCommonError);
		                errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
	                Clients.scrollIntoView(errCommonError);
	                errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
				}
        	}
        }else if(action.equals(Reject)){
        	Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
            args3.put("title", CommonFns.getLabel("lbl.city.rejectnotify"));
        	AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
        	if(avmData != null){
        		try {
					City city = (City) Serialization.deserializedObject(avmData.getSerializedData());
					CityEngine engine = (CityEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					// Unlike approval, rejection also passes the reviewer's note and the
					// deserialized city along with the application data.
					ReturnCode returnCode = engine.rejectCity(avmData, txtRejectionNote.getValue(), city);
					if (!returnCode.isError()) {
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[] { TransactionType.getCommandDescription (avmData.getTrxType()), MODULE_NAME, city.getCityName() }));
                        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winCityApprovalEditDetail);
					} else {
						errCommonError.setVisible(true);
		                Clients.scrollIntoView(errCommonError);
		                errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
	                Clients.scrollIntoView(errCommonError);
	                errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
				}
        	}
        }
	}
	
	public void onClick$btnApprove(Event e) throws DraritorException {
		// Hides any error left from an earlier attempt before the dialog opens.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
        map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/**
	 * Only the rejection note is required; the textbox and its error label go to
	 * ComponentValidation together, and the method returns true only when the note is not empty.
	 */
	public boolean doValidate() {
        boolean flag = true;
        if (ComponentValidation.isEmptyTextbox(txtRejectionNote,errRejectionNoteEmpty)) {
            flag = false;
        }
        
        return flag;
    }
	
	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		
		// Rejection needs a note, so the confirmation dialog opens only after validation passes;
		// approval skips this check.
		if(doValidate()){
			Map<String, Object> map = new HashMap<String, Object>();
	        map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	
}
