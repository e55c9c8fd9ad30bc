/*
 * Shows a read-only detail screen for one buy transaction during settlement. After the window is
 * composed, it registers itself with its parent authorize-and-settle window and reads a
 * transaction id from the creation arguments. It then loads the transaction and fills each label
 * from the transaction and from looked-up customer, account, product, currency, issuer,
 * counterparty, custodian, fund source and settlement account records. Rates stored as fractions
 * are multiplied by BondsConstant.ONE_HUNDREDS before they are formatted. The back handler depends
 * on the parent that doAfterCompose stores, so it only works after composition has completed.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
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
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Row;

public class FISettlementBuyDetailComposer extends
        CommonComposer {

    /**
     * Detail window handed to the parent and later passed to backTo; doAfterCompose calls
     * getParent on it, so it must be set by the time composition finishes.
     */
    private Window winFISettlementBuyDetail;

    /**
     * Set only in doAfterCompose by casting the window's parent, so placing this window under any
     * other parent type fails there with ClassCastException.
     */
    private AbstractMainWindowFIAuthorizeAndSettle parent;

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
     * These call rows are only ever switched to visible, never hidden, so they keep their
     * page-defined visibility unless bindData finds both a call price and a call date.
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
     * Stays null when no buy transaction matches the id, in which case no label is filled.
     */
    private Transaction transaction;

    /**
     * Loaded in bindData from the transaction's product id and kept for the rest of the binding.
     */
    private Product product;

    /**
     * Date pattern is read once, when the class loads, and shared by every instance through the
     * format field.
     */
    private static final String DATE_FORMAT_PROPERTIES = FormatterUtil
            .getDateFormat();

    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

    private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";

    /**
     * Each DecimalFormat pattern comes from an FI resource key and is built per composer instance,
     * so instances never share a format object.
     */
    private final NumberFormat couponFormat = new DecimalFormat(
            ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));

    private final NumberFormat numberFormatInteger = new DecimalFormat(
            ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));

    private final NumberFormat numberFormatDecimal = new DecimalFormat(
            ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

    private final NumberFormat numberFormatPercentage = new DecimalFormat(
            ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

    /**
     * SimpleDateFormat is not thread-safe, and this instance is used only by this composer.
     */
    private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);

    private static final Logger log = LogManager.getLogger(FISettlementBuyDetailComposer.class);

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Superclass composition runs first, because the window field and arg are read only after
        // it.
        super.doAfterCompose(comp);

        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("FIReferenceLookupEngine");

        log.info("start compose");

        // Registering the detail window with the parent gives the parent a handle to it;
        // onClick$btnBack later reads getWinParent from this same parent.
        parent = (AbstractMainWindowFIAuthorizeAndSettle) winFISettlementBuyDetail.getParent();
        parent.setWinDetail(winFISettlementBuyDetail);

        // The "transactionId" argument must hold a UUID or the cast fails; a missing key passes
        // null to the lookup.
        UUID trxId = (UUID) arg.get("transactionId");

        transaction = fiReferenceLookupEngine.getTransactionBuyById(trxId);

        // With no transaction the screen stays blank, but the back button still works because
        // parent is already set.
        if (transaction != null) {
            bindData();
        }


    }

    /**
     * Fetches both lookup engines from the application context on each call. Customer, investment
     * account, issuer, counterparty, custodian, fund source and settlement account are optional
     * and null-checked. The product, its currency, the numeric transaction fields and
     * getTransactionSettlement are used directly, so they must be present.
     */
    private void bindData() throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("FIReferenceLookupEngine");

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

        // The final price is held as a fraction, so it is scaled by ONE_HUNDREDS and shown with
        // the percent pattern.
        lblPrice.setValue(numberFormatPercentage.format(transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));

        product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
        lblSecurityCode.setValue(product.getProductCode());
        lblSecurityName.setValue(product.getProductName());
        Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
        lblCurrency.setValue(currency.getCurrencyName());

        // The coupon rate is scaled the same way but uses the coupon pattern rather than the
        // percent pattern.
        lblCouponRate.setValue(couponFormat.format(transaction.getCouponRate().multiply(BondsConstant.ONE_HUNDREDS)));
        lblIssuedDate.setValue(format.format(product.getIssuedDate()));
        lblMaturityDate.setValue(format.format(product.getMaturityDate()));

        if (product.getBasisType() != null) {
            // The stored code is narrowed to short and mapped through BasisType.fromInt; the label
            // shows the enum's value text. Coupon frequency and coupon type below follow the same
            // pattern.
            lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
        }

        log.info("rating : " + product.getRating());

        if (product.getRating() != null) {
            lblRating.setValue(product.getRating());
        }

        if (product.getCouponFrequency() != null) {
            lblCouponFrequency.setValue(CouponFrequency.fromInt(product.getCouponFrequency().shortValue()).getValue());
        }

        if (product.getCouponType() != null) {
            lblCouponType.setValue(CouponType.fromInt(product.getCouponType().shortValue()).getValue());
        }

        BondIssuer bondIssuer = fiReferenceLookupEngine.getBondIssuerById(product.getBondIssuerId());
        if (bondIssuer != null) {
            lblIssuer.setValue(bondIssuer.getBondIssuerName());
        }

        lblTradeDate.setValue(format.format(transaction.getTrxDate()));

        // Last and next coupon dates are shown only for coupon instruments; for other instrument
        // types those labels stay empty. The instrument type itself must be non-null for this
        // check.
        if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
            Date lastCouponDate = transaction.getLastCouponDate();
            lblLastCouponDate.setValue(format.format(lastCouponDate));

            Date nextCouponDate = transaction.getNextCouponDate();
            lblNextCouponDate.setValue(format.format(nextCouponDate));
        }
        // The settlement date comes from the attached settlement record rather than from the
        // transaction.
        lblSettlementDate.setValue(format.format(transaction.getTransactionSettlement().getSettlementDate()));

        lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
        lblAdministrationFee.setValue(numberFormatDecimal.format(transaction.getAdministrationFee()));
        lblCustodianFee.setValue(numberFormatPercentage.format(transaction.getCustodianFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));
        // The custodian fee amount is computed here, not read from the transaction: rate times
        // face value, for example 0.001 × 1,000,000 = 1,000, formatted with the nominal pattern.
        lblCustodianFeeAmount.setValue(numberFormatDecimal.format(transaction.getCustodianFeeRate().multiply(transaction.getFaceValue())));
        lblProceedCleanPrice.setValue(numberFormatDecimal.format(transaction.getCleanPrice()));
        lblAccruedInterest.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
        // Accrued days use the integer pattern, so no decimal places are shown.
        lblAccruedDays.setValue(numberFormatInteger.format(transaction.getAccruedDay()));
        lblTotalProceed.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));


        // Yield to maturity is scaled by ONE_HUNDREDS and uses the coupon pattern, as the coupon
        // rate does.
        lblYtm.setValue(couponFormat.format(transaction.getYieldToMaturity().multiply(BondsConstant.ONE_HUNDREDS)));
        lblNote.setValue(transaction.getNote());

        CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(transaction.getCounterPartyId());
        if (counterParty != null) {
            lblCounterParty.setValue(counterParty.getCounterPartyName());
        }

        Custodian custody = referenceLookupEngine.getCustodian(transaction.getCustodyId());
        if (custody != null) {
            lblCustody.setValue(custody.getFullName());
        }

        // The fund source on the settlement is an id into lookup details; the label shows that
        // detail's value text.
        LookupDetail lookupDetail = referenceLookupEngine.getLookupById(transaction.getTransactionSettlement().getFundSource());
        if (lookupDetail != null) {
            lblSourceOfFund.setValue(lookupDetail.getLookupValue());
        }

        SettlementAccount stlAccount = referenceLookupEngine.getSettlementAccountById(transaction.getTransactionSettlement().getStlAccountId());
        if (stlAccount != null) {
            lblSettlementAccount.setValue(stlAccount.getStlAccountNo());
        }

        lblBankTransferName.setValue(transaction.getTransactionSettlement().getTransferBankName());

        // Call data appears only when both the call price and the call date are present; the call
        // price itself is not displayed. In that case yield to call and date to call are used
        // without null checks.
        if (transaction.getCallPrice() != null && transaction.getCallDate() != null) {
            rowYtc.setVisible(true);
            rowCallDate.setVisible(true);
            rowDateToCall.setVisible(true);
            lblYtc.setValue(couponFormat.format(transaction.getYieldToCall().multiply(BondsConstant.ONE_HUNDREDS)));
            lblDateToCall.setValue(numberFormatInteger.format(transaction.getDateToCall()));
            lblCallDate.setValue(format.format(transaction.getCallDate()));
        }

    }

    /**
     * Returns to the parent's own parent window through backTo, passing this window along; it
     * relies on parent having been set in doAfterCompose.
     */
    public void onClick$btnBack(Event event) {
        backTo(parent.getWinParent(), winFISettlementBuyDetail);
    }

}
