/*
 * Reads three kinds of NCBS response files for subscription settlement: unhold responses,
 * subscription phase 1 responses and subscription phase 2 responses. Each public entry point does
 * the same steps in order. It fetches its DAOs from the Spring context, parses the file from the
 * configured auto-update working folder, and moves the file's business date back by the
 * NCBS_BUSINESS_DATE_DIFF system parameter. It then splits the rows into successful and failed
 * ones and writes both through PostingFileDAO. The unhold and P1 paths then generate and post the
 * next-phase subscription files, while the P2 path marks settlement processes UPDATED. The
 * response file is deleted at the end.
 */
package draritor.avantrade.ut.model.helper;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.batch.ncbs.HoldUnholdResponseData;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsFile;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsHoldUnholdFields;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsHoldUnholdRecordType;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsRecord;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsSubscriptionFields;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsSubscriptionRecordType;
import draritor.avantrade.ut.model.batch.ncbs.utility.NcbsFileUtility;
import draritor.avantrade.ut.model.constant.PostingFilePhase;
import draritor.avantrade.ut.model.dao.PostingFileDAO;
import draritor.avantrade.ut.model.dao.UTReferenceLookupDAO;
import draritor.avantrade.ut.model.domain.SubscriptionForPostingFile;
import draritor.avantrade.ut.model.domain.TrxStlUnholdToUpdate;
import draritor.avantrade.ut.model.engine.PostingFileEngine;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * The four dependency fields start as null and are filled on the first call to a public method.
 * Later calls on the same instance reuse them. All parsing and matching helpers are static and
 * receive their data as arguments.
 */
public class PostingFileUpdateForSubsHelper {
	private static final Logger logger = LogManager.getLogger(PostingFileUpdateForSubsHelper.class);
	/**
	 * Column delimiter passed to the delimited parser for unhold response files.
	 */
	private static final String PIPE = "|";

	/**
	 * DAO objects.
	 */
	private PostingFileDAO pfDao;
	private ReferenceLookupDAO refLookupDAO;
	private UTReferenceLookupDAO utReferenceLookupDAO;
	/**
	 * Builds the next-phase subscription files from selected subscriptions. Each returned NcbsFile
	 * carries its SettlementProcess in getObject().
	 */
	private PostingFileGeneratorForSubsHelper subsFileGeneratorHelper;

