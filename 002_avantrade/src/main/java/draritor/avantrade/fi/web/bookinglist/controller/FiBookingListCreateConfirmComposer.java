/*
 * Shows a read-only confirmation of a booking list order and submits it when the user confirms.
 * doAfterCompose reads the product code, sell/buy text, window time and the BookingListOrder from
 * the window arguments. It binds the order's booking lists to a grid and installs a renderer that
 * fills one row per booking and keeps running face value totals in the footer. Confirm calls
 * doInsert, which stamps a freshly generated batch number on that same order object and submits it
 * to the booking list engine as a create transaction. Success moves on to the notify window,
 * failure keeps this window open with an error message, and Back returns to the parent's
 * transaction window.
 */
package draritor.avantrade.fi.web.bookinglist.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BatchType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.BookingListAction;
import draritor.avantrade.fi.model.domain.BookingList;
import draritor.avantrade.fi.model.domain.BookingListOrder;
import draritor.avantrade.fi.model.engine.BookingListEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.infinity.web.ui.SerializableRowRenderer;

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
import org.zkoss.zul.Window;

/**
 * Controller for Create Booking List Confirm Window
 * 
 *
 */
public class FiBookingListCreateConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 4858559890770833756L;
	
	private Window winFiBookingListCreateConfirm;
	private static final Logger log = LogManager.getLogger(FiBookingListCreateConfirmComposer.class);
	private AbstractMainWindowTransaction parent;
	private Label lblProductCode;
	private Label lblSellBuy;
	private Label lblBookingWindow;
	private Label lblFooterTotalFaceValue;
	private Label lblFooterTotalFinalFaceValue;
	private Label errCommonError;
	/**
	 * Holds the order passed in as an argument; the submit path reads the argument again rather
	 * than this field.
	 */
	private BookingListOrder bookingListOrder;
	private ListModelList modelList;
	
	private Grid grdProduct;
	private BigDecimal resultTotalFaceValue;
	private BigDecimal resultTotalFinalFaceValue;

	private List<BookingList> bookingLists;
	/**
	 * Row counter used to suffix component ids; it is reset to zero only when a renderer is
	 * created.
	 */
	private int indexBooking;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * Patterns for amounts and percentages come from the FI resource keys above and are read once
	 * per composer instance.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private static final String MODULE_NAME = "BookingList";
	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast requires this window to be placed inside an AbstractMainWindowTransaction,
		// which also supplies the back target and the create page used after submit.
		parent = (AbstractMainWindowTransaction) winFiBookingListCreateConfirm.getParent();
		parent.setWinConfirm(winFiBookingListCreateConfirm);

		bookingListOrder = new BookingListOrder();

		// All four argument keys must be present: toString on a missing value throws, and a
		// missing order fails when its booking lists are read. The keys match those
		// FiBookingListOutGoingComposer.getArgs builds.
		lblProductCode.setValue(arg.get("productCode").toString());
		lblSellBuy.setValue(arg.get("sellbuy").toString());
		lblBookingWindow.setValue(arg.get("bookingwindowtime").toString());
		bookingListOrder = (BookingListOrder) arg.get("bookingListOrder");
		bookingLists = bookingListOrder.getBookingLists();
		
		// The grid shows the order's own list, so the rows are exactly the bookings that doInsert
		// later submits.
		modelList = new ListModelList(bookingLists);
		grdProduct.setModel(modelList);
		grdProduct.setRowRenderer(createGridBookingOrderRowRenderer());
		
	}
	
	/**
	 * Resets the row counter and both totals, then returns a renderer that adds to them for each
	 * row it draws, so the totals cover every row rendered since this renderer was built.
	 */
	protected SerializableRowRenderer createGridBookingOrderRowRenderer() {

		indexBooking=0;
		resultTotalFaceValue = BigDecimal.ZERO;
		resultTotalFinalFaceValue = BigDecimal.ZERO;
		
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 854646327412181396L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BookingList) data);
			}

			/**
			 * Method to Render Row.
			 * 
			 * @param row
			 * @param bookingList
			 * @throws DraritorException
			 */
			private void renderDataRow(Row row, BookingList bookingList) throws DraritorException {
				// Takes this row's index before incrementing, so rows get suffixes 0, 1, 2 in
				// render order and their component ids stay distinct within the window.
				Integer ind = indexBooking;
				indexBooking++;

				new Label(bookingList.getBookingNo()).setParent(row);

				log.info(bookingList.getBookingNo());
				
				new Label(bookingList.getCif()).setParent(row);
				
				new Label(bookingList.getInvestmentAccNo()).setParent(row);

				new Label(bookingList.getBranchCode()).setParent(row);

				// A null face value adds an empty cell and nothing to the total. The footer is rewritten
				// on every row, so after the last row it shows the full sum.
				if (bookingList.getFaceValue() != null) {
					// For face values 1000, null and 2500 the footer reads 1000, then stays 1000,
					// then shows 3500 in the nominal format.
					resultTotalFaceValue = resultTotalFaceValue.add(bookingList.getFaceValue());
					lblFooterTotalFaceValue.setValue(numberFormatDecimal.format(resultTotalFaceValue));					
					new Label(numberFormatDecimal.format(bookingList.getFaceValue())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				Label lblPrice = new Label();
				// The price is multiplied by ONE_HUNDREDS before the percent pattern is applied; a
				// null price is formatted as zero.
				String priceText = numberFormatPercentage.format((bookingList.getPrice() != null) ? bookingList.getPrice().multiply(BondsConstant.ONE_HUNDREDS) : Double.valueOf(BigDecimal.ZERO.doubleValue()));
				lblPrice.setId("lblgetPrice" + ind);
				lblPrice.setValue(priceText);
				lblPrice.setParent(row);
				
				if (bookingList.getFinalFaceValue() != null) {
					resultTotalFinalFaceValue = resultTotalFinalFaceValue.add(bookingList.getFinalFaceValue());
					lblFooterTotalFinalFaceValue.setValue(numberFormatDecimal.format(resultTotalFinalFaceValue));					
					new Label(numberFormatDecimal.format(bookingList.getFinalFaceValue())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				// The final price gets the same scaling as the price. A null final price is shown as zero.
				new Label(numberFormatPercentage.format((bookingList.getFinalPrice() != null) ? bookingList.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS) : Double.valueOf(BigDecimal.ZERO.doubleValue()))).setParent(row);
				
				Radiogroup hbRadiogroup = new Radiogroup();

				// All three radios are disabled, so they only display the booking's action; each
				// one is selected when the booking's value for that action equals the action's
				// code.
				Radio rdContract = new Radio();
				rdContract.setId("constans" + ind);
				rdContract.setDisabled(true);
				rdContract.setParent(hbRadiogroup);
				if (bookingList.getContract() == BookingListAction.CONTRACT.getCode()) {
					rdContract.setSelected(true);
				}
				rdContract.setParent(row);

				Radio rdReject = new Radio();
				rdReject.setDisabled(true);
				rdReject.setId("reject" + ind);
				rdReject.setParent(hbRadiogroup);
				if (bookingList.getReject() == BookingListAction.REJECT.getCode()) {
					rdReject.setSelected(true);
				}
				rdReject.setParent(row);

				Radio rdMove = new Radio();
				rdMove.setId("move" + ind);
				rdMove.setDisabled(true);
				rdMove.setParent(hbRadiogroup);
				if (bookingList.getMove() == BookingListAction.MOVE.getCode()) {
					rdMove.setSelected(true);
				}

				rdMove.setParent(row);

				new Label(bookingList.getRemarks().toString()).setParent(row);
			}
		};
	}

	public void onClick$btnBack(Event event) {
		// Hands the parent's transaction window and this window to backTo; nothing is submitted.
		backTo(parent.getWinTransaction(), winFiBookingListCreateConfirm);
	}

	public void onClick$btnConfirm(Event event) throws DraritorException {
		// Hiding the error first clears any message left by an earlier failed attempt.
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		// zul tells the notify window which page to load when it is closed;
		// FiBookingListNotifyComposer passes it to the parent's loadPage.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.fi.bookinglist.createnotifytitle"));

		try {
			ReturnCode result = doInsert();
			// On success the flow moves on to the notify window. On an error ReturnCode or a
			// DraritorException it stays here and shows the message, scrolled into view.
			if (!result.isError()) {
				args.put("Notification",
						CommonFns.getLabel("msg.fi.bookinglist.create.success", new Object[] { MessageHelper.getMessage(result) }));
				navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFiBookingListCreateConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(
						CommonFns.getLabel("msg.fi.bookinglist.create.failed", new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The exception's code is turned into text, with the module name and the product code
			// as message parameters.
			errCommonError.setValue(CommonFns.getLabel("msg.fi.bookinglist.create.failed",
					new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, arg.get("productCode") }) }));
		}
	}

	/**
	 * Method to Submit the booking list order.
	 * 
	 * @return ReturnCode
	 * @throws DraritorException
	 *             When there is DraritorException
	 */
	public ReturnCode doInsert() throws DraritorException {

		// The engine is looked up by bean name on each call.
		BookingListEngine bookingListEngine = (BookingListEngine) ContextHelper.getApplicationContext()
				.getBean("BookingListEngine");

		BookingListOrder bookingListOrder = getBookingListObject();

		// Submitted as CREATE_BOOKINGLIST, the same type that FiBookingListOutGoingComposer
		// queries when it lists pending transactions.
		return bookingListEngine.submitBookingList(TransactionType.CREATE_BOOKINGLIST, bookingListOrder);
	}

	private BookingListOrder getBookingListObject() throws DraritorException {

		BookingListOrder bookingListOrder = new BookingListOrder();
		// The order comes from the window argument, the same instance the grid displays, and it is
		// changed in place.
		bookingListOrder = (BookingListOrder) arg.get("bookingListOrder");

		// A new batch number is generated on every call, so each confirm attempt that reaches this
		// point draws a fresh one.
		bookingListOrder.setBatchNo(getBatchNo());

		return bookingListOrder;
	}

	private String getBatchNo() throws DraritorException {
		ReferenceNoGenerator transactionNoGenerator = (ReferenceNoGenerator) ContextHelper.getApplicationContext()
				.getBean("FITransactionNoGenerator");

		// Generate batch no here
		return transactionNoGenerator.generateBatchNo(BatchType.BOOKING_LIST.getCode());
	}
}
