/*
 * Drives the edit window for an existing promo code, filling it from the arguments the window was
 * opened with. On compose it builds the transaction type, channel and client type checkboxes from
 * Short flags and lists the linked products. It also renders three fee-tier grids: subscription
 * tiers bounded by amount, redemption and switching tiers bounded by period. Each grid has a
 * footer showing the last tier's bound and its rate or amount. The checkboxes, calculation radios
 * and fee boxes it creates are disabled, and the row listeners keep the shared upper-bound fields,
 * the tier objects and the footers in step. Save runs doValidate and, only when it passes, hands
 * the map from getArg to the confirmation page, so values must be on screen before getArg reads
 * them.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ClientTypePromoCode;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.TransactionChannelPromoCode;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.PromoCodeDAO;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

/**
 * Implements the product-search callback so a product popup can hand its chosen products to
 * doAfterSelectProduct, which is also reused here at compose time to show the products that come
 * with the arguments.
 */
public class FoundationPromoCodeEditComposer extends CommonComposer implements FoundationSearchProductPopupCallerInterface {

    private static final long serialVersionUID = 3094743928487829549L;
    private Window winFoundationPromoCodeEdit;
    private AbstractMainWindowSearch parent;
    private static final String FOUNDATION = "foundation";
    private DateboxRefined dateFrom;
    private DateboxRefined dateTo;
    private Textbox promoName;
    private Textbox promoCode;
    private Textbox descriptionPromo;
    private Textbox txtProduct;
    private Checkbox chkSubscription;
    private Checkbox chkRedemption;
    private Checkbox chkSwitching;
    private Checkbox chkDRIP;
    private Intbox limitPerCustomer;
    private Intbox limitPerProduct;
    private Radiogroup rgCalculationType;
    private Grid grid;
    private Button btnAddSubscriptionFee;
    private Button btnAddRedemptionFee;
    private Button btnAddSwitchingFee;
    private Vbox productContainer;
    private String selectedProductCode;
    private Product selectedProduct;
    private Textbox txtProductName;
    private Label lblBranchId;
    private Date transactionDate;
    private Window winTransactionDetail;
    private Label lblCurrency2;
    private Label lblInvestmentManager2;
    private Label lblUTCategory2;
    private Label lblProductCategory2;
    private Grid grdSubsFee;
    private ListModelList modelListSubsFee;
    /**
     * Running render index for the subscription grid: each rendered row takes the current value
     * for its component ids, such as subsAmountId0 and errSubs_0, and then increments it.
     * validateSubscriptionFee looks error labels up by model position, so it relies on rows being
     * rendered in model order from zero. The redemption and switching indexes below work the same
     * way.
     */
    private int idxSubsFee;
    private Grid grdRedFee;
    private ListModelList modelListRedFee;
    private int idxRedFee;
    private Grid grdSwitchFee;
    private ListModelList modelListSwitchFee;
    private int idxSwitchFee;
    private Textbox txtAmountFooterLastTierSubs;
    private Textbox txtAmountFooterLastTierSubsRsp;
    private Textbox txtPeriodFooterLastTierRed;
    private Textbox txtPeriodFooterLastTierSwitch;
    private Decimalbox txtFooterLastTierSubs;
    private Decimalbox txtFooterLastTierSubsRsp;
    private Decimalbox txtFooterLastTierRed;
    private Decimalbox txtFooterLastTierSwitch;
    private Decimalbox txtFooterLastTierManag;
    private Label errDateEmpty;
    private Label errDateInvalid;
    private Label errPromoNameEmpty;
    private Label errPromoNameExist;
    private Label errProductEmpty;
    private Label errPromoCodeEmpty;
    private Label errPromoCodeExist;
    private Label errTrxTypeEmpty;
    private Label errTrxChannelEmpty;
    private Label errClientTypeEmpty;
    private Label errLimitCustomerEmpty;
    private Label errLimitProductEmpty;
    private Label errFeeAmountEmpty;
    private Label errFeeRateEmpty;
    private Label errFeeRateAmountEmpty;
    private Label errNegativeValue;
    private Label errMaxAmount;
    private Label errSubsFeeEmpty;
    private Label errRedFeeEmpty;
    private Label errSwiFeeEmpty;