	/**
	 * Matches each unhold response row to a stored transaction/settlement row by hold reference.
	 * It sets phase, status and journal fields on that row, persists them, then generates and
	 * posts the P1 subscription files for the same request file and date. The response file is
	 * deleted even when it holds no records.
	 */
	public void processUnholdResponseFile(String responseFileName, String traceCode, String username) throws Exception {
		initializeDependenciesIfNeeded();

		logger.debug("[{}][Engine] BEGIN PostingFileUpdateForSubsHelper.processUnholdReponseFile()", traceCode);
		logger.debug("[{}][Engine] responseFileName: {}", traceCode, responseFileName);

		// The unhold response is pipe-delimited, unlike the fixed-length subscription responses
		// parsed further down.
		NcbsFile responseFile = parseUnholdResponseFile(responseFileName);
		logger.debug("[{}][Engine] responseFile: {}", traceCode, responseFile);

		Iterator<NcbsRecord> responseFileRecordsIterator = responseFile.getRecords().iterator();
		// The file date is read from the first header only, and the details of all records are
		// processed once together.
		if (responseFileRecordsIterator.hasNext()) {
			// Only the first record is taken from the iterator, and its header supplies the file
			// date. The detail rows of every record are still converted together by
			// parseUnholdResponseFileRecord below.
			NcbsRecord ncbsFileRecord = responseFileRecordsIterator.next();

			String fileDateString = ncbsFileRecord.getHeader().get(NcbsHoldUnholdFields.FILE_DATE.getStringValue());
			// The header date must be in dd-MM-yyyy form, with dashes, whereas the subscription
			// responses use ddMMyyyy.
			Date fileDate = new SimpleDateFormat("dd-MM-yyyy").parse(fileDateString);

			// avtDate = settlementDate - ncbsBusinessDateDiff(sys_param)
			Date avtDate = computeAvtDate(fileDate, traceCode, refLookupDAO);

			// Converts the details of all records in the file, not only the first record's
			// details.
			List<HoldUnholdResponseData> responseDataList = parseUnholdResponseFileRecord(responseFile);
			List<HoldUnholdResponseData> successfulResponseDataList = null;
			List<HoldUnholdResponseData> failedResponseDataList = null;
			logger.debug("[{}][Engine] responseDataList.isEmpty() {}", traceCode, responseDataList.isEmpty());
			if (!responseDataList.isEmpty()) {
				logger.debug("[{}][Engine] responseDataList.size(): {}", traceCode, responseDataList.size());

				// Every row gets the shifted avtDate as its transaction date, whatever date its
				// own detail line carried.
				responseDataList.forEach(d -> {
					d.setTransactionDate(avtDate);
				});

				// A row counts as successful only when its error code is exactly "0". A null code,
				// or any other code, puts it in the failed list.
				Predicate<HoldUnholdResponseData> successfulCondition = t -> ("0").equals(t.getErrorCode());
				Predicate<HoldUnholdResponseData> failedCondition = t -> !("0").equals(t.getErrorCode());
				successfulResponseDataList = responseDataList.stream().filter(successfulCondition)
						.collect(Collectors.toList());
				failedResponseDataList = responseDataList.stream().filter(failedCondition).collect(Collectors.toList());

				// compute request file name by removing "Resp" from response file name
				String requestFileName = computeUnholdRequestFileNameByResponseFileName(responseFileName);
				// The greedy first group means the last "Resp" in the name is the one removed. For
				// example, "UNHOLDResp01.txt" becomes "UNHOLD01.txt".
				logger.debug("[{}][Engine] requestFileName: {}", traceCode, requestFileName);

				// load trx & stl info by request file name and avt date
				List<TrxStlUnholdToUpdate> trxStlUnholdToUpdateList = loadTrxStlByUnholdRequestFileNameAndSettlementDate(
						requestFileName, avtDate, traceCode, pfDao);
				// The rows loaded here are the ones the two process methods below edit in place
				// before the batch update.
				logger.debug("[{}][Engine] trxStlUnholdToUpdateList.size(): {}", traceCode,
						trxStlUnholdToUpdateList.size());
				logger.debug("[{}][Engine] trxStlUnholdToUpdateList before setting values: {}", traceCode,
						trxStlUnholdToUpdateList);

				// prepare to update successful subscription
				processSuccessfulUnhold(trxStlUnholdToUpdateList, successfulResponseDataList);

				// prepare to update failed subscription
				processFailedUnhold(trxStlUnholdToUpdateList, failedResponseDataList);
				logger.debug("[{}][Engine] trxStlUnholdToUpdateList after setting values: {}", traceCode,
						trxStlUnholdToUpdateList);

				// set the update to database transaction and settlement table
				pfDao.updateTrxStlUnholdList(trxStlUnholdToUpdateList);

				// select PostingFileP1
				List<SubscriptionForPostingFile> subsP1List = pfDao
						.selectSubscriptionForPostingFileP1BySettlementDateAndBatchFileName(avtDate, requestFileName);

				// generate subscription file
				List<NcbsFile> subsP1Files = subsFileGeneratorHelper.processSubsFilesGeneration(avtDate, traceCode,
						subsP1List, username);

				// post the settlements
				Iterator<NcbsFile> subsP1Filesiterator = subsP1Files.iterator();
				while (subsP1Filesiterator.hasNext()) {
					NcbsFile f = subsP1Filesiterator.next();
					// The cast relies on the generator storing a SettlementProcess as each file's
					// object.
					SettlementProcess sp = (SettlementProcess) f.getObject();
					// Posting always runs under the fixed user "Scheduler". The username parameter
					// reaches only the file generation.
					PostingFileEngine.postingFilePost(TransactionType.POST_UT_SUBSCRIPTION_SETTLEMENT_BATCH, sp,
							"Scheduler");
				}
			}
		}

		// after reading the response file, delete it
		String today = DateUtil.getTodaysDateAsString("yyyyMMdd");
		// The response file is identified for deletion by its name together with today's date in
		// yyyyMMdd form.
		deleteNcbsFile(responseFileName, today);

		logger.debug("[{}][Engine] END PostingFileUpdateForSubsHelper.processUnholdReponseFile()", traceCode);
	}

