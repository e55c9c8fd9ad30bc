/*
 * Drives the detail screen for one pending interest benchmark approval. It registers itself as the
 * parent container's detail window, and Back returns to the summary window. Approve asks for
 * confirmation at once, while Reject first requires a non-empty rejection note. Both store the
 * chosen action under the Action key, and confirmDialogDoYes dispatches on it: it calls the
 * engine's authorize or reject method, then shows a notification page on success or an inline
 * error.
 */
package draritor.avantrade.fi.web.interest.benchmark.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.engine.InterestBenchmarkEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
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

public class FIInterestBenchmarkReferenceApprovalDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;
	
	private Window winInterestBenchmarkReferenceApprovalDetail;
	
	private AbstractMainWindowApproval parent;
	
	private Textbox txtRejectionNote;

	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	
	private static final String ENGINE_ID = "intBenchRefEngine";
	/**
	 * Must match the key under which the summary composer's getArgs and getEditArgs place the
	 * approval record.
	 */
	private final static String AVM_DATA = "AVMData";
	/**
	 * Passed as the second placeholder of the approve and reject success messages.
	 */
	private final static String MODULE_NAME = "Benchmark Reference";
	/**
	 * Key of the confirm-dialog map; its value is Approve or Reject, and confirmDialogDoYes reads
	 * it back.
	 */
	private static final String Action = "Action"; 
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (MainWinFIInterestBenchmarkReferenceApproval) winInterestBenchmarkReferenceApprovalDetail.getParent();
		parent.setWinDetail(winInterestBenchmarkReferenceApprovalDetail);
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winInterestBenchmarkReferenceApprovalDetail);
	}
	
	public void onClick$btnApprove(Event e) {
		// The previous error is hidden before each new attempt, so a stale message does not linger
		// next to a new confirmation.
		errCommonError.setVisible(false);
		final HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}
	
	/**
	 * Returns false when ComponentValidation reports txtRejectionNote empty, with
	 * errRejectionNoteEmpty passed as that check's label; approval does not use this check.
	 */
	public boolean doValidate(){
		boolean flag = true;
		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)){
			flag = false;
		}
		return flag;
	}
	
	public void onClick$btnReject(Event e) throws DraritorException {
		errCommonError.setVisible(false);
		if(doValidate()){
			final Map<String,Object> arg = new HashMap<String,Object>();
			arg.put(Action, Reject);

			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}
	
	@Override
	protected void confirmDialogDoYes(final Map<String, Object> map) {
		// Both click handlers always put Action into the map, so this lookup expects that entry.
		String action = map.get(Action).toString();
		if(action.equals(Approve)){
			final Map<String, Object> args = new HashMap<String, Object>();	
			// Every success notification is given the parent's create zul and a title specific to
			// the action.
			args.put("zul",parent.getCreateZul());		
			args.put("title", CommonFns.getLabel("lbl.fi.ib.approvenotify"));
			// The record comes from the arg entry under AVMData. If it is missing, confirming does
			// nothing and no error is shown.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if(avmData!=null){
				try {
					InterestBenchmarkEngine engine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					final InterestBenchmark interestBenchmark = (InterestBenchmark) Serialization.deserializedObject(avmData.getSerializedData());
					// Approval hands only the pending record to the engine. The deserialized
					// benchmark is used afterwards, for the name in the success message.
					final ReturnCode returnCode = engine.authorizeInterestBenchmark(avmData);
					if(!returnCode.isError()){
						// The message placeholders are the command description of the record's
						// transaction type, the module name and the benchmark name, for example an
						// update of a benchmark.
						args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, interestBenchmark.getBenchmarkName()}));
						navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winInterestBenchmarkReferenceApprovalDetail);
					}else{
						// An error ReturnCode keeps the user on this page, with the translated
						// message scrolled into view.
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
			final Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul",parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.ib.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if(avmData!=null){
				try {
					InterestBenchmarkEngine engine = (InterestBenchmarkEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					final InterestBenchmark interestBenchmark = (InterestBenchmark) Serialization.deserializedObject(avmData.getSerializedData());
					// Unlike approval, rejection also passes the note text and the deserialized
					// benchmark to the engine.
					final ReturnCode returnCode = engine.rejectInterestBenchmark(avmData, txtRejectionNote.getValue(), interestBenchmark);
					if(!returnCode.isError()){
						// Same message placeholders as approval, using the reject success label.
						args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess", new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, interestBenchmark.getBenchmarkName()}));
						navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winInterestBenchmarkReferenceApprovalDetail);
					}else{
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e) {
					// Same inline error handling as the approve branch.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
				}
			}
		}
	}
}
