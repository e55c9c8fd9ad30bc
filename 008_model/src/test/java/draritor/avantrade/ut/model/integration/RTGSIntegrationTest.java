/*
 * Checks that RTGSIntegration.getDecimalFormat rounds "1.239" at 2 implied decimals to "124"
 * rather than cutting it to "123", and drops ".00" at 0 decimals.
 */
package draritor.avantrade.ut.model.integration;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/**
 * The RTGS transfer sends its amounts as digits with the system parameter's implied decimals; an
 * amount that cannot be turned into them fails the transfer.
 */
public class RTGSIntegrationTest {

	@Test
	public void anIndonesianDefaultLocaleStillRoundsTheFraction() throws Exception {
		Locale before = Locale.getDefault();
		// Indonesian formatting uses a comma as decimal separator; the finally block restores the
		// old default so later tests keep it.
		Locale.setDefault(Locale.forLanguageTag("id-ID"));
		try {
			assertEquals("124", RTGSIntegration.getDecimalFormat("1.239", (short) 2));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void zeroImpliedDecimalsSendTheWholeAmount() throws Exception {
		assertEquals("250000", RTGSIntegration.getDecimalFormat("250000", (short) 0));
		assertEquals("250000", RTGSIntegration.getDecimalFormat("250000.00", (short) 0));
	}
}
