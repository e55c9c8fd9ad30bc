/*
 * Drives a ZK window that lists recurring-subscription (RSP) transactions one page at a time and
 * lets the user tick rows, enter notes and go on to a confirmation page to authorize or reject
 * them. doAfterCompose takes the full list from the window arguments, sets up paging and loads the
 * first page into the grid model. The row renderer gives each row a checkbox as its first child
 * and a note Textbox as its last child. The button handlers find these by position and match row
 * index i to modelList index i. The offset field is shared: paging sets it, and each rendered row
 * increments it for its running number.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.transactionauthorization.subscription.controller.UTTransactionSubscriptionDetailComposer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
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
 * Keeps the grid model for the page on display only; the full list stays in transactions and each
 * page is copied out of it.
 */
public class UTRSPApprovalPerDetailComposer extends CommonGridComposer {

    private static final long serialVersionUID = 6013415666311562455L;
    private Window winUTRSPApprovalPerDetail;
    /**
     * Date format is read from FormatterUtil once, when the composer is constructed, and is used
     * for the RSP date and due date columns.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    /**
     * Set in doAfterCompose from the window's parent, which must be a UTRSPMainApprovalComposer or
     * the cast fails.
     */
    private AbstractMainWindowAuthorizeAndSettle parent;
    private static final String UT = "ut";
    private static final String REJECT = "reject";
    private static final String AUTHORIZE = "authorize";
    private Checkbox chkSelectAll;
    private Label errCheckEmpty;
    private Label errNoteEmpty;

    private static final Logger logger = LogManager.getLogger(UTTransactionSubscriptionDetailComposer.class);

    private Div divTransaction;
    private Paging paging;

