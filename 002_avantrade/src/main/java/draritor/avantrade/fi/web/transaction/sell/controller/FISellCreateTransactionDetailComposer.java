/*
 * Drives one sell-transaction detail panel of a fixed-income sell screen. The user picks a held
 * contract, and the panel loads its acquisition data and product terms and looks up today's price,
 * fee rates and coupon rate. It then recomputes proceeds, accrued interest, taxes and yield to
 * call whenever the face value, the price choice or the administration fee changes. doAfterCompose
 * fills the pick lists and reads the price method and tax flag; onSelect$cmbContractNo then runs
 * selectedTransaction, selectedProduct, calculateFee and calculateProductAndFaceValue in that
 * order, and these share their results through the global* fields. validate and getArgs report the
 * entered and computed values, and hypRemove takes the panel out of its FISellCreateComposer.
 */
package draritor.avantrade.fi.web.transaction.sell.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.AccruedCalculationType;
import draritor.avantrade.fi.model.constant.BasisType;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.BookingMethod;
import draritor.avantrade.fi.model.constant.CouponFrequency;
import draritor.avantrade.fi.model.constant.FeeType;
import draritor.avantrade.fi.model.constant.InstrumentType;
import draritor.avantrade.fi.model.constant.PriceMethod;
import draritor.avantrade.fi.model.constant.SellType;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.FeeTierExt;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.TransactionEngine;
import draritor.avantrade.fi.model.util.CalculationUtil;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.util.CacheHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * One instance backs one detail window, and the global* fields carry the working state of the
 * selected contract between ZK events. Prices in those fields are unscaled, while labels, radios
 * and the override box show them multiplied by BondsConstant.ONE_HUNDREDS, so every crossing
 * between the two multiplies or divides by that constant.
 */
public class FISellCreateTransactionDetailComposer extends GenericForwardComposer {

    private static final long serialVersionUID = 5130911009990681673L;

    private static final Logger log = LogManager.getLogger(FISellCreateTransactionDetailComposer.class);

    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

    private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";

