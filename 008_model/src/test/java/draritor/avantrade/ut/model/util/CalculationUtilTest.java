/*
 * Checks CalculationUtil's rounding against Product settings built by product(), which fixes
 * amount at 2, price at 4 and unit at 0 decimals and varies only the three rounding codes, so each
 * assertion isolates one code and one quantity.
 */
package draritor.avantrade.ut.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import draritor.avantrade.ut.model.domain.Product;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * Unit trust order amounts, prices and units are cut to the product's own decimals and rounding
 * codes (-1 down, 0 half up, 1 up); a broken mapping or a swapped setting misprices every order.
 */
public class CalculationUtilTest {

	private static Product product(int amountRounding, int pricingRounding, int unitRounding) {
		Product product = new Product();
		product.setAmountRounding((short) amountRounding);
		product.setAmountDecimal((short) 2);
		product.setPricingRounding((short) pricingRounding);
		product.setPricingDecimal((short) 4);
		product.setUnitRounding((short) unitRounding);
		product.setUnitDecimal((short) 0);
		return product;
	}

	@Test
	public void roundingCodesMapToTheirModes() throws Exception {
		// 10.125 is a tie at 2 decimals: code -1 cuts it to 10.12 and code 0 rounds it to 10.13,
		// while code 1 lifts 10.121 to 10.13.
		BigDecimal amount = new BigDecimal("10.125");
		assertEquals(new BigDecimal("10.12"), CalculationUtil.roundAmount(amount, product(-1, 0, 0)));
		assertEquals(new BigDecimal("10.13"), CalculationUtil.roundAmount(amount, product(0, 0, 0)));
		assertEquals(new BigDecimal("10.13"), CalculationUtil.roundAmount(new BigDecimal("10.121"), product(1, 0, 0)));
	}

	@Test
	public void amountPriceAndUnitEachUseTheirOwnSettings() throws Exception {
		Product product = product(0, -1, 1);
		// amount: 2 decimals half up; price: 4 decimals down; unit: 0 decimals up
		assertEquals(new BigDecimal("3.70"), CalculationUtil.calculateAmount(new BigDecimal("3"), new BigDecimal("1.2345"), product));
		assertEquals(new BigDecimal("6.6666"), CalculationUtil.calculatePrice(new BigDecimal("20"), new BigDecimal("3"), product));
		assertEquals(new BigDecimal("4"), CalculationUtil.calculateUnit(new BigDecimal("10"), new BigDecimal("3"), product));
		assertEquals(new BigDecimal("1.2345"), CalculationUtil.roundPrice(new BigDecimal("1.23459"), product));
		assertEquals(new BigDecimal("2"), CalculationUtil.roundUnit(new BigDecimal("1.01"), product));
	}

	@Test
	public void unknownRoundingCodeAndZeroDivisorAreRejected() throws Exception {
		// Code 2 maps to no mode and throws IllegalArgumentException; a zero price as divisor in
		// calculateUnit throws ArithmeticException instead of returning a value.
		try {
			CalculationUtil.roundAmount(BigDecimal.ONE, product(2, 0, 0));
			fail("rounding code 2 accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			CalculationUtil.calculateUnit(BigDecimal.TEN, BigDecimal.ZERO, product(0, 0, 0));
			fail("zero price accepted");
		} catch (ArithmeticException expected) {
		}
	}
}
