/*
 * Runs the daily DRIP settlement on business days in two passes that share one trace reference and
 * one settlement engine. The first pass retries transactions from the previous working day that
 * stopped after settlement began. The second pass settles today's pending transactions, giving
 * each a new batch id and scheduler audit fields. A settlement failure that its retry cannot
 * recover is rethrown and ends the run, so file generation at the end runs only after every
 * transaction in both passes got through without a rethrown error.
 */
package draritor.avantrade.ut.web.jobs;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.SettlementEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DRIPSettlementProcessJob {

  private static final Logger logger = LogManager.getLogger(DRIPSettlementProcessJob.class);

  public void processDRIPSettlementGroup() throws DraritorException {

    // One random trace reference tags every log line of this run and is handed to each engine
    // call, so all entries of one run can be tied together.
    String traceRef = java.util.UUID.randomUUID().toString();

    BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext()
        .getBean("BusinessUtil");

    Date today = DateUtil.getTodayDate();
    Date now = DateUtil.getTodaysDate();

    // On a holiday or weekend the job ends here, before any retry, settlement or file generation.
    boolean isCurrentDateHoliday = businessUtil.isHoliday(today);
    if (isCurrentDateHoliday) {
      logger.info("[{}] current date {} is holiday/weekend date", traceRef, today);
      logger.info("[{}] process DRIP Settlement END", traceRef);
      return;
    }

    logger.info("[{}] current date {} is business date", traceRef, today);

    logger.info("[{}] process DRIP Settlement START", traceRef);

    SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
        .getBean("UTSettlementEngine");

    // process failed retry
    List<String> processStatusFailedStl = new ArrayList<>();
    // The retry pass picks transactions whose process status stopped at file generation, file
    // posting or status update; PRE_SETTLEMENT and PRE_ORDER_MANAGEMENT are left to the main pass
    // below.
    processStatusFailedStl.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
    processStatusFailedStl.add(ProcessStatus.PRE_FILE_POSTING.getCode());
    processStatusFailedStl.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());

    List<Short> settlementStatusFailedStl = new ArrayList<>();
    // Settlement status is narrowed to Generated or Posted, and both lists go to the engine
    // together.
    settlementStatusFailedStl.add(SettlementStatus.Generated.getCode());
    settlementStatusFailedStl.add(SettlementStatus.Posted.getCode());

    // Retries look only at the previous working day, stripped to its date part, while the main
    // pass below uses today.
    Date prevWorkingDay = DateUtil.getPreviousWorkingDay(today);

    List<Transaction> dripTrxFailedStl =
        settlementEngine.listDRIPTransactionFailedStl(processStatusFailedStl,
            DateUtil.getDateOnly(prevWorkingDay), settlementStatusFailedStl);

    if (logger.isDebugEnabled()) {
      logger.debug("[{}] dripTransactions failed settle: {}", traceRef, dripTrxFailedStl);
    }

    if (!dripTrxFailedStl.isEmpty()) {
      logger.info("[{}] failed transaction ready to retry length: {}", traceRef,
          dripTrxFailedStl.size());
      for (Transaction trasactionFailed : dripTrxFailedStl) {
        logger.info("[{}] transaction failed settle customer id: {}", traceRef,
            trasactionFailed.getCifBank());

        try {
          logger.info("[{}] call process retry settlement for RSP.", traceRef);
          // Passes true to the retry call; a failure is logged and rethrown, so the remaining
          // failed transactions and the whole main pass are skipped.
          settlementEngine.processRetryDRIP(trasactionFailed, traceRef, true);
        } catch (DraritorException ex) {
          logger.info("[{}] error processing retry settlement for RSP.", traceRef);
          throw ex;
        }
      }
    }

    // The main pass takes five process statuses, including the three retried above, for today's
    // date only.
    List<String> processStatuses = new ArrayList<>();
    processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
    processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
    processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
    processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
    processStatuses.add(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode());

    List<Transaction> dripTransactions =
        settlementEngine.listDRIPTransaction_prestl(processStatuses, DateUtil.getDateOnly(today));

    if (logger.isDebugEnabled()) {
      logger.debug("[{}] dripTransactions: {}", traceRef, dripTransactions);
    }

    // if there is no DRIP transaction, then quit.
    if (dripTransactions.isEmpty()) {
      // With nothing to settle today the method returns without generating files and without the
      // END log line.
      return;
    }

    logger.info("[{}] transaction ready to settle length: {}", traceRef, dripTransactions.size());
    for (Transaction transaction : dripTransactions) {
      logger.info("[{}] transaction customer id: {}", traceRef, transaction.getCifBank());
      // Each transaction gets its own random batch id, and the shared now value as both created
      // and approved date, before it goes to the engine.
      transaction.setBatchId(UUID.randomUUID());
      transaction.setCreatedBy("SCHEDULER");
      transaction.setCreatedDate(now);
      transaction.setLastApprovedBy("SCHEDULER");
      transaction.setLastApprovedDate(now);
      try {
        settlementEngine.processDRIPTrxForSettlement(transaction, traceRef);
        logger.info("[{}] done process settlement: transaction.getTrxNo(): {}", traceRef,
            transaction.getTrxNo());
      } catch (DraritorException e) {
        // If settlement throws, the error is logged and a retry with false is tried at once; only
        // a failure of that retry ends the run, leaving later transactions in the list unsettled.
        try {
          logger.error("[{}] {}", traceRef, e.getMessage(), e);
          logger.info("[{}] call process retry settlement for RSP.", traceRef);
          settlementEngine.processRetryDRIP(transaction, traceRef, false);
        } catch (DraritorException e2) {
          logger.error("[{}] {}", traceRef, e2.getMessage(), e2);
          logger.info("[{}] error processing retry settlement for RSP.", traceRef);
          throw e2;
        }
      }
    }

    // File generation is given the current time from new Date(), not the today value used for
    // selection, along with the fixed user name Scheduler.
    Date settlementDate = new Date();
    String username = "Scheduler";
    settlementEngine.processDripFilesGeneration(settlementDate, traceRef, username);
    logger.info("[{}] done process posting file.", traceRef);
    logger.info("[{}] process DRIP Settlement END", traceRef);
  }

}
