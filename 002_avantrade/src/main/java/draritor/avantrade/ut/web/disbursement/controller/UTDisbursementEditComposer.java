/*
 * Edit form for an existing disbursement: it selects the radio buttons from the codes passed in,
 * loads the stored disbursement and its product to build number formats, validates the value on
 * confirm and then opens the confirm page with a new argument map. doAfterCompose must run
 * NAVType, disbursementType and disbursementValue before choosing the value box format, because
 * that choice reads the selected radio and the format strings those methods fill. getArg writes
 * radio choices as labels and dates both as text and as Date objects, the shape the confirm
 * composer's getDisbursementObject reads.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.DisbursementType;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.DisbursementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTDisbursementEditComposer extends CommonComposer {
	private static final long serialVersionUID = -5894204711245808419L;

	@SuppressWarnings("unused")
	private Window winUTDisbursementEdit;
	private AbstractMainWindowSearch parent;

	private Textbox disbursementId;
	private Label ltbInvesmentManager;
	private Label ltbProductName;
	private DateboxRefined dtbDisbursementDate;
	private DateboxRefined dtbSettlementDate;
	private Radiogroup rgrNAVUsed;
	private Radiogroup rgrDisbursementType;
	private Decimalbox dcbDisbursementValue;
	private Decimalbox dcbDisbursementMax;
	private Label errDisbursementValueEmpty;
	private Label errDisbursementValuePositif;
	private Label errDisbursementValueMax;
	private Label errDisbursementAmountValueMax;
	/**
	 * Upper limit for the Amount type, parsed from the "maximum.amount" resource in
	 * doAfterCompose; a non-numeric resource makes the BigDecimal constructor throw there.
	 */
	private BigDecimal MAX_AMOUNT;
	private Disbursement disbursement;
	private Product product;
	/**
	 * Built in disbursementValue from formatAmount and formatUnit and used only by getArg to make
	 * the display text sent to the confirm page.
	 */
	private NumberFormat numberFormatAmount;
	private NumberFormat numberFormatUnit;
	private String formatAmount;
	private String formatUnit;

	/**
	 * Each branch is an else-if chain, so it stops at the first failing check and hands only that
	 * check's error label to the helper.
	 */
	public boolean doValidate() throws DraritorException {
		boolean flag = true;

		// The Amount type is capped by the fixed MAX_AMOUNT, while the rate types are capped by
		// the value in the dcbDisbursementMax box.
		if (rgrDisbursementType.getSelectedItem().getLabel().equalsIgnoreCase(DisbursementType.Amount.getLabel())) {

			if (ComponentValidation.isEmptyDecimalbox(dcbDisbursementValue, errDisbursementValueEmpty)) {
				flag = false;
			} else if (ComponentValidation.isNegative(dcbDisbursementValue, errDisbursementValuePositif)) {
				flag = false;
			} else if (ComponentValidation.isInvalidMaxNumber(dcbDisbursementValue, MAX_AMOUNT,
					errDisbursementAmountValueMax)) {
				flag = false;
			}
		} else {
			if (ComponentValidation.isEmptyDecimalbox(dcbDisbursementValue, errDisbursementValueEmpty)) {
				flag = false;
			} else if (ComponentValidation.isNegative(dcbDisbursementValue, errDisbursementValuePositif)) {
				flag = false;
			} else if (ComponentValidation.isInvalidMaxNumber(dcbDisbursementValue, dcbDisbursementMax,
					errDisbursementValueMax)) {
				flag = false;
			}
		}

		return flag;
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowSearch) winUTDisbursementEdit.getParent();
		parent.setWinEdit(winUTDisbursementEdit);

		MAX_AMOUNT = new BigDecimal(ResourceHelper.getUtResource("maximum.amount"));

		NAVType();
		disbursementType();
		disbursementValue();

		// Needs the selected item set by disbursementType and the format strings set by
		// disbursementValue; run earlier, it would find no selection or a null format.
		if (rgrDisbursementType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())) {
			dcbDisbursementValue.setFormat(formatAmount);
		} else {
			dcbDisbursementValue.setFormat(formatUnit);
		}
	}

	private void NAVType() {
		// The arg must hold a Short code; the Bid code selects the first radio and any other code
		// the second, so the radios are expected in the order Bid, Offer.
		if (((Short) arg.get("rgrNAVUsed")).shortValue() == DividendNAV.Bid.getCode()) {
			rgrNAVUsed.setSelectedIndex(0);
		} else {
			rgrNAVUsed.setSelectedIndex(1);
		}
	}

	private void disbursementType() {
		// Codes map to radio positions: 0 for Amount, 1 for Rate and 2 for any other code, so
		// reordering the radios in the page would mismatch them.
		if (((Short) arg.get("rgrDisbursementType")).shortValue() == DisbursementType.Amount.getCode()) {
			rgrDisbursementType.setSelectedIndex(0);
		} else if (((Short) arg.get("rgrDisbursementType")).shortValue() == DisbursementType.Rate.getCode()) {
			rgrDisbursementType.setSelectedIndex(1);
		} else {
			rgrDisbursementType.setSelectedIndex(2);
		}
	}

	private void disbursementValue() throws DraritorException {
		DisbursementEngine disbursementEngine = (DisbursementEngine) ContextHelper.getApplicationContext()
				.getBean("DisbursementEngine");
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("UTReferenceLookupEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		UUID disbursementId = (UUID) arg.get("disbursementId");
		List<LookupDetail> lookupDetail = referenceLookupEngine
				.getLookupByCategory(LookupCategory.RATE_DECIMAL);

		// The disbursement is read to find its product, whose amount decimals and rounding drive
		// the formats here and the scaling in getArg.
		disbursement = disbursementEngine.loadDisbursementDetail(disbursementId);
		product = engineRef.getProductById(disbursement.getProductId());

		formatAmount = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
		numberFormatAmount = new DecimalFormat(formatAmount);

		// The first RATE_DECIMAL lookup sets how many places rates show; its value must parse as
		// an integer or Integer.valueOf throws.
		if (!lookupDetail.isEmpty() && lookupDetail.get(0) != null) {
			Integer rateDecimal = Integer.valueOf(lookupDetail.get(0).getLookupValue());

			formatUnit = "#,##0";
			// Counts 1 to 15 add that many zeros, so 4 gives "#,##0.0000"; 0, negatives and values
			// over 15 all give 15 places, as does a missing lookup.
			if ((rateDecimal > 0) && (rateDecimal <= 15)) {
				formatUnit += ".";
				for (int i = 0; i < rateDecimal; i++) {
					formatUnit += "0";
				}
			} else {
				formatUnit = "#,##0.000000000000000";
			}
		} else {
			formatUnit = "#,##0.000000000000000";
		}

		numberFormatUnit = new DecimalFormat(formatUnit);
	}

	public Map<String, Object> getArg() {
		// This local map hides the inherited arg field, so everything below is read from the form
		// controls, not from the arguments this page received.
		Map<String, Object> arg = new HashMap<String, Object>();
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

		arg.put("ltbInvesmentManager", ltbInvesmentManager.getValue());
		arg.put("ltbProductName", ltbProductName.getValue());
		// Each date goes in twice: formatted text for display and the Date itself under the
		// "...Value" key that the confirm composer reads.
		arg.put("dtbDisbursementDate", sdf.format(dtbDisbursementDate.getValue()));
		arg.put("dtbDisbursementDateValue", dtbDisbursementDate.getValue());
		arg.put("dtbSettlementDate", sdf.format(dtbSettlementDate.getValue()));
		arg.put("dtbSettlementDateValue", dtbSettlementDate.getValue());
		String label = "";
		String value = "";
		// With no NAV radio selected, label and value stay empty strings, and the confirm composer
		// maps that empty label to Offer.
		if (rgrNAVUsed.getSelectedIndex() != -1) {
			label = rgrNAVUsed.getItemAtIndexApi(rgrNAVUsed.getSelectedIndex()).getLabel();
			value = rgrNAVUsed.getItemAtIndexApi(rgrNAVUsed.getSelectedIndex()).getValue();
		}
		arg.put("rgrNAVUsed", label);
		arg.put("rgrNAVUsedValue", value);
		if (rgrDisbursementType.getSelectedIndex() != -1) {
			label = rgrDisbursementType.getItemAtIndexApi(rgrDisbursementType.getSelectedIndex()).getLabel();
			value = rgrDisbursementType.getItemAtIndexApi(rgrDisbursementType.getSelectedIndex()).getValue();
		}
		arg.put("rgrDisbursementType", label);
		arg.put("rgrDisbursementTypeValue", value);

		int productamounts = product.getAmountDecimal().shortValue();
		RoundingMode roundingMode = FormatterUtil.getRoundingMode(product.getAmountRounding());

		// Amounts are scaled to the product's amount decimals with its rounding mode before both
		// display and submission, so with 2 decimals and a half-up mode 1234.567 is sent as
		// 1234.57; rates pass through unscaled and are only formatted for display.
		if (rgrDisbursementType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())) {
			arg.put("disbursementValueLabel", numberFormatAmount.format(dcbDisbursementValue.getValue().setScale(productamounts, roundingMode)));
			arg.put("disbursementValue", dcbDisbursementValue.getValue().setScale(productamounts, roundingMode));
		} else {
			arg.put("disbursementValue", dcbDisbursementValue.getValue());
			arg.put("disbursementValueLabel", numberFormatUnit.format(dcbDisbursementValue.getValue()));
		}
		arg.put("errdisbursementValueEmpty", errDisbursementValueEmpty.getValue());
		arg.put("errDisbursementValuePositif", errDisbursementValuePositif.getValue());
		arg.put("errDisbursementValueMax", errDisbursementValueMax.getValue());
		// The id is sent as the text box string; the edit confirm composer parses its own
		// disbursementId box with UUID.fromString.
		arg.put("disbursementId", disbursementId.getValue());
		arg.put("title", CommonFns.getLabel("lbl.disbursement.createconfirm"));
		arg.put("composer", parent.getConfirmEditComposer());
		return arg;
	}

	public void onClick$btnConfirm(Event e) throws DraritorException {
		// Navigation happens only when doValidate passes; otherwise nothing happens here and the
		// form stays open.
		if (doValidate()) {
			navigateTo(ResourceHelper.getUtResource("zul.utDisbursementConfirm"), getArg(), winUTDisbursementEdit);
		}
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winUTDisbursementEdit);
	}

	/**
	 * Re-applies the format when the user switches type after load; only the Amount type also gets
	 * the product's rounding mode on the box.
	 */
	public void onCheck$rgrDisbursementType(Event e) {
		int roundingMode = FormatterUtil.getIntRoundingMode(product.getAmountRounding());
		if (rgrDisbursementType.getSelectedItem().getLabel().equals(DisbursementType.Amount.getLabel())) {
			dcbDisbursementValue.setFormat(formatAmount);
			dcbDisbursementValue.setRoundingMode(roundingMode);
		} else {
			dcbDisbursementValue.setFormat(formatUnit);
		}
	}
}
