/*
 * Shows a read-only confirmation of one transaction detail. doAfterCompose reads the product, fee
 * tiers and amounts from the creation arg map, formats the amounts to the product's decimal places
 * and fills the labels. The grid lists each FeeTier through the renderer from
 * createGridRowRenderer. That renderer runs when the grid draws its rows and uses the class-level
 * number formats.
 */
package draritor.avantrade.ut.web.transaction.rsp.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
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

public class UTRSPConfirmTransactionDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -7672719420060308047L;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

	/**
	 * Number formats are built once per class from patterns in the ut resources and are shared by
	 * every instance and renderer.
	 */
	private static final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private static NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private static final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getUtResource(PERCENT_FORMAT_PROPERTIES));
	/**
	 * Multiplier that turns a fee rate stored as a fraction into a percentage for display.
	 */
	private static final BigDecimal ONE_HUNDREDS = new BigDecimal(100);

	private Grid gridSubscriptionFee;
	private ListModelList modelList;

	private Label lblTransactionAmount;
	private Label lblPercentageValue;
	private Label lblAmountValue;
	private Label lblFeeAmount;
	private Label lblPaidAmount;
	private Label lblAdminFee;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		Product product = (Product) arg.get("product");
		// The pattern gets one "0" per decimal place of the product: an amount decimal of 2 gives
		// "#,##0.00", so 1234.5 shows as "1,234.50".
		String format = "#,##0.";
		for (int i = 0; i < product.getAmountDecimal().shortValue(); i++) {
			format += "0";
		}

		// This format is used for every amount label set below.
		NumberFormat numberFormatDecimal = new DecimalFormat(format);

		@SuppressWarnings("unchecked")
		List<FeeTier> listFeeTier = (List<FeeTier>) arg.get("modelList");
		modelList = new ListModelList(listFeeTier);
		gridSubscriptionFee.setModel(modelList);
		gridSubscriptionFee.setRowRenderer(createGridRowRenderer());

		lblTransactionAmount.setValue(numberFormatDecimal.format((BigDecimal) arg.get("txtTransactionAmount")));
		// Only one of the percentage or amount labels is filled, chosen by the fee type code; any
		// other code leaves both unset.
		if (((Short) arg.get("appliedFeeType")).shortValue() == AppliedFeeType.PERCENTAGE.getCode()) {
			lblPercentageValue.setValue(numberFormatPercentage.format((BigDecimal) arg.get("txtPercentage")));
		} else if (((Short) arg.get("appliedFeeType")).shortValue() == AppliedFeeType.AMOUNT.getCode()) {
			lblAmountValue.setValue(numberFormatDecimal.format((BigDecimal) arg.get("txtAmount")));
		}
		lblFeeAmount.setValue(numberFormatDecimal.format((BigDecimal) arg.get("txtFeeAmount")));
		lblPaidAmount.setValue(numberFormatDecimal.format((BigDecimal) arg.get("txtPaidAmount")));
		lblAdminFee.setValue(numberFormatDecimal.format((BigDecimal) arg.get("adminFee")));
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2000641231578249855L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (FeeTier) data);
			}

			private void renderDataRow(Row row, FeeTier feeTier) throws DraritorException {

				short baseType = feeTier.getBaseType();
				// base type 0: tier bounded by amount, otherwise by period
				if (baseType == 0) {
					// The last tier is shown as open-ended, with "> " before its formatted bound.
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						new Label("> " + numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					} else {
						new Label(numberFormatDecimal.format(feeTier.getUpperBoundAmount())).setParent(row);
					}
				} else {
					if (feeTier.getLastTierFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						// Period bounds are whole numbers, so they use the integer format.
						new Label("> " + numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					} else {
						new Label(numberFormatInteger.format(feeTier.getUpperBoundPeriod())).setParent(row);
					}
				}
				// The second column is the fee rate times 100, so a stored 0.015 is formatted as
				// 1.5 with the percent pattern.
				Label lblFeeRate = new Label(
						numberFormatPercentage.format(feeTier.getFeeRate().multiply(ONE_HUNDREDS)));
				lblFeeRate.setParent(row);
			}
		};
	}
}
