/*
 * Shows a read-only detail view of one IPO order, found by the transaction id passed in the window
 * arguments. doAfterCompose registers this window with its parent as the confirm window and loads
 * the order. It then fills the labels in two passes: initCustomer covers the customer and
 * investment account, and initTransaction covers order numbers, counterparty, custody, product
 * data and amounts. Each method fetches its lookup engines from the application context. All dates
 * go through one date formatter, and rates are multiplied by 100 before being formatted. The Close
 * and Back handlers leave the view.
 */
package draritor.avantrade.fi.web.allotmentupload.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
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

public class FIAllotmentDetailComposer extends CommonComposer {
    private static final long serialVersionUID = 9186586098205097048L;
    private static Logger log = LogManager.getLogger(FIAllotmentDetailComposer.class);
    
    private AbstractMainWindowCreate parent;
    private Window winFIIpoAllotmentDetail;
  
    /**
     * Property keys passed to ResourceHelper.getFiResource; the values it returns become the
     * DecimalFormat patterns of the three formatters below.
     */
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    /**
     * Formats both the coupon rate and the yield to maturity, each after scaling by 100.
     */
    private final NumberFormat couponFormat = new DecimalFormat(
        ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
    private final NumberFormat numberFormatPercentage = new DecimalFormat(
        ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
    private final NumberFormat numberFormatDecimal = new DecimalFormat(
        ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
    /**
     * Formats every date label here: trade, issue, maturity, last and next coupon, and settlement
     * dates.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    /**
     * Turns stored fractions into percent figures before formatting; for example, a final price of
     * 0.985 becomes 98.5.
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
     * Loaded once in doAfterCompose; when the lookup returns null it stays null and no label is
     * filled.
     */
    private IPOOrder ipoOrder;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The superclass call comes first because the next line reads winFIIpoAllotmentDetail,
        // which would throw on getParent if still null.
        super.doAfterCompose(comp);
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine)ContextHelper
            .getApplicationContext().getBean("FIReferenceLookupEngine");
        this.parent = (AbstractMainWindowCreate) this.winFIIpoAllotmentDetail.getParent();
        // Registers this window with the parent as its confirm window, alongside the create window
        // that onClick$btnBack returns to.
        this.parent.setWinConfirm(this.winFIIpoAllotmentDetail);
        log.debug("doAfterCompose");
               
        // The argument must be a UUID or the cast throws; a missing key passes null to
        // getTransactionIPOById.
        UUID trxId = (UUID) this.arg.get("transactionId");
        ipoOrder = fiReferenceLookupEngine.getTransactionIPOById(trxId);
        // When the order is not found, both init methods are skipped and every label keeps its
        // page value.
        if (ipoOrder != null) {
            initCustomer(ipoOrder);
            initTransaction(ipoOrder);
        }     
    }
    
    /**
     * Fills the customer CIF, the display name and the investment account number; a lookup that
     * returns null leaves its labels unchanged.
     */
    private void initCustomer(IPOOrder ipoOrder) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine)ContextHelper
            .getApplicationContext().getBean("FIReferenceLookupEngine");
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.
                    getApplicationContext().getBean("ReferenceLookupEngine");
        
        //init customer cif
        Customer customer = fiReferenceLookupEngine.getCustomerById(ipoOrder.getCustomerId());
        if (customer != null) {
            lblCustomerCif.setValue(customer.getCifBank());
            // Only the PERSONAL type code gets first, middle and last names joined with single
            // spaces; every other type shows the company name.
            if (customer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()) {
                lblCustomerName.setValue(customer.getFirstName() + " " + customer.getMiddleName() + " " + customer.getLastName());
            } else {
                lblCustomerName.setValue(customer.getCompanyName());
            }            
        }
    
