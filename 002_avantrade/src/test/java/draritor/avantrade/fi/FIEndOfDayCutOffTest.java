/*
 * Reads the seeded FI cut-off time and checks it against the seeded booking windows and the end of
 * the working day. It then lowers the cut-off so the end-of-day check must pass, and restores the
 * seed afterwards. Both the table row and the cache entry are changed, so the two stay in step.
 */
package draritor.avantrade.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

import draritor.avantrade.fi.web.util.CommonValidation;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.infinity.util.CacheHelper;

/**
 * The cut-off of the FI end of day as Fixed Income > End of Day checks it (the shipped Spring context,
 * schema and seed on H2): the seeded cut-off ends the day's orders after the seeded bonds' booking windows
 * and leaves the rest of the working day to the end of day, whose check lets it run once the cut-off is
 * passed.
 */
public class FIEndOfDayCutOffTest extends ApprovalTestSupport {

	private static final String CUT_OFF = "FI_CUT_OFF_TIME";

	@Test
	public void seededCutOffSplitsTheWorkingDayAndTheEndOfDayRunsAfterIt() throws Exception {
		String seeded = text("SELECT PARAM_VALUE FROM SYS_PARAM WHERE SYS_PARAM_ID = ?", CUT_OFF);
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		// Parsed with only hours and minutes, so both values fall on the same epoch day and their
		// millis compare as times of day.
		long cutOff = hhmm.parse(seeded).getTime();
		assertEquals("every booking window of the seeded bonds closes before the cut-off", 0,
				number("SELECT COUNT(*) FROM FI_BOOKING_WINDOW WHERE TO_CHAR(WINDOW_TIME, 'HH24:MI') >= ?", seeded));
		assertTrue("the end of day has the working day's end after the cut-off", cutOff < hhmm.parse("18:00").getTime());

		// the day's cut-off passed (as at any time after midnight with a cut-off of 00:00)
		set("00:00");
		// The finally block restores the seeded value even when the check fails, so later tests on
		// the same database see the seed.
		try {
			assertTrue(CommonValidation.validateCutOffTimeEOD());
		} finally {
			set(seeded);
		}
	}

	/** The parameter as an approved change of System Parameters leaves it: stored and cached. */
	private static void set(String value) throws Exception {
		execute("UPDATE SYS_PARAM SET PARAM_VALUE = ? WHERE SYS_PARAM_ID = ?", value, CUT_OFF);
		CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, CUT_OFF, value);
	}
}
