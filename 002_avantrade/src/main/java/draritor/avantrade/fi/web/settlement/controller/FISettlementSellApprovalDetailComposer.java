/*
 * Shows the full details of a sell settlement that is waiting for approval, and lets the user
 * approve it or reject it with a note. doAfterCompose registers the window with its parent
 * approval window and deserializes the transaction held in the "avmData" argument to get its id.
 * It then reloads the stored sell transaction and calls bindData, which fills the labels from the
 * transaction and from looked-up customer, account, product, currency, buy contract, counterparty,
 * custodian and settlement account records. The Approve and Reject buttons open a confirm dialog
 * carrying an "Action" entry. confirmDialogDoYes reads that entry and sends the deserialized
 * transaction to the settlement engine for authorization or rejection.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.domain.Contract;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Row;

public class FISettlementSellApprovalDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 2430552658592237731L;

	private Window winFISettlementSellApprovalDetail;
	private AbstractMainWindowApproval parent;
	private Label lblOrderNo;
	private Label lblBookingNo;
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblPrice;
	private Label lblContractNo;
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblIssuedDate;
	private Label lblMaturityDate;
	private Label lblLastCouponDate;
	private Label lblNextCouponDate;
	private Label lblCouponRate;
	private Label lblBasisType;
	private Label lblAcquisitionDate;
	private Label lblAcquisitionPrice;
	private Label lblTradeDate;
	private Label lblSettlementDate;
	private Label lblFaceValue;
	private Label lblProceedCleanPrice;
	private Label lblAccruedInterest;
	private Label lblAccruedDays;
	private Label lblTaxOnCoupon;
	private Label lblCapitalGain;
	private Label lblTaxCapitalGain;
	private Label lblTotalProceed;
	private Label lblNote;
	private Label lblCustody;
	private Label lblCounterParty;
	private Label lblCouponTaxAmount;
	private Label lblCapitalGainTaxAmount;
	private Label lblSettlementAccount;

	/**
	 * These call-related rows stay as the page defines them unless bindData finds both a call
	 * price and a call date, in which case they are made visible.
	 */
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;

	private Label lblAdministrationFee;

	/**
	 * Holds the sell transaction reloaded by id in doAfterCompose; when the lookup returns null,
	 * bindData is skipped and every label stays empty.
	 */
	private Transaction transaction;

	private Product product;

	private Label errCommonError;

	/**
	 * Needed only for rejection; validate checks it before the reject dialog opens, and its text
	 * is passed to rejectSettlement.
	 */
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;

	/**
	 * Scales fractional rates and prices to percentages before formatting, e.g. 0.0675 × 100 =
	 * 6.75.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

	/**
	 * Resolved once when the class loads, so every instance formats dates with the same pattern.
	 */
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * Used for the coupon rate and the yield to call; the percent format is used for prices and
	 * tax rates.
	 */
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	/**
	 * Used for whole-number counts: accrued days and days to call.
	 */
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatCoupon = new DecimalFormat(
			ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	/**
	 * A per-instance date formatter, like the number formats.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		// The cast requires the detail window to be placed inside an AbstractMainWindowApproval;
		// the parent also supplies the summary window and the create page used later.
		parent = (AbstractMainWindowApproval) winFISettlementSellApprovalDetail.getParent();
		parent.setWinDetail(winFISettlementSellApprovalDetail);	
		
		// Only the id is taken from the serialized copy; the details shown are reloaded through
		// the lookup engine.
		AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");
		Transaction avmTrx = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
		transaction = fiReferenceLookupEngine.getTransactionSellById(avmTrx.getTrxId());
		if (transaction != null) {
			bindData();
		}

	}

	/**
	 * Fetches the three engine beans on each call, then fills labels section by section; optional
	 * records that resolve to null leave their labels unset.
	 */
	private void bindData() throws DraritorException {

		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("FITransactionEngine");
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");

		lblOrderNo.setValue(transaction.getOrderNo());
		lblBookingNo.setValue(transaction.getTrxNo());
		lblContractNo.setValue(transaction.getContractNo());

		UUID customerId = transaction.getCustomerId();
		Customer customer = fiReferenceLookupEngine.getCustomerById(customerId);
		if (customer != null) {
			lblCustomerCIF.setValue(customer.getCifBank());
			lblCustomerName.setValue(customer.getCustomerName());
		}

		InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
		if (invAccount != null) {
			lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
		}

		// The stored price is a fraction, so 1.0125 displays as 101.25.
		lblPrice.setValue(numberFormatPercentage.format(transaction.getFinalPrice().multiply(ONE_HUNDREDS)));

		// Kept in a field as well as used locally; its currency code, dates, basis type and
		// instrument type drive the following labels.
		product = fiReferenceLookupEngine.getProductById(transaction.getProductId());

		lblSecurityCode.setValue(product.getProductCode());
		lblSecurityName.setValue(product.getProductName());

		Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
		if (currency != null) {
			lblCurrency.setValue(currency.getCurrencyName());
		}

		lblCouponRate.setValue(numberFormatCoupon.format(transaction.getCouponRate().multiply(ONE_HUNDREDS)));

		lblIssuedDate.setValue(format.format(product.getIssuedDate()));
		lblMaturityDate.setValue(format.format(product.getMaturityDate()));

		// Basis type is optional; when it is null the label stays empty.
		if (product.getBasisType() != null) {
			lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
		}

		lblTradeDate.setValue(format.format(transaction.getTrxDate()));

		// Coupon dates are shown only for coupon instruments, and each date only when present; for
		// other instruments both labels stay empty.
		if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {

			Date lastCouponDate = transaction.getLastCouponDate();
			if (lastCouponDate != null) {
				lblLastCouponDate.setValue(format.format(transaction.getLastCouponDate()));
			}

			Date nextCouponDate = transaction.getNextCouponDate();
			if (nextCouponDate != null) {
				lblNextCouponDate.setValue(format.format(transaction.getNextCouponDate()));
			}

		}

		// acquisition data comes from the buy transaction behind the contract
		Contract contract = transactionEngine.getContractByContractNo(transaction.getContractNo());
		// The contract's trxId points to the original buy transaction, from which the acquisition
		// date and price are read.
		Transaction buyTrans = transactionEngine.getTransactionById(contract.getTrxId());

		lblAcquisitionDate.setValue(format.format(buyTrans.getTrxDate()));
		// Like the sell price, the acquisition price is shown with the ×100
		// scaling.
		lblAcquisitionPrice.setValue(numberFormatPercentage.format(buyTrans.getFinalPrice().multiply(ONE_HUNDREDS)));
		
		// Settlement date and, below, the settlement account id come from the transaction's
		// settlement record, not from the transaction itself.
		lblSettlementDate.setValue(format.format(transaction.getTransactionSettlement().getSettlementDate()));
		lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
		
		lblAdministrationFee.setValue(numberFormatDecimal.format(transaction.getAdministrationFee()));
		lblProceedCleanPrice.setValue(numberFormatDecimal.format(transaction.getCleanPrice()));
		
		lblAccruedInterest.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
		lblAccruedDays.setValue(numberFormatInteger.format(transaction.getAccruedDay()));
		// The tax rate is stored as a fraction, so 0.15 shows as 15.
		lblTaxOnCoupon.setValue(numberFormatPercentage.format(transaction.getCouponTax().multiply(ONE_HUNDREDS)));
		// Coupon tax amount is rate × accrued interest, e.g. 0.15 × 2,000,000 = 300,000.
		lblCouponTaxAmount.setValue(numberFormatDecimal.format(transaction.getCouponTax().multiply(transaction.getAccruedInterest())));
		
		lblCapitalGain.setValue(numberFormatDecimal.format(transaction.getCapitalGain()));
		lblTaxCapitalGain.setValue(numberFormatPercentage.format(transaction.getCapitalGainTax().multiply(ONE_HUNDREDS)));
		// Capital gain tax amount is computed the same way, e.g. 0.10 × 500,000 = 50,000.
		lblCapitalGainTaxAmount.setValue(numberFormatDecimal.format(transaction.getCapitalGainTax().multiply(transaction.getCapitalGain())));
		
		
		// Total proceed is the stored settlement amount; it is not recomputed from the figures
		// above.
		lblTotalProceed.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));

		lblNote.setValue(transaction.getNote());

		CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(transaction.getCounterPartyId());
		if (counterParty != null) {
			lblCounterParty.setValue(counterParty.getCounterPartyName());
		}

		Custodian custody = referenceLookupEngine.getCustodian(transaction.getCustodyId());
		if (custody != null) {
			lblCustody.setValue(custody.getFullName());
		}
		
		SettlementAccount stlAccount = referenceLookupEngine.getSettlementAccountById(transaction.getTransactionSettlement().getStlAccountId());
		if (stlAccount != null) {
			lblSettlementAccount.setValue(stlAccount.getStlAccountNo());
		}
		

		// Both call price and call date are required before the call rows are shown and the yield
		// to call, days to call and call date are filled.
		if (transaction.getCallPrice() != null && transaction.getCallDate() != null) {
			rowYtc.setVisible(true);
			rowCallDate.setVisible(true);
			rowDateToCall.setVisible(true);
			lblYtc.setValue(numberFormatCoupon.format(transaction.getYieldToCall().multiply(ONE_HUNDREDS)));
			lblDateToCall.setValue(numberFormatInteger.format(transaction.getDateToCall()));
			lblCallDate.setValue(format.format(transaction.getCallDate()));
		}
		
	}

	/**
	 * Returns to the approval summary window held by the parent.
	 */
	public void onClick$btnBack(Event event) {
		backTo(parent.getWinSummary(), winFISettlementSellApprovalDetail);
	}

	/**
	 * Key and values placed in the confirm dialog's map so confirmDialogDoYes knows which action
	 * the user confirmed.
	 */
	private final static String Action = "Action";
	private final static String Approve = "Approve";
	private final static String Reject = "Reject";

	public void onClick$btnApprove(Event e) {
		errCommonError.setVisible(false);
		// This local map shadows the inherited arg only inside this method; confirmDialogDoYes
		// still reads avmData from the inherited arg.
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}

	public void onClick$btnReject(Event e) {
		errCommonError.setVisible(false);
		// Reject opens the confirm dialog only when a rejection note is present; approve needs no
		// such check.
		if (validate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	/**
	 * Returns false when ComponentValidation reports the rejection note box empty, passing
	 * errRejectionNoteEmpty to that check.
	 */
	private boolean validate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	/**
	 * Dispatches on the "Action" value in the map; a map whose action is neither value does
	 * nothing.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {

		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
				.getBean("FISettlementEngine");

		String action = map.get(Action).toString();

		if (action.equals(Approve)) {

			// The order holds exactly one transaction, the copy deserialized from avmData, not the
			// one reloaded for display.
			Order order = new Order();

			List<Transaction> transactions = new ArrayList<Transaction>();
			order.setTransactions(transactions);

			ReturnCode returnCode = null;
			AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");
			Transaction avmTrx = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());
			transactions.add(avmTrx);
			try {			
				
				// After the call, the page always moves to the notification page with the returned
				// code. Only a thrown DraritorException keeps the user here.
				returnCode = settlementEngine.authorizeSettlement(TransactionType.fromInt(avmData.getTrxType()), order,
						Module.FI_SELL_SETTLEMENT);

				Map<String, Object> args = new HashMap<String, Object>();
				args.put("zul", parent.getCreateZul());
				args.put("title", Labels.getLabel("lbl.fi.settlement.approval.sell.title"));
				args.put("Notification", MessageHelper.getMessage(returnCode));
				this.navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementSellApprovalDetail);

			} catch (DraritorException e) {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
			}

		} else if (action.equals(Reject)) {
			
			// Unlike approval, the rejection result is checked, so an error code keeps the user
			// here with the engine's message.
			ReturnCode returnCode = null;

			AVMApplicationData avmData = (AVMApplicationData) arg.get("avmData");
			Transaction avmTrx = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());

			try {

				// The rejection note text is passed along with the deserialized transaction and
				// the sell settlement module.
				returnCode = settlementEngine.rejectSettlement(TransactionType.fromInt(avmData.getTrxType()),
						txtRejectionNote.getValue(), avmTrx, Module.FI_SELL_SETTLEMENT);
				if (!returnCode.isError()) {
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("zul", parent.getCreateZul());
					args.put("title", Labels.getLabel("lbl.fi.settlement.approval.sell.reject.title"));
					args.put("Notification", MessageHelper.getMessage(returnCode));
					this.navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFISettlementSellApprovalDetail);
				} else {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(returnCode));
				}

			} catch (DraritorException e1) {
				// A thrown DraritorException shows the message for its code, the same handling as
				// in the approve branch.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
			}

		}
	}

}
