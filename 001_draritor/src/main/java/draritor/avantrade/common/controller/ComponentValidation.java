/*
 * Static checks for ZK form inputs; each reads one component or value and usually shows or hides
 * an error label to match. The return values do not share one meaning. The isEmpty, isNegative,
 * isInvalid, isFuture, isPast, isLessThan, isBeyondMaxLimit and isComparePrice checks, and
 * isCheckedCheckbox, return true when the input fails. isTextOnly, isCharacterOnly, the
 * isMaxLenght checks, isNumberOnly, isNumeric, isEmail, isPhoneNo and isSelected return true when
 * it passes. Callers must check each method's meaning before combining results.
 */
package draritor.avantrade.common.controller;

import draritor.avantrade.common.util.DateboxRefined;

import java.math.BigDecimal;
import java.util.Date;

import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Intbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Timebox;

public final class ComponentValidation {
	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private ComponentValidation() {

	}

	/*
	 * Start of textbox validation
	 */
	public static boolean isEmptyTextbox(Textbox txt, Label errMsg) {
		// Trimming makes a value of only spaces count as empty.
		if (txt.getValue().trim().isEmpty()) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isEmptyWaper(int resultWaper, Label errMsg) {
		// Only zero counts as empty; any other value, negatives included, passes.
		if (resultWaper == 0) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isEmptyIntbox(Intbox txt, Label errMsg) {
		if (txt.getValue() == null) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isEmptyDecimalbox(Decimalbox txt, Label errMsg) {
		if (txt.getValue() == null) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isEmptyDatebox(DateboxRefined dtb, Label errMsg) {
		if (dtb.getValue() == null) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}

	public static boolean isEmptyCombobox(Listbox lsb, Label errMsg) {
		// Index 0 is treated as a placeholder entry, so both no selection (-1) and the first item
		// count as empty.
		if (lsb.getSelectedIndex() <= 0) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	
	
	public static boolean isEmptyTimebox(Timebox tmb, Label errMsg) {
		if (tmb.getValue() == null) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isEmptyRadio(Radiogroup rgrClassification, Label errMsg) {
		if (rgrClassification.getSelectedIndex() == -1) { // -1 means no radio is selected
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isCheckedCheckbox(Checkbox chk, Label errMsg) {
		// Returns true, and shows the label, when the box is unchecked.
		if (!chk.isChecked()) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}

	public static boolean isTextOnly(Textbox txt, Label errMsg) {
		// Passes when the trimmed text contains no digit at all: "abc-d" passes, "a1" fails, and
		// empty text fails because at least one character is required.
		if (txt.getValue().trim().matches("^[^0-9]+$")) {
			errMsg.setVisible(false);
			return true;
		}

		errMsg.setVisible(true);
		return false;
	}
	
	public static boolean isCharacterOnly(Textbox txt, Label errMsg) {
		// Only ASCII letters and digits are allowed, with no trimming: "AB12" passes, while "AB
		// 12" fails.
		if (txt.getValue()!= null && txt.getValue().matches("^[\\p{Alnum}]+$")) {
			errMsg.setVisible(false);
			return true;
		}

		errMsg.setVisible(true);
		return false;
	}
	
	
	
	public static boolean isMaxLenghtSaCode(Textbox txt, Label errMsg) {
		// Passes only when the trimmed length is exactly 5, not at most 5.
		if (txt.getValue().trim().length() == 5) {
			errMsg.setVisible(false);
			return true;
		}

		errMsg.setVisible(true);
		return false;
	}
	
	public static boolean isMaxLenghtKtpNewCust(Textbox txt, Label errMsg) {
		// Passes only when the trimmed length is exactly 16.
		if (txt.getValue().trim().length() == 16) {
			errMsg.setVisible(false);
			return true;
		}

		errMsg.setVisible(true);
		return false;
	}
	
	public static boolean isMaxLenghtIfua(Textbox txt, Label errMsg) {
		// Passes only when the trimmed length is exactly 16.
		if (txt.getValue().trim().length() == 16) {
			errMsg.setVisible(false);
			return true;
		}

		errMsg.setVisible(true);
		return false;
	}
	
		
	
	public static boolean isFuture(DateboxRefined dtb, Label errMsg) {
		Date d = new Date();
		// Compares against the current instant, time included, so a value later today counts as
		// future.
		if (dtb.getValue().after(d)) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isPast(DateboxRefined dtb, Label errMsg) {
		Date d = new Date();
		// Any value before the current instant counts as past, which can include earlier today.
		if (dtb.getValue().before(d)) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isNegative(Intbox txt, Label errMsg) {	
		// Zero is not negative and hides the label.
		if (txt.getValue() < 0) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isNegative(Decimalbox txt, Label errMsg) {	
		// An empty box is not negative and hides the label; compareTo <= -1 is the same test as <
		// 0.
		if (txt.getValue() !=null && txt.getValue().compareTo(BigDecimal.ZERO)  <= -1) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isNegative(Decimalbox txt) {	
		if (txt.getValue() !=null && txt.getValue().compareTo(BigDecimal.ZERO)  <= -1) {
			return true;
		}

		return false;
	}
	
	/**
	 * Empty input passes without touching the label, so the field is optional.
	 */
	public static boolean isEmail(Textbox txt, Label errMsg) {
		if (!txt.getValue().trim().isEmpty()) {
			if (txt.getValue().matches(
					"^[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.(([0-9]{1,3})|([a-zA-Z]{2,3})|(aero|coop|info|museum|name))$")) {
				errMsg.setVisible(false);
				return true;
			}

			errMsg.setVisible(true);
			return false;
		}

		return true;
	}

	public static boolean isPhoneNo(Textbox txt, Label errMsg) {
		// All whitespace is removed and written back into the box before matching, so "+62 21-555"
		// becomes "+6221-555" and passes; at least three digits are needed in total.
		txt.setValue(txt.getValue().replaceAll("\\s+", ""));
		if (!txt.getValue().trim().isEmpty()) {
			if (txt.getValue().matches("\\+?+[0-9]+\\-?+[0-9]+(\\sext?\\s)?[0-9]+")) {
				errMsg.setVisible(false);
				return true;
			}

			errMsg.setVisible(true);
			return false;
		}

		return true;
	}
	
	
	/*
	 * Start validation for Label
	 */
	public static boolean isEmptyLabel(Label lbl, Label errMsg) {
		if (lbl.getValue().trim().isEmpty()) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	/**
	 * Start validation for Listbox
	 */
	public static boolean isSelected(Listbox listbox) {
		// Index 0 is treated as a placeholder and does not count as selected.
		if ((listbox.getSelectedItem() != null) && (listbox.getSelectedIndex() > 0)) {
			return true;
		}
		return false;
	}
	
	public static boolean isSelected(Radiogroup radiogroup) {
		if ((radiogroup.getSelectedItem() != null)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Start validation for Grid
	 */
	
	public static boolean isEmptyGrid(Grid grid, Label errMsg) {
		
		// A grid without a model counts as empty, even if it has rows added directly.
		if (grid.getModel() == null || grid.getModel().getSize() == 0){
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	/**
	 * Start validation for max number
	 */
	
	public static boolean isInvalidMaxNumber(Decimalbox min, Decimalbox max, Label errMsg) {
		
		// Shows the label when either value is missing or max is below min; equal values pass.
		if (max.getValue() == null || min.getValue()== null || max.getValue().compareTo(min.getValue())==-1) {
			errMsg.setVisible(true);
			return true;

		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isInvalidMaxNumber(Decimalbox value, BigDecimal max, Label errMsg) {
		
		// Valid only when both values are present and value is at most max: with max 100, the
		// value 100 passes and 101 fails; an empty box is invalid.
		if (value.getValue()!= null && max!= null &&  max.compareTo(value.getValue()) != -1) {
			errMsg.setVisible(false);
			return false;

		}

		errMsg.setVisible(true);
		return true;
	}
	
	public static boolean isInvalidMaxNumber(Decimalbox value, BigDecimal max) {
		
		// Without a label, an empty box is not reported as exceeding max.
		if (value.getValue()!= null &&  max.compareTo(value.getValue()) == -1) {
			return true;

		}

		return false;
	}
	
	public static boolean isLessThan(Decimalbox value, BigDecimal min, Label errMsg) {
		BigDecimal val = value.getValue();
		// An empty box counts as below min.
		if (val == null || val.compareTo(min) < 0) {
			errMsg.setVisible(true);
			return true;

		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isInvalidMinNumber(Decimalbox value, BigDecimal min, Label errMsg) {
		
		// Valid when the value is at least min; an empty box is invalid.
		if (value.getValue() != null && min.compareTo(value.getValue()) != 1 ) {
			errMsg.setVisible(false);
			return false;

		}

		errMsg.setVisible(true);
		return true;
	}
	
	
	
	public static boolean isInvalidAllotmentDate(DateboxRefined issuedDate, DateboxRefined startDate, Label errMsg) {
		
		// An issued date before the start date is invalid; the same date passes.
		if (issuedDate.getValue().before(startDate.getValue())) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isInvalidDistributiontDate(DateboxRefined distDate, DateboxRefined startDate, Label errMsg) {
		
		// A distribution date after the start date is invalid; the same date passes.
		if (distDate.getValue().after(startDate.getValue())) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isInvalidEndDate(DateboxRefined startDate, DateboxRefined endDate, Label errMsg) {
		
		// The end must be strictly after the start, so equal dates fail as well.
		if (endDate.getValue().before(startDate.getValue())) {
			errMsg.setVisible(true);
			return true;
		}else 
		if (endDate.getValue().equals(startDate.getValue())) {
			errMsg.setVisible(true);
			return true;
		}

		errMsg.setVisible(false);
		return false;
	}
	
	/**
	 * Start validation for fields accept number only
	 */
	public static boolean isNumberOnly(Textbox txt, Label errMsg) {
		// Digits only, with no sign, dot or surrounding spaces: "007" passes, while "-7", "1.5"
		// and " 7" fail.
		if (txt.getValue() != null && txt.getValue().trim().length() > 0 && txt.getValue().matches("\\d+")) {
			errMsg.setVisible(false);
			return true;
		}
		
		errMsg.setVisible(true);
		return false;
	}
	
	public static boolean isNumeric(String text, Label errMsg){
		
		// Optional minus sign, optional digits, at most one dot, then at least one digit: "-.5",
		// "12.30" and "7" pass, while "5." and "1e3" fail.
		if(text!= null && text.matches("(^-{0,1}\\d*\\.{0,1}\\d+$)")){
			errMsg.setVisible(false);
			return true;
		}
		
		errMsg.setVisible(true);
		return false;
		
	}
	
	public static boolean isBeyondMaxLimit(Decimalbox textbox, Label errMsg, int digitsBeforeDecimal, int digitsAfterDecimal) {
		// Only the decimal count is raised by one. For (3, 2): 10^3 - 1 = 999, plus 1 - 10/10^3 =
		// 0.99, giving a limit of 999.99.
		digitsAfterDecimal++;
		BigDecimal base = new BigDecimal("10");
		BigDecimal maxNumberBeforeDecimal = base.pow(digitsBeforeDecimal).subtract(base.divide(base));
		BigDecimal maxNumberAfterDecimal = base.divide(base).subtract(base.divide(base.pow(digitsAfterDecimal)));
		BigDecimal maxNumber = maxNumberBeforeDecimal.add(maxNumberAfterDecimal);
		
		if (textbox.getValue() != null) {
			BigDecimal value = textbox.getValue();
			// A value equal to the limit passes: with (3, 2), 999.99 is within it, while 999.991
			// and 1000 are beyond it.
			if (value.compareTo(maxNumber) <= 0) {
				errMsg.setVisible(false);
				return false;
			} else {
				errMsg.setVisible(true);
				return true;
			}
		} else {
			errMsg.setVisible(true);
			return false;
		}
	}
	
	/**
	 * The box's value is kept as a short, so it must be a whole number from -32768 to 32767: 2.5 and
	 * 40000 show the label, 3 hides it. An empty box is left to the mandatory check.
	 */
	public static boolean isInvalidShort(Decimalbox txt, Label errMsg) {
		// shortValue drops the fraction and wraps out-of-range values, so 2.5 becomes 2 and 40000
		// becomes -25536; either way the result no longer equals the original.
		boolean invalid = txt.getValue() != null
				&& new BigDecimal(txt.getValue().shortValue()).compareTo(txt.getValue()) != 0;
		errMsg.setVisible(invalid);
		return invalid;
	}
	
	public static boolean isInvalidMinMax(Decimalbox minBox, Decimalbox maxBox, Label errMsg) {
		
		// When either box is empty, the result is false and the label is left as it was.
		if ((minBox.getValue() == null) || (maxBox.getValue() == null)) {
			return false;
		}
		
		// Equal values pass; only min above max is invalid.
		if (minBox.getValue().compareTo(maxBox.getValue())>0) {
			errMsg.setVisible(true);
			return true;
		}
		
		errMsg.setVisible(false);
		return false;
	}
	
	public static boolean isComparePrice(BigDecimal min, BigDecimal max, Label errMsg) {
		
		// When either value is missing, the result is false and the label is left as it was.
		if ((min == null) || (max == null)) {
			return false;
		}
		
		if (min.compareTo(max)>0) {
			errMsg.setVisible(true);
			return true;
		}
		
		errMsg.setVisible(false);
		return false;
	}
}
