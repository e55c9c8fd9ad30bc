/*
 * Lists the switching transactions passed in through the listTrx argument, one grid row each, for
 * authorization or rejection, paging in memory over that list with a page size read from a system
 * parameter. doAfterCompose loads the from and to products named by the arguments to fill the
 * header labels, number formats and cut-off times, then shows the first page and its totals; the
 * paging listener calls refreshModel for later pages. The row renderer puts a checkbox first and a
 * note textbox last in every row, and the validators, select-all handlers and both button handlers
 * find them by that position, mapping row index i to modelList index i. Authorize checks both
 * products' cut-off times and each selected customer's risk profile before sending the selected
 * transactions and totals to the confirmation page; reject instead requires a note on every
 * selected row.
 */
package draritor.avantrade.ut.web.transactionauthorization.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionWithSwitchInFee;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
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

public class UTTransactionSwitchingDetailComposer extends CommonGridComposer {

	private static final long serialVersionUID = 8359332462576025556L;

	/*
	 * Fundamental Variables
	 */
	private Window winUTSwitchingTransactionPerDetail;
	/**
	 * Set in doAfterCompose by casting this window's parent to MainWinUTTransactionSwitching, so
	 * the window must be placed inside that type or the cast fails; the back button uses it to
	 * return to the per-product window.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;
	private Row rowBranch, rowSellingAgent;
	private Checkbox chkSelectAll;
	private Label errCheckEmpty, errNoteEmpty;
	private Column colSalesCode, colTrxDate;
	
	private static final Logger logger = LogManager.getLogger(UTTransactionSwitchingDetailComposer.class);
	
	private Div divTransaction;
	
	private Paging paging;
	/**
	 * Start index of the current page in transactions, set to 0 in doAfterCompose and to pageNo *
	 * limit on paging. The renderer also pre-increments it once per rendered row to number the
	 * rows, so after rendering it points past the page start rather than at it.
	 */
	private int offset;
	/**
	 * Page size from getRecordSize; used both as the Paging page size and as the length of each
	 * slice of transactions.
	 */
	private int limit;
	/**
	 * The full list from the listTrx argument. Only a slice of it is in modelList at a time, and
	 * notes written on authorize or reject go onto these same objects.
	 */
	private List<TransactionWithSwitchInFee> transactions;
	
	/**
	 * Totals for the displayed page only, not the whole list. totalUnit is also reused as a
	 * per-row scratch value in the authorize and reject loops, which overwrites the page total
	 * held here but not the label already showing it.
	 */
	private BigDecimal totalNetAmount, totalUnit, totalFeeAmount;
	private Label lblTotalNetAmount, lblTotalUnit, lblTotalFeeAmount;
	private Label lblFromProductName, lblFromInvManager, lblToProductName, lblToInvManager, lblCurrency;

	private String formatAmount, formatUnit;
	
	/**
	 * Formats the transaction date column, which only the custodian layout fills.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	
	/**
	 * Put into the args map under the key action so the confirmation page can tell which button
	 * led to it.
	 */
	private final String REJECT = "reject";
	private final String AUTHORIZE = "authorize";
	
	/**
	 * Read from the appType argument at the end of doAfterCompose; decides which of the date and
	 * sales-code columns the renderer fills and which header rows and columns are visible.
	 */
	private short appType;
	/**
	 * Uses the same time pattern as cutOffTimePattern, so the cut-off strings it produces in
	 * doAfterCompose can be parsed back in isSwitchingAfterCutOffTime.
	 */
	private SimpleDateFormat sdfCutoff = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	private String productName1, productName2, cutoffTimeProductSwitchfrom, cutoffTimeProductSwitchTo;
	private String cutOffTimePattern = FormatterUtil.getTimeFormat();
	private Label errCommonError;
	/**
	 * Overwritten by each rendered row with that row's fee rate as a percentage, so it only ever
	 * holds the value of the last row drawn.
	 */
	private BigDecimal feeRate = new BigDecimal(0);
	/**
	 * Code looked up under CRP_EXPIRY_DATE during authorize; its lookup value is the number of
	 * days a risk profile stays valid after its issued date.
	 */
	private String lookupCodeRiskExpired = "CRE_2";
	/**
	 * Code looked up under CUSTOMER_RISK_EXPIRED during authorize; only the lookup value "1" turns
	 * on the risk profile expiry check.
	 */
	private String LookupCode = "CRE_1";
	
