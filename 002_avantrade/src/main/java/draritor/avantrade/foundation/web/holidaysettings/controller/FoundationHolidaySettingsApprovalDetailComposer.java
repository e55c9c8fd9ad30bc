/*
 * Detail page where an approver approves or rejects one pending holiday change passed in the
 * AVMData argument. On composition it registers itself with the enclosing approval window and
 * fills grids of the holiday's product types and religions. The approve and reject buttons only
 * open a confirmation dialog with an Action value. confirmDialogDoYes then reads that value and
 * calls authorizeHoliday or rejectHoliday on the holiday engine. On success it goes to a notify
 * page; on a returned error or a DraritorException it shows the message in errCommonError.
 */
package draritor.avantrade.foundation.web.holidaysettings.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.HolidayEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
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

public class FoundationHolidaySettingsApprovalDetailComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;
	private Window winFoundationHolidaySettingsApprovalDetail;
	private AbstractMainWindowApproval parent;
	
	private Grid gridProductType;
	/**
	 * Models backing the product type and religion grids, both taken from the pending holiday.
	 */
	private ListModelList modelList;
	
	private Grid grdReligion;
	private ListModelList religionModelList;

	private Textbox txtRejectionNote;
	/**
	 * Error label passed to ComponentValidation with the rejection note box.
	 */
	private Label errRejectionNoteEmpty;
	
	private Label errCommonError; 
	

	
	/**
	 * The Action constant is the map key that the button handlers put and confirmDialogDoYes
	 * reads; Approve and Reject are its two values.
	 */
	private static final String ENGINE_ID = "holidayEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Holiday";
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	private Logger logger = LogManager.getLogger(FoundationHolidaySettingsApprovalDetailComposer.class);

	@SuppressWarnings("unchecked")

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Registering as the detail window of the same parent whose summary window onClick$btnBack
		// returns to.
		parent = (AbstractMainWindowApproval) winFoundationHolidaySettingsApprovalDetail.getParent();
		parent.setWinDetail(winFoundationHolidaySettingsApprovalDetail);
		
		
		bindGrid();
	} 

/**
 * Binds the grids only when an AVMData argument is present; otherwise both grids are left without
 * a model or renderer.
 */
private void bindGrid() {

		AVMApplicationData avmData = (AVMApplicationData) arg
			.get(AVM_DATA);

		if(avmData != null){
			
			Holiday holiday = (Holiday) Serialization
					.deserializedObject(avmData.getSerializedData());
			modelList = new ListModelList(holiday.getProductTypes());
			gridProductType.setModel(modelList);
			gridProductType.setRowRenderer(createGridRowRenderer());
			
			religionModelList = new ListModelList(holiday.getReligions());
			grdReligion.setModel(religionModelList);
			grdReligion.setRowRenderer(createReligionRowRenderer());
		}
	
	}

	private SerializableRowRenderer createReligionRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4486415063736598007L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (LookupDetail) data);
			}

			// Shows only the lookup value of each religion.
			private void renderDataRow(Row row, LookupDetail religion) {
				new Label(religion.getLookupValue()).setParent(row);

			}
		};
	}

	/**
	 * Returns to the summary window that the list composer registered on the parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFoundationHolidaySettingsApprovalDetail);
	}
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if(action.equals(Approve)){
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.holiday.approvenotify"));
			HolidayEngine engine;
			ReturnCode returnCode;
			
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				engine = (HolidayEngine) ContextHelper.getApplicationContext()
						.getBean(ENGINE_ID);

				try {
					Holiday holiday = (Holiday) Serialization.deserializedObject(avmData.getSerializedData());
					returnCode = engine
							.authorizeHoliday(avmData);
					if(!returnCode.isError()){
						// The label gets the command description for the transaction type, the
						// module name and the holiday description as its three parameters.
						args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
								new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, holiday.getHolidayDescription() }));
						navigateTo(ResourceHelper
								.getFoundationResource("zul.notify"),
								args2, winFoundationHolidaySettingsApprovalDetail);	
					}else{
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException e){
					// Exceptions are mapped to a message through their code with no message
					// arguments.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper
							.getMessage(e.getCode(), new Object[0]));
				}
			}
		}else if(action.equals(Reject)){
			Map<String, Object> args3 = new HashMap<String, Object>();
			args3.put("zul", parent.getCreateZul());
			args3.put("title", CommonFns.getLabel("lbl.holiday.rejectnotify"));
			HolidayEngine engine;
			ReturnCode returnCode;
			
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				engine = (HolidayEngine) ContextHelper.getApplicationContext()
						.getBean(ENGINE_ID);
 
				try {
					Holiday holiday = (Holiday) Serialization.deserializedObject(avmData.getSerializedData());
					// The rejection note is read at confirmation time; onClick$btnReject already
					// checked that it is not empty before showing the dialog.
					returnCode = engine
							.rejectHoliday(avmData, txtRejectionNote.getValue(), holiday);
					
					if(!returnCode.isError()){
						args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
								new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, holiday.getHolidayDescription() }));
						navigateTo(ResourceHelper
								.getFoundationResource("zul.notify"),
								args3, winFoundationHolidaySettingsApprovalDetail);	
					}else{
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
					}
				} catch (DraritorException e){
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper
							.getMessage(e.getCode(), new Object[0]));
				}
			}
		}
	}
	
	/**
	 * Before asking for confirmation, checks whether any transactions exist on the holiday date
	 * for its product types and, if so, puts a warning in front of the confirmation text. If the
	 * check throws, the error is only logged and the dialog is shown without the warning.
	 */
	public void onClick$btnApprove(Event e){
		errCommonError.setVisible(false);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Action", Approve);
		
		HolidayEngine holidayEngine = (HolidayEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		
		StringBuffer message = new StringBuffer();
		
		AVMApplicationData avmData = (AVMApplicationData) arg
			.get(AVM_DATA);
		
		Holiday holiday = (Holiday) Serialization
				.deserializedObject(avmData.getSerializedData());
		
		try {
			if (holidayEngine.checkTransaction(holiday.getHolidayDate(), holiday.getProductTypes())>0) {
				message.append(CommonFns
						.getLabel("msg.foundation.holidaysettings.transactionexist"));
			}
		} catch (DraritorException je) {
			logger.error(je.getMessage(), je);
		}
		
		// When there is no warning, the message begins with this separating space.
		message.append(" ").append(CommonFns.getLabel("msg.common.approveconfirmation"));
		
		showConfirmDialog(message.toString(), map);
	}
	
	/**
	 * Returns false when isEmptyTextbox reports the rejection note empty; nothing else is checked.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if(ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)){
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * Shows the reject confirmation only when doValidate passes; otherwise no dialog opens.
	 */
	public void onClick$btnReject(Event e){
		errCommonError.setVisible(false);
		
		if(doValidate()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Action", Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);	
		}
	
	}
	
	/**
	 * Each product type row shows its code and then its name.
	 */
	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 9071771707504077603L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ProductType) data);
			}

			private void renderDataRow(Row row, ProductType productType) {
				new Label(productType.getProductTypeCode())
						.setParent(row);
				new Label(productType.getProductTypeName()).setParent(row);

			}
		};
	}

}