	/**
	 * Processes a fixed-length P1 response. Detail rows whose reference maps to an existing
	 * settlement are collected by reference, then split on status "P". Successful and failed rows
	 * are written by separate DAO calls. P2 subscription files are then selected, generated and
	 * posted for the same batch file name and shifted date.
	 */
	public void processSubsP1ResponseFile(String responseFileName, String traceCode, String username) throws Exception {
		initializeDependenciesIfNeeded();

		logger.debug("[{}][Engine] BEGIN PostingFileUpdateForSubsHelper.processSubsP1ReponseFile()", traceCode);
		logger.debug("[{}][Engine] responseFileName: {}", traceCode, responseFileName);

		NcbsFile responseFile = parseSubsResponseFile(responseFileName);
		logger.debug("[{}][Engine] responseFile: {}", traceCode, responseFile);

		/**
		 * KEY is reference
		 */
		Map<String, Map<String, Object>> dataForTrxAndStlUpdate = spawnEmptyHashMap();
		// The batch file name stored on each row and used for the P2 selection is the response
		// file name unchanged. Unlike the unhold path, no "Resp" is removed.
		String computedRequestFileName = responseFileName;
		String businessDateString = null;
		Date businessDate = null;

		Iterator<NcbsRecord> responseFileRecordsIterator = responseFile.getRecords().iterator();
		while (responseFileRecordsIterator.hasNext()) {
			NcbsRecord record = responseFileRecordsIterator.next();
			Iterator<Map<String, String>> recordDetailsIterator = record.getDetails().iterator();
			Map<String, String> header = record.getHeader();

			// The business date is read from the first record's header and kept for every later
			// record, so later header dates are ignored.
			businessDateString = businessDateString == null ? header.get(NcbsSubscriptionFields.BUSINESS_DATE.getStringValue()) : businessDateString;
			// Parses the date in ddMMyyyy form. Because businessDate is set once, the shifted
			// avtDate below is the same for every record.
			businessDate = businessDate == null ? new SimpleDateFormat("ddMMyyyy").parse(businessDateString) : businessDate;

			// avtDate = settlementDate - ncbsBusinessDateDiff(sys_param)
			Date avtDate = computeAvtDate(businessDate, traceCode, refLookupDAO);

			while (recordDetailsIterator.hasNext()) {
				Map<String, String> data = recordDetailsIterator.next();

				String reference = data.get(NcbsSubscriptionFields.REFERENCE.getStringValue());
				String status = data.get(NcbsSubscriptionFields.STATUS.getStringValue());
				String rejectCode = data.get(NcbsSubscriptionFields.REJECT_CODE.getStringValue());

				// convert original to database transaction ID by putting a minus sign ("-")
				String trxNo = reference.substring(0, 2) + "-" + reference.substring(2);

				// Rows whose transaction number has no settlement are only logged and left out of
				// every update.
				Settlement settlement = utReferenceLookupDAO.getSettlementByUTTrxNo(trxNo);

				if(settlement != null) {
					Map<String, Object> statusData = spawnEmptyHashMap();
					// The stored values are trimmed, but the map key below uses the untrimmed
					// reference.
					statusData.put(NcbsSubscriptionFields.REFERENCE.getStringValue(), reference.trim());
					statusData.put(NcbsSubscriptionFields.STATUS.getStringValue(), status.trim());
					statusData.put(NcbsSubscriptionFields.REJECT_CODE.getStringValue(), rejectCode.trim());
					statusData.put(NcbsSubscriptionFields.BUSINESS_DATE.getStringValue(), avtDate);
					statusData.put("BATCH_FILE_NAME", computedRequestFileName);

					// A reference that appears again in the file replaces the earlier entry, so
					// the last occurrence wins.
					dataForTrxAndStlUpdate.put(reference, statusData);
				} else {
					logger.debug("[{}][Engine] transaction with reference {} is not exist.", traceCode, trxNo);
				}

			}
		}
		logger.debug("[{}][Engine] dataForTrxAndStlUpdate: {}", traceCode, dataForTrxAndStlUpdate);

		// When no row matched a settlement, nothing is updated, no P2 file is generated, and the
		// response file is kept in place.
		if (!dataForTrxAndStlUpdate.isEmpty()) {
			// Status "P" after trimming marks success. Any other status, including a missing one,
			// counts as failure.
			Predicate<Map<String, Object>> successfulCondition = t -> "P".equals(t.get(NcbsSubscriptionFields.STATUS.getStringValue()));
			Predicate<Map<String, Object>> failedCondition = t -> !"P".equals(t.get(NcbsSubscriptionFields.STATUS.getStringValue()));

			List<Map<String, Object>> dataForSuccessfulTrxAndStlUpdate = dataForTrxAndStlUpdate.values().stream().filter(successfulCondition).collect(Collectors.toList());
			logger.debug("[{}][Engine] dataForSuccessfulTrxAndStlUpdate: {}", traceCode, dataForSuccessfulTrxAndStlUpdate);

			List<Map<String, Object>> dataForFailedTrxAndStlUpdate = dataForTrxAndStlUpdate.values().stream().filter(failedCondition).collect(Collectors.toList());
			logger.debug("[{}][Engine] dataForFailedTrxAndStlUpdate: {}", traceCode, dataForFailedTrxAndStlUpdate);

			/*
			 * UPDATE FOR SUBS P1 SUCCESSFUL RESPONSE
			 */
			// update the phase and status for successful response
			pfDao.updateSubsP1SuccessfulResponse(dataForSuccessfulTrxAndStlUpdate); 
			
			// update for failed response
			pfDao.updateSubsP1FailedResponse(dataForFailedTrxAndStlUpdate); 

			// avtDate = settlementDate - ncbsBusinessDateDiff(sys_param)
			Date avtDate = computeAvtDate(businessDate, traceCode, refLookupDAO);

			// select PostingFileP2
			List<SubscriptionForPostingFile> subsP2List = pfDao
					.selectSubscriptionForPostingFileP2BySettlementDateAndBatchFileName(avtDate,
							computedRequestFileName);
			// subsP2List was selected after both updates, keyed by the shifted business date and
			// the response file name.
			logger.debug("[{}][Engine] subsP2List: {}", traceCode, subsP2List);

			// generate subscription file
			List<NcbsFile> subsP2Files = subsFileGeneratorHelper.processSubsFilesGeneration(avtDate, traceCode,
					subsP2List, username);
			logger.debug("[{}][Engine] subsP2Files: {}", traceCode, subsP2Files);

			// post the settlements
			Iterator<NcbsFile> subsP2Filesiterator = subsP2Files.iterator();
			// Each generated P2 file is posted under the fixed user "Scheduler", as on the unhold
			// path.
			while (subsP2Filesiterator.hasNext()) {
				NcbsFile f = subsP2Filesiterator.next();
				// The cast relies on the generator storing a SettlementProcess as each file's
				// object.
				SettlementProcess sp = (SettlementProcess) f.getObject();

				PostingFileEngine.postingFilePost(TransactionType.POST_UT_SUBSCRIPTION_SETTLEMENT_BATCH, sp,
						"Scheduler");
			}

			// after reading the response file, delete it
			String today = DateUtil.getTodaysDateAsString("yyyyMMdd");
			// Deletion happens only inside this branch, so a response with no matching settlements
			// stays in the folder.
			deleteNcbsFile(responseFileName, today);
		}

		logger.debug("[{}][Engine] END PostingFileUpdateForSubsHelper.processSubsP1ReponseFile()", traceCode);
	}

