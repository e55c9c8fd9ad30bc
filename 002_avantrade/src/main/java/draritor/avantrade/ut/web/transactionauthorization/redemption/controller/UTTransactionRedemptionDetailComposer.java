/*
 * Backs the window listing the redemption transactions of one product and lets the user select
 * rows to authorize or reject. On compose it reads the application type, the full transaction list
 * and the decimal settings from the caller's arguments. It then shows one page of that list and
 * totals the visible rows. Each row is built by the renderer with a checkbox first and a note
 * textbox last, and the button handlers rely on that layout. They validate the selection, copy
 * each note into its selected transaction, total the selection and open the confirmation page with
 * the shared header arguments.
 */
package draritor.avantrade.ut.web.transactionauthorization.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Column;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Grid composer whose state lives across requests: the whole list sits in transactions, while
 * modelList holds only the current page, so row index i on screen is the same as model index i.
 */
public class UTTransactionRedemptionDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = 8359332462576025556L;
	/**
	 * Detail window found by ID; its parent is the main redemption window, which also holds the
	 * per-product window that the back button returns to.
	 */
	private Window winUTRedemptionTransactionPerDetail;
	private AbstractMainWindowAuthorizeAndSettle parent;

	/**
	 * Sums over the rows on the current page only, rebuilt on compose and on each page change; the
	 * authorize and reject handlers also write per-row units into totalUnit.
	 */
	private BigDecimal totalNetAmount;
	private BigDecimal totalUnit;
	private BigDecimal totalFeeAmount;

	private Label lblTotalNetAmount;
	private Label lblTotalUnit;
	private Label lblTotalFeeAmount;
	
	/**
	 * Resource bundle base name used to look up the confirmation page path.
	 */
	private final String UT = "ut";
	private final String REJECT = "reject";
	private final String AUTHORIZE = "authorize";

	private Checkbox chkSelectAll;

	private Label errCheckEmpty;
	private Label errNoteEmpty;

	private static final Logger logger = LogManager.getLogger(UTTransactionRedemptionDetailComposer.class);

	private Div divTransaction;

	/**
	 * Pager sized from RECORD_PER_PAGE; offset is the index of the first transaction on the page
	 * and also serves as the running row counter while rows render.
	 */
	private Paging paging;
	private int offset;
	private int limit;

	/**
	 * Full list passed in as "listTrx"; paging slices it and never changes its contents.
	 */
	private List<Transaction> transactions;

	private Row rowBranch;
	private Row rowSellingAgent;

	private Column colSalesCode;
	private Column colTrxDate;

	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Application type code read from the APPLICATION_TYPE system parameter; it decides which of
	 * the sales code and transaction date columns is filled.
	 */
	private short appType;

	private SimpleDateFormat sdfCutoff = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	/**
	 * Product name and formatted daily cut-off time kept from compose so the authorize handler can
	 * pass them on; both stay null when the product lookup returns null.
	 */
	private String productName1;
	private String cutoffTimeProductRedemp;
	private String cutOffTimePattern = FormatterUtil.getTimeFormat();

	private Label errCommonError;

	/**
	 * Builds the renderer that turns one Transaction into the cells of a grid row, in the same
	 * order as the grid columns.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {

		SerializableRowRenderer serializableRowRenderer = new SerializableRowRenderer() {

			private static final long serialVersionUID = 9170782164850502129L;

			// Runs once for each model item when the grid renders; data is always a Transaction
			// because the model is built only from the transactions list.
			public void render(Row row, Object data) throws Exception {
				Transaction transaction = (Transaction) data;
				renderDataRow(row, transaction);
			}

			// Adds the cells in a fixed order: checkbox, row number, transaction number, date or
			// empty, sales code or empty, CIF, account number and name, net amount, unit, fee, fee
			// rate, tax, All or Partial, Unit or Amount, fee type, then the note box.
			private void renderDataRow(Row row, final Transaction transaction) throws DraritorException {

				// Both lookup engines are fetched from the application context on every row
				// render.
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");

				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");

				// checkbox
				Checkbox checkBox = new Checkbox();
				// ini buat checkbox
				checkBox.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					private static final long serialVersionUID = 4709423366562805280L;

					@Override
					public void onEvent(Event event) throws Exception {
						// Any check change recomputes whether the header select-all box should be
						// ticked.
						String eventName = event.getName();

						if (eventName.equals(Events.ON_CHECK)) {
							checkAllSelected();
						}
					}
				});
				checkBox.setParent(row);

				// Pre-increment gives numbers that carry across pages: with offset 20 on the third
				// page of 10, the first row shows 21.
				new Label((++offset) + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				// Each branch adds exactly two cells so later cells stay under their columns. A
				// selling agent leaves the date cell empty and fills the sales code, or "-" when
				// there is no sales ID; a custodian fills the date and leaves the sales code
				// empty.
				if (appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() != null) {
					String salesCode = referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode();
					new Label().setParent(row);
					new Label(salesCode).setParent(row);
				} else if (appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() == null) {
					new Label().setParent(row);
					new Label("-").setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					new Label(sdf.format(transaction.getTrxDate())).setParent(row);
					new Label("").setParent(row);
				}

				// The CIF comes from the customer record and the name from the investment account,
				// so each row does two more lookups.
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);

				InvestmentAccount invAcc = referenceLookupEngine
						.getInvestmentAccountById(transaction.getInvAccountId());
				String invAccNo = invAcc.getInvAccountNo();
				new Label(invAccNo).setParent(row);
				new Label(invAcc.getInvAccountName()).setParent(row);

				// Decimal places come from the caller's "unitDecimal" and "amountDecimal"
				// arguments; the same two formatters are rebuilt in each method that needs them.
				String formatUnit = FormatterUtil.getDecimalFormat((Short) arg.get("unitDecimal"));
				String formatAmount = FormatterUtil.getDecimalFormat((Short) arg.get("amountDecimal"));

				NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
				NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());

				new Label(numberFormatAmount.format(transaction.getNetAmount())).setParent(row);
				
				// Unit cell: by-unit and redeem-all orders show the ordered units, while by-amount
				// orders show zero units in the unit format.
				if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()
						|| transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode()) {
					new Label(numberFormatUnit.format(transaction.getOrderUnit())).setParent(row);
				} else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
					new Label(numberFormatUnit.format(BigDecimal.ZERO)).setParent(row);
				}
			
				new Label(numberFormatAmount.format(transaction.getFeeAmount())).setParent(row);

				// A null fee amount renders as "-" instead of a formatted number.
				if (transaction.getFeeAmount() == null) {
					new Label("-").setParent(row);
				} else {
					new Label(numberFormatAmount.format(transaction.getFeeAmount())).setParent(row);
				}

				// The fee rate is held as a fraction and shown as a percent with up to two
				// decimals, so 0.0125 times 100 shows "1.25". A fee-setup type uses the original
				// rate, a percentage type uses the new rate, and any other type shows "-".
				BigDecimal feeRate = new BigDecimal(0);
				DecimalFormat df = new DecimalFormat("#.##");

				if (transaction.getAppliedFeeType().shortValue() == AppliedFeeType.FEE_SETUP.getCode()) {
					feeRate = transaction.getOrigFeeRate().multiply(new BigDecimal(100));
					new Label(df.format(feeRate)).setParent(row);
				} else if (transaction.getAppliedFeeType().shortValue() == AppliedFeeType.PERCENTAGE.getCode()) {
					feeRate = transaction.getNewFeeRate().multiply(new BigDecimal(100));
					new Label(df.format(feeRate)).setParent(row);
				} else {
					new Label("-").setParent(row);
				}

				new Label(numberFormatAmount.format(transaction.getTaxAmount()))
						.setParent(row);

				// The redemption type is matched on raw codes here: 0 shows "All" and any other
				// value shows "Partial"; then 0 or 1 shows "Unit" and -1 shows "Amount".
				Short redemptionType = transaction.getRedemptionType();
				if (redemptionType.shortValue() == 0) {
					new Label("All").setParent(row);
				} else {
					new Label("Partial").setParent(row);
				}

				if (redemptionType.shortValue() == 0 || redemptionType.shortValue() == 1) {
					new Label("Unit").setParent(row);
				} else if (redemptionType.shortValue() == -1) {
					new Label("Amount").setParent(row);
				}

				// Fee type text comes from the enum value for the stored code.
				new Label(AppliedFeeType.fromShort(transaction.getAppliedFeeType().shortValue()).getValue())
						.setParent(row);
				// Note box, always the last child of the row, where the authorize and reject
				// handlers read the note; it accepts at most 200 characters.
				Textbox tb = new Textbox();
				tb.setMaxlength(200);
				tb.setParent(row);

			}

		};

		return serializableRowRenderer;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		// The parent composer runs first so that the wired components and the arg map are ready
		// before they are used here.
		super.doAfterCompose(comp);

		// Registers this window with the main window so it can be shown or hidden later.
		parent = (MainWinUTTransactionRedemption) winUTRedemptionTransactionPerDetail.getParent();
		parent.setWinDetail(winUTRedemptionTransactionPerDetail);

		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		// Short.valueOf throws NumberFormatException if the parameter value is not numeric.
		appType = Short
				.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

		// Shows the branch row and sales code column for a selling agent, or the selling-agent row
		// and date column for a custodian, to match the cells the renderer fills.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranch.setVisible(true);
			rowSellingAgent.setVisible(false);
			colSalesCode.setVisible(true);
			colTrxDate.setVisible(false);
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranch.setVisible(false);
			rowSellingAgent.setVisible(true);
			colSalesCode.setVisible(false);
			colTrxDate.setVisible(true);
		}

		// The caller must pass "listTrx"; a null list would fail at the paging setup below.
		transactions = (List<Transaction>) arg.get("listTrx");
		gridResult.setRowRenderer(createGridRowRenderer());
		// Page size read once here and used for both the pager and the slicing.
		limit = getRecordSize();
		offset = 0;

		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		// Page changes are handled by OnPagingEventListener, which reslices the list.
		paging.addEventListener(org.zkoss.zul.event.ZulEvents.ON_PAGING, new OnPagingEventListener());
		paging.setParent(divTransaction);

		// First page slice: indexes from 0 up to limit, or fewer if the list is shorter; for 7
		// transactions and limit 10 all 7 are shown.
		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		// Setting the model renders the rows, and since offset is 0 here they are numbered from 1.
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);

		String formatUnit = FormatterUtil.getDecimalFormat((Short) arg.get("unitDecimal"));
		String formatAmount = FormatterUtil.getDecimalFormat((Short) arg.get("amountDecimal"));

		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());

		totalNetAmount = BigDecimal.ZERO;
		totalUnit = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;

		// Totals cover only the displayed page. Units are added only for by-unit and redeem-all
		// orders, so a page with a 100-unit redeem-all and a by-amount order totals 100 units.
		for (Transaction transaction : displayedTrx) {
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
			if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode() || transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode()) {
				totalUnit = totalUnit.add(transaction.getOrderUnit());
			}
		}

		lblTotalNetAmount.setValue(numberFormatAmount.format(totalNetAmount));
		lblTotalUnit.setValue(numberFormatUnit.format(totalUnit));
		lblTotalFeeAmount.setValue(numberFormatAmount.format(totalFeeAmount));
		
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
				
				logger.debug("============= product redemp pas mau masuk confirm aprove : "+(UUID) arg.get("productId"));
				
				// Looks up the product from the "productId" argument to keep its name and daily
				// cut-off time for the confirmation page.
				Product product = utReferenceLookupEngine.getProductById((UUID) arg.get("productId"));
				
				logger.debug("============= cut off product redemp pas mau masuk confirm aprove : "
						+ (product != null ? product.getDailyCutOffTime() : null));
				
				if (product != null) {
					productName1 = product.getProductName();
					cutoffTimeProductRedemp = sdfCutoff.format(product.getDailyCutOffTime());
				}
	}

	/**
	 * Returns to the per-product window held by the main window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerProduct(), winUTRedemptionTransactionPerDetail);
	}

	/**
	 * Builds the confirmation arguments: header values copied from this window's arg map, the two
	 * formatters, the action name and the app type, with selection totals added only when
	 * validation passes.
	 */
	public void onClick$btnAuthorize(Event e) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();

		String formatUnit = FormatterUtil.getDecimalFormat((Short) arg.get("unitDecimal"));
		String formatAmount = FormatterUtil.getDecimalFormat((Short) arg.get("amountDecimal"));

		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());

		args.put("Notification", "Transaction has been Authorized");

		args.put("transactionDate", arg.get("transactionDate"));
		args.put("transactionTime", arg.get("transactionTime"));
		args.put("productCode", arg.get("productCode"));
		args.put("isinCode", arg.get("isinCode"));
		args.put("productName", arg.get("productName"));
		args.put("cutOffTime", arg.get("cutOffTime"));
		args.put("branchName", arg.get("branchName"));
		args.put("invManager", arg.get("invManager"));
		args.put("currency", arg.get("currency"));
		args.put("numberFormatDecimal", numberFormatAmount);
		args.put("numberFormatInteger", numberFormatUnit);
		args.put("action", "authorize");
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", this.appType);

		// Validation needs at least one ticked row; otherwise the empty-selection error is shown
		// and nothing is sent.
		if (doAuthorize()) {
			// Rows are walked in screen order, which matches modelList order, so modelList.get(i)
			// is the transaction shown in row i.
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();

			Transaction transaction;

			Textbox txtNote = new Textbox();
			Checkbox chk = new Checkbox();
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedUnit = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;

			int numberOfTransaction = 0;

			for (int i = 0; i < listRows.size(); i++) {

				Row row = listRows.get(i);
				chk = null;

				// Only rows whose first child is a checkbox are read; the last child is then taken
				// as the note textbox.
				Component child = row.getFirstChild();

				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
					txtNote = (Textbox) row.getLastChild();
					if (chk.isChecked()) {
						numberOfTransaction++;
						// The typed note is stored on the transaction itself, so the confirmation
						// page receives transactions that already carry their notes.
						transaction = (Transaction) modelList.get(i);
						transaction.setNote(txtNote.getValue());
						totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
						// Per-row units follow the same rule as the unit column: ordered units for
						// by-unit and redeem-all, zero for by-amount. For two ticked rows of 50
						// and 30 units the selected total is 80.
						if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode() || transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode()) {
							totalUnit = transaction.getOrderUnit();
						} else if(transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
							totalUnit = BigDecimal.ZERO;
						}
						totalSelectedUnit = totalSelectedUnit.add(totalUnit);
						totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
						listTransaction.add(transaction);
					}
				}
			}
			
			// Totals are passed as already formatted strings, while the formatters are passed as
			// well for other values on the confirmation page.
			args.put("totalNetAmount", numberFormatAmount.format(totalSelectedNetAmount));
			args.put("totalUnit", numberFormatUnit.format(totalSelectedUnit));
			args.put("totalFeeAmount",numberFormatAmount.format(totalSelectedFeeAmount));
			args.put("listTransaction", listTransaction);
			args.put("numberOfTransaction", numberOfTransaction);
			args.put("productNameCutOff", productName1);
			args.put("cutOffTimeRedemp", cutoffTimeProductRedemp);

			// The confirmation page path comes from the "ut" bundle key, and this detail window is
			// passed as the window being left.
			navigateTo(ResourceBundle.getBundle(UT).getString("zul.utRedemptionTransactionConfirmation"), args,
					winUTRedemptionTransactionPerDetail);

			errCheckEmpty.setVisible(false);
		}

	}

	/**
	 * Same flow as authorize but with the reject action, and validation also requires a note on
	 * each ticked row.
	 */
	public void onClick$btnReject(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();

		String formatUnit = FormatterUtil.getDecimalFormat((Short) arg.get("unitDecimal"));
		String formatAmount = FormatterUtil.getDecimalFormat((Short) arg.get("amountDecimal"));

		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());

		args.put("Notification", "Transaction has been Rejected");

		args.put("transactionDate", arg.get("transactionDate"));
		args.put("transactionTime", arg.get("transactionTime"));
		args.put("productCode", arg.get("productCode"));
		args.put("isinCode", arg.get("isinCode"));
		args.put("productName", arg.get("productName"));
		args.put("cutOffTime", arg.get("cutOffTime"));
		args.put("branchName", arg.get("branchName"));
		args.put("invManager", arg.get("invManager"));
		args.put("currency", arg.get("currency"));
		args.put("numberFormatDecimal", numberFormatAmount);
		args.put("numberFormatInteger", numberFormatUnit);
		args.put("sellingAgent", arg.get("sellingAgent"));
		args.put("appType", this.appType);

		args.put("action", "reject");

		// A failed reject check leaves the error labels as the validators set them and returns
		// without navigating.
		if (doAuthorizeReject()) {
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();

			Transaction transaction;

			Textbox txtNote = new Textbox();
			Checkbox chk = new Checkbox();
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedUnit = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
					
			int numberOfTransaction = 0;

			// Collects the ticked transactions and their notes with the same index mapping and
			// totals as authorize.
			for (int i = 0; i < listRows.size(); i++) {

				Row row = listRows.get(i);
				chk = null;

				Component child = row.getFirstChild();

				if (child instanceof Checkbox) {
					chk = (Checkbox) child;
					txtNote = (Textbox) row.getLastChild();
					if (chk.isChecked()) {
						numberOfTransaction++;
						transaction = (Transaction) modelList.get(i);
						transaction.setNote(txtNote.getValue());
						totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
						if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode() || transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode()) {
							totalUnit = transaction.getOrderUnit();
						} else if(transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
							totalUnit = BigDecimal.ZERO;
						}
						totalSelectedUnit = totalSelectedUnit.add(totalUnit);
						totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
						listTransaction.add(transaction);
					}
				}
			}
			

			args.put("totalNetAmount", numberFormatAmount.format(totalSelectedNetAmount));
			args.put("totalUnit", numberFormatUnit.format(totalSelectedUnit));
			args.put("totalFeeAmount",numberFormatAmount.format(totalSelectedFeeAmount));
			args.put("listTransaction", listTransaction);
			args.put("numberOfTransaction", numberOfTransaction);

			navigateTo(ResourceBundle.getBundle(UT).getString("zul.utRedemptionTransactionConfirmation"), args,
					winUTRedemptionTransactionPerDetail);

			errCheckEmpty.setVisible(false);
		}

	}

	/**
	 * Passes only when some row is ticked; the note error is hidden either way because notes are
	 * not required to authorize.
	 */
	public boolean doAuthorize() {
		// Get all Rows
		List<Row> rows = gridResult.getRows().getChildren();
		// Check that at least one row is selected
		if (doValidate(rows)) {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(false);
			return true;
		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
	}

	/**
	 * Checks the selection first; only with at least one ticked row does it go on to require
	 * notes.
	 */
	public boolean doAuthorizeReject() {
		// Get all Rows
		List<Row> rows = gridResult.getRows().getChildren();
		// Perform reject operation
		if (doValidate(rows)) {
			errCheckEmpty.setVisible(false);
			// The note check returns false if any ticked row has an empty note.
			if (doValidateNote(rows)) {
				return true;
			}
			return false;
		} else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
	}

	/**
	 * Returns true once any row's checkbox is ticked; an empty grid gives false.
	 */
	public boolean doValidate(List<Row> rows) {
		/* validate if all checkboxes are unchecked */
		boolean checked = false;

		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				if (checkbox.isChecked()) {
					checked = true;
				}
			}
		}
		return checked;
	}

	/**
	 * Checks every ticked row and does not stop at the first empty note, so each ticked row's
	 * textbox goes through the check along with the errNoteEmpty label.
	 */
	public boolean doValidateNote(List<Row> rows) {
		/* validate if textbox note is empty */
		boolean check = true;

		for (Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if (child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				Textbox note = (Textbox) row.getLastChild();
				// Unticked rows are skipped, so their notes may stay blank.
				if (checkbox.isChecked() && ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {
					check = false;
				}
			}
		}
		return check;
	}

	/**
	 * Sets every row checkbox on the current page to the header box's new state; rows on other
	 * pages are not rendered and so are not touched.
	 */
	public void onClick$chkSelectAll(Event e) {

		if (chkSelectAll.isChecked()) {
			Rows rows = gridResult.getRows();
			List<Row> rowList = rows.getChildren();

			for (Row row : rowList) {
				Checkbox cb = null;
				Component child = row.getFirstChild();

				if (child instanceof Checkbox) {

					cb = (Checkbox) child;
					cb.setChecked(true);

				}
			}
		} else {
			Rows rows = gridResult.getRows();
			List<Row> rowList = rows.getChildren();

			for (Row row : rowList) {
				Checkbox cb = null;
				Component child = row.getFirstChild();

				if (child instanceof Checkbox) {

					cb = (Checkbox) child;
					cb.setChecked(false);

				}
			}
		}
	}

	/**
	 * Ticks the header box only when every rendered row checkbox is ticked; with no rows the flag
	 * stays true.
	 */
	public void checkAllSelected() {

		boolean flag = true;
		Rows rows = gridResult.getRows();
		List<Row> rowList = rows.getChildren();

		for (Row row : rowList) {
			Checkbox cb = null;
			Component child = row.getFirstChild();

			if (child instanceof Checkbox) {

				cb = (Checkbox) child;
				if (!cb.isChecked()) {
					flag = false;
				}

			}
		}
		// Setting the value directly keeps the header box in step with the rows.
		chkSelectAll.setChecked(flag);
	}

	/**
	 * Converts the active page index into an offset and reloads that slice.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {

		private static final long serialVersionUID = 8754158657344870135L;

		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			final int pageNo = pe.getActivePage();

			// With limit 10, page index 2 gives offset 20, so transactions 20 to 29 are shown.
			offset = pageNo * limit;

			refreshModel(offset);
			// The new page renders fresh, unticked checkboxes, so the header box is cleared to
			// match.
			chkSelectAll.setChecked(false);
		}
	}

	/**
	 * Reslices the full list from the given offset, recomputes the page totals and replaces the
	 * grid model.
	 */
	@SuppressWarnings("unchecked")
	void refreshModel(int offset) {

		// Both the field and the parameter are set here so that row numbering during the coming
		// render starts at offset plus one.
		modelList.clear();
		this.offset = offset;

		List<Transaction> displayedTrx = new ArrayList<Transaction>();
		// Stops at the end of the list, so the last page can hold fewer than limit rows: 25
		// transactions with limit 10 leave 5 on page index 2.
		for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
			displayedTrx.add(transactions.get(i));
		}

		String formatUnit = FormatterUtil.getDecimalFormat((Short) arg.get("unitDecimal"));
		String formatAmount = FormatterUtil.getDecimalFormat((Short) arg.get("amountDecimal"));

		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());

		// Totals are reset and summed over the new page only, using the same unit rule as the
		// first load.
		totalNetAmount = BigDecimal.ZERO;
		totalUnit = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;

		for (Transaction transaction : displayedTrx) {
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
			if (transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode() || transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()) {
				totalUnit = totalUnit.add(transaction.getOrderUnit());
			}
		}

		lblTotalNetAmount.setValue(numberFormatAmount.format(totalNetAmount));
		lblTotalUnit.setValue(numberFormatUnit.format(totalUnit));
		lblTotalFeeAmount.setValue(numberFormatAmount.format(totalFeeAmount));

		paging.setTotalSize(transactions.size());

		// A new model is built from the slice and set on the grid, which renders the new rows
		// through the renderer.
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}

	/**
	 * RECORD_PER_PAGE gives the page size. It falls back to 10 when the lookup throws
	 * DraritorException, while a non-numeric value still throws NumberFormatException.
	 */
	private int getRecordSize() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		int size = 10;

		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

		return size;
	}

}
