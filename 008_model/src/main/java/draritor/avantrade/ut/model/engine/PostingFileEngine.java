package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SettlementIntegration;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AES128Encrypt;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsRecord;
import draritor.avantrade.ut.model.constant.BatchType;
import draritor.avantrade.ut.model.constant.SettlementType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.constant.TrxTypeFee;
import draritor.avantrade.ut.model.dao.PostingFileDAO;
import draritor.avantrade.ut.model.dao.UTReferenceLookupDAO;
import draritor.avantrade.ut.model.domain.Posting_fee_detail;
import draritor.avantrade.ut.model.domain.Posting_fee_header;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionPostingFile;
import draritor.avantrade.ut.model.helper.PostingFileGeneratorForRedmHelper;
import draritor.avantrade.ut.model.helper.PostingFileGeneratorForSubsHelper;
import draritor.util.Serialization;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
 * Settlement posting files of unit trusts (bean "UTPostingFileEngine"), the UT twin of the fixed
 * income PostingFileEngine. It generates the settlement batches: the NCBS files of subscriptions
 * (PostingFileGeneratorForSubsHelper) and redemptions (PostingFileGeneratorForRedmHelper), and the
 * plain blocking amount and RSP batches. It marks generated batches as posted, reads the bank's
 * result files and applies them, writes the release batches that cancel a blocking, and keeps the
 * fee posting files (Posting_fee_header). The database work is done by the "UTPostingFileDAO"
 * bean.
 *
 * A plain batch file has one line per settlement: transaction number, settlement account number,
 * currency and amount, separated by "|". Its name starts with "WMS."; a release batch is named
 * "WMS.CAN..." because PostingFileDAO recognizes the release results by that prefix.
 */
public class PostingFileEngine extends CommonEngine {

	private static final Logger logger = LogManager.getLogger(PostingFileEngine.class);

	private static final String POSTING_FILE_DAO = "UTPostingFileDAO";
	private static final String UT_REFERENCE_LOOKUP_DAO = "UTReferenceLookupDAO";
	private static final String REFERENCE_LOOKUP_DAO = "ReferenceLookupDAO";
	private static final String TRANSACTION_NO_GENERATOR = "UTTransactionNoGenerator";
	private static final String SUBS_FILE_GENERATOR_HELPER = "UTPostingFileGeneratorForSubsHelper";

	private static final String FILE_PREFIX = "WMS.";
	private static final String FEE_FILE_PREFIX = "UTFEE.";
	private static final String FILE_EXTENSION = ".txt";
	private static final String SEPARATOR = "|";
	private static final String LINE_END = "\r\n";

	private static PostingFileDAO getPostingFileDAO() {
		return (PostingFileDAO) ContextHelper.getApplicationContext().getBean(POSTING_FILE_DAO);
	}

