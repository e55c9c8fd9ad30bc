/*
 * Shows one pending allotment-group approval record and lets the approver approve or reject it.
 * doAfterCompose registers this window as the detail window on the parent approval container. show
 * then deserializes the record received under "AVMData" to fill the date and security labels, the
 * allotment grid, and the face and allotted totals. The Approve and Reject buttons only open a
 * confirmation dialog whose map carries an "Action" entry. When the user confirms,
 * confirmDialogDoYes reads that entry and runs doApprove or doReject, which act on the same record
 * through the AllotmentEngine bean. On success it navigates to the notification page; on an error
 * return code or a DraritorException it shows the message in errCommonError.
 */
package draritor.avantrade.fi.web.allotmentupload.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Allotment;
import draritor.avantrade.fi.model.domain.AllotmentGroup;
import draritor.avantrade.fi.model.engine.AllotmentEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIAllotmentApprovalDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 700678161291901089L;
	private static Logger log = LogManager.getLogger(FIAllotmentApprovalDetailComposer.class);
	private Window winFIAllotmentApprovalDetail;
	private AbstractMainWindowApproval parent;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Decimal pattern from the FI resource "format.decimal.nom", used for the per-row amounts and
	 * the two totals.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.nom"));
	private static final String ZUL_DETAIL_NAME = "zul.fiAllotmentTransactionOutgoingDetail";

	private Label lblAllotmentDate;
	private Label lblSecurityCode;
	private Label lblTotalAlloted;
	private Label lblTotalFaceValue;
	private Grid gridResult;
	private ListModelList resultListModel;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;
	/**
	 * Row number for the grid's first column. Each render call increments it, so the numbers
	 * follow render order.
	 */
	private int index = 1;
	/**
	 * Action is the key and Approve or Reject the value in the confirmation map;
	 * confirmDialogDoYes compares these strings to pick the branch.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowApproval) winFIAllotmentApprovalDetail.getParent();
		parent.setWinDetail(winFIAllotmentApprovalDetail);
		log.debug("doAfterCompose");
		show();
	}

	@SuppressWarnings("unchecked")
	private void show() {
		AVMApplicationData avmData = getAVMData();
		Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());

		// If the payload is not an AllotmentGroup, the labels and the grid are left unset.
		if (serializedData instanceof AllotmentGroup) {
			AllotmentGroup allotmentGroup = (AllotmentGroup) serializedData;
			lblAllotmentDate.setValue(sdf.format(allotmentGroup.getAllotmentDate()));
			lblSecurityCode.setValue(allotmentGroup.getProductCode());
			resultListModel = new ListModelList();
			if (allotmentGroup.getAllotments() != null && allotmentGroup.getAllotments().size() > 0) {
				resultListModel.addAll(allotmentGroup.getAllotments());
			}
			gridResult.setModel(resultListModel);
			gridResult.setRowRenderer(createGridRowRenderer());

			// The totals are summed as BigDecimal to avoid rounding before formatting. For
			// example, face values 100.00 and 250.50 give a face total of 350.50.
			BigDecimal totalFaceValue = BigDecimal.ZERO;
			BigDecimal totalAlloted = BigDecimal.ZERO;
			for (Allotment allotment : allotmentGroup.getAllotments()) {
				totalFaceValue = totalFaceValue.add(allotment.getFaceValue());
				totalAlloted = totalAlloted.add(allotment.getAllottedValue());
			}
			lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
			lblTotalAlloted.setValue(numberFormatDecimal.format(totalAlloted));
		}
	}

	private A createDataLink(final Allotment allotment) {
		A link = new A();
		link.setLabel(allotment.getTrxNo());
		link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

			private static final long serialVersionUID = -6091513126213688828L;

			@Override
			public void onEvent(Event event) throws Exception {
				if (event.getName().equals(Events.ON_CLICK)) {
					final Map<String, Object> args = new HashMap<String, Object>();
					// Only the transaction id is passed to the outgoing-transaction detail page;
					// that page resolves the rest from it.
					args.put("transactionId", allotment.getTrxId());
					navigateTo(ResourceHelper.getFiResource(ZUL_DETAIL_NAME), args, winFIAllotmentApprovalDetail);
				}
			}
		});

		return link;
	}

	private SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5533365417962032585L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Allotment) data);
			}

			private void renderDataRow(Row row, Allotment allotment) {
				// The post-increment shows the current value and then advances it, so the first
				// rendered row reads "1" and the next "2".
				new Label(index++ + "").setParent(row);
				createDataLink(allotment).setParent(row);
				new Label(numberFormatDecimal.format(allotment.getFaceValue())).setParent(row);
				new Label(numberFormatDecimal.format(allotment.getAllottedValue())).setParent(row);
			}

		};
	}

	private AVMApplicationData getAVMData() {
		return (AVMApplicationData) arg.get("AVMData");
	}

	/**
	 * Returns to the summary window that the list composer registered on the shared parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFIAllotmentApprovalDetail);
	}

	public void onClick$btnApprove(Event e) {
		// Hides any error from an earlier attempt before a new confirmation starts.
		errCommonError.setVisible(false);
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		// Nothing is sent to the engine here. The map reaches confirmDialogDoYes only once the
		// user confirms.
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}

	private ReturnCode doApprove() throws DraritorException {
		// The engine bean is looked up by the name "AllotmentEngine" on each call, rather than
		// held in a field.
		AllotmentEngine allotmentEngine = (AllotmentEngine) ContextHelper.getApplicationContext().getBean("AllotmentEngine");
		AVMApplicationData avmData = getAVMData();
		ReturnCode result = null;
		result = allotmentEngine.authorizeAllotment(avmData);
		return result;
	}

	public void onClick$btnReject(Event e) {
		errCommonError.setVisible(false);
		// doValidate returns false when isEmptyTextbox reports that the rejection note is empty,
		// and then no confirmation dialog is shown.
		if (doValidate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}

	private ReturnCode doReject() throws WrongValueException, DraritorException {
		AllotmentEngine allotmentEngine = (AllotmentEngine) ContextHelper.getApplicationContext().getBean("AllotmentEngine");
		AVMApplicationData avmData = getAVMData();
		Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
		// The deserialized group is passed to rejectAllotment together with the record and the
		// note text.
		AllotmentGroup allotmentGroup = (AllotmentGroup) serializedData;
		ReturnCode result = null;
		result = allotmentEngine.rejectAllotment(avmData, txtRejectionNote.getValue(), allotmentGroup);
		return result;
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		// The dialog map must contain the Action entry, set by onClick$btnApprove or
		// onClick$btnReject.
		String action = map.get(Action).toString();
		if (action.equals(Approve)) {
			final Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.allotmentupload.approval.notification"));

			AVMApplicationData avmData = getAVMData();
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			// The group is deserialized before approving so that its product code is available for
			// the success message.
			AllotmentGroup allotmentGroup = (AllotmentGroup) serializedData;
			
			try {
				ReturnCode returnCode = doApprove();
				// On success the message arguments are the command description of the transaction
				// type, the text "FI IPO Allotment" and the product code, and the notification
				// page gets the parent's create zul and a title.
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
							new Object[] { TransactionType.getCommandDescription(TransactionType.CREATE_FI_IPO_ALLOTMENT.getCode()), "FI IPO Allotment", allotmentGroup.getProductCode() }));
					navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIAllotmentApprovalDetail);
				} else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}
			} catch (DraritorException e1) {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
			}
		} else if (action.equals(Reject)) {
			final Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title", CommonFns.getLabel("lbl.fi.product.rejectnotifytitle"));
			try {
				ReturnCode returnCode = doReject();
				if (!returnCode.isError()) {
					// The payload is deserialized again after a successful reject, only to get the
					// product code for the message.
					AVMApplicationData avmData = getAVMData();
					Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
					AllotmentGroup allotmentGroup = (AllotmentGroup) serializedData;
					
					args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
							new Object[] { TransactionType.getCommandDescription(TransactionType.CREATE_FI_IPO_ALLOTMENT.getCode()), "FI IPO Allotment", allotmentGroup.getProductCode() }));
					navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIAllotmentApprovalDetail);	
				} else {
					// An error return code leaves the page open, shows the message and scrolls to
					// it, so the approver can retry.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}
			} catch (DraritorException e1) {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
			}

		}
	}
	
}
