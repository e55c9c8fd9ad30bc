/*
 * Generates a subscription fee file and a switching fee file for a period after the seeded ones,
 * checks the text written to disk, then posts one of them. Each generated file name goes into a
 * list that the after-hook uses to delete the file's detail and header rows, so a later run finds
 * the same last posting day. The loop handles subscription and then switching. The posting step
 * works only on files the loop made.
 */
package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.constant.TrxTypeFee;
import draritor.avantrade.ut.model.domain.Posting_fee_header;
import draritor.avantrade.ut.model.engine.PostingFileEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

/**
 * The posting fee window through PostingFileEngine as UTPostingFeeDetailComposer and
 * UTPostingFeePostComposer call it (shipped Spring context, mappers, schema and seed on H2): the period after
 * the seeded files gives a subscription and a switching fee file of the seeded settled orders, each listed to
 * post and posted with its rows; the files made here are dropped afterwards.
 */
public class UTPostingFeeTest extends ApprovalTestSupport {

	private final List<String> made = new ArrayList<String>();

	@After
	public void dropFiles() throws Exception {
		for (String file : made) {
			// Details are deleted first because they are found through their header's file name;
			// deleting the header first would leave them unmatched.
			execute("DELETE FROM UT_POSTING_FEE_DETAIL WHERE POSTING_FEE_HDR_ID IN (SELECT POSTING_FEE_HDR_ID FROM UT_POSTING_FEE_HEADER WHERE FILE_NAME = ?)", file);
			execute("DELETE FROM UT_POSTING_FEE_HEADER WHERE FILE_NAME = ?", file);
		}
	}

	@Test
	public void subscriptionAndSwitchingFeeFilesAreGeneratedAndPosted() throws Exception {
		maker();
		PostingFileEngine engine = bean("UTPostingFileEngine");
		UTReferenceLookupEngine lookup = bean("UTReferenceLookupEngine");
		Date from = DateUtil.toDate("2026-12-12", "yyyy-MM-dd");
		Date to = DateUtil.toDate("2026-12-14", "yyyy-MM-dd");
		for (TrxTypeFee type : new TrxTypeFee[] { TrxTypeFee.SUBSCRIPTION, TrxTypeFee.SWITCHING }) {
			int code = type.getCode();
			// the window takes a period only from the day after the last file of the type
			assertEquals(DateUtil.toDate("2026-12-11", "yyyy-MM-dd"), lookup.getLastPostingFee(code));
			List<String> files = engine.generatePostingFee(from, to, code, null);
			made.addAll(files);
			assertEquals(1, files.size());
			// Generation moves the type's last posting day to the end of the period.
			assertEquals(to, lookup.getLastPostingFee(code));
			// Files are written under ncbs/out in the working directory and read back here as
			// UTF-8 text.
			String text = new String(Files.readAllBytes(ContextHelper.getWorkingDirectory("ncbs/out/" + files.get(0)).toPath()), StandardCharsets.UTF_8);
			if (type == TrxTypeFee.SUBSCRIPTION) {
				assertTrue(text.contains("UT57-0001|IDR|10000|1100") && text.contains("UT57-0002|IDR|20000|2200"));
			} else {
				// The switching file holds exactly one pipe-separated row ending in CR LF.
				assertEquals("UT57-0003|IDR|5000|550\r\n", text);
			}
		}
		// Of the listed files made here, the last one seen is the one posted.
		Posting_fee_header toPost = null;
		for (Posting_fee_header header : engine.listPostingFeeFile()) {
			if (made.contains(header.getFileName())) {
				assertEquals("360", header.getTransactionCurrency());
				toPost = header;
			}
		}
		UUID id = toPost.getPostingFeeHdrId();
		assertTrue(engine.postPostingFee(id));
		assertEquals("POS", text("SELECT STATUS FROM UT_POSTING_FEE_HEADER WHERE POSTING_FEE_HDR_ID = ?", id));
		// COALESCE turns a null status into '-', so a detail row with no status counts as not
		// posted.
		assertEquals(0, number("SELECT COUNT(*) FROM UT_POSTING_FEE_DETAIL WHERE POSTING_FEE_HDR_ID = ? AND COALESCE(STATUS, '-') <> 'POS'", id));
		assertTrue(number("SELECT COUNT(*) FROM UT_POSTING_FEE_DETAIL WHERE POSTING_FEE_HDR_ID = ?", id) > 0);
		// The posted file drops out of the list, leaving only the other file made here.
		assertEquals(1, engine.listPostingFeeFile().stream().filter(h -> made.contains(h.getFileName())).count());
		// An id that matches no header returns false.
		assertTrue(!engine.postPostingFee(UUID.randomUUID()));
	}
}
