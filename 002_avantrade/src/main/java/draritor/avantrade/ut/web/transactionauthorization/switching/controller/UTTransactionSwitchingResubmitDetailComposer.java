/*
 * Reloads a saved fund switching order into a ZK detail window so it can be edited and
 * resubmitted, and recomputes the figures shown on it. doAfterCompose reads appType, trxDate and
 * the Switching from the window arguments; switchingOut then fills the switch-out side (product
 * list, switching limits, switch fee tiers, available units, NAV date and bid NAV, applied fee
 * type), and switchingIn fills the switch-in side (product labels, settlement date, risk reason,
 * saved estimated and minimum amounts). Radio, box and combo handlers call
 * countSwitchingInOrderUnit to recompute the estimated amount and getPromoCode to rebuild the
 * promo list. Both read fields such as selectedProduct, availableUnit and NAVAsOfValue, which the
 * switch-out loading sets first. The product search popup hands a new switch-in product back
 * through doAfterSelectProduct; doValidate checks the inputs and shows error labels, and getArg
 * packs the screen state into a new map for the caller.
 */
package draritor.avantrade.ut.web.transactionauthorization.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.PromoCodeEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.PricingType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.engine.FundPriceEngine;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avantrade.ut.web.product.controller.UTTransactionSearchProductPopupCallerInterface;
import draritor.avantrade.ut.web.transaction.switching.controller.PatchFSIDMMA389;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Implements the popup caller interface so the product search window opened by
 * onClick$btnProductSearch can return the chosen switch-in product through doAfterSelectProduct.
 */