	/**
	 * Processes a fixed-length P2 response. Unlike P1, each detail row is keyed by reference,
	 * from-account and to-account, so one reference can appear once per account pair. Successful
	 * and failed rows both go through updateSubsP2Response. No further file is generated; instead
	 * the settlement processes for this batch file name and date are set to UPDATED.
	 */
	public void processSubsP2ResponseFile(String responseFileName, String traceCode, String username) throws Exception {
		initializeDependenciesIfNeeded();
		logger.debug("[{}][Engine] BEGIN PostingFileUpdateForSubsHelper.processSubsP2ResponseFile()", traceCode);
		logger.debug("[{}][Engine] responseFileName: {}", traceCode, responseFileName);

		NcbsFile responseFile = parseSubsResponseFile(responseFileName);
		logger.debug("[{}][Engine] responseFile: {}", traceCode, responseFile);

		/**
		 * KEY is reference + fromAccountNumber + toAccountNumber, joined by "_"
		 */
		Map<String, Map<String, Object>> dataForTrxAndStlUpdate = spawnEmptyHashMap();
		// As in P1, the response file name itself serves as the batch file name.
		String computedRequestFileName = responseFileName;
		String businessDateString = null;
		Date businessDate = null;

		Iterator<NcbsRecord> responseFileRecordsIterator = responseFile.getRecords().iterator();
		while (responseFileRecordsIterator.hasNext()) {
			NcbsRecord record = responseFileRecordsIterator.next();
			Iterator<Map<String, String>> recordDetailsIterator = record.getDetails().iterator();
			Map<String, String> header = record.getHeader();

			// Only the first record's header date is used and kept for all later records, parsed
			// as ddMMyyyy.
			businessDateString = businessDateString == null ? header.get(NcbsSubscriptionFields.BUSINESS_DATE.getStringValue()) : businessDateString;
			businessDate = businessDate == null ? new SimpleDateFormat("ddMMyyyy").parse(businessDateString) : businessDate;

			// avtDate = settlementDate - ncbsBusinessDateDiff(sys_param)
			Date avtDate = computeAvtDate(businessDate, traceCode, refLookupDAO);

			// The from-account comes from each record's header and applies to every detail row
			// under that header.
			String fromAccountNumber = header.get(NcbsSubscriptionFields.FROM_ACCOUNT_NUMBER.getStringValue());
			while (recordDetailsIterator.hasNext()) {
				Map<String, String> data = recordDetailsIterator.next();

				String reference = data.get(NcbsSubscriptionFields.REFERENCE.getStringValue());
				String status = data.get(NcbsSubscriptionFields.STATUS.getStringValue());
				String rejectCode = data.get(NcbsSubscriptionFields.REJECT_CODE.getStringValue());
				// The to-account is the detail row's own ACCOUNT field.
				String toAccountNumber = data.get(NcbsSubscriptionFields.ACCOUNT.getStringValue());

				// convert original to database transaction ID by putting a minus sign ("-")
				String trxNo = reference.substring(0, 2) + "-" + reference.substring(2);
				// Rows without a settlement for the dashed transaction number are logged and
				// skipped.
				Settlement settlement = utReferenceLookupDAO.getSettlementByUTTrxNo(trxNo);
				if(settlement != null) {
					Map<String, Object> statusData = spawnEmptyHashMap();
					statusData.put(NcbsSubscriptionFields.REFERENCE.getStringValue(), reference.trim());
					// The values are trimmed for storage, while the key built below joins the
					// untrimmed parts.
					statusData.put(NcbsSubscriptionFields.FROM_ACCOUNT_NUMBER.getStringValue(), fromAccountNumber.trim());
					statusData.put(NcbsSubscriptionFields.ACCOUNT.getStringValue(), toAccountNumber.trim());
					statusData.put(NcbsSubscriptionFields.STATUS.getStringValue(), status.trim());
					statusData.put(NcbsSubscriptionFields.REJECT_CODE.getStringValue(), rejectCode.trim());
					statusData.put(NcbsSubscriptionFields.BUSINESS_DATE.getStringValue(), avtDate);
					statusData.put("BATCH_FILE_NAME", computedRequestFileName);

					// The key joins the three parts with "_". For example, reference "XY123",
					// from-account "111" and to-account "222" give "XY123_111_222". A later row
					// with the same three values replaces the earlier one.
					String key = reference.concat("_").concat(fromAccountNumber).concat("_")
							.concat(toAccountNumber);
					dataForTrxAndStlUpdate.put(key, statusData);
				} else {
					logger.debug("[{}][Engine] transaction with reference {} is not exist.", traceCode, trxNo);
				}
				
			}
		}
		logger.debug("[{}][Engine] dataForTrxAndStlUpdate: {}", traceCode, dataForTrxAndStlUpdate);

		if (!dataForTrxAndStlUpdate.isEmpty()) {
			/*
			 * UPDATE FOR SUBS P2 RESPONSE
			 */
			Predicate<Map<String, Object>> successfulCondition = t -> "P".equals(t.get(NcbsSubscriptionFields.STATUS.getStringValue()));
			// A status other than "P" after trimming, or a missing status, counts as failure. Both
			// lists are passed to the same DAO method.
			Predicate<Map<String, Object>> failedCondition = t -> !"P".equals(t.get(NcbsSubscriptionFields.STATUS.getStringValue()));

			List<Map<String, Object>> dataForSuccessfulTrxAndStlUpdate = dataForTrxAndStlUpdate.values().stream().filter(successfulCondition).collect(Collectors.toList());
			logger.debug("[{}][Engine] dataForSuccessfulTrxAndStlUpdate: {}", traceCode, dataForSuccessfulTrxAndStlUpdate);

			List<Map<String, Object>> dataForFailedTrxAndStlUpdate = dataForTrxAndStlUpdate.values().stream().filter(failedCondition).collect(Collectors.toList());
			logger.debug("[{}][Engine] dataForFailedTrxAndStlUpdate: {}", traceCode, dataForFailedTrxAndStlUpdate);

			// If no header supplied a date, today's date is used instead before it is shifted
			// below.
			if (businessDate == null) {
				businessDate = DateUtil.getTodayDate();
				logger.debug("[{}][Engine] businessDate is null. Set to current date: {}", traceCode, businessDate);
			}

			// update the phase and status for successful response
			pfDao.updateSubsP2Response(dataForSuccessfulTrxAndStlUpdate);

			// update the phase and status for failed response
			pfDao.updateSubsP2Response(dataForFailedTrxAndStlUpdate);

			// avtDate = settlementDate - ncbsBusinessDateDiff(sys_param)
			Date avtDate = computeAvtDate(businessDate, traceCode, refLookupDAO);

			// update the settlement processes status to UPDATED
			pfDao.updateSettlementProcessesStatusToUpdatedByBatchFileNameAndCreatedDate(computedRequestFileName,
					avtDate);

			// after reading the response file, delete it
			String today = DateUtil.getTodaysDateAsString("yyyyMMdd");
			// As in P1, the response file is deleted only when at least one row matched a
			// settlement.
			deleteNcbsFile(responseFileName, today);
		}

		logger.debug("[{}][Engine] END PostingFileUpdateForSubsHelper.processSubsP2ResponseFile()", traceCode);
	}

