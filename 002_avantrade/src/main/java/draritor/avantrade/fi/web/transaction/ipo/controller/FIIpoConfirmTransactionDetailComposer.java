/*
 * Displays one IPO transaction on the confirmation screen from the map that FIIpoConfirmComposer
 * passes as this component's arguments. Text values are shown as given, and numbers are formatted
 * with patterns read from the FI resources. The call-related rows are shown only when the map
 * contains lblYtc. Values appear as entered, so a price of 98.5 shows in percent form here even
 * though the submitted order stores it divided by 100.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.api.Row;

public class FIIpoConfirmTransactionDetailComposer extends CommonComposer {
	private static final long serialVersionUID = -4699417061674504750L;

	private Label lblSecurityCode;
	private Label lblSecurityName;
	private Label lblCurrency;
	private Label lblIssuedDate;
	private Label lblMaturityDate;
	private Label lblLastCouponDate;
	private Label lblNextCouponDate;
	private Label lblCouponRate;
	private Label lblBasisType;
	private Label lblTradeDate;
	private Label lblSettlementDate;

	private Label lblFaceValue;
	private Label lblProceed;
	private Label lblPrice;
	private Label lblTotalProceed;
	private Label lblYtm;
	private Label lblFee;
	private Label lblCustodianFee;

	private Label lblNote;
	private Label lblCustody;
	private Label lblCounterParty;

	private Row rowYtc;
	private Row rowDateToCall;
	private Row rowCallDate;

	private Label lblCallDate;
	private Label lblYtc;
	private Label lblDateToCall;

	private final static String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private final static String PERCENT_FORMAT_PROPERTIES = "format.decimal.percent";
	private final static String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private final static String COUPON_FORMAT_PROPERTIES = "format.decimal.coupon";

	/**
	 * Display patterns are read once per composer instance.
	 */
	private final NumberFormat couponFormat = new DecimalFormat(
			ResourceHelper.getFiResource(COUPON_FORMAT_PROPERTIES));

	/**
	 * DecimalFormat instances are not thread-safe, and these are per-instance fields rather than
	 * shared statics.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatPercentage = new DecimalFormat(
			ResourceHelper.getFiResource(PERCENT_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getFiResource(INTEGER_FORMAT_PROPERTIES));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		lblSecurityCode.setValue((String) arg.get("txtSecurityCode"));

		lblSecurityName.setValue((String) arg.get("lblSecurityName"));

		lblCurrency.setValue((String) arg.get("lblCurrency"));
		lblIssuedDate.setValue((String) arg.get("lblIssuedDate"));
		lblMaturityDate.setValue((String) arg.get("lblMaturityDate"));
		lblLastCouponDate.setValue((String) arg.get("lblLastCouponDate"));
		lblNextCouponDate.setValue((String) arg.get("lblNextCouponDate"));
		lblCouponRate.setValue((String) arg.get("lblCouponRate"));
		lblBasisType.setValue((String) arg.get("lblBasisType"));
		lblTradeDate.setValue((String) arg.get("lblTradeDate"));
		lblSettlementDate.setValue((String) arg.get("lblSettlementDate"));

		// NumberFormat.format(Object) accepts only Number values and throws
		// IllegalArgumentException otherwise, so these keys must hold numbers.
		lblFaceValue.setValue(numberFormatDecimal.format(arg.get("txtFaceValue")));

		// Price and yields use the coupon pattern, fee rates the percent pattern, and amounts the
		// nominal pattern.
		lblPrice.setValue(couponFormat.format(arg.get("txtPrice")));

		lblFee.setValue(numberFormatPercentage.format(arg.get("txtFee")));

		lblProceed.setValue(numberFormatDecimal.format(arg.get("lblProceed")));

		lblTotalProceed.setValue(numberFormatDecimal.format(arg.get("lblTotalProceed")));

		lblYtm.setValue(couponFormat.format(arg.get("lblYtm")));

		lblCustodianFee.setValue(numberFormatPercentage.format(arg.get("lblCustodianFee")));

		// txtNote is read through toString, so the key must be present even when the note is
		// empty.
		lblNote.setValue(arg.get("txtNote").toString());
		lblCustody.setValue((String) arg.get("cmbCustody"));
		lblCounterParty.setValue((String) arg.get("cmbCounterParty"));
		// Uses the same lblYtc test that the confirm composer applies before reading call data.
		// Days to call is formatted with the integer pattern, while the call date is shown as
		// given.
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
