/*
 * Runs the fixed income settlement batch cycle. Generation gathers pending transactions into
 * GENERATED SettlementProcess rows with a text file each. Posting reloads a batch's transactions
 * and settlements and hands them to the DAO. The result file is parsed against an XML template,
 * and its records are grouped per posted batch and then applied. Release batches for rejected
 * settlements and IPO cancellations are built by the same buildProcess and batchFile steps. DAOs
 * and the number generator are fetched from the application context on every call, so the engine
 * keeps no state between calls. Every failure other than DraritorException is logged and rethrown
 * as ERROR_MANAGER.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.BatchType;
import draritor.avantrade.fi.model.constant.SettlementType;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.dao.FIReferenceLookupDAO;
import draritor.avantrade.fi.model.dao.PostingFileDAO;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SettlementIntegration;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Settlement posting files of fixed income (bean "FIPostingFileEngine"): generates the settlement
 * and blocking amount batches from the transactions waiting for them, marks a generated batch as
 * posted, reads the bank's result files and applies them, and writes the release batches that
 * cancel a blocking (rejected settlements and cancelled IPO bookings). The database work is done
 * by PostingFileDAO; this engine builds the SettlementProcess rows and their batch files.
 *
 * A batch file is plain text, one line per settlement: transaction number, settlement account
 * number, currency and amount, separated by "|". Batch file names start with "WMS."; a release
 * batch is named "WMS.CAN..." because PostingFileDAO.updateTrxPostingFileUpdate recognizes the
 * release results by that prefix.
 */
public class PostingFileEngine extends CommonEngine {

	private static final Logger logger = LogManager.getLogger(PostingFileEngine.class);

	/**
	 * These are bean names resolved through ContextHelper at run time, so a renamed bean fails on
	 * first use rather than at compile time.
	 */
	private static final String POSTING_FILE_DAO = "FIPostingFileDAO";
	private static final String FI_REFERENCE_LOOKUP_DAO = "FIReferenceLookupDAO";
	private static final String REFERENCE_LOOKUP_DAO = "ReferenceLookupDAO";
	private static final String TRANSACTION_NO_GENERATOR = "FITransactionNoGenerator";

	private static final String FILE_PREFIX = "WMS.";
	private static final String FILE_EXTENSION = ".txt";
	private static final String SEPARATOR = "|";
	/**
	 * Every line ends with CRLF, including the last one, whatever the server platform.
	 */
	private static final String LINE_END = "\r\n";

	private PostingFileDAO getPostingFileDAO() {
		return (PostingFileDAO) ContextHelper.getApplicationContext().getBean(POSTING_FILE_DAO);
	}

