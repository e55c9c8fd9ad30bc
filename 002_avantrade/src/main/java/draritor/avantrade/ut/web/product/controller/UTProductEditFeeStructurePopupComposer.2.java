package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.ut.model.constant.CalculationMethod;
import draritor.avantrade.ut.model.constant.CalculationType;
import draritor.avantrade.ut.model.constant.RedemptionFeeChargeFrom;
import draritor.avantrade.ut.model.constant.TrailingFeeMethod;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;

import java.math.BigDecimal;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Column;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Footer;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

/**
 * ZK composer for the fee-structure edit popup. Each special fee type (percentage or amount)
 * decides which tier column, footer and input box is shown, and the footer boxes never keep a
 * value below zero.
 */
public class UTProductEditFeeStructurePopupComposer extends CommonComposer {
	private Window winUTProductEditFeeStructurePopup;
	
	private Listbox cmbCalculationType;
	private Listbox cmbSharingCalculation;
	private Listbox cmbTrailingFeeMethod;
	private Listbox cmbRedemptionFeeChargeFrom;
	
	private Label redemptionSpecialFeeType;
	private Label switchSpecialFeeType;
	
	private Column redSpecialFeePercentage;
	private Column redSpecialFeeAmount;
	private Column switchSpecialFeePercentage;
	private Column switchSpecialFeeAmount;
	
	private Footer footerLastTierRedSpecialFeePercentage;
	private Footer footerLastTierRedSpecialFeeAmount;
	private Footer footerLastTierSwitchSpecialFeePercentage;
	private Footer footerLastTierSwitchSpecialFeeAmount;
	
	private Radiogroup rgrRedemptionSpecialFeeType;
	private Radiogroup rgrSwitchSpecialFeeType;
	
	private ListModelList modelListRedSpecialFee;
	private ListModelList modelListSwitchSpecialFee;
	private Decimalbox txtFooterLastTierSubs;
	private Decimalbox txtFooterLastTierSubsSpecial;
	private Decimalbox txtFooterLastTierSubsSpecialAmount;
	private Decimalbox txtFooterLastTierRedSpecialAmount;
	private Decimalbox txtFooterLastTierSwitchSpecialAmount;
	private Decimalbox txtFooterLastTierSubsRsp;
	private Decimalbox txtFooterLastTierRed;
	private Decimalbox txtFooterLastTierRedSpecial;
	private Decimalbox txtFooterLastTierSwitch;
	private Decimalbox txtFooterLastTierSwitchSpecial;
	private Decimalbox txtFooterLastTierManag;
	
	FeeStructure structure;
	
	private Button btnAddRedemptionSpecialFee;
	private Button btnAddSwitchingSpecialFee;
	
	/**
	 * The first radio (index 0) means percentage and any other index means amount. With nothing
	 * selected, nothing changes.
	 */
	public void onClick$rgrRedemptionSpecialFeeType(Event e) {
		if (rgrRedemptionSpecialFeeType.getSelectedItem() != null) {
			btnAddRedemptionSpecialFee.setDisabled(false);
			boolean visibleRate;
			boolean visibleAmount;
			boolean disableRate;
			boolean disableAmount;
			if (rgrRedemptionSpecialFeeType.getSelectedIndex() == 0) {
				visibleRate = true;
				visibleAmount = false;
				disableRate = false;
				disableAmount = true;
				// The tier loop below reads its calculation type back from this label through
				// Short.valueOf. So this value has to be set first, and the code has to be a
				// number that fits in a short.
				redemptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
				redSpecialFeePercentage.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.percentage"));
	    		// Clears the footer box that is about to be hidden, so it does not keep a value
	    		// from the other type.
	    		txtFooterLastTierRedSpecialAmount.setValue(BigDecimal.ZERO);
			} else {
				visibleRate = false;
				visibleAmount = true;
				disableRate = true;
				disableAmount = false;
				redemptionSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
				redSpecialFeeAmount.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.amount"));
	    		txtFooterLastTierRedSpecial.setValue(BigDecimal.ZERO);
			}
			
			// Each row i of the model must have rendered decimal boxes with ids
			// "redsSpecialRateId" + i and "redsSpecialRateIdAmount" + i. If either is missing,
			// getFellowIfAny returns null and setVisible throws.
			for (int i = 0; i < modelListRedSpecialFee.size(); i++) {
				FeeTier feeTier = (FeeTier) modelListRedSpecialFee.get(i);
				// Every tier takes the same calculation type, so one structure never mixes
				// percentage and amount tiers.
				feeTier.setCalculationType(Short.valueOf(redemptionSpecialFeeType.getValue()));
				
				Decimalbox dbRate = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny(
						"redsSpecialRateId" + i);
				Decimalbox dbAmount = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny(
						"redsSpecialRateIdAmount" + i);
				
				dbRate.setVisible(visibleRate);
				dbAmount.setVisible(visibleAmount);
				// Both boxes go back to zero on every click, even when the same option is clicked
				// again, so tier values already entered are lost. For example, a tier at 1.5
				// becomes 0.
				dbRate.setValue(BigDecimal.ZERO);
				dbAmount.setValue(BigDecimal.ZERO);
			}
			
			// The column header, footer cell and footer box follow the chosen type, and the hidden
			// box is also disabled.
			redSpecialFeePercentage.setVisible(visibleRate);
			footerLastTierRedSpecialFeePercentage.setVisible(visibleRate);
			txtFooterLastTierRedSpecial.setVisible(visibleRate);
			txtFooterLastTierRedSpecial.setDisabled(disableRate);
			redSpecialFeeAmount.setVisible(visibleAmount);
			footerLastTierRedSpecialFeeAmount.setVisible(visibleAmount);
			txtFooterLastTierRedSpecialAmount.setVisible(visibleAmount);
			txtFooterLastTierRedSpecialAmount.setDisabled(disableAmount);
		}
	}
	
