/*
 * Pulls settlement accounts queued for an NCBS status check in batches, asks the NCBS integration
 * for each account's flag, and writes the flag back along with a history row. Each loop pass
 * fetches a fresh queue from the account engine, and the loop ends only when that queue or the
 * NCBS reply is empty. For each reply, the matching queued account supplies the settlement account
 * id and, through the investment account mapping, the investment account number stored in the
 * history.
 */
package draritor.avantrade.ut.web.jobs;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.NCBSAccountStatus;
import draritor.avantrade.foundation.model.domain.SettlementAccountStatus;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.integration.NCBSAccountStatusIntegration;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.engine.InvestmentAccountMappingEngine;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateNCBSAccountStatusJob {

  private static final Logger logger = LogManager.getLogger(UpdateNCBSAccountStatusJob.class);

  public void updateNCBSAccountStatus() throws DraritorException {
    String traceRef = java.util.UUID.randomUUID().toString();

    AccountEngine accountEngine =
        (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");

    NCBSAccountStatusIntegration ncbsAccountStatusIntegration =
        (NCBSAccountStatusIntegration) ContextHelper.getApplicationContext()
            .getBean("NCBSAccountStatusIntegration");
    
    InvestmentAccountMappingEngine invAccountMapppingEngine =
        (InvestmentAccountMappingEngine) ContextHelper.getApplicationContext()
            .getBean("investmentAccountMappingEngine");

    logger.info("[{}] Start of update NCBS Account Status process.", traceRef);

    List<SettlementAccountStatus> accountStatusList = null;
    List<InvestmentAccountMapping> invAcct;
    List<Map<String, Object>> ncbsAccountStatusList = null;
    String invAccNo;
    UUID stlAccId = null;
    // Counts loop passes for the logs only; it starts at 0 and is raised before the first log, so
    // the first batch is logged as 1.
    long batchNum = 0;
    do {
      batchNum++;
      logger.info("[{}] batchNum: {}", traceRef, batchNum);

      // The queue is reread on every pass, so each batch is whatever the account engine returns
      // after the previous batch's updates.
      accountStatusList = accountEngine.getNCBSSettlementAccountStatus();
      logger.info("[{}] Count of AVT settlement account queued for flagging: {}", traceRef,
          accountStatusList.size());



      if (!accountStatusList.isEmpty()) {
        ncbsAccountStatusList =
            ncbsAccountStatusIntegration.getNCBSAccountStatus(accountStatusList, traceRef);

        logger.info("[{}] Success get NCBS Account Status Response (count: {})", traceRef,
            ncbsAccountStatusList.size());

        if (!ncbsAccountStatusList.isEmpty()) {
          for (Map<String, Object> ncbsAccountStatus : ncbsAccountStatusList) {
            logger.info("[{}] process update account no: {}", traceRef,
                (String) ncbsAccountStatus.get("accountNo"));
            logger.info("[{}] process update account flag: {}", traceRef,
                (String) ncbsAccountStatus.get("flagAcct"));

            // Reset for each reply so a value from the previous account is never carried into this
            // one's update or history.
            invAcct = null;
            stlAccId = null;
            // for loop get acc no for addNCBSAccountHistory
            for (SettlementAccountStatus accountStatus : accountStatusList) {
              if (accountStatus.getStlAcctNo().equals(ncbsAccountStatus.get("accountNo"))) {
                stlAccId = accountStatus.getStlAcctId();
                invAcct = invAccountMapppingEngine.getInvAccMappingBySettAcc(stlAccId);
              }
            }
            invAccNo = null;
            
            // Only the first mapping's investment account number is used; with no mapping the
            // history row gets null.
            if (invAcct != null && !invAcct.isEmpty()) {
              invAccNo = invAcct.get(0).getInvAccountNo();
            }

            // Only the exact string Y counts as flagged; any other flag value takes the N branch
            // and stores the N code.
            if (((String) ncbsAccountStatus.get("flagAcct")).equals("Y")) {
              logger.info("[{}] account flag: Y", traceRef);

              accountEngine.updateNCBSAccountStatus(((String) ncbsAccountStatus.get("accountNo")),
                  NCBSAccountStatus.Y.getCode(), stlAccId);
              logger.info("[{}] success update NCBS Account Status with new flag Y", traceRef);

              // Each history row gets a new random id and records the account number from the
              // reply, not from the queue.
              accountEngine.addNCBSAccountHistory(UUID.randomUUID(), invAccNo,
                  ((String) ncbsAccountStatus.get("accountNo")), NCBSAccountStatus.Y.getCode());
              logger.info("[{}] success add NCBS Account History with new flag Y", traceRef);
            } else {
              logger.info("[{}] account flag: N", traceRef);

              accountEngine.updateNCBSAccountStatus(((String) ncbsAccountStatus.get("accountNo")),
                  NCBSAccountStatus.N.getCode(), stlAccId);
              logger.info("[{}] success update NCBS Account Status with new flag N", traceRef);

              accountEngine.addNCBSAccountHistory(UUID.randomUUID(), invAccNo,
                  ((String) ncbsAccountStatus.get("accountNo")), NCBSAccountStatus.N.getCode());
              logger.info("[{}] success add NCBS Account History with new flag N", traceRef);
            }
          }
        } else
          break;
      } else
        break;

    } while (true);
    logger.info("[{}] End of update NCBS Account Status process.", traceRef);
  }
}