	/**
	 * avtDate = settlementDate - ncbsBusinessDateDiff(sys_param)
	 * 
	 * @param settlementDate
	 * @param traceCode
	 * @param refLookupDAO
	 * @return
	 * @throws DataAccessException
	 * @throws NumberFormatException
	 */
	private static Date computeAvtDate(Date settlementDate, String traceCode, ReferenceLookupDAO refLookupDAO)
			throws DataAccessException, NumberFormatException {
		// Shifts a date back by the configured number of days. A missing parameter gives an offset
		// of 0, while a non-numeric value throws NumberFormatException. For example, an offset of
		// 1 turns the file's business date into the previous day. A negative offset moves the date
		// forward. The parameter is read again on every call.
		SysParam ncbsBusinessDateDiffSysPar = refLookupDAO.getSysParamById(SysParamId.NCBS_BUSINESS_DATE_DIFF);
		logger.debug("[{}][Engine] ncbsBusinessDateDiffSysPar: {}", traceCode, ncbsBusinessDateDiffSysPar);
		int ncbsBusinessDateDiff = ncbsBusinessDateDiffSysPar == null ? 0
				: Integer.valueOf(ncbsBusinessDateDiffSysPar.getParamValue());
		logger.debug("[{}][Engine] ncbsBusinessDateDiff: {}", traceCode, ncbsBusinessDateDiff);
		logger.debug("[{}][Engine] settlementDate: {}", traceCode, settlementDate);
		// Subtracting from 0 makes addDays move backwards by the configured offset.
		Date avtDate = DateUtil.addDays(settlementDate, 0 - ncbsBusinessDateDiff);
		logger.debug("[{}][Engine] avtDate: {}", traceCode, avtDate);

		return avtDate;
	}

