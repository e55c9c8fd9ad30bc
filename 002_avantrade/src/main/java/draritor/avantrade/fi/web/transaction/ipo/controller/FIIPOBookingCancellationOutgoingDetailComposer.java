/*
 * Shows a read-only detail of one IPO booking cancellation inside an approval main window.
 * doAfterCompose registers its window with that AbstractMainWindowApproval parent through
 * setWinDetail and looks up the order by the UUID passed as "transactionId". When the order is
 * found, initCustomer fills customer and account labels, then initTransaction fills counterparty,
 * custodian, product, pricing and call details. Each step fetches its lookup engines from the
 * application context by bean name. Percent-style values are multiplied by 100 before formatting,
 * and the back button returns to the parent's summary window.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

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

public class FIIPOBookingCancellationOutgoingDetailComposer extends CommonComposer {

	private static final long serialVersionUID = 9186586098205097048L;
	private static final Logger log = LogManager.getLogger(FIIPOBookingCancellationOutgoingDetailComposer.class);

	/**
	 * Approval main window enclosing this detail; set in doAfterCompose and later read to find the
	 * summary window for the back button.
	 */
	private AbstractMainWindowApproval parent;

	private Window winFIIpoBookingCancellationOutgoingDetail;

	/**
	 * Keys into the FI resources; each value is a DecimalFormat pattern used by the formatters
	 * below.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	
	/**
	 * Pattern for coupon rate, yield to maturity and yield to call, all shown after scaling by
	 * 100.
	 */
	private static final NumberFormat couponFormat = new DecimalFormat(
			ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
	
	/**
	 * Pattern for price, fee rate and custodian fee rate, each scaled by 100 first.
	 */
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

	/**
	 * Pattern for face value, proceeds and total proceeds, which are shown without scaling.
	 */
	private static final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	
	/**
	 * Pattern for the date-to-call count.
	 */
	private static final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	
	/**
	 * Single date formatter built from FormatterUtil's pattern and applied to every date label.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	/**
	 * Scales stored rates to percent; a fee rate of 0.0015 turns into 0.15 before
	 * numberFormatPercentage formats it.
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
	 * Rows for call data; they are switched on only when both call price and call date exist, and
	 * nothing here switches them off.
	 */
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;

	/**
	 * Holds the loaded order; remains null if the lookup finds nothing.
	 */
	private IPOOrder ipoOrder;

	public void doAfterCompose(Component comp) throws Exception {
		// Must come before the field and arg reads below, which are expected to be ready only once
		// the superclass has composed.
		super.doAfterCompose(comp);
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		// Requires the detail window's parent to be an AbstractMainWindowApproval; any other
		// parent type fails the cast with a ClassCastException.
		parent = (AbstractMainWindowApproval) winFIIpoBookingCancellationOutgoingDetail.getParent();
		parent.setWinDetail(winFIIpoBookingCancellationOutgoingDetail);
		log.debug("doAfterCompose");

		// The id arrives as a UUID under transactionId; an unknown id skips both init calls,
		// leaving every label unset.
		UUID trxId = (UUID) arg.get("transactionId");
		ipoOrder = fiReferenceLookupEngine.getTransactionIPOById(trxId);
		if (ipoOrder != null) {
			initCustomer(ipoOrder);
			initTransaction(ipoOrder);
		}
	}

	/**
	 * Sets CIF, customer name and investment account number; a customer or account that cannot be
	 * found simply leaves its labels as they were.
	 */
	private void initCustomer(IPOOrder ipoOrder) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// fill customer
		Customer customer = fiReferenceLookupEngine.getCustomerById(ipoOrder.getCustomerId());
		if (customer != null) {
			lblCustomerCif.setValue(customer.getCifBank());
			// For personal customers the name is built from first, middle and last parts with a
			// space between each; otherwise the company name is used.
			if (customer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()) {
				lblCustomerName.setValue(
						customer.getFirstName() + " " + customer.getMiddleName() + " " + customer.getLastName());
			} else {
				lblCustomerName.setValue(customer.getCompanyName());
			}
		}
		InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(ipoOrder.getInvAccountId());
		if (invAccount != null) {
			lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
		}
	}

	/**
	 * Fills the remaining labels. Order and booking numbers, counterparty and custodian are set
	 * regardless of the product, but trade date, product data, amounts, call data and note are set
	 * only when the product lookup succeeds.
	 */
	private void initTransaction(IPOOrder ipoOrder) throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		lblOrderNo.setValue(ipoOrder.getOrderNo());
		lblBookingNo.setValue(ipoOrder.getTrxNo());

		CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(ipoOrder.getCounterPartyId());
		if (counterParty != null) {
			lblCounterParty.setValue(counterParty.getCounterPartyName());
		}
		Custodian custody = referenceLookupEngine.getCustodian(ipoOrder.getCustodyId());
		if (custody != null) {
			lblCustody.setValue(custody.getFullName());
		}

		Product product = fiReferenceLookupEngine.getProductById(ipoOrder.getProductId());
		if (product != null) {
			lblTradeDate.setValue(sdf.format(ipoOrder.getTrxDate()));
			lblSecurityCode.setValue(product.getProductCode());
			lblSecurityName.setValue(product.getProductName());
			Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
			if (currency != null) {
				lblCurrency.setValue(currency.getCurrencyName());
			}

			if (product.getIssuedDate() != null)
				lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
			if (product.getMaturityDate() != null)
				lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));

			// Only coupon instruments get last and next coupon dates, basis type and coupon rate;
			// other instruments leave these labels untouched.
			if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
				// Both coupon dates are resolved against the settlement date of the order's IPO
				// settlement.
				Date lastCouponDate = fiReferenceLookupEngine.getProductLastCouponDate(product.getProductId(),
						ipoOrder.getIpoSettlement().getSettlementDate());
				if (lastCouponDate != null) {
					lblLastCouponDate.setValue(sdf.format(lastCouponDate));
				}

				Date nextCouponDate = fiReferenceLookupEngine.getProductNextCouponDate(product.getProductId(),
						ipoOrder.getIpoSettlement().getSettlementDate());
				if (nextCouponDate != null) {
					lblNextCouponDate.setValue(sdf.format(nextCouponDate));
				}

				if (product.getBasisType() != null)
					lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());

				// When no coupon rate is stored, zero is formatted in its place so the label is
				// never empty for a coupon product.
				if (product.getCouponRate() != null) {
					lblCouponRate.setValue(couponFormat.format(product.getCouponRate().multiply(multiplicand)));
				} else {
					lblCouponRate.setValue(couponFormat.format(BigDecimal.ZERO));
				}
			}

			lblFaceValue.setValue(numberFormatDecimal.format(ipoOrder.getFaceValue()));
			// A final price of 0.98 is multiplied by 100 to give 98 before the percentage pattern;
			// the fee rates follow the same scaling.
			lblPrice.setValue(numberFormatPercentage.format(ipoOrder.getFinalPrice().multiply(multiplicand)));
			lblFee.setValue(
					numberFormatPercentage.format(ipoOrder.getOrigFeeRate().multiply(multiplicand)));
			lblSettlementDate.setValue(sdf.format(ipoOrder.getIpoSettlement().getSettlementDate()));
			lblCustodianFee.setValue(
					numberFormatPercentage.format(ipoOrder.getCustodianFeeRate().multiply(multiplicand)));
			lblProceed.setValue(numberFormatDecimal.format(ipoOrder.getCleanPrice()));
			lblTotalProceed.setValue(numberFormatDecimal.format(ipoOrder.getSettlementAmount()));
			lblYtm.setValue(couponFormat.format(ipoOrder.getYieldToMaturity().multiply(multiplicand)));

			// Call data is shown only when call price and call date are both present; the three
			// rows become visible and yield to call, date to call and call date are filled.
			if (ipoOrder.getCallPrice() != null && ipoOrder.getCallDate() != null) {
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
	 * Bound to the btnBack click by its name; it goes back to the parent's summary window via
	 * backTo, passing this detail window.
	 */
	public void onClick$btnBack() {
		backTo(parent.getWinSummary(), winFIIpoBookingCancellationOutgoingDetail);
	}
}