public class UTTransactionSwitchingResubmitDetailComposer extends CommonComposer 
		implements UTTransactionSearchProductPopupCallerInterface {

	private static final long serialVersionUID = 8652775387751952051L;
	
	/**
	 * Set from the composed component in doAfterCompose; its parent becomes the parent of the
	 * product search popup.
	 */
	private Window winTransactionDetail;
	
	private Label lblBranchId;
	
	//start of group product details 1
	private Listbox cmbProductName;
	private Label lblCutOffTime;
	private Label lblCurrency1;
	private Label lblInvestmentManager1;
	private Label lblUTCategory1;
	private Label lblProductCategory1;
	private Label lblMinSwiUnit;
	private Label lblMaxSwiUnit;
	private Label lblMinSwiAmount;
	private Label lblMaxSwiAmount;
	private Label lblAvailableUnit;
	private Label lblNAVAsOf;
	private Label lblNAVAsOfValue;
	private Radiogroup rgrSwitchingType;
	private Radiogroup rgrSwitchingBy;
	private Radio rdoSwitchingByUnit;
	private Decimalbox txtSwitchingByUnit;
	private Label errSwitchingByUnitEmpty;
	private Label errSwitchingByUnitValue;
	private Label errSwitchingByUnitMinValue;
	private Label errSwitchingByUnitMaxValue;
	private Radio rdoSwitchingByAmount;
	private Decimalbox txtSwitchingByAmount;
	private Label errSwitchingByAmountEmpty;
	private Label errSwitchingByAmountValue;
	private Label errSwitchingByAmountMinValue;
	private Label errSwitchingByAmountMaxValue;
	private Label errAvailableUnit;
	
	/**
	 * Switching limits of the switch-out product, filled by switchingOut and refreshNAV and
	 * compared with the entered unit or amount in doValidate; switchingOut leaves a limit as it
	 * was when the product has none.
	 */
	private BigDecimal minSwiUnit;
	private BigDecimal maxSwiUnit;
	private BigDecimal minSwiAmount;
	private BigDecimal maxSwiAmount;
	/**
	 * Units held in the switch-out product on the chosen price date. It is the order unit for
	 * switch all, the upper bound for unit entries and, multiplied by NAVAsOfValue, the upper
	 * bound for amount and fee entries.
	 */
	private BigDecimal availableUnit;
	/**
	 * Bid NAV of the switch-out product, or its initial NAV when no fund price exists for the
	 * date; amount entries are divided by it to get units, and unit entries multiplied by it to
	 * get amounts.
	 */
	private BigDecimal NAVAsOfValue;	
	/**
	 * Price date derived from the cut-off rules in switchingOut and refreshNAV; getArg sends it as
	 * priceDate and uses it for the fee structure lookup, and getPromoCode uses it for holding
	 * days.
	 */
	private Date NAVDate;
	
	/**
	 * Transaction date moved to the next business day when transactionDate falls on a non-business
	 * day; only switchingOut sets it, and getArg and getPromoCode read it.
	 */
	private Date trxDate;
	/**
	 * Raw transaction date from the window arguments or setTransactionDate, used for fee tier,
	 * cut-off and available unit lookups.
	 */
	private Date transactionDate;
	private Label errProductName1Empty;
	//end of group product details 1
		
	//start of group product details 2
	private Date oldStlDate;
	private DateboxRefined dtbSettlementDate;
	private Label errSettlementDateEmpty;
	private Label errSettlementDateInvalid;
	
	/**
	 * Switch-in product, first taken from the saved order in switchingIn and replaced when the
	 * search popup returns a product; the settlement date dialogs can set it to null while its id
	 * stays.
	 */
	private Product selectedProduct2;
	private UUID selectedProductId2;
	private Textbox txtProductName2;
	private Label errProductName2Empty;
	private Label errSameProduct;
	private Label errProductMaxUnit;
	private Label errMaxTrxPerYear;
	
	private Label lblCurrency2;
	private Label lblInvestmentManager2;
	private Label lblUTCategory2;
	private Label lblProductCategory2;
	private Radiogroup rgrFeeType;
	private Decimalbox txtFeeTypePercentage;
	private Label errFeeTypePercentageEmpty;
	private Label errFeeTypePercentageValue;
	private Decimalbox txtFeeTypeAmount;
	private Label errFeeTypeAmountEmpty;
	private Label errFeeTypeAmountValue;
	private Decimalbox txtTaxRate;
	/**
	 * Backs gridSwitchingFee; a new model is built each time the fee tiers are reloaded, and
	 * getArg passes it on unchanged.
	 */
	private ListModelList modelList;
	private Grid gridSwitchingFee;
	/**
	 * Switch fee tiers of the switch-out product from switchingOut or refreshNAV; getArg takes the
	 * first entry's rate as originalFeeRate, or zero when the list is empty.
	 */
	List<FeeTier> listFeeTier;
	//end of group product details 2
	
	private Listbox cmbPromoCode;
	
	private Product selectedProduct;
	private UUID selectedProductId;
	
	private Label errInvalidFeeSwiRate;
	private Label errInvalidFeeSwiAmount;
	
	/**
	 * Scale used by specialFeeConverter both for converted fee amounts and for converted
	 * percentages.
	 */
	private int productDecimal = 2;
	
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

	/**
	 * Formats the period bound of fee tiers whose base type is not zero; the pattern comes from
	 * the UT resource bundle.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

	/**
	 * Formats the amount bound of fee tiers whose base type is zero.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";

	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	
	/**
	 * Converts between stored fractions and the percentages shown, e.g. a stored rate of 0.015 is
	 * shown as 1.5.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
		
	/**
	 * Patterns from FormatterUtil for the NAV date label and the cut-off time label.
	 */
	private SimpleDateFormat sdfDate = new SimpleDateFormat(FormatterUtil
			.getDateFormat());
	
	private SimpleDateFormat sdfTime = new SimpleDateFormat(FormatterUtil
			.getTimeFormat());
	
	/**
	 * Application type from the window arguments; when it equals SELLINGAGENT, switchingOut and
	 * refreshNAV take available units and NAV at the product's last price date.
	 */
	private short appType;
	private static final Logger logger = LogManager.getLogger(UTTransactionSwitchingResubmitDetailComposer.class);
	private Listbox cmbRiskProfileReason;
	private Textbox txtReason;
	private Label reasonMandatory;
	private Label errReasonMandatory;
	private Label reasonOthersMandatory;
	private Label errReasonOthersMandatory;
	/**
	 * Set by doAfterSelectProduct from the chosen switch-in product; when true, doValidate
	 * requires a risk profile reason, and an OTHERS reason also needs text.
	 */
	private boolean isRiskLevelWarning = false;
	List<LookupDetail> riskProfileReason = new ArrayList<LookupDetail>();
	/**
	 * Reason id from the saved switch-in order; getArg sends the combo's reason only when
	 * reasonCheck is true and this id is set.
	 */
	UUID reasonIdForCheck;
	/**
	 * True when the loaded order had a reason; switchingIn sets it and getArg reads it.
	 */
	private boolean reasonCheck = false;
	
	private Label lblMinimumSubscriptionAmount;
	private Label lblMinimumTopupAmount;
	private Label lblEstimatedAmount;
	
	/**
	 * Switch-out product id captured by switchingOut; promo code lookups and doAfterSelectProduct
	 * use it, and refreshNAV does not change it.
	 */
	private UUID productIdFrom;
	/**
	 * Results of the last estimate from countSwitchingInOrderUnit or doAfterSelectProduct, passed
	 * through getArg unformatted; the two save amounts are reset to zero when the switch-in
	 * product does not allow minimum switching in.
	 */
	private BigDecimal feeAmountForValidate = new BigDecimal(0);
	private BigDecimal estimatedAmountForSave = new BigDecimal(0);
	private BigDecimal minimumSwitchingAmountForSave = new BigDecimal(0);
	
	private Label errInvManager;
	
	/**
	 * Loads the window in a fixed order: error labels hidden, fee box formats set, switch-out
	 * side, switch-in side, then the fee override. Both loaders dereference the Switching argument
	 * directly, so it must be present.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp)
		throws Exception 
	{
		// initialize object from parent composer
		super.doAfterCompose(comp);
		appType = (Short) arg.get("appType");
		transactionDate = (Date) arg.get("trxDate");
		// finished initialize
		
		// initialize component
        comp.setAttribute("controller", this, false);
        winTransactionDetail = (Window) comp;
        
        // Starts the tax rate at zero; getArg multiplies the fee amount by this value, so it must
        // hold a number.
        txtTaxRate.setValue(BigDecimal.ZERO);
        dtbSettlementDate.setFormat(FormatterUtil.getDateFormat());
        //end of initialize component
        Map<String,Object> args = new HashMap<String,Object>();
        args.put("investmentManager1", lblInvestmentManager1.getValue());
        
        // Hides the validation labels listed in refresh before any data is loaded.
        refresh();
        initControl();
        // The switch-out loader runs first because it sets selectedProduct, availableUnit,
        // NAVAsOfValue, NAVDate and trxDate, which the later calculations and getArg read.
        switchingOut();
        switchingIn();
        
        Switching switching = (Switching) arg.get("switching");
        UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("UTReferenceLookupEngine");
        
    	// Runs after both loaders, so values it writes into the fee percentage, fee amount and tax
    	// boxes are not overwritten by the fee type restored in switchingOut.
    	PatchFSIDMMA389.overrideResubmitInputFieldsSwitchInFeeChargeFund(switching, txtFeeTypePercentage, txtFeeTypeAmount,
    			txtTaxRate, utReferenceLookupEngine);
	}
	
	/**
	 * Shows the fee percentage and tax rate boxes with the percent pattern from the UT resources;
	 * refreshNAV later gives the tax box the product's amount pattern instead.
	 */
	private void initControl() {
		txtFeeTypePercentage.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
		txtTaxRate.setFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	}

	/** 
	 * Method to load data for product detail 1 - from product
	 * @throws DraritorException 
	 */
	public void switchingOut() throws DraritorException {
		// Engines are fetched from the application context on each call rather than held in
		// fields.
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("UTReferenceLookupEngine");
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine"); 
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
				.getBean("FundPriceEngine");
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext()
				.getBean("BusinessUtil");
		 
		Switching switching = (Switching) arg.get("switching");
		
	
		//start of group product details 1
		UUID productId = switching.getSwitchingOut().getProductId();
		// The switch-out product becomes both the current selection and productIdFrom; refreshNAV
		// later changes the selection but not productIdFrom.
		Product product = transactionEngine.getProductById(productId);
    	selectedProductId = productId;
    	selectedProduct = product;
    	
    	productIdFrom = selectedProductId;
    	// On the first load trxDate, NAVDate and NAVAsOfValue are still unset, so the promo search
    	// uses the current date and a transaction value of zero; the saved promo code id is passed
    	// so it is preselected if still offered.
    	getPromoCode(productIdFrom,switching.getSwitchingOut().getPromoCodeId());
    	
    	//Amount, Unit format according to Product
    	String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal()); 
    	// Unit, amount and pricing values each get their own pattern and rounding mode from the
    	// product's decimal and rounding settings, and the two entry boxes are set to match.
    	String formatAmount =FormatterUtil.getDecimalFormat(product.getAmountDecimal()); 
    	String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal()); 
    	NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString()); 
    	NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
    	NumberFormat numberFormatPricing = new DecimalFormat(format.toString());
    	int roundingUnit = FormatterUtil.getIntRoundingMode(product.getUnitRounding()); 
    	int roundingAmount= FormatterUtil.getIntRoundingMode(product.getAmountRounding());
    	RoundingMode roundingPricing= FormatterUtil.getRoundingMode(product.getPricingRounding());
    	txtSwitchingByUnit.setFormat(formatUnit.toString());
		txtSwitchingByUnit.setRoundingMode(roundingUnit);
		txtSwitchingByAmount.setFormat(formatAmount.toString());
		txtSwitchingByAmount.setRoundingMode(roundingAmount);
    	numberFormatPricing.setRoundingMode(roundingPricing);
    	
    	UUID invAccountId = switching.getSwitchingOut().getInvAccountId();
    	// Fills the switch-out product combo with the account's switchable products and selects
    	// the saved one.
    	if(product != null){
    		getProductName(productId,invAccountId);
    	}
    	if(product.getDailyCutOffTime()!=null){
    		lblCutOffTime.setValue(sdfTime.format(product.getDailyCutOffTime()));
    	}
    	if(product.getCurrency()!=null){
    		lblCurrency1.setValue(product.getCurrency());
    	}
    	
    	// The manager name is only shown; doValidate compares the two sides by manager id, not by
    	// this label.
    	UUID invManagerId = product.getInvManagerId();
    	lblInvestmentManager1.setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName());
    	
    	if(product.getCategory()!=null){
    		UUID  UTCategory = product.getCategory();
    		lblUTCategory1.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());
    	}
    	if(product.getProductCategory()!=null){
    		UUID productCategory = product.getProductCategory();
    		lblProductCategory1.setValue(referenceLookupEngine.getLookupById(productCategory).getLookupValue());
    	}
    	// Each limit present on the product is stored for doValidate and shown with the unit or
    	// amount pattern.
    	if(product.getMinSwitchingUnit()!=null){
    		minSwiUnit = product.getMinSwitchingUnit();
        	lblMinSwiUnit.setValue(numberFormatUnit.format(minSwiUnit));
    	}
    	if(product.getMaxSwitchingUnit()!=null){
    		maxSwiUnit = product.getMaxSwitchingUnit();
        	lblMaxSwiUnit.setValue(numberFormatUnit.format(maxSwiUnit));
    	}
    	if(product.getMinSwitchingAmount()!=null){
    		minSwiAmount = product.getMinSwitchingAmount();
        	lblMinSwiAmount.setValue(numberFormatAmount.format(minSwiAmount));
    	}
    	if(product.getMaxSwitchingAmount()!=null){
    		maxSwiAmount = product.getMaxSwitchingAmount();
        	lblMaxSwiAmount.setValue(numberFormatAmount.format(maxSwiAmount));
    	}
    	//end of group product details 1
    	if(switching.getSwitchingOut().getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode()){
    		// Maps the saved redemption type onto the radios: in the type group index 0 is switch
    		// all and index 1 partial; in the by group index 0 is by unit and index 1 by amount.
    		rgrSwitchingType.setSelectedIndex(0);
    	}else{
    		rgrSwitchingType.setSelectedIndex(1);
    		if(switching.getSwitchingOut().getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()){
    			rgrSwitchingBy.setSelectedIndex(0);
        		txtSwitchingByUnit.setValue((switching.getSwitchingOut().getOrderUnit()).toString());
        	}else if(switching.getSwitchingOut().getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()){
        		rgrSwitchingBy.setSelectedIndex(1);
        	}
    		// The saved transaction amount is written into the amount box for both partial kinds,
    		// while the unit box is filled only for by-unit orders.
    		txtSwitchingByAmount.setValue((switching.getSwitchingOut().getTrxAmount()).toString());
    	}
    	// Applies the enable and disable state for the restored selection; for switch all it also
    	// recomputes the estimate and zeroes both entry boxes.
    	onCheck$rgrSwitchingType();
    	
   
   	 	//start of group fee detail 1
   	 	listFeeTier = transactionEngine.getFeeRateByProduct(productId, FeeType.SWITCH.getCode(), transactionDate);
		// Switch fee tiers for the product as of transactionDate feed the grid, each row drawn by
		// createGridRowRenderer.
		modelList = new ListModelList(listFeeTier);
		gridSwitchingFee.setModel(modelList);
		gridSwitchingFee.setRowRenderer(createGridRowRenderer());
		//end of group fee detail 1
		
		//start of group product information detail 1
		if(product.getLastPriceDate() != null){
			// The date for the available units is chosen in three cases: selling agent uses the
			// last price date; when the last price date is before transactionDate, a copy of
			// transactionDate steps back one day at a time until isBusinessDay accepts it;
			// otherwise the last price date is used. Without a last price date the label is left
			// as it was.
			UUID invAccountID = switching.getSwitchingOut().getInvAccountId();
			if(ApplicationType.SELLINGAGENT.getCode() ==  appType){
				availableUnit = transactionEngine.getAvailableUnit(invAccountID, productId, product.getLastPriceDate());
			}
			else if(!(DateUtil.isAfter(product.getLastPriceDate(), transactionDate)) && !DateUtil.isEqual(
					product.getLastPriceDate(), transactionDate)){
				// Works on a copy so the loop never changes transactionDate itself.
				Date yesterday = (Date) transactionDate.clone();
				while (!businessUtil.isBusinessDay(yesterday, product
						.getProductType())) {
					yesterday = DateUtil.getDateMinusDay(yesterday, 1);
				}
				availableUnit = transactionEngine.getAvailableUnit(invAccountID, productId, yesterday);
			}
			else{
				availableUnit = transactionEngine.getAvailableUnit(invAccountID, productId, product.getLastPriceDate());
			}
	    	lblAvailableUnit.setValue(numberFormatUnit.format(availableUnit));
	    	
		}
		
		
		// The NAV date is cleared and then recomputed from the cut-off rules.
		NAVDate = null;
		 // This local shadows the trxDate field, so the branches below read the raw
		 // transactionDate while assigning this.trxDate.
		 Date trxDate = transactionDate;
		// On a business day the transaction date is kept; a redemption cut-off record for that
		// date gives the value date, otherwise the product's daily cut-off time decides between
		// that day and the next business day.
		if(businessUtil.isBusinessDay(trxDate, selectedProduct.getProductType())){
			this.trxDate = trxDate;
			CutOff cutOff = transactionEngine.getCutOff(product.getProductId(),
					CutOffType.CutOffRedemption.getCode(), trxDate);
			if (cutOff != null) {
				NAVDate = cutOff.getValueDate();
			} else {
				Date dailyCutoff = product.getDailyCutOffTime();

				// When isAfterTime reports true for the daily cut-off against the transaction
				// date, the order is priced on the next business day; otherwise on the transaction
				// day with its time removed.
				if (DateUtil.isAfterTime(dailyCutoff, trxDate)) {
					NAVDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(
							trxDate, product.getProductType()));
				} else {
					NAVDate = DateUtil.getDateOnly(trxDate);
				}
			}
		}else{
			// On a non-business day the stored trxDate moves to the next business day, and without
			// a cut-off record the NAV date does too; the cut-off lookup still uses the original
			// date.
			this.trxDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(
					trxDate, product.getProductType()));
			CutOff cutOff = transactionEngine.getCutOff(product.getProductId(),
					CutOffType.CutOffRedemption.getCode(), trxDate);
			if (cutOff != null) {
				NAVDate = cutOff.getValueDate();
			} else {
				NAVDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(
						trxDate, product.getProductType()));
			}
		}
		 // The NAV shown uses the same three date cases as the available units, taking the bid NAV
		 // of the fund price for that date or the product's initial NAV when no price exists.
		 if(ApplicationType.SELLINGAGENT.getCode() ==  appType){
				lblNAVAsOf.setValue(sdfDate.format(product.getLastPriceDate()));
				FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(productId, product.getLastPriceDate());
				if(fp!=null){
					NAVAsOfValue = fp.getBidNav();
				}else{
					NAVAsOfValue = product.getInitialNav();
				}
			}
			else if (!(DateUtil.isAfter(product.getLastPriceDate(), trxDate)) && !DateUtil.isEqual(
					product.getLastPriceDate(), trxDate)){
				Date yesterday =  (Date) trxDate.clone();
				while (!businessUtil.isBusinessDay(yesterday, product
						.getProductType())) {
					yesterday = DateUtil.getDateMinusDay(yesterday, 1);
				}
				lblNAVAsOf.setValue(sdfDate.format(yesterday));
				FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(productId, yesterday);
				if(fp!=null){
					NAVAsOfValue = fp.getBidNav();
				}else{
					NAVAsOfValue = product.getInitialNav();
				}
			}
			else{
				lblNAVAsOf.setValue(sdfDate.format(product.getLastPriceDate()));
				FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(productId, product.getLastPriceDate());
				if(fp!=null){
					NAVAsOfValue = fp.getBidNav();
				}else{
					NAVAsOfValue = product.getInitialNav();
				}
			}
		// Shown with the product's pricing pattern and rounding; NAVAsOfValue itself keeps full
		// precision for the later multiplications and divisions.
		lblNAVAsOfValue.setValue(numberFormatPricing.format(NAVAsOfValue));

		//end of group product information detail 1
		
		//start of fee type
		short feeType = switching.getSwitchingOut().getAppliedFeeType();
		// The fee radio index follows AppliedFeeType: 0 fee setup, 1 percentage, 2 amount, and any
		// other code leaves index 0. A stored new fee rate of 0.0125 is shown as 1.25.
		short selectedIndex=0;
		if(feeType == AppliedFeeType.FEE_SETUP.getCode()){
			selectedIndex = 0;
		}else if(feeType == AppliedFeeType.PERCENTAGE.getCode()){
			selectedIndex = 1;
			txtFeeTypePercentage.setValue((switching.getSwitchingOut().getNewFeeRate()).multiply(ONE_HUNDREDS));
		}else if(feeType == AppliedFeeType.AMOUNT.getCode()){
			selectedIndex = 2;
			txtFeeTypeAmount.setValue(switching.getSwitchingOut().getFeeAmount());
		}
		rgrFeeType.setSelectedIndex(selectedIndex);
		// Applies the fee box states; with fee setup it also recomputes the estimate.
		onCheck$rgrFeeType();
		//end of fee type
	}
	
	/**
	 * Fills the switch-in side from the saved order; it does not recompute the estimate, so the
	 * saved estimated and minimum amounts are shown as stored.
	 */
	public void switchingIn() throws DraritorException {
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("UTReferenceLookupEngine");
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		Switching switching = (Switching) arg.get("switching");
		
		//start of group product detail 2
		if(switching.getSwitchingIn().getPriceDate() != null){
			// The saved price date of the switch-in leg becomes the settlement date; without one
			// the date box keeps its current value.
			dtbSettlementDate.setValue(switching.getSwitchingIn().getPriceDate());
		}
		
		UUID productId = switching.getSwitchingIn().getProductId();
    	selectedProductId2 = productId;
    	Product product = transactionEngine.getProductById(productId);
    	selectedProduct2 = product;
    	// Name, currency, manager and categories of the switch-in product fill the switch-in
    	// labels; the product search later replaces them.
    	txtProductName2.setValue(product.getProductName());
    	
    	if(product.getCurrency()!=null){
    		lblCurrency2.setValue(product.getCurrency());
    	}
    	
    	UUID invManagerId = product.getInvManagerId();
    	lblInvestmentManager2.setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName());
    	
    	if(product.getCategory()!=null){
    		UUID  UTCategory = product.getCategory();
    		lblUTCategory2.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());
    	}
    	if(product.getProductCategory()!=null){
    		UUID productCategory = product.getProductCategory();
    		lblProductCategory2.setValue(referenceLookupEngine.getLookupById(productCategory).getLookupValue());
    	}
    	
		// The reason combo is cleared and rebuilt with a placeholder whose value is an empty
		// string, so repeated loads do not duplicate entries.
		Listitem pleaseSelectRisk = new Listitem();
		cmbRiskProfileReason.getItems().clear();
		pleaseSelectRisk.setValue("");
		pleaseSelectRisk.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelectRisk.setParent(cmbRiskProfileReason);

		riskProfileReason = referenceLookupEngine.getLookupByCategory(LookupCategory.HIGHER_RISK_PROFILE_REASONING);
		
		// Reason entries are listed only when the saved order already has a reason; otherwise the
		// combo stays disabled with just the placeholder and reasonCheck stays false, so getArg
		// sends no reason.
		if(switching.getSwitchingIn().getReasonId() != null) {
			cmbRiskProfileReason.setDisabled(false);
			reasonIdForCheck = switching.getSwitchingIn().getReasonId();
			reasonCheck = true;
			for (final LookupDetail riskProfileReason : this.riskProfileReason) {
				Listitem listitem = new Listitem();
				listitem.setValue(riskProfileReason.getLookupDtlId());
				listitem.setLabel(riskProfileReason.getLookupValue());
				listitem.setParent(cmbRiskProfileReason);
				
				// The item whose lookup id equals the saved reason id is preselected.
				if(switching.getSwitchingIn().getReasonId().equals(riskProfileReason.getLookupDtlId())){
					listitem.setSelected(true);
				}
			}
			reasonMandatory.setVisible(true);
			
			// Free text for the reason is enabled and marked mandatory only when the saved order
			// carries one.
			if(switching.getSwitchingIn().getReasonOthers() != null) {
				txtReason.setValue(switching.getSwitchingIn().getReasonOthers());
				txtReason.setDisabled(false);
				reasonOthersMandatory.setVisible(true);
			} else {
				txtReason.setDisabled(true);
				reasonOthersMandatory.setVisible(false);
			}
		} else {
			cmbRiskProfileReason.setDisabled(true);
			reasonIdForCheck = null;
			reasonCheck = false;
		}
		
		// Both saved amounts are formatted with the switch-in product's unit pattern.
		String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal()); 
    	NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		if(switching.getSwitchingIn().getEstimatedAmount() != null) {
			lblEstimatedAmount.setValue(numberFormatUnit.format(switching.getSwitchingIn().getEstimatedAmount()));
		}
		
		if(switching.getSwitchingIn().getMinimumSubscriptionAmount() != null) {
			lblMinimumSubscriptionAmount.setValue(numberFormatUnit.format(switching.getSwitchingIn().getMinimumSubscriptionAmount()));
		}
		//end of group product detail 2
	}
	
	/**
	 * Appends a placeholder with value "0", then one item per product returned for the investment
	 * account and the branch id parsed from lblBranchId, selecting the item whose id equals
	 * productId. The branch label must hold a UUID string for the parse to succeed.
	 */
	public void getProductName(UUID productId, UUID invAccountId) throws DraritorException{
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine"); 

		Listitem pleaseSelect = new Listitem();
		pleaseSelect.setValue("0");
		pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
		pleaseSelect.setParent(cmbProductName);
		
		List<Product> products = transactionEngine.getProductbyInvAccNoSwitching(invAccountId, UUID.fromString(lblBranchId.getValue()));
		for ( final Product product2 : products ) {
			Listitem listitem = new Listitem();
			listitem.setValue(product2.getProductId());
			listitem.setLabel(product2.getProductName());
			listitem.setParent(cmbProductName);
			
			if(product2.getProductId().equals(productId)){
				listitem.setSelected(true);
			}
		}
	}
	
	/**
	 * Reloads the switch-out details first so the recomputation below sees the new product, NAV
	 * and available units.
	 */
	public void onSelect$cmbProductName(Event e) throws DraritorException{
		refreshNAV();
		countFromSelectProductFrom();
	}
	
	/**
	 * Reloads the switch-out fields for the product chosen in the combo: formats, labels, limits,
	 * fee tiers, available units, NAV date and bid NAV. An engine error is logged and leaves the
	 * fields not yet reached as they were.
	 */
	public void refreshNAV(){
		// Does nothing while the placeholder item with value "0" is selected.
		if(cmbProductName.getSelectedItem().getValue() != "0"){
			try{
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("UTReferenceLookupEngine"); 
				TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
						.getBean("UTTransactionEngine"); 
				ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
				FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
						.getBean("FundPriceEngine");
				BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext()
						.getBean("BusinessUtil");
				
				// The item value is converted through its string form, so it must be a UUID.
				UUID productId = UUID.fromString(cmbProductName.getSelectedItem().getValue().toString());
				Product product = transactionEngine.getProductById(productId);
		    	
		    	//Amount, Unit format according to Product
		    	String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal()); 
		    	String formatAmount =FormatterUtil.getDecimalFormat(product.getAmountDecimal()); 
		    	String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal()); 
		    	NumberFormat numberFormatPricing = new DecimalFormat(format.toString());
		    	NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString()); 
		    	NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
		    	int roundingUnit = FormatterUtil.getIntRoundingMode(product.getUnitRounding()); 
		    	int roundingAmount= FormatterUtil.getIntRoundingMode(product.getAmountRounding());
		    	txtSwitchingByUnit.setFormat(formatUnit.toString());
				txtSwitchingByUnit.setRoundingMode(roundingUnit);
				txtSwitchingByAmount.setFormat(formatAmount.toString());
				txtSwitchingByAmount.setRoundingMode(roundingAmount);
				
	    		// The fee amount and tax rate boxes take the product's amount pattern, replacing
	    		// the percent pattern initControl gave the tax box.
	    		txtFeeTypeAmount.setFormat(formatAmount.toString());
				txtTaxRate.setFormat(formatAmount.toString());
				
		    	// Only the selection fields change; productIdFrom keeps the product loaded by
		    	// switchingOut.
		    	selectedProduct = product;
		    	selectedProductId = productId;
				lblCutOffTime.setValue(sdfTime.format(product.getDailyCutOffTime()));
				lblCurrency1.setValue(product.getCurrency());
		    	UUID invManagerId = product.getInvManagerId();
		    	lblInvestmentManager1.setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName());
		    	UUID  UTCategory = product.getCategory();
		    	lblUTCategory1.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());
		    	UUID productCategory = product.getProductCategory();
		    	lblProductCategory1.setValue(referenceLookupEngine.getLookupById(productCategory).getLookupValue());
		    	// Caps unit fraction digits at the product's unit decimals before the limits and
		    	// available units are formatted.
		    	numberFormatUnit.setMaximumFractionDigits(product.getUnitDecimal().shortValue());
	        	minSwiUnit = product.getMinSwitchingUnit();
	        	lblMinSwiUnit.setValue(numberFormatUnit.format(minSwiUnit));
	        	maxSwiUnit = product.getMaxSwitchingUnit();
	        	lblMaxSwiUnit.setValue(numberFormatUnit.format(maxSwiUnit));
	        	minSwiAmount = product.getMinSwitchingAmount();
	        	lblMinSwiAmount.setValue(numberFormatAmount.format(minSwiAmount));
	        	maxSwiAmount = product.getMaxSwitchingAmount();
	        	lblMaxSwiAmount.setValue(numberFormatAmount.format(maxSwiAmount));
	        	
	        	//start of group fee detail 1
		    	listFeeTier = transactionEngine.getFeeRateByProduct(productId, FeeType.SWITCH.getCode(), transactionDate);
				// This grid is loaded with switch-type tiers for the selected product, as in
				// switchingOut.
				modelList = new ListModelList(listFeeTier);
				gridSwitchingFee.setModel(modelList);
				gridSwitchingFee.setRowRenderer(createGridRowRenderer());
				//end of group fee detail 1
				
				if(ApplicationType.SELLINGAGENT.getCode() ==  appType){
					// Same three-way date choice as switchingOut, but the account id comes from
					// the invAccountID window argument instead of the saved order.
					availableUnit = transactionEngine.getAvailableUnit(UUID.fromString(arg.get("invAccountID").toString()), productId, product.getLastPriceDate());
				}
				else if(!(DateUtil.isAfter(product.getLastPriceDate(), transactionDate)) && !DateUtil.isEqual(
						product.getLastPriceDate(), transactionDate)){
					Date yesterday = (Date) transactionDate.clone();
					while (!businessUtil.isBusinessDay(yesterday, product
							.getProductType())) {
						yesterday = DateUtil.getDateMinusDay(yesterday, 1);
					}
					availableUnit = transactionEngine.getAvailableUnit(UUID.fromString(arg.get("invAccountID").toString()), productId, yesterday);
				}
				else{
					availableUnit = transactionEngine.getAvailableUnit(UUID.fromString(arg.get("invAccountID").toString()), productId, product.getLastPriceDate());
				}
		    	
	        	RoundingMode roundingModeUnit =FormatterUtil.getRoundingMode(product.getUnitRounding()); 
	        	numberFormatUnit.setRoundingMode(roundingModeUnit);
		    	lblAvailableUnit.setValue(numberFormatUnit.format(availableUnit));
		    	
		    	NAVDate = null;
		    	Date trxDate = transactionDate;
		    			
		    	// Fixed-NAV products are priced at their last price date; other products follow
		    	// the cut-off record or the daily cut-off time. Unlike switchingOut, this path
		    	// does not move trxDate to a business day.
		    	if(product.getPricingType().shortValue() == PricingType.FIX_NAV.getCode()){
		    		NAVDate = product.getLastPriceDate();
		    	}else{
		    		CutOff cutOff = transactionEngine.getCutOff(product.getProductId(),
							CutOffType.CutOffRedemption.getCode(), trxDate);
					if (cutOff != null) {
						NAVDate = cutOff.getValueDate();
					} else {
						Date dailyCutoff = product.getDailyCutOffTime();

						if (DateUtil.isAfterTime(dailyCutoff, trxDate)) {
							NAVDate = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(
									trxDate, product.getProductType()));
						} else {
							NAVDate = trxDate;
						}
					}
		    	}
		    	
		    	RoundingMode roundingModePricing = FormatterUtil.getRoundingMode(product.getPricingRounding());
				numberFormatPricing.setRoundingMode(roundingModePricing);

				// Same NAV source rules as switchingOut: selling agent, stepping back to a
				// business day, or the last price date, with the initial NAV when no price exists.
				if(ApplicationType.SELLINGAGENT.getCode() ==  appType){
					lblNAVAsOf.setValue(sdfDate.format(product.getLastPriceDate()));
					FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(productId, product.getLastPriceDate());
					if(fp!=null){
						NAVAsOfValue = fp.getBidNav();
					}else{
						NAVAsOfValue = product.getInitialNav();
					}
				}
				else if (!(DateUtil.isAfter(product.getLastPriceDate(), trxDate)) && !DateUtil.isEqual(
						product.getLastPriceDate(), trxDate)){
					Date yesterday =  (Date) trxDate.clone();
					while (!businessUtil.isBusinessDay(yesterday, product
							.getProductType())) {
						yesterday = DateUtil.getDateMinusDay(yesterday, 1);
					}
					lblNAVAsOf.setValue(sdfDate.format(yesterday));
					FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(productId, yesterday);
					if(fp!=null){
						NAVAsOfValue = fp.getBidNav();
					}else{
						NAVAsOfValue = product.getInitialNav();
					}
				}
				else{
					lblNAVAsOf.setValue(sdfDate.format(product.getLastPriceDate()));
					FundPrice fp = fundPriceEngine.getFundPriceByProductAndDate(productId, product.getLastPriceDate());
					if(fp!=null){
						NAVAsOfValue = fp.getBidNav();
					}else{
						NAVAsOfValue = product.getInitialNav();
					}
				}
		    	lblNAVAsOfValue.setValue(numberFormatPricing.format(NAVAsOfValue));
			}catch(DraritorException ex){
				// Only DraritorException is caught; labels filled before the failure keep their
				// new values.
				logger.error(ex.getMessage());
			}
		}
	}
	
	/**
	 * Builds the renderer for the switch fee grid; each row gets a bound label followed by a rate
	 * label.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4551274947904055183L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(Row row, FeeTier feeTier)throws DraritorException {

				// Base type 0 means the bound is an amount printed with the nominal pattern; any
				// other base type prints a period with the integer pattern. The last tier's bound
				// is preceded by "> " to show it is open-ended.
				short baseType = feeTier.getBaseType();
				if (baseType == 0) {
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						new Label("> " + numberFormatDecimal.format(feeTier.getUpperBoundAmount()))
								.setParent(row);
					} else {
						new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}
				} else {
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						new Label("> " + numberFormatInteger.format(feeTier.getUpperBoundPeriod()))
								.setParent(row);
					} else {
						new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}
				}

				// Rates are stored as fractions, so 0.02 is shown as 2 with the percent pattern.
				new Label(numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS))).setParent(row);
			}
		};
	}
	
	/**
	 * Opens the product search popup only once a settlement date is chosen, since the popup
	 * receives it as stlDate.
	 */
	public void onClick$btnProductSearch(Event e){
		if(dtbSettlementDate.getValue() == null){
			errSettlementDateEmpty.setVisible(true);
		}else{
			
			errSettlementDateEmpty.setVisible(false);
			try{
				Switching switching = (Switching) arg.get("switching");
				Map<String,Object> args = new HashMap<String,Object>();
				Product product = new Product();
				// The popup receives the switch-out currency, manager name, branch, product id and
				// account data, plus this composer as caller; the chosen product comes back
				// through doAfterSelectProduct.
				String switchingFlag="yes";
				args.put("object", product);
				args.put("investmentAccountNo", arg.get("investmentAccountNo"));
				args.put("customerID", switching.getSwitchingIn().getCustomerId());
				args.put("switching", switchingFlag);
				args.put("currency",lblCurrency1.getValue());
				args.put("stlDate", dtbSettlementDate.getValue());
				args.put("branchId",lblBranchId.getValue());
				args.put("investmentManager1", lblInvestmentManager1.getValue());
				args.put("caller", this);
				// The selected combo item must hold a UUID value; any failure here is logged by
				// the catch and no popup opens.
				UUID productId =(UUID)(cmbProductName.getSelectedItem()).getValue();
				args.put("productIdFrom",productId);
				// Created under the parent of this window and shown modal.
				Component c = (Window) Executions.createComponents(
						ResourceHelper.getUtResource("zul.UTProductSearchProductPopup"),
						winTransactionDetail.getParent(), args);
				((Window) c).doModal();
			}
			catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Accepts the product picked in the search popup as the new switch-in product, but only when
	 * it has an id and a last price date; without a last price date a warning box is shown
	 * instead. It then rebuilds the promo list and recomputes the estimate with the same steps as
	 * countSwitchingInOrderUnit, except that the labels use the plain 0.0000 pattern without digit
	 * grouping.
	 */
	@Override
	public void doAfterSelectProduct(Product product){
		if(product.getProductId()!=null){
			if(product.getLastPriceDate() != null){
				try{
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
							.getBean("ReferenceLookupEngine");
					UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
							.getBean("UTReferenceLookupEngine");
					selectedProduct2 = product;
			    	selectedProductId2 = product.getProductId();
			    	txtProductName2.setValue(product.getProductName());
			    	lblCurrency2.setValue(product.getCurrency());
			    	UUID invManagerId = product.getInvManagerId();
			    	lblInvestmentManager2.setValue(utReferenceLookupEngine.getInvestmentManagerById(invManagerId).getFullName());
			    	UUID  UTCategory = product.getCategory();
			    	lblUTCategory2.setValue(referenceLookupEngine.getLookupById(UTCategory).getLookupValue());
			    	UUID productCategory = product.getProductCategory();
			    	lblProductCategory2.setValue(referenceLookupEngine.getLookupById(productCategory).getLookupValue());
			    	
			    	// A risk warning on the new product enables the reason combo and makes the
			    	// reason mandatory for doValidate.
			    	if(product.isRiskLevelWarning()) {
			    		isRiskLevelWarning = true;
			    		cmbRiskProfileReason.setDisabled(false);
			    		reasonMandatory.setVisible(true);
			    	} else {
			    		isRiskLevelWarning = false;
			    		cmbRiskProfileReason.setDisabled(true);
			    		reasonMandatory.setVisible(false);
			    	}
			    	
			    	// Promo codes are searched for the switch-out product with no preselected id,
			    	// so only a code already chosen keeps its selection, matched by label.
			    	getPromoCode(productIdFrom,null);
					
		    		// The account id is read from the window arguments as a UUID object here,
		    		// while other methods parse its string form.
		    		UUID invAccountId = (UUID)(arg.get("invAccountID"));
		    		UUID productId= product.getProductId();		    		
					
					// Order units: switch all takes availableUnit; by unit rounds the entry to the
					// switch-in unit scale; by amount rounds the entry up to the switch-in amount
					// scale and divides by NAVAsOfValue at the switch-out unit scale. Example:
					// 1,000 by amount at a NAV of 1.25 gives 800 units.
					BigDecimal orderUnit= new BigDecimal(0);
					RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
					int roundingAmount= FormatterUtil.getIntRoundingMode(product.getAmountRounding());
					int productscale1 = product.getUnitDecimal().shortValue();
					int productscale = product.getAmountDecimal().shortValue();
					
					TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext()
						.getBean("UTTransactionEngine");
					FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
						.getBean("FundPriceEngine");
					
	    			BigDecimal switchingUnit = txtSwitchingByUnit.getValue();
					String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
					NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
	    			
    				if(rgrSwitchingType.getSelectedIndex() == 0){
    					orderUnit = availableUnit;
    				}else if(rgrSwitchingBy.getSelectedIndex() == 0){				
    					
    					if(switchingUnit != null){
    						orderUnit = txtSwitchingByUnit.getValue().setScale(productscale1, roundingModeUnit);
        				}else{
        					orderUnit = switchingUnit;
        				}
    				}else{
    					orderUnit =txtSwitchingByAmount.getValue().setScale(productscale, RoundingMode.UP).divide(NAVAsOfValue, selectedProduct.getUnitDecimal().shortValue(), roundingAmount);
    				}	    				
					
    				// The switch-in product is reloaded by its id and the switch-out product by
    				// productIdFrom, not from the combo selection.
    				Product productIn = trxEngine.getProductById(productId);
    				Product productOut = trxEngine.getProductById(productIdFrom);
    				// Current holding of the account in the switch-in product decides which
    				// minimum applies below.
    				BigDecimal currentUnit = trxEngine.getCurrentUnit(invAccountId,productId);
	    			String formatAmount=FormatterUtil.getDecimalFormat((short)4);
					DecimalFormat formatAmountNew = new DecimalFormat("0.0000");
					
					// The estimate values the units at the switch-out product's bid NAV on its own
					// last price date, which can differ from NAVAsOfValue.
					FundPrice fundPriceProductOut =
							fundPriceEngine.getFundPriceByProductAndDate(productOut.getProductId(),
									productOut.getLastPriceDate());
					
					// When the switch-out product's code is flagged as a switch-in-fee-charge
					// fund, the switch-in product's fee tiers are used; otherwise the switch-out
					// product's. Only the first tier's rate is applied.
					boolean isSwitchInFeeChargeFund = utReferenceLookupEngine.isSwitchInFeeChargeFund(productOut.getProductCode());
	    			
					BigDecimal feeRate = new BigDecimal(0);
					BigDecimal feeAmount = new BigDecimal(0);	
					BigDecimal estimatedAmount = new BigDecimal(0);	
					List<FeeTier> switchingFee = new ArrayList<FeeTier>();
					if (isSwitchInFeeChargeFund){
						switchingFee = trxEngine.getFeeRateByProduct(productIn.getProductId(), FeeType.SWITCH.getCode(), transactionDate);
					} else {
						switchingFee = trxEngine.getFeeRateByProduct(productOut.getProductId(), FeeType.SWITCH.getCode(), transactionDate);
					}
					FeeTier feeTier = null;
					if (switchingFee.size()>0){
						feeTier = switchingFee.get(0);
					}

					// Computed in double and rounded to four decimals through the 0.0000 pattern:
					// 1,000 units at a bid NAV of 1.2345 give 1234.5000. A zero or missing order
					// unit leaves the estimate at zero.
					if((orderUnit!= null) && (orderUnit.compareTo(new BigDecimal(0))>0)){
						estimatedAmount = new BigDecimal(formatAmountNew.format(orderUnit.doubleValue() * fundPriceProductOut.getBidNav().doubleValue()));
					}
					// Fee type 0 applies the first tier rate to the estimate, e.g. 1234.5 × 0.01 =
					// 12.3450; type 1 rounds the entered percentage to two decimals and divides by
					// 100; type 2 takes the entered amount. With type 0 and no tiers the fee stays
					// zero.
					if(rgrFeeType.getSelectedIndex() == 0){
						if (feeTier != null){
							feeRate = feeTier.getFeeRate();
							feeAmount = new BigDecimal(formatAmountNew.format(estimatedAmount.doubleValue() * feeRate.doubleValue()));
						}
	    			}else if(rgrFeeType.getSelectedIndex() == 1){
	    				DecimalFormat df = new DecimalFormat("#.##");
	    				feeRate = new BigDecimal(df.format(txtFeeTypePercentage.getValue())).divide(new BigDecimal("100"));
	    				feeAmount = new BigDecimal(formatAmountNew.format(estimatedAmount.doubleValue() * feeRate.doubleValue()));
	    			} else {
	    				feeAmount = new BigDecimal(formatAmountNew.format(txtFeeTypeAmount.getValue()));
	    			}
					

					// Here a zero or missing holding picks the subscription minimum.
					if(productIn.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode()) {
						if (currentUnit != null){
							if(currentUnit.compareTo(new BigDecimal(0))>0){
								lblMinimumSubscriptionAmount.setValue(formatAmountNew.format(productIn.getMinSubscriptionTopup().doubleValue()));
								minimumSwitchingAmountForSave = productIn.getMinSubscriptionTopup();
							}else{
								lblMinimumSubscriptionAmount.setValue(formatAmountNew.format(productIn.getMinSubscriptionAmount().doubleValue()));
								minimumSwitchingAmountForSave = productIn.getMinSubscriptionAmount();
							}
						}
						else {
							lblMinimumSubscriptionAmount.setValue(formatAmountNew.format(productIn.getMinSubscriptionAmount().doubleValue()));
							minimumSwitchingAmountForSave = productIn.getMinSubscriptionAmount();
						}
						
						if((orderUnit!= null) && (orderUnit.compareTo(new BigDecimal(0))>0)){
							// The estimate after fee, e.g. 1234.5 − 12.345 = 1222.155, is set only
							// for a positive order unit; otherwise the previous label and save
							// value stay.
							lblEstimatedAmount.setValue(formatAmountNew.format(estimatedAmount.doubleValue() - feeAmount.doubleValue()));
							estimatedAmountForSave = estimatedAmount.subtract(feeAmount);
						}
					} else {
						// Products that do not allow minimum switching in show neither amount and
						// save zeros.
						lblMinimumSubscriptionAmount.setValue("");
						lblEstimatedAmount.setValue("");
						minimumSwitchingAmountForSave = new BigDecimal(0);
						estimatedAmountForSave = new BigDecimal(0);
					}
					// Records the fee for getArg even when the labels were blanked.
					feeAmountForValidate = feeAmount;
				}catch(Exception ex){
					logger.error(ex.getMessage(), ex);
				}
			}else{
				// Products without a last price date are rejected with a warning, and the
				// switch-in fields stay unchanged.
				try {
					Messagebox.show(CommonFns.getLabel(
							"msg.ut.switching.create.warning.no.previous.nav"),
							CommonFns.getLabel("common.warning"),
							Messagebox.OK, "z-msgbox z-msgbox-exclamation");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		

	}
	
	/**
	 * Enables only the entry box that matches the chosen switching basis; no selection disables
	 * both.
	 */
	public void onCheck$rgrSwitchingBy(){
		int index = rgrSwitchingBy.getSelectedIndex();
		 switch (index) {
	        case 0:
	        	txtSwitchingByUnit.setDisabled(false);
	        	txtSwitchingByAmount.setDisabled(true);
	            break;
	        case 1:
	        	txtSwitchingByUnit.setDisabled(true);
	        	txtSwitchingByAmount.setDisabled(false);
	            break;
	        default:
	        	txtSwitchingByUnit.setDisabled(true);
	        	txtSwitchingByAmount.setDisabled(true);
	            break;
		 }
	}
	
	/**
	 * Switch all recomputes the estimate from availableUnit, then zeroes and disables both entry
	 * boxes and refreshes promo codes. Partial enables both basis radios and the box for the
	 * current basis. With no type selected nothing changes.
	 */
	public void onCheck$rgrSwitchingType() throws DraritorException{
		int id = rgrSwitchingType.getSelectedIndex(); 
	    if(id != -1){
		     switch (id) {
			     case 0:
			    	TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			    	
			    	Product productIn = null;
					Product productOut = null;
					logger.info("product id to :"+selectedProductId2);
			    	productIn = transactionEngine.getProductById(selectedProductId2);
			    	if(selectedProduct != null){
			    		productOut = selectedProduct;
			    	}
					logger.info("isi product out " + productOut);
					logger.info("isi product in " + productIn);
					
					// The estimate is computed before the boxes are zeroed; for switch all it
					// reads availableUnit, not the boxes.
					countSwitchingInOrderUnit(productIn,productOut);
					
					rdoSwitchingByUnit.setDisabled(true);
			     	txtSwitchingByUnit.setDisabled(true);
			     	txtSwitchingByUnit.setValue(BigDecimal.ZERO);
			     	rdoSwitchingByAmount.setDisabled(true);
			     	txtSwitchingByAmount.setDisabled(true);
			     	txtSwitchingByAmount.setValue(BigDecimal.ZERO);
			     	// Rebuilt after the zeroing, so the promo search uses availableUnit ×
			     	// NAVAsOfValue as the transaction value.
			     	getPromoCode(productIdFrom,null);
			     	break;
			     case 1:
		     		rdoSwitchingByUnit.setDisabled(false);
		     		rdoSwitchingByAmount.setDisabled(false);

		     		// With no basis selected, the entry boxes keep their current enabled state.
		     		int idRedby = rgrSwitchingBy.getSelectedIndex(); 
		     		if(idRedby != -1){
		     		     switch (idRedby) {
		     			     case 0:
			     		     	txtSwitchingByUnit.setDisabled(false);
			     		     	txtSwitchingByAmount.setDisabled(true);
		     		     	break;
		     			     case 1:
		     			    	txtSwitchingByUnit.setDisabled(true);
			     		     	txtSwitchingByAmount.setDisabled(false);
		     		     	break;
		     		     
		     		     }
		     		}
		     		break;
		     		default:
		     
		     }
	     }
	 }
	
	
	/**
	 * Fee setup recomputes the estimate from the tier rate and disables both fee boxes; percentage
	 * and amount only enable their box, and the estimate is recomputed when that box changes.
	 */
	public void onCheck$rgrFeeType() throws DraritorException{
		int index = rgrFeeType.getSelectedIndex(); 
		switch (index) {
	        case 0:
	        	TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
						.getBean("UTTransactionEngine");
			    	
			    	Product productIn = null;
					Product productOut = null;
					logger.info("product id to :"+selectedProductId2);
			    	productIn = transactionEngine.getProductById(selectedProductId2);
			    	if(selectedProduct != null){
			    		productOut = selectedProduct;
			    	}
					logger.info("isi product out " + productOut);
					logger.info("isi product in " + productIn);
					
					countSwitchingInOrderUnit(productIn,productOut);
	        	txtFeeTypePercentage.setDisabled(true);
	        	txtFeeTypeAmount.setDisabled(true);
	            break;
	        case 1:
	        	txtFeeTypePercentage.setDisabled(false);
	        	txtFeeTypeAmount.setDisabled(true);
	            break;
	        case 2:
	        	txtFeeTypePercentage.setDisabled(true);
	        	txtFeeTypeAmount.setDisabled(false);
	            break;
	        default:
	        	txtFeeTypePercentage.setDisabled(true);
	        	txtFeeTypeAmount.setDisabled(true);
	            break;
		}
	}
	
	/**
	 * Validates the form and shows the matching error labels, returning false if any check fails.
	 * The manager and same-product checks return at once; the later checks keep running so the
	 * remaining failing fields are marked in one pass. selectedProduct, availableUnit,
	 * NAVAsOfValue and the limits must already be loaded.
	 */
	public boolean doValidate() throws DraritorException {
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine"); 
		ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
				.getBean("utProductEngine"); 
		
		refresh();
		boolean flag = true;
		
		//both products must belong to the same investment manager
		UUID invManagerIdOut = selectedProduct.getInvManagerId();
		// Switch-out and switch-in products must share an investment manager, compared as id
		// strings; with no switch-in product the check is skipped.
		UUID invManagerIdIn = (selectedProduct2 != null) ? selectedProduct2.getInvManagerId() : null;
		logger.info("===========invManagerIdOut : "+invManagerIdOut);
		logger.info("===========invManagerIdIn : "+invManagerIdIn);
		if(invManagerIdIn != null && !invManagerIdOut.toString().equals(invManagerIdIn.toString())){
			errInvManager.setVisible(true);
			return false;
		}else{
			errInvManager.setVisible(false);
		}
		
		// The same product on both sides is rejected before any other field is checked.
		if(selectedProductId!=null && selectedProductId2!=null){
			//"Product From" cannot be equal to "Product To"
			if(selectedProductId.equals(selectedProductId2)){
				errSameProduct.setVisible(true);
				return false;
			}else{
				errSameProduct.setVisible(false);
			}
		}
		
		if (ComponentValidation.isEmptyCombobox(cmbProductName, errProductName1Empty)) {
			flag = false;
		} 
		
		
		// Compares the formatted label text, so only a label reading exactly "0" counts as no
		// units.
		if(lblAvailableUnit.getValue().equals("0")){
			errAvailableUnit.setVisible(true);
			flag = false;
		}else{
			errAvailableUnit.setVisible(false);
		}
		
		// The special switch fee tier of the switch-out product supplies the calculation type that
		// sets the ceiling for a percentage or amount fee entered by hand.
		FeeTier feeTier = productEngine.selectFeeTierByProductId(selectedProductId,
				FeeType.SWITCH_SPECIAL.getCode());

		// Index 1 of the type group is a partial switch; anything else, including no selection, is
		// treated as switch all for the fee checks.
		if (rgrSwitchingType.getSelectedIndex() == 1) {
			BigDecimal amountValue = BigDecimal.ZERO;
			if (rgrSwitchingBy.getSelectedIndex() == 0) {
				if (ComponentValidation.isEmptyDecimalbox(txtSwitchingByUnit,
						errSwitchingByUnitEmpty)) {
					flag = false;
				} else {
					BigDecimal unitValue = txtSwitchingByUnit.getValue();
					// By unit, the amount checked against the fee ceilings is units ×
					// NAVAsOfValue. A unit entry must lie between 0 and availableUnit before the
					// product limits are tested: with 500 available and limits 10 to 1,000, an
					// entry of 600 shows the value error and 5 the minimum error.
					amountValue = txtSwitchingByUnit.getValue().multiply(NAVAsOfValue);
					if (unitValue.compareTo(BigDecimal.ZERO) >= 0 && unitValue.compareTo(availableUnit) <= 0) {
						// Inside the available range the minimum is tested before the maximum, so
						// at most one of the two limit labels is shown.
						if(unitValue.compareTo(minSwiUnit) < 0){
							errSwitchingByUnitMinValue.setVisible(true);
							flag = false;
						}else if(unitValue.compareTo(maxSwiUnit) > 0){
							errSwitchingByUnitMaxValue.setVisible(true);
							flag = false;
						}	
					} else {
						errSwitchingByUnitValue.setVisible(true);
						flag = false;
					}
				}
			}else if (rgrSwitchingBy.getSelectedIndex() == 1) {
				if (ComponentValidation.isEmptyDecimalbox(txtSwitchingByAmount,
						errSwitchingByAmountEmpty)) {
					flag = false;
				} else {
					amountValue = txtSwitchingByAmount.getValue();
					// By amount, the ceiling is availableUnit × NAVAsOfValue; with 500 units at
					// 2.00, any amount above 1,000 fails before the minimum and maximum are
					// checked.
					if (amountValue.compareTo(BigDecimal.ZERO) >= 0 && amountValue.compareTo(availableUnit.multiply(NAVAsOfValue)) <= 0) {
						if(amountValue.compareTo(minSwiAmount) < 0){
							errSwitchingByAmountMinValue.setVisible(true);
							flag = false;
						}else if(amountValue.compareTo(maxSwiAmount) > 0){
							errSwitchingByAmountMaxValue.setVisible(true);
							flag = false;
						}	
					} else {
						errSwitchingByAmountValue.setVisible(true);
						flag = false;
					}
				}
			}
			
			// Percentage fees are checked against the special rate, and amount fees against the
			// special amount, for this transaction amount; an engine failure marks the form
			// invalid.
			if(feeTier != null && feeTier.getCalculationType() != null){
				try{
					if(rgrFeeType.getSelectedIndex() == 1){
			    		BigDecimal feeRate = transactionEngine.selectFeeRateForSwiPerByProductId(amountValue, selectedProductId);
		   				// Writing the check before && flag runs it even after earlier failures, so
		   				// its error label still appears.
		   				flag = checkByPercentage(feeRate, amountValue, feeTier.getCalculationType()) && flag;
					} else if(rgrFeeType.getSelectedIndex() == 2){
						BigDecimal feeAmount = transactionEngine.selectFeeAmountForSwiSpecialByProductId(amountValue, selectedProductId);
						flag = checkByAmount(feeAmount,amountValue, feeTier.getCalculationType()) && flag;
					} 
				}catch (Exception e) {
					logger.error("Error during fee calculation for partial switching", e);
					flag = false;
				}
			}
			
		}else{
			if(feeTier != null && feeTier.getCalculationType() != null){
				try{
					// Switch all uses the whole holding, availableUnit × NAVAsOfValue, as the
					// amount for the fee ceilings.
					BigDecimal amountValue = availableUnit.multiply(NAVAsOfValue);
					if(rgrFeeType.getSelectedIndex() == 1){
			    		BigDecimal feeRate = transactionEngine.selectFeeRateForSwiPerByProductId(amountValue, selectedProductId);
		   				flag = checkByPercentage(feeRate, amountValue, feeTier.getCalculationType()) && flag;
					} else if(rgrFeeType.getSelectedIndex() == 2){
						BigDecimal feeAmount = transactionEngine.selectFeeAmountForSwiSpecialByProductId(amountValue, selectedProductId);
						flag = checkByAmount(feeAmount,amountValue, feeTier.getCalculationType()) && flag;
					} 
				}catch (Exception e) {
					logger.error("Error during fee calculation for all switching", e);
					flag = false;
				}
			}
		}
		
		// Independent of the special tier, a percentage fee must lie in 0 to 100 and an amount fee
		// in 0 to the holding value.
		if (rgrFeeType.getSelectedIndex() == 1) {
			if (ComponentValidation.isEmptyDecimalbox(txtFeeTypePercentage,
					errFeeTypePercentageEmpty)) {
				flag = false;
			} else {
				if (txtFeeTypePercentage.getValue().compareTo(BigDecimal.ZERO) == -1
						|| txtFeeTypePercentage.getValue().compareTo(ONE_HUNDREDS) == 1) {
					errFeeTypePercentageValue.setVisible(true);
					flag = false;
				}
			}
		} else if (rgrFeeType.getSelectedIndex() == 2) {
			if (ComponentValidation.isEmptyDecimalbox(txtFeeTypeAmount,
					errFeeTypeAmountEmpty)) {
				flag = false;
			} else {
				if (txtFeeTypeAmount.getValue().compareTo(BigDecimal.ZERO) == -1
						|| txtFeeTypeAmount.getValue().compareTo(availableUnit.multiply(NAVAsOfValue)) == 1) {
					errFeeTypeAmountValue.setVisible(true);
					flag = false;
				}
			}
		}
		
		// Settlement date, holding limit and yearly transaction count are only checked once the
		// switch-in product name is filled.
		if (ComponentValidation.isEmptyTextbox(txtProductName2, errProductName2Empty)) {
			flag = false;
		} else {
			if(dtbSettlementDate.getValue() == null){
				errSettlementDateEmpty.setVisible(true);
				flag = false;
			}
			// The settlement date must not be before today (compared by day).
			else if(DateUtil.isAfter(dtbSettlementDate.getValue(), DateUtil.getDateOnly(new Date()))){
				errSettlementDateInvalid.setVisible(true);
				flag = false;
			}
			
			// The switch-in product is checked against the holding limit for the account, then the
			// switch-out product against its yearly switching-out count for the customer; both ids
			// come from the window arguments as strings.
			if(!transactionEngine.checkMaxUnit(selectedProductId2, UUID.fromString(arg.get("invAccountID").toString()))){
				errProductMaxUnit.setVisible(true);
				flag=false;
			}else{
				errProductMaxUnit.setVisible(false);
			}
			
			if(!transactionEngine.checkMaxTransactionPerYear(TrxType.SWITCHING_OUT.getCode(), selectedProductId, UUID.fromString(arg.get("customerID").toString()))){
				errMaxTrxPerYear.setVisible(true);
				flag=false;
			}else{
				errMaxTrxPerYear.setVisible(false);
			}
		}
		
		// A risk reason is required only after a risky product was picked in the popup.
		if(isRiskLevelWarning) {
			if (ComponentValidation.isEmptyCombobox(cmbRiskProfileReason, errReasonMandatory)) {
				flag = false;
			} else {
				// The OTHERS test compares the item label ignoring case, so it depends on the
				// lookup value text.
				if(cmbRiskProfileReason.getSelectedItem().getLabel().equalsIgnoreCase("OTHERS")) {
					if (ComponentValidation.isEmptyTextbox(txtReason, errReasonOthersMandatory)) {
						flag = false;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Hides the error labels listed here before validation; errInvManager, errAvailableUnit and
	 * the risk reason labels are set by doValidate itself.
	 */
	public void refresh(){
		errProductName1Empty.setVisible(false);
		errSwitchingByUnitEmpty.setVisible(false);
		errSwitchingByUnitValue.setVisible(false);
		errSwitchingByUnitMinValue.setVisible(false);
		errSwitchingByUnitMaxValue.setVisible(false);
		errSwitchingByAmountEmpty.setVisible(false);
		errSwitchingByAmountValue.setVisible(false);
		errSwitchingByAmountMinValue.setVisible(false);
		errSwitchingByAmountMaxValue.setVisible(false);
		
		errFeeTypePercentageEmpty.setVisible(false);
		errFeeTypePercentageValue.setVisible(false);
		errFeeTypeAmountEmpty.setVisible(false);
		errFeeTypeAmountValue.setVisible(false);
		
		errSettlementDateEmpty.setVisible(false);
		errSettlementDateInvalid.setVisible(false);
		errProductName2Empty.setVisible(false);
		errSameProduct.setVisible(false);
		errMaxTrxPerYear.setVisible(false);
		errProductMaxUnit.setVisible(false);
		errInvalidFeeSwiRate.setVisible(false);
		errInvalidFeeSwiAmount.setVisible(false);
	}
	
	/**
	 * Builds a new map describing the order for the caller: switch-out product and limits, order
	 * type and units, fee settings, dates, switch-in product, reason, estimate values and promo
	 * code. The local map shadows the inherited arg field for the whole method.
	 */
	public Map<String,Object> getArg() throws DraritorException{
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine"); 
		BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext()
				.getBean("BusinessUtil");
		Map<String,Object> arg = new HashMap<String,Object>();
		
		Switching switching = (Switching) arg.get("switching"); 
		//start of income parameter
		//start of group product information detail 1
		int id = cmbProductName.getSelectedIndex(); 
	    // The switch-out product name is taken from the combo label when an item is selected.
	    if(id != -1){
	        String label = cmbProductName.getItemAtIndex(id).getLabel();
	        arg.put("productName1", label);
	    }
    	arg.put("product", selectedProduct);
    	arg.put("productID", selectedProductId);
	    arg.put("cutOffTime", lblCutOffTime.getValue());
	    arg.put("currency1",lblCurrency1.getValue());
	    arg.put("investmentManager1", lblInvestmentManager1.getValue());
	    arg.put("UTCategory1", lblUTCategory1.getValue());
	    arg.put("productCategory1", lblProductCategory1.getValue());
	    arg.put("minSwiUnit", lblMinSwiUnit.getValue());
	    arg.put("maxSwiUnit", lblMaxSwiUnit.getValue());
	    arg.put("minSwiAmount", lblMinSwiAmount.getValue());
	    arg.put("maxSwiAmount", lblMaxSwiAmount.getValue());
	    //end of group product information detail 1
	    
	    //start of group fee detail 1
	    arg.put("modelList", modelList);
	    //end of group fee detail 1
	    
	    //start of group product information detail 2
	    arg.put("availableUnit", availableUnit);
	    // The NAV date is sent as label text, next to the unformatted NAVAsOfValue.
	    arg.put("NAVAsOf", lblNAVAsOf.getValue());
	    arg.put("NAVAsOfValue", NAVAsOfValue);
	    //end of group product information detail 2
		
	    //start of group switching information detail
	    BigDecimal trxAmount = BigDecimal.ZERO;
	    // The raw radio indexes are sent as well as the redemption type codes derived below.
	    arg.put("rgrSwitchingType", rgrSwitchingType.getSelectedIndex());
	    arg.put("rgrSwitchingBy", rgrSwitchingBy.getSelectedIndex());
	    
	    // The switch-out product is reloaded from the combo selection to get its amount and unit
	    // scales and rounding.
	    UUID productId =(UUID)(cmbProductName.getSelectedItem()).getValue();
		Product product = transactionEngine.getProductById(productId); 
		
		//start of handling change in format decimal
		int productscale = product.getAmountDecimal().shortValue();
		int productscale1 = product.getUnitDecimal().shortValue();
		RoundingMode roundingModeAmount = FormatterUtil.getRoundingMode(product.getAmountRounding());
		RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
		//end of handling change in format decimal
		
	    if(rgrSwitchingType.getSelectedIndex() == 0){
	    	// Switch all sends availableUnit as both the value and the order unit, with no
	    	// transaction amount.
	    	arg.put("switchingType", RedemptionType.Redemption_All.getCode());
	    	arg.put("switchingBy", rgrSwitchingBy.getSelectedItem().getLabel());
            arg.put("switchingByValue", availableUnit);
	    	arg.put("orderUnit", availableUnit);
	    }else{
	    	// By unit, the entry rounded to the unit scale is both the value and the order unit,
	    	// and the transaction amount stays zero.
	    	if(rgrSwitchingBy.getSelectedIndex() == 0){
	    		arg.put("switchingType", RedemptionType.Partial_By_Unit.getCode());
	    		arg.put("switchingBy", rgrSwitchingBy.getSelectedItem().getLabel());
	            arg.put("switchingByValue", (txtSwitchingByUnit.getValue()).setScale(productscale1, roundingModeUnit));
	            arg.put("orderUnit", txtSwitchingByUnit.getValue().setScale(productscale1, roundingModeUnit));
	    	}else{
	    		arg.put("switchingType", RedemptionType.Partial_By_Amount.getCode());
	    		arg.put("switchingBy", rgrSwitchingBy.getSelectedItem().getLabel());
	            arg.put("switchingByValue", (txtSwitchingByAmount.getValue()).setScale(productscale, roundingModeAmount));
	            // By amount, the entry rounded to the amount scale is the transaction amount; the
	            // order unit rounds the entry up and divides by NAVAsOfValue at the unit scale, so
	            // 1,000 at a NAV of 1.25 gives 800 units.
	            trxAmount = trxAmount.add((txtSwitchingByAmount.getValue()).setScale(productscale, roundingModeAmount));
	            arg.put("orderUnit", (txtSwitchingByAmount.getValue().setScale(productscale, RoundingMode.UP)).divide(NAVAsOfValue, selectedProduct.getUnitDecimal().shortValue(), roundingModeAmount));
	    	}
	    }
	    arg.put("transactionAmount", trxAmount);
	    //end of group switching information detail
	    
	    //start of group fee information detail
	    FeeTier feeTier = (listFeeTier == null || listFeeTier.isEmpty()) ? null : listFeeTier.get(0); 
	    // The rate before any override is the first switch tier's rate, or zero without tiers.
	    if(feeTier!=null){
	    	arg.put("originalFeeRate", feeTier.getFeeRate());
	    }else{
	    	arg.put("originalFeeRate", BigDecimal.ZERO);
	    }
	    BigDecimal feeAmount = BigDecimal.ZERO;
	    
	    UUID feeStructureId = null;
		// Fee structure lookup by switch-out product and NAV date; an engine error is logged and
		// rethrown, so no map is returned.
		try {
			FeeStructure feeStructure = transactionEngine.getFeeStructureIdByProduct(selectedProductId,
					NAVDate);
			if(feeStructure!=null){
				feeStructureId = feeStructure.getFeeStructureId();
			}
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	    
	    arg.put("feeStructureId", feeStructureId);
	    
	    arg.put("rgrFeeType", rgrFeeType.getSelectedIndex());
	    // Only the amount fee type carries a fee amount and tax; fee setup and percentage send
	    // zero tax and leave feeAmount at zero.
	    if(rgrFeeType.getSelectedIndex() == 0){
	    	arg.put("appliedFeeType", AppliedFeeType.FEE_SETUP.getCode());
	    	arg.put("feeType", AppliedFeeType.FEE_SETUP.getValue());
	    	arg.put("feeTypeValue", BigDecimal.ZERO);
	    	arg.put("taxAmount", BigDecimal.ZERO);
	    }else if(rgrFeeType.getSelectedIndex() == 1){
	    	arg.put("appliedFeeType", AppliedFeeType.PERCENTAGE.getCode());
	    	arg.put("feeType", AppliedFeeType.PERCENTAGE.getValue());
	    	arg.put("feeTypeValue", txtFeeTypePercentage.getValue());
	    	arg.put("taxAmount", BigDecimal.ZERO);
	    }else{
	    	arg.put("appliedFeeType", AppliedFeeType.AMOUNT.getCode());
	    	arg.put("feeType", AppliedFeeType.AMOUNT.getValue());
	    	arg.put("feeTypeValue", txtFeeTypeAmount.getValue());
	    	// Tax is fee × tax rate / 100, with the division kept to ten decimals: a fee of 50 at
	    	// a 10 percent rate gives 5.
	    	feeAmount = txtFeeTypeAmount.getValue();
	    	
	    	//start of getting tax amount
	    	arg.put("taxAmount", feeAmount.multiply(txtTaxRate.getValue().divide(ONE_HUNDREDS,10,RoundingMode.HALF_UP)));
	    	//end of getting tax amount
	    }
	   
	    arg.put("taxRate", txtTaxRate.getValue());
	    arg.put("feeAmount", feeAmount);
	    // Net amount is the transaction amount minus the fee; for switch all and by-unit orders
	    // the transaction amount is zero here.
	    arg.put("netAmount", trxAmount.subtract(feeAmount));
	    //end of group fee information detail
	    
	    arg.put("trxDate", DateUtil.getDateOnly(trxDate));
	    // Both dates are sent without time; trxDate may already have been moved to the next
	    // business day by switchingOut.
	    arg.put("priceDate", DateUtil.getDateOnly(NAVDate));
	    
	    try{
	    	// The settlement date moves to the next business day for the switch-in product type
	    	// when needed; an engine error is logged and the key is then left out.
	    	if(businessUtil.isBusinessDay(dtbSettlementDate.getValue(), selectedProduct2.getProductType())){
	    		arg.put("switchToSettlementDate", DateUtil.getDateOnly(dtbSettlementDate.getValue()));
			}
			else{
				arg.put("switchToSettlementDate", DateUtil.getDateOnly(businessUtil.getNextBusinessDay(
						dtbSettlementDate.getValue(), selectedProduct2.getProductType())));
			}
	    }catch(DraritorException e){
	    	logger.error(e.getMessage(), e);
	    }
	    //end of income parameter
	    
	    //start of outcome parameter
	    //start of group product information detail 2
	    arg.put("product2", selectedProduct2);
	    arg.put("productID2", selectedProductId2);
	    arg.put("productName2", txtProductName2.getValue());
	    arg.put("currency2",lblCurrency2.getValue());
	    arg.put("investmentManager2", lblInvestmentManager2.getValue());
	    arg.put("UTCategory2", lblUTCategory2.getValue());
	    arg.put("productCategory2", lblProductCategory2.getValue());
	    
	    // Reason fields come from the combo only when the loaded order had a reason; index 0 is
	    // the placeholder and sends a null id. Every other case sends a null id and empty strings.
	    if(reasonCheck) {
	    	if(reasonIdForCheck != null) {
		    	if(cmbRiskProfileReason.getSelectedIndex() != 0) {
			    	arg.put("reasonId", cmbRiskProfileReason.getSelectedItem().getValue());
			    	arg.put("reasonName", cmbRiskProfileReason.getSelectedItem().getLabel());
		    	} else {
			    	arg.put("reasonId", null);
			    	arg.put("reasonName", "");
		    	}
		    	
		    	if(txtReason.getValue() != null) {
		    		arg.put("reasonOthers", txtReason.getValue());
		    	} else {
		    		arg.put("reasonOthers", "");
		    	}
	    	} else {
		    	arg.put("reasonId", null);
		    	arg.put("reasonName", "");
		    	arg.put("reasonOthers", "");
	    	}
	    } else {
	    	arg.put("reasonId", null);
	    	arg.put("reasonName", "");
	    	arg.put("reasonOthers", "");
	    }
	    
	    // The labels are sent as formatted text, beside the unformatted save values from the last
	    // estimate.
	    arg.put("estimatedAmount", lblEstimatedAmount.getValue());
	    arg.put("minimumSubscription", lblMinimumSubscriptionAmount.getValue());
	    
	    arg.put("feeAmountForValidate", feeAmountForValidate);
	    arg.put("estimatedAmountForSave", estimatedAmountForSave);
	    arg.put("minimumSwitchingAmountForSave", minimumSwitchingAmountForSave);
	    
	    // for promo code
		String lblPromoCode = "";
		UUID lblPromoCodeId=null;
		// When ComponentValidation reports a selection, the item's label and UUID value are sent;
		// otherwise an empty code and a null id.
		if (ComponentValidation.isSelected(cmbPromoCode)) {
			lblPromoCode = cmbPromoCode.getSelectedItem().getLabel();
			lblPromoCodeId = (UUID)(cmbPromoCode.getSelectedItem().getValue());
		}
		arg.put("promoCodeId", lblPromoCodeId);
		arg.put("promoCode", lblPromoCode);
		
	    
	    //end of group product information detail 2
	    //end of outcome parameter
		
		return arg;
	}
	
	/**
	 * Checks a newly picked settlement date against the switch-in product: a date before its issue
	 * date, or after its maturity date when the offer period flag is -1, opens a yes/no box. Yes
	 * keeps the date and clears the switch-in product and name; No restores oldStlDate. Without a
	 * switch-in product, or when no check fails, the date is just remembered.
	 */
	public void onChange$dtbSettlementDate(){
		if(selectedProduct2 !=null){
			short offeringFlag = selectedProduct2.getOfferPeriodFlag();
			Date issueDate = selectedProduct2.getIssueDate();
			//check if settlement date >= issue date
			if(issueDate.compareTo(dtbSettlementDate.getValue()) > 0){
				try {
					Messagebox.show(CommonFns
							.getLabel(
									"msg.ut.switching.create.stldate.popup.issuedate",
									new Object[] { selectedProduct2.getProductName() }),
							CommonFns.getLabel("common.confirm"), Messagebox.YES | Messagebox.NO, "z-msgbox z-msgbox-question",
							new SerializableEventListener() {
								private static final long serialVersionUID = -2715980593156110381L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									// The answer arrives in this listener as the event data.
									int data = ((Integer) event.getData())
											.intValue();
		
									switch (data) {
									case Messagebox.YES:
										oldStlDate = dtbSettlementDate.getValue();
										// Only the product object and name are cleared;
										// selectedProductId2 and the switch-in labels keep their
										// values.
										selectedProduct2 = null;
										txtProductName2.setValue("");
		
										break;
									case Messagebox.NO:
										dtbSettlementDate.setValue(oldStlDate);
		
										break;
									}
								}
							});
				} catch (InterruptedException e1) {
					logger.error(e1.getMessage(), e1);
				}
			}
			//check if settlement date <= maturity date
			else if(offeringFlag == (short)-1){
				// The maturity check runs only for products whose offer period flag is -1 and
				// whose issue date is not after the chosen date.
				Date maturityDate = selectedProduct2.getMaturityDate();
				if(maturityDate.compareTo(dtbSettlementDate.getValue()) < 0){
					try {
						Messagebox.show(CommonFns
								.getLabel(
										"msg.ut.switching.create.stldate.popup.maturitydate",
										new Object[] { selectedProduct2.getProductName() }),
								CommonFns.getLabel("common.confirm"), Messagebox.YES | Messagebox.NO, "z-msgbox z-msgbox-question",
								new SerializableEventListener() {
									private static final long serialVersionUID = -4233677152691020929L;

									@Override
									public void onEvent(Event event)
											throws Exception {
										int data = ((Integer) event.getData())
												.intValue();
			
										switch (data) {
										case Messagebox.YES:
											oldStlDate = dtbSettlementDate.getValue();
											selectedProduct2 = null;
											txtProductName2.setValue("");
			
											break;
										case Messagebox.NO:
											dtbSettlementDate.setValue(oldStlDate);
			
											break;
										}
									}
								});
					} catch (InterruptedException e1) {
						logger.error(e1.getMessage(), e1);
					}
				}
			}
			else{
				// A date that passes the checks becomes the value a later No answer restores.
				oldStlDate = dtbSettlementDate.getValue();
			}
		}else{
			oldStlDate = dtbSettlementDate.getValue();
		}

		
	}
	
	/**
	 * Event-bound variant: refreshes promo codes when units are the active basis and the box holds
	 * a value, then recomputes the estimate through the no-argument handler.
	 */
	public void onChange$txtSwitchingByUnit(Event e) throws DraritorException{
		if(rgrSwitchingBy.getSelectedIndex() == 0 && txtSwitchingByUnit.getValue() != null){
			getPromoCode(productIdFrom, null);
		}
		onChange$txtSwitchingByUnit();
	}
	
	/**
	 * Same as the unit variant, for the amount box and basis index 1.
	 */
	public void onChange$txtSwitchingByAmount(Event e) throws DraritorException{
		if(rgrSwitchingBy.getSelectedIndex() == 1 && txtSwitchingByAmount.getValue() != null){
			getPromoCode(productIdFrom, null);
		}
		onChange$txtSwitchingByAmount();
	}
	
	/**
	 * Only stores the date; fee tiers, available units and NAV are not reloaded until
	 * switchingOut, refreshNAV or populateFeeTier runs.
	 */
	public void setTransactionDate(Date date){
		this.transactionDate = date;
	}
	
	/**
	 * Reloads the grid model for the selected switch-out product at transactionDate, keeping the
	 * existing renderer. The list is local, so the listFeeTier field read by getArg keeps its
	 * earlier content; errors are only logged.
	 */
	public void populateFeeTier(){
		try{
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine"); 
			List<FeeTier> listFeeTier = transactionEngine.getFeeRateByProduct(selectedProductId, FeeType.SWITCH.getCode(), transactionDate);
			modelList = new ListModelList(listFeeTier);
			gridSwitchingFee.setModel(modelList);
		}catch(DraritorException ex){
			logger.error(ex.getMessage(), ex);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	
	}

	/**
	 * Choosing OTHERS enables the free text and marks it mandatory; any other reason disables and
	 * clears it.
	 */
	public void onSelect$cmbRiskProfileReason()  {
		if(cmbRiskProfileReason.getSelectedIndex() != -1) {
			if(cmbRiskProfileReason.getSelectedItem().getLabel().equalsIgnoreCase("OTHERS")) {
				txtReason.setDisabled(false);
				reasonOthersMandatory.setVisible(true);
			} else {
				txtReason.setDisabled(true);
				txtReason.setValue(null);
			}
		}
	}
	
	/**
	 * Recomputes the estimate for the current switch-in and switch-out products, or blanks both
	 * labels when the box is empty.
	 */
	public void onChange$txtSwitchingByAmount() throws DraritorException{
		if(txtSwitchingByAmount.getValue() != null){ 
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			
			Product productIn = null;
			Product productOut = null;
			logger.info("product id to :"+selectedProductId2);
	    	productIn = transactionEngine.getProductById(selectedProductId2);
	    	if(selectedProduct != null){
	    		productOut = selectedProduct;
	    	}
			logger.info("isi product out " + productOut);
			logger.info("isi product in " + productIn);
			
			countSwitchingInOrderUnit(productIn,productOut);
		}else{
			lblEstimatedAmount.setValue("");
			lblMinimumSubscriptionAmount.setValue("");
		}
	}
	
	/**
	 * Same recompute as the amount handler, triggered by the unit box.
	 */
	public void onChange$txtSwitchingByUnit() throws DraritorException{
		if(txtSwitchingByUnit.getValue() != null){ 
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			
			Product productIn = null;
			Product productOut = null;
			logger.info("product id to :"+selectedProductId2);
	    	productIn = transactionEngine.getProductById(selectedProductId2);
	    	if(selectedProduct != null){
	    		productOut = selectedProduct;
	    	}
			logger.info("isi product out " + productOut);
			logger.info("isi product in " + productIn);
			
			countSwitchingInOrderUnit(productIn,productOut);
		}else{
			lblEstimatedAmount.setValue("");
			lblMinimumSubscriptionAmount.setValue("");
		}
	}
	
	/**
	 * Same recompute, triggered by the fee percentage box.
	 */
	public void onChange$txtFeeTypePercentage() throws DraritorException{
		if(txtFeeTypePercentage.getValue() != null){ 
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			
			Product productIn = null;
			Product productOut = null;
			logger.info("product id to :"+selectedProductId2);
	    	productIn = transactionEngine.getProductById(selectedProductId2);
	    	if(selectedProduct != null){
	    		productOut = selectedProduct;
	    	}
			logger.info("isi product out " + productOut);
			logger.info("isi product in " + productIn);
			
			countSwitchingInOrderUnit(productIn,productOut);
		}else{
			lblEstimatedAmount.setValue("");
			lblMinimumSubscriptionAmount.setValue("");
		}
	}
	
	/**
	 * Same recompute, triggered by the fee amount box.
	 */
	public void onChange$txtFeeTypeAmount() throws DraritorException{
		if(txtFeeTypeAmount.getValue() != null){ 
			TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			
			Product productIn = null;
			Product productOut = null;
			logger.info("product id to :"+selectedProductId2);
	    	productIn = transactionEngine.getProductById(selectedProductId2);
	    	if(selectedProduct != null){
	    		productOut = selectedProduct;
	    	}
			logger.info("isi product out " + productOut);
			logger.info("isi product in " + productIn);
			
			countSwitchingInOrderUnit(productIn,productOut);
		}else{
			lblEstimatedAmount.setValue("");
			lblMinimumSubscriptionAmount.setValue("");
		}
	}
	
	/**
	 * Recomputes after the switch-out product changes; the labels are blanked here only when
	 * neither product is available, and countSwitchingInOrderUnit blanks them when just one is
	 * missing.
	 */
	public void countFromSelectProductFrom() throws DraritorException{
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		
		Product productIn = null;
		Product productOut = null;
		logger.info("product id to :"+selectedProductId2);
    	productIn = transactionEngine.getProductById(selectedProductId2);
    	if(selectedProduct != null){
    		productOut = selectedProduct;
    	}
		logger.info("isi product out " + productOut);
		logger.info("isi product in " + productIn);
		
		if(productIn == null && productOut == null){
			lblEstimatedAmount.setValue("");
			lblMinimumSubscriptionAmount.setValue("");
		}else{
			countSwitchingInOrderUnit(productIn,productOut);
		}
	}
	
	/**
	 * Computes the order units, the estimated switch-in amount after fee and the applicable
	 * minimum, shows them with digit grouping and two decimals, and stores the unformatted values
	 * in the save fields. It needs both products; with either missing it only blanks the two
	 * labels.
	 */
	public void countSwitchingInOrderUnit(Product productIn, Product productOut) throws DraritorException{
		
		if((productIn != null) && (productOut != null)){
			TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext()
					.getBean("UTTransactionEngine");
			
			FundPriceEngine fundPriceEngine = (FundPriceEngine) ContextHelper.getApplicationContext()
					.getBean("FundPriceEngine");
			
			UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("UTReferenceLookupEngine");
			
			BigDecimal orderUnit= new BigDecimal(0);
			// The account id comes from the invAccountID window argument as a string and must
			// parse as a UUID.
			UUID invAccountIdCust = UUID.fromString(arg.get("invAccountID").toString());
			// Rounding and scales for the order units come from the switch-in product, except the
			// division by NAV, which uses the switch-out product's unit decimals.
			RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(productIn.getUnitRounding());
			int roundingAmount= FormatterUtil.getIntRoundingMode(productIn.getAmountRounding());
			int productscale1 = productIn.getUnitDecimal().shortValue();
			int productscale = productIn.getAmountDecimal().shortValue();
			
			BigDecimal switchingUnit = txtSwitchingByUnit.getValue();
			String formatUnit = FormatterUtil.getDecimalFormat(productIn.getUnitDecimal());
			NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
			
			// Switch all takes availableUnit; by unit rounds the entry to the switch-in unit
			// scale; by amount rounds up to the switch-in amount scale and divides by
			// NAVAsOfValue, so 1,000 at 1.25 gives 800.
			if(rgrSwitchingType.getSelectedIndex() == 0){
				orderUnit = availableUnit;
			}else if(rgrSwitchingBy.getSelectedIndex() == 0){				
				
				if(switchingUnit != null){
					orderUnit = txtSwitchingByUnit.getValue().setScale(productscale1, roundingModeUnit);
				}else{
					orderUnit = switchingUnit;
				}
			}else{
				orderUnit =txtSwitchingByAmount.getValue().setScale(productscale, RoundingMode.UP).divide(NAVAsOfValue, selectedProduct.getUnitDecimal().shortValue(), roundingAmount);
			}
			
			// Current holding of the account in the switch-in product; a positive holding selects
			// the top-up minimum below.
			BigDecimal currentUnit = trxEngine.getCurrentUnit(invAccountIdCust,productIn.getProductId());
			
			DecimalFormat formatAmount = new DecimalFormat("0.0000");

			// Bid NAV of the switch-out product at its last price date values the order units.
			FundPrice fundPriceProductOut =
					fundPriceEngine.getFundPriceByProductAndDate(productOut.getProductId(),
							productOut.getLastPriceDate());
			// Flagged switch-out fund codes take the switch-in product's fee tiers; other codes
			// use the switch-out product's tiers. Only the first tier's rate is used.
			boolean isSwitchInFeeChargeFund = utReferenceLookupEngine.isSwitchInFeeChargeFund(productOut.getProductCode());
			BigDecimal feeRate = new BigDecimal(0);
			BigDecimal feeAmount = new BigDecimal(0);
			BigDecimal estimatedAmount = new BigDecimal(0);
			List<FeeTier> switchingFee = new ArrayList<FeeTier>();
			if (isSwitchInFeeChargeFund){
				switchingFee = trxEngine.getFeeRateByProduct(productIn.getProductId(), FeeType.SWITCH.getCode(), transactionDate);
			} else {
				switchingFee = trxEngine.getFeeRateByProduct(productOut.getProductId(), FeeType.SWITCH.getCode(), transactionDate);
			}
			FeeTier feeTier = null;
			if (switchingFee.size()>0){
				feeTier = switchingFee.get(0);
			}

			// Estimate is units × bid NAV in double, rounded to four decimals: 800 units at 1.2345
			// give 987.6000. Missing or non-positive units leave it at zero.
			if((orderUnit!= null) && (orderUnit.compareTo(new BigDecimal(0))>0)){
				estimatedAmount = new BigDecimal(formatAmount.format(orderUnit.doubleValue() * fundPriceProductOut.getBidNav().doubleValue()));
				logger.info("setelah itung estimasi:"+estimatedAmount);
			}
			if(rgrFeeType.getSelectedIndex() == 0){
				if (feeTier != null){
					feeRate = feeTier.getFeeRate();
					feeAmount = new BigDecimal(formatAmount.format(estimatedAmount.doubleValue() * feeRate.doubleValue()));
				}
			}else if(rgrFeeType.getSelectedIndex() == 1){
				// The percentage is rounded to at most two decimals and divided by 100: 1.5
				// becomes 0.015, so a 987.6 estimate carries a fee of 14.8140.
				DecimalFormat df = new DecimalFormat("#.##");
				feeRate = new BigDecimal(df.format(txtFeeTypePercentage.getValue())).divide(new BigDecimal("100"));
				feeAmount = new BigDecimal(formatAmount.format(estimatedAmount.doubleValue() * feeRate.doubleValue()));
			} else {
				// An amount fee is used as entered, reformatted to four decimals.
				feeAmount = new BigDecimal(formatAmount.format(txtFeeTypeAmount.getValue()));
			}
			
			// Minimums are shown through %,.2f, e.g. 5000 as 5,000.00; the digit grouping follows
			// the default locale.
			String minSubscriptionAmountAfterFormat = String.format("%,.2f", Double.valueOf(formatAmount.format(productIn.getMinSubscriptionAmount()
					.doubleValue())));
			String minTopupAmountAfterFormat = String.format("%,.2f", Double.valueOf(formatAmount.format(productIn.getMinSubscriptionTopup()
					.doubleValue())));
			
			// Minimum switching applies only when the switch-in product allows it; the top-up
			// minimum is used when the current holding is positive, otherwise the subscription
			// minimum.
			if(productIn.getAllowMinimumSwitchingIn().shortValue() == BooleanStatus.Yes.getCode()) {
				if (currentUnit != null){
					if(currentUnit.compareTo(new BigDecimal(0))>0){
						lblMinimumSubscriptionAmount.setValue(minTopupAmountAfterFormat);
						minimumSwitchingAmountForSave = productIn.getMinSubscriptionTopup();
					}else{
						lblMinimumSubscriptionAmount.setValue(minSubscriptionAmountAfterFormat);
						minimumSwitchingAmountForSave = productIn.getMinSubscriptionAmount();
					}
				}
				else {
					lblMinimumSubscriptionAmount.setValue(minSubscriptionAmountAfterFormat);
					minimumSwitchingAmountForSave = productIn.getMinSubscriptionAmount();
				}
				
				if((orderUnit!= null) && (orderUnit.compareTo(new BigDecimal(0))>0)){
					// The estimate after fee, 987.6 − 14.814 = 972.786, is shown as 972.79 and
					// stored unrounded.
					String estimatedAmountAfterFormat = String.format("%,.2f", Double.valueOf(formatAmount.format(estimatedAmount.doubleValue() - feeAmount.doubleValue())));
					
					lblEstimatedAmount.setValue(estimatedAmountAfterFormat);
					estimatedAmountForSave = estimatedAmount.subtract(feeAmount);
				}
			} else {
				// Without minimum switching in, both labels are blanked and both save values reset
				// to zero.
				lblMinimumSubscriptionAmount.setValue("");
				lblEstimatedAmount.setValue("");
				minimumSwitchingAmountForSave = new BigDecimal(0);
				estimatedAmountForSave = new BigDecimal(0);
			}
			// The fee is kept for getArg whenever both products exist, whichever branch ran.
			feeAmountForValidate = feeAmount;
			
		}else{
			lblEstimatedAmount.setValue("");
			lblMinimumSubscriptionAmount.setValue("");
		}
	}
	
	/**
	 * Rebuilds the promo code combo for the given product: computes the transaction value from the
	 * switching choice and the holding days at the price date, then searches codes for the
	 * switching transaction type. A code already selected keeps its selection by label, and
	 * selectedPromoCodeId preselects a code by id.
	 */
	private void getPromoCode(UUID productId,UUID selectedPromoCodeId) throws DraritorException {
		PromoCodeEngine promoCodeEngine = (PromoCodeEngine) ContextHelper
				.getApplicationContext().getBean("promoCodeEngine");
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine");
		
		Short switchTrxType = TransactionTypePromoCode.SWC.getCode();

		// Falls back to the current time when switchingOut has not yet set the dates.
		Date todayDate = (trxDate != null) ? trxDate : new Date();
		Date priceDate = (NAVDate != null) ? NAVDate : new Date();
		Integer holdingDays = transactionEngine.getHoldingDays((UUID) arg.get("customerID"), productId, priceDate);
		BigDecimal trxValue = new BigDecimal(0);
		
		// Value by switching type: all is availableUnit × NAVAsOfValue, by unit is units ×
		// NAVAsOfValue, by amount is the entered amount; with no NAV loaded it stays zero.
		// Example: 500 units at 2.00 give 1,000.
		if (NAVAsOfValue!=null){
			if (rgrSwitchingType.getSelectedIndex() == 0){
				trxValue = availableUnit.multiply(NAVAsOfValue);
			} else if(rgrSwitchingBy.getSelectedIndex() == 0){
			    trxValue = txtSwitchingByUnit.getValue().multiply(NAVAsOfValue);
			} else {
				trxValue = txtSwitchingByAmount.getValue();
			}

		}
		String selectedPromoCode = "";
		if (trxValue!=null){
			List<PromoCode> listPromoCode = promoCodeEngine.searchPromoCodeTrx(switchTrxType, todayDate, productId,
					(UUID) arg.get("customerID"), UUID.fromString(arg.get("invAccountID").toString()), trxValue, holdingDays);
			// The previous label is captured before the items are cleared, so the selection
			// survives the rebuild when the same code is returned again.
			selectedPromoCode = CommonFns.getLabel("lbl.common.pleaseselect");
			if (ComponentValidation.isSelected(cmbPromoCode)) {
				selectedPromoCode = cmbPromoCode.getSelectedItem().getLabel();
			}
			cmbPromoCode.getItems().clear();
			// The placeholder carries the value "0", the same as the product combo placeholder.
			Listitem pleaseSelect = new Listitem();
			pleaseSelect.setValue("0");
			pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
			pleaseSelect.setParent(cmbPromoCode);
			
			for (PromoCode promoCode : listPromoCode) {
				Listitem listitem = new Listitem();
				listitem.setValue(promoCode.getPromoCodeId());
				listitem.setLabel(promoCode.getPromoCode());
				if(selectedPromoCodeId!=null && selectedPromoCodeId.equals(promoCode.getPromoCodeId())){
					listitem.setSelected(true);
				}
				// Skipped when the captured label is the placeholder, so the placeholder text is
				// never matched against a code.
				if (!CommonFns.getLabel("lbl.common.pleaseselect").equals(selectedPromoCode)){
					if (promoCode.getPromoCode().equals(selectedPromoCode)){
						listitem.setSelected(true);
					}
				}
				listitem.setParent(cmbPromoCode);
			}
		
		}
	}
	
	/**
	 * Checks a hand-entered fee percentage: it must be present, lie in 0 to 100 and not exceed the
	 * special limit. For a PERCENTAGE calculation type the limit is feeRate; for an AMOUNT type
	 * the special amount is turned into a percentage of the transaction amount. Each failure
	 * writes its own message into errFeeTypePercentageValue, so the last one written is shown.
	 */
	private boolean checkByPercentage (BigDecimal feeRate, BigDecimal amount, Short calculationType) throws DraritorException{
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine"); 
		boolean flag = true;
			if (txtFeeTypePercentage.getValue()==null){
				flag = false;
				errFeeTypePercentageValue.setValue(
                		CommonFns.getLabel("lbl.ut.product.transaction.fee.percentage"));
				errFeeTypePercentageValue.setVisible(true);
			} else {
				if (txtFeeTypePercentage.getValue().compareTo(BigDecimal.ZERO) == -1
						|| txtFeeTypePercentage.getValue().compareTo(ONE_HUNDREDS) == 1) {
					errFeeTypePercentageValue.setValue(CommonFns
	                        .getLabel("msg.ut.redemption.percentagevalue"));
					errFeeTypePercentageValue.setVisible(true);
					flag = false;
				}
				if (feeRate!=null && calculationType.equals(FeeCalculationType.PERCENTAGE.getCode())){
					if (txtFeeTypePercentage.getValue().compareTo(feeRate)>0){
						String value = feeRate.toString();
						errFeeTypePercentageValue.setValue(CommonFns
		                        .getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[]{value}));
						errFeeTypePercentageValue.setVisible(true);
						flag = false;
					}
				} else {
		   			// For types other than PERCENTAGE the special amount is fetched, and only an
		   			// AMOUNT type turns it into a ceiling; other types add none.
		   			BigDecimal feeAmount = transactionEngine.selectFeeAmountForSwiSpecialByProductId(amount, selectedProductId);
		   			if (feeAmount!=null && calculationType.equals(FeeCalculationType.AMOUNT.getCode())){
		   				// Example: a special amount of 25,000 on 1,000,000 allows at most 2.50
		   				// percent, so an entry of 3 fails.
		   				BigDecimal valueCheck = specialFeeConverter(feeAmount, amount, false);
		   				if (txtFeeTypePercentage.getValue().compareTo(valueCheck)>0){
		   					flag = false;
		   					String value = valueCheck.toString();
		   					errFeeTypePercentageValue.setValue(CommonFns
			                        .getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[]{value}));
							errFeeTypePercentageValue.setVisible(true);
		   				}
		   			}
				}
			}
			
		return flag;
	}
	
	
	/**
	 * Counterpart of checkByPercentage for a fee amount: it must be present, lie in 0 to
	 * amountValue and not exceed the special amount, or for a PERCENTAGE type the special rate
	 * applied to amountValue.
	 */
	private boolean checkByAmount (BigDecimal feeAmount, BigDecimal amountValue, Short calculationType) throws DraritorException{
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext()
				.getBean("UTTransactionEngine"); 
		boolean flag = true;
		
			// Sets the empty-field message text before the empty check may show the label.
			errFeeTypeAmountEmpty.setValue(
            		CommonFns.getLabel("lbl.ut.product.transaction.fee.amount"));
			if (ComponentValidation.isEmptyDecimalbox(txtFeeTypeAmount, errFeeTypeAmountEmpty)) {
				flag = false;
			} else {
				if (txtFeeTypeAmount.getValue().compareTo(BigDecimal.ZERO) == -1
						|| txtFeeTypeAmount.getValue().compareTo(amountValue) == 1) {
					errFeeTypeAmountValue.setValue(CommonFns
	                        .getLabel("msg.ut.redemption.amountvalue"));
					errFeeTypeAmountValue.setVisible(true);
					flag = false;
				}
				if (feeAmount!=null && calculationType.equals(FeeCalculationType.AMOUNT.getCode())){
					if (txtFeeTypeAmount.getValue().compareTo(feeAmount)>0){
						String value = feeAmount.toString();
						errFeeTypeAmountValue.setValue(CommonFns
		                        .getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[]{value}));
						errFeeTypeAmountValue.setVisible(true);
						flag = false;
					}
				} else {
					// For types other than AMOUNT the special rate is fetched, and only a
					// PERCENTAGE type turns it into a ceiling.
					BigDecimal feeRate = transactionEngine.selectFeeRateForSwiPerByProductId(amountValue, selectedProductId);
					if (feeRate!=null && calculationType.equals(FeeCalculationType.PERCENTAGE.getCode())){
						// Example: a special rate of 2 on 1,000,000 allows at most 20,000.00.
						BigDecimal valueCheck = specialFeeConverter(feeRate, amountValue, true);
						if (txtFeeTypeAmount.getValue().compareTo(valueCheck)>0){
							flag = false;
		   					String value = valueCheck.toString();
		   					errFeeTypeAmountValue.setValue(CommonFns
			                        .getLabel("lbl.ut.product.transaction.fee.amount.mismatch", new Object[]{value}));
							errFeeTypeAmountValue.setVisible(true);
						}
					}
				}
				
			}

			
		return flag;
	}
	/**
	 * Converts a special fee with the switch-out product's amount rounding and the productDecimal
	 * scale: with true the percentage is applied to amount, with false the fee amount becomes a
	 * percentage of amount. Any exception is logged and zero is returned.
	 */
	private BigDecimal specialFeeConverter(BigDecimal feeRate, BigDecimal amount, boolean calculationType){
		BigDecimal result = BigDecimal.ZERO;
		try{
			ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext()
					.getBean("utProductEngine"); 
				// Rounding comes from the product loaded by selectedProductId, the switch-out
				// side.
				Product product = productEngine.loadProductDetail(selectedProductId);
				if (calculationType){
					// Percent to amount: 2 / 100 = 0.02, times 1,000,000 gives 20,000, scaled to
					// 20000.00.
					result = feeRate.divide(ONE_HUNDREDS);
					result = result.multiply(amount).setScale(productDecimal, Rounding.roundingFrom(product.getAmountRounding().shortValue()).getRoundingMode()); 

				} else {
					// This turns an amount into a percentage. The fee is multiplied by 100 before
					// the division, so the percentage itself keeps productDecimal places. Example:
					// 25,000 / 1,000,000 gives 2.50. A zero amount makes the division throw, and
					// the catch then returns zero.
					result = feeRate.multiply(ONE_HUNDREDS);
					result = result.divide(amount,productDecimal,Rounding.roundingFrom(product.getAmountRounding().shortValue()).getRoundingMode());
				}			
			return result;
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
		return result;
	}
}
