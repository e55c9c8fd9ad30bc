/*
 * Backs a ZK window for editing a tiered fee structure, with four tier categories (custodian,
 * buying, selling and withholding tax) and one coupon rate. On compose, the incoming tiers are
 * split by fee type. The last tier of each category goes into footer fields as the open-ended top
 * tier, and the remaining bounded tiers are bound to grids whose row renderers build input boxes
 * with index-numbered ids. Change listeners write edits straight into the FeeTier objects, and the
 * hold methods recompute each category's highest upper bound for its footer. On OK, doValidate
 * reads the boxes back by those ids, the setup methods sort and chain the tiers and append a
 * rebuilt top tier, and the result goes either to a confirmation page (template mode) or back to
 * the calling screen. Rates are shown as percentages and stored as fractions.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.FeeType;
import draritor.avantrade.fi.model.domain.FeeStructure;
import draritor.avantrade.fi.model.domain.FeeTier;
import draritor.avantrade.fi.model.util.FeeTierSortUtil;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.InputEvent;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FIProductFeeStructurePopupComposer extends CommonComposer {

	private static final long serialVersionUID = 5671401884669060282L;
	private static final Logger log = LogManager.getLogger(FIProductFeeStructurePopupComposer.class);

	/**
	 * Search window that hosts this popup in template mode; set only there, and used by cancel to
	 * return to its search window.
	 */
	private AbstractMainWindowSearch parent;
	private Window winFiProductFeeStructurePopup;
	private Textbox txtFeeStructureName;
	private DateboxRefined dtbEffectiveDate;
	private Grid grdCustodianFee;
	private Textbox txtFooterLastTierCustodianAmount;
	private Decimalbox txtFooterLastTierCustodianRate;
	private Grid grdBuyingFee;
	private Textbox txtFooterLastTierBuyingAmount;
	private Decimalbox txtFooterLastTierBuyingRate;
	private Grid grdSellingFee;
	private Textbox txtFooterLastTierSellingAmount;
	private Decimalbox txtFooterLastTierSellingRate;
	private Grid grdWithHoldingTax;
	private Textbox txtFooterLastTierWithHoldingTaxAmount;
	private Decimalbox txtFooterLastTierWithHoldingTaxRate;
	private Decimalbox txtFeeStructureCoupon;
	
	/**
	 * Message labels shared by all four grids and the footers, so one visible label can stand for
	 * errors in several categories at once.
	 */
	private Label errFeeStructureNameEmpty;
	private Label errEffectiveDateEmpty;
	private Label errFeeAmountEmpty;
	private Label errFeeRateEmpty;
	private Label errFeeRateAmountEmpty;
	private Label errFeeCouponEmpty;
	
	/**
	 * Models behind the four grids. They hold only the bounded tiers; each category's top tier
	 * lives in the footer fields and is rebuilt by the setup methods on OK.
	 */
	private ListModelList custodianFeeModelList;
	private ListModelList buyingFeeModelList;
	private ListModelList sellingFeeModelList;
	private ListModelList holdingTaxFeeModelList;

	/**
	 * Running counters the row renderers use to suffix component ids. A counter must be reset to 0
	 * before a grid is re-rendered, so that rows get ids 0..n-1 matching model positions, which
	 * doValidate and the radio handlers rely on.
	 */
	private int indexCustodian;
	private int indexBuying;
	private int indexSelling;
	private int indexHoldingTax;
	
	/**
	 * Highest upper bound currently entered per category. The hold methods recompute it and the
	 * setup methods use it as both bounds of the generated top tier.
	 */
	private BigDecimal maxCustodian;
	private BigDecimal maxBuying;
	private BigDecimal maxSelling;
	private BigDecimal maxHolding;

	/**
	 * Single coupon tier carried through from the loaded structure, or created in doAfterCompose
	 * when none exists; its rate is refreshed from txtFeeStructureCoupon on OK.
	 */
	private FeeTier couponFeeTier;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	
	/**
	 * Shared across all instances; the pattern comes from a resource key and formats bound amounts
	 * and flat fee amounts.
	 */
	private static final NumberFormat nomFormat = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
	/**
	 * Converts between stored fraction and displayed percent, e.g. a stored rate of 0.025
	 * multiplied gives 2.5, and 2.5 divided gives back 0.025.
	 */
	private static final BigDecimal multiplicand = BigDecimal.valueOf(100);
	private static final String FOUR_PLACE_DEC_FORMAT_PROPERTIES = "format.decimal.coupon";
	/**
	 * Used only in getArgs, to format the footer rates and the coupon for the confirmation page.
	 */
	private static final NumberFormat rateFormat = new DecimalFormat(ResourceHelper.getFiResource(FOUR_PLACE_DEC_FORMAT_PROPERTIES));
	
	private static String RED_COLOR = "color:red";
	
	/**
	 * Text shown in each row's error label when that row's upper bound is greater than the next
	 * row's.
	 */
	private String errorLabelProperties = CommonFns.getLabel("msg.fi.product.productinformation.notgreatervalue");
	
	/**
	 * Upper limit for bound and fee amounts: twenty nines before the decimal point and ten after.
	 */
	private static final BigDecimal MAX_AMOUNT_UNIT = new BigDecimal("99999999999999999999.9999999999");
	/**
	 * Upper limit for rates, which are entered as percentages.
	 */
	private static final BigDecimal MAX_PERCEN_UNIT = new BigDecimal("100");
	
	private Label errNegativeValue;
	private Label errMaxAmount;

	/**
	 * True when the caller passed isTemplate as Boolean.TRUE. It switches OK and Cancel to page
	 * navigation and skips the effective-date check.
	 */
	private boolean isTemplate;
	private Row rowEffectiveDate;
	
	/**
	 * Calculation-type choice per category. Index 0 means percentage and any other index means
	 * flat amount throughout this class.
	 */
	private Radiogroup rgrCustodianFeeType;
	private Radiogroup rgrBuyingFeeType;
	private Radiogroup rgrSellingFeeType;
	private Radiogroup rgrWithHoldingTaxType;

	/**
	 * Footer boxes for the top tier's flat fee amount, enabled only when the category's radio
	 * group is on amount.
	 */
	private Decimalbox txtFooterLastTierCustodianRateAmount;
	private Decimalbox txtFooterLastTierBuyingRateAmount;
	private Decimalbox txtFooterLastTierSellingRateAmount;
	private Decimalbox txtFooterLastTierWithHoldingTaxRateAmount;
	/**
	 * Code box that onChanging$txtFeeStructureName keeps in step with the name while the user
	 * types.
	 */
	private Textbox txtFeeStructureCode;
	private Label errFeeStructureCodeEmpty;

	/**
	 * Reads isTemplate and feeStructure from arg, builds the radio groups, loads existing tiers
	 * into footers and grids, and creates a default coupon tier when needed. The radio groups must
	 * be populated before setCalculationType runs, because it selects radios by index.
	 */
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		txtFeeStructureCoupon.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
		
		List<FeeTier> custFeetier = new ArrayList<FeeTier>();
		List<FeeTier> buyFeetier = new ArrayList<FeeTier>();
		List<FeeTier> sellFeetier = new ArrayList<FeeTier>();
		List<FeeTier> holdFeetier = new ArrayList<FeeTier>();
		dtbEffectiveDate.setFormat(DATE_FORMAT_PROPERTIES);

		/*set isTemplate flag*/
		isTemplate = false;
		// Any value other than Boolean.TRUE, including absence, leaves template mode off; a
		// non-Boolean value would fail the cast.
		Object obj = arg.get("isTemplate");
		if (obj != null && ((Boolean)obj).equals(Boolean.TRUE)) {
			isTemplate = true;
			// In template mode the window's parent is expected to be an AbstractMainWindowSearch,
			// which is told about this window and used later by cancel. The effective date row is
			// hidden, matching doValidate skipping that check.
			parent = (AbstractMainWindowSearch) winFiProductFeeStructurePopup.getParent();
			parent.setWinEdit(winFiProductFeeStructurePopup);
			rowEffectiveDate.setVisible(false);
		} else {
			// Outside template mode the composed component itself is the window, titled and sized
			// here.
			winFiProductFeeStructurePopup = (Window) comp;
			winFiProductFeeStructurePopup.setTitle(CommonFns.getLabel("lbl.feeandtax.add.title"));
			winFiProductFeeStructurePopup.setWidth("50%");
		}
		
		// Adds one radio per FeeCalculationType to the group. Only the percentage radio is visible
		// and selected; the others stay hidden but are still present, so setCalculationType can
		// select them by index when a loaded tier uses another type.
		for (final FeeCalculationType type : FeeCalculationType.values()) {
			final Radio rdo = new Radio();
			rdo.setValue(Short.toString(type.getCode()));
			rdo.setLabel(CommonFns.getLabel(type.getValue()));
			rdo.setParent(rgrCustodianFeeType);
			if (type.getCode() == FeeCalculationType.PERCENTAGE.getCode()) {
				rdo.setSelected(true);
			} else {
				rdo.setVisible(false);
			}
		}
		
		// Same radio setup for the buying group.
		for (final FeeCalculationType type : FeeCalculationType.values()) {
			final Radio rdo = new Radio();
			rdo.setValue(Short.toString(type.getCode()));
			rdo.setLabel(CommonFns.getLabel(type.getValue()));
			rdo.setParent(rgrBuyingFeeType);
			if (type.getCode() == FeeCalculationType.PERCENTAGE.getCode()) {
				rdo.setSelected(true);
			} else {
				rdo.setVisible(false);
			}
		}
		
		// Same radio setup for the selling group.
		for (final FeeCalculationType type : FeeCalculationType.values()) {
			final Radio rdo = new Radio();
			rdo.setValue(Short.toString(type.getCode()));
			rdo.setLabel(CommonFns.getLabel(type.getValue()));
			rdo.setParent(rgrSellingFeeType);
			if (type.getCode() == FeeCalculationType.PERCENTAGE.getCode()) {
				rdo.setSelected(true);
			} else {
				rdo.setVisible(false);
			}
		}
		
		// Same radio setup for the withholding-tax group.
		for (final FeeCalculationType type : FeeCalculationType.values()) {
			final Radio rdo = new Radio();
			rdo.setValue(Short.toString(type.getCode()));
			rdo.setLabel(CommonFns.getLabel(type.getValue()));
			rdo.setParent(rgrWithHoldingTaxType);
			if (type.getCode() == FeeCalculationType.PERCENTAGE.getCode()) {
				rdo.setSelected(true);
			} else {
				rdo.setVisible(false);
			}
		}
		
		// A non-null feeStructure means an existing structure is being edited. Its tiers are
		// bucketed by fee type in their list order, and each bucket's calculation type is applied
		// to its radio group and footer boxes, so the last tier of a type decides the mode.
		final FeeStructure feeStructure = (FeeStructure)arg.get("feeStructure");
		if(feeStructure != null){
			//if edited fee structure
			txtFeeStructureCode.setValue(feeStructure.getFeeStructureName());
			txtFeeStructureName.setValue(feeStructure.getFeeStructureName());
			dtbEffectiveDate.setValue(feeStructure.getEffectiveDate());
			
			final List<FeeTier> feeTiers = feeStructure.getFeeTiers();
			for (Iterator<FeeTier> iterator = feeTiers.iterator(); iterator.hasNext();) {
				final FeeTier feeTier = iterator.next();
				// Tiers of any fee type not matched below are dropped from the popup and will not
				// appear in the saved list.
				if (feeTier.getFeeType().equals(FeeType.CUST_FEE.getCode())) {
						setCalculationType(feeTier.getCalculationType(), rgrCustodianFeeType, txtFooterLastTierCustodianRate, txtFooterLastTierCustodianRateAmount);
						custFeetier.add(feeTier);
				} else if (feeTier.getFeeType().equals(FeeType.BUYING_FEE.getCode())) {
						setCalculationType(feeTier.getCalculationType(), rgrBuyingFeeType, txtFooterLastTierBuyingRate, txtFooterLastTierBuyingRateAmount);
						buyFeetier.add(feeTier);
				} else if (feeTier.getFeeType().equals(FeeType.SELLING_FEE.getCode())) {
						setCalculationType(feeTier.getCalculationType(), rgrSellingFeeType, txtFooterLastTierSellingRate, txtFooterLastTierSellingRateAmount);
						sellFeetier.add(feeTier);
				} else if (feeTier.getFeeType().equals(FeeType.CAP_GAIN.getCode())) {
						setCalculationType(feeTier.getCalculationType(), rgrWithHoldingTaxType, txtFooterLastTierWithHoldingTaxRate, txtFooterLastTierWithHoldingTaxRateAmount);
						holdFeetier.add(feeTier);
				} else if (feeTier.getFeeType().equals(FeeType.COUPON_FEE.getCode())) {
						couponFeeTier = feeTier;
						txtFeeStructureCoupon.setValue(couponFeeTier.getFeeRate().multiply(multiplicand));
				}
			}
			
			
		} else {
			//if add fee structure
			setCalculationType(FeeCalculationType.PERCENTAGE.getCode(), rgrCustodianFeeType, txtFooterLastTierCustodianRate, txtFooterLastTierCustodianRateAmount);
			// With no incoming structure, every category starts in percentage mode (custodian on
			// the line above as well), which enables the footer rate box and disables the footer
			// amount box.
			setCalculationType(FeeCalculationType.PERCENTAGE.getCode(), rgrBuyingFeeType, txtFooterLastTierBuyingRate, txtFooterLastTierBuyingRateAmount);
			setCalculationType(FeeCalculationType.PERCENTAGE.getCode(), rgrSellingFeeType, txtFooterLastTierSellingRate, txtFooterLastTierSellingRateAmount);
			setCalculationType(FeeCalculationType.PERCENTAGE.getCode(), rgrWithHoldingTaxType, txtFooterLastTierWithHoldingTaxRate, txtFooterLastTierWithHoldingTaxRateAmount);
		}
		
		// The last custodian tier in list order becomes the footer top tier: its upper bound is
		// shown as "> " plus the nominal format, its rate is converted to percent, and it seeds
		// maxCustodian. It is then removed so the grid shows only bounded tiers.
		if(custFeetier.size() != 0){
			FeeTier lastFeeTier = custFeetier.get(custFeetier.size() - 1);
			txtFooterLastTierCustodianAmount.setValue(" > " + nomFormat.format(lastFeeTier.getUpperBoundAmount()));
			txtFooterLastTierCustodianRate.setValue(lastFeeTier.getFeeRate().multiply(multiplicand));
			maxCustodian = lastFeeTier.getUpperBoundAmount();
			custFeetier.remove(lastFeeTier);
		} else {
			// With no custodian tiers the footer shows "> 0.00" with a zero rate, and the max
			// starts at zero.
			txtFooterLastTierCustodianAmount.setValue(" > 0.00");
			txtFooterLastTierCustodianRate.setValue(BigDecimal.ZERO);
			maxCustodian = BigDecimal.ZERO;
		}
		
		// Same top-tier extraction for buying; an empty list falls back to a zero max and zero
		// rate.
		if(buyFeetier.size() != 0){
			FeeTier lastFeeTier = buyFeetier.get(buyFeetier.size() - 1);
			txtFooterLastTierBuyingAmount.setValue(" > " + nomFormat.format(lastFeeTier.getUpperBoundAmount()));
			txtFooterLastTierBuyingRate.setValue(lastFeeTier.getFeeRate().multiply(multiplicand));
			maxBuying = lastFeeTier.getUpperBoundAmount();
			buyFeetier.remove(lastFeeTier);
		} else {
			maxBuying = BigDecimal.ZERO;
			txtFooterLastTierBuyingAmount.setValue(" > 0.00");
			txtFooterLastTierBuyingRate.setValue(BigDecimal.ZERO);
		}
		
		// Same top-tier extraction for selling.
		if(sellFeetier.size() != 0){
			FeeTier lastFeeTier = sellFeetier.get(sellFeetier.size() - 1);
			txtFooterLastTierSellingAmount.setValue(" > " + nomFormat.format(lastFeeTier.getUpperBoundAmount()));
			txtFooterLastTierSellingRate.setValue(lastFeeTier.getFeeRate().multiply(multiplicand));
			maxSelling = lastFeeTier.getUpperBoundAmount();
			sellFeetier.remove(lastFeeTier);
		} else {
			maxSelling = BigDecimal.ZERO;
			txtFooterLastTierSellingAmount.setValue(" > 0.00");
			txtFooterLastTierSellingRate.setValue(BigDecimal.ZERO);
		}
		
		// Same top-tier extraction for withholding tax.
		if(holdFeetier.size() != 0){
			FeeTier lastFeeTier = holdFeetier.get(holdFeetier.size() - 1);
			txtFooterLastTierWithHoldingTaxAmount.setValue(" > " + nomFormat.format(lastFeeTier.getUpperBoundAmount()));
			txtFooterLastTierWithHoldingTaxRate.setValue(lastFeeTier.getFeeRate().multiply(multiplicand));
			maxHolding = lastFeeTier.getUpperBoundAmount();
			holdFeetier.remove(lastFeeTier);
		} else {
			maxHolding = BigDecimal.ZERO;
			txtFooterLastTierWithHoldingTaxAmount.setValue(" > 0.00");
			txtFooterLastTierWithHoldingTaxRate.setValue(BigDecimal.ZERO);
		}
		
		// No coupon tier came in, so a fresh one is built as a single last tier with zero bounds,
		// sequence 1 and a new random id; its rate is filled from the coupon box on OK.
		if(couponFeeTier == null){
			couponFeeTier = new FeeTier();
			couponFeeTier.setFeeTierId(UUID.randomUUID());
			couponFeeTier.setFeeType(FeeType.COUPON_FEE.getCode());
			couponFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
			couponFeeTier.setSeq(1L);
			couponFeeTier.setLowerBoundAmount(BigDecimal.ZERO);
			couponFeeTier.setUpperBoundAmount(BigDecimal.ZERO);
			txtFeeStructureCoupon.setValue(BigDecimal.ZERO);
		}
		
		// Each renderer is installed before its model, and creating a renderer resets that
		// category's index counter to 0, so the first rendering numbers rows from 0.
		custodianFeeModelList = new ListModelList(custFeetier);
		grdCustodianFee.setRowRenderer(createGridCustodianFeeRowRenderer());
		grdCustodianFee.setModel(custodianFeeModelList);
		buyingFeeModelList = new ListModelList(buyFeetier);
		grdBuyingFee.setRowRenderer(createGridBuyingFeeRowRenderer());
		grdBuyingFee.setModel(buyingFeeModelList);
		sellingFeeModelList = new ListModelList(sellFeetier);
		grdSellingFee.setRowRenderer(createGridSellingFeeRowRenderer());
		grdSellingFee.setModel(sellingFeeModelList);
		holdingTaxFeeModelList = new ListModelList(holdFeetier);
		grdWithHoldingTax.setRowRenderer(createGridHoldingFeeRowRenderer());
		grdWithHoldingTax.setModel(holdingTaxFeeModelList);
		
        // Applies the percent display format to the four footer rate boxes after their values have
        // been set.
        initFormatField();
        
    }
	
	/**
	 * Puts one category into percentage mode (first radio, rate box enabled, amount box disabled)
	 * or amount mode (second radio, the reverse). Indexes 0 and 1 refer to radios in the order
	 * doAfterCompose created them from FeeCalculationType.values(). Any other code leaves the
	 * group and boxes unchanged.
	 */
	private void setCalculationType(final short code, Radiogroup rgr, Decimalbox footerRate, Decimalbox footerAmount) {
		if(code == FeeCalculationType.PERCENTAGE.getCode()){
			rgr.setSelectedIndex(0);
			footerRate.setDisabled(false);
			footerAmount.setDisabled(true);
		} else if(code == FeeCalculationType.AMOUNT.getCode()) {
			rgr.setSelectedIndex(1);
			footerRate.setDisabled(true);
			footerAmount.setDisabled(false);
		}
	}
	
	/**
	 * Switches every custodian row and the footer between rate and amount entry. Index 0 enables
	 * rates and disables amounts; any other index does the reverse.
	 */
	public void onClick$rgrCustodianFeeType(Event e) {
		boolean disableRate;
		boolean disableAmount;
		if (rgrCustodianFeeType.getSelectedIndex() == 0){
			disableRate = false;
			disableAmount = true;
		} else {
			disableRate = true;
			disableAmount = false;
		}
		
		// Row boxes are found by index-suffixed ids, so this relies on row i having been rendered
		// with id suffix i; a missing row returns null from getFellowIfAny and the setDisabled
		// call then fails.
		for (int i = 0; i < custodianFeeModelList.size(); i++) {
			FeeTier feeTier = (FeeTier) custodianFeeModelList.get(i);
			// The radio value is the calculation-type code as a string, set in doAfterCompose, so
			// it parses back into the short stored on each tier.
			feeTier.setCalculationType(Short.valueOf(rgrCustodianFeeType.getSelectedItem().getValue()));
			
			Decimalbox dcbRate = (Decimalbox)winFiProductFeeStructurePopup.getFellowIfAny("custFeeRate"+i);
			Decimalbox dcbAmount = (Decimalbox)winFiProductFeeStructurePopup.getFellowIfAny("custFeeTierAmount"+i);
			dcbRate.setDisabled(disableRate);
			dcbAmount.setDisabled(disableAmount);
		}
		
		// The footer boxes follow the same enable rule so the top tier matches the bounded tiers.
		txtFooterLastTierCustodianRate.setDisabled(disableRate);
		txtFooterLastTierCustodianRateAmount.setDisabled(disableAmount);
	}
	
	/**
	 * Buying counterpart of the custodian handler, using buyFeeRate and buyFeeTierAmount ids.
	 */
	public void onClick$rgrBuyingFeeType(Event e) {
		boolean disableRate;
		boolean disableAmount;
		if (rgrBuyingFeeType.getSelectedIndex() == 0){
			disableRate = false;
			disableAmount = true;
		} else {
			disableRate = true;
			disableAmount = false;
		}
		
		for (int i = 0; i < buyingFeeModelList.size(); i++) {
			FeeTier feeTier = (FeeTier) buyingFeeModelList.get(i);
			feeTier.setCalculationType(Short.valueOf(rgrBuyingFeeType.getSelectedItem().getValue()));
			
			Decimalbox dcbRate = (Decimalbox)winFiProductFeeStructurePopup.getFellowIfAny("buyFeeRate"+i);
			Decimalbox dcbAmount = (Decimalbox)winFiProductFeeStructurePopup.getFellowIfAny("buyFeeTierAmount"+i);
			dcbRate.setDisabled(disableRate);
			dcbAmount.setDisabled(disableAmount);
		}
		
		txtFooterLastTierBuyingRate.setDisabled(disableRate);
		txtFooterLastTierBuyingRateAmount.setDisabled(disableAmount);
	}
	
	/**
	 * Selling counterpart, using sellFeeRate and sellFeeTierAmount ids.
	 */
	public void onClick$rgrSellingFeeType(Event e) {
		boolean disableRate;
		boolean disableAmount;
		if (rgrSellingFeeType.getSelectedIndex() == 0){
			disableRate = false;
			disableAmount = true;
		} else {
			disableRate = true;
			disableAmount = false;
		}
		
		for (int i = 0; i < sellingFeeModelList.size(); i++) {
			FeeTier feeTier = (FeeTier) sellingFeeModelList.get(i);
			feeTier.setCalculationType(Short.valueOf(rgrSellingFeeType.getSelectedItem().getValue()));
			
			Decimalbox dcbRate = (Decimalbox)winFiProductFeeStructurePopup.getFellowIfAny("sellFeeRate"+i);
			Decimalbox dcbAmount = (Decimalbox)winFiProductFeeStructurePopup.getFellowIfAny("sellFeeTierAmount"+i);
			dcbRate.setDisabled(disableRate);
			dcbAmount.setDisabled(disableAmount);
		}
		
		txtFooterLastTierSellingRate.setDisabled(disableRate);
		txtFooterLastTierSellingRateAmount.setDisabled(disableAmount);
	}
	
	/**
	 * Withholding-tax counterpart, using holdingTaxRate and holdingTaxTierAmount ids.
	 */
	public void onClick$rgrWithHoldingTaxType(Event e) {
		boolean disableRate;
		boolean disableAmount;
		if (rgrWithHoldingTaxType.getSelectedIndex() == 0){
			disableRate = false;
			disableAmount = true;
		} else {
			disableRate = true;
			disableAmount = false;
		}
		
		for (int i = 0; i < holdingTaxFeeModelList.size(); i++) {
			FeeTier feeTier = (FeeTier) holdingTaxFeeModelList.get(i);
			feeTier.setCalculationType(Short.valueOf(rgrWithHoldingTaxType.getSelectedItem().getValue()));
			
			Decimalbox dcbRate = (Decimalbox)winFiProductFeeStructurePopup.getFellowIfAny("holdingTaxRate"+i);
			Decimalbox dcbAmount = (Decimalbox)winFiProductFeeStructurePopup.getFellowIfAny("holdingTaxTierAmount"+i);
			dcbRate.setDisabled(disableRate);
			dcbAmount.setDisabled(disableAmount);
		}
		
		txtFooterLastTierWithHoldingTaxRate.setDisabled(disableRate);
		txtFooterLastTierWithHoldingTaxRateAmount.setDisabled(disableAmount);
	}
	
	/**
	 * Copies the name into the code box on each keystroke; the InputEvent carries the text typed
	 * so far, before the name box commits its value.
	 */
	public void onChanging$txtFeeStructureName(InputEvent e) {
		final String feeStructure =  e.getValue().toString();
		txtFeeStructureCode.setText(feeStructure);
	}
	
	/**
	 * Only the footer rate boxes get the percent format here; row rate boxes get it in the
	 * renderers.
	 */
	private void initFormatField() {
        txtFooterLastTierCustodianRate.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierBuyingRate.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierSellingRate.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
        txtFooterLastTierWithHoldingTaxRate.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	}
	
	/**
	 * Resets the custodian counter, then returns a renderer that numbers each rendered row with
	 * the next counter value. The ids it assigns (custFeeAmount, custFeeRate, custFeeTierAmount,
	 * errCust_ plus index) are what doValidate, the radio handler and validateCustodianFee look
	 * up.
	 */
	protected SerializableRowRenderer createGridCustodianFeeRowRenderer() {
		indexCustodian = 0;
		log.debug("indexCustodian - createGridCustodianFeeRowRenderer : "+indexCustodian);
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1675920155623590570L;

			@Override
			public void render(Row row, Object data) throws Exception {
				log.debug("indexCustodian - render : "+indexCustodian);
				renderDataRow(row, (FeeTier) data);
			}

			// Builds one grid row of four cells for a bounded tier: upper bound, percent rate,
			// flat amount, and a cell with a delete link and an ordering error label. Every
			// listener closes over this row's FeeTier, so edits go straight into the model object.
			private void renderDataRow(Row row, final FeeTier custodianFeeTier) throws DraritorException {
				// Captures this row's index before incrementing, so ids and listeners keep the
				// value it had at render time, e.g. the third row rendered after a reset gets
				// suffix 2.
				final Integer ind = indexCustodian;
				indexCustodian++;
				
				final Decimalbox decimalbox = new Decimalbox();
				log.debug("indexCustodian : "+indexCustodian+", "+ind);
				decimalbox.setId("custFeeAmount"+ind);
				decimalbox.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox.setWidth("99%");
				decimalbox.setStyle("text-align:right");
				log.debug("custodian - upperboundamount : "+custodianFeeTier.getUpperBoundAmount());
				if(custodianFeeTier.getUpperBoundAmount() != null){
					decimalbox.setValue(custodianFeeTier.getUpperBoundAmount());
				}
				// On a new upper bound, the tier is updated first so the duplicate scan compares
				// against the new value. A bound equal to another row's is rejected by resetting
				// both box and tier to zero, e.g. rows 1000 and 5000 where the second is changed
				// to 1000 leave that row at 0. Clearing the box skips all of this, leaving the
				// tier's old bound in place.
				decimalbox.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = -2970976272822337206L;
					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if(eventName.equals("onChange")) {
							log.debug("custodian fee : "+decimalbox.getValue());
							if(decimalbox.getValue() != null){
								boolean flag = true;
								custodianFeeTier.setUpperBoundAmount(decimalbox.getValue());
								if(custodianFeeModelList.size()>0){
									// Scans the other tiers, skipping this one via equals and
									// ignoring tiers with no bound yet.
									for (Object object : custodianFeeModelList) {
										FeeTier feeTier = (FeeTier)object;
										if(!feeTier.equals(custodianFeeTier)){
											if(feeTier.getUpperBoundAmount() != null){
												if(feeTier.getUpperBoundAmount().compareTo(custodianFeeTier.getUpperBoundAmount()) == 0){
													flag = false;
													break;
												}
											}
										}
									}
								}
								log.debug("flag : "+flag);
								if(flag){
									
									// compareTo returning 1 means the new value exceeds the
									// current max, so the footer shows it at once;
									// holdCustodianFee below recomputes the footer from all rows
									// anyway.
									if(decimalbox.getValue().compareTo(maxCustodian) == 1){
										txtFooterLastTierCustodianAmount.setValue("> "+nomFormat.format(decimalbox.getValue()));
									}
								} else {
									decimalbox.setValue(BigDecimal.ZERO);
									custodianFeeTier.setUpperBoundAmount(BigDecimal.ZERO);
								}
								// The max and footer are recomputed before the ordering labels are
								// refreshed, so both reflect the value just accepted or reset.
								holdCustodianFee();
								validateCustodianFee();
							}
						}
					}
				});
				decimalbox.setParent(row);
				
				// Rate cell, shown as a percent. It is filled and enabled only for percentage
				// tiers; the tier's calculation type must be set, as the add handler and loaded
				// data do, or shortValue fails.
				final Decimalbox decimalbox2 = new Decimalbox();
				decimalbox2.setId("custFeeRate"+ind);
				decimalbox2.setWidth("99%");
				decimalbox2.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
				decimalbox2.setStyle("text-align:right");
				if(custodianFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
					if(custodianFeeTier.getFeeRate() != null){
						decimalbox2.setValue(custodianFeeTier.getFeeRate().multiply(multiplicand));
					}
					decimalbox2.setDisabled(false);
				} else {
					decimalbox2.setDisabled(true);
				}
				decimalbox2.setParent(row);
				// Stores the entered percent as a fraction; dividing by 100 always gives an exact
				// BigDecimal, so the unscaled divide cannot throw. A cleared box leaves the
				// previous rate on the tier.
				decimalbox2.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 700632734427572105L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (decimalbox2.getValue() != null) {
							custodianFeeTier.setFeeRate(decimalbox2.getValue().divide(multiplicand));
						}
					}
				});
				
				// Flat-amount cell, filled and enabled only when the tier uses the amount
				// calculation type.
				final Decimalbox decimalbox3 = new Decimalbox();
				decimalbox3.setId("custFeeTierAmount"+ind);
				decimalbox3.setWidth("99%");
				decimalbox3.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox3.setStyle("text-align: right");
				if(custodianFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
					if(custodianFeeTier.getFeeAmount() != null){
						decimalbox3.setValue(custodianFeeTier.getFeeAmount());
					}
					decimalbox3.setDisabled(false);
				} else {
					decimalbox3.setDisabled(true);
				}
				decimalbox3.setParent(row);
				// Unlike the rate listener, this copies the value even when the box is cleared, so
				// the tier's amount can become null.
				decimalbox3.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						custodianFeeTier.setFeeAmount(decimalbox3.getValue());
					}
				});
				
				final Div div = new Div();
				final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				// Removes this tier from the model and re-sets the model so the grid re-renders.
				// The counter is reset first so the remaining rows are renumbered from 0, then the
				// footer max is recomputed without the removed bound.
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 5073124860316276530L;
					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if(eventName.equals("onClick")) {
							indexCustodian=0;
							custodianFeeModelList.remove(custodianFeeTier);
							grdCustodianFee.setModel(custodianFeeModelList);
							holdCustodianFee();
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);
				// Each row's ordering label starts visible only if, at render time, this row's
				// bound already exceeds the next row's in the model.
				Label errLabel = new Label();
				errLabel.setId("errCust_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle(RED_COLOR);
				errLabel.setVisible(isVisibleCustodianFeeErrorLabel(ind));
				errLabel.setParent(div);
				div.setParent(row);
			}
		};
	}
	
	/**
	 * Buying counterpart of the custodian renderer, with ids buyFeeAmount, buyFeeRate,
	 * buyFeeTierAmount and errBuy_ plus the row index, and the same duplicate, footer and ordering
	 * handling.
	 */
	protected SerializableRowRenderer createGridBuyingFeeRowRenderer() {
		indexBuying = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5400874678252073325L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			// Captures the buying row index before advancing the counter, as the custodian
			// renderer does.
			private void renderDataRow(Row row, final FeeTier buyingFeeTier) throws DraritorException {
				final Integer ind = indexBuying;
				indexBuying++;
				
				final Decimalbox decimalbox = new Decimalbox();
				log.debug("indexBuying : "+indexBuying+", "+ind);
				decimalbox.setId("buyFeeAmount"+ind);
				decimalbox.setWidth("99%");
				decimalbox.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox.setStyle("text-align:right");
				log.debug("buying - upperboundamount : "+buyingFeeTier.getUpperBoundAmount());
				if(buyingFeeTier.getUpperBoundAmount() != null){
					decimalbox.setValue(buyingFeeTier.getUpperBoundAmount());
				}
				
				// A duplicate buying bound resets the row to zero; a larger one updates the
				// footer, then holdBuyingFee and validateBuyingFee refresh the max and the
				// ordering labels.
				decimalbox.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = -6418870062362616757L;
					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if(eventName.equals("onChange")) {
							if(decimalbox.getValue() != null){
								boolean flag = true;
								buyingFeeTier.setUpperBoundAmount(decimalbox.getValue());
								if(buyingFeeModelList.size()>0){
									for (Object object : buyingFeeModelList) {
										final FeeTier feeTier = (FeeTier)object;
										if(!feeTier.equals(buyingFeeTier)){
											if(feeTier.getUpperBoundAmount() != null){
												if(feeTier.getUpperBoundAmount().compareTo(buyingFeeTier.getUpperBoundAmount()) == 0){
													flag = false;
													break;
												}
											}
										}
									}
								}
								if(flag){
									
									if(decimalbox.getValue().compareTo(maxBuying) == 1){
										txtFooterLastTierBuyingAmount.setValue("> "+nomFormat.format(decimalbox.getValue()));
									}
								} else {
									decimalbox.setValue(BigDecimal.ZERO);
									buyingFeeTier.setUpperBoundAmount(BigDecimal.ZERO);
								}
								holdBuyingFee();
								validateBuyingFee();
							}
						}
					}
				});
				decimalbox.setParent(row);
				
				final Decimalbox decimalbox2 = new Decimalbox();
				decimalbox2.setId("buyFeeRate"+ind);
				decimalbox2.setWidth("99%");
				decimalbox2.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
				decimalbox2.setStyle("text-align:right");
				if(buyingFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
					if(buyingFeeTier.getFeeRate() != null){
						decimalbox2.setValue(buyingFeeTier.getFeeRate().multiply(multiplicand));
					}
					decimalbox2.setDisabled(false);
				} else {
					decimalbox2.setDisabled(true);
				}
				decimalbox2.setParent(row);
				// Stores the entered percent as a fraction, e.g. 1.5 becomes 0.015.
				decimalbox2.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 5595334450030988727L;

					@Override
					public void onEvent(Event event) throws Exception {
						if (decimalbox2.getValue() != null) {
							buyingFeeTier.setFeeRate(decimalbox2.getValue().divide(multiplicand));
						}
					}
				});
				
				final Decimalbox decimalbox3 = new Decimalbox();
				decimalbox3.setId("buyFeeTierAmount"+ind);
				decimalbox3.setWidth("99%");
				decimalbox3.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox3.setStyle("text-align:right");
				if(buyingFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
					if(buyingFeeTier.getFeeAmount() != null){
						decimalbox3.setValue(buyingFeeTier.getFeeAmount());
					}
					decimalbox3.setDisabled(false);
				} else {
					decimalbox3.setDisabled(true);
				}
				decimalbox3.setParent(row);
				decimalbox3.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						buyingFeeTier.setFeeAmount(decimalbox3.getValue());
					}
				});
				
				final Div div = new Div();
				final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				// Deleting a buying row resets the counter, re-sets the model so rows are
				// renumbered, and recomputes the footer max.
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -525008492725012899L;
					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if(eventName.equals("onClick")) {
							indexBuying=0;
							buyingFeeModelList.remove(buyingFeeTier);
							grdBuyingFee.setModel(buyingFeeModelList);
							holdBuyingFee();
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errBuy_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle(RED_COLOR);
				errLabel.setVisible(isVisibleBuyingFeeErrorLabel(ind));
				errLabel.setParent(div);
				div.setParent(row);
			}
		};
	}
	
	/**
	 * Selling counterpart of the custodian renderer, with ids sellFeeAmount, sellFeeRate,
	 * sellFeeTierAmount and errSell_ plus the row index.
	 */
	protected SerializableRowRenderer createGridSellingFeeRowRenderer() {
		indexSelling = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4009490356966324369L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(Row row, final FeeTier sellingFeeTier) throws DraritorException {
				final Integer ind = indexSelling;
				indexSelling++;
				
				final Decimalbox decimalbox = new Decimalbox();
				log.debug("indexSelling : "+indexSelling+", "+ind);
				decimalbox.setId("sellFeeAmount"+ind);
				decimalbox.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox.setStyle("text-align:right");
				decimalbox.setWidth("99%");
				log.debug("selling - upperboundamount : "+sellingFeeTier.getUpperBoundAmount());
				if(sellingFeeTier.getUpperBoundAmount() != null){
					decimalbox.setValue(sellingFeeTier.getUpperBoundAmount());
				}
				// A duplicate selling bound resets the row to zero; otherwise a larger bound
				// updates the footer before the max and ordering labels are refreshed.
				decimalbox.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = -786903058162207416L;
					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if(eventName.equals("onChange")) {
							if(decimalbox.getValue() != null){
								boolean flag = true;
								sellingFeeTier.setUpperBoundAmount(decimalbox.getValue());
								if(sellingFeeModelList.size()>0){
									for (Object object : sellingFeeModelList) {
										final FeeTier feeTier = (FeeTier)object;
										if(!feeTier.equals(sellingFeeTier)){
											if(feeTier.getUpperBoundAmount()!= null){
												if(feeTier.getUpperBoundAmount().compareTo(sellingFeeTier.getUpperBoundAmount()) == 0){
													flag = false;
													break;
												}
											}
										}
									}
								}
								if(flag){
									
									if(decimalbox.getValue().compareTo(maxSelling) == 1){
										txtFooterLastTierSellingAmount.setValue("> "+nomFormat.format(decimalbox.getValue()));
									}
								} else {
									decimalbox.setValue(BigDecimal.ZERO);
									sellingFeeTier.setUpperBoundAmount(BigDecimal.ZERO);
								}
								holdSellingFee();
								validateSellingFee();
							}
						}
					}
				});
				decimalbox.setParent(row);
				
				final Decimalbox decimalbox2 = new Decimalbox();
				decimalbox2.setId("sellFeeRate"+ind);
				decimalbox2.setWidth("99%");
				decimalbox2.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
				decimalbox2.setStyle("text-align:right");
				if(sellingFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
					if(sellingFeeTier.getFeeRate() != null){
						decimalbox2.setValue(sellingFeeTier.getFeeRate().multiply(multiplicand));
					}
					decimalbox2.setDisabled(false);
				} else {
					decimalbox2.setDisabled(true);
				}
				decimalbox2.setParent(row);
				decimalbox2.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 4145868305686136440L;
					@Override
					public void onEvent(Event event) throws Exception {
						if (decimalbox2.getValue() != null) {
							sellingFeeTier.setFeeRate(decimalbox2.getValue().divide(multiplicand));
						}
					}
				});
				
				final Decimalbox decimalbox3 = new Decimalbox();
				decimalbox3.setId("sellFeeTierAmount"+ind);
				decimalbox3.setWidth("99%");
				decimalbox3.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox3.setStyle("text-align:right");
				if(sellingFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
					if(sellingFeeTier.getFeeAmount() != null){
						decimalbox3.setValue(sellingFeeTier.getFeeAmount());
					}
					decimalbox3.setDisabled(false);
				} else {
					decimalbox3.setDisabled(true);
				}
				decimalbox3.setParent(row);
				decimalbox3.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						sellingFeeTier.setFeeAmount(decimalbox3.getValue());
					}
				});
				
				final Div div = new Div();
				final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				// Deleting a selling row resets the counter, re-sets the model so rows are
				// renumbered, and recomputes the footer max.
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -8489747277628689035L;
					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if(eventName.equals("onClick")) {
							indexSelling=0;
							sellingFeeModelList.remove(sellingFeeTier);
							grdSellingFee.setModel(sellingFeeModelList);
							holdSellingFee();
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errSell_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle(RED_COLOR);
				errLabel.setVisible(isVisibleSellingFeeErrorLabel(ind));
				errLabel.setParent(div);
				div.setParent(row);
			}
		};
	}
	
	/**
	 * Withholding-tax counterpart of the custodian renderer, with ids holdingTaxAmount,
	 * holdingTaxRate, holdingTaxTierAmount and errTax_ plus the row index.
	 */
	protected SerializableRowRenderer createGridHoldingFeeRowRenderer() {
		indexHoldingTax = 0;
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2688544670864049170L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(Row row, final FeeTier holdingtaxTier) throws DraritorException {
				final Integer ind = indexHoldingTax;
				indexHoldingTax++;
				
				final Decimalbox decimalbox = new Decimalbox();
				log.debug("indexHoldingTax : "+indexHoldingTax+", "+ind);
				decimalbox.setId("holdingTaxAmount"+ind);
				decimalbox.setWidth("99%");
				decimalbox.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox.setStyle("text-align:right");
				log.debug("tax - upperboundamount : "+holdingtaxTier.getUpperBoundAmount());
				if(holdingtaxTier.getUpperBoundAmount() != null){
					decimalbox.setValue(holdingtaxTier.getUpperBoundAmount());
				}
				// A duplicate tax bound resets the row to zero; otherwise a larger bound updates
				// the footer before holdHoldingTax and validateTaxrateFee run.
				decimalbox.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 1525924232345712640L;
					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if(eventName.equals("onChange")) {
							if(decimalbox.getValue() != null){
								boolean flag = true;
								holdingtaxTier.setUpperBoundAmount(decimalbox.getValue());
								if(holdingTaxFeeModelList.size()>0){
									for (Object object : holdingTaxFeeModelList) {
										final FeeTier feeTier = (FeeTier)object;
										if(!feeTier.equals(holdingtaxTier)){
											if(feeTier.getUpperBoundAmount() != null){
												if(feeTier.getUpperBoundAmount().compareTo(holdingtaxTier.getUpperBoundAmount()) == 0){
													flag = false;
													break;
												}
											}
										}
									}
								}
								if(flag){
									if(decimalbox.getValue().compareTo(maxHolding) == 1){
										txtFooterLastTierWithHoldingTaxAmount.setValue("> "+nomFormat.format(decimalbox.getValue()));
									}
								} else {
									decimalbox.setValue(BigDecimal.ZERO);
									holdingtaxTier.setUpperBoundAmount(BigDecimal.ZERO);
								}
								holdHoldingTax();
								validateTaxrateFee();
							}
						}
					}
				});
				decimalbox.setParent(row);
				
				final Decimalbox decimalbox2 = new Decimalbox();
				decimalbox2.setId("holdingTaxRate"+ind);
				decimalbox2.setWidth("99%");
				decimalbox2.setFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
				decimalbox2.setStyle("text-align:right");
				if(holdingtaxTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
					if(holdingtaxTier.getFeeRate() != null){
						decimalbox2.setValue(holdingtaxTier.getFeeRate().multiply(multiplicand));
					}
					decimalbox2.setDisabled(false);
				} else {
					decimalbox2.setDisabled(true);
				}
				decimalbox2.setParent(row);
				decimalbox2.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 6841819035292868913L;
					@Override
					public void onEvent(Event event) throws Exception {
						if (decimalbox2.getValue() != null) {
							holdingtaxTier.setFeeRate(decimalbox2.getValue().divide(multiplicand));
						}
					}
				});
				
				final Decimalbox decimalbox3 = new Decimalbox();
				decimalbox3.setId("holdingTaxTierAmount"+ind);
				decimalbox3.setWidth("99%");
				decimalbox3.setFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
				decimalbox3.setStyle("text-align:right");
				if(holdingtaxTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
					if(holdingtaxTier.getFeeAmount() != null){
						decimalbox3.setValue(holdingtaxTier.getFeeAmount());
					}
					decimalbox3.setDisabled(false);
				} else {
					decimalbox3.setDisabled(true);
				}
				decimalbox3.setParent(row);
				decimalbox3.addEventListener("onChange", new SerializableEventListener() {
					private static final long serialVersionUID = 1L;

					@Override
					public void onEvent(Event event) throws Exception {
						holdingtaxTier.setFeeAmount(decimalbox3.getValue());
					}
				});
				
				final Div div = new Div();
				final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				// Deleting a tax row resets the counter, re-sets the model so rows are renumbered,
				// and recomputes the footer max.
				delete.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 4588885181289185719L;
					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if(eventName.equals("onClick")) {
							indexHoldingTax=0;
							holdingTaxFeeModelList.remove(holdingtaxTier);
							grdWithHoldingTax.setModel(holdingTaxFeeModelList);
							holdHoldingTax();
						}
					}
				});
				delete.setParent(div);
				new Space().setParent(div);
				Label errLabel = new Label();
				errLabel.setId("errTax_" + ind);
				errLabel.setValue(errorLabelProperties);
				errLabel.setStyle(RED_COLOR);
				errLabel.setVisible(isVisibleTaxrateFeeErrorLabel(ind));
				errLabel.setParent(div);
				div.setParent(row);
			}
		};
	}
	
	
	/**
	 * Appends an empty custodian tier that carries only the currently selected calculation type,
	 * so its row renders with the matching box enabled and with no bound, rate or amount. The max
	 * is recomputed before the add, and the counter is reset so the re-rendered grid numbers rows
	 * from 0.
	 */
	public void onClick$btnAddCustodianFee(Event event) {
		log.debug("onClick$btnAddCustodianFee - start");
		FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrCustodianFeeType.getSelectedItem().getValue()));
		holdCustodianFee();
		custodianFeeModelList.add(newFeeTier);
		grdCustodianFee.setModel(custodianFeeModelList);
		indexCustodian=0;
		log.debug("onClick$btnAddCustodianFee - end");
	}
	
	/**
	 * Buying counterpart of the add handler.
	 */
	public void onClick$btnAddBuyingFee(Event event) {
		final FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrBuyingFeeType.getSelectedItem().getValue()));
		holdBuyingFee();
		buyingFeeModelList.add(newFeeTier);
		grdBuyingFee.setModel(buyingFeeModelList);
		indexBuying=0;
	}
	
	/**
	 * Selling counterpart of the add handler.
	 */
	public void onClick$btnAddSellingFee(Event event) {
		final FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrSellingFeeType.getSelectedItem().getValue()));
		holdSellingFee();
		sellingFeeModelList.add(newFeeTier);
		grdSellingFee.setModel(sellingFeeModelList);
		indexSelling=0;
	}
	
	/**
	 * Withholding-tax counterpart of the add handler.
	 */
	public void onClick$btnAddWithHoldingTax(Event event) {
		final FeeTier newFeeTier = new FeeTier();
		newFeeTier.setCalculationType(Short.valueOf(rgrWithHoldingTaxType.getSelectedItem().getValue()));
		holdHoldingTax();
		holdingTaxFeeModelList.add(newFeeTier);
		grdWithHoldingTax.setModel(holdingTaxFeeModelList);
		indexHoldingTax=0;
	}
	
	/**
	 * Does nothing unless doValidate passes. Then it builds the full tier list: each category's
	 * sorted bounded tiers plus a generated top tier, followed by the coupon tier. These go onto
	 * either a new structure (template mode) or the structure passed as "object", which is then
	 * handed on.
	 */
	public void onClick$btnOk(Event event) {
		log.debug("onClick$btnOk");
		if (doValidate()){
			FeeStructure feeStructure;
			if (isTemplate) {
				feeStructure = new FeeStructure();
			} else {
				feeStructure = (FeeStructure)arg.get("object");
			}
			
			List<FeeTier> allFeeTier = new ArrayList<FeeTier>();
			List<FeeTier> custodianFeeTier = new ArrayList<FeeTier>();
			// Each setup method fills the list it is given and returns it. It also sorts the grid
			// model in place and may raise the category max.
			custodianFeeTier = setupCustodianFeeTier(custodianFeeTier);
			
			List<FeeTier> buyingFeeTier = new ArrayList<FeeTier>();
			buyingFeeTier = setupBuyingFeeTier(buyingFeeTier);
			
			List<FeeTier> sellingFeeTier = new ArrayList<FeeTier>();
			sellingFeeTier = setupSellingFeeTier(sellingFeeTier);
			
			List<FeeTier> holdingtaxTier = new ArrayList<FeeTier>();
			holdingtaxTier = setupHoldingTaxTier(holdingtaxTier);
			
			allFeeTier.addAll(custodianFeeTier);
			allFeeTier.addAll(buyingFeeTier);
			allFeeTier.addAll(sellingFeeTier);
			allFeeTier.addAll(holdingtaxTier);
			// The coupon percent is stored as a fraction; doValidate has already rejected an empty
			// coupon box, so getValue is non-null here.
			couponFeeTier.setFeeRate(txtFeeStructureCoupon.getValue().divide(multiplicand));
			allFeeTier.add(couponFeeTier);
			
			// A new random id is assigned on every OK, including when the passed-in structure is
			// being edited.
			feeStructure.setFeeStructureId(UUID.randomUUID());
			feeStructure.setFeeStructureName(txtFeeStructureName.getValue());
			feeStructure.setEffectiveDate(DateUtil.getDateOnly(dtbEffectiveDate.getValue()));
			feeStructure.setFeeTiers(allFeeTier);
			
			// Template mode passes the display strings from getArgs plus the structure and the
			// per-category tier lists to the confirmation page, navigating away from this window.
			if(isTemplate){
				Map<String, Object> args = getArgs();
				args.put("feeStructure", feeStructure);
				args.put("custodianFeeTier", custodianFeeTier);
				args.put("buyingFeeTier", buyingFeeTier);
				args.put("sellingFeeTier", sellingFeeTier);
				args.put("holdingTaxTier", holdingtaxTier);
				
				navigateTo(ResourceHelper.getFoundationResource("zul.foundationFeeAndTaxFICreateConfirm"), args,
						winFiProductFeeStructurePopup);
			} else {
				// Outside template mode the caller is notified only when both processName and
				// caller were passed. CREATE hands over the new structure, EDIT only signals
				// completion (the passed object was changed in place), and the window closes
				// either way.
				ProcessName procName = (ProcessName) arg.get("processName");
				if (procName != null) {
					FIProductFeeStructurePopupInterface caller = 
							(FIProductFeeStructurePopupInterface) arg.get("caller");
					if (caller != null) {
						if (procName.equals(ProcessName.CREATE)) {
							caller.doAfterAddFeePopup(feeStructure);	
						} else if (procName.equals(ProcessName.EDIT)) {
							caller.doAfterEditFeePopup();	
						} 
					}
				}
				
				winFiProductFeeStructurePopup.onClose();
				
			}
		}
	}
	
	/**
	 * Builds display strings for the confirmation page. For each category it passes the selected
	 * radio's label and the footer bound text, then either the formatted rate with "-" for the
	 * amount, or "-" for the rate with the formatted amount, depending on the mode. doValidate has
	 * already ensured the chosen footer box has a value.
	 */
	private Map<String, Object> getArgs(){
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("feeStructureCode", txtFeeStructureCode.getValue());
		args.put("feeStructureName", txtFeeStructureName.getValue());
		args.put("custodianFeeCalculationType", rgrCustodianFeeType.getSelectedItem().getLabel());
		args.put("footerLastTierCustodianAmount", txtFooterLastTierCustodianAmount.getValue());
		// Index 0 is percentage mode, so only the rate is shown and the amount column gets "-".
		if(rgrCustodianFeeType.getSelectedIndex() == 0){
			args.put("footerLastTierCustodianRate", rateFormat.format(txtFooterLastTierCustodianRate.getValue()));
			args.put("footerLastTierCustodianRateAmount", "-");
		} else {
			args.put("footerLastTierCustodianRate", "-");
			args.put("footerLastTierCustodianRateAmount", nomFormat.format(txtFooterLastTierCustodianRateAmount.getValue()));
		}
		
		args.put("buyingFeeCalculationType", rgrBuyingFeeType.getSelectedItem().getLabel());
		args.put("footerLastTierBuyingAmount", txtFooterLastTierBuyingAmount.getValue());
		if(rgrBuyingFeeType.getSelectedIndex() == 0){
			args.put("footerLastTierBuyingRate", rateFormat.format(txtFooterLastTierBuyingRate.getValue()));
			args.put("footerLastTierBuyingRateAmount", "-");
		} else {
			args.put("footerLastTierBuyingRate", "-");
			args.put("footerLastTierBuyingRateAmount", nomFormat.format(txtFooterLastTierBuyingRateAmount.getValue()));
		}
		
		args.put("sellingFeeCalculationType", rgrSellingFeeType.getSelectedItem().getLabel());
		args.put("footerLastTierSellingAmount", txtFooterLastTierSellingAmount.getValue());
		if(rgrSellingFeeType.getSelectedIndex() == 0){
			args.put("footerLastTierSellingRate", rateFormat.format(txtFooterLastTierSellingRate.getValue()));
			args.put("footerLastTierSellingRateAmount", "-");
		} else {
			args.put("footerLastTierSellingRate", "-");
			args.put("footerLastTierSellingRateAmount", nomFormat.format(txtFooterLastTierSellingRateAmount.getValue()));
		}
		
		args.put("holdingTaxCalculationType", rgrWithHoldingTaxType.getSelectedItem().getLabel());
		args.put("footerLastTierWithHoldingTaxAmount", txtFooterLastTierWithHoldingTaxAmount.getValue());
		if(rgrWithHoldingTaxType.getSelectedIndex() == 0){
			args.put("footerLastTierWithHoldingTaxRate", rateFormat.format(txtFooterLastTierWithHoldingTaxRate.getValue()));
			args.put("footerLastTierWithHoldingTaxRateAmount", "-");
		} else {
			args.put("footerLastTierWithHoldingTaxRate", "-");
			args.put("footerLastTierWithHoldingTaxRateAmount", nomFormat.format(txtFooterLastTierWithHoldingTaxRateAmount.getValue()));
		}
		
		// The coupon is shown with the rate format like the footer rates.
		args.put("feeStructureCoupon", rateFormat.format(txtFeeStructureCoupon.getValue()));
		
		return args;
	}
	
	/**
	 * In template mode control goes back to the hosting search window; otherwise the popup just
	 * closes.
	 */
	public void onClick$btnCancel(Event event) {
		if(isTemplate){
			backTo(parent.getWinSearch(), winFiProductFeeStructurePopup);
		} else {
			winFiProductFeeStructurePopup.onClose();
		}
	}  
	
	/**
	 * Sorts the custodian model with FeeTierSortUtil, then walks it to chain lower bounds. The
	 * first tier, and any tier whose bound equals the previous one, starts at zero; the others
	 * start at the previous tier's upper bound, e.g. sorted bounds 1000, 5000, 9000 give lower
	 * bounds 0, 1000, 5000. Tiers get fresh ids, the custodian type, the not-last flag and
	 * sequences counting from 1. Upper bounds must be non-null, which doValidate ensures.
	 */
	private List<FeeTier> setupCustodianFeeTier(List<FeeTier> custodianFeeTier){
		log.debug("setupCustodianFeeTier");
		long seqCust = 1L;
		// Sorting reorders the grid's own model, so the custodian rows stay in the new order if
		// the window remains open.
		Collections.sort(custodianFeeModelList, new FeeTierSortUtil());
		if(custodianFeeModelList!=null && custodianFeeModelList.size() > 0){
			FeeTier feeTier2 = null;
			FeeTier feeTier1 = (FeeTier) custodianFeeModelList.get(0);
			BigDecimal tempLowerBoundAmount = feeTier1.getUpperBoundAmount();
			for (Object object : custodianFeeModelList) {
				feeTier2 = (FeeTier)object;
				if(feeTier2.getUpperBoundAmount().compareTo(feeTier1.getUpperBoundAmount()) == 0){
					feeTier2.setLowerBoundAmount(BigDecimal.ZERO);
				} else {
					feeTier2.setLowerBoundAmount(tempLowerBoundAmount);
				}
				tempLowerBoundAmount = feeTier2.getUpperBoundAmount();
				
				// compareTo returning -1 means this bound is larger than the max so far, so it
				// becomes the new max used for the top tier.
				if(maxCustodian.compareTo(feeTier2.getUpperBoundAmount()) == -1){
					maxCustodian = feeTier2.getUpperBoundAmount();
				}
				
				feeTier2 = (FeeTier)object;
				feeTier2.setFeeTierId(UUID.randomUUID());
				feeTier2.setFeeType(FeeType.CUST_FEE.getCode());
				feeTier2.setLastTierFlag(BooleanStatus.No.getCode());
				feeTier2.setSeq(seqCust);
				seqCust++;
				custodianFeeTier.add(feeTier2);
				// Moving feeTier1 forward makes each tier's equality check compare against its
				// immediate predecessor.
				feeTier1 = feeTier2;
			}
		}
		// The generated top tier has lower and upper bound both equal to the largest bound, e.g.
		// 9000 and 9000. With no rows it uses the max from the footer state, zero for a new
		// structure.
		FeeTier lastFeeTier = new FeeTier();
		lastFeeTier.setUpperBoundAmount(maxCustodian);
		lastFeeTier.setLowerBoundAmount(maxCustodian);
		lastFeeTier.setCalculationType(Short.valueOf(rgrCustodianFeeType.getSelectedItem().getValue()));
		
		// Only the field for the selected mode is filled: the footer percent divided by 100, or
		// the footer flat amount.
		if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
			lastFeeTier.setFeeRate(txtFooterLastTierCustodianRate.getValue().divide(multiplicand));
		} else if (lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
			lastFeeTier.setFeeAmount(txtFooterLastTierCustodianRateAmount.getValue());
		}
		lastFeeTier.setFeeTierId(UUID.randomUUID());
		lastFeeTier.setFeeType(FeeType.CUST_FEE.getCode());
		lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
		// The top tier's sequence is the number of bounded rows in the grid model.
		lastFeeTier.setSeq((long)custodianFeeModelList.getSize());
		custodianFeeTier.add(lastFeeTier);
		
		return custodianFeeTier;
	}
	
	/**
	 * Buying counterpart of setupCustodianFeeTier: sorts, chains lower bounds, numbers tiers from
	 * 1 and appends a top tier built from maxBuying and the buying footer.
	 */
	private List<FeeTier> setupBuyingFeeTier(List<FeeTier> buyingFeeTier){
		long seqCust = 1L;
		Collections.sort(buyingFeeModelList, new FeeTierSortUtil());
		if(buyingFeeModelList!=null && buyingFeeModelList.size() > 0){
			FeeTier feeTier2 = null;
			// Here feeTier1 stays the first sorted tier for the whole loop, so only tiers whose
			// bound equals the first one get a zero lower bound; the rest take the previous tier's
			// upper bound.
			FeeTier feeTier1 = (FeeTier) buyingFeeModelList.get(0);
			BigDecimal tempLowerBoundAmount = feeTier1.getUpperBoundAmount();
			for (Object object : buyingFeeModelList) {
				feeTier2 = (FeeTier)object;
				if(feeTier2.getUpperBoundAmount().compareTo(feeTier1.getUpperBoundAmount()) == 0){
					feeTier2.setLowerBoundAmount(BigDecimal.ZERO);
				} else {
					feeTier2.setLowerBoundAmount(tempLowerBoundAmount);
				}
				tempLowerBoundAmount = feeTier2.getUpperBoundAmount();
				
				if(maxBuying.compareTo(feeTier2.getUpperBoundAmount()) == -1){
					maxBuying = feeTier2.getUpperBoundAmount();
				}
				
				feeTier2 = (FeeTier)object;
				feeTier2.setFeeTierId(UUID.randomUUID());
				feeTier2.setFeeType(FeeType.BUYING_FEE.getCode());
				feeTier2.setLastTierFlag(BooleanStatus.No.getCode());
				feeTier2.setSeq(seqCust);
				seqCust++;
				buyingFeeTier.add(feeTier2);
			}
		}
		FeeTier lastFeeTier = new FeeTier();
		lastFeeTier.setUpperBoundAmount(maxBuying);
		lastFeeTier.setLowerBoundAmount(maxBuying);
		// The top tier takes the selected buying calculation type and then the matching footer
		// value.
		lastFeeTier.setCalculationType(Short.valueOf(rgrBuyingFeeType.getSelectedItem().getValue()));
		if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
			lastFeeTier.setFeeRate(txtFooterLastTierBuyingRate.getValue().divide(multiplicand));
		} else if (lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
			lastFeeTier.setFeeAmount(txtFooterLastTierBuyingRateAmount.getValue());
		}
		lastFeeTier.setFeeTierId(UUID.randomUUID());
		lastFeeTier.setFeeType(FeeType.BUYING_FEE.getCode());
		lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
		lastFeeTier.setSeq((long)buyingFeeModelList.getSize());
		buyingFeeTier.add(lastFeeTier);
		
		return buyingFeeTier;
	}
	
	/**
	 * Selling counterpart: sorts, chains lower bounds against the first sorted tier, numbers tiers
	 * from 1 and appends a top tier built from maxSelling and the selling footer.
	 */
	private List<FeeTier> setupSellingFeeTier(List<FeeTier> sellingFeeTier){
		long seqCust = 1L;
		Collections.sort(sellingFeeModelList, new FeeTierSortUtil());
		if(sellingFeeModelList!=null && sellingFeeModelList.size() > 0){
			
			FeeTier feeTier2 = null;
			FeeTier feeTier1 = (FeeTier) sellingFeeModelList.get(0);
			BigDecimal tempLowerBoundAmount = feeTier1.getUpperBoundAmount();
			for (Object object : sellingFeeModelList) {
				feeTier2 = (FeeTier)object;
				if(feeTier2.getUpperBoundAmount().compareTo(feeTier1.getUpperBoundAmount()) == 0){
					feeTier2.setLowerBoundAmount(BigDecimal.ZERO);
				} else {
					feeTier2.setLowerBoundAmount(tempLowerBoundAmount);
				}
				tempLowerBoundAmount = feeTier2.getUpperBoundAmount();
				
				if(maxSelling.compareTo(feeTier2.getUpperBoundAmount()) == -1){
					maxSelling = feeTier2.getUpperBoundAmount();
				}
				
				feeTier2 = (FeeTier)object;
				feeTier2.setFeeTierId(UUID.randomUUID());
				feeTier2.setFeeType(FeeType.SELLING_FEE.getCode());
				feeTier2.setLastTierFlag(BooleanStatus.No.getCode());
				feeTier2.setSeq(seqCust);
				seqCust++;
				sellingFeeTier.add(feeTier2);
			}
		}
		FeeTier lastFeeTier = new FeeTier();
		lastFeeTier.setUpperBoundAmount(maxSelling);
		lastFeeTier.setLowerBoundAmount(maxSelling);
		lastFeeTier.setCalculationType(Short.valueOf(rgrSellingFeeType.getSelectedItem().getValue()));
		if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
			lastFeeTier.setFeeRate(txtFooterLastTierSellingRate.getValue().divide(multiplicand));
		} else if (lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()) {
			lastFeeTier.setFeeAmount(txtFooterLastTierSellingRateAmount.getValue());
		}
		lastFeeTier.setFeeTierId(UUID.randomUUID());
		lastFeeTier.setFeeType(FeeType.SELLING_FEE.getCode());
		lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
		lastFeeTier.setSeq((long)sellingFeeModelList.getSize());
		sellingFeeTier.add(lastFeeTier);
		
		return sellingFeeTier;
	}
	
	/**
	 * Withholding-tax counterpart, stamping tiers with the capital-gain fee type and building the
	 * top tier from maxHolding and the tax footer.
	 */
	private List<FeeTier> setupHoldingTaxTier(List<FeeTier> holdingTaxTier){
		long seqCust = 1L;
		Collections.sort(holdingTaxFeeModelList, new FeeTierSortUtil());
		if(holdingTaxFeeModelList!=null && holdingTaxFeeModelList.size() > 0){
			
			FeeTier feeTier2 = null;
			FeeTier feeTier1 = (FeeTier) holdingTaxFeeModelList.get(0);
			BigDecimal tempLowerBoundAmount = feeTier1.getUpperBoundAmount();
			for (Object object : holdingTaxFeeModelList) {
				feeTier2 = (FeeTier)object;
				if(feeTier2.getUpperBoundAmount().compareTo(feeTier1.getUpperBoundAmount()) == 0){
					feeTier2.setLowerBoundAmount(BigDecimal.ZERO);
				} else {
					feeTier2.setLowerBoundAmount(tempLowerBoundAmount);
				}
				tempLowerBoundAmount = feeTier2.getUpperBoundAmount();
				
				if(maxHolding.compareTo(feeTier2.getUpperBoundAmount()) == -1){
					maxHolding = feeTier2.getUpperBoundAmount();
				}
				
				feeTier2 = (FeeTier)object;
				feeTier2.setFeeTierId(UUID.randomUUID());
				feeTier2.setFeeType(FeeType.CAP_GAIN.getCode());
				feeTier2.setLastTierFlag(BooleanStatus.No.getCode());
				feeTier2.setSeq(seqCust);
				seqCust++;
				holdingTaxTier.add(feeTier2);
			}
		}
		FeeTier lastFeeTier = new FeeTier();
		lastFeeTier.setUpperBoundAmount(maxHolding);
		lastFeeTier.setLowerBoundAmount(maxHolding);
		lastFeeTier.setCalculationType(Short.valueOf(rgrWithHoldingTaxType.getSelectedItem().getValue()));
		if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.PERCENTAGE.getCode()){
			lastFeeTier.setFeeRate(txtFooterLastTierWithHoldingTaxRate.getValue().divide(multiplicand));
		} else if(lastFeeTier.getCalculationType().shortValue() == FeeCalculationType.AMOUNT.getCode()){
			lastFeeTier.setFeeAmount(txtFooterLastTierWithHoldingTaxRateAmount.getValue());
		}
		lastFeeTier.setFeeTierId(UUID.randomUUID());
		lastFeeTier.setFeeType(FeeType.CAP_GAIN.getCode());
		lastFeeTier.setLastTierFlag(BooleanStatus.Yes.getCode());
		lastFeeTier.setSeq((long)holdingTaxFeeModelList.getSize());
		holdingTaxTier.add(lastFeeTier);
		
		return holdingTaxTier;
	}
	
	/**
	 * Recomputes maxBuying from zero as the largest non-null upper bound in the model and rewrites
	 * the footer as "> " plus that value, e.g. bounds 1000, 5000 and an empty new row give 5000.
	 * Negative bounds never raise the max above zero.
	 */
	private void holdBuyingFee(){
		maxBuying = BigDecimal.ZERO;
		if (buyingFeeModelList.size() > 0){
			for (Object object : buyingFeeModelList) {
				final FeeTier feeTier = (FeeTier)object;
				if(feeTier.getUpperBoundAmount() != null){
					if(maxBuying.compareTo(feeTier.getUpperBoundAmount()) == -1){
						maxBuying = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		// The max is formatted through its double value here.
		txtFooterLastTierBuyingAmount.setValue("> "+nomFormat.format(maxBuying.doubleValue()));
	}
	
	/**
	 * Custodian counterpart of holdBuyingFee; it formats the BigDecimal max directly.
	 */
	private void holdCustodianFee(){
		maxCustodian = BigDecimal.ZERO;
		if (custodianFeeModelList.size() > 0){
			for (Object object : custodianFeeModelList) {
				final FeeTier feeTier = (FeeTier)object;
				if(feeTier.getUpperBoundAmount() != null){
					if(maxCustodian.compareTo(feeTier.getUpperBoundAmount()) == -1){
						maxCustodian = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtFooterLastTierCustodianAmount.setValue("> "+nomFormat.format(maxCustodian));
	}
	
	/**
	 * Selling counterpart of holdBuyingFee.
	 */
	private void holdSellingFee(){
		maxSelling = BigDecimal.ZERO;
		if (sellingFeeModelList.size() > 0){
			for (Object object : sellingFeeModelList) {
				final FeeTier feeTier = (FeeTier)object;
				if(feeTier.getUpperBoundAmount() != null){
					if(maxSelling.compareTo(feeTier.getUpperBoundAmount()) == -1){
						maxSelling = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtFooterLastTierSellingAmount.setValue("> "+nomFormat.format(maxSelling.doubleValue()));
	}
	
	/**
	 * Withholding-tax counterpart of holdBuyingFee.
	 */
	private void holdHoldingTax(){
		maxHolding = BigDecimal.ZERO;
		if (holdingTaxFeeModelList.size() > 0){
			for (Object object : holdingTaxFeeModelList) {
				final FeeTier feeTier = (FeeTier)object;
				if(feeTier.getUpperBoundAmount() != null){
					if(maxHolding.compareTo(feeTier.getUpperBoundAmount()) == -1){
						maxHolding = feeTier.getUpperBoundAmount();
					}
				}
			}
		}
		txtFooterLastTierWithHoldingTaxAmount.setValue("> "+nomFormat.format(maxHolding.doubleValue()));
	}
	
	/**
	 * Checks the header fields, every grid row and every footer, setting error labels as it goes,
	 * and returns true only if nothing failed. It reads row boxes by index-suffixed ids, so every
	 * model index must have a rendered row, or getFellowIfAny returns null and the value read
	 * fails.
	 */
	public boolean doValidate() {
		boolean flag=true;
		boolean isNegative=false;
		boolean isInvalidMaxVal = false;
		log.debug("doValidate");
		if (ComponentValidation.isEmptyTextbox(txtFeeStructureName, errFeeStructureNameEmpty))
			flag = false;
		
		if (ComponentValidation.isEmptyTextbox(txtFeeStructureCode, errFeeStructureCodeEmpty))
			flag = false;
		
		// The effective date is required only outside template mode, where its row is visible.
		if (!isTemplate && ComponentValidation.isEmptyDatebox(dtbEffectiveDate, errEffectiveDateEmpty))
			flag = false;
		// These track whether any row across all four grids lacked a bound, rate or amount, so the
		// shared empty-field labels are hidden at the end only when no grid hit that problem.
		boolean flagAmount = true;
		boolean flagRate = true;
		boolean flagRateAmount = true;
		
		// For each custodian row, the bound must be present, and so must whichever of rate or
		// amount the radio group selects; the unused box is ignored.
		for (int i = 0; i < custodianFeeModelList.getSize(); i++) {
			final Decimalbox dc1 = (Decimalbox) winFiProductFeeStructurePopup.getFellowIfAny("custFeeAmount"+i);
			final Decimalbox dc2 = (Decimalbox) winFiProductFeeStructurePopup.getFellowIfAny("custFeeRate"+i);
			final Decimalbox dc3 = (Decimalbox) winFiProductFeeStructurePopup.getFellowIfAny("custFeeTierAmount"+i);
			log.debug("dc1 : "+dc1+" - "+i);
			if (dc1.getValue() == null){
				errFeeAmountEmpty.setVisible(true);
				flag = false;
				flagAmount = false;
			}
			if (rgrCustodianFeeType.getSelectedIndex() == 0){
				if (dc2.getValue() == null) {
					errFeeRateEmpty.setVisible(true);
					flag = false;
					flagRate = false;
				}
				
				// The || short-circuits, so once one box is found negative the later isNegative
				// calls are skipped; the same holds for the max-value checks.
				isNegative = isNegative || ComponentValidation.isNegative(dc2);
				
				// Row rates are capped at 100 percent, while bounds and flat amounts use the
				// amount cap.
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCEN_UNIT);
			} else {
				if (dc3.getValue() == null) {
					errFeeRateAmountEmpty.setVisible(true);
					flag = false;
					flagRateAmount = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc3);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
			}

			// A visible ordering label, meaning this row's bound exceeds the next row's, also
			// fails validation.
			Label errLabel = (Label) winFiProductFeeStructurePopup.getFellowIfAny("errCust_"+i);
			if (errLabel.isVisible())
				flag = false;
			
			isNegative = isNegative || ComponentValidation.isNegative(dc1);
			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT);
		}
		
		// Same per-row checks for the buying grid, using its ids and errBuy_ labels.
		for (int i = 0; i < buyingFeeModelList.getSize(); i++) {
			final Decimalbox dc1 = (Decimalbox) winFiProductFeeStructurePopup.getFellowIfAny("buyFeeAmount"+i);
			final Decimalbox dc2 = (Decimalbox) winFiProductFeeStructurePopup.getFellowIfAny("buyFeeRate"+i);
			final Decimalbox dc3 = (Decimalbox) winFiProductFeeStructurePopup.getFellowIfAny("buyFeeTierAmount"+i);
			
			if (dc1.getValue() == null) {
				errFeeAmountEmpty.setVisible(true);
				flag = false;
				flagAmount = false;
			}
			if (rgrBuyingFeeType.getSelectedIndex() == 0){
				if (dc2.getValue() == null) {
					errFeeRateEmpty.setVisible(true);
					flag = false;
					flagRate = false;
				}
				isNegative = isNegative || ComponentValidation.isNegative(dc2);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCEN_UNIT);
			} else {
				if (dc3.getValue() == null) {
					errFeeRateAmountEmpty.setVisible(true);
					flag = false;
					flagRateAmount = false;
				}
				isNegative = isNegative || ComponentValidation.isNegative(dc3);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
			}
			
			Label errLabel = (Label) winFiProductFeeStructurePopup.getFellowIfAny("errBuy_"+i);
			if (errLabel.isVisible())
				flag = false;
			
			isNegative = isNegative || ComponentValidation.isNegative(dc1);
			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT);
		}
		
		// Same per-row checks for the selling grid.
		for (int i = 0; i < sellingFeeModelList.getSize(); i++) {
			final Decimalbox dc1 = (Decimalbox) winFiProductFeeStructurePopup.getFellowIfAny("sellFeeAmount"+i);
			final Decimalbox dc2 = (Decimalbox) winFiProductFeeStructurePopup.getFellowIfAny("sellFeeRate"+i);
			final Decimalbox dc3 = (Decimalbox) winFiProductFeeStructurePopup.getFellowIfAny("sellFeeTierAmount"+i);
			
			if (dc1.getValue() == null) {
				errFeeAmountEmpty.setVisible(true);
				flag = false;
				flagAmount = false;
			}
			if (rgrSellingFeeType.getSelectedIndex() == 0){
				if (dc2.getValue() == null) {
					errFeeRateEmpty.setVisible(true);
					flag = false;
					flagRate =false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc2);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCEN_UNIT);
			} else {
				if (dc3.getValue() == null) {
					errFeeRateAmountEmpty.setVisible(true);
					flag = false;
					flagRateAmount = false;
				}
				isNegative = isNegative || ComponentValidation.isNegative(dc3);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT);
			}
			
			Label errLabel = (Label) winFiProductFeeStructurePopup.getFellowIfAny("errSell_"+i);
			if (errLabel.isVisible()) flag = false;
			
			isNegative = isNegative || ComponentValidation.isNegative(dc1);
			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT);
		}
		
		// Same per-row checks for the withholding-tax grid.
		for (int i = 0; i < holdingTaxFeeModelList.getSize(); i++) {
			final Decimalbox dc1 = (Decimalbox) winFiProductFeeStructurePopup.getFellowIfAny("holdingTaxAmount"+i);
			final Decimalbox dc2 = (Decimalbox) winFiProductFeeStructurePopup.getFellowIfAny("holdingTaxRate"+i);
			final Decimalbox dc3 = (Decimalbox) winFiProductFeeStructurePopup.getFellowIfAny("holdingTaxTierAmount"+i);
			
			if(dc1.getValue() == null){
				errFeeAmountEmpty.setVisible(true);
				flag = false;
				flagAmount = false;
			}
			if (rgrWithHoldingTaxType.getSelectedIndex() == 0){
				if (dc2.getValue() == null){
					errFeeRateEmpty.setVisible(true);
					flag = false;
					flagRate = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc2);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc2, MAX_PERCEN_UNIT);
			} else {
				if (dc3.getValue() == null){
					errFeeRateAmountEmpty.setVisible(true);
					flag = false;
					flagRateAmount = false;
				}
				
				isNegative = isNegative || ComponentValidation.isNegative(dc3);
				isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc3, MAX_AMOUNT_UNIT );
			}
			
			Label errLabel = (Label) winFiProductFeeStructurePopup.getFellowIfAny("errTax_"+i);
			if (errLabel.isVisible()) flag = false;
			
			isNegative = isNegative || ComponentValidation.isNegative(dc1);
			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(dc1, MAX_AMOUNT_UNIT );
		}
		
		// The labels are hidden here only when clean, before the footer checks below, which may
		// show the rate or amount label again for a missing footer value.
		if(flagAmount)errFeeAmountEmpty.setVisible(false);
		if(flagRate)errFeeRateEmpty.setVisible(false);
		if(flagRateAmount)errFeeRateAmountEmpty.setVisible(false);
		
		// The coupon box must hold a value; the helper shows errFeeCouponEmpty when it does not.
		if (ComponentValidation.isEmptyDecimalbox(txtFeeStructureCoupon, errFeeCouponEmpty))
			flag = false;
		
		// Footer top tiers are checked like rows: a required percent capped at 100 in percentage
		// mode, or a required amount with the amount cap otherwise.
		if(rgrCustodianFeeType.getSelectedIndex() == 0){
			if (txtFooterLastTierCustodianRate.getValue() == null) {
				flag = false;
				errFeeRateEmpty.setVisible(true);
			}
			
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierCustodianRate);
			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierCustodianRate, MAX_PERCEN_UNIT);
		} else {
			if (txtFooterLastTierCustodianRateAmount.getValue() == null) {
				flag = false;
				errFeeRateAmountEmpty.setVisible(true);
			}
			
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierCustodianRateAmount);
			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierCustodianRateAmount, MAX_AMOUNT_UNIT);
		}
		
		if (rgrBuyingFeeType.getSelectedIndex() == 0){
			if (txtFooterLastTierBuyingRate.getValue() == null) {
				flag = false;
				errFeeRateEmpty.setVisible(true);
			}
			
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierBuyingRate);
			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierBuyingRate, MAX_PERCEN_UNIT);
		} else {
			if (txtFooterLastTierBuyingRateAmount.getValue() == null){
				flag = false;
				errFeeRateAmountEmpty.setVisible(true);
			}
			
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierBuyingRateAmount);
			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierBuyingRateAmount, MAX_AMOUNT_UNIT);
		}
		
		if(rgrSellingFeeType.getSelectedIndex() == 0){
			if (txtFooterLastTierSellingRate.getValue() == null) {
				flag = false;
				errFeeRateEmpty.setVisible(true);
			}
			
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSellingRate);
			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSellingRate, MAX_PERCEN_UNIT);
		} else {
			if (txtFooterLastTierSellingRateAmount.getValue() == null) {
				flag = false;
				errFeeRateAmountEmpty.setVisible(true);
			}
			
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierSellingRateAmount);
			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierSellingRateAmount, MAX_AMOUNT_UNIT);
		}
		
		if(rgrWithHoldingTaxType.getSelectedIndex() == 0){
			if (txtFooterLastTierWithHoldingTaxRate.getValue() == null) {
				flag = false;
				errFeeRateEmpty.setVisible(true);
			}
			
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierWithHoldingTaxRate);
			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierWithHoldingTaxRate, MAX_PERCEN_UNIT);
		} else {
			if (txtFooterLastTierWithHoldingTaxRateAmount.getValue() == null) {
				flag = false;
				errFeeRateAmountEmpty.setVisible(true);
			}
			
			isNegative = isNegative || ComponentValidation.isNegative(txtFooterLastTierWithHoldingTaxRateAmount);
			isInvalidMaxVal = isInvalidMaxVal || ComponentValidation.isInvalidMaxNumber(txtFooterLastTierWithHoldingTaxRateAmount, MAX_AMOUNT_UNIT);
		}
		// The negative and too-large labels are set from the accumulated results either way, so a
		// passing run hides labels left by an earlier failed attempt.
		errNegativeValue.setVisible(isNegative);
		if(isNegative){
			flag=false;
		}
		
		errMaxAmount.setVisible(isInvalidMaxVal);
		if(isInvalidMaxVal){
			flag = false;
		}
		
		log.debug("doValidate : "+flag);
		
		return flag;
	}
	
	/**
	 * Refreshes the custodian ordering labels from the model: for each adjacent pair with both
	 * bounds set, the first row's label shows when its bound exceeds the next, e.g. bounds 5000,
	 * 1000, 8000 show label 0 and hide label 1. Pairs with a missing bound keep their old state,
	 * and the last row's label is never changed here.
	 */
	private void validateCustodianFee(){
		int size = custodianFeeModelList.size();
		for (int i=0; i < size; i++) {
			final FeeTier feeTier = (FeeTier)custodianFeeModelList.get(i);
			if (i < (size-1)){
				final FeeTier nextFeeTier = (FeeTier) custodianFeeModelList.get(i+1);
				if(feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null){
					// The label is found by the index-suffixed id the renderer gave it, so model
					// position i must match rendered row i.
					final Label errLabel = (Label) grdCustodianFee.getFellowIfAny("errCust_" + i);
					if(feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) > 0){
						errLabel.setVisible(true);
					} else {
						errLabel.setVisible(false);
					}
				}
			}
		}
	}
	
	/**
	 * Applies the same adjacent-pair rule to one row while it is being rendered; the index must be
	 * a valid model position, and the last row always returns false.
	 */
	private boolean isVisibleCustodianFeeErrorLabel(int index){
		boolean isVisible = false;
		int size = custodianFeeModelList.size();
		final FeeTier feeTier = (FeeTier)custodianFeeModelList.get(index);
		if (index < (size-1)){
			final FeeTier nextFeeTier = (FeeTier) custodianFeeModelList.get(index+1);
			if(feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null){
				if(feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) > 0){
					isVisible = true;
				}
			}
		}
		log.debug("label visible"+index+" : "+isVisible);
		return isVisible;
	}
	
	/**
	 * Buying counterpart of validateCustodianFee, using errBuy_ labels.
	 */
	private void validateBuyingFee(){
		int size = buyingFeeModelList.size();
		for (int i=0; i < size; i++) {
			final FeeTier feeTier = (FeeTier)buyingFeeModelList.get(i);
			if (i < (size-1)){
				final FeeTier nextFeeTier = (FeeTier) buyingFeeModelList.get(i+1);
				if(feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null){
					final Label errLabel = (Label) grdBuyingFee.getFellowIfAny("errBuy_" + i);
					if(feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) > 0){
						errLabel.setVisible(true);
					} else {
						errLabel.setVisible(false);
					}
				}
			}
		}
	}
	
	/**
	 * Buying counterpart of isVisibleCustodianFeeErrorLabel.
	 */
	private boolean isVisibleBuyingFeeErrorLabel(int index){
		boolean isVisible = false;
		int size = buyingFeeModelList.size();
		final FeeTier feeTier = (FeeTier)buyingFeeModelList.get(index);
		if (index < (size-1)){
			final FeeTier nextFeeTier = (FeeTier) buyingFeeModelList.get(index+1);
			if(feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null){
				if(feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) > 0){
					isVisible = true;
				}
			}
		}
		log.debug("label visible"+index+" : "+isVisible);
		return isVisible;
	}
	
	/**
	 * Selling counterpart of validateCustodianFee, using errSell_ labels.
	 */
	private void validateSellingFee(){
		int size = sellingFeeModelList.size();
		for (int i=0; i < size; i++) {
			final FeeTier feeTier = (FeeTier)sellingFeeModelList.get(i);
			if (i < (size-1)){
				final FeeTier nextFeeTier = (FeeTier) sellingFeeModelList.get(i+1);
				if(feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null){
					final Label errLabel = (Label) grdSellingFee.getFellowIfAny("errSell_" + i);
					if(feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) > 0){
						errLabel.setVisible(true);
					} else {
						errLabel.setVisible(false);
					}
				}
			}
		}
	}
	
	/**
	 * Selling counterpart of isVisibleCustodianFeeErrorLabel.
	 */
	private boolean isVisibleSellingFeeErrorLabel(int index){
		boolean isVisible = false;
		int size = sellingFeeModelList.size();
		final FeeTier feeTier = (FeeTier)sellingFeeModelList.get(index);
		if (index < (size-1)){
			final FeeTier nextFeeTier = (FeeTier) sellingFeeModelList.get(index+1);
			if(feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null){
				if(feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) > 0){
					isVisible = true;
				}
			}
		}
		log.debug("label visible"+index+" : "+isVisible);
		return isVisible;
	}
	
	/**
	 * Withholding-tax counterpart of validateCustodianFee, using errTax_ labels.
	 */
	private void validateTaxrateFee(){
		int size = holdingTaxFeeModelList.size();
		for (int i=0; i < size; i++) {
			final FeeTier feeTier = (FeeTier)holdingTaxFeeModelList.get(i);
			if (i < (size-1)){
				final FeeTier nextFeeTier = (FeeTier) holdingTaxFeeModelList.get(i+1);
				if(feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null){
					final Label errLabel = (Label) grdSellingFee.getFellowIfAny("errTax_" + i);
					if(feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) > 0){
						errLabel.setVisible(true);
					} else {
						errLabel.setVisible(false);
					}
				}
			}
		}
	}
	
	/**
	 * Withholding-tax counterpart of isVisibleCustodianFeeErrorLabel.
	 */
	private boolean isVisibleTaxrateFeeErrorLabel(int index){
		boolean isVisible = false;
		int size = holdingTaxFeeModelList.size();
		final FeeTier feeTier = (FeeTier)holdingTaxFeeModelList.get(index);
		if (index < (size-1)){
			final FeeTier nextFeeTier = (FeeTier) holdingTaxFeeModelList.get(index+1);
			if(feeTier.getUpperBoundAmount() != null && nextFeeTier.getUpperBoundAmount() != null){
				if(feeTier.getUpperBoundAmount().compareTo(nextFeeTier.getUpperBoundAmount()) > 0){
					isVisible = true;
				}
			}
		}
		log.debug("label visible"+index+" : "+isVisible);
		return isVisible;
	}
}
