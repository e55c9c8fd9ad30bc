/*
 * Drives a ZK page for building a booking list order: the user picks a product, buy or sell and a
 * booking window, and the matching booking records are shown one per grid row. Each row can be
 * checked and marked contract, reject or move, with an editable final face value, final price and
 * remarks. Every selection handler leads to initBookingListOrder, which queries BookingListEngine
 * and rebinds the grid with a fresh row renderer. The renderer gives each row's components ids
 * ending in the row's position, and the header checkbox, update, validation and argument code find
 * those components again by that suffix. On submit, doValidate runs first; getArg then copies the
 * checked rows into the shared bookingListOrder and passes it to the confirm page.
 */
package draritor.avantrade.fi.web.bookinglist.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.BookingListAction;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.BookingList;
import draritor.avantrade.fi.model.domain.BookingListOrder;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.BookingListEngine;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FiBookingListCreateComposer extends CommonComposer {

	private static final long		serialVersionUID			= 4858559890770833756L;

	private Window					winFiBookingListCreate;

	/**
	 * The enclosing main window; doAfterCompose registers this window with it as its transaction
	 * window.
	 */
	private AbstractMainWindowTransaction		parent;

	final private static Logger	log							= LogManager.getLogger(FiBookingListCreateComposer.class);

	private Listbox					cmbProductCode, cmbBookingWindow, cmbBuySell;

	private Label					errProductCode, errCheckbox, errSellbuy, errFinalPrice, errMove, lblFooterTotalFaceValue,
	lblFooterTotalFinalFaceValue;

	private Checkbox				checkProcess;

	/**
	 * Grid model for the current selection, replaced by each successful load in
	 * initBookingListOrder; the validation, update and argument code check its size before walking
	 * the grid rows.
	 */
	private ListModelList			modelList;

	private Grid					grdProduct;

	private Decimalbox				txtFinalPrice;

	private Button					btnSubmit;

	/**
	 * Product last chosen in cmbProductCode, taken from listProduct by position.
	 */
	private Product					product;

	private BookingListOrder		bookingListOrder;

	/**
	 * Products in the order their codes were appended to cmbProductCode; onSelect$cmbProductCode
	 * maps a combobox index back here by subtracting one for the leading item.
	 */
	private List<Product>			listProduct;

	/**
	 * Booking records of the loaded order, in grid row order; getArg reads and updates them by row
	 * index.
	 */
	private List<BookingList>	bookingLists					= null;

	/**
	 * Footer totals: the renderer adds each row's face value to both while rows are drawn, and the
	 * final face value listener recomputes the second from the edit boxes.
	 */
	private BigDecimal				resultTotalFaceValue, resultTotalFinalFaceValue;

	/**
	 * Next row suffix handed out by the renderer; reset to 0 whenever a renderer is created.
	 */
	private int						indexBooking;

	/**
	 * Set by doValidate when a checked row chooses move and a later window exists; read by
	 * onClick$btnSubmit to show the move notice.
	 */
	private boolean					flagMove						= false;

	// format decimal
	private static final String		NOMINAL_FORMAT_PROPERTIES	= "format.decimal.nom";
	// format percent
	private static final String		PERCENT_FORMAT_PROPERTIES	= "format.decimal.percent";

	/**
	 * Built once from resource patterns: nominal for face values and totals, percent for prices.
	 */
	private final NumberFormat	numberFormatDecimal			= new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

	private final NumberFormat	numberFormatPercentage		= new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

	/**
	 * Method OnAfterCompose to initialize the value of components
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		bookingListOrder = new BookingListOrder();
		modelList = new ListModelList();
		// The window's parent must be an AbstractMainWindowTransaction, or this cast throws
		// ClassCastException.
		parent = (AbstractMainWindowTransaction) winFiBookingListCreate.getParent();
		parent.setWinTransaction(winFiBookingListCreate);
		// The shared final price starts at zero in the nominal format; onChange$txtFinalPrice
		// later switches it to the percent format.
		txtFinalPrice.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
		loadProductCode();
		loadSellBuyType();
	}

	private void loadSellBuyType() throws DraritorException {
		{

			// BUY is appended before SELL, so after the page's leading item BUY is at index 1 and
			// SELL at 2; each value is the TrxType code that initBookingListOrder and getArg parse
			// as a short.
			Listitem listitem = new Listitem();
			listitem.setLabel(TrxType.BUY.getDescription());
			listitem.setValue(TrxType.BUY.getCode());
			listitem.setParent(cmbBuySell);
			listitem = new Listitem();
			listitem.setLabel(TrxType.SELL.getDescription());
			listitem.setValue(TrxType.SELL.getCode());
			listitem.setParent(cmbBuySell);
			// Leaves the leading item selected, so no list loads until a product is chosen.
			cmbBuySell.setSelectedIndex(0);
		}
	}

	/**
	 * Method to load list of ProductCode
	 */
	private void loadProductCode() throws DraritorException {
		BookingListEngine bookingListEngine = (BookingListEngine) ContextHelper.getApplicationContext().getBean("BookingListEngine");
		listProduct = bookingListEngine.getListProductByBookingMethod();
		// Codes are appended in list order after the page's own first item, which is what lets the
		// selected index minus one find the product in listProduct.
		for (Product product : listProduct) {
			Listitem listitem = new Listitem();
			listitem.setValue(product.getProductCode());
			listitem.setLabel(product.getProductCode());
			listitem.setParent(cmbProductCode);
		}
	}

	/**
	 * Method event onSelect$cmbProductCode used to preselect buy and load the booking windows of the selected product
	 */
	public void onSelect$cmbProductCode(Event event) {
		// Selecting a product switches buy/sell from the page's "-- Select --" entry to buy.
		cmbBuySell.setSelectedIndex(1);
		// For index 3 the product is listProduct.get(2).
		if (cmbProductCode.getSelectedIndex() > 0) {
			product = listProduct.get(cmbProductCode.getSelectedIndex() - 1);
			// Old windows are cleared before the new product's windows are added, so the list
			// never mixes products.
			cmbBookingWindow.getItems().clear();
			if (product != null) {
				for (BookingWindow bookingWindow : product.getBookingWindows()) {
					Listitem listitem = new Listitem();
					// The item value is the BookingWindow itself; the label is its time as hours
					// and minutes, which getArg forwards as bookingwindowtime.
					listitem.setValue(bookingWindow);
					String DATE_FORMAT = "HH:mm";
					SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
					listitem.setLabel(sdf.format(bookingWindow.getWindowTime()));
					listitem.setParent(cmbBookingWindow);
					log.debug(sdf.format(bookingWindow.getWindowTime()));
				}
				// The window list has no leading item, so index 0 is a real window; it is
				// preselected and the records load at once.
				cmbBookingWindow.setSelectedIndex(0);
				initBookingListOrder();
			}
		} else {
			// Choosing the leading item only empties the window list; the grid keeps its rows.
			cmbBookingWindow.getItems().clear();
		}
	}

	/**
	 * Method event onSelect$cmbBuySell to reload the booking list when buy / sell changed
	 */
	public void onSelect$cmbBuySell(Event event) {
		// Reloads only when a product is chosen; errProductCode is passed to isEmptyCombobox along
		// with the combobox.
		if (!ComponentValidation.isEmptyCombobox(cmbProductCode, errProductCode)) {
			initBookingListOrder();
		}
	}

	public void onSelect$cmbBookingWindow(Event event) {
		initBookingListOrder();
	}

	private void initBookingListOrder() {
		// Error labels from a previous validation are hidden because the rows they refer to are
		// about to be replaced.
		errMove.setVisible(false);
		errCheckbox.setVisible(false);
		// The list loads only when buy or sell and a real product are chosen: index 0 of both is
		// the page's "-- Select --" entry, after which loadSellBuyType adds BUY and SELL.
		if (cmbBuySell.getSelectedIndex() > 0 && cmbProductCode.getSelectedIndex() > 0 && cmbBookingWindow.getSelectedIndex() >= 0) {

			// A fresh order carries only the three query keys; the order the engine returns
			// replaces it, along with its booking lists and transactions.
			bookingListOrder = new BookingListOrder();
			bookingListOrder.setProductCode(cmbProductCode.getSelectedItem().getValue().toString());
			bookingListOrder.setSellType(Short.parseShort(cmbBuySell.getSelectedItem().getValue().toString()));
			BookingWindow bookingwindow = (BookingWindow) cmbBookingWindow.getSelectedItem().getValue();

			bookingListOrder.setWindowTime(bookingwindow.getWindowTime());
			log.info("code " + bookingListOrder.getProductCode());

			log.info("selltype " + bookingListOrder.getSellType());

			log.info("window time " + bookingListOrder.getWindowTime());

			BookingListEngine bookingListEngine = (BookingListEngine) ContextHelper.getApplicationContext().getBean("BookingListEngine");
			// If the engine call fails, the error is only logged and modelList keeps its previous
			// contents, which are then bound again below.
			try {
				bookingListOrder = bookingListEngine.getBookingListOrder(bookingListOrder);
				bookingLists = bookingListOrder.getBookingLists();
				modelList = new ListModelList(bookingLists);
			} catch (DraritorException e) {
				log.error(e.getMessage(), e);
			}
			// With no rows the renderer never runs, so the footers are zeroed here and submit is
			// disabled.
			if (modelList.size() == 0) {
				btnSubmit.setDisabled(true);
				lblFooterTotalFaceValue.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
				lblFooterTotalFinalFaceValue.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
			} else {
				btnSubmit.setDisabled(false);
			}
			// Binding the model with a new renderer redraws the rows starting from a fresh suffix
			// and fresh totals.
			grdProduct.setModel(modelList);
			grdProduct.setRowRenderer(createGridBookingOrderRowRenderer());
		}
	}

	/**
	 * Method to initialize the grid component
	 */
	protected SerializableRowRenderer createGridBookingOrderRowRenderer() {
		// Every new renderer restarts row suffixes at 0 and both footer totals at zero, so footers
		// sum only the rows of the current load.
		indexBooking = 0;
		resultTotalFaceValue = BigDecimal.ZERO;
		resultTotalFinalFaceValue = BigDecimal.ZERO;

		return new SerializableRowRenderer() {

			private static final long	serialVersionUID	= 854646327412181396L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BookingList) data);
			}

			private void renderDataRow(Row row, BookingList bookingList) throws DraritorException {
				// Handlers elsewhere look up a row's components with getFellow(name + i), where i
				// is the row's position among grdProduct's rows, so this suffix must equal that
				// position. For the third row drawn the ids are lblBookingNo2, chk2, move2 and so
				// on.
				Integer ind = indexBooking;
				indexBooking++;
				Label lbl;
				lbl = new Label();
				lbl.setId("lblBookingNo" + ind);
				lbl.setValue(bookingList.getBookingNo());
				lbl.setParent(row);
				lbl = new Label();
				lbl.setId("lblgetCif" + ind);
				lbl.setValue(bookingList.getCif());
				lbl.setParent(row);
				lbl = new Label();
				lbl.setId("lblgetInvestmentAccNo" + ind);
				lbl.setValue(bookingList.getInvestmentAccNo());
				lbl.setParent(row);
				lbl = new Label();
				lbl.setId("lblgetBranchCode" + ind);
				lbl.setValue(bookingList.getBranchCode());
				lbl.setParent(row);
				lbl = new Label();
				String str;
				// A missing face value adds nothing to the totals and shows as zero.
				if (bookingList.getFaceValue() != null) {
					resultTotalFaceValue = resultTotalFaceValue.add(bookingList.getFaceValue());
					lblFooterTotalFaceValue.setValue(numberFormatDecimal.format(resultTotalFaceValue));
				}
				str = numberFormatDecimal.format(bookingList.getFaceValue() != null ? bookingList.getFaceValue() : BigDecimal.ZERO);
				lbl.setId("lblgetFaceValue" + ind);
				lbl.setValue(str);
				lbl.setParent(row);
				lbl = new Label();
				// The price is shown multiplied by BondsConstant.ONE_HUNDREDS in the percent
				// format; getArg parses this label text and divides it by the same constant.
				str = numberFormatPercentage.format(bookingList.getPrice() != null ? bookingList.getPrice().multiply(BondsConstant.ONE_HUNDREDS)
						: BigDecimal.ZERO);
				lbl.setId("lblgetPrice" + ind);
				lbl.setValue(str);
				lbl.setParent(row);
				// Editable final face value that starts at the record's face value; the lower
				// footer sums these boxes.
				final Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("FinalfaceValue" + ind);

				decimalbox.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox.setWidth("99%");
				decimalbox.setStyle("text-align:right");
				if (bookingList.getFaceValue() != null) {
					decimalbox.setValue(bookingList.getFaceValue());

					resultTotalFinalFaceValue = bookingList.getFaceValue().add(resultTotalFinalFaceValue);
					lblFooterTotalFinalFaceValue.setValue(numberFormatDecimal.format(resultTotalFinalFaceValue));
				} else {
					decimalbox.setValue(BigDecimal.ZERO);
				}
				// On change an emptied box becomes zero, then the total is rebuilt from scratch
				// over every row's FinalfaceValue box, so the footer follows the current box
				// values rather than a running adjustment.
				decimalbox.addEventListener("onChange", new SerializableEventListener() {
					private static final long	serialVersionUID	= -2970976272822337206L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onChange")) {
							log.debug("finalfacevalue fee : " + decimalbox.getValue());
							if (decimalbox.getValue() == null) {
								decimalbox.setValue(BigDecimal.ZERO);
							}
							resultTotalFinalFaceValue = BigDecimal.ZERO;
							if (modelList.size() > 0) {
								for (int i = 0; i < grdProduct.getRows().getChildren().size(); i++) {
									Row row = (Row) grdProduct.getRows().getChildren().get(i);
									Component child = row.getFellow("FinalfaceValue" + i);
									if (child instanceof Decimalbox) {
										Decimalbox decimal2 = (Decimalbox) child;
										if (decimal2.getValue() != null) {
											resultTotalFinalFaceValue = decimal2.getValue().add(resultTotalFinalFaceValue);
											lblFooterTotalFinalFaceValue.setValue(numberFormatDecimal.format(resultTotalFinalFaceValue));
										}
									}
								}
							}
						}
					}
				});
				decimalbox.setParent(row);
				// Editable final price in the same percent scale as the shown price; getArg
				// divides it by ONE_HUNDREDS, and onClick$btnUpdate can overwrite it from
				// txtFinalPrice.
				final Decimalbox decimalboxfinalPrice = new Decimalbox();
				decimalboxfinalPrice.setId("FinalPrice" + ind);
				decimalboxfinalPrice.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
				decimalboxfinalPrice.setWidth("90%");
				decimalboxfinalPrice.setStyle("text-align:right");
				if (bookingList.getPrice() != null) {
					decimalboxfinalPrice.setValue(bookingList.getPrice().multiply(BondsConstant.ONE_HUNDREDS));
				} else {
					decimalboxfinalPrice.setValue(BigDecimal.ZERO);
				}
				// An emptied final price becomes zero so getArg has a value to divide.
				decimalboxfinalPrice.addEventListener("onChange", new SerializableEventListener() {
					private static final long	serialVersionUID	= -2970976272822337206L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onChange")) {
							if (decimalboxfinalPrice.getValue() == null) {
								decimalboxfinalPrice.setValue(BigDecimal.ZERO);
							}
						}
					}
				});
				decimalboxfinalPrice.setParent(row);
				// chk marks the row for processing; the action radios and remarks stay disabled
				// until it is checked.
				final Checkbox chk = new Checkbox();
				chk.setId("chk" + ind);
				chk.setChecked(false);
				Radiogroup radioGroup = new Radiogroup();
				final Radio rdo = new Radio();
				// Radio values are BookingListAction codes as text; getArg parses the checked one
				// with Short.valueOf into its flag and the booking list action.
				rdo.setValue(Short.toString(BookingListAction.CONTRACT.getCode()));
				rdo.setId("contract" + ind);
				rdo.setDisabled(true);
				rdo.setParent(radioGroup);
				final Radio rdo2 = new Radio();
				rdo2.setValue(Short.toString(BookingListAction.REJECT.getCode()));
				rdo2.setId("reject" + ind);
				rdo2.setDisabled(true);
				rdo2.setParent(radioGroup);
				final Radio rdo3 = new Radio();
				rdo3.setValue(Short.toString(BookingListAction.MOVE.getCode()));
				rdo3.setId("move" + ind);
				rdo3.setParent(radioGroup);
				rdo3.setDisabled(true);
				final Textbox txtbox = new Textbox();
				txtbox.setDisabled(true);
				txtbox.setId("remarks" + ind);
				// Checking a row enables its inputs and defaults to contract; unchecking disables
				// them, clears every choice and also clears the header checkProcess box.
				chk.addEventListener("onClick", new SerializableEventListener() {
					private static final long	serialVersionUID	= -2970976272822337206L;

					public void onEvent(Event event) throws Exception {
						if (chk.isChecked()) {
							rdo.setDisabled(false);
							rdo2.setDisabled(false);
							rdo3.setDisabled(false);
							txtbox.setDisabled(false);
							rdo.setSelected(true);
						} else {
							rdo.setDisabled(true);
							rdo2.setDisabled(true);
							rdo3.setDisabled(true);
							txtbox.setDisabled(true);
							rdo.setSelected(false);
							rdo2.setSelected(false);
							rdo3.setSelected(false);
							checkProcess.setChecked(false);

						}
					}

				});

				chk.setParent(row);

				// The radios are moved from radioGroup into the row, and these three listeners
				// keep at most one of them checked by clearing the other two when one is clicked.
				rdo.addEventListener("onClick", new SerializableEventListener() {
					private static final long	serialVersionUID	= -2970976272822337206L;

					public void onEvent(Event event) throws Exception {
						if (rdo.isChecked()) {
							rdo2.setChecked(false);
							rdo3.setChecked(false);
						}
					}

				});
				rdo.setParent(row);
				rdo2.addEventListener("onClick", new SerializableEventListener() {
					private static final long	serialVersionUID	= -2970976272822337206L;

					public void onEvent(Event event) throws Exception {
						if (rdo2.isChecked()) {
							rdo.setChecked(false);
							rdo3.setChecked(false);
						}
					}

				});
				rdo2.setParent(row);
				rdo3.addEventListener("onClick", new SerializableEventListener() {
					private static final long	serialVersionUID	= -2970976272822337206L;

					public void onEvent(Event event) throws Exception {
						if (rdo3.isChecked()) {
							rdo.setChecked(false);
							rdo2.setChecked(false);
						}
					}

				});
				rdo3.setParent(row);
				txtbox.setParent(row);

			}
		};
	}

	/**
	 * Method event onCheck$checkProcess to check or uncheck every row and enable or disable its action radios and remarks
	 */
	public void onCheck$checkProcess(Event e) {
		// Walks rows by position and finds each row's controls by the suffixed ids from the
		// renderer.
		for (int i = 0; i < grdProduct.getRows().getChildren().size(); i++) {
			Row row = (Row) grdProduct.getRows().getChildren().get(i);
			Component child = row.getFellow("chk" + i);
			Component childrd = row.getFellow("contract" + i);
			Component childrdo2 = row.getFellow("reject" + i);
			Component childrdo3 = row.getFellow("move" + i);
			Component childtxt = row.getFellow("remarks" + i);
			if (child instanceof Checkbox) {
				Checkbox checkbox = (Checkbox) child;
				Radio rd = (Radio) childrd;
				Radio rdo2 = (Radio) childrdo2;
				Radio rdo3 = (Radio) childrdo3;
				Textbox txt = (Textbox) childtxt;
				// Contract is selected only when neither reject nor move is already checked, so a
				// choice made earlier survives; unchecking resets every row as the per-row
				// checkbox does for its own row.
				if (checkProcess.isChecked()) {
					checkbox.setChecked(true);
					rd.setDisabled(false);
					rdo2.setDisabled(false);
					rdo3.setDisabled(false);
					txt.setDisabled(false);
					if (!rdo2.isChecked() && !rdo2.isChecked() && !rdo3.isChecked()) {
						rd.setChecked(true);
					}
				} else {
					checkbox.setChecked(false);
					rd.setDisabled(true);
					rdo2.setDisabled(true);
					rdo3.setDisabled(true);
					txt.setDisabled(true);
					rd.setSelected(false);
					rdo2.setSelected(false);
					rdo3.setSelected(false);
				}

			}
		}
	}

	/**
	 * @return args value of arguments who will send to next page
	 * @throws Exception
	 */
	public Map<String,Object> getArg() throws Exception {
		Map<String,Object> args = new HashMap<String,Object>();
		// productCode is sent only when a real product is selected.
		if (cmbProductCode.getSelectedIndex() > 0) {
			args.put("productCode", cmbProductCode.getSelectedItem().getValue().toString());
			bookingListOrder.setProductCode(cmbProductCode.getSelectedItem().getValue().toString());
		}
		List<BookingList> list = new ArrayList<BookingList>();
		List<Transaction> listTransaction = new ArrayList<Transaction>();
		// Without rows, no list is sent and the order keeps its current booking lists and
		// transactions.
		if (modelList.getSize() > 0) {
			Component child = null;
			for (int i = 0; i < grdProduct.getRows().getChildren().size(); i++) {
				Row row = (Row) grdProduct.getRows().getChildren().get(i);
				BookingList bookingList = new BookingList();
				child = row.getFellow("chk" + i);
				if (child instanceof Checkbox) {
					Checkbox checkbox = (Checkbox) child;
					if (checkbox.isChecked()) {
						// The transaction for row i is taken by the same index, so the order's
						// transactions must be in the same order as its booking lists and the grid
						// rows.
						listTransaction.add(bookingListOrder.getTransactions().get(i));
						log.info("transaction_id in composer :" + bookingListOrder.getTransactions().get(i).getTrxId());
						// The record loaded for this row is updated in place: all three action
						// flags start at No and process at Yes, then the checked radio below turns
						// its own flag and the action on.
						bookingList = bookingLists.get(i);
						bookingList.setMove(BooleanStatus.No.getCode());
						bookingList.setReject(BooleanStatus.No.getCode());

						bookingList.setContract(BooleanStatus.No.getCode());
						bookingList.setProcess(BooleanStatus.Yes.getCode());
						child = row.getFellow("lblgetPrice" + i);
						// The price comes from the row's label text, not the record: it is parsed
						// as a double, so the percent format must give text Double.parseDouble
						// accepts, then divided by ONE_HUNDREDS.
						bookingList.setPrice(BigDecimal.valueOf(Double.parseDouble(((Label) child).getValue())).divide(BondsConstant.ONE_HUNDREDS));
						child = row.getFellow("FinalfaceValue" + i);
						// The final face value is taken from the box as is, while the final price
						// is divided by ONE_HUNDREDS to leave the percent scale.
						bookingList.setFinalFaceValue(((Decimalbox) child).getValue());
						log.info(bookingList.getFinalFaceValue());
						child = row.getFellow("FinalPrice" + i);
						bookingList.setFinalPrice(((Decimalbox) child).getValue().divide(BondsConstant.ONE_HUNDREDS));
						log.info(bookingList.getFinalPrice());
						Radio rd = null;
						child = row.getFellow("contract" + i);
						rd = (Radio) child;
						// Contract and reject keep the record in the selected window, so its
						// current and final window times are both that window.
						if (rd.isChecked()) {
							bookingList.setContract(Short.valueOf(rd.getValue()));
							bookingList.setBookingListAction(Short.valueOf(rd.getValue()));
							BookingWindow bookingwindow = (BookingWindow) cmbBookingWindow.getSelectedItem().getValue();
							bookingList.setCurrentWindowTime(bookingwindow.getWindowTime());
							bookingList.setFinalWindowTime(bookingwindow.getWindowTime());
						}
						child = row.getFellow("reject" + i);
						rd = (Radio) child;
						if (rd.isChecked()) {
							bookingList.setReject(Short.valueOf(rd.getValue()));
							bookingList.setBookingListAction(Short.valueOf(rd.getValue()));
							BookingWindow bookingwindow = (BookingWindow) cmbBookingWindow.getSelectedItem().getValue();
							bookingList.setCurrentWindowTime(bookingwindow.getWindowTime());
							bookingList.setFinalWindowTime(bookingwindow.getWindowTime());
						}
						child = row.getFellow("move" + i);
						rd = (Radio) child;
						// Move targets the next window. With windows 09:00, 11:00 and 14:00 and
						// index 0 selected, 3 - 1 > 0 holds, so the final window is index 1,
						// 11:00; with index 2 selected, 2 > 2 fails and the last item, 14:00, is
						// used.
						if (rd.isChecked()) {
							bookingList.setMove(Short.valueOf(rd.getValue()));
							bookingList.setBookingListAction(Short.valueOf(rd.getValue()));
							BookingWindow bookingwindow = (BookingWindow) cmbBookingWindow.getSelectedItem().getValue();
							bookingList.setCurrentWindowTime(bookingwindow.getWindowTime());
							int sizeOfListOfBookingWindow = cmbBookingWindow.getItemCount();
							if (sizeOfListOfBookingWindow - 1 > cmbBookingWindow.getSelectedIndex()) {
								bookingwindow = (BookingWindow) cmbBookingWindow.getItemAtIndex(cmbBookingWindow.getSelectedIndex() + 1).getValue();
								bookingList.setFinalWindowTime(bookingwindow.getWindowTime());
							} else {
								bookingwindow = (BookingWindow) cmbBookingWindow.getItemAtIndex(cmbBookingWindow.getItemCount() - 1).getValue();
								bookingList.setFinalWindowTime(bookingwindow.getWindowTime());
							}
							// A moved record keeps its original face value and price, replacing
							// any edits made in the row's boxes.
							bookingList.setFinalFaceValue(bookingList.getFaceValue());
							bookingList.setFinalPrice(bookingList.getPrice());
							log.info("final time :" + bookingList.getFinalWindowTime());
						}

						child = row.getFellow("remarks" + i);
						Textbox textbox = (Textbox) child;
						bookingList.setRemarks(textbox.getValue());
						// Each processed record gets a new random booking list id.
						bookingList.setBookingListId(UUID.randomUUID());
						log.info(bookingList.getRemarks());

						list.add(bookingList);
						log.info("list   :" + bookingList);
					} else {
						checkbox.setChecked(false);
						bookingList.setProcess((short) 0);
					}
				}
			}
			// The order's booking lists and transactions are replaced by the checked rows only,
			// and this same order object goes to the confirm page.
			args.put("list", list);
			bookingListOrder.setBookingLists(list);
			bookingListOrder.setTransactions(listTransaction);
		}

		// Sell type and window are sent as their display labels, while the order receives the code
		// and the time.
		args.put("sellbuy", cmbBuySell.getSelectedItem().getLabel());
		bookingListOrder.setSellType(Short.parseShort(cmbBuySell.getSelectedItem().getValue().toString()));

		args.put("bookingwindowtime", cmbBookingWindow.getSelectedItem().getLabel());
		BookingWindow bookingwindow = (BookingWindow) cmbBookingWindow.getSelectedItem().getValue();
		bookingListOrder.setWindowTime(bookingwindow.getWindowTime());
		args.put("bookingListOrder", bookingListOrder);
		return args;
	}

	/**
	 * Method doValidate for validate which components have to mandatory and impose validation on some other components before sending data to next page
	 */
	public boolean doValidate() {
		// Every check runs even after one fails, so all error labels update in one pass; flagMove
		// is cleared first so a previous run cannot leave it set.
		boolean flag = true;
		flagMove = false;
		if (ComponentValidation.isEmptyCombobox(cmbProductCode, errProductCode)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbBuySell, errSellbuy)) {
			flag = false;
		}
		// With an empty grid only the two comboboxes are checked.
		if (modelList.size() > 0) {
			int count = 0;
			for (int i = 0; i < grdProduct.getRows().getChildren().size(); i++) {
				Row row = (Row) grdProduct.getRows().getChildren().get(i);
				Component child = row.getFellow("chk" + i);
				if (child instanceof Checkbox) {
					Checkbox checkbox = (Checkbox) child;
					if (checkbox.isChecked()) {
						child = row.getFellow("FinalPrice" + i);
						// A checked row's final price is passed to isInvalidMaxNumber with the
						// limit 999 and errFinalPrice.
						if (ComponentValidation.isInvalidMaxNumber((Decimalbox) child, BigDecimal.valueOf(999), errFinalPrice)) {
							flag = false;
						}

						child = row.getFellow("move" + i);
						if (child instanceof Radio) {
							Radio rd = (Radio) child;
							if (rd.isChecked()) {
								BookingWindow bookingwindow = (BookingWindow) cmbBookingWindow.getSelectedItem().getValue();
								// A move fails when the selected window is the only one or its
								// last-window flag is Yes, since no later window exists; otherwise
								// flagMove records that the notice is needed.
								if (cmbBookingWindow.getItemCount() == 1
										|| bookingwindow.getLastWindowFlag().shortValue() == BooleanStatus.Yes.getCode()) {
									flag = false;
									errMove.setVisible(true);
								} else {
									flagMove = true;
								}
							}
						}

						count++;
					}
				}
			}
			// When the grid has rows, at least one must be checked.
			if (count == 0) {
				flag = false;
				errCheckbox.setVisible(true);
			} else {
				errCheckbox.setVisible(false);
			}
		}
		return flag;
	}

	/**
	 * Method for event onClick for button btnSubmit to validate components before go to the next page
	 */
	public void onClick$btnSubmit(Event e) {
		if (doValidate()) {
			try {
				// The move notice is shown before navigating; getArg runs only after validation
				// passes, and any exception from it or from navigation is only logged.
				if (flagMove) {
					showInformationDialog(CommonFns.getLabel("msg.fi.bookinglist.moveinformation"));
				}
				navigateTo(ResourceHelper.getFiResource("zul.fiBookingListCreateConfirm"), getArg(), winFiBookingListCreate);
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
		}
	}

	/**
	 * Method for event onClick for button btnUpdate to copy the final price into every row
	 */
	public void onClick$btnUpdate(Event e) {
		boolean flag = true;
		// The shared final price must pass the same 999 limit as the row values before it is
		// copied.
		if (ComponentValidation.isInvalidMaxNumber(txtFinalPrice, new BigDecimal(999), errFinalPrice)) {
			flag = false;
		}
		if (flag) {
			if (modelList.size() > 0) {
				// The value goes into every row's FinalPrice box, checked or not; the footers are
				// unaffected because they sum face values.
				for (int i = 0; i < grdProduct.getRows().getChildren().size(); i++) {
					Row row = (Row) grdProduct.getRows().getChildren().get(i);
					Component child = row.getFellow("FinalPrice" + i);
					if (child instanceof Decimalbox) {
						Decimalbox decimal = (Decimalbox) child;
						decimal.setValue(txtFinalPrice.getValue());
					}
				}
			}
		}
	}
	
	/**
	 * Resets an empty final price to zero and applies the percent format
	 */
	public void onChange$txtFinalPrice(Event e) {
		// An emptied box becomes zero, then the percent format replaces the nominal one set in
		// doAfterCompose, matching the per-row final price boxes.
		if (txtFinalPrice.getValue() == null) {
			txtFinalPrice.setValue(BigDecimal.ZERO);
		}
		txtFinalPrice.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	}
}
