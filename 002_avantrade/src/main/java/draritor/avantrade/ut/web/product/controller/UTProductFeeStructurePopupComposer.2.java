package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.LookupDetails;
import draritor.avantrade.ut.model.domain.FeeTier;

import java.math.BigDecimal;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTProductFeeStructurePopupComposer extends CommonComposer {

	private Window winUTProductFeeStructurePopup;

	private Decimalbox txtSubscriptionFeeTax;
	private Decimalbox txtRedemptionFeeTax;
	private Decimalbox txtSwitchingFeeTax;
	
	private ListModelList modelListSwitchSpecialFee;
	private ListModelList modelListManagFee;
	
	private Textbox txtAmountFooterLastTierSubs;
	private Textbox txtAmountFooterLastTierSubsSpecial;
	private Textbox txtAmountFooterLastTierSubsRsp;
	private Textbox txtPeriodFooterLastTierRed;
	private Textbox txtAmountFooterLastTierRedSpecial;
	private Textbox txtPeriodFooterLastTierSwitch;
	private Textbox txtAmountFooterLastTierSwitchSpecial;
	private Textbox txtPeriodFooterLastTierManag;

	private Decimalbox txtFooterLastTierSubs;
	private Decimalbox txtFooterLastTierSubsSpecial;
	private Decimalbox txtFooterLastTierSubsRsp;
	private Decimalbox txtFooterLastTierRed;
	private Decimalbox txtFooterLastTierRedSpecial;
	private Decimalbox txtFooterLastTierSwitch;
	private Decimalbox txtFooterLastTierSwitchSpecial;
	private Decimalbox txtFooterLastTierManag;
	
	private Radiogroup rgrSwitchingSpecialFeeType;
	private Radiogroup rgrManagFeeType;
	
	private Decimalbox txtFooterLastTierSubsAmount;
	private Decimalbox txtFooterLastTierSubsSpecialAmount;
	private Decimalbox txtFooterLastTierRedAmount;
	private Decimalbox txtFooterLastTierRedSpecialAmount;
	private Decimalbox txtFooterLastTierSwitchAmount;
	private Decimalbox txtFooterLastTierSwitchSpecialAmount;
	private Decimalbox txtFooterLastTierManagAmount;
	
	private Listbox cmbYearBasis;
	private Listbox cmbNavDate;
	
	private Button btnAddSubscriptionSpecialFee;
	private Button btnAddRedemptionSpecialFee;
	private Button btnAddSwitchingSpecialFee;
	
	/**
	 * Does nothing until a radio is selected, so the add button stays disabled and the rows keep
	 * their state.
	 */
	public void onClick$rgrSwitchingSpecialFeeType(Event e) {
		if (rgrSwitchingSpecialFeeType.getSelectedItem() != null) {
			btnAddSwitchingSpecialFee.setDisabled(false);
			
			boolean disableRate;
			boolean disableAmount;
			// Index 0 makes the rate editable and the amount read-only; any other index does the
			// reverse. The footer box on the side being disabled is reset to zero.
			if (rgrSwitchingSpecialFeeType.getSelectedIndex() == 0) {
				disableRate = false;
				disableAmount = true;
				txtFooterLastTierSwitchSpecialAmount.setValue(BigDecimal.ZERO);
			} else {
				disableRate = true;
				disableAmount = false;
				txtFooterLastTierSwitchSpecial.setValue(BigDecimal.ZERO);
			}
			
			// Keeps every tier in the model on the newly chosen calculation type.
			for (int i=0; i<modelListSwitchSpecialFee.size(); i++) {
				FeeTier feeTier = (FeeTier) modelListSwitchSpecialFee.get(i);
				feeTier.setCalculationType(Short.valueOf(rgrSwitchingSpecialFeeType.getSelectedItem().getValue()));
				
				// Row boxes are found by id plus list index, so row i must carry the ids
				// switchSpecialRateId{i} and switchSpecialRateIdAmount{i}. getFellowIfAny returns
				// null for a missing id, and the setDisabled call below then throws.
				Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("switchSpecialRateId" + i);
				Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("switchSpecialRateIdAmount" + i);
				dbRate.setDisabled(disableRate);
				dbAmount.setDisabled(disableAmount);
				
				// Both row values are cleared whichever type is picked, so a figure entered under
				// one type is not kept under the other.
				dbRate.setValue(BigDecimal.ZERO);
				dbAmount.setValue(BigDecimal.ZERO);
			}

			// The footer row follows the same enable state as the detail rows.
			txtFooterLastTierSwitchSpecial.setDisabled(disableRate);
			txtFooterLastTierSwitchSpecialAmount.setDisabled(disableAmount);
		}
	}
	
	/**
	 * Same rate/amount toggle as the switching handler, but entered values are kept and the add
	 * button is left alone. Every row's calculation type is still rewritten from the selected
	 * radio.
	 */
	public void onClick$rgrManagFeeType(Event e) {
		boolean disableRate;
		boolean disableAmount;
		if (rgrManagFeeType.getSelectedIndex() == 0) {
			disableRate = false;
			disableAmount = true;
		} else {
			disableRate = true;
			disableAmount = false;
		}
		
		for (int i=0; i<modelListManagFee.size(); i++) {
			FeeTier feeTier = (FeeTier) modelListManagFee.get(i);
			feeTier.setCalculationType(Short.valueOf(rgrManagFeeType.getSelectedItem().getValue()));
			
			// Same id rule as the switching rows: managRateId{i} and managRateIdAmount{i} must
			// exist for every index in the model.
			Decimalbox dbRate = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("managRateId" + i);
			Decimalbox dbAmount = (Decimalbox) winUTProductFeeStructurePopup.getFellowIfAny("managRateIdAmount" + i);
			dbRate.setDisabled(disableRate);
			dbAmount.setDisabled(disableAmount);
		}

		txtFooterLastTierManag.setDisabled(disableRate);
		txtFooterLastTierManagAmount.setDisabled(disableAmount);
	}
	
	/**
	 * Adds one radio per FeeCalculationType in values() order, so radio index 0 is the first
	 * constant. Both click handlers rely on that, treating index 0 as the rate option.
	 */
	private void initCalculationType(Radiogroup rgr, Decimalbox feeRate, Decimalbox feeAmount, Short feeType) {
		for (FeeCalculationType type : FeeCalculationType.values()) {
			Radio rdo = new Radio();
			// The code is stored as a string. The click handlers read it back with Short.valueOf
			// to set FeeTier.setCalculationType.
			rdo.setValue(Short.toString(type.getCode()));
			rdo.setLabel(CommonFns.getLabel(type.getValue()));
			rdo.setParent(rgr);
			
			// feeType only counts as null or not null here. When it is set, the PERCENTAGE radio
			// is selected whatever code feeType holds, leaving the rate box editable and the
			// amount box read-only.
			if (feeType != null) {
				if (FeeCalculationType.PERCENTAGE.getCode() == type.getCode()) {
					rdo.setSelected(true);
					feeRate.setDisabled(false);
					feeAmount.setDisabled(true);
				}
			} else {
				feeRate.setDisabled(true);
				feeAmount.setDisabled(true);
				
				btnAddSubscriptionSpecialFee.setDisabled(true);
				btnAddRedemptionSpecialFee.setDisabled(true);
				btnAddSwitchingSpecialFee.setDisabled(true);
			}
		}
	}
	
	/**
	 * Starts every last-tier footer at zero and its bound label at "> 0". Rate and tax boxes get
	 * the percent format, amount boxes get the nominal format, and all are right-aligned.
	 */
	private void initFormatField() {
		// The last tier's bound is shown as text with a leading "> ", which is why these are
		// Textboxes rather than Decimalboxes.
		txtAmountFooterLastTierSubs.setValue("> "+"0");
		txtFooterLastTierSubs.setValue("0");
		
		txtAmountFooterLastTierSubsSpecial.setValue("> "+"0");
		txtFooterLastTierSubsSpecial.setValue("0");
		txtFooterLastTierSubsSpecialAmount.setValue("0");
		
		txtAmountFooterLastTierSubsRsp.setValue("> "+"0");
		txtFooterLastTierSubsRsp.setValue("0");
		
		txtPeriodFooterLastTierRed.setValue("> "+"0");
		txtFooterLastTierRed.setValue("0");
		txtFooterLastTierRedAmount.setValue("0");

		txtAmountFooterLastTierRedSpecial.setValue("> "+"0");
		txtFooterLastTierRedSpecial.setValue("0");
		txtFooterLastTierRedSpecialAmount.setValue("0");
		
		txtPeriodFooterLastTierSwitch.setValue("> "+"0");
		txtFooterLastTierSwitch.setValue("0");
		txtFooterLastTierSwitchAmount.setValue("0");

		txtAmountFooterLastTierSwitchSpecial.setValue("> "+"0");
		txtFooterLastTierSwitchSpecial.setValue("0");
		txtFooterLastTierSwitchSpecialAmount.setValue("0");
		
		txtPeriodFooterLastTierManag.setValue("> "+"0");
		txtFooterLastTierManag.setValue("0");
		txtFooterLastTierManagAmount.setValue("0");
		
		// Format patterns come from the UT resource keys format.decimal.percent and
		// format.decimal.nom.
		txtFooterLastTierSubs.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierSubsSpecial.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierSubsRsp.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierRed.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierRedSpecial.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierSwitch.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierSwitchSpecial.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtFooterLastTierManag.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		
		txtFooterLastTierSubsAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtFooterLastTierSubsSpecialAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtFooterLastTierRedAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtFooterLastTierRedSpecialAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtFooterLastTierSwitchAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtFooterLastTierSwitchSpecialAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		txtFooterLastTierManagAmount.setFormat(ResourceHelper.getUtResource("format.decimal.nom"));
		
		txtFooterLastTierSubs.setStyle("text-align:right");
		txtFooterLastTierSubsSpecial.setStyle("text-align:right");
		txtFooterLastTierSubsRsp.setStyle("text-align:right");
		txtFooterLastTierRed.setStyle("text-align:right");
		txtFooterLastTierRedSpecial.setStyle("text-align:right");
		txtFooterLastTierSwitch.setStyle("text-align:right");
		txtFooterLastTierSwitchSpecial.setStyle("text-align:right");
		txtFooterLastTierManag.setStyle("text-align:right");
		
		txtFooterLastTierSubsAmount.setStyle("text-align:right");
		txtFooterLastTierSubsSpecialAmount.setStyle("text-align:right");
		txtFooterLastTierRedAmount.setStyle("text-align:right");
		txtFooterLastTierRedSpecialAmount.setStyle("text-align:right");
		txtFooterLastTierSwitchAmount.setStyle("text-align:right");
		txtFooterLastTierSwitchSpecialAmount.setStyle("text-align:right");
		txtFooterLastTierManagAmount.setStyle("text-align:right");
		
		txtSubscriptionFeeTax.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtRedemptionFeeTax.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		txtSwitchingFeeTax.setFormat(ResourceHelper.getUtResource("format.decimal.percent"));
		
		txtSubscriptionFeeTax.setStyle("text-align:right");
		txtRedemptionFeeTax.setStyle("text-align:right");
		txtSwitchingFeeTax.setStyle("text-align:right");
	}
	
	/**
	 * Rate footers accept zero or more. On change, a blank or negative entry is reset to 0, so
	 * -1.5 becomes 0. There is no upper bound, so 150 is kept.
	 */
	private void initFooterFeeRateEvent() {
		// SerializableEventListener lets the listener be serialized along with the component that
		// holds it. Each anonymous class is distinct, so the repeated serialVersionUID values do
		// not clash.
		txtFooterLastTierSubs.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -6356102538630908935L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSubs.getValue() == null || txtFooterLastTierSubs.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSubs.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSubsSpecial.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -6356102538630908935L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSubsSpecial.getValue() == null || txtFooterLastTierSubsSpecial.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSubsSpecial.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSubsRsp.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 2807600843142701166L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSubsRsp.getValue() == null || txtFooterLastTierSubsRsp.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSubsRsp.setValue("0");
				}
			}
		});
		
		txtFooterLastTierRed.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 2807600843142701166L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierRed.getValue() == null || txtFooterLastTierRed.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierRed.setValue("0");
				}
			}
		});
		
		txtFooterLastTierRedSpecial.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 2807600843142701166L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierRedSpecial.getValue() == null || txtFooterLastTierRedSpecial.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierRedSpecial.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSwitch.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 3357815500614975357L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSwitch.getValue() == null || txtFooterLastTierSwitch.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSwitch.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSwitchSpecial.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 3357815500614975357L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSwitchSpecial.getValue() == null || txtFooterLastTierSwitchSpecial.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSwitchSpecial.setValue("0");
				}
			}
		});
		
		txtFooterLastTierManag.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 4237093516695776943L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierManag.getValue() == null || txtFooterLastTierManag.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierManag.setValue("0");
				}
			}
		});
	}
	
	/**
	 * Amount footers follow the same rule as the rate footers: blank or negative becomes 0, and
	 * any non-negative value is kept.
	 */
	private void initFooterFeeAmountEvent() {
		txtFooterLastTierSubsAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -9145532616794136441L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSubsAmount.getValue() == null || txtFooterLastTierSubsAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSubsAmount.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSubsSpecialAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -9145532616794136441L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSubsSpecialAmount.getValue() == null || txtFooterLastTierSubsSpecialAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSubsSpecialAmount.setValue("0");
				}
			}
		});

		txtFooterLastTierRedAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -8078356059665237324L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierRedAmount.getValue() == null || txtFooterLastTierRedAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierRedAmount.setValue("0");
				}
			}
		});

		txtFooterLastTierRedSpecialAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -8078356059665237324L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierRedSpecialAmount.getValue() == null || txtFooterLastTierRedSpecialAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierRedSpecialAmount.setValue("0");
				}
			}
		});
		
		txtFooterLastTierSwitchAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -8543221024445469372L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSwitchAmount.getValue() == null || txtFooterLastTierSwitchAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSwitchAmount.setValue("0");
				}
			}
		});

		txtFooterLastTierSwitchSpecialAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = -8543221024445469372L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierSwitchSpecialAmount.getValue() == null || txtFooterLastTierSwitchSpecialAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierSwitchSpecialAmount.setValue("0");
				}
			}
		});
		
		txtFooterLastTierManagAmount.addEventListener("onChange", new SerializableEventListener() {
			private static final long serialVersionUID = 4442226873989390223L;
			@Override
			public void onEvent(Event event) throws Exception {
				if (txtFooterLastTierManagAmount.getValue() == null || txtFooterLastTierManagAmount.getValue().compareTo(BigDecimal.ZERO) < 0) {
					txtFooterLastTierManagAmount.setValue("0");
				}
			}
		});
	}
	
	private void initYearBasis() throws DraritorException {
		// The lookup value is a comma-separated list; the escaped comma splits the same as a plain
		// one. Entries are not trimmed, so "360, 365" yields " 365" as both label and value.
		String[] yearBasis = getLookupDetailValue(LookupDetails.TIME_CATEGORY_YEAR_BASIS).split("\\,");
		for (String opt : yearBasis) {
			Listitem item = new Listitem(opt, opt);
			item.setParent(cmbYearBasis);
		}
	}
	
	/**
	 * The lookup value must parse as an int, or parseInt throws NumberFormatException. The range
	 * is inclusive: a maximum of 3 gives T+0 to T+3, four items, and a negative maximum gives
	 * none. Each item's value is the Integer offset.
	 */
	private void initNAVDate() throws DraritorException {
		int maxNAVDate = Integer.parseInt(getLookupDetailValue(LookupDetails.TIME_CATEGORY_MAX_NAV_DATE));
		for (int i=0; i<=maxNAVDate; i++) {
			Listitem item = new Listitem("T+"+i, i);
			item.setParent(cmbNavDate);
		}
	}

}