	/**
	 * Generates the settlement batches of the given kind. A blocking amount batch takes every
	 * transaction waiting for blocking generation; a buy or sell batch takes the transactions of
	 * trxTypes waiting for file generation, one batch per currency. Returns DATA_EMPTY when no
	 * transaction is waiting.
	 */
	public ReturnCode postingFileGenerate(TransactionType transactionType, List<Short> trxTypes) throws DraritorException {
		// result adds up the rows each insert reports, and batches counts the inserts attempted;
		// the two are compared at the end.
		logger.info("generate FI posting file " + transactionType + " for trx types " + trxTypes);
		try {
			PostingFileDAO dao = getPostingFileDAO();
			// The DAO list queries receive today's date with the time of day stripped.
			Date today = DateUtil.getDateOnly(new Date());
			long result = 0;
			int batches = 0;

			// A blocking amount run puts every pending transaction into one batch, without
			// splitting by currency.
			if (TransactionType.GENERATE_FI_BLOCKING_AMOUNT_SETTLEMENT_BATCH.equals(transactionType)) {
				List<Transaction> transactions = dao.listTransactionPreBlockingGen(trxTypes,
						ProcessStatus.PRE_BLOCKING_GENERATION.getCode(), today);
				if (transactions != null && !transactions.isEmpty()) {
					batches++;
					SettlementProcess settlementProcess = newSettlementProcess(
							SettlementType.BLOCKING_AMOUNT.getCode(), transactions, false);
					result += dao.insertFISettlementPostingFile(settlementProcess, transactions);
				}
			} else {
				// Any type other than the sell type, including an unexpected one, is built as a
				// BUY batch.
				short settlementType = TransactionType.GENERATE_FI_SELL_SETTLEMENT_BATCH.equals(transactionType)
						? SettlementType.SELL.getCode() : SettlementType.BUY.getCode();
				// Currencies are listed first and each is queried again on its own, so a buy or
				// sell batch never mixes currencies. For example, pending IDR and USD trades give
				// two batches, two numbers and two files.
				List<String> currencies = dao.listCurrencyTransactionPreFileGen(trxTypes,
						ProcessStatus.PRE_FILE_GENERATION.getCode(), today);
				if (currencies != null) {
					for (String currency : currencies) {
						List<Transaction> transactions = dao.listTransactionPreFileGen(trxTypes,
								ProcessStatus.PRE_FILE_GENERATION.getCode(), today, currency);
						// A currency that returns no transactions is skipped without counting a
						// batch, so it cannot fail the final check.
						if (transactions == null || transactions.isEmpty()) {
							continue;
						}
						batches++;
						SettlementProcess settlementProcess = newSettlementProcess(settlementType, transactions, false);
						result += dao.insertFISettlementPostingFile(settlementProcess, transactions);
					}
				}
			}

			// This returns DATA_EMPTY, not a failure, when nothing was pending. Otherwise each
			// insert must report exactly one row: with three currencies, result 3 equals batches 3
			// and gives SUCCESFULLY_GENERATED, while one insert reporting 0 gives 2 versus 3 and
			// FAILED_GENERATED.
			if (batches == 0) {
				return ReturnCode.DATA_EMPTY;
			}
			// Every batch writes one settlement process row.
			return result == batches ? ReturnCode.FI_SETTLEMENT_POSTING_FILE_SUCCESFULLY_GENERATED
					: ReturnCode.FI_SETTLEMENT_POSTING_FILE_FAILED_GENERATED;
		} catch (DraritorException ex) {
			// A DraritorException passes through unchanged so its own code survives; anything else
			// is logged and wrapped as ERROR_MANAGER. The other public methods follow the same
			// pattern.
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The generated batches of a module and settlement types, created today, waiting to be
	 * posted.
	 */
	public List<SettlementProcess> getFIPostSettlementBatch(String status, String moduleId, List<Short> settlementTypes)
			throws DraritorException {
		try {
			return getPostingFileDAO().getFIPostSettlementBatch(status, moduleId, settlementTypes);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Marks a generated batch as posted: its settlements and transactions move on through
	 * PostingFileDAO.updateTrxPostingFilePost.
	 */
	public ReturnCode postingFilePost(TransactionType transactionType, SettlementProcess settlementProcess)
			throws DraritorException {
		// The log line runs before the try, so a null settlementProcess throws a plain
		// NullPointerException that is not wrapped.
		logger.info("post FI posting file " + transactionType + " : " + settlementProcess.getBatchFileName());
		try {
			PostingFileDAO dao = getPostingFileDAO();
			// Transactions and settlements are reloaded by settlement id, so whatever settlements
			// the caller's object carried are replaced before the update.
			List<Transaction> transactions = dao.listTransactionFromSettlementId(settlementProcess.getSettlementId());
			settlementProcess.setSettlements(dao.listSettlementBySettlementId(settlementProcess.getSettlementId()));
			setLastUpdatedBy(settlementProcess);
			setLastUpdatedDate(settlementProcess);
			// Any positive row count is reported as posted; only zero gives FAILED_POSTED.
			long result = dao.updateTrxPostingFilePost(transactions, settlementProcess);
			return result > 0 ? ReturnCode.FI_SETTLEMENT_POSTING_FILE_SUCCESFULLY_POSTED
					: ReturnCode.FI_SETTLEMENT_POSTING_FILE_FAILED_POSTED;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Reads an uploaded result file (binary upload) with the XML template at templatePath
	 * (relative to the working directory). Each record is one map keyed by the template's field
	 * names.
	 */
	public Map<String, Object>[] getSettlementIntegration(InputStream content, String fileName, String templatePath)
			throws DraritorException {
		// The bytes are always decoded as UTF-8, whatever encoding the upload actually used.
		return readResultFile(new InputStreamReader(content, StandardCharsets.UTF_8), fileName, templatePath);
	}

	/**
	 * Same as the stream overload, for a text upload.
	 */
	public Map<String, Object>[] getSettlementIntegration(String content, String fileName, String templatePath)
			throws DraritorException {
		return readResultFile(new StringReader(content), fileName, templatePath);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object>[] readResultFile(Reader content, String fileName, String templatePath)
			throws DraritorException {
		logger.info("read FI settlement result file " + fileName + " with " + templatePath);
		// try-with-resources closes the reader when reading ends, which also closes the caller's
		// stream.
		try (BufferedReader in = new BufferedReader(content)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// templates need no external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The template is resolved against the working directory and parsed again on every
			// call; a missing or malformed template surfaces as ERROR_MANAGER.
			File templateFile = ContextHelper.getWorkingDirectory(templatePath);
			Document doc = builder.parse(templateFile);
			FileTemplate fileTemplate = FileUtil.parseTemplate(doc);
			List<Map<String, Object>> records = FileUtil.readFileAsListOfMap(in, fileTemplate);
			// A null result from FileUtil becomes an empty array, so callers get length 0 instead
			// of null.
			if (records == null) {
				records = new ArrayList<Map<String, Object>>();
			}
			// Java cannot create a generic array, so a raw Map array is used; this is the reason
			// for the unchecked suppression on the method.
			return records.toArray(new Map[records.size()]);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Applies the records of a result file. Each record is matched to the posted batch of its
	 * transaction number (IPO numbers carry the IPO type code); the records of one batch are
	 * applied together, through the automatic blocking update for automatic blocking batches and
	 * the settlement update otherwise. Records whose batch is not found are skipped.
	 */
	public ReturnCode postingFileUpdated(List<SettlementIntegration> settlementIntegrations) throws DraritorException {
		try {
			PostingFileDAO dao = getPostingFileDAO();
			// Records are keyed by settlement id so that records of the same batch merge.
			// Insertion order is kept, so batches are applied in the order their first record
			// appears in the file.
			Map<UUID, SettlementProcess> processes = new LinkedHashMap<UUID, SettlementProcess>();
			// The match is on the IPO type code followed by "-". contains looks anywhere in the
			// number, so the pattern appearing in the middle of a trxNo also routes that trxNo to
			// the IPO lookup.
			String ipoPattern = String.valueOf(TrxType.IPO.getCode()) + "-";
			for (SettlementIntegration settlementIntegration : settlementIntegrations) {
				// A record with a null trxNo throws at contains, and the whole file fails as
				// ERROR_MANAGER.
				String trxNo = settlementIntegration.getTrxNo();
				SettlementProcess found = trxNo.contains(ipoPattern)
						? dao.getIPOFIUpdateSettlementProcess(trxNo, TransactionFlowStatus.POSTED.getCode())
						: dao.getFIUpdateSettlementProcess(trxNo, TransactionFlowStatus.POSTED.getCode());
				// A record whose batch is not found only gets a log line; the other records still
				// go through.
				if (found == null || found.getSettlementId() == null) {
					logger.info("no posted FI batch for trx no " + trxNo);
					continue;
				}
				// The first lookup of a batch becomes the shared object and later lookups of the
				// same batch are dropped. Its integration list is replaced with a fresh one, so
				// only this file's records are applied.
				SettlementProcess settlementProcess = processes.get(found.getSettlementId());
				if (settlementProcess == null) {
					settlementProcess = found;
					settlementProcess.setSettlementIntegrations(new ArrayList<SettlementIntegration>());
					processes.put(found.getSettlementId(), settlementProcess);
				}
				settlementProcess.getSettlementIntegrations().add(settlementIntegration);
			}
			// When no record matched a batch, FAILED_UPDATED is returned without any database
			// update.
			if (processes.isEmpty()) {
				return ReturnCode.FI_SETTLEMENT_POSTING_FILE_FAILED_UPDATED;
			}

			long result = 0;
			for (SettlementProcess settlementProcess : processes.values()) {
				setLastUpdatedBy(settlementProcess);
				setLastUpdatedDate(settlementProcess);
				// A null settlement type falls through to the regular update; only
				// AUTOMATIC_BLOCKING batches take the automatic path.
				if (settlementProcess.getSettlementType() != null
						&& settlementProcess.getSettlementType().shortValue() == SettlementType.AUTOMATIC_BLOCKING.getCode()) {
					result += dao.updateTrxPostingFileAutomaticUpdate(settlementProcess);
				} else {
					result += dao.updateTrxPostingFileUpdate(settlementProcess);
				}
			}
			// Success needs only one batch with rows: two batches returning 0 and 3 give a total
			// of 3 and SUCCESFULLY_UPDATED.
			return result > 0 ? ReturnCode.FI_SETTLEMENT_POSTING_FILE_SUCCESFULLY_UPDATED
					: ReturnCode.FI_SETTLEMENT_POSTING_FILE_FAILED_UPDATED;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * True when the transaction has a blocking amount in place.
	 */
	public boolean isThereBlocking(UUID trxId) throws DraritorException {
		try {
			return getPostingFileDAO().isThereBlocking(trxId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * True when at least one of the transactions has a blocking amount in place.
	 */
	public boolean isThereBlocking(List<Transaction> transactions) throws DraritorException {
		// A null or empty list gives false. Checking stops at the first blocked transaction, with
		// one DAO call per transaction checked.
		if (transactions != null) {
			for (Transaction transaction : transactions) {
				if (isThereBlocking(transaction.getTrxId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the IPO order has a blocking amount in place.
	 */
	public boolean isThereIPOBlocking(UUID trxId) throws DraritorException {
		try {
			return getPostingFileDAO().isThereIPOBlocking(trxId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * True when at least one of the IPO orders has a blocking amount in place.
	 */
	public boolean isThereIPOBlocking(List<IPOOrder> ipoOrders) throws DraritorException {
		// This follows the same rules as the transaction list overload, using the IPO blocking
		// lookup for each order.
		if (ipoOrders != null) {
			for (IPOOrder ipoOrder : ipoOrders) {
				if (isThereIPOBlocking(ipoOrder.getTrxId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes the release batch for the blockings of rejected settlements: the settlement of each
	 * transaction goes into one "WMS.CAN" batch and is marked cancelled. DATA_EMPTY when no
	 * transaction has a settlement to release.
	 */
	public ReturnCode rejectSettlement(TransactionType transactionType, List<Transaction> transactions)
			throws DraritorException {
		logger.info("release FI blocking " + transactionType);
		// transactionType is only logged; the release path is the same for every type.
		return releaseBlocking(transactions, false);
	}

	/**
	 * Same as rejectSettlement for cancelled IPO bookings, whose settlements are found by the IPO
	 * transaction number.
	 */
	public ReturnCode submitIPOCancellation(TransactionType transactionType, List<Transaction> transactions)
			throws DraritorException {
		logger.info("release FI IPO blocking " + transactionType);
		return releaseBlocking(transactions, true);
	}

	private ReturnCode releaseBlocking(List<Transaction> transactions, boolean ipo) throws DraritorException {
		try {
			// DATA_EMPTY is returned before any lookup, so no batch number is generated for an
			// empty call.
			if (transactions == null || transactions.isEmpty()) {
				return ReturnCode.DATA_EMPTY;
			}
			SettlementProcess settlementProcess = newReleaseProcess(transactions, ipo);
			// Transactions whose settlement lookup found nothing are left out. If none was found,
			// nothing is inserted, although a batch number was already drawn.
			if (settlementProcess.getSettlements().isEmpty()) {
				return ReturnCode.DATA_EMPTY;
			}
			// The DAO receives every transaction passed in, including those that added no
			// settlement to the file.
			long result = getPostingFileDAO().insertFISettlementRejectPostingFile(settlementProcess, transactions);
			return result > 0 ? ReturnCode.FI_SETTLEMENT_RELEASE_BLOCKING_SUCCESFULLY_GENERATED
					: ReturnCode.FI_SETTLEMENT_RELEASE_BLOCKING_FAILED_GENERATED;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * A generated batch for the transactions: their settlements, a new batch number, and the file
	 * built from them.
	 */
	private SettlementProcess newSettlementProcess(short settlementType, List<Transaction> transactions, boolean release)
			throws DraritorException {
		// A transaction without an attached settlement still goes into byTrxId but adds no line to
		// the file.
		List<Settlement> settlements = new ArrayList<Settlement>();
		Map<UUID, Transaction> byTrxId = new HashMap<UUID, Transaction>();
		for (Transaction transaction : transactions) {
			// A repeated trxId keeps the last transaction for that id.
			byTrxId.put(transaction.getTrxId(), transaction);
			if (transaction.getTransactionSettlement() != null) {
				settlements.add(transaction.getTransactionSettlement());
			}
		}
		return buildProcess(settlementType, settlements, byTrxId, release);
	}

	private SettlementProcess newReleaseProcess(List<Transaction> transactions, boolean ipo) throws DraritorException {
		FIReferenceLookupDAO fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper.getApplicationContext()
				.getBean(FI_REFERENCE_LOOKUP_DAO);
		List<Settlement> settlements = new ArrayList<Settlement>();
		Map<UUID, Transaction> byTrxId = new HashMap<UUID, Transaction>();
		for (Transaction transaction : transactions) {
			// Settlements are looked up by transaction number through the FI reference DAO rather
			// than taken from the transaction object.
			Settlement settlement = ipo ? fiReferenceLookupDAO.getIPOSettlementByFITrxNo(transaction.getTrxNo())
					: fiReferenceLookupDAO.getSettlementByFITrxNo(transaction.getTrxNo());
			if (settlement != null) {
				settlements.add(settlement);
				// The map is keyed by the settlement's own trxId because batchFile matches each
				// line to its transaction by that id.
				byTrxId.put(settlement.getTrxId(), transaction);
			}
		}
		// Release batches always carry the BLOCKING_AMOUNT settlement type and the cancelled
		// marker in their file name.
		return buildProcess(SettlementType.BLOCKING_AMOUNT.getCode(), settlements, byTrxId, true);
	}

	private SettlementProcess buildProcess(short settlementType, List<Settlement> settlements,
			Map<UUID, Transaction> byTrxId, boolean release) throws DraritorException {
		ReferenceNoGenerator generator = (ReferenceNoGenerator) ContextHelper.getApplicationContext()
				.getBean(TRANSACTION_NO_GENERATOR);
		// Each built process draws a new batch number, including release batches that end up not
		// inserted.
		String settlementNo = generator.generateBatchNo(BatchType.SETTLEMENT_BATCH.getCode());
		// The stamp is 14 digits, down to the second, from the server clock.
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		SettlementProcess settlementProcess = new SettlementProcess();
		// The settlement id is a fresh random UUID. postingFileUpdated later groups result records
		// by this id.
		settlementProcess.setSettlementId(UUID.randomUUID());
		settlementProcess.setSettlementNo(settlementNo);
		settlementProcess.setSettlementType(settlementType);
		settlementProcess.setModuleId(TransactionId.FI.toString());
		// Every new batch, release batches included, starts as GENERATED.
		settlementProcess.setStatus(TransactionFlowStatus.GENERATED.getCode());
		settlementProcess.setSettlements(settlements);
		// For example, a generated batch is named WMS.<batchNo>.<stamp>.txt, and a release batch
		// is named WMS.<cancelled code>.<batchNo>.<stamp>.txt.
		String fileName = FILE_PREFIX + (release ? TransactionFlowStatus.CANCELLED.getCode() + "." : "")
				+ settlementNo + "." + stamp + FILE_EXTENSION;
		settlementProcess.setBatchFileName(fileName);
		settlementProcess.setBatchFile(batchFile(settlements, byTrxId).getBytes(StandardCharsets.UTF_8));
		// The created and last-updated fields are all set when the batch is built, before the DAO
		// insert.
		setCreatedBy(settlementProcess);
		setCreatedDate(settlementProcess);
		setLastUpdatedBy(settlementProcess);
		setLastUpdatedDate(settlementProcess);
		return settlementProcess;
	}

	/**
	 * One line per settlement: trx number | settlement account number | currency | amount.
	 */
	private String batchFile(List<Settlement> settlements, Map<UUID, Transaction> byTrxId) throws DraritorException {
		ReferenceLookupDAO referenceLookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext()
				.getBean(REFERENCE_LOOKUP_DAO);
		StringBuilder sb = new StringBuilder();
		for (Settlement settlement : settlements) {
			Transaction transaction = byTrxId.get(settlement.getTrxId());
			// A missing account id or account record leaves the field empty rather than failing,
			// so every line keeps its four columns.
			String accountNo = "";
			if (settlement.getStlAccountId() != null) {
				SettlementAccount settlementAccount = referenceLookupDAO.getSettlementAccountById(settlement.getStlAccountId());
				if (settlementAccount != null && settlementAccount.getStlAccountNo() != null) {
					accountNo = settlementAccount.getStlAccountNo();
				}
			}
			// The settlement's amount wins, and the transaction's amount is used only when the
			// settlement has none. toPlainString keeps exponents out of the file, so 1E+6 is
			// written as 1000000.
			BigDecimal amount = settlement.getSettlementAmount() != null ? settlement.getSettlementAmount()
					: (transaction != null ? transaction.getSettlementAmount() : null);
			// A line reads trxNo|accountNo|currency|amount followed by CRLF. Missing values leave
			// empty fields, as in TRX1||IDR|500.
			sb.append(transaction != null && transaction.getTrxNo() != null ? transaction.getTrxNo() : "").append(SEPARATOR)
					.append(accountNo).append(SEPARATOR)
					.append(transaction != null && transaction.getTrxCurrency() != null ? transaction.getTrxCurrency() : "")
					.append(SEPARATOR)
					.append(amount != null ? amount.toPlainString() : "")
					.append(LINE_END);
		}
		return sb.toString();
	}
}