	/**
	 * Same as the redemption handler, for switching. Rows need boxes "switchSpecialRateId" + i and
	 * "switchSpecialRateIdAmount" + i.
	 */
	public void onClick$rgrSwitchSpecialFeeType(Event e) {
		if (rgrSwitchSpecialFeeType.getSelectedItem() != null) {
			btnAddSwitchingSpecialFee.setDisabled(false);
			boolean visibleRate;
			boolean visibleAmount;
			boolean disableRate;
			boolean disableAmount;
			if (rgrSwitchSpecialFeeType.getSelectedIndex() == 0) {
				visibleRate = true;
				visibleAmount = false;
				disableRate = false;
				disableAmount = true;
				switchSpecialFeeType.setValue(String.valueOf(FeeCalculationType.PERCENTAGE.getCode()));
				switchSpecialFeePercentage.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.percentage"));
	    		txtFooterLastTierSwitchSpecialAmount.setValue(BigDecimal.ZERO);
			} else {
				visibleRate = false;
				visibleAmount = true;
				disableRate = true;
				disableAmount = false;
				switchSpecialFeeType.setValue(String.valueOf(FeeCalculationType.AMOUNT.getCode()));
				switchSpecialFeeAmount.setLabel(CommonFns.getLabel("lbl.foundation.feeandtax.amount"));
	    		txtFooterLastTierSwitchSpecial.setValue(BigDecimal.ZERO);
			}
			
			for (int i = 0; i < modelListSwitchSpecialFee.size(); i++) {
				FeeTier feeTier = (FeeTier) modelListSwitchSpecialFee.get(i);
				// The label must be set before this loop, because it is parsed for each tier.
				feeTier.setCalculationType(Short.valueOf(switchSpecialFeeType.getValue()));
				
				Decimalbox dbRate = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny(
						"switchSpecialRateId" + i);
				Decimalbox dbAmount = (Decimalbox) winUTProductEditFeeStructurePopup.getFellowIfAny(
						"switchSpecialRateIdAmount" + i);
				
				dbRate.setVisible(visibleRate);
				dbAmount.setVisible(visibleAmount);
				dbRate.setValue(BigDecimal.ZERO);
				dbAmount.setValue(BigDecimal.ZERO);
			}
			
			switchSpecialFeePercentage.setVisible(visibleRate);
			footerLastTierSwitchSpecialFeePercentage.setVisible(visibleRate);
			txtFooterLastTierSwitchSpecial.setVisible(visibleRate);
			txtFooterLastTierSwitchSpecial.setDisabled(disableRate);
			switchSpecialFeeAmount.setVisible(visibleAmount);
			footerLastTierSwitchSpecialFeeAmount.setVisible(visibleAmount);
			txtFooterLastTierSwitchSpecialAmount.setVisible(visibleAmount);
			txtFooterLastTierSwitchSpecialAmount.setDisabled(disableAmount);
		}
	}
	
