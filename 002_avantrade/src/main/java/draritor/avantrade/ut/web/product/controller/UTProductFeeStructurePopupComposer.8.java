package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.FeeCalculationType;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.foundation.model.constant.ProcessName;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeStructureDateRange;
import draritor.avantrade.ut.model.domain.FeeTier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Popup composer that builds one FeeStructure, with its tiers, from the header fields and eight
 * tier grids. It either forwards the result to the create-confirm page (template mode) or writes
 * it into the structure that was passed in and hands that to the caller.
 */
public class UTProductFeeStructurePopupComposer extends CommonComposer{
	
	private Window winUTProductFeeStructurePopup;

	private Textbox txtFeeStructureName;
	private DateboxRefined dtbEffectiveDate;
	private Listbox cmbCalculationType;
	private Decimalbox txtFrontEndLoadFee;
	private Listbox cmbSharingCalculation;
	private Listbox cmbTrailingFeeMethod;
	private Decimalbox txtManagementFee;
	private Listbox cmbRedemptionFeeChargeFrom;
	private Decimalbox txtSubscriptionFeeTax;
	private Decimalbox txtRedemptionFeeTax;
	private Decimalbox txtSwitchingFeeTax;
	private Grid grdSubsFee;
	private Grid grdSubsSpecialFee;
	private Grid grdSubsRspFee;
	private Grid grdRedFee;
	private Grid grdRedSpecialFee;
	private Grid grdSwitchFee;
	private Grid grdSwitchSpecialFee;
	private Grid grdManagFee;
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
	
	
	
	/**
	 * Upper bounds written into the footer last tiers, one per grid. Amount grids use BigDecimal
	 * and the redemption and switching period grids use Long; all start at zero.
	 */
	private BigDecimal upperSubs = new BigDecimal(0);
	private BigDecimal upperSubsSpecial = new BigDecimal(0);
	private BigDecimal upperSubsRsp = new BigDecimal(0);
	private Long upperReds = 0L;
	private BigDecimal upperRedsSpecial = new BigDecimal(0);
	private Long upperSwi = 0L;
	private BigDecimal upperSwiSpecial = new BigDecimal(0);
	private BigDecimal upperManage = new BigDecimal(0);
	/**
	 * Divisor turning percent entries into fractions, for example 1.5 into 0.015.
	 */
	private BigDecimal multiplicand = BigDecimal.valueOf(100);
	/**
	 * Chooses between forwarding to the confirm page and updating the caller's structure.
	 */
	private boolean isTemplate;
	
	private Radiogroup rgrSubscriptionFeeType;
	private Radiogroup rgrSubscriptionSpecialFeeType;
	private Radiogroup rgrSubscriptionRspFeeType;
	private Radiogroup rgrRedemptionFeeType;
	private Radiogroup rgrRedemptionSpecialFeeType;
	private Radiogroup rgrSwitchingFeeType;
	private Radiogroup rgrSwitchingSpecialFeeType;
	private Radiogroup rgrManagFeeType;
	private Decimalbox txtFooterLastTierSubsAmount;
	private Decimalbox txtFooterLastTierSubsSpecialAmount;
	private Decimalbox txtFooterLastTierSubsRspAmount;
	private Decimalbox txtFooterLastTierRedAmount;
	private Decimalbox txtFooterLastTierRedSpecialAmount; 
	private Decimalbox txtFooterLastTierSwitchAmount; 
	private Decimalbox txtFooterLastTierSwitchSpecialAmount;
	private Decimalbox txtFooterLastTierManagAmount;
	private Listbox cmbYearBasis;
	private Listbox cmbNavDate;
	private ListModelList modelListDateRange;
	private Listbox cmbOutstandingUnitBalance;
	private Listbox cmbOutstandingHoliday;
		