	/**
	 * Builds the renderer that turns each TransactionWithSwitchInFee in modelList into one grid
	 * row; a fresh renderer is created and installed once in doAfterCompose.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3742871907046718241L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionWithSwitchInFee) data);
			}

			// Appends the cells in a fixed column order that must match the grid columns. The
			// checkbox must stay the first child and the note textbox the last, because
			// doValidate, doValidateNote, the select-all handlers and both button handlers read
			// them with getFirstChild and getLastChild. Every branch below adds a cell or a
			// placeholder so the count stays aligned, except where a redemption or application
			// type matches none of the listed codes.
			private void renderDataRow(Row row, TransactionWithSwitchInFee transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");

				Checkbox checkBox = new Checkbox();
				// Each row checkbox re-evaluates the select-all box on every check or uncheck, so
				// the header box follows the rows.
				checkBox.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
					private static final long serialVersionUID = 5527159309410285203L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CHECK)) {
							checkAllSelected();
						}
					}
				});
				checkBox.setParent(row);
				
				// Pre-increments the shared offset, so with offset 20 on the third page of size 10
				// the first row shows 21 and the next 22.
				new Label((++offset) + "").setParent(row); // nomor 
				new Label(transaction.getTrxNo()).setParent(row); // transaction number
				
				// Both layouts add exactly two cells here, date then sales code, leaving the
				// unused one blank. Selling agents see the sales code looked up from salesId, or
				// "-" when there is none; custodians see the transaction date. If appType matches
				// neither code, neither cell is added.
				if(appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() != null) {
					String salesCode = referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode();
					new Label().setParent(row); // transaction date kolom
					new Label(salesCode).setParent(row); // sales code
				}else if(appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() == null) {
					new Label().setParent(row); // transaction date kolom
					new Label("-").setParent(row); // sales code
				}else if(appType == ApplicationType.CUSTODIAN.getCode()) {
					new Label(sdf.format(transaction.getTrxDate())).setParent(row); // transaction date
					new Label().setParent(row); // sales code column
				}
				
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row); // customer id
				
				InvestmentAccount invAcc = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
				String invAccNo = invAcc.getInvAccountNo();
				new Label(invAccNo).setParent(row); // investment account number
				new Label(invAcc.getInvAccountName()).setParent(row); // investment account name
				
				// Both patterns come from the from-product's unit and amount decimals, set in
				// doAfterCompose, so every row uses the from-product's precision.
				NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
				NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
				
				// Each of the three helpers checks whether the product charges the switch-in fee
				// and picks the switch-in value or the plain transaction value; each does that
				// lookup twice, once for logging and once for the choice.
				BigDecimal origFeeRate = determineOrigFeeRate(transaction,utReferenceLookupEngine);
				BigDecimal newFeeRate = determineNewFeeRate(transaction,utReferenceLookupEngine);
				BigDecimal feeAmount = determineFeeAmount(transaction,utReferenceLookupEngine);
				
				new Label(numberFormatAmount.format(transaction.getNetAmount())).setParent(row); // net amount
				
				// Unit column: Redemption_All and Partial_By_Unit show the order unit,
				// Partial_By_Amount shows zero in unit format, and any other type adds no cell.
				if (transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode()
						|| transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()) {
					new Label(numberFormatUnit.format(transaction.getOrderUnit())).setParent(row); //redemption unit
				} else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
					new Label(numberFormatUnit.format(BigDecimal.ZERO)).setParent(row); //amount
				}
				
				// The first fee column always shows the transaction's own fee amount; the next
				// shows the switch-in fee from determineFeeAmount.
				new Label(numberFormatAmount.format(transaction.getFeeAmount())).setParent(row); //show origfeeamount
				// determineFeeAmount defaults only the non-switch-in branch to zero, so null here
				// means the switch-in fee is charged but has no amount set, and "-" is shown.
				if(feeAmount==null) {
					new Label("-").setParent(row); //show switchinfeeamount
				}else {
					new Label(numberFormatAmount.format(feeAmount)).setParent(row); //show switchinfeeamount
				}
				
				// Rates are stored as fractions and shown as percentages with at most two
				// decimals, e.g. 0.015 gives 1.5 and shows "1.5", while 0.012345 gives 1.2345 and
				// shows "1.23".
				DecimalFormat df = new DecimalFormat("#.##");
				// FEE_SETUP shows the original rate and PERCENTAGE the new rate; any other applied
				// fee type shows "-".
				if(transaction.getAppliedFeeType().shortValue() == AppliedFeeType.FEE_SETUP.getCode()) {
					feeRate = origFeeRate.multiply(new BigDecimal(100));
					new Label(df.format(feeRate)).setParent(row); // new origFeeRate
				}else if(transaction.getAppliedFeeType().shortValue() == AppliedFeeType.PERCENTAGE.getCode()) {
					feeRate = newFeeRate.multiply(new BigDecimal(100));
					new Label(df.format(feeRate)).setParent(row); // new newFeeRate
				}else{
					new Label("-").setParent(row); // new newFeeRate
				}
				
				new Label(numberFormatAmount.format(transaction.getTaxAmount())).setParent(row); //show origTaxAmount
				
				// Two cells describe the redemption: All or Partial, then whether it is by Unit or
				// by Amount. Partial covers every type other than Redemption_All.
				Short redemptionType = transaction.getRedemptionType();
				if(redemptionType.shortValue() == RedemptionType.Redemption_All.getCode()) {
					new Label("All").setParent(row); 
				}else{
					new Label("Partial").setParent(row); 
				}
				
				if (redemptionType.shortValue() == RedemptionType.Redemption_All.getCode() || redemptionType.shortValue() == RedemptionType.Partial_By_Unit.getCode()) {
					new Label("Unit").setParent(row); 	
				}else if(redemptionType.shortValue() == RedemptionType.Partial_By_Amount.getCode()){
					new Label("Amount").setParent(row);
				}
				// Fails if the stored applied fee type has no matching AppliedFeeType.
				new Label(AppliedFeeType.fromShort(transaction.getAppliedFeeType().shortValue()).getValue()).setParent(row); // applied fee type
				
				logger.debug("============= reason id " + transaction.getReasonId());
				logger.debug("============= reason others " + transaction.getReasonOthers());
				// The reason id is resolved to its display value through the lookup table; rows
				// without one show "-".
				if(transaction.getReasonId() != null) {
					LookupDetail lookupDetail = referenceLookupEngine.getLookupById(transaction.getReasonId());
					new Label(lookupDetail.getLookupValue()).setParent(row); // reason
				}else {
					new Label("-").setParent(row); // reason
				}
				
				// The reason-others textbox is added in both branches, disabled and read-only, so
				// the column exists even when there is no text to show.
				if(transaction.getReasonOthers() != null) {
					Textbox tbReason = new Textbox();
					tbReason.setRows(3);
					tbReason.setMaxlength(1000);
					tbReason.setParent(row); // reason others
					tbReason.setValue(transaction.getReasonOthers());
					tbReason.setDisabled(true);
				}else {
					Textbox tbReason = new Textbox();
					tbReason.setRows(3);
					tbReason.setMaxlength(1000);
					tbReason.setParent(row); // reason others
					tbReason.setDisabled(true);
				}
				
				// The editable note, always the last child of the row; the authorize and reject
				// handlers copy its value onto the transaction and doValidateNote checks it for
				// selected rows.
				Textbox tb = new Textbox();
				tb.setMaxlength(200);
				tb.setParent(row); // note
			}
		};
	}


	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass call must come first: it wires the named components such as gridResult,
		// paging and the labels that the rest of this method uses.
		super.doAfterCompose(comp);
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		parent = (MainWinUTTransactionSwitching) winUTSwitchingTransactionPerDetail.getParent();
		// Registers this window with the parent so the parent can reach the detail window.
		parent.setWinDetail(winUTSwitchingTransactionPerDetail);

		// The caller must supply listTrx; paging, the totals and every later handler read from it.
		transactions = (List<TransactionWithSwitchInFee>) arg.get("listTrx");
		
		for(TransactionWithSwitchInFee swc : transactions) {
			logger.debug("============= trx no di approval : " + swc.getTrxNo());
			logger.debug("============= applied fee type di approval : " + swc.getAppliedFeeType());
			logger.debug("============= orig fee rate di approval : " + swc.getOrigFeeRate());
			logger.debug("============= new fee rate di approval : " + swc.getNewFeeRate());
			logger.debug("============= switch in new fee rate di approval : " + swc.getSwitchInNewFeeRate());
			logger.debug("============= switch in orig fee rate di approval : " + swc.getSwitchInOrigFeeRate());
		}
		logger.debug("============= from product pas mau masuk confirm aprove : " + (UUID) arg.get("fromProductId"));
		logger.debug("============= to product pas mau masuk confirm aprove : " + (UUID) arg.get("toProductId"));
		// Both product ids come from the caller's arguments. The from product supplies the
		// currency and the decimal formats; each product supplies its name, investment manager and
		// daily cut-off time.
		Product fromProduct = utReferenceLookupEngine.getProductById((UUID) arg.get("fromProductId"));
		Product toProduct= utReferenceLookupEngine.getProductById((UUID) arg.get("toProductId"));
		logger.debug("============= cut off from product pas mau masuk confirm aprove : " + fromProduct.getDailyCutOffTime());
		logger.debug("============= cut off to product pas mau masuk confirm aprove : " + toProduct.getDailyCutOffTime());
		if(fromProduct != null) {
			productName1 = fromProduct.getProductName();
			// Cut-off times are stored as strings in the time pattern and parsed back in
			// validateCutOff with the same pattern.
			cutoffTimeProductSwitchfrom = sdfCutoff.format(fromProduct.getDailyCutOffTime());
		}
		if(toProduct != null) {
			productName2 = toProduct.getProductName();
			cutoffTimeProductSwitchTo = sdfCutoff.format(toProduct.getDailyCutOffTime());
		}
		lblFromProductName.setValue(fromProduct.getProductName());
		UUID fromInvManagerId = fromProduct.getInvManagerId();
		String fromInvManager = utReferenceLookupEngine.getInvestmentManagerById(fromInvManagerId).getFullName();
		lblFromInvManager.setValue(fromInvManager);
		lblToProductName.setValue(toProduct.getProductName());
		UUID toInvManagerId = toProduct.getInvManagerId();
		String toInvManager = utReferenceLookupEngine.getInvestmentManagerById(toInvManagerId).getFullName();
		lblToInvManager.setValue(toInvManager);
		lblCurrency.setValue(fromProduct.getCurrency());
		
		// The renderer must be installed before the model is set so rows are built with it.
		gridResult.setRowRenderer(createGridRowRenderer());
		limit = getRecordSize();
		offset = 0;
		
		// The total size is the whole list, so the paging control counts every transaction while
		// the grid holds one page.
		paging.setTotalSize(transactions.size());
		paging.setPageSize(limit);
		paging.setActivePage(0);
		paging.setDetailed(true);
		paging.addEventListener("onPaging", new OnPagingEventListener());
		paging.setParent(divTransaction);
		
		// Takes the first page, stopping at the list end: with limit 10 and 25 transactions it
		// takes indices 0 to 9, and with 4 transactions all 4.
		List<TransactionWithSwitchInFee> displayedTrx = new ArrayList<>();
		for (int i = offset; (i < (offset + limit) && i < transactions.size()); i++) {
			displayedTrx.add(transactions.get(i));
		}
		
		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
		
		// The formats are set after the model is assigned but before anything below formats a
		// number; the renderer also reads them when rows are drawn.
		formatUnit = FormatterUtil.getDecimalFormat(fromProduct
				.getUnitDecimal());
		formatAmount = FormatterUtil.getDecimalFormat(fromProduct
				.getAmountDecimal());
		
		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
		
		totalNetAmount = BigDecimal.ZERO;
		totalUnit = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;

		// Net amount counts only Partial_By_Amount rows, because unit-based rows add then subtract
		// it, and unit counts only Redemption_All and Partial_By_Unit rows, because
		// Partial_By_Amount subtracts it again; fee always counts. For example, an All row with
		// net 100 and unit 5 plus a by-amount row with net 200 and unit 7 give net 200, unit 5.
		// Other redemption types count in both totals.
		for (Transaction transaction : displayedTrx) {
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalUnit = totalUnit.add(transaction.getOrderUnit());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
			if (transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode() || transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()) {
				totalNetAmount = totalNetAmount.subtract(transaction.getNetAmount());
			} else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
				totalUnit = totalUnit.subtract(transaction.getOrderUnit());
			}
		}
		
		lblTotalNetAmount.setValue(numberFormatAmount.format(totalNetAmount));
		lblTotalUnit.setValue(numberFormatUnit.format(totalUnit));
		lblTotalFeeAmount.setValue(numberFormatAmount.format(totalFeeAmount));
		appType = (Short) arg.get("appType");
		// Selling agents see the branch row and the sales-code column; custodians see the
		// selling-agent row and the transaction-date column. Any other code leaves visibility as
		// declared in the page.
		if(appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranch.setVisible(true);
			rowSellingAgent.setVisible(false);
			colSalesCode.setVisible(true);
			colTrxDate.setVisible(false);
		}else if(appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranch.setVisible(false);
			rowSellingAgent.setVisible(true);
			colSalesCode.setVisible(false);
			colTrxDate.setVisible(true);
		}
	}
	
	/**
	 * Returns to the parent's per-product window, handing over from this detail window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinPerProduct(), winUTSwitchingTransactionPerDetail);
	}
	
	/**
	 * Passes when at least one row is selected; it hides both error labels on success and shows
	 * only the selection error otherwise.
	 */
	public boolean doAuthorize() {
		List<Row> rows = gridResult.getRows().getChildren();
		if(doValidate(rows)) {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(false);
			return true;
		}else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
	}
	
