/*
 * Builds the day's stamp duty fee posting file and later marks it posted, using a DAO bean fetched
 * from the Spring application context on each call. generateSettlementStampDutyFee reads today's
 * waiting settlements and writes them as pipe-separated lines into a file named from the current
 * second. It then stamps that file name on every settlement and inserts a process row with status
 * 0. getStampdutyfeeProcessForPost lists today's process rows, and PostingFileStampDutyFee takes
 * one of them and runs two DAO updates keyed only by its file name, so that name is the sole link
 * between generating and posting. Every method passes a DraritorException through unchanged and
 * wraps any other exception, after logging it, in one carrying the ERROR_MANAGER code.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.dao.StampDutyFeePostingFileDao;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlement;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlementProcesses;

import java.io.File;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Posting files of stamp duty fee settlements (bean "stampDutyFeePostingFileEngine"). Generating
 * writes the settlements of today that are waiting for posting into one file in the posting file
 * output folder, stamps the file name on each settlement and records the file as a
 * StampDutyFeeSettlementProcesses row; posting marks such a file and its settlements as posted.
 * The database work is done by the "stampDutyFeePostingFileDao" bean.
 *
 * The file has one line per settlement: reference, settlement account number and stamp duty fee,
 * separated by "|".
 */
public class StampDutyFeePostingFileEngine extends CommonEngine {

	private static final Logger logger = LogManager.getLogger(StampDutyFeePostingFileEngine.class);

	private static final String DAO = "stampDutyFeePostingFileDao";

	/**
	 * File names are "SDF." + 14 digits from yyyyMMddHHmmss + ".txt", so they are unique only to
	 * the second; a second run within the same second gets the same name, and
	 * Files.newBufferedWriter's default options truncate and rewrite that file.
	 */
	private static final String FILE_PREFIX = "SDF.";
	private static final String FILE_EXTENSION = ".txt";
	private static final String SEPARATOR = "|";
	/**
	 * Written after every line including the last, so a file of n settlements ends with CRLF and
	 * holds exactly n lines.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * postStatus of a file that is generated and waits for posting.
	 */
	private static final short POST_STATUS_GENERATED = 0;
	/**
	 * postStatus of a posted file, also given to its settlements.
	 */
	private static final short POST_STATUS_POSTED = 1;

	/**
	 * Looked up on every call rather than kept in a field; a bean of another type makes the cast
	 * throw ClassCastException, which the callers catch and wrap as ERROR_MANAGER.
	 */
	private StampDutyFeePostingFileDao getDao() {
		return (StampDutyFeePostingFileDao) ContextHelper.getApplicationContext().getBean(DAO);
	}

	/**
	 * Writes the posting file of today's stamp duty fee settlements. DATA_EMPTY when no settlement
	 * waits for posting.
	 */
	public ReturnCode generateSettlementStampDutyFee() throws DraritorException {
		try {
			StampDutyFeePostingFileDao dao = getDao();
			Date today = DateUtil.getDateOnly(new Date());
			List<StampDutyFeeSettlement> settlements = dao.selectSettlementForGenerate(today);
			// With nothing to post, no file is written, no settlement is touched and no process
			// row is inserted.
			if (settlements == null || settlements.isEmpty()) {
				return ReturnCode.DATA_EMPTY;
			}

			// Taken once so the file name and the process row's generateDate carry the same
			// instant.
			Date now = new Date();
			String fileName = FILE_PREFIX + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + FILE_EXTENSION;
			StringBuilder sb = new StringBuilder();
			for (StampDutyFeeSettlement settlement : settlements) {
				BigDecimal fee = settlement.getStampDutyFee();
				// A null reference or account gives an empty field and a null fee an empty last
				// field; toPlainString keeps exponents out, e.g. a fee of 1E+3 is written as 1000,
				// not 1E+3. A settlement R1, 123, 6000.00 becomes "R1|123|6000.00\r\n".
				sb.append(settlement.getReferences() != null ? settlement.getReferences() : "").append(SEPARATOR)
						.append(settlement.getStlAccountNo() != null ? settlement.getStlAccountNo() : "").append(SEPARATOR)
						.append(fee != null ? fee.toPlainString() : "")
						.append(LINE_END);
			}
			// Files.newBufferedWriter does not create missing parent folders, so an absent output
			// folder fails here with NoSuchFileException before any database update.
			File file = ContextHelper.getWorkingDirectory(
					ResourceHelper.getSettlementResource("enum.settlement.posting.file.out") + File.separator + fileName);
			// The whole content is built in memory first; if the write fails, the loop and insert
			// below never run.
			try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
				writer.write(sb.toString());
			}

			// Summed update counts decide the result, so any single updated row counts as success:
			// with three settlements updating 1, 0 and 0 rows, result is 1 and
			// SUCCESFULLY_GENERATED is returned.
			int result = 0;
			for (StampDutyFeeSettlement settlement : settlements) {
				result += dao.updateFileNameForStampDutyFee(fileName, settlement.getSdfId());
			}

			// The process row is inserted even when result is 0, so a FAILED_GENERATED run still
			// leaves a file and a process row behind.
			StampDutyFeeSettlementProcesses process = new StampDutyFeeSettlementProcesses();
			process.setGenerateDate(now);
			process.setPostStatus(POST_STATUS_GENERATED);
			process.setPostingFileName(fileName);
			dao.insertStampDutyFeeProcesses(process);

			logger.info("stamp duty fee posting file " + fileName + ": " + settlements.size() + " settlements");
			return result > 0 ? ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_GENERATED
					: ReturnCode.UT_SETTLEMENT_POSTING_FILE_FAILED_GENERATED;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			// A failure in the update loop or the insert reaches this point with the file already
			// on disk and perhaps some settlements already carrying its name; nothing in this
			// method deletes the file or reverts those updates.
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The stamp duty fee posting files generated today.
	 */
	public List<StampDutyFeeSettlementProcesses> getStampdutyfeeProcessForPost() throws DraritorException {
		try {
			return getDao().selectStampDutyFeeProcesses(DateUtil.getDateOnly(new Date()));
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Marks a generated posting file and the settlements written into it as posted.
	 */
	public ReturnCode PostingFileStampDutyFee(StampDutyFeeSettlementProcesses process) throws DraritorException {
		try {
			StampDutyFeePostingFileDao dao = getDao();
			// Only the file name is read from the process; a null process throws
			// NullPointerException, which is wrapped as ERROR_MANAGER.
			String fileName = process.getPostingFileName();
			// Only this update's count decides the return code; the second update runs even when
			// this one changed nothing, and its count is discarded.
			int result = dao.updateStatusPostingStampDutyFee(fileName);
			dao.updateStatusOngoingPosted(Integer.valueOf(POST_STATUS_POSTED), fileName);
			return result > 0 ? ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_POSTED
					: ReturnCode.UT_SETTLEMENT_POSTING_FILE_FAILED_POSTED;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
