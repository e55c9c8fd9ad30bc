/*
 * Pins down the NCBS file helpers: assembling header, detail and footer rows into text,
 * fixed-width padding, amount formatting, and reading response files in delimited and fixed-length
 * forms. The helpers row and file build inputs, and each test asserts exact output, so a change in
 * separators, padding, rounding or record grouping fails here.
 */
package draritor.avantrade.ut.model.batch.ncbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import draritor.avantrade.ut.model.batch.ncbs.file.NcbsFile;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsRecord;
import draritor.avantrade.ut.model.batch.ncbs.utility.FileParser;
import draritor.avantrade.ut.model.batch.ncbs.utility.NcbsFileUtility;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The core banking (NCBS) batch files: the posting files written for hold, subscription and
 * redemption, and the response files read back to settle them.
 */
public class NcbsFileTest {

	/**
	 * Arguments alternate key and value; LinkedHashMap keeps their order, which matters because
	 * written lines take values in map order, and an odd argument count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> row(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * Files.write puts the platform line separator after every line, including the last; the path
	 * string is returned because the parsers take a path.
	 */
	private static String file(String... lines) throws Exception {
		File f = File.createTempFile("ncbs", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return f.getPath();
	}

	@Test
	public void writtenFileHasHeaderDetailsFooterPerRecordAndNoTrailingSeparator() {
		NcbsFile file = NcbsFile.spawn("HOLD.txt", "\n", "|");
		List<Map<String, String>> details = new ArrayList<Map<String, String>>();
		details.add(row("T", "D", "ACC", "123"));
		details.add(row("T", "D", "ACC", "456"));
		NcbsRecord.spawn(file, row("T", "H", "DATE", "01012026"), details, row("T", "F", "N", "2"));
		NcbsRecord.spawn(file, row("T", "H"), new ArrayList<Map<String, String>>(), row("T", "F"));

		// Only values are written, joined by "|": the header T=H, DATE=01012026 gives
		// "H|01012026", and the second record, which has no details, gives "H\nF". Lines are
		// joined by "\n" with none after the last.
		assertEquals("H|01012026\nD|123\nD|456\nF|2\nH\nF", file.generateTextContent());
	}

	@Test
	public void fieldPaddingTruncatesFromTheRightSideOfTheAlignment() {
		// Too long a value is cut from the far side of the padding: padLeft keeps the rightmost
		// characters ("12345" at width 3 gives "345"), padRight the leftmost ("123"), and null
		// gives pad characters only.
		assertEquals("00042", NcbsFileUtility.padLeft(5, "0", "42"));
		assertEquals("345", NcbsFileUtility.padLeft(3, "0", "12345"));
		assertEquals("ab   ", NcbsFileUtility.padRight(5, " ", "ab"));
		assertEquals("123", NcbsFileUtility.padRight(3, " ", "12345"));
		assertEquals("    ", NcbsFileUtility.padRight(4, " ", null));
	}

	@Test
	public void amountsAreWrittenInWholeHundredthsRoundedHalfEven() {
		// Amounts become hundredths rounded half-even: 12.345 gives 1234.5, a tie that rounds to
		// the even 1234; 12.355 gives 1235.5, which rounds to 1236; -1.5 gives -150.
		assertEquals("0", NcbsFileUtility.formatBigDecimalToNcbsAmount(null));
		assertEquals("1234", NcbsFileUtility.formatBigDecimalToNcbsAmount(new BigDecimal("12.34")));
		assertEquals("1234", NcbsFileUtility.formatBigDecimalToNcbsAmount(new BigDecimal("12.345")));
		assertEquals("1236", NcbsFileUtility.formatBigDecimalToNcbsAmount(new BigDecimal("12.355")));
		assertEquals("-150", NcbsFileUtility.formatBigDecimalToNcbsAmount(new BigDecimal("-1.5")));
	}

	@Test
	public void lineParsersNameFieldsAndSplitLiterally() {
		// "." is split on literally rather than as a regex dot, pieces are trimmed (" a " gives
		// "a"), the trailing empty pieces yield no entries, and fields past the given names are
		// keyed Field plus their 1-based position.
		Map<String, String> delimited = FileParser.parseDelimited("H. a .b.c..", ".", new String[] { "TYPE", "X" });
		assertEquals(Arrays.asList("TYPE", "X", "Field3", "Field4"), new ArrayList<String>(delimited.keySet()));
		assertEquals(Arrays.asList("H", "a", "b", "c"), new ArrayList<String>(delimited.values()));

		Map<String, String> fixed = FileParser.parseFixedLength("ABcde f", new int[] { 2, 3, 2 }, new String[] { "A", "B" });
		// Fixed-length fields are not trimmed, so the third is " f".
		assertEquals(Arrays.asList("AB", "cde", " f"), new ArrayList<String>(fixed.values()));
		assertEquals("Field3", new ArrayList<String>(fixed.keySet()).get(2));
		// A line shorter than the widths ("AB" against 2+3) throws
		// StringIndexOutOfBoundsException.
		try {
			FileParser.parseFixedLength("AB", new int[] { 2, 3 }, new String[0]);
			fail("short line accepted");
		} catch (StringIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void responseFilesAreReadRecordByRecord() throws Exception {
		String[] h = { "T", "DATE" }, d = { "T", "REF" }, f = { "T", "N" };
		// The blank line between records is skipped, each H opens a record and F closes it, and a
		// record without details is accepted.
		NcbsFile delimited = NcbsFileUtility.parseNcbsFileDelimited(
				file("H|01012026", "D|R1", "D|R2", "F|2", "", "H|02012026", "F|0"), "H", "D", "F", "|", h, d, f);
		assertEquals(2, delimited.getRecords().size());
		assertEquals("01012026", delimited.getRecords().get(0).getHeader().get("DATE"));
		assertEquals("R2", delimited.getRecords().get(0).getDetails().get(1).get("REF"));
		assertEquals("0", delimited.getRecords().get(1).getFooter().get("N"));

		// Each width array starts with the 1-character type, so "DR1" splits into T=D and REF=R1.
		int[] hl = { 1, 8 }, dl = { 1, 2 }, fl = { 1, 1 };
		NcbsFile fixed = NcbsFileUtility.parseNcbsFileFixedLength(
				file("H01012026", "DR1", "F1", "H02012026", "F0"), "H", "D", "F", hl, dl, fl, h, d, f);
		assertEquals(2, fixed.getRecords().size());
		assertEquals("R1", fixed.getRecords().get(0).getDetails().get(0).get("REF"));
		assertEquals("02012026", fixed.getRecords().get(1).getHeader().get("DATE"));
	}

	@Test
	public void responseFileOutOfOrderOrWithUnknownLineIsRefused() throws Exception {
		String[] names = { "T" };
		// Refused in turn: a detail before any header, two headers in a row, a footer without a
		// header, and the unknown type X.
		String[][] bad = { { "D|1", "F|1" }, { "H|1", "H|2" }, { "F|1" }, { "H|1", "X|1" } };
		for (String[] lines : bad) {
			try {
				NcbsFileUtility.parseNcbsFileDelimited(file(lines), "H", "D", "F", "|", names, names, names);
				// fail throws AssertionError, an Error rather than an Exception, so the catch
				// below does not swallow it.
				fail("accepted " + Arrays.toString(lines));
			} catch (Exception expected) {
				assertTrue(expected.getMessage().startsWith("File lines read error"));
			}
		}
	}
}