	/**
	 * Needs a selection first, then a note on every selected row; errNoteEmpty is passed to
	 * ComponentValidation.isEmptyTextbox, which handles that label for the note check.
	 */
	public boolean doAuthorizeReject() {
		List<Row> rows = gridResult.getRows().getChildren();
		if(doValidate(rows)) {
			errCheckEmpty.setVisible(false);
			if(doValidateNote(rows)) {
				return true;
			}else {
				return false;
			}
		}else {
			errNoteEmpty.setVisible(false);
			errCheckEmpty.setVisible(true);
			return false;
		}
	}
	
	/**
	 * Scans only the rows on the current page, since the grid holds one page; with no rows it
	 * returns false.
	 */
	public boolean doValidate(List<Row> rows) {
		boolean checked = false;
		for(Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if(child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				if(checkbox.isChecked()) {
					checked = true;
				}
			}
		}
		return checked;
	}
	
	/**
	 * Keeps looping after the first empty note so every selected row is checked; with nothing
	 * selected it returns true.
	 */
	public boolean doValidateNote(List<Row> rows) {
		boolean check = true;
		
		for(Row row : rows) {
			Checkbox checkbox = null;
			Component child = row.getFirstChild();
			if(child instanceof Checkbox) {
				checkbox = (Checkbox) child;
				// Assumes the last child is the note textbox added last by the renderer.
				Textbox note = (Textbox) row.getLastChild();
				if(checkbox.isChecked()) {
					if(ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {
						check = false;
					}
				}
			}
		}
		
		return check;
	}

	/**
	 * Builds the confirmation arguments first, then only navigates when a row is selected, neither
	 * product is past its cut-off time and no selected customer fails the risk profile checks. A
	 * failing check shows a dialog and returns, so no transaction is sent even if others passed.
	 */
	@SuppressWarnings("unchecked")
	public void onClick$btnAuthorize(Event e) throws Exception {
		Map<String, Object> args = new HashMap<String, Object>();
		
		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
		
		args.put("Notification", "Transaction has been Authorized"); // to check whether from rejection or not
		args.put("transactionDate", arg.get("transactionDate")); // to check transaction date
		args.put("transactionTime", arg.get("transactionTime")); // to check transaction time
		args.put("fromProductName", lblFromProductName.getValue()); // to check the product name
		args.put("fromInvManager", lblFromInvManager.getValue()); // to check the investment manager
		args.put("toProductName", lblToProductName.getValue()); // to check the product name
		args.put("toInvManager", lblToInvManager.getValue()); // to check the investment manager
		args.put("cutOffTime", arg.get("cutOffTime")); // to check the cut off time
		args.put("branchName", arg.get("branchName")); // to check the branch name
		args.put("issuer", arg.get("issuer")); // to check the issuer
		args.put("currency", lblCurrency.getValue());
		args.put("numberFormatDecimal", numberFormatAmount); // to check the total net asset amount
		args.put("numberFormatInteger", numberFormatUnit); // to check the total unit
		args.put("action", AUTHORIZE); // to distinguish the action is authorize 
		
		if(doAuthorize()) {
			
			// validateCutOff returns true when a product is already past cut-off and shows its own
			// error, so processing continues only on false.
			if(!validateCutOff()){
				
				List<Row> listRows = gridResult.getRows().getChildren();
				List<TransactionWithSwitchInFee> listTransaction = new ArrayList<TransactionWithSwitchInFee>();
				Textbox txtNote = new Textbox();
				Checkbox chk = new Checkbox();
				
				BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
				BigDecimal totalSelectedUnit = BigDecimal.ZERO;
				BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
				int numberOfTransaction = 0;
				
				// Row i of the grid is paired with modelList.get(i), so this relies on the rows
				// staying in model order for the current page.
				for(int i = 0; i < listRows.size(); i++) {
					Row row = listRows.get(i);
					chk = null;
					Component child = row.getFirstChild();
					if(child instanceof Checkbox) {
						chk = (Checkbox) child;
						txtNote = (Textbox) row.getLastChild();
						
						if(chk.isChecked()) {
							numberOfTransaction += 1;
							TransactionWithSwitchInFee transaction = (TransactionWithSwitchInFee) modelList.get(i); 
							
							ReferenceLookupDAO lookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
							ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
										.getBean("ReferenceLookupEngine");
							// Both lookups are fetched again for each selected row; a missing
							// expiry-date lookup stops the whole authorization with a dialog.
							LookupDetail lookupDetail = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CUSTOMER_RISK_EXPIRED, LookupCode);
							LookupDetail lookupDetailRiskExpired = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.CRP_EXPIRY_DATE, lookupCodeRiskExpired);
							
							//Jika master data Risk Profile Date of Expiry dimatikan, transaksi tidak dapat diproses
							if(lookupDetailRiskExpired == null) {
								showInformationDialog(CommonFns.getLabel("msg.ut.bispar.riskprofile.inactive"));
									return;
							}		
							
							// Customers with no risk profile history skip the expiry check
							// entirely.
							CustomerRiskProfileHistory riskProfileHistory = lookupDAO.getRiskProfileIssuedDateById(transaction.getCustomerId());
							CustomerEngine customerEngine  = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
							Customer cust = customerEngine.getCustomerById(transaction.getCustomerId());
							String cifBank ="";
							if (cust != null){
								cifBank = cust.getCifBank();
							}

							if (riskProfileHistory != null){
								String lookupValue = lookupDetail.getLookupValue();
								String lookupValueRiskExpired = lookupDetailRiskExpired.getLookupValue();
								logger.info("============ lookup risk profile expired" + lookupDetailRiskExpired.getLookupValue());
								Date issuedDateYear = DateUtil.getDateOnly(riskProfileHistory == null ? null : riskProfileHistory.getIssuedDate());
								Date now = DateUtil.getDateOnly(new Date());
								//jika Type Risk Profile = 1, CRP harus dibandingkan dengan Default_Risk_Profile_Expiry_Date
								if (lookupValue!=null && lookupValue.equals("1")){
									Date expired = DateUtil.addDays(issuedDateYear, Integer.valueOf(lookupValueRiskExpired));
									if (DateUtil.isAfter(expired, now)){
										showInformationDialog(CommonFns.getLabel("msg.ut.subscription.create.riskprofileexpired", new Object[] {
												cifBank }));
										return;

									}

								}

							}
							
							
							// Writes the note onto the transaction object itself, which is also
							// held in transactions, so it stays set if the user returns to this
							// page.
							transaction.setNote(txtNote.getValue());
							logger.debug("hasil orig fee rate di approval " + transaction.getOrigFeeRate());
							logger.debug("hasil new fee rate di approval " + transaction.getNewFeeRate());
							logger.debug("hasil applied fee type di approval " + transaction.getAppliedFeeType());
							
							logger.debug("========hasil switch orig fee rate di approval " + transaction.getSwitchInOrigFeeRate());
							logger.debug("========hasil switch new fee rate di approval " + transaction.getSwitchInNewFeeRate());
							logger.debug("========hasil switch fee amount di approval " + transaction.getSwitchInFeeAmount());

							// Unlike the page totals, the selected net total adds every selected
							// row whatever its redemption type.
							totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
							
							// totalUnit is reused as a scratch value: the order unit for
							// unit-based redemptions and zero for by-amount ones. For example, a
							// selected All row of 5 units and a by-amount row of 7 units give a
							// selected unit total of 5.
							if(transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode()
									|| transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()) {
								totalUnit = transaction.getOrderUnit();
							} else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
								totalUnit = BigDecimal.ZERO;
							}
						
							totalSelectedUnit = totalSelectedUnit.add(totalUnit);
							totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());

							listTransaction.add(transaction);
						}
					}
				}
				
