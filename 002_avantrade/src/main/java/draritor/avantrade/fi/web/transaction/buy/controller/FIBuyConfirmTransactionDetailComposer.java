/*
 * Fills the labels of one detail section on the buy confirmation page from the map that
 * FIBuyConfirmComposer passes as arg when it creates this sub-page. Text values are copied as they
 * are, and numbers are formatted with DecimalFormat patterns read from FI resource keys. Fee rates
 * are multiplied by BondsConstant.ONE_HUNDREDS before formatting. The buying-fee row is shown or
 * hidden by the price method, and the three call rows appear only when the map holds a "lblYtc"
 * key.
 */
package draritor.avantrade.fi.web.transaction.buy.controller;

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

public class FIBuyConfirmTransactionDetailComposer extends CommonComposer {

	private static final long serialVersionUID = -4699417061674504750L;
	
	private Label lblSecurityId;
	private Label lblFeeStructureId;
	
	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblIssuedDate;
	private Label lblMaturityDate;
	private Label lblLastCouponDate;
	private Label lblNextCouponDate;
	private Label lblCouponRate;
	private Label lblCouponFrequency;
	private Label lblCouponType;
	private Label lblIssuer;
	private Label lblRating;
	private Label lblBasisType;
	
	private Label lblSettlementDate;
	private Label lblSettlementAccount;
	private Label lblSourceFund;
	private Label lblBankTransferName;
	private Label lblCustody;
	private Label lblCounterParty;
	private Label lblFaceValue;
	private Label lblSimulationType;
	private Label lblPrice;
	private Label lblProceed;
	private Label lblAccruedInterest;
	private Label lblAccruedDays;
	private Label lblCustodianFeeRate;
	private Label lblTotalProceed;
	private Label lblYtm;
	private Label lblNote;
	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;
	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;
	private Label lblAdministrationFee;
		private Label lblBuyingFee;
	private Row rowBuyingFee;
	
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";

	/**
	 * The patterns come from FI resource keys and are loaded when each composer is created.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	/**
	 * couponFormat is used only for yield to maturity and yield to call.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// lblSecurityId is required. When lblFeeStructureId is present, its value must be
		// non-null, because toString is called on it.
		lblSecurityId.setValue(this.arg.get("lblSecurityId").toString());
		if(this.arg.containsKey("lblFeeStructureId")){
			lblFeeStructureId.setValue(this.arg.get("lblFeeStructureId").toString());
		}
		
		lblSecurityCode.setValue((String)this.arg.get("txtSecurityCode"));
		lblSecurityName.setValue((String)this.arg.get("lblSecurityName"));
		lblCurrency.setValue((String)this.arg.get("lblCurrency"));
		lblIssuedDate.setValue((String)this.arg.get("lblIssuedDate"));
		lblMaturityDate.setValue((String)this.arg.get("lblMaturityDate"));
		lblLastCouponDate.setValue((String)this.arg.get("lblLastCouponDate"));
		lblNextCouponDate.setValue((String)this.arg.get("lblNextCouponDate"));
		lblCouponRate.setValue((String)this.arg.get("lblCouponRate"));
		lblCouponFrequency.setValue((String)this.arg.get("lblCouponFrequency"));
		lblCouponType.setValue((String)this.arg.get("lblCouponType"));
		lblIssuer.setValue((String)this.arg.get("lblIssuer"));
		lblRating.setValue((String)this.arg.get("lblRating"));
		lblBasisType.setValue((String)this.arg.get("lblBasisType"));
		lblSettlementDate.setValue((String)this.arg.get("lblSettlementDate"));
		lblSettlementAccount.setValue((String)this.arg.get("cmbSettlementAccount"));
		lblSourceFund.setValue((String)this.arg.get("cmbSourceFund"));
		lblBankTransferName.setValue((String)this.arg.get("lblBankTransferName"));
		lblCustody.setValue((String)this.arg.get("cmbCustody"));
		lblCounterParty.setValue((String)this.arg.get("cmbCounterParty"));
		// DecimalFormat.format accepts only Number values: a String under these keys throws
		// IllegalArgumentException. FIBuyConfirmComposer rebuilds the same values from their
		// toString.
		lblFaceValue.setValue(numberFormatDecimal.format(this.arg.get("txtFaceValue")));
		lblSimulationType.setValue((String)this.arg.get("lblSimulationType"));
		lblProceed.setValue(numberFormatDecimal.format(this.arg.get("lblProceed")));
		lblAccruedInterest.setValue(numberFormatDecimal.format(this.arg.get("lblAccruedInterest")));
		lblAccruedDays.setValue(numberFormatInteger.format(this.arg.get("lblAccruedDays")));
		lblAdministrationFee.setValue(numberFormatDecimal.format(this.arg.get("txtAdministrationFee")));
		// The custodian fee rate must be a non-null BigDecimal. It is scaled by
		// BondsConstant.ONE_HUNDREDS before the percent pattern is applied.
		lblCustodianFeeRate.setValue(numberFormatPercentage.format(((BigDecimal)this.arg.get("lblCustodianFeeRate")).multiply(BondsConstant.ONE_HUNDREDS)));
		lblPrice.setValue(numberFormatPercentage.format(this.arg.get("lblPrice")));
		
		short priceMethod = Short.valueOf(this.arg.get("priceMethod").toString());
		// The buying fee is scaled before the branch, so "lblBuyingFee" must be a non-null
		// BigDecimal even when the fee is included in the price.
		BigDecimal buyingFee = ((BigDecimal)this.arg.get("lblBuyingFee")).multiply(BondsConstant.ONE_HUNDREDS);
		// Under INCLUDE_FEE the row is hidden and shows zero, and under EXCLUDE_FEE the scaled
		// rate is shown. Any other price method leaves the row and label as the page defines them.
		if (priceMethod == PriceMethod.INCLUDE_FEE.getCode()) {
			lblBuyingFee.setValue(numberFormatPercentage.format(BondsConstant.ZERO));
			rowBuyingFee.setVisible(false);
		}
		else
		if (priceMethod == PriceMethod.EXCLUDE_FEE.getCode()) {
			lblBuyingFee.setValue(numberFormatPercentage.format(buyingFee));
			rowBuyingFee.setVisible(true);
		}

		lblTotalProceed.setValue(numberFormatDecimal.format(this.arg.get("lblTotalProceed")));
		lblYtm.setValue(couponFormat.format(this.arg.get("lblYtm")));
		// The three call rows are made visible only for a callable bond; otherwise they stay as
		// declared in the page.
		if (this.arg.containsKey("lblYtc")) {
			rowYtc.setVisible(true);
			rowCallDate.setVisible(true);
			rowDateToCall.setVisible(true);

			lblYtc.setValue(couponFormat.format(this.arg.get("lblYtc")));
			lblDateToCall.setValue(numberFormatInteger.format(this.arg.get("lblDateToCall")));
			lblCallDate.setValue((String)this.arg.get("lblCallDate"));
		}
		lblNote.setValue((String)this.arg.get("txtNote"));
	}
}
