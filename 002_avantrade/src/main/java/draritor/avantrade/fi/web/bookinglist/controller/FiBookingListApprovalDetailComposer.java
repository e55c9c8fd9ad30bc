/*
 * Shows one pending booking-list order in read-only form and lets the approver approve or reject
 * it. doAfterCompose reads the map built by the approval list: productCode, sellbuy,
 * bookingwindowtime and bookingListOrder. It binds the order's booking lists to a grid whose
 * renderer fills each row and adds to the footer totals. The Approve and Reject buttons put an
 * action name into a map and open a confirmation dialog. On confirmation, confirmDialogDoYes
 * deserializes the AVM_DATA entry and calls the engine's authorize or cancel method. It then
 * either navigates to the notify page or shows the common error label. Reject first requires a
 * non-empty rejection note.
 */
package draritor.avantrade.fi.web.bookinglist.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.BookingListAction;
import draritor.avantrade.fi.model.domain.BookingList;
import draritor.avantrade.fi.model.domain.BookingListOrder;
import draritor.avantrade.fi.model.engine.BookingListEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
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
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FiBookingListApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 4858559890770833756L;

	private Window winFiBookingListApprovalDetail;
	private static final Logger log = LogManager.getLogger(FiBookingListApprovalDetailComposer.class);
	private AbstractMainWindowApproval parent;

	private Label lblProductCode;
	private Label lblSellBuy;
	private Label lblBookingWindow;
	private Label lblFooterTotalFaceValue;
	private Label lblFooterTotalFinalFaceValue;
	private Label errCommonError;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private BookingListOrder bookingListOrder;
	private ListModelList modelList;
	private Grid grdProduct;
	/**
	 * Running footer totals. They are reset to zero when the renderer is created and only grow as
	 * rows are rendered.
	 */
	private BigDecimal resultTotalFaceValue;
	private BigDecimal resultTotalFinalFaceValue;
	private List<BookingList> bookingLists;
	/**
	 * Per-row counter that gives each row's price label and radios distinct ids.
	 */
	private int indexBooking;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * The decimal patterns come from the fi resources, so the displayed precision is set there
	 * rather than here.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private static final String MODULE_NAME = "BookingList";
	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final static String ENGINE_ID = "BookingListEngine";

	/**
	 * These values match the literals "Action" and "Approve" read in confirmDialogDoYes; changing
	 * one without the other breaks the dispatch.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";
	
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window must be a child of an AbstractMainWindowApproval. Back navigation and the
		// notify page's zul both come from this parent.
		parent = (AbstractMainWindowApproval) winFiBookingListApprovalDetail.getParent();
		parent.setWinDetail(winFiBookingListApprovalDetail);

		bookingListOrder = new BookingListOrder();
		// Each of these keys must be present in the page args, because calling toString on a
		// missing entry throws NullPointerException.
		lblProductCode.setValue(arg.get("productCode").toString());
		lblSellBuy.setValue(arg.get("sellbuy").toString());
		lblBookingWindow.setValue(arg.get("bookingwindowtime").toString());

		bookingListOrder = (BookingListOrder) arg.get("bookingListOrder");
		// The grid shows the booking lists of the order passed in args, not the copy later
		// deserialized from the AVM data.
		bookingLists = bookingListOrder.getBookingLists();
		modelList = new ListModelList(bookingLists);
		grdProduct.setModel(modelList);
		grdProduct.setRowRenderer(createGridBookingOrderRowRenderer());
	}

	/**
	 * The counter and totals are reset here rather than per row, so the footer sums every row
	 * rendered by this renderer.
	 */
	protected SerializableRowRenderer createGridBookingOrderRowRenderer() {
		indexBooking = 0;
		resultTotalFaceValue = BigDecimal.ZERO;
		resultTotalFinalFaceValue = BigDecimal.ZERO;
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 854646327412181396L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BookingList) data);
			}

			private void renderDataRow(Row row, BookingList bookingList) throws DraritorException {
				// The index is captured before the increment, so the first row's components get
				// ids ending in 0: lblgetPrice0, constans0, reject0, move0.
				Integer ind = indexBooking;
				indexBooking++;
				new Label(bookingList.getBookingNo())
						.setParent(row);
				log.info(bookingList.getBookingNo());
				new Label(bookingList.getCif())
						.setParent(row);
				new Label(bookingList.getInvestmentAccNo()).setParent(row);
				new Label(bookingList.getBranchCode()).setParent(row);
				// A null face value adds nothing to the total, and its cell is left empty.
				if (bookingList.getFaceValue() != null) {
					// The footer is refreshed after each contributing row. With face values 1000
					// and 2500, it shows 1000 after the first row and 3500 after the second, each
					// formatted with the nominal pattern.
					resultTotalFaceValue = resultTotalFaceValue.add(bookingList
							.getFaceValue());
					lblFooterTotalFaceValue.setValue(numberFormatDecimal
							.format(resultTotalFaceValue));
					new Label(numberFormatDecimal.format(bookingList
							.getFaceValue())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				Label lblPrice = new Label();
				// A non-null price is multiplied by BondsConstant.ONE_HUNDREDS before the
				// percentage pattern is applied. A null price is formatted as zero instead of
				// leaving the cell empty.
				String formattedPrice = numberFormatPercentage
						.format(bookingList.getPrice() != null ? bookingList
								.getPrice().multiply(
										BondsConstant.ONE_HUNDREDS) : Double
								.valueOf(BigDecimal.ZERO.doubleValue()));
				lblPrice.setId("lblgetPrice" + ind);
				lblPrice.setValue(formattedPrice);
				lblPrice.setParent(row);
				// The final face value follows the same rule as face value: null leaves the cell
				// blank and adds nothing to its total.
				if (bookingList.getFinalFaceValue() != null) {
					resultTotalFinalFaceValue = resultTotalFinalFaceValue
							.add(bookingList.getFinalFaceValue());
					lblFooterTotalFinalFaceValue
							.setValue(numberFormatDecimal
									.format(resultTotalFinalFaceValue));
					new Label(numberFormatDecimal.format(bookingList
							.getFinalFaceValue())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				// The final price is handled like the price, with null shown as a formatted zero,
				// but this label gets no id.
				new Label(numberFormatPercentage.format(bookingList
						.getFinalPrice() != null ? bookingList.getFinalPrice()
						.multiply(BondsConstant.ONE_HUNDREDS) : Double
						.valueOf(BigDecimal.ZERO.doubleValue())))
						.setParent(row);
				// The three radios are disabled and display only. Each is selected when the
				// matching contract, reject or move code equals the BookingListAction code.
				Radiogroup radioGroup = new Radiogroup();
				Radio rdoContract = new Radio();
				rdoContract.setId("constans" + ind);
				rdoContract.setDisabled(true);
				rdoContract.setParent(radioGroup);
				if (bookingList.getContract() == BookingListAction.CONTRACT
						.getCode()) {
					rdoContract.setSelected(true);
				}
				rdoContract.setParent(row);
				Radio rdoReject = new Radio();
				rdoReject.setDisabled(true);
				rdoReject.setId("reject" + ind);
				rdoReject.setParent(radioGroup);
				if (bookingList.getReject() == BookingListAction.REJECT
						.getCode()) {
					rdoReject.setSelected(true);
				}
				rdoReject.setParent(row);
				Radio rdoMove = new Radio();
				rdoMove.setId("move" + ind);
				rdoMove.setDisabled(true);
				rdoMove.setParent(radioGroup);
				if (bookingList.getMove() == BookingListAction.MOVE.getCode()) {
					rdoMove.setSelected(true);
				}
				rdoMove.setParent(row);
				// Null remarks show as an empty label.
				new Label(bookingList.getRemarks() != null ? bookingList
						.getRemarks().toString() : "").setParent(row);
			}
		};
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get("Action");
		BookingListOrder order = (BookingListOrder) arg.get("bookingListOrder");
		if (action.equals("Approve")) {
			Map<String, Object> approveArgs = new HashMap<String, Object>();
			approveArgs.put("zul", parent.getCreateZul());
			approveArgs.put("title", CommonFns.getLabel("lbl.fi.bookinglist.approvenotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get("AVM_DATA");
			log.info("avm-data from detail" + avmData);
			if (avmData != null) {
				try {
					// The order is re-deserialized from the AVM data, replacing the field set
					// during compose.
					bookingListOrder = (BookingListOrder) Serialization
							.deserializedObject(avmData.getSerializedData());
					BookingListEngine engine = (BookingListEngine) ContextHelper
							.getApplicationContext()
							.getBean(ENGINE_ID);
					// On success, the notify message receives three parameters: the command
					// description of the AVM transaction type, the module name and the product
					// code. An error return code shows its message on the page instead.
					ReturnCode returnCode = engine
							.authorizeBookingList(avmData);
					if (!returnCode.isError()) {
						approveArgs.put(
								"Notification",
								CommonFns.getLabel(
										"msg.common.approvesuccess",
										new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME,
										order.getProductCode() }));
						navigateTo(
								ResourceHelper.getFiResource("zul.notify"),
								approveArgs,
								winFiBookingListApprovalDetail);
					} else {
						errCommonError.setValue(MessageHelper
								.getMessage(returnCode));
						errCommonError.setVisible(true);
					}
				} catch (DraritorException e) {
					// A DraritorException is shown through its code alone, with no message
					// parameters.
					errCommonError.setValue(MessageHelper.getMessage(
							e.getCode(), new Object[] {}));
					errCommonError.setVisible(true);
				}

			}
		} else if (action.equals(Reject)) {

			Map<String, Object> rejectArgs = new HashMap<String, Object>();
			rejectArgs.put("zul", parent.getCreateZul());
			rejectArgs.put("title", CommonFns.getLabel("lbl.fi.bookinglist.rejectnotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get("AVM_DATA");
			log.info("avm-data from detail" + avmData);
			if (avmData != null) {
				try {
					bookingListOrder = (BookingListOrder) Serialization
							.deserializedObject(avmData.getSerializedData());
					BookingListEngine engine = (BookingListEngine) ContextHelper
							.getApplicationContext()
							.getBean(ENGINE_ID);
					// The reject path passes the rejection note text, which onClick$btnReject has
					// already checked is not empty.
					ReturnCode returnCode = engine.cancelBookingList(avmData, txtRejectionNote.getValue());
					if (!returnCode.isError()) {
						rejectArgs.put(
								"Notification",
								CommonFns.getLabel(
										"msg.common.rejectsuccess",
										new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME,
										order.getProductCode() }));
						navigateTo(
								ResourceHelper.getFiResource("zul.notify"),
								rejectArgs,
								winFiBookingListApprovalDetail);
					} else {
						// Reject errors also scroll the error label into view, and their message
						// is built from the return code with the module name and product code as
						// parameters.
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError
								.setValue(MessageHelper
										.getMessage(
												returnCode.getCode(),
												new Object[] {
														MODULE_NAME,
														order.getProductCode() }));
					}

				} catch (DraritorException e) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(
							e.getCode(), new Object[] {}));
				}
			}

		}

	}

	public void onClick$btnApprove(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(
				CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}

	/**
	 * Returns false when the rejection note is empty; isEmptyTextbox is given the error label that
	 * shows the empty-note message.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty))
			flag = false;
		return flag;
	}

	public void onClick$btnReject(Event e) throws DraritorException {
		// Clears any earlier error first, so a failed validation does not leave a stale engine
		// error on screen.
		errCommonError.setVisible(false);
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(
					CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the summary window that the approval list composer registered on the parent.
		backTo(parent.getWinSummary(), winFiBookingListApprovalDetail);
	}

}
