/*
 * Fills a read-only confirmation view for a unit trust redemption from values passed in the page's
 * arg map. doAfterCompose first picks one of two fee grid layouts (a single DSC rate row, or one
 * row per fee tier) and sets the matching row renderer. It then formats the unit, NAV, redemption
 * value, fee and tax labels using the product's own decimal patterns and rounding modes. Both
 * renderers share this instance's number formats. The code expects "product", "availableUnit",
 * "NAVAsOfValue", "redemptionType", "rgrRedemptionType" and "rgrFeeType" in arg, and casts them
 * without null checks.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.Product;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;

public class UTRedemptionConfirmTransactionDetailComposer extends CommonComposer
{

	private static final long serialVersionUID = -7672719420060308047L;
	
	private Grid gridRedemptionFee;
	private ListModelList modelList;
	
	private Label lblRedemptionByValue;
	private Label lblRedemptionType;
	
	private Label lblFeeTypeValue;
	private Label lblNAVAsOfValue;
	private Label lblTaxRate;
	private Label lblAvailableUnit;
	
	

	/**
	 * Turns a stored fraction into percentage points before formatting; for example, a tier fee
	 * rate of 0.015 becomes 1.500.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Patterns are read from the UT resource bundle when the composer is built. The integer format
	 * is used for tier period bounds, the decimal format for tier amount bounds, and the
	 * percentage format for fee rates and tax.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));

	private NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// A DSC rate takes precedence over tiered fees. If neither key is present, the grid gets
		// no model. In the tiered case, the rows come from the "modelList" key, not from
		// appliedFeeRate itself.
		if(arg.get("dscAppliedFeeRate") != null){
			List<BigDecimal> listFeeRate = new ArrayList<BigDecimal>();
			// The value goes through toString so any object whose string form is a number is
			// accepted; other text throws NumberFormatException.
			listFeeRate.add(new BigDecimal(arg.get("dscAppliedFeeRate").toString()));
			modelList = new ListModelList(listFeeRate);
			gridRedemptionFee.setModel(modelList);
			gridRedemptionFee.setRowRenderer(createDSCRedemptionFeeRateRowRenderer());
		}else if(arg.get("appliedFeeRate")!=null){
			List<FeeTier> listFeeTier = (List<FeeTier>) arg.get("modelList");
			modelList = new ListModelList(listFeeTier);
			gridRedemptionFee.setModel(modelList);
			gridRedemptionFee.setRowRenderer(createGridRowRenderer());
		}
		
			Product product = (Product) arg.get("product");
			
			// The product sets separate decimal patterns for units, amounts and prices, so the
			// same number can be shown differently depending on which label it fills.
			String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
			String formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
			String format = FormatterUtil.getDecimalFormat(product.getPricingDecimal());
						
			NumberFormat numberFormatPricing = new DecimalFormat(format.toString());
			NumberFormat numberFormatAmount = new DecimalFormat(formatAmount.toString());
			NumberFormat numberFormatUnit = new DecimalFormat(formatUnit.toString());
			
			// The product's rounding modes replace DecimalFormat's default HALF_EVEN, so displayed
			// values round the way the product defines.
			RoundingMode roundingModeUnit = FormatterUtil.getRoundingMode(product.getUnitRounding());
			RoundingMode roundingModeAmount = FormatterUtil.getRoundingMode(product.getAmountRounding());
			RoundingMode roundingModePricing = FormatterUtil.getRoundingMode(product.getPricingRounding());
			
			numberFormatUnit.setRoundingMode(roundingModeUnit);
			numberFormatAmount.setRoundingMode(roundingModeAmount);
			numberFormatPricing.setRoundingMode(roundingModePricing);

			lblAvailableUnit.setValue(numberFormatUnit.format((BigDecimal)arg.get("availableUnit")));
			// No cast here, so any Number in NAVAsOfValue is accepted by format.
			lblNAVAsOfValue.setValue(numberFormatPricing.format(arg.get("NAVAsOfValue")));
			
			// redemptionType must be a Short; any code other than Redemption_All is shown as
			// Partial.
			if(((Short)arg.get("redemptionType")).shortValue() == RedemptionType.Redemption_All.getCode()){
				lblRedemptionType.setValue("All");
			}else{
				lblRedemptionType.setValue("Partial");
			}
			
			// Redemption value is shown in units, except for redemption by amount
			if(((Integer)arg.get("rgrRedemptionType")).intValue() == 0){
				lblRedemptionByValue.setValue(numberFormatUnit.format((BigDecimal)arg.get("redemptionByValue")));
			}else if(((Integer)arg.get("rgrRedemptionBy")).intValue() == 0){
				// rgrRedemptionBy is read only when rgrRedemptionType is non-zero. The amount
				// format is used only when both are non-zero; for example, type 1 with by 1 gives
				// the amount pattern, while type 1 with by 0 stays in units.
				lblRedemptionByValue.setValue(numberFormatUnit.format((BigDecimal)arg.get("redemptionByValue")));
			}else{
				lblRedemptionByValue.setValue(numberFormatAmount.format((BigDecimal)arg.get("redemptionByValue")));
			}
			
			// rgrFeeType 1 shows the fee as a percentage
			if(((Integer)arg.get("rgrFeeType")).intValue() == 1){
				lblFeeTypeValue.setValue(numberFormatPercentage.format((BigDecimal)arg.get("feeTypeValue")));
			}else if(((Integer)arg.get("rgrFeeType")).intValue() == 2){
				// Fee type 2 uses the pricing format. Any other value leaves lblFeeTypeValue
				// unchanged.
				lblFeeTypeValue.setValue(numberFormatPricing.format((BigDecimal)arg.get("feeTypeValue")));
			}
			// Tax is shown only when present with a non-empty string form. It is formatted as
			// given, not multiplied by 100 like the tier fee rates.
			if(arg.get("taxRate") != null && !arg.get("taxRate").toString().equalsIgnoreCase("")){
				lblTaxRate.setValue(numberFormatPercentage.format(arg.get("taxRate")));
			}
	}
	
	/**
	 * Each FeeTier row gets two cells: the upper bound, then the fee rate. A baseType of 0 means
	 * the bound is an amount in decimal format; any other baseType uses the period in integer
	 * format. The last tier is prefixed with "> ".
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -2136990977040452097L;

		    public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(Row row, FeeTier feeTier ) throws DraritorException {
					
					short baseType = feeTier.getBaseType();
					
					if(baseType == 0){
						if(feeTier.getLastTierFlag() == BooleanStatus.Yes.getCode())
						{
							new Label("> "+ numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
						}
						else
						{
							new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);							
						}
					}else{
						if(feeTier.getLastTierFlag() == BooleanStatus.Yes.getCode())
						{
							new Label("> "+ numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
						}
						else
						{
							new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);							
						}
					}

					new Label(numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS))).setParent(row);
			}
		};
	}
	
	/**
	 * Fills the same two columns for a DSC rate: "-" stands in for the bound column, and the rate
	 * is shown by raw toString, with no scaling or percentage pattern.
	 */
	protected SerializableRowRenderer createDSCRedemptionFeeRateRowRenderer() {
		return new SerializableRowRenderer() {
			
		    public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BigDecimal) data);
			}

			private void renderDataRow(Row row, BigDecimal feeRate ) {
				new Label("-").setParent(row);				
				new Label(feeRate.toString()).setParent(row);
			}
		};
	}
}