	/**
	 * Generates the settlement batches of the given kind for today. Subscriptions go through the
	 * NCBS unhold and phase files of PostingFileGeneratorForSubsHelper, redemptions through the
	 * NCBS phase files of PostingFileGeneratorForRedmHelper; a blocking amount batch takes every
	 * transaction waiting for blocking generation, its WMS file written to the posting file output
	 * folder. traceCode tags the log lines of one run. Returns DATA_EMPTY when a run finds nothing to
	 * generate.
	 */
	public ReturnCode postingFileGenerateDanamon(TransactionType transactionType, List<Short> trxTypes, String traceCode)
			throws DraritorException {
		logger.info("[" + traceCode + "] generate UT posting file " + transactionType + " for trx types " + trxTypes);
		try {
			Date today = DateUtil.getDateOnly(new Date());
			String username = SecurityContextHelper.getAuthenticatedPrincipal().getUsername();

			if (TransactionType.GENERATE_UT_SUBSCRIPTION_SETTLEMENT_BATCH.equals(transactionType)) {
				PostingFileGeneratorForSubsHelper helper = (PostingFileGeneratorForSubsHelper) ContextHelper
						.getApplicationContext().getBean(SUBS_FILE_GENERATOR_HELPER);
				return helper.postingFileGenerateSubsDanamon(today, traceCode, username)
						? ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_GENERATED : ReturnCode.DATA_EMPTY;
			}

			if (TransactionType.GENERATE_UT_REDEMPTION_SETTLEMENT_BATCH.equals(transactionType)) {
				ReferenceLookupDAO referenceLookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext()
						.getBean(REFERENCE_LOOKUP_DAO);
				SysParam password = referenceLookupDAO.getSysParamById(SysParamId.ENCRYPT_PASSWORD);
				List<SettlementProcess> processes = PostingFileGeneratorForRedmHelper.generateRedemptionPostingFile(trxTypes,
						today, traceCode, new AES128Encrypt(password.getParamValue()), ContextHelper.getApplicationContext(),
						username);
				return (processes == null || processes.isEmpty()) ? ReturnCode.DATA_EMPTY
						: ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_GENERATED;
			}

			// blocking amount batch
			PostingFileDAO dao = getPostingFileDAO();
			List<Transaction> transactions = dao.listTransactionPreBlockingGen(trxTypes,
					ProcessStatus.PRE_BLOCKING_GENERATION.getCode(), today);
			if (transactions == null || transactions.isEmpty()) {
				return ReturnCode.DATA_EMPTY;
			}
			SettlementProcess settlementProcess = newSettlementProcess(SettlementType.BLOCKING_AMOUNT.getCode(),
					transactions, false);
			long result = dao.insertUTSettlementPostingFile(settlementProcess, transactions);
			if (result > 0) {
				// the batch file goes to the posting file output folder, as the NCBS files do
				try (Writer writer = FileUtil.spawnFileWriter(ContextHelper.getWorkingDirectory(ResourceHelper.getSettlementResource(
						"enum.settlement.posting.file.out") + File.separator + settlementProcess.getBatchFileName()).getPath())) {
					writer.write(new String(settlementProcess.getBatchFile(), StandardCharsets.UTF_8));
				}
			}
			return result > 0 ? ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_GENERATED
					: ReturnCode.UT_SETTLEMENT_POSTING_FILE_FAILED_GENERATED;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Generates the RSP settlement batches of today, one per currency, from the transactions of
	 * trxTypes waiting for file generation. Returns DATA_EMPTY when none is waiting.
	 */
	public ReturnCode postingFileRspAutoGenerate(TransactionType transactionType, List<Short> trxTypes)
			throws DraritorException {
		logger.info("generate UT RSP posting file " + transactionType + " for trx types " + trxTypes);
		try {
			PostingFileDAO dao = getPostingFileDAO();
			Date today = DateUtil.getDateOnly(new Date());
			long result = 0;
			int batches = 0;
			List<String> currencies = dao.listCurrencyTransactionPreFileGen(trxTypes,
					ProcessStatus.PRE_FILE_GENERATION.getCode(), today);
			if (currencies != null) {
				for (String currency : currencies) {
					List<Transaction> transactions = dao.listTransactionPreFileGen(trxTypes,
							ProcessStatus.PRE_FILE_GENERATION.getCode(), today, currency);
					if (transactions == null || transactions.isEmpty()) {
						continue;
					}
					batches++;
					SettlementProcess settlementProcess = newSettlementProcess(SettlementType.RSP.getCode(), transactions,
							false);
					result += dao.insertUTSettlementPostingFile(settlementProcess, transactions);
				}
			}
			if (batches == 0) {
				return ReturnCode.DATA_EMPTY;
			}
			// Every batch writes one settlement process row.
			return result == batches ? ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_GENERATED
					: ReturnCode.UT_SETTLEMENT_POSTING_FILE_FAILED_GENERATED;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The generated batches of a module and settlement types, created today, with the given
	 * status.
	 */
	public List<SettlementProcess> getUTPostSettlementBatch(String status, String moduleId, List<Short> settlementTypes)
			throws DraritorException {
		try {
			return getPostingFileDAO().getUTPostSettlementBatch(status, moduleId, settlementTypes);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Marks a generated plain batch as posted (posting screen): its settlements and transactions
	 * move on through PostingFileDAO.updateTrxPostingFilePost, under the signed-in user.
	 */
	public ReturnCode postingFilePost(TransactionType transactionType, SettlementProcess settlementProcess)
			throws DraritorException {
		logger.info("post UT posting file " + transactionType + " : " + settlementProcess.getBatchFileName());
		try {
			PostingFileDAO dao = getPostingFileDAO();
			List<Transaction> transactions = dao.listTransactionFromSettlementId(settlementProcess.getSettlementId());
			settlementProcess.setSettlements(dao.listSettlementBySettlementId(settlementProcess.getSettlementId()));
			setLastUpdatedBy(settlementProcess);
			setLastUpdatedDate(settlementProcess);
			long result = dao.updateTrxPostingFilePost(transactions, settlementProcess);
			return result > 0 ? ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_POSTED
					: ReturnCode.UT_SETTLEMENT_POSTING_FILE_FAILED_POSTED;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Marks a generated NCBS batch as posted for the posting file helpers, which run without a
	 * signed-in user: every transaction becomes settled and waits for the status update, every
	 * settlement becomes posted (PostingFileDAO.updateTrxPostingFilePostDanamon). username is
	 * recorded as the last updater.
	 */
	public static ReturnCode postingFilePost(TransactionType transactionType, SettlementProcess settlementProcess,
			String username) throws DraritorException {
		logger.info("post UT NCBS posting file " + transactionType + " : " + settlementProcess.getBatchFileName()
				+ " by " + username);
		try {
			PostingFileDAO dao = getPostingFileDAO();
			List<Transaction> transactions = dao.listTransactionFromSettlementId(settlementProcess.getSettlementId());
			settlementProcess.setSettlements(dao.listSettlementBySettlementId(settlementProcess.getSettlementId()));
			settlementProcess.setLastUpdatedBy(username);
			settlementProcess.setLastUpdatedDate(new Date());
			long result = dao.updateTrxPostingFilePostDanamon(transactions, settlementProcess);
			return result > 0 ? ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_POSTED
					: ReturnCode.UT_SETTLEMENT_POSTING_FILE_FAILED_POSTED;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Posts an RSP batch for the RSP scheduler, like postingFilePost with the user "Scheduler".
	 */
	public ReturnCode rspPostingFilePost(TransactionType transactionType, SettlementProcess settlementProcess)
			throws DraritorException {
		return postingFilePost(transactionType, settlementProcess, "Scheduler");
	}

	/**
	 * Reads an uploaded result file (binary upload) with the XML template at templatePath
	 * (relative to the working directory). Each record is one map keyed by the template's field
	 * names.
	 */
	public Map<String, Object>[] getSettlementIntegration(InputStream content, String fileName, String templatePath)
			throws DraritorException {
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
		logger.info("read UT settlement result file " + fileName + " with " + templatePath);
		try (BufferedReader in = new BufferedReader(content)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// templates need no external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			File templateFile = ContextHelper.getWorkingDirectory(templatePath);
			Document doc = builder.parse(templateFile);
			FileTemplate fileTemplate = FileUtil.parseTemplate(doc);
			List<Map<String, Object>> records = FileUtil.readFileAsListOfMap(in, fileTemplate);
			if (records == null) {
				records = new ArrayList<Map<String, Object>>();
			}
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
	 * transaction number; the records of one batch are applied together, through the automatic
	 * blocking update for automatic blocking batches and the settlement update otherwise. Records
	 * whose batch is not found are skipped.
	 */
	public ReturnCode postingFileUpdated(List<SettlementIntegration> settlementIntegrations) throws DraritorException {
		try {
			PostingFileDAO dao = getPostingFileDAO();
			Map<UUID, SettlementProcess> processes = new LinkedHashMap<UUID, SettlementProcess>();
			for (SettlementIntegration settlementIntegration : settlementIntegrations) {
				String trxNo = settlementIntegration.getTrxNo();
				SettlementProcess found = dao.getUTUpdateSettlementProcess(trxNo, TransactionFlowStatus.POSTED.getCode());
				if (found == null || found.getSettlementId() == null) {
					logger.info("no posted UT batch for trx no " + trxNo);
					continue;
				}
				SettlementProcess settlementProcess = processes.get(found.getSettlementId());
				if (settlementProcess == null) {
					settlementProcess = found;
					settlementProcess.setSettlementIntegrations(new ArrayList<SettlementIntegration>());
					processes.put(found.getSettlementId(), settlementProcess);
				}
				settlementProcess.getSettlementIntegrations().add(settlementIntegration);
			}
			if (processes.isEmpty()) {
				return ReturnCode.UT_SETTLEMENT_POSTING_FILE_FAILED_UPDATED;
			}

			long result = 0;
			for (SettlementProcess settlementProcess : processes.values()) {
				setLastUpdatedBy(settlementProcess);
				setLastUpdatedDate(settlementProcess);
				if (settlementProcess.getSettlementType() != null
						&& settlementProcess.getSettlementType().shortValue() == SettlementType.AUTOMATIC_BLOCKING.getCode()) {
					result += dao.updateTrxPostingFileAutomaticUpdate(settlementProcess);
				} else {
					result += dao.updateTrxPostingFileUpdate(settlementProcess);
				}
			}
			return result > 0 ? ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_UPDATED
					: ReturnCode.UT_SETTLEMENT_POSTING_FILE_FAILED_UPDATED;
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
	 * Writes the release batch for the blockings of rejected settlements: the settlement of each
	 * transaction goes into one "WMS.CAN" batch and is marked cancelled. DATA_EMPTY when no
	 * transaction has a settlement to release.
	 */
	public ReturnCode rejectSettlement(TransactionType transactionType, List<Transaction> transactions)
			throws DraritorException {
		logger.info("release UT blocking " + transactionType);
		return releaseBlocking(transactions);
	}

	/**
	 * Same release batch for the blockings of the transactions of a cancelled order (order
	 * management).
	 */
	public ReturnCode submitOrderManagementCancellation(TransactionType transactionType, List<Transaction> transactions)
			throws DraritorException {
		logger.info("release UT order management blocking " + transactionType);
		return releaseBlocking(transactions);
	}

	private ReturnCode releaseBlocking(List<Transaction> transactions) throws DraritorException {
		try {
			if (transactions == null || transactions.isEmpty()) {
				return ReturnCode.DATA_EMPTY;
			}
			SettlementProcess settlementProcess = newReleaseProcess(transactions);
			if (settlementProcess.getSettlements().isEmpty()) {
				return ReturnCode.DATA_EMPTY;
			}
			long result = getPostingFileDAO().insertUTSettlementRejectPostingFile(settlementProcess, transactions);
			return result > 0 ? ReturnCode.UT_SETTLEMENT_RELEASE_BLOCKING_SUCCESFULLY_GENERATED
					: ReturnCode.UT_SETTLEMENT_RELEASE_BLOCKING_FAILED_GENERATED;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The fee posting files generated so far.
	 */
	public List<Posting_fee_header> listPostingFeeFile() throws DraritorException {
		try {
			return getPostingFileDAO().listPostingFeeFile();
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The fee posting file headers of a period and fee type (TrxTypeFee code).
	 */
	public List<Posting_fee_header> selectPostingFeeHeader(String dateFrom, String dateTo, BigDecimal trxFeeType)
			throws DraritorException {
		try {
			return getPostingFileDAO().selectPostingFeeHeader(dateFrom, dateTo, trxFeeType);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Generates the fee posting files of a period and fee type (TrxTypeFee code), one per
	 * currency: the subscription fees of settled subscriptions and RSPs, the switching fees, or
	 * the trailing fees of one investment manager (invManId, null for the other types). Each file
	 * gets a Posting_fee_header with one Posting_fee_detail per transaction, status GENERATED, and
	 * is written to the posting file output folder, one line per transaction: transaction number,
	 * currency, fee amount and tax amount, separated by "|". Returns the names of the files
	 * written; an empty list when there is no fee to post.
	 */
	public List<String> generatePostingFee(Date dateFrom, Date dateTo, Integer trxFeeType, UUID invManId)
			throws DraritorException {
		logger.info("generate UT fee posting file " + trxFeeType + " from " + dateFrom + " to " + dateTo);
		List<String> fileNames = new ArrayList<String>();
		try {
			PostingFileDAO dao = getPostingFileDAO();
			Map<String, List<TransactionPostingFile>> feesByCurrency = new LinkedHashMap<String, List<TransactionPostingFile>>();

			if (trxFeeType.intValue() == TrxTypeFee.TRAILING.getCode()) {
				List<String> currencies = dao.listCurrencyProductMi(invManId);
				if (currencies != null) {
					for (String currency : currencies) {
						// calculates the trailing fees of the manager's products into the rows
						// that listTransactionPostingFileFeeTrailing returns
						dao.calculateTrailingFee(invManId, currency, dateFrom, dateTo);
						feesByCurrency.put(currency, dao.listTransactionPostingFileFeeTrailing());
					}
				}
			} else {
				List<Short> trxTypes = new ArrayList<Short>();
				if (trxFeeType.intValue() == TrxTypeFee.SWITCHING.getCode()) {
					trxTypes.add(TrxType.SWITCHING_OUT.getCode());
					trxTypes.add(TrxType.SWITCHING_IN.getCode());
				} else {
					trxTypes.add(TrxType.SUBSCRIPTION.getCode());
					trxTypes.add(TrxType.RSP.getCode());
				}
				List<String> currencies = dao.listCurrencyPostingFee(trxTypes, TransactionStatus.APPROVED.getCode(),
						TransactionFlowStatus.SETTLED.getCode(), ProcessStatus.END_FLOW.getCode(), dateFrom, dateTo);
				if (currencies != null) {
					for (String currency : currencies) {
						feesByCurrency.put(currency, trxFeeType.intValue() == TrxTypeFee.SWITCHING.getCode()
								? dao.listTransactionPostingFileFeeSwitch(dateFrom, dateTo, currency)
								: dao.listTransactionPostingFileFeeSub(trxTypes, TransactionStatus.APPROVED.getCode(),
										TransactionFlowStatus.SETTLED.getCode(), ProcessStatus.END_FLOW.getCode(),
										dateFrom, dateTo, currency));
					}
				}
			}

			String username = SecurityContextHelper.getAuthenticatedPrincipal().getUsername();
			String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String outDir = ResourceHelper.getSettlementResource("enum.settlement.posting.file.out");
			for (Map.Entry<String, List<TransactionPostingFile>> entry : feesByCurrency.entrySet()) {
				List<TransactionPostingFile> fees = entry.getValue();
				if (fees == null || fees.isEmpty()) {
					continue;
				}
				String fileName = FEE_FILE_PREFIX + trxFeeType + "." + entry.getKey() + "." + stamp + FILE_EXTENSION;
				BigDecimal amount = BigDecimal.ZERO;
				StringBuilder sb = new StringBuilder();
				for (TransactionPostingFile fee : fees) {
					BigDecimal feeAmount = fee.getFeeAmount() != null ? fee.getFeeAmount() : BigDecimal.ZERO;
					amount = amount.add(feeAmount);
					sb.append(fee.getTrxNo() != null ? fee.getTrxNo() : "").append(SEPARATOR)
							.append(entry.getKey()).append(SEPARATOR)
							.append(feeAmount.toPlainString()).append(SEPARATOR)
							.append(fee.getTaxAmount() != null ? fee.getTaxAmount().toPlainString() : "")
							.append(LINE_END);
				}

				Posting_fee_header header = new Posting_fee_header();
				header.setPostingFeeHdrId(UUID.randomUUID());
				header.setFileName(fileName);
				// the header keeps the numeric currency code
				header.setTransactionCurrency(fees.get(0).getNumericCode());
				header.setTrxFeeType(new BigDecimal(trxFeeType.intValue()));
				header.setDateFrom(DateUtil.getDateOnly(dateFrom));
				header.setDateTo(DateUtil.getDateOnly(dateTo));
				header.setTotalRecord(fees.size());
				header.setAmount(amount);
				header.setStatus(TransactionFlowStatus.GENERATED.getCode());
				header.setCreatedBy(username);
				header.setCreatedDate(new Date());
				dao.insertPostingFeeHeader(header);
				for (TransactionPostingFile fee : fees) {
					Posting_fee_detail detail = new Posting_fee_detail();
					detail.setPostingFeeDtlId(UUID.randomUUID());
					detail.setPostingFeeHdrId(header.getPostingFeeHdrId());
					detail.setReference(fee.getTrxNo());
					detail.setTaxFee(fee.getTaxAmount());
					dao.insertPostingFeeDetail(detail);
				}

				File file = ContextHelper.getWorkingDirectory(outDir + File.separator + fileName);
				try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
					writer.write(sb.toString());
				}
				fileNames.add(fileName);
			}
			return fileNames;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Marks a generated fee posting file and its details as posted. False when the header is not
	 * found.
	 */
	public boolean postPostingFee(UUID headerId) throws DraritorException {
		try {
			PostingFileDAO dao = getPostingFileDAO();
			Posting_fee_header header = dao.getPostingFeeHeaderById(headerId);
			if (header == null) {
				return false;
			}
			dao.updatePostingFeeHeaderStatusById(TransactionFlowStatus.POSTED.getCode(), headerId);
			dao.updatePostingFeeDetailStatusByHeaderId(TransactionFlowStatus.POSTED.getCode(), headerId);
			return true;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The records of an NCBS file in serialized form, kept as the batch file of its settlement
	 * process.
	 */
	public static byte[] serializeObject(List<NcbsRecord> records) {
		return Serialization.serializeObject(new ArrayList<NcbsRecord>(records));
	}

	/**
	 * Deletes a response file that has been read from the auto-update folder. A file that is
	 * already gone is left as it is. today (yyyyMMdd) is the business date of the run, logged with
	 * the deletion.
	 */
	public static void deleteIcbsFile(String fileName, String today) throws IOException {
		String filePath = ContextHelper.getWorkingDirectory(
				ResourceHelper.getSettlementResource("enum.settlement.posting.file.autoupdate") + "/" + fileName).getPath();
		boolean deleted = Files.deleteIfExists(Paths.get(filePath));
		logger.info("[" + today + "] delete posting response file " + filePath + ": " + deleted);
	}

	/**
	 * A generated batch for the transactions: their settlements, a new batch number, and the file
	 * built from them.
	 */
	private SettlementProcess newSettlementProcess(short settlementType, List<Transaction> transactions, boolean release)
			throws DraritorException {
		List<Settlement> settlements = new ArrayList<Settlement>();
		Map<UUID, Transaction> byTrxId = new HashMap<UUID, Transaction>();
		for (Transaction transaction : transactions) {
			byTrxId.put(transaction.getTrxId(), transaction);
			if (transaction.getTransactionSettlement() != null) {
				settlements.add(transaction.getTransactionSettlement());
			}
		}
		return buildProcess(settlementType, settlements, byTrxId, release);
	}

	private SettlementProcess newReleaseProcess(List<Transaction> transactions) throws DraritorException {
		UTReferenceLookupDAO utReferenceLookupDAO = (UTReferenceLookupDAO) ContextHelper.getApplicationContext()
				.getBean(UT_REFERENCE_LOOKUP_DAO);
		List<Settlement> settlements = new ArrayList<Settlement>();
		Map<UUID, Transaction> byTrxId = new HashMap<UUID, Transaction>();
		for (Transaction transaction : transactions) {
			Settlement settlement = utReferenceLookupDAO.getSettlementByUTTrxNo(transaction.getTrxNo());
			if (settlement != null) {
				settlements.add(settlement);
				byTrxId.put(settlement.getTrxId(), transaction);
			}
		}
		return buildProcess(SettlementType.BLOCKING_AMOUNT.getCode(), settlements, byTrxId, true);
	}

	private SettlementProcess buildProcess(short settlementType, List<Settlement> settlements,
			Map<UUID, Transaction> byTrxId, boolean release) throws DraritorException {
		ReferenceNoGenerator generator = (ReferenceNoGenerator) ContextHelper.getApplicationContext()
				.getBean(TRANSACTION_NO_GENERATOR);
		String settlementNo = generator.generateBatchNo(BatchType.SETTLEMENT_BATCH.getCode());
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		SettlementProcess settlementProcess = new SettlementProcess();
		settlementProcess.setSettlementId(UUID.randomUUID());
		settlementProcess.setSettlementNo(settlementNo);
		settlementProcess.setSettlementType(settlementType);
		settlementProcess.setModuleId(TransactionId.UT.toString());
		settlementProcess.setStatus(TransactionFlowStatus.GENERATED.getCode());
		settlementProcess.setSettlements(settlements);
		settlementProcess.setTotalRecords(settlements.size());
		String fileName = FILE_PREFIX + (release ? TransactionFlowStatus.CANCELLED.getCode() + "." : "")
				+ settlementNo + "." + stamp + FILE_EXTENSION;
		settlementProcess.setBatchFileName(fileName);
		settlementProcess.setBatchFile(batchFile(settlements, byTrxId).getBytes(StandardCharsets.UTF_8));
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
			String accountNo = "";
			if (settlement.getStlAccountId() != null) {
				SettlementAccount settlementAccount = referenceLookupDAO.getSettlementAccountById(settlement.getStlAccountId());
				if (settlementAccount != null && settlementAccount.getStlAccountNo() != null) {
					accountNo = settlementAccount.getStlAccountNo();
				}
			}
			BigDecimal amount = settlement.getSettlementAmount() != null ? settlement.getSettlementAmount()
					: (transaction != null ? transaction.getSettlementAmount() : null);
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
