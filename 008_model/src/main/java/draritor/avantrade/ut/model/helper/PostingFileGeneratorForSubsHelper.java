package draritor.avantrade.ut.model.helper;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AES128Encrypt;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.batch.ncbs.HoldUnholdData;
import draritor.avantrade.ut.model.batch.ncbs.IHasCurrencyCodeProperty;
import draritor.avantrade.ut.model.batch.ncbs.IHasPostingFilePhaseProperty;
import draritor.avantrade.ut.model.batch.ncbs.IHasTrxIdAndTrxSettlementIdProperties;
import draritor.avantrade.ut.model.batch.ncbs.SubscriptionData;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsFile;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsHoldUnholdFlag;
import draritor.avantrade.ut.model.constant.BatchType;
import draritor.avantrade.ut.model.constant.PostingFilePhase;
import draritor.avantrade.ut.model.constant.SettlementType;
import draritor.avantrade.ut.model.dao.PostingFileDAO;
import draritor.avantrade.ut.model.domain.HoldUnhold;
import draritor.avantrade.ut.model.domain.IHasConvertToMethod;
import draritor.avantrade.ut.model.domain.SubscriptionForPostingFile;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.PostingFileEngine;
import draritor.avantrade.ut.model.util.NcbsDateDiffUtility;
import draritor.avantrade.ut.model.util.TransactionNoGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * Utility class for subscription posting file generation.
 */
public class PostingFileGeneratorForSubsHelper {
	private static final Logger logger = LogManager.getLogger(PostingFileGeneratorForSubsHelper.class);
	private static final String PIPE = "|";
	private static final String NONE = "";
	private static final String ENGINE = "Engine";
	private static final String SUBS_PF_UH = PostingFilePhase.SUBS_PF_UH.getValue();
	private static final String SUBS_PF_P1 = PostingFilePhase.SUBS_PF_P1.getValue();
	private static final String SUBS_PF_P2 = PostingFilePhase.SUBS_PF_P2.getValue();
	/**
	 * Status value compared against settlement posting statuses. A file name is not overwritten
	 * once its leg has this status.
	 */
	private static final Character POSTED = 'P';

	private PostingFileDAO pfDao;
	private ReferenceLookupDAO refLookupDAO;
	private TransactionNoGenerator refFileNoGen;
	private AES128Encrypt encryptor;
	private AES128Encrypt unholdFileEncryptor;

