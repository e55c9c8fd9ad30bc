package draritor.avantrade.ut.web.product.controller;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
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
import java.util.UUID;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/*
 * Popup controller for editing a fee structure. On confirmation it gathers the form
 * values and the fee tier rows into a fee structure and hands it back to the caller.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class UTProductEditFeeStructurePopupComposer extends CommonComposer {

	private Window winUTProductEditFeeStructurePopup;
	private Textbox txtFeeStructureName;
	private DateboxRefined dtbEffectiveDate;
	private Listbox cmbCalculationType;
	private Decimalbox txtFrontEndLoadFee;
	private Listbox cmbSharingCalculation;
	private Listbox cmbTrailingFeeMethod;
	private Decimalbox txtManagementFee;
	private Listbox cmbRedemptionFeeChargeFrom;
	private Label subscriptionSpecialFeeType;
	private Label redemptionSpecialFeeType;
	private Label switchSpecialFeeType;
	private Hbox subscriptionSpecialFeeTypeBox;
	private Hbox redemptionSpecialFeeTypeBox;
	private Hbox switchSpecialFeeTypeBox;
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
	private Decimalbox txtFooterLastTierSubsSpecialAmount;
	private Decimalbox txtFooterLastTierRedSpecialAmount;
	private Decimalbox txtFooterLastTierSwitchSpecialAmount;
	private Decimalbox txtFooterLastTierSubsRsp;
	private Decimalbox txtFooterLastTierRed;
	private Decimalbox txtFooterLastTierRedSpecial;
	private Decimalbox txtFooterLastTierSwitch;
	private Decimalbox txtFooterLastTierSwitchSpecial;
	private Decimalbox txtFooterLastTierManag;
	private Decimalbox txtSubscriptionFeeTax;
	private Decimalbox txtRedemptionFeeTax;
	private Decimalbox txtSwitchingFeeTax;
	private Listbox cmbYearBasis;
	private Listbox cmbNavDate;
	private ListModelList modelListDateRange;
	private Listbox cmbOutstandingUnitBalance;
	private Listbox cmbOutstandingHoliday;
	// Start bounds for the open-ended last tiers, zero unless changed before confirmation.
	// Redemption and switching use int periods, and the others use amounts.
	private BigDecimal upperSubs = BigDecimal.ZERO;
	private BigDecimal upperSubsSpecial = BigDecimal.ZERO;
	private BigDecimal upperSubsRsp = BigDecimal.ZERO;
	private int upperReds = 0;
	private BigDecimal upperRedsSpecial = BigDecimal.ZERO;
	private int upperSwi = 0;
	private BigDecimal upperSwiSpecial = BigDecimal.ZERO;
	private BigDecimal upperManage = BigDecimal.ZERO;
	// Divisor that turns a percent entry into a fraction. For example, 12.5 becomes 0.125.
	private BigDecimal multiplicand = BigDecimal.valueOf(100L);
	// Supplies only the fee structure id when the popup is confirmed.
	FeeStructure structure;



	// Builds a new FeeStructure from the form only when doValidate passes, and otherwise returns
	// with the popup still open. The structure id comes from this.structure, so that field must be
	// set before OK is clicked. Tier ids are always new random UUIDs, so no tier id from an
	// earlier save carries over.
	public void onClick$btnOkFeeStructure(final Event e) {
		if(doValidate()) {
		final FeeStructure feeStructure = new FeeStructure();
		feeStructure.setFeeStructureId(this.structure.getFeeStructureId());
		feeStructure.setFeeStructureName(txtFeeStructureName.getValue());
		feeStructure.setEffectiveDate(DateUtil.getDateOnly(dtbEffectiveDate.getValue()));
		// Both fee fields are entered as percents and stored as fractions. For example, 1.5
		// becomes 0.015. A null box value throws NullPointerException.
		feeStructure.setFrontEndLoadFee(txtFrontEndLoadFee.getValue().divide(new BigDecimal(100)));
		feeStructure.setManagementFee(txtManagementFee.getValue().divide(new BigDecimal(100)));

		// value is reused for each list below. If nothing is selected, it stays empty, and new
		// Short("") throws NumberFormatException, so a selection in these lists is a precondition.
		String value = "";
		if (cmbCalculationType.getSelectedIndex() != -1) {
			value = cmbCalculationType.getItemAtIndexApi(cmbCalculationType.getSelectedIndex()).getValue().toString();
		}
		feeStructure.setCalculationType(new Short(value));

		value = "";
		if (cmbTrailingFeeMethod.getSelectedIndex() != -1) {
			value = cmbTrailingFeeMethod.getItemAtIndexApi(cmbTrailingFeeMethod.getSelectedIndex()).getValue().toString();
		}
		feeStructure.setTrailingFeeMthd(new Short(value));

		value = "";
		if (cmbSharingCalculation.getSelectedIndex() != -1) {
			value = cmbSharingCalculation.getItemAtIndexApi(cmbSharingCalculation.getSelectedIndex()).getValue().toString();
		}
		feeStructure.setFeeSharingCalcMthd(new Short(value));

		if (cmbRedemptionFeeChargeFrom.getSelectedIndex() != -1) {
			value = cmbRedemptionFeeChargeFrom.getItemAtIndexApi(cmbRedemptionFeeChargeFrom.getSelectedIndex()).getValue().toString();
		}

		
			// Optional lists: when nothing is selected, the matching FeeStructure field is simply
			// not set. Item values must parse as integers where parseInt is applied.
			if (ComponentValidation.isSelected(this.cmbYearBasis)) {
				feeStructure.setYearBasis(cmbYearBasis.getItemAtIndex(cmbYearBasis.getSelectedIndex()).getValue().toString());
			}

			if (ComponentValidation.isSelected(this.cmbNavDate)) {
				feeStructure.setNavDate(Integer.parseInt(cmbNavDate.getItemAtIndex(cmbNavDate.getSelectedIndex()).getValue().toString()));
			}

			// Joins every date range's period value with commas, in model order. An empty model
			// gives an empty string.
			feeStructure.setDateRange(this.modelListDateRange.
					stream().
					map(object -> ((FeeStructureDateRange) object).getPeriodFormatValue()).
					collect(Collectors.joining(",")).
					toString());

			if (ComponentValidation.isSelected(this.cmbOutstandingUnitBalance)) {
				feeStructure.setOsUnitBalanceDate(Integer.parseInt(cmbOutstandingUnitBalance.getItemAtIndex(cmbOutstandingUnitBalance.getSelectedIndex()).getValue().toString()));
			}

			if (ComponentValidation.isSelected(this.cmbOutstandingHoliday)) {
				feeStructure.setOsHolidayDate(Integer.parseInt(cmbOutstandingHoliday.getItemAtIndex(cmbOutstandingHoliday.getSelectedIndex()).getValue().toString()));
			}
		
		

		// populate fee structure

		final List<FeeTier> listFeeTiers = new ArrayList<FeeTier>();


		// value still holds whatever was last assigned above, and the redemption charge-from list
		// is the last one read into it. Any new assignment to value before this line changes the
		// stored code.
		feeStructure.setRedemptionFeeChargeFrom(new Short(value));

		// subs
		final List<Row> subsFeeRows = this.grdSubsFee.getRows().getChildren();
		FeeTier feeTier = null;
		BigDecimal temp = new BigDecimal(0);
		int i = 1;

		for (final Row row : subsFeeRows) {
			feeTier = new FeeTier();

			final Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);

			feeTier.setFeeTierId(UUID.randomUUID());
			feeTier.setFeeTax(this.txtSubscriptionFeeTax.getValue());
			// Percent entries are stored as fractions. For example, 2.5 becomes 0.025. Dividing by
			// 100 always terminates, so BigDecimal.divide with no MathContext cannot throw here. A
			// null percentage would throw NullPointerException instead.
			feeTier.setFeeRate(txtPercentage.getValue().divide(new BigDecimal(100)));
			feeTier.setLastTierFlag((short) 0);
			feeTier.setFeeType(FeeType.SUBS.getCode());
			feeTier.setBaseType((short) 0);
			feeTier.setUpperBoundAmount(BigDecimal.ZERO);
			
			if(txtAmount.getValue()!=null) {
				feeTier.setUpperBoundAmount(txtAmount.getValue());
			}

			// Tiers form a chain: each row's lower bound is the previous row's upper amount,
			// starting from zero. For example, rows with amounts 1000 and 5000 give the ranges
			// 0–1000 and 1000–5000. A row with no amount stores an upper bound of zero and does
			// not move the chain.
			feeTier.setLowerBoundAmount(temp);
			feeTier.setUpperBoundPeriod(0L);
			feeTier.setLowerBoundPeriod(0L);
			
			if(txtAmount.getValue()!=null) {
				temp = txtAmount.getValue();
			}

			// Seq restarts at 1 for each fee type, so it is unique only within one type, not
			// across the whole tier list.
			feeTier.setSeq(new Long(i++));
			listFeeTiers.add(feeTier);
		}

		// The open-ended last tier is added only when the footer text box is non-empty. Its lower
		// and upper bounds both take upperSubs rather than the last row's amount. Its seq follows
		// the last grid row, or is 1 when the grid has no rows.
		if (!this.txtAmountFooterLastTierSubs.getValue().isEmpty()) {
			final FeeTier lastFeeTier = new FeeTier();

			lastFeeTier.setFeeTierId(UUID.randomUUID());
			lastFeeTier.setFeeRate(this.txtFooterLastTierSubs.getValue().divide(new BigDecimal(100)));
			// Grid rows use flag 0 and the footer tier uses flag -1. This flag is the only field
			// here that marks a tier as the last one.
			lastFeeTier.setLastTierFlag((short) -1);
			lastFeeTier.setFeeType(FeeType.SUBS.getCode());
			// Amount-banded subscription tiers use base type 0, while redemption, switching and
			// management tiers use -1.
			lastFeeTier.setBaseType((short) 0);
			lastFeeTier.setFeeTax(this.txtSubscriptionFeeTax.getValue());
			lastFeeTier.setUpperBoundAmount(this.upperSubs);
			lastFeeTier.setLowerBoundAmount(this.upperSubs);
			lastFeeTier.setUpperBoundPeriod(0L);
			lastFeeTier.setLowerBoundPeriod(0L);
			if(feeTier!=null) {
				lastFeeTier.setSeq(feeTier.getSeq() + 1);
			}else {
				lastFeeTier.setSeq(new Long(1));
			}
			

			listFeeTiers.add(lastFeeTier);
		}

		// populate feetier subs special fee
		final List<Row> subsSpecialFeeRows = this.grdSubsSpecialFee.getRows().getChildren();
		FeeTier specialFeeTier = null;
		BigDecimal tempSpec = new BigDecimal(0);
		int j = 1;

		for (final Row row : subsSpecialFeeRows) {
			specialFeeTier = new FeeTier();

			final Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
			final Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

			specialFeeTier.setFeeTierId(UUID.randomUUID());
			specialFeeTier.setFeeTax(this.txtSubscriptionFeeTax.getValue());
			specialFeeTier.setLastTierFlag((short) 0);
			specialFeeTier.setFeeType(FeeType.SUBS_SPECIAL.getCode());
			specialFeeTier.setBaseType((short) 0);
			// An empty or null label gives a null calculation type. Any other label text must
			// parse as a short, or Short.valueOf throws NumberFormatException.
			specialFeeTier.setCalculationType(this.subscriptionSpecialFeeType.getValue() != null && !this.subscriptionSpecialFeeType.getValue().isEmpty() ?
					Short.valueOf(this.subscriptionSpecialFeeType.getValue()) : null);
			// Special tiers carry both a rate and a fixed fee amount. A blank entry stores zero
			// instead of null, so both fields are always set.
			specialFeeTier.setFeeRate(BigDecimal.ZERO);
			if(txtPercentage.getValue()!=null) {
				specialFeeTier.setFeeRate(txtPercentage.getValue().divide(this.multiplicand));
			}
			specialFeeTier.setFeeAmount(BigDecimal.ZERO);
			if(txtFeeAmount.getValue()!=null) {
				specialFeeTier.setFeeAmount(txtFeeAmount.getValue());
			}
			specialFeeTier.setUpperBoundAmount(BigDecimal.ZERO);
			if(txtAmount.getValue()!=null) {
				specialFeeTier.setUpperBoundAmount(txtAmount.getValue());
			}
			specialFeeTier.setLowerBoundAmount(tempSpec);
			specialFeeTier.setUpperBoundPeriod(0L);
			specialFeeTier.setLowerBoundPeriod(0L);
			if(txtAmount.getValue()!=null) {
				tempSpec = txtAmount.getValue();
			}

			specialFeeTier.setSeq(new Long(j++));
			listFeeTiers.add(specialFeeTier);
		}

		// add last tier item feetier subs special
		if (!this.txtAmountFooterLastTierSubsSpecial.getValue().isEmpty()) {
			final FeeTier lastSpecialFeeTier = new FeeTier();

			lastSpecialFeeTier.setFeeTierId(UUID.randomUUID());
			lastSpecialFeeTier.setLastTierFlag((short) -1);
			lastSpecialFeeTier.setFeeType(FeeType.SUBS_SPECIAL.getCode());
			lastSpecialFeeTier.setBaseType((short) 0);
			lastSpecialFeeTier.setFeeTax(this.txtSubscriptionFeeTax.getValue());

			if(this.subscriptionSpecialFeeTypeBox.isVisible()) {
				lastSpecialFeeTier.setCalculationType(this.subscriptionSpecialFeeType.getValue() != null && !this.subscriptionSpecialFeeType.getValue().isEmpty() ?
						Short.valueOf(this.subscriptionSpecialFeeType.getValue()) : null);
			}else {
				// When the type label's box is hidden, the calculation type comes from the footer
				// rate. Any rate above zero means PERCENTAGE, and a rate of exactly zero means
				// AMOUNT. This compareTo runs before the null check on the same box below.
				if(this.txtFooterLastTierSubsSpecial.getValue().compareTo(BigDecimal.ZERO)>0) {
					lastSpecialFeeTier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
				}else {
					lastSpecialFeeTier.setCalculationType(FeeCalculationType.AMOUNT.getCode());
				}
			}
			lastSpecialFeeTier.setFeeRate(BigDecimal.ZERO);
			if(this.txtFooterLastTierSubsSpecial.getValue()!=null) {
				lastSpecialFeeTier.setFeeRate(this.txtFooterLastTierSubsSpecial.getValue().divide(new BigDecimal(100)));
			}
			lastSpecialFeeTier.setFeeAmount(BigDecimal.ZERO);
			if(this.txtFooterLastTierSubsSpecialAmount.getValue()!=null) {
				lastSpecialFeeTier.setFeeAmount(this.txtFooterLastTierSubsSpecialAmount.getValue());
			}
			lastSpecialFeeTier.setUpperBoundAmount(this.upperSubsSpecial);
			lastSpecialFeeTier.setLowerBoundAmount(this.upperSubsSpecial);
			lastSpecialFeeTier.setUpperBoundPeriod(0L);
			lastSpecialFeeTier.setLowerBoundPeriod(0L);
			if(specialFeeTier!=null) {
				lastSpecialFeeTier.setSeq(specialFeeTier.getSeq() + 1);
			}else {
				lastSpecialFeeTier.setSeq(new Long(1));
			}

			listFeeTiers.add(lastSpecialFeeTier);
		}

		// feetier subs RSP
		final List<Row> subsRspFeeRows = this.grdSubsRspFee.getRows().getChildren();
		FeeTier rspFeeTier = null;
		BigDecimal rspTemp = new BigDecimal(0);
		int seqSubsRsp = 1;

		for (final Row row : subsRspFeeRows) {
			rspFeeTier = new FeeTier();

			final Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);

			rspFeeTier.setFeeTierId(UUID.randomUUID());
			// RSP tiers get no fee tax, unlike the subscription, redemption and switching tiers.
			rspFeeTier.setFeeRate(txtPercentage.getValue().divide(new BigDecimal(100)));
			rspFeeTier.setLastTierFlag((short) 0);
			rspFeeTier.setFeeType(FeeType.SUBSRSP.getCode());
			rspFeeTier.setBaseType((short) 0);

			rspFeeTier.setUpperBoundAmount(BigDecimal.ZERO);
			if(txtAmount.getValue()!=null) {
				rspFeeTier.setUpperBoundAmount(txtAmount.getValue());
			}

			rspFeeTier.setLowerBoundAmount(rspTemp);
			rspFeeTier.setUpperBoundPeriod(0L);
			rspFeeTier.setLowerBoundPeriod(0L);
			if(txtAmount.getValue()!=null) {
				rspTemp = txtAmount.getValue();
			}

			rspFeeTier.setSeq(new Long(seqSubsRsp++));


			listFeeTiers.add(rspFeeTier);
		}

		// add last tier subs rsp
		if (!this.txtAmountFooterLastTierSubsRsp.getValue().isEmpty()) {
			final FeeTier rspLastFeeTier = new FeeTier();

			rspLastFeeTier.setFeeTierId(UUID.randomUUID());
			rspLastFeeTier.setFeeRate(this.txtFooterLastTierSubsRsp.getValue().divide(new BigDecimal(100)));
			rspLastFeeTier.setLastTierFlag((short) -1);
			rspLastFeeTier.setFeeType(FeeType.SUBSRSP.getCode());
			rspLastFeeTier.setBaseType((short) 0);
			rspLastFeeTier.setUpperBoundAmount(this.upperSubsRsp);
			rspLastFeeTier.setLowerBoundAmount(this.upperSubsRsp);
			rspLastFeeTier.setUpperBoundPeriod(0L);
			rspLastFeeTier.setLowerBoundPeriod(0L);
			if(rspFeeTier!=null) {
				rspLastFeeTier.setSeq(rspFeeTier.getSeq() + 1);
			}else {
				rspLastFeeTier.setSeq(new Long(1));
			}

			listFeeTiers.add(rspLastFeeTier);
		}

		// rds
		Long periodRedTemp = 0L;
		final List<Row> redFeeRows = this.grdRedFee.getRows().getChildren();
		FeeTier feeTierRed = null;
		int seqRed = 1;

		for (final Row row : redFeeRows) {
			feeTierRed = new FeeTier();

			// Redemption and switching bands are periods read from Intbox cells. Their amount
			// bounds are always zero, and the period chain works like the amount chain: the first
			// lower bound is 0 and each upper bound becomes the next lower bound.
			final Intbox txtPeriode = (Intbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
			feeTierRed.setFeeTierId(UUID.randomUUID());
			feeTierRed.setFeeRate(txtPercentage.getValue().divide(new BigDecimal(100)));
			feeTierRed.setLastTierFlag((short) 0);
			feeTierRed.setFeeTax(this.txtRedemptionFeeTax.getValue());
			feeTierRed.setFeeType(FeeType.REDM.getCode());
			feeTierRed.setBaseType((short) -1);
			feeTierRed.setUpperBoundPeriod(0L);
			if(txtPeriode.getValue()!=null) {
				feeTierRed.setUpperBoundPeriod(Long.valueOf(txtPeriode.getValue().longValue()));
			}			
			feeTierRed.setLowerBoundPeriod(periodRedTemp);
			if(txtPeriode.getValue()!=null) {
				periodRedTemp = Long.valueOf(txtPeriode.getValue().longValue());
			}
			feeTierRed.setUpperBoundAmount(BigDecimal.ZERO);
			feeTierRed.setLowerBoundAmount(BigDecimal.ZERO);
			feeTierRed.setSeq(new Long(seqRed++));

			listFeeTiers.add(feeTierRed);
		}

		// add last tier for rds
		if (!this.txtPeriodFooterLastTierRed.getValue().isEmpty()) {
			final FeeTier lastFeeTier = new FeeTier();

			lastFeeTier.setFeeTierId(UUID.randomUUID());
			lastFeeTier.setFeeRate(this.txtFooterLastTierRed.getValue().divide(new BigDecimal(100)));
			lastFeeTier.setLastTierFlag((short) -1);
			lastFeeTier.setFeeType(FeeType.REDM.getCode());
			lastFeeTier.setBaseType((short) -1);
			lastFeeTier.setFeeTax(this.txtRedemptionFeeTax.getValue());
			// The last redemption tier uses upperReds for both period bounds, so it starts and
			// ends at the same period value.
			lastFeeTier.setUpperBoundPeriod(new Long(this.upperReds));
			lastFeeTier.setLowerBoundPeriod(new Long(this.upperReds));
			lastFeeTier.setUpperBoundAmount(BigDecimal.ZERO);
			lastFeeTier.setLowerBoundAmount(BigDecimal.ZERO);
			if(feeTierRed!=null) {
				lastFeeTier.setSeq(feeTierRed.getSeq() + 1);
			}else {
				lastFeeTier.setSeq(1L);
			}
			listFeeTiers.add(lastFeeTier);
		}

		// rds special
		BigDecimal redSpecialTemp = new BigDecimal(0);
		final List<Row> redSpecialFeeRows = this.grdRedSpecialFee.getRows().getChildren();
		FeeTier feeTierRedSpecial = null;
		int seqRedSpecial = 1;

		for (final Row row : redSpecialFeeRows) {
			feeTierRedSpecial = new FeeTier();

			final Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
			final Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

			feeTierRedSpecial.setFeeTierId(UUID.randomUUID());
			feeTierRedSpecial.setLastTierFlag((short) 0);
			feeTierRedSpecial.setFeeTax(this.txtRedemptionFeeTax.getValue());
			feeTierRedSpecial.setFeeType(FeeType.REDM_SPECIAL.getCode());
			feeTierRedSpecial.setBaseType((short) -1);
			feeTierRedSpecial.setCalculationType(this.redemptionSpecialFeeType.getValue() != null && !this.redemptionSpecialFeeType.getValue().isEmpty() ?
					Short.valueOf(this.redemptionSpecialFeeType.getValue()) : null);

			feeTierRedSpecial.setFeeRate(BigDecimal.ZERO);
			if(txtPercentage.getValue()!=null) {
				feeTierRedSpecial.setFeeRate(txtPercentage.getValue().divide(this.multiplicand));
			}

			feeTierRedSpecial.setFeeAmount(BigDecimal.ZERO);
			if(txtFeeAmount.getValue()!=null) {
				feeTierRedSpecial.setFeeAmount(txtFeeAmount.getValue());
			}

			feeTierRedSpecial.setUpperBoundAmount(BigDecimal.ZERO);
			if(txtAmount.getValue()!=null) {
				feeTierRedSpecial.setUpperBoundAmount(txtAmount.getValue());
			}

			feeTierRedSpecial.setLowerBoundAmount(redSpecialTemp);
			feeTierRedSpecial.setUpperBoundPeriod(0L);
			feeTierRedSpecial.setLowerBoundPeriod(0L);
			// Unlike the other chains, this assignment has no null guard, so a blank amount makes
			// the next row's lower bound null.
			redSpecialTemp = txtAmount.getValue();

			feeTierRedSpecial.setSeq(new Long(seqRedSpecial++));

			listFeeTiers.add(feeTierRedSpecial);
		}

		// add last tier item feetier rds special
		if (!this.txtAmountFooterLastTierRedSpecial.getValue().isEmpty()) {
			final FeeTier lastFeeTier = new FeeTier();

			lastFeeTier.setFeeTierId(UUID.randomUUID());
			lastFeeTier.setLastTierFlag((short) -1);
			lastFeeTier.setFeeType(FeeType.REDM_SPECIAL.getCode());
			lastFeeTier.setBaseType((short) -1);
			lastFeeTier.setFeeTax(this.txtRedemptionFeeTax.getValue());
			if(this.redemptionSpecialFeeTypeBox.isVisible()) {
				// When the type box is visible, the label's text gives the calculation type, and
				// empty text gives null.
				lastFeeTier.setCalculationType(this.redemptionSpecialFeeType != null && !this.redemptionSpecialFeeType.getValue().isEmpty() ?
						Short.valueOf(this.redemptionSpecialFeeType.getValue()) : null);
			}else {
				if(this.txtFooterLastTierRedSpecial.getValue().compareTo(BigDecimal.ZERO)>0) {
					lastFeeTier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
				}else {
					lastFeeTier.setCalculationType(FeeCalculationType.AMOUNT.getCode());
				}
			}
			lastFeeTier.setFeeRate(BigDecimal.ZERO);
			if(this.txtFooterLastTierRedSpecial.getValue()!=null) {
				lastFeeTier.setFeeRate(this.txtFooterLastTierRedSpecial.getValue().divide(new BigDecimal(100)));
			}
			lastFeeTier.setFeeAmount(BigDecimal.ZERO);
			if(this.txtFooterLastTierRedSpecialAmount.getValue()!=null) {
				lastFeeTier.setFeeAmount(this.txtFooterLastTierRedSpecialAmount.getValue());
			}
			lastFeeTier.setUpperBoundPeriod(0L);
			lastFeeTier.setLowerBoundPeriod(0L);
			lastFeeTier.setUpperBoundAmount(this.upperRedsSpecial);
			lastFeeTier.setLowerBoundAmount(this.upperRedsSpecial);
			if(feeTierRedSpecial!=null) {
				lastFeeTier.setSeq(feeTierRedSpecial.getSeq() + 1);
			}else {
				lastFeeTier.setSeq(new Long(1));
			}
			

			listFeeTiers.add(lastFeeTier);
		}

		// redswitch
		Long periodSwitchTemp = new Long(0);
		final List<Row> redSwitchRows = this.grdSwitchFee.getRows().getChildren();
		FeeTier feeTierSwitch = null;
		int seqSwitch = 1;

		for (final Row row : redSwitchRows) {
			feeTierSwitch = new FeeTier();

			final Intbox txtPeriode = (Intbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);

			feeTierSwitch.setFeeTax(this.txtSwitchingFeeTax.getValue());
			feeTierSwitch.setFeeTierId(UUID.randomUUID());
			feeTierSwitch.setFeeRate(txtPercentage.getValue().divide(new BigDecimal(100)));
			feeTierSwitch.setLastTierFlag((short) 0);
			feeTierSwitch.setFeeType(FeeType.SWITCH.getCode());
			feeTierSwitch.setBaseType((short) -1);
			// Switching rows read the period without a null check, so every switching row needs a
			// period value.
			feeTierSwitch.setUpperBoundPeriod(new Long(txtPeriode.getValue().longValue()));
			feeTierSwitch.setLowerBoundPeriod(periodSwitchTemp);
			feeTierSwitch.setUpperBoundAmount(BigDecimal.ZERO);
			feeTierSwitch.setLowerBoundAmount(BigDecimal.ZERO);
			periodSwitchTemp = new Long(txtPeriode.getValue().longValue());

			feeTierSwitch.setSeq(new Long(seqSwitch++));

			listFeeTiers.add(feeTierSwitch);
		}

		// add last tier for redswitch
		if (!this.txtPeriodFooterLastTierSwitch.getValue().isEmpty()) {
			final FeeTier lastFeeTier = new FeeTier();

			lastFeeTier.setFeeTierId(UUID.randomUUID());
			lastFeeTier.setFeeRate(this.txtFooterLastTierSwitch.getValue().divide(new BigDecimal(100)));
			lastFeeTier.setLastTierFlag((short) -1);
			lastFeeTier.setFeeType(FeeType.SWITCH.getCode());
			lastFeeTier.setBaseType((short) -1);
			lastFeeTier.setFeeTax(this.txtSwitchingFeeTax.getValue());
			lastFeeTier.setUpperBoundPeriod(new Long(this.upperSwi));
			lastFeeTier.setLowerBoundPeriod(new Long(this.upperSwi));
			lastFeeTier.setUpperBoundAmount(BigDecimal.ZERO);
			lastFeeTier.setLowerBoundAmount(BigDecimal.ZERO);
			if(feeTierSwitch!=null) {
				lastFeeTier.setSeq(feeTierSwitch.getSeq() + 1);
			}else {
				lastFeeTier.setSeq(new Long(1));
			}
			

			listFeeTiers.add(lastFeeTier);
		}

		// redswitch special
		BigDecimal switchSpecialTemp = new BigDecimal(0);
		final List<Row> redSwitchSpecialRows = this.grdSwitchSpecialFee.getRows().getChildren();
		FeeTier feeTierSwitchSpecial = null;
		int seqSwitchSpecial = 1;

		for (final Row row : redSwitchSpecialRows) {
			feeTierSwitchSpecial = new FeeTier();

			final Decimalbox txtAmount = (Decimalbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
			final Decimalbox txtFeeAmount = (Decimalbox) row.getChildren().get(2);

			feeTierSwitchSpecial.setFeeTax(this.txtSwitchingFeeTax.getValue());
			feeTierSwitchSpecial.setFeeTierId(UUID.randomUUID());
			feeTierSwitchSpecial.setLastTierFlag((short) 0);
			feeTierSwitchSpecial.setFeeType(FeeType.SWITCH_SPECIAL.getCode());
			feeTierSwitchSpecial.setBaseType((short) -1);
			feeTierSwitchSpecial.setCalculationType(this.switchSpecialFeeType.getValue() != null && !this.switchSpecialFeeType.getValue().isEmpty() ?
					Short.valueOf(this.switchSpecialFeeType.getValue()) : null);

			feeTierSwitchSpecial.setFeeRate(BigDecimal.ZERO);
			if(txtPercentage.getValue()!=null) {
				feeTierSwitchSpecial.setFeeRate(txtPercentage.getValue().divide(this.multiplicand));
			}

			feeTierSwitchSpecial.setFeeAmount(BigDecimal.ZERO);
			if(txtFeeAmount.getValue()!=null) {
				feeTierSwitchSpecial.setFeeAmount(txtFeeAmount.getValue());
			}
			feeTierSwitchSpecial.setUpperBoundAmount(BigDecimal.ZERO);
			if(txtAmount.getValue()!=null) {
				feeTierSwitchSpecial.setUpperBoundAmount(txtAmount.getValue());
			}
			feeTierSwitchSpecial.setLowerBoundAmount(switchSpecialTemp);
			feeTierSwitchSpecial.setUpperBoundPeriod(0L);
			feeTierSwitchSpecial.setLowerBoundPeriod(0L);
			if(txtAmount.getValue()!=null) {
				switchSpecialTemp = txtAmount.getValue();
			}

			feeTierSwitchSpecial.setSeq(new Long(seqSwitchSpecial++));

			listFeeTiers.add(feeTierSwitchSpecial);
		}

		// add last tier item feetier redswitch special
		if (!this.txtAmountFooterLastTierSwitchSpecial.getValue().isEmpty()) {
			final FeeTier lastFeeTier = new FeeTier();

			lastFeeTier.setFeeTierId(UUID.randomUUID());
			lastFeeTier.setLastTierFlag((short) -1);
			lastFeeTier.setFeeType(FeeType.SWITCH_SPECIAL.getCode());
			lastFeeTier.setBaseType((short) -1);
			lastFeeTier.setFeeTax(this.txtSwitchingFeeTax.getValue());
			// Uses the same rule as the other special footers. If the label box is visible, its
			// text decides. Otherwise a positive footer rate means PERCENTAGE, and zero means
			// AMOUNT.
			if(this.switchSpecialFeeTypeBox.isVisible()) {
				lastFeeTier.setCalculationType(this.switchSpecialFeeType.getValue() != null && !this.switchSpecialFeeType.getValue().isEmpty() ?
						Short.valueOf(this.switchSpecialFeeType.getValue()) : null);
			}else {
				if(this.txtFooterLastTierSwitchSpecial.getValue().compareTo(BigDecimal.ZERO)>0) {
					lastFeeTier.setCalculationType(FeeCalculationType.PERCENTAGE.getCode());
				}else {
					lastFeeTier.setCalculationType(FeeCalculationType.AMOUNT.getCode());
				}
			}
			lastFeeTier.setFeeRate(BigDecimal.ZERO);
			if(this.txtFooterLastTierSwitchSpecial.getValue()!=null) {
				lastFeeTier.setFeeRate(this.txtFooterLastTierSwitchSpecial.getValue().divide(new BigDecimal(100)));
			}
			lastFeeTier.setFeeAmount(BigDecimal.ZERO);
			if(this.txtFooterLastTierSwitchSpecialAmount.getValue()!=null) {
				lastFeeTier.setFeeAmount(this.txtFooterLastTierSwitchSpecialAmount.getValue());
			}
			lastFeeTier.setUpperBoundAmount(this.upperSwiSpecial);
			lastFeeTier.setLowerBoundAmount(this.upperSwiSpecial);
			lastFeeTier.setUpperBoundPeriod(0L);
			lastFeeTier.setLowerBoundPeriod(0L);
			if(feeTierSwitchSpecial!=null) {
				lastFeeTier.setSeq(feeTierSwitchSpecial.getSeq() + 1);
			}else {
				lastFeeTier.setSeq(new Long(1));
			}

			listFeeTiers.add(lastFeeTier);
		}

		// management fee
		final List<Row> redManagRows = this.grdManagFee.getRows().getChildren();
		FeeTier feeTierManag = null;
		BigDecimal tempManage = new BigDecimal(0);
		int seqManag = 1;

		for (final Row row : redManagRows) {
			feeTierManag = new FeeTier();

			// Management rows hold a Decimalbox in column 0. That value goes into the amount
			// bounds, not the period bounds. Management tiers never get a fee tax.
			final Decimalbox txtPeriode = (Decimalbox) row.getChildren().get(0);
			final Decimalbox txtPercentage = (Decimalbox) row.getChildren().get(1);
			feeTierManag.setFeeTierId(UUID.randomUUID());
			feeTierManag.setFeeRate(txtPercentage.getValue().divide(new BigDecimal(100)));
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
		}

		// add last tier for management
		if (!this.txtPeriodFooterLastTierManag.getValue().isEmpty()) {
			final FeeTier lastFeeTier = new FeeTier();

			lastFeeTier.setFeeTierId(UUID.randomUUID());
			lastFeeTier.setFeeRate(this.txtFooterLastTierManag.getValue().divide(new BigDecimal(100)));
			lastFeeTier.setLastTierFlag((short) -1);
			lastFeeTier.setFeeType(FeeType.MGMT.getCode());
			lastFeeTier.setBaseType((short) -1);
			lastFeeTier.setUpperBoundAmount(this.upperManage);
			lastFeeTier.setLowerBoundAmount(this.upperManage);
			lastFeeTier.setUpperBoundPeriod(0L);
			lastFeeTier.setLowerBoundPeriod(0L);
			if(feeTierManag!=null) {
				lastFeeTier.setSeq(feeTierManag.getSeq() + 1);
			}else {
				lastFeeTier.setSeq(1L);
			}

			listFeeTiers.add(lastFeeTier);
		}

		//end of feetier 

		feeStructure.setFeeTiers(listFeeTiers);

		// fs is the caller's own FeeStructure object. For the three process names below, the new
		// values are copied into fs and also stored on the parent window under
		// feeStructureAttribute. For any other process name, fs is left as it was.
		FeeStructure fs = (FeeStructure) this.arg.get("feeStructure");

		if (this.arg.get("processName").equals(ProcessName.CREATE_EDIT)) {
			winUTProductEditFeeStructurePopup.getParent().setAttribute("feeStructureAttribute", feeStructure);
			// Spring's copyProperties copies from feeStructure into fs, so fs changes in place.
			// The copy is shallow, so fs ends up sharing the same tier list.
			BeanUtils.copyProperties(feeStructure, fs);
		} else if (this.arg.get("processName").equals(ProcessName.EDIT_EDIT)) {
			winUTProductEditFeeStructurePopup.getParent().setAttribute("feeStructureAttribute", feeStructure);
			BeanUtils.copyProperties(feeStructure, fs);
		} else if (this.arg.get("processName").equals(ProcessName.RESUBMIT)) {
			winUTProductEditFeeStructurePopup.getParent().setAttribute("feeStructureAttribute", feeStructure);
			BeanUtils.copyProperties(feeStructure, fs);
		}

		final UTProductEditFeeStructurePopupCallerInterface caller = (UTProductEditFeeStructurePopupCallerInterface) this.arg.get("caller");
		if (caller != null) {
			// The caller receives fs, not feeStructure. "index" must hold an Integer and
			// "lblFeeTiers" a Label, or these casts throw ClassCastException. With no caller set,
			// only the copy above takes effect.
			caller.doAfterEditFeeStructure((Integer) this.arg.get("index"), (Label) this.arg.get("lblFeeTiers"), fs);
		}

		// The popup closes only after the structure has been built and handed back. A failed
		// validation never reaches this line.
		this.winUTProductEditFeeStructurePopup.onClose();
	}
	}



	// Closes the popup without building a structure and without calling the caller back, so fs and
	// the parent attribute stay unchanged.
	public void onClick$btnCancelFeeStructure(final Event event) {
		this.winUTProductEditFeeStructurePopup.onClose();
	}
}