				args.put("totalNetAmount", numberFormatAmount.format(totalSelectedNetAmount)); // to check the total net asset amount
				args.put("totalUnit", numberFormatUnit.format(totalSelectedUnit)); // to check the total unit
				args.put("totalFeeAmount", numberFormatAmount.format(totalSelectedFeeAmount)); // to check the total fee amount
				// The selected transactions are passed along with the product names and both
				// cut-off strings so the confirmation page can repeat the checks or show them.
				args.put("listTransaction", listTransaction);
				args.put("numberOfTransaction", numberOfTransaction); // to check the total of number of transactions
				args.put("appType", appType); // to distinguish the sellingAgent and its custodian
				args.put("sellingAgent", arg.get("sellingAgent")); // to distinguish the selling agent branch
				args.put("productName1", productName1);
				args.put("productName2", productName2);
				args.put("cutOffTimeSwitchFrom", cutoffTimeProductSwitchfrom);
				args.put("cutOffTimeSwitchTo", cutoffTimeProductSwitchTo);
				
				navigateTo(ResourceBundle.getBundle("ut").getString("zul.utSwitchingTransactionConfirmation"),
						args, winUTSwitchingTransactionPerDetail);
				
				// Hides the selection error once the confirmation page has been opened.
				errCheckEmpty.setVisible(false);
			}
			
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public void onClick$btnReject(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		
		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
		
		args.put("Notification", "Transaction has been Rejected"); // to check whether from rejection or not
		args.put("transactionDate", arg.get("transactionDate")); // to check transaction date
		args.put("transactionTime", arg.get("transactionTime")); // to check transaction time
		args.put("fromProductName", lblFromProductName.getValue()); // to check the product name
		args.put("fromInvManager", lblFromInvManager.getValue()); // to check the investment manager
		args.put("toProductName", lblToProductName.getValue()); // to check the product name
		args.put("toInvManager", lblToInvManager.getValue()); // to check the investment manager
		args.put("cutOffTime", arg.get("cutOffTime")); // to check the cut off time
		args.put("branchName", arg.get("branchName")); // to check the branch name
		args.put("issuer", arg.get("issuer")); // to check the issuer
		args.put("currency", lblCurrency.getValue());
		args.put("numberFormatDecimal", numberFormatAmount); // to check the total net asset amount
		args.put("numberFormatInteger", numberFormatUnit); // to check the total unit
		args.put("action", REJECT); // to distinguish the action is reject 
		
		if(doAuthorizeReject()) {		
			List<Row> listRows = gridResult.getRows().getChildren();
			List<Transaction> listTransaction = new ArrayList<Transaction>();
			Textbox txtNote = new Textbox();
			Checkbox chk = new Checkbox();
			
			BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
			BigDecimal totalSelectedUnit = BigDecimal.ZERO;
			BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
			int numberOfTransaction = 0;
			
			for(int i = 0; i < listRows.size(); i++) {
				Row row = listRows.get(i);
				chk = null;
				Component child = row.getFirstChild();
				if(child instanceof Checkbox) {
					chk = (Checkbox) child;
					txtNote = (Textbox) row.getLastChild();
					
					if(chk.isChecked()) {
						numberOfTransaction += 1;
						// Row i is paired with modelList.get(i) here as in authorize, so grid
						// order must match the model.
						Transaction transaction = (Transaction) modelList.get(i); 
						transaction.setNote(txtNote.getValue());
						totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
						
						if(transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode()
								|| transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()) {
							// totalUnit is overwritten per row as in authorize: order unit for
							// unit-based redemptions, zero for by-amount ones.
							totalUnit = transaction.getOrderUnit();
						} else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
							totalUnit = BigDecimal.ZERO;
						}
					
						totalSelectedUnit = totalSelectedUnit.add(totalUnit);
						totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());

						listTransaction.add(transaction);
					}
				}
			}
			
			args.put("totalNetAmount", numberFormatAmount.format(totalSelectedNetAmount)); // to check the total net asset amount
			args.put("totalUnit", numberFormatUnit.format(totalSelectedUnit)); // to check the total unit
			args.put("totalFeeAmount", numberFormatAmount.format(totalSelectedFeeAmount)); // to check the total fee amount
			args.put("listTransaction", listTransaction);
			args.put("numberOfTransaction", numberOfTransaction); // to check the total of number of transactions
			args.put("appType", appType); // to distinguish the sellingAgent and its custodian
			args.put("sellingAgent", arg.get("sellingAgent")); // to distinguish the selling agent branch
			navigateTo(ResourceBundle.getBundle("ut").getString("zul.utSwitchingTransactionConfirmation"),
					args, winUTSwitchingTransactionPerDetail);
			
			errCheckEmpty.setVisible(false);
		}
	}
	
	/**
	 * Sets every row checkbox on the current page to the header box's new state; rows on other
	 * pages are rebuilt unchecked when shown.
	 */
	public void onClick$chkSelectAll(Event e) {
		// to select all checkboxes in the list
		if(chkSelectAll.isChecked()) {
			Rows rows = gridResult.getRows();
			List<Row> rowList = rows.getChildren();
			for(Row row:rowList){
				Checkbox cb =null;
				Component child = row.getFirstChild();
				if(child instanceof Checkbox){
					cb = (Checkbox)child; 
					cb.setChecked(true);
				}
			}
		}else {
			Rows rows = gridResult.getRows();
			List<Row> rowList = rows.getChildren();
			for(Row row:rowList){
				Checkbox cb =null;
				Component child = row.getFirstChild();
				if(child instanceof Checkbox){
					cb = (Checkbox)child; 
					cb.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Called after each row checkbox changes; the header box ends checked only if every row is
	 * checked, and also when the page has no rows.
	 */
	public void checkAllSelected() {
		// to check whether all checkboxes in the list are selected or not
		boolean flag = true;
		Rows rows = gridResult.getRows();
		List<Row> rowList = rows.getChildren();
		for(Row row:rowList){
			Checkbox cb =null;
			Component child = row.getFirstChild();
			if(child instanceof Checkbox){
				cb = (Checkbox)child; 
				if(!cb.isChecked()) {
					flag = false;
				}
			}
		}
		chkSelectAll.setChecked(flag);
	}
	
	/**
	 * Moves to the selected page: with page index 2 and limit 10 the offset becomes 20, the model
	 * is rebuilt from index 20, and the header box is cleared because the new rows start
	 * unchecked.
	 */
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = -6849896584940192123L;

		public OnPagingEventListener() {
		}

		public void onEvent(Event event) throws Exception {
			PagingEvent pe = (PagingEvent) event;
			int pageNo = pe.getActivePage();
			offset = pageNo * limit;
			refreshModel(offset);
			chkSelectAll.setChecked(false);
		}
	}
	
	/**
	 * Replaces the model with the slice starting at offset, e.g. offset 20, limit 10 and 25
	 * transactions give indices 20 to 24, and recomputes the page totals with the same rules as
	 * doAfterCompose. The offset must be stored before the new model is set, since the renderer
	 * numbers rows from it.
	 */
	void refreshModel(int offset) {
		modelList.clear();
		this.offset = offset;
		
		List<Transaction> displayedTrx = new ArrayList<>();
		for (int i = offset; (i < (offset + limit) && i < transactions.size()); i++) {
			displayedTrx.add(transactions.get(i));
		}
		
		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
		
		totalNetAmount = BigDecimal.ZERO;
		totalUnit = BigDecimal.ZERO;
		totalFeeAmount = BigDecimal.ZERO;

		for (Transaction transaction : displayedTrx) {
			totalNetAmount = totalNetAmount.add(transaction.getNetAmount());
			totalUnit = totalUnit.add(transaction.getOrderUnit());
			totalFeeAmount = totalFeeAmount.add(transaction.getFeeAmount());
			if (transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode() || transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()) {
				totalNetAmount = totalNetAmount.subtract(transaction.getNetAmount());
			} else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
				totalUnit = totalUnit.subtract(transaction.getOrderUnit());
			}
		}
		
		lblTotalNetAmount.setValue(numberFormatAmount.format(totalNetAmount));
		lblTotalUnit.setValue(numberFormatUnit.format(totalUnit));
		lblTotalFeeAmount.setValue(numberFormatAmount.format(totalFeeAmount));
		
		paging.setTotalSize(transactions.size());

		modelList = new ListModelList(displayedTrx);
		gridResult.setModel(modelList);
	}
	
	/**
	 * Provides the page size used for both the paging control and the slice length.
	 */
	private int getRecordSize()  {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// The default of 10 rows applies only when the lookup throws DraritorException. A non-numeric
		// parameter value still throws NumberFormatException.
		int size = 10;
		try {
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
	
	/**
	 * Returns true and shows the error label when either product is past its cut-off time now;
	 * false lets authorize continue.
	 */
	public boolean validateCutOff() throws Exception{
		Date now = new Date();
		boolean iscutoff = false;
		//validate cutoff time
		logger.debug("===========sebelum submit approve cut off switching from: " + cutoffTimeProductSwitchfrom); 
		logger.debug("===========sebelum submit approve cut off switching to: " + cutoffTimeProductSwitchTo);
		logger.debug("===========sysdate sebelum confirm " + now);
		
		// The from product is checked first, so when both products are past cut-off only
		// productName1 is reported. The two cut-off strings are formatted in doAfterCompose
		// with the same cutOffTimePattern they are parsed with here.
		if(isSwitchingAfterCutOffTime(now, cutoffTimeProductSwitchfrom,cutOffTimePattern)) {
			errCommonError.setVisible(true);
			errCommonError.setValue("Product " + productName1 + " already reached Cut Off Time");
			iscutoff = true;
			return iscutoff;
		} else if(isSwitchingAfterCutOffTime(now, cutoffTimeProductSwitchTo,cutOffTimePattern)) {
			errCommonError.setVisible(true);
			errCommonError.setValue("Product " + productName2 + " already reached Cut Off Time");
			iscutoff = true;
			return iscutoff;
		}
		
		return false;
	}
	
	//Approval date time is after the product cut off time on the same day
	public static boolean isSwitchingAfterCutOffTime(final Date approveDateTime, final String cutOffTimeStr, final String cutOffTimePattern) throws Exception {
		// Rebuilds the cut-off as a full date-time on the approval's own day: the approval's date
		// in yyyyMMdd joined with the cut-off's time in HHmmss.SSSS, then parsed as one value. If
		// the pattern were HH:mm, a cut-off of "13:00" would become 130000.0000 on that day, and
		// an approval at 14:05 returns true. An approval exactly at the cut-off returns false
		// because after is strict.
		String dateOnlyPattern = "yyyyMMdd"; 
		String timeOnlyPattern = "HHmmss.SSSS"; 
		String dateTimePattern = dateOnlyPattern.concat(timeOnlyPattern);
		
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern);
		SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(dateOnlyPattern);
		SimpleDateFormat timeOnlyFormat = new SimpleDateFormat(timeOnlyPattern);
		SimpleDateFormat cutOffTimeFormat = new SimpleDateFormat(cutOffTimePattern);
		
		String cutOffDateTimeStr = dateOnlyFormat.format(approveDateTime) +
				timeOnlyFormat.format(cutOffTimeFormat.parse(cutOffTimeStr));
		
		Date cutOffDateTime = dateTimeFormat.parse(cutOffDateTimeStr);

		logger.debug("before final compare approved date time: " + approveDateTime);
		logger.debug("before final compare cut off date time: " + cutOffDateTime);
		
		if (approveDateTime.after(cutOffDateTime)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Uses the switch-in original rate without a default when the switch-in fee is charged,
	 * otherwise the transaction's original rate or zero.
	 */
	private BigDecimal determineOrigFeeRate(TransactionWithSwitchInFee transaction, UTReferenceLookupEngine utReferenceLookupEngine) throws DraritorException {
		logger.debug("============= isSwitchInFeeCharged orig fee rate: " + isSwitchInFeeCharged(transaction,utReferenceLookupEngine));
		if (isSwitchInFeeCharged(transaction,utReferenceLookupEngine)) {
			return transaction.getSwitchInOrigFeeRate();
		} else {
			return (BigDecimal) nvl(transaction.getOrigFeeRate(), BigDecimal.ZERO);
		}
	}

	/**
	 * Uses the switch-in new rate without a default when the switch-in fee is charged, otherwise
	 * the transaction's new rate or zero.
	 */
	private BigDecimal determineNewFeeRate(TransactionWithSwitchInFee transaction, UTReferenceLookupEngine utReferenceLookupEngine) throws DraritorException {
		logger.debug("============= isSwitchInFeeCharged new fee rate: " + isSwitchInFeeCharged(transaction,utReferenceLookupEngine));
		if (isSwitchInFeeCharged(transaction,utReferenceLookupEngine)) {
			return transaction.getSwitchInNewFeeRate();
		} else {
			return (BigDecimal) nvl(transaction.getNewFeeRate(), BigDecimal.ZERO);
		}
	}

	/**
	 * Uses the switch-in fee amount, possibly null, when the switch-in fee is charged, otherwise
	 * the transaction's fee amount or zero.
	 */
	private BigDecimal determineFeeAmount(TransactionWithSwitchInFee transaction, UTReferenceLookupEngine utReferenceLookupEngine) throws DraritorException {
		logger.debug("============= isSwitchInFeeCharged fee amount : " + isSwitchInFeeCharged(transaction,utReferenceLookupEngine));
		if (isSwitchInFeeCharged(transaction,utReferenceLookupEngine)) {
			return transaction.getSwitchInFeeAmount();
		} else {
			return (BigDecimal) nvl(transaction.getFeeAmount(), BigDecimal.ZERO);
		}
	}
	
	/**
	 * Looks up the product the transaction belongs to and asks whether its product code is a fund
	 * that charges the switch-in fee.
	 */
	private boolean isSwitchInFeeCharged(TransactionWithSwitchInFee transaction, UTReferenceLookupEngine utReferenceLookupEngine) throws DraritorException {
		Product outProduct = utReferenceLookupEngine.getProductById(transaction.getProductId());
		return utReferenceLookupEngine.isSwitchInFeeChargeFund(outProduct.getProductCode());
	}
	
	/**
	 * Returns defaultValue only when data is null; callers cast the result back to BigDecimal.
	 */
	private Object nvl(Object data, Object defaultValue) {
		if (data == null) {
			return defaultValue;
		} else {
			return data;
		}
	}

}
