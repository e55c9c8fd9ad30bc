/*
 * Shows a read-only detail view of one IPO booking. doAfterCompose hands its window to the
 * enclosing authorize-and-settle main window, then loads the IPO order whose UUID arrives in the
 * "transactionId" argument. When that order exists, initCustomer and then initTransaction fill the
 * labels from the order and from customer, account, counterparty, custodian, product and currency
 * records fetched from lookup engines. Rates and yields are multiplied by 100 before formatting so
 * they display as percent figures. The parent reference stored during compose is later used by the
 * back button to return to the parent's window.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIIPOBookingCancellationDetailComposer extends CommonComposer{
	private static final long serialVersionUID = 9186586098205097048L;

	private static Logger log = LogManager.getLogger(FIIPOBookingCancellationDetailComposer.class);

	/**
	 * Enclosing main window, taken from this window's parent in doAfterCompose; it is given this
	 * window through setWinDetail and supplies the back button's target.
	 */
	private AbstractMainWindowFIAuthorizeAndSettle parent;

	private Window winFIIpoBookingDetail;
	
	/**
	 * Resource keys whose values, read through ResourceHelper.getFiResource, become the
	 * DecimalFormat patterns below for nominal amounts, coupon-style rates and yields, integer
	 * counts and percentages.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	
	/**
	 * Used for the coupon rate, yield to maturity and yield to call, each after being scaled by
	 * 100.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(
			ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	
	/**
	 * Formats the date-to-call count shown in the call rows.
	 */
	private static final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	
	/**
	 * Formats price, fee rate and custodian fee rate after each is scaled by 100.
	 */
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

	/**
	 * Formats the amounts shown unscaled: face value, proceeds and total proceeds.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	
	/**
	 * Date pattern comes from FormatterUtil and is used for every date label in this view.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Factor that turns fractional rates into percent figures; for example a coupon rate of 0.0525
	 * becomes 5.25 before couponFormat applies its pattern.
	 */
	private static final BigDecimal multiplicand = new BigDecimal(100);

	private Label lblOrderNo;
	private Label lblBookingNo;
	private Label lblCustomerCif;
	private Label lblCustomerName;
	private Label lblInvestmentAccountNo;
	private Label lblTradeDate;
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblIssuedDate;
	private Label lblMaturityDate;
	private Label lblLastCouponDate;
	private Label lblNextCouponDate;
	private Label lblCouponRate;
	private Label lblBasisType;
	private Label lblSettlementDate;
	private Label lblFaceValue;
	private Label lblPrice;
	private Label lblFee;
	private Label lblCustodianFee;
	private Label lblProceed;
	private Label lblTotalProceed;
	private Label lblYtm;
	private Label lblNote;
	private Label lblCounterParty;
	private Label lblCustody;
	/**
	 * Call-related rows; this class only ever makes them visible, and only when the order has both
	 * a call price and a call date.
	 */
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;
	
	/**
	 * Order loaded in doAfterCompose; it stays null when no order matches the transaction id.
	 */
	private IPOOrder ipoOrder;
	
	public void doAfterCompose(Component comp) throws Exception {
		// The superclass step runs first; the window field and the arg map read below are expected
		// to be ready only after it.
		super.doAfterCompose(comp);
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		// The cast requires this detail window to sit inside an
		// AbstractMainWindowFIAuthorizeAndSettle, otherwise a ClassCastException is thrown.
		parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIIpoBookingDetail.getParent();
		parent.setWinDetail(winFIIpoBookingDetail);
		log.debug("doAfterCompose");
		
		// The caller must pass the order id as a UUID under the key transactionId; if no order
		// matches, both init methods are skipped and no label is set.
		UUID trxId = (UUID) arg.get("transactionId");
		ipoOrder = fiReferenceLookupEngine.getTransactionIPOById(trxId);
		if(ipoOrder!=null){
			initCustomer(ipoOrder);
			initTransaction(ipoOrder);
		}
	}

	/**
	 * Fills the customer CIF, display name and investment account number; a missing customer or
	 * account leaves its labels untouched.
	 */
	private void initCustomer(IPOOrder ipoOrder) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		//fill customer
		Customer customer = fiReferenceLookupEngine.getCustomerById(ipoOrder.getCustomerId());
		if(customer!=null){
			lblCustomerCif.setValue(customer.getCifBank());
			// Personal customers show first, middle and last name joined by single spaces; any
			// other type shows the company name.
			if(customer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()){
				lblCustomerName.setValue(customer.getFirstName() + " " + customer.getMiddleName() + " " + customer.getLastName()); 
			}else{
				lblCustomerName.setValue(customer.getCompanyName()); 
			}
		}
		InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(ipoOrder.getInvAccountId());
		if(invAccount!=null){
			lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
		}
	}
	
	/**
	 * Fills order, counterparty, custodian, product, pricing and call details. Every
	 * product-dependent label, including trade date and note, is set only when the product is
	 * found.
	 */
	private void initTransaction(IPOOrder ipoOrder) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		lblOrderNo.setValue(ipoOrder.getOrderNo());
		lblBookingNo.setValue(ipoOrder.getTrxNo());
		
		CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(ipoOrder.getCounterPartyId());
		if(counterParty!=null){
			lblCounterParty.setValue(counterParty.getCounterPartyName());
		}
		Custodian custody = referenceLookupEngine.getCustodian(ipoOrder.getCustodyId());
		if(custody!=null){
			lblCustody.setValue(custody.getFullName());
		}
		
		Product product = fiReferenceLookupEngine.getProductById(ipoOrder.getProductId());
        if(product!=null){
        	lblTradeDate.setValue(sdf.format(ipoOrder.getTrxDate()));
			lblSecurityCode.setValue(product.getProductCode());
			lblSecurityName.setValue(product.getProductName());
			Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
			if(currency!=null){
				lblCurrency.setValue(currency.getCurrencyName());	
			}
			
			if(product.getIssuedDate()!=null)
				lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
			if(product.getMaturityDate()!=null)
				lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
			
			// Coupon fields are filled only for coupon instruments; for other types the last and
			// next coupon dates, basis and coupon rate labels keep whatever they had.
			if(product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
				// Last and next coupon dates are looked up relative to the settlement date, not
				// the trade date.
				Date lastCouponDate = fiReferenceLookupEngine.getProductLastCouponDate(product.getProductId(), ipoOrder.getIpoSettlement().getSettlementDate());
				if (lastCouponDate != null) {
					lblLastCouponDate.setValue(sdf.format(lastCouponDate));
				}
				
				Date nextCouponDate = fiReferenceLookupEngine.getProductNextCouponDate(product.getProductId(),ipoOrder.getIpoSettlement().getSettlementDate());
				if (nextCouponDate != null) {
					lblNextCouponDate.setValue(sdf.format(nextCouponDate));
				}

				if (product.getBasisType() != null)
					lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());

				// A missing coupon rate is displayed as zero in the coupon format rather than left
				// blank.
				if (product.getCouponRate() != null) {
					lblCouponRate.setValue(couponFormat.format(product.getCouponRate().multiply(multiplicand)));
				} else {
					lblCouponRate.setValue(couponFormat.format(BigDecimal.ZERO));
				}
			}
			
			lblFaceValue.setValue(numberFormatDecimal.format(ipoOrder.getFaceValue()));
			// Price and both fee rates are scaled by 100, so a final price of 1.005 becomes 100.5
			// before the percentage pattern is applied.
			lblPrice.setValue(numberFormatPercentage.format(ipoOrder.getFinalPrice().multiply(multiplicand)));
			lblFee.setValue(
					numberFormatPercentage.format(ipoOrder.getOrigFeeRate().multiply(multiplicand)));
			lblSettlementDate.setValue(sdf.format(ipoOrder.getIpoSettlement().getSettlementDate()));
			lblCustodianFee.setValue(
					numberFormatPercentage.format(ipoOrder.getCustodianFeeRate().multiply(multiplicand)));
			lblProceed.setValue(numberFormatDecimal.format(ipoOrder.getCleanPrice()));
			lblTotalProceed.setValue(numberFormatDecimal.format(ipoOrder.getSettlementAmount()));
			lblYtm.setValue(couponFormat.format(ipoOrder.getYieldToMaturity().multiply(multiplicand)));
			
			// The yield-to-call, call-date and date-to-call rows appear only when both call price
			// and call date are set; yield to call is scaled by 100 like yield to maturity.
			if(ipoOrder.getCallPrice()!=null&&ipoOrder.getCallDate()!=null){
				rowYtc.setVisible(true);
				rowCallDate.setVisible(true);
				rowDateToCall.setVisible(true);
				lblYtc.setValue(couponFormat.format(ipoOrder.getYieldToCall().multiply(multiplicand)));
				lblDateToCall.setValue(numberFormatInteger.format(ipoOrder.getDateToCall()));
				lblCallDate.setValue(sdf.format(ipoOrder.getCallDate()));
			}
			
			lblNote.setValue(ipoOrder.getNote());
        }
	}

	
	/**
	 * Bound by name to the btnBack click; it returns to the parent's getWinParent window, handing
	 * this detail window to backTo.
	 */
	public void onClick$btnBack() {
		backTo(parent.getWinParent(), winFIIpoBookingDetail);
	}
}
