package draritor.avantrade.ut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.zkoss.util.media.AMedia;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avantrade.ut.model.dao.UTReferenceLookupDAO;
import draritor.avantrade.ut.model.domain.IcbsFile;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionIcbs;
import draritor.avantrade.ut.model.engine.ICBSEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;

/**
 * ICBS: the ICBS order file and the ICBS response upload through the engines as the screens
 * call them (UTIcbsCreateComposer, UTIcbsViewComposer, UTIcbsUploadComposer), on the shipped schema and seed.
 */
public class IcbsOrderTest extends ApprovalTestSupport {

	private static final List<String> SEEDED = Arrays.asList("UT40-0401", "UT40-0402");

	private static List<String> notYetSent() throws Exception {
		TransactionEngine engine = bean("UTTransactionEngine");
		Date today = DateUtil.getDateOnly(new Date());
		List<String> numbers = new ArrayList<String>();
		for (Transaction transaction : engine.listNonICBSTransactionByDateRange(today, today)) {
			numbers.add(transaction.getTrxNo());
		}
		return numbers;
	}

	@Test
	public void theOrdersNotYetSentMakeTheIcbsFileAndItsResponseIsApproved() throws Exception {
		maker();
		assertTrue(notYetSent().containsAll(SEEDED));

		UTReferenceLookupDAO lookup = bean("UTReferenceLookupDAO");
		List<TransactionIcbs> lines = new ArrayList<TransactionIcbs>();
		lines.add(lookup.getTransactionDetailByTrxIdForICBS(UUID.fromString("74000000-0000-0000-0000-000000000401")));
		lines.add(lookup.getTransactionDetailByTrxIdForICBS(UUID.fromString("74000000-0000-0000-0000-000000000402")));
		ICBSEngine engine = new ICBSEngine();
		IcbsFile icbsFile = engine.generateIcbs("INVDATA", lines);
		assertEquals("4", icbsFile.getCounter());

		File file = engine.writeFile("INVDATA", icbsFile);
		assertEquals(ContextHelper.getWorkingDirectory("upload/icbs").getCanonicalFile(), file.getParentFile().getCanonicalFile());
		assertEquals("INVDATA.Send", file.getName());
		String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		String[] records = content.split("\r?\n");
		assertEquals(4, records.length);
		assertTrue(records[0].startsWith("00INVDATA "));
		assertEquals(247, records[1].length());
		assertTrue(records[1].startsWith("01"));
		assertEquals("0000000000150000USD", records[1].substring(17, 36));
		assertEquals("D", records[1].substring(54, 55));
		assertTrue(records[2].substring(55, 75).startsWith("UT400402"));
		assertEquals("994", records[3]);
		assertFalse(notYetSent().contains("UT40-0401"));
		assertFalse(notYetSent().contains("UT40-0402"));

		// The bank answers with the same lines, the first posted, the second rejected
		String response = records[0] + "\n" + records[1].substring(0, 75) + "P  " + records[1].substring(78) + "\n"
				+ records[2].substring(0, 75) + "R05" + records[2].substring(78) + "\n" + records[3] + "\n";
		Map<String, Object> read = engine.readFile(new AMedia("INVDATA.Respon", "Respon", "text/plain", response));
		@SuppressWarnings("unchecked")
		IcbsFile answer = engine.readIcbsFile((Map<String, String>) read.get("Header"),
				(List<Map<String, String>>) read.get("Detail"), (Map<String, String>) read.get("Trailer"));
		assertEquals(2, answer.getTransactionIcbs().size());
		assertEquals("R", answer.getTransactionIcbs().get(1).getTransactionStatus());
		assertEquals("05", answer.getTransactionIcbs().get(1).getRejectCode());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_INSERT, engine.insertIcbs(answer));
		assertEquals(2, number("SELECT COUNT(*) FROM UT_TRANSACTION_ICBS WHERE ICBS_FILE_STATUS = ? AND REFERENCE LIKE 'UT4004%'", "00"));
	}

	@Test
	public void anAmountAboveTheIntRangeIsWritten() throws Exception {
		maker();
		TransactionIcbs line = new TransactionIcbs();
		line.setTransactionAmount(new BigDecimal("25000000"));
		line.setTransactionDate(new Date());
		line.setPostingDate(new Date());
		line.setExchangeRate(BigDecimal.ONE);
		IcbsFile icbsFile = new IcbsFile();
		icbsFile.setTransactionIcbs(Arrays.asList(line));
		icbsFile.setCounter("3");
		icbsFile.setFileDate(new Date());
		File file = new ICBSEngine().writeFile("INVBIG", icbsFile);
		String[] records = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r?\n");
		assertTrue(records[0], records[0].endsWith("     INVBIG  3"));
		assertEquals("0000002500000000", records[1].substring(17, 33));
	}

	@Test(expected = DraritorException.class)
	public void anOrderInACurrencyWithoutARateStopsTheIcbsFile() throws Exception {
		maker();
		TransactionIcbs line = new TransactionIcbs();
		line.setIcbsCurrencyCode("EUR");
		new ICBSEngine().generateIcbs("INVDATA", Arrays.asList(line));
	}

	@Test
	public void aResponseWithoutItsTrailerIsNotRead() throws Exception {
		maker();
		String header = "00INVDATA 14122026     INVDATA 4";
		assertNull(new ICBSEngine().readFile(new AMedia("bad.Respon", "Respon", "text/plain", header + "\n")));
	}
}
