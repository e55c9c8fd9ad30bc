/*
 * Shows a read-only view of one coupon transaction opened from the outgoing authorization list.
 * doAfterCompose registers the window as its approval parent's detail window, then initTransaction
 * fills the labels from the Transaction passed in the "transaction" argument. Product and currency
 * come from reference engines. A lookup failure is logged and returns null, which leaves the
 * dependent labels unset. The back button returns to the summary window that the list screen
 * registered.
 */
package draritor.avantrade.fi.web.couponauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.domain.Currency;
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
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FICouponAuthorizationOutgoingDetail extends CommonComposer {

	private static final long serialVersionUID = -6954996233108357237L;
	private static final Logger log = LogManager.getLogger(FICouponAuthorizationOutgoingDetail.class);
	
	/**
	 * Date-only pattern, used for the coupon date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	/**
	 * Pattern for the coupon and tax rates after they are scaled.
	 */
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.percent"));
	
	private Window winFICouponAuthorizationOutgoingDetail;
	private AbstractMainWindowApproval parent;
	private Label lblContractNo;
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblCouponDate;
	private Label lblCouponRate;
	private Label lblBasisType;
	private Label lblFaceValue;
	private Label lblCouponAmount;
	private Label lblCouponTaxRate;
	private Label lblCouponTaxAmount;
	private Label lblCouponSettlementAmount;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The window's parent must be an AbstractMainWindowApproval; setWinDetail registers this
		// window as its detail.
		parent = (AbstractMainWindowApproval) winFICouponAuthorizationOutgoingDetail.getParent();
		parent.setWinDetail(winFICouponAuthorizationOutgoingDetail);
		initTransaction();
	}
	
	private void initTransaction() {
		// Put in the argument map by the list screen's contract link; if it is missing, every
		// label stays blank.
		Transaction transaction = (Transaction)arg.get("transaction");
		if(transaction != null) {
			lblContractNo.setValue(transaction.getContractNo());
			Product product = getProductById(transaction.getProductId());
			if( product != null ) {
				lblSecurityCode.setValue(product.getProductCode());
				lblSecurityName.setValue(product.getProductName());
				// A null basis type leaves the label blank; otherwise BasisType.fromInt maps the
				// stored short code to its display value.
				if( product.getBasisType() != null ) {
					lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
				}
				// Currency is looked up from the product's currency code, so it is only shown when
				// the product was found.
				Currency currency = getCurrency(product.getCurrency());
				if( currency != null ) {
					lblCurrency.setValue(currency.getCurrencyName());
				}
			}
			// The coupon date is the settlement date of the transaction's settlement record.
			Date couponDate = transaction.getTransactionSettlement().getSettlementDate();
			if( couponDate != null ) {
				lblCouponDate.setValue(sdf.format(couponDate));
			}
			BigDecimal couponRate = transaction.getCouponRate();
			if (couponRate != null) {
				// The rate is multiplied by BondsConstant.ONE_HUNDREDS before the percentage
				// pattern formats it.
				lblCouponRate.setValue(numberFormatPercentage.format(couponRate.multiply(BondsConstant.ONE_HUNDREDS)));
			}
			BigDecimal taxRate = transaction.getCouponTax();
			if (taxRate != null) {
				lblCouponTaxRate.setValue(numberFormatPercentage.format(taxRate.multiply(BondsConstant.ONE_HUNDREDS)));
			}
			lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
			lblCouponTaxAmount.setValue(numberFormatDecimal.format(transaction.getTaxAmount()));
			// The coupon amount label shows the transaction's accrued interest.
			lblCouponAmount.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
			lblCouponSettlementAmount.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));
		}
	}
	
	/**
	 * Returns null on DraritorException, and initTransaction then skips the product, basis and
	 * currency labels.
	 */
	private Product getProductById(UUID productId) {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		Product product = null;
		try {
			product = fiReferenceLookupEngine.getProductById(productId);
		} catch (DraritorException e) {
			log.error(e);
		}
		return product;
	}
	
	/**
	 * A null code returns null without calling the engine.
	 */
	private Currency getCurrency(String currencyCode){
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		Currency currency = null;
		try{
			if(currencyCode != null)
				currency = refEngine.getCurrencyByCode(currencyCode);
		} catch(DraritorException e){
			log.error(e);
		}
		return currency;
	}
	
	/**
	 * Goes back to the summary window that the list screen stored with setWinSummary, through
	 * backTo.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winFICouponAuthorizationOutgoingDetail);
	}
}
