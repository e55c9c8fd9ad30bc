/*
 * Fills a read-only popup window with the details of one fee structure and closes it when OK is
 * pressed. doAfterCompose takes a FeeStructure and a standing-instruction flag from the arg map,
 * writes formatted values and enum display texts into labels, then builds the date-range grid and
 * eight fee-tier grids. Each grid builder scans the structure's full tier list, keeps the tiers of
 * one fee type, sorts them with an amount or period comparator and attaches a row renderer. The
 * renderers replace null tier fields with zero on the FeeTier objects themselves, so rendering
 * changes the domain data it shows. Three of the builders also write the tax of their fee type
 * into a label.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeType;
import draritor.avantrade.ut.model.constant.CalculationMethod;
import draritor.avantrade.ut.model.constant.CalculationType;
import draritor.avantrade.ut.model.constant.RedemptionFeeChargeFrom;
import draritor.avantrade.ut.model.constant.TrailingFeeMethod;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeStructureDateRange;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTProductFeeStructurePopupViewComposer extends CommonComposer {

	private static final long serialVersionUID = 6902398858041904022L;

	/**
	 * Patterns come from UT resource keys. percentageFormat formats rates already multiplied by
	 * 100, and nominalFormat formats money amounts.
	 */
	private NumberFormat percentageFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.percentfeestructure"));
	private NumberFormat nominalFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	/**
	 * intFormat formats redemption and switch periods and the management-tier bounds.
	 */
	private NumberFormat intFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));

	/**
	 * Closed by onClick$btnOk.
	 */
	private Window winUTProductFeeStructurePopupView;

	private Label lblCalculationType;
	private Label lblEffectiveDate;
	private Label lblFeeStructureName;
	private Label lblManagementFee;
	private Label lblTrailingFeeMethod;
	private Label lblCalculationMethod;
	private Label lblFrontEndLoadFee;
	private Label lblRedemptionFeeChargeFrom;
	private Label lblDsc;
	private Grid grdSubsFee;
	private Grid grdSubsSpecialFee;
	/**
	 * Each model field is replaced when its builder runs in doAfterCompose and holds that grid's
	 * tiers after they are sorted.
	 */
	private ListModelList modelListSubsFee;
	private ListModelList modelListSubsSpecialFee;
	private Grid grdSubsRspFee;
	private ListModelList modelListSubsRspFee;
	private Grid grdRedFee;
	private Grid grdRedSpecialFee;
	private ListModelList modelListRedFee;
	private ListModelList modelListRedSpecialFee;
	private Grid grdSwitchFee;
	private Grid grdSwitchSpecialFee;
	private ListModelList modelListSwitchFee;
	private ListModelList modelListSwitchSpecialFee;
	private Grid grdManagFee;
	private ListModelList modelListManagFee;
	/**
	 * Set once in doAfterCompose; the builders take it as a parameter rather than reading this
	 * field.
	 */
	private FeeStructure feeStructure;
	/**
	 * Overwritten in doAfterCompose; only the exact text "Yes" makes the RSP row visible.
	 */
	private String standingInstructionValue = "";
	private Row rspRow;
	private Label lblSubscriptionFeeTax;
	private Label lblRedemptionFeeTax;
	private Label lblSwitchingFeeTax;
	private Label lblYearBasis;
	private Label lblNavDate;
	private Grid grdDateRange;
	private Label lblOutstandingUnitBalance;
	private Label lblOutstandingHoliday;
	private ListModelList modelListDateRange;


	/**
	 * Needs arg to hold a FeeStructure whose effective date, management fee, front-end load fee
	 * and the four code fields are non-null, because each is dereferenced without a check. The
	 * optional fields (year basis, NAV date, outstanding dates) leave their labels untouched when
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		// Runs first, so the wired components and arg are read only after the base composer has
		// set them up.
		super.doAfterCompose(comp);

		// String.valueOf turns a missing entry into the text "null", which hides the RSP row just
		// as any value other than "Yes" does.
		standingInstructionValue = String.valueOf(arg.get("standingInstructionValue"));
		rspRow.setVisible(standingInstructionValue.equals("Yes"));

		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		// Unchecked cast; a missing entry leads to a NullPointerException on the next line.
		feeStructure = (FeeStructure) arg.get("feeStructure");


		lblFeeStructureName.setValue(feeStructure.getFeeStructureName());
		lblEffectiveDate.setValue(sdf.format(feeStructure.getEffectiveDate()));
		// Rates are stored as fractions: 0.0125 × 100 = 1.2500, which is formatted with the
		// percent pattern and given a " %" suffix.
		lblManagementFee.setValue(percentageFormat.format(feeStructure.getManagementFee().multiply(new BigDecimal(100))) + " %");

		// Matches the stored short code against each enum constant. If nothing matches, the label
		// keeps its previous text; if several match, the last one wins. The next three loops work
		// the same way.
		for (CalculationMethod calculationMethod : CalculationMethod.values()) {
			if(calculationMethod.getCode()==feeStructure.getFeeSharingCalcMthd().shortValue()){
				lblCalculationMethod.setValue(calculationMethod.getValue());
			}
		}

		for(CalculationType calculationType : CalculationType.values()){
			if(calculationType.getCode()==feeStructure.getCalculationType().shortValue()){
				lblCalculationType.setValue(calculationType.getValue());
			}
		}

		for (RedemptionFeeChargeFrom redemptionFeeChargeFrom : RedemptionFeeChargeFrom.values()) {
            if(redemptionFeeChargeFrom.getCode()==feeStructure.getRedemptionFeeChargeFrom().shortValue()){
            	// Unlike the other three lookups, this one resolves the enum's label key through
            	// CommonFns.getLabel, so the text is localized.
            	lblRedemptionFeeChargeFrom.setValue(CommonFns.getLabel(redemptionFeeChargeFrom.getLabel()));
            }
        }

		
		for(TrailingFeeMethod trailingFeeMethod : TrailingFeeMethod.values()){
			if(trailingFeeMethod.getCode()==feeStructure.getTrailingFeeMthd().shortValue()){
				lblTrailingFeeMethod.setValue(trailingFeeMethod.getValue());
			}
		}


		lblFrontEndLoadFee.setValue(percentageFormat.format(feeStructure.getFrontEndLoadFee().multiply(new BigDecimal(100))) + " %");

		if(feeStructure.getYearBasis()!=null){
			lblYearBasis.setValue(feeStructure.getYearBasis());
		}

		if(feeStructure.getNavDate()!=null){
			// An offset of 2 is shown as "T+2".
			lblNavDate.setValue("T+" + feeStructure.getNavDate());
		}

		if(feeStructure.getOsUnitBalanceDate()!=null){
			lblOutstandingUnitBalance.setValue("T+" + feeStructure.getOsUnitBalanceDate());
		}
		
		if(feeStructure.getOsHolidayDate()!=null){
			// A negative offset already carries its minus sign, so only "T" is prefixed: -1 gives
			// "T-1", while 0 gives "T+0" and 3 gives "T+3".
			lblOutstandingHoliday.setValue((feeStructure.getOsHolidayDate()<0?"T":"T+") + feeStructure.getOsHolidayDate());
		}

		// Each builder below scans the whole tier list on its own, so their order only affects the
		// order in which the grids are filled.
		this.initDateRange(feeStructure.getDateRange());
		this.subsFeeList(feeStructure);
		this.subsSpecialFeeList(feeStructure);
		this.subsRspFeeList(feeStructure);
		this.redFeeList(feeStructure);
		this.redSpecialFeeList(feeStructure);
		this.switchFeeList(feeStructure);
		this.switchSpecialFeeList(feeStructure);
		this.managFeeList(feeStructure);

	}

	/**
	 * Renders a subscription tier as three cells: the upper-bound amount (right-aligned), the rate
	 * × 100 and the flat fee amount.
	 */
	private SerializableRowRenderer createGridSubsFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5537395323755129110L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier)
					throws DraritorException {
				Label label = new Label();
				// Writes zero back into the tier, so the object in the model keeps the default
				// after rendering.
				if(feeTier.getUpperBoundAmount()==null){
					feeTier.setUpperBoundAmount(BigDecimal.ZERO);
				}
				// The last tier is open-ended, so its bound is shown as a lower limit, for example
				// "> " followed by the formatted 100000.
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					label.setValue("> "  +  nominalFormat.format(feeTier.getUpperBoundAmount()));
				}else{
					label.setValue(nominalFormat.format(feeTier.getUpperBoundAmount()));
				}
				label.setStyle("text-align:right");
				label.setParent(row);

				if(feeTier.getFeeRate()==null){
					feeTier.setFeeRate(BigDecimal.ZERO);
				}
				// For example, a rate of 0.03 is shown through the percent pattern as 3.
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);


				if(feeTier.getFeeAmount()==null){
					feeTier.setFeeAmount(BigDecimal.ZERO);
				}
				new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

			}

		};
	}

	/**
	 * Uses the same three-cell, amount-bounded layout as the regular subscription renderer.
	 */
	private SerializableRowRenderer createGridSubsSpecialFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5537395323755129110L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier)
					throws DraritorException {
				Label label = new Label();
				if(feeTier.getUpperBoundAmount()==null){
					feeTier.setUpperBoundAmount(BigDecimal.ZERO);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					label.setValue("> "  +  nominalFormat.format(feeTier.getUpperBoundAmount()));
				}else{
					label.setValue(nominalFormat.format(feeTier.getUpperBoundAmount()));
				}
				label.setStyle("text-align:right");
				label.setParent(row);

				if(feeTier.getFeeRate()==null){
					feeTier.setFeeRate(BigDecimal.ZERO);
				}
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);


				if(feeTier.getFeeAmount()==null){
					feeTier.setFeeAmount(BigDecimal.ZERO);
				}
				new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

			}

		};
	}


	/**
	 * Uses the same amount-bounded layout for regular-saving-plan subscription tiers.
	 */
	private SerializableRowRenderer createGridSubsRspFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3096323762726755580L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier)
					throws DraritorException {
				Label label = new Label();
				if(feeTier.getUpperBoundAmount()==null){
					feeTier.setUpperBoundAmount(BigDecimal.ZERO);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					label.setValue("> " + nominalFormat.format(feeTier.getUpperBoundAmount()));
				}else{
					label.setValue(nominalFormat.format(feeTier.getUpperBoundAmount()));
				}
				label.setStyle("text-align:right");
				label.setParent(row);


				if(feeTier.getFeeRate()==null){
					feeTier.setFeeRate(BigDecimal.ZERO);
				}
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);

				if(feeTier.getFeeAmount()==null){
					feeTier.setFeeAmount(BigDecimal.ZERO);
				}
				new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

			}

		};
	}

	/**
	 * Redemption tiers are bounded by a holding period rather than an amount. The first cell is
	 * the Long period in the integer pattern, for example "365" or "> 365", and it is not
	 * right-aligned.
	 */
	private SerializableRowRenderer createGridRedFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3096323762726755580L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier)
					throws DraritorException {
				if(feeTier.getUpperBoundPeriod()==null){
					feeTier.setUpperBoundPeriod(0L);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> " + intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}else{
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}

				if(feeTier.getFeeRate()==null){
					feeTier.setFeeRate(BigDecimal.ZERO);
				}
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);

				if(feeTier.getFeeAmount()==null){
					feeTier.setFeeAmount(BigDecimal.ZERO);
				}
				new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

			}

		};
	}

	/**
	 * Special redemption tiers are bounded by amount, unlike regular redemption tiers, and use the
	 * subscription layout.
	 */
	private SerializableRowRenderer createGridRedSpecialFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -3096323762726755580L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier)
					throws DraritorException {
				Label label = new Label();
				if(feeTier.getUpperBoundAmount()==null){
					feeTier.setUpperBoundAmount(BigDecimal.ZERO);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					label.setValue("> "  +  nominalFormat.format(feeTier.getUpperBoundAmount()));
				}else{
					label.setValue(nominalFormat.format(feeTier.getUpperBoundAmount()));
				}
				label.setStyle("text-align:right");
				label.setParent(row);

				if(feeTier.getFeeRate()==null){
					feeTier.setFeeRate(BigDecimal.ZERO);
				}
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				
				if(feeTier.getFeeAmount()==null){
					feeTier.setFeeAmount(BigDecimal.ZERO);
				}
				new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

			}

		};
	}

	/**
	 * Switch tiers are period-bounded, like regular redemption tiers.
	 */
	private SerializableRowRenderer createGridSwitchFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8081325376103933794L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier)
					throws DraritorException {
				if(feeTier.getUpperBoundPeriod()==null){
					feeTier.setUpperBoundPeriod(0L);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> " + intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}else{
					new Label(intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}


				if(feeTier.getFeeRate()==null){
					feeTier.setFeeRate(BigDecimal.ZERO);
				}
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);

				if(feeTier.getFeeAmount()==null){
					feeTier.setFeeAmount(BigDecimal.ZERO);
				}
				new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

			}

		};
	}

	/**
	 * Special switch tiers are amount-bounded, like special redemption tiers.
	 */
	private SerializableRowRenderer createGridSwitchSpecialFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8081325376103933794L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier)
					throws DraritorException {
				Label label = new Label();
				if(feeTier.getUpperBoundAmount()==null){
					feeTier.setUpperBoundAmount(BigDecimal.ZERO);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					label.setValue("> "  +  nominalFormat.format(feeTier.getUpperBoundAmount()));
				}else{
					label.setValue(nominalFormat.format(feeTier.getUpperBoundAmount()));
				}
				label.setStyle("text-align:right");
				label.setParent(row);

				if(feeTier.getFeeRate()==null){
					feeTier.setFeeRate(BigDecimal.ZERO);
				}
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);


				if(feeTier.getFeeAmount()==null){
					feeTier.setFeeAmount(BigDecimal.ZERO);
				}
				new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

			}

		};
	}

	/**
	 * The amount bound is formatted with the integer pattern instead of the nominal one, so it
	 * shows whatever digits intFormat allows.
	 */
	private SerializableRowRenderer createGridManagementFeeRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5102975812880720525L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(final Row row, final FeeTier feeTier)
					throws DraritorException {
				Label label = new Label();
				if(feeTier.getUpperBoundAmount()==null){
					feeTier.setUpperBoundAmount(BigDecimal.ZERO);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					label.setValue("> "  +  intFormat.format(feeTier.getUpperBoundAmount()));
				}else{
					label.setValue(intFormat.format(feeTier.getUpperBoundAmount()));
				}
				label.setStyle("text-align:right");
				label.setParent(row);


				if(feeTier.getFeeRate()==null){
					feeTier.setFeeRate(BigDecimal.ZERO);
				}
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);

				if(feeTier.getFeeAmount()==null){
					feeTier.setFeeAmount(BigDecimal.ZERO);
				}
				new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);

			}

		};
	}

	/**
	 * Shows each date range as three cells: the period month name, the "from" day and month, and
	 * the "to" day and month.
	 */
	private SerializableRowRenderer createGridDateRange() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception {

				FeeStructureDateRange dateRange = (FeeStructureDateRange) data;

                new Label(dateRange.getPeriodMonthName()).setParent(row);

				// A blank label fills the cell when the day or month is missing, so every row
				// keeps three columns.
				if( (dateRange.getFromDay() != null) && (dateRange.getFromMonth() != null) ){
	                new Label(dateRange.getFromDayWithFormat() + " " + dateRange.getFromMonthName()).setParent(row);
				}else{
					new Label("").setParent(row);
				}

				if( (dateRange.getToDay() != null) && (dateRange.getToMonth() != null) ){
	                new Label(dateRange.getToDayWithFormat() + " " + dateRange.getToMonthName()).setParent(row);
				}else{
					new Label("").setParent(row);
				}

			}
		};
	}



	/**
	 * The name follows ZK's onEvent$componentId convention, so this handles the click on btnOk.
	 */
	public void onClick$btnOk(Event e){
		winUTProductFeeStructurePopupView.onClose();
	}

	/**
	 * Shows subscription tiers, sorted by upper-bound amount.
	 */
	private void subsFeeList(FeeStructure feeStructure) {
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> subFeeTier = new ArrayList<FeeTier>();
		FeeTier feeTierTamp = null;
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.SUBS.getCode()){
				subFeeTier.add(feeTier);
				// Keeps the last matching tier in list order; only its tax is shown.
				feeTierTamp = feeTier;
			}
		}
		
		// Becomes null when there are no subscription tiers or that tier has no tax.
		lblSubscriptionFeeTax.setValue(feeTierTamp!=null && feeTierTamp.getFeeTax()!=null?feeTierTamp.getFeeTax().toString():null);
		
		modelListSubsFee = new ListModelList(subFeeTier);

		grdSubsFee.setModel(modelListSubsFee);

		// The model is sorted after it has been attached to the grid, so the grid shows the sorted
		// order.
		Collections.sort(modelListSubsFee, new FeeTierAmountComparator());

		grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());

	}
	
	private void subsSpecialFeeList(FeeStructure feeStructure) {
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> subFeeTier = new ArrayList<FeeTier>();
		FeeTier feeTierTamp = null;
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.SUBS_SPECIAL.getCode()){
				subFeeTier.add(feeTier);
				feeTierTamp = feeTier;
			}
		}

		modelListSubsSpecialFee = new ListModelList(subFeeTier);

		grdSubsSpecialFee.setModel(modelListSubsSpecialFee);

		Collections.sort(modelListSubsSpecialFee, new FeeTierAmountComparator());

		grdSubsSpecialFee.setRowRenderer(createGridSubsSpecialFeeRowRenderer());

	}


	/**
	 * Its grid sits in rspRow, which doAfterCompose hides unless the standing instruction is
	 * "Yes"; the list is still built either way.
	 */
	private void subsRspFeeList(FeeStructure feeStructure) {
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> subRspFeeTier = new ArrayList<FeeTier>();
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.SUBSRSP.getCode()){
				subRspFeeTier.add(feeTier);
			}
		}
		modelListSubsRspFee = new ListModelList(subRspFeeTier);

		grdSubsRspFee.setModel(modelListSubsRspFee);

		Collections.sort(modelListSubsRspFee, new FeeTierAmountComparator());

		grdSubsRspFee.setRowRenderer(createGridSubsRspFeeRowRenderer());

	}

	/**
	 * Regular redemption tiers are sorted by period, which matches their period-based renderer.
	 */
	private void redFeeList(FeeStructure feeStructure) {
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> redFeeTier = new ArrayList<FeeTier>();
		FeeTier feeTierTamp = null;
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.REDM.getCode()){
				redFeeTier.add(feeTier);
				feeTierTamp = feeTier;
			}
		}
		
		lblRedemptionFeeTax.setValue(feeTierTamp!=null && feeTierTamp.getFeeTax()!=null?feeTierTamp.getFeeTax().toString():null);
		
		modelListRedFee = new ListModelList(redFeeTier);

		grdRedFee.setModel(modelListRedFee);

		Collections.sort(modelListRedFee, new FeeTierPeriodComparator());

		grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());

	}

	/**
	 * Sorted by amount, like the other special lists.
	 */
	private void redSpecialFeeList(FeeStructure feeStructure) {
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> redFeeTier = new ArrayList<FeeTier>();
		FeeTier feeTierTamp = null;
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.REDM_SPECIAL.getCode()){
				redFeeTier.add(feeTier);
				feeTierTamp = feeTier;
			}
		}
		
		modelListRedSpecialFee = new ListModelList(redFeeTier);

		grdRedSpecialFee.setModel(modelListRedSpecialFee);

		Collections.sort(modelListRedSpecialFee, new FeeTierAmountComparator());

		grdRedSpecialFee.setRowRenderer(createGridRedSpecialFeeRowRenderer());

	}

	/**
	 * Switch tiers are sorted by period, and the last switch tier supplies the switching tax
	 * label.
	 */
	private void switchFeeList(FeeStructure feeStructure) {
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> switchFeeTier = new ArrayList<FeeTier>();
		FeeTier feeTierTamp = null;
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.SWITCH.getCode()){
				switchFeeTier.add(feeTier);
				feeTierTamp = feeTier;
			}
		}
		
		lblSwitchingFeeTax.setValue(feeTierTamp!=null && feeTierTamp.getFeeTax()!=null?feeTierTamp.getFeeTax().toString():null);
		
		modelListSwitchFee = new ListModelList(switchFeeTier);

		grdSwitchFee.setModel(modelListSwitchFee);

		Collections.sort(modelListSwitchFee, new FeeTierPeriodComparator());

		grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());

	}

	private void switchSpecialFeeList(FeeStructure feeStructure) {
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> switchFeeTier = new ArrayList<FeeTier>();
		FeeTier feeTierTamp = null;
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.SWITCH_SPECIAL.getCode()){
				switchFeeTier.add(feeTier);
				feeTierTamp = feeTier;
			}
		}
		
		modelListSwitchSpecialFee = new ListModelList(switchFeeTier);

		grdSwitchSpecialFee.setModel(modelListSwitchSpecialFee);

		Collections.sort(modelListSwitchSpecialFee, new FeeTierAmountComparator());

		grdSwitchSpecialFee.setRowRenderer(createGridSwitchSpecialFeeRowRenderer());

	}

	/**
	 * Management tiers are amount-bounded, so they use the amount comparator.
	 */
	private void managFeeList(FeeStructure feeStructure) {
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> managFeeTier = new ArrayList<FeeTier>();

		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.MGMT.getCode()){
				managFeeTier.add(feeTier);

			}

		}

		modelListManagFee = new ListModelList(managFeeTier);

		grdManagFee.setModel(modelListManagFee);

		Collections.sort(modelListManagFee, new FeeTierAmountComparator());

		grdManagFee.setRowRenderer(createGridManagementFeeRowRenderer());

	}


	/**
	 * Builds the date-range rows from a comma-separated string, or, when the string is null,
	 * builds one row per calendar month.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initDateRange(String feeStructureDateRange) {

	    String[] months = this.getListMonths();
	    List<FeeStructureDateRange> listDateRange = new ArrayList<FeeStructureDateRange>();

	    if(feeStructureDateRange != null){
            // Each comma-separated piece is parsed by the FeeStructureDateRange constructor.
            listDateRange = Arrays.asList(feeStructureDateRange.split(","))
                    .stream()
                    .map(dateRange -> {
                    		FeeStructureDateRange fsDateRange = new FeeStructureDateRange(dateRange);
                    		// The period month is used directly as a zero-based index, while from
                    		// and to months are one-based and shifted down: a from month of 3
                    		// reads months[2], the third name.
                    		fsDateRange.setPeriodMonthName(months[fsDateRange.getPeriodMonth()]);
                    		fsDateRange.setFromMonthName(months[fsDateRange.getFromMonth() - 1]);
                    		fsDateRange.setToMonthName(months[fsDateRange.getToMonth() - 1]);
                            return fsDateRange;
                         })
                    .collect(Collectors.toList());
        }else {
            // DateFormatSymbols.getMonths returns 13 entries, and for the Gregorian calendar the
            // 13th is empty; the check skips it, leaving indexes 0 to 11.
            for(int i=0; i< months.length; i++) {
            	if (months[i] != null && !months[i].isEmpty()) {
            		listDateRange.add(new FeeStructureDateRange(i, months[i]));
            	}
            }
        }

		modelListDateRange = new ListModelList(listDateRange);
		grdDateRange.setModel(modelListDateRange);
		grdDateRange.setRowRenderer(createGridDateRange());

    }

	private String[] getListMonths() {
		// The locale is built from a localized label used as a language code, so the month names
		// follow the UI language.
		Locale locale = new Locale(CommonFns.getLabel("lbl.common.locale"));
		DateFormatSymbols dfs = new DateFormatSymbols(locale);
	    return dfs.getMonths();
	}

	// Orders tiers by upper bound, keeping the last tier after the others.
	class FeeTierAmountComparator implements SerializableComparator<FeeTier> {

		private static final long serialVersionUID = 4980959370517447398L;

		/**
		 * Never returns 0. It returns +1 only when o1's bound is at least o2's and o2 is not the
		 * last tier, which puts o1 after o2; otherwise it returns -1.
		 */
		@Override
		public int compare(FeeTier o1, FeeTier o2) {
			// Example: o1 = 500 and o2 = 100, both not last, gives +1, so 500 sorts after 100. If
			// o2 is the last tier, the result is -1 whatever the bounds.
			if(o1.getUpperBoundAmount().compareTo(o2.getUpperBoundAmount()) >= 0 && o2.getLastTierFlag()==BooleanStatus.No.getCode()){
				return +1;
			}
			return -1;
		}

	}

	/**
	 * Applies the same rule to upperBoundPeriod and is used for the regular redemption and switch
	 * grids. For example, periods 90 and 30, both not last, give +1, so 90 sorts after 30; any
	 * tier compared against the last tier gets -1.
	 */
	class FeeTierPeriodComparator implements SerializableComparator<FeeTier> {

		private static final long serialVersionUID = -6244470769439161008L;

		@Override
		public int compare(FeeTier o1, FeeTier o2) {
			if(o1.getUpperBoundPeriod().compareTo(o2.getUpperBoundPeriod()) >= 0 && o2.getLastTierFlag()==BooleanStatus.No.getCode()){
				return +1;
			}
			return -1;
		}

	}


}