	/**
	 * initialize DAO objects if needed
	 * 
	 * @throws Exception
	 */
	private void initializeDependenciesIfNeeded() throws Exception {
		// A missing application context fails the whole call before any file is read.
		ApplicationContext applicationContext = ContextHelper.getApplicationContext();
		if (applicationContext == null) {
			throw new Exception("ContextHelper.getApplicationContext() returns null.");
		}

		if (pfDao == null) {
			// Each bean is fetched by name only while its field is still null, so it is looked up
			// once per instance.
			pfDao = (PostingFileDAO) applicationContext.getBean("UTPostingFileDAO");
		}

		if (refLookupDAO == null) {
			refLookupDAO = (ReferenceLookupDAO) applicationContext.getBean("ReferenceLookupDAO");
		}

		if (utReferenceLookupDAO == null) {
			utReferenceLookupDAO = (UTReferenceLookupDAO) applicationContext.getBean("UTReferenceLookupDAO");
		}

		if (subsFileGeneratorHelper == null) {
			// Asks ContextHelper for the context again instead of using the local variable checked
			// above.
			subsFileGeneratorHelper = (PostingFileGeneratorForSubsHelper) ContextHelper.getApplicationContext()
					.getBean("UTPostingFileGeneratorForSubsHelper");
		}
	}

	/**
	 * The two description widths in the header and the two in the detail come from UT resources
	 * and are parsed as ints. A missing or non-numeric value fails the parse before the file is
	 * opened.
	 */
	private static NcbsFile parseSubsResponseFile(String fileName) throws Exception {
		int hdrDesc1Len = Integer.valueOf(ResourceHelper.getUtResource("ut.postingfile.batch.file.subscription.header.desc1.length"));
		int hdrDesc2Len = Integer.valueOf(ResourceHelper.getUtResource("ut.postingfile.batch.file.subscription.header.desc2.length"));
		int dtlDesc1Len = Integer.valueOf(ResourceHelper.getUtResource("ut.postingfile.batch.file.subscription.detail.desc1.length"));
		int dtlDesc2Len = Integer.valueOf(ResourceHelper.getUtResource("ut.postingfile.batch.file.subscription.detail.desc2.length"));
		
		// The names pair by position with the header widths, so both arrays must keep the same
		// order and length. The fixed widths add up to 107, so a header line spans 107 characters
		// plus the two configured description lengths.
		String[] headerFieldNames = new String[] { 
				NcbsSubscriptionFields.RECORD_TYPE.getStringValue(),
				NcbsSubscriptionFields.PROFILE_NAME.getStringValue(), 
				NcbsSubscriptionFields.BUSINESS_DATE.getStringValue(),
				NcbsSubscriptionFields.INTERFACE_TYPE.getStringValue(),
				NcbsSubscriptionFields.GL_NUMBER.getStringValue(), 
				NcbsSubscriptionFields.COST_CENTER.getStringValue(),
				NcbsSubscriptionFields.APPLICATION_CODE.getStringValue(),
				NcbsSubscriptionFields.FROM_ACCOUNT_NUMBER.getStringValue(),
				NcbsSubscriptionFields.FROM_ACCOUNT_CURRENCY.getStringValue(),
				NcbsSubscriptionFields.TRANSACTION_AMOUNT.getStringValue(),
				NcbsSubscriptionFields.L_C_E_OF_TRANSACTION.getStringValue(),
				NcbsSubscriptionFields.AMOUNT_FEE.getStringValue(), 
				NcbsSubscriptionFields.DESCRIPTION_1.getStringValue(),
				NcbsSubscriptionFields.DESCRIPTION_2.getStringValue(), 
				NcbsSubscriptionFields.STATUS.getStringValue(),
				NcbsSubscriptionFields.REJECT_CODE.getStringValue() };

		// fixed-length field widths of the header
		int[] headerFieldLengths = { 2, 8, 8, 2, 12, 5, 2, 12, 3, 16, 16, 16, hdrDesc1Len, hdrDesc2Len, 1, 4 };

		// The names pair by position with the detail widths, so both arrays must keep the same
		// order and length. The fixed widths add up to 144, so a detail line spans 144 characters
		// plus the two configured description lengths.
		String[] detailsFieldNames = new String[] { 
				NcbsSubscriptionFields.RECORD_TYPE.getStringValue(),
				NcbsSubscriptionFields.TRANSACTION_CODE.getStringValue(),
				NcbsSubscriptionFields.APPLICATION_CODE.getStringValue(), 
				NcbsSubscriptionFields.ACCOUNT.getStringValue(),
				NcbsSubscriptionFields.TRANSACTION_AMOUNT.getStringValue(),
				NcbsSubscriptionFields.CURRENCY.getStringValue(),
				NcbsSubscriptionFields.L_C_E_OF_TRANSACTION.getStringValue(),
				NcbsSubscriptionFields.FOREIGNEXCHGRAT.getStringValue(), 
				NcbsSubscriptionFields.COST_CENTER.getStringValue(),
				NcbsSubscriptionFields.REFERENCE.getStringValue(), 
				NcbsSubscriptionFields.DESCRIPTION_1.getStringValue(),
				NcbsSubscriptionFields.DESCRIPTION_2.getStringValue(),
				NcbsSubscriptionFields.AMOUNT_FEE.getStringValue(),
				NcbsSubscriptionFields.STATUS.getStringValue(), 
				NcbsSubscriptionFields.REJECT_CODE.getStringValue(), 
				NcbsSubscriptionFields.SPACES.getStringValue() };

		// fixed-length field widths of the details
		int[] detailsFieldLengths = { 2, 4, 2, 12, 16, 3, 16, 13, 5, 20, dtlDesc1Len, dtlDesc2Len, 16, 1, 4, 30 };

		String[] footerFieldNames = new String[] { 
				NcbsSubscriptionFields.RECORD_TYPE.getStringValue(),
				NcbsSubscriptionFields.TOTAL_RECORD.getStringValue() };

		// A footer line is 12 characters: a 2-character record type followed by a 10-character
		// total.
		int[] footerFieldLengths = { 2, 10 };

		// The file is read from the working-directory folder named by the settlement resource,
		// with the given file name appended after a slash.
		String filePath = ContextHelper.getWorkingDirectory(ResourceHelper
				.getSettlementResource("enum.settlement.posting.file.autoupdate") + "/" + fileName).getPath();
		// The three record-type codes tell the parser which lines are headers, details and
		// footers, and therefore which width and name set applies to each line.
		NcbsFile file = NcbsFileUtility.parseNcbsFileFixedLength(filePath, NcbsSubscriptionRecordType.HEADER.getStringValue(), 
				NcbsSubscriptionRecordType.DETAIL.getStringValue(),
				NcbsSubscriptionRecordType.FOOTER.getStringValue(), headerFieldLengths, detailsFieldLengths,
				footerFieldLengths, headerFieldNames, detailsFieldNames, footerFieldNames);

		return file;
	}

