/*
 * Fills a read-only detail window for one buy settlement transaction. doAfterCompose registers the
 * window with its parent approval window, reads the transaction id passed in arg, loads the
 * transaction and calls bindData only if it was found. bindData resolves the related records
 * through the two lookup engines and writes formatted values into the labels. The back button
 * returns to the parent's summary window, so it depends on parent having been set during compose.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.CouponFrequency;
import draritor.avantrade.fi.model.constant.CouponType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FISettlementBuyOutgoingDetailComposer extends CommonComposer{
	private Window winFISettlementBuyOutgoingDetail;
	/**
	 * Set in doAfterCompose and dereferenced by onClick$btnBack, so the back handler works only
	 * after compose has run.
	 */
	private AbstractMainWindowApproval parent;
	private static final long serialVersionUID = -7189162571924167184L;
	private Label lblOrderNo;
	private Label lblBookingNo;
	private Label lblContractNo;
	private Label lblCustomerCIF;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblPrice;
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblCounterParty;
	private Label lblIssuedDate;
	private Label lblMaturityDate;
	private Label lblLastCouponDate;
	private Label lblNextCouponDate;
	private Label lblCouponRate;
	private Label lblBasisType;
	private Label lblTradeDate;
	private Label lblSettlementDate;
	private Label lblCustody;
	private Label lblFaceValue;
	private Label lblAdministrationFee;
	private Label lblNote;
	private Label lblProceedCleanPrice;
	private Label lblAccruedInterest;
	private Label lblAccruedDays;
	private Label lblTotalProceed;
	private Label lblYtm;
	private Label lblRating;
	private Label lblCouponFrequency;
	private Label lblCouponType;
	private Label lblIssuer;
	private Label lblSourceOfFund;
	private Label lblSettlementAccount;
	private Label lblBankTransferName;
	/**
	 * The three call rows are only ever switched visible here, never hidden, so their starting
	 * visibility comes from the zul.
	 */
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;
	private Label lblCustodianFee;
	private Label lblCustodianFeeAmount;
	
	/**
	 * Stays null when the lookup finds nothing, and in that case every label keeps its zul
	 * default.
	 */
	private Transaction transaction;
	
	private Product product;
	
	/**
	 * Holds the date pattern itself, while the four constants below are resource keys that
	 * ResourceHelper.getFiResource resolves into decimal patterns.
	 */
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	/**
	 * Used for coupon rate, yield to maturity and yield to call, which are all stored as fractions
	 * and scaled by BondsConstant.ONE_HUNDREDS before formatting.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	/**
	 * Per-instance like the number formats, because SimpleDateFormat keeps
	 * mutable state and is not thread-safe.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
	
	private static final Logger log = LogManager.getLogger(FISettlementBuyOutgoingDetailComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The engine is fetched by bean name from the application context each time, and bindData
		// fetches it again.
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		
		log.info("start compose");
		// The window must sit inside an AbstractMainWindowApproval, or this cast throws;
		// setWinDetail lets the parent know which detail window is open.
		parent = (AbstractMainWindowApproval) winFISettlementBuyOutgoingDetail.getParent();
		parent.setWinDetail(winFISettlementBuyOutgoingDetail);
		
		// The caller must put a UUID under "transactionId" in the creation args.
		UUID trxId= (UUID) arg.get("transactionId");
		transaction = fiReferenceLookupEngine.getTransactionBuyById(trxId);
		if(transaction!=null){
			bindData();
		}

	}
	
	/**
	 * Lookups that are null-checked simply leave their label blank, but product, currency, prices,
	 * dates and the nested settlement are dereferenced directly, so they must be present for
	 * binding to finish.
	 */
	private void bindData() throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		lblOrderNo.setValue(transaction.getOrderNo());
		lblBookingNo.setValue(transaction.getTrxNo());
		lblContractNo.setValue(transaction.getContractNo());
		
		UUID customerId = transaction.getCustomerId();
		Customer customer = fiReferenceLookupEngine.getCustomerById(customerId);
		if(customer!=null){
			lblCustomerCIF.setValue(customer.getCifBank());
			lblCustomerName.setValue(customer.getCustomerName());
		}
		
		InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
		if(invAccount!=null){
			lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
		}

		// The final price is stored as a fraction and shown as a percentage through the percent
		// pattern.
		lblPrice.setValue(numberFormatPercentage.format(transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));
		
		product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
		lblSecurityCode.setValue(product.getProductCode());
		lblSecurityName.setValue(product.getProductName());
		
		Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
		lblCurrency.setValue(currency.getCurrencyName());
		
		// The coupon rate shown is the one recorded on the transaction, not the one on the
		// product.
		lblCouponRate.setValue(couponFormat.format(transaction.getCouponRate().multiply(BondsConstant.ONE_HUNDREDS)));
		lblIssuedDate.setValue(format.format(product.getIssuedDate()));
		lblMaturityDate.setValue(format.format(product.getMaturityDate()));
		
		if(product.getBasisType() != null) {
			// Basis type is stored as a number; its short value is mapped through
			// BasisType.fromInt to get the display text, and the same pattern is used for coupon
			// frequency and coupon type below.
			lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
		}
		
		// Logged before the null check, so a missing rating appears as null in the log.
		log.info("rating : "+ product.getRating());
		if(product.getRating() != null) {
			lblRating.setValue(product.getRating());
		}
		
		if(product.getCouponFrequency()!=null) {
			lblCouponFrequency.setValue(CouponFrequency.fromInt(product.getCouponFrequency().shortValue()).getValue());
		}
		
		if(product.getCouponType()!=null) {
			lblCouponType.setValue( CouponType.fromInt(product.getCouponType().shortValue()).getValue());
		}
		
		BondIssuer bondIssuer = fiReferenceLookupEngine.getBondIssuerById(product.getBondIssuerId());
		if(bondIssuer != null){
			lblIssuer.setValue(bondIssuer.getBondIssuerName());
		}
		
		lblTradeDate.setValue(format.format(transaction.getTrxDate()));

		// Coupon dates are filled only for coupon-bearing instruments; for those, the transaction
		// must carry both dates, since they are formatted without a null check.
		if(product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
			Date lastCouponDate = transaction.getLastCouponDate();
			lblLastCouponDate.setValue(format.format(lastCouponDate));
			Date nextCouponDate = transaction.getNextCouponDate();
			lblNextCouponDate.setValue(format.format(nextCouponDate));
		}
		
		// The settlement date, fund source, settlement account and transfer bank name all come
		// from the nested TransactionSettlement.
		lblSettlementDate.setValue(format.format(transaction.getTransactionSettlement().getSettlementDate()));
		lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
		lblAdministrationFee.setValue(numberFormatDecimal.format(transaction.getAdministrationFee()));
		// The rate is shown as a percentage, while the next line turns the same rate into an
		// amount.
		lblCustodianFee.setValue(numberFormatPercentage.format(transaction.getCustodianFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));
		
		// Amount is rate times face value, for example 0.001 × 1,000,000 gives 1,000, computed
		// here rather than read from the transaction.
		lblCustodianFeeAmount.setValue(numberFormatDecimal.format(transaction.getCustodianFeeRate().multiply(transaction.getFaceValue()) ));
		
		lblProceedCleanPrice.setValue(numberFormatDecimal.format(transaction.getCleanPrice()));
		lblAccruedInterest.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
		// Accrued days use the integer pattern, unlike the decimal amounts around it.
		lblAccruedDays.setValue(numberFormatInteger.format(transaction.getAccruedDay()));
		lblTotalProceed.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));
		lblYtm.setValue(couponFormat.format(transaction.getYieldToMaturity().multiply(BondsConstant.ONE_HUNDREDS)));
		lblNote.setValue(transaction.getNote());
		
		CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(transaction.getCounterPartyId());
		if(counterParty != null){
			lblCounterParty.setValue(counterParty.getCounterPartyName());
		}
		
		Custodian custody =  referenceLookupEngine.getCustodian(transaction.getCustodyId());
		if(custody != null){
			lblCustody.setValue(custody.getFullName());
		}
		
		// The fund source is an id into the generic lookup table, and the label shows that entry's
		// lookup value.
		LookupDetail lookupDetail = referenceLookupEngine.getLookupById(transaction.getTransactionSettlement().getFundSource());
		if(lookupDetail != null){
			lblSourceOfFund.setValue(lookupDetail.getLookupValue());
		}
		
		SettlementAccount stlAccount = referenceLookupEngine.getSettlementAccountById(transaction.getTransactionSettlement().getStlAccountId());
		if(stlAccount != null){
			lblSettlementAccount.setValue(stlAccount.getStlAccountNo());
		}
		
		lblBankTransferName.setValue(transaction.getTransactionSettlement().getTransferBankName());
		
		// The call rows appear only when both call price and call date are set; yield to call and
		// date to call are then formatted without their own null checks, and the call price itself
		// is not displayed.
		if(transaction.getCallPrice()!=null && transaction.getCallDate() !=null){
			rowYtc.setVisible(true);
			rowCallDate.setVisible(true);
			rowDateToCall.setVisible(true);
			
			lblYtc.setValue(couponFormat.format(transaction.getYieldToCall().multiply(BondsConstant.ONE_HUNDREDS)));
			lblDateToCall.setValue(numberFormatInteger.format(transaction.getDateToCall()));
			lblCallDate.setValue(format.format(transaction.getCallDate()));
		}
		
	}
	
	/**
	 * Wired by ZK's naming convention to the component with id btnBack.
	 */
	public void onClick$btnBack(Event event){
		backTo(parent.getWinSummary(), winFISettlementBuyOutgoingDetail);
	}
}
