/*
 * Shows one pending investment-fund upload and lets the approver approve or reject it.
 * doAfterCompose takes the AVMApplicationData passed under AVMData, deserializes its
 * InvestmentAccountMapping, and lists the uploads as client-code and unit-account-number rows,
 * paged by the RECORD_PER_PAGE system parameter. The approve and reject buttons only open a
 * confirmation dialog carrying an Action entry. confirmDialogDoYes then calls
 * ImportDataEngine.authorizeInvFund or rejectInvFund and either moves to the notify page or shows
 * the failure inline. Rejecting requires a non-empty rejection note first.
 */
package draritor.avantrade.sinvest.web.importdata.controller;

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
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountUpload;
import draritor.avantrade.sinvest.model.engine.ImportDataEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

public class UploadInvFundApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 5418493407435153822L;
	
	private static final Logger log = LogManager.getLogger( UploadInvFundApprovalDetailComposer.class );
	
	private Window winInvFundUploadFileApprovalDetail;
	private AbstractMainWindowApproval parent;
	
	private Textbox txtRejectionNote;
		
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	
	/**
	 * Set once in doAfterCompose and used by both the approve path and the reject path.
	 */
	private AVMApplicationData avmData;

	private Grid gridListSid;
	private ListModelList sidListModel;
	
	private static final String MODULE_NAME = "UploadInvFundAccount";
	/**
	 * The key and values of the map given to showConfirmDialog; confirmDialogDoYes reads Action to
	 * choose its branch.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) this.winInvFundUploadFileApprovalDetail.getParent();
		// Registers this window as the parent's detail window; onClick$btnBack returns to the
		// summary window that UploadInvFundApprovalComposer registered.
		parent.setWinDetail(winInvFundUploadFileApprovalDetail);

		avmData = (AVMApplicationData) arg.get("AVMData");
		
		// The payload is cast directly, matching the summary page, which lists only
		// InvestmentAccountMapping payloads.
		Object serializedData = Serialization.deserializedObject( avmData.getSerializedData() );
    	InvestmentAccountMapping invFundFile = (InvestmentAccountMapping) serializedData;    	
		
    	sidListModel = new ListModelList(invFundFile.getInvUploads());
		
		gridListSid.setRowRenderer(createGridRowRenderer());
		gridListSid.setModel(sidListModel);
		gridListSid.setPageSize(getRecordSize());
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentAccountUpload) data);
			}

			// Two cells per upload: the client code, then the unit account number.
			private void renderDataRow(Row row, InvestmentAccountUpload invFundUpload) throws DraritorException {
				new Label(invFundUpload.getClientCode()).setParent(row);				
				new Label(invFundUpload.getInvFundUnitAccountNo()).setParent(row);
			}
		};
	}
	
	/**
	 * Falls back to 10 rows when the lookup throws DraritorException. A non-numeric parameter value
	 * raises NumberFormatException, which is not caught here.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		int size = 10;
		try {
			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		return size;
	}
		
	public void onClick$btnBack(Event e) {
        backTo( parent.getWinSummary(), winInvFundUploadFileApprovalDetail);
    }
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.sinvest.upload.invfund.approvenotify"));
			if(avmData!=null){
				try {
					// Deserialized here only to get the file name for the success message.
					InvestmentAccountMapping avm = (InvestmentAccountMapping) Serialization.deserializedObject(avmData.getSerializedData());
					
					ImportDataEngine importDataEngine = (ImportDataEngine) ContextHelper.getApplicationContext().getBean("importDataEngine");
					// The whole AVM record goes to authorizeInvFund. An error code keeps the user
					// here with MessageHelper's text; otherwise the notify page shows the
					// transaction description, the module name and the file name.
					ReturnCode returnCode = importDataEngine.authorizeInvFund(avmData);
					
					if(!returnCode.isError()){
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
							new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
								MODULE_NAME,
								avm.getFileName()}));
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winInvFundUploadFileApprovalDetail);
					}
					else {
						errCommonError.setVisible(true);
        				Clients.scrollIntoView(errCommonError);
        				errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}					
				} catch (DraritorException e1) {				
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					// A thrown DraritorException is shown by its code, with an empty parameter
					// array.
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));					
				} 
			} 
		} else if (action.equals(Reject)) {
			Map<String, Object> args3 = new HashMap<String, Object>();			
			args3.put("zul", parent.getCreateZul());
			args3.put("title",
					CommonFns.getLabel("lbl.sinvest.upload.invfund.rejectnotify"));
			if(avmData!=null){
				try {
					InvestmentAccountMapping avm = (InvestmentAccountMapping) Serialization.deserializedObject(avmData.getSerializedData());
					
					ImportDataEngine importDataEngine = (ImportDataEngine) ContextHelper.getApplicationContext().getBean("importDataEngine");
					// Unlike approval, rejection also passes the note text and the deserialized
					// mapping; doValidate checked the note when the reject button was pressed.
					ReturnCode returnCode = importDataEngine.rejectInvFund(avmData, txtRejectionNote.getValue(), avm);
					if(!returnCode.isError()){
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
								new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
									MODULE_NAME,
									avm.getFileName()}));
						
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winInvFundUploadFileApprovalDetail);
					}
					else {
						errCommonError.setVisible(true);
        				Clients.scrollIntoView(errCommonError);
        				errCommonError.setValue(MessageHelper.getMessage(returnCode));
					}
				} catch (DraritorException e1) {				
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));					
				} 
			}
		}
	}
	
	public void onClick$btnApprove(Event e) {
		// Approval needs no input, so the dialog opens without validation after any earlier error
		// is hidden.
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}
	
	/**
	 * Only the rejection note is checked, and ComponentValidation receives errRejectionNoteEmpty
	 * together with the textbox.
	 */
	private boolean doValidate() {
        boolean flag = true;
        
        if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
            flag = false;
        }
        
        return flag;
    }
	
	public void onClick$btnReject(Event e) {
		errCommonError.setVisible(false);
		// An empty note stops here, so the reject dialog opens only once a note has been entered.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}
}