	private static NcbsFile parseUnholdResponseFile(String fileName) throws Exception {
		String[] headerFieldNames = new String[] { 
				NcbsHoldUnholdFields.RECORD_TYPE.getStringValue(),
				NcbsHoldUnholdFields.FILE_DATE.getStringValue(),
				NcbsHoldUnholdFields.FLAG.getStringValue() };

		String[] detailsFieldNames = new String[] { 
				NcbsHoldUnholdFields.RECORD_TYPE.getStringValue(),
				NcbsHoldUnholdFields.TRANSACTION_DATE.getStringValue(),
				NcbsHoldUnholdFields.CASA_ACCOUNT_NUMBER.getStringValue(), 
				NcbsHoldUnholdFields.HOLD_AMOUNT.getStringValue(), 
				NcbsHoldUnholdFields.HOLD_DESCRIPTION.getStringValue(), 
				NcbsHoldUnholdFields.HOLD_REFERENCE.getStringValue(),
				NcbsHoldUnholdFields.ERROR_CODE.getStringValue(),
				NcbsHoldUnholdFields.ERROR_REASON.getStringValue() };

		String[] footerFieldNames = new String[] { 
				NcbsHoldUnholdFields.RECORD_TYPE.getStringValue(),
				NcbsHoldUnholdFields.NUMBER_OF_SUCCESS_RECORDS.getStringValue(),
				NcbsHoldUnholdFields.NUMBER_OF_FAILED_RECORDS.getStringValue() };

		String filePath = ContextHelper.getWorkingDirectory(ResourceHelper
				.getSettlementResource("enum.settlement.posting.file.autoupdate") + "/" + fileName).getPath();
		// Fields are split on "|" and named by position in the header, detail and footer name
		// arrays.
		NcbsFile file = NcbsFileUtility.parseNcbsFileDelimited(filePath, NcbsHoldUnholdRecordType.HEADER.getStringValue(),
				NcbsHoldUnholdRecordType.DETAIL.getStringValue(), 
				NcbsHoldUnholdRecordType.FOOTER.getStringValue(),
				PIPE, headerFieldNames, detailsFieldNames, footerFieldNames);

		return file;
	}

	private static List<HoldUnholdResponseData> parseUnholdResponseFileRecord(NcbsFile ncbsFile) {
		// Turns the parsed records into response data objects; the conversion rules belong to
		// NcbsFileUtility.
		return NcbsFileUtility.convertNcbsRecordsToHoldUnholdResponseData(ncbsFile);
	}

	private static String computeUnholdRequestFileNameByResponseFileName(String responseFileName) {
		String regex = "^(.*)Resp(.*)$";
		String prefix = "";
		String suffix = "";

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(responseFileName);

		if (matcher.find()) {
			prefix = matcher.group(1);
			suffix = matcher.group(2);
		}

		// Joins the text before and after the last "Resp". If there is no match, both parts keep
		// their initial values.
		return prefix.concat(suffix);
	}

