/*
 * Implements a ZK detail screen for reviewing one pending selling-agent change: it lists the
 * change's cash accounts in a grid and lets the reviewer approve or reject it. On compose it
 * registers its window with the parent approval window and binds the "cashAccountList" argument to
 * the grid. The Approve and Reject buttons both open a confirmation dialog whose map carries an
 * "Action" entry. confirmDialogDoYes reads that entry, deserializes the SellingAgent from the
 * "AVMData" argument and calls the engine bean. It then either navigates to the notify page or
 * shows errCommonError. Reject first requires a non-empty rejection note.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationSellingAgentApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winFoundationSellingAgentApprovalDetail;

	private AbstractMainWindowApproval parent;
	
	private Textbox txtRejectionNote;
	
	private Label errRejectionNoteEmpty;
	
	private Label errCommonError;
	
	private final static String ENGINE_ID = "sellingAgentEngine";
	private final static String AVM_DATA = "AVMData";
	private final static String MODULE_NAME = "Selling Agent";
	private final static String Action = "Action";
	private final static String Approve = "Approve";
	private final static String Reject = "Reject";
	
	private Grid grdCashAccount;
	
	/**
	 * Running row counter for the cash account grid, starting at 0; the renderer reads it for the
	 * number column and increments it once per rendered row.
	 */
	private int indexSetTable;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires the enclosing window to be a MainWinFoundationSellingAgentApproval,
		// otherwise a ClassCastException is thrown; registering the detail window lets the parent
		// switch between summary and detail.
		parent = (MainWinFoundationSellingAgentApproval) winFoundationSellingAgentApprovalDetail.getParent();	
		parent.setWinDetail(winFoundationSellingAgentApprovalDetail);
		
		// The list comes from the creation arguments passed when this window was opened; each
		// CashAccount becomes one grid row through the renderer set below.
		ListModelList cashAccountModelList = new ListModelList((List<CashAccount>)arg.get("cashAccountList"));
		grdCashAccount.setModel(cashAccountModelList);
		grdCashAccount.setRowRenderer(createGridCashAccountRowRenderer());
	}
	
	public void onClick$btnBack(Event e) {
		// Goes back to the summary window held by the parent approval window.
		backTo(parent.getWinSummary(), winFoundationSellingAgentApprovalDetail);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// The value is put into the map by onClick$btnApprove or onClick$btnReject; a value
		// matching neither constant takes no branch and does nothing.
		String action = (String) args.get(Action);	

		if (action.equals(Approve)){
			Map<String, Object> approveArgs = new HashMap<String, Object>();
			approveArgs.put("zul", parent.getCreateZul());
			approveArgs.put("title", CommonFns.getLabel("lbl.sellingagent.approvenotify"));
			
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			// When no AVMData argument was supplied, the confirmation ends without calling the
			// engine or showing any message.
			if (avmData != null){
				try {
					// The deserialized agent supplies only the agent code for the messages;
					// approval itself is driven by avmData.
					SellingAgent sellingAgent = (SellingAgent) Serialization.deserializedObject(avmData.getSerializedData());
					SellingAgentEngine engine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					ReturnCode returnCode = engine.authorizeSellingAgent(avmData);
					if (!returnCode.isError()) {
						// Label arguments, in order: the command description of the transaction
						// type, the module name "Selling Agent", and the agent code.
						approveArgs.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, sellingAgent.getSellingAgentCode()}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), approveArgs, winFoundationSellingAgentApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[] {MODULE_NAME, sellingAgent.getSellingAgentCode()}));					
					}
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[]{}));				
				}
			}
		} else if(action.equals(Reject)){
			Map<String, Object> rejectArgs = new HashMap<String, Object>();
			rejectArgs.put("zul", parent.getCreateZul());
			rejectArgs.put("title", CommonFns.getLabel("lbl.sellingagent.rejectnotify"));
			
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (avmData != null){
				try {
					SellingAgent sellingAgent = (SellingAgent) Serialization.deserializedObject(avmData.getSerializedData());
					SellingAgentEngine engine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
					// Unlike approval, rejection also passes the note text and the deserialized
					// agent to the engine; the note was checked non-empty by doValidate before the
					// dialog opened.
					ReturnCode returnCode = engine.rejectSellingAgent(avmData, txtRejectionNote.getValue(), sellingAgent);
					if (!returnCode.isError()) {			
						rejectArgs.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME, sellingAgent.getSellingAgentCode()}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), rejectArgs, winFoundationSellingAgentApprovalDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),new Object[]{MODULE_NAME, sellingAgent.getSellingAgentCode()})); 
					}	
				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e.getCode(), new Object[]{}));
				}
			}			
		}
	}
	
	public void onClick$btnApprove(Event e) throws DraritorException{
		// Hides any error left by an earlier attempt before asking again.
		errCommonError.setVisible(false);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	public boolean doValidate(){
		boolean flag = true;
		// A true result from isEmptyTextbox means the note is empty, so false is returned and
		// onClick$btnReject never opens the confirmation dialog.
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)){
			flag = false;
		}
		
		return flag;
	}

	public void onClick$btnReject(Event e) throws DraritorException{
		errCommonError.setVisible(false);

		if (doValidate()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"),map);
		}
	}
	
	protected SerializableRowRenderer createGridCashAccountRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (CashAccount) data);
			}

			private void renderDataRow(Row row, CashAccount cashAccount) {
				
				// The counter is zero-based, so the first rendered row is labelled 1.
				Integer ind = indexSetTable;
				new Label((ind + 1) + "").setParent(row);
				new Label(cashAccount.getCashAccountNo())
						.setParent(row);
				new Label(cashAccount.getHolderName()).setParent(row);
				new Label(cashAccount.getBankCode()).setParent(row);
				new Label(cashAccount.getCurrencyCode()).setParent(row);
				// fromInt maps the integer flag to a BooleanStatus so its description is shown
				// instead of the raw number.
				new Label(
						BooleanStatus.fromInt(
								cashAccount.getAllowForAllProducts())
								.getDescription()).setParent(row);
				// The product code is shown only when the flag equals BooleanStatus.No's code,
				// meaning the account is limited to one product; for any other flag value the cell
				// is an empty string.
				new Label(
						cashAccount.getAllowForAllProducts() == BooleanStatus.No
								.getCode() ? cashAccount.getProductCode() : "")
						.setParent(row);
				// Increments after each row so the next row gets the next number, e.g. a third row
				// shows 3.
				indexSetTable++;

			}

		};
	}
}
