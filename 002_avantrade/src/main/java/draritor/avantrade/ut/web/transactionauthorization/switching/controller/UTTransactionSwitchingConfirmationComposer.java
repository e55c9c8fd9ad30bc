/*
 * Drives the confirmation step for authorizing or rejecting a batch of unit-trust switching
 * transactions in a ZK window. doAfterCompose takes everything it needs from the arguments passed
 * in by the opening window: the transaction list, the action, the number formats, the application
 * type, the product names and the cut-off times. It binds the list to the grid and shows the rows
 * and columns for that application type. The renderer draws one read-only row per transaction and
 * picks fee values through the switch-in fee lookup. Confirm either checks both products' cut-off
 * times and authorizes, or rejects. Either way it pairs each switch-out transaction with its
 * switch-in, sends the whole batch to the engine in one call, then opens a notification page.
 */
package draritor.avantrade.ut.web.transactionauthorization.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionWithSwitchInFee;
import draritor.avantrade.ut.model.engine.TransactionEngine;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Column;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTTransactionSwitchingConfirmationComposer extends CommonGridComposer {

	private static final long serialVersionUID = 8359332462576025556L;
	private Window winUTSwitchingTransactionConfirmation;
	/**
	 * Set in doAfterCompose from the window's parent; it supplies the detail window for Back and
	 * the create page for the notification arguments.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;
	private static final Logger logger = LogManager.getLogger(UTTransactionSwitchingConfirmationComposer.class);
	/**
	 * Formats the transaction date, which is shown only for the custodian application type.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Row rowBranch, rowSellingAgent;
	private Column colSalesCode, colTrxDate;
	private final String UT = "ut";
	/**
	 * Running row number used by the renderer; doAfterCompose resets it to 1, and each rendered
	 * row takes the current value and then increments it.
	 */
	private int no = 0;
	/**
	 * Holds the "action" argument; onClick$btnConfirm compares it with AUTHORIZE and REJECT to
	 * pick the engine call.
	 */
	private String ACTION = "";
	private final String REJECT = "reject";
	private final String AUTHORIZE = "authorize";
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * These resource-based defaults are replaced in doAfterCompose by the formats passed in the
	 * window arguments.
	 */
	private NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Application type code from the arguments; it decides which two cells follow the transaction
	 * number and which header row and columns are visible.
	 */
	private short appType;
	private SimpleDateFormat sdfCutoff = new SimpleDateFormat("HH.mm");
	private String productName1;
	private String productName2;
	private String cutoffTimeProductSwitchfrom;
	private String cutoffTimeProductSwitchTo;
	/**
	 * Pattern used to parse both cut-off time strings in validateCutOff.
	 */
	private String cutOffTimePattern = FormatterUtil.getTimeFormat();
	/**
	 * Starts as the "feeRate" argument, but each rendered row with a fee-setup or percentage fee
	 * overwrites it with that row's percentage.
	 */
	private BigDecimal feeRate;
	/**
	 * Shown with a product-specific message when validateCutOff finds a cut-off time already
	 * passed.
	 */
	private Label errCommonError;

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4426722339215907384L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionWithSwitchInFee) data);
			}

			// Adds cells to the row in a fixed order that must match the grid's columns, so any
			// change here needs the same change to the column layout.
			private void renderDataRow(Row row, TransactionWithSwitchInFee transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

				Label lblNo = new Label(no++ + "");
				lblNo.setParent(row);

				Label lblTrxNo = new Label(transaction.getTrxNo());
				lblTrxNo.setParent(row);

				//sales code & branch
				if (appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() != null) {
					// Selling-agent rows get a blank branch cell and the sales code looked up from
					// the sales id.
					String salesCode = referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode();

					Label lblBranchId = new Label();
					lblBranchId.setParent(row);

					Label salesId = new Label(salesCode);
					salesId.setParent(row);
				} else if (appType == ApplicationType.SELLINGAGENT.getCode() && transaction.getSalesId() == null) {
					// Same two cells as above, with "-" in place of a sales code when the
					// transaction has no sales id.
					Label lblBranchId = new Label();
					lblBranchId.setParent(row);

					Label salesId = new Label("-");
					salesId.setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					// Custodian rows put the transaction date first and a blank selling-agent cell
					// second, reversing the order used in the selling-agent branches.
					Label trxDate = new Label(sdf.format(transaction.getTrxDate()));
					trxDate.setParent(row);

					Label lblSellingAgent = new Label();
					lblSellingAgent.setParent(row);
				}

				//cif
				String cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				Label lblCif = new Label(cif);
				lblCif.setParent(row);

				//inv_acc
				InvestmentAccount invAcc = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
				String invAccNo = invAcc.getInvAccountNo();
				Label lblInvAccNo = new Label(invAccNo);
				lblInvAccNo.setParent(row);

				//account name
				Label lblAccountName = new Label(invAcc.getInvAccountName());
				lblAccountName.setParent(row);

				//net amount 
				Label lblNetAmount = new Label(numberFormatDecimal.format(transaction.getNetAmount()));
				lblNetAmount.setParent(row);

				//order Unit

				if (transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode() || transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()) {
					// Redeem-all and partial-by-unit transactions show the ordered units in
					// integer format; partial-by-amount shows a formatted zero.
					Label lblOrderUnit = new Label(numberFormatInteger.format(transaction.getOrderUnit()));
					lblOrderUnit.setParent(row);

				} else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
					Label lblOrderUnit = new Label(numberFormatInteger.format(BigDecimal.ZERO));
					lblOrderUnit.setParent(row);
				}

				// fee amount
				BigDecimal feeAmount = determineFeeAmount(transaction, utReferenceLookupEngine);
				// Uses the switch-in fee amount when the product charges switch-in fees, otherwise
				// the transaction's own fee amount, or zero when that is null.
				Label lblFeeAmount = new Label(numberFormatDecimal.format(feeAmount));
				lblFeeAmount.setParent(row);

				// new fee rate
				logger.debug("======================= new fee rate di approve confirm " + transaction.getNewFeeRate());

				// Fee-setup transactions always show "0" here; other types show "-" when no new
				// rate was entered.
				if (transaction.getAppliedFeeType().shortValue() == AppliedFeeType.FEE_SETUP.getCode()) {
					new Label("0").setParent(row);
				} else if (transaction.getNewFeeRate() == null) {
					new Label("-").setParent(row);
				} else {
					new Label(numberFormatDecimal.format(transaction.getNewFeeRate())).setParent(row);
				}

				logger.debug("hasil orig fee rate di confirm approval " + transaction.getOrigFeeRate());
				logger.debug("hasil new fee rate di confirm approval " + transaction.getNewFeeRate());
				logger.debug("hasil applied fee type di confirm approval " + transaction.getAppliedFeeType());

				// Both rates come from the switch-in fields when the product charges switch-in
				// fees; otherwise a null rate becomes zero.
				BigDecimal origFeeRate = determineOrigFeeRate(transaction, utReferenceLookupEngine);
				BigDecimal newFeeRate = determineNewFeeRate(transaction, utReferenceLookupEngine);

				DecimalFormat df = new DecimalFormat("#.##");

				// Turns the chosen rate into a percent with at most two decimals: a rate of 0.0125
				// shows as 1.25, and 0.01234 becomes 1.234 and shows as 1.23. Fee-setup uses the
				// original rate, percentage uses the new rate, and every other fee type shows "-".
				if (transaction.getAppliedFeeType().shortValue() == AppliedFeeType.FEE_SETUP.getCode()) {
					feeRate = origFeeRate.multiply(new BigDecimal(100));
					Label lblFeePercent = new Label(df.format(feeRate));
					lblFeePercent.setParent(row);
				} else if (transaction.getAppliedFeeType().shortValue() == AppliedFeeType.PERCENTAGE.getCode()) {
					feeRate = newFeeRate.multiply(new BigDecimal(100));
					Label lblFeePercent = new Label(df.format(feeRate));
					lblFeePercent.setParent(row);
				} else {
					Label lblFeePercent = new Label("-");
					lblFeePercent.setParent(row);
				}

				Label lblNetTaxAmount = new Label(numberFormatDecimal.format(transaction.getTaxAmount()));
				lblNetTaxAmount.setParent(row);

				// The first cell only tells "All" from anything else; the second names the unit or
				// amount basis for the three known redemption types.
				Short redemptionType = transaction.getRedemptionType();
				if (redemptionType.shortValue() == RedemptionType.Redemption_All.getCode()) {
					Label lblRedeemType = new Label("All");
					lblRedeemType.setParent(row);
				} else {
					Label lblRedeemType = new Label("Partial");
					lblRedeemType.setParent(row);
				}

				if (redemptionType.shortValue() == RedemptionType.Redemption_All.getCode() || redemptionType.shortValue() == RedemptionType.Partial_By_Unit.getCode()) {

					Label lblRedemptType = new Label("Unit");
					lblRedemptType.setParent(row);

				} else if (redemptionType.shortValue() == RedemptionType.Partial_By_Amount.getCode()) {

					Label lblRedemptType = new Label("Amount");
					lblRedemptType.setParent(row);

				}

				// Converts the stored short code into its fee-type enum and shows that constant's
				// display value.
				Label lblFeeType = new Label(AppliedFeeType.fromShort(transaction.getAppliedFeeType().shortValue()).getValue());
				lblFeeType.setParent(row);

				// reason
				if (transaction.getReasonId() != null) {
					// The reason id is resolved through the lookup table, and its value is the
					// text shown in the cell.
					LookupDetail lookupDetail = referenceLookupEngine.getLookupById(transaction.getReasonId());
					Label lblReason = new Label(lookupDetail.getLookupValue());
					lblReason.setParent(row);
				} else {
					Label lblReason = new Label("-");
					lblReason.setParent(row);
				}

				//others reason
				if (transaction.getReasonOthers() != null) {
					// The free-text reason goes in a disabled three-row textbox, so it can be read
					// but not edited; without one, the box stays empty.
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

				//note
				Label lblNote = new Label(transaction.getNote());
				lblNote.setParent(row);
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires that the window's parent is the main switching window; this window
		// then registers itself with that parent.
		parent = (MainWinUTTransactionSwitching) winUTSwitchingTransactionConfirmation.getParent();
		parent.setWinPerConfirm(winUTSwitchingTransactionConfirmation);
		// Reset before the renderer is attached so that the first row shows 1.
		no = 1;
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
		// Confirm depends on the "action", "appType" and format arguments being present; appType
		// is unboxed from a Short, so it must not be missing.
		ACTION = arg.get("action").toString();
		numberFormatDecimal = (NumberFormat) arg.get("numberFormatDecimal");
		numberFormatInteger = (NumberFormat) arg.get("numberFormatInteger");
		appType = (Short) arg.get("appType");

		// Selling agents see the branch row and the sales-code column; custodians see the
		// selling-agent row and the transaction-date column instead.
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

		productName1 = (String) arg.get("productName1");
		productName2 = (String) arg.get("productName2");
		cutoffTimeProductSwitchfrom = (String) arg.get("cutOffTimeSwitchFrom");
		cutoffTimeProductSwitchTo = (String) arg.get("cutOffTimeSwitchTo");
		feeRate = (BigDecimal) arg.get("feeRate");
	}

	public void onClick$btnBack(Event e) {
		// Returns to the detail window that the parent tracks and leaves this confirmation window.
		backTo(parent.getWinDetail(), winUTSwitchingTransactionConfirmation);
	}

	public void onClick$btnConfirm(Event e) throws Exception {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.transactionauthorization.switchingnotifytitle"));
		// The authorize and reject branches share the same arguments and only differ in the engine
		// call and in the message keys they use.
		if (ACTION.equals(AUTHORIZE)) {
			try {
				logger.debug("click button confirm authorize");
				// If either product has reached its cut-off time, nothing is authorized and no
				// navigation happens; the window stays open with the error label showing.
				if (!(validateCutOff())) {
					returnCode = doAuthorize();
					logger.debug("returnCode : " + returnCode + ", " + returnCode.name());

					// An error return code still goes on to the notification page, with the "not
					// complete" message in place of the success one.
					if (!returnCode.isError()) {
						args.put("Notification", CommonFns.getLabel("msg.ut.transactionauthorization.switching.detailchecked"));
					} else {
						args.put("Notification", CommonFns.getLabel("msg.ut.transactionauthorization.switching.detailchecked.notcomplete"));
					}
					navigateTo(ResourceBundle.getBundle(UT).getString("zul.Notify"), args, winUTSwitchingTransactionConfirmation);
				}
			} catch (Exception ex) {
				// Any failure during authorization is only logged, so the user stays on this
				// window with no message.
				logger.error(ex.getMessage(), ex);
			}
		}
		if (ACTION.equals(REJECT)) {
			try {
				logger.debug("click button confirm reject");
				// Rejection skips the cut-off check altogether.
				returnCode = doReject();
				logger.debug("returnCode : " + returnCode + ", " + returnCode.name());
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.ut.transactionreject.switching.detailchecked"));
				} else {
					args.put("Notification", CommonFns.getLabel("msg.ut.transactionreject.switching.detailchecked.notcomplete"));
				}
				navigateTo(ResourceBundle.getBundle(UT).getString("zul.Notify"), args, winUTSwitchingTransactionConfirmation);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Builds one Switching per listed transaction, treating each listed item as the switch-out leg
	 * and fetching its switch-in leg by the shared switching id. All pairs go to the engine as a
	 * single order.
	 */
	private ReturnCode doAuthorize() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		OrderSwitching order = new OrderSwitching();
		List<Switching> switchings = new ArrayList<Switching>();
		for (Transaction outTransaction : transactions) {
			Switching switching = new Switching();
			switching.setSwitchingOut(outTransaction);
			// Each switch-in transaction costs one engine lookup, so a batch of n transactions
			// makes n lookups before the single authorize call.
			Transaction inTransaction = transactionEngine.getSwitchingInBySwitchingId(outTransaction.getSwitchingId());
			switching.setSwitchingIn(inTransaction);
			switchings.add(switching);
		}
		order.setSwitchings(switchings);
		return transactionEngine.switchingAuthorize(TransactionType.CREATE_SWITCHING_UT_TRANSACTION, order);
	}

	/**
	 * Builds the same switch-out/switch-in pairs as doAuthorize, but submits them through
	 * switchingReject.
	 */
	private ReturnCode doReject() throws DraritorException {
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		List<Transaction> transactions = (List<Transaction>) arg.get("listTransaction");
		OrderSwitching order = new OrderSwitching();
		List<Switching> switchings = new ArrayList<Switching>();
		for (Transaction outTransaction : transactions) {
			Switching switching = new Switching();
			switching.setSwitchingOut(outTransaction);
			Transaction inTransaction = transactionEngine.getSwitchingInBySwitchingId(outTransaction.getSwitchingId());
			switching.setSwitchingIn(inTransaction);
			switchings.add(switching);
		}
		order.setSwitchings(switchings);
		return transactionEngine.switchingReject(TransactionType.CREATE_SWITCHING_UT_TRANSACTION, order);
	}

	/**
	 * Returns true when the approval time is past the cut-off of either product. The switch-from
	 * product is checked first, so when both are past, only its message is shown.
	 */
	public boolean validateCutOff() throws Exception {

		java.util.Date now = new java.util.Date();
		boolean iscutoff = false;
		logger.debug("===========sebelum confirm approve cut off switching from: "+cutoffTimeProductSwitchfrom);
		logger.debug("===========sebelum confirm approve cut off switching to: "+cutoffTimeProductSwitchTo);
		logger.debug("===========sysdate pas confirm "+now);
		if (isSwitchingAfterCutOffTime(now, cutoffTimeProductSwitchfrom, cutOffTimePattern)) {
			errCommonError.setVisible(true);
			errCommonError.setValue("Product " + productName1 + " already reached Cut Off Time");
			iscutoff = true;
			return iscutoff;
		} else if (isSwitchingAfterCutOffTime(now, cutoffTimeProductSwitchTo, cutOffTimePattern)) {
			errCommonError.setVisible(true);
			errCommonError.setValue("Product " + productName2 + " already reached Cut Off Time");
			iscutoff = true;
			return iscutoff;
		}
		return iscutoff;
	}

	/**
	 * Takes the date of approveDateTime and the time of day parsed from cutOffTimeStr, then tests
	 * whether the approval comes strictly after that moment. Example: if the pattern reads the
	 * string as 15:00 and approval is at 15:30, the cut-off becomes 15:00 on the approval day and
	 * the result is true. At exactly 15:00:00.000 the result is false.
	 */
	public static boolean isSwitchingAfterCutOffTime(java.util.Date approveDateTime, String cutOffTimeStr, String cutOffTimePattern) throws Exception {

		String dateOnlyPattern = "yyyyMMdd";
		String timeOnlyPattern = "HHmmss.SSSS";

		String dateTimePattern = dateOnlyPattern.concat(timeOnlyPattern);
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern);
		SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(dateOnlyPattern);
		SimpleDateFormat timeOnlyFormat = new SimpleDateFormat(timeOnlyPattern);
		SimpleDateFormat cutOffTimeFormat = new SimpleDateFormat(cutOffTimePattern);
		// The cut-off string is parsed with the configured pattern, reformatted as HHmmss.SSSS,
		// and appended to the approval day's yyyyMMdd. The combined string is then parsed as one
		// timestamp.
		String cutOffDateTimeStr = dateOnlyFormat.format(approveDateTime).concat(timeOnlyFormat.format(cutOffTimeFormat.parse(cutOffTimeStr)));
		java.util.Date cutOffDateTime = dateTimeFormat.parse(cutOffDateTimeStr);
		// after() is strict, so an approval at the exact cut-off instant still counts as in time.
		if (approveDateTime.after(cutOffDateTime)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the switch-in original rate for products charging switch-in fees; otherwise it
	 * returns the transaction's original rate, with null becoming zero.
	 */
	private BigDecimal determineOrigFeeRate(TransactionWithSwitchInFee transaction, UTReferenceLookupEngine utReferenceLookupEngine) throws DraritorException {
		logger.debug("============= isSwitchInFeeCharged orig fee rate: " + isSwitchInFeeCharged(transaction, utReferenceLookupEngine));
		if (isSwitchInFeeCharged(transaction, utReferenceLookupEngine)) {
			return transaction.getSwitchInOrigFeeRate();
		}
		return (BigDecimal) nvl(transaction.getOrigFeeRate(), BigDecimal.ZERO);
	}

	/**
	 * Same choice as determineOrigFeeRate, applied to the new fee rate.
	 */
	private BigDecimal determineNewFeeRate(TransactionWithSwitchInFee transaction, UTReferenceLookupEngine utReferenceLookupEngine) throws DraritorException {
		logger.debug("============= isSwitchInFeeCharged new fee rate: " + isSwitchInFeeCharged(transaction, utReferenceLookupEngine));
		if (isSwitchInFeeCharged(transaction, utReferenceLookupEngine)) {
			return transaction.getSwitchInNewFeeRate();
		}
		return (BigDecimal) nvl(transaction.getNewFeeRate(), BigDecimal.ZERO);
	}

	private BigDecimal determineFeeAmount(TransactionWithSwitchInFee transaction, UTReferenceLookupEngine utReferenceLookupEngine) throws DraritorException {
		logger.debug("============= isSwitchInFeeCharged fee amount : " + isSwitchInFeeCharged(transaction, utReferenceLookupEngine));
		if (isSwitchInFeeCharged(transaction, utReferenceLookupEngine)) {
			return transaction.getSwitchInFeeAmount();
		}
		return (BigDecimal) nvl(transaction.getFeeAmount(), BigDecimal.ZERO);
	}

	/**
	 * Looks up the transaction's own product by id and asks the lookup engine whether that
	 * product's code is a fund that charges switch-in fees.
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
		}
		return data;
	}

}
