/*
 * Converts between unit-trust batch data and NCBS files made of records, each with a header map, a
 * list of detail maps and a footer map. Two parsers read a file's lines and group them into
 * records by each line's leading type code, enforcing header, details, footer order; one converter
 * turns the parsed hold/unhold details back into response objects. The other converters build
 * records from hold/unhold, subscription and redemption data, formatting dates, scaling amounts to
 * hundredths with no decimal point and padding fields to fixed widths with padLeft and padRight.
 * composeTextLine then writes one such map as a text line in the order its values were put, so the
 * order of put calls in each converter sets the column order. Every member is static, and the only
 * state is the constants loaded at class initialisation.
 */
package draritor.avantrade.ut.model.batch.ncbs.utility;

import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.ut.model.batch.ncbs.HoldUnholdData;
import draritor.avantrade.ut.model.batch.ncbs.HoldUnholdResponseData;
import draritor.avantrade.ut.model.batch.ncbs.RedemptionData;
import draritor.avantrade.ut.model.batch.ncbs.SubscriptionData;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsApplicationCode;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsFile;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsHoldUnholdFields;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsHoldUnholdRecordType;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsProfileName;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsRecord;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsRedemptionFields;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsSubscriptionFields;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsSubscriptionRecordType;
import draritor.avantrade.ut.model.constant.IcbsType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NcbsFileUtility {

	/**
	 * Shared padding and default values; PAD_ZERO and PAD_SPACE are single characters, so each
	 * padded field grows by exactly one character per missing position.
	 */
	public final static String EMPTY_STRING= "";
	public final static String PAD_ZERO= "0";
	public final static String PAD_SPACE= " ";

	/**
	 * Pattern for hold amounts: always two fraction digits, so that removing the dot later leaves
	 * the amount in hundredths.
	 */
	private final static String DECIMAL_FORMAT= "0.00";
	/**
	 * Pattern with no fraction digits, applied only after formatBigDecimalToNcbsAmount has scaled
	 * the value by ONE_HUNDRED and rounded it to a whole number.
	 */
	private final static String NO_FRACTION_DECIMAL_FORMAT= "0";
	private final static String CCY_IDR_NUMERIC_CODE = "360";
	private final static BigDecimal ONE_HUNDRED= new BigDecimal("100");

	/**
	 * Currency code used by the second-pass subscription converter when a SubscriptionData has no
	 * numeric currency code; it fills the three-character currency field unchanged.
	 */
	private final static String DEFAULT_CCY_NUMERIC_CODE= "000";
	private final static String LOCAL_CCY_NUMERIC_CODE= "360";

	/**
	 * Description widths are read once at class initialisation; a resource value that is not a
	 * valid integer makes initialisation fail, and every later use of the class with it. Each
	 * description is cut at the first width and the remainder goes to the second field, padded or
	 * cut to the second width.
	 */
	private final static int HDR_DESC1_LEN = Integer.valueOf(ResourceHelper
			.getUtResource("ut.postingfile.batch.file.subscription.header.desc1.length"));
	private final static int HDR_DESC2_LEN = Integer.valueOf(ResourceHelper
			.getUtResource("ut.postingfile.batch.file.subscription.header.desc2.length"));
	private final static int DTL_DESC1_LEN = Integer.valueOf(ResourceHelper
			.getUtResource("ut.postingfile.batch.file.subscription.detail.desc1.length"));
	private final static int DTL_DESC2_LEN = Integer.valueOf(ResourceHelper
			.getUtResource("ut.postingfile.batch.file.subscription.detail.desc2.length"));

	private NcbsFileUtility() {
		// Static method only
	}

	public static StringBuilder spawnStringBuilder(String arg) {
		return new StringBuilder(arg);
	}

	/**
	 * Insertion-ordered map; the converters depend on it because composeTextLine writes values in
	 * iteration order, and a plain HashMap would scramble the columns.
	 */
	public static <K,V> Map<K, V> spawnLinkedHashMap(){
		return new LinkedHashMap<>();
	}

	/**
	 * Unordered map, so its iteration order is not suited to maps later written out by
	 * composeTextLine.
	 */
	public static <K,V> Map<K, V> spawnHashMap(){
		return new HashMap<>();
	}

	public static <T> List<T> spawnArrayList(){
		return new ArrayList<>();
	}

	/**
	 * List type each record uses for its detail rows, one map per row.
	 */
	public static <K, V> List<Map<K,V>> spawnArrayListMap() {
		return new ArrayList<>();
	}

	/**
	 * Left-pad {@code data} with {@code fixedLength - data.length()} padString.<br>
	 * <br>
	 * If the length of {@code data} exceeds the fixedLength (that is, the difference would be negative),
	 * the {@code data} will be truncated accordingly, keeping its rightmost characters.
	 *
	 * @param fixedLength		Fixed length to be used in the comparison (substitution)
	 * @param padString			String to be used as the padding character(s)
	 * @param data				String to be padded
	 * @return	A new String with the padded content on its left, or truncated.
	 */
	public static String padLeft(int fixedLength, String padString, String data) {
		// Null data and a null pad string both count as empty, so padLeft(3, "0", null) gives
		// "000", while a null pad string adds nothing and returns the data as is.
		data= data==null ? EMPTY_STRING : data;
		padString= padString==null ? EMPTY_STRING : padString;

		// padLength counts repetitions of padString, not characters; a multi-character pad string
		// makes the result longer than fixedLength. Example: padLeft(5, "0", "42") pads three
		// times to give "00042".
		int padLength= fixedLength - data.length();
		// Too long: the rightmost fixedLength characters are kept, so padLeft(3, "0", "12345")
		// gives "345"; for numeric fields this drops the high-order digits.
		if(padLength<0) {
			// truncated
			return data.substring(data.length() - fixedLength);
		}

		StringBuilder sb= new StringBuilder(EMPTY_STRING);
		for(int i=0; i<padLength; i++) {
			sb.append(padString);
		}
		sb.append(data);
		return sb.toString();
	}

	/**
	 * Right-pad {@code data} with {@code fixedLength - data.length()} padString.<br>
	 * <br>
	 * If the length of {@code data} exceeds the fixedLength (that is, the difference would be negative),
	 * the {@code data} will be truncated accordingly, keeping its leftmost characters.
	 *
	 * @param fixedLength		Fixed length to be used in the comparison (substitution)
	 * @param padString			String to be used as the padding character(s)
	 * @param data				String to be padded
	 * @return	A new String with the padded content on its right, or truncated.
	 */
	public static String padRight(int fixedLength, String padString, String data) {
		// Same null handling as padLeft; padRight(4, " ", null) gives four spaces, which the
		// converters use for blank reject codes and filler.
		data= data==null ? EMPTY_STRING : data;
		padString= padString==null ? EMPTY_STRING : padString;

		int padLength= fixedLength - data.length();
		// Too long: the leftmost characters are kept, so padRight(3, " ", "ABCDE") gives "ABC".
		if(padLength<0) {
			// truncated
			return data.substring(0, fixedLength);
		}

		StringBuilder sb= new StringBuilder(data);
		for(int i=0; i<padLength; i++) {
			sb.append(padString);
		}
		return sb.toString();
	}

	/**
	 * Format a date in {@code pattern} for given {@code data} using {@link SimpleDateFormat#format(Date)}
	 *
	 * @param pattern
	 * @param data
	 */
	public static String formatDate(String pattern, Date data) {
		// A new SimpleDateFormat is made per call because that class holds mutable formatting
		// state and is not thread-safe to share; the default time zone and locale apply.
		DateFormat df= new SimpleDateFormat(pattern);
		return df.format(data);
	}

	public static Date parseDate(String pattern, String data) throws ParseException{
		// SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into the
		// next month instead of failing; text that does not match the pattern throws
		// ParseException.
		DateFormat df= new SimpleDateFormat(pattern);
		return df.parse(data);
	}

	public static String formatDecimal(String pattern, Number data) {
		// DecimalFormat rounds half-even by default and uses the default locale's symbols; a new
		// instance per call avoids sharing it between threads.
		DecimalFormat df= new DecimalFormat(pattern);
		return df.format(data);
	}

	/**
	 * Null counts as zero; the value is multiplied by 100 and rounded half-even to scale 0.
	 * Example: 12.345 becomes 1234.500, the tie goes to the even digit, giving "1234"; 102.50
	 * gives "10250".
	 */
	public static String formatBigDecimalToNcbsAmount(BigDecimal data) {
		return formatDecimal(NO_FRACTION_DECIMAL_FORMAT,
				getValueOrDefault(data, BigDecimal.ZERO)
				.multiply(ONE_HUNDRED)
				.setScale(0, RoundingMode.HALF_EVEN));
	}

	/**
	 * The result is whatever DecimalFormat.parse returns, usually a Long for whole values and a
	 * Double otherwise; the unchecked cast only fails at the caller if it expects another Number
	 * type. Null or empty text gives null instead of an exception.
	 */
	public static <T extends Number> T parseDecimal(String pattern, String data)
			throws ParseException {
		if(data==null || EMPTY_STRING.equals(data)) {
			return null;
		}

		DecimalFormat df= new DecimalFormat(pattern);
		return (T) df.parse(data);
	}

	/**
	 * Defaults only on null; any non-null value, including zero, is kept.
	 */
	public static BigDecimal getValueOrDefault(BigDecimal bigDecimal, BigDecimal defaultValue) {
		return bigDecimal==null ? defaultValue : bigDecimal;
	}

	/**
	 * Defaults only on null; an empty string is kept as it is.
	 */
	public static String getValueOrDefault(String string, String defaultValue) {
		return string==null ? defaultValue : string;
	}

	/**
	 * Parse NCBS file with delimiter
	 *
	 * @param filePath
	 * @param headerCode
	 * @param detailCode
	 * @param footerCode
	 * @param delimiter
	 * @param headerFieldNames
	 * @param detailsFieldNames
	 * @param footerFieldNames
	 * @return
	 * @throws Exception
	 */
	public static NcbsFile parseNcbsFileDelimited
			(String filePath, String headerCode, String detailCode, String footerCode,
			String delimiter, String[] headerFieldNames, String[] detailsFieldNames, String[] footerFieldNames)
					throws Exception {
		// The whole file is read into memory first; the name stored on the NcbsFile is the last
		// path element, with the platform line separator and the given delimiter.
		String[] lines= FileParser.readFileLines(filePath);
		String fileName = Paths.get(filePath).getFileName().toString();

		NcbsFile file= NcbsFile.spawn(fileName, System.lineSeparator(), delimiter);

		List<NcbsRecord> records= spawnArrayList();

		// record lines
		NcbsRecord lastRecord= null; // don't create new NcbsRecord unless a header code is found
		// State machine over line types: a header may start the file or follow a footer, and a
		// detail or footer must follow a header or a detail. Example: H, D, D, F, H, F is accepted
		// as two records, the second with no details, while a D as the first line throws.
		short lastProcessedLineType= -1; // none: -1, header: 0, detail: 1, footer: 2

		for(int i=0; i<lines.length; i++) {
			String line= lines[i];
			// Blank lines never change the state, so they may appear anywhere, even between a
			// header and its details.
			if(line==null || "".equals(line)) {
				continue; // silently ignore empty line
			}

			// Codes are tested header, then detail, then footer, so if one code is a prefix of
			// another, the earlier test claims the line.
			if(lines[i].startsWith(headerCode)) {
				if(lastProcessedLineType!=-1 && lastProcessedLineType!=2) {
					// invalid situation, previous line type should be either
					// the very first line (-1) or the footer (2)
					throw new Exception("File lines read error: current line starts with header code "
							+ "'"+headerCode+"' which is unexpected, the lastLineType is " + lastProcessedLineType
							+ " (-1 = none, 0 = header, 1 = detail, 2 = footer)");
				}

				lastProcessedLineType= 0;

				// A record is spawned against the file only when a header opens a block; its
				// header, details and footer collections start empty and are filled by the lines
				// that follow.
				if(lastRecord==null) {
					lastRecord= NcbsRecord.spawn(file,
							spawnLinkedHashMap(), spawnArrayListMap(), spawnLinkedHashMap());
					records.add(lastRecord);
				}

				Map<String, String> parsedRow= FileParser.parseDelimited(line,
						delimiter, headerFieldNames);
				// The field-name-to-value map parsed from the line is merged into the record's
				// header map.
				lastRecord.getHeader().putAll(parsedRow);
			}
			else if(lines[i].startsWith(detailCode)) {
				if(lastProcessedLineType!=0 && lastProcessedLineType!=1) {
					// invalid situation, previous line type should be either
					// the header (0) or a detail (1)
					throw new Exception("File lines read error: current line starts with detail code "
							+ "'"+detailCode+"' which is unexpected, the lastLineType is " + lastProcessedLineType
							+ " (-1 = none, 0 = header, 1 = detail, 2 = footer)");
				}

				lastProcessedLineType= 1;

				Map<String, String> parsedRow= FileParser.parseDelimited(line,
						delimiter, detailsFieldNames);
				// Each detail line becomes its own map appended to the record, keeping file order.
				lastRecord.getDetails().add(parsedRow);
			}
			else if(lines[i].startsWith(footerCode)) {
				if(lastProcessedLineType!=0 && lastProcessedLineType!=1) {
					// invalid situation, previous line type should be either
					// the header (0) or a detail (1)
					throw new Exception("File lines read error: current line starts with footer code "
							+ "'"+footerCode+"' which is unexpected, the lastLineType is " + lastProcessedLineType
							+ " (-1 = none, 0 = header, 1 = detail, 2 = footer)");
				}

				lastProcessedLineType= 2;

				Map<String, String> parsedRow= FileParser.parseDelimited(line,
						delimiter, footerFieldNames);
				// Clearing lastRecord after the footer makes the next header open a new record. A
				// file ending after a header or detail is not rejected; its last record simply
				// keeps an empty footer.
				lastRecord.getFooter().putAll(parsedRow);

				// set back to null
				lastRecord= null;
			}
			else {
				// Any non-blank line matching none of the three codes ends parsing with an
				// exception, so the partly built file is not returned.
				throw new Exception("File lines read error: unknown line type code");
			}
		}

		return file;
	}

	/**
	 * Parse NCBS file with fixed length
	 *
	 * @param filePath
	 * @param headerCode
	 * @param detailCode
	 * @param footerCode
	 * @param headerFieldLengths
	 * @param detailsFieldLengths
	 * @param footerFieldLengths
	 * @param headerFieldNames
	 * @param detailsFieldNames
	 * @param footerFieldNames
	 * @return
	 * @throws Exception
	 */
	public static NcbsFile parseNcbsFileFixedLength
			(String filePath, String headerCode, String detailCode, String footerCode,
			int[] headerFieldLengths, int[] detailsFieldLengths, int[] footerFieldLengths,
			String[] headerFieldNames, String[] detailsFieldNames, String[] footerFieldNames)
					throws Exception {
		// Same line-order rules as parseNcbsFileDelimited; only the splitting differs, each line
		// being cut by field widths, so the file gets an empty delimiter.
		String[] lines= FileParser.readFileLines(filePath);
		String fileName = Paths.get(filePath).getFileName().toString();

		NcbsFile file= NcbsFile.spawn(fileName, System.lineSeparator(), "");

		List<NcbsRecord> records= spawnArrayList();

		// record lines
		NcbsRecord lastRecord= null; // don't create new NcbsRecord unless a header code is found
		short lastProcessedLineType= -1; // none: -1, header: 0, detail: 1, footer: 2

		for(int i=0; i<lines.length; i++) {
			String line= lines[i];
			if(line==null || "".equals(line)) {
				continue; // silently ignore empty line
			}

			if(lines[i].startsWith(headerCode)) {
				if(lastProcessedLineType!=-1 && lastProcessedLineType!=2) {
					// invalid situation, previous line type should be either
					// the very first line (-1) or the footer (2)
					throw new Exception("File lines read error: current line starts with header code "
							+ "'"+headerCode+"' which is unexpected, the lastLineType is " + lastProcessedLineType
							+ " (-1 = none, 0 = header, 1 = detail, 2 = footer)");
				}

				lastProcessedLineType= 0;

				if(lastRecord==null) {
					lastRecord= NcbsRecord.spawn(file,
							spawnLinkedHashMap(), spawnArrayListMap(), spawnLinkedHashMap());
					records.add(lastRecord);
				}

				Map<String, String> parsedRow= FileParser.parseFixedLength(line,
						headerFieldLengths, headerFieldNames);
				lastRecord.getHeader().putAll(parsedRow);
			}
			else if(lines[i].startsWith(detailCode)) {
				// As in the delimited parser, a detail at the start of the file or right after a
				// footer throws, and the message names the previous line type.
				if(lastProcessedLineType!=0 && lastProcessedLineType!=1) {
					// invalid situation, previous line type should be either
					// the header (0) or a detail (1)
					throw new Exception("File lines read error: current line starts with detail code "
							+ "'"+detailCode+"' which is unexpected, the lastLineType is " + lastProcessedLineType
							+ " (-1 = none, 0 = header, 1 = detail, 2 = footer)");
				}

				lastProcessedLineType= 1;

				// Details are cut with the detail width and name arrays, which must describe the
				// same layout position by position.
				Map<String, String> parsedRow= FileParser.parseFixedLength(line,
						detailsFieldLengths, detailsFieldNames);
				lastRecord.getDetails().add(parsedRow);
			}
			else if(lines[i].startsWith(footerCode)) {
				if(lastProcessedLineType!=0 && lastProcessedLineType!=1) {
					// invalid situation, previous line type should be either
					// the header (0) or a detail (1)
					throw new Exception("File lines read error: current line starts with footer code "
							+ "'"+footerCode+"' which is unexpected, the lastLineType is " + lastProcessedLineType
							+ " (-1 = none, 0 = header, 1 = detail, 2 = footer)");
				}

				lastProcessedLineType= 2;

				Map<String, String> parsedRow= FileParser.parseFixedLength(line,
						footerFieldLengths, footerFieldNames);
				lastRecord.getFooter().putAll(parsedRow);

				// set back to null
				lastRecord= null;
			}
			else {
				throw new Exception("File lines read error: unknown line type code");
			}
		}

		return file;
	}

	/**
	 * Convert a list of HoldUnholdData to a new NcbsRecord spawned on the given NcbsFile.
	 *
	 * The values should be good, ready to be written without modification
	 * Padding is not needed on delimited data
	 *
	 * @param ncbsFile
	 * @param holdUnholdDataList
	 * @param fileDate
	 * @param flag
	 */
	public static void convertHoldUnholdDataToNcbsRecord(NcbsFile ncbsFile,
			List<HoldUnholdData> holdUnholdDataList, Date fileDate, String flag) {
		// header
		// ====================
		Map<String, String> header= spawnLinkedHashMap();

		// One record is built for the whole list: a header, one detail per HoldUnholdData in list
		// order, and a footer whose count covers details only. Values stay unpadded because this
		// layout is written delimited.
		String headerRecordType= NcbsHoldUnholdRecordType.HEADER.getStringValue();
		// dd-MM-yyyy gives a two-digit day and month and a four-digit year joined by dashes;
		// detail transaction and expiry dates use the same pattern.
		String fileDateString= formatDate("dd-MM-yyyy", fileDate);

		header.put(NcbsHoldUnholdFields.RECORD_TYPE.getValue(),
				headerRecordType);
		header.put(NcbsHoldUnholdFields.FILE_DATE.getValue(),
				fileDateString);
		header.put(NcbsHoldUnholdFields.FLAG.getValue(),
				flag);

		// details
		// ====================
		Iterator<HoldUnholdData> iterator= holdUnholdDataList.iterator();
		List<Map<String, String>> details= spawnArrayListMap();
		while(iterator.hasNext()) {
			HoldUnholdData data= iterator.next();

			String recordType= NcbsHoldUnholdRecordType.DETAIL.getStringValue();
			String transactionDate= formatDate("dd-MM-yyyy", data.getTransactionDate());
			String casaAccountNumber= data.getCasaAccountNumber();
			// A third fraction digit is rounded away half-even before the dot is dropped, so the
			// result is always a whole count of hundredths; 1500.5 becomes "1500.50" and then
			// "150050".
			String holdAmount= formatDecimal(DECIMAL_FORMAT, data.getHoldAmount());
			// remove the "." in the holdAmount (just integer and decimal value)
			holdAmount= holdAmount.replace(".", EMPTY_STRING);

			String holdDescription= data.getHoldDescription();

			// Non-null earmark values are written as their String.valueOf text; null gives an
			// empty field rather than the text null.
			String earmarkType= data.getEarmarkType()==null ? EMPTY_STRING : String.valueOf(data.getEarmarkType());
			String reasonForEarmark= data.getReasonForEarmark()==null ? EMPTY_STRING : String.valueOf(data.getReasonForEarmark());
			String expiryDate= formatDate("dd-MM-yyyy", data.getExpiryDate());
			String holdReference= data.getHoldReference();
			// set to "9999" if the value is null.
			String branchCode= data.getBranchCode() == null ? "9999" : data.getBranchCode();

			Map<String, String> detail= spawnLinkedHashMap();
			// The order of these put calls, not the order the values were computed in, sets the
			// column order; branch code sits between account number and hold amount.
			detail.put(NcbsHoldUnholdFields.RECORD_TYPE.getValue(), recordType);
			detail.put(NcbsHoldUnholdFields.TRANSACTION_DATE.getValue(), transactionDate);
			detail.put(NcbsHoldUnholdFields.CASA_ACCOUNT_NUMBER.getValue(), casaAccountNumber);
			detail.put(NcbsHoldUnholdFields.BRANCH_CODE.getValue(), branchCode);
			detail.put(NcbsHoldUnholdFields.HOLD_AMOUNT.getValue(), holdAmount);
			detail.put(NcbsHoldUnholdFields.HOLD_DESCRIPTION.getValue(), holdDescription);
			detail.put(NcbsHoldUnholdFields.EARMARK_TYPE.getValue(), earmarkType);
			detail.put(NcbsHoldUnholdFields.REASON_FOR_EARMARK.getValue(), reasonForEarmark);
			detail.put(NcbsHoldUnholdFields.EXPIRY_DATE.getValue(), expiryDate);
			detail.put(NcbsHoldUnholdFields.HOLD_REFERENCE.getValue(), holdReference);

			details.add(detail);
		}

		// footer
		// ====================
		Map<String, String> footer= spawnLinkedHashMap();

		String footerRecordType= NcbsHoldUnholdRecordType.FOOTER.getStringValue();
		// Counts only detail rows, so three items give "3"; the subscription and redemption
		// footers instead add two for the header and footer.
		String numberOfRecords= Integer.toString(details.size());

		footer.put(NcbsHoldUnholdFields.RECORD_TYPE.getValue(), footerRecordType);
		footer.put(NcbsHoldUnholdFields.NUMBER_OF_RECORDS.getValue(), numberOfRecords);

		// record
		// ====================
		NcbsRecord.spawn(ncbsFile, header, details, footer);
	}

	/**
	 * Every detail of every record becomes one response object, in record then detail order;
	 * header and footer fields are not read.
	 */
	public static List<HoldUnholdResponseData> convertNcbsRecordsToHoldUnholdResponseData(NcbsFile ncbsFile) {
		List<HoldUnholdResponseData> dataList= spawnArrayList();

		ncbsFile.getRecords().stream()
		.forEach(record -> {
			List<Map<String, String>> details= record.getDetails();
			details.stream().forEach(detail -> {
				HoldUnholdResponseData data= HoldUnholdResponseData.spawn();
				data.setCasaAccountNumber(detail.get(NcbsHoldUnholdFields.CASA_ACCOUNT_NUMBER.getStringValue()));
				data.setErrorCode(detail.get(NcbsHoldUnholdFields.ERROR_CODE.getStringValue()));
				data.setErrorReason(detail.get(NcbsHoldUnholdFields.ERROR_REASON.getStringValue()));
				data.setHoldDescription(detail.get(NcbsHoldUnholdFields.HOLD_DESCRIPTION.getStringValue()));
				// The hold amount text goes straight into the BigDecimal constructor with no
				// scaling, so "150050" becomes 150050; a missing field throws NullPointerException
				// and non-numeric text throws NumberFormatException.
				data.setHoldAmount(new BigDecimal(detail.get(NcbsHoldUnholdFields.HOLD_AMOUNT.getStringValue())));

				// Lambdas passed to forEach cannot throw checked exceptions, so ParseException is
				// wrapped in a RuntimeException carrying the whole record's text.
				try {
					data.setTransactionDate(
							parseDate("dd-MM-yyyy",
									detail.get(NcbsHoldUnholdFields.TRANSACTION_DATE.getStringValue())));
				} catch (ParseException e) {
					throw new RuntimeException("Error parsing record: ".concat(record.toString()), e);
				}

				data.setHoldReference(detail.get(NcbsHoldUnholdFields.HOLD_REFERENCE.getStringValue()));

				dataList.add(data);
			});
		});

		return dataList;
	}

	/**
	 * Convert a list of SubscriptionData to NcbsRecords, one record per SubscriptionData
	 *
	 * Fixed length values are padded here
	 *
	 * @param ncbsFile
	 * @param subscriptionDataList
	 * @param businessDate
	 */
	public static void convertSubscriptionP1DataToNcbsRecords(NcbsFile ncbsFile,
			List<SubscriptionData> subscriptionDataList, Date businessDate) {
		// Each SubscriptionData becomes its own record of one header, one detail and a footer, so
		// n items give n records in list order.
		Iterator<SubscriptionData> iterator= subscriptionDataList.iterator();
		while(iterator.hasNext()){
			SubscriptionData subscriptionData= iterator.next();

			// Null net or fee amounts count as zero and a null rate as one; gross is net plus fee,
			// so net 100.00 and fee 2.50 give 102.50 for both header and detail.
			BigDecimal subsNetAmount= getValueOrDefault(subscriptionData.getNetAmount(), BigDecimal.ZERO);
			BigDecimal subsFeeAmount= getValueOrDefault(subscriptionData.getFeeAmount(), BigDecimal.ZERO);
			BigDecimal subsGrossAmount= subsNetAmount.add(subsFeeAmount);

			BigDecimal exchangeRate= getValueOrDefault(subscriptionData.getExchangeRate(), BigDecimal.ONE);

			// The description is split across two fields in both header and detail; its length is
			// read, so it must not be null.
			String description= subscriptionData.getDescription();

			// header
			// ====================
			Map<String, String> header= spawnLinkedHashMap();

			String headerRecordType= NcbsSubscriptionRecordType.HEADER.getStringValue();
			String headerProfileName= padRight(8, PAD_SPACE,
					NcbsProfileName.IFSD2MC.getValue());
			String headerBusinessDateString= padRight(8, PAD_SPACE,
					formatDate("ddMMyyyy", businessDate));
			String headerInterfaceType= NcbsProfileName.IFSD2MC.getInterfaceType();
			// GL number and cost center are zero-filled to 12 and 5 characters; a cost center
			// longer than five keeps only its last five characters.
			String headerGlNumber= padLeft(12, PAD_ZERO, EMPTY_STRING);
			String headerCostCenterString= padLeft(5, PAD_ZERO,
					subscriptionData.getCostCenter());
			String headerApplicationCode= NcbsApplicationCode.CASA.getValue();
			String headerFromAccountNumber= padLeft(12, PAD_ZERO,
					subscriptionData.getCustomerAccountNum());
			String headerFromAccountCurrency= padLeft(3, PAD_ZERO,
					subscriptionData.getCurrencyNumericCode());
			// Amount fields are 16 characters: the hundredths digits and one trailing space,
			// zero-filled on the left. Gross 102.50 gives "10250 " and then ten leading zeros,
			// "000000000010250 ".
			String headerTransactionAmountString= padLeft(16, PAD_ZERO,
					formatBigDecimalToNcbsAmount(subsGrossAmount)
							.concat(PAD_SPACE));
			// LCE == LOCAL CURRENCY EQUIVALENT
			String headerLceOfTransaction= padLeft(16, PAD_ZERO,
					formatBigDecimalToNcbsAmount(
							exchangeRate.multiply(subsGrossAmount))
							.concat(PAD_SPACE));
			// The fee field is always fifteen zeros and a space because the fee is already inside
			// gross. The LCE above is rate times gross passed whole to
			// formatBigDecimalToNcbsAmount, so rate 15000 and gross 102.50 give "153750000 ".
			String headerAmountFeeString= padLeft(16, PAD_ZERO, PAD_SPACE);
			// Description 1 takes the first HDR_DESC1_LEN characters and description 2 everything
			// after, padded or cut to HDR_DESC2_LEN. If both widths were 30, a 70-character
			// description would lose its last 10 characters.
			String headerDescription1= padRight(HDR_DESC1_LEN, PAD_SPACE,
					description.length() > HDR_DESC1_LEN ?
							description.substring(0, HDR_DESC1_LEN) :
								description);
			String headerDescription2= padRight(HDR_DESC2_LEN, PAD_SPACE,
					description.length() > HDR_DESC1_LEN ?
							description.substring(HDR_DESC1_LEN) :
								EMPTY_STRING);
			String headerStatus= PAD_SPACE;
			String headerRejectCode= "    ";

			header.put(NcbsSubscriptionFields.RECORD_TYPE.getValue(),
					headerRecordType);
			header.put(NcbsSubscriptionFields.PROFILE_NAME.getValue(),
					headerProfileName);
			header.put(NcbsSubscriptionFields.BUSINESS_DATE.getValue(),
					headerBusinessDateString);
			header.put(NcbsSubscriptionFields.INTERFACE_TYPE.getValue(),
					headerInterfaceType);
			header.put(NcbsSubscriptionFields.GL_NUMBER.getValue(),
					headerGlNumber);
			header.put(NcbsSubscriptionFields.COST_CENTER.getValue(),
					headerCostCenterString);
			header.put(NcbsSubscriptionFields.APPLICATION_CODE.getValue(),
					headerApplicationCode);
			header.put(NcbsSubscriptionFields.FROM_ACCOUNT_NUMBER.getValue(),
					headerFromAccountNumber);
			header.put(NcbsSubscriptionFields.FROM_ACCOUNT_CURRENCY.getValue(),
					headerFromAccountCurrency);
			header.put(NcbsSubscriptionFields.TRANSACTION_AMOUNT.getValue(),
					headerTransactionAmountString);
			header.put(NcbsSubscriptionFields.L_C_E_OF_TRANSACTION.getValue(),
					headerLceOfTransaction);
			header.put(NcbsSubscriptionFields.AMOUNT_FEE.getValue(),
					headerAmountFeeString);
			header.put(NcbsSubscriptionFields.DESCRIPTION_1.getValue(),
					headerDescription1);
			header.put(NcbsSubscriptionFields.DESCRIPTION_2.getValue(),
					headerDescription2);
			header.put(NcbsSubscriptionFields.STATUS.getValue(),
					headerStatus);
			header.put(NcbsSubscriptionFields.REJECT_CODE.getValue(),
					headerRejectCode);

			// details
			// ====================
			List<Map<String, String>> details= spawnArrayListMap();
			// The single detail row credits the escrow account with the same gross and LCE as the
			// header, in the header's currency and cost center.
			Map<String, String> detail= spawnLinkedHashMap();

			String detailRecordtype= NcbsSubscriptionRecordType.DETAIL.getValue();
			String detailTransactionCode= "0000";
			String detailAccount= padLeft(12, PAD_ZERO,
					subscriptionData.getEscrowAccountNum());
			String detailTransactionAmountString= padLeft(16, PAD_ZERO,
					formatBigDecimalToNcbsAmount(subsGrossAmount)
							.concat(PAD_SPACE));
			// The currency is already three characters, so padding it to three again leaves it
			// unchanged.
			String detailCurrency= padLeft(3, PAD_ZERO, headerFromAccountCurrency);
			String detailLceOfTransaction= padLeft(16, PAD_ZERO,
					formatBigDecimalToNcbsAmount(
							exchangeRate.multiply(subsGrossAmount))
							.concat(PAD_SPACE));
			// The rate is written in hundredths like an amount, 13 characters with a trailing
			// space; a rate of 15000 gives "1500000 " with five leading zeros.
			String foreignExchgRat= padLeft(13, PAD_ZERO,
					formatBigDecimalToNcbsAmount(exchangeRate)
							.concat(PAD_SPACE));
			// The reference is left-aligned and space-filled to 20 characters; a null reference
			// becomes 20 spaces.
			String reference= padRight(20, PAD_SPACE,
					subscriptionData.getReference());
			String detailDescription1= padRight(DTL_DESC1_LEN, PAD_SPACE,
					description.length() > DTL_DESC1_LEN ?
							description.substring(0, DTL_DESC1_LEN) :
								description);
			String detailDescription2= padRight(DTL_DESC2_LEN, PAD_SPACE,
					description.length() > DTL_DESC1_LEN ?
							description.substring(DTL_DESC1_LEN) :
								EMPTY_STRING);
			// Blank fixed fields: fee as fifteen zeros and a space, a one-space status, a
			// four-space reject code and thirty spaces for the SPACES field.
			String amountFee= padLeft(16, PAD_ZERO, PAD_SPACE);
			String status= padRight(1, PAD_SPACE, EMPTY_STRING);
			String rejectCode= padRight(4, PAD_SPACE, EMPTY_STRING);
			String spaces= padRight(30, PAD_SPACE, EMPTY_STRING);

			detail.put(NcbsSubscriptionFields.RECORD_TYPE.getValue(),
					detailRecordtype);
			detail.put(NcbsSubscriptionFields.TRANSACTION_CODE.getValue(),
					detailTransactionCode);
			detail.put(NcbsSubscriptionFields.APPLICATION_CODE.getValue(),
					headerApplicationCode);
			detail.put(NcbsSubscriptionFields.ACCOUNT.getValue(),
					detailAccount);
			detail.put(NcbsSubscriptionFields.TRANSACTION_AMOUNT.getValue(),
					detailTransactionAmountString);
			detail.put(NcbsSubscriptionFields.CURRENCY.getValue(),
					detailCurrency);
			detail.put(NcbsSubscriptionFields.L_C_E_OF_TRANSACTION.getValue(),
					detailLceOfTransaction);
			detail.put(NcbsSubscriptionFields.FOREIGNEXCHGRAT.getValue(),
					foreignExchgRat);
			detail.put(NcbsSubscriptionFields.COST_CENTER.getValue(),
					headerCostCenterString);
			detail.put(NcbsSubscriptionFields.REFERENCE.getValue(),
					reference);
			detail.put(NcbsSubscriptionFields.DESCRIPTION_1.getValue(),
					detailDescription1);
			detail.put(NcbsSubscriptionFields.DESCRIPTION_2.getValue(),
					detailDescription2);
			detail.put(NcbsSubscriptionFields.AMOUNT_FEE.getValue(),
					amountFee);
			detail.put(NcbsSubscriptionFields.STATUS.getValue(),
					status);
			detail.put(NcbsSubscriptionFields.REJECT_CODE.getValue(),
					rejectCode);
			detail.put(NcbsSubscriptionFields.SPACES.getValue(),
					spaces);
			details.add(detail);

			// footer
			// ====================
			Map<String, String> footer= spawnLinkedHashMap();

			String footerRecordType= NcbsSubscriptionRecordType.FOOTER.getStringValue();
			// The count includes header and footer, so one detail gives "0000000003".
			String totalRecord= padLeft(10, PAD_ZERO,
					String.valueOf(details.size() + 2));

			footer.put(NcbsSubscriptionFields.RECORD_TYPE.getValue(),
					footerRecordType);
			footer.put(NcbsSubscriptionFields.TOTAL_RECORD.getValue(),
					totalRecord);

			// Record
			// ====================
			NcbsRecord.spawn(ncbsFile, header, details, footer);
		}
	}

	public static void convertSubscriptionP2DataToNcbsRecords(NcbsFile ncbsFile,
			List<SubscriptionData> subscriptionDataList, Date businessDate) {
		// output per SubscriptionData:	1 x header (ESCROW debit)
		//								0..1 x detail (PRODUCT_POOL credit)
		//								0..1 x detail (BRANCH_GL fee credit)
		// a record is only spawned when at least one detail is generated

		Iterator<SubscriptionData> iterator= subscriptionDataList.iterator();
		while(iterator.hasNext()) {
			SubscriptionData data= iterator.next();

			// Null account numbers and references become empty text, which padding turns into all
			// zeros or all spaces; the description is read directly and must not be null.
			String subsReference= getValueOrDefault(data.getReference(), EMPTY_STRING);
			String description= data.getDescription();
			String escrowAccountNum= getValueOrDefault(data.getEscrowAccountNum(), EMPTY_STRING);
			String productSubsAccountNum= getValueOrDefault(data.getProductSubsAccountNum(), EMPTY_STRING);
			String branchGlAccountNum= getValueOrDefault(data.getBranchGlAccountNum(), EMPTY_STRING);

			BigDecimal netAmount= getValueOrDefault(data.getNetAmount(), BigDecimal.ZERO);
			// The fee credited to the branch GL is fee minus tax, so fee 5.00 and tax 0.50 give
			// 4.50; zero or negative results suppress the GL leg below.
			BigDecimal feeAmount= getValueOrDefault(data.getFeeAmount(), BigDecimal.ZERO)
					.subtract(getValueOrDefault(data.getTaxAmount(), BigDecimal.ZERO));
			BigDecimal exchangeRate= getValueOrDefault(data.getExchangeRate(), BigDecimal.ONE);
			String trxCurrencyNumericCode = getValueOrDefault(data.getCurrencyNumericCode(), DEFAULT_CCY_NUMERIC_CODE);

			// 'P' marks a leg that has already been posted
			boolean needGenerateProductPoolDetail = !Character.valueOf('P')
					.equals(data.getCasaCasaPoolProductStatus());
			// equals returns false for a null status, so null counts as not yet posted. The GL leg
			// also needs a positive net fee, while the pool leg has no amount check, so a zero net
			// amount still yields a pool detail.
			boolean needGenerateBranchGlDetail = !Character.valueOf('P')
					.equals(data.getCasaGlFeeStatus())
					&& BigDecimal.ZERO.compareTo(feeAmount) < 0;

			BigDecimal productPoolCrAmount= null;
			BigDecimal branchGlCrAmount= null;
			// A skipped leg contributes zero, so the escrow debit equals the sum of the generated
			// credits. Example: net 100.00 and net fee 4.50, neither posted, give 104.50; with the
			// pool leg posted only 4.50 is debited; with both posted all are zero and no record is
			// spawned.
			if(needGenerateProductPoolDetail && needGenerateBranchGlDetail) {
				productPoolCrAmount = netAmount;
				branchGlCrAmount = feeAmount;
			}
			else if(needGenerateProductPoolDetail) {
				productPoolCrAmount = netAmount;
				branchGlCrAmount = BigDecimal.ZERO;
			}
			else if(needGenerateBranchGlDetail) {
				productPoolCrAmount = BigDecimal.ZERO;
				branchGlCrAmount = feeAmount;
			} else {
				productPoolCrAmount = BigDecimal.ZERO;
				branchGlCrAmount = BigDecimal.ZERO;
			}

			BigDecimal escrowDrAmount = productPoolCrAmount.add(branchGlCrAmount);
			// Local equivalents are rounded half-even to two places before
			// formatBigDecimalToNcbsAmount multiplies by 100. Example: 104.50 at rate 1.005 is
			// 105.02250, rounded to 105.02 and written "10502".
			BigDecimal escrowDrAmountLocal= escrowDrAmount.multiply(exchangeRate)
					.setScale(2, RoundingMode.HALF_EVEN);
			BigDecimal productPoolCrAmountLocal= productPoolCrAmount.multiply(exchangeRate)
					.setScale(2, RoundingMode.HALF_EVEN);
			BigDecimal branchGlCrAmountLocal= branchGlCrAmount.multiply(exchangeRate)
					.setScale(2, RoundingMode.HALF_EVEN);

			// All three legs use the transaction currency code, which is "000" when none was
			// given.
			String escrowAccountNumericCurrencyCode = trxCurrencyNumericCode;
			String productPoolAccountNumericCurrencyCode = trxCurrencyNumericCode;
			String branchGlNumericCurrencyCode = trxCurrencyNumericCode;

			Map<String, String> header= spawnLinkedHashMap();

			String headerRecordType= NcbsSubscriptionRecordType.HEADER.getStringValue();
			String headerProfileName= padRight(8, PAD_SPACE,
					NcbsProfileName.IFSD2MC.getValue());
			String headerBusinessDateString= padRight(8, PAD_SPACE,
					formatDate("ddMMyyyy", businessDate));
			String headerInterfaceType= NcbsProfileName.IFSD2MC.getInterfaceType();
			String headerGlNumber= padLeft(12, PAD_ZERO, EMPTY_STRING);
			// Unlike the first pass, the header cost center is all zeros; the item's cost center
			// appears only on the GL detail.
			String headerCostCenterString= padLeft(5, PAD_ZERO, EMPTY_STRING);
			String headerApplicationCode= NcbsApplicationCode.CASA.getValue();
			// The header debits the escrow account for escrowDrAmount.
			String headerFromAccountNumber= padLeft(12, PAD_ZERO,
					escrowAccountNum);
			String headerFromAccountCurrency= padLeft(3, PAD_ZERO,
					escrowAccountNumericCurrencyCode);
			String headerTransactionAmountString= padLeft(16, PAD_ZERO,
					formatBigDecimalToNcbsAmount(escrowDrAmount)
							.concat(PAD_SPACE));
			// LCE == LOCAL CURRENCY EQUIVALENT
			String headerLceOfTransaction= padLeft(16, PAD_ZERO,
					formatBigDecimalToNcbsAmount(escrowDrAmountLocal)
							.concat(PAD_SPACE));
			String headerAmountFeeString= padLeft(16, PAD_ZERO, PAD_SPACE);
			String headerDescription1= padRight(HDR_DESC1_LEN, PAD_SPACE,
					description.length() > HDR_DESC1_LEN ?
							description.substring(0, HDR_DESC1_LEN) :
								description);
			String headerDescription2= padRight(HDR_DESC2_LEN, PAD_SPACE,
					description.length() > HDR_DESC1_LEN ?
							description.substring(HDR_DESC1_LEN) :
								EMPTY_STRING);
			String headerStatus= PAD_SPACE;
			String headerRejectCode= "    ";

			header.put(NcbsSubscriptionFields.RECORD_TYPE.getValue(),
					headerRecordType);
			header.put(NcbsSubscriptionFields.PROFILE_NAME.getValue(),
					headerProfileName);
			header.put(NcbsSubscriptionFields.BUSINESS_DATE.getValue(),
					headerBusinessDateString);
			header.put(NcbsSubscriptionFields.INTERFACE_TYPE.getValue(),
					headerInterfaceType);
			header.put(NcbsSubscriptionFields.GL_NUMBER.getValue(),
					headerGlNumber);
			header.put(NcbsSubscriptionFields.COST_CENTER.getValue(),
					headerCostCenterString);
			header.put(NcbsSubscriptionFields.APPLICATION_CODE.getValue(),
					headerApplicationCode);
			header.put(NcbsSubscriptionFields.FROM_ACCOUNT_NUMBER.getValue(),
					headerFromAccountNumber);
			header.put(NcbsSubscriptionFields.FROM_ACCOUNT_CURRENCY.getValue(),
					headerFromAccountCurrency);
			header.put(NcbsSubscriptionFields.TRANSACTION_AMOUNT.getValue(),
					headerTransactionAmountString);
			header.put(NcbsSubscriptionFields.L_C_E_OF_TRANSACTION.getValue(),
					headerLceOfTransaction);
			header.put(NcbsSubscriptionFields.AMOUNT_FEE.getValue(),
					headerAmountFeeString);
			header.put(NcbsSubscriptionFields.DESCRIPTION_1.getValue(),
					headerDescription1);
			header.put(NcbsSubscriptionFields.DESCRIPTION_2.getValue(),
					headerDescription2);
			header.put(NcbsSubscriptionFields.STATUS.getValue(),
					headerStatus);
			header.put(NcbsSubscriptionFields.REJECT_CODE.getValue(),
					headerRejectCode);

			// details
			// ====================
			List<Map<String, String>> details= spawnArrayListMap();

			// Fields shared by both detail rows are computed once; only account, amounts,
			// currency, rate, application code and cost center differ per leg.
			String detailRecordtype= NcbsSubscriptionRecordType.DETAIL.getValue();
			String detailTransactionCode= "0000";
			String detailCostCenterProductPoolString= padLeft(5, PAD_ZERO, EMPTY_STRING);
			String detailReference= padRight(20, PAD_SPACE, subsReference);
			String detailDescription1= padRight(DTL_DESC1_LEN, PAD_SPACE,
					description.length() > DTL_DESC1_LEN ?
							description.substring(0, DTL_DESC1_LEN) :
								description);
			String detailDescription2= padRight(DTL_DESC2_LEN, PAD_SPACE,
					description.length() > DTL_DESC1_LEN ?
							description.substring(DTL_DESC1_LEN) :
								EMPTY_STRING);
			String detailAmountFee= padLeft(16, PAD_ZERO, PAD_SPACE);
			String detailStatus= padRight(1, PAD_SPACE, EMPTY_STRING);
			String detailRejectCode= padRight(4, PAD_SPACE, EMPTY_STRING);
			String detailSpaces= padRight(30, PAD_SPACE, EMPTY_STRING);

			// Pool leg: credits the product subscription account with the net amount under the
			// CASA application code, with the item's exchange rate and a zero cost center.
			if(needGenerateProductPoolDetail) {
				Map<String, String> detail= spawnLinkedHashMap();
				String detailAccount= padLeft(12, PAD_ZERO, productSubsAccountNum);
				String detailTransactionAmountString= padLeft(16, PAD_ZERO,
						formatBigDecimalToNcbsAmount(productPoolCrAmount)
								.concat(PAD_SPACE));
				String detailCurrency= padLeft(3, PAD_ZERO,
						productPoolAccountNumericCurrencyCode);
				String detailLceOfTransaction= padLeft(16, PAD_ZERO,
						formatBigDecimalToNcbsAmount(productPoolCrAmountLocal)
								.concat(PAD_SPACE));
				String detailForeignExchgRat= padLeft(13, PAD_ZERO,
						formatBigDecimalToNcbsAmount(exchangeRate)
								.concat(PAD_SPACE));

				detail.put(NcbsSubscriptionFields.RECORD_TYPE.getValue(),
						detailRecordtype);
				detail.put(NcbsSubscriptionFields.TRANSACTION_CODE.getValue(),
						detailTransactionCode);
				detail.put(NcbsSubscriptionFields.APPLICATION_CODE.getValue(),
						NcbsApplicationCode.CASA.getValue());
				detail.put(NcbsSubscriptionFields.ACCOUNT.getValue(),
						detailAccount);
				detail.put(NcbsSubscriptionFields.TRANSACTION_AMOUNT.getValue(),
						detailTransactionAmountString);
				detail.put(NcbsSubscriptionFields.CURRENCY.getValue(),
						detailCurrency);
				detail.put(NcbsSubscriptionFields.L_C_E_OF_TRANSACTION.getValue(),
						detailLceOfTransaction);
				detail.put(NcbsSubscriptionFields.FOREIGNEXCHGRAT.getValue(),
						detailForeignExchgRat);
				detail.put(NcbsSubscriptionFields.COST_CENTER.getValue(),
						detailCostCenterProductPoolString);
				detail.put(NcbsSubscriptionFields.REFERENCE.getValue(),
						detailReference);
				detail.put(NcbsSubscriptionFields.DESCRIPTION_1.getValue(),
						detailDescription1);
				detail.put(NcbsSubscriptionFields.DESCRIPTION_2.getValue(),
						detailDescription2);
				detail.put(NcbsSubscriptionFields.AMOUNT_FEE.getValue(),
						detailAmountFee);
				detail.put(NcbsSubscriptionFields.STATUS.getValue(),
						detailStatus);
				detail.put(NcbsSubscriptionFields.REJECT_CODE.getValue(),
						detailRejectCode);
				detail.put(NcbsSubscriptionFields.SPACES.getValue(),
						detailSpaces);
				details.add(detail);
			}

			// GL leg: credits the branch GL account with the net fee under the GL application code
			// and the item's cost center.
			if(needGenerateBranchGlDetail) {
				Map<String, String> detail= spawnLinkedHashMap();
				String detailAccount= padLeft(12, PAD_ZERO, branchGlAccountNum);
				// multiply(ONE) keeps the value and setScale(2) rounds it half-even before scaling
				// to hundredths, so 4.505 becomes 4.50 and is written "450 ".
				String detailTransactionAmountString= padLeft(16, PAD_ZERO,
						formatBigDecimalToNcbsAmount(
								branchGlCrAmount.multiply(BigDecimal.ONE).setScale(2, RoundingMode.HALF_EVEN))
								.concat(PAD_SPACE));
				String detailCurrency= padLeft(3, PAD_ZERO,
						branchGlNumericCurrencyCode);
				// The LCE uses branchGlCrAmountLocal, computed with the item's exchange rate,
				// while the rate field below is one written as "100 ", zero-filled to
				// "000000000100 ".
				String detailLceOfTransaction= padLeft(16, PAD_ZERO,
						formatBigDecimalToNcbsAmount(branchGlCrAmountLocal)
								.concat(PAD_SPACE));
				String detailForeignExchgRat= padLeft(13, PAD_ZERO,
						formatBigDecimalToNcbsAmount(BigDecimal.ONE)
								.concat(PAD_SPACE));
				String detailCostCenterBranchGlString= padLeft(5, PAD_ZERO, data.getCostCenter());

				detail.put(NcbsSubscriptionFields.RECORD_TYPE.getValue(),
						detailRecordtype);
				detail.put(NcbsSubscriptionFields.TRANSACTION_CODE.getValue(),
						detailTransactionCode);
				detail.put(NcbsSubscriptionFields.APPLICATION_CODE.getValue(),
						NcbsApplicationCode.GL.getValue());
				detail.put(NcbsSubscriptionFields.ACCOUNT.getValue(),
						detailAccount);
				detail.put(NcbsSubscriptionFields.TRANSACTION_AMOUNT.getValue(),
						detailTransactionAmountString);
				detail.put(NcbsSubscriptionFields.CURRENCY.getValue(),
						detailCurrency);
				detail.put(NcbsSubscriptionFields.L_C_E_OF_TRANSACTION.getValue(),
						detailLceOfTransaction);
				detail.put(NcbsSubscriptionFields.FOREIGNEXCHGRAT.getValue(),
						detailForeignExchgRat);
				detail.put(NcbsSubscriptionFields.COST_CENTER.getValue(),
						detailCostCenterBranchGlString);
				detail.put(NcbsSubscriptionFields.REFERENCE.getValue(),
						detailReference);
				detail.put(NcbsSubscriptionFields.DESCRIPTION_1.getValue(),
						detailDescription1);
				detail.put(NcbsSubscriptionFields.DESCRIPTION_2.getValue(),
						detailDescription2);
				detail.put(NcbsSubscriptionFields.AMOUNT_FEE.getValue(),
						detailAmountFee);
				detail.put(NcbsSubscriptionFields.STATUS.getValue(),
						detailStatus);
				detail.put(NcbsSubscriptionFields.REJECT_CODE.getValue(),
						detailRejectCode);
				detail.put(NcbsSubscriptionFields.SPACES.getValue(),
						detailSpaces);
				details.add(detail);
			}

			Map<String, String> footer= spawnLinkedHashMap();

			String footerRecordType= NcbsSubscriptionRecordType.FOOTER.getStringValue();
			// Header and footer plus one or two details give "0000000003" or "0000000004".
			String totalRecord= padLeft(10, PAD_ZERO,
					String.valueOf(details.size() + 2));

			footer.put(NcbsSubscriptionFields.RECORD_TYPE.getValue(),
					footerRecordType);
			footer.put(NcbsSubscriptionFields.TOTAL_RECORD.getValue(),
					totalRecord);

			// The header and footer are built even when both legs were already posted, but with no
			// details nothing is added to the file.
			if(!details.isEmpty()) {
				NcbsRecord.spawn(ncbsFile, header, details, footer);
			}
		}
	}

	/**
	 * Compose a text line from the values of {@code dataMap}, in key order, joined by {@code delimiter}
	 * @param dataMap
	 * @param delimiter
	 * @return
	 */
	public static String composeTextLine(Map<String, String> dataMap, String delimiter) {
		// Values are appended in iteration order with the delimiter only between them, so {a=1,
		// b=2} with "|" gives "1|2" and an empty map gives ""; a null value is appended as the
		// text null. With an empty delimiter, padded values simply run together.
		StringBuilder sb= spawnStringBuilder(EMPTY_STRING);
		Iterator<String> dataMapKeysIterator= dataMap.keySet().iterator();
		while(dataMapKeysIterator.hasNext()) {
			String key= dataMapKeysIterator.next();
			sb.append(dataMap.get(key));
			if(dataMapKeysIterator.hasNext()) {
				sb.append(delimiter);
			}
		}

		return sb.toString();
	}

	public static void convertRedemptionDataToNcbsRecord(NcbsFile ncbsFile,
			List<RedemptionData> redemptionDataList) {

		// Each RedemptionData becomes one record of header, single detail and footer; profile
		// name, interface type, application codes, business date and GL number come from the data
		// item rather than from constants.
		Iterator<RedemptionData> iterator = redemptionDataList.iterator();

		while(iterator.hasNext()){
			RedemptionData data = iterator.next();

			// The remark is split into two description fields as in the subscription converters;
			// its length is read, so it must not be null.
			String description = data.getRemarkForDescription();

			// header
			// ====================
			Map<String, String> header= spawnLinkedHashMap();

			String headerRecordType = IcbsType.HEADER.getCode();
			String profileName = padRight(8, PAD_SPACE, data.getProfileName());
			String businessDate = formatDate("ddMMyyyy", data.getBusinessDate());
			String interfaceType = data.getInterfaceType();
			String glNumber = padLeft(12, PAD_ZERO, data.getGlNumber());
			// The header cost center is always "00000".
			String costCenter = padLeft(5, PAD_ZERO, "0");
			String applicationCodeHeader = data.getApplicationCode();
			String fromAccountNumber = padLeft(12, PAD_ZERO, data.getAccountNoFrom());
			String fromAccountCurrency = padLeft(3, PAD_ZERO, data.getCurrencyNumericCode());
			// The amount is the value's text with dots removed, with no scaling or rounding, so
			// the printed decimal places decide the scale: text 12.50 gives "1250" but text 12.5
			// gives "125".
			String amountString = String.valueOf(data.getAmount()).replace(".", EMPTY_STRING);
			// Amount and LCE are identical, fifteen zero-filled digits plus a space with no
			// exchange rate applied; more than fifteen digits keeps only the rightmost fifteen.
			String transactionAmount = padLeft(15, PAD_ZERO, amountString) + PAD_SPACE;
			String lceOfTransaction = padLeft(15, PAD_ZERO, amountString) + PAD_SPACE;
			// The fee field is fifteen zeros and a space.
			String amountFee = padLeft(15, PAD_ZERO, PAD_ZERO) + PAD_SPACE;
			String headerDescription1 = padRight(HDR_DESC1_LEN, PAD_SPACE,
					description.length() > HDR_DESC1_LEN ?
							description.substring(0, HDR_DESC1_LEN) :
							description);
			String headerDescription2 = padRight(HDR_DESC2_LEN, PAD_SPACE,
					description.length() > HDR_DESC1_LEN ?
							description.substring(HDR_DESC1_LEN) :
							"");
			String status = PAD_SPACE;
			// A null input to padRight gives four spaces here, and thirty for the detail's SPACES
			// field.
			String rejectCode = padRight(4, PAD_SPACE, null);

			header.put(NcbsRedemptionFields.RECORD_TYPE.getValue(), headerRecordType);
			header.put(NcbsRedemptionFields.PROFILE_NAME.getValue(), profileName);
			header.put(NcbsRedemptionFields.BUSINESS_DATE.getValue(), businessDate);
			header.put(NcbsRedemptionFields.INTERFACE_TYPE.getValue(), interfaceType);
			header.put(NcbsRedemptionFields.GL_NUMBER.getValue(), glNumber);
			header.put(NcbsRedemptionFields.COST_CENTER.getValue(), costCenter);
			header.put(NcbsRedemptionFields.APPLICATION_CODE.getValue(), applicationCodeHeader);
			header.put(NcbsRedemptionFields.FROM_ACCOUNT_NUMBER.getValue(), fromAccountNumber);
			header.put(NcbsRedemptionFields.FROM_ACCOUNT_CURRENCY.getValue(), fromAccountCurrency);
			header.put(NcbsRedemptionFields.TRANSACTION_AMOUNT.getValue(), transactionAmount);
			header.put(NcbsRedemptionFields.LCE_OF_TRANSACTION.getValue(), lceOfTransaction);
			header.put(NcbsRedemptionFields.AMOUNT_FEE.getValue(), amountFee);
			header.put(NcbsRedemptionFields.DESCRIPTION_1.getValue(), headerDescription1);
			header.put(NcbsRedemptionFields.DESCRIPTION_2.getValue(), headerDescription2);
			header.put(NcbsRedemptionFields.STATUS.getValue(), status);
			header.put(NcbsRedemptionFields.REJECT_CODE.getValue(), rejectCode);

			// details
			// ====================
			List<Map<String, String>> details= spawnArrayListMap();
			Map<String, String> detail= spawnLinkedHashMap();

			String detailRecordType = IcbsType.DETAIL.getCode();
			String transactionCode = "0000";
			// The detail has its own application code and credits the accountNoTo account, reusing
			// the header's currency, amount, LCE, fee, status and reject code.
			String applicationCodeDetail = data.getApplicationCodeDetail();
			String accountNumberTo = padLeft(12, PAD_ZERO, data.getAccountNoTo());
			// The exchange rate field is thirteen zeros, since no rate is applied in this layout.
			String foreignExchangeRate = padLeft(13, PAD_ZERO, PAD_ZERO);
			String costCenterDetail = padLeft(5, PAD_ZERO, data.getCostCenter());
			// The reference is zero-filled on the left to 20 characters, unlike the subscription
			// layouts, which space-fill on the right.
			String reference = padLeft(20, PAD_ZERO, data.getReference());
			String spaces = padRight(30, PAD_SPACE, null);
			String detailDescription1 = padRight(DTL_DESC1_LEN, PAD_SPACE,
					description.length() > DTL_DESC1_LEN ?
							description.substring(0, DTL_DESC1_LEN) :
							description);
			String detailDescription2 = padRight(DTL_DESC2_LEN, PAD_SPACE,
					description.length() > DTL_DESC1_LEN ?
							description.substring(DTL_DESC1_LEN) :
							"");

			detail.put(NcbsRedemptionFields.RECORD_TYPE.getValue(), detailRecordType);
			detail.put(NcbsRedemptionFields.TRANSACTION_CODE.getValue(), transactionCode);
			detail.put(NcbsRedemptionFields.APPLICATION_CODE.getValue(), applicationCodeDetail);
			detail.put(NcbsRedemptionFields.ACCOUNT.getValue(), accountNumberTo);
			detail.put(NcbsRedemptionFields.TRANSACTION_AMOUNT.getValue(), transactionAmount);
			detail.put(NcbsRedemptionFields.CURRENCY.getValue(), fromAccountCurrency);
			detail.put(NcbsRedemptionFields.LCE_OF_TRANSACTION.getValue(), lceOfTransaction);
			detail.put(NcbsRedemptionFields.FOREIGNEXCHGRAT.getValue(), foreignExchangeRate);
			detail.put(NcbsRedemptionFields.COST_CENTER.getValue(), costCenterDetail);
			detail.put(NcbsRedemptionFields.REFERENCE.getValue(), reference);
			detail.put(NcbsRedemptionFields.DESCRIPTION_1.getValue(), detailDescription1);
			detail.put(NcbsRedemptionFields.DESCRIPTION_2.getValue(), detailDescription2);
			detail.put(NcbsRedemptionFields.AMOUNT_FEE.getValue(), amountFee);
			detail.put(NcbsRedemptionFields.STATUS.getValue(), status);
			detail.put(NcbsRedemptionFields.REJECT_CODE.getValue(), rejectCode);
			detail.put(NcbsRedemptionFields.SPACES.getValue(), spaces);

			details.add(detail);

			// footer
			// ====================
			Map<String, String> footer= spawnLinkedHashMap();

			String footerRecordType= IcbsType.TRAILER.getCode();
			// Always "0000000003": one header, one detail and one footer.
			String totalRecord= padLeft(10, PAD_ZERO,
					String.valueOf(details.size() + 2));

			footer.put(NcbsRedemptionFields.RECORD_TYPE.getValue(),
					footerRecordType);
			footer.put(NcbsRedemptionFields.TOTAL_RECORD.getValue(),
					totalRecord);

			// Spawned for every item, unlike the second subscription pass, which skips items
			// without details.
			NcbsRecord.spawn(ncbsFile, header, details, footer);

		}

	}

}
