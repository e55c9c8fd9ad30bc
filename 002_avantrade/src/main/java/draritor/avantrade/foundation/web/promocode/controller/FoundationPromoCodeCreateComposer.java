/*
 * Drives a ZK form that collects a promo code's dates, name and code, its allowed transaction
 * types, channels and client types, per-customer and per-product limits, the chosen products, and
 * three tiered fee tables: subscription tiers bounded by amount, and redemption and switching
 * tiers bounded by holding period. Each fee table is a ListModelList shown through a custom row
 * renderer whose change listeners write typed values back into PromoCodeFeeTier objects and
 * refresh a "> max" footer. On save, doValidate checks the whole form, the rendered rows become
 * ordered fee tiers with chained bounds, and getArg packs everything for the confirm page.
 * doAfterCompose must run first, since it builds the checkboxes, radios and grid models that every
 * handler reads.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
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
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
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
 * Fields such as grdSubsFee, promoName and the error labels are never assigned in this class; they
 * are used right after super.doAfterCompose, which fills them from the page. Methods named
 * onClick$<id> follow ZK's forward naming, so each runs for clicks on the component with that id.
 */
public class FoundationPromoCodeCreateComposer extends CommonComposer implements
		FoundationSearchProductPopupCallerInterface {

	private static final long serialVersionUID = 3094743928487829549L;
	private Window winFoundationPromoCodeCreate;
	private AbstractMainWindowCreate parent;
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
	 * Running row counter read by the subscription renderer to give each row its id suffix; it is
	 * reset to 0 before the grid renders again so suffixes equal model positions, which doValidate
	 * and onClick$rgrSubscriptionFeeType rely on when they look boxes up by id.
	 */
	private int idxSubsFee;
	private Grid grdRedFee;
	private ListModelList modelListRedFee;
	/**
	 * Row counter for the redemption renderer, kept in step with model positions in the same way
	 * as idxSubsFee.
	 */
	private int idxRedFee;
	private Grid grdSwitchFee;
	private ListModelList modelListSwitchFee;
	/**
	 * Row counter for the switching renderer, reset to 0 after each add or delete like the other
	 * two.
	 */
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
	private Label errPromoCodeEmpty;
	private Label errPromoNameExist;
	private Label errPromoCodeExist;
	private Label errProductEmpty;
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
	 * Largest upper bound currently in the subscription table, recomputed by holdSubscriptionFee
	 * and setUpperSubs; it feeds the "> x" footer text and becomes both bounds of the last
	 * subscription tier on save.
	 */
	private BigDecimal upperSubs = new BigDecimal(0);
	/**
	 * Redemption counterpart of upperSubs for holding periods, held as Long because tier periods
	 * are stored as Long; setUpperRed fills it from Intbox values.
	 */
	private Long upperReds = 0L;
	/**
	 * Switching counterpart of upperReds, set by holdSwitchingFee and setUpperSwi and used as both
	 * bounds of the last switching tier.
	 */
	private Long upperSwi = 0L;
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	/**
	 * Ceiling passed to ComponentValidation.isInvalidMaxNumber for amount boxes, twenty integer
	 * digits and ten fractional digits; rate boxes are checked against MAX_PERCENT_UNIT instead,
	 * so a rate can be at most 100.
	 */
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal(
			"99999999999999999999.9999999999");
	private static final BigDecimal MAX_PERCENT_UNIT = new BigDecimal("100");
	/**
	 * Text shown in a row's red error label when that row's bound does not rise above the next
	 * row's; read once per composer instance and reused by all three renderers.
	 */
	private String errorLabelProperties = CommonFns
			.getLabel("msg.ut.product.productinformation.notgreatervalue");
	/**
	 * Formatters built from foundation resource patterns when the class loads; nomFormat renders
	 * amounts and rateFormat renders percentages, both for footer text and for the confirm-page
	 * arguments.
	 */
	private static final NumberFormat nomFormat = new DecimalFormat(
			ResourceHelper
					.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
	private static final NumberFormat rateFormat = new DecimalFormat(
			ResourceHelper
					.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
	private static final String RED_COLOR = "color:red";
	private static final Logger log = Logger
			.getLogger(FoundationPromoCodeCreateComposer.class);
	/**
	 * Factor between what the user types and what is stored: a rate box showing 2.5 stores 0.025
	 * in the tier, and rendering multiplies it back to 2.5. Dividing by 100 always gives a finite
	 * decimal, so the divide calls that pass no rounding mode cannot fail.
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
	 * Checkbox ids are this prefix plus the enum description, so a constant with description X
	 * gets id "chk_X"; doAfterCompose builds the same string to find each box again.
	 */
	private static final String PREFIX_CHECKBOX = "chk_";
	/**
	 * Separator used to join the selected descriptions into one display string for the confirm
	 * page.
	 */
	private static final String JOIN_SEPARATOR = ", ";
	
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
	 * Ids of products picked through the search popup, in selection order with no duplicates;
	 * doValidate requires at least one, and getArg passes this list itself under "products".
	 */
	private List<UUID> productIdList = new ArrayList<UUID>();
	
	/**
	 * Filled by onClick$btnSave just before getArg runs; they start empty so getArg never reads
	 * null. argFeeTiers holds every tier of all three types including the last tiers, while the
	 * per-type lists hold only the regular rows.
	 */
	private List<PromoCodeFeeTier> argSubsFeeTiers = new ArrayList<PromoCodeFeeTier>();
	private List<PromoCodeFeeTier> argRedFeeTiers = new ArrayList<PromoCodeFeeTier>();
	private List<PromoCodeFeeTier> argSwitchFeeTiers = new ArrayList<PromoCodeFeeTier>();
	private List<PromoCodeFeeTier> argFeeTiers = new ArrayList<PromoCodeFeeTier>();

	/**
	 * Builds the argument map for the confirm page from the current form and the tier lists stored
	 * by onClick$btnSave, so it is only meaningful after those lists are set. Both dates must be
	 * non-null for the format calls, which doValidate has already ensured.
	 */
	private Map<String, Object> getArg() {
		Map<String, Object> arg = new HashMap<String, Object>();
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		
		arg.put("composer",parent.getConfirmComposer());
		arg.put("dateFrom",sdf.format(dateFrom.getValue()));
		arg.put("dateTo",sdf.format(dateTo.getValue()));
		arg.put("promoCodeName",promoName.getValue());
		arg.put("promoCode",promoCode.getValue());
		arg.put("promoCodeDescription",descriptionPromo.getValue());
		// Each selection becomes one comma-separated string, for example two ticked types give "A,
		// B"; nothing ticked gives an empty string.
		arg.put("txtTransactionType",StringUtils.join(getSelectedTransactionTypes(), JOIN_SEPARATOR));
		arg.put("txtTransactionChannel",StringUtils.join(getSelectedTransactionChannel(), JOIN_SEPARATOR));
		arg.put("txtClientType",StringUtils.join(getSelectedClientType(), JOIN_SEPARATOR));
		
		// Checkbox states are sent as BooleanStatus codes, Yes when ticked and No otherwise, not
		// as Java booleans.
		updateArg(arg, allowSubscription, "allowSubscription");
		updateArg(arg, allowRedemption, "allowRedemption");
		updateArg(arg, allowSwitching, "allowSwitching");
		updateArg(arg, allowDRIP, "allowDRIP");
		updateArg(arg, allowOffline, "allowOffline");
		updateArg(arg, allowOnline, "allowOnline");
		updateArg(arg, allowNew, "allowNew");
		updateArg(arg, allowExisting, "allowExisting");
		
		arg.put("limitPerCustomer", limitPerCustomer.getValue());
		arg.put("limitPerProduct", limitPerProduct.getValue());
		
		arg.put("products", productIdList);
		
		arg.put("subsFeeTier", argSubsFeeTiers);
		arg.put("redFeeTier", argRedFeeTiers);
		arg.put("switchFeeTier", argSwitchFeeTiers);
		
		arg.put("feeTiers", argFeeTiers);
		
		// For each fee type the footer box that matches the radio choice is formatted and the
		// other is sent as "-", so the confirm page shows either a rate or an amount. Index 0 is
		// treated as the rate mode, the same rule the fee-type click handlers use to enable boxes.
		arg.put("subsFeeCalculationType", rgrSubscriptionFeeType.getSelectedItem().getLabel());
		arg.put("amountFooterLastTierSubs",txtAmountFooterLastTierSubs.getValue());
		if (rgrSubscriptionFeeType.getSelectedIndex() == 0 ){
			arg.put("footerLastTierSubs", rateFormat.format(txtFooterLastTierSubs.getValue()));
			arg.put("footerLastTierSubsAmount", "-");
		} else {
			arg.put("footerLastTierSubs", "-");
			arg.put("footerLastTierSubsAmount", nomFormat.format(txtFooterLastTierSubsAmount.getValue()));
		}
		

		// Redemption footer follows the subscription pattern, with the period text passed as
		// typed, such as "> 90".
		arg.put("redFeeCalculationType", rgrRedemptionFeeType.getSelectedItem().getLabel());
		arg.put("periodFooterLastTierRed",txtPeriodFooterLastTierRed.getValue());
		if (rgrRedemptionFeeType.getSelectedIndex() == 0 ){
			arg.put("footerLastTierRed", rateFormat.format(txtFooterLastTierRed.getValue()));
			arg.put("footerLastTierRedAmount", "-");
		} else {
			arg.put("footerLastTierRed", "-");
			arg.put("footerLastTierRedAmount", nomFormat.format(txtFooterLastTierRedAmount.getValue()));
		}
		

		// Switching footer follows the same pattern as redemption.
		arg.put("switchFeeCalculationType", rgrSwitchingFeeType.getSelectedItem().getLabel());
		arg.put("periodFooterLastTierSwitch",txtPeriodFooterLastTierSwitch.getValue());
		if (rgrSwitchingFeeType.getSelectedIndex() == 0 ){
			arg.put("footerLastTierSwitch", rateFormat.format(txtFooterLastTierSwitch.getValue()));
			arg.put("footerLastTierSwitchAmount", "-");
		} else {
			arg.put("footerLastTierSwitch", "-");
			arg.put("footerLastTierSwitchAmount", nomFormat.format(txtFooterLastTierSwitchAmount.getValue()));
		}

		return arg;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Must come first: it fills the component fields that every following line uses.
		super.doAfterCompose(comp);
		// The create window sits inside an AbstractMainWindowCreate, which also supplies the
		// confirm composer read in getArg; it is handed this window as its create window.
		parent = (AbstractMainWindowCreate) winFoundationPromoCodeCreate
				.getParent();
		parent.setWinCreate(winFoundationPromoCodeCreate);

		winTransactionDetail = (Window) comp;
		productContainer = (Vbox) comp.getFellow("productContainer");
		
		// The checkboxes must exist before the getFellowIfAny lookups at the end of this method,
		// which find them by the "chk_" ids built here.
		initTransactionType();
		initTransactionChannel();
		initClientType();
		
		// Each fee type gets its own radio group, and its footer rate box starts enabled and
		// amount box disabled to match the preselected percentage radio.
		initCalculationType(rgrSubscriptionFeeType, txtFooterLastTierSubs, txtFooterLastTierSubsAmount);
		initCalculationType(rgrRedemptionFeeType, txtFooterLastTierRed, txtFooterLastTierRedAmount);
		initCalculationType(rgrSwitchingFeeType, txtFooterLastTierSwitch, txtFooterLastTierSwitchAmount);

		// Each grid gets a fresh model and a renderer that turns every PromoCodeFeeTier in the
		// model into one row of input boxes.
		modelListSubsFee = new ListModelList();
		grdSubsFee.setModel(modelListSubsFee);
		grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());

		modelListRedFee = new ListModelList();
		grdRedFee.setModel(modelListRedFee);
		grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());

		modelListSwitchFee = new ListModelList();
		grdSwitchFee.setModel(modelListSwitchFee);
		grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());

		// Footer values and formats are set after the radio setup so the footers hold usable
		// values even before any row is added.
		initFormatField();
		
		initFooterFeeAmountEvent();
		initFooterFeeRateEvent();
		
		// Add buttons start disabled; onClick$chkTransactionType enables them once the matching
		// transaction type is ticked.
		btnAddSubscriptionFee.setDisabled(true);
		btnAddRedemptionFee.setDisabled(true);
		btnAddSwitchingFee.setDisabled(true);
		
		// getFellowIfAny returns null when no component has that id, which is why the getSelected
		// methods and onClick$chkTransactionType test these fields for null before reading them.
		allowSubscription = (Checkbox) winFoundationPromoCodeCreate.getFellowIfAny(PREFIX_CHECKBOX + TransactionTypePromoCode.SUB.getDescription());
		allowRedemption = (Checkbox) winFoundationPromoCodeCreate.getFellowIfAny(PREFIX_CHECKBOX + TransactionTypePromoCode.RED.getDescription());
		allowSwitching = (Checkbox) winFoundationPromoCodeCreate.getFellowIfAny(PREFIX_CHECKBOX + TransactionTypePromoCode.SWC.getDescription());
		allowDRIP = (Checkbox) winFoundationPromoCodeCreate.getFellowIfAny(PREFIX_CHECKBOX + TransactionTypePromoCode.DRP.getDescription());
		
		allowOffline = (Checkbox) winFoundationPromoCodeCreate.getFellowIfAny(PREFIX_CHECKBOX + TransactionChannelPromoCode.OFF.getDescription());
		allowOnline = (Checkbox) winFoundationPromoCodeCreate.getFellowIfAny(PREFIX_CHECKBOX + TransactionChannelPromoCode.ON.getDescription());
		
		allowNew = (Checkbox) winFoundationPromoCodeCreate.getFellowIfAny(PREFIX_CHECKBOX + ClientTypePromoCode.NEW.getDescription());
		allowExisting = (Checkbox) winFoundationPromoCodeCreate.getFellowIfAny(PREFIX_CHECKBOX + ClientTypePromoCode.EXS.getDescription());
	}

	/**
	 * Builds nothing unless doValidate passes. Each table is read from the rendered rows, not from
	 * the model, so it depends on the child order fixed by the renderers: bound box first, then
	 * rate box, then fee amount box.
	 */
	public void onClick$btnSave(Event e) throws DataAccessException {
		if (doValidate()) {
			
			List<Row> subsFeeRows = grdSubsFee.getRows().getChildren();
			List<PromoCodeFeeTier> listFeeTiers = new ArrayList<PromoCodeFeeTier>();
			
			List<PromoCodeFeeTier> subsFeeTiers = new ArrayList<PromoCodeFeeTier>();
			
			PromoCodeFeeTier feeTier = null;
			// temp carries the previous row's upper bound so tiers chain: rows 1000 and 5000 give
			// tiers 0 to 1000 and 1000 to 5000.
			BigDecimal temp = new BigDecimal(0);
			int i = 1;
			for (Row row : subsFeeRows) {

				feeTier = new PromoCodeFeeTier();

				Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren()
						.get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren()
						.get(2);

				feeTier.setFeeTierId(UUID.randomUUID());

				// The radio's value is the calculation code as text, set in initCalculationType,
				// so it parses straight back into a Short.
				feeTier.setCalculationType(Short
						.valueOf(rgrSubscriptionFeeType.getSelectedItem()
								.getValue()));
				
				// Only the field matching the calculation type is kept and the other is set to
				// zero, so a saved tier never carries both; the rate box holds a percentage and is
				// divided by 100 here.
				if(feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
					feeTier.setFeeRate(txtPercentage.getValue()
							.divide(multiplicand));
					feeTier.setFeeAmount(BigDecimal.ZERO);
				} else if (feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
					feeTier.setFeeAmount(txtFeeAmount.getValue());
					feeTier.setFeeRate(BigDecimal.ZERO);
				}

				feeTier.setLastTierFlag(BooleanStatus.No.getCode());
				feeTier.setFeeType(FeeType.SUBS.getCode());

				// Subscription tiers are bounded by amount, so their period bounds are fixed at 0
				// and base type is 0, while the redemption and switching tiers use -1.
				feeTier.setBaseType((short) 0);

				feeTier.setUpperBoundAmount(txtAmount.getValue());
				feeTier.setLowerBoundAmount(temp);
				temp = txtAmount.getValue();
				feeTier.setUpperBoundPeriod(0L);
				feeTier.setLowerBoundPeriod(0L);

				// Sequence numbers start at 1 and follow grid order.
				feeTier.setSeq(new Long(i++));

				listFeeTiers.add(feeTier);
				
				subsFeeTiers.add(feeTier);
			}

			// The subscription footer is set to "> 0" or "> max" on every path in this class, so
			// this last tier is added whenever the method gets here, even when the table has no
			// rows.
			if (!txtAmountFooterLastTierSubs.getValue().isEmpty()) {
				PromoCodeFeeTier lastFeeTier = new PromoCodeFeeTier();

				lastFeeTier.setFeeTierId(UUID.randomUUID());

				lastFeeTier.setCalculationType(Short
						.valueOf(rgrSubscriptionFeeType.getSelectedItem()
								.getValue()));

				if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierSubs.getValue()
							.divide(multiplicand));
					lastFeeTier.setFeeAmount(BigDecimal.ZERO);
				} else if (lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierSubsAmount.getValue());
					lastFeeTier.setFeeRate(BigDecimal.ZERO);
				}

				lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
				lastFeeTier.setFeeType(FeeType.SUBS.getCode());

				lastFeeTier.setBaseType((short) 0);

				// The last tier starts where the highest row ends: both bounds equal upperSubs and
				// the Yes flag marks it as the last one, so rows up to 5000 give a last tier at
				// 5000, matching the "> 5000" footer.
				lastFeeTier.setUpperBoundAmount(upperSubs);
				lastFeeTier.setLowerBoundAmount(upperSubs);
				lastFeeTier.setUpperBoundPeriod(0L);
				lastFeeTier.setLowerBoundPeriod(0L);

				// feeTier still refers to the final row built in the loop, so the last tier's
				// sequence follows it: three rows give 1, 2, 3 and the last tier 4, and an empty
				// table gives the last tier 1.
				if (feeTier != null) {
					lastFeeTier.setSeq(feeTier.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}

				listFeeTiers.add(lastFeeTier);
			}

			/*
			 ********************************* BATAS REDEMPTION FEE ***********************************************************
			 */

			Long periodRedTemp = new Long(0);
			// Redemption tiers are bounded by the holding period typed in each row's Intbox;
			// periodRedTemp chains the bounds the way temp does for amounts, so periods 30 and 90
			// give 0 to 30 and 30 to 90.
			List<Row> redFeeRows = grdRedFee.getRows().getChildren();
			List<PromoCodeFeeTier> redFeeTiers = new ArrayList<PromoCodeFeeTier>();
			PromoCodeFeeTier feeTierRed = null;
			int seqRed = 1;
			for (Row row : redFeeRows) {

				feeTierRed = new PromoCodeFeeTier();

				Intbox txtPeriode = (Intbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren()
						.get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren()
						.get(2);

				feeTierRed.setFeeTierId(UUID.randomUUID());

				feeTierRed.setCalculationType(Short
						.valueOf(rgrRedemptionFeeType.getSelectedItem()
								.getValue()));
				
				if(feeTierRed.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
					feeTierRed.setFeeRate(txtPercentage.getValue()
							.divide(multiplicand));
					feeTierRed.setFeeAmount(BigDecimal.ZERO);
				} else if (feeTierRed.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
					feeTierRed.setFeeAmount(txtFeeAmount.getValue());
					feeTierRed.setFeeRate(BigDecimal.ZERO);
				}

				feeTierRed.setLastTierFlag(BooleanStatus.No.getCode());
				feeTierRed.setFeeType(FeeType.REDM.getCode());

				feeTierRed.setBaseType((short) -1);

				// Reads each period box as filled, which doValidate has already required.
				feeTierRed.setUpperBoundPeriod(new Long(txtPeriode.getValue()
						.longValue()));
				feeTierRed.setLowerBoundPeriod(periodRedTemp);
				periodRedTemp = new Long(txtPeriode.getValue().longValue());

				feeTierRed.setUpperBoundAmount(new BigDecimal(0));
				feeTierRed.setLowerBoundAmount(new BigDecimal(0));

				feeTierRed.setSeq(new Long(seqRed++));

				listFeeTiers.add(feeTierRed);
				
				redFeeTiers.add(feeTierRed);
			}

			// Deleting the last redemption row sets this footer to an empty string, so in that
			// case no last redemption tier is added.
			if (!txtPeriodFooterLastTierRed.getValue().isEmpty()) {
				PromoCodeFeeTier lastFeeTier = new PromoCodeFeeTier();

				lastFeeTier.setFeeTierId(UUID.randomUUID());

				lastFeeTier.setCalculationType(Short
						.valueOf(rgrRedemptionFeeType.getSelectedItem()
								.getValue()));
				
				if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierRed.getValue()
							.divide(multiplicand));
					lastFeeTier.setFeeAmount(BigDecimal.ZERO);
				} else if (lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierRedAmount.getValue());
					lastFeeTier.setFeeRate(BigDecimal.ZERO);
				}

				lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
				lastFeeTier.setFeeType(FeeType.REDM.getCode());

				lastFeeTier.setBaseType((short) -1);

				// The last redemption tier uses upperReds as both period bounds and carries no
				// amount bounds.
				lastFeeTier.setUpperBoundPeriod(upperReds);
				lastFeeTier.setLowerBoundPeriod(upperReds);
				lastFeeTier.setUpperBoundAmount(new BigDecimal(0));
				lastFeeTier.setLowerBoundAmount(new BigDecimal(0));

				if (feeTierRed != null) {
					lastFeeTier.setSeq(feeTierRed.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}

				listFeeTiers.add(lastFeeTier);
			}

			/*
			 ********************************* BATAS SWITCHING FEE ***********************************************************
			 */

			Long periodSwitchTemp = new Long(0);
			// Switching tiers follow the redemption rules: period bounds chained from 0, amount
			// bounds fixed at 0, base type -1 and sequence from 1.
			List<Row> redSwitchRows = grdSwitchFee.getRows().getChildren();
			List<PromoCodeFeeTier> switchFeeTiers = new ArrayList<PromoCodeFeeTier>();
			PromoCodeFeeTier feeTierSwitch = null;
			int seqSwitch = 1;
			for (Row row : redSwitchRows) {

				feeTierSwitch = new PromoCodeFeeTier();

				Intbox txtPeriode = (Intbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren()
						.get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren()
						.get(2);

				feeTierSwitch.setFeeTierId(UUID.randomUUID());

				feeTierSwitch.setCalculationType(Short
						.valueOf(rgrSwitchingFeeType.getSelectedItem()
								.getValue()));
				
				if(feeTierSwitch.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
					feeTierSwitch.setFeeRate(txtPercentage.getValue()
							.divide(multiplicand));
					feeTierSwitch.setFeeAmount(BigDecimal.ZERO);
				} else if (feeTierSwitch.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
					feeTierSwitch.setFeeAmount(txtFeeAmount.getValue());
					feeTierSwitch.setFeeRate(BigDecimal.ZERO);
				}
				
				

				feeTierSwitch.setLastTierFlag(BooleanStatus.No.getCode());
				feeTierSwitch.setFeeType(FeeType.SWITCH.getCode());

				feeTierSwitch.setBaseType((short) -1);

				feeTierSwitch.setUpperBoundPeriod(new Long(txtPeriode
						.getValue().longValue()));
				feeTierSwitch.setLowerBoundPeriod(periodSwitchTemp);
				feeTierSwitch.setUpperBoundAmount(new BigDecimal(0));
				feeTierSwitch.setLowerBoundAmount(new BigDecimal(0));

				periodSwitchTemp = new Long(txtPeriode.getValue().longValue());

				feeTierSwitch.setSeq(new Long(seqSwitch++));
				listFeeTiers.add(feeTierSwitch);
				
				switchFeeTiers.add(feeTierSwitch);
			}

			// The switching footer is reset to "> 0" rather than emptied when its last row is
			// deleted, so this last tier is added whenever saving reaches here.
			if (!txtPeriodFooterLastTierSwitch.getValue().isEmpty()) {
				PromoCodeFeeTier lastFeeTier = new PromoCodeFeeTier();

				lastFeeTier.setFeeTierId(UUID.randomUUID());

				lastFeeTier.setCalculationType(Short
						.valueOf(rgrSwitchingFeeType.getSelectedItem()
								.getValue()));

				if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierSwitch.getValue()
							.divide(multiplicand));
					lastFeeTier.setFeeAmount(BigDecimal.ZERO);
				} else if (lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierSwitchAmount.getValue());
					lastFeeTier.setFeeRate(BigDecimal.ZERO);
				}

				lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
				lastFeeTier.setFeeType(FeeType.SWITCH.getCode());

				lastFeeTier.setBaseType((short) -1);

				lastFeeTier.setUpperBoundPeriod(upperSwi);
				lastFeeTier.setLowerBoundPeriod(upperSwi);
				lastFeeTier.setUpperBoundAmount(new BigDecimal(0));
				lastFeeTier.setLowerBoundAmount(new BigDecimal(0));

				if (feeTierSwitch != null) {
					lastFeeTier.setSeq(feeTierSwitch.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}

				listFeeTiers.add(lastFeeTier);
			}

			// The tiers are kept in fields because getArg reads them from there rather than taking
			// parameters, and it is called right below.
			argFeeTiers = listFeeTiers;
			
			argSubsFeeTiers = subsFeeTiers;
			argRedFeeTiers = redFeeTiers;
			argSwitchFeeTiers = switchFeeTiers;
			

			// A failure to open the confirm page is only logged, so the user stays on this form
			// with no message.
			try {
				navigateTo(ResourceHelper.getFoundationResource("zul.foundationPromoCodeConfirm"),getArg(),winFoundationPromoCodeCreate);
			} catch (Exception err) {
				log.error(err);
			}
		}
	}
	

	/**
	 * Puts the BooleanStatus code for the checkbox state under the given key, overwriting any
	 * earlier value for that key.
	 */
	void updateArg(Map<String, Object> arg, Checkbox checkbox, String key){
		arg.put(key, checkbox.isChecked()? BooleanStatus.Yes.getCode() : BooleanStatus.No.getCode());
	}
	
	/**
	 * Creates one checkbox per TransactionTypePromoCode inside chkTransactionType, labelled with
	 * the description, valued with the code as text, and identified as "chk_" plus the
	 * description.
	 */
	private void initTransactionType(){
		for (TransactionTypePromoCode transactionTypePromoCode
				: TransactionTypePromoCode.values()){
			Checkbox chk = new Checkbox(transactionTypePromoCode.getDescription());
			chk.setId(PREFIX_CHECKBOX + transactionTypePromoCode.getDescription());
			chk.setValue(transactionTypePromoCode.getCode() + "");
			chk.setParent(chkTransactionType);
		}
	}
	
	/**
	 * Collects descriptions of ticked types in a fixed order, subscription, redemption, switching,
	 * DRIP, whatever order they were clicked in.
	 */
	private List<String> getSelectedTransactionTypes(){
		List<String> transactionType = new ArrayList<String>();
		
		if (allowSubscription != null && allowSubscription.isChecked()){
			transactionType.add(TransactionTypePromoCode.SUB.getDescription());
		}
		if (allowRedemption != null && allowRedemption.isChecked()){
			transactionType.add(TransactionTypePromoCode.RED.getDescription());
		}
		if (allowSwitching != null && allowSwitching.isChecked()){
			transactionType.add(TransactionTypePromoCode.SWC.getDescription());
		}
		if (allowDRIP != null && allowDRIP.isChecked()){
			transactionType.add(TransactionTypePromoCode.DRP.getDescription());
		}
		
		return transactionType;
	}
	
	/**
	 * Runs on clicks in the box holding the type checkboxes and recomputes all three Add buttons
	 * from the current ticks. DRIP shares the subscription fee table, so ticking either
	 * subscription or DRIP enables the subscription Add button.
	 */
	public void onClick$chkTransactionType(Event e){
		boolean isSubscriptionChecked = false;
		boolean isRedemptionChecked = false;
		boolean isSwitchingChecked = false;
		boolean isDRIPChecked = false;
		
		if (allowSubscription != null && allowSubscription.isChecked()){
			isSubscriptionChecked = true;
		}
		if (allowRedemption != null && allowRedemption.isChecked()){
			isRedemptionChecked = true;
		}
		if (allowSwitching != null && allowSwitching.isChecked()){
			isSwitchingChecked = true;
		}
		if (allowDRIP != null && allowDRIP.isChecked()){
			isDRIPChecked = true;
		}
		
		btnAddSubscriptionFee.setDisabled(!isSubscriptionChecked && !isDRIPChecked);
		btnAddRedemptionFee.setDisabled(!isRedemptionChecked);
		btnAddSwitchingFee.setDisabled(!isSwitchingChecked);
	}
	
	
	/**
	 * Same pattern as initTransactionType, creating one checkbox per channel inside
	 * chkTransactionChannel.
	 */
	private void initTransactionChannel(){
		for (TransactionChannelPromoCode transactionChannelPromoCode
				: TransactionChannelPromoCode.values()){
			Checkbox chk = new Checkbox(transactionChannelPromoCode.getDescription());
			chk.setId(PREFIX_CHECKBOX + transactionChannelPromoCode.getDescription());
			chk.setValue(transactionChannelPromoCode.getCode() + "");
			chk.setParent(chkTransactionChannel);
		}
	}
	
	/**
	 * Returns ticked channel descriptions, offline before online.
	 */
	private List<String> getSelectedTransactionChannel(){
		List<String> transactionChannel = new ArrayList<String>();
		
		if (allowOffline != null && allowOffline.isChecked()){
			transactionChannel.add(TransactionChannelPromoCode.OFF.getDescription());
		}
		if (allowOnline != null && allowOnline.isChecked()){
			transactionChannel.add(TransactionChannelPromoCode.ON.getDescription());
		}
		
		return transactionChannel;
	}	
	
	/**
	 * Same pattern as initTransactionType, creating one checkbox per client type inside
	 * chkClientType.
	 */
	private void initClientType(){
		for (ClientTypePromoCode clientTypePromoCode
				: ClientTypePromoCode.values()){
			Checkbox chk = new Checkbox(clientTypePromoCode.getDescription());
			chk.setId(PREFIX_CHECKBOX + clientTypePromoCode.getDescription());
			chk.setValue(clientTypePromoCode.getCode() + "");
			chk.setParent(chkClientType);
		}
	}
	
	/**
	 * Returns ticked client type descriptions, existing before new.
	 */
	private List<String> getSelectedClientType(){
		List<String> clientType = new ArrayList<String>();
		
		if (allowExisting != null && allowExisting.isChecked()){
			clientType.add(ClientTypePromoCode.EXS.getDescription());
		}
		if (allowNew != null && allowNew.isChecked()){
			clientType.add(ClientTypePromoCode.NEW.getDescription());
		}
		
		return clientType;
	}
	

	/**
	 * The new tier takes the current calculation type so the renderer enables the right box.
	 * holdSubscriptionFee runs before the add, so the footer reflects the rows already present;
	 * idxSubsFee is reset so the next render numbers rows from 0.
	 */
	public void onClick$btnAddSubscriptionFee(Event e) {
		PromoCodeFeeTier newFeeTier = new PromoCodeFeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType
				.getSelectedItem().getValue()));
		holdSubscriptionFee();
		modelListSubsFee.add(newFeeTier);
		grdSubsFee.setModel(modelListSubsFee);
		idxSubsFee = 0;

	}

	/**
	 * Same add steps as for subscriptions, applied to the redemption model and footer.
	 */
	public void onClick$btnAddRedemptionFee(Event e) {
		PromoCodeFeeTier newFeeTier = new PromoCodeFeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrRedemptionFeeType
				.getSelectedItem().getValue()));
		holdRedemptionFee();
		modelListRedFee.add(newFeeTier);
		grdRedFee.setModel(modelListRedFee);
		idxRedFee = 0;
	}

	/**
	 * Same add steps as for subscriptions, applied to the switching model and footer.
	 */
	public void onClick$btnAddSwitchingFee(Event e) {
		PromoCodeFeeTier newFeeTier = new PromoCodeFeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSwitchingFeeType
				.getSelectedItem().getValue()));

		holdSwitchingFee();
		modelListSwitchFee.add(newFeeTier);
		grdSwitchFee.setModel(modelListSwitchFee);
		idxSwitchFee = 0;
	}

	/**
	 * Index 0 enables the rate boxes and disables the amount boxes; any other index does the
	 * reverse. Each tier's calculation type is updated and its boxes are found by index suffix, so
	 * suffixes must equal model positions. Values already typed stay in both boxes and in the
	 * tier; onClick$btnSave picks which one to keep by the type.
	 */
	public void onClick$rgrSubscriptionFeeType(Event e) {

		boolean disableRate = true;
		boolean disableAmount = true;

		if (rgrSubscriptionFeeType.getSelectedIndex() == 0) {
			disableRate = false;
			disableAmount = true;
		} else {
			disableRate = true;
			disableAmount = false;
		}

		for (int i = 0; i < modelListSubsFee.size(); i++) {
			PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSubsFee.get(i);
			feeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));

			Decimalbox dbRate = (Decimalbox) winFoundationPromoCodeCreate.getFellowIfAny("subsRateId" + i);
			Decimalbox dbAmount = (Decimalbox) winFoundationPromoCodeCreate.getFellowIfAny("subsRateIdAmount" + i);
			dbRate.setDisabled(disableRate);
			dbAmount.setDisabled(disableAmount);
		}
		txtFooterLastTierSubs.setDisabled(disableRate);
		txtFooterLastTierSubsAmount.setDisabled(disableAmount);
	}

	/**
	 * Same mode switch for the redemption table, using the redRateId and redRateIdAmount ids.
	 */
	public void onClick$rgrRedemptionFeeType(Event e) {

		boolean disableRate = true;
		boolean disableAmount = true;

		if (rgrRedemptionFeeType.getSelectedIndex() == 0) {
			disableRate = false;
			disableAmount = true;
		} else {
			disableRate = true;
			disableAmount = false;
		}

		for (int i = 0; i < modelListRedFee.size(); i++) {
			PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListRedFee.get(i);
			feeTier.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem()
					.getValue()));
			Decimalbox dbRate = (Decimalbox) winFoundationPromoCodeCreate.getFellowIfAny("redRateId" + i);
			Decimalbox dbAmount = (Decimalbox) winFoundationPromoCodeCreate.getFellowIfAny("redRateIdAmount" + i);
			dbRate.setDisabled(disableRate);
			dbAmount.setDisabled(disableAmount);
		}
		txtFooterLastTierRed.setDisabled(disableRate);
		txtFooterLastTierRedAmount.setDisabled(disableAmount);
	}

	/**
	 * Same mode switch for the switching table, using the switchRateId and switchRateIdAmount ids.
	 */
	public void onClick$rgrSwitchingFeeType(Event e) {

		boolean disableRate = true;
		boolean disableAmount = true;

		if (rgrSwitchingFeeType.getSelectedIndex() == 0) {
			disableRate = false;
			disableAmount = true;
		} else {
			disableRate = true;
			disableAmount = false;
		}

		for (int i = 0; i < modelListSwitchFee.size(); i++) {
			PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSwitchFee
					.get(i);
			feeTier.setCalculationType(Short
					.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));

			Decimalbox dbRate = (Decimalbox) winFoundationPromoCodeCreate
					.getFellowIfAny("switchRateId" + i);
			Decimalbox dbAmount = (Decimalbox) winFoundationPromoCodeCreate
					.getFellowIfAny("switchRateIdAmount" + i);
			dbRate.setDisabled(disableRate);
			dbAmount.setDisabled(disableAmount);
		}
		txtFooterLastTierSwitch.setDisabled(disableRate);
		txtFooterLastTierSwitchAmount.setDisabled(disableAmount);
	}

	/**
	 * Takes the largest non-null upper bound among the model's tiers, starting from 0, and shows
	 * it as "> " plus the nominal format; tiers with no bound yet are skipped, so a table of new
	 * rows shows "> " with 0 formatted.
	 */
	private void holdSubscriptionFee() {
		upperSubs = BigDecimal.ZERO;
		if (modelListSubsFee.size() > 0) {
			for (Object object : modelListSubsFee) {
				PromoCodeFeeTier feeTier = (PromoCodeFeeTier) object;
				if (feeTier.getUpperBoundAmount() != null
						&& upperSubs.compareTo(feeTier.getUpperBoundAmount()) == -1) {
					upperSubs = feeTier.getUpperBoundAmount();
				}
			}
		}
		txtAmountFooterLastTierSubs.setValue("> " + nomFormat.format(upperSubs));
	}

	/**
	 * Same maximum over redemption periods, shown without a number format, so a largest period of
	 * 90 gives "> 90".
	 */
	private void holdRedemptionFee() {
		upperReds = 0L;
		if (modelListRedFee.size() > 0) {
			for (Object object : modelListRedFee) {
				PromoCodeFeeTier feeTier = (PromoCodeFeeTier) object;
				if (feeTier.getUpperBoundPeriod() != null
						&& (upperReds < feeTier.getUpperBoundPeriod())) {
					upperReds = feeTier.getUpperBoundPeriod();
				}

			}

		}
		txtPeriodFooterLastTierRed.setValue("> " + upperReds);
	}

	/**
	 * Same maximum over switching periods, written to the switching footer.
	 */
	private void holdSwitchingFee() {
		upperSwi = 0L;
		if (modelListSwitchFee.size() > 0) {
			for (Object object : modelListSwitchFee) {
				PromoCodeFeeTier feeTier = (PromoCodeFeeTier) object;

				if (feeTier.getUpperBoundPeriod() != null
						&& (upperSwi < feeTier.getUpperBoundPeriod())) {
					upperSwi = feeTier.getUpperBoundPeriod();
				}
			}
		}
		txtPeriodFooterLastTierSwitch.setValue("> " + upperSwi);
	}

	/**
	 * Unlike holdSubscriptionFee this scans the amount boxes of the rendered rows, so it sees a
	 * value just typed before the tier is updated. Empty boxes are skipped and values not above 0
	 * never raise the result: boxes 100, 500 and empty give 500.
	 */
	private void setUpperSubs() {
		List<Row> subsFeeRows = grdSubsFee.getRows().getChildren();
		BigDecimal tempMaxSubs = new BigDecimal(0);
		for (Row row : subsFeeRows) {
			if (row.getChildren().get(0) instanceof Decimalbox) {
				Decimalbox dbSubsAmount = (Decimalbox) row.getChildren()
						.get(0);
				if (dbSubsAmount.getValue() != null
						&& (dbSubsAmount.getValue().compareTo(tempMaxSubs) > 0)) {
					tempMaxSubs = dbSubsAmount.getValue();
				}
			}
		}
		upperSubs = tempMaxSubs;
	}

	/**
	 * Same scan over the redemption period boxes, widening the Integer result to long.
	 */
	private void setUpperRed() {
		List<Row> redFeeRows = grdRedFee.getRows().getChildren();
		Integer tempMaxReds = 0;
		for (Row row : redFeeRows) {

			if (row.getChildren().get(0) instanceof Intbox) {
				Intbox dbRedPeriod = (Intbox) row.getChildren().get(0);
				if (dbRedPeriod.getValue() != null
						&& (dbRedPeriod.getValue().compareTo(tempMaxReds) > 0)) {
					tempMaxReds = dbRedPeriod.getValue();
				}
			}
		}
		upperReds = tempMaxReds.longValue();
	}

	/**
	 * Same scan over the switching period boxes.
	 */
	private void setUpperSwi() {
		Integer tempMaxSwi = 0;

		List<Row> redSwitchRows = grdSwitchFee.getRows().getChildren();
		for (Row row : redSwitchRows) {
			if (row.getChildren().get(0) instanceof Intbox) {
				Intbox dbSwiPeriod = (Intbox) row.getChildren().get(0);
				if (dbSwiPeriod.getValue() != null
						&& (dbSwiPeriod.getValue().compareTo(tempMaxSwi) > 0)) {
					tempMaxSwi = dbSwiPeriod.getValue();
				}
			}
		}
		upperSwi = tempMaxSwi.longValue();
	}

	/**
	 * Compares each tier with the next one in model order and shows row i's error label when its
	 * bound is not smaller than the next: 5000 followed by 1000 shows errSubs_0. The last row has
	 * no neighbour, and pairs with an empty bound keep their label as it was. doValidate blocks
	 * saving while any such label shows.
	 */
	private void validateSubscriptionFee() {
		int size = modelListSubsFee.size();
		for (int i = 0; i < size; i++) {
			PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSubsFee.get(i);
			if (i<(size-1)){
			PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListSubsFee
					.get(i+1);
			if (feeTier.getUpperBoundAmount() != null
					&& (nextFeeTier.getUpperBoundAmount() != null)) {
				Label errLabel = (Label) grdSubsFee
						.getFellowIfAny("errSubs_" + i);
				if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >=0){
					errLabel.setVisible(true);
				}else{
					errLabel.setVisible(false);
				}
			}
			}
		}
	}

	/**
	 * Same neighbour check on redemption periods, using errReds_ labels.
	 */
	private void validateRedemptionFee() {
		int size = modelListRedFee.size();
		for (int i = 0; i < size; i++) {
			PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListRedFee.get(i);
			if (i<(size-1)){
			PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListRedFee
					.get(i+1);
			if (feeTier.getUpperBoundPeriod() != null
					&& (nextFeeTier.getUpperBoundPeriod() != null)) {
				Label errLabel = (Label) grdRedFee
						.getFellowIfAny("errReds_" + i);
				if (feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) >=0){
					errLabel.setVisible(true);
				}else{
					errLabel.setVisible(false);
				}
			}
			}
		}
	}

	/**
	 * Same neighbour check on switching periods, using errSwitch_ labels.
	 */
	private void validateSwitchingFee() {
		int size = modelListSwitchFee.size();
		for (int i = 0; i < size; i++) {
			PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSwitchFee.get(i);
			if (i<(size-1)){
			PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListSwitchFee.get(i+1);
			if (feeTier.getUpperBoundPeriod() != null
					&& (nextFeeTier.getUpperBoundPeriod() != null)) {
				Label errLabel = (Label) grdSwitchFee
						.getFellowIfAny("errSwitch_" + i);
				if (feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) >=0){
					errLabel.setVisible(true);
				}else{
					errLabel.setVisible(false);
				}
			}
		}
		}
	}

	
	/**
	 * Sets a row's label visibility when it is first rendered, reading the model because later
	 * rows may not be rendered yet; a row starts flagged only when its bound is strictly greater
	 * than the next row's.
	 */
	private boolean isVisibleSubscriptionFeeErrorLabel(int index){
		boolean isVisible = false;
		int size = modelListSubsFee.size();
		PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSubsFee.get(index);
		if (index<(size-1)){
			PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListSubsFee
					.get(index+1);
			if (feeTier.getUpperBoundAmount() != null
					&& (nextFeeTier.getUpperBoundAmount() != null)) {
				if (feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >0){
					isVisible = true;
				}
			}
		}
		return isVisible;
	}
	
	/**
	 * Render-time check for redemption rows, same rule on periods.
	 */
	private boolean isVisibleRedemptionFeeErrorLabel(int index){
		boolean isVisible = false;
		int size = modelListRedFee.size();
		PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListRedFee.get(index);
		if (index<(size-1)){
			PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListRedFee
					.get(index+1);
			if (feeTier.getUpperBoundPeriod() != null
					&& (nextFeeTier.getUpperBoundPeriod() != null)) {
				if (feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) >0){
					isVisible = true;
				}
			}
		}
		return isVisible;
	}
	
	/**
	 * Render-time check for switching rows, same rule on periods.
	 */
	private boolean isVisibleSwitchingFeeErrorLabel(int index){
		boolean isVisible = false;
		int size = modelListSwitchFee.size();
		PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSwitchFee.get(index);
		if (index<(size-1)){
			PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListSwitchFee
					.get(index+1);
			if (feeTier.getUpperBoundPeriod() != null
					&& (nextFeeTier.getUpperBoundPeriod() != null)) {
				if (feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) >0){
					isVisible = true;
				}
			}
		}
		return isVisible;
	}
	
	/**
	 * Adds one radio per FeeCalculationType in enum order, with the code as text value and a
	 * localized label, preselecting PERCENTAGE; the footer rate box is enabled and the amount box
	 * disabled to match.
	 */
	private void initCalculationType(Radiogroup rgr, Decimalbox feeRate, Decimalbox feeAmount) {
		Radio rdo;
		for (FeeCalculationType type : FeeCalculationType.values()) {
			rdo = new Radio();
			rdo.setValue(Short.toString(type.getCode()));
			rdo.setLabel(CommonFns.getLabel(type.getValue()));
			rdo.setParent(rgr);
			if (type.getCode() == FeeCalculationType.PERCENTAGE.getCode()) {
				rdo.setSelected(true);
			}
		}
		feeRate.setDisabled(false);
		feeAmount.setDisabled(true);
	}
	

	/**
	 * Footers start at "> 0" for the bound text and 0 for the fee values, so getArg and
	 * onClick$btnSave can read and format them before any row exists.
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

		txtFooterLastTierSubs
				.setFormat(ResourceHelper
						.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
		txtFooterLastTierRed
				.setFormat(ResourceHelper
						.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
		txtFooterLastTierSwitch
				.setFormat(ResourceHelper
						.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
		txtFooterLastTierSubsAmount
				.setFormat(ResourceHelper
						.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
		txtFooterLastTierRedAmount
				.setFormat(ResourceHelper
						.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
		txtFooterLastTierSwitchAmount
				.setFormat(ResourceHelper
						.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));

		txtFooterLastTierSubs.setStyle("text-align:right");
		txtFooterLastTierRed.setStyle("text-align:right");
		txtFooterLastTierSwitch.setStyle("text-align:right");
		txtFooterLastTierSubsAmount.setStyle("text-align:right");
		txtFooterLastTierRedAmount.setStyle("text-align:right");
		txtFooterLastTierSwitchAmount.setStyle("text-align:right");
	}

	/**
	 * When a footer amount is cleared or made negative it is set back to 0, so after a change
	 * event these boxes hold neither null nor a negative value.
	 */
	private void initFooterFeeAmountEvent() {
		txtFooterLastTierSubsAmount.addEventListener(
				Events.ON_CHANGE,
				new SerializableEventListener() {

					private static final long serialVersionUID = -9145532616794136441L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (txtFooterLastTierSubsAmount.getValue() == null
								|| txtFooterLastTierSubsAmount.getValue()
										.compareTo(BigDecimal.ZERO) < 0) {
							txtFooterLastTierSubsAmount.setValue("0");
						}
					}
				}
				);

		txtFooterLastTierRedAmount.addEventListener(
				Events.ON_CHANGE,
				new SerializableEventListener() {

					private static final long serialVersionUID = -8078356059665237324L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (txtFooterLastTierRedAmount.getValue() == null
								|| txtFooterLastTierRedAmount.getValue()
										.compareTo(BigDecimal.ZERO) < 0) {
							txtFooterLastTierRedAmount.setValue("0");
						}
					}
				}
				);

		txtFooterLastTierSwitchAmount.addEventListener(
				Events.ON_CHANGE,
				new SerializableEventListener() {

					private static final long serialVersionUID = -8543221024445469372L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (txtFooterLastTierSwitchAmount.getValue() == null
								|| txtFooterLastTierSwitchAmount.getValue()
										.compareTo(BigDecimal.ZERO) < 0) {
							txtFooterLastTierSwitchAmount.setValue("0");
						}
					}
				}
				);
	}

	/**
	 * Same reset to 0 for the footer rate boxes when they are cleared or made negative.
	 */
	private void initFooterFeeRateEvent() {
		txtFooterLastTierSubs
				.addEventListener(
					Events.ON_CHANGE,
					new SerializableEventListener() {
	
						private static final long serialVersionUID = -6356102538630908935L;
	
						@Override
						public void onEvent(Event event) throws Exception {
							if (txtFooterLastTierSubs.getValue() == null
									|| txtFooterLastTierSubs.getValue().compareTo(
											BigDecimal.ZERO) < 0) {
								txtFooterLastTierSubs.setValue("0");
							}
						}
					}
				);

		txtFooterLastTierRed
				.addEventListener(
					Events.ON_CHANGE,
					new SerializableEventListener() {

						private static final long serialVersionUID = 2807600843142701166L;

						@Override
						public void onEvent(Event event) throws Exception {
							if (txtFooterLastTierRed.getValue() == null
									|| txtFooterLastTierRed.getValue().compareTo(
											BigDecimal.ZERO) < 0) {
								txtFooterLastTierRed.setValue("0");
							}
						}
					}
				);

		txtFooterLastTierSwitch
				.addEventListener(
					Events.ON_CHANGE,
					new SerializableEventListener() {

						private static final long serialVersionUID = 3357815500614975357L;

						@Override
						public void onEvent(Event event) throws Exception {
							if (txtFooterLastTierSwitch.getValue() == null
									|| txtFooterLastTierSwitch.getValue().compareTo(
											BigDecimal.ZERO) < 0) {
								txtFooterLastTierSwitch.setValue("0");
							}
						}
					}
				);
	}

	/**
	 * The row built here is read by position in onClick$btnSave and by id in doValidate: child 0
	 * is the upper amount box, 1 the rate box, 2 the fee amount box, 3 a div with the delete link
	 * and error label. Ids end in the row index taken from idxSubsFee.
	 */
	private SerializableRowRenderer createGridSubsFeeRowRenderer() {
		idxSubsFee = 0;
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1443549090641701689L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			private void renderDataRow(final Row row,
					final PromoCodeFeeTier feeTier) throws DraritorException {
				// ind is captured for this row's listeners and ids; the counter then moves on for
				// the next row.
				final Integer ind = idxSubsFee;
				idxSubsFee++;

				final Decimalbox db = new Decimalbox();
				db.setId("subsAmountId" + ind);
				db.setFormat(ResourceHelper
						.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
				db.setStyle("text-align:right");
				db.setWidth("98%");
				db.setMaxlength(AMOUNT_MAX_LENGTH);
				db.setParent(row);

				if (feeTier.getUpperBoundAmount() != null){
					db.setValue(feeTier.getUpperBoundAmount());
				}
	
				db.addEventListener(
						Events.ON_CHANGE,
						new SerializableEventListener() {
	
							private static final long serialVersionUID = 8224885218872417164L;
	
							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								// A cleared box is ignored, and a negative value becomes 0 before
								// reaching the tier. setUpperSubs reads the boxes, then the tier
								// is updated, then validateSubscriptionFee compares model tiers,
								// so the tier must change before that check.
								if (eventName.equals(Events.ON_CHANGE)
										&& db.getValue() != null) {
									if (db.getValue().compareTo(
											BigDecimal.ZERO) < 0) {
										db.setValue(new BigDecimal(0));
									}
									setUpperSubs();
									feeTier.setUpperBoundAmount(db.getValue());
									validateSubscriptionFee();
	
									txtAmountFooterLastTierSubs
											.setValue("> "
													+ nomFormat
															.format(upperSubs));
								}
							}
						});

				final Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper
						.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
				dbRate.setStyle("text-align:right");
				dbRate.setWidth("98%");
				dbRate.setMaxlength(RATE_MAX_LENGTH);
				dbRate.setId("subsRateId" + ind);
				dbRate.addEventListener(Events.ON_CHANGE,
						new SerializableEventListener() {

							private static final long serialVersionUID = -8764800384256903408L;

							@Override
							public void onEvent(Event event) throws Exception {
								if (dbRate.getValue() != null) {
									if (dbRate.getValue().compareTo(
											BigDecimal.ZERO) < 0) {
										dbRate.setValue(new BigDecimal(0));
									}
									// Stores the typed percentage divided by 100, so 1.75 becomes
									// 0.0175.
									feeTier.setFeeRate(dbRate.getValue()
											.divide(multiplicand));
								}
							}
						});
				dbRate.setParent(row);
				// Starts at 0 and, in percentage mode, shows the stored rate times 100 so a
				// re-rendered row keeps its value; a setValue from server code does not fire
				// onChange, so this does not write back into the tier.
				dbRate.setValue(BigDecimal.ZERO);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE
						.getCode()) {
					if (feeTier.getFeeRate() != null) {
						dbRate.setValue(feeTier.getFeeRate().multiply(
								multiplicand));
					}
					dbRate.setDisabled(false);
				} else {
					dbRate.setDisabled(true);
				}

				final Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper
						.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
				dbAmount.setStyle("text-align: right");
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(AMOUNT_MAX_LENGTH);
				dbAmount.setId("subsRateIdAmount" + ind);				
				dbAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						if(dbAmount.getValue() != null) {
							if(dbAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbAmount.setValue(new BigDecimal(0));
							}
							feeTier.setFeeAmount(dbAmount.getValue());
						}
					}
				});
				
				dbAmount.setParent(row);
				// Starts at 0 and, in amount mode, shows the stored fee amount so a re-rendered
				// row keeps its value.
				dbAmount.setValue(BigDecimal.ZERO);
				if (feeTier.getCalculationType()
						.shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if (feeTier.getFeeAmount() != null) {
						dbAmount.setValue(feeTier.getFeeAmount());
					}
					dbAmount.setDisabled(false);
				} else {
					dbAmount.setDisabled(true);
				}

				Div div = new Div();

				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(
						CommonFns
								.getLabel("lbl.common.delete"));

				delete.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = 7272796443492111011L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {

									// Removes the tier from the model and the row from the grid,
									// then sets the model again and resets idxSubsFee so the
									// remaining rows are renumbered from 0 and their ids match
									// model positions. The footer drops to "> 0" once the table is
									// empty.
									modelListSubsFee = (ListModelList) grdSubsFee
											.getModel();
									modelListSubsFee.remove(feeTier);
									grdSubsFee.removeChild(row);
									row.detach();

									grdSubsFee.setModel(modelListSubsFee);
									idxSubsFee = 0;

									if (modelListSubsFee.size() > 0) {
										setUpperSubs();
										txtAmountFooterLastTierSubs
												.setValue("> "
														+ nomFormat
																.format(upperSubs));
									} else {
										txtAmountFooterLastTierSubs
												.setValue("> 0");
									}
								}
							}
						});
				delete.setParent(div);

				new Space().setParent(div);

				Label errLabel = new Label();
				errLabel.setId("errSubs_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle(RED_COLOR);
				// Initial visibility of this row's ordering error, decided from the model by
				// isVisibleSubscriptionFeeErrorLabel.
				errLabel.setVisible(isVisibleSubscriptionFeeErrorLabel(ind));
				errLabel.setParent(div);

				div.setParent(row);
			}
		};
	}

	/**
	 * Redemption rows hold an Intbox for the holding period first, then the rate box, the fee
	 * amount box and the div; ids use redPeriodId, redRateId, redRateIdAmount and errReds_ with
	 * the index from idxRedFee.
	 */
	private SerializableRowRenderer createGridRedFeeRowRenderer() {
		idxRedFee = 0;
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1443549090641701689L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			private void renderDataRow(final Row row,
					final PromoCodeFeeTier feeTier) throws DraritorException {
				final Integer ind = idxRedFee;
				idxRedFee++;

				final Intbox dbRedAmount = new Intbox();
				dbRedAmount.setId("redPeriodId" + ind);
				dbRedAmount.setStyle("text-align:right");
				dbRedAmount.setMaxlength(PERIOD_MAX_LENGTH);
				dbRedAmount.setWidth("98%");

				if (feeTier.getUpperBoundPeriod() != null) {
					dbRedAmount.setValue(feeTier.getUpperBoundPeriod()
							.intValue());
				}
	
				dbRedAmount.addEventListener(
						Events.ON_CHANGE,
						new SerializableEventListener() {
	
							private static final long serialVersionUID = -9125633045681464647L;
	
							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								// Negative periods become 0 and an empty box leaves the tier's
								// period unchanged; setUpperRed runs before and
								// validateRedemptionFee after the tier update.
								if (eventName.equals(Events.ON_CHANGE)) {
									if (dbRedAmount.getValue() != null
											&& (dbRedAmount.getValue()
													.intValue() < 0)) {
										dbRedAmount.setValue(0);
									}
									setUpperRed();
									if (dbRedAmount.getValue() != null){
										feeTier.setUpperBoundPeriod(dbRedAmount.getValue().longValue());
									}
									validateRedemptionFee();
	
									txtPeriodFooterLastTierRed
											.setValue("> " + upperReds);
								}
							}
						});
				dbRedAmount.setParent(row);

				final Decimalbox dbRedRate = new Decimalbox();
				dbRedRate.setId("redRateId" + ind);
				dbRedRate.setFormat(ResourceHelper
						.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
				dbRedRate.setStyle("text-align:right");
				dbRedRate.setWidth("98%");
				dbRedRate.setMaxlength(RATE_MAX_LENGTH);
				dbRedRate.addEventListener(
						Events.ON_CHANGE,
						new SerializableEventListener() {
	
							private static final long serialVersionUID = 3620984684050865L;
	
							@Override
							public void onEvent(Event event) throws Exception {
								if (dbRedRate.getValue() != null) {
									if (dbRedRate.getValue()
											.compareTo(BigDecimal.ZERO) < 0) {
										dbRedRate.setValue(new BigDecimal(0));
									}
									// Stores the redemption percentage divided by 100, as for
									// subscriptions.
									feeTier.setFeeRate(dbRedRate.getValue()
											.divide(multiplicand));
								}
							}
						});
				dbRedRate.setParent(row);
				dbRedRate.setValue(BigDecimal.ZERO);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE
						.getCode()) {
					if (feeTier.getFeeRate() != null) {
						dbRedRate.setValue(feeTier.getFeeRate().multiply(
								multiplicand));
					}
					dbRedRate.setDisabled(false);
				} else {
					dbRedRate.setDisabled(true);
				}
				
				final Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("redRateIdAmount" + ind);
				decimalbox.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox.setStyle("text-align:right");
				decimalbox.setWidth("98%");
				decimalbox.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						if(decimalbox.getValue() != null) {
							if(decimalbox.getValue().compareTo(BigDecimal.ZERO) < 0) {
								decimalbox.setValue(BigDecimal.ZERO);
							}
							feeTier.setFeeAmount(decimalbox.getValue());
						}
					}
				});
				decimalbox.setParent(row);
				// Starts at 0 and shows the stored amount only in amount mode.
				decimalbox.setValue(BigDecimal.ZERO);
				
				if(feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if(feeTier.getFeeAmount() != null) {
						decimalbox.setValue(feeTier.getFeeAmount());
					}
					decimalbox.setDisabled(false);
				} else {
					decimalbox.setDisabled(true);
				}

				Div div = new Div();

				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(
						CommonFns
								.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {
	
							private static final long serialVersionUID = 6563305613690168736L;
	
							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
	
									// Same removal and renumbering as for subscriptions; when the
									// table becomes empty the footer is set to an empty string,
									// which also stops onClick$btnSave from adding a last
									// redemption tier.
									modelListRedFee = (ListModelList) grdRedFee
											.getModel();
									modelListRedFee.remove(feeTier);
									grdRedFee.removeChild(row);
									row.detach();
	
									grdRedFee.setModel(modelListRedFee);
									idxRedFee = 0;
	
									if (modelListRedFee.size() > 0) {
										setUpperRed();
										txtPeriodFooterLastTierRed
												.setValue("> " + upperReds);
									} else {
										txtPeriodFooterLastTierRed.setValue("");
									}
								}
							}
						});
				delete.setParent(div);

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

	}

	/**
	 * Switching rows mirror the redemption layout, with ids switchPeriodId, switchRateId,
	 * switchRateIdAmount and errSwitch_ and the index from idxSwitchFee.
	 */
	private SerializableRowRenderer createGridSwitchFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8187907996746104459L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (PromoCodeFeeTier) data);
			}

			private void renderDataRow(final Row row,
					final PromoCodeFeeTier feeTier) throws DraritorException {
				final Integer ind = idxSwitchFee;
				idxSwitchFee++;

				final Intbox dbPeriod = new Intbox();
				dbPeriod.setId("switchPeriodId" + ind);
				if (feeTier.getUpperBoundPeriod() != null) {
					dbPeriod.setValue(feeTier.getUpperBoundPeriod().intValue());
				}
				dbPeriod.setStyle("text-align:right");
				dbPeriod.setWidth("98%");
				dbPeriod.setMaxlength(PERIOD_MAX_LENGTH);
	
				dbPeriod.addEventListener(
						Events.ON_CHANGE,
						new SerializableEventListener() {
	
							private static final long serialVersionUID = 3807947885034027572L;
	
							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								// Negative periods become 0, setUpperSwi rescans the boxes, the
								// tier is updated, and validateSwitchingFee then compares model
								// tiers.
								if (eventName.equals(Events.ON_CHANGE)) {
									if (dbPeriod.getValue() != null
											&& (dbPeriod.getValue().intValue() < 0)) {
										dbPeriod.setValue(0);
									}
									setUpperSwi();
									if (dbPeriod.getValue() != null){
										feeTier.setUpperBoundPeriod(dbPeriod.getValue().longValue());
									}
									validateSwitchingFee();
	
									txtPeriodFooterLastTierSwitch
											.setValue("> " + upperSwi);
									
								}
							}
						});
				dbPeriod.setParent(row);

				final Decimalbox dbSwitchRate = new Decimalbox();
				dbSwitchRate.setId("switchRateId" + ind);
				dbSwitchRate.setFormat(ResourceHelper
						.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
				dbSwitchRate.setStyle("text-align:right");
				dbSwitchRate.setWidth("98%");
				dbSwitchRate.setMaxlength(RATE_MAX_LENGTH);
				dbSwitchRate.addEventListener(
						Events.ON_CHANGE,
						new SerializableEventListener() {
	
							private static final long serialVersionUID = -8930548467615409080L;
	
							@Override
							public void onEvent(Event event) throws Exception {
								if (dbSwitchRate.getValue() != null) {
									if (dbSwitchRate.getValue().compareTo(
											BigDecimal.ZERO) < 0) {
										dbSwitchRate.setValue(new BigDecimal(0));
									}
									feeTier.setFeeRate(dbSwitchRate.getValue()
											.divide(multiplicand));
								}
							}
						});
				dbSwitchRate.setParent(row);
				dbSwitchRate.setValue(BigDecimal.ZERO);

				if (feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE
						.getCode()) {
					if (feeTier.getFeeRate() != null) {
						dbSwitchRate.setValue(feeTier.getFeeRate().multiply(
								multiplicand));
					}
					dbSwitchRate.setDisabled(false);
				} else {
					dbSwitchRate.setDisabled(true);
				}
				
				final Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("switchRateIdAmount" + ind);
				decimalbox.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox.setStyle("text-align:right");
				decimalbox.setWidth("98%");
				decimalbox.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						if(decimalbox.getValue() != null) {
							if(decimalbox.getValue().compareTo(BigDecimal.ZERO) < 0) {
								decimalbox.setValue(BigDecimal.ZERO);
							}
							feeTier.setFeeAmount(decimalbox.getValue());
						}
					}
				});
				decimalbox.setParent(row);
				decimalbox.setValue(BigDecimal.ZERO);

				if(feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
					if(feeTier.getFeeAmount() != null) {
						decimalbox.setValue(feeTier.getFeeAmount());
					}
					decimalbox.setDisabled(false);
				} else {
					decimalbox.setDisabled(true);
				}

				Div div = new Div();

				Label lbl = new Label();
				lbl.setValue(ind + "");
				lbl.setVisible(false);
				lbl.setParent(div);

				A delete = new A(
						CommonFns
								.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {
	
							private static final long serialVersionUID = 8735900879050561453L;
	
							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
	
									// Same removal and renumbering as for subscriptions; the
									// footer falls back to "> 0" when the table is empty.
									modelListSwitchFee = (ListModelList) grdSwitchFee
											.getModel();
									modelListSwitchFee.remove(feeTier);
									grdSwitchFee.removeChild(row);
									row.detach();
	
									grdSwitchFee.setModel(modelListSwitchFee);
									idxSwitchFee = 0;
	
									if (modelListSwitchFee.size() > 0) {
										setUpperSwi();
										txtPeriodFooterLastTierSwitch
												.setValue("> " + upperSwi);
									} else {
	
										txtPeriodFooterLastTierSwitch
												.setValue("> 0");
									}
								}
							}
						});
	
				delete.setParent(div);
	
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
	}

	/**
	 * Hides every error label first so only problems found in this pass show, then runs each
	 * check, showing its label and clearing flag on failure, so all problems appear together
	 * rather than stopping at the first. Name and code uniqueness are checked against the database
	 * through PromoCodeDAO.
	 */
	public boolean doValidate() throws DataAccessException {
		errPromoNameEmpty.setVisible(false);
		errPromoCodeEmpty.setVisible(false);
		errPromoNameExist.setVisible(false);
		errPromoCodeExist.setVisible(false);
		
		errProductEmpty.setVisible(false);
		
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
		boolean flagAmount = true;
		boolean flagRate = true;
		boolean flagRateAmount = true;
		boolean isNegative = false;
		boolean isInvalidMaxVal = false;

		PromoCodeDAO promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext().getBean("PromoCodeDAO");
		
		if (dateFrom.getValue() == null || dateTo.getValue() == null) {
			errDateEmpty.setVisible(true);
			flag = false;
		}
		
		// Compared as dates only, ignoring time: the check fails when the end is before the start
		// or either date is before today, so start today and end tomorrow passes while a start of
		// yesterday fails.
		if (dateFrom.getValue() != null && dateTo.getValue() != null) {
			if (DateUtil.getDateOnly(dateTo.getValue()).compareTo(DateUtil.getDateOnly(dateFrom.getValue())) < 0
					|| DateUtil.getDateOnly(new Date()).compareTo(DateUtil.getDateOnly(dateFrom.getValue())) > 0
					|| DateUtil.getDateOnly(new Date()).compareTo(DateUtil.getDateOnly(dateTo.getValue())) > 0) {
				errDateInvalid.setVisible(true);
				flag = false;
			}
		}

		// The name must be non-empty and unused; a count above 0 from the DAO means another promo
		// code already has it.
		if(promoName != null && !promoName.getValue().isEmpty()){
			// Cek promo name dobel di database
			if (!promoName.getValue().isEmpty() && promoCodeDAO.countPromoCodeByPromoCodeName(promoName.getValue(), null) > 0L) {
				errPromoNameExist.setVisible(true);
				flag = false;
			}
		}else{
			errPromoNameEmpty.setVisible(true);
			flag = false;
		}
		
		// The code gets the same empty and uniqueness checks as the name.
		if(promoCode.getValue() != null && !promoCode.getValue().isEmpty()){
			//Cek apakah promo code dobel di database
			if (!promoCode.getValue().isEmpty() && promoCodeDAO.countPromoCodeByPromoCode(promoCode.getValue(), null) > 0L) {
				errPromoCodeExist.setVisible(true);
				flag = false;
			}
		}else{
			errPromoCodeEmpty.setVisible(true);
			flag = false;
		}

		if(limitPerCustomer.getValue() == null){
			errLimitCustomerEmpty.setVisible(true);
			flag = false;
		}

		if(limitPerProduct.getValue() == null){
			errLimitProductEmpty.setVisible(true);
			flag = false;
		}

		// At least one client type, one channel and one transaction type must be ticked.
		if(!allowNew.isChecked() && !allowExisting.isChecked()){
			errClientTypeEmpty.setVisible(true);
			flag = false;
		}

		if (!allowOnline.isChecked() && !allowOffline.isChecked()){
			errTrxChannelEmpty.setVisible(true);
			flag = false;
		}

		if (!allowSubscription.isChecked() && !allowRedemption.isChecked()
				&& !allowSwitching.isChecked() && !allowDRIP.isChecked()){
			errTrxTypeEmpty.setVisible(true);
			flag = false;
		}
		
		if (productIdList == null || productIdList.isEmpty()) {
			errProductEmpty.setVisible(true);
			flag = false;
		}    

		// A fee table with rows is required for each ticked type: the subscription table for
		// subscription or DRIP, and the redemption and switching tables for their own types.
		if ((allowSubscription.isChecked() || allowDRIP.isChecked())
				&& (modelListSubsFee.isEmpty() || modelListSubsFee.getSize() == 0)) {
			errSubsFeeEmpty.setVisible(true);
			flag = false;
		}
		
		if (allowRedemption.isChecked()
				&& (modelListRedFee.isEmpty() || modelListRedFee.getSize() == 0)) {
			errRedFeeEmpty.setVisible(true);
			flag = false;
		}
		
		if (allowSwitching.isChecked()
				&& (modelListSwitchFee.isEmpty() || modelListSwitchFee.getSize() == 0)) {
			errSwiFeeEmpty.setVisible(true);
			flag = false;
		}
		
		
		// Boxes are found by index suffix 0 to size-1, so suffixes must match model positions. An
		// empty upper bound, an empty box for the active mode, or a visible ordering label each
		// fail the check.
		if (!modelListSubsFee.isEmpty() || modelListSubsFee.getSize() > 0) {

			for (int i = 0; i < modelListSubsFee.getSize(); i++) {

				Decimalbox dc1 = (Decimalbox) winFoundationPromoCodeCreate.getFellowIfAny("subsAmountId" + i);
				Decimalbox dc2 = (Decimalbox) winFoundationPromoCodeCreate.getFellowIfAny("subsRateId" + i);
				Decimalbox dc3 = (Decimalbox) winFoundationPromoCodeCreate.getFellowIfAny("subsRateIdAmount" + i);

				if (dc1.getValue() == null) {
					errFeeAmountEmpty.setVisible(true);
					flag = false;
					flagAmount = false;
				}
				
				if (rgrSubscriptionFeeType.getSelectedIndex() == 0) {
					if (dc2.getValue() == null) {
						errFeeRateEmpty.setVisible(true);
						flag = false;
						flagRate = false;
					}
					// Rates are capped at 100 and amounts at MAX_AMOUNT_UNIT; results are OR-ed
					// across all rows so one bad box shows the shared label.
					isNegative = isNegative || ComponentValidation.isNegative(dc2);
					isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
				} else {
					if (dc3.getValue() == null) {
						errFeeRateAmountEmpty.setVisible(true);
						flag = false;
						flagRateAmount = false;
					}
					isNegative = isNegative || ComponentValidation.isNegative(dc3);
					isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
				}

				Label errLabel = (Label) winFoundationPromoCodeCreate.getFellowIfAny("errSubs_" + i);
				if (errLabel.isVisible()) {
					flag = false;
				}

				isNegative = isNegative || ComponentValidation.isNegative(dc1);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT);
			}
			
			// The footer box for the active mode must also be filled and is range-checked like the
			// rows.
			if (rgrSubscriptionFeeType.getSelectedIndex() == 0) {
				if (txtFooterLastTierSubs.getValue() == null) {
					flag = false;
					errFeeRateEmpty.setVisible(true);
				}
				isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSubs);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSubs, MAX_PERCENT_UNIT);
			} else {
				if(txtFooterLastTierSubsAmount.getValue() == null) {
					flag = false;
					errFeeRateAmountEmpty.setVisible(true);
				}
				isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSubsAmount);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSubsAmount, MAX_AMOUNT_UNIT);
			}
		}

		// Redemption rows get the same checks, with the period box in place of the amount box.
		if (!modelListRedFee.isEmpty() || modelListRedFee.getSize() > 0) {

			for (int i = 0; i < modelListRedFee.getSize(); i++) {

				Intbox dc1 = (Intbox) winFoundationPromoCodeCreate.getFellowIfAny("redPeriodId" + i);
				Decimalbox dc2 = (Decimalbox) winFoundationPromoCodeCreate.getFellowIfAny("redRateId"+ i);
				Decimalbox dc3 = (Decimalbox) winFoundationPromoCodeCreate.getFellowIfAny("redRateIdAmount" + i);

				if (dc1.getValue() == null) {
					errFeeAmountEmpty.setVisible(true);
					flag = false;
					flagAmount = false;
				}
				
				if (rgrRedemptionFeeType.getSelectedIndex() == 0) {
					if (dc2.getValue() == null) {
						errFeeRateEmpty.setVisible(true);
						flag = false;
						flagRate = false;
					}
					isNegative = isNegative || ComponentValidation.isNegative(dc2);
					isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
				} else {
					if (dc3.getValue() == null) {
						errFeeRateAmountEmpty.setVisible(true);
						flag = false;
						flagRateAmount = false;
					}
					isNegative = isNegative || ComponentValidation.isNegative(dc3);
					isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
				}

				Label errLabel = (Label) winFoundationPromoCodeCreate.getFellowIfAny("errReds_" + i);
				if (errLabel.isVisible()) {
					flag = false;
				}
				// Period boxes are Intbox, so negativity is tested here directly rather than
				// through ComponentValidation.
				if (dc1.getValue() != null && (dc1.getValue().compareTo(new Integer(0)) < 0)) {
					isNegative = true;
				}

			}
			
			if (rgrRedemptionFeeType.getSelectedIndex() == 0) {
				if (txtFooterLastTierRed.getValue() == null) {
					flag = false;
					errFeeRateEmpty.setVisible(true);
				}
				isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierRed);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierRed, MAX_PERCENT_UNIT);
			} else {
				if (txtFooterLastTierRedAmount.getValue() == null) {
					flag = false;
					errFeeRateAmountEmpty.setVisible(true);
				}
				isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierRedAmount);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierRedAmount, MAX_AMOUNT_UNIT);
			}
		}

		// Switching rows get the same checks as redemption rows.
		if (!modelListSwitchFee.isEmpty() || modelListSwitchFee.getSize() > 0) {

			for (int i = 0; i < modelListSwitchFee.getSize(); i++) {

				Intbox dc1 = (Intbox) winFoundationPromoCodeCreate.getFellowIfAny("switchPeriodId" + i);
				Decimalbox dc2 = (Decimalbox) winFoundationPromoCodeCreate.getFellowIfAny("switchRateId" + i);
				Decimalbox dc3 = (Decimalbox) winFoundationPromoCodeCreate.getFellowIfAny("switchRateIdAmount" + i);

				if (dc1.getValue() == null) {
					errFeeAmountEmpty.setVisible(true);
					flag = false;
					flagAmount = false;
				}
				
				if (rgrSwitchingFeeType.getSelectedIndex() == 0) {
					if (dc2.getValue() == null) {
						errFeeRateEmpty.setVisible(true);
						flag = false;
						flagRate = false;
					}
					isNegative = isNegative || ComponentValidation.isNegative(dc2);
					isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
				} else {
					if (dc3.getValue() == null) {
						errFeeRateAmountEmpty.setVisible(true);
						flag = false;
						flagRateAmount = false;
					}
					isNegative = isNegative || ComponentValidation.isNegative(dc3);
					isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
				}

				Label errLabel = (Label) winFoundationPromoCodeCreate.getFellowIfAny("errSwitch_" + i);
				if (errLabel.isVisible()) {
					flag = false;
				}
				if (dc1.getValue() != null && (dc1.getValue().compareTo(new Integer(0)) < 0)) {
					isNegative = true;
				}

			}
			
			if (rgrSwitchingFeeType.getSelectedIndex() == 0) {
				if (txtFooterLastTierSwitch.getValue() == null) {
					flag = false;
					errFeeRateEmpty.setVisible(true);
				}
				isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSwitch);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSwitch, MAX_PERCENT_UNIT);
			} else {
				if (txtFooterLastTierSwitchAmount.getValue() == null) {
					flag = false;
					errFeeRateAmountEmpty.setVisible(true);
				}
				isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSwitchAmount);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSwitchAmount, MAX_AMOUNT_UNIT);
			}
		}

		// The shared empty-value labels stay visible only if some row cleared its flag.
		if (flagAmount) {
			errFeeAmountEmpty.setVisible(false);
		}
		if (flagRate) {
			errFeeRateEmpty.setVisible(false);
		}
		if (flagRateAmount) {
			errFeeRateAmountEmpty.setVisible(false);
		}

		// Negative and over-cap values each show one shared label and block saving.
		errNegativeValue.setVisible(isNegative);
		if (isNegative) {
			flag = false;
		}
		errMaxAmount.setVisible(isInvalidMaxVal);
		if (isInvalidMaxVal) {
			flag = false;
		}

		return flag;
	}

	@Override
	public void doAfterSelectProduct(List<Product> products) {
		for (Product selectedProduct : products) {
			boolean isExist = false;
			
			for (UUID listedId : productIdList) {
				if (selectedProduct.getProductId().equals(listedId)) {
					isExist = true;
				}
			}
			
			if(!isExist) {
				try {
					final UUID selectedProductId = selectedProduct.getProductId();
					final Hbox hbox = new Hbox();
					hbox.setSpacing("5px");
					
					Textbox newTxtProductSearch = new Textbox();
					// A random id suffix keeps product rows from clashing, including a product
					// removed and then picked again.
					newTxtProductSearch.setId("txtProductSearch" + UUID.randomUUID().toString());
					newTxtProductSearch.setValue(selectedProduct.getProductName());
					newTxtProductSearch.setWidth("150px");
					
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.setStyle("margin-top: 5px;");
					// Delete removes the row and the matching id; the loop stops at the first
					// match since each id is held once.
					delete.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {

								private static final long serialVersionUID = 8224885526772417164L;

								@Override
								public void onEvent(Event event) throws Exception {
									productContainer.removeChild(hbox);

									Iterator<UUID> iterator = productIdList.iterator();
									while(iterator.hasNext()) {
										UUID productId = iterator.next();
										
										if(productId.equals(selectedProductId)) {
											iterator.remove();
											break;
										}
									}
								}
							});
					
					hbox.appendChild(newTxtProductSearch);
					hbox.appendChild(delete);
					
					productContainer.appendChild(hbox);
					productIdList.add(selectedProductId);
				} catch(Exception ex) {
					log.error(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Opens the product search popup under this form's parent, passing an empty Product under
	 * "object" and this composer under "caller"; this composer implements doAfterSelectProduct,
	 * which adds the chosen products.
	 */
	public void onClick$btnProductSearch() throws DraritorException {
		HashMap<String, Object> args = new HashMap<String, Object>();
		
		Product product = new Product();
		args.put("object", product);
		args.put("caller", this);
		
		Component c = (Window) Executions.createComponents(
				ResourceHelper.getFoundationResource("zul.foundationPromoCodeSearchProductPopup"),
				winTransactionDetail.getParent(), args);
		
		// A failure to show the popup as modal is logged and not rethrown.
		try {
			((Window) c).doModal();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}
}
