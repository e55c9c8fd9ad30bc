/*
 * Drives subscription money transfers from submission through approval or rejection to settlement.
 * Submitting sends each transfer to the gateway and, depending on the workflow answer, records a
 * SUBMITTED row and may settle at once. Authorize settles first, via RTGS for IDR or SWIFT for
 * USD, marks the row APPROVED, then approves in AVM. Reject does the AVM rejection before marking
 * the row REJECTED, and transfers that already carry a trxId go through resubmission. The engine
 * holds no mutable state, and the logged-in principal supplies the submitter and approver details
 * for every message header.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.constant.TrxSubscriptionMoneyTransferStatus;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.SubscriptionMoneyTransferDAO;
import draritor.avantrade.ut.model.domain.SubscriptionMoneyTransfer;
import draritor.avantrade.ut.model.domain.SubscriptionMoneyTransferOrder;
import draritor.avantrade.ut.model.domain.TrxSubscriptionMoneyTransfer;
import draritor.avantrade.ut.model.integration.RTGSIntegration;
import draritor.avantrade.ut.model.integration.SWIFTIntegration;
import draritor.avm.constants.AVMActionType;
import draritor.security.userdetails.DraritorCommonUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Coordinates subscription money transfers between the DAO, the AVM approval workflow and the
 * RTGS/SWIFT integrations. Each collaborator is fetched from the application context on every
 * call. Non-Draritor exceptions are logged and rethrown as DraritorException with ERROR_MANAGER.
 */
public class SubscriptionMoneyTransferEngine extends CommonEngine {
  private static final Logger log =
    LogManager.getLogger(SubscriptionMoneyTransferEngine.class);
  /**
   * Passed as the message argument to every insert and update return code built here, so those
   * messages name this module.
   */
  private static final String MODULE_NAME = "Subscription Money Transfer";

  /**
   * Currency codes compared exactly, case included, with the transfer's currency in
   * doSubscriptionMoneyTransfer to choose RTGS for IDR and SWIFT for USD.
   */
  public static final String IDR = "IDR";
  private static final String USD = "USD";
  private static final String NARRATIVE = "DMN69";

