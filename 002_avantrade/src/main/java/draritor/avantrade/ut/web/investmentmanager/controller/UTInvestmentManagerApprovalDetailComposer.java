/*
 * Detail window where a pending investment manager change is approved or rejected. Approve and
 * Reject first show a confirm dialog carrying an "Action" entry, and Reject only does so once a
 * rejection note is entered. confirmDialogDoYes then reads the AVMApplicationData from the
 * composer's arg map, deserializes the InvestmentManager for its name, and calls the engine. On
 * success it moves to the common notify page; on failure it shows errCommonError.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.engine.InvestmentManagerEngine;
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

/**
 * Controller class for UT Investment Manager Approval Detail Window.
 *
 */
public class UTInvestmentManagerApprovalDetailComposer extends CommonComposer{

	private static final long serialVersionUID = -8183034224547300377L;

	// begin variable with wiring UI component
	private Window winUTInvestmentManagerDetailApproval;
	/**
	 * Set in doAfterCompose, which must run before any click handler; getWinSummary and
	 * getCreateZul are read from it.
	 */
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	/**
	 * Spring bean name looked up through ContextHelper each time a dialog is confirmed.
	 */
	private static final String ENGINE_ID = "invEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Investment Manager";	
	private Label errCommonError;
	// end

	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be a MainWinUTInvestmentManagerApproval. Registering this window as its
		// detail window lets the parent reach it.
		parent = (MainWinUTInvestmentManagerApproval)winUTInvestmentManagerDetailApproval.getParent();
		parent.setWinDetail(winUTInvestmentManagerDetailApproval);
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winUTInvestmentManagerDetailApproval);
	}
	
	/**
	 * Approve needs no rejection note, so doValidate is skipped here; the error label is hidden so
	 * an earlier failure does not stay on screen.
	 */
	public void onClick$btnApprove(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}
	
	/**
	 * do validate rejection note
	 */
	public boolean doValidate() {
		boolean flag = true;
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty))
			flag = false;

		return flag;
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		if(doValidate()){
			
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		InvestmentManagerEngine invEngine = (InvestmentManagerEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		// The handlers in this class always put "Action", with the value Approve or Reject.
		String action = map.get(Action).toString();
		 if(action.equals(Approve)){
			AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			Map<String,Object> args = new HashMap<String, Object>();
			// The notify page gets the parent's create zul path and a title.
			args.put("zul",parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.approvenotify"));
			// When arg has no AVMData entry, confirming does nothing: no engine call, no
			// navigation and no error shown.
			if(avmData != null){
				try {
					// Deserialized before the engine call so the manager's full name can go into
					// the success message, for example "approvesuccess" filled with the command
					// description, "Investment Manager" and the name.
					InvestmentManager investmentManager = (InvestmentManager) Serialization.deserializedObject(avmData.getSerializedData());
					ReturnCode returnCode = invEngine.authorizeInvestmentManager(avmData);
					if(!returnCode.isError()){
						args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object []{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, investmentManager.getFullName()}));
						navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTInvestmentManagerDetailApproval);
					} else {
						// On an error return code the page stays open and shows the message mapped
						// from that return code.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[]{}));
				}
			}
			
		} else if(action.equals(Reject)){
			Map<String,Object> args = new HashMap<String, Object>();
			args.put("zul",parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.ut.investmentmanager.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData)arg.get(AVM_DATA);
			if(avmData != null){
				try {
					InvestmentManager investmentManager = (InvestmentManager) Serialization.deserializedObject(avmData.getSerializedData());
					// Unlike approval, rejection passes the typed note and the deserialized
					// manager to the engine.
					ReturnCode returnCode = invEngine.rejectInvestmentManager(avmData, txtRejectionNote.getValue(), investmentManager);
					if(!returnCode.isError()){
						args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object []{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, investmentManager.getFullName()}));
						navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args, winUTInvestmentManagerDetailApproval);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						// A failed rejection shows the generic "rejectfail" text with the module
						// and manager name, not the return code's own message.
						errCommonError.setValue(CommonFns.getLabel("msg.common.rejectfail", new Object []{MODULE_NAME, investmentManager.getFullName()}));
						
					}
				} catch (DraritorException e1) {
					// Deserialization and engine failures both end here and show the message for
					// the exception's code.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[]{}));
				}
			}
		}
	}
}