    /**
     * Largest subscription upper-bound amount, shown in the footer as "> value". subsFeeLast seeds
     * it from the last tier, and setUpperSubs later recomputes it from the grid boxes; it falls
     * back to zero when no bound is present.
     */
    private BigDecimal upperSubs = new BigDecimal(0);
    /**
     * Largest redemption upper-bound period, seeded by redFeeLast and recomputed by setUpperRed.
     * It is shown unformatted in the footer, so a value of 365 appears as "> 365". upperSwi holds
     * the same for switching, through switchFeeLast and setUpperSwi.
     */
    private Long upperReds = 0L;
    private Long upperSwi = 0L;
    private static final String CONFIRMATION_PAGE = "zul.foundationPromoCodeEditConfirm";
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");
    private static final BigDecimal MAX_PERCENT_UNIT = new BigDecimal("100");
    /**
     * Text placed in every per-row error label of the three grids. It is read once per composer
     * instance from the label resources, and whether it shows is decided by the visibility checks,
     * not by the text.
     */
    private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");
    /**
     * Shared formatters built from the nominal and percent patterns in the foundation resources.
     * getArg and the footer updates use them to turn BigDecimal values into the display strings
     * passed to the confirmation page.
     */
    private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
    private static final NumberFormat rateFormat = new DecimalFormat(ResourceHelper.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
    private static final String RED_COLOR = "color:red";
    private static final Logger log = Logger.getLogger(FoundationPromoCodeEditComposer.class);
    /**
     * Factor between stored rates and displayed percentages. A stored rate of 0.0125 is shown as
     * 1.2500, and a typed 1.5 is stored as 1.5 / 100 = 0.015. Dividing by 100 always terminates,
     * so the exact BigDecimal.divide in the rate listeners never throws for a lack of precision.
     */
    private BigDecimal multiplicand = BigDecimal.valueOf(100);
    private static final int AMOUNT_MAX_LENGTH = 30;
    private static final int RATE_MAX_LENGTH = 30;
    private static final int PERIOD_MAX_LENGTH = 18;
    private Radiogroup rgrSubscriptionFeeType;
    private Radiogroup rgrRedemptionFeeType;
    private Radiogroup rgrSwitchingFeeType;
    private Decimalbox txtFooterLastTierSubsAmount;
    private Decimalbox txtFooterLastTierRedAmount;
    private Decimalbox txtFooterLastTierSwitchAmount;
    /**
     * Checkbox ids are this prefix plus the enum description. The init methods assign ids this
     * way, and doAfterCompose rebuilds the same ids to look the checkboxes up again, so both sides
     * must keep using this prefix.
     */
    private static final String PREFIX_CHECKBOX = "chk_";
    private static final String JOIN_SEPARATOR = ", ";
    private static final String TEXT_ALIGN_RIGHT = "text-align:right";

    private Hbox chkTransactionType;
    private Hbox chkTransactionChannel;
    private Hbox chkClientType;
    private Checkbox allowSubscription;
    private Checkbox allowRedemption;
    private Checkbox allowSwitching;
    private Checkbox allowDRIP;
    private Checkbox allowOffline;
    private Checkbox allowOnline;
    private Checkbox allowNew;
    private Checkbox allowExisting;
    /**
     * Ids of the products already shown in productContainer. doAfterSelectProduct uses it to skip
     * duplicates, and getArg passes it on as "products".
     */
    private List<UUID> productIdList;

    /**
     * All fee tiers of the promo code across fee types, taken from the "feeTiers" argument. The
     * grid builders and the last-tier footer methods each filter it by fee type and by the
     * last-tier flag.
     */
    private List<PromoCodeFeeTier> promoCodeFeeTiers;
    private UUID promoCodeId;

    public FoundationPromoCodeEditComposer() {
        super();
        // The list is created here, before composition, because doAfterCompose may already add ids
        // to it through initProductContainer.
        this.productIdList = new ArrayList<UUID>();
    }

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The base composer wires the annotated window fields and the arg map, so no field below
        // may be touched before this call.
        super.doAfterCompose(comp);
        // The window is expected to sit inside an AbstractMainWindowSearch; the cast fails
        // otherwise. Registering the window lets the search screen manage it, and parent later
        // supplies the confirm composer in getArg.
        parent = (AbstractMainWindowSearch) winFoundationPromoCodeEdit.getParent();
        parent.setWinEdit(winFoundationPromoCodeEdit);
        winTransactionDetail = (Window) comp;
        productContainer = (Vbox) comp.getFellow("productContainer");
        // The promo code being edited. doValidate passes it with the duplicate-name count, and
        // getArg forwards it.
        promoCodeId = (UUID) arg.get("promoCodeId");
        // Builds the checkboxes first, because the getFellowIfAny lookups further down find them
        // by the ids these methods assign. These methods read Short flags such as
        // "allowSubscription" from arg and unbox them, so each of those keys must be present.
        initTransactionType();
        initTransactionChannel();
        initClientType();
        initProductContainer();
        // Adds the calculation-type radios before the footers are filled, so that subsFeeLast and
        // its siblings can later select radio index 0 or 1.
        initCalculationType(rgrSubscriptionFeeType, txtFooterLastTierSubs, txtFooterLastTierSubsAmount);
        initCalculationType(rgrRedemptionFeeType, txtFooterLastTierRed, txtFooterLastTierRedAmount);
        initCalculationType(rgrSwitchingFeeType, txtFooterLastTierSwitch, txtFooterLastTierSwitchAmount);
        // Puts default "> 0" and "0" values into the footers. These must be set before the
        // *FeeLast calls, which overwrite them only for fee types that have a last tier.
        initFormatField();
        // Must be assigned before the three list builders and the *FeeLast methods, which all
        // iterate it. A missing "feeTiers" argument leaves it null and makes the for-each loops
        // throw.
        promoCodeFeeTiers = (List<PromoCodeFeeTier>) arg.get("feeTiers");
        subsFeeList();
        redFeeList();
        switchFeeList();
        // Footer listeners reset a cleared or negative value to zero. They are attached after
        // initFormatField, so the default values set there do not pass through them.
        initFooterFeeRateEvent();
        initFooterFeeAmountEvent();
        
		// The add-tier buttons end disabled whatever initTransactionType set for them earlier.
		btnAddSubscriptionFee.setDisabled(true);
		btnAddRedemptionFee.setDisabled(true);
		btnAddSwitchingFee.setDisabled(true);
		
        // The ids rebuilt here match those given in initTransactionType, initTransactionChannel
        // and initClientType. getFellowIfAny returns null on no match, and the setDisabled calls
        // below would then throw.
        allowSubscription = (Checkbox) winFoundationPromoCodeEdit.getFellowIfAny(PREFIX_CHECKBOX + TransactionTypePromoCode.SUB.getDescription());
        allowRedemption = (Checkbox) winFoundationPromoCodeEdit.getFellowIfAny(PREFIX_CHECKBOX + TransactionTypePromoCode.RED.getDescription());
        allowSwitching = (Checkbox) winFoundationPromoCodeEdit.getFellowIfAny(PREFIX_CHECKBOX + TransactionTypePromoCode.SWC.getDescription());
        allowDRIP = (Checkbox) winFoundationPromoCodeEdit.getFellowIfAny(PREFIX_CHECKBOX + TransactionTypePromoCode.DRP.getDescription());
        allowOffline = (Checkbox) winFoundationPromoCodeEdit.getFellowIfAny(PREFIX_CHECKBOX + TransactionChannelPromoCode.OFF.getDescription());
        allowOnline = (Checkbox) winFoundationPromoCodeEdit.getFellowIfAny(PREFIX_CHECKBOX + TransactionChannelPromoCode.ON.getDescription());
        allowNew = (Checkbox) winFoundationPromoCodeEdit.getFellowIfAny(PREFIX_CHECKBOX + ClientTypePromoCode.NEW.getDescription());
        allowExisting = (Checkbox) winFoundationPromoCodeEdit.getFellowIfAny(PREFIX_CHECKBOX + ClientTypePromoCode.EXS.getDescription());
        // All eight looked-up checkboxes are disabled. Their checked state, set from the
        // arguments, is what getSelected* and updateArg read back in getArg.
        allowSubscription.setDisabled(true);
        allowRedemption.setDisabled(true);
        allowSwitching.setDisabled(true);
        allowDRIP.setDisabled(true);
        allowOffline.setDisabled(true);
        allowOnline.setDisabled(true);
        allowNew.setDisabled(true);
        allowExisting.setDisabled(true);
        // Runs last so that the tier data, the calculation radios and the default footer texts
        // already exist when the last tier of each fee type overwrites them.
        subsFeeLast();
        redFeeLast();
        switchFeeLast();
    }

    /**
     * Builds the map for the confirmation page. The dates, name, code, description, the checkboxes
     * (joined descriptions and allow flags), the limits, the product ids and the footer texts come
     * from this window. The fee tiers are copied through from the incoming arguments.
     */
    private Map<String, Object> getArg() {
        Map<String, Object> args = new HashMap<String, Object>();
        // Dates are formatted with the application's date pattern. doValidate has already rejected
        // null dates before this method runs from onClick$btnSave, so format never receives null
        // here.
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
        args.put("composer", parent.getConfirmEditComposer());
        args.put("dateFrom", sdf.format(dateFrom.getValue()));
        args.put("dateTo", sdf.format(dateTo.getValue()));
        args.put("promoCodeId", promoCodeId);
        args.put("promoCodeName", promoName.getValue());
        args.put("promoCode", promoCode.getValue());
        args.put("promoCodeDescription", descriptionPromo.getValue());
        // The checked types, channels and client types are joined with ", " for display. For
        // example, checked SUB and RED give their two descriptions separated by a comma and a
        // space, and nothing checked gives an empty string.
        args.put("txtTransactionType", StringUtils.join(getSelectedTransactionTypes(), JOIN_SEPARATOR));
        args.put("txtTransactionChannel", StringUtils.join(getSelectedTransactionChannel(), JOIN_SEPARATOR));
        args.put("txtClientType", StringUtils.join(getSelectedClientType(), JOIN_SEPARATOR));

        // Each flag is passed as the Yes or No code of BooleanStatus, in the same form
        // initTransactionType and its siblings read from arg.
        updateArg(args, allowSubscription, "allowSubscription");
        updateArg(args, allowRedemption, "allowRedemption");
        updateArg(args, allowSwitching, "allowSwitching");
        updateArg(args, allowDRIP, "allowDRIP");
        updateArg(args, allowOffline, "allowOffline");
        updateArg(args, allowOnline, "allowOnline");
        updateArg(args, allowNew, "allowNew");
        updateArg(args, allowExisting, "allowExisting");
        args.put("limitPerCustomer", limitPerCustomer.getValue());
        args.put("limitPerProduct", limitPerProduct.getValue());

        // Passes the live list, not a copy, so later changes to productIdList are visible through
        // this map.
        args.put("products", productIdList);
        args.put("feeTiers", arg.get("feeTiers"));
        args.put("subsFeeTier", arg.get("subsFeeTier"));
        args.put("redFeeTier", arg.get("redFeeTier"));
        args.put("switchFeeTier", arg.get("switchFeeTier"));

        // The selected radio's label is shown as the calculation type. getSelectedItem is assumed
        // non-null, because initCalculationType always preselects one radio.
        args.put("subsFeeCalculationType", rgrSubscriptionFeeType.getSelectedItem().getLabel());
        args.put("amountFooterLastTierSubs", txtAmountFooterLastTierSubs.getValue());
        // Index 0 shows the footer rate with the percent format and a dash for the amount; any
        // other index does the reverse with the nominal format. The redemption and switching
        // blocks below follow the same pattern.
        if (rgrSubscriptionFeeType.getSelectedIndex() == 0) {
            args.put("footerLastTierSubs", rateFormat.format(txtFooterLastTierSubs.getValue()));
            args.put("footerLastTierSubsAmount", "-");
        } else {
            args.put("footerLastTierSubs", "-");
            args.put("footerLastTierSubsAmount", nomFormat.format(txtFooterLastTierSubsAmount.getValue()));
        }

        args.put("redFeeCalculationType", rgrRedemptionFeeType.getSelectedItem().getLabel());
        args.put("periodFooterLastTierRed", txtPeriodFooterLastTierRed.getValue());
        if (rgrRedemptionFeeType.getSelectedIndex() == 0) {
            args.put("footerLastTierRed", rateFormat.format(txtFooterLastTierRed.getValue()));
            args.put("footerLastTierRedAmount", "-");
        } else {
            args.put("footerLastTierRed", "-");
            args.put("footerLastTierRedAmount", nomFormat.format(txtFooterLastTierRedAmount.getValue()));
        }

        args.put("switchFeeCalculationType", rgrSwitchingFeeType.getSelectedItem().getLabel());
        args.put("periodFooterLastTierSwitch", txtPeriodFooterLastTierSwitch.getValue());
        if (rgrSwitchingFeeType.getSelectedIndex() == 0) {
            args.put("footerLastTierSwitch", rateFormat.format(txtFooterLastTierSwitch.getValue()));
            args.put("footerLastTierSwitchAmount", "-");
        } else {
            args.put("footerLastTierSwitch", "-");
            args.put("footerLastTierSwitchAmount", nomFormat.format(txtFooterLastTierSwitchAmount.getValue()));
        }
        return args;
    }