	/**
	 * The fileDate argument receives the shifted avtDate from processUnholdResponseFile.
	 */
	private static List<TrxStlUnholdToUpdate> loadTrxStlByUnholdRequestFileNameAndSettlementDate(
			String requestFileName, Date fileDate, String traceCode, PostingFileDAO pfDao) throws DataAccessException {
		List<TrxStlUnholdToUpdate> list = pfDao.loadTrxStlByUnholdRequestFileNameAndSettlementDate(requestFileName,
				fileDate);
		// An empty result is replaced by a new ArrayList, and a non-empty result is returned as
		// is, so callers edit the DAO's own list.
		return list.isEmpty() ? spawnEmptyArrayList() : list;
	}

	/**
	 * For each successful response, the first row with the same hold reference is moved to phase
	 * SUBS_PF_P1. Its journal fields are set to the unhold values and its process status to
	 * UPDATED.
	 */
	private static void processSuccessfulUnhold(List<TrxStlUnholdToUpdate> trxStlUnholdToUpdateList,
			List<HoldUnholdResponseData> successfulResponseDataList) {
		successfulResponseDataList.forEach(responseData -> {
			TrxStlUnholdToUpdate t = pickMatchedTrxInfoByUnholdResponseData(trxStlUnholdToUpdateList, responseData);
			// Only rows whose flag is still 0 are changed. The flag is then set to 1, which marks
			// the row as handled for any later response with the same hold reference.
			if (t != null && t.getUnholdResponseFlag() == 0) {
				// continue to P1
				t.setTrxSettlementPostingFilePhase(PostingFilePhase.SUBS_PF_P1.getValue());
				t.setTrxSettlementPostingFilePhaseNeedRetry(Short.valueOf("0"));
				t.setSettlementProcessStatus(TransactionFlowStatus.UPDATED.getCode());
				t.setJournalTransactionStatus("Unhold");
				t.setJournalStatus("Unhold");
				t.setJournalType(1);
				t.setJournalSuccessStatus(-1);
				t.setUnholdResponseFlag((short) 1);
			}
		});
	}

	/**
	 * For each failed response, the first unhandled row with the same hold reference is returned
	 * to settlement status Submitted. Its phase is cleared, its journal fields are set back to the
	 * hold values, and its flag is set to -1 so later matches skip it.
	 */
	private static void processFailedUnhold(List<TrxStlUnholdToUpdate> trxStlUnholdToUpdateList,
			List<HoldUnholdResponseData> failedResponseDataList) {
		failedResponseDataList.forEach(responseData -> {
			TrxStlUnholdToUpdate t = pickMatchedTrxInfoByUnholdResponseData(trxStlUnholdToUpdateList, responseData);
			if (t != null && t.getUnholdResponseFlag() == 0) {
				// back to submitted, phase cleared
				t.setTrxSettlementStatus(SettlementStatus.Submitted.getCode());
				t.setTrxSettlementPostingFilePhase(null);
				t.setTrxSettlementPostingFilePhaseNeedRetry(Short.valueOf("0"));
				t.setSettlementProcessStatus(TransactionFlowStatus.UPDATED.getCode());
				t.setJournalTransactionStatus("Hold");
				t.setJournalStatus("Hold");
				t.setJournalType(0);
				t.setJournalSuccessStatus(0);
				t.setUnholdResponseFlag((short) -1);
			}
		});
	}

	/**
	 * Scans the whole list for each response and returns the first row whose hold reference equals
	 * the response's. It returns null when none matches, which the callers treat as nothing to
	 * update.
	 */
	private static TrxStlUnholdToUpdate pickMatchedTrxInfoByUnholdResponseData(
			List<TrxStlUnholdToUpdate> trxStlUnholdToUpdateList, HoldUnholdResponseData holdUnholdResponseData) {
		HoldUnholdResponseData h = holdUnholdResponseData;
		Optional<TrxStlUnholdToUpdate> result = trxStlUnholdToUpdateList.stream()
				.filter(t -> t.getHoldReference().equals(h.getHoldReference())).findFirst();
		return result.orElse(null);
	}

	/**
	 * Delete shared posting file by given arguments
	 * 
	 * @param filename
	 * @param today
	 * @throws IOException
	 */
	private static void deleteNcbsFile(String filename, String today) throws IOException {
		// Passes the name and the yyyyMMdd date string to PostingFileEngine, which locates and
		// removes the file.
		PostingFileEngine.deleteIcbsFile(filename, today);
	}

	/**
	 * Gives a new mutable list, typed to whatever the caller needs.
	 */
	private static <T> List<T> spawnEmptyArrayList() {
		return new ArrayList<>();
	}

	/**
	 * Gives a new mutable HashMap, typed to whatever the caller needs, both for the keyed
	 * collections and for each row's field map.
	 */
	private static <K, V> Map<K, V> spawnEmptyHashMap() {
		return new HashMap<>();
	}

}