        //init inv account
        InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(ipoOrder.getInvAccountId());
        // The account is looked up through the foundation engine by the order's account id, not
        // through the FI engine.
        if (invAccount != null) {
            lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
        }
   }
    
    /**
     * Fills order identifiers, counterparty, custody, product and amount labels; the product
     * lookup gates most of the work.
     */
    private void initTransaction(IPOOrder ipoOrder) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine)ContextHelper
            .getApplicationContext().getBean("FIReferenceLookupEngine");
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.
                    getApplicationContext().getBean("ReferenceLookupEngine");
       
        // Set before any lookup, so the order and booking numbers appear even when the product is
        // not found.
        this.lblOrderNo.setValue(ipoOrder.getOrderNo());
        this.lblBookingNo.setValue(ipoOrder.getTrxNo());
        
        //init counter party 
        CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(ipoOrder.getCounterPartyId());
        if (counterParty != null) {
            this.lblCounterParty.setValue(counterParty.getCounterPartyName());
        }
        
        //init custody        
        Custodian custody = referenceLookupEngine.getCustodian(ipoOrder.getCustodyId());
        if (custody != null) {
            this.lblCustody.setValue(custody.getFullName());
        }
         
        //init product        
        Product product = fiReferenceLookupEngine.getProductById(ipoOrder.getProductId());
        // Everything from the trade date to the note depends on the product being found; a missing
        // product leaves those labels blank even though the order exists.
        if (product != null) {
            this.lblTradeDate.setValue(sdf.format(ipoOrder.getTrxDate()));
            this.lblSecurityCode.setValue(product.getProductCode());
            this.lblSecurityName.setValue(product.getProductName());
           
            // The currency is resolved from the product's currency code, and its display name is
            // shown.
            Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
            if (currency != null) {
                this.lblCurrency.setValue(currency.getCurrencyName());
            }
            
            // Issue and maturity dates are optional on the product and are skipped when null.
            if (product.getIssuedDate() != null) 
                this.lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
            
            if (product.getMaturityDate() != null)
                this.lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
           
            // Coupon data is filled only for coupon instruments; for other types the last and next
            // coupon, basis and coupon rate labels keep their page values.
            if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
                // Both coupon dates are resolved against the settlement date of the order's IPO
                // settlement, not against the trade date.
                Date lastCouponDate = fiReferenceLookupEngine.getProductLastCouponDate(product.getProductId(), ipoOrder.getIpoSettlement().getSettlementDate());
                if (lastCouponDate != null) {
                    this.lblLastCouponDate.setValue(sdf.format(lastCouponDate));    
                }
                
                Date nextCouponDate = fiReferenceLookupEngine.getProductNextCouponDate(product.getProductId(), ipoOrder.getIpoSettlement().getSettlementDate());
                if (nextCouponDate != null) {
                    this.lblNextCouponDate.setValue(sdf.format(nextCouponDate));    
                }
                
                if (product.getBasisType() != null) {
                    // The stored short code is mapped through BasisType.fromInt, and its display
                    // value is shown.
                    lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
                }
                // A coupon rate of 0.0725 becomes 7.25 before formatting with the coupon pattern;
                // a null rate shows as formatted zero.
                if (product.getCouponRate() != null) {
                    this.lblCouponRate.setValue(couponFormat.format(product.getCouponRate().multiply(multiplicand)));
                } else {
                    this.lblCouponRate.setValue(couponFormat.format(BigDecimal.ZERO));
                }
            }
                       
            // Face value, clean price and settlement amount use the nominal pattern unscaled;
            // price, fee rate and custodian fee rate are multiplied by 100 and use the percent
            // pattern.
            this.lblFaceValue.setValue(numberFormatDecimal.format(ipoOrder.getFaceValue()));
            this.lblPrice.setValue(numberFormatPercentage.format(ipoOrder.getFinalPrice().multiply(multiplicand)));
            this.lblFee.setValue(numberFormatPercentage.format(ipoOrder.getOrigFeeRate().multiply(multiplicand)));
            this.lblSettlementDate.setValue(sdf.format(ipoOrder.getIpoSettlement().getSettlementDate()));
            this.lblCustodianFee.setValue(numberFormatPercentage.format(ipoOrder.getCustodianFeeRate().multiply(multiplicand)));
            this.lblProceed.setValue(numberFormatDecimal.format(ipoOrder.getCleanPrice()));
            this.lblTotalProceed.setValue(numberFormatDecimal.format(ipoOrder.getSettlementAmount()));
            // Yield to maturity is multiplied by 100 like the rates above, but it uses the coupon
            // pattern.
            this.lblYtm.setValue(couponFormat.format(ipoOrder.getYieldToMaturity().multiply(multiplicand)));
            this.lblNote.setValue(ipoOrder.getNote());
        }
    }
    
    /**
     * Named in ZK's event-forwarding form for the btnClose button; it closes whichever window the
     * application desktop reports as active.
     */
    public void onClick$btnClose() {
        DefaultDesktop desktop = (DefaultDesktop)SessionManager.getAppDesktop();
        desktop.closeActiveWindow();
    }
    
    /**
     * Returns to the parent's create window, passing this window to backTo.
     */
    public void onClick$btnBack() {
        this.backTo(this.parent.getWinCreate(), this.winFIIpoAllotmentDetail);
    }
    
}
