/*
 * Shows a rejected promo code again so it can be corrected and resubmitted. The promo is rebuilt
 * from the serialized payload of the AVMApplicationData passed in arg. Its transaction types,
 * channels, client types, products and fee tiers appear as generated checkboxes, product rows and
 * three editable tier grids. Subscription tiers are bounded by amount, redemption and switching
 * tiers by period; each grid's highest bound is kept in upperSubs, upperReds or upperSwi and shown
 * in a footer as the open-ended last tier. On save, doValidate gates the flow, grid rows and
 * footers become sequenced PromoCodeFeeTier objects, and getArg packs them for the confirm page;
 * ids built from row numbers tie renderers, handlers and validation together.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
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
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.PromoCodeDAO;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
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

public class FoundationPromoCodeResubmitComposer extends CommonComposer implements FoundationSearchProductPopupCallerInterface {
    /**
     * Root window of the form and the ID space every getFellowIfAny lookup runs in, so row ids
     * such as subsRateId0 and checkbox ids such as PREFIX_CHECKBOX plus a description have to be
     * unique inside it.
     */
    private Window winPromoCodeResubmit;
    /**
     * Containing window, cast to AbstractMainWindowRejected in doAfterCompose; it is given this
     * window and supplies the rejected-list window that onClick$btnBack returns to.
     */
    private AbstractMainWindowRejected parent;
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
    /**
     * Backing model of the subscription tier grid. It holds only regular tiers (last-tier flag
     * No); the open-ended last tier lives in the footer boxes instead. The row listeners edit
     * these same PromoCodeFeeTier objects in place.
     */
    private ListModelList modelListSubsFee;
    /**
     * Running row number for the subscription renderer: each rendered row takes the current value
     * and increments it, and the add and delete handlers set it back to 0 so a new rendering pass
     * numbers rows from 0 again.
     */
    private int idxSubsFee;
    private Grid grdRedFee;
    private ListModelList modelListRedFee;
    private int idxRedFee;
    private Grid grdSwitchFee;
    private ListModelList modelListSwitchFee;
    private int idxSwitchFee;

    /**
     * Footer text for the last subscription tier, written as '> ' followed by upperSubs formatted
     * with nomFormat; onClick$btnSave builds a subscription last tier only while this text is not
     * empty.
     */
    private Textbox txtAmountFooterLastTierSubs;
    private Textbox txtAmountFooterLastTierSubsRsp;
    /**
     * Footer text '> ' plus upperReds for the last redemption tier. Deleting the final redemption
     * row sets it to an empty string, and onClick$btnSave then saves no redemption last tier.
     */
    private Textbox txtPeriodFooterLastTierRed;
    private Textbox txtPeriodFooterLastTierSwitch;
    /**
     * Percent entry for the last subscription tier: a typed 1.5 is saved as 0.015. Its amount
     * counterpart is txtFooterLastTierSubsAmount, and the calculation-type handlers keep just one
     * of the pair visible.
     */
    private Decimalbox txtFooterLastTierSubs;
    private Decimalbox txtFooterLastTierSubsRsp;
    private Decimalbox txtFooterLastTierRed;
    private Decimalbox txtFooterLastTierSwitch;
    private Decimalbox txtFooterLastTierManag;

    /**
     * Error labels switched by doValidate; all of them are hidden at the start of each validation
     * so only the problems found in that run are shown.
     */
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
     * Highest upper-bound amount among the subscription rows, used as both bounds of the saved
     * last tier. With rows of 1000 and 5000 it is 5000, and the footer reads '> ' plus 5000 in the
     * nominal format.
     */
    private BigDecimal upperSubs = new BigDecimal(0);
    /**
     * Same role as upperSubs for redemption, as a whole-number period taken from the Intbox rows;
     * upperSwi does the same for switching.
     */
    private Long upperReds = new Long(0);
    private Long upperSwi = new Long(0);

    /**
     * Resource keys of the decimal patterns; the same keys format the footer boxes, the row boxes
     * and the two NumberFormat fields.
     */
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
    /**
     * Largest amount or bound accepted through ComponentValidation.isInvalidMaxNumber in
     * doValidate; rates are checked against MAX_PERCENT_UNIT instead, so a rate above 100 fails.
     */
    private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");
    private static final BigDecimal MAX_PERCENT_UNIT = new BigDecimal("100");
    /**
     * Text shown beside a tier row whose upper bound is not below the next row's; resolved from
     * the label bundle once per composer instance.
     */
    private String errorLabelProperties = CommonFns.getLabel("msg.ut.product.productinformation.notgreatervalue");
    /**
     * Built once per class from the foundation patterns: nomFormat for amounts and amount bounds,
     * rateFormat for percentages in getArg.
     */
    private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
    private static final NumberFormat rateFormat = new DecimalFormat(ResourceHelper.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
    private static final String RED_COLOR = "color:red";
    private static final Logger log = LogManager.getLogger(FoundationPromoCodeResubmitComposer.class);
    /**
     * Factor between what the user types and what a tier stores: an entry of 2.5 is saved as 0.025
     * and a stored 0.025 is shown as 2.5. Dividing by 100 always gives a terminating decimal, so
     * the plain BigDecimal.divide calls here do not throw.
     */
    private BigDecimal multiplicand = BigDecimal.valueOf(100);
    /**
     * Typed-length limits for the row boxes: amounts and rates allow 30 characters, holding
     * periods 18.
     */
    private static final int AMOUNT_MAX_LENGTH = 30;
    private static final int RATE_MAX_LENGTH = 30;
    private static final int PERIOD_MAX_LENGTH = 18;
    /**
     * One radio group per fee type; the selected radio decides the calculation type of every row
     * and of the footer of that fee type.
     */
    private Radiogroup rgrSubscriptionFeeType;
    private Radiogroup rgrRedemptionFeeType;
    private Radiogroup rgrSwitchingFeeType;
    private Decimalbox txtFooterLastTierSubsAmount;
    private Decimalbox txtFooterLastTierRedAmount;
    private Decimalbox txtFooterLastTierSwitchAmount;
    /**
     * Prefix of the ids of the generated type, channel and client checkboxes; doAfterCompose
     * rebuilds the same ids from the enum descriptions to find them again.
     */
    private static final String PREFIX_CHECKBOX = "chk_";
    private static final String JOIN_SEPARATOR = ", ";
    private static final String TEXT_ALIGN_RIGHT = "text-align:right";
    private Hbox chkTransactionType;
    private Hbox chkTransactionChannel;
    private Hbox chkClientType;
    private Button btnProductSearch;

    /**
     * Generated checkboxes, looked up by id after the init methods create them; the getSelected
     * methods, setTiersBtn, getArg and doValidate read their checked state.
     */
    private Checkbox allowSubscription;
    private Checkbox allowRedemption;
    private Checkbox allowSwitching;
    private Checkbox allowDRIP;
    private Checkbox allowOffline;
    private Checkbox allowOnline;
    private Checkbox allowNew;
    private Checkbox allowExisting;

    /**
     * Ids of the products shown in productContainer, in the order added. doAfterSelectProduct
     * skips ids already here, delete links remove from it, doValidate requires it non-empty
     * outside update mode, and getArg passes it as 'products'.
     */
    private List<UUID> productIdList = new ArrayList<>();

    /**
     * Tiers built by the latest onClick$btnSave, kept as fields for getArg: argFeeTiers holds
     * every tier including last tiers, the other three only the regular rows of their fee type.
     */
    private List<PromoCodeFeeTier> argFeeTiers = new ArrayList<>();
    private List<PromoCodeFeeTier> argSubsFeeTiers = new ArrayList<>();
    private List<PromoCodeFeeTier> argRedFeeTiers = new ArrayList<>();
    private List<PromoCodeFeeTier> argSwitchFeeTiers = new ArrayList<>();

    /**
     * Every tier of the promo as deserialized, regular and last tiers of all fee types; the list
     * and *FeeLast methods filter it and set calculationType on its elements.
     */
    private List<PromoCodeFeeTier> promoCodeFeeTiers;

    /**
     * Id of the promo being resubmitted; it goes with both uniqueness counts in doValidate and is
     * forwarded by getArg.
     */
    private UUID promoCodeId;
    
    private static final long serialVersionUID = 3864527124926085351L;

    private static final String AVM_DATA = "AVMData";
    /**
     * Approval record from arg under AVM_DATA. Its serialized data is the promo shown here, and
     * its transaction type code switches the form between create and update behaviour.
     */
    private AVMApplicationData AVMData;
    
	/**
	 * Builds the form in a fixed order. Checkboxes must exist before the getFellowIfAny lookups
	 * below, radios must exist before the *FeeLast methods select one, and initFormatField must
	 * run before those methods so stored footer values overwrite its '> 0' and '0' defaults.
	 * promoCodeFeeTiers is set before the grids are filled from it, and setTiersBtn needs the
	 * checkbox fields already assigned.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winPromoCodeResubmit.getParent();
		parent.setWinResubmit(winPromoCodeResubmit);
		AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		
		// The promo is rebuilt from the record's serialized payload; a payload of another type
		// fails on the PromoCode cast.
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		PromoCode promoCodeNew = (PromoCode) serializedObject;		
		// The composed component also serves as winTransactionDetail; onClick$btnProductSearch
		// opens its popup under that window's parent.
		winTransactionDetail = (Window) comp;


		// Fetched before initProductContainer, which appends one row per stored product to this
		// container.
		productContainer = (Vbox) comp.getFellow("productContainer");
		
		promoCodeId = promoCodeNew.getPromoCodeId();
		
		// These create the checkboxes the lookups further down depend on; they read AVMData, so
		// they run after it is assigned.
		initTransactionType(promoCodeNew);
		initTransactionChannel(promoCodeNew);
		initClientType(promoCodeNew);
		initProductContainer(promoCodeNew);
		// Each call fills one radio group and sets the default state of its footer rate and amount
		// boxes; the *FeeLast calls may later change both.
		initCalculationType(rgrSubscriptionFeeType, txtFooterLastTierSubs, txtFooterLastTierSubsAmount);
		initCalculationType(rgrRedemptionFeeType, txtFooterLastTierRed, txtFooterLastTierRedAmount);
		initCalculationType(rgrSwitchingFeeType, txtFooterLastTierSwitch, txtFooterLastTierSwitchAmount);
		initFormatField();
		promoCodeFeeTiers = promoCodeNew.getFeeTiers();
		// Each turns the regular tiers of one fee type into a grid model and installs its row
		// renderer.
		subsFeeList();
		redFeeList();
		switchFeeList();
		initFooterFeeRateEvent();
		initFooterFeeAmountEvent();
		
        // getFellowIfAny returns null when no component has the id; the getSelected methods and
        // setTiersBtn check for that before reading a checkbox.
        allowSubscription = (Checkbox)winPromoCodeResubmit.getFellowIfAny(PREFIX_CHECKBOX+TransactionTypePromoCode.SUB.getDescription());
        allowRedemption = (Checkbox)winPromoCodeResubmit.getFellowIfAny(PREFIX_CHECKBOX+TransactionTypePromoCode.RED.getDescription());
        allowSwitching = (Checkbox)winPromoCodeResubmit.getFellowIfAny(PREFIX_CHECKBOX+TransactionTypePromoCode.SWC.getDescription());
        allowDRIP = (Checkbox)winPromoCodeResubmit.getFellowIfAny(PREFIX_CHECKBOX+TransactionTypePromoCode.DRP.getDescription());
        
        allowOffline = (Checkbox)winPromoCodeResubmit.getFellowIfAny(PREFIX_CHECKBOX+TransactionChannelPromoCode.OFF.getDescription());
        allowOnline = (Checkbox)winPromoCodeResubmit.getFellowIfAny(PREFIX_CHECKBOX+TransactionChannelPromoCode.ON.getDescription());
        
        allowNew = (Checkbox)winPromoCodeResubmit.getFellowIfAny(PREFIX_CHECKBOX+ClientTypePromoCode.NEW.getDescription());
        allowExisting = (Checkbox)winPromoCodeResubmit.getFellowIfAny(PREFIX_CHECKBOX+ClientTypePromoCode.EXS.getDescription());
		
		// Sets the add-tier buttons from the checked state that initTransactionType gave the
		// checkboxes.
		setTiersBtn();
		
		// Loads each fee type's stored last tier into its footer, choosing the radio and setting
		// upperSubs, upperReds and upperSwi.
		subsFeeLast();
		redFeeLast();
		switchFeeLast();
		
		// Any transaction type other than a create locks the promo's scope: types, channels,
		// client types, product search, limits, description, code and product name.
		if(AVMData.getTrxType() != TransactionType.CREATE_PROMO_CODE.getCode()) {
			allowSubscription.setDisabled(true);
			allowRedemption.setDisabled(true);
			allowSwitching.setDisabled(true);
			allowDRIP.setDisabled(true);
			
			allowOffline.setDisabled(true);
			allowOnline.setDisabled(true);
			
			allowNew.setDisabled(true);
			allowExisting.setDisabled(true);
			btnProductSearch.setDisabled(true);
			limitPerCustomer.setDisabled(true);
			limitPerProduct.setDisabled(true);
	        descriptionPromo.setDisabled(true);  
	        promoCode.setDisabled(true);
	        txtProductName.setDisabled(true);
		}
	}
	
	/**
	 * Turns the three grids and their footers into PromoCodeFeeTier objects and opens the confirm
	 * page, but only after doValidate passes. Each fee type has its own sequence starting at 1,
	 * and each row's lower bound is the previous row's upper bound, so rows are read in grid
	 * order. Any exception is caught below and logged, and the form stays open.
	 */
	public void onClick$btnSave() throws DataAccessException {
        try {
        	
			if(doValidate()) {
				
				//Subscription Fee Tier
				List<Row> subsFeeRows = grdSubsFee.getRows().getChildren();
				// listFeeTiers gathers the tiers of all fee types for argFeeTiers; subsFeeTiers
				// holds only the regular subscription rows.
				List<PromoCodeFeeTier> listFeeTiers = new ArrayList<PromoCodeFeeTier>();
				List<PromoCodeFeeTier> subsFeeTiers = new ArrayList<PromoCodeFeeTier>();
        		PromoCodeFeeTier feeTier = null;
        		// Lower bound carried from row to row: rows with uppers 1000 and 5000 become tiers
        		// 0 to 1000 and 1000 to 5000, with seq 1 and 2.
        		BigDecimal temp = new BigDecimal(0);
        		int i =1;
				for(Row row : subsFeeRows) {
					
					feeTier = new PromoCodeFeeTier();
					
					// Children are read by position, in the order the subscription renderer adds
					// them: upper-bound amount, rate, fee amount, then the div with the delete
					// link and error label.
					Decimalbox txtAmount = ((Decimalbox)row.getChildren().get(0));
					Decimalbox txtPercentage = ((Decimalbox)row.getChildren().get(1));
					Decimalbox txtFeeAmount = ((Decimalbox)row.getChildren().get(2));
					
					// Each save creates fresh tier ids, so none of the deserialized tier ids are
					// carried over.
					feeTier.setFeeTierId(UUID.randomUUID());
					// The calculation type comes from the radio group, not the row, so all rows of
					// one fee type share it; only the matching value is stored and the other is
					// set to zero.
					feeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));
					if(feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						// The typed percent becomes a fraction here, for example 1.5 becomes
						// 0.015.
						feeTier.setFeeRate(txtPercentage.getValue().divide(multiplicand));
						feeTier.setFeeAmount(BigDecimal.ZERO);
					}
					else if(feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						feeTier.setFeeAmount(txtFeeAmount.getValue());
						feeTier.setFeeRate(BigDecimal.ZERO);
					}
					
					feeTier.setLastTierFlag(BooleanStatus.No.getCode());
					feeTier.setFeeType(FeeType.SUBS.getCode());
					// Subscription tiers use base type 0 and amount bounds with zero periods;
					// redemption and switching tiers use base type -1 and period bounds with zero
					// amounts.
					feeTier.setBaseType((short)0);
					feeTier.setUpperBoundAmount(txtAmount.getValue());
					feeTier.setLowerBoundAmount(temp);
					temp = txtAmount.getValue();
					feeTier.setUpperBoundPeriod(new Long(0));
					feeTier.setLowerBoundPeriod(new Long(0));
					feeTier.setSeq(new Long(i++));
					
					listFeeTiers.add(feeTier);
					subsFeeTiers.add(feeTier);
				}
				
				// Subscription Footer fee
				if(!txtAmountFooterLastTierSubs.getValue().isEmpty()) {
					
					// The last tier is open-ended: both bounds equal upperSubs, the highest row
					// bound, and it is flagged Yes. Its seq follows the last row's, or is 1 when
					// the grid has no rows.
					PromoCodeFeeTier lastFeeTier = new PromoCodeFeeTier();

					lastFeeTier.setFeeTierId(UUID.randomUUID());
					lastFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));
					if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						lastFeeTier.setFeeRate(txtFooterLastTierSubs.getValue().divide(multiplicand));
						lastFeeTier.setFeeAmount(BigDecimal.ZERO);
					}
					else if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						lastFeeTier.setFeeAmount(txtFooterLastTierSubsAmount.getValue());
						lastFeeTier.setFeeRate(BigDecimal.ZERO);
					}
					lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
					lastFeeTier.setFeeType(FeeType.SUBS.getCode());
					lastFeeTier.setBaseType((short)0);
					lastFeeTier.setUpperBoundAmount(upperSubs);
					lastFeeTier.setLowerBoundAmount(upperSubs);
					lastFeeTier.setUpperBoundPeriod(new Long(0));
					lastFeeTier.setLowerBoundPeriod(new Long(0));
					
					if(feeTier != null) {
						lastFeeTier.setSeq(feeTier.getSeq() + 1);
					}else {
						lastFeeTier.setSeq(new Long(1));
					}
					listFeeTiers.add(lastFeeTier);
				}
				
				// Redemption Fee Tier
	    		Long periodRedTemp = new Long(0);
	    		// Redemption rows hold an Intbox period first, then the rate and amount boxes,
	    		// matching the redemption renderer's child order.
	    		List<Row> redFeeRows = grdRedFee.getRows().getChildren();
	    		List<PromoCodeFeeTier> redFeeTiers = new ArrayList<PromoCodeFeeTier>();
	    		PromoCodeFeeTier feeTierRed = null;
	    		
				int seqRed = 1;
	    		for(Row row : redFeeRows) {
					
					feeTierRed = new PromoCodeFeeTier();
					
					Intbox txtPeriode = ((Intbox)row.getChildren().get(0));
					Decimalbox txtPercentage = ((Decimalbox)row.getChildren().get(1));
					Decimalbox txtFeeAmount = ((Decimalbox)row.getChildren().get(2));

					feeTierRed.setFeeTierId(UUID.randomUUID());
					feeTierRed.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem().getValue()));
					if(feeTierRed.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						feeTierRed.setFeeRate(txtPercentage.getValue().divide(multiplicand));
						feeTierRed.setFeeAmount(BigDecimal.ZERO);
					}
					else if(feeTierRed.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						feeTierRed.setFeeAmount(txtFeeAmount.getValue());
						feeTierRed.setFeeRate(BigDecimal.ZERO);
					}
					feeTierRed.setLastTierFlag(BooleanStatus.No.getCode());
					feeTierRed.setFeeType(FeeType.REDM.getCode());
					feeTierRed.setBaseType((short)-1);
					// Periods chain like the subscription amounts: rows of 30 and 90 give tiers 0
					// to 30 and 30 to 90.
					feeTierRed.setUpperBoundPeriod(new Long(txtPeriode.getValue()));
					feeTierRed.setLowerBoundPeriod(periodRedTemp);
					periodRedTemp = new Long(txtPeriode.getValue());
					feeTierRed.setUpperBoundAmount(new BigDecimal(0));
					feeTierRed.setLowerBoundAmount(new BigDecimal(0));
					feeTierRed.setSeq(new Long(seqRed++));
					
					listFeeTiers.add(feeTierRed);
					redFeeTiers.add(feeTierRed);
	    		}
	    		
				// Redemption Footer Fee
	    		if(!txtPeriodFooterLastTierRed.getValue().isEmpty()) {
	    			// Built only when the footer text is not empty; after the final redemption row
	    			// is deleted that text is empty and no redemption last tier is saved.
	    			PromoCodeFeeTier lastFeeTier = new PromoCodeFeeTier();
					lastFeeTier.setFeeTierId(UUID.randomUUID());
					lastFeeTier.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem().getValue()));
					
					if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						lastFeeTier.setFeeRate(txtFooterLastTierRed.getValue().divide(multiplicand));
						lastFeeTier.setFeeAmount(BigDecimal.ZERO);
					}
					else if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						lastFeeTier.setFeeAmount(txtFooterLastTierRedAmount.getValue());
						lastFeeTier.setFeeRate(BigDecimal.ZERO);
					}
					
					lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
					lastFeeTier.setFeeType(FeeType.REDM.getCode());
					lastFeeTier.setBaseType((short)-1);
					// Open-ended last tier whose period bounds both equal upperReds, the highest
					// period among the rows.
					lastFeeTier.setUpperBoundPeriod(upperReds);
					lastFeeTier.setLowerBoundPeriod(upperReds);
					lastFeeTier.setUpperBoundAmount(new BigDecimal(0));
					lastFeeTier.setLowerBoundAmount(new BigDecimal(0));
					
					if(feeTierRed != null) {
						lastFeeTier.setSeq(feeTierRed.getSeq() + 1);
					}else {
						lastFeeTier.setSeq(new Long(1));
					}
					listFeeTiers.add(lastFeeTier);
					
	    		}
	    		
				// Switching Fee Tier
	    		Long periodSwitchTemp = new Long(0);
	    		// Switching rows are built like redemption rows but with fee type SWITCH, their
	    		// own radio group and their own sequence.
	    		List<Row> redSwitchRows = grdSwitchFee.getRows().getChildren();
	    		List<PromoCodeFeeTier> switchFeeTiers = new ArrayList<PromoCodeFeeTier>();
	    		PromoCodeFeeTier feeTierSwitch = null;
	    		
	    		
				int seqSwitch = 1;
	    		for(Row row : redSwitchRows) {
					
					feeTierSwitch = new PromoCodeFeeTier();
					
					Intbox txtPeriode = ((Intbox)row.getChildren().get(0));
					Decimalbox txtPercentage = ((Decimalbox)row.getChildren().get(1));
					Decimalbox txtFeeAmount = ((Decimalbox)row.getChildren().get(2));
					
					feeTierSwitch.setFeeTierId(UUID.randomUUID());
					feeTierSwitch.setCalculationType(Short.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));
					
					if(feeTierSwitch.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						feeTierSwitch.setFeeRate(txtPercentage.getValue().divide(multiplicand));
						feeTierSwitch.setFeeAmount(BigDecimal.ZERO);
					}
					else if(feeTierSwitch.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						feeTierSwitch.setFeeAmount(txtFeeAmount.getValue());
						feeTierSwitch.setFeeRate(BigDecimal.ZERO);
					}
					
					feeTierSwitch.setLastTierFlag(BooleanStatus.No.getCode());
					feeTierSwitch.setFeeType(FeeType.SWITCH.getCode());
					feeTierSwitch.setBaseType((short)-1);
					feeTierSwitch.setUpperBoundPeriod(new Long(txtPeriode.getValue()));
					feeTierSwitch.setLowerBoundPeriod(periodSwitchTemp);
					feeTierSwitch.setUpperBoundAmount(new BigDecimal(0));
					feeTierSwitch.setLowerBoundAmount(new BigDecimal(0));
					periodSwitchTemp = new Long(txtPeriode.getValue());
					feeTierSwitch.setSeq(new Long(seqSwitch++));
					
					listFeeTiers.add(feeTierSwitch);
					switchFeeTiers.add(feeTierSwitch);
	    		}
	    		
				// Switching Footer Fee
	    		if(!txtPeriodFooterLastTierSwitch.getValue().isEmpty()) {
	    			// Switching last tier; upperSwi supplies both period bounds and seq continues
	    			// after the last switching row.
	    			PromoCodeFeeTier lastFeeTier = new PromoCodeFeeTier();

					lastFeeTier.setFeeTierId(UUID.randomUUID());
					lastFeeTier.setCalculationType(Short.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));
					if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
						lastFeeTier.setFeeRate(txtFooterLastTierSwitch.getValue().divide(multiplicand));
						lastFeeTier.setFeeAmount(BigDecimal.ZERO);
					}
					else if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
						lastFeeTier.setFeeAmount(txtFooterLastTierSwitchAmount.getValue());
						lastFeeTier.setFeeRate(BigDecimal.ZERO);
					}
					
					lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
					lastFeeTier.setFeeType(FeeType.SWITCH.getCode());
					lastFeeTier.setBaseType((short)-1);
					lastFeeTier.setUpperBoundPeriod(upperSwi);
					lastFeeTier.setLowerBoundPeriod(upperSwi);
					lastFeeTier.setUpperBoundAmount(new BigDecimal(0));
					lastFeeTier.setLowerBoundAmount(new BigDecimal(0));
					
					if(feeTierSwitch != null) {
						lastFeeTier.setSeq(feeTierSwitch.getSeq() + 1);
					}else {
						lastFeeTier.setSeq(new Long(1));
					}
					listFeeTiers.add(lastFeeTier);
					
	    		}
	    		
	    		// Kept in fields because getArg reads the tiers from there rather than from
	    		// parameters.
	    		argFeeTiers = listFeeTiers;
	    		argSubsFeeTiers = subsFeeTiers;
	    		argRedFeeTiers =  redFeeTiers;
	    		argSwitchFeeTiers = switchFeeTiers;
	    		
	    		// The confirm page is opened with the map from getArg, with winPromoCodeResubmit
	    		// passed as the current window.
	    		navigateTo(ResourceHelper.getFoundationResource("zul.foundationPromoCodeResubmitConfirm"), getArg(AVMData), winPromoCodeResubmit);
	    		
			} 
			
		} catch (Exception e) {
			// Checked and runtime exceptions from building the tiers end here and are logged with
			// their stack trace.
			log.error(e.getMessage(), e);
		}
        
    }

    /**
     * Collects the form values into the argument map for the confirm page. Checkbox states become
     * Yes or No codes through updateArg, the chosen types, channels and client types become single
     * strings, and for each fee type only the footer of the chosen calculation type is formatted
     * while the other gets '-'. It reads argFeeTiers and its siblings, so it runs after
     * onClick$btnSave has built them.
     */
    private Map<String, Object> getArg(AVMApplicationData AVMData) {

        // Dates go out as text in the system date format (FormatterUtil), which the confirm page
        // parses, not as Date objects.
        Map<String, Object> args = new HashMap<String, Object>();
        SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
        // No null check is needed here because doValidate requires both dates in every mode.
        args.put("dateFrom", sdf.format(dateFrom.getValue()));
        args.put("dateTo", sdf.format(dateTo.getValue()));
        args.put("promoCodeId", promoCodeId);
        args.put("promoCodeName", promoName.getValue());
        args.put("promoCode", promoCode.getValue());
        args.put("promoCodeDescription", descriptionPromo.getValue());
        // Order follows getSelectedTransactionTypes; two checked boxes give their two descriptions
        // separated by ', ', and none gives an empty string.
        args.put("txtTransactionType", StringUtils.join(getSelectedTransactionTypes(), JOIN_SEPARATOR));
        args.put("txtTransactionChannel", StringUtils.join(getSelectedTransactionChannel(), JOIN_SEPARATOR));
        args.put("txtClientType", StringUtils.join(getSelectedClientType(), JOIN_SEPARATOR));
        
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
        args.put("products", productIdList);
        args.put("feeTiers", argFeeTiers);
        args.put("subsFeeTier", argSubsFeeTiers);
        args.put("redFeeTier", argRedFeeTiers);
        args.put("switchFeeTier", argSwitchFeeTiers);
        args.put("subsFeeCalculationType", rgrSubscriptionFeeType.getSelectedItem().getLabel());
        args.put("amountFooterLastTierSubs", txtAmountFooterLastTierSubs.getValue());
        // Index 0 is treated as the percentage radio, the same position the *FeeLast methods
        // select for PERCENTAGE; a footer rate of 1.5 is formatted with rateFormat and the amount
        // entry becomes '-'.
        if(rgrSubscriptionFeeType.getSelectedIndex() == 0) {
        	args.put("footerLastTierSubs", rateFormat.format(txtFooterLastTierSubs.getValue()));
        	args.put("footerLastTierSubsAmount", "-");
        }else {
        	args.put("footerLastTierSubs", "-");
        	args.put("footerLastTierSubsAmount", nomFormat.format(txtFooterLastTierSubsAmount.getValue()));
        }
        args.put("redFeeCalculationType", rgrRedemptionFeeType.getSelectedItem().getLabel());
        args.put("periodFooterLastTierRed", txtPeriodFooterLastTierRed.getValue());
        if(rgrRedemptionFeeType.getSelectedIndex() == 0) {
        	args.put("footerLastTierRed", rateFormat.format(txtFooterLastTierRed.getValue()));
        	args.put("footerLastTierRedAmount", "-");
        }else {
        	args.put("footerLastTierRed", "-");
        	args.put("footerLastTierRedAmount", nomFormat.format(txtFooterLastTierRedAmount.getValue()));
        }
        args.put("switchFeeCalculationType", rgrSwitchingFeeType.getSelectedItem().getLabel());
        args.put("periodFooterLastTierSwitch", txtPeriodFooterLastTierSwitch.getValue());
        if(rgrSwitchingFeeType.getSelectedIndex() == 0) {
        	args.put("footerLastTierSwitch", rateFormat.format(txtFooterLastTierSwitch.getValue()));
        	args.put("footerLastTierSwitchAmount", "-");
        }else {
        	args.put("footerLastTierSwitch", "-");
        	args.put("footerLastTierSwitchAmount", nomFormat.format(txtFooterLastTierSwitchAmount.getValue()));
        }
        // Rejection note and rejecting user are copied unchanged from the arguments this form was
        // opened with.
        args.put("rejectionNote", arg.get("rejectionNote"));
        args.put("rejectBy", arg.get("rejectBy"));
        args.put(AVM_DATA,AVMData);
        args.put("title",CommonFns.getLabel("lbl.foundation.promocode.create.promocodeconfirm"));
        return args;
    }
    
    
    /**
     * Returns to the parent's rejected-list window without building or saving any tiers.
     */
    public void onClick$btnBack(Event e){
    	backTo(parent.getWinRejectedList(), winPromoCodeResubmit);
    }
    
    /**
     * Stores the Yes or No code of BooleanStatus under the key; the checkbox must not be null, and
     * getArg passes the fields found in doAfterCompose.
     */
    void updateArg(Map<String, Object> args, Checkbox checkbox, String key) {
    	args.put(key, checkbox.isChecked() ? BooleanStatus.Yes.getCode() : BooleanStatus.No.getCode());
    }
	
	/**
	 * Resolves each stored product id to a Product through the promoCodeEngine bean and draws them
	 * through doAfterSelectProduct, the same path the search popup uses, so the productIdList
	 * field fills as a side effect. The local productIdList is the promo's own list and hides the
	 * field of the same name.
	 */
	private void initProductContainer(PromoCode promoCode) throws DraritorException {
		List<UUID> productIdList = promoCode.getProductId();
		List<Product> productList = new ArrayList<>();
        PromoCodeEngine promoEngine = (PromoCodeEngine) ContextHelper.getApplicationContext().getBean("promoCodeEngine"); 
        for(UUID productId : productIdList){
        	Product product = promoEngine.getProductById(productId);
        	productList.add(product);
        }
        doAfterSelectProduct(productList);
	}

    /**
     * Regular subscription tiers, in the order getFeeTierList sorts them, become the grid model;
     * redFeeList and switchFeeList do the same for their fee types.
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
     * Scans every deserialized tier for the subscription last tier and loads it into the footer.
     * Its bound becomes upperSubs and the '> ' text, or 0 when the bound is null. A nonzero rate
     * wins over an amount: a stored 0.015 shows as 1.5 in the visible rate box; otherwise a
     * nonzero amount shows the amount box. If several last tiers match, the last one read decides.
     */
    private void subsFeeLast() {
    	String lastAmount = "0";
        for(PromoCodeFeeTier ft : promoCodeFeeTiers) {
        	if((ft.getFeeType().equals(FeeType.SUBS.getCode()))) {
        		if((ft.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode())) {
            		if(ft.getUpperBoundAmount() != null) {
            			upperSubs = ft.getUpperBoundAmount();
                        lastAmount = nomFormat.format(ft.getUpperBoundAmount());
            		}else {
            			upperSubs = new BigDecimal(0);
            		}
            		txtAmountFooterLastTierSubs.setValue("> "+lastAmount);
            		
            		if(ft.getFeeRate() != null && ft.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
            			ft.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
            			txtFooterLastTierSubs.setValue(ft.getFeeRate().multiply(new BigDecimal(100)));
            			txtFooterLastTierSubs.setDisabled(false);
            			txtFooterLastTierSubs.setVisible(true);
            			
        				txtFooterLastTierSubsAmount.setDisabled(true);
        				txtFooterLastTierSubsAmount.setVisible(false);
            		}else if(ft.getFeeAmount() != null && !(ft.getFeeAmount().compareTo(BigDecimal.ZERO) == 0)){
            			ft.setCalculationType(FeeCalculationType.AMOUNT.getCode());
            			txtFooterLastTierSubsAmount.setValue(String.valueOf(ft.getFeeAmount()));
        				
        				txtFooterLastTierSubs.setDisabled(true);
        				txtFooterLastTierSubs.setVisible(false);
            			
        				txtFooterLastTierSubsAmount.setDisabled(false);
        				txtFooterLastTierSubsAmount.setVisible(true);
            		}
            		
            		// When rate and amount are both zero, the tier's stored calculation type still
            		// picks the radio; with none, the PERCENTAGE default from initCalculationType
            		// stays.
            		if(ft.getCalculationType() != null) {
            			if(ft.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
            				txtFooterLastTierSubsAmount.setDisabled(true);
            				txtFooterLastTierSubsAmount.setVisible(false);
            				rgrSubscriptionFeeType.setSelectedIndex(0);
            			}else if(ft.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
            				txtFooterLastTierSubs.setDisabled(true);
            				txtFooterLastTierSubs.setVisible(false);
            				rgrSubscriptionFeeType.setSelectedIndex(1);
            			}
            		}
            		
            		// In update mode both footer boxes are locked whichever calculation type was
            		// chosen.
            		if(AVMData.getTrxType() == TransactionType.UPDATE_PROMO_CODE.getCode()){
						txtFooterLastTierSubs.setDisabled(true);
	        			txtFooterLastTierSubsAmount.setDisabled(true);
                    }
            		
    			}
        	}
		}
    }
    
    /**
     * Redemption counterpart of subsFeeLast; the bound is a period shown unformatted, so a stored
     * 90 gives '> 90'.
     */
    private void redFeeLast() {
    	String lastAmount = "0";
        for(PromoCodeFeeTier ft : promoCodeFeeTiers) {
        	
        	
        	if((ft.getFeeType().shortValue() == (FeeType.REDM.getCode()))) {
        		if((ft.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode())) {
            		if(ft.getUpperBoundPeriod() != null) {
            			upperReds = ft.getUpperBoundPeriod();
            			lastAmount = String.valueOf(ft.getUpperBoundPeriod());
            		}else {
            			upperReds = 0L;
            		}
            		txtPeriodFooterLastTierRed.setValue("> "+lastAmount);
            		
            		if(ft.getFeeRate() != null && !(ft.getFeeRate().compareTo(BigDecimal.ZERO) == 0)) {
            			ft.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
            			txtFooterLastTierRed.setValue(ft.getFeeRate().multiply(new BigDecimal(100)));
            			txtFooterLastTierRed.setDisabled(false);
            			txtFooterLastTierRed.setVisible(true);
            			
            			txtFooterLastTierRedAmount.setDisabled(true);
            			txtFooterLastTierRedAmount.setVisible(false);
            		}else if(ft.getFeeAmount() != null && !(ft.getFeeAmount().compareTo(BigDecimal.ZERO) == 0)) {
            			ft.setCalculationType(FeeCalculationType.AMOUNT.getCode());
            			txtFooterLastTierRedAmount.setValue(String.valueOf(ft.getFeeAmount()));
            			
            			txtFooterLastTierRed.setDisabled(true);
            			txtFooterLastTierRed.setVisible(false);
            			
            			txtFooterLastTierRedAmount.setDisabled(false);
            			txtFooterLastTierRedAmount.setVisible(true);
            		}
            		
            		if(ft.getCalculationType() != null) {
            			if(ft.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
            				txtFooterLastTierRedAmount.setDisabled(true);
            				txtFooterLastTierRedAmount.setVisible(false);
            				rgrRedemptionFeeType.setSelectedIndex(0);
            			}else if(ft.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
            				txtFooterLastTierRed.setDisabled(true);
            				txtFooterLastTierRed.setVisible(false);
            				rgrRedemptionFeeType.setSelectedIndex(1);
            			}
            		}
            		
            		if(AVMData.getTrxType() == TransactionType.UPDATE_PROMO_CODE.getCode()){
						txtFooterLastTierRed.setDisabled(true);
	        			txtFooterLastTierRedAmount.setDisabled(true);
                    }
        		}
        		
        		
        	}
		}
    }
    
    /**
     * Switching counterpart of subsFeeLast, using upperSwi, the switching footer boxes and
     * rgrSwitchingFeeType.
     */
    private void switchFeeLast() {
    	String lastAmount = "0";
        for(PromoCodeFeeTier ft : promoCodeFeeTiers) {
        	if((ft.getFeeType().shortValue() == (FeeType.SWITCH.getCode()))) {
        		if((ft.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode())) {
        			if(ft.getUpperBoundPeriod() != null) {
            			upperSwi = ft.getUpperBoundPeriod();
            			lastAmount = String.valueOf(ft.getUpperBoundPeriod());
            		}else {
            			upperSwi = 0L;
            		}
            		txtPeriodFooterLastTierSwitch.setValue("> "+lastAmount);
        		
            		if(ft.getFeeRate() != null && ft.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
            			ft.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
            			txtFooterLastTierSwitch.setValue(ft.getFeeRate().multiply(new BigDecimal(100)));
            			txtFooterLastTierSwitch.setDisabled(false);
            			txtFooterLastTierSwitch.setVisible(true);
            			
            			txtFooterLastTierSwitchAmount.setDisabled(true);
            			txtFooterLastTierSwitchAmount.setVisible(false);
            		}else if(ft.getFeeAmount() != null && ft.getFeeAmount().compareTo(BigDecimal.ZERO) != 0) {
            			ft.setCalculationType(FeeCalculationType.AMOUNT.getCode());
            			txtFooterLastTierSwitchAmount.setValue(String.valueOf(ft.getFeeAmount()));
            			
            			txtFooterLastTierSwitch.setDisabled(true);
            			txtFooterLastTierSwitch.setVisible(false);
            			
            			txtFooterLastTierSwitchAmount.setDisabled(false);
            			txtFooterLastTierSwitchAmount.setVisible(true);
            		}
            		
            		if(ft.getCalculationType() != null) {
            			if(ft.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()) {
            				txtFooterLastTierSwitchAmount.setDisabled(true);
            				txtFooterLastTierSwitchAmount.setVisible(false);
            				rgrSwitchingFeeType.setSelectedIndex(0);
            			}else if(ft.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
            				txtFooterLastTierSwitch.setDisabled(true);
            				txtFooterLastTierSwitch.setVisible(false);
            				rgrSwitchingFeeType.setSelectedIndex(1);
            			}
            		}
            		
            		if(AVMData.getTrxType() == TransactionType.UPDATE_PROMO_CODE.getCode()){
						txtFooterLastTierSwitch.setDisabled(true);
	        			txtFooterLastTierSwitchAmount.setDisabled(true);
                    }
        		}
        	}
		}
    }
    
	/**
	 * Appends to listFeeTiers the regular tiers (last-tier flag No) of one fee type and sets each
	 * one's calculation type from its values: a nonzero rate means PERCENTAGE, else a nonzero
	 * amount means AMOUNT, else the stored type stays. The tiers are the same objects held in
	 * feeTiers, so the change is visible through promoCodeFeeTiers too.
	 */
	private static void getFeeTierList(List<PromoCodeFeeTier> feeTiers, FeeType feeType, 
			List<PromoCodeFeeTier> listFeeTiers) {
		for(PromoCodeFeeTier ft : feeTiers) {
			if((ft.getFeeType().equals(feeType.getCode()))) {
				if((ft.getLastTierFlag().shortValue() == BooleanStatus.No.getCode())) {
					
					if(ft.getFeeRate() != null && ft.getFeeRate().compareTo(BigDecimal.ZERO) != 0) {
						ft.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
					}else if(ft.getFeeAmount() != null && ft.getFeeAmount().compareTo(BigDecimal.ZERO) != 0){
						ft.setCalculationType(FeeCalculationType.AMOUNT.getCode());
					}
					
					listFeeTiers.add(ft);
				}
			}
		}
		
		// Subscription tiers are ordered by upper-bound amount, the other fee types by upper-bound period.
		final boolean byAmount = FeeType.SUBS.equals(feeType);
		// Ascending order gives the rows the bound order that the neighbour checks and the
		// lower-bound chaining in onClick$btnSave depend on; stored periods 90 and 30 appear as 30
		// then 90.
		Collections.sort(listFeeTiers, new SerializableComparator<PromoCodeFeeTier>() {
            private static final long serialVersionUID = -8577707060847925011L;

            @Override
			public int compare(PromoCodeFeeTier o1, PromoCodeFeeTier o2) {
				if (!byAmount) {
					return o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod());
				}
				return o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount());
			}
        });
	}

    /**
     * Creates one checkbox per TransactionTypePromoCode value, with id PREFIX_CHECKBOX plus its
     * description and its code as value, and checks those whose allow flag on the promo is -1. SUB
     * and DRP both enable the subscription add button, matching doValidate, which asks for
     * subscription tiers when either is checked.
     */
    private void initTransactionType(PromoCode promoCode) {
    	Short allowSubs = promoCode.getAllowSubscription();
    	Short allowRed = promoCode.getAllowRedemption();
    	Short allowSwitch = promoCode.getAllowSwitching();
    	Short allowDrip = promoCode.getAllowDRIP();
    	
    	for (TransactionTypePromoCode transactionTypePromoCode : TransactionTypePromoCode.values()) {
    		Checkbox chk = new Checkbox(transactionTypePromoCode.getDescription());
    		chk.setId(PREFIX_CHECKBOX + transactionTypePromoCode.getDescription());
    		chk.setValue(transactionTypePromoCode.getCode()+"");
    		if((allowSubs.shortValue() == (short)-1 && chk.getId().equals(PREFIX_CHECKBOX + TransactionTypePromoCode.SUB.getDescription())) ||
    				(allowDrip.shortValue() == (short)-1 && chk.getId().equals(PREFIX_CHECKBOX + TransactionTypePromoCode.DRP.getDescription()))) {
    			
    			chk.setChecked(true);
    			btnAddSubscriptionFee.setDisabled(false);
    	    }else if((allowRed.shortValue() == (short)-1 && chk.getId().equals(PREFIX_CHECKBOX + TransactionTypePromoCode.RED.getDescription()))) {
    			
    			chk.setChecked(true);
    			btnAddRedemptionFee.setDisabled(false);
    	    }else if((allowSwitch.shortValue() == (short)-1 && chk.getId().equals(PREFIX_CHECKBOX + TransactionTypePromoCode.SWC.getDescription()))) {
    			
    			chk.setChecked(true);
    			btnAddSwitchingFee.setDisabled(false);
    	    }
    		
    		// Runs inside the loop, so in update mode it also cancels enables made in later
    		// iterations and all three add buttons end disabled.
    		if(AVMData.getTrxType() == TransactionType.UPDATE_PROMO_CODE.getCode()){
                btnAddSubscriptionFee.setDisabled(true);
                btnAddRedemptionFee.setDisabled(true);
                btnAddSwitchingFee.setDisabled(true);
            }
    		
    		chk.setParent(chkTransactionType);
		}
    }
    
    /**
     * Descriptions of the checked types in fixed order SUB, RED, SWC, DRP; a checkbox that was not
     * found counts as unchecked.
     */
    private List<String> getSelectedTransactionTypes() {
        List<String> transactionType = new ArrayList<>();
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
     * Enables each add-tier button only in create mode and only when a type needing those tiers is
     * checked: subscription for SUB or DRIP, redemption for RED, switching for SWC. Any other
     * transaction type disables all three.
     */
    public void setTiersBtn() {
        boolean isSubscriptionChecked = false;
        boolean isRedemptionChecked = false;
        boolean isSwitchingChecked = false;
        boolean isDRIPChecked = false;
        
        if (allowSubscription != null && allowSubscription.isChecked()) {
        	isSubscriptionChecked = true;
        }
        if (allowRedemption != null && allowRedemption.isChecked()) {
        	isRedemptionChecked = true;
        }
        if (allowSwitching != null && allowSwitching.isChecked()) {
        	isSwitchingChecked = true;
        }
        
        if (allowDRIP != null && allowDRIP.isChecked()) {
        	isDRIPChecked = true;
        }
        
        if(AVMData.getTrxType() == TransactionType.CREATE_PROMO_CODE.getCode()){
        	btnAddSubscriptionFee.setDisabled(!isSubscriptionChecked && !isDRIPChecked);
        	btnAddRedemptionFee.setDisabled(!isRedemptionChecked);
        	btnAddSwitchingFee.setDisabled(!isSwitchingChecked);
        }else {
        	btnAddSubscriptionFee.setDisabled(true);
        	btnAddRedemptionFee.setDisabled(true);
        	btnAddSwitchingFee.setDisabled(true);
        }
        
    }
    
    /**
     * Re-runs setTiersBtn when the transaction type container is clicked, so the add buttons
     * follow the checkboxes.
     */
    public void onClick$chkTransactionType(Event e) {
    	setTiersBtn();
    }
    
    /**
     * Same pattern as initTransactionType for channels: a flag of -1 checks the OFF or ON box.
     */
    private void initTransactionChannel(PromoCode promoCode) {
    	Short allowOnline = promoCode.getAllowOnline();
    	Short allowOffline = promoCode.getAllowOffline();
    	for (TransactionChannelPromoCode transactionChannelPromoCode : TransactionChannelPromoCode.values()) {
    		Checkbox chk = new Checkbox(transactionChannelPromoCode.getDescription());
    		chk.setId(PREFIX_CHECKBOX + transactionChannelPromoCode.getDescription());
    		chk.setValue(transactionChannelPromoCode.getCode()+"");
    		if(allowOffline.shortValue() == (short)-1 && chk.getId().equals(PREFIX_CHECKBOX + TransactionChannelPromoCode.OFF.getDescription())){
    			chk.setChecked(true);
    	    }else if((allowOnline.shortValue() == (short)-1 && chk.getId().equals(PREFIX_CHECKBOX + TransactionChannelPromoCode.ON.getDescription()))) {
                chk.setChecked(true);
            }
    		
    		chk.setParent(chkTransactionChannel);
		}
    }
    
    /**
     * Descriptions of the checked channels, OFF before ON; missing checkboxes count as unchecked.
     */
    private List<String> getSelectedTransactionChannel() {
        List<String> transactionChannel = new ArrayList<>();
        if (allowOffline != null && allowOffline.isChecked()) {
            transactionChannel.add(TransactionChannelPromoCode.OFF.getDescription());
        }
        if (allowOnline != null && allowOnline.isChecked()) {
            transactionChannel.add(TransactionChannelPromoCode.ON.getDescription());
        }
        return transactionChannel;
    }
    
    /**
     * Same pattern for client types: a flag of -1 checks the EXS or NEW box.
     */
    private void initClientType(PromoCode promoCode) {
    	Short allowExisting = promoCode.getAllowExisting();
    	Short allowNew = promoCode.getAllowNew();
    	for (ClientTypePromoCode clientTypePromoCode : ClientTypePromoCode.values()) {
    		Checkbox chk = new Checkbox(clientTypePromoCode.getDescription());
    		chk.setId(PREFIX_CHECKBOX + clientTypePromoCode.getDescription());
    		chk.setValue(clientTypePromoCode.getCode()+"");
    		if(allowExisting.shortValue() == (short)-1 && chk.getId().equals(PREFIX_CHECKBOX + ClientTypePromoCode.EXS.getDescription())){
    			chk.setChecked(true);
    	    }else if((allowNew.shortValue() == (short)-1 && chk.getId().equals(PREFIX_CHECKBOX + ClientTypePromoCode.NEW.getDescription()))) {
                chk.setChecked(true);
            }
    		
    		chk.setParent(chkClientType);
		}
    }
    
    /**
     * Descriptions of the checked client types, EXS before NEW.
     */
    private List<String> getSelectedClientType() {
        List<String> clientType = new ArrayList<>();
        if (allowExisting != null && allowExisting.isChecked()) {
            clientType.add(ClientTypePromoCode.EXS.getDescription());
        }
        if (allowNew != null && allowNew.isChecked()) {
            clientType.add(ClientTypePromoCode.NEW.getDescription());
        }
        return clientType;
    }
    
	/**
	 * Appends an empty subscription tier with the selected calculation type. holdSubscriptionFee
	 * first refreshes upperSubs and the footer from the model; the new tier has no bound, so it
	 * does not change that maximum. Resetting idxSubsFee makes the next rendering number rows from
	 * 0, keeping ids such as subsRateId2 in line with model positions.
	 */
	@SuppressWarnings("unchecked")
	public void onClick$btnAddSubscriptionFee(Event e) {
		PromoCodeFeeTier newFeeTier = new PromoCodeFeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));
		holdSubscriptionFee();
		modelListSubsFee.add(newFeeTier);
		grdSubsFee.setModel(modelListSubsFee);
		idxSubsFee = 0;
	}
	
	/**
	 * Redemption version of the add handler; holdRedemptionFee refreshes upperReds and the footer
	 * before the empty tier is added.
	 */
	@SuppressWarnings("unchecked")
	public void onClick$btnAddRedemptionFee(Event e) {
		PromoCodeFeeTier newFeeTier = new PromoCodeFeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem().getValue()));
		holdRedemptionFee();
		modelListRedFee.add(newFeeTier);
		grdRedFee.setModel(modelListRedFee);
		idxRedFee = 0;
	}
	
	/**
	 * Switching version of the add handler, using holdSwitchingFee and the switching model.
	 */
	@SuppressWarnings("unchecked")
	public void onClick$btnAddSwitchingFee(Event e) {
		PromoCodeFeeTier newFeeTier = new PromoCodeFeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));
		holdSwitchingFee();
		modelListSwitchFee.add(newFeeTier);
		grdSwitchFee.setModel(modelListSwitchFee);
		idxSwitchFee = 0;
	}

	/**
	 * Switches every subscription row and the footer between rate and amount entry: index 0
	 * enables rate boxes and disables amount boxes, any other index the reverse. Each model tier
	 * takes the new calculation type, and row boxes are found by model index, so renderer
	 * numbering must match model order. Values already in the disabled boxes stay, but
	 * onClick$btnSave ignores them.
	 */
	public void onClick$rgrSubscriptionFeeType(Event e) {
		boolean disableRate, disableAmount;
		if (rgrSubscriptionFeeType.getSelectedIndex() == 0) {
			disableRate = false;
			disableAmount = true;
		} else {
			disableRate = true;
			disableAmount = false;
		}
		
		for(int i=0; i<modelListSubsFee.size(); i++){
			PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSubsFee.get(i);
			feeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));
			Decimalbox dbRate = (Decimalbox)winPromoCodeResubmit.getFellowIfAny("subsRateId"+i);
			Decimalbox dbAmount = (Decimalbox)winPromoCodeResubmit.getFellowIfAny("subsRateIdAmount"+i);
			dbRate.setDisabled(disableRate);
			dbAmount.setDisabled(disableAmount);
		}

		txtFooterLastTierSubs.setDisabled(disableRate);
		txtFooterLastTierSubs.setVisible(!disableRate);
		txtFooterLastTierSubsAmount.setDisabled(disableAmount);
		txtFooterLastTierSubsAmount.setVisible(!disableAmount);
	}
	
	/**
	 * Redemption version of the calculation-type switch, over redRateId and redRateIdAmount boxes.
	 */
	public void onClick$rgrRedemptionFeeType(Event e) {
		boolean disableRate, disableAmount;
		if (rgrRedemptionFeeType.getSelectedIndex() == 0) {
			disableRate = false;
			disableAmount = true;
		} else {
			disableRate = true;
			disableAmount = false;
		}
		
		for(int i=0; i<modelListRedFee.size(); i++){
			PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListRedFee.get(i);
			feeTier.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem().getValue()));
			Decimalbox dbRate = (Decimalbox)winPromoCodeResubmit.getFellowIfAny("redRateId"+i);
			Decimalbox dbAmount = (Decimalbox)winPromoCodeResubmit.getFellowIfAny("redRateIdAmount"+i);
			dbRate.setDisabled(disableRate);
			dbAmount.setDisabled(disableAmount);
		}

		txtFooterLastTierRed.setDisabled(disableRate);
		txtFooterLastTierRed.setVisible(!disableRate);
		txtFooterLastTierRedAmount.setDisabled(disableAmount);
		txtFooterLastTierRedAmount.setVisible(!disableAmount);
	}
	
	/**
	 * Switching version of the calculation-type switch, over switchRateId and switchRateIdAmount
	 * boxes.
	 */
	public void onClick$rgrSwitchingFeeType(Event e) {
		boolean disableRate, disableAmount;
		if (rgrSwitchingFeeType.getSelectedIndex() == 0) {
			disableRate = false;
			disableAmount = true;
		} else {
			disableRate = true;
			disableAmount = false;
		}
		
		for(int i=0; i<modelListSwitchFee.size(); i++){
			PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSwitchFee.get(i);
			feeTier.setCalculationType(Short.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));
			Decimalbox dbRate = (Decimalbox)winPromoCodeResubmit.getFellowIfAny("switchRateId"+i);
			Decimalbox dbAmount = (Decimalbox)winPromoCodeResubmit.getFellowIfAny("switchRateIdAmount"+i);
			dbRate.setDisabled(disableRate);
			dbAmount.setDisabled(disableAmount);
		}

		txtFooterLastTierSwitch.setDisabled(disableRate);
		txtFooterLastTierSwitch.setVisible(!disableRate);
		txtFooterLastTierSwitchAmount.setDisabled(disableAmount);
		txtFooterLastTierSwitchAmount.setVisible(!disableAmount);
	}
	/**
	 * Sets upperSubs to the largest upper-bound amount in the model, or 0 for an empty model or
	 * all-null bounds, and writes it to the footer; bounds 1000, null and 5000 give 5000.
	 */
	private void holdSubscriptionFee(){
		upperSubs = BigDecimal.ZERO;
		if(modelListSubsFee.size() > 0){
			for(Object object : modelListSubsFee){
				PromoCodeFeeTier feeTier = (PromoCodeFeeTier) object;
                if(feeTier.getUpperBoundAmount() != null){
                    if(upperSubs.compareTo(feeTier.getUpperBoundAmount()) == -1){
                        upperSubs = feeTier.getUpperBoundAmount();
                    }
				}
			}

		}
        txtAmountFooterLastTierSubs.setValue("> "+nomFormat.format(upperSubs));
	}
	
	/**
	 * Redemption version over upper-bound periods; the footer shows the raw number, such as '>
	 * 90'.
	 */
	private void holdRedemptionFee(){
		upperReds=0L;
		if(modelListRedFee.size() > 0){
			for(Object object : modelListRedFee){
				PromoCodeFeeTier feeTier = (PromoCodeFeeTier) object;
                if(feeTier.getUpperBoundPeriod() != null){
                    if(upperReds < (feeTier.getUpperBoundPeriod())){
                        upperReds = feeTier.getUpperBoundPeriod();
                    }
				}
			}
			
		}
        txtPeriodFooterLastTierRed.setValue("> "+upperReds);
	}
	
	/**
	 * Switching version over upper-bound periods, writing upperSwi to its footer.
	 */
	private void holdSwitchingFee(){
		upperSwi=0L;
		if(modelListSwitchFee.size() > 0){
			for(Object object : modelListSwitchFee){
				PromoCodeFeeTier feeTier = (PromoCodeFeeTier) object;
                if(feeTier.getUpperBoundPeriod() != null){
                    if(upperSwi < (feeTier.getUpperBoundPeriod())){
                        upperSwi = feeTier.getUpperBoundPeriod();
                    }
				}
			}
			
		}
        txtPeriodFooterLastTierSwitch.setValue("> "+upperSwi);
	}
	
	/**
	 * Takes the maximum from the amount boxes in the grid rather than the model, because the
	 * change listener calls it before copying the new value into the tier. Starting from 0, rows
	 * edited from 1000 and 5000 to 1000 and 3000 give 3000; only empty or zero boxes give 0. Rows
	 * whose first child is not a Decimalbox are skipped.
	 */
	private void setUpperSubs(){
		List<Row> subsFeeRows = grdSubsFee.getRows().getChildren();
		BigDecimal tempMaxSubs = new BigDecimal(0);
		for (Row row : subsFeeRows) {
			if(row.getChildren().get(0) instanceof Decimalbox){
				Decimalbox dbSubsAmount =  (Decimalbox)row.getChildren().get(0);
                if(dbSubsAmount.getValue() != null){
                    if(dbSubsAmount.getValue().compareTo(tempMaxSubs) > 0){
                        tempMaxSubs = dbSubsAmount.getValue();
                    }
				}	
			}
		}		

        upperSubs = tempMaxSubs;
	}
	
	/**
	 * Same maximum over the redemption Intbox periods, converted to long for upperReds.
	 */
	private void setUpperRed(){
		List<Row> redFeeRows = grdRedFee.getRows().getChildren();
		Integer tempMaxReds = 0;
		for (Row row : redFeeRows) {
			if(row.getChildren().get(0) instanceof Intbox){
				Intbox dbRedPeriod =  (Intbox)row.getChildren().get(0);
                if(dbRedPeriod.getValue() != null){
                    if(dbRedPeriod.getValue().compareTo(tempMaxReds) > 0){
                        tempMaxReds = dbRedPeriod.getValue();
                    }
				}
			}
		}		

        upperReds = tempMaxReds.longValue();
	}
	
	/**
	 * Same maximum over the switching Intbox periods, converted to long for upperSwi.
	 */
	private void setUpperSwi(){
		Integer tempMaxSwi = 0;
		List<Row> redSwitchRows = grdSwitchFee.getRows().getChildren();
		for (Row row : redSwitchRows) {
			if(row.getChildren().get(0) instanceof Intbox){
				Intbox dbSwiPeriod =  (Intbox)row.getChildren().get(0);
                if(dbSwiPeriod.getValue() != null){
                    if(dbSwiPeriod.getValue().compareTo(tempMaxSwi) > 0){
                        tempMaxSwi = dbSwiPeriod.getValue();
                    }
				}
			}
		}
        upperSwi = tempMaxSwi.longValue();
	}
	
	/**
	 * Shows row i's error label when its upper bound is not strictly below row i+1's and hides it
	 * otherwise; the last row has no successor and is not flagged. Bounds 1000, 1000, 5000 flag
	 * only row 0. A pair with a null bound keeps its label as it was, and doValidate fails while
	 * any label is visible.
	 */
	private void validateSubscriptionFee(){
		int size = modelListSubsFee.size();
		for(int i=0; i<size; i++) {
			PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSubsFee.get(i);
			
			if(i < size-1) {
				PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListSubsFee.get(i+1);
		        if(feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null) {
					Label errLabel = (Label)grdSubsFee.getFellowIfAny("errSubs_" + i);
					if(feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) >= 0){
						errLabel.setVisible(true);
					}else {
						errLabel.setVisible(false);
					}
		        }
			}
			
		}
	}
	
	/**
	 * Same neighbour check for redemption periods, using the errReds_ labels.
	 */
	private void validateRedemptionFee(){
		int size = modelListRedFee.size();
		for(int i=0; i<size; i++) {
			PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListRedFee.get(i);

			if(i < size-1) {
				PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListRedFee.get(i+1);
		        if(feeTier.getUpperBoundPeriod() != null && nextFeeTier.getUpperBoundPeriod() != null) {
					Label errLabel = (Label)grdRedFee.getFellowIfAny("errReds_" + i);
					if(feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) >= 0){
						errLabel.setVisible(true);
					}else {
						errLabel.setVisible(false);
					}
		        }
			}
		}
	}
	
	/**
	 * Same neighbour check for switching periods, using the errSwitch_ labels.
	 */
	private void validateSwitchingFee(){
		int size = modelListSwitchFee.size();
		
		for(int i=0; i<size; i++) {
			PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSwitchFee.get(i);
			
			if(i < size-1) {
				PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListSwitchFee.get(i+1);
				
		        if(feeTier.getUpperBoundPeriod() != null && nextFeeTier.getUpperBoundPeriod() != null) {
					Label errLabel = (Label)grdSwitchFee.getFellowIfAny("errSwitch_" + i);
					if(feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) >= 0){
						errLabel.setVisible(true);
					}else {
						errLabel.setVisible(false);
					}
		        }
			}
			
		}
	}

	/**
	 * Starting visibility for a freshly rendered row's error label. It uses strict greater-than,
	 * so equal neighbours start unflagged and are flagged only once an edit runs
	 * validateSubscriptionFee, which uses greater-or-equal.
	 */
	private boolean isVisibleSubscriptionFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListSubsFee.size();
		
		PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSubsFee.get(index);
		if(index < size-1) {
			PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListSubsFee.get(index+1);
	        if(feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null) {
				if(feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) > 0){
					isVisible = true;
				}
	        }
		}
		
		return isVisible;
	}
	
	/**
	 * Starting visibility for a redemption row's error label, with the same strict comparison on
	 * periods.
	 */
	private boolean isVisibleRedemptionFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListRedFee.size();
		
		PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListRedFee.get(index);
		if(index < size-1) {
			PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListRedFee.get(index+1);
	        if(feeTier.getUpperBoundPeriod() != null && nextFeeTier.getUpperBoundPeriod() != null) {
				if(feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) > 0){
					isVisible = true;
				}
	        }
		}
		
		return isVisible;
	}
	
	/**
	 * Starting visibility for a switching row's error label, with the same strict comparison on
	 * periods.
	 */
	private boolean isVisibleSwitchingFeeErrorLabel(int index) {
		boolean isVisible = false;
		int size = modelListSwitchFee.size();
		
		PromoCodeFeeTier feeTier = (PromoCodeFeeTier) modelListSwitchFee.get(index);
		if(index < size-1) {
			PromoCodeFeeTier nextFeeTier = (PromoCodeFeeTier) modelListSwitchFee.get(index+1);
	        if(feeTier.getUpperBoundPeriod() != null && nextFeeTier.getUpperBoundPeriod() != null) {
				if(feeTier.getUpperBoundPeriod().compareTo(nextFeeTier.getUpperBoundPeriod()) > 0){
					isVisible = true;
				}
	        }
		}
		
		return isVisible;
	}
	
	/**
	 * Adds one radio per FeeCalculationType, with the type's code as value and its bundle label,
	 * and preselects PERCENTAGE. The rate box starts enabled and the amount box disabled; in
	 * update mode the radios and both boxes are locked.
	 */
	private void initCalculationType(Radiogroup rgr, Decimalbox feeRate, Decimalbox feeAmount) {
		for (FeeCalculationType type : FeeCalculationType.values()) {
			Radio rdo = new Radio();
			rdo.setValue(Short.toString(type.getCode()));
			rdo.setLabel(CommonFns.getLabel(type.getValue()));
			
			if(AVMData.getTrxType() == TransactionType.UPDATE_PROMO_CODE.getCode()){
				rdo.setDisabled(true);
            }
			
			rdo.setParent(rgr);
			if(type.getCode() == FeeCalculationType.PERCENTAGE.getCode()) {
				rdo.setSelected(true);
			}
		}
		
		feeRate.setDisabled(false);
		feeAmount.setDisabled(true);
		
		if(AVMData.getTrxType() == TransactionType.UPDATE_PROMO_CODE.getCode()){
			feeRate.setDisabled(true);
			feeAmount.setDisabled(true);
        }
	}
	
	/**
	 * Gives all footers their empty-state values and display: '> 0' for the bounds and 0 for fees,
	 * the percent pattern on rate boxes, the nominal pattern on amount boxes, right-aligned. The
	 * *FeeLast methods, called later, replace these values when a last tier exists.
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
		
		//amount
		txtFooterLastTierSubsAmount.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
		txtFooterLastTierRedAmount.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
		txtFooterLastTierSwitchAmount.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));

		txtFooterLastTierSubs.setStyle(TEXT_ALIGN_RIGHT);
		txtFooterLastTierRed.setStyle(TEXT_ALIGN_RIGHT);
		txtFooterLastTierSwitch.setStyle(TEXT_ALIGN_RIGHT);
		//amount
		txtFooterLastTierSubsAmount.setStyle(TEXT_ALIGN_RIGHT);
		txtFooterLastTierRedAmount.setStyle(TEXT_ALIGN_RIGHT);
		txtFooterLastTierSwitchAmount.setStyle(TEXT_ALIGN_RIGHT);
	}
	
	/**
	 * Clearing a footer amount box or entering a negative value puts 0 back, so after each change
	 * the box holds a non-negative number.
	 */
	private void initFooterFeeAmountEvent() {
		txtFooterLastTierSubsAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener(){
			private static final long serialVersionUID = -9145532616794136441L;

			@Override
			public void onEvent(Event event) throws Exception {	
				if(txtFooterLastTierSubsAmount.getValue() == null || txtFooterLastTierSubsAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSubsAmount.setValue("0");
				}
			}
		});
		
		txtFooterLastTierRedAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener(){
			private static final long serialVersionUID = -8078356059665237324L;

			@Override
			public void onEvent(Event event) throws Exception {
				if(txtFooterLastTierRedAmount.getValue() == null || txtFooterLastTierRedAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierRedAmount.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSwitchAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener(){
			private static final long serialVersionUID = -8543221024445469372L;

			@Override
			public void onEvent(Event event) throws Exception {
				if(txtFooterLastTierSwitchAmount.getValue() == null || txtFooterLastTierSwitchAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSwitchAmount.setValue("0");
				}
			}
		});
	}
	
	/**
	 * Same clamp to 0 for the three footer rate boxes.
	 */
	private void initFooterFeeRateEvent() {
		txtFooterLastTierSubs.addEventListener(Events.ON_CHANGE, new SerializableEventListener(){

			private static final long serialVersionUID = -6356102538630908935L;

			@Override
			public void onEvent(Event event) throws Exception {
				if(txtFooterLastTierSubs.getValue() == null || txtFooterLastTierSubs.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSubs.setValue("0");
				}
				
			}
		});
		
		txtFooterLastTierRed.addEventListener(Events.ON_CHANGE, new SerializableEventListener(){

			private static final long serialVersionUID = 2807600843142701166L;

			@Override
			public void onEvent(Event event) throws Exception {
				if(txtFooterLastTierRed.getValue() == null || txtFooterLastTierRed.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierRed.setValue("0");
				}
				
			}
		});
		
		txtFooterLastTierSwitch.addEventListener(Events.ON_CHANGE, new SerializableEventListener(){

			private static final long serialVersionUID = 3357815500614975357L;

			@Override
			public void onEvent(Event event) throws Exception {
				if(txtFooterLastTierSwitch.getValue() == null || txtFooterLastTierSwitch.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSwitch.setValue("0");
				}
				
			}
		});
	}
	
	/**
	 * Returns the subscription grid renderer. Each row gets, in order, an upper-bound amount box,
	 * a rate box, a fee amount box and a div with a hidden index label, an optional delete link
	 * and an error label; onClick$btnSave reads the first three by position. Ids carry the row
	 * number from idxSubsFee so other methods can find the boxes.
	 */
	private SerializableRowRenderer createGridSubsFeeRowRenderer() {
		idxSubsFee=0;
		return new SerializableRowRenderer() {
            private static final long serialVersionUID = -1443549090641701689L;

            public void render(final Row row, Object data) throws Exception {
				final PromoCodeFeeTier feeTier = (PromoCodeFeeTier) data;
				renderDataRow(row, feeTier);				
			}

			private void renderDataRow(final Row row, final PromoCodeFeeTier feeTier) throws DraritorException {
				// Takes the next row number; three tiers give ids subsAmountId0 to subsAmountId2,
				// looked up by doValidate and onClick$rgrSubscriptionFeeType.
				Integer ind = idxSubsFee++;
				
				final Decimalbox db = new Decimalbox();
				db.setId("subsAmountId"+ind);
				db.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
	            db.setStyle(TEXT_ALIGN_RIGHT);
	            db.setWidth("98%");
	            db.setMaxlength(AMOUNT_MAX_LENGTH);
	            db.setParent(row);
				if(feeTier.getUpperBoundAmount() != null) {
					db.setValue(feeTier.getUpperBoundAmount());
				}
								
				// On change the amount is clamped to at least 0, the maximum is recomputed from
				// the boxes, the tier takes the new bound, neighbour order is checked again and
				// the footer shows the new maximum.
				db.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
	                private static final long serialVersionUID = 8224885218872417164L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals(Events.ON_CHANGE) && db.getValue() != null) {							
							if(db.getValue().compareTo(BigDecimal.ZERO) < 0) {
								db.setValue(new BigDecimal(0));
							}
							setUpperSubs();
	                        feeTier.setUpperBoundAmount(db.getValue());
	                        
	                        validateSubscriptionFee();
	                        txtAmountFooterLastTierSubs.setValue("> "+nomFormat.format(upperSubs));
						}
					}
				});
				
				
				final Decimalbox dbRate = new Decimalbox();
				dbRate.setFormat(ResourceHelper.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
				dbRate.setStyle(TEXT_ALIGN_RIGHT);
				dbRate.setWidth("98%");
				dbRate.setMaxlength(RATE_MAX_LENGTH);
				dbRate.setId("subsRateId"+ind);
				// Keeps the tier's fee rate as a fraction: typing 2 stores 0.02, and a negative
				// entry is first reset to 0.
				dbRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
	                private static final long serialVersionUID = -8764800384256903408L;

					@Override
					public void onEvent(Event event) throws Exception {
						if(dbRate.getValue() != null) {							
							if(dbRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRate.setValue(new BigDecimal(0));
							}
							feeTier.setFeeRate(dbRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRate.setParent(row);
				// Starts at 0 and shows the stored rate times 100 only for PERCENTAGE tiers;
				// otherwise it stays 0 and disabled.
				dbRate.setValue(BigDecimal.ZERO);
				
				if(feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode())
				{	
					if(feeTier.getFeeRate() != null) {
						dbRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					}
					if(AVMData.getTrxType() == TransactionType.UPDATE_PROMO_CODE.getCode()){
						dbRate.setDisabled(true);
					}else {
						dbRate.setDisabled(false);
					}
				}else {
					dbRate.setDisabled(true);
				}
				
				// Fee amount box, stored unchanged in the tier on change; it is editable only for
				// AMOUNT tiers outside update mode.
				final Decimalbox dbAmount = new Decimalbox();
				dbAmount.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
				dbAmount.setStyle(TEXT_ALIGN_RIGHT);
				dbAmount.setWidth("98%");
				dbAmount.setMaxlength(AMOUNT_MAX_LENGTH);
				dbAmount.setId("subsRateIdAmount"+ind);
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
				dbAmount.setValue(BigDecimal.ZERO);
				
				if(feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode())
				{	
					if(feeTier.getFeeAmount() != null) {
						dbAmount.setValue(feeTier.getFeeAmount());
					}
					if(AVMData.getTrxType() == TransactionType.UPDATE_PROMO_CODE.getCode()){
						dbAmount.setDisabled(true);
					}else {
						dbAmount.setDisabled(false);
					}
				}else {
					dbAmount.setDisabled(true);
				}
				

				final Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				// Delete links exist only outside update mode. A click removes the tier from the
				// model and the row from the grid, re-installs the model and resets the counter so
				// rows are renumbered from 0, then recomputes the footer from the remaining amount
				// boxes, or shows '> 0' when none remain.
				if(AVMData.getTrxType() != TransactionType.UPDATE_PROMO_CODE.getCode()){
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 7272796443492111011L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals(Events.ON_CLICK)) {
								modelListSubsFee = (ListModelList) grdSubsFee.getModel();
								modelListSubsFee.remove(feeTier);
								grdSubsFee.removeChild(row);
								row.detach();
								grdSubsFee.setModel(modelListSubsFee);
								idxSubsFee = 0;
								
								for(int i = 0; i<modelListSubsFee.size(); i++) {
									
								}
								
								if(modelListSubsFee.size() > 0) {
									setUpperSubs();
				                    txtAmountFooterLastTierSubs.setValue("> "+nomFormat.format(upperSubs));
								}else{
									txtAmountFooterLastTierSubs.setValue("> 0");
								}
							}						
						}
					});			
					delete.setParent(div);
				}

				Space space = new Space();
				space.setParent(div);
				// Error label for this row, found by id errSubs_ plus the row number by
				// validateSubscriptionFee and doValidate.
				Label errLabel = new Label();
				errLabel.setId("errSubs_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle(RED_COLOR);
				errLabel.setVisible(isVisibleSubscriptionFeeErrorLabel(ind));
				errLabel.setParent(div);
				
				div.setParent(row);
			}
    	};
	}
	
	/**
	 * Redemption renderer: same layout as the subscription one, but the first box is an Intbox
	 * with the upper-bound period; ids are redPeriodId, redRateId, redRateIdAmount and errReds_
	 * plus the row number.
	 */
	private SerializableRowRenderer createGridRedFeeRowRenderer() {
		idxRedFee = 0;
		return new SerializableRowRenderer() {
            private static final long serialVersionUID = -1443549090641701689L;

            public void render(final Row row, Object data) throws Exception {                              
				final PromoCodeFeeTier feeTier = (PromoCodeFeeTier) data;
				renderDataRow(row, feeTier);
			}
			
			private void renderDataRow(final Row row, final PromoCodeFeeTier feeTier) throws DraritorException {
				Integer ind = idxRedFee++;
				final Intbox dbRedAmount = new Intbox();
				dbRedAmount.setId("redPeriodId"+ind);
				dbRedAmount.setStyle(TEXT_ALIGN_RIGHT);
				dbRedAmount.setMaxlength(PERIOD_MAX_LENGTH);
				dbRedAmount.setWidth("98%");
				if(feeTier.getUpperBoundPeriod() != null) {
					dbRedAmount.setValue(feeTier.getUpperBoundPeriod().intValue());
				}
				// A negative period becomes 0; the maximum is recomputed from the Intbox rows
				// before the tier takes the new period, and the footer shows it unformatted, such
				// as '> 90'.
				dbRedAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
                    private static final long serialVersionUID = -9125633045681464647L;

                    @Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals(Events.ON_CHANGE)) {
							if(dbRedAmount.getValue() != null && dbRedAmount.getValue().intValue() < 0){
								dbRedAmount.setValue(0);
							}
                            setUpperRed();

							if(dbRedAmount.getValue() != null) {
								feeTier.setUpperBoundPeriod(dbRedAmount.getValue().longValue());
							}
							validateRedemptionFee();
							txtPeriodFooterLastTierRed.setValue("> "+upperReds);
						}
					}
				});
				dbRedAmount.setParent(row);
				
				// Rate box with the same fraction rule as the subscription rows; shown times 100
				// and editable only for PERCENTAGE tiers outside update mode.
				final Decimalbox dbRedRate = new Decimalbox();
				dbRedRate.setId("redRateId"+ind);
				dbRedRate.setFormat(ResourceHelper.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
				dbRedRate.setStyle(TEXT_ALIGN_RIGHT);
				dbRedRate.setWidth("98%");
				dbRedRate.setMaxlength(RATE_MAX_LENGTH);
				dbRedRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = 3620984684050865L;

					@Override
					public void onEvent(Event event) throws Exception {	
						if(dbRedRate.getValue() != null) {
							if(dbRedRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbRedRate.setValue(new BigDecimal(0));
							}
							feeTier.setFeeRate(dbRedRate.getValue().divide(multiplicand));
						}
					}
				});
				dbRedRate.setParent(row);
				dbRedRate.setValue(BigDecimal.ZERO);
				
				if(feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode())
				{	
					if(feeTier.getFeeRate() != null) {
						dbRedRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					}
					if(AVMData.getTrxType() == TransactionType.UPDATE_PROMO_CODE.getCode()){
						dbRedRate.setDisabled(true);
					}else {
						dbRedRate.setDisabled(false);
					}
				}else {
					dbRedRate.setDisabled(true);
				}
				
				final Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("redRateIdAmount"+ind);
				decimalbox.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox.setStyle(TEXT_ALIGN_RIGHT);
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
				
				if(feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode())
				{	
					if(feeTier.getFeeAmount() != null) {
						decimalbox.setValue(feeTier.getFeeAmount());
					}
					if(AVMData.getTrxType() == TransactionType.UPDATE_PROMO_CODE.getCode()){
						decimalbox.setDisabled(true);
					}else {
						decimalbox.setDisabled(false);
					}
				}else {
					decimalbox.setDisabled(true);
				}

				final Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				if(AVMData.getTrxType() != TransactionType.UPDATE_PROMO_CODE.getCode()){
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 6563305613690168736L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals(Events.ON_CLICK)) {
								modelListRedFee = (ListModelList) grdRedFee.getModel();
								modelListRedFee.remove(feeTier);
								grdRedFee.removeChild(row);
								row.detach();
								grdRedFee.setModel(modelListRedFee);
								idxRedFee = 0;
								
								// With no rows left the footer text becomes empty, which
								// onClick$btnSave reads as no redemption last tier; the
								// subscription and switching deletes show '> 0' instead.
								if(modelListRedFee.size() > 0) {
                                    setUpperRed();
									txtPeriodFooterLastTierRed.setValue("> "+upperReds);
								}else{
									txtPeriodFooterLastTierRed.setValue("");
								}
							}
						}
					});
					delete.setParent(div);
				}

				Space space = new Space();
				space.setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errReds_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle(RED_COLOR);
				errLabel.setVisible(isVisibleRedemptionFeeErrorLabel(ind));
				errLabel.setParent(div);
				
				div.setParent(row);
			}
    	};
	}
	
	/**
	 * Switching renderer, built like the redemption one with switchPeriodId, switchRateId,
	 * switchRateIdAmount and errSwitch_ ids. idxSwitchFee is not reset here; it starts at 0 as a
	 * field and is reset by the add and delete handlers.
	 */
	private SerializableRowRenderer createGridSwitchFeeRowRenderer() {
		return new SerializableRowRenderer() {
            private static final long serialVersionUID = 8187907996746104459L;

            public void render(final Row row, Object data) throws Exception {
				final PromoCodeFeeTier feeTier = (PromoCodeFeeTier) data;
				renderDataRow(row, feeTier);
			}
			
			private void renderDataRow(final Row row, final PromoCodeFeeTier feeTier) throws DraritorException {
				Integer ind = idxSwitchFee++;
				final Intbox dbPeriod = new Intbox();
				dbPeriod.setId("switchPeriodId"+ind);
				if(feeTier.getUpperBoundPeriod() != null) {
					dbPeriod.setValue(feeTier.getUpperBoundPeriod().intValue());
				}
				dbPeriod.setStyle(TEXT_ALIGN_RIGHT);
				dbPeriod.setWidth("98%");
				dbPeriod.setMaxlength(PERIOD_MAX_LENGTH);
				// Clamps a negative period to 0, recomputes upperSwi from the rows, stores the
				// period in the tier, rechecks order and refreshes the footer.
				dbPeriod.addEventListener(Events.ON_CHANGE, new SerializableEventListener(){
					
					private static final long serialVersionUID = 3807947885034027572L;

					@Override
					public void onEvent(Event event) throws Exception
                    {
						String eventName = event.getName();
						if(eventName.equals(Events.ON_CHANGE))
	                    {
							if(dbPeriod.getValue() != null && dbPeriod.getValue().intValue() < 0){
								dbPeriod.setValue(0);
							}

                            setUpperSwi();
                            if(dbPeriod.getValue() != null) {
                                feeTier.setUpperBoundPeriod(dbPeriod.getValue().longValue());
							}
	                        validateSwitchingFee();
	                        txtPeriodFooterLastTierSwitch.setValue("> "+upperSwi);
                        }
					}
				});
				dbPeriod.setParent(row);
				
				final Decimalbox dbSwitchRate = new Decimalbox();
				dbSwitchRate.setId("switchRateId"+ind);
				dbSwitchRate.setFormat(ResourceHelper.getFoundationResource(PERCENT_FORMAT_PROPERTIES));
				dbSwitchRate.setStyle(TEXT_ALIGN_RIGHT);
				dbSwitchRate.setWidth("98%");
				dbSwitchRate.setMaxlength(RATE_MAX_LENGTH);
				dbSwitchRate.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
					private static final long serialVersionUID = -8930548467615409080L;

					@Override
					public void onEvent(Event event) throws Exception {
						if(dbSwitchRate.getValue() != null) {
							if(dbSwitchRate.getValue().compareTo(BigDecimal.ZERO) < 0) {
								dbSwitchRate.setValue(new BigDecimal(0));
							}
							feeTier.setFeeRate(dbSwitchRate.getValue().divide(multiplicand));
						}
					}
				});
				dbSwitchRate.setParent(row);
				dbSwitchRate.setValue(BigDecimal.ZERO);
				
				if(feeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode())
				{	
					if(feeTier.getFeeRate() != null) {
						dbSwitchRate.setValue(feeTier.getFeeRate().multiply(multiplicand));
					}
					if(AVMData.getTrxType() == TransactionType.UPDATE_PROMO_CODE.getCode()){
						dbSwitchRate.setDisabled(true);
					}else {
						dbSwitchRate.setDisabled(false);
					}
				}else {
					dbSwitchRate.setDisabled(true);
				}
				
				
				final Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("switchRateIdAmount"+ind);
				decimalbox.setFormat(ResourceHelper.getFoundationResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox.setStyle(TEXT_ALIGN_RIGHT);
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
				
				if(feeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode())
				{	
					if(feeTier.getFeeAmount() != null) {
						decimalbox.setValue(feeTier.getFeeAmount());
					}
					if(AVMData.getTrxType() == TransactionType.UPDATE_PROMO_CODE.getCode()){
						decimalbox.setDisabled(true);
					}else {
						decimalbox.setDisabled(false);
					}
				}else {
					decimalbox.setDisabled(true);
				}

				final Div div = new Div();
				Label lbl = new Label();
				lbl.setValue(ind+"");
				lbl.setVisible(false);
				lbl.setParent(div);
				
				if(AVMData.getTrxType() != TransactionType.UPDATE_PROMO_CODE.getCode()){
					A delete = new A(CommonFns.getLabel("lbl.common.delete"));
					delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 8735900879050561453L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals(Events.ON_CLICK)) {
								// Same delete sequence as the other grids; with no switching rows
								// left the footer returns to '> 0'.
								modelListSwitchFee = (ListModelList) grdSwitchFee.getModel();
								modelListSwitchFee.remove(feeTier);
								grdSwitchFee.removeChild(row);
								grdSwitchFee.setModel(modelListSwitchFee);
								row.detach();
								
								idxSwitchFee = 0;
								
								if(modelListSwitchFee.size() > 0) {
                                    setUpperSwi();
                                    txtPeriodFooterLastTierSwitch.setValue("> "+upperSwi);
								}else{
									txtPeriodFooterLastTierSwitch.setValue("> 0");
								}
							}
						}
					});
					delete.setParent(div);
				}

				Space space = new Space();
				space.setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errSwitch_"+ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle(RED_COLOR);
				errLabel.setVisible(isVisibleSwitchingFeeErrorLabel(ind));
				errLabel.setParent(div);				
				
				div.setParent(row);
			}
    	};
	}
	
	/**
	 * Checks the form, showing one label per problem, and returns false if any check fails. Dates
	 * and the promo name are checked in every mode; code, limits, checkboxes, products, tier rows
	 * and footers only outside update mode. Negative and over-maximum values are gathered across
	 * all boxes and reported once through errNegativeValue and errMaxAmount.
	 */
	public boolean doValidate() throws DataAccessException {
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
		boolean flagAmount = true;
		boolean flagRate = true;
		boolean flagRateAmount = true;
		boolean isNegative = false;
		boolean isInvalidMaxVal =false;
		
		// Looked up from the application context on each call; used for the name and code
		// uniqueness counts.
		PromoCodeDAO promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext().getBean("PromoCodeDAO");

		if (dateFrom.getValue() == null || dateTo.getValue() == null) {
			errDateEmpty.setVisible(true);
			flag = false;
		}
		
		// Dates are compared by day only: the range fails when the end is before the start or
		// either end is before today. With today as day 10, day 9 to day 12 fails and day 10 to
		// day 10 passes.
		if (dateFrom.getValue() != null && dateTo.getValue() != null) {
			if (DateUtil.getDateOnly(dateTo.getValue()).compareTo(DateUtil.getDateOnly(dateFrom.getValue())) < 0
					|| DateUtil.getDateOnly(new Date()).compareTo(DateUtil.getDateOnly(dateFrom.getValue())) > 0 
					|| DateUtil.getDateOnly(new Date()).compareTo(DateUtil.getDateOnly(dateTo.getValue())) > 0) {
				errDateInvalid.setVisible(true);
				flag = false;
			}
		}
		
		if (promoName == null || promoName.getValue().isEmpty()) {
			errPromoNameEmpty.setVisible(true);
	        flag = false;
		}else {
			// Any count above zero marks the name as taken; the promo's own id goes to the DAO
			// along with the name.
			if(!promoName.getValue().isEmpty() && (promoCodeDAO.countPromoCodeByPromoCodeName(
	                promoName.getValue(), promoCodeId) > 0)) {
				errPromoNameExist.setVisible(true);
	            flag = false;
			}
		}
		
		if(AVMData.getTrxType() != TransactionType.UPDATE_PROMO_CODE.getCode()){
			if (promoCode.getValue() == null || promoCode.getValue().isEmpty()) {
				errPromoCodeEmpty.setVisible(true);
		        flag = false;
			}else {
				// Same rule for the code: a count above zero for the code with this promo id shows
				// errPromoCodeExist.
				if(!promoCode.getValue().isEmpty() && (promoCodeDAO.countPromoCodeByPromoCode(
		                promoCode.getValue(), promoCodeId) > 0)) {
		            errPromoCodeExist.setVisible(true);
		            flag = false;
				}
			}
			
			if(limitPerCustomer.getValue() == null) {
				errLimitCustomerEmpty.setVisible(true);
				flag = false;
			}
			
			if(limitPerProduct.getValue() == null) {
				errLimitProductEmpty.setVisible(true);
				flag = false;
			}
			
			if(!allowNew.isChecked() && !allowExisting.isChecked()) {
				errClientTypeEmpty.setVisible(true);
				flag = false;
			}
			
			if(!allowOnline.isChecked() && !allowOffline.isChecked()) {
				errTrxChannelEmpty.setVisible(true);
				flag = false;
			}
			
			if(!allowSubscription.isChecked() && !allowRedemption.isChecked()
					&& !allowSwitching.isChecked() && !allowDRIP.isChecked()) {
				
				errTrxTypeEmpty.setVisible(true);
				flag = false;
			}
			
			if (productIdList == null || productIdList.isEmpty()) {
				errProductEmpty.setVisible(true);
		        flag = false;
			}
			
			// Subscription tiers are required when SUB or DRIP is checked, redemption tiers when
			// RED is, switching tiers when SWC is.
			if((allowSubscription.isChecked() || allowDRIP.isChecked()) && (modelListSubsFee.isEmpty() || modelListSubsFee.getSize() == 0)) {
				errSubsFeeEmpty.setVisible(true);
		        flag = false;
			}
			
			if(allowRedemption.isChecked() && (modelListRedFee.isEmpty() || modelListRedFee.getSize() == 0)) {
				errRedFeeEmpty.setVisible(true);
		        flag = false;
			}
			
			if(allowSwitching.isChecked() && (modelListSwitchFee.isEmpty() || modelListSwitchFee.getSize() == 0)) {
				errSwiFeeEmpty.setVisible(true);
		        flag = false;
			}
			
			// Subscription rows are found by id number, not model index: idx walks the ids while
			// count advances only when a row's boxes were read without an exception, so the loop
			// goes on until it has checked as many rows as the model holds. A failed lookup is
			// logged and the next id is tried.
			int idx = 0;
			int count = 0;
			
			if(!modelListSubsFee.isEmpty() || modelListSubsFee.getSize() > 0) {
				while(count<modelListSubsFee.getSize()){
					try {
						Decimalbox dc1 =(Decimalbox) winPromoCodeResubmit.getFellowIfAny("subsAmountId"+idx);
						Decimalbox dc2 =(Decimalbox) winPromoCodeResubmit.getFellowIfAny("subsRateId"+idx);
						Decimalbox dc3 =(Decimalbox) winPromoCodeResubmit.getFellowIfAny("subsRateIdAmount"+idx);
						
						if(dc1.getValue() == null) {
							errFeeAmountEmpty.setVisible(true);
							flag = false;
							flagAmount = false;
						}
						// Only the box of the selected calculation type is checked: a rate may not
						// exceed MAX_PERCENT_UNIT, an amount MAX_AMOUNT_UNIT.
						if(rgrSubscriptionFeeType.getSelectedIndex() == 0) {
							if(dc2.getValue() == null) {
								errFeeRateEmpty.setVisible(true);
								flag = false;
								flagRate = false;
		        			}
							isNegative = isNegative || ComponentValidation.isNegative(dc2);
							isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
						}else {
							if(dc3.getValue() == null) {
								errFeeRateAmountEmpty.setVisible(true);
								flag = false;
								flagRateAmount = false;
		        			}
							isNegative = isNegative || ComponentValidation.isNegative(dc3);
							isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
						}

						
						// A row still flagged out of order by validateSubscriptionFee fails the
						// form without another message here.
						Label errLabel = (Label)winPromoCodeResubmit.getFellowIfAny("errSubs_" + idx);
						if(errLabel.isVisible() == true) {
							flag= false;
						}
						
						isNegative = isNegative || ComponentValidation.isNegative(dc1);
						isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT);
						count++;
						
					}catch (Exception e) {
						log.error("errr in idx: "+idx);
						log.error(e);
						log.info("count "+count);
					}
					idx++;
				}
			}
			
			
			// Redemption rows are looked up by the loop index directly, so their ids must run from
			// 0 without gaps.
			if(!modelListRedFee.isEmpty() || modelListRedFee.getSize() > 0) {
				for(int i=0; i<modelListRedFee.getSize(); i++) {
					Intbox dc1 =(Intbox) winPromoCodeResubmit.getFellowIfAny("redPeriodId"+i);
					Decimalbox dc2 =(Decimalbox) winPromoCodeResubmit.getFellowIfAny("redRateId"+i);
					Decimalbox dc3 =(Decimalbox) winPromoCodeResubmit.getFellowIfAny("redRateIdAmount"+i);
					
					if(dc1.getValue() == null) {
						errFeeAmountEmpty.setVisible(true);
						flag = false;
						flagAmount = false;
					}
					
					if(rgrRedemptionFeeType.getSelectedIndex() == 0) {
						if(dc2.getValue() == null) {
							errFeeRateEmpty.setVisible(true);
							flag = false;
							flagRate = false;
		        		}
						isNegative = isNegative || ComponentValidation.isNegative(dc2);
						isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
					}else {
						if(dc3.getValue() == null) {
							errFeeRateAmountEmpty.setVisible(true);
							flag = false;
							flagRateAmount = false;
		        		}
						isNegative = isNegative || ComponentValidation.isNegative(dc3);
						isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
					}

	        			Label errLabel = (Label)winPromoCodeResubmit.getFellowIfAny("errReds_" + i);
	        			if(errLabel.isVisible() == true) {
	        				flag= false;
	        			}
	        			
					// A negative period sets the shared negative flag; the period listeners
					// already reset negative input to 0 on change.
					if(dc1.getValue() != null && dc1.getValue().compareTo(new Integer(0)) < 0) {
						isNegative = true;
					}
				}
			}
			
			// Switching rows get the same checks as redemption rows, by loop index.
			if(!modelListSwitchFee.isEmpty() || modelListSwitchFee.getSize() > 0) {
				for(int i=0; i<modelListSwitchFee.getSize(); i++) {
					Intbox dc1 =(Intbox) winPromoCodeResubmit.getFellowIfAny("switchPeriodId"+i);
					Decimalbox dc2 =(Decimalbox) winPromoCodeResubmit.getFellowIfAny("switchRateId"+i);
					Decimalbox dc3 =(Decimalbox) winPromoCodeResubmit.getFellowIfAny("switchRateIdAmount"+i);
					
					if(dc1.getValue() == null) {
						errFeeAmountEmpty.setVisible(true);
						flag = false;
						flagAmount = false;
					}
					
					if(rgrSwitchingFeeType.getSelectedIndex() == 0) {
						if(dc2.getValue() == null) {
							errFeeRateEmpty.setVisible(true);
							flag = false;
							flagRate = false;
		        		}
						isNegative = isNegative || ComponentValidation.isNegative(dc2);
						isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCENT_UNIT);
					}else {
						if(dc3.getValue() == null) {
							errFeeRateAmountEmpty.setVisible(true);
							flag = false;
							flagRateAmount = false;
		        		}
						isNegative = isNegative || ComponentValidation.isNegative(dc3);
						isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
					}

	        			Label errLabel = (Label)winPromoCodeResubmit.getFellowIfAny("errSwitch_" + i);
	        			if(errLabel.isVisible() == true) {
	        				flag= false;
	        			}
	        			
					if(dc1.getValue() != null && dc1.getValue().compareTo(new Integer(0)) < 0) {
						isNegative = true;
					}
				}
			}
			
    		// These re-hide the empty-value labels only when no row failed; the footer checks
    		// below may show them again.
    		if(flagAmount) {
            	errFeeAmountEmpty.setVisible(false);
    		}
    		
    		if(flagRate) {
            	errFeeRateEmpty.setVisible(false);
    		}
    		if(flagRateAmount){
    			errFeeRateAmountEmpty.setVisible(false);
    		}
    		
    		// Footer checks follow the selected radio of each fee type, as the rows do.
    		if(rgrSubscriptionFeeType.getSelectedIndex() == 0) {
    			if(txtFooterLastTierSubs.getValue() == null) {
    				flag=false;
    				errFeeRateEmpty.setVisible(true);
    			}
    			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSubs);
    			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSubs, MAX_PERCENT_UNIT);
    		}else {
    			if(txtFooterLastTierSubsAmount.getValue() == null) {
    				flag=false;
    				errFeeRateAmountEmpty.setVisible(true);
    			}
    			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSubsAmount);
    			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSubsAmount, MAX_AMOUNT_UNIT);
    		}
    		
    		if(rgrRedemptionFeeType.getSelectedIndex() == 0) {
    			if(txtFooterLastTierRed.getValue() == null) {
    				flag=false;
    				errFeeRateEmpty.setVisible(true);
    			}
    			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierRed);
    			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierRed, MAX_PERCENT_UNIT);
    		}else {
    			if(txtFooterLastTierRedAmount.getValue() == null) {
    				flag=false;
    				errFeeRateAmountEmpty.setVisible(true);
    			}
    			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierRedAmount);
    			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierRedAmount, MAX_AMOUNT_UNIT);
    		}
    		
    		if(rgrSwitchingFeeType.getSelectedIndex() == 0) {
    			if(txtFooterLastTierSwitch.getValue() == null) {
    				flag=false;
    				errFeeRateEmpty.setVisible(true);
    			}
    			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSwitch);
    			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSwitch, MAX_PERCENT_UNIT);
    		}else {

    			if(txtFooterLastTierSwitchAmount.getValue() == null) {
    				flag=false;
    				errFeeRateAmountEmpty.setVisible(true);
    			}
    			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSwitchAmount);
    			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSwitchAmount, MAX_AMOUNT_UNIT);
    		}
    		
    		// One label covers negatives from any box; a single negative value anywhere fails the
    		// form.
    		errNegativeValue.setVisible(isNegative);
    		if(isNegative) {
    			flag = false;
    		}
    		
    		errMaxAmount.setVisible(isInvalidMaxVal);
    		if(isInvalidMaxVal) {
    			flag = false;
    		}
		}
		
		return flag;
	}

    /**
     * Adds each product not yet in productIdList as a row in productContainer with its name in a
     * textbox, plus a delete link outside update mode, and records its id. Duplicates, within one
     * call or against earlier rows, are skipped because each id is added as its row is created. A
     * failure on one product is logged and the others are still added.
     */
    @Override
	public void doAfterSelectProduct(List<Product> products) {
		for (Product selectedProduct : products) {
			boolean isExist = false;
			for (UUID listedId : productIdList) {
				if (selectedProduct.getProductId().equals(listedId)) {
					isExist = true;
				}
			}

			if (isExist == false) {
				try {
					final UUID selectedProductId = selectedProduct.getProductId();
			        final Hbox hbox = new Hbox();
					hbox.setSpacing("5px");
					
					Textbox newTxtProductSearch = new Textbox();
					// The random suffix keeps the textbox id unique in the window when the same
					// product is deleted and added again.
					newTxtProductSearch.setId("txtProductSearch"+UUID.randomUUID().toString());
					newTxtProductSearch.setValue(selectedProduct.getProductName());
					newTxtProductSearch.setWidth("150px");
					hbox.appendChild(newTxtProductSearch);
					
					
					if(AVMData.getTrxType() != TransactionType.UPDATE_PROMO_CODE.getCode()){
						A delete = new A(CommonFns.getLabel("lbl.common.delete"));
						delete.setStyle("margin-top: 5px;");
						
						delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
							private static final long serialVersionUID = 8224885526772417164L;

							@Override
							public void onEvent(Event event) throws Exception {
			                    // Removes the row and the first matching id, so the product can be
			                    // picked again later.
			                    productContainer.removeChild(hbox);
			                    for (Iterator<UUID> iterator = productIdList.iterator(); iterator.hasNext();) {
			                        UUID productId = iterator.next();
			                        if(productId.equals(selectedProductId)) {
			                            iterator.remove();
			                            break;
			                        }
			                    }
							}
						});
						hbox.appendChild(delete);
					}
					productContainer.appendChild(hbox);
					productIdList.add(selectedProductId);
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Opens the product search popup as a modal window, only outside update mode. The popup gets
	 * an empty Product as 'object' and this composer as 'caller'; this class implements
	 * FoundationSearchProductPopupCallerInterface, whose doAfterSelectProduct takes the chosen
	 * products. Errors from doModal are logged.
	 */
	public void onClick$btnProductSearch() throws DraritorException {
		if(AVMData.getTrxType() != TransactionType.UPDATE_PROMO_CODE.getCode()){
			Map<String, Object> args = new HashMap<String, Object>();
			Product product = new Product();
	        args.put("object", product);
	        args.put("caller", this);
	        Component c = (Window) Executions.createComponents(
	                ResourceHelper.getFoundationResource("zul.foundationPromoCodeSearchProductPopup"),
	                winTransactionDetail.getParent(), args);
	        try {
	            ((Window) c).doModal();
	        } catch (Exception ex) {
	            log.error(ex.getMessage(), ex);
	        }
		}
    }
}
