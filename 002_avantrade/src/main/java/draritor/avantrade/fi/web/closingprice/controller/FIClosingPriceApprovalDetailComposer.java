/*
 * Shows one pending closing price submission and lets the approver approve or reject it. init
 * reads the application data passed as the "AVMData" argument, deserializes it into a closing
 * price group and lists its prices in the inherited result grid with a running row number. The
 * Approve and Reject buttons open a confirmation dialog carrying an Action entry. On confirmation,
 * confirmDialogDoYes calls the closing price engine's authorize or reject method. Success moves to
 * the common notify page with a message naming the transaction, module and price date, failure
 * shows the error on this page, and Reject needs a non-empty rejection note first.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.ClosingPrice;
import draritor.avantrade.fi.model.domain.ClosingPriceGroup;
import draritor.avantrade.fi.model.engine.ClosingPriceEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIClosingPriceApprovalDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = 3185287218795249703L;
	private static Logger log = LogManager.getLogger(FIClosingPriceApprovalDetailComposer.class);
	
	private static final String CLOSING_PRICE_FORMAT_PROPERTIES = "format.decimal.closing.price";
	private final NumberFormat numberFormatClosingPrice = new DecimalFormat(ResourceHelper
			.getFiResource(CLOSING_PRICE_FORMAT_PROPERTIES));
	
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	/**
	 * The parent must be an AbstractMainWindowApproval; doAfterCompose casts it and registers this
	 * window as its detail view.
	 */
	private Window winFIClosingPriceApprovalDetail;
	private AbstractMainWindowApproval parent;
	
	private String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Closing Price";
	
	/**
	 * Row number for the grid, starting at 1 and incremented once per rendered row.
	 */
	private int index = 1;
	
	private Label lblSecurityDate;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	
	/**
	 * Key and values of the map passed through showConfirmDialog to confirmDialogDoYes, which
	 * branches on the Action value.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowApproval) winFIClosingPriceApprovalDetail
				.getParent();
		parent.setWinDetail(winFIClosingPriceApprovalDetail);
		log.debug("doAfterCompose");
		init();
	}
	
	private void init() {
		// The date label shows the current date when the page is built, not the price date.
		lblSecurityDate.setValue(format.format(new Date()));
		modelList = new ListModelList();
		AVMApplicationData data = (AVMApplicationData) arg.get(AVM_DATA);
		
		// Anything other than a closing price group, or a group with null or no prices, leaves the
		// grid with an empty model.
		Object serializedData = Serialization.deserializedObject(data.getSerializedData());

		if (serializedData instanceof ClosingPriceGroup) {
			ClosingPriceGroup closingPriceGroup = (ClosingPriceGroup) serializedData;
			
			List<ClosingPrice> closingPrices = closingPriceGroup.getClosingPrices(); 
			
			if (closingPrices != null && closingPrices.size() > 0) {
				modelList.addAll(closingPrices);
			}
		}
		
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8924116527914658560L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ClosingPrice) data);
			}

			private void renderDataRow(Row row, ClosingPrice closingPrice) {
				
				// Post-increment gives the first rendered row 1, the second 2, and so on.
				new Label((index++)+"").setParent(row);
				
				new Label(closingPrice.getProductCode()).setParent(row);
				
				// Price is scaled by ONE_HUNDREDS before formatting with the closing price
				// pattern; each price must be non-null here.
				new Label(numberFormatClosingPrice.format(closingPrice.getPrice().multiply(BondsConstant.ONE_HUNDREDS))).setParent(row);
			}
		};
	}

	public void onClick$btnApprove(Event e) {
		
		// Hides any error left from an earlier failed attempt before asking again.
		errCommonError.setVisible(false);
		
		// This local map shadows the inherited page argument map and only carries the chosen
		// action to the dialog.
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),
				arg);
		
	}
	
	public void onClick$btnReject(Event e) {
		errCommonError.setVisible(false);
		// The rejection dialog opens only when the note passes validation; otherwise nothing is
		// confirmed.
		if (doValidate()) {
			Map<String, Object> arg = new HashMap<>();
			arg.put(Action, Reject);
			
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"),
					arg);
		}
	}
	
	/**
	 * Returns false when the rejection note textbox is empty, passing errRejectionNoteEmpty to
	 * ComponentValidation for the check.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}
	
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFIClosingPriceApprovalDetail);
	}

	/**
	 * Runs after the user confirms, with the map built in the button handler. Both branches read
	 * the application data from the page arguments and do nothing when it is missing.
	 */
	protected void confirmDialogDoYes(Map<String, Object> map) {
		ClosingPriceEngine closingPriceEngine = (ClosingPriceEngine) ContextHelper
				.getApplicationContext().getBean("ClosingPriceEngine");

		
		String action = map.get(Action).toString();	
		
		if(action.equals(Approve)){
			
			Map<String, Object> args = new HashMap<String, Object>();
			// The notify page receives the parent's create zul and a title along with the message.
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.uploadclosingprice.notifytitle"));
			
			// Here arg is the inherited page argument map, not the dialog map.
			AVMApplicationData  avmData = (AVMApplicationData) arg.get(AVM_DATA);
			
			if(avmData != null) {
				Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
				// The cast assumes the serialized data is a closing price group, the same type
				// init expects.
				ClosingPriceGroup closingPriceGroup = (ClosingPriceGroup) serializedData; 
				try {
					// On success the user leaves for the notify page, whose message names the
					// transaction, module and price date. An error code or DraritorException keeps
					// the user here with the message shown and scrolled into view.
					ReturnCode returnCode = closingPriceEngine.authorizeClosingPrice(avmData);
					if(!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel(
								"msg.common.approvesuccess", new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, format.format(closingPriceGroup.getPriceDate()) }));
						
						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFIClosingPriceApprovalDetail);
					} else {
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
			
			
		} else if(action.equals(Reject)){
			
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.uploadclosingprice.notifytitle"));
			
			AVMApplicationData  avmData = (AVMApplicationData) arg.get(AVM_DATA);
			
			if(avmData != null) {
				Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
				ClosingPriceGroup closingPriceGroup = (ClosingPriceGroup) serializedData; 
				try {
					// Unlike approval, rejection passes the note text and the deserialized group
					// to the engine along with the application data.
					ReturnCode returnCode = closingPriceEngine.rejectClosingPrice(avmData, txtRejectionNote.getValue(), closingPriceGroup);
					
					if(!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel(
								"msg.common.rejectsuccess", new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, format.format(closingPriceGroup.getPriceDate()) }));

						navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFIClosingPriceApprovalDetail);
					} else {
						// Error handling mirrors the approve branch: the message is shown and
						// scrolled into view, and the user stays on this page.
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
}
