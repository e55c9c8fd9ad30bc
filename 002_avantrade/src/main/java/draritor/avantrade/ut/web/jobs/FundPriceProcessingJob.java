/*
 * Runs one cycle of fund price processing by sorting the outstanding processes by their one-letter
 * status and then running them through the engine one at a time. E marks a process as being
 * executed, F as failed and U as uploaded and not yet run; other statuses are ignored. If any
 * process is in E the whole cycle is skipped; otherwise failed ones are retried before uploaded
 * ones are run. Each run moves the process to E, executes it, then sets S on success or F on
 * failure, and a failure is rethrown and stops the cycle.
 */
package draritor.avantrade.ut.web.jobs;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.FundPriceProcess;
import draritor.avantrade.ut.model.engine.FundPriceEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FundPriceProcessingJob {

  private static final Logger logger = LogManager.getLogger(FundPriceProcessingJob.class);


  /**
   * Outstanding processes are fetched once; the three lists below are filled from that single
   * result and are not refreshed during the cycle.
   */
  public void processFundPriceGroup() throws DraritorException {

    logger.info("FundPriceProcessingJob.processFundPriceGroup(): BEGIN");


    FundPriceEngine fundPriceEngine =
        (FundPriceEngine) ContextHelper.getApplicationContext().getBean("FundPriceEngine");


    List<FundPriceProcess> outstandingFundPriceProcesses =
        fundPriceEngine.getOutstandingFundPriceProcesses();


    List<FundPriceProcess> fundPriceGroupsBeingExecuted = new ArrayList<FundPriceProcess>();
    List<FundPriceProcess> fundPriceGroupsToBeRetried = new ArrayList<FundPriceProcess>();
    List<FundPriceProcess> fundPriceGroupsToBeExecuted = new ArrayList<FundPriceProcess>();
    // Fills the three empty lists in place; a process lands in at most one list, since the three
    // status checks compare against different letters.
    sortFundPriceProcessesByStatus(outstandingFundPriceProcesses, fundPriceGroupsBeingExecuted,
        fundPriceGroupsToBeRetried, fundPriceGroupsToBeExecuted);
    logger.info("fundPriceGroupsToBeRetried" + fundPriceGroupsToBeRetried);

    // A single process in E is enough to skip both the retries and the new runs.
    if (runningFundPriceProcessExists(fundPriceGroupsBeingExecuted)) {
      logger.info(
          "fundPriceGroupsBeingExecuted.size() > 0. Skip execution all running processes finished.");
      logger.info("FundPriceProcessingJob.processFundPriceGroup(): RETURNED");
      return;
    }

    String username = "SYSTEM";
    // One timestamp is taken for the whole cycle and passed as both the last updated date and the
    // last version date of every status update.
    Date currentTime = DateUtil.getTime();
    logger.info("username" + username);
    logger.info("currentTime" + currentTime);

    logger.info("Execute retry for previously failed fund price processes.");
    // Retries run first; because a failure is rethrown, an error in any retry means no uploaded
    // process is run in this cycle.
    executeFailedFundPriceProcessesRetry(fundPriceEngine, fundPriceGroupsToBeRetried, username,
        currentTime, currentTime);

    logger.info("Execute uploaded fund price processes.");

    executeUploadedFundPriceProcesses(fundPriceEngine, fundPriceGroupsToBeExecuted, username,
        currentTime, currentTime);

    logger.info("FundPriceProcessingJob.processFundPriceGroup(): END");
  }

  /**
   * True when the list holds at least one process; an empty list lets the cycle go on.
   */
  private static boolean runningFundPriceProcessExists(
      List<FundPriceProcess> fundPriceGroupsBeingExecuted) {
    return fundPriceGroupsBeingExecuted.size() > 0;
  }

  /**
   * Raises the stored retry count by one for each failed process before running it, so a process
   * stored with count 2 is written with 3 on its E update and again on its S or F update.
   */
  private static void executeFailedFundPriceProcessesRetry(FundPriceEngine fundPriceEngine,
      List<FundPriceProcess> fundPriceGroupsToBeRetried, String lastUpdatedBy,
      Date lastUpdatedDate, Date lastVersionDate) throws DraritorException {
    for (Iterator<FundPriceProcess> iterator = fundPriceGroupsToBeRetried.iterator(); iterator
        .hasNext();) {
      FundPriceProcess fundPriceProcess = iterator.next();

      int retryCount = fundPriceProcess.getRetryCount() + 1;
      // Executing fundPriceProcess
      executeFundPriceProcess(fundPriceEngine, fundPriceProcess, retryCount, lastUpdatedBy,
          lastUpdatedDate, lastVersionDate);
    }
  }

  private static void executeUploadedFundPriceProcesses(FundPriceEngine fundPriceEngine,
      List<FundPriceProcess> fundPriceGroupsToBeExecuted, String lastUpdatedBy,
      Date lastUpdatedDate, Date lastVersionDate) throws DraritorException {
    for (Iterator<FundPriceProcess> iterator = fundPriceGroupsToBeExecuted.iterator(); iterator
        .hasNext();) {
      FundPriceProcess fundPriceProcess = iterator.next();

      // Uploaded processes keep their stored retry count, so a first run with count 0 is written
      // with 0.
      int retryCount = fundPriceProcess.getRetryCount();

      executeFundPriceProcess(fundPriceEngine, fundPriceProcess, retryCount, lastUpdatedBy,
          lastUpdatedDate, lastVersionDate);
    }
  }

  /**
   * Three status updates bracket one engine call: E before it, then F if it throws or S if it
   * returns, all with the same retry count and audit values.
   */
  private static void executeFundPriceProcess(FundPriceEngine fundPriceEngine,
      FundPriceProcess fundPriceProcess, int retryCount, String lastUpdatedBy, Date lastUpdatedDate,
      Date lastVersionDate) throws DraritorException {
    UUID fundPriceProcessId = fundPriceProcess.getFundPriceProcessId();
    UUID fundPriceGroupId = fundPriceProcess.getPriceGroupId();

    updateProcessStatusToExecuted(fundPriceEngine, fundPriceProcess, retryCount, fundPriceProcessId,
        lastUpdatedBy, lastUpdatedDate, lastVersionDate);


    try {
      executeProcess(fundPriceEngine, fundPriceProcess, fundPriceProcessId, lastUpdatedBy);
    } catch (DraritorException exception) {
      logger.error("Error when executing fund price process with fundPriceProcessId "
          + fundPriceProcessId + " and priceGroupId " + fundPriceGroupId, exception);

      // Marks F before rethrowing, so a later cycle that lists this process again sorts it into
      // the retry list and raises its count by one.
      updateProcessStatusToFailed(fundPriceEngine, fundPriceProcess, retryCount, fundPriceProcessId,
          lastUpdatedBy, lastUpdatedDate, lastVersionDate);
      throw exception;
    }

    // Reached only when the engine call returned without an exception.
    updateProcessStatusToSucceeded(fundPriceEngine, fundPriceProcess, retryCount, fundPriceProcessId,
        lastUpdatedBy, lastUpdatedDate, lastVersionDate);
  }

  /**
   * Wraps the engine call with debug start and finish lines keyed by the process id; the username
   * is passed through as given.
   */
  private static void executeProcess(FundPriceEngine fundPriceEngine,
      FundPriceProcess fundPriceProcess, UUID fundPriceProcessId, String username)
          throws DraritorException {
    if (logger.isDebugEnabled()) {
      logger.debug("fundPriceEngine.excecuteFundPriceProcess(" + fundPriceProcessId
          + "); " + "[started]");
    }

    fundPriceEngine.excecuteFundPriceProcess(fundPriceProcess, username);

    if (logger.isDebugEnabled()) {
      logger.debug("fundPriceEngine.excecuteFundPriceProcess(" + fundPriceProcessId
          + "); " + "[finished]");
    }
  }

  /**
   * Writes status E with the given retry count and audit values; the debug lines only echo those
   * values.
   */
  private static void updateProcessStatusToExecuted(FundPriceEngine fundPriceEngine,
      FundPriceProcess fundPriceProcess, int retryCount, UUID fundPriceProcessId,
      String lastUpdatedBy, Date lastUpdatedDate, Date lastVersionDate) throws DraritorException {
    if (logger.isDebugEnabled()) {
      logger.debug("fundPriceEngine.updateFundPriceProcessStatusAndRetryCount("
          + fundPriceProcessId + ", " + "E" + ", "
          + retryCount + "); " + "[started]");
    }

    fundPriceEngine.updateFundPriceProcessStatusAndRetryCount(fundPriceProcess,
        "E", retryCount, lastUpdatedBy, lastUpdatedDate,
        lastVersionDate);

    if (logger.isDebugEnabled()) {
      logger.debug("fundPriceEngine.updateFundPriceProcessStatusAndRetryCount("
          + fundPriceProcessId + ", " + "E" + ", "
          + retryCount + "); " + "[finished]");
    }
  }

  /**
   * Same update but writing F; it is called only from the catch path, and if this write itself
   * throws, that exception replaces the original one.
   */
  private static void updateProcessStatusToFailed(FundPriceEngine fundPriceEngine,
      FundPriceProcess fundPriceProcess, int retryCount, UUID fundPriceProcessId,
      String lastUpdatedBy, Date lastUpdatedDate, Date lastVersionDate) throws DraritorException {
    if (logger.isDebugEnabled()) {
      logger.debug("fundPriceEngine.updateFundPriceProcessStatusAndRetryCount("
          + fundPriceProcessId + ", " + "F" + ", "
          + retryCount + "); " + "[started]");
    }

    fundPriceEngine.updateFundPriceProcessStatusAndRetryCount(fundPriceProcess,
        "F", retryCount, lastUpdatedBy, lastUpdatedDate,
        lastVersionDate);

    if (logger.isDebugEnabled()) {
      logger.debug("fundPriceEngine.updateFundPriceProcessStatusAndRetryCount("
          + fundPriceProcessId + ", " + "F" + ", "
          + retryCount + "); " + "[finished]");
    }
  }

  /**
   * Same update with S, the only status written after a successful run.
   */
  private static void updateProcessStatusToSucceeded(FundPriceEngine fundPriceEngine,
      FundPriceProcess fundPriceProcess, int retryCount, UUID fundPriceProcessId,
      String lastUpdatedBy, Date lastUpdatedDate, Date lastVersionDate) throws DraritorException {

    if (logger.isDebugEnabled()) {
      logger.debug("fundPriceEngine.updateFundPriceProcessStatusAndRetryCount("
          + fundPriceProcessId + ", " + "S" + ", "
          + retryCount + "); " + "[started]");
    }

    fundPriceEngine.updateFundPriceProcessStatusAndRetryCount(fundPriceProcess,
        "S", retryCount, lastUpdatedBy, lastUpdatedDate,
        lastVersionDate);

    if (logger.isDebugEnabled()) {
      logger.debug("fundPriceEngine.updateFundPriceProcessStatusAndRetryCount("
          + fundPriceProcessId + ", " + "S" + ", "
          + retryCount + "); " + "[finished]");
    }
  }

  /**
   * Walks the outstanding list once and adds each process to the list matching its status;
   * statuses other than E, F and U, and a null status, are skipped because equals is called on the
   * letter literal, not on the status.
   */
  private static void sortFundPriceProcessesByStatus(
      List<FundPriceProcess> outstandingFundPriceProcesses,
      List<FundPriceProcess> fundPriceGroupsBeingExecuted,
      List<FundPriceProcess> fundPriceGroupsToBeRetried,
      List<FundPriceProcess> fundPriceGroupsToBeExecuted) {
    for (Iterator<FundPriceProcess> iterator = outstandingFundPriceProcesses.iterator(); iterator
        .hasNext();) {
      FundPriceProcess fundPriceProcess = iterator.next();
      logger.debug("fundPriceProcess : "+fundPriceProcess);
      if ("E".equals(fundPriceProcess.getStatus())) {
        fundPriceGroupsBeingExecuted.add(fundPriceProcess);
      }

      if ("F".equals(fundPriceProcess.getStatus())) {
        fundPriceGroupsToBeRetried.add(fundPriceProcess);
      }

      if ("U".equals(fundPriceProcess.getStatus())) {
        fundPriceGroupsToBeExecuted.add(fundPriceProcess);
      }
    }

    if (logger.isDebugEnabled()) {
      logger.debug(
          "fundPriceGroupsBeingExecuted.size(): " + fundPriceGroupsBeingExecuted.size());
      logger.debug("fundPriceGroupsToBeRetried.size(): " + fundPriceGroupsToBeRetried.size());
      logger.debug("fundPriceGroupsToBeExecuted.size(): " + fundPriceGroupsToBeExecuted.size());
    }
  }

}