    /**
     * Save handler, bound by the onClick$ naming convention. It moves to the confirmation page
     * only when doValidate returns true; otherwise the shown error labels stay on this window.
     */
    public void onClick$btnSave(Event e) throws DataAccessException {
        if (doValidate()) {
            navigateTo(ResourceHelper.getFoundationResource(CONFIRMATION_PAGE), getArg(), winFoundationPromoCodeEdit);
        }
    }

    /**
     * Stores the Yes code for a checked box and the No code otherwise, under the given key of the
     * map being built.
     */
    void updateArg(Map<String, Object> arg, Checkbox checkbox, String key) {
        arg.put(key, (checkbox.isChecked() ? BooleanStatus.Yes.getCode() : BooleanStatus.No.getCode()));
    }

    /**
     * Shows the products passed in by reusing the popup callback. A null or empty list leaves the
     * container and productIdList untouched.
     */
    private void initProductContainer() throws DraritorException {
        List<Product> productList = (List<Product>) arg.get("products");
        if (productList != null && !productList.isEmpty()) {
            doAfterSelectProduct(productList);
        }
    }

    /**
     * Builds the subscription grid model from the non-last subscription tiers, sorted by
     * getFeeTierList. setModel is followed by setRowRenderer, and the renderer reads the
     * calculation type that getFeeTierList has just set on each tier. redFeeList and switchFeeList
     * do the same for their fee types.
     */
    private void subsFeeList() {
        List<PromoCodeFeeTier> listFeeTiers = new ArrayList<PromoCodeFeeTier>();
        getFeeTierList(promoCodeFeeTiers, FeeType.SUBS, listFeeTiers);
        modelListSubsFee = new ListModelList(listFeeTiers);
        grdSubsFee.setModel(modelListSubsFee);
        grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());
    }

    private void redFeeList() {
        List<PromoCodeFeeTier> listFeeTiers = new ArrayList<PromoCodeFeeTier>();
        getFeeTierList(promoCodeFeeTiers, FeeType.REDM, listFeeTiers);
        modelListRedFee = new ListModelList(listFeeTiers);
        grdRedFee.setModel(modelListRedFee);
        grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());
    }

    private void switchFeeList() {
        List<PromoCodeFeeTier> listFeeTiers = new ArrayList<PromoCodeFeeTier>();
        getFeeTierList(promoCodeFeeTiers, FeeType.SWITCH, listFeeTiers);
        modelListSwitchFee = new ListModelList(listFeeTiers);
        grdSwitchFee.setModel(modelListSwitchFee);
        grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());
    }

    /**
     * Fills the subscription footer from every tier flagged as the last SUBS tier. If several
     * match, the last one in the list wins; if none match, the defaults from initFormatField stay.
     * A non-zero rate takes precedence over a non-zero amount, and the chosen calculation type is
     * written back onto the tier.
     */
    private void subsFeeLast() {
        String lastAmount = "0";
        for (PromoCodeFeeTier ft : promoCodeFeeTiers) {
            // Here the fee type is tested with equals, while redFeeLast and switchFeeLast use ==.
            // Keep the comparison in line with the type getFeeType returns when changing either
            // one.
            if (ft.getFeeType().equals(FeeType.SUBS.getCode()) && ft.getLastTierFlag() == BooleanStatus.Yes.getCode()) {
                // With a bound of 1000, upperSubs becomes 1000 and the footer reads "> " followed
                // by 1000 in the nominal format. A null bound keeps the text "> 0" and resets
                // upperSubs to zero.
                if (ft.getUpperBoundAmount() != null) {
                    upperSubs = ft.getUpperBoundAmount();
                    lastAmount = nomFormat.format(ft.getUpperBoundAmount());
                } else {
                    upperSubs = new BigDecimal(0);
                }
                txtAmountFooterLastTierSubs.setValue("> " + lastAmount);
                // A stored rate of 0.02 is shown as 2.00 in the percent box, and the amount box is
                // hidden. When both the rate and the amount are null or zero, neither branch runs
                // and the tier keeps any calculation type it already had.
                if (ft.getFeeRate() != null && ft.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
                    ft.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
                    txtFooterLastTierSubs.setValue(ft.getFeeRate().multiply(new BigDecimal(100)));

                    txtFooterLastTierSubs.setDisabled(true);
                    txtFooterLastTierSubs.setVisible(true);

                    txtFooterLastTierSubsAmount.setDisabled(true);
                    txtFooterLastTierSubsAmount.setVisible(false);

                } else if (ft.getFeeAmount() != null && ft.getFeeAmount().compareTo(BigDecimal.ZERO) != 0) {
                    ft.setCalculationType(FeeCalculationType.AMOUNT.getCode());
                    txtFooterLastTierSubsAmount.setValue(ft.getFeeAmount() + "");

                    txtFooterLastTierSubs.setDisabled(true);
                    txtFooterLastTierSubs.setVisible(false);

                    txtFooterLastTierSubsAmount.setDisabled(true);
                    txtFooterLastTierSubsAmount.setVisible(true);
                }
                // Selects the radio that matches the tier's calculation type: index 0 for
                // percentage and index 1 for amount. These indexes assume the order in which
                // initCalculationType added the radios.
                if (ft.getCalculationType() != null) {
                    if (ft.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
                        txtFooterLastTierSubsAmount.setDisabled(true);
                        txtFooterLastTierSubsAmount.setVisible(false);
                        rgrSubscriptionFeeType.setSelectedIndex(0);
                    } else if (ft.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
                        txtFooterLastTierSubs.setDisabled(true);
                        txtFooterLastTierSubs.setVisible(false);
                        rgrSubscriptionFeeType.setSelectedIndex(1);
                    }
                }
            }
        }
    }

    /**
     * Same flow as subsFeeLast for the last redemption tier, except that the bound is a period. It
     * is shown as plain text, so a bound of 90 gives "> 90", and upperReds takes the bound or
     * zero.
     */
    private void redFeeLast() {
        String lastAmount = "0";
        for (PromoCodeFeeTier ft : promoCodeFeeTiers) {
            if (ft.getFeeType() == FeeType.REDM.getCode() && ft.getLastTierFlag() == BooleanStatus.Yes.getCode()) {
                if (ft.getUpperBoundPeriod() != null) {
                    upperReds = ft.getUpperBoundPeriod();
                    lastAmount = ft.getUpperBoundPeriod() + "";
                } else {
                    upperReds = 0L;
                }
                txtPeriodFooterLastTierRed.setValue("> " + lastAmount);
                if (ft.getFeeRate() != null && ft.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
                    ft.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
                    txtFooterLastTierRed.setValue(ft.getFeeRate().multiply(new BigDecimal(100)));

                    txtFooterLastTierRed.setDisabled(true);
                    txtFooterLastTierRed.setVisible(true);

                    txtFooterLastTierRedAmount.setDisabled(true);
                    txtFooterLastTierRedAmount.setVisible(false);

                } else if (ft.getFeeAmount() != null && ft.getFeeAmount().compareTo(BigDecimal.ZERO) != 0) {
                    ft.setCalculationType(FeeCalculationType.AMOUNT.getCode());
                    txtFooterLastTierRedAmount.setValue(ft.getFeeAmount() + "");

                    txtFooterLastTierRed.setDisabled(true);
                    txtFooterLastTierRed.setVisible(false);

                    txtFooterLastTierRedAmount.setDisabled(true);
                    txtFooterLastTierRedAmount.setVisible(true);
                }
                if (ft.getCalculationType() != null) {
                    if (ft.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
                        txtFooterLastTierRedAmount.setDisabled(true);
                        txtFooterLastTierRedAmount.setVisible(false);
                        rgrRedemptionFeeType.setSelectedIndex(0);
                    } else if (ft.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
                        txtFooterLastTierRed.setDisabled(true);
                        txtFooterLastTierRed.setVisible(false);
                        rgrRedemptionFeeType.setSelectedIndex(1);
                    }
                }
            }
        }
    }

    /**
     * Same flow as redFeeLast for the last switching tier. The bound sets upperSwi and the footer
     * "> period" text, and the rate or amount fills the matching footer box.
     */
    private void switchFeeLast() {
        String lastAmount = "0";
        for (PromoCodeFeeTier ft : promoCodeFeeTiers) {
            if (ft.getFeeType() == FeeType.SWITCH.getCode() && ft.getLastTierFlag() == BooleanStatus.Yes.getCode()) {
                if (ft.getUpperBoundPeriod() != null) {
                    upperSwi = ft.getUpperBoundPeriod();
                    lastAmount = ft.getUpperBoundPeriod() + "";
                } else {
                    upperSwi = 0L;
                }
                txtPeriodFooterLastTierSwitch.setValue("> " + lastAmount);
                if (ft.getFeeRate() != null && ft.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
                    ft.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
                    txtFooterLastTierSwitch.setValue(ft.getFeeRate().multiply(new BigDecimal(100)));

                    txtFooterLastTierSwitch.setDisabled(true);
                    txtFooterLastTierSwitch.setVisible(true);

                    txtFooterLastTierSwitchAmount.setDisabled(true);
                    txtFooterLastTierSwitchAmount.setVisible(false);

                } else if (ft.getFeeAmount() != null && ft.getFeeAmount().compareTo(BigDecimal.ZERO) != 0) {
                    ft.setCalculationType(FeeCalculationType.AMOUNT.getCode());
                    txtFooterLastTierSwitchAmount.setValue(ft.getFeeAmount() + "");

                    txtFooterLastTierSwitch.setDisabled(true);
                    txtFooterLastTierSwitch.setVisible(false);

                    txtFooterLastTierSwitchAmount.setDisabled(true);
                    txtFooterLastTierSwitchAmount.setVisible(true);
                }
                if (ft.getCalculationType() != null) {
                    if (ft.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
                        txtFooterLastTierSwitchAmount.setDisabled(true);
                        txtFooterLastTierSwitchAmount.setVisible(false);
                        rgrSwitchingFeeType.setSelectedIndex(0);
                    } else if (ft.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
                        txtFooterLastTierSwitch.setDisabled(true);
                        txtFooterLastTierSwitch.setVisible(false);
                        rgrSwitchingFeeType.setSelectedIndex(1);
                    }
                }
            }
        }
    }

    /**
     * Appends to the caller's list every non-last tier of the given fee type and stamps each one
     * with a calculation type: percentage for a non-zero rate, otherwise amount for a non-zero
     * amount. Tiers where both are null or zero keep their previous type.
     */
    private static void getFeeTierList(List<PromoCodeFeeTier> feeTiers, FeeType feeType, List<PromoCodeFeeTier> listFeeTiers) {
        for (PromoCodeFeeTier ft : feeTiers) {
            if (ft.getFeeType().equals(feeType.getCode())) {
                // Last tiers are excluded here because the footer shows them instead of a grid
                // row.
                if (ft.getLastTierFlag() == BooleanStatus.No.getCode()) {
                    if (ft.getFeeRate() != null && ft.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
                        ft.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
                    } else if (ft.getFeeAmount() != null && ft.getFeeAmount().compareTo(BigDecimal.ZERO) != 0) {
                        ft.setCalculationType(FeeCalculationType.AMOUNT.getCode());
                    }
                    listFeeTiers.add(ft);
                }
            }
        }
        // Orders subscription tiers by upper-bound amount and the other fee types by upper-bound
        // period. Every collected tier needs a non-null value for that key, or compareTo throws a
        // NullPointerException. Equal values keep their input order because Collections.sort is
        // stable.
        final boolean byAmount = FeeType.SUBS.equals(feeType);
        Collections.sort(listFeeTiers, new SerializableComparator<PromoCodeFeeTier>() {
            private static final long serialVersionUID = -8577707060847925011L;

            @Override
            public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {
                if (!byAmount) {
                    return o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod());
                }
                return o1.getUpperBoundAmount()
                        .compareTo(o2.getUpperBoundAmount());
            }
        });
    }

    /**
     * Creates one checkbox per TransactionTypePromoCode value, in enum order, inside
     * chkTransactionType, and checks those whose flag in arg equals the Yes code. Each of the four
     * Short flags must be present in arg, because they are unboxed with shortValue.
     */
    private void initTransactionType() {
        Short allowSubs = (Short) arg.get("allowSubscription");
        Short allowRed = (Short) arg.get("allowRedemption");
        Short allowSwitch = (Short) arg.get("allowSwitching");
        Short allowDrip = (Short) arg.get("allowDRIP");
        for (TransactionTypePromoCode transactionTypePromoCode : TransactionTypePromoCode.values()) {
            Checkbox chk = new Checkbox(transactionTypePromoCode.getDescription());
            chk.setId(PREFIX_CHECKBOX + transactionTypePromoCode.getDescription());
            chk.setValue(transactionTypePromoCode.getCode() + "");
            // Subscription and DRIP share one branch, so either of them being allowed only touches
            // the subscription add button. Because of the else-if chain, each checkbox is matched
            // against just the one branch its id fits.
            if ((allowSubs.shortValue() == BooleanStatus.Yes.getCode() && chk.getId().equals(PREFIX_CHECKBOX + TransactionTypePromoCode.SUB.getDescription()))
					|| (allowDrip.shortValue() == BooleanStatus.Yes.getCode() && chk.getId().equals(PREFIX_CHECKBOX + TransactionTypePromoCode.DRP.getDescription()))) {
                chk.setChecked(true);
				btnAddSubscriptionFee.setDisabled(true);
            } else if (allowRed.shortValue() == BooleanStatus.Yes.getCode() && chk.getId().equals(PREFIX_CHECKBOX + TransactionTypePromoCode.RED.getDescription())) {
                chk.setChecked(true);
				btnAddRedemptionFee.setDisabled(true);
            } else if (allowSwitch.shortValue() == BooleanStatus.Yes.getCode() && chk.getId().equals(PREFIX_CHECKBOX + TransactionTypePromoCode.SWC.getDescription())) {
                chk.setChecked(true);
				btnAddSwitchingFee.setDisabled(true);
            }

            // Attaching the checkbox to the hbox places it inside the window's id space, which is
            // what lets doAfterCompose find it again by id.
            chk.setParent(chkTransactionType);
        }
    }

    /**
     * Reads the looked-up checkboxes in a fixed order (SUB, RED, SWC, DRP), so the joined text in
     * getArg keeps that order whatever the enum order is. A null checkbox is treated as unchecked.
     */
    private List<String> getSelectedTransactionTypes() {
        List<String> transactionType = new ArrayList<String>();
        if (allowSubscription != null && allowSubscription.isChecked()) {
            transactionType.add(TransactionTypePromoCode.SUB.getDescription());
        }
        if (allowRedemption != null && allowRedemption.isChecked()) {
            transactionType.add(TransactionTypePromoCode.RED.getDescription());
        }
        if (allowSwitching != null && allowSwitching.isChecked()) {
            transactionType.add(TransactionTypePromoCode.SWC.getDescription());
        }
        if (allowDRIP != null && allowDRIP.isChecked()) {
            transactionType.add(TransactionTypePromoCode.DRP.getDescription());
        }
        return transactionType;
    }

    /**
     * Same pattern as initTransactionType for channels. Offline and online are checked from their
     * Short flags, and both flags must be present in arg.
     */
    private void initTransactionChannel() {
        Short allowOnline = (Short) arg.get("allowOnline");
        Short allowOffline = (Short) arg.get("allowOffline");
        for (TransactionChannelPromoCode transactionChannelPromoCode : TransactionChannelPromoCode.values()) {
            Checkbox chk = new Checkbox(transactionChannelPromoCode.getDescription());
            chk.setId(PREFIX_CHECKBOX + transactionChannelPromoCode.getDescription());
            chk.setValue(transactionChannelPromoCode.getCode() + "");
            if (allowOffline.shortValue() == BooleanStatus.Yes.getCode() && chk.getId().equals(PREFIX_CHECKBOX + TransactionChannelPromoCode.OFF.getDescription())) {
                chk.setChecked(true);
            } else if (allowOnline.shortValue() == BooleanStatus.Yes.getCode() && chk.getId().equals(PREFIX_CHECKBOX + TransactionChannelPromoCode.ON.getDescription())) {
                chk.setChecked(true);
            }
            chk.setParent(chkTransactionChannel);
        }
    }

    /**
     * Returns offline before online for each checked channel, with null checkboxes counted as
     * unchecked.
     */
    private List<String> getSelectedTransactionChannel() {
        List<String> transactionChannel = new ArrayList<String>();
        if (allowOffline != null && allowOffline.isChecked()) {
            transactionChannel.add(TransactionChannelPromoCode.OFF.getDescription());
        }
        if (allowOnline != null && allowOnline.isChecked()) {
            transactionChannel.add(TransactionChannelPromoCode.ON.getDescription());
        }
        return transactionChannel;
    }

    /**
     * Same pattern for client types. Existing and new are checked from the "allowExisting" and
     * "allowNew" flags, and both must be present in arg.
     */
    private void initClientType() {
        Short allowExisting = (Short) arg.get("allowExisting");
        Short allowNew = (Short) arg.get("allowNew");
        for (ClientTypePromoCode clientTypePromoCode : ClientTypePromoCode.values()) {
            Checkbox chk = new Checkbox(clientTypePromoCode.getDescription());
            chk.setId(PREFIX_CHECKBOX + clientTypePromoCode.getDescription());
            chk.setValue(clientTypePromoCode.getCode() + "");
            if (allowExisting.shortValue() == BooleanStatus.Yes.getCode() && chk.getId().equals(PREFIX_CHECKBOX + ClientTypePromoCode.EXS.getDescription())) {
                chk.setChecked(true);
            } else if (allowNew.shortValue() == BooleanStatus.Yes.getCode() && chk.getId().equals(PREFIX_CHECKBOX + ClientTypePromoCode.NEW.getDescription())) {
                chk.setChecked(true);
            }
            chk.setParent(chkClientType);
        }
    }

    /**
     * Returns existing before new for each checked client type.
     */
    private List<String> getSelectedClientType() {
        List<String> clientType = new ArrayList<String>();
        if (allowExisting != null && allowExisting.isChecked()) {
            clientType.add(ClientTypePromoCode.EXS.getDescription());
        }
        if (allowNew != null && allowNew.isChecked()) {
            clientType.add(ClientTypePromoCode.NEW.getDescription());
        }
        return clientType;
    }

    /**
     * Recomputes upperSubs as the largest value in the first component of each subscription row,
     * which the renderer makes the amount Decimalbox. Empty boxes are skipped and the search
     * starts from zero, so rows holding 100, 500 and 250 give 500, and a grid with no values gives
     * 0.
     */
    private void setUpperSubs() {
        List<Row> subsFeeRows = grdSubsFee.getRows().getChildren();
        BigDecimal tempMaxSubs = new BigDecimal(0);
        for (Row row : subsFeeRows) {
            // The instanceof check skips any row whose first child is not a Decimalbox instead of
            // failing on the cast.
            if (row.getChildren().get(0) instanceof Decimalbox) {
                Decimalbox dbSubsAmount = (Decimalbox) row.getChildren().get(0);
                if (dbSubsAmount.getValue() != null && dbSubsAmount.getValue().compareTo(tempMaxSubs) > 0) {
                    tempMaxSubs = dbSubsAmount.getValue();
                }
            }
        }
        upperSubs = tempMaxSubs;
    }

    /**
     * Same search over the redemption rows' first Intbox, the period box. Rows holding 30, 90 and
     * 60 give 90, which is then widened to a long for upperReds.
     */
    private void setUpperRed() {
        List<Row> redFeeRows = grdRedFee.getRows().getChildren();
        Integer tempMaxReds = 0;
        for (Row row : redFeeRows) {
            if (row.getChildren().get(0) instanceof Intbox) {
                Intbox dbRedPeriod = (Intbox) row.getChildren().get(0);
                if (dbRedPeriod.getValue() != null && dbRedPeriod.getValue().compareTo(tempMaxReds) > 0) {
                    tempMaxReds = dbRedPeriod.getValue();
                }
            }
        }
        upperReds = tempMaxReds.longValue();
    }

    /**
     * Same search over the switching grid's period boxes, storing the result in upperSwi.
     */
    private void setUpperSwi() {
        Integer tempMaxSwi = 0;
        List<Row> redSwitchRows = grdSwitchFee.getRows().getChildren();
        for (Row row : redSwitchRows) {
            if (row.getChildren().get(0) instanceof Intbox) {
                Intbox dbSwiPeriod = (Intbox) row.getChildren().get(0);
                if (dbSwiPeriod.getValue() != null && dbSwiPeriod.getValue().compareTo(tempMaxSwi) > 0) {
                    tempMaxSwi = dbSwiPeriod.getValue();
                }
            }
        }
        upperSwi = tempMaxSwi.longValue();
    }

    //validator
    private void validateSubscriptionFee() {
        // Walks each adjacent pair of subscription tiers in model order and shows the error label
        // of the earlier row when its upper bound is not below the next one's. For bounds 100 and
        // 50, errSubs_0 shows; for 100 and 200, it hides. Pairs with a null bound leave their
        // label untouched, and the last row has no next tier, so it is never checked.
        int size = modelListSubsFee.size();
        for (int i = 0; i < size; i++) {
            PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSubsFee.get(i);
            if (i < size - 1) {
                PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListSubsFee.get(i + 1);
                if (feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null) {
                    Label errLabel = (Label) grdSubsFee.getFellowIfAny("errSubs_" + i);
                    // This check uses >=, so equal bounds such as 100 and 100 also show the label,
                    // while isVisibleSubscriptionFeeErrorLabel uses a strict >. The visibility at
                    // first render can therefore differ from what a later edit shows.
                    if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0) {
                        errLabel.setVisible(true);
                    } else {
                        errLabel.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Same pairwise check as validateSubscriptionFee on the redemption model, comparing
     * upper-bound periods and toggling errReds_i. For example, periods 90 then 30 show errReds_0.
     */
    private void validateRedemptionFee() {
        int size = modelListRedFee.size();
        for (int i = 0; i < size; i++) {
            PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListRedFee.get(i);
            if (i < size - 1) {
                PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListRedFee.get(i + 1);
                if (feeTier.getUpperBoundPeriod() != null && nextFeeTier.getUpperBoundPeriod() != null) {
                    Label errLabel = (Label) grdRedFee.getFellowIfAny("errReds_" + i);
                    if (feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) >= 0) {
                        errLabel.setVisible(true);
                    } else {
                        errLabel.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Same pairwise check on the switching model, comparing upper-bound periods and toggling
     * errSwitch_i.
     */
    private void validateSwitchingFee() {
        int size = modelListSwitchFee.size();
        for (int i = 0; i < size; i++) {
            PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSwitchFee.get(i);
            if (i < size - 1) {
                PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListSwitchFee.get(i + 1);
                if (feeTier.getUpperBoundPeriod() != null && nextFeeTier.getUpperBoundPeriod() != null) {
                    Label errLabel = (Label) grdSwitchFee.getFellowIfAny("errSwitch_" + i);
                    if (feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) >= 0) {
                        errLabel.setVisible(true);
                    } else {
                        errLabel.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Decides the initial visibility of one subscription row's error label at render time. It is
     * true only when both this tier and the next have an upper-bound amount and this one is
     * strictly greater. The last index always gives false, and the index must be within the model
     * or get throws.
     */
    private boolean isVisibleSubscriptionFeeErrorLabel(int index) {
        boolean isVisible = false;
        int size = modelListSubsFee.size();
        PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSubsFee.get(index);
        if (index < size - 1) {
            PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListSubsFee.get(index + 1);
            if ((feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null)
                    && feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
                isVisible = true;
            }
        }
        return isVisible;
    }

    /**
     * Render-time visibility for a redemption row's label. This method compares upper-bound
     * amounts; tiers where either amount is null give false.
     */
    private boolean isVisibleRedemptionFeeErrorLabel(int index) {
        boolean isVisible = false;
        int size = modelListRedFee.size();
        PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListRedFee.get(index);
        if (index < size - 1) {
            PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListRedFee.get(index + 1);
            if ((feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null)
                    && feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
                isVisible = true;
            }
        }
        return isVisible;
    }

    /**
     * Render-time visibility for a switching row's label, with the same amount-based comparison as
     * the redemption variant.
     */
    private boolean isVisibleSwitchingFeeErrorLabel(int index) {
        boolean isVisible = false;
        int size = modelListSwitchFee.size();
        PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSwitchFee.get(index);
        if (index < size - 1) {
            PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListSwitchFee.get(index + 1);
            if ((feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null)
                    && feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) > 0) {
                isVisible = true;
            }
        }
        return isVisible;
    }

    //Init format
    private void initCalculationType(Radiogroup rgr, Decimalbox feeRate, Decimalbox feeAmount) {
        // Adds one disabled radio per FeeCalculationType value, valued with its code and labelled
        // from the label resources, and preselects the percentage one. The footer rate and amount
        // boxes passed in are disabled here too.
        for (FeeCalculationType type : FeeCalculationType.values()) {
            Radio rdo = new Radio();
            rdo.setValue(Short.toString(type.getCode()));
            rdo.setLabel(CommonFns.getLabel(type.getValue()));
            rdo.setParent(rgr);
            rdo.setDisabled(true);
            if (type.getCode() == FeeCalculationType.PERCENTAGE.getCode()) {
                rdo.setSelected(true);
            } 
        }
        feeRate.setDisabled(true);
        feeAmount.setDisabled(true);
    }

    /**
     * Resets every footer to "> 0" and zero values, then applies the percent or nominal display
     * pattern and right alignment to the rate and amount boxes.
     */
    private void initFormatField() {
        txtAmountFooterLastTierSubs.setValue("> 0");
        txtFooterLastTierSubs.setValue("0");
        txtFooterLastTierSubsAmount.setValue("0");

        txtPeriodFooterLastTierRed.setValue("> 0");
        txtFooterLastTierRed.setValue("0");
        txtFooterLastTierRedAmount.setValue("0");

        txtPeriodFooterLastTierSwitch.setValue("> 0");
        txtFooterLastTierSwitch.setValue("0");
        txtFooterLastTierSwitchAmount.setValue("0");

        txtFooterLastTierSubs.setFormat(ResourceHelper.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierRed.setFormat(ResourceHelper.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierSwitch.setFormat(ResourceHelper.getFoundationResource(PERCENT_FORMAT_PROPERTIES));

        txtFooterLastTierSubsAmount.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
        txtFooterLastTierRedAmount.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
        txtFooterLastTierSwitchAmount.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));

        txtFooterLastTierSubs.setStyle(TEXT_ALIGN_RIGHT);
        txtFooterLastTierRed.setStyle(TEXT_ALIGN_RIGHT);
        txtFooterLastTierSwitch.setStyle(TEXT_ALIGN_RIGHT);

        txtFooterLastTierSubsAmount.setStyle(TEXT_ALIGN_RIGHT);
        txtFooterLastTierRedAmount.setStyle(TEXT_ALIGN_RIGHT);
        txtFooterLastTierSwitchAmount.setStyle(TEXT_ALIGN_RIGHT);

    }

    /**
     * Each footer amount box resets itself to "0" when a change leaves it empty or negative. For
     * example, typing -5 is replaced by 0.
     */
    private void initFooterFeeAmountEvent() {
        txtFooterLastTierSubsAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
            private static final long serialVersionUID = -9145532616794136441L;

            @Override
            public void onEvent(Event event) throws Exception {
                if (txtFooterLastTierSubsAmount.getValue() == null || txtFooterLastTierSubsAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
                    txtFooterLastTierSubsAmount.setValue("0");
                }
            }
        });

        txtFooterLastTierRedAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
            private static final long serialVersionUID = -8078356059665237324L;

            @Override
            public void onEvent(Event event) throws Exception {
                if (txtFooterLastTierRedAmount.getValue() == null || txtFooterLastTierRedAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
                    txtFooterLastTierRedAmount.setValue("0");
                }
            }
        });

        txtFooterLastTierSwitchAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
            private static final long serialVersionUID = -8543221024445469372L;

            @Override
            public void onEvent(Event event) throws Exception {
                if (txtFooterLastTierSwitchAmount.getValue() == null || txtFooterLastTierSwitchAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
                    txtFooterLastTierSwitchAmount.setValue("0");
                }
            }
        });
    }

    /**
     * Same reset for the three footer rate boxes, so a cleared or negative rate becomes "0" on
     * change.
     */
    private void initFooterFeeRateEvent() {
        txtFooterLastTierSubs.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
            private static final long serialVersionUID = -6356102538630908935L;

            @Override
            public void onEvent(Event event) throws Exception {
                if (txtFooterLastTierSubs.getValue() == null || txtFooterLastTierSubs.getValue().compareTo(BigDecimal.ZERO) < 0) {
                    txtFooterLastTierSubs.setValue("0");
                }
            }
        });
        txtFooterLastTierRed.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
            private static final long serialVersionUID = 2807600843142701166L;

            @Override
            public void onEvent(Event event) throws Exception {
                if (txtFooterLastTierRed.getValue() == null || txtFooterLastTierRed.getValue().compareTo(BigDecimal.ZERO) < 0) {
                    txtFooterLastTierRed.setValue("0");
                }
            }
        });
        txtFooterLastTierSwitch.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
            private static final long serialVersionUID = 3357815500614975357L;

            @Override
            public void onEvent(Event event) throws Exception {
                if (txtFooterLastTierSwitch.getValue() == null || txtFooterLastTierSwitch.getValue().compareTo(BigDecimal.ZERO) < 0) {
                    txtFooterLastTierSwitch.setValue("0");
                }
            }
        });
    }

    /**
     * Builds the subscription row renderer and restarts the row index at zero. Each row gets an
     * upper-bound amount box, a percentage rate box, a fee amount box and a cell holding a hidden
     * index label and an error label. Listeners write edits back onto the tier object that the row
     * renders.
     */
    private SerializableRowRenderer createGridSubsFeeRowRenderer() {
        idxSubsFee = 0;
        SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
            private static final long serialVersionUID = -1443549090641701689L;

            @Override
            public void render(Row row, Object data) throws Exception {
                this.renderDataRow(row, (PromoCodeFeeTier) data);
            }

            private void renderDataRow(Row row, final PromoCodeFeeTier feeTier) throws DraritorException {
                // The index is captured per row before the shared counter moves on, so the
                // listeners and ids of this row keep their own number.
                final Integer ind = idxSubsFee;
                idxSubsFee++;
                //textbox amount
                final Decimalbox db = new Decimalbox();
                db.setId("subsAmountId" + ind);
                db.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
                db.setStyle(TEXT_ALIGN_RIGHT);
                db.setWidth("98%");
                db.setDisabled(true);
                db.setMaxlength(AMOUNT_MAX_LENGTH);
                // The box is attached to the row before any other component, which makes it child
                // 0, the one setUpperSubs reads.
                db.setParent(row);
                if (feeTier.getUpperBoundAmount() != null) {
                    db.setValue(feeTier.getUpperBoundAmount());
                }
                db.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
            		private static final long serialVersionUID = 8224885218872417164L;

                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        // Ignores changes that leave the box empty. A negative entry is first
                        // clamped to 0, and that clamped value is what the tier and the footer
                        // receive.
                        if (eventName.equals(Events.ON_CHANGE) && db.getValue() != null) {
                            if (db.getValue().compareTo(BigDecimal.ZERO) < 0) {
                                db.setValue(new BigDecimal(0));
                            }

                            // setUpperSubs reads the grid boxes, which already hold the new value.
                            // validateSubscriptionFee reads the model, so the tier must be updated
                            // before it runs or the check would see the old bound.
                            setUpperSubs();
                            feeTier.setUpperBoundAmount(db.getValue());
                            validateSubscriptionFee();
                            // The footer then shows the new maximum. For example, editing a row to
                            // 800 when the others hold 500 gives "> " followed by 800 in the
                            // nominal format.
                            txtAmountFooterLastTierSubs.setValue("> " + nomFormat.format(upperSubs));
                        }
                    }
                });
                //textbox rate
                final Decimalbox dbRate = new Decimalbox();
                dbRate.setFormat(ResourceHelper.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
                dbRate.setStyle(TEXT_ALIGN_RIGHT);
                dbRate.setWidth("98%");
                dbRate.setDisabled(true);
                dbRate.setMaxlength(RATE_MAX_LENGTH);
                dbRate.setId("subsRateId" + ind);
                dbRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
            		private static final long serialVersionUID = -8764800384256903408L;

                    public void onEvent(Event event) throws Exception {
                        if (dbRate.getValue() != null) {
                            if (dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
                                dbRate.setValue(new BigDecimal(0));
                            }
                            // Converts the displayed percentage back to a stored fraction, so 2.5
                            // becomes 0.025.
                            feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
                        }
                    }
                });
                dbRate.setParent(row);
                // Starts at zero and shows the tier's rate times 100 only for percentage tiers.
                // Amount tiers therefore display a zero rate even if a rate is stored.
                dbRate.setValue(BigDecimal.ZERO);
                if (feeTier.getCalculationType() == FeeCalculationType.PERCENTAGE.getCode()) {
                    if (feeTier.getFeeRate() != null) {
                        dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
                    }
                }
                final Decimalbox dbAmount = new Decimalbox();
                dbAmount.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
                dbAmount.setStyle(TEXT_ALIGN_RIGHT);
                dbAmount.setWidth("98%");
                dbAmount.setDisabled(true);
                dbAmount.setMaxlength(RATE_MAX_LENGTH);
                dbAmount.setId("subsRateIdAmount" + ind);
                dbAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
                    
                    private static final long serialVersionUID = 1L;
                    
                    @Override
                    public void onEvent(Event event) throws Exception {
                        if (dbAmount.getValue() != null) {
                            if (dbAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
                                dbAmount.setValue(new BigDecimal(0));
                            }
                            feeTier.setFeeAmount(dbAmount.getValue());
                        }
                    }
                });
                dbAmount.setParent(row);
                // Mirrors the rate box: it starts at zero and shows the stored fee amount only
                // when the tier's calculation type is amount.
                dbAmount.setValue(BigDecimal.ZERO);
                if (feeTier.getCalculationType() == FeeCalculationType.AMOUNT.getCode()) {
                    if (feeTier.getFeeAmount() != null) {
                        dbAmount.setValue(feeTier.getFeeAmount());
                    }
                    dbAmount.setDisabled(true);
                } else {
                    dbAmount.setDisabled(true);
                }
                // The hidden label carries the row index and the error label gets the id
                // errSubs_index, which validateSubscriptionFee looks up through the grid's
                // fellows.
                Div div = new Div();
                Label lbl = new Label();
                lbl.setValue(ind + "");
                lbl.setVisible(false);
                lbl.setParent(div);
                new Space().setParent(div);
                Label errLabel = new Label();
                errLabel.setId("errSubs_" + ind);
                errLabel.setValue(errorLabelProperties);
                errLabel.setStyle(RED_COLOR);
                errLabel.setVisible(isVisibleSubscriptionFeeErrorLabel(ind));
                errLabel.setParent(div);
                div.setParent(row);
            }

        };
        return rowRenderer;
    }

    /**
     * Redemption renderer with the same layout, except that the first box is an Intbox for the
     * upper-bound period. The row index restarts at zero here.
     */
    private SerializableRowRenderer createGridRedFeeRowRenderer() {
        idxRedFee = 0;
        SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
            private static final long serialVersionUID = -1443549090641701689L;

            @Override
            public void render(Row row, Object data) throws Exception {
                this.renderDataRow(row, (PromoCodeFeeTier) data);
            }

            private void renderDataRow(Row row, final PromoCodeFeeTier feeTier) throws DraritorException {
                // The captured index names this row's ids, from redPeriodId0 to errReds_0 and
                // upward.
                final Integer ind = idxRedFee;
                idxRedFee++;
                final Intbox dbRedAmount = new Intbox();
                dbRedAmount.setId("redPeriodId" + ind);
                dbRedAmount.setStyle(TEXT_ALIGN_RIGHT);
                dbRedAmount.setMaxlength(PERIOD_MAX_LENGTH);
                dbRedAmount.setWidth("98%");
                dbRedAmount.setDisabled(true);
                if (feeTier.getUpperBoundPeriod() != null) {
                    dbRedAmount.setValue(feeTier.getUpperBoundPeriod().intValue());
                }
                dbRedAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
            		private static final long serialVersionUID = -9125633045681464647L;

                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        // A negative period is clamped to 0. An empty box still refreshes
                        // upperReds and the validation, but leaves the tier's stored period
                        // unchanged.
                        if (eventName.equals(Events.ON_CHANGE)) {
                            if (dbRedAmount.getValue() != null && dbRedAmount.getValue() < 0) {
                                dbRedAmount.setValue(0);
                            }
                            setUpperRed();
                            if (dbRedAmount.getValue() != null) {
                                feeTier.setUpperBoundPeriod(dbRedAmount.getValue().longValue());
                            }
                            validateRedemptionFee();
                            // Shows the new largest period unformatted. With rows at 30 and 180,
                            // the footer reads "> 180".
                            txtPeriodFooterLastTierRed.setValue("> " + upperReds);
                        }
                    }
                });
                dbRedAmount.setParent(row);

                final Decimalbox dbRedRate = new Decimalbox();
                dbRedRate.setId("redRateId" + ind);
                dbRedRate.setFormat(ResourceHelper.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
                dbRedRate.setStyle(TEXT_ALIGN_RIGHT);
                dbRedRate.setWidth("98%");
                dbRedRate.setDisabled(true);
                dbRedRate.setMaxlength(RATE_MAX_LENGTH);
                dbRedRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
            		private static final long serialVersionUID = 3620984684050865L;

                    public void onEvent(Event event) throws Exception {
                        if (dbRedRate.getValue() != null) {
                            if (dbRedRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
                                dbRedRate.setValue(new BigDecimal(0));
                            }
                            // Stores the typed percentage as a fraction, so 1.25 becomes 0.0125.
                            feeTier.setFeeRate(dbRedRate.getValue().divide(multiplicand));
                        }
                    }
                });
                dbRedRate.setParent(row);
                dbRedRate.setValue(BigDecimal.ZERO);
                if (feeTier.getCalculationType() == FeeCalculationType.PERCENTAGE.getCode()) {
                    if (feeTier.getFeeRate() != null) {
                        dbRedRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
                    }
                }
                final Decimalbox decimalbox = new Decimalbox();
                decimalbox.setId("redRateIdAmount" + ind);
                decimalbox.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
                decimalbox.setStyle(TEXT_ALIGN_RIGHT);
                decimalbox.setWidth("98%");
                decimalbox.setDisabled(true);
                decimalbox.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
                    
                    private static final long serialVersionUID = 1L;
                    
                    @Override
                    public void onEvent(Event event) throws Exception {
                        if (decimalbox.getValue() != null) {
                            if (decimalbox.getValue().compareTo(BigDecimal.ZERO) < 0) {
                                decimalbox.setValue(BigDecimal.ZERO);
                            }
                            feeTier.setFeeAmount(decimalbox.getValue());
                        }
                    }
                });
                decimalbox.setParent(row);
                decimalbox.setValue(BigDecimal.ZERO);
                // Only amount tiers show their stored fee amount; all other tiers keep the zero
                // set just before.
                if (feeTier.getCalculationType() == FeeCalculationType.AMOUNT.getCode()) {
                    if (feeTier.getFeeAmount() != null) {
                        decimalbox.setValue(feeTier.getFeeAmount());
                    }
                }
                Div div = new Div();
                Label lbl = new Label();
                lbl.setValue(ind + "");
                lbl.setVisible(false);
                lbl.setParent(div);
                new Space().setParent(div);
                Label errLabel = new Label();
                errLabel.setId("errReds_" + ind);
                errLabel.setValue(errorLabelProperties);
                errLabel.setStyle(RED_COLOR);
                errLabel.setVisible(isVisibleRedemptionFeeErrorLabel(ind));
                errLabel.setParent(div);
                div.setParent(row);
            }

        };
        return rowRenderer;
    }

    /**
     * Switching renderer with the same layout as the redemption one. Unlike the other two, it does
     * not reset idxSwitchFee here, so numbering starts from the field's current value.
     */
    private SerializableRowRenderer createGridSwitchFeeRowRenderer() {
        SerializableRowRenderer rowRenderer = new SerializableRowRenderer() {
            private static final long serialVersionUID = 8187907996746104459L;

            @Override
            public void render(Row row, Object data) throws Exception {
                this.renderDataRow(row, (PromoCodeFeeTier) data);
            }

            private void renderDataRow(Row row, final PromoCodeFeeTier feeTier) throws DraritorException {
                // The captured index names this row's ids, switchPeriodId and errSwitch_ followed
                // by the index.
                final Integer ind = idxSwitchFee;
                idxSwitchFee++;
                final Intbox dbPeriod = new Intbox();
                dbPeriod.setId("switchPeriodId" + ind);
                if (feeTier.getUpperBoundPeriod() != null) {
                    dbPeriod.setValue(feeTier.getUpperBoundPeriod().intValue());
                }
                dbPeriod.setStyle(TEXT_ALIGN_RIGHT);
                dbPeriod.setWidth("98%");
                dbPeriod.setDisabled(true);
                dbPeriod.setMaxlength(PERIOD_MAX_LENGTH);
                dbPeriod.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
            		private static final long serialVersionUID = 3807947885034027572L;

                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CHANGE)) {
                            if (dbPeriod.getValue() != null && dbPeriod.getValue() < 0) {
                                dbPeriod.setValue(0);
                            }
                            setUpperSwi();
                            if (dbPeriod.getValue() != null) {
                                feeTier.setUpperBoundPeriod(dbPeriod.getValue().longValue());
                            }
                            validateSwitchingFee();
                            // Shows the largest switching period, recomputed by setUpperSwi, after
                            // the tier has been updated and the order checked.
                            txtPeriodFooterLastTierSwitch.setValue("> " + upperSwi);
                        }
                    }
                });
                dbPeriod.setParent(row);
                final Decimalbox dbSwitchRate = new Decimalbox();
                dbSwitchRate.setId("switchRateId" + ind);
                dbSwitchRate.setFormat(ResourceHelper.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
                dbSwitchRate.setStyle(TEXT_ALIGN_RIGHT);
                dbSwitchRate.setWidth("98%");
                dbSwitchRate.setDisabled(true);
                dbSwitchRate.setMaxlength(RATE_MAX_LENGTH);
                dbSwitchRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
            		private static final long serialVersionUID = -8930548467615409080L;

                    public void onEvent(Event event) throws Exception {
                        if (dbSwitchRate.getValue() != null) {
                            if (dbSwitchRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
                                dbSwitchRate.setValue(new BigDecimal(0));
                            }
                            feeTier.setFeeRate(dbSwitchRate.getValue().divide(multiplicand));
                        }
                    }
                });
                dbSwitchRate.setParent(row);
                dbSwitchRate.setValue(BigDecimal.ZERO);
                if (feeTier.getCalculationType() == FeeCalculationType.PERCENTAGE.getCode()) {
                    if (feeTier.getFeeRate() != null) {
                        dbSwitchRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
                    }
                }

                final Decimalbox decimalbox = new Decimalbox();
                decimalbox.setId("switchRateIdAmount" + ind);
                decimalbox.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
                decimalbox.setStyle(TEXT_ALIGN_RIGHT);
                decimalbox.setWidth("98%");
                decimalbox.setDisabled(true);
                decimalbox.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
                    
                    private static final long serialVersionUID = 1L;
                    
                    @Override
                    public void onEvent(Event event) throws Exception {
                        if (decimalbox.getValue() != null) {
                            if (decimalbox.getValue().compareTo(BigDecimal.ZERO) < 0) {
                                decimalbox.setValue(BigDecimal.ZERO);
                            }
                            feeTier.setFeeAmount(decimalbox.getValue());
                        }
                    }
                });
                decimalbox.setParent(row);
                decimalbox.setValue(BigDecimal.ZERO);
                if (feeTier.getCalculationType() == FeeCalculationType.AMOUNT.getCode()) {
                    if (feeTier.getFeeAmount() != null) {
                        decimalbox.setValue(feeTier.getFeeAmount());
                    }
                }

                Div div = new Div();
                Label lbl = new Label();
                lbl.setValue(ind + "");
                lbl.setVisible(false);
                lbl.setParent(div);
                new Space().setParent(div);
                Label errLabel = new Label();
                errLabel.setId("errSwitch_" + ind);
                errLabel.setValue(errorLabelProperties);
                errLabel.setStyle(RED_COLOR);
                errLabel.setVisible(isVisibleSwitchingFeeErrorLabel(ind));
                errLabel.setParent(div);
                div.setParent(row);
            }

        };
        return rowRenderer;
    }


    /**
     * Checks the date range and the promo name and reports every failure at once. It keeps a
     * running flag instead of returning at the first error, so all the applicable error labels
     * show together.
     */
    public boolean doValidate() throws DataAccessException {
        // Hides every error label first so that errors from an earlier save attempt do not linger.
        errPromoNameEmpty.setVisible(false);
        errPromoNameExist.setVisible(false);
        errProductEmpty.setVisible(false);
        errPromoCodeEmpty.setVisible(false);
        errPromoCodeExist.setVisible(false);
        errTrxTypeEmpty.setVisible(false);
        errTrxChannelEmpty.setVisible(false);
        errClientTypeEmpty.setVisible(false);
        errLimitCustomerEmpty.setVisible(false);
        errLimitProductEmpty.setVisible(false);
        errFeeAmountEmpty.setVisible(false);
        errFeeRateEmpty.setVisible(false);
        errFeeRateAmountEmpty.setVisible(false);
        errNegativeValue.setVisible(false);
        errMaxAmount.setVisible(false);
        errSubsFeeEmpty.setVisible(false);
        errRedFeeEmpty.setVisible(false);
        errSwiFeeEmpty.setVisible(false);
        errDateEmpty.setVisible(false);
        errDateInvalid.setVisible(false);

        boolean flag = true;

        // The DAO comes from the application context by bean name for each validation run.
        PromoCodeDAO promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext().getBean("PromoCodeDAO");

        if (dateFrom.getValue() == null || dateTo.getValue() == null) {
            errDateEmpty.setVisible(true);
            flag = false;
        }

        if (dateFrom.getValue() != null && dateTo.getValue() != null) {
            // Compares dates only, ignoring time. The range fails when the end date is before the
            // start date, or when the end date is earlier than today. An end date of today passes;
            // an end date of yesterday fails.
            if (DateUtil.getDateOnly(dateTo.getValue()).compareTo(DateUtil.getDateOnly(dateFrom.getValue())) < 0 || DateUtil.getDateOnly(new Date()).compareTo(DateUtil.getDateOnly(dateTo.getValue())) > 0) {
                errDateInvalid.setVisible(true);
                flag = false;
            }
        }

        // A present, non-empty name is checked for duplicates through the DAO together with the
        // current promoCodeId, and a count above zero shows the exists error. An empty name or a
        // null textbox shows the empty-name error instead.
        if (promoName != null && !promoName.getValue().isEmpty()) {
            if (!promoName.getValue().isEmpty()) {
                if (promoCodeDAO.countPromoCodeByPromoCodeName(promoName.getValue(), promoCodeId) > 0) {
                    errPromoNameExist.setVisible(true);
                    flag = false;
                }
            }
        } else {
            errPromoNameEmpty.setVisible(true);
            flag = false;
        }

        // Only the date checks and the name checks above can make this false.
        return flag;
    }

    //product searching
    @Override
    public void doAfterSelectProduct(List<Product> products) {
        // Appends a row with the product name for each product whose id is not yet in
        // productIdList, and records that id. The same product appearing twice in one call is
        // added once, because the first copy's id is already listed when the second is checked.
        for (Product selectedProduct : products) {
            /**
             * cek dalam list product ID apakah sudah ter-exist dgn product
             * yg dipilih
             */
            boolean isExist = false;
            // The loop continues after a match, but the result is the same: any equal id marks the
            // product as already shown.
            for (UUID listedId : this.productIdList) {
                if (selectedProduct.getProductId().equals(listedId)) {
                    isExist = true;
                }
            }
            /**
             * jika product code/name dari search yg dipilih belum terexist
             * di grid maka tampilkan di grid
             */
            if (!isExist) {
                try {
                    UUID selectedProductId = selectedProduct.getProductId();
                    Hbox hbox = new Hbox();
                    hbox.setSpacing("5px");

                    Textbox newTxtProductSearch = new Textbox();
                    // A random suffix keeps each textbox id unique within the window's id space,
                    // even when the same product is shown again after being removed.
                    newTxtProductSearch.setId("txtProductSearch" + UUID.randomUUID().toString());
                    newTxtProductSearch.setValue(selectedProduct.getProductName());
                    newTxtProductSearch.setWidth("150px");
                    hbox.appendChild(newTxtProductSearch);

                    productContainer.appendChild(hbox);
                    // The id is recorded only after the row is appended, so a failure while
                    // building the row leaves the product out of both the container and
                    // productIdList.
                    productIdList.add(selectedProductId);

                } catch (Exception ex) {
                    // Errors are logged and the loop goes on with the next product instead of
                    // failing the whole selection.
                    log.error(ex.getMessage(), ex);
                }
            }

        }
    }
}
