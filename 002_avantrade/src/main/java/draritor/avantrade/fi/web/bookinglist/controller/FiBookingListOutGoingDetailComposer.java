/*
 * Renders a read-only detail grid for one booking list order passed in by the opening page. It
 * shows each booking's identifiers, face and final face values, prices, chosen action and remarks.
 * doAfterCompose fills the header labels from the page arguments, binds the order's booking lists
 * to the grid, and installs a renderer that builds each row's cells. While rows render, the
 * renderer keeps a running row index and running totals of face value and final face value, and
 * writes those totals into the footer labels. The back button returns to the summary window
 * registered on the parent.
 */
package draritor.avantrade.fi.web.bookinglist.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.BookingListAction;
import draritor.avantrade.fi.model.domain.BookingList;
import draritor.avantrade.fi.model.domain.BookingListOrder;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FiBookingListOutGoingDetailComposer extends CommonComposer{

	private static final long serialVersionUID = 4858559890770833756L;

	/**
	 * Auto-wired window whose parent must be an AbstractMainWindowApproval; doAfterCompose casts
	 * that parent and registers this window with it as the detail view.
	 */
	private Window winFiBookingListOutGoingDetail;
	
	private static final Logger log = LogManager.getLogger(FiBookingListOutGoingDetailComposer.class); 
	
	private AbstractMainWindowApproval parent;
	
	private Label lblProductCode;
	private Label lblSellBuy;
	private Label lblBookingWindow;
	
	private Label lblFooterTotalFaceValue;
	private Label lblFooterTotalFinalFaceValue;
	
	private BookingListOrder bookingListOrder;
	private ListModelList modelList;
	
	private Grid grdProduct;
	
	/**
	 * Running sums that each new renderer resets, then grows by every rendered row whose value is
	 * not null.
	 */
	private BigDecimal resultTotalFaceValue;
	private BigDecimal resultTotalFinalFaceValue;
	
	private List<BookingList> bookingLists;
	
	/**
	 * Zero-based count of rows rendered since the renderer was created, used to make component ids
	 * distinct per row.
	 */
	private int indexBooking;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper
			.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper
			.getFiResource(PERCENT_FORMAT_PROPERTIES));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval) winFiBookingListOutGoingDetail.getParent();
		parent.setWinDetail(winFiBookingListOutGoingDetail);
		
		bookingListOrder = new BookingListOrder();
		
		// Each of these keys must be present in the page arguments, since toString is called on
		// the value directly.
		lblProductCode.setValue(arg.get("productCode").toString());
		lblSellBuy.setValue(arg.get("sellbuy").toString());
		lblBookingWindow.setValue(arg.get("bookingwindowtime").toString());
		
		bookingListOrder = (BookingListOrder) arg.get("bookingListOrder");
		bookingLists = bookingListOrder.getBookingLists();
		
		modelList = new ListModelList(bookingLists);
		grdProduct.setModel(modelList);
		// Creating the renderer also zeroes the row index and both totals before any row is drawn.
		grdProduct.setRowRenderer(createGridBookingOrderRowRenderer());
	
	}

	protected SerializableRowRenderer createGridBookingOrderRowRenderer() {
		// Reset here so a freshly created renderer numbers rows from zero and starts both totals
		// at zero.
		indexBooking = 0;
		resultTotalFaceValue = BigDecimal.ZERO;
		resultTotalFinalFaceValue = BigDecimal.ZERO;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 854646327412181396L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BookingList) data);
			}
			
			private void renderDataRow(Row row, BookingList bookingList)throws DraritorException {
			
				// Captures this row's index before the increment, so the first row gets suffix 0,
				// the second 1, and so on.
				Integer ind = indexBooking;
				indexBooking++;
				//booking no
				new Label(bookingList.getBookingNo()).setParent(row);
				log.info(bookingList.getBookingNo());
				//cif
				new Label(bookingList.getCif()).setParent(row);
				//investment acc. no
				new Label(bookingList.getInvestmentAccNo()).setParent(row);
				//branch code
				new Label(bookingList.getBranchCode()).setParent(row);
				//face value
				if (bookingList.getFaceValue() != null) {
					// The footer is rewritten after each row, so it shows the sum so far; e.g.
					// face values 100 and 250 with a null row between give a footer of 350, and
					// the null row gets an empty cell.
					resultTotalFaceValue = resultTotalFaceValue.add(bookingList.getFaceValue());
					lblFooterTotalFaceValue.setValue(numberFormatDecimal.format(resultTotalFaceValue));
					new Label(numberFormatDecimal.format(bookingList.getFaceValue())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				//get price
				Label lblPrice = new Label();
				// A missing price is shown as zero; a present price is scaled by ONE_HUNDREDS
				// before formatting with the percent pattern.
				String priceText = numberFormatPercentage.format(bookingList.getPrice() != null ? bookingList.getPrice().multiply(BondsConstant.ONE_HUNDREDS) : BigDecimal.ZERO.doubleValue());
				// The id suffix comes from the row index, so each price label gets its own id.
				lblPrice.setId("lblgetPrice"+ind);
				lblPrice.setValue(priceText);
				lblPrice.setParent(row);
				//final face value
				if (bookingList.getFinalFaceValue() != null) {
					// Accumulates the same way as face value and feeds the second footer label.
					resultTotalFinalFaceValue = resultTotalFinalFaceValue.add(bookingList.getFinalFaceValue());
					lblFooterTotalFinalFaceValue.setValue(numberFormatDecimal.format(resultTotalFinalFaceValue));
					new Label(numberFormatDecimal.format(bookingList.getFinalFaceValue())).setParent(row);
				} else {
					new Label().setParent(row);
				}
				//final price
				new Label(numberFormatPercentage.format(bookingList.getFinalPrice() != null ? bookingList.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS) : BigDecimal.ZERO)).setParent(row);
				//contract
		
				Radiogroup radioGroup = new Radiogroup();
				Radio rdoContract = new Radio();
				rdoContract.setId("constans"+ind);
				// Disabled radios only display the booking's stored action; each one is selected
				// when its field equals the matching BookingListAction code.
				rdoContract.setDisabled(true);
				rdoContract.setParent(radioGroup);
				if(bookingList.getContract() == BookingListAction.CONTRACT.getCode()){
					rdoContract.setSelected(true);
				}
				rdoContract.setParent(row);
				//reject
				Radio rdoReject = new Radio();
				rdoReject.setDisabled(true);
				rdoReject.setId("reject"+ind);
				rdoReject.setParent(radioGroup);
				if(bookingList.getReject() == BookingListAction.REJECT.getCode()){
					rdoReject.setSelected(true);
				}
				rdoReject.setParent(row);
				//move
				Radio rdoMove = new Radio();
				rdoMove.setId("move"+ind);
				rdoMove.setDisabled(true);
				rdoMove.setParent(radioGroup);
				if(bookingList.getMove() == BookingListAction.MOVE.getCode()){
					rdoMove.setSelected(true);
				}
				rdoMove.setParent(row);
				
				new Label(bookingList.getRemarks()).setParent(row);
			}
		};
	}
	
	/**
	 * Returns to the summary window stored on the parent, leaving this detail window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFiBookingListOutGoingDetail);
	}
}
