/*
 * Displays a read-only detail view of one fixed-income sell transaction during authorization and
 * settlement. doAfterCompose registers this window with the enclosing authorize-and-settle window
 * and loads the sell transaction by the UUID passed in the creation arguments. It then calls
 * bindData, which fills every label from that transaction, its product, its customer and accounts,
 * and the buy transaction that opened the sold contract. The back button hands control back to the
 * parent's own parent window.
 */
package draritor.avantrade.fi.web.settlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.domain.Contract;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;
import org.zkoss.zul.api.Row;

public class FISettlementSellDetailComposer extends CommonComposer {
    /**
     * Serial ID
     */
    private static final long serialVersionUID = 2430552658592237731L;

    /**
     * Injected by super.doAfterCompose, which binds fields to components whose ids match the field
     * names; every label and row below depends on this, so a renamed field must match the page id.
     */
    private Window winFISettlementSellDetail;
    /**
     * The window that contains this detail window, resolved in doAfterCompose; the back handler
     * needs it, so it must be set before any click.
     */
    private AbstractMainWindowFIAuthorizeAndSettle parent;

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
     * These rows are only ever made visible, in bindData, when the transaction has both a call
     * price and a call date; their starting visibility comes from the page.
     */
    private Row rowYtc;
    private Row rowDateToCall;
    private Row rowCallDate;

    private Label lblCallDate;
    private Label lblYtc;
    private Label lblDateToCall;
    private Label lblAdministrationFee;

    /**
     * Stays null when no sell transaction matches the given id, in which case every label keeps
     * its page default.
     */
    private Transaction transaction;
    private Product product;

