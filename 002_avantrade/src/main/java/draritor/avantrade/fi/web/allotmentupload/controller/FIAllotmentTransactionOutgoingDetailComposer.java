/*
 * Fills a read-only ZK detail window with one IPO order's customer, account, counterparty,
 * custodian, product and pricing figures. On compose it registers the window with the parent
 * approval window, reads the order by the UUID passed as "transactionId", then fills the customer
 * labels before the transaction labels. Lookups go through the FIReferenceLookupEngine and
 * ReferenceLookupEngine beans fetched from the application context on each call. Labels are not
 * assigned in this class and must be wired before doAfterCompose runs. The two click handlers
 * close the active desktop window or step back to the parent's detail window.
 */
package draritor.avantrade.fi.web.allotmentupload.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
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
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;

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
import org.zkoss.zul.Window;

public class FIAllotmentTransactionOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 9186586098205097048L;
	private static Logger log = LogManager.getLogger(FIAllotmentTransactionOutgoingDetailComposer.class);

	/**
	 * Taken from the window's parent during compose; later supplies the detail window used for
	 * back navigation.
	 */
	private AbstractMainWindowApproval parent;

	private Window winFIIpoAllotmentTransactionOutgoingDetail;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * Patterns come from FI resource keys: the coupon pattern formats coupon rate and yield, the
	 * percent pattern formats price and fee rates, and the nominal pattern formats money amounts.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

	/**
	 * One date formatter per composer, built from FormatterUtil's pattern and reused for every
	 * date label.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Scales stored fractions to percent figures, e.g. a fee rate of 0.0015 is formatted as 0.15.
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
	 * Loaded once during compose; when it is null, every label keeps its page default.
	 */
	private IPOOrder ipoOrder;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		// Requires the parent window to be an AbstractMainWindowApproval; setWinConfirm then
		// records this window on it.
		parent = (AbstractMainWindowApproval) winFIIpoAllotmentTransactionOutgoingDetail.getParent();
		parent.setWinConfirm(winFIIpoAllotmentTransactionOutgoingDetail);
		
		log.debug("doAfterCompose");
		
		// The creation argument must hold a UUID under "transactionId", otherwise the cast throws.
		UUID trxId = (UUID) arg.get("transactionId");
		
		ipoOrder = fiReferenceLookupEngine.getTransactionIPOById(trxId);
		
		if(ipoOrder!= null) {
			initCustomer(ipoOrder);
			initTransaction(ipoOrder);
		}
	}
	
	/**
	 * A missing customer or a missing account only skips its own labels; the other lookup still
	 * runs.
	 */
	private void initCustomer(IPOOrder ipoOrder) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		Customer customer = fiReferenceLookupEngine.getCustomerById(ipoOrder.getCustomerId());
		if(customer != null){
			lblCustomerCif.setValue(customer.getCifBank());
			// The type code decides the name: personal customers show first, middle and last name
			// separated by spaces, others show the company name.
			if(customer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()){
				lblCustomerName.setValue(customer.getFirstName() + " " + customer.getMiddleName() + " " + customer.getLastName());
			}else{
				lblCustomerName.setValue(customer.getCompanyName());
			}
		}
		
		InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(ipoOrder.getInvAccountId());
		if(invAccount != null){
			lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
			
		}
	}
	
	/**
	 * Order and booking numbers are set unconditionally. Trade date, security data, dates and all
	 * amounts depend on the product being found.
	 */
	private void initTransaction(IPOOrder ipoOrder) throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		
		lblOrderNo.setValue(ipoOrder.getOrderNo());
		lblBookingNo.setValue(ipoOrder.getTrxNo());
		
		CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(ipoOrder.getCounterPartyId());
		if(counterParty != null){
			lblCounterParty.setValue(counterParty.getCounterPartyName());
		}
		
		Custodian custody = referenceLookupEngine.getCustodian(ipoOrder.getCustodyId());
		if(custody != null){
			lblCustody.setValue(custody.getFullName());
		}
		
		Product product = fiReferenceLookupEngine.getProductById(ipoOrder.getProductId());
		if(product != null){
			lblTradeDate.setValue(sdf.format(ipoOrder.getTrxDate()));
			lblSecurityCode.setValue(product.getProductCode());
			lblSecurityName.setValue(product.getProductName());
			
			Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
			if(currency != null){
				lblCurrency.setValue(currency.getCurrencyName());
			}
			if(product.getIssuedDate() != null){
				lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
			}
			if(product.getMaturityDate() != null){
				lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
			}
			// Coupon dates, basis type and coupon rate are filled only for coupon instruments,
			// with both dates resolved against the settlement date. Other instrument types leave
			// these labels untouched.
			if(product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()){
				Date lastCouponDate = fiReferenceLookupEngine.getProductLastCouponDate(product.getProductId(), ipoOrder.getIpoSettlement().getSettlementDate());
				if(lastCouponDate != null){
					lblLastCouponDate.setValue(sdf.format(lastCouponDate));
				}
				Date nextCouponDate = fiReferenceLookupEngine.getProductNextCouponDate(product.getProductId(), ipoOrder.getIpoSettlement().getSettlementDate());
				if(nextCouponDate != null){
					lblNextCouponDate.setValue(sdf.format(nextCouponDate));
				}
				
				if(product.getBasisType() != null){
					lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
				}
				
				// With no coupon rate the label shows formatted zero instead of staying empty.
				if(product.getCouponRate() != null ){
					lblCouponRate.setValue(couponFormat.format(product.getCouponRate().multiply(multiplicand)));
				}else{
					lblCouponRate.setValue(couponFormat.format(BigDecimal.ZERO));
				}
			}
			
			// Face value, clean price and settlement amount are shown unscaled. Price, fee and
			// custodian fee rates are multiplied by 100 and formatted as percent: a final price of
			// 1.0125 is shown as 101.25.
			lblFaceValue.setValue(numberFormatDecimal.format(ipoOrder.getFaceValue()));
			lblPrice.setValue(numberFormatPercentage.format(ipoOrder.getFinalPrice().multiply(multiplicand)));
			lblFee.setValue(numberFormatPercentage.format(ipoOrder.getOrigFeeRate().multiply(multiplicand)));
			lblSettlementDate.setValue(sdf.format(ipoOrder.getIpoSettlement().getSettlementDate()));
			lblCustodianFee.setValue(numberFormatPercentage.format(ipoOrder.getCustodianFeeRate().multiply(multiplicand)));
			lblProceed.setValue(numberFormatDecimal.format(ipoOrder.getCleanPrice()));
			lblTotalProceed.setValue(numberFormatDecimal.format(ipoOrder.getSettlementAmount()));
			// The yield is scaled by 100 but formatted with the coupon pattern rather than the
			// percent pattern.
			lblYtm.setValue(couponFormat.format(ipoOrder.getYieldToMaturity().multiply(multiplicand)));
			lblNote.setValue(ipoOrder.getNote());
			
			
		}
		
	}

	/**
	 * Closes the desktop's active window, fetched through SessionManager, rather than addressing
	 * this window directly.
	 */
	public void onClick$btnClose() {
		DefaultDesktop appDesktop = (DefaultDesktop) (Object) SessionManager.getAppDesktop();
		appDesktop.closeActiveWindow();
	}

	public void onClick$btnBack() {
		// Returns to the parent's detail window, handing over this window as the one being left.
		backTo(parent.getWinDetail(), winFIIpoAllotmentTransactionOutgoingDetail);
	}
}
