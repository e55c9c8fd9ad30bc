/*
 * Builds, writes, reads and stores fixed-width ICBS transfer files. generateIcbs stamps each
 * transaction with the file name and with an exchange rate looked up by its ICBS currency code.
 * writeFile then lays the resulting IcbsFile out as one header line, one line per transaction and
 * a trailer, and stores the file through the DAO before the trailer is written. readFile splits an
 * uploaded file into header, detail and trailer maps by fixed column offsets, and readIcbsFile
 * turns those maps back into an IcbsFile. Public methods call init first, which fills the shared
 * collaborator fields from the application context.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.AccountDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ExchangeRateDAO;
import draritor.avantrade.foundation.model.dao.LookupDAO;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.IcbsCode;
import draritor.avantrade.ut.model.constant.IcbsStatus;
import draritor.avantrade.ut.model.constant.IcbsType;
import draritor.avantrade.ut.model.constant.TransactionTypeGroup;
import draritor.avantrade.ut.model.dao.IcbsDAO;
import draritor.avantrade.ut.model.domain.IcbsFile;
import draritor.avantrade.ut.model.domain.TransactionIcbs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.media.Media;

/**
 * Collaborators are not injected; they are fetched by init, so any method that touches a DAO or
 * lookup engine must call init before using them.
 */
public class ICBSEngine extends CommonEngine {
	
	private static final String MODULE_NAME = "ICBS";
	private static final Logger logger = LogManager.getLogger(ICBSEngine.class);
	private static final String ICBS_DIR = "uploadfile.folder.icbs";
	/**
	 * Minimum line lengths that readFile checks before it parses a header, detail or trailer
	 * record; they are not final.
	 */
	private static int ICBS_HEADER_LENGTH = 24;
	private static int ICBS_DETAIL_LENGTH = 200;
	private static int ICBS_TRAILER_LENGTH = 3;
	
	public static String REMARK_BATCH_ORDER_FEE = "Pelimpahan Fee Inv. Gallery";
	public static String REMARK_BATCH_ORDER_MI = "Pelimpahan Dana Inv. Gallery";
	
	ReferenceLookupEngine referenceLookupEngine;	
	AccountDAO accountDAO;	
	UTReferenceLookupEngine utReferenceLookupEngine;
	ExchangeRateDAO exchangeRateDAO;
	ReferenceLookupDAO referenceLookupDAO;
	LookupDAO lookupDAO;
	IcbsDAO icbsDao;
	
	/**
	 * Only referenceLookupEngine is tested, so all seven beans are fetched together on the first
	 * call and reused after that.
	 */
	private void init() {
		if (referenceLookupEngine == null) {
			referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			accountDAO = (AccountDAO) ContextHelper.getApplicationContext()
					.getBean("AccountDAO");
			utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("UTReferenceLookupEngine");
			exchangeRateDAO = (ExchangeRateDAO) ContextHelper
					.getApplicationContext().getBean("ExchangeRateDAO");
			referenceLookupDAO = (ReferenceLookupDAO) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupDAO");
			lookupDAO = (LookupDAO) ContextHelper.getApplicationContext()
					.getBean("LookupDAO");
			icbsDao = (IcbsDAO) ContextHelper.getApplicationContext()
					.getBean("IcbsDAO");
		}
	}
	
	/**
	 * Updates the caller's TransactionIcbs objects in place instead of copying them, and the
	 * returned file's list holds those same instances in input order. Any exception during the
	 * rate lookup is wrapped as an ERROR_MANAGER DraritorException, which ends the whole
	 * generation.
	 */
	public IcbsFile generateIcbs(String fileName,
			List<TransactionIcbs> transaction) throws DraritorException {
		init();
		IcbsFile icbsFile = new IcbsFile();
		List<TransactionIcbs> transactionIcbs = new ArrayList<TransactionIcbs>();
		
		Date thisDate = new Date();

		// Starts at 2 so the counter covers the header and trailer lines as well as the details.
		// For example, 3 transactions give "5". A transaction whose exchange rate lookup fails or
		// finds no rate stops the generation, so no file leaves it out.
		int trxCounter = 2;
		int currencyCode = 0;

		for (TransactionIcbs trans : transaction) {
			try {

				trans.setIcbsFileName(fileName);
				trans.setExchangeRate(getExchangeRate(trans
						.getIcbsCurrencyCode()));
				transactionIcbs.add(trans);
				trxCounter++;

			} catch (Exception e) {
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
			}
		}

		icbsFile.setTransactionIcbs(transactionIcbs);
		// Stored as text because writeFile copies it verbatim into the header line.
		icbsFile.setCounter(Integer.toString(trxCounter));
		icbsFile.setFileDate(thisDate);
		icbsFile.setFileName(fileName);

		return icbsFile;
	}