    /**
     * Rates and prices are held as fractions and multiplied by this before display; for example,
     * 0.0725 becomes 7.25.
     */
    private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
    /**
     * Read once when the class loads, so a change to the configured date pattern only takes effect
     * after a reload.
     */
    private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    /**
     * These patterns are read from the FI resources once per instance, since DecimalFormat holds
     * mutable state while formatting.
     */
    private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
    private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
    private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
    private final NumberFormat numberFormatCoupon = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));

    /**
     * SimpleDateFormat is not thread-safe, so each composer instance gets its own.
     */
    private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);

    /*
    * (non-Javadoc)
    *
    * @see org.zkoss.zk.ui.util.GenericForwardComposer#doAfterCompose(org.zkoss.zk.ui.Component)
    */
    @Override
    public void doAfterCompose(Component comp) throws Exception {

        // This must run first so that the components, the arg map and the fields used below are
        // wired.
        super.doAfterCompose(comp);

        final FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("FIReferenceLookupEngine");

        // The cast throws ClassCastException if this page is placed under any other window type;
        // setWinDetail lets the parent keep track of the open detail window.
        parent = (AbstractMainWindowFIAuthorizeAndSettle) winFISettlementSellDetail.getParent();
        parent.setWinDetail(winFISettlementSellDetail);

        // The caller must supply the id under the key "transactionId" as a UUID, or the cast
        // fails.
        UUID trxId = (UUID) arg.get("transactionId");
        transaction = fiReferenceLookupEngine.getTransactionSellById(trxId);

        if (transaction != null) {
            bindData();
        }
    }

    /**
     * Default function to bind data values
     *
     * @throws draritor.DraritorException
     */
    private void bindData() throws DraritorException {
        // The engines are fetched by bean name from the application context on each bind rather
        // than held in fields.
        final TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("FITransactionEngine");
        final FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
        final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        lblOrderNo.setValue(transaction.getOrderNo());
        lblBookingNo.setValue(transaction.getTrxNo());

        lblContractNo.setValue(transaction.getContractNo());

        UUID customerId = transaction.getCustomerId();
        Customer customer = fiReferenceLookupEngine.getCustomerById(customerId);
        if (customer != null) {
            lblCustomerCIF.setValue(customer.getCifBank());
            lblCustomerName.setValue(customer.getCustomerName());
        }

        final InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
        if (invAccount != null) {
            lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
        }

        // The final price is shown as a percentage of par, for example 0.985 × 100 = 98.5 in the
        // percent pattern.
        lblPrice.setValue(numberFormatPercentage.format(transaction.getFinalPrice().multiply(ONE_HUNDREDS)));

        // The product is not null-checked, so a missing product stops the bind with a
        // NullPointerException after the earlier labels are filled.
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

        if (product.getBasisType() != null) {
            // The basis type is optional and is decoded through BasisType.fromInt only when
            // present.
            lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
        }

        lblTradeDate.setValue(format.format(transaction.getTrxDate()));

        // Last and next coupon dates apply only to coupon instruments; for others these labels
        // keep their defaults, as they do when a date is null.
        if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
            Date lastCouponDate = transaction.getLastCouponDate();
            if (lastCouponDate != null) {
                lblLastCouponDate.setValue(format.format(lastCouponDate));
            }

            Date nextCouponDate = transaction.getNextCouponDate();
            if (nextCouponDate != null) {
                lblNextCouponDate.setValue(format.format(nextCouponDate));
            }
        }

        //get Acquisition Information
        Contract contract = transactionEngine.getContractByContractNo(transaction.getContractNo());
        Transaction buyTrans = transactionEngine.getTransactionById(contract.getTrxId());
        lblAcquisitionDate.setValue(format.format(buyTrans.getTrxDate()));
        // The buy price is multiplied by 100 like the sell price but is formatted with the nominal
        // pattern.
        lblAcquisitionPrice.setValue(numberFormatDecimal.format(buyTrans.getFinalPrice().multiply(ONE_HUNDREDS)));

        // The transaction settlement is dereferenced without a check, both here and again for the
        // settlement account lookup.
        lblSettlementDate.setValue(format.format(transaction.getTransactionSettlement().getSettlementDate()));
        lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));

        lblAdministrationFee.setValue(numberFormatDecimal.format(transaction.getAdministrationFee()));

        //Sell Information
        lblProceedCleanPrice.setValue(numberFormatDecimal.format(transaction.getCleanPrice()));
        lblAccruedInterest.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
        lblAccruedDays.setValue(numberFormatInteger.format(transaction.getAccruedDay()));
        // The coupon tax is a fraction, shown as a rate here and used as a multiplier on the next
        // line.
        lblTaxOnCoupon.setValue(numberFormatPercentage.format(transaction.getCouponTax().multiply(ONE_HUNDREDS)));
        // The coupon tax amount is rate × accrued interest; for example, 0.15 × 1,000,000 =
        // 150,000.
        lblCouponTaxAmount.setValue(numberFormatDecimal.format(transaction.getCouponTax().multiply(transaction.getAccruedInterest())));
        lblCapitalGain.setValue(numberFormatDecimal.format(transaction.getCapitalGain()));
        lblTaxCapitalGain.setValue(numberFormatPercentage.format(transaction.getCapitalGainTax().multiply(ONE_HUNDREDS)));
        // The capital gain tax amount is computed the same way: for example, a rate of 0.2 on a
        // gain of 50,000 gives 10,000.
        lblCapitalGainTaxAmount.setValue(numberFormatDecimal.format(transaction.getCapitalGainTax().multiply(transaction.getCapitalGain())));
        // The total proceed shows the stored settlement amount; it is not recomputed from the
        // figures above.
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

        // The call section needs both a call price and a call date; yield to call and date to call
        // are then read without null checks.
        if ((transaction.getCallPrice() != null) && (transaction.getCallDate() != null)) {

            rowYtc.setVisible(true);
            rowCallDate.setVisible(true);
            rowDateToCall.setVisible(true);

            // Yield to call uses the coupon pattern after ×100, while days to call use the integer
            // pattern.
            lblYtc.setValue(numberFormatCoupon.format(transaction.getYieldToCall().multiply(ONE_HUNDREDS)));
            lblDateToCall.setValue(numberFormatInteger.format(transaction.getDateToCall()));
            lblCallDate.setValue(format.format(transaction.getCallDate()));
        }
    }

    /**
     * On click go back to the parent window
     *
     * @param event
     */
    public void onClick$btnBack(Event event) {
        // Returns to the parent's own parent window, passing this detail window to the inherited
        // backTo.
        backTo(parent.getWinParent(), winFISettlementSellDetail);
    }
}