	public void onClick$btnOk(Event e){
		 if (doValidate()) {
			FeeStructure feeStructure = new FeeStructure();
			/*header*/
			feeStructure.setFeeStructureId(UUID.randomUUID());
			feeStructure.setFeeStructureName(txtFeeStructureName.getValue());
			feeStructure.setEffectiveDate(DateUtil.getDateOnly (dtbEffectiveDate.getValue()));
			// Percent inputs are stored as fractions, so 2.5 entered becomes 0.025. Dividing by
			// 100 always gives a finite decimal, so divide without a MathContext does not throw
			// here. A blank box yields null and fails with a NullPointerException.
			feeStructure.setFrontEndLoadFee(txtFrontEndLoadFee.getValue().divide(multiplicand));
			feeStructure.setManagementFee(txtManagementFee.getValue().divide(multiplicand));

			String value = "";
			// With nothing selected, value stays empty and new Short("") throws
			// NumberFormatException. This list and the next two therefore need a selection.
			if(cmbCalculationType.getSelectedIndex()!=-1){
				value = cmbCalculationType.getItemAtIndexApi(cmbCalculationType.getSelectedIndex()).getValue().toString();
			}
			
			feeStructure.setCalculationType(new Short(value));

			value = "";
			if(cmbTrailingFeeMethod.getSelectedIndex()!=-1){
				value = cmbTrailingFeeMethod.getItemAtIndexApi(cmbTrailingFeeMethod.getSelectedIndex()).getValue().toString();
			}
			feeStructure.setTrailingFeeMthd(new Short(value));

			value = "";
			if(cmbSharingCalculation.getSelectedIndex()!=-1){
				value = cmbSharingCalculation.getItemAtIndexApi(cmbSharingCalculation.getSelectedIndex()).getValue().toString();
			}
			feeStructure.setFeeSharingCalcMthd(new Short(value));


			if(cmbRedemptionFeeChargeFrom.getSelectedIndex()!=-1){
				value = cmbRedemptionFeeChargeFrom.getItemAtIndexApi(cmbRedemptionFeeChargeFrom.getSelectedIndex()).getValue().toString();
			}
			feeStructure.setRedemptionFeeChargeFrom(new Short(value));
			
			// Year basis, NAV date and the two outstanding-date settings are optional. When
			// nothing is selected the property is left unset on the new structure.
			if (ComponentValidation.isSelected(cmbYearBasis)) {
				feeStructure.setYearBasis(cmbYearBasis.getItemAtIndex(cmbYearBasis.getSelectedIndex()).getValue().toString());	
			}
			
			if (ComponentValidation.isSelected(cmbNavDate)) {			
				feeStructure.setNavDate(Integer.parseInt(cmbNavDate.getItemAtIndex(cmbNavDate.getSelectedIndex()).getValue().toString()));
			}
			
			// Joins the period values of all date ranges with commas, in list order. Two ranges
			// with values P1 and P2 give "P1,P2"; an empty list gives an empty string.
			feeStructure.setDateRange(modelListDateRange
					.stream()
					.map(object -> ((FeeStructureDateRange) object).getPeriodFormatValue())
					.collect(Collectors.joining(","))
					.toString());
			
			if (ComponentValidation.isSelected(cmbOutstandingUnitBalance)) {
				feeStructure.setOsUnitBalanceDate(Integer.parseInt(cmbOutstandingUnitBalance.getItemAtIndex(cmbOutstandingUnitBalance.getSelectedIndex()).getValue().toString()));
			}
			
			if (ComponentValidation.isSelected(cmbOutstandingHoliday)) {
				feeStructure.setOsHolidayDate(Integer.parseInt(cmbOutstandingHoliday.getItemAtIndex(cmbOutstandingHoliday.getSelectedIndex()).getValue().toString()));

			}	

			
			
			
			/*grid subs fee*/
			List<Row> subsFeeRows = grdSubsFee.getRows().getChildren();
			// listFeeTiers collects every tier of all eight grids, footer last tiers included, in
			// grid order. It becomes the structure's tier list.
			List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();
			List<FeeTier> argSubsFeeTiers = new ArrayList<FeeTier>();
			FeeTier feeTier = null;
			
			BigDecimal temp = new BigDecimal(0);
			int i = 1;
			// Each row must hold its controls in the order bound, percentage, fee amount; the
			// casts below depend on that layout.
			for (Row row : subsFeeRows) {
				feeTier = new FeeTier();
				Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);				

				feeTier.setFeeTierId(UUID.randomUUID());
				feeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));
				feeTier.setFeeTax(txtSubscriptionFeeTax.getValue());
				
				// Exactly one of rate and amount carries the entered value and the other is set to
				// zero. A calculation type matching neither code leaves both unset.
				if (feeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					feeTier.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
					feeTier.setFeeAmount(BigDecimal.ZERO); 
				}
				else if (feeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					feeTier.setFeeAmount(txtFeeAmount.getValue());							
					feeTier.setFeeRate(BigDecimal.ZERO); 
				}
				
				// Grid rows carry last-tier flag 0; the footer tier below uses -1.
				feeTier.setLastTierFlag((short) 0);
				feeTier.setFeeType(FeeType.SUBS.getCode());
				// Subscription tiers use base type 0 with amount bounds, and their period bounds
				// are fixed at zero.
				feeTier.setBaseType((short) 0);
				// Bands are chained: each row's lower bound is the previous row's upper bound,
				// starting at zero. Rows of 1000 and 5000 give bands 0 to 1000 and 1000 to 5000.
				feeTier.setUpperBoundAmount(txtAmount.getValue());
				feeTier.setLowerBoundAmount(temp);
				temp = txtAmount.getValue();
				feeTier.setUpperBoundPeriod(0L);
				feeTier.setLowerBoundPeriod(0L);	
				// Seq starts at 1 in every grid, so numbers repeat across fee types.
				feeTier.setSeq(new Long(i++));			
				
				listFeeTiers.add(feeTier);
				
