/*
 * Loads one stored dividend by the "dividendId" argument, shows its three dates, and lets the user
 * change the NAV used, the dividend type and the value. On submit it validates the value against a
 * maximum that depends on the type, then opens the confirm page with the formatted values.
 * doAfterCompose fills the dividend and product fields that getArg reads later, so it must run
 * before any submit. Registering the window with the parent lets the confirm page's back button
 * return to this window with its entries kept.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.ut.model.constant.DividendNAV;
import draritor.avantrade.ut.model.constant.DividendType;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.DividendEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

/**
 * Edit page of a dividend (zul.utDividendEdit): the stored dividend with its dates fixed (as the
 * resubmission of a change has them); the NAV used, the type and the value change, and the confirm
 * page (zul.utDividendConfirm) runs class.UTDividendEditConfirmComposer.
 */
public class UTDividendEditComposer extends CommonComposer {

	private static final long serialVersionUID = 5318925174447010285L;
	private Window winUTDividendEdit;
	private AbstractMainWindowSearch parent;
	private DateboxRefined dtbNAVDate;
	private DateboxRefined dtbNAVRecordDate;
	private DateboxRefined dtbReInvestedDate;
	private Radiogroup rgrNAVUsed;
	private Radiogroup rgrDividendType;
	private Decimalbox dcbDividendValue;
	private Label errDividendValueEmpty;
	private Label errDividendValuePositif;
	private Label errDividendAmountValueMax;
	private Dividend dividend;
	private Product product;
	/**
	 * Read from the UT resource "maximum.amount" when the page is composed, so it is an instance
	 * field despite its constant-style name; a missing or non-numeric entry makes the BigDecimal
	 * constructor throw and the page fail to compose.
	 */
	private BigDecimal MAX_AMOUNT;
	/**
	 * The ceiling for a rate: five integer digits and fifteen fraction digits.
	 */
	private static final BigDecimal MAX_RATE = new BigDecimal("99999.999999999999999");

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The edit window must sit directly inside an AbstractMainWindowSearch, or this cast
		// throws.
		parent = (AbstractMainWindowSearch) winUTDividendEdit.getParent();
		parent.setWinEdit(winUTDividendEdit);
		MAX_AMOUNT = new BigDecimal(ResourceHelper.getUtResource("maximum.amount"));
		DividendEngine dividendEngine = (DividendEngine) ContextHelper.getApplicationContext().getBean("dividendEngine");
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		dividend = dividendEngine.loadDividendDetail((UUID) arg.get("dividendId"));
		product = engineRef.getProductById(dividend.getProductId());
		dtbNAVDate.setValue(dividend.getNavDate());
		dtbNAVRecordDate.setValue(dividend.getRecordDate());
		dtbReInvestedDate.setValue(dividend.getReinvestedDate());
		// Index 0 means Bid; any other stored NAV code selects the second radio.
		rgrNAVUsed.setSelectedIndex(dividend.getNavType().shortValue() == DividendNAV.Bid.getCode() ? 0 : 1);
		// A type other than Amount is treated as a rate: radio 1 is selected and the stored rate
		// fills the value box instead of the amount.
		if (dividend.getDividendType().shortValue() == DividendType.Amount.getCode()) {
			rgrDividendType.setSelectedIndex(0);
			dcbDividendValue.setValue(dividend.getDividendAmount());
		} else {
			rgrDividendType.setSelectedIndex(1);
			dcbDividendValue.setValue(dividend.getDividendRate());
		}
	}

	public boolean doValidate() {
		// The maximum is chosen from the radio's current selection, so switching the type also
		// switches the limit: index 0 uses MAX_AMOUNT and index 1 uses MAX_RATE.
		BigDecimal max = rgrDividendType.getSelectedIndex() == 0 ? MAX_AMOUNT : MAX_RATE;
		// Validation returns at the first failing check, so a negative value is not also checked
		// against the maximum.
		if (ComponentValidation.isEmptyDecimalbox(dcbDividendValue, errDividendValueEmpty)) {
			return false;
		} else if (ComponentValidation.isNegative(dcbDividendValue, errDividendValuePositif)) {
			return false;
		}
		return !ComponentValidation.isInvalidMaxNumber(dcbDividendValue, max, errDividendAmountValueMax);
	}

	/**
	 * The arguments of the confirm page, under the keys that the create page gives it.
	 */
	private Map<String, Object> getArg() {
		SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("ltbInvesmentManager", arg.get("ltbInvesmentManager"));
		args.put("ltbProductName", arg.get("ltbProductName"));
		// The dates come from the loaded dividend rather than from the dateboxes, so they reach
		// the confirm page unchanged.
		args.put("dtbNAVDate", sdf.format(dividend.getNavDate()));
		args.put("dtbNAVRecordDate", sdf.format(dividend.getRecordDate()));
		args.put("dtbReInvestedDate", sdf.format(dividend.getReinvestedDate()));
		// The confirm page receives the radios' display labels, not their indexes or codes.
		args.put("rgrNAVUsed", rgrNAVUsed.getSelectedItem().getLabel());
		args.put("rgrDividendType", rgrDividendType.getSelectedItem().getLabel());
		if (rgrDividendType.getSelectedIndex() == 0) {
			// An amount is rounded to the product's amount decimals using the product's rounding
			// rule. For example, with 2 decimals, 1234.5678 becomes 1234.57 under half-up rounding
			// or 1234.56 under rounding down.
			BigDecimal amount = dcbDividendValue.getValue().setScale(product.getAmountDecimal().shortValue(),
					FormatterUtil.getRoundingMode(product.getAmountRounding()));
			args.put("dividendValue", amount);
			args.put("dividendValueLabel", new DecimalFormat(FormatterUtil.getDecimalFormat(product.getAmountDecimal())).format(amount));
		} else {
			// A rate is passed unrounded. toPlainString keeps the label free of exponent notation,
			// so 1E-7 shows as 0.0000001.
			args.put("dividendValue", dcbDividendValue.getValue());
			args.put("dividendValueLabel", dcbDividendValue.getValue().toPlainString());
		}
		args.put("dividendId", dividend.getDividendId());
		args.put("title", CommonFns.getLabel("lbl.ut.dividend.editconfirm"));
		// The parent supplies the composer that the confirm page runs.
		args.put("composer", parent.getConfirmEditComposer());
		return args;
	}

	public void onClick$btnSubmit(Event e) throws DraritorException {
		if (doValidate()) {
			// The page changes only when doValidate passes; otherwise the error labels it set stay
			// visible.
			navigateTo(ResourceHelper.getUtResource("zul.utDividendConfirm"), getArg(), winUTDividendEdit);
		}
	}

	public void onClick$btnBack(Event e) {
		// Returns to the search window that the search page registered with the same parent.
		backTo(parent.getWinSearch(), winUTDividendEdit);
	}
}
