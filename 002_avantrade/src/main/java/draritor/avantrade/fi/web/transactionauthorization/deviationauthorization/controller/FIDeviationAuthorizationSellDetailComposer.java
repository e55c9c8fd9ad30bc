/*
 * Shows one sell transaction that is waiting for deviation authorization and lets the user approve
 * or reject it. doAfterCompose registers this window with its parent approval window and
 * deserializes the Transaction from the "AVMData" argument. It then calls initSellingFee and
 * bindData, which fill the labels from the transaction and from the two reference lookup engines.
 * The Approve and Reject buttons open a confirmation dialog whose map carries an "Action" entry.
 * confirmDialogDoYes reads that entry and calls the FI transaction engine, then either navigates
 * to the common notification page or shows the error in errCommonError.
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
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIDeviationAuthorizationSellDetailComposer extends CommonComposer {

    private static final long serialVersionUID = -8764095485296461260L;

    private Window winFIDeviationAuthorizationSellDetail;
    private AbstractMainWindowApproval parent;

    // SEGMENT - 1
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

    // SEGMENT - 2
    private Label lblTradeDate;
    private Label lblSettlementDate;
    private Label lblSettlementAccountNo;
    private Label lblFaceValue;
    private Label lblProceedCleanPrice;
    private Label lblAccruedInterest;
    private Label lblAccruedDays;
    private Label lblTotalProceed;

    private Label lblNote;

    private Label lblSalesName;
    private Label lblBranchName;

    private Label lblCustody;
    private Label lblCounterParty;

    private Label lblTaxOnCoupon;
    private Label lblCapitalGain;
    private Label lblTaxCapitalGain;
    private Label lblCouponTaxAmount;
    private Label lblCapitalGainTaxAmount;

    private Row rowYtc;
    private Row rowDateToCall;
    private Row rowCallDate;
    private Label lblCallDate;
    private Label lblYtc;
    private Label lblDateToCall;
    private Label lblAdministrationFee;

    private Label lblCustomerCIF;
    private Label lblCustomerName;
    private Label lblInvestmentAccountNo;

    private Label lblSellingFee;
    private Row rowSellingFee;
    /**
     * Price method code copied from the transaction by initSellingFee and compared with the
     * PriceMethod codes there.
     */
    private short priceMethod;

    /**
     * Set once in doAfterCompose and read by initSellingFee and bindData for display.
     * confirmDialogDoYes does not use this field; it deserializes its own copy from AVMData.
     */
    private Transaction transaction;
    /**
     * Loaded in bindData and read there with no null check, so a missing product stops binding
     * with a NullPointerException.
     */
    private Product product;

    private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";

    /**
     * The coupon format is built per instance and is used for the coupon rate and the yield to
     * call. The three static formats below are built once at class load from FI resource patterns.
     */
    private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));
    private static final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
    private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
    private static final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

    private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);

    private static final Logger log = LogManager.getLogger(FIDeviationAuthorizationSellDetailComposer.class);
    private static final String MODULE_NAME = "FI Transaction";
    /**
     * The "Action" key and its two values carry the user's choice from the button handlers,
     * through the confirmation dialog map, into confirmDialogDoYes.
     */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    @Override
    public void doAfterCompose(Component comp) throws Exception {

        // The window field is read on the next lines, so the base composition has to run first.
        super.doAfterCompose(comp);
        log.info("start compose sell");

        // The detail window must sit inside an AbstractMainWindowApproval, or this cast fails.
        // Registering with the parent lets the parent and the Back button switch between summary
        // and detail.
        parent = (AbstractMainWindowApproval) winFIDeviationAuthorizationSellDetail.getParent();
        parent.setWinDetail(winFIDeviationAuthorizationSellDetail);

        // The "AVMData" argument is required here; without it this line throws and nothing is
        // bound.
        transaction = (Transaction) Serialization.deserializedObject(((AVMApplicationData) arg.get("AVMData")).getSerializedData());
        initSellingFee();
        bindData();
    }

    /**
     * An INCLUDE_FEE price method hides the fee row and shows 0. An EXCLUDE_FEE method shows the
     * original fee rate as a percentage; for example, a rate of 0.015 times 100 is shown as 1.5.
     * Any other code leaves the row and label as the page defines them.
     */
    private void initSellingFee() {

        priceMethod = transaction.getPriceMethod();

        if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {

            rowSellingFee.setVisible(false);
            lblSellingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO));
        }
        else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {

            rowSellingFee.setVisible(true);
            lblSellingFee.setValue(numberFormatPercentage.format(transaction.getOrigFeeRate().multiply(BondsConstant.ONE_HUNDREDS)));
        }
    }

    /**
     * Both lookup engines are fetched by bean name on each call. Branch, sales, customer,
     * investment account, settlement account, counterparty and custodian lookups are null-checked,
     * and a missing one just leaves its label unset. Product, currency and the transaction
     * settlement are used without checks.
     */
    private void bindData() throws DraritorException {

        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("FIReferenceLookupEngine");
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext()
                .getBean("ReferenceLookupEngine");

        log.info("start bind");

        //BRANCH - SALES
        UUID productId = transaction.getProductId();
        Date orderDate = transaction.getTrxDate();

        Branch branch = referenceLookupEngine.getBranchById(transaction.getTrxBranchId());
        if (branch != null) {
            lblBranchName.setValue(branch.getBranchName());
        }

        Sales sales = referenceLookupEngine.getSalesById(transaction.getSalesId());
        if (sales != null) {
            lblSalesName.setValue(sales.getSalesName());
        }

        //NORMAL PRICE
        Price price = fiReferenceLookupEngine.getPriceByProductIdAndDate(productId, orderDate);
        if (price != null) {
            lblNormalPrice.setValue(numberFormatPercentage.format(price.getSellPrice().multiply(BondsConstant.ONE_HUNDREDS)));
        }

        //ORDER NO - BOOKING NO
        lblOrderNo.setValue(transaction.getOrderNo());
        lblBookingNo.setValue(transaction.getTrxNo());

        //CUSTOMER - INVESTMENT ACCOUNT NO
        Customer customer = fiReferenceLookupEngine.getCustomerById(transaction.getCustomerId());
        if (customer != null) {
            lblCustomerCIF.setValue(customer.getCifBank());
            lblCustomerName.setValue(customer.getCustomerName());
        }

        InvestmentAccount invAccount = referenceLookupEngine.getInvestmentAccountById(transaction.getInvAccountId());
        if (invAccount != null) {
            lblInvestmentAccountNo.setValue(invAccount.getInvAccountNo());
        }

        //SECURITY INFO
        product = fiReferenceLookupEngine.getProductById(transaction.getProductId());
        lblSecurityCode.setValue(product.getProductCode());
        lblSecurityName.setValue(product.getProductName());

        // The currency is resolved from the product's currency code and is not null-checked.
        Currency currency = referenceLookupEngine.getCurrencyByCode(product.getCurrency());
        lblCurrency.setValue(currency.getCurrencyName());
        lblCouponRate.setValue(couponFormat.format(transaction.getCouponRate().multiply(BondsConstant.ONE_HUNDREDS)));

        lblIssuedDate.setValue(format.format(product.getIssuedDate()));
        lblMaturityDate.setValue(format.format(product.getMaturityDate()));

        // The basis type is optional. When present, its numeric code is mapped through BasisType
        // to that constant's display value.
        if (product.getBasisType() != null) {
            lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
        }

        //TRADE INFO
        lblTradeDate.setValue(format.format(transaction.getTrxDate()));

        // Coupon dates are filled only for coupon-type instruments; for other types those labels
        // keep their page values. The instrument type itself must be non-null for shortValue.
        if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {

            Date lastCouponDate = transaction.getLastCouponDate();
            lblLastCouponDate.setValue(format.format(lastCouponDate));

            Date nextCouponDate = transaction.getNextCouponDate();
            lblNextCouponDate.setValue(format.format(nextCouponDate));
        }

        // The Calendar only wraps the stored settlement date, so the label shows that date
        // unchanged in the configured date format.
        Calendar settlementDate = Calendar.getInstance();
        settlementDate.setTime(transaction.getTransactionSettlement().getSettlementDate());
        lblSettlementDate.setValue(format.format(settlementDate.getTime()));

        SettlementAccount stlAccount = referenceLookupEngine.getSettlementAccountById(transaction.getTransactionSettlement().getStlAccountId());
        if (stlAccount != null) {
            lblSettlementAccountNo.setValue(stlAccount.getStlAccountNo());
        }

        //ORDER
        lblCustomerPrice.setValue(numberFormatPercentage.format(transaction.getFinalPrice().multiply(BondsConstant.ONE_HUNDREDS)));
        lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
        lblAdministrationFee.setValue(numberFormatDecimal.format(transaction.getAdministrationFee()));
        lblProceedCleanPrice.setValue(numberFormatDecimal.format(transaction.getCleanPrice()));
        lblAccruedInterest.setValue(numberFormatDecimal.format(transaction.getAccruedInterest()));
        lblAccruedDays.setValue(numberFormatInteger.format(transaction.getAccruedDay()));
        lblTotalProceed.setValue(numberFormatDecimal.format(transaction.getSettlementAmount()));

        //NOTES
        lblNote.setValue(transaction.getNote());

        //OTHER
        CounterParty counterParty = fiReferenceLookupEngine.getCounterPartyById(transaction.getCounterPartyId());
        if (counterParty != null) {
            lblCounterParty.setValue(counterParty.getCounterPartyName());
        }

        Custodian custody = referenceLookupEngine.getCustodian(transaction.getCustodyId());
        if (custody != null) {
            lblCustody.setValue(custody.getFullName());
        }

        //TAX
        lblTaxOnCoupon.setValue(numberFormatDecimal.format(transaction.getCouponTax().multiply(BondsConstant.ONE_HUNDREDS)));
        lblCouponTaxAmount.setValue(numberFormatDecimal.format(transaction.getCouponTax().multiply(transaction.getAccruedInterest())));
        lblCapitalGain.setValue(numberFormatDecimal.format(transaction.getCapitalGain()));
        lblTaxCapitalGain.setValue(numberFormatDecimal.format(transaction.getCapitalGainTax().multiply(BondsConstant.ONE_HUNDREDS)));
        lblCapitalGainTaxAmount.setValue(numberFormatDecimal.format(transaction.getCapitalGainTax().multiply(transaction.getCapitalGain())));

        // The three call rows are made visible only when both the call price and the call date are
        // present. Yield to call is then shown times 100 with the coupon format.
        if ((transaction.getCallPrice() != null) && (transaction.getCallDate() != null)) {
            rowYtc.setVisible(true);
            rowCallDate.setVisible(true);
            rowDateToCall.setVisible(true);
            lblYtc.setValue(couponFormat.format(transaction.getYieldToCall().multiply(BondsConstant.ONE_HUNDREDS)));
            lblDateToCall.setValue(numberFormatInteger.format(transaction.getDateToCall()));
            lblCallDate.setValue(format.format(transaction.getCallDate()));
        }
    }

    /**
     * Approval needs no input, so this only hides any earlier error and asks for confirmation with
     * Action set to Approve. The local map named arg hides the inherited arg field inside this
     * method.
     */
    public void onClick$btnApprove(Event event) {

        errCommonError.setVisible(false);

        HashMap<String, Object> arg = new HashMap<>();
        arg.put(Action, Approve);
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
    }

    /**
     * Returns false only when ComponentValidation reports the rejection note empty;
     * errRejectionNoteEmpty is passed to it as the error label for that check.
     */
    public boolean doValidate() {

        boolean flag = true;

        if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
            flag = false;
        }

        return flag;
    }

    /**
     * Reject asks for confirmation only after doValidate passes, so the engine call always
     * receives a non-empty note check result.
     */
    public void onClick$btnReject(Event event) {

        errCommonError.setVisible(false);

        if (doValidate()) {

            Map<String, Object> arg = new HashMap<>();
            arg.put(Action, Reject);
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
        }
    }

    /**
     * Returns to the parent's summary window, which the parent holds alongside this detail window.
     */
    public void onClick$btnBack(Event event) {
        backTo(parent.getWinSummary(), winFIDeviationAuthorizationSellDetail);
    }

    /**
     * Runs after the user confirms. The map must contain an "Action" value, or toString throws; a
     * value other than Approve or Reject does nothing.
     */
    @Override
    protected void confirmDialogDoYes(Map<String, Object> map) {

        String action = map.get(Action).toString();

        if (action.equals(Approve)) {

            Map<String, Object> args = new HashMap<>();
            args.put("zul", parent.getCreateZul());
            args.put("title", CommonFns.getLabel("lbl.fi.transaction.approvenotify"));
            args.put("composer", ResourceHelper.getFiResource("class.FIDeviationAuthorizationSellComposer"));
            args.put("type", CommonFns.getLabel("lbl.fi.deviationauthorization.sell"));

            // Here arg is the composer's inherited argument map, not the dialog map. When AVMData
            // is missing, both branches end silently with no message.
            AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");

            if (avmData != null) {

                try {

                    // authorizeTransaction takes an Order, so the single transaction is wrapped in
                    // a one-element list.
                    Order order = new Order();
                    List<Transaction> transactions = new ArrayList<>();

                    // A fresh copy is deserialized from AVMData; this local hides the transaction
                    // field.
                    Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());

                    transactions.add(transaction);
                    order.setTransactions(transactions);

                    TransactionEngine engine = (TransactionEngine) ContextHelper
                            .getApplicationContext()
                            .getBean("FITransactionEngine");

                    ReturnCode returnCode = engine.authorizeTransaction(TransactionType.CREATE_FI_SELL_TRANSACTION, order);

                    if (!returnCode.isError()) {

                        // The success text gets the command description for the AVM transaction
                        // type, the module name and the booking number. The notification page gets
                        // the parent's create page and the sell composer key as its follow-on
                        // target.
                        args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
                                new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, transaction.getTrxNo()}));
                        navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIDeviationAuthorizationSellDetail);
                    }
                    else {

                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        // The engine's error code is turned into a message with the module name
                        // and the "currencyCode" argument as parameters.
                        errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, arg.get("currencyCode")}));
                    }
                }
                catch (DraritorException e1) {

                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[]{}));
                }
            }
        }
        else if (action.equals(Reject)) {

            Map<String, Object> args = new HashMap<>();
            args.put("zul", parent.getCreateZul());
            args.put("title", CommonFns.getLabel("lbl.fi.transaction.rejectnotify"));
            args.put("composer", ResourceHelper.getFiResource("class.FIDeviationAuthorizationSellComposer"));
            args.put("type", CommonFns.getLabel("lbl.fi.deviationauthorization.sell"));

            AVMApplicationData avmData = (AVMApplicationData) arg.get("AVMData");
            if (avmData != null) {

                // Unlike the approve branch, deserialization here sits outside the try block.
                Transaction transaction = (Transaction) Serialization.deserializedObject(avmData.getSerializedData());

                try {

                    TransactionEngine engine = (TransactionEngine) ContextHelper
                            .getApplicationContext()
                            .getBean("FITransactionEngine");

                    // The rejection note typed by the user is passed with the transaction itself;
                    // no Order wrapper is used for rejection.
                    ReturnCode returnCode = engine.rejectTransaction(
                            TransactionType.CREATE_FI_SELL_TRANSACTION,
                            txtRejectionNote.getValue(),
                            transaction);

                    if (!returnCode.isError()) {

                        args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
                                new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, transaction.getTrxNo()}));
                        navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args, winFIDeviationAuthorizationSellDetail);
                    }
                    else {

                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        // The reject error message takes the module name and the booking number as
                        // parameters.
                        errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(),
                                new Object[]{MODULE_NAME, transaction.getTrxNo()}));
                    }
                }
                catch (DraritorException e1) {

                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[]{}));
                }
            }
        }
    }
}