				argSubsFeeTiers.add(feeTier);
			}
			
			// The footer text only decides whether a last tier is created. Its bounds come from
			// the upperSubs field, with upper and lower set to the same value.
			if(!txtAmountFooterLastTierSubs.getValue().isEmpty()){
			
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				lastFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionFeeType.getSelectedItem().getValue()));
				lastFeeTier.setFeeTax(txtSubscriptionFeeTax.getValue());
				
				if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierSubs.getValue().divide(multiplicand));							
					lastFeeTier.setFeeAmount(BigDecimal.ZERO);
				}
				else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierSubsAmount.getValue());							
					lastFeeTier.setFeeRate(BigDecimal.ZERO); 
				}
				lastFeeTier.setLastTierFlag((short) -1);
				lastFeeTier.setFeeType(FeeType.SUBS.getCode());
				lastFeeTier.setBaseType((short) 0);
				lastFeeTier.setUpperBoundAmount(upperSubs);
				lastFeeTier.setLowerBoundAmount(upperSubs);
				lastFeeTier.setUpperBoundPeriod(0L);
				lastFeeTier.setLowerBoundPeriod(0L);
				
				// The last tier takes the number after the final row, or 1 when the grid has no
				// rows.
				if(feeTier != null){
					lastFeeTier.setSeq(feeTier.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastFeeTier);
			}
			
			/*grid subs special fee*/
			List<Row> subsSpecialFeeRows = grdSubsSpecialFee.getRows().getChildren();
			List<FeeTier> argSubsSpecialFeeTiers = new ArrayList<FeeTier>();
			FeeTier specFeeTier = null;
			
			BigDecimal specTemp = new BigDecimal(0);
			int seqSubsSpec = 1;
			for (Row row : subsSpecialFeeRows) {
				specFeeTier = new FeeTier();
				Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

				specFeeTier.setFeeTierId(UUID.randomUUID());
				// The special grids accept an unselected fee type. The calculation type then stays
				// null and both rate and amount become zero.
				if (rgrSubscriptionSpecialFeeType.getSelectedItem() != null) {
					specFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionSpecialFeeType.getSelectedItem().getValue()));
				}
				if (specFeeTier.getCalculationType() != null) {
					if (specFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
						specFeeTier.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
						specFeeTier.setFeeAmount(BigDecimal.ZERO); 
					}
					else if (specFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
						specFeeTier.setFeeAmount(txtFeeAmount.getValue());							
						specFeeTier.setFeeRate(BigDecimal.ZERO); 
					}					
				} else {
					specFeeTier.setFeeAmount(BigDecimal.ZERO); 
					specFeeTier.setFeeRate(BigDecimal.ZERO); 
				}				
				
				specFeeTier.setLastTierFlag((short) 0);
				specFeeTier.setFeeType(FeeType.SUBS_SPECIAL.getCode());
				specFeeTier.setBaseType((short) 0);
				specFeeTier.setUpperBoundAmount(txtAmount.getValue());
				specFeeTier.setLowerBoundAmount(specTemp);
				specTemp = txtAmount.getValue();
				specFeeTier.setUpperBoundPeriod(0L);
				specFeeTier.setLowerBoundPeriod(0L);
				specFeeTier.setSeq(new Long(seqSubsSpec++));
				
				listFeeTiers.add(specFeeTier);
				argSubsSpecialFeeTiers.add(specFeeTier);
			}
			
			// As with the plain subscription footer, both bounds of this last tier come from
			// upperSubsSpecial, not from the footer text.
			if(!txtAmountFooterLastTierSubsSpecial.getValue().isEmpty()){			
				FeeTier lastSpecFeeTier = new FeeTier();
				lastSpecFeeTier.setFeeTierId(UUID.randomUUID());
				if (rgrSubscriptionSpecialFeeType.getSelectedItem() != null) {
					lastSpecFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionSpecialFeeType.getSelectedItem().getValue()));
				}
				if (lastSpecFeeTier.getCalculationType() != null) {
					if (lastSpecFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
						lastSpecFeeTier.setFeeRate(txtFooterLastTierSubsSpecial.getValue().divide(multiplicand));							
						lastSpecFeeTier.setFeeAmount(BigDecimal.ZERO); 
					}
					else if (lastSpecFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
						lastSpecFeeTier.setFeeAmount(txtFooterLastTierSubsSpecialAmount.getValue());							
						lastSpecFeeTier.setFeeRate(BigDecimal.ZERO); 
					}					
				} else {
					lastSpecFeeTier.setFeeAmount(BigDecimal.ZERO); 
					lastSpecFeeTier.setFeeRate(BigDecimal.ZERO); 
				}
				
				lastSpecFeeTier.setLastTierFlag((short) -1);
				lastSpecFeeTier.setFeeType(FeeType.SUBS_SPECIAL.getCode());
				lastSpecFeeTier.setBaseType((short) 0);
				lastSpecFeeTier.setUpperBoundAmount(upperSubsSpecial);
				lastSpecFeeTier.setLowerBoundAmount(upperSubsSpecial);
				lastSpecFeeTier.setUpperBoundPeriod(0L);
				lastSpecFeeTier.setLowerBoundPeriod(0L);
				
				if(specFeeTier != null){
					lastSpecFeeTier.setSeq(specFeeTier.getSeq() + 1);
				} else {
					lastSpecFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastSpecFeeTier);
			}
			
			/*grid subs rsp*/
			List<Row> subsRspFeeRows = grdSubsRspFee.getRows().getChildren();
			List<FeeTier> argSubsRspFeeTiers = new ArrayList<FeeTier>();
			FeeTier rspFeeTier = null;
			
			BigDecimal rspTemp = new BigDecimal(0);
			int seqSubsRsp = 1;
			for (Row row : subsRspFeeRows) {
				rspFeeTier = new FeeTier();
				Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);
				
				rspFeeTier.setFeeTierId(UUID.randomUUID());
				rspFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionRspFeeType.getSelectedItem().getValue()));
				
				if (rspFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					rspFeeTier.setFeeRate(txtPercentage.getValue().divide(multiplicand));
				}
				else if (rspFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					rspFeeTier.setFeeAmount(txtFeeAmount.getValue());							
				}				
				
				rspFeeTier.setLastTierFlag((short) 0);
				rspFeeTier.setFeeType(FeeType.SUBSRSP.getCode());
				rspFeeTier.setBaseType((short) 0);
				rspFeeTier.setUpperBoundAmount(txtAmount.getValue());
				rspFeeTier.setLowerBoundAmount(rspTemp);
				rspTemp = txtAmount.getValue();
				rspFeeTier.setUpperBoundPeriod(0L);
				rspFeeTier.setLowerBoundPeriod(0L);
				rspFeeTier.setSeq(new Long(seqSubsRsp++));
				
				listFeeTiers.add(rspFeeTier);
				argSubsRspFeeTiers.add(rspFeeTier);
			}
		
			// Both bounds of the RSP last tier come from upperSubsRsp.
			if(!txtAmountFooterLastTierSubsRsp.getValue().isEmpty()){
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				lastFeeTier.setCalculationType(Short.valueOf(rgrSubscriptionRspFeeType.getSelectedItem().getValue()));
				
				if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierSubsRsp.getValue().divide(multiplicand));									
				}
				else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierSubsRspAmount.getValue());							
				}				
				
				lastFeeTier.setLastTierFlag((short) -1);
				lastFeeTier.setFeeType(FeeType.SUBSRSP.getCode());
				lastFeeTier.setBaseType((short) 0);
				lastFeeTier.setUpperBoundAmount(upperSubsRsp);
				lastFeeTier.setLowerBoundAmount(upperSubsRsp);
				lastFeeTier.setUpperBoundPeriod(0L);
				lastFeeTier.setLowerBoundPeriod(0L);
				
				if(rspFeeTier != null){
					lastFeeTier.setSeq(rspFeeTier.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastFeeTier);
			}	
			
			/*grid redemption fee*/
			Long periodRedTemp = new Long(0);
			List<Row> redFeeRows = grdRedFee.getRows().getChildren();
			List<FeeTier> argRedFeeTiers = new ArrayList<FeeTier>();
			FeeTier feeTierRed = null;
			int seqRed = 1;
			// Redemption tiers are bounded by holding periods, not amounts; amount bounds are
			// fixed at zero and base type is -1. Periods chain like the subscription bands: rows
			// of 30 and 90 give 0 to 30 and 30 to 90.
			for (Row row : redFeeRows) {
				feeTierRed = new FeeTier();
				Intbox txtPeriode = (Intbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

				
				feeTierRed.setFeeTierId(UUID.randomUUID());
				feeTierRed.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem().getValue()));
				feeTierRed.setFeeTax(txtRedemptionFeeTax.getValue());

				if (feeTierRed.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					feeTierRed.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
					feeTierRed.setFeeAmount(BigDecimal.ZERO); 
				}
				else if (feeTierRed.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					feeTierRed.setFeeAmount(txtFeeAmount.getValue());							
					feeTierRed.setFeeRate(BigDecimal.ZERO); 
				}					
				
				feeTierRed.setLastTierFlag((short) 0);
				feeTierRed.setFeeType(FeeType.REDM.getCode());
				feeTierRed.setBaseType((short) -1);
				// An empty period box yields a null Integer, and unboxing it into a Long throws a
				// NullPointerException.
				feeTierRed.setUpperBoundPeriod(new Long(txtPeriode.getValue()));
				feeTierRed.setLowerBoundPeriod(periodRedTemp);
				periodRedTemp = new Long(txtPeriode.getValue());
				feeTierRed.setUpperBoundAmount(new BigDecimal(0));
				feeTierRed.setLowerBoundAmount(new BigDecimal(0));
				feeTierRed.setSeq(new Long(seqRed++));
				
				listFeeTiers.add(feeTierRed);
				argRedFeeTiers.add(feeTierRed);
			}
			if(!txtPeriodFooterLastTierRed.getValue().isEmpty()){
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				lastFeeTier.setCalculationType(Short.valueOf(rgrRedemptionFeeType.getSelectedItem().getValue()));
				lastFeeTier.setFeeTax(txtRedemptionFeeTax.getValue());
				
				if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierRed.getValue().divide(multiplicand));							
					lastFeeTier.setFeeAmount(BigDecimal.ZERO);
				}
				else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierRedAmount.getValue());							
					lastFeeTier.setFeeRate(BigDecimal.ZERO); 
				}	
				
				lastFeeTier.setLastTierFlag((short) -1);
				lastFeeTier.setFeeType(FeeType.REDM.getCode());
				lastFeeTier.setBaseType((short) -1);
				// upperReds is a Long field starting at 0 and supplies both period bounds of the
				// last redemption tier.
				lastFeeTier.setUpperBoundPeriod(upperReds);
				lastFeeTier.setLowerBoundPeriod(upperReds);
				lastFeeTier.setUpperBoundAmount(new BigDecimal(0));
				lastFeeTier.setLowerBoundAmount(new BigDecimal(0));
				if(feeTierRed != null){
					lastFeeTier.setSeq(feeTierRed.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastFeeTier);
			}
			
			/*grid redemption special fee*/
			BigDecimal redSpecialTemp = new BigDecimal(0);
			List<Row> redSpecialFeeRows = grdRedSpecialFee.getRows().getChildren();
			List<FeeTier> argRedSpecialFeeTiers = new ArrayList<FeeTier>();
			FeeTier feeTierRedSpecial = null;
			int seqRedSpec = 1;
			// Redemption special tiers keep base type -1 but are bounded by amounts, chained from
			// zero, with period bounds fixed at zero.
			for (Row row : redSpecialFeeRows) {
				feeTierRedSpecial = new FeeTier();
				Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);
				
				feeTierRedSpecial.setFeeTierId(UUID.randomUUID());
				if (rgrRedemptionSpecialFeeType.getSelectedItem() != null) {
					feeTierRedSpecial.setCalculationType(Short.valueOf(rgrRedemptionSpecialFeeType.getSelectedItem().getValue()));
				}
				
				if (feeTierRedSpecial.getCalculationType() != null) {
					if (feeTierRedSpecial.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
						feeTierRedSpecial.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
						feeTierRedSpecial.setFeeAmount(BigDecimal.ZERO); 
					}
					else if (feeTierRedSpecial.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
						feeTierRedSpecial.setFeeAmount(txtFeeAmount.getValue());							
						feeTierRedSpecial.setFeeRate(BigDecimal.ZERO); 
					}					
				} else {
					feeTierRedSpecial.setFeeAmount(BigDecimal.ZERO); 
					feeTierRedSpecial.setFeeRate(BigDecimal.ZERO);
				}				
								
				feeTierRedSpecial.setLastTierFlag((short) 0);
				feeTierRedSpecial.setFeeType(FeeType.REDM_SPECIAL.getCode());
				feeTierRedSpecial.setBaseType((short) -1);
				feeTierRedSpecial.setUpperBoundPeriod(0L);
				feeTierRedSpecial.setLowerBoundPeriod(0L);
				feeTierRedSpecial.setUpperBoundAmount(txtAmount.getValue());
				feeTierRedSpecial.setLowerBoundAmount(redSpecialTemp);
				redSpecialTemp = txtAmount.getValue(); 
				
				feeTierRedSpecial.setSeq(new Long(seqRedSpec++));
				
				listFeeTiers.add(feeTierRedSpecial);
				argRedSpecialFeeTiers.add(feeTierRedSpecial);
			}
			if(!txtAmountFooterLastTierRedSpecial.getValue().isEmpty()){
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				if (rgrRedemptionSpecialFeeType.getSelectedItem() != null) {
					lastFeeTier.setCalculationType(Short.valueOf(rgrRedemptionSpecialFeeType.getSelectedItem().getValue()));
				}
				if (lastFeeTier.getCalculationType() != null) {
					if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
						lastFeeTier.setFeeRate(txtFooterLastTierRedSpecial.getValue().divide(multiplicand));							
						lastFeeTier.setFeeAmount(BigDecimal.ZERO);
					}
					else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
						lastFeeTier.setFeeAmount(txtFooterLastTierRedSpecialAmount.getValue());							
						lastFeeTier.setFeeRate(BigDecimal.ZERO); 
					}					
				} else {
					lastFeeTier.setFeeAmount(BigDecimal.ZERO); 
					lastFeeTier.setFeeRate(BigDecimal.ZERO);
				}				
								
				lastFeeTier.setLastTierFlag((short) -1);
				lastFeeTier.setFeeType(FeeType.REDM_SPECIAL.getCode());
				lastFeeTier.setBaseType((short) -1);
				lastFeeTier.setUpperBoundPeriod(0L);
				lastFeeTier.setLowerBoundPeriod(0L);
				lastFeeTier.setUpperBoundAmount(upperRedsSpecial);
				lastFeeTier.setLowerBoundAmount(upperRedsSpecial);
				
				if(feeTierRedSpecial != null){
					lastFeeTier.setSeq(feeTierRedSpecial.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastFeeTier);
			}
			
			/*grid switching fee*/
			Long periodSwitchTemp = new Long(0);
			List<Row> redSwitchRows = grdSwitchFee.getRows().getChildren();
			List<FeeTier> argSwitchFeeTiers = new ArrayList<FeeTier>();
			FeeTier feeTierSwitch = null;
			int seqSwitch = 1;
			// Switching tiers follow the redemption layout: chained period bounds from the Intbox
			// column, zero amount bounds, base type -1.
			for (Row row : redSwitchRows) {
				feeTierSwitch = new FeeTier();
				Intbox txtPeriode = (Intbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

				feeTierSwitch.setFeeTierId(UUID.randomUUID());
				feeTierSwitch.setCalculationType(Short.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));
				feeTierSwitch.setFeeTax(txtSwitchingFeeTax.getValue());

				if (feeTierSwitch.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					feeTierSwitch.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
					feeTierSwitch.setFeeAmount(BigDecimal.ZERO); 
				}
				else if (feeTierSwitch.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					feeTierSwitch.setFeeAmount(txtFeeAmount.getValue());							
					feeTierSwitch.setFeeRate(BigDecimal.ZERO); 
				}					
				
				feeTierSwitch.setLastTierFlag((short) 0);
				feeTierSwitch.setFeeType(FeeType.SWITCH.getCode());
				feeTierSwitch.setBaseType((short) -1);
				feeTierSwitch.setUpperBoundPeriod(new Long(txtPeriode.getValue()));
				feeTierSwitch.setLowerBoundPeriod(periodSwitchTemp);
				feeTierSwitch.setUpperBoundAmount(new BigDecimal(0));
				feeTierSwitch.setLowerBoundAmount(new BigDecimal(0));
				periodSwitchTemp = new Long(txtPeriode.getValue());
				feeTierSwitch.setSeq(new Long(seqSwitch++));
				
				listFeeTiers.add(feeTierSwitch);
				argSwitchFeeTiers.add(feeTierSwitch);
			}
			
			if(!txtPeriodFooterLastTierSwitch.getValue().isEmpty()){
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				lastFeeTier.setCalculationType(Short.valueOf(rgrSwitchingFeeType.getSelectedItem().getValue()));
				lastFeeTier.setFeeTax(txtSwitchingFeeTax.getValue());
				
				if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierSwitch.getValue().divide(multiplicand));							
					lastFeeTier.setFeeAmount(BigDecimal.ZERO);
				}
				else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierSwitchAmount.getValue());							
					lastFeeTier.setFeeRate(BigDecimal.ZERO); 
				}	
				
				lastFeeTier.setLastTierFlag((short) -1);
				lastFeeTier.setFeeType(FeeType.SWITCH.getCode());
				lastFeeTier.setBaseType((short) -1);
				// upperSwi supplies both period bounds of the last switching tier.
				lastFeeTier.setUpperBoundPeriod(upperSwi);
				lastFeeTier.setLowerBoundPeriod(upperSwi);
				lastFeeTier.setUpperBoundAmount(new BigDecimal(0));
				lastFeeTier.setLowerBoundAmount(new BigDecimal(0));
				if(feeTierSwitch != null){
					lastFeeTier.setSeq(feeTierSwitch.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastFeeTier);
			}
			
			
			/*grid switching special fee*/
			BigDecimal switchSpecialTemp = new BigDecimal(0);
			List<Row> redSwitchSpecialRows = grdSwitchSpecialFee.getRows().getChildren();
			List<FeeTier> argSwitchSpecialFeeTiers = new ArrayList<FeeTier>();
			FeeTier feeTierSwitchSpecial = null;
			int seqSwitchSpecial = 1;
			// Switching special tiers are amount-bounded with base type -1, chained from zero like
			// the other amount grids.
			for (Row row : redSwitchSpecialRows) {
				feeTierSwitchSpecial = new FeeTier();
				Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);
				
				feeTierSwitchSpecial.setFeeTierId(UUID.randomUUID());
				if (rgrSwitchingSpecialFeeType.getSelectedItem() != null) {
					feeTierSwitchSpecial.setCalculationType(Short.valueOf(rgrSwitchingSpecialFeeType.getSelectedItem().getValue()));
				}
				
				if (feeTierSwitchSpecial.getCalculationType() != null) {
					if (feeTierSwitchSpecial.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
						feeTierSwitchSpecial.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
						feeTierSwitchSpecial.setFeeAmount(BigDecimal.ZERO); 
					}
					else if (feeTierSwitchSpecial.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
						feeTierSwitchSpecial.setFeeAmount(txtFeeAmount.getValue());							
						feeTierSwitchSpecial.setFeeRate(BigDecimal.ZERO); 
					}				
				} else {
					feeTierSwitchSpecial.setFeeAmount(BigDecimal.ZERO); 
					feeTierSwitchSpecial.setFeeRate(BigDecimal.ZERO);
				}				
				
				feeTierSwitchSpecial.setLastTierFlag((short) 0);
				feeTierSwitchSpecial.setFeeType(FeeType.SWITCH_SPECIAL.getCode());
				feeTierSwitchSpecial.setBaseType((short) -1);
				feeTierSwitchSpecial.setUpperBoundAmount(txtAmount.getValue());
				feeTierSwitchSpecial.setLowerBoundAmount(switchSpecialTemp);
				switchSpecialTemp = txtAmount.getValue();
				feeTierSwitchSpecial.setUpperBoundPeriod(0L);
				feeTierSwitchSpecial.setLowerBoundPeriod(0L);
				feeTierSwitchSpecial.setSeq(new Long(seqSwitchSpecial++));
				
				listFeeTiers.add(feeTierSwitchSpecial);
				argSwitchSpecialFeeTiers.add(feeTierSwitchSpecial);
			}
			
			if(!txtAmountFooterLastTierSwitchSpecial.getValue().isEmpty()){
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				if (rgrSwitchingSpecialFeeType.getSelectedItem() != null) {
					lastFeeTier.setCalculationType(Short.valueOf(rgrSwitchingSpecialFeeType.getSelectedItem().getValue()));
				}
				if (lastFeeTier.getCalculationType() != null) {
					if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
						lastFeeTier.setFeeRate(txtFooterLastTierSwitchSpecial.getValue().divide(multiplicand));							
						lastFeeTier.setFeeAmount(BigDecimal.ZERO);
					}
					else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
						lastFeeTier.setFeeAmount(txtFooterLastTierSwitchSpecialAmount.getValue());							
						lastFeeTier.setFeeRate(BigDecimal.ZERO); 
					}	
				} else {
					lastFeeTier.setFeeAmount(BigDecimal.ZERO); 
					lastFeeTier.setFeeRate(BigDecimal.ZERO);
				}
				
				lastFeeTier.setLastTierFlag((short) -1);
				lastFeeTier.setFeeType(FeeType.SWITCH_SPECIAL.getCode());
				lastFeeTier.setBaseType((short) -1);
				lastFeeTier.setUpperBoundAmount(upperSwiSpecial);
				lastFeeTier.setLowerBoundAmount(upperSwiSpecial);
				lastFeeTier.setUpperBoundPeriod(0L);
				lastFeeTier.setLowerBoundPeriod(0L);

				if(feeTierSwitchSpecial != null){
					lastFeeTier.setSeq(feeTierSwitchSpecial.getSeq() + 1);
				} else {
					lastFeeTier.setSeq(new Long(1));
				}
				
				listFeeTiers.add(lastFeeTier);
			}
			
			/*grid management fee*/
			List<Row> redManagRows = grdManagFee.getRows().getChildren();
			List<FeeTier> argManagFeeTiers = new ArrayList<FeeTier>();
			FeeTier feeTierManag = null;
			BigDecimal tempManage = new BigDecimal(0);			
			int seqManag = 1;
			for (Row row : redManagRows) {
				feeTierManag = new FeeTier();
				// In the management grid column 0 is a Decimalbox. Its value is stored as an
				// amount bound, chained from zero, while period bounds stay zero.
				Decimalbox txtPeriode = (Decimalbox) row.getChildren().get(0);
				Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
				Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

				feeTierManag.setFeeTierId(UUID.randomUUID());
				feeTierManag.setCalculationType(Short.valueOf(rgrManagFeeType.getSelectedItem().getValue()));

				if (feeTierManag.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					feeTierManag.setFeeRate(txtPercentage.getValue().divide(multiplicand));							
					feeTierManag.setFeeAmount(BigDecimal.ZERO); 
				}
				else if (feeTierManag.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					feeTierManag.setFeeAmount(txtFeeAmount.getValue());							
					feeTierManag.setFeeRate(BigDecimal.ZERO); 
				}					
				
				feeTierManag.setLastTierFlag((short) 0);
				feeTierManag.setFeeType(FeeType.MGMT.getCode());
				feeTierManag.setBaseType((short) -1);
				feeTierManag.setUpperBoundAmount(txtPeriode.getValue());
				feeTierManag.setLowerBoundAmount(tempManage);
				feeTierManag.setUpperBoundPeriod(0L);
				feeTierManag.setLowerBoundPeriod(0L);
				tempManage = txtPeriode.getValue();
				feeTierManag.setSeq(new Long(seqManag++));

				listFeeTiers.add(feeTierManag);
				argManagFeeTiers.add(feeTierManag);
			}
			
			if(!txtPeriodFooterLastTierManag.getValue().isEmpty()){
				FeeTier lastFeeTier = new FeeTier();
				lastFeeTier.setFeeTierId(UUID.randomUUID());
				lastFeeTier.setCalculationType(Short.valueOf(rgrManagFeeType.getSelectedItem().getValue()));
				
				if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.PERCENTAGE.getCode()){
					lastFeeTier.setFeeRate(txtFooterLastTierManag.getValue().divide(multiplicand));							
					lastFeeTier.setFeeAmount(BigDecimal.ZERO);
				}
				else if (lastFeeTier.getCalculationType().shortValue()==FeeCalculationType.AMOUNT.getCode()){
					lastFeeTier.setFeeAmount(txtFooterLastTierManagAmount.getValue());							
					lastFeeTier.setFeeRate(BigDecimal.ZERO); 
				}	
				
				lastFeeTier.setLastTierFlag((short) -1);
				lastFeeTier.setFeeType(FeeType.MGMT.getCode());
				lastFeeTier.setBaseType((short) -1);
				// Both bounds of the management last tier come from upperManage.
				lastFeeTier.setUpperBoundAmount(upperManage);
				lastFeeTier.setLowerBoundAmount(upperManage);
				lastFeeTier.setUpperBoundPeriod(0L);
				lastFeeTier.setLowerBoundPeriod(0L);

				if(feeTierManag != null){
					lastFeeTier.setSeq(feeTierManag.getSeq() + 1);
				} else {
					// A management last tier with no preceding rows gets seq 0, whereas the other
					// grids use 1 in that case.
					lastFeeTier.setSeq(0L); 
					}
				
				listFeeTiers.add(lastFeeTier);
			}
			
			feeStructure.setFeeTiers(listFeeTiers);
			 // fs is read from the popup arguments; only the non-template path uses it.
			 FeeStructure fs = (FeeStructure)arg.get("feeStructure");
			 
			// In template mode the popup is not closed here; it navigates to the create-confirm
			// page with the whole structure plus one list per grid. Those per-grid lists hold only
			// the grid rows, never the footer last tiers, which exist only in feeStructure's tier
			// list.
			if (isTemplate) {
				Map<String, Object> args = getArgs();
				args.put("feeStructure", feeStructure);
				args.put("subsFeeTier", argSubsFeeTiers);
				args.put("subsSpecialFeeTier", argSubsSpecialFeeTiers);
				args.put("subsRspFeeTier", argSubsRspFeeTiers);
				args.put("redFeeTier", argRedFeeTiers);
				args.put("redSpecialFeeTier", argRedSpecialFeeTiers);
				args.put("switchFeeTier", argSwitchFeeTiers);
				args.put("switchSpecialFeeTier", argSwitchSpecialFeeTiers);
				args.put("managFeeTier", argManagFeeTiers);
				navigateTo(ResourceHelper.getFoundationResource("zul.foundationFeeAndTaxUTCreateConfirm"), args, winUTProductFeeStructurePopup);
			} else {
			
				 // Process names CREATE, EDIT and RESUBMIT all copy the new values into fs. Any
				 // other name, EDIT_EDIT included, leaves fs as it was, yet fs is still passed to
				 // the caller below.
				 if(arg.get("processName").equals(ProcessName.CREATE)){
					 
					 // Spring's BeanUtils.copyProperties(source, target) copies from the newly
					 // built feeStructure into fs, the object passed in through the popup
					 // arguments. The caller's instance is overwritten in place rather than
					 // replaced. List properties such as the fee tiers are shared by reference,
					 // not cloned.
					 BeanUtils.copyProperties(feeStructure, fs);
						
				 }else if(arg.get("processName").equals(ProcessName.EDIT)){

					 BeanUtils.copyProperties(feeStructure, fs);
					 
				 }else if(!arg.get("processName").equals(ProcessName.EDIT_EDIT)
						 && arg.get("processName").equals(ProcessName.RESUBMIT)){					
					BeanUtils.copyProperties(feeStructure, fs);
			}
			 // The caller argument is optional; without it the popup just closes.
			 UTProductFeeStructurePopupCallerInterface caller = (UTProductFeeStructurePopupCallerInterface) arg.get("caller");
			 
			 if(caller != null){
				 // The caller receives fs, not feeStructure, so it sees the entered values only
				 // when one of the branches above has copied them.
				 caller.doAfterAddFeeStructure(fs);
			 }
			 // Only the non-template path closes the popup, and it does so after the caller has
			 // been notified.
			 winUTProductFeeStructurePopup.onClose();
			}

		 }

	}

}
