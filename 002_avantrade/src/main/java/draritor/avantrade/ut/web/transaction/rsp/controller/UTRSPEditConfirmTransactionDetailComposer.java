/*
 * Renders one transaction detail on the edit-confirm page from the map it is created with. The
 * summary labels are formatted with a pattern built from the product's amount decimal places, and
 * the percentage label uses the percent pattern. The fee tiers are listed in a grid with each
 * tier's upper bound and rate, and the row renderer uses the class-level nominal format, not the
 * product-based one.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.Product;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;

public class UTRSPEditConfirmTransactionDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 3492289695200633448L;
	
	private final static String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final static String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";  
	private final static String INTEGER_FORMAT_PROPERTIES = "format.decimal.int"; 
	
	/**
	 * Built once when the class loads, from the patterns under the UT resource keys above.
	 */
	private final static NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private static NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final static NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	/**
	 * Turns a stored fee rate fraction into a percent for display, so 0.025 becomes 2.5.
	 */
	private final static BigDecimal ONE_HUNDREDS = new BigDecimal(100);
	
	private Grid gridSubscriptionFee;
	private ListModelList modelList = null;
	
	private Label lblTransactionAmount;
	private Label lblPercentageValue;
	private Label lblAmountValue;
	private Label lblFeeAmount;
	private Label lblPaidAmount;
	private Label lblAdminFee;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		Product product = (Product)arg.get("product");
		String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		// This local variable shadows the class-level numberFormatDecimal, so only the labels set
		// in this method use the product's decimal places.
		NumberFormat numberFormatDecimal = new DecimalFormat(format);
		
		List<FeeTier> listFeeTier = (List<FeeTier>)arg.get("modelList");
		modelList = new ListModelList(listFeeTier);
		gridSubscriptionFee.setModel(modelList);
		gridSubscriptionFee.setRowRenderer(createGridRowRenderer());
		
		// These arguments are cast directly, so each must be a BigDecimal. A null value fails at
		// format.
		lblTransactionAmount.setValue(numberFormatDecimal.format((BigDecimal)arg.get("txtTransactionAmount")));
		// Only one of the percentage and amount labels is filled, chosen by the fee type. Any
		// other type leaves both empty.
		if(((Short)arg.get("appliedFeeType")).shortValue() == AppliedFeeType.PERCENTAGE.getCode()){
			lblPercentageValue.setValue(numberFormatPercentage.format((BigDecimal)arg.get("txtPercentage")));
		}else if(((Short)arg.get("appliedFeeType")).shortValue() == AppliedFeeType.AMOUNT.getCode()){
			lblAmountValue.setValue(numberFormatDecimal.format((BigDecimal)arg.get("txtAmount")));
		}
		lblFeeAmount.setValue(numberFormatDecimal.format((BigDecimal)arg.get("txtFeeAmount")));
		lblPaidAmount.setValue(numberFormatDecimal.format((BigDecimal)arg.get("txtPaidAmount")));
		lblAdminFee.setValue(numberFormatDecimal.format((BigDecimal)arg.get("adminFee")));
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2000641231578249855L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(Row row, FeeTier feeTier)
					throws DraritorException {
				short baseType = feeTier.getBaseType();
				
				// base type 0 bounds the tier by amount, otherwise by period; a last tier flag of -1 marks the open-ended tier
				if(baseType == 0){
					// On the last tier the bound is prefixed with "> ", so the row reads as
					// everything above that bound.
					if(feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()){
						new Label("> "+numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}
					else{
						new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}
				}
				else{
					if(feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()){
						new Label("> "+numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}
					else{
						new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}
				}
				
				
				// Rates are stored as fractions and multiplied by 100 for display.
				new Label(numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS))).setParent(row);
				
				
			}
		};
	}
}
