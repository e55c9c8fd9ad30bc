/*
 * Checks the FI product list behind the report screens and one end-of-day run against the seeded
 * H2 database. The product test marks one product deleted with plain SQL, reads the list, and
 * restores the flag in a finally block. The end-of-day test proposes the day after the last run
 * and runs it. It then tries the same date again, and then a date after today.
 */
package draritor.avantrade.fi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import draritor.avantrade.fi.model.domain.EOD;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.EODProcessEngine;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;

/**
 * The fixed income report screens (fi/web/report), whose product lists come from
 * FIReferenceLookupEngine.listProduct, and the fixed income end of day (fi/web/endofday) through
 * EODProcessEngine as FIEndOfDayComposer calls it (shipped context, mappers, schema and seed on H2).
 */
public class FIReportTest extends ApprovalTestSupport {

	@Test
	public void theProductListHoldsTheProductsNotDeletedByName() throws Exception {
		FIReferenceLookupEngine engine = bean("FIReferenceLookupEngine");
		// DELETE_STATUS -1 gives the list a deleted row to leave out; the finally block sets it
		// back to 0 even when an assertion fails, so later tests see the product again.
		execute("UPDATE FI_PRODUCT SET DELETE_STATUS = -1 WHERE PRODUCT_CODE = ?", "FR0100");
		try {
			List<String> codes = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			// The two lists keep listProduct's own order, so the name check below tests the
			// engine's ordering rather than a re-sort.
			for (Product product : engine.listProduct()) {
				codes.add(product.getProductCode());
				names.add(product.getProductName());
			}
			assertTrue(codes.contains("BALPHA01"));
			assertFalse("a deleted product is left out", codes.contains("FR0100"));
			// Collections.sort uses String's case-sensitive natural order, so the check holds only
			// while the engine's order by name agrees with it for the seeded names.
			List<String> sorted = new ArrayList<String>(names);
			Collections.sort(sorted);
			assertEquals("by name", sorted, names);
		} finally {
			execute("UPDATE FI_PRODUCT SET DELETE_STATUS = 0 WHERE PRODUCT_CODE = ?", "FR0100");
		}
	}

	@Test
	public void theEndOfDayRunsOnceForTheProposedDateAndNotInTheFuture() throws Exception {
		EODProcessEngine engine = bean("FIEODProcessEngine");
		maker();
		Date last = engine.getLastEODDate();
		// Calendar.add rolls over month and year ends, so a last run on the 31st proposes the 1st
		// of the next month.
		Calendar next = Calendar.getInstance();
		next.setTime(last);
		next.add(Calendar.DATE, 1);
		EOD eod = new EOD();
		eod.setEodDate(next.getTime());
		eod.setLastEODDate(last);
		// The pending asset transfer check must answer false for the proposed date, or the run
		// would be held back.
		assertFalse(engine.validatePendingAssetTransfer(eod.getEodDate()));
		ReturnCode first = engine.runEOD(eod);
		// The engine's message parameters go into the failure text, so a refused run shows the
		// engine's own reason.
		assertEquals("the seeded prices and benchmark rates let it pass " + Arrays.toString(first.getMessageParam()),
				ReturnCode.FI_EOD_SUCCESSFULLY_PROCESSED, first);
		// A successful run moves the last end-of-day date onto the proposed date, which is why the
		// repeat below is refused.
		assertEquals(next.getTime(), engine.getLastEODDate());
		// The same EOD object is run again, and its first message parameter must say the date has
		// already run.
		ReturnCode again = engine.runEOD(eod);
		assertEquals(ReturnCode.FI_EOD_FAILED_PROCESSED, again);
		assertTrue(String.valueOf(again.getMessageParam()[0]).contains("has already run"));
		// 86400000 ms is one day, and getDateOnly drops the time, giving tomorrow's date, which
		// must be refused as not yet reached.
		eod.setEodDate(DateUtil.getDateOnly(new Date(System.currentTimeMillis() + 86400000L)));
		assertEquals(ReturnCode.FI_EOD_INVALID_EOD_DATE, engine.runEOD(eod));
	}
}
