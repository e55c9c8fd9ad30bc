/*
 * Checks the fee posting file search by creation day and fee type against the files seeded for
 * today, and checks that the day before has none.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.domain.Posting_fee_header;
import draritor.avantrade.ut.model.engine.PostingFileEngine;

/**
 * The fee posting files that the posting fee report page lists (UTPostingFeeReportComposer of ut/web/utfile
 * searches them by the day they were made, as upper-cased DD-MON-YY text, and fee type, 0 for all).
 */
public class UTPostingFeeFileReportTest extends ApprovalTestSupport {

	private static String day(Date date) {
		// Formatting with the English locale and then upper-casing gives a three-letter upper-case
		// month whatever the default locale is, matching the text the search compares.
		return new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH).format(date).toUpperCase(Locale.ENGLISH);
	}

	@Test
	public void theFilesOfTheDaysAndFeeTypeAreListed() throws Exception {
		PostingFileEngine engine = bean("UTPostingFileEngine");
		String today = day(new Date());
		List<Posting_fee_header> all = engine.selectPostingFeeHeader(today, today, BigDecimal.ZERO);
		assertEquals("the seeded subscription and switching fee files", 2, all.size());
		// Fee type 2 narrows the two files to the single switching file.
		List<Posting_fee_header> switching = engine.selectPostingFeeHeader(today, today, new BigDecimal(2));
		assertEquals(1, switching.size());
		assertEquals("UTFEE_SWI_IDR_20261211.txt", switching.get(0).getFileName());
		// 86,400,000 ms is 24 hours back, a day that has no file.
		String yesterday = day(new Date(System.currentTimeMillis() - 86400000L));
		assertEquals(0, engine.selectPostingFeeHeader(yesterday, yesterday, BigDecimal.ZERO).size());
	}
}