  /**
   * Returns the DAO's count for the same filters that searchSubscriptionMoneyTransfer takes,
   * without offset and limit. A DraritorException passes through unchanged; any other failure is
   * logged and wrapped with ERROR_MANAGER.
   */
  public int countSubscriptionMoneyTransfer(
    Date navDate,
    UUID investmentManagerId,
    String currency
  ) throws DraritorException {
    int result = 0;
    try {
      SubscriptionMoneyTransferDAO subsDAO =
        (SubscriptionMoneyTransferDAO) ContextHelper
          .getApplicationContext()
          .getBean("subscriptionMoneyTransferDAO");
      result =
        subsDAO.countSubscriptionMoneyTransfer(
          navDate,
          investmentManagerId,
          currency
        );
      return result;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
  }

  /**
   * Fetches one page of transfers from the DAO; offset and limit are handed over unchanged and
   * interpreted there.
   */
  public List<SubscriptionMoneyTransfer> searchSubscriptionMoneyTransfer(
    Date navDate,
    UUID investmentManagerId,
    String currency,
    int offset,
    int limit
  ) throws DraritorException {
    try {
      SubscriptionMoneyTransferDAO subsDAO =
        (SubscriptionMoneyTransferDAO) ContextHelper
          .getApplicationContext()
          .getBean("subscriptionMoneyTransferDAO");

      List<SubscriptionMoneyTransfer> subscriptionMoneyTransfers =
        subsDAO.listSubscriptionMoneyTransfer(
          navDate,
          investmentManagerId,
          currency,
          offset,
          limit
        );

      return subscriptionMoneyTransfers;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
  }

  /**
   * Handles transfers in list order and returns at the first error, so transfers before it stay
   * submitted and later ones are untouched. The returned code is that of the last transfer
   * handled, and an empty list returns null. A transfer that already has a trxId is resubmitted
   * with itself as both the previous and the current object.
   */
  public ReturnCode submitSubscriptionMoneyTransfer(
    TransactionType trxType,
    ArrayList<SubscriptionMoneyTransfer> lstTransfer
  ) throws DraritorException {
    ReturnCode result = null;
    for (SubscriptionMoneyTransfer transfer : lstTransfer) {
      // The UUID is stored on the transfer itself because both the message header and the inserted
      // row read it from there.
      if (transfer.getTrxId() == null) {
        transfer.setTrxId(UUID.randomUUID());
        result = submitSubscriptionMoneyTransferOrder(trxType, transfer);
      } else {
        result = resubmitSubsMoneyTransfer(transfer, transfer);
      }

      if (result.isError()) {
        return result;
      }
    }
    return result;
  }

  /**
   * Builds the AVM header from the logged-in principal, using the submitter's username also as
   * approver name, and submits through the Avantrade gateway. Error codes from the gateway are
   * returned without touching the database.
   */
  private ReturnCode submitSubscriptionMoneyTransferOrder(
    TransactionType trxType,
    SubscriptionMoneyTransfer transfer
  ) throws DraritorException {
    // prepare data for AVM
    MessageHeader userHeader = new MessageHeader();
    userHeader.setTrxId(transfer.getTrxId());
    userHeader.setSubmitterId(
      SecurityContextHelper.getAuthenticatedPrincipal().getUserId()
    );
    userHeader.setSubmitterName(
      SecurityContextHelper.getAuthenticatedPrincipal().getUsername()
    );
    userHeader.setApproverName(
      SecurityContextHelper.getAuthenticatedPrincipal().getUsername()
    );
    userHeader.setNodeId(
      SecurityContextHelper.getAuthenticatedPrincipal().getContextId()
    );
    userHeader.setSessionId(
      SecurityContextHelper.getAuthenticatedPrincipal().getSessionId()
    );
    userHeader.setModuleId(Module.SUBSCRIPTION_MONEY_TRANSFER.getCode());
    userHeader.setCurrentObject(transfer);

    try {
      AvantradeGateway gateWay =
        (AvantradeGateway) ContextHelper
          .getApplicationContext()
          .getBean("avantradeGateway");
      ReturnCode result = gateWay.submitData(trxType, transfer, userHeader);

      // AVM_NO_WORKFLOW means no approval step applies, so the SUBMITTED row is recorded and the
      // money moves at once, which marks it APPROVED; any other non-error result only records the
      // SUBMITTED row for later approval. Error codes are returned unchanged.
      if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
        result = insertSubscriptionMoneyTransferOrderPending(transfer);
        // Settlement runs only if the row was actually written. For example, a transfer whose
        // status is neither null nor REJECTED yields DATA_FAILED_INSERT, and no money moves.
        if (result.equals(ReturnCode.DATA_SUCCESSFULLY_INSERT)) {
          result = doSubscriptionMoneyTransfer(transfer);
        }
      } else if (!result.isError()) {
        result = insertSubscriptionMoneyTransferOrderPending(transfer);
      }
      return result;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
  }

  /**
   * Records a transfer as SUBMITTED. A transfer with no status gets a new row copied from its
   * fields, and a REJECTED one has its row switched back with the note cleared. Any other status
   * writes nothing, so the count stays 0 and DATA_FAILED_INSERT is returned. Every exception here,
   * a DraritorException included, is logged and rewrapped with ERROR_MANAGER.
   */
  private ReturnCode insertSubscriptionMoneyTransferOrderPending(
    SubscriptionMoneyTransfer transfer
  ) throws DraritorException {
    try {
      SubscriptionMoneyTransferDAO subsDAO =
        (SubscriptionMoneyTransferDAO) ContextHelper
          .getApplicationContext()
          .getBean("subscriptionMoneyTransferDAO");

      int result = 0;

      TrxSubscriptionMoneyTransfer trx = new TrxSubscriptionMoneyTransfer();
      if (transfer.getStatus() == null) {
        trx.setTrxId(transfer.getTrxId());
        trx.setProductId(transfer.getProductId());
        trx.setPriceDate(transfer.getPriceDate());
        trx.setSettlementStatus(transfer.getSettlementStatus());
        trx.setStatus(TrxSubscriptionMoneyTransferStatus.SUBMITTED.getCode());
        trx.setInvManagerId(transfer.getInvManagerId());
        trx.setNominal(transfer.getNominal());

        result = subsDAO.insertTrxSubscriptionMoneyTransfer(trx);
      } else if (transfer.getStatus().equals(TrxSubscriptionMoneyTransferStatus.REJECTED.getCode())) {
        result =
          subsDAO.updateTrxSubscriptionMoneyTransferStatus(
            transfer.getTrxId(),
            TrxSubscriptionMoneyTransferStatus.SUBMITTED.getCode(),
            null
          );
      }
      // A positive DAO count means a row was inserted or updated; zero maps to the failure code.
      return (
        result > 0
          ? ReturnCode.mapReturnCodeMessage(
            ReturnCode.DATA_SUCCESSFULLY_INSERT,
            new Object[] { MODULE_NAME }
          )
          : ReturnCode.mapReturnCodeMessage(
            ReturnCode.DATA_FAILED_INSERT,
            new Object[] { MODULE_NAME }
          )
      );
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
  }

  /**
   * For each transfer, moves the money and marks the row APPROVED first, then approves in AVM only
   * if that update succeeded. A failure does not stop the loop, so the caller sees only the last
   * transfer's code. With three transfers where only the first fails, the result is the AVM result
   * for the third. An empty list returns null.
   */
  public ReturnCode authorize(List<SubscriptionMoneyTransfer> moneyTransfers)
    throws DraritorException {
    ReturnCode returnCode = null;
    try {
      for (SubscriptionMoneyTransfer transfer : moneyTransfers) {
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(transfer.getTrxId());
        userHeader.setApproverId(
          SecurityContextHelper.getAuthenticatedPrincipal().getUserId()
        );
        userHeader.setApproverName(
          SecurityContextHelper.getAuthenticatedPrincipal().getUsername()
        );
        userHeader.setModuleId(Module.SUBSCRIPTION_MONEY_TRANSFER.getCode());
        userHeader.setSessionId(
          SecurityContextHelper.getAuthenticatedPrincipal().getSessionId()
        );
        userHeader.setCurrentObject(transfer);

        AVMGateway avmGateway =
          (AVMGateway) ContextHelper
            .getApplicationContext()
            .getBean("avmGateway");

        // send subscription money transfer via RTGS (IDR) or SWIFT (USD)
        returnCode = doSubscriptionMoneyTransfer(transfer);

        // After a failed settlement, DATA_FAILED_UPDATE stays in returnCode and no approval is
        // sent to AVM for this transfer. Because the money moves before this call, an AVM error
        // here comes after the row is already APPROVED.
        if (returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_UPDATE)) {
          returnCode =
            avmGateway.approveTransaction(
              TransactionType.CREATE_SUBSCRIPTION_MONEY_TRANSFER,
              AVMActionType.APPROVE_TRX,
              userHeader,
              transfer
            );
        }
      }
      return returnCode;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
  }

  /**
   * Rejects each transfer in AVM first, with the supplied note as the header remarks, and marks
   * its row REJECTED only when AVM returns no error. The note stored in the database comes from
   * the transfer's own getRejectionNotes, not from the rejectionNote argument. As in authorize,
   * every transfer is processed and the last code is returned, or null for an empty list.
   */
  public ReturnCode reject(
    List<SubscriptionMoneyTransfer> moneyTransfers,
    String rejectionNote
  ) throws DraritorException {
    ReturnCode returnCode = null;
    try {
      for (SubscriptionMoneyTransfer transfer : moneyTransfers) {
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(transfer.getTrxId());
        userHeader.setApproverId(
          SecurityContextHelper.getAuthenticatedPrincipal().getUserId()
        );
        userHeader.setRemarks(rejectionNote);
        userHeader.setModuleId(Module.SUBSCRIPTION_MONEY_TRANSFER.getCode());
        userHeader.setSessionId(
          SecurityContextHelper.getAuthenticatedPrincipal().getSessionId()
        );

        AVMGateway avmGateway =
          (AVMGateway) ContextHelper
            .getApplicationContext()
            .getBean("avmGateway");
        returnCode =
          avmGateway.rejectTransaction(
            TransactionType.CREATE_SUBSCRIPTION_MONEY_TRANSFER,
            AVMActionType.REJECT_TRX,
            userHeader,
            transfer
          );

        if (!returnCode.isError()) {
          returnCode = rejectSubscriptionMoneyTransfer(transfer);
        }
      }
      return returnCode;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
  }

  /**
   * Groups transfers into one order per investment manager id, in memory only. Each transfer gets
   * a new random trxId that replaces any it had, and each order takes the manager's full name from
   * the first transfer seen for that id. For A(m1), B(m2), C(m1) the result is two orders, m1 with
   * [A, C] and m2 with [B]. Transfers keep list order within an order, but the order of the orders
   * follows HashMap iteration and is unspecified.
   */
  public List<SubscriptionMoneyTransferOrder> buildTransferOrderList(
    List<SubscriptionMoneyTransfer> lstTransfer
  ) {
    HashMap<UUID, SubscriptionMoneyTransferOrder> mapTransferOrder =
      new HashMap<>();
    for (SubscriptionMoneyTransfer transfer : lstTransfer) {
      transfer.setTrxId(UUID.randomUUID());

      UUID invManagerId = transfer.getInvManagerId();
      SubscriptionMoneyTransferOrder transferOrder = mapTransferOrder.get(
        invManagerId
      );
      if (transferOrder == null) {
        transferOrder =
          new SubscriptionMoneyTransferOrder(
            invManagerId,
            transfer.getInvManagerFullName(),
            new ArrayList<SubscriptionMoneyTransfer>()
          );
        mapTransferOrder.put(invManagerId, transferOrder);
      }

      transferOrder.getSubscriptionMoneyTransferList().add(transfer);
    }

    return new ArrayList<SubscriptionMoneyTransferOrder>(
      mapTransferOrder.values()
    );
  }

  /**
   * Sets the row to REJECTED with the transfer's rejection notes; an update count of zero maps to
   * DATA_FAILED_UPDATE. Every exception is rewrapped with ERROR_MANAGER.
   */
  private ReturnCode rejectSubscriptionMoneyTransfer(
    SubscriptionMoneyTransfer transfer
  ) throws DraritorException {
    try {
      SubscriptionMoneyTransferDAO subsDAO =
        (SubscriptionMoneyTransferDAO) ContextHelper
          .getApplicationContext()
          .getBean("subscriptionMoneyTransferDAO");

      int result = 0;

      result =
        subsDAO.updateTrxSubscriptionMoneyTransferStatus(
          transfer.getTrxId(),
          TrxSubscriptionMoneyTransferStatus.REJECTED.getCode(),
          transfer.getRejectionNotes()
        );
      return (
        result > 0
          ? ReturnCode.mapReturnCodeMessage(
            ReturnCode.DATA_SUCCESSFULLY_UPDATE,
            new Object[] { MODULE_NAME }
          )
          : ReturnCode.mapReturnCodeMessage(
            ReturnCode.DATA_FAILED_UPDATE,
            new Object[] { MODULE_NAME }
          )
      );
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
  }

  /**
   * Sends the money and, on success, marks the row APPROVED. All three beans are fetched up front,
   * even though at most one integration is called.
   */
  private ReturnCode doSubscriptionMoneyTransfer(
    SubscriptionMoneyTransfer transfer
  ) throws DraritorException {
    try {
      SubscriptionMoneyTransferDAO subsDAO =
        (SubscriptionMoneyTransferDAO) ContextHelper
          .getApplicationContext()
          .getBean("subscriptionMoneyTransferDAO");
      RTGSIntegration rtgsIntegration =
        (RTGSIntegration) ContextHelper
          .getApplicationContext()
          .getBean("rtgsIntegration");
      SWIFTIntegration swiftIntegration =
        (SWIFTIntegration) ContextHelper
          .getApplicationContext()
          .getBean("swiftIntegration");

      // Starting at 1 means a currency other than IDR or USD, or a null one, makes no transfer
      // call yet still reaches the APPROVED update.
      int result = 1;

      try {
        if (IDR.equals(transfer.getCurrency())) {
          rtgsIntegration.transfer(
            transfer.getSubsAccountNo(),
            transfer.getFundCashAccountNo(),
            transfer.getFundCashAccountName(),
            transfer.getNominal()
          );
        }

        if (USD.equals(transfer.getCurrency())) {
          swiftIntegration.transfer(
            transfer.getSubsAccountNo(),
            transfer.getFundCashAccountNo(),
            transfer.getFundCashAccountName(),
            transfer.getNominal(),
            transfer.getProductId()
          );
        }
      } catch (Exception e) {
        // Integration failures are logged at warn level and not rethrown. Setting 0 skips the
        // status update and yields DATA_FAILED_UPDATE, which authorize uses to hold back the AVM
        // approval.
        log.warn("failed to get response from api: {}", e.getMessage());
        result = 0;
      }

      // The status update's own row count replaces the 1, so a missing row also ends as
      // DATA_FAILED_UPDATE, even after the money was sent.
      if (result > 0) {
        result =
          subsDAO.updateTrxSubscriptionMoneyTransferStatus(
            transfer.getTrxId(),
            TrxSubscriptionMoneyTransferStatus.APPROVED.getCode(),
            null
          );
      }

      return (
        result > 0
          ? ReturnCode.mapReturnCodeMessage(
            ReturnCode.DATA_SUCCESSFULLY_UPDATE,
            new Object[] { MODULE_NAME }
          )
          : ReturnCode.mapReturnCodeMessage(
            ReturnCode.DATA_FAILED_UPDATE,
            new Object[] { MODULE_NAME }
          )
      );
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
  }

  /**
   * Passes the approver id and transaction type to the DAO and returns its rows unchanged. Any
   * exception, a DraritorException included, is rewrapped with ERROR_MANAGER.
   */
  public List<Map<String, Object>> subsMoneyTransferSummaryByInvManager(
    UUID approverId,
    int trxType
  ) throws DraritorException {
    List<Map<String, Object>> moneyTransfer = null;

    try {
      SubscriptionMoneyTransferDAO subsDAO =
        (SubscriptionMoneyTransferDAO) ContextHelper
          .getApplicationContext()
          .getBean("subscriptionMoneyTransferDAO");

      moneyTransfer =
        subsDAO.subsMoneyTransferSummaryByInvManager(approverId, trxType);

      return moneyTransfer;
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
    }
  }

  /**
   * Counterpart of the approver summary, keyed by submitter id, with the same rewrapping of every
   * exception.
   */
  public List<Map<String, Object>> subsMoneyTransferSummaryByInvManagerOutgoing(
    UUID submitterId,
    int trxType
  ) throws DraritorException {
    List<Map<String, Object>> moneyTransfer = null;

    try {
      SubscriptionMoneyTransferDAO subsDAO =
        (SubscriptionMoneyTransferDAO) ContextHelper
          .getApplicationContext()
          .getBean("subscriptionMoneyTransferDAO");

      moneyTransfer =
        subsDAO.subsMoneyTransferSummaryByInvManagerOutgoing(
          submitterId,
          trxType
        );

      return moneyTransfer;
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
    }
  }

  /**
   * First stamps the new object through the inherited created, updated and approved audit helpers,
   * then resubmits it through AVM. The header carries both the previous and the new object, but
   * only submitter details and no approver. After a non-error AVM result the row is moved back to
   * SUBMITTED, but the outcome of that write is ignored, so the caller gets the AVM result even
   * when no row changed.
   */
  public ReturnCode resubmitSubsMoneyTransfer(
    SubscriptionMoneyTransfer prevSubsMoneyTrf,
    SubscriptionMoneyTransfer resubmitSubsMoneyTrf
  ) throws DraritorException {
    try {
      setCreatedBy(resubmitSubsMoneyTrf);
      setCreatedDate(resubmitSubsMoneyTrf);
      setLastUpdatedBy(resubmitSubsMoneyTrf);
      setLastUpdatedDate(resubmitSubsMoneyTrf);
      setLastApprovedBy(resubmitSubsMoneyTrf);
      setLastApprovedDate(resubmitSubsMoneyTrf);

      DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();

      MessageHeader messageHeader = new MessageHeader();

      messageHeader.setTrxId(resubmitSubsMoneyTrf.getTrxId());
      messageHeader.setSubmitterId(user.getUserId());
      messageHeader.setSubmitterName(user.getUsername());
      messageHeader.setNodeId(user.getContextId());
      messageHeader.setSessionId(user.getSessionId());
      messageHeader.setModuleId(Module.SUBSCRIPTION_MONEY_TRANSFER.getCode());

      messageHeader.setPreviousObject(prevSubsMoneyTrf);
      messageHeader.setCurrentObject(resubmitSubsMoneyTrf);

      AVMGateway avmGateway =
        (AVMGateway) ContextHelper
          .getApplicationContext()
          .getBean("avmGateway");

      ReturnCode result =
        avmGateway.resubmitTransaction(
          TransactionType.CREATE_SUBSCRIPTION_MONEY_TRANSFER,
          AVMActionType.RESUBMIT_TRX,
          messageHeader,
          resubmitSubsMoneyTrf
        );

      if (!result.isError()) {
        // Only a transfer with a null status or a REJECTED one is written here; any other status
        // leaves the database unchanged.
        insertSubscriptionMoneyTransferOrderPending(resubmitSubsMoneyTrf);
      }

      return result;
    } catch (DraritorException e) {
      throw e;
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
    }
  }
}