    /**
     * Index of the first record on the current page at paging time, then incremented once per
     * rendered row to number the rows.
     */
    private int offset;
    private int limit;
    private List<RSP> transactions;

    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    /**
     * Starts from the resource pattern, but doAfterCompose replaces it with a pattern built from
     * the amountDecimal argument, and the handlers pass that later instance to the confirmation
     * page.
     */
    private NumberFormat numberFormatDecimal = new DecimalFormat(
            ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

    /**
     * Lookup codes that the authorize handler passes with their lookup categories; their values
     * control the risk profile expiry check.
     */
    private String lookupCodeRiskExpired = "CRE_2";
    private String LookupCode = "CRE_1";

    /**
     * Returns a renderer that builds each row's columns in a fixed order; the checkbox must stay
     * first and the note Textbox last for the button handlers and validators.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
	return new SerializableRowRenderer() {

	    private static final long serialVersionUID = -2142557531072798557L;

	    public void render(Row row, Object data) throws Exception {
		renderDataRow(row, (RSP) data);
	    }

	    // The engines are fetched from the application context on every row, and each lookup by id
	    // is expected to return a non-null object, since its getter is called directly.
	    private void renderDataRow(Row row, RSP transaction) throws DraritorException {
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
		        .getApplicationContext().getBean("UTReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
		        .getBean("ReferenceLookupEngine");
		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");

		// Ticking or clearing a row re-evaluates the select-all box so that it shows checked only
		// while every row on the page is ticked.
		Checkbox checkBox = new Checkbox();
		checkBox.addEventListener(Events.ON_CHECK, new SerializableEventListener() {
		    private static final long serialVersionUID = 4657053322459175063L;

		    @Override
		    public void onEvent(Event event) throws Exception {
			String eventName = event.getName();
			if (eventName.equals(Events.ON_CHECK)) {
			    checkAllSelected();
			}
		    }
		});
		checkBox.setParent(row);
		// Running number is offset plus one for the first row, so on page index 2 with 10 rows per
		// page the offset is 20 and the rows show 21 to 30.
		new Label(++offset + "").setParent(row);
		new Label(transaction.getRspNo()).setParent(row);
		new Label(sdf.format(transaction.getRspDate())).setParent(row);
		String salesCode = referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode();
		new Label(salesCode).setParent(row);
		Customer cust = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
		new Label(cust.getCifBank()).setParent(row);
		new Label(cust.getCustomerName()).setParent(row);
		String invAccNo = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId())
		        .getInvAccountNo();
		new Label(invAccNo).setParent(row);
		SettlementAccount settlementAccount = referenceLookupEngine
		        .getSettlementAccountById(transaction.getStlAccountId());
		new Label(settlementAccount.getStlAccountNo()).setParent(row);
		InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
		new Label(invAcc.getInvAccountName()).setParent(row);
		new Label(AppliedCalculationType.fromShort(transaction.getCalculationType().shortValue()).getValue())
		        .setParent(row);
		new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
		// Number of decimals for the product's amounts, used only for rounding the gross-based fee
		// below.
		int scale = utReferenceLookupEngine.getProductById(transaction.getProductId()).getAmountDecimal()
		        .shortValue();
		BigDecimal actualFee = null;
		// For NET calculation the fee is rate times net amount, e.g. 0.02 × 1000 = 20, with no
		// rounding applied.
		if (transaction.getCalculationType().shortValue() == AppliedCalculationType.NET.getCode()) {
		    actualFee = transaction.getOrigFeeRate().multiply(transaction.getNetAmount());
		} else {
		    // Otherwise the fee is taken out of the settlement amount as settlement × rate / (1 +
		    // rate), rounded HALF_UP to the product scale, e.g. 1100 × 0.10 / 1.10 = 100.00 at
		    // scale 2.
		    actualFee = transaction.getSettlementAmount().multiply(transaction.getOrigFeeRate())
		            .divide(transaction.getOrigFeeRate().add(BigDecimal.ONE), scale, RoundingMode.HALF_UP);
		}
		new Label(numberFormatDecimal.format(actualFee)).setParent(row);
		new Label(AppliedFeeType.fromShort(transaction.getAppliedFeeType().shortValue()).getValue()).setParent(row);
		new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
		// A missing new rate shows a dash; a set rate is shown as a percentage with the BigDecimal
		// scale kept, e.g. 0.015 becomes 1.500.
		if (transaction.getNewFeeRate() == null) {
		    new Label("-").setParent(row);
		} else {
		    new Label(transaction.getNewFeeRate().multiply(new BigDecimal(100)).toString()).setParent(row);
		}
		new Label(numberFormatDecimal.format(transaction.getAdminFee())).setParent(row);
		new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
		new Label(transaction.getInstallmentDate().toString()).setParent(row);
		new Label(transaction.getInstallmentPeriod().toString() + " "
		        + CommonFns.getLabel("lbl.ut.rsp.create.months")).setParent(row);
		// The sys param value must parse as an integer or parseInt throws NumberFormatException
		// and the row is not rendered.
		SysParam dueDaysLookup = referenceLookupEngine.getSysParamById(SysParamId.RSP_DUE_DAYS);
		int dueDays = Integer.parseInt(dueDaysLookup.getParamValue());
		// Due date is the schedule end date plus the configured number of days, moved to the next
		// business day when it falls on a holiday.
		Date dueDate = DateUtil.addDays(transaction.getEndScheduleDate(), dueDays);
		if (businessUtil.isHoliday(dueDate)) {
		    dueDate = businessUtil.getNextBusinessDay(dueDate);
		}
		new Label(sdf.format(dueDate)).setParent(row);
		// A reason id resolves to its lookup text; without one the column shows a dash.
		if (transaction.getReasonId() != null) {
		    LookupDetail lookupDetail = referenceLookupEngine.getLookupById(transaction.getReasonId());
		    new Label(lookupDetail.getLookupValue()).setParent(row);
		} else {
		    new Label("-").setParent(row);
		}
		// Both branches add a disabled three-line reason box so the column count stays the same;
		// only the branch with existing text fills it.
		if (transaction.getReasonOthers() != null) {
		    Textbox tbReason = new Textbox();
		    tbReason.setRows(3);
		    tbReason.setMaxlength(1000);
		    tbReason.setParent(row);
		    tbReason.setValue(transaction.getReasonOthers());
		    tbReason.setDisabled(true);
		} else {
		    Textbox tbReason = new Textbox();
		    tbReason.setRows(3);
		    tbReason.setMaxlength(1000);
		    tbReason.setParent(row);
		    tbReason.setDisabled(true);
		}
		// Editable note box; it must be the row's last child because authorize, reject and note
		// validation read it with getLastChild.
		Textbox tb = new Textbox();
		tb.setMaxlength(200);
		tb.setParent(row);
	    }
	};
    }

    @Override
    public void doAfterCompose(Component comp) throws Exception {
	super.doAfterCompose(comp);
	// The main approval composer is told about this window so it can switch back to it later.
	parent = (UTRSPMainApprovalComposer) winUTRSPApprovalPerDetail.getParent();
	parent.setWinDetail(winUTRSPApprovalPerDetail);
	// The full list must be present under "listTrx"; a missing entry makes the size call below
	// throw.
	transactions = (List<RSP>) arg.get("listTrx");
	gridResult.setRowRenderer(createGridRowRenderer());
	// Page size comes from the RECORD_PER_PAGE system parameter, or 10 when that lookup fails.
	limit = getRecordSize();
	offset = 0;
	paging.setTotalSize(transactions.size());
	paging.setPageSize(limit);
	paging.setActivePage(0);
	paging.setDetailed(true);
	paging.addEventListener("onPaging", new OnPagingEventListener());
	paging.setParent(divTransaction);
	List<RSP> displayedTrx = new ArrayList<>();
	// Copies the first page, up to limit records, into the model; a list shorter than limit is
	// copied whole.
	for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
	    displayedTrx.add(transactions.get(i));
	}
	modelList = new ListModelList(displayedTrx);
	gridResult.setModel(modelList);
	// amountDecimal must be supplied as a Short; a missing value fails on unboxing.
	short amountDecimal = (Short) arg.get("amountDecimal");
	String format = FormatterUtil.getDecimalFormat(amountDecimal);
	numberFormatDecimal = new DecimalFormat(format.toString());
    }

    /**
     * Returns to the per-product window held by the main composer and leaves this one.
     */
    public void onClick$btnBack(Event e) {
	backTo(parent.getWinPerProduct(), winUTRSPApprovalPerDetail);
    }

    /**
     * Collects the ticked rows on the page on display, applies the risk profile checks to each,
     * and opens the confirmation page in authorize mode with the header fields copied from the
     * incoming arguments.
     */
    public void onClick$btnAuthorize(Event e) throws DraritorException {
	Map<String, Object> args = new HashMap<String, Object>();
	args.put("Notification", "Transaction has been Authorized");
	args.put("transactionDate", arg.get("transactionDate"));
	args.put("transactionTime", arg.get("transactionTime"));
	args.put("productCode", arg.get("productCode"));
	args.put("isinCode", arg.get("isinCode"));
	args.put("productName", arg.get("productName"));
	args.put("cutOffTime", arg.get("cutOffTime"));
	args.put("branchName", arg.get("branchName"));
	args.put("invManager", arg.get("invManager"));
	args.put("issuer", arg.get("issuer"));
	args.put("currency", arg.get("currency"));
	args.put("numberFormatDecimal", numberFormatDecimal);
	args.put("action", UTRSPApprovalPerDetailComposer.AUTHORIZE);
	args.put("trxType", arg.get("trxType"));
	// doAuthorize only requires at least one ticked row; notes are optional when authorizing.
	if (doAuthorize()) {
	    List<Row> listRows = gridResult.getRows().getChildren();
	    List<RSP> listTransaction = new ArrayList<>();
	    Textbox txtNote = null;
	    Checkbox chk = null;
	    BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
	    BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
	    int numberOfTransaction = 0;
	    // Only rows of the page on display are visited, so row index i is also the index of the
	    // matching RSP in modelList.
	    for (int i = 0; i < listRows.size(); i++) {
		Row row = listRows.get(i);
		chk = null;
		Component child = row.getFirstChild();
		if (child instanceof Checkbox) {
		    chk = (Checkbox) child;
		    // Taken from the last child, which the renderer always makes the editable note box.
		    txtNote = (Textbox) row.getLastChild();
		    if (chk.isChecked()) {
			numberOfTransaction++;
			RSP transaction = (RSP) modelList.get(i);
			ReferenceLookupDAO lookupDAO = (ReferenceLookupDAO) draritor.avantrade.common.util.ContextHelper
			        .getApplicationContext().getBean("ReferenceLookupDAO");

			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
			        .getApplicationContext().getBean("ReferenceLookupEngine");

			// Lookup under the CUSTOMER_RISK_EXPIRED category whose value decides whether the
			// expiry check runs; it may be absent, which skips the check.
			LookupDetail lookupDetail = referenceLookupEngine.getLookupByCategoryAndCode(
			        LookupCategory.CUSTOMER_RISK_EXPIRED, LookupCode);

			LookupDetail lookupDetailRiskExpired = referenceLookupEngine
			        .getLookupByCategoryAndCode(LookupCategory.CRP_EXPIRY_DATE, lookupCodeRiskExpired);

			// Without the expiry-days lookup the whole action stops here with a dialog, before any
			// navigation, even when earlier rows passed.
			if (lookupDetailRiskExpired == null) {
			    showInformationDialog(CommonFns.getLabel("msg.ut.bispar.riskprofile.inactive"));
			    return;
			}
			// Looks up the customer's risk profile history record for its issued date; when none
			// is found the expiry check is skipped and the row is accepted.
			CustomerRiskProfileHistory riskProfileHistory = lookupDAO
			        .getRiskProfileIssuedDateById(transaction.getCustomerId());

			CustomerEngine customerEngine = (CustomerEngine) draritor.avantrade.common.util.ContextHelper
			        .getApplicationContext().getBean("customerEngine");
			Customer cust = customerEngine.getCustomerById(transaction.getCustomerId());

			// An empty CIF is used in the dialog text when the customer cannot be found.
			String cifBank = "";
			if (cust != null) {
			    cifBank = cust.getCifBank();
			}

			if (riskProfileHistory != null) {

			    String lookupValue = lookupDetail == null ? null : lookupDetail.getLookupValue();
			    String lookupValueRiskExpired = lookupDetailRiskExpired.getLookupValue();

			    logger.info("============ lookup risk profile expired"
				    + lookupDetailRiskExpired.getLookupValue());

			    Date issuedDateYear = DateUtil
				    .getDateOnly(riskProfileHistory == null ? null : riskProfileHistory.getIssuedDate());
			    Date now = DateUtil.getDateOnly(new Date());
			    // The check runs only when the control lookup's value is exactly "1".
			    if (lookupValue != null && lookupValue.equals("1")) {
				// Expiry is the issued date plus the lookup value in days; that value must parse
				// as an integer.
				Date expired = DateUtil.addDays(issuedDateYear, Integer.valueOf(lookupValueRiskExpired));
				if (DateUtil.isAfter(expired, now)) {
				    showInformationDialog(CommonFns.getLabel(
				            "msg.ut.subscription.create.riskprofileexpired", new Object[] { cifBank }));
				    return;
				}
			    }
			}
			// The note is stored on the RSP object from the model, so it goes to the confirmation
			// page with the transaction.
			transaction.setNote(txtNote.getValue());
			totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
			totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
			listTransaction.add(transaction);
		    }
		}
	    }
	    // Totals cover only the ticked rows and use the amount-decimal format set in
	    // doAfterCompose.
	    args.put("lblTotalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
	    args.put("lblTotalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
	    args.put("listTransaction", listTransaction);
	    args.put("numberOfTransaction", numberOfTransaction);
	    // The confirmation page path is read from the "ut" resource bundle; the error label is
	    // hidden only after navigation succeeds.
	    navigateTo(ResourceBundle.getBundle(UT).getString("zul.utRSPApprovalConfirm"), args,
		    winUTRSPApprovalPerDetail);
	    errCheckEmpty.setVisible(false);
	}
    }

    /**
     * Same gathering as authorize but with no risk profile checks, and every ticked row must carry
     * a note.
     */
    public void onClick$btnReject(Event e) {
	Map<String, Object> args = new HashMap<String, Object>();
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
	args.put("numberFormatDecimal", numberFormatDecimal);
	args.put("action", REJECT);
	args.put("trxType", arg.get("trxType"));
	if (doAuthorizeReject()) {
	    List<Row> listRows = gridResult.getRows().getChildren();
	    List<RSP> listTransaction = new ArrayList<>();
	    Textbox txtNote = null;
	    Checkbox chk = null;
	    BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
	    BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
	    for (int i = 0; i < listRows.size(); i++) {
		Row row = listRows.get(i);
		chk = null;
		Component child = row.getFirstChild();
		if (child instanceof Checkbox) {
		    chk = (Checkbox) child;
		    txtNote = (Textbox) row.getLastChild();
		    if (chk.isChecked()) {
			RSP transaction = (RSP) modelList.get(i);
			transaction.setNote(txtNote.getValue());
			totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
			totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
			listTransaction.add(transaction);
		    }
		}
	    }
	    args.put("lblTotalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
	    args.put("lblTotalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
	    args.put("listTransaction", listTransaction);
	    // The count comes from the list size here, while authorize keeps its own counter; both
	    // equal the number of ticked rows.
	    args.put("numberOfTransaction", listTransaction.size());
	    navigateTo(ResourceBundle.getBundle(UT).getString("zul.utRSPApprovalConfirm"), args,
		    winUTRSPApprovalPerDetail);
	    errCheckEmpty.setVisible(false);
	}
    }

    /**
     * Shows the "nothing selected" error when no row is ticked and always hides the note error.
     */
    public boolean doAuthorize() {
	List<Row> rows = gridResult.getRows().getChildren();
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
     * Both checks must pass: at least one ticked row, then a non-empty note on every ticked row.
     */
    public boolean doAuthorizeReject() {
	List<Row> rows = gridResult.getRows().getChildren();
	if (doValidate(rows)) {
	    errCheckEmpty.setVisible(false);
	    // When notes are missing, the note validation decides what the note error label shows.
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
     * Returns true as soon as any row's first child is a checked Checkbox; an empty page returns
     * false.
     */
    public boolean doValidate(List<Row> rows) {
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
     * Checks every ticked row without stopping at the first failure, passing the note error label
     * to each check; unticked rows are ignored.
     */
    public boolean doValidateNote(List<Row> rows) {
	boolean check = true;
	for (Row row : rows) {
	    Checkbox checkbox = null;
	    Component child = row.getFirstChild();
	    if (child instanceof Checkbox) {
		checkbox = (Checkbox) child;
		Textbox note = (Textbox) row.getLastChild();
		if (checkbox.isChecked()) {
		    if (ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {
			check = false;
		    }

		}
	    }
	}
	return check;
    }

    /**
     * Copies the select-all state to every row checkbox on the page on display.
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
     * Select-all ends up checked only when no row checkbox is clear, so a page with no rows also
     * leaves it checked.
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
	chkSelectAll.setChecked(flag);
    }

    private int getRecordSize() {
	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
	        .getBean("ReferenceLookupEngine");
	// Falls back to 10 rows per page when the parameter lookup throws DraritorException. A
	// non-numeric value is not caught.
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
     * Handles page changes by loading the chosen page and clearing select-all, since the new rows
     * start unticked.
     */
    public final class OnPagingEventListener implements SerializableEventListener {
	private static final long serialVersionUID = -7409614782372669751L;

	@Override
	public void onEvent(Event event) throws Exception {
	    PagingEvent pe = (PagingEvent) event;
	    int pageNo = pe.getActivePage();
	    // Offset for the chosen page, e.g. page index 3 with limit 10 gives 30, so records 30 to
	    // 39 load.
	    offset = pageNo * limit;
	    refreshModel(offset);
	    chkSelectAll.setChecked(false);
	}
    }

    /**
     * Replaces the grid model with the slice that starts at offset; setting this.offset first
     * restarts the renderer's row numbering from offset plus one.
     */
    void refreshModel(int offset) {
	modelList.clear();
	this.offset = offset;
	List<RSP> displayedTrx = new ArrayList<>();
	for (int i = offset; i < offset + limit && i < transactions.size(); i++) {
	    displayedTrx.add(transactions.get(i));
	}
	paging.setTotalSize(transactions.size());
	// A new model is assigned rather than refilling the cleared one, so the grid re-renders all
	// rows of the new page.
	modelList = new ListModelList(displayedTrx);
	gridResult.setModel(modelList);
    }

}