	/**
	 * Returns the bank CIF of the customer with the given id, found through the reference lookup
	 * engine.
	 */
	private String getUserCIF(UUID customerId) throws DraritorException {
		Customer customer = referenceLookupEngine.getCustomerById(customerId);
		return customer.getCifBank();
	}

	/**
	 * There is no fallback rate: if the DAO returns null, getValue throws NullPointerException,
	 * which generateIcbs wraps.
	 */
	private BigDecimal getExchangeRate(String icbsCurrencyCode)
			throws DraritorException {
		ExchangeRate exchangeRate = exchangeRateDAO
				.getExchangeRate(icbsCurrencyCode);
		return exchangeRate.getValue();
	}

	/**
	 * Compares lookupCode with each IcbsCode value in turn and returns the code of the first
	 * match. Null or unmatched input yields "00". writeFile later pads or cuts the application
	 * code to 2 characters.
	 */
	public String getApplicationCode(String lookupCode)
			throws DataAccessException {
		init();
		String string = "00";
		if (lookupCode != null) {
			if (lookupCode.equals(IcbsCode.SAVINGS.getValue())) {

				string = IcbsCode.SAVINGS.getCode();

			} else if (lookupCode.equals(IcbsCode.CURRENT.getValue())) {

				string = IcbsCode.CURRENT.getCode();

			} else if (lookupCode.equals(IcbsCode.TIME.getValue())) {

				string = IcbsCode.TIME.getCode();

			} else if (lookupCode.equals(IcbsCode.GENERAL_LEDGER.getValue())) {

				string = IcbsCode.GENERAL_LEDGER.getCode();
			}
		}
		return string;
	}

	/**
	 * Subscriptions map to the debit code and redemptions to the credit code; any other group
	 * gives a single space. Unlike generateRemarks, a null group is not checked here and throws
	 * NullPointerException on equals.
	 */
	public String getTransactionType(Short trxTypeGroup) {
		init();
		String trx = " ";

		if (trxTypeGroup.equals(TransactionTypeGroup.SUBSCRIPTION.getCode())) {
			trx = IcbsCode.DEBIT.getCode();

		} else if (trxTypeGroup
				.equals(TransactionTypeGroup.REDEMPTION.getCode())) {
			trx = IcbsCode.KREDIT.getCode();
		}
		return trx;
	}

	/**
	 * The texts keep a trailing space; writeFile pads or cuts remarks to 60 characters.
	 */
	public String generateRemarks(Short trxTypeGroup) {
		init();
		String remarks = "Unknown Trans";
		if (trxTypeGroup != null) {

			if (trxTypeGroup.equals(TransactionTypeGroup.SUBSCRIPTION.getCode())) {
				
				remarks = "Subcription Trans INV.Gallery ";
			} else if (trxTypeGroup.equals(TransactionTypeGroup.REDEMPTION
					.getCode())) {
				
				remarks = "Redemption Trans INV.Gallery ";
			}
		}
		return remarks;
	}

