/*
 * Fills the switching confirmation detail panel from values passed in the composer argument map.
 * doAfterCompose binds the product's fee tiers to a grid and formats each label. It builds unit,
 * pricing and amount formats from the product's decimal and rounding settings. It builds integer,
 * nominal and percentage formats from fixed resource patterns. The grid renderer writes one row
 * per fee tier, showing the tier's upper bound and its rate as a percentage.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.Product;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;

public class UTSwitchingConfirmTransactionDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -7672719420060308047L;

	// ------------------------------------------------------------------------------
	// Declaration
	private Grid gridSwitchingFee;
	/**
	 * Holds the fee tier list passed in under "modelList". The grid renders from this model.
	 */
	private ListModelList modelList;
	
	private Label lblAvailableUnit;
	private Label lblNAVAsOfValue;
	private Label lblSwitchingType;
	private Label lblSwitchingByValue;
	private Label lblFeeTypeValue;
	private Label lblTaxRate;
	private Label lblSettlementDate;
	
	// ------------------------------------------------------------------------------
	// Defines
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	
	/**
	 * These formats are built from UT resource patterns when the composer is constructed. Unlike
	 * the product-specific formats, they do not depend on the product.
	 */
	private final NumberFormat numberFormatInteger = 
			new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private NumberFormat numberFormatDecimal = 
			new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = 
			new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	
	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		List<FeeTier> listFeeTier = (List<FeeTier>) arg.get("modelList");
		
		// The list in the argument map is wrapped in a model so that the grid and the renderer
		// below can read it.
		modelList = new ListModelList(listFeeTier);
		
		gridSwitchingFee.setModel(modelList);
		gridSwitchingFee.setRowRenderer(createGridRowRenderer());
		
		Product product = (Product) arg.get("product");
		
		// Unit, amount and pricing values each take their decimal count and rounding mode from the
		// product. The same value can print differently for different products.
		String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
		String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
		
		NumberFormat numberFormatPricing = new DecimalFormat(format.toString());
		NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
		NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
		
		RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
		RoundingMode roundingModeAmount = FormatterUtil.getRoundingMode(product.getAmountRounding());
		RoundingMode roundingModePricing = FormatterUtil.getRoundingMode(product.getPricingRounding());
		
		// The rounding modes must be set before the labels below are formatted; otherwise
		// DecimalFormat falls back to its default rounding.
		numberFormatUnit.setRoundingMode(roundingModeUnit);
		numberFormatPricing.setRoundingMode(roundingModePricing);
		numberFormatAmount.setRoundingMode(roundingModeAmount);
		
		lblAvailableUnit.setValue(numberFormatUnit.format(arg.get("availableUnit")));
		lblNAVAsOfValue.setValue(numberFormatPricing.format(arg.get("NAVAsOfValue")));
		
		// The argument must be a Short and "rgrSwitchingType" must be an Integer, or the cast
		// throws. A code of 0 shows "All", and any other code shows "Partial".
		if (((Short) arg.get("switchingType")).shortValue() == 0) {
			lblSwitchingType.setValue("All");
		} else {
			lblSwitchingType.setValue("Partial");
		}
		
		// A value of 0 in either radio group formats the value as units. "rgrSwitchingBy" is read
		// only when "rgrSwitchingType" is not 0. Any other combination formats the value as an
		// amount.
		if (((Integer) arg.get("rgrSwitchingType")).intValue() == 0) {
			lblSwitchingByValue.setValue(numberFormatUnit.format((BigDecimal) arg.get("switchingByValue")));
		} else if (((Integer) arg.get("rgrSwitchingBy")).intValue() == 0) {
			lblSwitchingByValue.setValue(numberFormatUnit.format((BigDecimal) arg.get("switchingByValue")));
		} else {
			lblSwitchingByValue.setValue(numberFormatAmount.format((BigDecimal) arg.get("switchingByValue")));
		}
		
		// Fee type 1 uses the percentage pattern and fee type 2 uses the product's amount format.
		// Any other type leaves the label as it was.
		if (arg.get("feeTypeValue") != null) {
			if (((Integer) arg.get("rgrFeeType")).intValue() == 1) {
				lblFeeTypeValue.setValue(numberFormatPercentage.format((BigDecimal) arg.get("feeTypeValue")));
			} else if (((Integer) arg.get("rgrFeeType")).intValue() == 2) {
				lblFeeTypeValue.setValue(numberFormatAmount.format((BigDecimal) arg.get("feeTypeValue")));
			}
		} else {
			// A missing fee value clears the label.
			lblFeeTypeValue.setValue(null);
		}
		
		// The tax rate is formatted as given, without the ×100 scaling applied to tier rates in
		// the grid.
		lblTaxRate.setValue(numberFormatPercentage.format((BigDecimal) arg.get("taxRate")));
		
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		// The date pattern comes from FormatterUtil. A null settlement date makes SimpleDateFormat
		// throw.
		lblSettlementDate.setValue(sdf.format((Date) arg.get("switchToSettlementDate")));
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8660914413643411150L;

			public void render(Row row, Object data) throws Exception {
				FeeTier feeTier = (FeeTier) data;
				renderDataRow(row, feeTier);
			}
			
			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {
				short baseType = feeTier.getBaseType();
				// A base type of 0 means the tier is bounded by amount, printed with the nominal
				// format. Any other base type bounds the tier by period, printed as an integer.
				if(baseType==0){
					// The last tier is prefixed with "> ", so it reads as everything above its
					// bound.
					if(feeTier.getLastTierFlag().shortValue()==BooleanStatus.Yes.getCode()){
						new Label("> " + numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}else{
						new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}
				}
				else{
					if(feeTier.getLastTierFlag().shortValue()==BooleanStatus.Yes.getCode()){
						new Label("> " + numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}else{
						new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}
				}
				// Tier rates are fractions. For example, 0.02 × 100 = 2 is passed to the
				// percentage format.
				new Label(numberFormatPercentage.format(feeTier.getFeeRate()
						.multiply(ONE_HUNDREDS))).setParent(row);
			}			
		};
	}
}