	/**
	 * Method to generate posting file for {@code TRX_TRANSACTION} with {@code SETTLEMENT_TYPE} = "SUBS".
	 * 
	 * @param settlementDate
	 * @param traceCode
	 * @param username
	 * @return whether there was an unhold or a subscription to generate
	 * @throws DraritorException
	 */
	public boolean postingFileGenerateSubsDanamon(Date settlementDate, String traceCode, String username) throws DraritorException {
		try {
			initializeDependenciesIfNeeded();

			if (logger.isDebugEnabled()) {
				logger.debug("{} BEGIN PostingFileGeneratorForSubsHelper.postingFileGenerateSubsDanamon()", constructLogPrefix(traceCode, ENGINE));
				logger.debug("{} settlementDate: {}", constructLogPrefix(traceCode, ENGINE), settlementDate);
			}

			// Generate posting file for subscription unhold
			List<HoldUnhold> unholdList = pfDao.selectHoldUnholdBySettlementDate(settlementDate);

			// Unhold files are generated, saved and written before the subscription retry files. A
			// failure in the subscription step leaves the unhold results already persisted.
			if (logger.isDebugEnabled()) {
				logger.debug("{} unholdList: {}", constructLogPrefix(traceCode, ENGINE), unholdList);
			}

			// A null or empty list skips unhold generation entirely, so no file number or
			// settlement number is consumed.
			if (unholdList != null && !unholdList.isEmpty()) {
				processUnholdFilesGeneration(settlementDate, traceCode, unholdFileEncryptor, pfDao, refLookupDAO, refFileNoGen, unholdList,
						username);
			}

			// Generate posting file for subscription
			List<SubscriptionForPostingFile> subsRetryList = pfDao.selectSubscriptionForPostingFileP1RetryAndP2RetryBySettlementDate(
					settlementDate);

			if (logger.isDebugEnabled()) {
				logger.debug("{} subsRetryList: {}", constructLogPrefix(traceCode, ENGINE), subsRetryList);
			}

			if (subsRetryList != null && !subsRetryList.isEmpty()) {
				processSubsFilesGeneration(settlementDate, traceCode, subsRetryList, username);
			}
			return (unholdList != null && !unholdList.isEmpty()) || (subsRetryList != null && !subsRetryList.isEmpty());
		} catch (DraritorException je) {
			String logMessage = constructLogPrefix(traceCode, ENGINE) + " " + je.getMessage();
			logger.error(logMessage);

			throw je;
		} catch (Exception e) {
			String logMessage = constructLogPrefix(traceCode, ENGINE) + " " + e.getMessage();
			logger.error(logMessage, e);

			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("{} END PostingFileGeneratorForSubsHelper.postingFileGenerateSubsDanamon()", constructLogPrefix(traceCode, ENGINE));
			}
		}
	}

	/**
	 * Method to generate and immediately post the RSP phase 1 posting files.
	 * 
	 * @param settlementDate
	 * @param traceCode
	 * @param username
	 * @return Returns an empty list.
	 * @throws DraritorException
	 */
	public List<NcbsFile> processDripFilesGeneration(Date settlementDate, String traceCode, String username) throws DraritorException {
		try {
			initializeDependenciesIfNeeded();

			if (logger.isDebugEnabled()) {
				logger.debug("{} BEGIN PostingFileGeneratorForSubsHelper.processDripFilesGeneration()", constructLogPrefix(traceCode, ENGINE));
				logger.debug("{} settlementDate: {}", constructLogPrefix(traceCode, ENGINE), settlementDate);
				logger.debug("{} username: {}", constructLogPrefix(traceCode, ENGINE), username);
			}

			// Generate posting file for dividend rsp
			List<SubscriptionForPostingFile> rspP1List = pfDao.selectRspForPostingFileP1BySettlementDate(settlementDate);

			if (logger.isDebugEnabled()) {
				logger.debug("{} rspList: {}", constructLogPrefix(traceCode, ENGINE), rspP1List);
			}

			if (rspP1List != null && !rspP1List.isEmpty()) {
				// The generated files are posted here and not returned. The method always returns
				// a new empty list.
				List<NcbsFile> rspP1Files = processSubsFilesGeneration(settlementDate, traceCode, rspP1List, username);

				// While processing dripFiles, the posting will be started immediately
				for (Iterator<NcbsFile> rspP1Filesiterator = rspP1Files.iterator(); rspP1Filesiterator.hasNext();) {
					NcbsFile f = rspP1Filesiterator.next();
					// The cast relies on spawnSettlementProcess having attached each file's
					// SettlementProcess with setObject.
					SettlementProcess sp = (SettlementProcess) f.getObject();
					// Posting is attributed to "Scheduler", not to the given username.
					PostingFileEngine.postingFilePost(TransactionType.POST_UT_SUBSCRIPTION_SETTLEMENT_BATCH, sp, "Scheduler");
				}
			}

			if (logger.isDebugEnabled()) {
				logger.debug("{} END PostingFileGeneratorForSubsHelper.processDripFilesGeneration()", constructLogPrefix(traceCode, ENGINE));
			}
		} catch (DraritorException je) {
			String logMessage = constructLogPrefix(traceCode, ENGINE) + " " + je.getMessage();
			logger.error(logMessage);

			throw je;
		} catch (Exception e) {
			String logMessage = constructLogPrefix(traceCode, ENGINE) + " " + e.getMessage();
			logger.error(logMessage, e);

			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("{} END PostingFileGeneratorForSubsHelper.processDripFilesGeneration()", constructLogPrefix(traceCode, ENGINE));
			}
		}

		return spawnEmptyArrayList();
	}

	/**
	 * Method to generate posting file for subscription.
	 * 
	 * @param settlementDate
	 * @param traceCode
	 * @param subscriptionList
	 * @param username
	 * @return Returns the generated files.
	 * @throws DraritorException
	 */
	public List<NcbsFile> processSubsFilesGeneration(Date settlementDate, String traceCode, List<SubscriptionForPostingFile> subscriptionList,
			String username) throws DraritorException {
		// Settlement processes are saved to the database before any file is written. If writing or
		// encrypting a file fails afterwards, the records already saved with GENERATED status stay
		// as they are.
		List<NcbsFile> subsNcbsFiles = spawnEmptyArrayList();

		try {
			initializeDependenciesIfNeeded();

			if (logger.isDebugEnabled()) {
				logger.debug("{} BEGIN PostingFileGeneratorForSubsHelper.processSubsFilesGeneration()", constructLogPrefix(traceCode, ENGINE));
				logger.debug("{} settlementDate: {}", constructLogPrefix(traceCode, ENGINE), settlementDate);
				logger.debug("{} subscriptionList: {}", constructLogPrefix(traceCode, ENGINE), subscriptionList);
				logger.debug("{} username: {}", constructLogPrefix(traceCode, ENGINE), username);
			}

			// 1. Convert Subscription domain list to SubscriptionData dto list
			List<SubscriptionData> recordList = convertDomainToDto(subscriptionList, SubscriptionData.class);
			logger.debug("{} recordList SubscriptionData: {}", constructLogPrefix(traceCode, ENGINE), recordList);

			// 2. Group subscription data by currency code
			final Map<String, List<SubscriptionData>> recordListByCcy = groupByCurrencyCode(recordList);

			// 3. Collect the settlement processes of the generated files
			final List<SettlementProcess> settlementProcesses = spawnEmptyArrayList();

			// 4. For each currency and posting phase type
			Iterator<String> ccyIterator = recordListByCcy.keySet().iterator();

			while (ccyIterator.hasNext()) {
				String ccy = ccyIterator.next();
				List<SubscriptionData> dataListByCcy = recordListByCcy.get(ccy);

				// 5. Group list of subscriptions by posting file phases
				Map<String, List<SubscriptionData>> dataListByCcyAndPhase = groupByPostingFilePhase(dataListByCcy);

				// 6. For each posting phase
				Iterator<Map.Entry<String, List<SubscriptionData>>> dataListByCcyAndPhaseEntryIterator = dataListByCcyAndPhase.entrySet().iterator();

				while (dataListByCcyAndPhaseEntryIterator.hasNext()) {
					Map.Entry<String, List<SubscriptionData>> entry = dataListByCcyAndPhaseEntryIterator.next();
					String phase = entry.getKey();
					List<SubscriptionData> list = entry.getValue();

					// 7. Process and collect {@code NcbsFile}'s and {@code SettlementProcess}'s for
					// subsequent database and disk storage
					processSubsFileGeneration(settlementDate, traceCode, refFileNoGen, username, refLookupDAO, subsNcbsFiles, settlementProcesses,
							phase, list);
				}
			}

			// 8. Save settlement process and related entities to database
			saveBatchSettlementAndUpdateStatusOfTrxAndStl(settlementProcesses, pfDao, traceCode);

			// Custom method to:
			// 1. For each file, generate the file content
			// 2. Encrypt the file
			generateAndEncryptFiles(subsNcbsFiles, traceCode, encryptor);
		} catch (DraritorException je) {
			String logMessage = constructLogPrefix(traceCode, ENGINE) + " " + je.getMessage();
			logger.error(logMessage);

			throw je;
		} catch (Exception e) {
			String logMessage = constructLogPrefix(traceCode, ENGINE) + " " + e.getMessage();
			logger.error(logMessage, e);

			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} finally {
			if (logger.isDebugEnabled()) { // 9. Finalize
				logger.debug("{} END PostingFileGeneratorForSubsHelper.processSubsFilesGeneration()", constructLogPrefix(traceCode, ENGINE));
			}
		}

		return subsNcbsFiles;
	}

	/**
	 * Method to initialize the dependencies if needed (when it's not yet
	 * initialized)
	 * 
	 * @throws Exception
	 */
	private void initializeDependenciesIfNeeded() throws Exception {
		final ApplicationContext applicationContext = ContextHelper.getApplicationContext();

		// Callers wrap this plain Exception into a DraritorException with the ERROR_MANAGER code.
		if (applicationContext == null) {
			throw new Exception("ContextHelper.getApplicationContext() returns null.");
		}

		// Each dependency is fetched from the Spring context only while its field is still null,
		// and then cached.
		if (pfDao == null) {
			this.pfDao = (PostingFileDAO) applicationContext.getBean("UTPostingFileDAO");
		}

		if (refLookupDAO == null) {
			this.refLookupDAO = (ReferenceLookupDAO) applicationContext.getBean("ReferenceLookupDAO");
		}

		if (refFileNoGen == null) {
			this.refFileNoGen = (TransactionNoGenerator) applicationContext.getBean("UTTransactionNoGenerator");
		}

		// The encryptors read their passwords through refLookupDAO, so the DAO must be resolved
		// above first. Each encryptor is built once per instance, so a later change to the
		// password parameter is not picked up by an existing instance.
		if (this.encryptor == null) {
			// Prepare encryptor for later use
			final SysParam password = refLookupDAO.getSysParamById(SysParamId.ENCRYPT_PASSWORD);
			final AES128Encrypt encryptor = new AES128Encrypt(password.getParamValue());
			this.encryptor = encryptor;
		}

		if (this.unholdFileEncryptor == null) {
			// Prepare unhold file encryptor for later use
			final SysParam password = refLookupDAO.getSysParamById(SysParamId.ENCRYPT_PASSWORD_UNHOLD);
			final AES128Encrypt unholdFileEncryptor = new AES128Encrypt(password.getParamValue());
			this.unholdFileEncryptor = unholdFileEncryptor;
		}
	}

	/**
	 * Generates one unhold file per currency, all dated with the same NCBS date. It saves their
	 * settlement processes, then writes the files either encrypted or as plain text. The encryptor
	 * passed in is the unhold file encryptor, not the subscription one.
	 */
	private static void processUnholdFilesGeneration(
			Date settlementDate,
			String traceCode,
			AES128Encrypt encryptor,
			PostingFileDAO pfDao,
			ReferenceLookupDAO refLookupDAO,
			TransactionNoGenerator refFileNoGen,
			List<HoldUnhold> unholdList,
			String username
	) throws DraritorException {
		final SysParam unholdFileNameSysPar = refLookupDAO.getSysParamById(SysParamId.FILE_NAME_UNHOLD_V2);
		
		// 1. Convert HoldUnhold domain list to HoldUnholdData dto list
		final List<HoldUnholdData> recordList = convertDomainToDto(unholdList, HoldUnholdData.class);

		// 2. Group hold unhold data by currency code
		final Map<String, List<HoldUnholdData>> recordListByCcy = groupByCurrencyCode(recordList);

		// 3. Collect the generated files and their settlement processes
		final List<NcbsFile> unholdNcbsFiles = spawnEmptyArrayList();
		final List<SettlementProcess> settlementProcesses = spawnEmptyArrayList();

		// Computed once and shared by every currency in this run.
		final Date ncbsDate = computeNcbsDate(settlementDate, traceCode, refLookupDAO);

		// 4. Determine whether to encrypt the final unhold file or leave it as plain text
		final boolean encryptUnholdFile = "true".equals(ResourceHelper.getUtResource("ut.postingfile.batch.file.unhold.encrypt"));

		// 5. For each currency
		Iterator<String> ccyIterator = recordListByCcy.keySet().iterator();
		
		// Encryption is on only when the resource value is exactly "true", which is
		// case-sensitive. Any other value, or a missing one, produces plain .TXT files.
		while (ccyIterator.hasNext()) {
			String ccy = ccyIterator.next();
			// The transaction date on each record must be set before prepareHoldUnholdNcbsFile
			// builds the file rows, because the rows are built from this data.
			List<HoldUnholdData> dataList = recordListByCcy.get(ccy);
			
			// 5.1 Set transaction date (for unhold) = NCBS date
			dataList.forEach(d -> d.setTransactionDate(ncbsDate));

			// 5.2 Prepare and generate ncbs file
			final NcbsFile ncbsFile = prepareHoldUnholdNcbsFile(ncbsDate, traceCode, refFileNoGen, unholdFileNameSysPar, dataList,
					encryptUnholdFile);

			// Unhold settlement processes use the SUBS_PF_UH phase but are still typed
			// SUBSCRIPTION by spawnSettlementProcess.
			unholdNcbsFiles.add(ncbsFile);

			// 5.3 Map the unhold file to a settlement process
			spawnSettlementProcess(refFileNoGen, settlementProcesses, dataList, ncbsFile,
					SUBS_PF_UH, username);
		}

		saveBatchSettlementAndUpdateStatusOfTrxAndStl(settlementProcesses, pfDao, traceCode);

		if (logger.isDebugEnabled()) {
			logger.debug("{} encryptUnholdFile: {}", constructLogPrefix(traceCode, ENGINE), encryptUnholdFile);
		}

		if (encryptUnholdFile) {
			generateAndEncryptFiles(unholdNcbsFiles, traceCode, encryptor);
		} else {
			generatePlainTextFiles(unholdNcbsFiles, traceCode);
		}
	}

	/**
	 * Delegates to NcbsDateDiffUtility after logging. Its exceptions reach the caller unwrapped.
	 */
	private static Date computeNcbsDate(Date avtDate, String traceCode, ReferenceLookupDAO refLookupDAO) throws DataAccessException, NumberFormatException {
		if (logger.isDebugEnabled()) {
			logger.debug("[{}][{}] computeNcbsDate. avtDate: {}", traceCode, ENGINE, avtDate);
		}

		return NcbsDateDiffUtility.computeNcbsDate(avtDate, traceCode, refLookupDAO);
	}

	private static NcbsFile prepareHoldUnholdNcbsFile(Date settlementDate, String traceCode, TransactionNoGenerator refFileNoGen,
			SysParam unholdFileNameSysPar, List<HoldUnholdData> dataList, boolean encryptUnholdFile) throws DraritorException {
		// Generate file name: prefix + file number + extension (.HIT / .TXT)
		final String unholdFileNamePrefix = unholdFileNameSysPar.getParamValue();
		final String unholdFileNo = refFileNoGen.generateFileGenNoSequence();
		// The extension follows the encryption flag: .HIT for encrypted files, .TXT for plain
		// ones. For example, prefix "ABC" and number "0042" give "ABC0042.HIT" when encrypted.
		final String unholdFileExt = encryptUnholdFile ? ".HIT" : ".TXT";
		final String unholdFileName = unholdFileNamePrefix + unholdFileNo + unholdFileExt;
		// Unhold rows are pipe-separated, while subscription files use an empty separator.
		final NcbsFile ncbsFile = NcbsFile.spawn(unholdFileName, System.lineSeparator(), PIPE);

		// Prepare file data rows
		ncbsFile.insertHoldUnholdRecord(dataList, settlementDate, NcbsHoldUnholdFlag.UNHOLD.getStringValue());

		if (logger.isDebugEnabled()) {
			logger.debug("{} ncbsFile: {}", constructLogPrefix(traceCode, ENGINE), ncbsFile);
		}
		return ncbsFile;
	}

	/**
	 * Method to generate the subscription posting file of one currency and
	 * posting file phase, and its settlement process.
	 * 
	 * @param settlementDate
	 * @param traceCode
	 * @param refFileNoGen
	 * @param username
	 * @param refLookupDAO
	 * @param subsNcbsFiles
	 * @param settlementProcesses
	 * @param phase
	 * @param list
	 * @throws DraritorException
	 */
	private static void processSubsFileGeneration(
			Date settlementDate,
			String traceCode,
			TransactionNoGenerator refFileNoGen,
			String username,
			ReferenceLookupDAO refLookupDAO,
			List<NcbsFile> subsNcbsFiles,
			final List<SettlementProcess> settlementProcesses,
			String phase,
			List<SubscriptionData> list
	) throws DraritorException {
		// The file number is drawn before the empty and phase checks. A sequence number is
		// therefore used up even when no file is produced.
		final String fileNum = refFileNoGen.generateFileGenNoSequence();

		if (!list.isEmpty()) {
			NcbsFile file = null;

			// Determine/Extract file name prefix depends on posting file phase
			String subsFileName = null;
			// Computed for every phase group, so each group triggers its own lookup.
			final Date ncbsDate = computeNcbsDate(settlementDate, traceCode, refLookupDAO);

			if (SUBS_PF_P1.equals(phase)) {
				SysParam subsP1FileNameSysPar = refLookupDAO.getSysParamById(SysParamId.FILE_NAME_SUB_PHASE_I);
				subsFileName = subsP1FileNameSysPar.getParamValue();

				// Records use the NCBS date
				file = spawnSubsP1NcbsFile(ncbsDate, traceCode, subsFileName, fileNum, list);
			} else if (SUBS_PF_P2.equals(phase)) {
				SysParam subsP2FileNameSysPar = refLookupDAO.getSysParamById(SysParamId.FILE_NAME_SUB_PHASE_II);
				subsFileName = subsP2FileNameSysPar.getParamValue();

				// Records use the NCBS date
				file = spawnSubsP2NcbsFile(ncbsDate, traceCode, subsFileName, fileNum, list);
			}

			// A phase other than P1 or P2, including a null phase, leaves file null. Those records
			// get no file, no settlement process and no status update.
			if (file != null) { // Prevent adding null file to subsNcbsFiles
				subsNcbsFiles.add(file);
				spawnSettlementProcess(refFileNoGen, settlementProcesses, list, file, phase, username);
				setPostingFileNameInfo(file, settlementProcesses, list);
			}
		}
	}

	/**
	 * Sets the posting file name on every collected settlement whose trxSettlementId is in this
	 * file's records. It scans all processes gathered so far, not only the one just added, so it
	 * must run after spawnSettlementProcess has appended the process for this file. Each
	 * settlement's trxSettlementId must be non-null, or the match throws a NullPointerException.
	 */
	private static void setPostingFileNameInfo(NcbsFile file, final List<SettlementProcess> settlementProcesses, List<SubscriptionData> list) {
		Iterator<SettlementProcess> settlementProcessesIterator = settlementProcesses.iterator();
		while(settlementProcessesIterator.hasNext()) {
			SettlementProcess settlementProcess = settlementProcessesIterator.next();
			
			Iterator<Settlement> settlementsIterator = settlementProcess.getSettlements().iterator();
			
			while (settlementsIterator.hasNext()) {
				Settlement settlement = settlementsIterator.next();
				Predicate<SubscriptionData> matchTrxSettlementId = t -> settlement.getTrxSettlementId().equals(t.getTrxSettlementId());
				SubscriptionData data = list.stream().filter(matchTrxSettlementId).findAny().orElse(null);
				
				if (data != null) {
					String phase = settlement.getPostingFilePhase();
					
					if (SUBS_PF_P1.equals(phase)) {
						settlement.setCasaCasaEscrowFilename(file.getFileName());
					} else if (SUBS_PF_P2.equals(phase)) {
						// Update CASA CASA POOL PRODUCT POSTING file name, only when not posted yet
						if (!POSTED.equals(settlement.getCasaCasaPoolProductStatus())) {
							// A null status does not equal POSTED, so a settlement with no status
							// also gets the pool product file name.
							settlement.setCasaCasaPoolProductFilename(file.getFileName());
						}
						
						// Compute fee + tax
						final BigDecimal feeAmount = data.getFeeAmount() == null ? BigDecimal.ZERO : data.getFeeAmount();
						final BigDecimal taxAmount = data.getTaxAmount() == null ? BigDecimal.ZERO : data.getTaxAmount();
						final BigDecimal feeAfterTax = feeAmount.add(taxAmount);
						final boolean needGenerateGlBranchPosting = feeAfterTax.compareTo(BigDecimal.ZERO) > 0;
						
						if (needGenerateGlBranchPosting) {
							// Update CASA GLBRANCH FEE POSTING if fee amount > 0, only when not posted yet
							if (!POSTED.equals(settlement.getCasaGlFeeStatus())) {
								// Null fee or tax counts as zero. For example, fee null and tax
								// 1.50 give 1.50, which is above zero, so the GL fee file name is
								// set. Fee 0 and tax 0 give 0, so it is left as is, and so is any
								// negative sum.
								settlement.setCasaGlFeeFilename(file.getFileName());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Method to spawn a new NCBS posting file for phase 1.
	 * 
	 * @param settlementDate the date used in the records
	 * @param traceCode      the trace code
	 * @param fileNamePrefix the file name prefix
	 * @param fileNum        the file next number
	 * @param dataList       the list data
	 * @return Returns the spawned file.
	 */
	private static NcbsFile spawnSubsP1NcbsFile(Date settlementDate, String traceCode, String fileNamePrefix, String fileNum,
			List<SubscriptionData> dataList) {
		// A prefix "ABC" and number "0042" give "ABC0042.HIT". The .HIT extension is used whether
		// or not the file is later encrypted.
		String fileName = fileNamePrefix + fileNum + ".HIT";
		final NcbsFile file = NcbsFile.spawn(fileName, System.lineSeparator(), NONE);

		file.insertSubscriptionP1Records(dataList, settlementDate);

		if (logger.isDebugEnabled()) {
			logger.debug("{} file: {}", constructLogPrefix(traceCode, ENGINE), file);
		}
		return file;
	}

	/**
	 * Method to spawn a new NCBS posting file for phase 2.
	 * 
	 * @param settlementDate the date used in the records
	 * @param traceCode      the trace code
	 * @param fileNamePrefix the file name prefix
	 * @param fileNum        the file next number
	 * @param dataList       the list data
	 * @return Returns the spawned file.
	 */
	private static NcbsFile spawnSubsP2NcbsFile(Date settlementDate, String traceCode, String fileNamePrefix, String fileNum,
			List<SubscriptionData> dataList) {

		String fileName = fileNamePrefix + fileNum + ".HIT";
		final NcbsFile file = NcbsFile.spawn(fileName, System.lineSeparator(), NONE);

		file.insertSubscriptionP2Records(dataList, settlementDate);

		if (logger.isDebugEnabled()) {
			logger.debug("{} file: {}", constructLogPrefix(traceCode, ENGINE), file);
		}

		return file;
	}

	/**
	 * Method to convert domain list to dto list.
	 * 
	 * @param <T1>
	 * @param <T2>
	 * @param domainList
	 * @param clazz
	 * @return Returns the converted dto list.
	 */
	private static <T1 extends IHasConvertToMethod, T2> List<T2> convertDomainToDto(List<T1> domainList, Class<T2> clazz) {
		// One dto per domain object, in input order. The list must not be null, and an empty list
		// gives an empty result.
		List<T2> dtoList = spawnEmptyArrayList();
		Iterator<T1> domainListIterator = domainList.iterator();

		while (domainListIterator.hasNext()) {
			T1 domain = domainListIterator.next();
			T2 dto = domain.convertTo(clazz);

			dtoList.add(dto);
		}

		return dtoList;
	}

	/**
	 * Method to group a list of data by ccy.
	 * 
	 * @param recordList
	 * @return Returns the grouped map by ccy.
	 */
	private static <T extends IHasCurrencyCodeProperty> Map<String, List<T>> groupByCurrencyCode(List<T> recordList) {
		return groupByProperty(recordList, IHasCurrencyCodeProperty::getCurrencyCode);
	}

	/**
	 * Method to group a list of data by posting file phase.
	 * 
	 * @param recordList
	 * @return Returns the grouped map by p1/p2.
	 */
	private static <T extends IHasPostingFilePhaseProperty> Map<String, List<T>> groupByPostingFilePhase(List<T> recordList) {
		return groupByProperty(recordList, IHasPostingFilePhaseProperty::getPostingFilePhase);
	}

	/**
	 * Generic method to group list of data by a certain property.
	 * 
	 * @param <T>
	 * @param <K>
	 * @param recordList
	 * @param propertyGetter
	 * @return Returns a map with key = property (eg. ccy/p1p2/file no) and value =
	 *         the grouped list.
	 */
	private static <T, K> Map<K, List<T>> groupByProperty(List<T> recordList, Function<T, K> propertyGetter) {
		// Currencies and phases come out of a HashMap, so their iteration order is unspecified,
		// and so is the order in which file numbers are handed to each group. A null property
		// value is a valid key and forms its own group.
		Map<K, List<T>> map = spawnEmptyHashMap();
		Iterator<T> iterator = recordList.iterator();

		while (iterator.hasNext()) {
			T item = iterator.next();
			K property = propertyGetter.apply(item);

			final List<T> list = map.computeIfAbsent(property, k -> spawnEmptyArrayList());

			list.add(item);
		}
		return map;
	}

	/**
	 * Method to build the settlement process of a generated file, with one
	 * settlement per record, and add it to the given list.
	 */
	private static <T extends IHasTrxIdAndTrxSettlementIdProperties> void spawnSettlementProcess(TransactionNoGenerator refFileNoGen,
			List<SettlementProcess> settlementProcesses, List<T> dataList, NcbsFile ncbsFile, String phase,
			String username
	) throws DraritorException {
		// Every file gets its own random settlement id and its own settlement batch number.
		final UUID settlementId = UUID.randomUUID();
		final String settlementNo = refFileNoGen.generateBatchNo(BatchType.SETTLEMENT_BATCH.getCode());
		// The records are captured at this point, so they must already be inserted into the file.
		// They must also be Serializable, or a DraritorException is thrown.
		final byte[] serializedData = serializeObject(ncbsFile.getRecords());

		final SettlementProcess settlementProcess = SettlementProcess.spawn();

		settlementProcess.setSettlementId(settlementId);
		settlementProcess.setModuleId(TransactionId.UT.toString());
		settlementProcess.setSettlementType(SettlementType.SUBSCRIPTION.getCode());
		settlementProcess.setSettlementNo(settlementNo);
		settlementProcess.setBatchFileName(ncbsFile.getFileName());
		settlementProcess.setBatchFile(serializedData);
		settlementProcess.setStatus(TransactionFlowStatus.GENERATED.getCode());
		// Created and last-updated fields share the same timestamp and user.
		Date now = DateUtil.getTodaysDate();
		settlementProcess.setCreatedDate(now);
		settlementProcess.setCreatedBy(username);
		settlementProcess.setLastUpdatedDate(now);
		settlementProcess.setLastUpdatedBy(username);

		List<Settlement> settlementsToBeUpdated = spawnEmptyArrayList();
		final Short settlementStatus = SettlementStatus.Generated.getCode();
		// Zero clears the retry flag, so the settlement no longer counts as needing a retry once
		// it is regenerated.
		final short needRetryFlag = 0;

		prepareSettlementsToBeUpdated(dataList, settlementsToBeUpdated, phase, settlementStatus, needRetryFlag, ncbsFile);

		settlementProcess.setSettlements(settlementsToBeUpdated);

		// This link from file to process is what processDripFilesGeneration relies on when it
		// casts getObject().
		ncbsFile.setObject(settlementProcess);

		settlementProcesses.add(settlementProcess);
	}

	/**
	 * Builds one Settlement per record, in list order, carrying only ids, status, phase and retry
	 * flag. The posting file phase set here is what setPostingFileNameInfo later reads.
	 */
	private static <T extends IHasTrxIdAndTrxSettlementIdProperties> void prepareSettlementsToBeUpdated(List<T> dataList,
			List<Settlement> settlementsToBeUpdated, String phase, Short settlementStatus, short needRetryFlag,
			NcbsFile ncbsFile
	) {
		Iterator<T> dataListIterator = dataList.iterator();

		while (dataListIterator.hasNext()) {
			T data = dataListIterator.next();

			// Prepare settlement data to be updated
			Settlement settlement = Settlement.spawn();
			settlement.setTrxSettlementId(data.getTrxSettlementId());
			settlement.setTrxId(data.getTrxId());
			settlement.setSettlementStatus(settlementStatus);
			settlement.setPostingFilePhase(phase);
			settlement.setPostingFilePhaseNeedRetry(needRetryFlag);

			settlementsToBeUpdated.add(settlement);
		}
	}

	/**
	 * Method to save batch settlement and related entities to the database.
	 * 
	 * @param settlementProcessesToBeSaved
	 * @param postingFileDAO
	 * @param traceCode
	 * @throws DraritorException
	 */
	private static void saveBatchSettlementAndUpdateStatusOfTrxAndStl(List<SettlementProcess> settlementProcessesToBeSaved,
			PostingFileDAO postingFileDAO, String traceCode) throws DraritorException {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("{} BEGIN PostingFileGeneratorForSubsHelper.saveBatchSettlementAndUpdateStatusOfTrxAndStl()",
						constructLogPrefix(traceCode, ENGINE));
				logger.debug("{} settlementProcessesToBeSaved: {}", constructLogPrefix(traceCode, ENGINE), settlementProcessesToBeSaved);
			}

			// Each process is passed to the DAO separately, together with the transactions built
			// from its own settlements.
			Iterator<SettlementProcess> settlementProcessIterator = settlementProcessesToBeSaved.iterator();

			while (settlementProcessIterator.hasNext()) {
				SettlementProcess settlementProcess = settlementProcessIterator.next();

				List<Settlement> settlementsToBeUpdated = settlementProcess.getSettlements();

				List<Transaction> transactionsDataToBeUpdated = spawnEmptyArrayList();
				Iterator<Settlement> settlementIterator = settlementsToBeUpdated.iterator();

				while (settlementIterator.hasNext()) {
					Settlement settlement = settlementIterator.next();
					// Only trxId and the two status codes are filled in. Every transaction is
					// moved to GENERATED and PRE_FILE_POSTING.
					Transaction transaction = Transaction.spawn();

					transaction.setTrxId(settlement.getTrxId());
					transaction.setTrxFlowStatus(TransactionFlowStatus.GENERATED.getCode());
					transaction.setProcessStatus(ProcessStatus.PRE_FILE_POSTING.getCode());

					transactionsDataToBeUpdated.add(transaction);
				}

				// Save settlement process and update the related transactions
				postingFileDAO.insertUTSettlementPostingFileSubs(settlementProcess, transactionsDataToBeUpdated, traceCode);
			}
		} catch (DraritorException je) {
			String logMessage = constructLogPrefix(traceCode, ENGINE) + " " + je.getMessage();
			logger.error(logMessage, je);

			throw je;
		} catch (Exception e) {
			String logMessage = constructLogPrefix(traceCode, ENGINE) + " " + e.getMessage();
			logger.error(logMessage, e);

			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("{} END PostingFileGeneratorForSubsHelper.saveBatchSettlementAndUpdateStatusOfTrxAndStl()",
						constructLogPrefix(traceCode, ENGINE));
			}
		}
	}

	/**
	 * Writes each file as plain text to the plain directory, encrypts it into the output directory
	 * and removes the plain copy. A failure stops the loop, so files later in the list are not
	 * written.
	 */
	private static void generateAndEncryptFiles(List<NcbsFile> ncbsFiles, String traceCode, AES128Encrypt encryptor) throws DraritorException {
		final String plainFileDirName = ResourceHelper.getSettlementResource("enum.file.plain.file");
		final String cipherFileDirName = ResourceHelper.getSettlementResource("enum.settlement.posting.file.out");

		Iterator<NcbsFile> ncbsFilesIterator = ncbsFiles.iterator();

		while (ncbsFilesIterator.hasNext()) {
			NcbsFile ncbsFile = ncbsFilesIterator.next();

			// 1. For each file, generate the file content
			// 2. Encrypt the file
			generateAndEncryptFile(traceCode, encryptor, plainFileDirName, cipherFileDirName, ncbsFile);
		}
	}

	/**
	 * Writes each file unencrypted straight into the output directory. A failure stops at the
	 * current file.
	 */
	private static void generatePlainTextFiles(List<NcbsFile> ncbsFiles, String traceCode) throws DraritorException {
		final String targetFileDirName = ResourceHelper.getSettlementResource("enum.settlement.posting.file.out");

		Iterator<NcbsFile> ncbsFilesIterator = ncbsFiles.iterator();

		while (ncbsFilesIterator.hasNext()) {
			NcbsFile ncbsFile = ncbsFilesIterator.next();

			// 1. For each file, generate the file content at target destination
			generatePlainTextFile(traceCode, targetFileDirName, ncbsFile);
		}
	}

	private static void generateAndEncryptFile(String traceCode, AES128Encrypt encryptor, final String plainFileDirName,
			final String cipherFileDirName, NcbsFile ncbsFile) throws DraritorException {
		if (logger.isDebugEnabled()) {
			logger.debug("{} BEGIN PostingFileGeneratorForSubsHelper.generateAndEncryptFile()", constructLogPrefix(traceCode, ENGINE));
			logger.debug("{} plainFileDirName: {}", constructLogPrefix(traceCode, ENGINE), plainFileDirName);
			logger.debug("{} cipherFileDirName: {}", constructLogPrefix(traceCode, ENGINE), cipherFileDirName);
		}

		final String plainFilePath = getWorkingDirectory(plainFileDirName, ncbsFile.getFileName());
		final String cipherFilePath = getWorkingDirectory(cipherFileDirName, ncbsFile.getFileName());

		try (Writer fileWriter = FileUtil.spawnFileWriter(plainFilePath)) {
			if (logger.isDebugEnabled()) {
				logger.debug("{} plainFilePath: {}", constructLogPrefix(traceCode, ENGINE), plainFilePath);
				logger.debug("{} cipherFilePath: {}", constructLogPrefix(traceCode, ENGINE), cipherFilePath);
			}

			// 3. Write the plain file content
			fileWriter.write(ncbsFile.generateTextContent());
			// Closing here flushes the content to disk before the encryptor reads the plain file.
			// If encryption fails, the plain file is not deleted and stays in the plain directory.
			// The cipher file keeps the same name in the output directory.
			fileWriter.close();

			// 4. Encrypt the file
			encryptor.encrypt(plainFilePath, cipherFilePath);

			// Delete unnecessary file
			Files.delete(Paths.get(plainFilePath));
		} catch (Exception e) {
			String logMessage = constructLogPrefix(traceCode, ENGINE) + " " + e.getMessage();
			logger.error(logMessage, e);

			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("{} END PostingFileGeneratorForSubsHelper.generateAndEncryptFile()", constructLogPrefix(traceCode, ENGINE));
			}
		}
	}

	/**
	 * Writes one file's text content to the output directory under its own file name.
	 */
	private static void generatePlainTextFile(String traceCode, final String targetFileDirName, NcbsFile ncbsFile) throws DraritorException {
		if (logger.isDebugEnabled()) {
			logger.debug("{} BEGIN PostingFileGeneratorForSubsHelper.generatePlainTextFile()", constructLogPrefix(traceCode, ENGINE));
			logger.debug("{} targetFileDirName: {}", constructLogPrefix(traceCode, ENGINE), targetFileDirName);
		}

		final String targetFilePath = getWorkingDirectory(targetFileDirName, ncbsFile.getFileName());

		try (Writer fileWriter = FileUtil.spawnFileWriter(targetFilePath)) {
			if (logger.isDebugEnabled()) {
				logger.debug("{} targetFilePath: {}", constructLogPrefix(traceCode, ENGINE), targetFilePath);
			}

			fileWriter.write(ncbsFile.generateTextContent());
			fileWriter.close();
		} catch (Exception e) {
			String logMessage = constructLogPrefix(traceCode, ENGINE) + " " + e.getMessage();
			logger.error(logMessage, e);

			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("{} END PostingFileGeneratorForSubsHelper.generatePlainTextFile()", constructLogPrefix(traceCode, ENGINE));
			}
		}
	}

	/**
	 * Joins directory and file name with the platform separator, then resolves the result through
	 * ContextHelper.
	 */
	private static String getWorkingDirectory(String dirName, String fileName) {
		return ContextHelper.getWorkingDirectory(dirName + File.separator + fileName).getPath();
	}

	/**
	 * For example, traceCode "T1" and layer "Engine" give "[T1][Engine]".
	 */
	private static String constructLogPrefix(String traceCode, String layer) {
		return "[" + traceCode + "][" + layer + "]";
	}

	/**
	 * Method to spawn empty array list.
	 * 
	 * @param <T>
	 * @return Returns empty array list.
	 */
	private static <T> List<T> spawnEmptyArrayList() {
		return new ArrayList<>();
	}

	/**
	 * Method to spawn an empty hash map.
	 * 
	 * @param <K>
	 * @param <V>
	 * @return Returns the empty map.
	 */
	private static <K, V> Map<K, V> spawnEmptyHashMap() {
		return new HashMap<>();
	}

	/**
	 * Method to serialize the object.
	 * 
	 * @param object
	 * @return byte array
	 * @throws DraritorException
	 */
	private static byte[] serializeObject(Object object) throws DraritorException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oout = null;
		try {
			oout = new ObjectOutputStream(baos);
			oout.writeObject(object);
			// Closing the stream flushes its buffered bytes into baos, which must happen before
			// toByteArray is read.
			oout.close();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return baos.toByteArray();
	}
}
