/*
 * Shows one IPO bond order that awaits deviation authorization and lets the user approve or reject
 * it. doAfterCompose registers the window with its approval parent and deserializes the order from
 * the AVMData entry of arg. It then disables Approve if the product's allotment date has passed
 * and fills the read-only labels through the reference lookup engines. The Approve and Reject
 * buttons only open a confirm dialog tagged with an Action value. confirmDialogDoYes deserializes
 * the order again, calls the FI transaction engine, and either moves to the common notify page or
 * shows the engine's message in errCommonError.
 */
package draritor.avantrade.fi.web.transactionauthorization.deviationauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.OrderIPO;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@SuppressWarnings("unchecked")
public class FIDeviationAuthorizationIPODetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1891332408291498173L;

	private Window winFIDeviationAuthorizationIPODetail;
	
	/**
	 * Parent approval window, cast in doAfterCompose; it supplies the summary window for Back and
	 * the create zul passed to the notify page.
	 */
	private AbstractMainWindowApproval parent;
		
	private Button btnApprove;
	
	private Label lblCustomerPrice;
	
	/**
	 * Must be non-empty before Reject can proceed; its text is sent to rejectTransaction as the
	 * rejection note.
	 */
	private Textbox txtRejectionNote;

	/**
	 * Paired with txtRejectionNote in the ComponentValidation.isEmptyTextbox check made by
	 * doValidate.
	 */
	private Label errRejectionNoteEmpty 	= null;

	/**
	 * Hidden at the start of each Approve or Reject click, then made visible with the engine
	 * message when authorization or rejection fails.
	 */
	private Label errCommonError;

	/* Transaction Information */
	private Label lblOrderNo;

	private Label lblBookingNo;

	private Label lblSecurityCode;

	private Label lblSecurityName;

	private Label lblCurrency;

	private Label lblIssuedDate;

	private Label lblMaturityDate;

	private Label lblLastCouponDate;

	private Label lblNextCouponDate;

	private Label lblCouponRate;
	
	private Label lblBasisType;
	
	private Label lblTradeDate;

	private Label lblSettlementDate;
	
	private Label lblSettlementAccountNo;

	private Label lblFaceValue;

	private Label lblProceedCleanPrice;

	private Label lblTotalProceed;

	private Label lblYtm;

	private Label lblSourceOfFund;
	
	private Label lblBankTransferName;
	
	private Label lblNote;
	
	private Label lblSalesName;

	private Label lblBranchName;
	
	private Label lblCustody;
	
	private Label lblCounterParty;

	private Label lblPrice;

	private Label lblFee;

	private Label lblCustodianFee;

	/**
	 * This row, rowDateToCall and rowCallDate are made visible by bindData only when the order has
	 * both a call price and a call date; this class never hides them again.
	 */
	private Row rowYtc;

	private Row rowDateToCall;

	private Row rowCallDate;

	private Label lblCallDate;

	private Label lblYtc;
	
	private Label lblDateToCall;
	
	private Label lblCustomerCIF;

	private Label lblCustomerName;
	
	private Label lblInvestmentAccountNo;

	/**
	 * Bond Ipo Order information
	 */
	private IPOOrder transaction;
	
	/**
	 * Filled by bindData; checkAllotmentDate loads a separate local Product instead of using this
	 * field.
	 */
	private Product product;
	
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil
			.getDateFormat();

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";

	/**
	 * Used for the coupon rate, YTM and YTC, each stored as a fraction and multiplied by 100
	 * first, so a rate of 0.065 is formatted from 6.5.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(
			ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	
	private static final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));

	private static final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

	/**
	 * Used for prices and fee rates after scaling by 100, so a final price of 0.985 is formatted
	 * from 98.5.
	 */
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	
	/**
	 * Single date pattern from FormatterUtil, used for every date label on the page.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			DATE_FORMAT_PROPERTIES);

	private static final String MODULE_NAME = "FI Transaction";

	/**
	 * Key of the map passed to showConfirmDialog; its value is Approve or Reject, and
	 * confirmDialogDoYes compares it with equals.
	 */
	private static final String Action = "Action";

	private static final String Approve = "Approve";

	private static final String Reject = "Reject";

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.CommonComposer#doAfterCompose(org.zkoss.zk.ui.Component)
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs first so the window and component fields are available to the steps below.
		super.doAfterCompose(comp);

		// The detail window must sit directly under an AbstractMainWindowApproval, otherwise this
		// cast throws ClassCastException.
		parent = (AbstractMainWindowApproval)winFIDeviationAuthorizationIPODetail.getParent();
		parent.setWinDetail(winFIDeviationAuthorizationIPODetail);
		
		// get the deserialized Object here
		transaction= (IPOOrder) Serialization.deserializedObject(((AVMApplicationData) arg.get("AVMData")).getSerializedData());
		checkAllotmentDate();
		bindData();
	}
	
	/**
	 * Compares the product's allotment date with today's date without the time part and disables
	 * Approve when the allotment date is earlier; Reject stays enabled in every case. For example,
	 * an allotment date of yesterday disables Approve, while today's date leaves it enabled. A
	 * null allotment date throws NullPointerException.
	 */
	private void checkAllotmentDate() throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
		.getApplicationContext().getBean(
				"FIReferenceLookupEngine");
		Product product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
		Date allotmentDate = product.getAllotmentDate();
		
		if (allotmentDate.compareTo(DateUtil.getDateOnly(new Date()))<0) {
			btnApprove.setDisabled(true);
		}
	}
	
	/**
	 * Fills every label from the order and from engine lookups. Branch, sales, customer,
	 * investment account, settlement account, counterparty and custodian are skipped when the
	 * lookup returns null. The product, currency and source-of-fund lookups are used without a
	 * null check.
	 */
	private void bindData() throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean(
						"FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
		.getApplicationContext().getBean(
				"ReferenceLookupEngine");

		// Kept apart from the product object because the coupon date lookups below take the id.
		UUID productId = transaction.getProductId();

		Branch branch = referenceLookupEngine.getBranchById(transaction.getTrxBranchId());
		if(branch != null){
		lblBranchName.setValue(branch.getBranchName());
		}
		
		Sales sales = referenceLookupEngine.getSalesById(transaction.getSalesId());
		if(sales != null){
		lblSalesName.setValue(sales.getSalesName());
		}
		
		lblOrderNo.setValue(transaction.getOrderNo());
		lblBookingNo.setValue(transaction.getTrxNo());
		
		Customer customer = fiReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
		if (customer != null) {
			lblCustomerCIF.setValue(customer.getCifBank());
			lblCustomerName.setValue(customer.getCustomerName());
		}
		
		InvestmentAccount invAccount = referenceLookupEngine
				.getInvestmentAccountById(transaction.getInvAccountId());
		if (invAccount != null) {
			lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
		}
		
		product = fiReferenceLookupEngine.getProductById(transaction.getProductId());

		lblSecurityCode.setValue(product.getProductCode());

		lblSecurityName.setValue(product.getProductName());

		Currency currency = referenceLookupEngine.getCurrencyByCode(product
				.getCurrency());

		lblCurrency.setValue(currency.getCurrencyName());

		// The null check is on the product's coupon rate, while the value shown is the order's own
		// rate times 100; "0" is shown when the product has no rate.
		if(product.getCouponRate() !=null){
			lblCouponRate.setValue(couponFormat.format(transaction.getCouponRate()
				.multiply(BondsConstant.ONE_HUNDREDS)));
		}else{
			lblCouponRate.setValue("0");
		}
		
		lblIssuedDate.setValue(format.format(product.getIssuedDate()));

		lblMaturityDate.setValue(format.format(product.getMaturityDate()));

		// The settlement date from the IPO settlement is the reference date for both coupon date
		// lookups and is also shown below.
		Calendar settlementDate = Calendar.getInstance();
		settlementDate.setTime(transaction.getIpoSettlement().getSettlementDate());
		
		// Only coupon instruments fill basis type, trade date and the last and next coupon dates;
		// for other instruments this method leaves those labels unset.
		if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
			
			lblBasisType.setValue(BasisType.fromInt(product
					.getBasisType().shortValue()).getValue());

			lblTradeDate.setValue(format.format(transaction.getTrxDate()));
			
			/* Last Coupon Penciptaan */
			Date lastCouponDate = fiReferenceLookupEngine
					.getProductLastCouponDate(productId, settlementDate
							.getTime());
			// When no coupon date falls before settlement, the issue date is shown as the last
			// coupon date.
			if (lastCouponDate == null) {
				lastCouponDate = product.getIssuedDate();
			}
			
			lblLastCouponDate.setValue(format.format(lastCouponDate));

			Date nextCouponDate = fiReferenceLookupEngine
					.getProductNextCouponDate(productId, settlementDate
							.getTime());
			// The next coupon date is optional; when none exists, its label is left unset.
			if (nextCouponDate != null) {
				lblNextCouponDate.setValue(format.format(nextCouponDate));
			}
		}
		
		lblSettlementDate.setValue(format.format(settlementDate.getTime()));
		
		SettlementAccount stlAccount= referenceLookupEngine.getSettlementAccountById(transaction.getIpoSettlement().getStlAccountId());
		if (stlAccount != null) {
			lblSettlementAccountNo.setValue(stlAccount.getStlAccountNo());
		}
		
		lblBankTransferName.setValue(transaction.getIpoSettlement().getTransferBankName());
		
		// The customer price and the price label both show the order's final price times 100.
		lblCustomerPrice.setValue(numberFormatPercentage.format(transaction
				.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));
		
		// Face value, clean proceeds and total proceeds are amounts, so they are formatted without
		// the times-100 scaling.
		lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));

		lblProceedCleanPrice.setValue(numberFormatDecimal.format(transaction
				.getCleanPrice()));

		lblTotalProceed.setValue(numberFormatDecimal.format(transaction
				.getSettlementAmount()));

		lblPrice.setValue(numberFormatPercentage.format(transaction
				.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));

		lblFee.setValue(numberFormatPercentage.format(transaction
				.getOrigFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));

		lblCustodianFee.setValue(numberFormatPercentage.format(transaction
				.getCustodianFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));

		lblYtm.setValue(couponFormat.format(transaction.getYieldToMaturity()
				.multiply(BondsConstant.ONE_HUNDREDS)));

		lblNote.setValue(transaction.getNote());
		
		CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(transaction.getCounterPartyId());
		if(counterParty != null){
			lblCounterParty.setValue(counterParty.getCounterPartyName());			
		}
		
		Custodian custody = referenceLookupEngine.getCustodian(transaction.getCustodyId());
		if(custody != null){
			lblCustody.setValue(custody.getFullName());	
		}
		
		lblSourceOfFund.setValue(referenceLookupEngine.getLookupById(transaction.getIpoSettlement().getFundSource()).getLookupValue());
		
		
		// Both call fields must be present to show the call rows; the order's yield to call and
		// date to call are then formatted without a null check.
		if (transaction.getCallPrice() !=null && transaction.getCallDate() !=null) {
			// show variables			
		
			rowYtc.setVisible(true);
			rowCallDate.setVisible(true);
			rowDateToCall.setVisible(true);
			lblYtc.setValue(couponFormat.format(transaction.getYieldToCall()
					.multiply(BondsConstant.ONE_HUNDREDS)));
			lblDateToCall.setValue(numberFormatInteger.format(transaction.getDateToCall()));
			lblCallDate.setValue(format.format(transaction.getCallDate()));
			
		}
	}
	
	/**
	 * Makes no validation and no engine call; it only opens the approval confirmation, and
	 * confirmDialogDoYes does the work.
	 */
	public void onClick$btnApprove(Event event){
		errCommonError.setVisible(false);
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);

		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),
				arg);
	}

	/**
	 * Check validation data
	 */
	public boolean doValidate() {

		// Returns false only when the rejection note box is empty; only the Reject path uses it.
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}
	
	public void onClick$btnReject(Event event) {
		errCommonError.setVisible(false);

		// Without a rejection note, no confirmation is shown and nothing is sent to the engine.
		if (doValidate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);

			showConfirmDialog(CommonFns
					.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	/**
	 * Returns from this detail window to the parent's summary window.
	 */
	public void onClick$btnBack(Event event){
		backTo(parent.getWinSummary(), winFIDeviationAuthorizationIPODetail);
	}
	
	/**
	 * Dispatches on the Action value, which the two click handlers set to Approve or Reject before
	 * they call showConfirmDialog; a map without Action throws NullPointerException.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {

		String action = map.get(Action).toString();
		
		if (action.equals(Approve)) {
			// Parameters for the common notify page: zul and composer for returning to the create
			// screen, plus title and type labels.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("composer", ResourceHelper
					.getFiResource("class.FIDeviationAuthorizationIPOComposer"));
			args.put("title", CommonFns
					.getLabel("lbl.fi.transaction.approvenotify"));
			args.put("type", CommonFns
					.getLabel("lbl.fi.deviationauthorization.ipo"));
		
		// arg here is the composer's inherited argument map, not the local args; without AVMData
		// the approve path does nothing and shows no message.
		AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");

		if (avmData != null) {
			try {
					// authorizeTransaction takes an OrderIPO, so the single deserialized order is
					// wrapped in a one-element list.
					OrderIPO order = new OrderIPO();
					List<IPOOrder> transactions = new ArrayList<IPOOrder>();
					IPOOrder transaction = ((IPOOrder) Serialization
							.deserializedObject(avmData.getSerializedData()));
					transactions.add(transaction);
					order.setIPOOrders(transactions);

					TransactionEngine engine = (TransactionEngine) ContextHelper
							.getApplicationContext().getBean(
									"FITransactionEngine");

					ReturnCode returnCode = engine.authorizeTransaction(
							TransactionType.CREATE_FI_IPO_TRANSACTION, order);

					// On success, the notification text is built from the command description of
					// the AVM transaction type, the module name and the booking number.
					if (!returnCode.isError()) {
						args
								.put(
										"Notification",
										CommonFns
												.getLabel(
														"msg.common.approvesuccess",
														new Object[] {
																TransactionType
																		.getCommandDescription(avmData
																				.getTrxType()),
																MODULE_NAME,
																transaction
																		.getTrxNo() }));

						navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,winFIDeviationAuthorizationIPODetail);

					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						// On a failing ReturnCode, the message takes the module name and arg's
						// "currencyCode" entry as its two parameters.
						errCommonError.setValue(MessageHelper.getMessage(
								returnCode.getCode(), new Object[] {
										MODULE_NAME, arg.get("currencyCode") }));
					}
				} catch (DraritorException e1) {
					// An engine exception shows the message for its code with no parameters and
					// keeps the user on this page.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1
							.getCode(), new Object[] {}));
				}
			}
		} else if (action.equals(Reject)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("composer", ResourceHelper
					.getFiResource("class.FIDeviationAuthorizationIPOComposer"));
			args.put("title", CommonFns
					.getLabel("lbl.fi.transaction.rejectnotify"));
			args.put("type", CommonFns
					.getLabel("lbl.fi.deviationauthorization.ipo"));
			
			AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");

			if (avmData != null) {

				// Deserialized outside the try, so only engine exceptions reach the catch below.
				IPOOrder transaction = ((IPOOrder) Serialization
						.deserializedObject(avmData.getSerializedData()));

				try {
					TransactionEngine engine = (TransactionEngine) ContextHelper
							.getApplicationContext().getBean(
									"FITransactionEngine");

					// The rejection note is sent together with the single order; unlike approval,
					// there is no OrderIPO wrapper.
					ReturnCode returnCode = engine.rejectTransaction(
							TransactionType.CREATE_FI_IPO_TRANSACTION,
							txtRejectionNote.getValue(), transaction);

					if (!returnCode.isError()) {
						args
								.put(
										"Notification",
										CommonFns
												.getLabel(
														"msg.common.rejectsuccess",
														new Object[] {
																TransactionType
																		.getCommandDescription(avmData
																				.getTrxType()),
																MODULE_NAME,
																transaction
																		.getTrxNo() }));
						navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,winFIDeviationAuthorizationIPODetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						// A rejection failure puts the booking number in the message, unlike the
						// approval failure message.
						errCommonError.setValue(MessageHelper.getMessage(
								returnCode.getCode(), new Object[] {
										MODULE_NAME, transaction.getTrxNo() }));
					}

				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1
							.getCode(), new Object[] {}));
				}
			}
		}
	}
}
