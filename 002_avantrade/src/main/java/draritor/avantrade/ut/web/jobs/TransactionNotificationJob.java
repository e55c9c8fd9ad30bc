/*
 * Starts the email notification run for batch orders by logging a start line and handing a fresh
 * trace code to the notification engine.
 */
package draritor.avantrade.ut.web.jobs;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.ut.model.engine.TransactionNotificationEngine;

import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransactionNotificationJob {
  private static final Logger log = LogManager.getLogger(TransactionNotificationJob.class);

  public void processEmailNotificationAfterBatchOrder() throws DraritorException {
    Date today = new Date();
    // The random trace code appears in the start log and is passed on, so later entries carrying
    // it can be matched to this run; engine exceptions propagate unchanged.
    String traceCode = UUID.randomUUID().toString();
    log.info("[{}] [JOB] Email Notification Batch Order is started at {}", traceCode, today);

    TransactionNotificationEngine trxNotificationEngine = (TransactionNotificationEngine)ContextHelper.getApplicationContext().getBean("TransactionNotificationEngine");

    trxNotificationEngine.processEmailNotification(traceCode);
  }
}
