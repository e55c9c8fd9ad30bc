/*
 * Shows a confirmation grid of unit trust subscription transactions and then authorizes or rejects
 * all of them on confirm. doAfterCompose reads the caller's arg map (application type, transaction
 * list, action, number format, product cut-off data), sets which columns show, and binds the grid
 * to a renderer that builds one row per transaction. On confirm, an authorize first checks the
 * product cut-off time, then authorizes through the transaction engine and requests a fund hold. A
 * reject rejects and then releases each transaction's product quota. Both paths then open the
 * notification page with a result message.
 */
package draritor.avantrade.ut.web.transactionauthorization.subscription.controller;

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
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.constant.ApiType;
import draritor.avantrade.ut.model.constant.AppliedCalculationType;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.DifferentRiskProfileStatus;
import draritor.avantrade.ut.model.constant.SubscriptionType;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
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
import org.zkoss.zul.Auxheader;
import org.zkoss.zul.Column;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer for the confirmation window opened from MainWinUTTransactionSubscription; the component
 * fields below are bound from the page by the composer base class.
 */
public class UTTransactionSubscriptionConfirmationComposer extends
		CommonGridComposer {

	private static final long serialVersionUID = 8359332462576025556L;

	private Window winUTSubscriptionTransactionConfirmation;
	/**
	 * Declared as the abstract main window but cast to MainWinUTTransactionSubscription in
	 * doAfterCompose; used to register this window and to return to its detail window.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;
	private Row rowBranch;
	private Row rowSellingAgent;
	private Column colSalesCode;
	private Column colSubsType;
	private Column colTransValue;
	private Auxheader hdrTransInfo;
	private Auxheader hdrFirst;

	/**
	 * Default decimal format from the UT resources; doAfterCompose replaces it with the format
	 * passed in arg under "numberFormatDecimal".
	 */
	private NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource("format.decimal.nom"));
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	private final static Logger log = LogManager
			.getLogger(UTTransactionSubscriptionConfirmationComposer.class);

	private final String UT = "ut";
	/**
	 * Running row number shown in the first cell, set to 1 in doAfterCompose and incremented once
	 * per rendered row.
	 */
	private int no;
	/**
	 * Set from arg "action"; onClick$btnConfirm only acts when it equals AUTHORIZE or REJECT, and
	 * any other value does nothing.
	 */
	private String ACTION = "";
	private final String REJECT = "reject";
	private final String AUTHORIZE = "authorize";
	/**
	 * Application type from arg, deciding which grid columns and cells are used (selling agent or
	 * custodian).
	 */
	private short appType;
	private SimpleDateFormat sdfCutoff = new SimpleDateFormat("HH.mm");
	
	private String productName1;
	/**
	 * Cut-off time text for the product, parsed with cutOffTimePattern in
	 * isSubscriptionAfterCutOffTime; productName1 only feeds the error message.
	 */
	private String cutoffTimeProductSubs;
	private String cutOffTimePattern = FormatterUtil.getTimeFormat();
	
	private Label errCommonError;

	/**
	 * The cells each row adds must stay in the same order and number as the grid's columns,
	 * including hidden ones, or values end up under the wrong headers.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6730412429512214440L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Transaction)data);
			}

			// Fetches the engines from the application context for every row, then appends cells
			// in column order, taking names and account numbers by id lookups.
			private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
				AccountEngine accountEngine = (AccountEngine) ContextHelper
						.getApplicationContext().getBean("accountEngine");
				
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("ReferenceLookupEngine");
				
				
				String cif;
				String invAccNo;
				
				// Rows whose risk profile status is DIFFERENT get a red background.
				if (transaction.getDifferentRiskProfile().equals(DifferentRiskProfileStatus.DIFFERENT.getCode())) {
					row.setStyle("background-color: #FF0000");
				}
				
				// Post-increment, so the first row rendered shows 1 and the counter moves on to 2.
				new Label(no++ + "").setParent(row);
				new Label(transaction.getTrxNo()).setParent(row);
				new Label(sdf.format(transaction.getTrxDate())).setParent(row);

				// Selling agents get the sales code, and custodians get an empty label so the cell
				// count still matches the hidden sales code column.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					String salesCode = referenceLookupEngine.getSalesById(transaction.getSalesId()).getSalesCode();
					new Label(salesCode).setParent(row);

				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					new Label().setParent(row);
				}
				
				cif = utReferenceLookupEngine.getCustomerById(transaction.getCustomerId()).getCifBank();
				new Label(cif).setParent(row);
				
				invAccNo = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId()).getInvAccountNo();
				new Label(invAccNo).setParent(row);
				
				// The MCA account number is shown when present; otherwise the settlement account
				// number is used.
				SettlementAccount settlementAccount = referenceLookupEngine.getSettlementAccountLookupByTrxId(transaction.getTrxId());
				if(settlementAccount.getMcaAcctNo() != null) {
					new Label(settlementAccount.getMcaAcctNo()).setParent(row);
				}
				else {
					new Label(settlementAccount.getStlAccountNo()).setParent(row);
				}
				
				InvestmentAccount invAcc = accountEngine
						.loadInvestmentAccount(transaction.getInvAccountId());
				new Label(invAcc.getInvAccountName()).setParent(row);
				
				// For selling agents the subscription type and value columns are hidden, so dashes
				// only keep the cell count aligned.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					new Label("-").setParent(row);
					new Label("-").setParent(row);
				}else{
				
					new Label(CommonFns.getLabel(SubscriptionType.getType(transaction.getSubscriptionType()).getLabel())).setParent(row);
				
					// Amount subscriptions show the transaction amount, and others show order
					// units; each uses the decimal count passed in arg ("amountDecimal" or
					// "unitDecimal").
					if(transaction.getSubscriptionType() == SubscriptionType.AMOUNT.getCode()) {
						NumberFormat nf = new DecimalFormat(FormatterUtil.getDecimalFormat((Short)arg.get("amountDecimal")));
						new Label(nf.format(transaction.getTrxAmount())).setParent(row);
					}else {
						NumberFormat nf = new DecimalFormat(FormatterUtil.getDecimalFormat((Short)arg.get("unitDecimal")));
						new Label(nf.format(transaction.getOrderUnit())).setParent(row);
					}
				}
				BigDecimal actualFee = null;
				new Label(AppliedCalculationType.fromShort(transaction.getCalculationType()).getValue()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getNetAmount())).setParent(row);
				
				// Product amount decimals, used as the rounding scale in the non-NET fee formula.
				int scale = utReferenceLookupEngine.getProductById(transaction.getProductId()).getAmountDecimal();
				
				// NET applies the rate to the net amount, e.g. rate 0.01 × 1000 = 10. Otherwise
				// the fee is taken back out of a settlement that already includes it: 1010 × 0.01
				// / 1.01 = 10.00 at scale 2, rounded half up.
				if(transaction.getCalculationType() == AppliedCalculationType.NET.getCode()) {
					actualFee = transaction.getOrigFeeRate().multiply(transaction.getNetAmount());
				}else {
					actualFee = transaction.getSettlementAmount().multiply(transaction.getOrigFeeRate()).divide(transaction.getOrigFeeRate().add(BigDecimal.ONE), scale, RoundingMode.HALF_UP);
				}
				
				new Label(numberFormatDecimal.format(actualFee)).setParent(row);
				
				new Label(AppliedFeeType.fromShort(transaction.getAppliedFeeType()).getValue()).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
				
				if(transaction.getNewFeeRate()== null){
					new Label("-").setParent(row);
				}else {
					// Shown as a percentage through toString, so the scale of the product is kept,
					// e.g. 0.015 × 100 gives "1.500".
					new Label((transaction.getNewFeeRate().multiply(new BigDecimal(100))).toString()).setParent(row);
				}
				
				// The rate column uses the original rate for FEE_SETUP and the new rate for
				// PERCENTAGE, formatted with at most two decimals, e.g. 0.0125 becomes "1.25". Any
				// other fee type shows a dash.
				BigDecimal feeRate = new BigDecimal(0);
				DecimalFormat df = new DecimalFormat("#.##");
				if(transaction.getAppliedFeeType() == AppliedFeeType.FEE_SETUP.getCode()) {
					feeRate = (transaction.getOrigFeeRate()).multiply(new BigDecimal(100));
					new Label(df.format(feeRate)).setParent(row);
				}
				else if(transaction.getAppliedFeeType() == AppliedFeeType.PERCENTAGE.getCode()) {
					feeRate = (transaction.getNewFeeRate()).multiply(new BigDecimal(100));
					new Label(df.format(feeRate)).setParent(row);
				}else {
					new Label("-").setParent(row);
				}
				
				new Label(numberFormatDecimal.format(transaction.getTaxAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getSettlementAmount())).setParent(row);
				
				// The reason id is resolved to its lookup value; no reason shows a dash.
				if(transaction.getReasonId() != null) {
					LookupDetail lookupDetail = referenceLookupEngine.getLookupById(transaction.getReasonId());
					new Label(lookupDetail.getLookupValue()).setParent(row);
				
				}else {
					new Label("-").setParent(row);
				}
				
				// A read-only three-line text box is always added so the column exists; it is
				// filled only when free-text reason is present.
				if(transaction.getReasonOthers() != null){
					Textbox tbReason = new Textbox();
					tbReason.setRows(3);
					tbReason.setMaxlength(1000);
					tbReason.setParent(row);
					tbReason.setValue(transaction.getReasonOthers());
					tbReason.setDisabled(true);
				}else {
					Textbox tbReason = new Textbox();
					tbReason.setRows(3);
					tbReason.setMaxlength(1000);
					tbReason.setParent(row);
					tbReason.setDisabled(true);
					
				}
				
				new Label(transaction.getNote()).setParent(row);
			}
		};
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.parent = (MainWinUTTransactionSubscription) this.winUTSubscriptionTransactionConfirmation
				.getParent();
		
		// Lets the main window know which confirmation window is current.
		parent.setWinPerConfirm(winUTSubscriptionTransactionConfirmation);

		appType = ((Short) this.arg.get("appType")).shortValue();

		// The header span is 8 for selling agents and 7 for custodians, one more for the visible
		// sales code column, and the transaction info group is hidden for selling agents.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranch.setVisible(true);
			rowSellingAgent.setVisible(false);
			colSalesCode.setVisible(true);
			hdrFirst.setColspan(8);

			colSubsType.setVisible(false);
			colTransValue.setVisible(false);
			hdrTransInfo.setVisible(false);

		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranch.setVisible(false);
			rowSellingAgent.setVisible(true);
			colSalesCode.setVisible(false);
			hdrFirst.setColspan(7);

			colSubsType.setVisible(true);
			colTransValue.setVisible(true);
			hdrTransInfo.setVisible(true);
		}

		no = 1;

		// doAuthorize and doReject read this same arg entry again, so the rows shown are the ones
		// that get authorized or rejected.
		List<Transaction> transactions = (List<Transaction>) arg
				.get("listTransaction");

		modelList = new ListModelList(transactions);
		this.gridResult.setModel(modelList);

		this.gridResult.setRowRenderer(createGridRowRenderer());

		// arg must hold "action"; its text is matched against AUTHORIZE or REJECT on confirm.
		this.ACTION = arg.get("action").toString();
		this.numberFormatDecimal = (NumberFormat) arg.get("numberFormatDecimal");
		
		productName1 = (String) arg.get("productNameCutOff");
		cutoffTimeProductSubs = (String) arg.get("cutOffTimeSubs");
	}

	/**
	 * Returns to the main window's detail window without changing any transaction.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinDetail(),
				this.winUTSubscriptionTransactionConfirmation);
	}

	/**
	 * The notification page gets the parent's create zul and a title, plus a message chosen from
	 * the engine's return code. Exceptions are logged and rethrown.
	 */
	public void onClick$btnConfirm(Event e) throws Exception {
		ReturnCode returnCode = null;
		Map<String, Object> args = new HashMap<String, Object>();

		args.put("zul", this.parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.transactionauthorization.subscriptionnotifytitle"));
				
		if (this.ACTION.equals(this.AUTHORIZE)) {
			try {
				log.debug("click button confirm authorize");
				// When the cut-off has passed, validateCutOff shows the error label and nothing is
				// authorized or navigated to, so the user stays on this window.
				if(!validateCutOff()) {
				returnCode = doAuthorize();
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.ut.transactionauthorization.detailchecked"));
				}else if(returnCode.equals(ReturnCode.UT_TRANSACTION_AVAILABLE_PROTECTED_FUND_QUOTA_INSUFFICIENT)) {
					args.put("Notification", MessageHelper.getMessage(returnCode));
				} else {
					args.put("Notification", CommonFns
							.getLabel("msg.ut.transactionauthorization.detailchecked.notcomplete"));
				}
				navigateTo(ResourceBundle.getBundle(UT).getString("zul.Notify"),
						args, this.winUTSubscriptionTransactionConfirmation);
				}
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				throw ex;
			}

		}
		// Rejection has no cut-off check and always navigates to the notification page after the
		// engine call.
		if (this.ACTION.equals(this.REJECT)) {

			try {
				log.debug("click button confirm reject");
				returnCode = doReject();
				if (!returnCode.isError()) {
					args.put("Notification", CommonFns.getLabel("msg.ut.transactionreject.detailchecked"));
				} else {
					args.put("Notification", CommonFns
							.getLabel("msg.ut.transactionreject.detailchecked.notcomplete"));
				}
				navigateTo(ResourceBundle.getBundle(UT).getString("zul.Notify"),
						args, this.winUTSubscriptionTransactionConfirmation);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				throw ex;
			}

		}

	}

	/**
	 * Releases the quota a rejected transaction took. Lookup failures are only logged, leaving
	 * quota null so nothing is changed. The used quota is lowered by the transaction amount
	 * through the negated value, and the mapping is deleted even if that update failed.
	 */
	private void returnSubscriptionAmountQuota(Transaction transaction) throws DraritorException {
		ProductEngine productEngine = (ProductEngine) ContextHelper
				.getApplicationContext().getBean("utProductEngine");

		ProductQuota quota = null;

		// get quota mapping
		UUID productQuotaId = null;
		try {
			productQuotaId = productEngine.getQuotaMapping(transaction
					.getTrxId());
			quota = productEngine.searchProductQuotaById(productQuotaId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		// check if quota is allocated
		if (quota != null) {
			// get subscription amount on transaction
			try{
				BigDecimal addedSubsAmount = transaction.getTrxAmount();
				
				// decrease current used quota of the product
				productEngine.updateCurrentUsedQuota(quota,
						addedSubsAmount.negate(),
						new BigDecimal(0), new BigDecimal(0));
			}catch(Exception e){
				log.error(e);
			}

			// delete quota mapping for this transaction
			productEngine.deleteQuotaMapping(transaction.getTrxId());
		}

	}

	/**
	 * The fund hold is requested only after the engine reports success, so a failed authorization
	 * holds nothing; the authorization's return code is what the caller sees.
	 */
	private ReturnCode doAuthorize() throws DraritorException {
		ReturnCode result = null;
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		Order order;
		List<Transaction> transactions = (List<Transaction>) arg
				.get("listTransaction");

		order = new Order();
		order.setTransactions(transactions);
		result = transactionEngine.authorizeTransaction(
				TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, order
				);
		
		if(!result.isError()){
			// send request hold fund
			transactionEngine.requestHoldUnholdFund(transactions, ApiType.HOLD);
		}
				
		return result;
	}

	/**
	 * Quota is returned only after a successful rejection, one call per transaction; an error code
	 * is returned right away with quotas untouched.
	 */
	private ReturnCode doReject() throws DraritorException {
		ReturnCode result = null;
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");
		Order order;
		List<Transaction> transactions = (List<Transaction>) arg
				.get("listTransaction");

		order = new Order();
		order.setTransactions(transactions);
		result = transactionEngine.rejectTransaction(
				TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION, order);
		
		if(result.isError()){
			return result;
		}
		
		for(Transaction trx : transactions){
			this.returnSubscriptionAmountQuota(trx);
		}

		return result;
	}
	
	/**
	 * Returns true when confirmation must be blocked, after showing the cut-off message naming the
	 * product.
	 */
	public boolean validateCutOff() throws Exception{
		
		Date now = new Date();
		
		boolean iscutoff = false;
		
		log.debug("===========sebelum confirm approve cut off subscription: " + cutoffTimeProductSubs);
		log.debug("===========sysdate pas confirm "+now);
		
		if(isSubscriptionAfterCutOffTime(now, cutoffTimeProductSubs, cutOffTimePattern)){
			errCommonError.setVisible(true);
			errCommonError.setValue("Product " + productName1 + " already reached Cut Off Time");
			iscutoff = true;
			return iscutoff;
		}
		return false;
	}

	/**
	 * Builds the cut-off moment on the approval's calendar day by joining the approval date text
	 * with the cut-off time of day, then compares. For a 15:00 cut-off, an approval at 15:00:01
	 * returns true, and one at exactly 15:00:00.000 returns false because after is strict. Cut-off
	 * text that does not match the pattern throws a ParseException.
	 */
	public static boolean isSubscriptionAfterCutOffTime(Date approveDateTime, String cutOffTimeStr, String cutOffTimePattern) throws Exception {

		String dateOnlyPattern = "yyyyMMdd";
		String timeOnlyPattern = "HHmmss.SSSS";
		String dateTimePattern = dateOnlyPattern.concat(timeOnlyPattern);
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimePattern);
		SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(dateOnlyPattern);
		SimpleDateFormat timeOnlyFormat = new SimpleDateFormat(timeOnlyPattern);
		SimpleDateFormat cutOffTimeFormat = new SimpleDateFormat(cutOffTimePattern);
		// The cut-off text is parsed with its own pattern and reformatted as HHmmss.SSSS so it
		// joins the yyyyMMdd day string to make one parsable value.
		String cutOffDateTimeStr = dateOnlyFormat.format(approveDateTime) + timeOnlyFormat.format(cutOffTimeFormat.parse(cutOffTimeStr));
		Date cutOffDateTime = dateTimeFormat.parse(cutOffDateTimeStr);

		if (approveDateTime.after(cutOffDateTime)) {
			return true;
		} else {
			return false;
		}
	}

	}
