package draritor.avantrade.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

/**
 * The form checks every entry screen runs before it submits: the result and the error label
 * shown beside the field.
 */
public class ComponentValidationTest {

	private final Label error = new Label();

	private Textbox text(String value) {
		Textbox textbox = new Textbox();
		textbox.setValue(value);
		return textbox;
	}

	@Test
	public void requiredTextIgnoresBlanks() {
		assertTrue(ComponentValidation.isEmptyTextbox(text("   "), error));
		assertTrue(error.isVisible());
		assertFalse(ComponentValidation.isEmptyTextbox(text(" a "), error));
		assertFalse(error.isVisible());
	}

	@Test
	public void emailIsCheckedOnlyWhenGiven() {
		assertTrue(ComponentValidation.isEmail(text("first.last@mail.example.co.id"), error));
		assertFalse(ComponentValidation.isEmail(text("first.last@mail"), error));
		assertTrue(error.isVisible());
		assertTrue(ComponentValidation.isEmail(text(" "), error));
	}

	@Test
	public void phoneNumberLosesItsBlanksAndNeedsDigits() {
		Textbox phone = text("+62 21 555 0101");
		assertTrue(ComponentValidation.isPhoneNo(phone, error));
		assertEquals("+62215550101", phone.getValue());
		assertTrue(ComponentValidation.isPhoneNo(text("021-5550101"), error));
		assertFalse(ComponentValidation.isPhoneNo(text("12"), error));
		assertFalse(ComponentValidation.isPhoneNo(text("021-555-0101"), error));
		assertTrue(ComponentValidation.isPhoneNo(text(""), error));
	}

	@Test
	public void digitsLettersAndTextRules() {
		assertTrue(ComponentValidation.isNumberOnly(text("007"), error));
		assertFalse(ComponentValidation.isNumberOnly(text("-7"), error));
		assertFalse(ComponentValidation.isNumberOnly(text(""), error));
		assertTrue(ComponentValidation.isCharacterOnly(text("Ab12"), error));
		assertFalse(ComponentValidation.isCharacterOnly(text("Ab 12"), error));
		assertTrue(ComponentValidation.isTextOnly(text("St. Mary-Ann"), error));
		assertFalse(ComponentValidation.isTextOnly(text("Jl. 17"), error));
	}

	@Test
	public void minimumAboveMaximumIsRefusedAndAMissingBoundPasses() {
		Decimalbox min = new Decimalbox(new BigDecimal("10"));
		Decimalbox max = new Decimalbox(new BigDecimal("9.99"));
		assertTrue(ComponentValidation.isInvalidMinMax(min, max, error));
		assertTrue(error.isVisible());
		max.setValue(new BigDecimal("10"));
		assertFalse(ComponentValidation.isInvalidMinMax(min, max, error));
		assertFalse(ComponentValidation.isInvalidMinMax(min, new Decimalbox(), error));
		assertTrue(ComponentValidation.isComparePrice(BigDecimal.TEN, BigDecimal.ONE, error));
	}

	@Test
	public void limitHasTheGivenDigitsBeforeAndAfterTheDecimalPoint() {
		assertFalse(ComponentValidation.isBeyondMaxLimit(new Decimalbox(new BigDecimal("999.99")), error, 3, 2));
		assertTrue(ComponentValidation.isBeyondMaxLimit(new Decimalbox(new BigDecimal("1000")), error, 3, 2));
		assertTrue(error.isVisible());
	}
}