    /**
     * Pattern for the coupon rate label and the yield to call; getArgs parses lblYtc back with
     * this same format, so a pattern change must still round-trip.
     */
    private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));

    /**
     * Integer, nominal and percent patterns are shared by all instances; getArgs parses label text
     * back with the same format that wrote it, so each pattern must read back what it writes.
     */
    private static final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));

    private static final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

    private static final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));

    /**
     * Display format for every date label; kept per instance because SimpleDateFormat holds
     * mutable parsing state.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

    /**
     * Coupon-tax flag read by getFITaxFlag from the system parameter cache; calculateTaxOnInterest
     * passes true to CalculationUtil only when it equals BooleanStatus.Yes.
     */
    private Short considerRealizeGainFlag = BooleanStatus.No.getCode();

    /**
     * Scale factor used for the acquisition price label and the coupon tax rate label; it is the
     * same constant the rest of the class calls ONE_HUNDREDS.
     */
    private static final BigDecimal multiply = BondsConstant.ONE_HUNDREDS;

    /**
     * Face value held by the selected contract, set in onSelect$cmbContractNo; validate rejects
     * any entered face value above it.
     */
    private BigDecimal availableFaceValue = BigDecimal.ZERO;

    /**
     * Today's date without time, fixed when the composer is created; getCouponRate and the coupon
     * yield-to-call calculation use it, so a panel left open past midnight keeps using its
     * creation day.
     */
    private Date trxDate = DateUtil.getDateOnly(new Date());

    /**
     * Upper bound for face value and administration fee: twenty integer digits and two decimals.
     */
    private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.99");

    /**
     * Upper bound for an overridden price, in the scale shown in dcbOverridePrice, not the
     * unscaled price.
     */
    private static final BigDecimal MAX_PRICE = new BigDecimal("999");

    private Window winTransactionDetail;

    private Label errSecurityPriceNotAvailable;

    private Label errCouponNotAvailable;

    private Listbox cmbContractNo;

    private Label lblSecurityId;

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

    private Listbox cmbSettlementAccount;

    private Listbox cmbCustody;

    private Listbox cmbCounterParty;

    private Decimalbox txtFaceValue;

    private Decimalbox txtAdministrationFee;

    private Row rowYtc;

    private Row rowDateToCall;

    private Row rowCallDate;

    private Label lblCallDate;

    private Label lblYtc;

    private Label lblDateToCall;

    private Radiogroup rgrPrice;

    private Radio rdoNormalPrice;

    private Label errPriceEmpty;

    private Label errPriceMaxLimit;

    private Decimalbox dcbOverridePrice;

    private Label lblProceed;

    private Label lblAccruedInterest;

    private Label lblAccruedDays;

    private Label lblTaxOnCoupon;

    private Label lblCouponTaxAmount;

    private Label lblCapitalGain;

    private Label lblTaxCapitalGain;

    private Label lblCapitalGainTaxAmount;

    private Label lblTotalProceed;

    private Label errFaceValue;

    private Label errFaceValueMaxLimit;

    private Label errFaceValueNegative;

    private Label errPriceNegative;
    
    private Label errContractNo;
    
    private Label errSettlementAccount;
    
    private Label errAssetTransfer;

    /**
     * Unscaled price used by every calculation; set from the price lookup, the put option price,
     * calculateFee or the price radios, whichever ran last.
     */
    private BigDecimal globalSellPrice = BigDecimal.ZERO;

    /**
     * Coupon tax rate from getProductCouponFee; a null lookup result is turned into zero in
     * calculateFee.
     */
    private BigDecimal globalCouponFee = BigDecimal.ZERO;

    /**
     * Capital gain tax rate taken from the CAP_GAIN fee tier at the entered face value.
     */
    private BigDecimal globalCapGainFee = BigDecimal.ZERO;

    /**
     * Unscaled final price of the contract being sold, the cost side of calculateCapitalGain; zero
     * when no contract is chosen.
     */
    private BigDecimal globalBuyPrice = BigDecimal.ZERO;

    /**
     * Selling fee rate from the fee tier; it is zero when no tier is found.
     */
    private BigDecimal globalFeeRate = BigDecimal.ZERO;

    /**
     * Product of the selected contract; while it is null, calculateFee does nothing and
     * calculateProductAndFaceValue clears its labels.
     */
    private Product globalProduct;

    /**
     * Rewritten on every getSettlementDate call and read by the put-option check,
     * calculateAccruedInterest and the yield-to-call step.
     */
    private Date globalSettlementDate;

    /**
     * Coupon dates bounding the current period; accrued days run from the last one to settlement
     * and the tenor from the last to the next.
     */
    private Date globalNextCouponDate;

    private Date globalLastCouponDate;

    private Date globalMaturityDate;

    private BigDecimal globalCouponRate;

    /**
     * Put option price and date, set only while the settlement date is on or before the put option
     * date; otherwise cleared.
     */
    private BigDecimal globalCallPrice;

    private Date globalCallDate;

    /**
     * Text of the selling fee structure id found by calculateFee, empty when no tier matched;
     * getArgs sends it only when non-empty.
     */
    private Label lblFeeStructureId;

    private Textbox txtNote;

    private Label errAdministrationFeeEmpty;

    private Label errAdministrationFeeNegative;

    private Label errAdministrationFeeMaxLimit;

    private Label lblSellingFee;

    private Row rowSellingFee;

    /**
     * Code from the FI_SELL_PRICE_METHOD parameter: INCLUDE_FEE takes the selling fee out of the
     * price, EXCLUDE_FEE keeps the price and adds fee rate times face value to the fee amount.
     */
    private short priceMethod;

    private BigDecimal globalPrice = BigDecimal.ZERO;

    /**
     * Unscaled quoted price before any selling fee; set by getSellPrice or to the put option
     * price, and the base from which calculateFee derives globalSellPrice.
     */
    private BigDecimal globalNormalPrice = BigDecimal.ZERO;

    /**
     * Booking window time chosen in selectedProduct for dealership products and sent to the caller
     * as windowTime.
     */
    private Date globalWindowTime;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // Stores this composer on its own window only, not its children, so code holding the
        // window can reach validate and getArgs.
        comp.setAttribute("controller", this, false);

        winTransactionDetail = (Window) comp;
        // Formats and limit messages are set before any data is loaded, and initPriceMethod must
        // run before a contract can be chosen because calculateFee and getArgs branch on
        // priceMethod.
        initControl();
        initPriceMethod();

        // The arg map must hold "investmentAccountExt" for this call and "customer" and
        // "lblInvestmentAccountCurrency" for the settlement accounts; a missing customer stops
        // composition.
        renderContractNo(cmbContractNo);

        //---render settlement account
        Customer customer = (Customer) arg.get("customer");
        UUID customerId = customer.getCustomerId();
        String currencyCode = (String) arg.get("lblInvestmentAccountCurrency");
        renderSettlementAccount(cmbSettlementAccount, customerId, currencyCode);

        //---render custody
        getLookupCustody();

        //---render counter party
        getLookupCounterParty();

        //---get tax flag
        getFITaxFlag();
    }

    /**
     * Reads the price method from the system parameters and shows the selling fee row only for
     * EXCLUDE_FEE. On any failure the error is logged, priceMethod keeps its default of 0 and the
     * row keeps the visibility the page gave it; an unknown code also leaves the row as it is.
     */
    private void initPriceMethod() {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");

        try {
            SysParam sys = refEngine.getSysParamById(SysParamId.FI_SELL_PRICE_METHOD);
            priceMethod = Short.valueOf(sys.getParamValue());
            if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
                rowSellingFee.setVisible(true);
            } else if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
                rowSellingFee.setVisible(false);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    private void getFITaxFlag() {
        // Requires the FI_COUPON_INTEREST_TAX entry to be in the cache; its text is parsed as a
        // Short.
        considerRealizeGainFlag = Short.valueOf(CacheHelper.getObjectInCache(CacheHelper.SYS_PARAM, SysParamId.FI_COUPON_INTEREST_TAX.getId()).toString());
    }

    /**
     * Appends one item per settlement account in the given currency, labelled with the account
     * number and holding its id; a null or empty result adds nothing. getArgs and validate treat
     * index 0 as no choice.
     */
    private void renderSettlementAccount(Listbox listbox, UUID customerId, String currencyCode) throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        List<SettlementAccount> settlementAccounts = refEngine.listStlAccountByCurrency(customerId, currencyCode);
        if (settlementAccounts != null && settlementAccounts.size() > 0) {
            for (SettlementAccount settlementAccount : settlementAccounts) {
                log.debug("settlementAccounts : " + settlementAccount.getStlAccountNo());
                Listitem listitem = new Listitem();
                listitem.setLabel(settlementAccount.getStlAccountNo());
                listitem.setValue(settlementAccount.getStlAccountId());
                listitem.setParent(listbox);
            }
        }
    }

    /**
     * Sets input patterns and prefills the limit messages with their bounds; validate later
     * rewrites errFaceValueMaxLimit because that one label serves two different limits.
     */
    private void initControl() {
        txtFaceValue.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
        dcbOverridePrice.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
        txtAdministrationFee.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
        errFaceValueMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{
            MAX_AMOUNT_UNIT
        }));
        errPriceMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{
            MAX_PRICE
        }));
        errAdministrationFeeMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{
            MAX_AMOUNT_UNIT
        }));
    }

    /**
     * Appends every custodian to cmbCustody, with the custodian id as value and the full name as
     * label.
     */
    private void getLookupCustody() throws DraritorException {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");

        List<Custodian> custodians = refEngine.getCustodians();
        for (Custodian custodian : custodians) {
            Listitem listitem = new Listitem();
            listitem.setValue(custodian.getCustodyId());
            listitem.setLabel(custodian.getFullName());
            listitem.setParent(cmbCustody);
        }
    }

    /**
     * Appends every counterparty to cmbCounterParty, with its id as value and its name as label.
     */
    private void getLookupCounterParty() throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("FIReferenceLookupEngine");

        List<CounterParty> counterParties = fiReferenceLookupEngine.listCounterParty();
        for (CounterParty counterParty : counterParties) {
            Listitem listitem = new Listitem();
            listitem.setValue(counterParty.getCounterPartyId());
            listitem.setLabel(counterParty.getCounterPartyName());
            listitem.setParent(cmbCounterParty);
        }
    }

    /**
     * Collects this panel's inputs and computed values into a map keyed mostly by component id;
     * keys ending in "Value" carry the id or Date behind a displayed label. Pick lists add their
     * keys only when an item past index 0 with a value is chosen, so callers must allow those keys
     * to be absent.
     */
    public Map<String, Object> getArgs() {
        Map<String, Object> args = new HashMap<>();

        // Index 0 counts as no contract, so no contract keys are added for it.
        if (cmbContractNo.getSelectedItem() != null && cmbContractNo.getSelectedIndex() > 0) {
            args.put("cmbContractNo", cmbContractNo.getSelectedItem().getLabel());
            args.put("cmbContractNoValue", cmbContractNo.getSelectedItem().getValue());
        }
        args.put("lblSecurityId", lblSecurityId.getValue());
        args.put("lblSecurityCode", lblSecurityCode.getValue());
        args.put("lblSecurityName", lblSecurityName.getValue());
        args.put("lblCurrency", lblCurrency.getValue());
        args.put("lblIssuedDate", lblIssuedDate.getValue());
        args.put("lblMaturityDate", lblMaturityDate.getValue());
        args.put("lblMaturityDateValue", globalMaturityDate);
        args.put("lblLastCouponDate", lblLastCouponDate.getValue());
        args.put("lblLastCouponDateValue", globalLastCouponDate);
        args.put("lblNextCouponDate", lblNextCouponDate.getValue());
        args.put("lblNextCouponDateValue", globalNextCouponDate);
        args.put("lblCouponRate", lblCouponRate.getValue());
        args.put("lblCouponRateValue", globalCouponRate);
        args.put("lblBasisType", lblBasisType.getValue());
        args.put("lblAcquisitionDate", lblAcquisitionDate.getValue());
        args.put("lblAcquisitionPrice", lblAcquisitionPrice.getValue());
        args.put("lblTradeDate", lblTradeDate.getValue());
        args.put("lblSettlementDate", lblSettlementDate.getValue());
        args.put("lblSettlementDateValue", globalSettlementDate);

        if (cmbSettlementAccount.getSelectedItem() != null
                && cmbSettlementAccount.getSelectedItem().getValue() != null
                && cmbSettlementAccount.getSelectedIndex() > 0) {
            args.put("cmbSettlementAccount", cmbSettlementAccount.getSelectedItem().getLabel());
            args.put("cmbSettlementAccountValue", cmbSettlementAccount.getSelectedItem().getValue());
        }

        if (txtFaceValue.getValue() != null) {
            args.put("txtFaceValue", txtFaceValue.getValue());
        }

        if (cmbCounterParty.getSelectedItem() != null
                && cmbCounterParty.getSelectedItem().getValue() != null
                && cmbCounterParty.getSelectedIndex() > 0) {
            args.put("cmbCounterParty", cmbCounterParty.getSelectedItem().getLabel());
            args.put("cmbCounterPartyValue", cmbCounterParty.getSelectedItem().getValue());
        }

        if (cmbCustody.getSelectedItem() != null
                && cmbCustody.getSelectedItem().getValue() != null
                && cmbCustody.getSelectedIndex() > 0) {
            args.put("cmbCustody", cmbCustody.getSelectedItem().getLabel());
            args.put("cmbCustodyValue", cmbCustody.getSelectedItem().getValue());
        }

        // Numeric labels are parsed back from their display text. If any parse fails, the
        // ParseException is logged and the rest of this block is skipped, while the keys after the
        // block are still added.
        try {
            // With the normal radio, lblPrice comes from the radio value, which calculateFee set
            // to the sell price in display scale. An override counts only when it differs
            // numerically from that value; 98.5 against 98.50 is not an override because compareTo
            // ignores scale.
            if (rdoNormalPrice.isChecked()) {
                args.put("lblPrice", numberFormatPercentage.parse(rdoNormalPrice.getValue()));
                args.put("isOverride", false);
            } else {
                args.put("lblPrice", dcbOverridePrice.getValue());
                if (dcbOverridePrice.getValue().compareTo(new BigDecimal(rdoNormalPrice.getValue())) != 0) {
                    args.put("isOverride", true);
                } else {
                    args.put("isOverride", false);
                }
            }
            // Under INCLUDE_FEE the fee is already inside the price, so lblSellingFee is zero; an
            // unknown price method leaves the key out.
            args.put("priceMethod", priceMethod);
            if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
                args.put("lblSellingFee", BondsConstant.ZERO);
            } else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
                args.put("lblSellingFee", globalFeeRate);
            }

            args.put("lblProceed", numberFormatDecimal.parse(lblProceed.getValue()));
            args.put("lblAccruedInterest", numberFormatDecimal.parse(lblAccruedInterest.getValue()));
            args.put("lblAccruedDays", numberFormatInteger.parse(lblAccruedDays.getValue()));
            args.put("lblTaxOnCoupon", numberFormatPercentage.parse(lblTaxOnCoupon.getValue()));
            args.put("lblCouponTaxAmount", numberFormatDecimal.parse(lblCouponTaxAmount.getValue()));
            args.put("lblCapitalGain", numberFormatDecimal.parse(lblCapitalGain.getValue()));
            args.put("lblTaxCapitalGain", numberFormatDecimal.parse(lblTaxCapitalGain.getValue()));
            args.put("lblCapitalGainTaxAmount", numberFormatDecimal.parse(lblCapitalGainTaxAmount.getValue()));
            args.put("lblTotalProceed", numberFormatDecimal.parse(lblTotalProceed.getValue()));

            // Call data is sent only while the yield-to-call row is shown, that is, when the
            // product has a put option whose date is not before settlement.
            if (rowYtc.isVisible()) {
                args.put("lblDateToCall", numberFormatInteger.parse(lblDateToCall.getValue()));
                args.put("callDate", globalCallDate);
                args.put("callPrice", globalCallPrice);
                args.put("lblCallDate", lblCallDate.getValue());
                args.put("lblCallDateValue", globalCallDate);
                args.put("lblYtc", couponFormat.parse(lblYtc.getValue()));
            }
        } catch (ParseException e) {
            log.error(e.getMessage(), e);
        }

        if (lblFeeStructureId.getValue().length() > 0) {
            args.put("feeStructureId", lblFeeStructureId.getValue());
        }
        
        BigDecimal localSellPrice = globalSellPrice;
        if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
            // nothing to do, price will be same as globalSellPrice
        } else if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()){
            // nothing to do, calculateFee already took the selling fee out of globalSellPrice
        }

        args.put("normalPrice", globalNormalPrice);
        // Under both methods the final price is the sell price shown; under INCLUDE_FEE that is
        // already the quoted price less the fee rate, e.g. 0.99 − 0.005 = 0.985.
        args.put("finalPrice", localSellPrice);
        args.put("originalFeeRate", globalFeeRate);
        // Difference between the quoted and the used price, unscaled. After calculateFee with the
        // normal radio it equals the fee rate under INCLUDE_FEE and zero under EXCLUDE_FEE; an
        // override of 97 against a normal 0.99 gives 0.99 − 0.97 = 0.02 if ONE_HUNDREDS is 100.
        args.put("newFeeRate", globalNormalPrice.subtract(globalSellPrice));
        
        args.put("txtAdministrationFee", txtAdministrationFee.getValue());
        args.put("couponFee", globalCouponFee);
        args.put("capitalGainFee", globalCapGainFee);
        args.put("product", globalProduct);
        args.put("txtNote", txtNote.getValue());
        // Reads the product's currency, so getArgs needs a contract to have been selected first.
        args.put("trxCurrency", globalProduct.getCurrency());
        args.put("windowTime", globalWindowTime); // booking time per product

        return args;
    }

    /**
     * Runs every section even after a failure so that all errors show at once, and returns false
     * if any check failed. Within one field the checks stop at the first failure, and each section
     * first hides its own error labels so messages from an earlier run do not linger.
     */
    public boolean validate() {
        boolean check = true;
        if (ComponentValidation.isEmptyCombobox(cmbContractNo, errContractNo)) {
            check = false;
        }
        
        if (ComponentValidation.isEmptyCombobox(cmbSettlementAccount, errSettlementAccount)) {
            check = false;
        }
        
        errFaceValue.setVisible(false);
        errFaceValueNegative.setVisible(false);
        errFaceValueMaxLimit.setVisible(false);
        if (ComponentValidation.isEmptyDecimalbox(txtFaceValue, errFaceValue)) {
            check = false;
        } else if (ComponentValidation.isInvalidMinNumber(txtFaceValue, BigDecimal.ONE, errFaceValueNegative)) {
            check = false;
        } else if (ComponentValidation.isInvalidMaxNumber(txtFaceValue, MAX_AMOUNT_UNIT, errFaceValueMaxLimit)) {
            check = false;
            // The shared label may still hold the holding limit from an earlier run, so the
            // absolute bound is written back into it.
            errFaceValueMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{
                MAX_AMOUNT_UNIT
            }));
        } else if (ComponentValidation.isInvalidMaxNumber(txtFaceValue, availableFaceValue, errFaceValueMaxLimit)) {
            check = false;
            errFaceValueMaxLimit.setValue(CommonFns.getLabel("msg.common.fieldmaxlimitexceeded", new Object[]{
                availableFaceValue
            }));
        }

        errPriceEmpty.setVisible(false);
        errPriceNegative.setVisible(false);
        errPriceMaxLimit.setVisible(false);
        // The price is checked only when the second radio, the override, is selected; it must lie
        // between 1 and MAX_PRICE in display scale.
        if (rgrPrice.getSelectedIndex() == 1) {
            if (ComponentValidation.isEmptyDecimalbox(dcbOverridePrice, errPriceEmpty)) {
                check = false;
            } else if (ComponentValidation.isInvalidMinNumber(dcbOverridePrice, BigDecimal.ONE, errPriceNegative)) {
                check = false;
            } else if (ComponentValidation.isInvalidMaxNumber(dcbOverridePrice, MAX_PRICE, errPriceMaxLimit)) {
                check = false;
            }
        }

        errAdministrationFeeEmpty.setVisible(false);
        errAdministrationFeeNegative.setVisible(false);
        errAdministrationFeeMaxLimit.setVisible(false);
        // Administration fee is required; zero is allowed, and the bound is MAX_AMOUNT_UNIT.
        if (ComponentValidation.isEmptyDecimalbox(txtAdministrationFee, errAdministrationFeeEmpty)) {
            check = false;
        } else if (ComponentValidation.isInvalidMinNumber(txtAdministrationFee, BigDecimal.ZERO, errAdministrationFeeNegative)) {
            check = false;
        } else if (ComponentValidation.isInvalidMaxNumber(txtAdministrationFee, MAX_AMOUNT_UNIT, errAdministrationFeeMaxLimit)) {
            check = false;
        }
        return check;
    }

    /**
     * Finds the parent composer stored as "controller" on the parent's space owner and drops this
     * window from its detail list before detaching it, so the panel is no longer collected by that
     * composer.
     */
    public void onClick$hypRemove() {
        Component parent = (Component) winTransactionDetail.getParent().getSpaceOwner();
        FISellCreateComposer composer = (FISellCreateComposer) parent.getAttribute("controller");
        composer.getTransactionDetails().remove(winTransactionDetail);
        winTransactionDetail.setParent(null);
    }

    /**
     * With a transaction, shows its acquisition date and price; with null, clears the computed
     * labels, re-enables the face value box and zeroes globalBuyPrice. The trade date label is set
     * to today in both cases.
     */
    private void selectedTransaction(Transaction transaction) {
        if (transaction != null) {
            if (transaction.getTrxDate() != null) {
                lblAcquisitionDate.setValue(sdf.format(transaction.getTrxDate()));
            }
            if (transaction.getFinalPrice() != null) {
                // The label shows the final price scaled, while globalBuyPrice keeps it unscaled
                // for calculateCapitalGain; when the price is missing, globalBuyPrice keeps the
                // zero that onSelect$cmbContractNo has just set.
                lblAcquisitionPrice.setValue(numberFormatDecimal.format(transaction.getFinalPrice().multiply(multiply)));
                globalBuyPrice = transaction.getFinalPrice();
            } else {
                lblAcquisitionPrice.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
            }
        } else {
            txtFaceValue.setDisabled(false);
            lblAcquisitionDate.setValue(null);
            lblAcquisitionPrice.setValue(null);
            lblProceed.setValue(null);
            lblAccruedInterest.setValue(null);
            lblAccruedDays.setValue(null);
            lblTaxOnCoupon.setValue(null);
            lblCouponTaxAmount.setValue(null);
            lblCapitalGain.setValue(null);
            lblCapitalGainTaxAmount.setValue(null);
            lblTotalProceed.setValue(null);
            globalBuyPrice = BigDecimal.ZERO;
        }
        
        lblTradeDate.setValue(sdf.format(new Date()));
    }

    /**
     * Loads the product terms into labels and global fields, fetches today's price and sets up the
     * price radios; null clears all of this. Dealership products then also pick a booking window.
     */
    private void selectedProduct(Product product) throws DraritorException {
        globalProduct = product;
        if (globalProduct != null) {
            lblSecurityId.setValue(product.getProductId().toString());
            lblSecurityCode.setValue(product.getProductCode());
            lblSecurityName.setValue(product.getProductName());
            Currency currency = getCurrency(product.getCurrency());
            if (currency != null) {
                lblCurrency.setValue(currency.getCurrencyName());
            }

            if (product.getIssuedDate() != null) {
                lblIssuedDate.setValue(sdf.format(product.getIssuedDate()));
            }

            if (product.getMaturityDate() != null) {
                lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
            }

            if (product.getMaturityDate() != null) {
                globalMaturityDate = product.getMaturityDate();
            }

            if (product.getCouponRate() != null) {
                // The rate is shown scaled; globalCouponRate keeps it unscaled for the
                // yield-to-call step.
                lblCouponRate.setValue(couponFormat.format(product.getCouponRate().multiply(BondsConstant.ONE_HUNDREDS)));
                globalCouponRate = product.getCouponRate();
                if(globalCouponRate == null){
                    globalCouponRate = BigDecimal.ZERO;
                }
            }

            if (product.getBasisType() != null) {
                lblBasisType.setValue(BasisType.fromInt(product.getBasisType().shortValue()).getValue());
            }

            // Runs before the coupon date lookups, which take the settlement date, and also sets
            // globalSettlementDate, which the put-option check below reads.
            Date settlementDate = getSettlementDate(product.getSettlementPeriod(), product.getProductType());
            if (product.getSettlementPeriod() != null) {
                lblSettlementDate.setValue(sdf.format(settlementDate));
            }

            Date lastCouponDate = getProductLastCouponDate(product.getProductId(), settlementDate);
            if (lastCouponDate != null) {
                lblLastCouponDate.setValue(sdf.format(lastCouponDate));
                globalLastCouponDate = lastCouponDate;
            } else if (product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode() && product.getIssuedDate() != null) {
                lblLastCouponDate.setValue(sdf.format(product.getIssuedDate()));
                globalLastCouponDate = product.getIssuedDate();
            }

            Date nextCouponDate = getProductNextCouponDate(product.getProductId(), settlementDate);
            if (nextCouponDate != null) {
                lblNextCouponDate.setValue(sdf.format(nextCouponDate));
                globalNextCouponDate = nextCouponDate;
            }

            //---get and set latest price
            Price price = getPrice(product.getProductId(), DateUtil.getDateOnly(new Date()));
            if (price != null) {
                dcbOverridePrice.setValue(getSellPriceToString(price));
                globalPrice = price.getSellPrice();
                globalSellPrice = price.getSellPrice();
            }

            // When settlement falls on or before the put option date, the put option price
            // replaces both the quoted and the used price and the call rows are shown; settlement
            // on the 10th with a put date on the 12th shows them, settlement on the 13th hides
            // them.
            if (globalProduct.getPutOptionFlag().shortValue() == BooleanStatus.Yes.getCode()) {
                // if currSettlementDate <= putoptionDate
                if (globalSettlementDate.compareTo(product.getPutOptionDate()) <= 0) {
                    rowYtc.setVisible(true);
                    rowDateToCall.setVisible(true);
                    rowCallDate.setVisible(true);
                    globalCallDate = product.getPutOptionDate();
                    globalCallPrice = product.getPutOptionPrice();
                    
                    globalSellPrice = product.getPutOptionPrice();
                    globalNormalPrice = product.getPutOptionPrice();
                } else {
                    rowYtc.setVisible(false);
                    rowDateToCall.setVisible(false);
                    rowCallDate.setVisible(false);
                    globalCallDate = null;
                    globalCallPrice = null;
                }
            } else {
                rowYtc.setVisible(false);
                rowDateToCall.setVisible(false);
                globalCallDate = null;
                globalCallPrice = null;
            }

            // The radio and override box show the normal price in display scale; calculateFee, run
            // after this in onSelect$cmbContractNo, replaces them with the fee-adjusted price.
            rdoNormalPrice.setLabel(numberFormatPercentage.format(globalNormalPrice.multiply(BondsConstant.ONE_HUNDREDS)));
            rdoNormalPrice.setValue(globalNormalPrice.multiply(BondsConstant.ONE_HUNDREDS).toString());
            rdoNormalPrice.setSelected(true);
            dcbOverridePrice.setValue(globalNormalPrice.multiply(BondsConstant.ONE_HUNDREDS).toString());
        } else {
            lblSecurityId.setValue(null);
            lblSecurityCode.setValue(null);
            lblSecurityName.setValue(null);
            lblCurrency.setValue(null);
            lblIssuedDate.setValue(null);
            lblMaturityDate.setValue(null);
            lblLastCouponDate.setValue(null);
            globalLastCouponDate = null;
            lblNextCouponDate.setValue(null);
            globalNextCouponDate = null;
            lblCouponRate.setValue(null);
            globalCouponRate = BigDecimal.ZERO;
            lblBasisType.setValue(null);
            lblSettlementDate.setValue(null);
            dcbOverridePrice.setValue(BigDecimal.ZERO);
            globalPrice = BigDecimal.ZERO;
            globalSellPrice = BigDecimal.ZERO;
            rowYtc.setVisible(false);
            rowDateToCall.setVisible(false);
            globalCallDate = null;
            globalCallPrice = BigDecimal.ZERO;
            rdoNormalPrice.setLabel(null);
            rdoNormalPrice.setValue(null);
            rdoNormalPrice.setSelected(true);
            dcbOverridePrice.setValue(BigDecimal.ZERO);
        }
        
        //---get product advance window period
        if (product == null || product.getBookingMethod().shortValue() != BookingMethod.DEALERSHIP.getCode()) {
            return;
        }

        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                .getApplicationContext().getBean("FITransactionEngine");

        List<BookingWindow> listOfBookingWindow = transactionEngine.selectBookingWindowByProductId(product.getProductId());
        int sizeOfListOfBookingWindow = listOfBookingWindow.size();

        // Takes the first window, in list order, for which DateUtil.isAfterTime holds for the
        // current time; when none matches, globalWindowTime is left unchanged.
        if (sizeOfListOfBookingWindow > 0) {
            Date transactionTime = new Date();

            for (int i = 0; i < sizeOfListOfBookingWindow; i++) {
                if (DateUtil.isAfterTime(transactionTime, listOfBookingWindow.get(i).getWindowTime())) {
                    globalWindowTime = listOfBookingWindow.get(i).getWindowTime();
                    break;
                }
            }
        }
    }

    /**
     * Returns the currency for a code, or null for a null code or a failed lookup; selectedProduct
     * then leaves lblCurrency empty.
     */
    private Currency getCurrency(String currencyCode) {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");

        Currency currency = null;
        try {
            if (currencyCode != null) {
                currency = refEngine.getCurrencyByCode(currencyCode);
            }
        } catch (DraritorException e) {
            log.error(e);
        }

        log.debug("currency : " + currency);
        return currency;
    }

    /**
     * Last coupon date relative to the settlement date; lookup errors are logged and give null,
     * which selectedProduct treats as no earlier coupon.
     */
    private Date getProductLastCouponDate(UUID productId, Date settlementDate) {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("FIReferenceLookupEngine");

        Date date = null;
        try {
            date = fiReferenceLookupEngine.getProductLastCouponDate(productId, settlementDate);
        } catch (Exception e) {
            log.error(e);
        }

        log.debug("getProductLastCouponDate : " + date);
        return date;
    }

    /**
     * Unlike the last coupon lookup, errors from this lookup propagate to the caller.
     */
    private Date getProductNextCouponDate(UUID productId, Date settlementDate) throws DraritorException {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("FIReferenceLookupEngine");

        Date date = fiReferenceLookupEngine.getProductNextCouponDate(productId, settlementDate);
        log.debug("getProductNextCouponDate : " + date);
        return date;
    }

    /**
     * Counts settlementPeriod non-holiday days forward from today; if that day is a holiday for
     * the product type, it moves to the next business day. With weekends as holidays, on a Friday
     * with period 2, Monday counts as 1 and Tuesday as 2; period 0 gives today. The result is also
     * stored in globalSettlementDate.
     */
    private Date getSettlementDate(Integer settlementPeriod, UUID productTypeId) throws DraritorException {
        BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");

        Calendar cal = Calendar.getInstance();
        cal.setTime(DateUtil.getDateOnly(new Date()));

        // The counter advances only on non-holiday days, so holidays lengthen the walk without
        // using up the period.
        for (int i = 0; i < settlementPeriod; ) {
            cal.add(Calendar.DATE, 1);
            if (!businessUtil.isHoliday(cal.getTime())) {
                i++;
            }
        }

        globalSettlementDate = cal.getTime();

        if (businessUtil.isHoliday(globalSettlementDate, productTypeId)) {
            globalSettlementDate = businessUtil.getNextBusinessDay(globalSettlementDate);
        }

        return globalSettlementDate;
    }

    /**
     * Returns today's price for the product; a null id or a lookup error gives null.
     */
    private Price getPrice(UUID productId, Date priceDate) {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("FIReferenceLookupEngine");

        Price price = null;
        try {
            if (productId != null) {
                price = fiReferenceLookupEngine.getPriceByProductIdAndDate(productId, priceDate);
            }
        } catch (Exception e) {
            log.error(e);
        }

        log.debug("price : " + productId + ", " + price);
        return price;
    }
    
    /**
     * Returns the transaction for the id; a null id or an error gives null, and
     * onSelect$cmbContractNo then shows nothing.
     */
    private Transaction getTransactionById(UUID transactionId) {
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                .getApplicationContext().getBean("FITransactionEngine");

        Transaction transaction = null;
        try {
            if (transactionId != null) {
                transaction = transactionEngine.getTransactionById(transactionId);
            }
        } catch (Exception e) {
            log.error(e);
        }
        
        return transaction;
    }
    
    /**
     * Returns the product for the id; a null id or an error gives null.
     */
    private Product getProductById(UUID productId) {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("FIReferenceLookupEngine");

        Product product = null;
        try {
            if (productId != null) {
                product = fiReferenceLookupEngine.getProductById(productId);
            }
        } catch (Exception e) {
            log.error(e);
        }
        
        return product;
    }

    /**
     * Lists the contracts sellable today for the investment account. A contract whose product has
     * been asset-transferred is still listed, but disabled, and it makes errAssetTransfer visible.
     * A DraritorException from that check ends the loop, so later contracts are not listed.
     */
    private void renderContractNo(Listbox listbox) throws DraritorException {
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                .getApplicationContext().getBean("FITransactionEngine");
        InvestmentAccountExt investmentAccount = (InvestmentAccountExt) arg.get("investmentAccountExt");
        
        List<Transaction> transactionList = null;
        // Sellable contracts are listed as of today's date without time.
        transactionList = transactionEngine.getAllTransactionListForSell(investmentAccount.getInvAccountId(), DateUtil.getDateOnly(new Date()));
        if (transactionList != null && transactionList.size() > 0) {
            try {
                for(Transaction transaction : transactionList){
                    Listitem listitem = new Listitem();
                    listitem.setLabel(transaction.getContractNo());
                    listitem.setValue(transaction.getTrxId());
                    if (transactionEngine.isAssetTransfered(investmentAccount.getInvAccountId(), transaction.getProductId())) {
                        listitem.setDisabled(true);
                        errAssetTransfer.setVisible(true);
                    }
                    listitem.setParent(listbox);
                }
            } catch (DraritorException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * True only when today's price exists and carries a sell price; onSelect$cmbContractNo rejects
     * the contract otherwise.
     */
    private boolean validateSecurityPrice(UUID productId) {
        Price price = getPrice(productId, DateUtil.getDateOnly(new Date()));
        if (price != null && price.getSellPrice() != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Coupon rate for trxDate; a lookup failure gives null, which onSelect$cmbContractNo reports
     * as a missing coupon rate.
     */
    private BigDecimal getCouponRate(UUID productId) {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("FIReferenceLookupEngine");

        BigDecimal rate = null;
        try {
            rate = fiReferenceLookupEngine.getCouponByProductIdAndDate(productId, trxDate);
        } catch (DraritorException ex) {
            log.error(ex.getMessage(), ex);
        }

        return rate;
    }

    /**
     * Every selection first resets product, labels, errors and fee structure and zeroes the face
     * value, so a failed lookup leaves nothing from the previously chosen contract.
     */
    public void onSelect$cmbContractNo() throws DraritorException {
        selectedTransaction(null);
        selectedProduct(null);
        errSecurityPriceNotAvailable.setVisible(false);
        errCouponNotAvailable.setVisible(false);
        lblFeeStructureId.setValue(null);
        txtFaceValue.setValue(BigDecimal.ZERO);
        if (cmbContractNo.getSelectedItem() != null && cmbContractNo.getSelectedIndex() > 0) {
            UUID transactionId = (UUID) cmbContractNo.getSelectedItem().getValue();
            Transaction transaction = getTransactionById(transactionId);
            
            if (transaction != null) {
                Product product = getProductById(transaction.getProductId());
                // Without today's sell price the contract is cleared and an error naming the
                // product code is shown.
                if (!validateSecurityPrice(transaction.getProductId())) {
                    clearSelectedTransaction(transaction);
                    clearProductInfo(product);
                    errSecurityPriceNotAvailable.setVisible(true);
                    errSecurityPriceNotAvailable.setValue(CommonFns.getLabel("msg.fi.selltransaction.create.emptysecurityprice", new Object[]{
                        product.getProductCode()
                    }));
                    return;
                } else {
                    selectedTransaction(transaction);
                    if (product != null) {
                        selectedProduct(product);
                        // The face value is prefilled with the whole holding; SellType.ALL locks
                        // the box so the entire position is sold.
                        availableFaceValue = transaction.getFaceValue();
                        txtFaceValue.setValue(transaction.getFaceValue());
                        if (product.getSellType().shortValue() ==  SellType.ALL.getCode()){
                            txtFaceValue.setDisabled(true);
                            calculateFee();
                        } else {
                            txtFaceValue.setDisabled(false);
                        }
                        // calculateFee must come first: it sets the fee rate, the coupon and
                        // capital gain tax rates and globalSellPrice that the totals use.
                        calculateFee();
                        calculateProductAndFaceValue();
                    }
                }
                
                log.info("product : " + product);
                log.info("errCouponNotAvailable : " + errCouponNotAvailable.isVisible());
                // For coupon instruments the rate for trxDate replaces the product's stored rate
                // and the whole selection is run again, so labels and accrued interest use that
                // rate; without a rate the contract is cleared and an error is shown.
                if (product != null && product.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
                    BigDecimal rate = getCouponRate(transaction.getProductId());
                    log.info("rate : " + rate);
                    log.info("errCouponNotAvailable : " + errCouponNotAvailable.isVisible());
                    if (rate != null) {
                        product.setCouponRate(rate);
                        selectedTransaction(transaction);
                        selectedProduct(product);
                        if (product.getSellType().shortValue() ==  SellType.ALL.getCode()){
                            txtFaceValue.setValue(transaction.getFaceValue());
                            txtFaceValue.setDisabled(true);
                            calculateFee();
                        }
                        calculateFee();
                        calculateProductAndFaceValue();
                    } else {
                        clearSelectedTransaction(transaction);
                        clearProductInfo(product);
                        errCouponNotAvailable.setVisible(true);
                        errCouponNotAvailable.setValue(CommonFns.getLabel("msg.fi.selltransaction.create.emptycouponrate", new Object[]{
                            product.getProductCode()
                        }));
                    }
                }
            }
        }
        log.info("errCouponNotAvailable : " + errCouponNotAvailable.isVisible());
    }

    /**
     * Clears product labels, prices, computed labels and call rows after a failed lookup;
     * globalProduct and the face value box are left as they are.
     */
    private void clearProductInfo(Product product) {
        lblSecurityId.setValue(null);
        lblSecurityCode.setValue(null);
        lblSecurityName.setValue(null);
        lblCurrency.setValue(null);
        lblIssuedDate.setValue(null);
        lblMaturityDate.setValue(null);
        lblLastCouponDate.setValue(null);
        lblNextCouponDate.setValue(null);
        lblCouponRate.setValue(null);
        lblBasisType.setValue(null);
        lblSettlementDate.setValue(null);
        dcbOverridePrice.setValue(BigDecimal.ZERO);
        globalPrice = BigDecimal.ZERO;
        globalSellPrice = BigDecimal.ZERO;
        globalBuyPrice = BigDecimal.ZERO;
        lblAccruedDays.setValue(null);
        lblAccruedInterest.setValue(null);
        lblCouponTaxAmount.setValue(null);
        lblTaxCapitalGain.setValue(null);
        lblCapitalGain.setValue(null);
        lblCapitalGainTaxAmount.setValue(null);
        rowCallDate.setVisible(false);
        rowDateToCall.setVisible(false);
        rowYtc.setVisible(false);
        lblCallDate.setValue(null);
        lblDateToCall.setValue(null);
        lblYtc.setValue(null);
    }
    
    /**
     * Clears only the acquisition date, acquisition price and trade date labels.
     */
    private void clearSelectedTransaction(Transaction transaction) {
        lblAcquisitionDate.setValue(null);
        lblAcquisitionPrice.setValue(null);
        lblTradeDate.setValue(null);
    }

    /**
     * The face value selects the fee tier, so fees are looked up again before the totals.
     */
    public void onChange$txtFaceValue() throws DraritorException {
        calculateFee();
        calculateProductAndFaceValue();
    }

    /**
     * The administration fee does not choose a fee tier, so only the totals are recomputed.
     */
    public void onChange$txtAdministrationFee() throws DraritorException {
        calculateProductAndFaceValue();
    }

    public void onChange$dcbOverridePrice() throws DraritorException {
        if (dcbOverridePrice.getValue() != null) {
            // Turns the entered price back into an unscaled one, e.g. 98.5 becomes 0.985 if
            // ONE_HUNDREDS is 100; an empty box changes nothing.
            globalSellPrice = dcbOverridePrice.getValue().divide(BondsConstant.ONE_HUNDREDS);
            calculateProductAndFaceValue();
        }
    }

    /**
     * Switches back to the radio value, the fee-adjusted sell price in display scale, and locks
     * the override box; an empty radio value does nothing.
     */
    public void onClick$rdoNormalPrice(Event event) throws DraritorException {
        if (rdoNormalPrice.getValue() != null && !rdoNormalPrice.getValue().equals("")) {
            globalSellPrice = new BigDecimal(rdoNormalPrice.getValue()).divide(BondsConstant.ONE_HUNDREDS);
            dcbOverridePrice.setDisabled(true);
            calculateProductAndFaceValue();
        }
    }

    /**
     * Uses whatever value the override box holds, even if unchanged, then unlocks it and
     * recomputes.
     */
    public void onClick$rdoOverridePrice(Event event) throws DraritorException {
        if (dcbOverridePrice.getValue() != null) {
            globalSellPrice = dcbOverridePrice.getValue().divide(BondsConstant.ONE_HUNDREDS);
        }
        dcbOverridePrice.setDisabled(false);
        calculateProductAndFaceValue();
    }

    /**
     * Looks up the selling fee tier for the product at the entered face value and today, derives
     * globalSellPrice from globalNormalPrice by price method, refreshes the normal price radio,
     * then loads the coupon and capital gain tax rates. It overwrites globalSellPrice whichever
     * radio is selected, and does nothing without a product or face value.
     */
    private void calculateFee() {
        if (globalProduct != null && txtFaceValue.getValue() != null) {
            FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                    .getApplicationContext().getBean("FIReferenceLookupEngine");

            //---get transaction fee
            FeeTierExt feeTier = null;
            try {
                feeTier = fiReferenceLookupEngine.getProductFeeRate(globalProduct.getProductId(), txtFaceValue
                        .getValue(), DateUtil.getDateOnly(new Date()), FeeType.SELLING_FEE.getCode());
            } catch (DraritorException e) {
                log.error(e.getMessage(), e);
            }

            // No tier means no selling fee: the rate is zero and the structure id is cleared, so
            // getArgs leaves out feeStructureId.
            if (feeTier != null) {
                lblFeeStructureId.setValue(feeTier.getFeeStructureId().toString());
                globalFeeRate = feeTier.getFeeRate();
            } else {
                lblFeeStructureId.setValue(null);
                globalFeeRate = BigDecimal.ZERO;
            }

            // A normal price of 1.00 with fee rate 0.0025 gives 0.9975 under INCLUDE_FEE with a
            // zero fee label; under EXCLUDE_FEE the price stays 1.00 and the label shows the fee
            // rate scaled.
            if(priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
                globalSellPrice = globalNormalPrice.subtract(globalFeeRate);
                lblSellingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO));
            } else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
                globalSellPrice = globalNormalPrice;
                lblSellingFee.setValue(numberFormatPercentage.format(globalFeeRate.multiply(BondsConstant.ONE_HUNDREDS)));
            }
            rdoNormalPrice.setLabel(numberFormatPercentage.format(globalSellPrice.multiply(BondsConstant.ONE_HUNDREDS)));
            rdoNormalPrice.setValue(globalSellPrice.multiply(BondsConstant.ONE_HUNDREDS).toString());
            // The override box follows the price only while the normal radio is selected, so an
            // override the user typed is kept.
            if (rgrPrice.getSelectedIndex() == 0) {
                dcbOverridePrice.setValue(numberFormatPercentage.format(globalSellPrice.multiply(BondsConstant.ONE_HUNDREDS)));
            }

            try {
                globalCouponFee = fiReferenceLookupEngine.getProductCouponFee(globalProduct.getProductId(), DateUtil.getDateOnly(new Date()));
            } catch (DraritorException e) {
                log.error(e.getMessage(), e);
            }
            if(globalCouponFee == null){
                globalCouponFee = BigDecimal.ZERO;
            }

            //---get capital gain fee
            try {
                feeTier = fiReferenceLookupEngine.getProductFeeRate(globalProduct.getProductId(), txtFaceValue
                        .getValue(), DateUtil.getDateOnly(new Date()), FeeType.CAP_GAIN.getCode());
            } catch (DraritorException e) {
                log.error(e.getMessage(), e);
            }

            if (feeTier != null) {
                globalCapGainFee = feeTier.getFeeRate();
            }

            log.info("selling fee : " + globalFeeRate);
            log.info("coupon fee : " + globalCouponFee);
            log.info("capital gain fee : " + globalCapGainFee);
        }
    }

    /**
     * Recomputes every result label from globalSellPrice, the face value, the administration fee
     * and the product terms; without a product or face value it clears the labels and hides the
     * call rows. Numbers go through CalculationUtil, and a helper with a null input returns zero.
     */
    private void calculateProductAndFaceValue() throws DraritorException {
        if (globalProduct != null && txtFaceValue.getValue() != null) {
            BigDecimal proceed;
            BigDecimal accruedInterest = BigDecimal.ZERO;
            long accruedDays = 0;
            
            // include fee, original price is already was reduced by selling fee
            // exclude fee, original price is the normal price
            BigDecimal localSellPrice = globalSellPrice;
            
            if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
                // nothing to do, price will be same as globalSellPrice
            } else if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
                // nothing to do, price will be same as globalSellPrice
            }
            
            proceed = calculateProceed(txtFaceValue.getValue(), localSellPrice);
            // Settlement is recomputed on each run, which refreshes globalSettlementDate before
            // calculateAccruedInterest and the yield to call read it.
            Date settlementDate = getSettlementDate(globalProduct.getSettlementPeriod(), globalProduct.getProductType());

            CouponFrequency couponFrequency = null;
            if(globalProduct.getCouponFrequency() != null){
             couponFrequency = CouponFrequency.fromInt(globalProduct.getCouponFrequency().shortValue());   
            }
            long tenor = 0;
            BigDecimal amountPerUnit = globalProduct.getAmountPerUnit();
            BasisType basis = null;
            if (globalProduct.getBasisType() != null) {
                basis = BasisType.fromInt(globalProduct.getBasisType().shortValue());
            }

            // Only coupon instruments accrue interest; accrued days run from the last coupon to
            // settlement and the tenor from the last to the next coupon, both under the product's
            // basis and frequency.
            if (globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
                accruedDays = calculateAccruedDays(settlementDate, globalLastCouponDate, basis, couponFrequency);

                tenor = CalculationUtil.calculateTenor(globalLastCouponDate, globalNextCouponDate, basis, couponFrequency);
                accruedInterest = calculateAccruedInterest(txtFaceValue.getValue(), amountPerUnit, globalProduct.getCouponRate(), couponFrequency, basis, accruedDays, tenor,
                        AccruedCalculationType.fromInt(globalProduct.getAccruedCalculationType().shortValue()),
                        globalProduct.getProductTypeName(), globalProduct.getCurrency());
            }

            // Capital gain from the used price, the acquisition price and the face value.
            BigDecimal capitalGain = calculateCapitalGain(localSellPrice, globalBuyPrice, txtFaceValue.getValue());

            // Both taxes receive the raw capital gain, before it is floored below, so a loss
            // reaches the tax helpers; only the displayed gain is floored at zero.
            BigDecimal taxOnInterest = calculateTaxOnInterest(capitalGain, accruedInterest, globalCouponFee);
            BigDecimal taxOnCapital = calculateTaxOnCapital(globalCapGainFee, capitalGain);
            if(capitalGain.compareTo(BigDecimal.ZERO) < 0){
                capitalGain = BigDecimal.ZERO;
            }

            BigDecimal admFee = BigDecimal.ZERO; 
            if (txtAdministrationFee.getValue() != null) {
                admFee = txtAdministrationFee.getValue();
            }
            
            // EXCLUDE_FEE adds fee rate times face value to the administration fee: 0.0025 ×
            // 1,000,000 = 2,500, plus a 100 fee gives 2,600. Under INCLUDE_FEE the fee is already
            // in the price.
            if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
                admFee = admFee.add(globalFeeRate.multiply(txtFaceValue.getValue()));
            } else if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
                // nothing to do
            }

            BigDecimal totalProceed = calculateTotalProceedSell(proceed, accruedInterest, taxOnInterest, taxOnCapital, admFee);

            // Each null result is shown as a formatted zero rather than left blank.
            if (proceed != null) {
                lblProceed.setValue(numberFormatDecimal.format(proceed));
            } else {
                lblProceed.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
            }

            if (accruedInterest != null) {
                lblAccruedInterest.setValue(numberFormatDecimal.format(accruedInterest));
            } else {
                lblAccruedInterest.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
            }

            lblAccruedDays.setValue(numberFormatInteger.format(accruedDays));

            if (globalCouponFee != null) {
                lblTaxOnCoupon.setValue(numberFormatPercentage.format(globalCouponFee.multiply(multiply)));
            } else {
                lblTaxOnCoupon.setValue(numberFormatPercentage.format(BigDecimal.ZERO));
            }

            if (taxOnInterest != null) {
                lblCouponTaxAmount.setValue(numberFormatDecimal.format(taxOnInterest));
            } else {
                lblCouponTaxAmount.setValue(numberFormatPercentage.format(BigDecimal.ZERO));
            }

            if (capitalGain != null) {
                lblCapitalGain.setValue(numberFormatDecimal.format(capitalGain));
            } else {
                lblCapitalGain.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
            }

            if (globalCapGainFee != null) {
                lblTaxCapitalGain.setValue(numberFormatPercentage.format(globalCapGainFee.multiply(BondsConstant.ONE_HUNDREDS)));
            } else {
                lblTaxCapitalGain.setValue(numberFormatPercentage.format(BigDecimal.ZERO));
            }

            if (taxOnCapital != null) {
                lblCapitalGainTaxAmount.setValue(numberFormatDecimal.format(taxOnCapital));
            } else {
                lblCapitalGainTaxAmount.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
            }

            if (totalProceed != null) {
                lblTotalProceed.setValue(numberFormatDecimal.format(totalProceed));
            } else {
                lblTotalProceed.setValue(numberFormatDecimal.format(BigDecimal.ZERO));
            }

            BigDecimal ytc = BigDecimal.ZERO;
            long dateToCall = 0;
            // Yield to call runs only while the call row is shown. Coupon bonds use price, face
            // value, settlement, call date, trxDate and coupon rate under ACTUAL_ACTUAL; zero
            // coupons use their own formula. Days to call run from settlement to the call date
            // under ACTUAL_ACTUAL.
            if (globalProduct.getInstrumentType().shortValue() == InstrumentType.COUPON.getCode()) {
                if (rowYtc.isVisible()) {
                    ytc = CalculationUtil.calculateYieldToCall(localSellPrice, txtFaceValue.getValue(), globalSettlementDate, globalCallDate, trxDate, globalCouponRate, BasisType.ACTUAL_ACTUAL);
                    dateToCall = CalculationUtil.calculateTenor(globalSettlementDate, globalCallDate, BasisType.ACTUAL_ACTUAL, couponFrequency);
                }
            } else {
                // for zero coupon
                if (rowYtc.isVisible()) {
                    ytc = CalculationUtil.calculateZeroCouponYieldToCall(txtFaceValue.getValue(), localSellPrice, globalSettlementDate, globalCallDate);
                    dateToCall = CalculationUtil.calculateTenor(globalSettlementDate, globalCallDate, BasisType.ACTUAL_ACTUAL, couponFrequency);
                }
            }

            if (rowYtc.isVisible()) {
                // A null yield shows zero and zero days and leaves the call date label as it was.
                if (ytc != null) {
                    lblYtc.setValue(couponFormat.format(ytc));
                    lblDateToCall.setValue(numberFormatInteger.format(dateToCall));
                    lblCallDate.setValue(sdf.format(globalCallDate));
                } else {
                    lblYtc.setValue(couponFormat.format(BigDecimal.ZERO));
                    lblDateToCall.setValue(numberFormatInteger.format(0));
                }
            }
        } else {
            lblProceed.setValue(null);
            lblAccruedInterest.setValue(null);
            lblAccruedDays.setValue(null);
            lblTaxOnCoupon.setValue(null);
            lblCapitalGain.setValue(null);
            lblTaxCapitalGain.setValue(null);
            lblTotalProceed.setValue(null);
            rowCallDate.setVisible(false);
            rowDateToCall.setVisible(false);
            rowYtc.setVisible(false);
        }
    }

    /**
     * Zero when face value or price is null; otherwise CalculationUtil computes the proceed.
     */
    private BigDecimal calculateProceed(BigDecimal faceValue, BigDecimal price) {
        if (faceValue != null && price != null) {
            return CalculationUtil.calculateProceed(faceValue, price);
        } else {
            return BigDecimal.ZERO;
        }
    }


    /**
     * Scales the price for display and, as a side effect, stores the unscaled value in
     * globalNormalPrice; 0.985 gives 98.5 and sets globalNormalPrice to 0.985 if ONE_HUNDREDS is
     * 100.
     */
    private BigDecimal getSellPrice(BigDecimal price) {
        log.debug("getSellPrice - price : " + price);
        BigDecimal sellPrice = null;
        if (price != null) {
            sellPrice = price.multiply(BondsConstant.ONE_HUNDREDS);
            globalNormalPrice = sellPrice.divide(BondsConstant.ONE_HUNDREDS);
        }
        return sellPrice;
    }

    /**
     * A price without a sell price gives null and leaves globalNormalPrice untouched.
     */
    private BigDecimal getSellPriceToString(Price price) {
        if (price.getSellPrice() != null) {
            return getSellPrice(price.getSellPrice());
        } else {
            return null;
        }
    }

    /**
     * Zero when any input is missing, e.g. a product without a coupon frequency; otherwise the
     * tenor from the last coupon to settlement.
     */
    private long calculateAccruedDays(Date settlementDate, Date lastCouponDate, BasisType basis, CouponFrequency frequency) {
        log.debug("calculateAccruedDays : " + settlementDate + ", " + lastCouponDate + ", " + basis + ", " + frequency);
        if (settlementDate != null && lastCouponDate != null && basis != null && frequency != null) {
            return CalculationUtil.calculateTenor(lastCouponDate, settlementDate, basis, frequency);
        } else {
            return 0L;
        }
    }

    /**
     * Chooses the accrued interest calculation by currency, product type name and calculation
     * type; it reads globalSettlementDate instead of a parameter, so getSettlementDate must have
     * run just before. Any missing input gives zero.
     */
    private BigDecimal calculateAccruedInterest(BigDecimal faceValue, BigDecimal amountPerUnit, BigDecimal coupon, CouponFrequency frequency, BasisType basis, long accruedDays, long couponPeriod, AccruedCalculationType calculationType, String productType, String currency) {
        if (faceValue != null && amountPerUnit != null && coupon != null && frequency != null && basis != null && calculationType != null) {
            return CalculationUtil.CalculationUtilFactory.getCalculation(currency, productType, calculationType)
                    .calculateAccruedInterest(globalSettlementDate, faceValue, amountPerUnit, coupon, frequency, basis, accruedDays, couponPeriod);
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Zero when any input is null; otherwise CalculationUtil combines proceed, accrued interest,
     * both taxes and the fee amount.
     */
    private BigDecimal calculateTotalProceedSell(BigDecimal proceed, BigDecimal accruedInterest, BigDecimal taxOnInterest, BigDecimal taxOnCapital, BigDecimal fee) {
        log.debug("calculateTotalProceedSell : " + proceed + ", " + accruedInterest + ", " + taxOnInterest + ", " + taxOnCapital + ", " + fee);
        if (proceed != null && accruedInterest != null && taxOnInterest != null && taxOnCapital != null && fee != null) {
            return CalculationUtil.calculateTotalProceedSell(proceed, accruedInterest, taxOnInterest, taxOnCapital, fee);
        } else {
            return BigDecimal.ZERO;
        }

    }

    /**
     * Passes the tax flag as a boolean, true only for BooleanStatus.Yes; zero when any input is
     * null.
     */
    private BigDecimal calculateTaxOnInterest(BigDecimal taxOnCapital, BigDecimal accruedInterest, BigDecimal taxPercentage) {
        log.debug("calculateTaxOnInterest : " + accruedInterest + ", " + taxPercentage + ", consider realized : " + considerRealizeGainFlag);
        if (taxOnCapital != null && accruedInterest != null && taxPercentage != null) {
            return CalculationUtil.calculateTaxOnInterest(taxOnCapital, accruedInterest, taxPercentage, considerRealizeGainFlag.shortValue() == BooleanStatus.Yes.getCode());
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Zero when the rate or the gain is null; otherwise CalculationUtil applies the rate to the
     * gain.
     */
    private BigDecimal calculateTaxOnCapital(BigDecimal tax, BigDecimal capitalGain) {
        log.debug("calculateTaxOnCapital : " + tax + ", " + capitalGain);
        if (tax != null && capitalGain != null) {
            return CalculationUtil.calculateTaxOnCapital(tax, capitalGain);
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Zero when any input is null; otherwise CalculationUtil works out the gain from sell price,
     * buy price and face value.
     */
    private BigDecimal calculateCapitalGain(BigDecimal sell, BigDecimal buy, BigDecimal faceValue) {
        log.debug("calculateCapitalGain : " + sell + ", " + buy + ", " + faceValue);
        BigDecimal capitalGain = BigDecimal.ZERO;
        if (sell != null && buy != null && faceValue != null) {
            capitalGain = CalculationUtil.calculateCapitalGain(sell, buy, faceValue);
        }

        return capitalGain;
    }
}