	/**
	 * Registers change listeners on the footer rate boxes. An empty or negative entry is reset to
	 * "0", so -2 becomes 0. There is no upper limit.
	 */
	private void initFooterFeeRateEvent() {
		txtFooterLastTierSubs.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -6937010076587493376L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSubs.getValue() == null) || 
					(txtFooterLastTierSubs.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSubs.setValue("0");
				}
			}
		});
		txtFooterLastTierSubsSpecial.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -6937010076587493376L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSubsSpecial.getValue() == null) || 
					(txtFooterLastTierSubsSpecial.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSubsSpecial.setValue("0");
				}
			}
		});
		txtFooterLastTierSubsRsp.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -6356117630158398488L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSubsRsp.getValue() == null) || 
					(txtFooterLastTierSubsRsp.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSubsRsp.setValue("0");
				}
			}
		});
		txtFooterLastTierRed.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -6356117630158398488L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierRed.getValue() == null) || 
					(txtFooterLastTierRed.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierRed.setValue("0");
				}
			}
		});
		txtFooterLastTierRedSpecial.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -6356117630158398488L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierRedSpecial.getValue() == null) || 
					(txtFooterLastTierRedSpecial.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierRedSpecial.setValue("0");
				}
			}
		});
		txtFooterLastTierSwitch.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -700513751829411850L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSwitch.getValue() == null) ||
					(txtFooterLastTierSwitch.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSwitch.setValue("0");
				}
			}
		});
		txtFooterLastTierSwitchSpecial.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -700513751829411850L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSwitchSpecial.getValue() == null) ||
					(txtFooterLastTierSwitchSpecial.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSwitchSpecial.setValue("0");
				}
			}
		});
		txtFooterLastTierManag.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -5741318507071989685L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierManag.getValue() == null) ||
					(txtFooterLastTierManag.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierManag.setValue("0");
				}
			}
		});
	}
	
	/**
	 * Same reset rule for the footer amount boxes: an empty or negative entry becomes "0".
	 */
	private void initFooterFeeAmountEvent() {
		txtFooterLastTierSubsSpecialAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -9145532616794136441L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSubsSpecialAmount.getValue() == null) || 
					(txtFooterLastTierSubsSpecialAmount.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSubsSpecialAmount.setValue("0");
				}
			}
		});
		txtFooterLastTierRedSpecialAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -8078356059665237324L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierRedSpecialAmount.getValue() == null) || 
					(txtFooterLastTierRedSpecialAmount.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierRedSpecialAmount.setValue("0");
				}
			}
		});
		txtFooterLastTierSwitchSpecialAmount.addEventListener(Events.ON_CHANGE, new SerializableEventListener() {
			private static final long serialVersionUID = -8543221024445469372L;
			@Override
			public void onEvent(Event event) throws Exception {
				if ((txtFooterLastTierSwitchSpecialAmount.getValue() == null) || 
					(txtFooterLastTierSwitchSpecialAmount.getValue().compareTo(BigDecimal.ZERO) < 0)) {
					txtFooterLastTierSwitchSpecialAmount.setValue("0");
				}
			}
		});
	}
	
	/**
	 * Adds one item per CalculationType constant to cmbCalculationType and selects the one whose
	 * code matches the structure. structure and its calculation type must be non-null, or
	 * shortValue throws. Items are appended, so calling this twice lists every option twice. If no
	 * code matches, nothing is selected.
	 */
	private void getCalculationType() {
		for(CalculationType c : CalculationType.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(c.getValue());
			listitem.setParent(cmbCalculationType);
			// Codes are compared as short primitives, so == compares values rather than
			// references.
			if (c.getCode() == structure.getCalculationType().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}
	
	/**
	 * Same pattern for the fee-sharing calculation method. getFeeSharingCalcMthd must not return
	 * null.
	 */
	private void getCalculationMethod() {
		for(CalculationMethod c : CalculationMethod.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(c.getValue());
			listitem.setParent(cmbSharingCalculation);
			if (c.getCode() == structure.getFeeSharingCalcMthd().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}
	
	/**
	 * Same pattern for the trailing fee method. getTrailingFeeMthd must not return null.
	 */
	private void getTrailingFeeMethod() {
		for(TrailingFeeMethod c : TrailingFeeMethod.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			listitem.setLabel(c.getValue());
			listitem.setParent(cmbTrailingFeeMethod);
			if (c.getCode() == structure.getTrailingFeeMthd().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}
	
	/**
	 * Same pattern for the redemption fee charge source. getRedemptionFeeChargeFrom must not
	 * return null.
	 */
	private void getRedemptionFeeChargeForm() {
		for(RedemptionFeeChargeFrom c : RedemptionFeeChargeFrom.values()) {
			Listitem listitem = new Listitem();
			listitem.setValue(c.getCode());
			// Unlike the other lists, this text is resolved through CommonFns.getLabel. getLabel
			// on the constant gives a label key, not display text.
			listitem.setLabel(CommonFns.getLabel(c.getLabel()));
			listitem.setParent(cmbRedemptionFeeChargeFrom);
			if (c.getCode() == structure.getRedemptionFeeChargeFrom().shortValue()) {
				listitem.setSelected(true);
			}
		}
	}
}
