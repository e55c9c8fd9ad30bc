/*
 * Fills a subscription confirmation view from values passed in the composer's arg map: the
 * transaction amount or unit count, the fee tier grid, the fee, tax, subscription and paid
 * amounts, and the risk profile note. doAfterCompose does all of this in one pass after the
 * superclass call, choosing number formats from the product's decimal settings. The fee grid is
 * drawn row by row by the renderer from createGridRowRenderer, which uses the resource-configured
 * formats held in fields. Last, a system parameter read through the Spring context decides whether
 * the subscription type row is shown.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.DifferentRiskProfileStatus;
import draritor.avantrade.ut.model.constant.SubscriptionType;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.Product;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;

public class UTSubscriptionConfirmTransactionDetailComposer extends CommonComposer{

	private static final long serialVersionUID = -7672719420060308047L;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	
	/**
	 * Formats built once per composer from UT resource keys: the integer and nominal ones format
	 * fee tier bounds, and the percentage one formats tier rates, the applied percentage and the
	 * tax rate.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage =new DecimalFormat(ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));

	/**
	 * Multiplier applied to each tier's fee rate before percentage formatting.
	 */
	private static final BigDecimal 	ONE_HUNDREDS 		= new BigDecimal(100);
	
	private Grid gridSubscriptionFee;
	private ListModelList modelList;
	
	private Label lblTransactionAmount;
	private Label lblPercentageValue;
	private Label lblAmountValue;
	private Label lblFeeAmount;
	private Label lblTaxRate;
	private Label lblTaxAmount;
	private Label lblSubscriptionAmount;
	private Label lblPaidAmount;
	private Label lblProductRiskProfile;
	private Label lblDifferentRiskProfile;
	private Label lblAdditional;
	private Label lblAdditionalNote;

	
	/**
	 * Set from a system parameter in doAfterCompose; only the selling agent and custodian codes
	 * change the view.
	 */
	private short appType;
	
	private Row rowSubsType;
	private Row rowAdditionalNote;
	
	private static final Logger logger = Logger.getLogger(UTSubscriptionConfirmTransactionDetailComposer.class);
	
	public void doAfterCompose(Component comp)throws Exception{
		super.doAfterCompose(comp);
		
		Product product = (Product)arg.get("product");
		 
		// Unboxing means a missing "subscriptionType" entry throws NullPointerException; its code
		// picks the decimal places for the transaction value.
		short subsType = (Short)arg.get("subscriptionType");
		
		String format = "";
		
		// Amount subscriptions use the product's amount decimals, unit subscriptions its unit
		// decimals.
		if(subsType == SubscriptionType.AMOUNT.getCode()){ //amount
			format 	= FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		}else if(subsType == SubscriptionType.UNIT.getCode()){ //unit
			format 	= FormatterUtil.getDecimalFormat(product.getUnitDecimal());
		}
		
		NumberFormat numberFormat 	=  new DecimalFormat(format.toString());
		
		
		// Any type other than AMOUNT reads "txtTransactionUnit".
		if(subsType == SubscriptionType.AMOUNT.getCode()){
			lblTransactionAmount.setValue(numberFormat.format((BigDecimal)arg.get("txtTransactionAmount")));
		}else{
			lblTransactionAmount.setValue(numberFormat.format((BigDecimal)arg.get("txtTransactionUnit")));
		}
		
		@SuppressWarnings("unchecked")
		List<FeeTier> listFeeTier = (List<FeeTier>) arg.get("modelList");
		
		// The grid shows the passed fee tiers in list order; each row is drawn by the renderer
		// below.
		modelList = new ListModelList(listFeeTier);
		gridSubscriptionFee.setModel(modelList);
		gridSubscriptionFee.setRowRenderer(createGridRowRenderer());
		
		// From here every money label uses the product's amount decimals whatever the subscription
		// type, since the format above may have been the unit one.
		format 	= FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		numberFormat 	=  new DecimalFormat(format.toString());
		
		// At most one of the percentage or fixed-amount labels gets a value; other fee type codes
		// leave both unset.
		if((Short)arg.get("appliedFeeType") == AppliedFeeType.PERCENTAGE.getCode()){
			lblPercentageValue.setValue(numberFormatPercentage.format((BigDecimal)arg.get("txtPercentage")));
		}else if((Short)arg.get("appliedFeeType") == AppliedFeeType.AMOUNT.getCode()){
			lblAmountValue.setValue(numberFormat.format((BigDecimal)arg.get("txtAmount")));
		}
		
		if(arg.get("dscProduct") != null){
			logger.info("transaction detail confirm get dsc fee structure");
			// For DSC products the fee is shown as 0 and the paid amount has the fee taken off,
			// e.g. paid 1050 and fee 50 show 1000; both go through toString into BigDecimal and
			// the result is printed without the amount format.
			if((Short)arg.get("dscProduct") == BooleanStatus.Yes.getCode()){
				logger.info("product apply dsc fee structure");
				logger.info("Net amount customer has to pay: "+ String.valueOf((new BigDecimal(arg.get("txtPaidAmount").toString())).subtract(new BigDecimal(arg.get("txtFeeAmount").toString()))));
				lblFeeAmount.setValue(String.valueOf(0));
				logger.info("free subs fee: "+ lblFeeAmount.getValue() );
				
				lblPaidAmount.setValue(String.valueOf((new BigDecimal(arg.get("txtPaidAmount").toString())).subtract(new BigDecimal(arg.get("txtFeeAmount").toString()))));
			}else{
				logger.info("product not apply dsc fee structure");
				lblFeeAmount.setValue(numberFormat.format((BigDecimal)arg.get("txtFeeAmount")));
				lblPaidAmount.setValue(numberFormat.format((BigDecimal)arg.get("txtPaidAmount")));
			}
		}else{
			// With no dscProduct entry the passed fee and paid amounts are shown as given, as in
			// the non-DSC branch.
			logger.info("transaction detail confirm can not get dsc fee structure");
			lblFeeAmount.setValue(numberFormat.format((BigDecimal)arg.get("txtFeeAmount")));
			lblPaidAmount.setValue(numberFormat.format((BigDecimal)arg.get("txtPaidAmount")));
		}
		
		lblTaxRate.setValue(numberFormatPercentage.format((BigDecimal)arg.get("taxRate")));
		lblTaxAmount.setValue(numberFormat.format((BigDecimal)arg.get("taxAmount")));
		lblSubscriptionAmount.setValue(numberFormat.format((BigDecimal)arg.get("txtSubscriptionAmount")));
		
		
		lblProductRiskProfile.setValue((String)arg.get("lblProductRiskProfile"));
		lblDifferentRiskProfile.setValue((String)arg.get("lblDifferentRiskProfile"));
		// The difference label is compared with the SAME code as text; in both branches the label
		// itself is hidden and its value reset to the SAME or DIFFERENT code, so only the
		// additional note row shows a mismatch.
		if(lblDifferentRiskProfile.getValue().equals(String.valueOf(DifferentRiskProfileStatus.SAME.getCode()))){
			rowAdditionalNote.setVisible(false);
			lblAdditionalNote.setVisible(false);
			lblDifferentRiskProfile.setVisible(false);
			lblDifferentRiskProfile.setValue(String.valueOf(DifferentRiskProfileStatus.SAME.getCode()));
		}else{
			rowAdditionalNote.setVisible(true);
			lblAdditionalNote.setVisible(true);
			lblDifferentRiskProfile.setVisible(false);
			lblDifferentRiskProfile.setValue(String.valueOf(DifferentRiskProfileStatus.DIFFERENT.getCode()));
		}
		
		// The application type comes from a system parameter through the ReferenceLookupEngine
		// bean; Short.valueOf throws NumberFormatException if the value is not numeric.
		ReferenceLookupEngine refEngine 	= (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam					= refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		appType								= Short.valueOf(sysParam.getParamValue());
		
		// Selling agent hides the subscription type row and custodian shows it; any other code
		// leaves the row as the page set it.
		if(appType ==  ApplicationType.SELLINGAGENT.getCode()){ // selling agent
			rowSubsType.setVisible(false);
		}else if(appType ==  ApplicationType.CUSTODIAN.getCode()){ // custodian
			rowSubsType.setVisible(true);
		}
		
	}
	
	
	/**
	 * Returns a renderer that adds two labels to each row: the tier's upper bound, then its fee
	 * rate as a percentage.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4582071373217238800L;

			// The cast expects every model entry to be a FeeTier.
			public void render(Row row, Object data)throws Exception {
				renderDataRow(row, (FeeTier) data);
			}
			
			private void renderDataRow(Row row, FeeTier feeTier)throws DraritorException {
				short baseType = feeTier.getBaseType();
				// base type 0 tiers are bounded by amount, the others by period
				if(baseType== 0){
					// The last tier's bound is prefixed with "> " to read as everything above it;
					// other tiers show the bound alone, using the nominal format.
					if(feeTier.getLastTierFlag()==BooleanStatus.Yes.getCode()){
					new Label("> "+numberFormatDecimal.format(feeTier.getUpperBoundAmount()))
					.setParent(row);
					
					}else{
						new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount()))
						.setParent(row);
					}
				}else{ if(feeTier.getLastTierFlag()==BooleanStatus.Yes.getCode()){
					new Label("> "+numberFormatInteger.format(feeTier.getUpperBoundPeriod()))
					.setParent(row);
				}else{
					new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod()))
					.setParent(row);
				}
				}
					// Rate column: e.g. a rate of 0.025 times 100 gives 2.5, which the percentage
					// format then renders.
					new Label(numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS)))
						.setParent(row);
			}
		};
	}
	
}
