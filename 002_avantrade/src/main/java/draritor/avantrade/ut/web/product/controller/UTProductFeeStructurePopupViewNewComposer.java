/*
 * Fills a read-only popup with the details of one FeeStructure taken from the window arguments
 * under the key "feeStructure". doAfterCompose writes the structure's scalar fields into labels,
 * turning stored fractions into percentages, codes into enum text and day offsets into "T+n" text.
 * It then fills the date-range grid and calls one list method per fee kind. Each list method picks
 * the tiers of one fee type from the shared tier list, binds them to its grid through a
 * ListModelList and attaches a renderer that writes an upper bound, a percentage rate and a fixed
 * amount per row.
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
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

public class UTProductFeeStructurePopupViewNewComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1724957521179159016L;

	private Window winUTProductFeeStructurePopupViewNew;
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
	
	private FeeStructure feeStructure;
	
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
	 * Number patterns come from UT resource keys; these three formats are shared by every tier
	 * renderer in this class, so changing a pattern changes all grids at once.
	 */
	private NumberFormat percentageFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.percent"));
	private NumberFormat nominalFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.nom"));
	private NumberFormat intFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.int"));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The date pattern comes from FormatterUtil, so the effective date follows the
		// application-wide date format rather than a fixed one.
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		// The structure must be present in the arguments; every later step dereferences it without
		// a null check.
		feeStructure = (FeeStructure)arg.get("feeStructure");
		lblFeeStructureName.setValue(feeStructure.getFeeStructureName());
		lblEffectiveDate.setValue(sdf.format(feeStructure.getEffectiveDate()));
		// The management fee is stored as a fraction and shown unformatted as a percentage, e.g.
		// 0.015 times 100 gives the BigDecimal 1.500, whose toString is "1.500"; the scale is the
		// sum of both operands' scales.
		lblManagementFee.setValue(feeStructure.getManagementFee().multiply(new BigDecimal(100)).toString());
		
		// Each of these lookups scans all constants of the enum and sets the label for a matching
		// code; with no match the label keeps its prior text, and with several matches the last
		// one wins.
		for (CalculationMethod calculationMethod : CalculationMethod.values()) {
			if(calculationMethod.getCode()==feeStructure.getFeeSharingCalcMthd()) {
				lblCalculationMethod.setValue(calculationMethod.getValue());
			}
		}
		
		for (CalculationType calculationType : CalculationType.values()) {
			if(calculationType.getCode()==feeStructure.getCalculationType()) {
				lblCalculationType.setValue(calculationType.getValue());
			}
		}
		
		for (RedemptionFeeChargeFrom redemptionFeeChargeFrom : RedemptionFeeChargeFrom.values()) {
			if(redemptionFeeChargeFrom.getCode()==feeStructure.getRedemptionFeeChargeFrom()) {
				// Unlike the neighbouring lookups, this one passes the enum's label key through
				// CommonFns.getLabel, so the text shown is the localized label rather than the
				// enum's raw value.
				lblRedemptionFeeChargeFrom.setValue(CommonFns.getLabel(redemptionFeeChargeFrom.getLabel()));
			}
		}
		
		for (TrailingFeeMethod trailingFeeMethod : TrailingFeeMethod.values()) {
			if(trailingFeeMethod.getCode()==feeStructure.getTrailingFeeMthd()) {
				lblTrailingFeeMethod.setValue(trailingFeeMethod.getValue());
			}
		}
		
		// Same fraction-to-percent conversion as the management fee, e.g. 0.05 becomes "5.00".
		lblFrontEndLoadFee.setValue(feeStructure.getFrontEndLoadFee().multiply(new BigDecimal(100)).toString());
		if(feeStructure.getYearBasis() != null)
			lblYearBasis.setValue(feeStructure.getYearBasis());
		
		if(feeStructure.getNavDate() != null) 
			lblNavDate.setValue("T+" + feeStructure.getNavDate());
		
		if(feeStructure.getOsUnitBalanceDate() != null) 
			lblOutstandingUnitBalance.setValue("T+" + feeStructure.getOsUnitBalanceDate());
		
		if(feeStructure.getOsHolidayDate() != null)
			lblOutstandingHoliday.setValue((feeStructure.getOsHolidayDate() < 0 ? "T" : "T+") + feeStructure.getOsHolidayDate());
		
		// Each call below binds its own grid and model field, so their order does not matter to
		// one another; all read the same tier list from the structure.
		initDateRange(feeStructure.getDateRange());
		subsFeeList(feeStructure);
		subsSpecialFeeList(feeStructure);
		subsRspFeeList(feeStructure);
		redFeeList(feeStructure);
		redSpecialFeeList(feeStructure);
		switchFeeList(feeStructure);
		switchSpecialFeeList(feeStructure);
		managFeeList(feeStructure);
		
	}
	
	/**
	 * Builds the rows of the date-range grid either from the stored comma-separated range string
	 * or, when none is stored, from the month names alone.
	 */
	private void initDateRange(String feeStructureDateRange) {
		String[] months = getListMonths();
		List<FeeStructureDateRange> listDateRange = new ArrayList<>();
		
		if (feeStructureDateRange != null) {
			// Each comma-separated element is parsed by the FeeStructureDateRange constructor, and
			// the month names are attached here so the renderer only has to read them.
			listDateRange = Arrays.stream(feeStructureDateRange.split(","))
					.map(dateRange -> {
						FeeStructureDateRange fsDateRange = new FeeStructureDateRange(dateRange);
						// The period month is used directly as a zero-based index, while from and
						// to months are one-based, hence the minus one: a fromMonth of 1 picks
						// months[0], the first month name.
						fsDateRange.setPeriodMonthName(months[fsDateRange.getPeriodMonth()]);
						fsDateRange.setFromMonthName(months[fsDateRange.getFromMonth() - 1]);
						fsDateRange.setToMonthName(months[fsDateRange.getToMonth() - 1]);
						return fsDateRange;
					}).collect(Collectors.toList());
		} else {
			// Without a stored range, one row per month is created, holding its zero-based index
			// and its name, with no from or to dates.
			for (int i = 0; i < months.length; i++) {
				// Empty or missing names are skipped so only real months produce rows.
				if (months[i] == null || months[i].isEmpty())
					continue;
				listDateRange.add(new FeeStructureDateRange(i, months[i]));
			}
		}
		
		System.out.println("UTProductFeeStructurePopupViewComposer.initDateRange : " + listDateRange);
		
		// The model is kept in a field and bound to the grid before the renderer is attached.
		modelListDateRange = new ListModelList(listDateRange);
		grdDateRange.setModel(modelListDateRange);
		grdDateRange.setRowRenderer(createGridDateRange());
	}
	
	private String[] getListMonths() {
		// The locale's language comes from the label "lbl.common.locale", so month names follow
		// the UI language configured in the label resources.
		Locale locale = new Locale(CommonFns.getLabel("lbl.common.locale"));
		final DateFormatSymbols symbols = new DateFormatSymbols(locale);
		
		return symbols.getMonths();
	}
	
	/**
	 * Renders subscription tiers: each row gets three cells, the amount upper bound, the rate as a
	 * percentage and the fixed fee amount.
	 */
	private SerializableRowRenderer createGridSubsFeeRowRenderer(){		
		return new SerializableRowRenderer(){				
			private static final long serialVersionUID = -1167750354624637226L;

			public void render(Row row, Object data)throws Exception {
				renderDataRow(row, (FeeTier) data);
				}
			
			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				// A missing bound is replaced by zero on the tier object itself, so the FeeTier
				// held in the structure is changed by rendering.
				if(feeTier.getUpperBoundAmount()==null){
					feeTier.setUpperBoundAmount(BigDecimal.ZERO);
				}
				// The last-tier flag must be non-null; the last tier is open-ended, so its bound
				// gets a "> " prefix before the formatted amount.
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> "+nominalFormat.format(feeTier.getUpperBoundAmount())).setParent(row);
				}
				else{
					new Label(nominalFormat.format(feeTier.getUpperBoundAmount())).setParent(row);

				}
				
				if(feeTier.getFeeRate()==null){
					feeTier.setFeeRate(BigDecimal.ZERO);
				}
				// Rates are stored as fractions and scaled to percent before formatting, e.g.
				// 0.025 becomes 2.500 and is then passed to percentageFormat.
				new Label(percentageFormat.format(feeTier.getFeeRate().multiply(BigDecimal.valueOf(100)))).setParent(row);
				
				if(feeTier.getFeeAmount()==null){
					feeTier.setFeeAmount(BigDecimal.ZERO);
				}
				new Label(nominalFormat.format(feeTier.getFeeAmount())).setParent(row);
			}
		};
	}
	
	/**
	 * Renders special subscription tiers with the same cells and zero-filling as the plain
	 * subscription grid.
	 */
	private SerializableRowRenderer createGridSubsSpecialFeeRowRenderer(){		
		return new SerializableRowRenderer(){				
			private static final long serialVersionUID = -1167750354624637226L;

			public void render(Row row, Object data)throws Exception {
				renderDataRow(row, (FeeTier) data);
				}
			
			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				if(feeTier.getUpperBoundAmount()==null){
					feeTier.setUpperBoundAmount(BigDecimal.ZERO);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> "+nominalFormat.format(feeTier.getUpperBoundAmount())).setParent(row);
				}
				else{
					new Label(nominalFormat.format(feeTier.getUpperBoundAmount())).setParent(row);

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
	 * Renders regular-investment subscription tiers the same way as the plain subscription grid:
	 * amount bound, percent rate, fixed amount.
	 */
	private SerializableRowRenderer createGridSubsRspFeeRowRenderer(){		
		return new SerializableRowRenderer(){				
			private static final long serialVersionUID = -2644266289540841632L;

			public void render(Row row, Object data)throws Exception {
				renderDataRow(row, (FeeTier) data);
				}
			
			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				if(feeTier.getUpperBoundAmount()==null){
					feeTier.setUpperBoundAmount(BigDecimal.ZERO);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> "+nominalFormat.format(feeTier.getUpperBoundAmount())).setParent(row);
				}
				else{
					new Label(nominalFormat.format(feeTier.getUpperBoundAmount())).setParent(row);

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
	 * Redemption tiers are bounded by a period rather than an amount, so the bound is a long,
	 * zero-filled with 0L and formatted with the integer pattern.
	 */
	private SerializableRowRenderer createGridRedFeeRowRenderer(){		
		return new SerializableRowRenderer(){				
			private static final long serialVersionUID = -2644266289540841632L;

			public void render(Row row, Object data)throws Exception {
				renderDataRow(row, (FeeTier) data);
				}
			
			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				if(feeTier.getUpperBoundPeriod()==null){
					feeTier.setUpperBoundPeriod(0L);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					// The open-ended last tier is marked with "> " as in the amount grids, e.g. a
					// bound of 30 shows as "> " followed by the integer-formatted 30.
					new Label("> "+intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}
				else{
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
	 * Special redemption tiers are bounded by amount, not by period as plain redemption tiers are,
	 * so this renderer mirrors the subscription one.
	 */
	private SerializableRowRenderer createGridRedSpecialFeeRowRenderer(){		
		return new SerializableRowRenderer(){				
			private static final long serialVersionUID = -2644266289540841632L;

			public void render(Row row, Object data)throws Exception {
				renderDataRow(row, (FeeTier) data);
				}
			
			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				if(feeTier.getUpperBoundAmount()==null){
					feeTier.setUpperBoundAmount(BigDecimal.ZERO);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> "+nominalFormat.format(feeTier.getUpperBoundAmount())).setParent(row);
				}
				else{
					new Label(nominalFormat.format(feeTier.getUpperBoundAmount())).setParent(row);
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
	 * Switching tiers, like redemption tiers, are bounded by a period formatted with the integer
	 * pattern.
	 */
	private SerializableRowRenderer createGridSwitchFeeRowRenderer(){		
		return new SerializableRowRenderer(){				
			private static final long serialVersionUID = -6539269630894303952L;

			public void render(Row row, Object data)throws Exception {
				renderDataRow(row, (FeeTier) data);
				}
			
			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				if(feeTier.getUpperBoundPeriod()==null){
					feeTier.setUpperBoundPeriod(0L);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> "+intFormat.format(feeTier.getUpperBoundPeriod())).setParent(row);
				}
				else{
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
	 * Special switching tiers are bounded by amount with the nominal pattern, unlike plain
	 * switching tiers.
	 */
	private SerializableRowRenderer createGridSwitchSpecialFeeRowRenderer(){		
		return new SerializableRowRenderer(){				
			private static final long serialVersionUID = -6539269630894303952L;

			public void render(Row row, Object data)throws Exception {
				renderDataRow(row, (FeeTier) data);
				}
			
			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				if(feeTier.getUpperBoundAmount()==null){
					feeTier.setUpperBoundAmount(BigDecimal.ZERO);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					new Label("> "+nominalFormat.format(feeTier.getUpperBoundAmount())).setParent(row);
				}
				else{
					new Label(nominalFormat.format(feeTier.getUpperBoundAmount())).setParent(row);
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
	 * Management tiers are bounded by amount but formatted with the integer pattern, and the bound
	 * cell is right-aligned.
	 */
	private SerializableRowRenderer createGridManagementFeeRowRenderer(){		
		return new SerializableRowRenderer(){				
			private static final long serialVersionUID = 7686583462520822093L;

			public void render(Row row, Object data)throws Exception {
				renderDataRow(row, (FeeTier) data);
				}
			
			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				// The label is created first and parented last so its text and style are set
				// before it joins the row.
				Label label = new Label();
				if(feeTier.getUpperBoundAmount()==null){
					feeTier.setUpperBoundAmount(BigDecimal.ZERO);
				}
				if(feeTier.getLastTierFlag().equals(BooleanStatus.Yes.getCode())){
					label.setValue("> "+intFormat.format(feeTier.getUpperBoundAmount()));
				}
				else{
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
	 * Renders one date-range row as three cells: the period month name, the from date and the to
	 * date.
	 */
	private SerializableRowRenderer createGridDateRange(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 1L;

			@Override
			public void render(Row row, Object data) throws Exception {
				FeeStructureDateRange dateRange = (FeeStructureDateRange)data;
				
				new Label(dateRange.getPeriodMonthName()).setParent(row);
				
				
				// When the day or month is missing, an empty label is still added so each row
				// keeps three cells and the columns stay aligned.
				if(dateRange.getFromDay() != null && dateRange.getFromMonth() != null) {
					// From and to dates combine the formatted day with the month name filled in by
					// initDateRange, e.g. day 5 with month 3 shows the formatted day and the third
					// month name.
					new Label(dateRange.getFromDayWithFormat() + " " + dateRange.getFromMonthName()).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				
				if(dateRange.getToDay() != null && dateRange.getToMonth() != null) {
					new Label(dateRange.getToDayWithFormat() + " " + dateRange.getToMonthName()).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				
			}
		};
	}
	
	/**
	 * The name follows the ZK onEvent$componentId pattern for a button with id btnOk; it only
	 * closes the popup window.
	 */
	public void onClick$btnOk(Event e){
		winUTProductFeeStructurePopupViewNew.onClose();
	}
	
	@SuppressWarnings("unchecked")
	private void subsFeeList(FeeStructure feeStructure){
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> subFeeTier = new ArrayList<>();
		FeeTier feeTierTamp = null;
		// The tier list must be non-null, and each tier's fee type must be non-null, since both
		// are read without checks.
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.SUBS.getCode()){
				subFeeTier.add(feeTier);
				// The last matching tier is remembered so its tax can be shown after the loop.
				feeTierTamp = feeTier;
			}
		}
		// The tax shown is that of the last subscription tier in list order; if no tier matches or
		// its tax is null, the label is given null.
		lblSubscriptionFeeTax.setValue(feeTierTamp!=null&&feeTierTamp.getFeeTax()!=null?feeTierTamp.getFeeTax().toString():null);
		modelListSubsFee = new ListModelList(subFeeTier);
		grdSubsFee.setModel(modelListSubsFee);
		grdSubsFee.setRowRenderer(createGridSubsFeeRowRenderer());
	}
	
	@SuppressWarnings("unchecked")
	private void subsSpecialFeeList(FeeStructure feeStructure){
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> subFeeTier = new ArrayList<>();
		FeeTier feeTierTamp = null;
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.SUBS_SPECIAL.getCode()){
				subFeeTier.add(feeTier);
				feeTierTamp = feeTier;
			}
		}
		modelListSubsSpecialFee = new ListModelList(subFeeTier);
		grdSubsSpecialFee.setModel(modelListSubsSpecialFee);
		grdSubsSpecialFee.setRowRenderer(createGridSubsSpecialFeeRowRenderer());
	}
	
	@SuppressWarnings("unchecked")
	private void subsRspFeeList(FeeStructure feeStructure){
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> subRspFeeTier = new ArrayList<>();
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.SUBSRSP.getCode()){
				subRspFeeTier.add(feeTier);
			}
		}
		modelListSubsRspFee = new ListModelList(subRspFeeTier);
		grdSubsRspFee.setModel(modelListSubsRspFee);
		grdSubsRspFee.setRowRenderer(createGridSubsRspFeeRowRenderer());
	}
	
	@SuppressWarnings("unchecked")
	private void redFeeList(FeeStructure feeStructure){
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> redFeeTier = new ArrayList<>();
		FeeTier feeTierTamp = null;
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.REDM.getCode()){
				redFeeTier.add(feeTier);
				feeTierTamp = feeTier;
			}
		}
		// Same rule as the subscription tax: the last redemption tier's tax, or null when none
		// matches or its tax is null.
		lblRedemptionFeeTax.setValue(feeTierTamp!=null&&feeTierTamp.getFeeTax()!=null?feeTierTamp.getFeeTax().toString():null);
		modelListRedFee = new ListModelList(redFeeTier);
		grdRedFee.setModel(modelListRedFee);
		grdRedFee.setRowRenderer(createGridRedFeeRowRenderer());
	}
	
	@SuppressWarnings("unchecked")
	private void redSpecialFeeList(FeeStructure feeStructure){
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> redFeeTier = new ArrayList<>();
		FeeTier feeTierTamp = null;
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.REDM_SPECIAL.getCode()){
				redFeeTier.add(feeTier);
				feeTierTamp = feeTier;
			}
		}
		modelListRedSpecialFee = new ListModelList(redFeeTier);
		grdRedSpecialFee.setModel(modelListRedSpecialFee);
		grdRedSpecialFee.setRowRenderer(createGridRedSpecialFeeRowRenderer());
	}
	
	@SuppressWarnings("unchecked")
	private void switchFeeList(FeeStructure feeStructure){
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> switchFeeTier = new ArrayList<>();
		FeeTier feeTierTamp = null;
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.SWITCH.getCode()){
				switchFeeTier.add(feeTier);
				feeTierTamp = feeTier;
			}
		}
		// The condition is the inverse of the subscription form but gives the same result: null
		// without a tier or tax, otherwise the last tier's tax text.
		lblSwitchingFeeTax.setValue(feeTierTamp==null||feeTierTamp.getFeeTax()==null?null:feeTierTamp.getFeeTax().toString());
		modelListSwitchFee = new ListModelList(switchFeeTier);
		grdSwitchFee.setModel(modelListSwitchFee);
		grdSwitchFee.setRowRenderer(createGridSwitchFeeRowRenderer());
	}
	
	@SuppressWarnings("unchecked")
	private void switchSpecialFeeList(FeeStructure feeStructure){
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> switchFeeTier = new ArrayList<>();
		FeeTier feeTierTamp = null;
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.SWITCH_SPECIAL.getCode()){
				switchFeeTier.add(feeTier);
				feeTierTamp = feeTier;
			}
		}
		modelListSwitchSpecialFee = new ListModelList(switchFeeTier);
		grdSwitchSpecialFee.setModel(modelListSwitchSpecialFee);
		grdSwitchSpecialFee.setRowRenderer(createGridSwitchSpecialFeeRowRenderer());
	}
	
	@SuppressWarnings("unchecked")
	private void managFeeList(FeeStructure feeStructure){
		List<FeeTier> list = feeStructure.getFeeTiers();
		List<FeeTier> managFeeTier = new ArrayList<>();
		for (FeeTier feeTier : list) {
			if(feeTier.getFeeType().shortValue() == FeeType.MGMT.getCode()){
				managFeeTier.add(feeTier);
			}
		}
		modelListManagFee = new ListModelList(managFeeTier);
		grdManagFee.setModel(modelListManagFee);
		grdManagFee.setRowRenderer(createGridManagementFeeRowRenderer());
	}
	
}
