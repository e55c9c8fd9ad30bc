/*
 * Drives the detail page where an approver approves or rejects one pending business-parameter
 * request. doAfterCompose registers the window with its parent approval frame. The request and its
 * field values come from the arguments the summary page passed in. The Approve and Reject buttons
 * validate input and then open a confirmation dialog whose map names the chosen action.
 * confirmDialogDoYes, the confirmation callback, calls the lookup engine to authorize or reject.
 * On success it navigates to a notification page; on failure it shows the message in
 * errCommonError.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationBusinessParameterApprovalDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;
	private Window winBusinessParameterApprovalDetail;
	private AbstractMainWindowApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	
	private static final String ENGINE_ID = "lookupEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Business Parameter";
	/**
	 * Key and values of the map given to showConfirmDialog; confirmDialogDoYes reads them back to
	 * pick the branch.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	/**
	 * Looked up from the application context each time doValidateSACode runs.
	 */
	private ReferenceLookupEngine referenceLookupEngine;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		super.doAfterCompose(comp);
		// The parent must be a MainWinBusinessParameterApproval, which the summary page stored via
		// setWinSummary, so btnBack can return there.
		parent = (MainWinBusinessParameterApproval) winBusinessParameterApprovalDetail
				.getParent();
		parent.setWinDetail(winBusinessParameterApprovalDetail);
	}

	public void onClick$btnBack(final Event e) {
		backTo(parent.getWinSummary(),
				winBusinessParameterApprovalDetail);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Only the values Approve and Reject do anything; any other action string falls through
		// both branches silently.
		String action = (String) args.get(Action);
		
		if(action.equals(Approve)){
			Map<String, Object> notifyArgs = new HashMap<String, Object>();
			// The notification page receives the parent's create zul under "zul" together with a
			// title and the success message.
			notifyArgs.put("zul", parent.getCreateZul());
			notifyArgs.put("title", CommonFns.getLabel("lbl.businessparameter.approvenotify"));
			// the AVM data comes from the arguments this page was opened with
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);		
			
			// If the page was opened without AVMData, confirmation does nothing and shows no
			// error.
			if (avmData != null) {
				LookupDetail lookupDetail = (LookupDetail) Serialization.deserializedObject(avmData.getSerializedData());
				try {
					LookupEngine engine = (LookupEngine)ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					// Failure can arrive as an error ReturnCode or as a DraritorException. Both are
					// shown in errCommonError.
					ReturnCode returnCode = engine.authorizeLookup(avmData);
					if(!returnCode.isError()){
						// For example, with an update request whose code is X, the message is
						// filled with the transaction type's command description, "Business
						// Parameter" and X.
						notifyArgs.put(
							"Notification",
							CommonFns.getLabel(
									"msg.common.approvesuccess",
									new Object[] {
											TransactionType.getCommandDescription(avmData
													.getTrxType()),
											MODULE_NAME,
											lookupDetail.getLookupCode() }));
						navigateTo(
								ResourceHelper
										.getFoundationResource("zul.notify"),
								notifyArgs, winBusinessParameterApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(),new Object[]{}));
				}
			} 		
		} else if(action.equals(Reject)){
			Map<String, Object> notifyArgs = new HashMap<String, Object>();
			notifyArgs.put("zul", parent.getCreateZul());
			notifyArgs.put("title",
					CommonFns.getLabel("lbl.businessparameter.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

			if (avmData != null) {
				LookupDetail lookupDetail = (LookupDetail) Serialization
						.deserializedObject(avmData.getSerializedData());
				try {
					LookupEngine engine = (LookupEngine) ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);
					// The rejection note text and the deserialized detail go to the engine along
					// with the AVM record.
					ReturnCode returnCode = engine.rejectLookup(avmData, txtRejectionNote.getValue(),
							lookupDetail);

					if (!returnCode.isError()) {
						notifyArgs.put(
								"Notification",
								CommonFns.getLabel(
										"msg.common.rejectsuccess",
										new Object[] {
												TransactionType
														.getCommandDescription(avmData
																.getTrxType()),
												MODULE_NAME,
												lookupDetail.getLookupCode() }));
						navigateTo(
								ResourceHelper
										.getFoundationResource("zul.notify"),
								notifyArgs, winBusinessParameterApprovalDetail);
					} else {						
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError
								.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e1.getCode(), new Object[] {}));
				}
			}
		}
	}
	
	public void onClick$btnApprove(Event e) throws DraritorException{
		
		errCommonError.setVisible(false);
		
		// The category argument must be a String, since it is cast here. Requests in the SA code
		// category get the extra doValidateSACode check before the dialog; all other categories go
		// straight to confirmation.
		if(((String) arg.get("category")).equals(LookupCategory.SINVEST_SA_CODE.toString())){
			if(doValidateSACode()){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(Action, Approve);	
				showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),map);
			}
		}
		else{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Approve);	
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),map);
		}
		
		
	}
	
	/**
	 * Checks only that a rejection note was entered, and passes errRejectionNoteEmpty so the empty
	 * case can be flagged on that label.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}

	public void onClick$btnReject(Event e) throws DraritorException{		
		
		errCommonError.setVisible(false);		
		
		// A note is needed to reject; approving needs none.
		if(doValidate()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);	
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"),map);
		}
	}
	
	/**
	 * Blocks approval when the SA code category already has at least one entry and the request's
	 * status label equals the Active label. In that case it shows the alert and returns false; for
	 * example, one existing entry plus an Active request gives false.
	 */
	@SuppressWarnings("unchecked")
	private boolean doValidateSACode() {
		boolean flag = true;
		referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<LookupDetail> lookupDetailList = new ArrayList<LookupDetail>();

		try {
			lookupDetailList = referenceLookupEngine
					.getLookupByCategory(LookupCategory.SINVEST_SA_CODE);
			if (lookupDetailList.size() > 0
					&& ((String) arg.get("status")).equals(Status.Active.getLabel())) {
				flag = false;
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError
						.setValue(CommonFns
								.getLabel("msg.foundation.businessparameter.sacodealert"));
			}
		} catch (WrongValueException e) {
			e.printStackTrace();
		} catch (DraritorException e) {
			e.printStackTrace();
		}
		return flag;
	}
}
