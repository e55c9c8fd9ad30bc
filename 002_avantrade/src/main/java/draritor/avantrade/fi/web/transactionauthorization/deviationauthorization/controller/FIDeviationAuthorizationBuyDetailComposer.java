/*
 * Shows one deviation-authorization buy transaction to an approver and lets them approve or reject
 * it. doAfterCompose turns the AVMData argument back into a Transaction, disables approval when
 * the trade date has passed, sets up the fee row from the price method, then bindData fills every
 * label through the FI and foundation reference lookup engines. The approve and reject buttons
 * open a confirm dialog whose map carries an Action entry, and confirmDialogDoYes branches on it.
 * It deserializes the transaction again and calls FITransactionEngine to authorize or reject it,
 * then navigates to the common notify page or shows errCommonError. initBuyingFee must run before
 * bindData, because bindData reads priceMethod.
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
import draritor.avantrade.fi.model.constant.PriceMethod;
import draritor.avantrade.fi.model.constant.SimulationType;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Row;

/**
 * Controller class FI Deviation Transaction buy.
 * 
 * 
 */

public class FIDeviationAuthorizationBuyDetailComposer extends
		CommonComposer {


	private static final long serialVersionUID = 1891332408291498173L;

	private Window winFIDeviationAuthorizationBuyDetail;
	/**
	 * Owning approval window, taken from this window's parent in doAfterCompose; it supplies the
	 * summary window for Back and the create zul passed to the notify page.
	 */
	private AbstractMainWindowApproval parent;

	private Button btnApprove;
	
	private Label lblNormalPrice;
	private Label lblCustomerPrice;

	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label errCommonError;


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
	private Label lblAccruedInterest;
	private Label lblAccruedDays;
	private Label lblCustodianFeeRate;
	private Label lblTotalProceed;
	private Label lblSimulationType;
	private Label lblYtm;
	private Label lblSourceOfFund;
	private Label lblBankTransferName;
	private Label lblNote;
	private Label lblSalesName;
	private Label lblBranchName;
	private Label lblCustody;
	private Label lblCounterParty;

	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;
	private Label lblAdministrationFee;
	private Label lblCustodianFee;
	private Label lblCustodianFeeAmount;

	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;

	/**
	 * Deserialized once in doAfterCompose and used for display; confirmDialogDoYes deserializes
	 * its own copy from AVMData instead of using this field.
	 */
	private Transaction transaction;
	private Product product;


	private Label lblPrice;
	private Label lblBuyingFee;
	private Row rowBuyingFee;
	/**
	 * Set by initBuyingFee and read again in bindData; a code matching neither INCLUDE_FEE nor
	 * EXCLUDE_FEE leaves the fee row and price labels untouched.
	 */
	private short priceMethod;

	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
	private static final String  NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";

	/**
	 * Number patterns come from FI resource keys; rates held as fractions are multiplied by 100
	 * before they are formatted with these.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatPercentage=new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

	
	/**
	 * Single date pattern used for every date label on the page.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
	private static final Logger log = LogManager.getLogger(FIDeviationAuthorizationBuyDetailComposer.class);

	private static final String MODULE_NAME = "FI Transaction";
	/**
	 * Key and values of the map given to showConfirmDialog; confirmDialogDoYes reads the key by
	 * the literal "Action", so the two must stay equal.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	/**
	 * Called by the ZK framework after the window has been composed.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The base call comes first, since the lines below use the wired window and labels and the
		// arg map.
		super.doAfterCompose(comp);		
		log.info("start compose");

		// Cast requires the detail window to sit inside an AbstractMainWindowApproval;
		// setWinDetail registers this window with it.
		parent = (AbstractMainWindowApproval) winFIDeviationAuthorizationBuyDetail
				.getParent();
		parent.setWinDetail(winFIDeviationAuthorizationBuyDetail);
		// The AVMData entry of the creation arguments holds the transaction in serialized form.
		transaction = (Transaction) Serialization
				.deserializedObject(((AVMApplicationData) arg.get("AVMData"))
						.getSerializedData());
		// checkTransactionDate and initBuyingFee come before bindData, because bindData depends on
		// priceMethod being set.
		checkTransactionDate();
		initBuyingFee();
		bindData();
		
	}
	
	/**
	 * With INCLUDE_FEE the fee row is hidden and shows zero; with EXCLUDE_FEE it shows the
	 * original fee rate times 100, so a rate of 0.0025 is displayed through the percent pattern as
	 * 0.25.
	 */
	private void initBuyingFee() {
		priceMethod = transaction.getPriceMethod();
		
		if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
			rowBuyingFee.setVisible(false);
			
			lblBuyingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO));
		} else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
			rowBuyingFee.setVisible(true);
			
			lblBuyingFee.setValue(numberFormatPercentage.format(
					transaction.getOrigFeeRate().multiply(BondsConstant.ONE_HUNDREDS )
			));
		}
	}

	/**
	 * Compares the trade date with today stripped of its time: a trade date of yesterday disables
	 * Approve, while today or later leaves it enabled. Reject stays available in every case.
	 */
	private void checkTransactionDate() {
		if (transaction.getTrxDate().compareTo(DateUtil.getDateOnly(new Date())) < 0){
			btnApprove.setDisabled(true);
		}
	}
	
	/**
	 * Engines are fetched by bean name from the application context. Lookups for branch, sales,
	 * price, customer, account, settlement account, counterparty and custodian are null-checked
	 * and leave their label blank when missing. Product, currency and fund source are used without
	 * a check.
	 */
	private void bindData() throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		log.info("start bind");
		
		UUID productId = transaction.getProductId();
		Date orderDate = transaction.getTrxDate();
		
		Branch branch = referenceLookupEngine.getBranchById(transaction.getTrxBranchId());
		if (branch != null){
			lblBranchName.setValue(branch.getBranchName());
		}
		
		Sales sales = referenceLookupEngine.getSalesById(transaction.getSalesId());
		if (sales != null){
			lblSalesName.setValue(sales.getSalesName());
		}
		// Buy price of the product for the trade date, shown beside the customer price; a stored
		// 0.985 appears as 98.5.
		Price price = fiReferenceLookupEngine.getPriceByProductIdAndDate(productId, orderDate);
		if (price != null){
			lblNormalPrice.setValue(
					numberFormatPercentage.format(price.getBuyPrice().multiply(BondsConstant.ONE_HUNDREDS))
			);
		}
		log.info("order approval : "+transaction.getOrderNo());
			lblOrderNo.setValue(transaction.getOrderNo());
			lblBookingNo.setValue(transaction.getTrxNo());
			
			Customer customer = fiReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
			if (customer != null){
				lblCustomerCIF.setValue(customer.getCifBank());
				lblCustomerName.setValue(customer.getCustomerName());
			}
			
			InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
			if (invAccount != null){
				lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
			}
			// Kept in the product field; its currency code drives the currency lookup below.
			product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
			lblSecurityCode.setValue(product.getProductCode());
			lblSecurityName.setValue(product.getProductName());
			Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
			lblCurrency.setValue(currency.getCurrencyName());
			
			// Coupon rate uses the coupon pattern, e.g. 0.0675 is shown as 6.75.
			lblCouponRate.setValue(couponFormat.format(transaction.getCouponRate().multiply(BondsConstant.ONE_HUNDREDS)));
			lblIssuedDate.setValue(format.format(product.getIssuedDate()));
			lblMaturityDate.setValue(format.format(product.getMaturityDate()));
			
			if (product.getBasisType() != null) {
				lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
			}
			lblTradeDate.setValue(format.format(transaction.getTrxDate()));
			// Coupon dates are filled only for the coupon instrument type; for other types those
			// labels stay empty.
			if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
				Date lastCouponDate = transaction.getLastCouponDate();
				lblLastCouponDate.setValue(format.format(lastCouponDate));
				Date nextCouponDate = transaction.getNextCouponDate();
				lblNextCouponDate.setValue(format.format(nextCouponDate));
			}
			// The settlement date passes through a Calendar and comes back as the same Date before
			// formatting.
			Calendar settlementDate = Calendar.getInstance();
			settlementDate.setTime(transaction.getTransactionSettlement().getSettlementDate());
			lblSettlementDate.setValue(format.format(settlementDate.getTime()));
			SettlementAccount stlAccount = referenceLookupEngine.getSettlementAccountById(transaction.getTransactionSettlement().getStlAccountId());
			if (stlAccount != null){
				lblSettlementAccountNo.setValue(stlAccount.getStlAccountNo());
			}
			
			lblBankTransferName.setValue(transaction.getTransactionSettlement().getTransferBankName());
			
			// Both price labels show the final price times 100, e.g. 1.0125 becomes 101.25.
			if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
				lblPrice.setValue(numberFormatPercentage.format(
						transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS )
				));
				lblCustomerPrice.setValue(numberFormatPercentage.format(
						transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS )
				));
				
			} else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
				lblPrice.setValue(numberFormatPercentage.format(
						transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)
				));

				
				lblCustomerPrice.setValue(numberFormatPercentage.format(
						transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)
				));
				

			}
			
			lblCustomerPrice.setValue(numberFormatPercentage.format(transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));
			lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
			lblAdministrationFee.setValue(numberFormatDecimal.format(transaction.getAdministrationFee()));
			
			lblCustodianFee.setValue(numberFormatPercentage.format(transaction.getCustodianFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));
			// Fee amount is rate times face value, so 0.001 on a face value of 1,000,000 gives
			// 1,000.
			lblCustodianFeeAmount.setValue(numberFormatDecimal.format(transaction.getCustodianFeeRate().multiply(transaction.getFaceValue())));
			lblProceedCleanPrice.setValue(numberFormatDecimal.format(transaction.getCleanPrice()));
			lblAccruedInterest.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
			// Accrued days use the integer pattern.
			lblAccruedDays.setValue(numberFormatInteger.format(transaction.getAccruedDay()));
			lblCustodianFeeRate.setValue(numberFormatPercentage.format(transaction.getCustodianFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));
			lblTotalProceed.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));
			lblYtm.setValue(couponFormat.format(transaction.getYieldToMaturity().multiply(BondsConstant.ONE_HUNDREDS)));
			lblNote.setValue(transaction.getNote());

			CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(transaction.getCounterPartyId());
			if (counterParty!= null){
				lblCounterParty.setValue(counterParty.getCounterPartyName());
			}
			
			Custodian custody = referenceLookupEngine.getCustodian(transaction.getCustodyId());
			if (custody!= null){
				lblCustody.setValue(custody.getFullName());
			}
			
			// Fund source is a lookup id on the settlement record, resolved here to its display
			// value.
			lblSourceOfFund.setValue(referenceLookupEngine.getLookupById(transaction.getTransactionSettlement().getFundSource()).getLookupValue());
			
			// Call rows are made visible only when both call price and call date are present;
			// otherwise they keep the visibility the page gives them.
			if(transaction.getCallPrice() !=null && transaction.getCallDate() != null){
				rowYtc.setVisible(true);
				rowCallDate.setVisible(true);
				rowDateToCall.setVisible(true);
						
				lblYtc.setValue(couponFormat.format(transaction.getYieldToCall().multiply(BondsConstant.ONE_HUNDREDS)));
				lblDateToCall.setValue(numberFormatInteger.format(transaction.getDateToCall()));
				lblCallDate.setValue(format.format(transaction.getCallDate()));
			}
			
			// Simulation type always shows the price-to-YTM label, whatever the transaction holds.
			lblSimulationType.setValue(CommonFns.getLabel(SimulationType.PRICETOYTM.getValue()));
	}

	/**
	 *@param event onClick event of btnApprove
	 */
	public void onClick$btnApprove(Event event) {
		// Hides any error left from an earlier attempt. Approval needs no note, so no validation
		// runs here; confirmDialogDoYes reads the Action entry to pick its branch.
		errCommonError.setVisible(false);
		HashMap<String, Object> arg = new HashMap<String, Object>();
		arg.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),
				arg);
	}


	/**
	@return true if all component's validation is success. Otherwise, false
	 */
	public boolean doValidate() {
		// Only the rejection note is checked; isEmptyTextbox receives the note textbox and its
		// error label, and a true result makes validation fail.
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	/**
	 *@param event onClick event of btnReject
	 */
	public void onClick$btnReject(Event event) {	
		errCommonError.setVisible(false);
		
		// The confirm dialog opens only when a rejection note has been entered.
		if (doValidate()) {
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
		}
	}

	/**
	 *@param event onClick event of btnBack
	 */
	public void onClick$btnBack(Event event) {
		// Returns to the summary window held by the parent and leaves this detail window.
		backTo(parent.getWinSummary(), winFIDeviationAuthorizationBuyDetail);
	}

	/**
	 *@param map is a Map<String, Object>
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		// An Action value matching neither Approve nor Reject falls through both branches and does
		// nothing.
		String action = map.get("Action").toString();
		

		if (action.equals(Approve)) {
			

			// Arguments for the common notify page: the create zul, title, list composer and type,
			// plus a Notification message added on success.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("zul", parent.getCreateZul());
			args.put("title",
					CommonFns.getLabel("lbl.fi.transaction.approvenotify"));
			args.put("composer", ResourceHelper.getFiResource("class.FIDeviationAuthorizationBuyComposer"));
			args.put("type", CommonFns.getLabel("lbl.fi.deviationauthorization.buy"));

			// This arg is the composer's creation-argument map, not the method parameter; without
			// AVMData the approval is skipped and nothing is shown.
			AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");

			if (avmData != null) {
				try{
					TransactionEngine engine = (TransactionEngine) ContextHelper
							.getApplicationContext().getBean(
									"FITransactionEngine");

					Order order = new Order();
					List<Transaction> transactions = new ArrayList<Transaction>();
					// A fresh copy is deserialized and wrapped as the only transaction of an
					// Order, since authorizeTransaction takes an Order.
					Transaction transaction =  (Transaction)Serialization.deserializedObject(avmData.getSerializedData());
					
					transactions.add(transaction);
					order.setTransactions(transactions);

					ReturnCode returnCode = engine.authorizeTransaction(TransactionType.CREATE_FI_BUY_TRANSACTION, order);

					// On success the message combines the command description of the AVM
					// transaction type, the module name and the booking number, and the notify
					// page replaces this window. On error the shared error label is shown,
					// scrolled into view and filled from the return code.
					if (!returnCode.isError()) {
						args.put("Notification", CommonFns
								.getLabel(
										"msg.common.approvesuccess",
										new Object[] {
												TransactionType
														.getCommandDescription(avmData
																.getTrxType()),
												MODULE_NAME,
												transaction.getTrxNo()
												}));
					
						navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), 
								args, winFIDeviationAuthorizationBuyDetail);

					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(
								returnCode.getCode(),
								new Object[] { MODULE_NAME,
									arg.get("currencyCode")}));
					}
				}
				catch (DraritorException e1) {
					// A DraritorException is reported through its code with no message parameters.
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(),
							new Object[] {}));
				}
			}
		} else if (action.equals(Reject)) {
			Map<String,Object> args = new HashMap<String, Object>();
			
			args.put("zul", parent.getCreateZul());
			args.put("title",CommonFns.getLabel("lbl.fi.transaction.rejectnotify"));
			args.put("composer", ResourceHelper.getFiResource("class.FIDeviationAuthorizationBuyComposer"));
			args.put("type", CommonFns.getLabel("lbl.fi.deviationauthorization.buy"));

			AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");
			
			if (avmData != null){

				TransactionEngine engine = (TransactionEngine) ContextHelper
						.getApplicationContext().getBean(
								"FITransactionEngine");
				// Deserialization sits outside the try, so only the engine call and the message
				// handling are covered by the DraritorException handler.
				Transaction transaction = (Transaction) Serialization
						.deserializedObject(avmData.getSerializedData());				
				
				try {
					// The note typed by the approver goes to the engine with the transaction; an
					// error return is reported with the module name and booking number as
					// parameters.
					ReturnCode returnCode = engine.rejectTransaction(TransactionType.CREATE_FI_BUY_TRANSACTION, txtRejectionNote
							.getValue(), transaction);

					if (!returnCode.isError()) {
						args.put("Notification", CommonFns
								.getLabel(
										"msg.common.rejectsuccess",
										new Object[] {
												TransactionType
														.getCommandDescription(avmData
																.getTrxType()),
												MODULE_NAME,
												transaction.getTrxNo() }));
						
						navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), 
								args, winFIDeviationAuthorizationBuyDetail);
					} else {
						errCommonError.setVisible(true);
						Clients.scrollIntoView(errCommonError);
						errCommonError.setValue(MessageHelper.getMessage(
								returnCode.getCode(),
								new Object[] { MODULE_NAME, transaction.getTrxNo()}));
					}
				} catch (DraritorException e1) {
					errCommonError.setVisible(true);
					Clients.scrollIntoView(errCommonError);
					errCommonError.setValue(MessageHelper.getMessage(e1.getCode(),
							new Object[] { }));
				}

			}
		}
	}
}
