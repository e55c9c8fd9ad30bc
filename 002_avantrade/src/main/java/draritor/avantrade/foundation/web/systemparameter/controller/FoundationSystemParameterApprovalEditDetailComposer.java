/*
 * Shows one pending system parameter update in detail and lets the approver approve it, or reject
 * it with a note. doAfterCompose registers the window with the approval parent and reveals the old
 * value and old description labels only where they differ from the submitted ones. The Approve and
 * Reject buttons put an Action entry in a map and open a confirmation dialog. On yes,
 * confirmDialogDoYes reads that entry, deserializes the SysParam from the AVMData argument and
 * calls the engine to authorize or reject the change. Success navigates to the notify page; a
 * failing return code or a DraritorException fills the common error label instead.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.SysParamEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.security.userdetails.DraritorUserDetailsService;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.support.WebApplicationContextUtils;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSystemParameterApprovalEditDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winSystemParameterApprovalEditDetail;
	private AbstractMainWindowApproval parent;
	
	private static final String ENGINE_ID = "sysParamEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "System Parameter";
	
	private Label lblOldSystemParameterValue;
	private Label lblOldSystemParameterDescription;
	
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	
	/**
	 * Key and values of the confirmation map. The button handlers put the same literal strings, so
	 * these constants must stay in step with them.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	private SysParam sysParam = null;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast needs the parent to be a MainWinFoundationSystemParameterApproval, not just any
		// AbstractMainWindowApproval; any other parent raises ClassCastException here.
		parent = (MainWinFoundationSystemParameterApproval) winSystemParameterApprovalEditDetail.getParent();
		parent.setWinEditDetail(winSystemParameterApprovalEditDetail);
		
		// The old value is shown only when it exists and differs from the new one. For Password
		// parameters both strings arrive masked, so the comparison is between masked text.
		// sysParamValue must be present whenever oldSysParamValue is.
		if (arg.get("oldSysParamValue") != null
				&& !arg.get("sysParamValue").toString().equals(arg.get("oldSysParamValue").toString())){
			lblOldSystemParameterValue.setVisible(true);
		}
		
		if (arg.get("oldSysParamDesc") != null
				&& !arg.get("sysParamDesc").toString().equals(arg.get("oldSysParamDesc").toString())){
			lblOldSystemParameterDescription.setVisible(true);
		}
	}
	
	public void onClick$btnBack(Event e)
	{
		// Returns to the summary window that the approval list registered with the parent.
		backTo(parent.getWinSummary(), winSystemParameterApprovalEditDetail);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args){
		// Any other action value falls through both branches and does nothing.
		String action =(String) args.get(Action);

		if(action.equals(Approve)){
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title",CommonFns.getLabel("lbl.foundation.systemparameter.approvenotify"));
			// A missing AVMData argument ends the approve branch without doing anything.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if(avmData != null){
				try {
					Object applicationData = Serialization.deserializedObject(avmData.getSerializedData());
					SysParam sp = (SysParam) applicationData;
					
					// The maximum login attempt value is also pushed into the user details service
					// right away; for example "5" sets the lockout count to 5. This runs before
					// authorizeSysParam is called, whatever that call then returns.
					if(sp.getSysParamId().equals(SysParamId.MAX_LOGIN_ATTEMPT.getId())){
						// Integer.valueOf throws NumberFormatException for non-integer text, and
						// the DraritorException handler below does not catch it.
						int lockoutCount = Integer.valueOf(sp.getParamValue());
						
						// The service bean comes from the web application context, reached through
						// the native HTTP session's servlet context rather than through
						// ContextHelper.
						HttpSession session = (HttpSession) Executions.getCurrent().getSession().getNativeSession();
						DraritorUserDetailsService juds = (DraritorUserDetailsService)WebApplicationContextUtils
								.getWebApplicationContext(session.getServletContext()).getBean("draritorUserDetailsService");
						juds.setMaxLockoutCount(lockoutCount);
					}
					
					SysParamEngine engine = (SysParamEngine)ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);
					// authorizeSysParam receives the whole approval item, not the deserialized
					// SysParam.
					ReturnCode returnCode = engine.authorizeSysParam(avmData);
					if(!returnCode.isError()){
						// The message arguments are the transaction's command description, the
						// module name and the parameter id.
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
								new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, ((SysParam)applicationData).getSysParamId()}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winSystemParameterApprovalEditDetail);
					}else{
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						// The error stays on this page, so the approver can retry or go back.
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[]{}));
				}
			}
		}else if(action.equals(Reject)){
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title",CommonFns.getLabel("lbl.foundation.systemparameter.rejectnotify"));
			if(avmData != null){
				try {
					// Rejection passes the approver's note from txtRejectionNote, which doValidate
					// has already checked is not empty.
					SysParam sysParam = (SysParam) Serialization.deserializedObject(avmData.getSerializedData());
					SysParamEngine engine = (SysParamEngine)ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);
					ReturnCode returnCode = engine.rejectSysParam(avmData, txtRejectionNote.getValue(), sysParam);
					if(!returnCode.isError()){
						args2.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
								new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, sysParam.getSysParamId()}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winSystemParameterApprovalEditDetail);
					}else{
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[]{}));
				}
			}
		}
	}
	
	
	public void onClick$btnApprove(Event e)
	{
		// Clears any earlier error before asking. The approval itself runs only after the user
		// confirms, in confirmDialogDoYes.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Action", "Approve");
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}

	public boolean doValidate() {
		// Returns false when the rejection note is empty; isEmptyTextbox is given the error label
		// to report against.
		boolean flag = true;
		
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		
		return flag;
	}

	public void onClick$btnReject(Event e)
	{
		errCommonError.setVisible(false);
		// Without a note no dialog appears, so the rejection cannot go ahead.
		if(doValidate())
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Action", "Reject");
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
}
