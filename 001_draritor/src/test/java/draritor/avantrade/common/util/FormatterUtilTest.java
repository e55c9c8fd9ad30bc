/*
 * Checks FormatterUtil's pattern, rounding and date helpers by calling each with fixed inputs and
 * comparing the exact output; no test shares state with another.
 */
package draritor.avantrade.common.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

/**
 * The number and date formats of the screens and reports, and the product rounding codes that
 * amounts are rounded with (1 up, -1 down, anything else half up).
 */
public class FormatterUtilTest {

	@Test
	public void decimalPatternHasAFractionOnlyForPositiveDecimals() {
		// A positive scale adds that many zero digits after the point; zero, a negative scale and
		// null all give the grouped integer pattern.
		assertEquals("#,##0.00", FormatterUtil.getDecimalFormat((short) 2));
		assertEquals("#,##0", FormatterUtil.getDecimalFormat((short) 0));
		assertEquals("#,##0", FormatterUtil.getDecimalFormat((short) -1));
		assertEquals("#,##0", FormatterUtil.getDecimalFormat(null));
	}

	@Test
	public void roundingCodesGiveTheSameModeInBothForms() {
		// Codes are paired by index with the expected modes; 0 and 5 both take the fallback, and
		// the int form is turned back through RoundingMode.valueOf(int), so both getters must
		// agree.
		short[] codes = { 1, -1, 0, 5 };
		RoundingMode[] modes = { RoundingMode.UP, RoundingMode.DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_UP };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(modes[i], FormatterUtil.getRoundingMode(codes[i]));
			assertEquals(modes[i], RoundingMode.valueOf(FormatterUtil.getIntRoundingMode(codes[i])));
		}
	}

	@Test
	public void amountFormatAlwaysShowsTheScaleWithGrouping() {
		DecimalFormat format = FormatterUtil.decimalFormatFrom();
		// English symbols pin the separators to comma and point, so the expected strings hold
		// under any default locale.
		format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		assertEquals("1,234.50", format.format(new BigDecimal("1234.5")));
		// The no-argument format keeps exactly two decimals, padding 1234.5 to 1234.50, and does
		// not take 0.125 up to 0.13.
		assertEquals("0.12", format.format(new BigDecimal("0.125")));
		DecimalFormat down = FormatterUtil.decimalFormatFrom(3, RoundingMode.DOWN);
		down.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		// DOWN cuts 1000000.9999 to three decimals instead of carrying into 1,000,001.000.
		assertEquals("1,000,000.999", down.format(new BigDecimal("1000000.9999")));
	}

	@Test
	public void reportDatesAreIsoWhateverTheScreenFormat() {
		// The calendar month is zero-based, so 2 is the third month; the time of day is dropped
		// from the output.
		assertEquals("2026-03-07", FormatterUtil.birtDateFrom(new GregorianCalendar(2026, 2, 7, 15, 30).getTime()));
		assertEquals("", FormatterUtil.birtDateFrom(null));
		assertEquals("", FormatterUtil.stringFrom(null));
	}
}