	/**
	 * Returns null when icbsFile is null. Otherwise it returns the written file, or throws a
	 * DraritorException carrying FILE_IO_ERROR with the folder path. The output uses the platform
	 * default charset.
	 */
	@SuppressWarnings({ "resource" })
	public File writeFile(String fileName, IcbsFile icbsFile)
			throws DraritorException {

		init();

		logger.debug("start writeFileGenerate");
		BufferedWriter writer;
		File dir = null;
		
		String costCenter;
		int trxCount;
		DateFormat dateFormat;

		if (icbsFile != null) {
			// The folder comes from the resource key and is created if it is missing, so the first
			// write on a new machine still succeeds.
			dir = new File(ContextHelper.getWorkingDirectory(
					ResourceHelper.getFoundationResource(ICBS_DIR)).getPath());
			dir.mkdirs();
			String fileLocation = dir.getPath();
			writer = null;
			String fileExtension = IcbsCode.FILE_SEND.getCode();
			dateFormat = new SimpleDateFormat("ddMMyyyy");
			File file;

			try {
				// The file goes into the ICBS folder. The extension comes from FILE_SEND.
				file = new File(fileLocation, fileName + fileExtension);
				writer = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(file)));

				// Header
				writer.write(IcbsType.HEADER.getCode());
				// pad the file name so it can be cut to 8 characters
				while (fileName.length() <= 8) {
					// For example, "ABC" grows to nine characters and is then cut to "ABC     ".
					// The file on disk was already named from the unpadded value.
					fileName = fileName + " ";
				}
				writer.write(fileName.substring(0, 8));
				Date icbsDate = icbsFile.getFileDate();
				writer.write(dateFormat.format(icbsDate));
				// This default is also reused by the detail loop: a detail with no cost center of
				// its own gets the last value written, either the header's or an earlier detail's.
				costCenter = "     "; // 5 space
				if (icbsFile.getCostCenter() != null) {
					costCenter = icbsFile.getCostCenter();
				}
				writer.write(costCenter);
				writer.write(fileName.substring(0, 8));
				writer.write(icbsFile.getCounter());
				writer.newLine();

				// Detail
				List<TransactionIcbs> transactionIcbs = icbsFile
						.getTransactionIcbs();
				// Starts at 2 like the counter in generateIcbs, so for an unchanged list the
				// trailer count equals the header counter; for example, 3 details give "5".
				trxCount = 2;
				dateFormat = new SimpleDateFormat("ddMMyy");
				for (TransactionIcbs transIcbs : transactionIcbs) {
					writer.write(IcbsType.DETAIL.getCode());
					// Every text field goes through getStringLine, which pads short values and
					// truncates long ones, so each column keeps its fixed width.
					writer.write(getStringLine(15, transIcbs.getAccountNo()));
					// Amounts use two implied decimals in 16 digits, so 12.5 is written as
					// "0000000000001250".
					writer.write(getStringDecimal(16,
							transIcbs.getTransactionAmount()));
					writer.write(getStringLine(3, transIcbs.getCurrencyCode()));
					writer.write(getStringLine(3, transIcbs.getBranchCode()));

					if (transIcbs.getCostCenter() != null) {
						costCenter = transIcbs.getCostCenter();
					}
					writer.write(getStringLine(5, costCenter));

					writer.write(getEmptyString(4));// note code

					writer.write(getEmptyString(4));// transaction code

					writer.write(getStringLine(2,
							transIcbs.getApplicationCode()));
					writer.write(getStringLine(1, transIcbs.getTransactionType()));
					writer.write(getStringLine(20, transIcbs.getReference()));
					writer.write(getEmptyString(1));// tx status, empty
					writer.write(getEmptyString(2));// reject code, empty
					// Both dates use the six-character ddMMyy pattern set just before the loop,
					// not the header's ddMMyyyy.
					writer.write(getStringLine(6,
							dateFormat.format(transIcbs.getTransactionDate())));

					writer.write(getEmptyString(16));// minimum amount, empty
					writer.write(getEmptyString(8));// cheque no, empty
					writer.write(getStringLine(6,
							dateFormat.format(transIcbs.getPostingDate())));
					writer.write(getStringLine(8, transIcbs.getUserId()));
					writer.write(getEmptyString(8));// supervisor id, empty
					writer.write(getStringLine(60, transIcbs.getRemarks()));
					writer.write(getStringLine(30, transIcbs.getCustomerName()));
					// Eight digits with two implied decimals; for example, a rate of 15000 becomes
					// "1500000" and then "01500000". A value with more digits than the width is
					// not cut.
					writer.write(getStringDecimal(8,
							transIcbs.getExchangeRate()));
					writer.write(getEmptyString(16));// amount currency, empty
					writer.write(getStringLine(3, transIcbs
							.getIcbsCurrencyCode()));
					writer.newLine();
					trxCount++;
				}
				// The returned ReturnCode is not checked, and insertIcbs never throws, so the
				// trailer is written whether or not the database insert succeeded.
				insertIcbs(icbsFile);
				// Trailer
				writer.write(IcbsType.TRAILER.getCode());
				// No newline follows the trailer, so the file ends on the trailer line.
				writer.write(Integer.toString(trxCount));
				// Reassigning dir makes the method return the written file rather than its folder.
				dir = file;
			} catch (FileNotFoundException fnfe) {
				throw new DraritorException(ReturnCode.mapReturnCodeMessage(
						ReturnCode.FILE_IO_ERROR,
						new Object[] { fileLocation }).getCode());
			} catch (IOException ioe) {
				throw new DraritorException(ReturnCode.mapReturnCodeMessage(
						ReturnCode.FILE_IO_ERROR,
						new Object[] { fileLocation }).getCode());
			} finally {
				// Closing flushes the buffered output to disk; if close fails, its exception
				// replaces any exception thrown in the try block.
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						throw new DraritorException(
								ReturnCode.FILE_WRITER_CLOSE_ERROR.getCode());
					}
				}
			}
		}
		return dir;
	}

	@SuppressWarnings("resource")
	public Map<String, Object> readFile(Media media) {
		init();
		Map<String, String> header = null;
		List<Map<String, String>> detail = new ArrayList<Map<String, String>>();
		Map<String, String> trailer = null;
		try {
			BufferedReader in = null;
			if (media.isBinary() && media.inMemory()) {
				in = new BufferedReader(new InputStreamReader(
						new ByteArrayInputStream(media.getByteData())));
			} else if (!media.isBinary() && !media.inMemory()) {
				in = new BufferedReader(media.getReaderData());
			} else if (!media.isBinary() && media.inMemory()) {
				in = new BufferedReader(new StringReader(media.getStringData()));
			} else if (media.isBinary() && !media.inMemory()) {
				in = new BufferedReader(new InputStreamReader(
						media.getStreamData()));
			}
			Scanner input = new Scanner(in);
			while (input.hasNextLine()) {
				String rec = input.nextLine();
				// Empty lines and lines shorter than the trailer minimum are skipped. A line is
				// classed by its record-type prefix and must also reach that type's minimum
				// length. A later header or trailer overwrites an earlier one.
				if (!rec.isEmpty()) {
					if (rec.length() >= ICBS_TRAILER_LENGTH) {
						if (rec.startsWith(IcbsType.HEADER.getCode())
								&& rec.length() >= ICBS_HEADER_LENGTH) {
							header = processHeader(rec);
						} else if (rec.startsWith(IcbsType.DETAIL.getCode())
								&& rec.length() >= ICBS_DETAIL_LENGTH) {
							detail.add(processDetail(rec));
						} else if (rec.startsWith(IcbsType.TRAILER.getCode())
								&& rec.length() >= ICBS_TRAILER_LENGTH) {
							trailer = processTrailer(rec);
						}
					}
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);

		}
		Map<String, Object> data = new HashMap<String, Object>();
		// detail is never null, so the outcome depends on header and trailer alone; a file with no
		// detail lines still returns a map with an empty list.
		if (header != null && detail != null && trailer != null) {
			data.put("Header", header);
			data.put("Detail", detail);
			data.put("Trailer", trailer);
			return data;
		}
		return null;
	}

	/**
	 * Cuts the line at fixed offsets that match the column widths writeFile uses, with the ICBS
	 * currency code taking everything from offset 244 onward. A line that passes readFile's
	 * 200-character check but is shorter than 244 makes a substring throw, and null is returned
	 * and still added to the detail list.
	 */
	private Map<String, String> processDetail(String detail) {
		Map<String, String> result = new HashMap<String, String>();
		try {
			result.put("RecordType", detail.substring(0, 2));
			result.put("AccountNo", detail.substring(2, 17));
			result.put("TransactionAmount", detail.substring(17, 33));
			result.put("CurrencyCode", detail.substring(33, 36));
			result.put("BranchCode", detail.substring(36, 39));
			result.put("CostCenter", detail.substring(39, 44));
			result.put("NoteCode", detail.substring(44, 48));
			result.put("TransactionCode", detail.substring(48, 52));
			result.put("ApplicationCode", detail.substring(52, 54));
			result.put("TransactionType", detail.substring(54, 55));
			result.put("Reference", detail.substring(55, 75));
			result.put("TransactionStatus", detail.substring(75, 76));
			result.put("RejectCode", detail.substring(76, 78));
			result.put("TransactionDate", detail.substring(78, 84));
			result.put("MinimumAmount", detail.substring(84, 100));
			result.put("ChequeNo", detail.substring(100, 108));
			result.put("PostingDate", detail.substring(108, 114));
			result.put("UserID", detail.substring(114, 122));
			result.put("SupervisorID", detail.substring(122, 130));
			result.put("Remarks", detail.substring(130, 190));
			result.put("CustomerName", detail.substring(190, 220));
			result.put("ExchangeRate", detail.substring(220, 228));
			result.put("AmountCurrency", detail.substring(228, 244));
			result.put("IcbsCurrencyCode", detail.substring(244));

			return result;
		} catch (Exception er) {
			return null;
		}
	}

	/**
	 * Everything after the two-character record type is taken as the line count, with no parsing
	 * or trimming.
	 */
	private Map<String, String> processTrailer(String trailer) {
		Map<String, String> result = new HashMap<String, String>();
		try {
			result.put("RecordType", trailer.substring(0, 2));
			result.put("TransactionLine", trailer.substring(2));

			return result;
		} catch (Exception er) {
			return null;
		}
	}

	/**
	 * Header columns are the file name (8 characters), the business date (8), the cost center (5)
	 * and then the counter to the end of the line.
	 */
	private Map<String, String> processHeader(String header) {
		Map<String, String> result = new HashMap<String, String>();
		try {
			result.put("RecordType", header.substring(0, 2));
			result.put("FileName", header.substring(2, 10));
			result.put("BusinessDate", header.substring(10, 18));
			result.put("CostCenter", header.substring(18, 23));
			result.put("FileCounter", header.substring(23));
			return result;
		} catch (Exception er) {
			return null;
		}
	}

	/**
	 * A positive DAO result counts as success. Any exception is logged and DATA_FAILED_INSERT is
	 * returned instead, so callers only learn of a failure from the return value.
	 */
	public ReturnCode insertIcbs(IcbsFile icbsFile) {
		init();
		ReturnCode returnCode = ReturnCode.DATA_FAILED_INSERT;
		try {
			long result = icbsDao.insertIcbsFile(icbsFile);
			if (result > 0) {
				returnCode = ReturnCode.DATA_SUCCESSFULLY_INSERT;
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return returnCode;
	}

	/**
	 * Zero-pads to the given width; for example, (5, 42) gives "00042". Longer numbers are not
	 * cut.
	 */
	protected String getStringNumber(int decimalLength, int input) {
		return String.format("%0" + decimalLength + "d", input);
	}

	/**
	 * Appends stringLength spaces and then cuts to that width; for example, (5, "AB") gives "AB
	 * " and (2, "ABCD") gives "AB". A null input becomes the text "null" followed by padding.
	 */
	protected String getStringLine(int stringLength, String input) {
		for (int i = 0; i < stringLength; i++) {
			input += " ";
		}
		return input.substring(0, stringLength);
	}

	protected String getStringDecimal(int decimalLength, BigDecimal decimal) {
		// Assumes two implied decimals. For example, 12.5 becomes "12.50", then 1250, then
		// "0000000000001250" at width 16. The value must fit in a long after the point is dropped.
		String input = new DecimalFormat("#.00").format(decimal);
		return String.format("%0" + decimalLength + "d",
				Long.parseLong(input.replace(".", "")));
	}

	protected String getEmptyString(int stringLength) {
		StringBuffer outputBuffer = new StringBuffer(stringLength);
		for (int i = 0; i < stringLength; i++) {
			outputBuffer.append(" ");
		}
		return outputBuffer.toString();
	}

	/**
	 * Keeps only the last length characters; for example, (3, "12345") gives "345". Shorter input
	 * comes back unchanged and unpadded.
	 */
	protected String getTrailingString(int length, String input) {
		if (input.length() > length) {
			return input.substring(input.length() - length);
		}
		return input;
	}

	/**
	 * Values are copied as parsed, without trimming, so padded text fields keep their spaces.
	 * Amounts such as "0000000000001250" become 1250, because the two implied decimals are not
	 * restored. A null detail entry reaches the check helpers, which catch the failure, and
	 * becomes a transaction with null and zero fields. An exception outside those helpers is
	 * printed and that entry is skipped. Each built transaction is marked FILE_ACCEPTED.
	 */
	@SuppressWarnings("unused")
	public IcbsFile readIcbsFile(Map<String, String> header,
			List<Map<String, String>> detail, Map<String, String> trailer) {
		init();
		IcbsFile icbsFile = new IcbsFile();
		String fileName = header.get("FileName");
		List<TransactionIcbs> transactionIcbs = new ArrayList<TransactionIcbs>();
		for (Map<String, String> transDetail : detail) {
			try {
				TransactionIcbs transIcbs = new TransactionIcbs();
				transIcbs.setAccountNo(checkString(transDetail, "AccountNo"));
				transIcbs.setTransactionAmount(checkDecimal(transDetail,
						"TransactionAmount"));
				transIcbs.setCurrencyCode(checkString(transDetail,
						"CurrencyCode"));
				transIcbs.setBranchCode(checkString(transDetail, "BranchCode"));
				transIcbs.setCostCenter(checkString(transDetail, "CostCenter"));
				transIcbs.setNoteCode(checkString(transDetail, "NoteCode"));
				transIcbs.setTransactionCode(checkString(transDetail,
						"TransactionCode"));
				transIcbs.setMinimumAmount(checkDecimal(transDetail,
						"MinimumAmount"));
				transIcbs.setChequeNo(checkString(transDetail, "ChequeNo"));
				transIcbs.setPostingDate(checkDate(transDetail, "PostingDate",
						"ddMMyy"));
				transIcbs.setUserId(checkString(transDetail, "UserID"));
				transIcbs.setSupervisorId(checkString(transDetail,
						"SupervisorID"));
				transIcbs.setRemarks(checkString(transDetail, "Remarks"));
				transIcbs.setCustomerName(checkString(transDetail,
						"CustomerName"));
				transIcbs
						.setExchangeRate(checkDecimal(transDetail, "ExchangeRate"));
				transIcbs.setAmountCurrency(checkDecimal(transDetail,
						"AmountCurrency"));
				transIcbs.setIcbsCurrencyCode(checkString(transDetail,
						"IcbsCurrencyCode"));
				transIcbs.setReference(checkString(transDetail,
						"Reference"));
				transIcbs.setApplicationCode(checkString(transDetail,
						"ApplicationCode"));
				transIcbs.setTransactionType(checkString(transDetail,
						"TransactionType"));
				transIcbs.setTransactionStatus(checkString(transDetail,
						"TransactionStatus"));
				transIcbs.setRejectCode(checkString(transDetail, "RejectCode"));
				transIcbs.setTransactionDate(checkDate(transDetail,
						"TransactionDate", "ddMMyy"));
				transIcbs.setMinimumAmount(checkDecimal(transDetail,
						"MinimumAmount"));
				transIcbs.setIcbsFileName(fileName);
				transIcbs.setIcbsFileStatus(IcbsStatus.FILE_ACCEPTED.getCode());
				transactionIcbs.add(transIcbs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		icbsFile.setTransactionIcbs(transactionIcbs);
		icbsFile.setCounter(header.get("FileCounter"));
		// Parsed with ddMMyy; if parsing fails, checkDate returns null and the file date stays
		// null.
		icbsFile.setFileDate(checkDate(header, "BusinessDate", "ddMMyy"));
		icbsFile.setFileName(fileName);
		return icbsFile;
	}

	/**
	 * Inserts a dash after the first two characters, so "AB1234" becomes "AB-1234". Input shorter
	 * than two characters makes substring throw.
	 */
	private String fillReference(Map<String, String> transDetail, String string) {
		String input = checkString(transDetail, string);
		input = input.substring(0, 2) + "-" + input.substring(2);
		return input;
	}

	/**
	 * A missing key, a non-numeric value or a value with spaces (which BigDecimal rejects) falls
	 * back to zero after printing the stack trace.
	 */
	protected BigDecimal checkDecimal(Map<String, String> transDetail,
			String input) {
		try {
			return new BigDecimal(transDetail.get(input));
		} catch (Exception er) {
			er.printStackTrace();
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Returns the raw value, or null when the key is absent; the catch is reached only when the
	 * map itself is null.
	 */
	protected String checkString(Map<String, String> transDetail, String input) {
		try {
			return transDetail.get(input);
		} catch (Exception er) {
			er.printStackTrace();
			return null;
		}
	}

	/**
	 * A missing or non-numeric value gives 0.
	 */
	protected int checkInt(Map<String, String> transDetail, String input) {
		try {
			return Integer.parseInt(transDetail.get(input));
		} catch (Exception er) {
			er.printStackTrace();
			return 0;
		}
	}

	/**
	 * A new formatter is built on each call, with the pattern given by the caller. A value that is
	 * missing or does not parse gives null.
	 */
	protected Date checkDate(Map<String, String> transDetail, String input,
			String format) {
		DateFormat dateFormat = new SimpleDateFormat(format);
		try {
			return dateFormat.parse(transDetail.get(input));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
