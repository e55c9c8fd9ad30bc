/*
 * Fills one read-only detail block of a fixed-income sell confirmation from its creation argument
 * map. doAfterCompose first reads the price method and selling fee, which decide whether the fee
 * row is visible. It then copies preformatted text values straight into labels and formats numeric
 * values with four resource-defined DecimalFormat patterns. The yield-to-call, call date and
 * date-to-call rows are made visible only when the map contains "lblYtc".
 */
package draritor.avantrade.fi.web.transaction.sell.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.BondsConstant;
import draritor.avantrade.fi.model.constant.PriceMethod;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.api.Row;

public class FISellConfirmTransactionDetailComposer extends CommonComposer {
	
	private static final long serialVersionUID = 177596748345136655L;
	private Label lblContractNo;
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblIssuedDate;
	private Label lblMaturityDate;
	private Label lblLastCouponDate;
	private Label lblNextCouponDate;
	private Label lblCouponRate;
	private Label lblBasisType;
	private Label lblAcquisionDate;
	private Label lblAcquisionPrice;
	private Label lblTradeDate;
	private Label lblSettlementDate;
	private Label lblFaceValue;
	private Label lblPrice;
	private Label lblProceed;
	private Label lblAccruedInterest;
	private Label lblAccruedDays;
	private Label lblTaxOnCoupon;
	private Label lblCapitalGain;
	private Label lblTaxCapitalGain;
	private Label lblTotalProceed;
	private Label lblNote;
	private Label lblCustody;
	private Label lblCounterParty;
	private Label lblSettlementAccount;
	private Label lblCouponTaxAmount;
	private Label lblCapitalGainTaxAmount;
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;
	private Label lblAdministrationFee;
	private Row rowSellingFee;
	private Label lblSellingFee;
	/**
	 * Price method code read from the argument map; it decides whether the selling fee row is
	 * shown.
	 */
	private short priceMethod;
	
	/**
	 * Resource keys for the integer, nominal, percentage and coupon number patterns used below.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";	

	/**
	 * These patterns are read from the FI resources when each instance is created. All formats,
	 * including the coupon format, are created per instance.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat couponFormat = new DecimalFormat(
			ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));

	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Parsed through toString, so the map may hold either a number or its text form.
		priceMethod = Short.valueOf(arg.get("priceMethod").toString());
		// The selling fee must be a non-null BigDecimal. It is scaled by
		// BondsConstant.ONE_HUNDREDS before percentage formatting, while the confirm composer
		// submits the unscaled value as the fee rate.
		BigDecimal sellingFee = ((BigDecimal)arg.get("lblSellingFee")).multiply(BondsConstant.ONE_HUNDREDS);
		lblSellingFee.setValue(numberFormatPercentage.format(sellingFee));
		
		// INCLUDE_FEE hides the selling fee row and EXCLUDE_FEE shows it; any other code leaves
		// the row as the page declared it.
		if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
			rowSellingFee.setVisible(false);
		} else if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
			rowSellingFee.setVisible(true);
		}
		
		// These values are cast to String, so the map must carry them already formatted for
		// display.
		lblContractNo.setValue((String) arg.get("cmbContractNo"));
		lblSecurityCode.setValue((String) arg.get("lblSecurityCode"));
		lblSecurityName.setValue((String) arg.get("lblSecurityName"));
		lblCurrency.setValue((String) arg.get("lblCurrency"));
		lblIssuedDate.setValue((String) arg.get("lblIssuedDate"));
		lblMaturityDate.setValue((String) arg.get("lblMaturityDate"));
		lblLastCouponDate.setValue((String) arg.get("lblLastCouponDate"));
		lblNextCouponDate.setValue((String) arg.get("lblNextCouponDate"));
		lblCouponRate.setValue((String) arg.get("lblCouponRate"));
		lblBasisType.setValue((String) arg.get("lblBasisType"));
		lblAcquisionDate.setValue((String) arg.get("lblAcquisitionDate"));
		lblAcquisionPrice.setValue((String) arg.get("lblAcquisitionPrice"));
		lblTradeDate.setValue((String) arg.get("lblTradeDate"));
		lblSettlementDate.setValue((String) arg.get("lblSettlementDate"));

		// NumberFormat.format(Object) accepts only Number values; a missing or non-numeric entry
		// throws IllegalArgumentException.
		lblFaceValue.setValue(numberFormatDecimal.format(arg.get("txtFaceValue")));
		// The price is formatted with the percentage pattern as given, without the scaling applied
		// to the selling fee.
		lblPrice.setValue(numberFormatPercentage.format(arg.get("lblPrice")));
		lblProceed.setValue(numberFormatDecimal.format(arg.get("lblProceed")));
		lblAccruedInterest.setValue(numberFormatDecimal.format(arg.get("lblAccruedInterest")));
		lblAccruedDays.setValue(numberFormatInteger.format(arg.get("lblAccruedDays")));
		lblTaxOnCoupon.setValue(numberFormatDecimal.format(arg.get("lblTaxOnCoupon")));
		lblCapitalGain.setValue(numberFormatDecimal.format(arg.get("lblCapitalGain")));
		lblTaxCapitalGain.setValue(numberFormatDecimal.format(arg.get("lblTaxCapitalGain")));
		lblTotalProceed.setValue(numberFormatDecimal.format(arg.get("lblTotalProceed")));
		
		lblNote.setValue((String) arg.get("txtNote"));
		lblCustody.setValue((String) arg.get("cmbCustody"));
		lblCounterParty.setValue((String) arg.get("cmbCounterParty"));
		lblSettlementAccount.setValue((String) arg.get("cmbSettlementAccount"));
		
		lblCouponTaxAmount.setValue(numberFormatDecimal.format(arg.get("lblCouponTaxAmount")));
		lblCapitalGainTaxAmount.setValue(numberFormatDecimal.format(arg.get("lblCapitalGainTaxAmount")));
		lblAdministrationFee.setValue(numberFormatDecimal.format(arg.get("txtAdministrationFee")));
		
		// Call rows stay in their declared state unless "lblYtc" is present. The yield uses the
		// coupon pattern and is shown as a percentage, the same value the confirm composer divides
		// by 100 at submit.
		if (arg.containsKey("lblYtc")) {
			rowYtc.setVisible(true);
			rowCallDate.setVisible(true);
			rowDateToCall.setVisible(true);

			lblYtc.setValue(couponFormat.format(arg.get("lblYtc")));
			lblDateToCall.setValue(numberFormatInteger.format(arg.get("lblDateToCall")));
			lblCallDate.setValue((String) arg.get("lblCallDate"));	
		}
	}
}
