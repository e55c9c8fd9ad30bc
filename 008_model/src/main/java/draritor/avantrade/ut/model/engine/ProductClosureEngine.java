/*
 * Runs product closure and liquidation orders through submission, approval, rejection and
 * cancellation, and looks up outstanding units. Submit and approve paths first run blocking checks
 * in a fixed order. Each check turns a DAO count into PRODUCT_CLOSURE_AVAILABLE or a mapped
 * PRODUCT_CLOSURE_UNAVAILABLE message, and the path stops at the first check that is not
 * available. A submit then goes through the Avantrade gateway and is stored as final on
 * AVM_NO_WORKFLOW, or as pending on any other non-error code. Approve, reject and cancel go
 * through the AVM gateway and then rewrite the status of the closure's transactions.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.ProductClosureDAO;
import draritor.avantrade.ut.model.dao.ProductDAO;
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.ProductClosure;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine whose audit setters (created, updated, approved and version date) come from CommonEngine.
 * Inside their try blocks, every method except the list lookup rethrows DraritorException
 * unchanged, and logs and wraps any other exception with the ERROR_MANAGER code.
 */
public class ProductClosureEngine extends CommonEngine {

    private static final Logger logger = LogManager.getLogger(ProductClosureEngine.class);
    /**
     * Each method that uses this field looks the bean up by the name ProductClosureDAO and assigns
     * it before use, so no method relies on a value left by an earlier call.
     */
    private ProductClosureDAO productClosureDAO;
    private ProductDAO productDAO;

    /**
     * A DraritorException passes through unchanged. Any other exception is logged and wrapped with
     * the ERROR_MANAGER code.
     */
    public ProductClosure getOutstandingUnitFromMaxBalanceDate(UUID productId) throws DraritorException {
        ProductClosure productClosure = null;
        try {
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");
            // The DAO's result is returned unchanged; hasDifferenceTotalOutstanding reads its
            // total directly, so a missing row surfaces there as a wrapped exception.
            productClosure = productClosureDAO.getOutstandingUnitFromMaxBalanceDate(productId);
            return productClosure;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Unlike the single-row lookup, every exception here, a DraritorException included, is logged and
     * wrapped with ERROR_MANAGER.
     */
    public List<ProductClosure> listOutstandingUnitFromMaxBalanceDate(UUID productId) throws DraritorException {
        List<ProductClosure> result = null;
        try {
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");

            // The DAO list is returned as is, with no filtering or sorting in this layer.
            result = productClosureDAO.listOutstandingUnitFromMaxBalanceDate(productId);
            return result;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Submits a product closure order. It stamps audit fields, runs six blocking checks, sends the
     * order to the Avantrade gateway and then stores it. The result is the first blocking code,
     * the gateway's error code, or the code from the insert.
     */
    public ReturnCode submitOrderProductClosure(TransactionType trxType, OrderProductClosure order) throws DraritorException {

        // Audit fields are set before the checks, so the order carried in the header and written
        // by either insert already holds them; a blocked order returns with them set but with
        // nothing stored.
        setCreatedBy(order);
        setCreatedDate(order);
        setLastUpdatedBy(order);
        setLastUpdatedDate(order);
        setLastApprovedBy(order);
        setLastApprovedDate(order);

        //cek bisa closure atau tidak
        ReturnCode pendingAdjustment = hasPendingAdjustment(order);
        // The first code other than PRODUCT_CLOSURE_AVAILABLE is returned. For example, if a
        // product has both a pending adjustment and a pending transaction, the caller sees only
        // the adjustment message.
        if (!pendingAdjustment.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingAdjustment;
        }
        ReturnCode pendingManRec = hasPendingManualReconcile(order);
        if (!pendingManRec.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingManRec;
        }
        ReturnCode pendingAssetTransfer = hasPendingAssetTransfer(order);
        if (!pendingAssetTransfer.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingAssetTransfer;
        }
        ReturnCode pendingMassRed = hasPendingMassRedemption(order);
        if (!pendingMassRed.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingMassRed;
        }
        ReturnCode pendingMassSwi = hasPendingMassSwitching(order);
        if (!pendingMassSwi.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingMassSwi;
        }
        // Submit uses the plain pending-transaction count; both approval paths use
        // hasPendingTransactionApprove instead.
        ReturnCode pendingTrx = hasPendingTransaction(order);
        if (!pendingTrx.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingTrx;
        }

        // A fresh random trxId identifies this submission. The submitter name and the approver
        // name both take the current principal's username, and the node id comes from the
        // principal's context id.
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(UUID.randomUUID());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.UT_PRODUCT_CLOSURE.getCode());
        // The header carries only the new order as current object, with no previous object to
        // compare against.
        userHeader.setPreviousObject(null);
        userHeader.setCurrentObject(order);

        try {

            AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
            // The order goes to the gateway under the transaction type supplied by the caller.
            ReturnCode result = gateWay.submitData(trxType, order, userHeader);

            // On AVM_NO_WORKFLOW the version date is stamped and the closure is written directly
            // as final. Any other non-error code stores it as pending approval. An error code is
            // returned without writing anything.
            if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
                setLastVersionDate(order);
                result = insertProductClosure(order);
            } else if (!result.isError()) {
                result = insertProductClosurePending(order);
            }
            return result;

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Liquidation counterpart of the submit path, logging each blocking code before returning it.
     * A pending mass redemption does not block here. It decides whether a new order goes through
     * the gateway or the liquidation that already has a pending mass redemption is updated in
     * place.
     */
    public ReturnCode submitOrderProductClosureLiquidation(TransactionType trxType, OrderProductClosure order) throws DraritorException {

        setCreatedBy(order);
        setCreatedDate(order);
        setLastUpdatedBy(order);
        setLastUpdatedDate(order);
        setLastApprovedBy(order);
        setLastApprovedDate(order);

        ReturnCode pendingAdjustment = hasPendingAdjustment(order);
        if (!pendingAdjustment.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            // The log line carries the message parameters that the check mapped into its code.
            logger.info("{} liquidation has pendingAdjustment ", pendingAdjustment.getMessageParam());
            return pendingAdjustment;
        }
        ReturnCode pendingManRec = hasPendingManualReconcile(order);
        if (!pendingManRec.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            logger.info("{} liquidation has pendingManRec ", pendingManRec.getMessageParam());
            return pendingManRec;
        }
        ReturnCode pendingAssetTransfer = hasPendingAssetTransfer(order);
        if (!pendingAssetTransfer.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            logger.info("{} liquidation has pendingAssetTransfer ", pendingAssetTransfer.getMessageParam());
            return pendingAssetTransfer;
        }
        // Mass redemption is counted here but never returned on; its code is read only after the
        // switching and transaction checks have passed.
        ReturnCode pendingMassRed = hasPendingMassRedemption(order);
        ReturnCode pendingMassSwi = hasPendingMassSwitching(order);
        if (!pendingMassSwi.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            logger.info("{} liquidation has pendingMassSwi ", pendingMassSwi.getMessageParam());
            return pendingMassSwi;
        }
        ReturnCode pendingTrx = hasPendingTransaction(order);
        if (!pendingTrx.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            logger.info("{} liquidation has pendingTrx ", pendingTrx.getMessageParam());
            return pendingTrx;
        }

        try {

            ReturnCode result;
            // With no pending mass redemption, the order follows the same gateway and insert route
            // as a closure; only the UT_LIQUIDATION module id in the header differs.
            if (pendingMassRed.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
                MessageHeader userHeader = new MessageHeader();
                userHeader.setTrxId(UUID.randomUUID());
                userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
                userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
                userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
                userHeader.setModuleId(Module.UT_LIQUIDATION.getCode());
                userHeader.setPreviousObject(null);
                userHeader.setCurrentObject(order);

                AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
                result = gateWay.submitData(trxType, order, userHeader);

                // As in closure submit, AVM_NO_WORKFLOW stamps the version date and stores as
                // final, any other non-error code stores as pending, and an error code is returned
                // unchanged.
                if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
                    setLastVersionDate(order);
                    result = insertProductClosure(order);
                } else if (!result.isError()) {
                    result = insertProductClosurePending(order);
                }
            } else {
                // When a mass redemption is pending, no gateway call is made; the result comes
                // from updating the stored liquidation record.
                logger.info("{} liquidation has pendingMassRed ", pendingMassRed.getMessageParam());
                result = updateProductClosureData(order);
            }
            return result;

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Stores the closure as awaiting approval. The ProductClosure row takes its id, total
     * outstanding and liquidation flag from the order. When the order has transactions, the date,
     * creator, created date and product come from the first one; otherwise they come from the
     * order and the current principal.
     */
    public ReturnCode insertProductClosurePending(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            logger.info("INSERT OrderPending ENGINE===> : {}", orderProductClosure);
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");
            ProductClosure productClosure = new ProductClosure();
            productClosure.setProductClosureId(orderProductClosure.getProductClosureId());
            productClosure.setTotalOutstanding(orderProductClosure.getTotalOutstanding());
            // The flag is stored as the BooleanStatus Yes or No code, not as a Java boolean.
            if (orderProductClosure.isLiquidation()) {
                productClosure.setIsLiquidation(BooleanStatus.Yes.getCode());
            } else {
                productClosure.setIsLiquidation(BooleanStatus.No.getCode());
            }
            if (orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()) {
                productClosure.setProductClosureDate(orderProductClosure.getTransactions().get(0).getTrxDate());
                productClosure.setCreatedBy(orderProductClosure.getTransactions().get(0).getCreatedBy());
                productClosure.setCreatedDate(orderProductClosure.getTransactions().get(0).getCreatedDate());
                productClosure.setProductId(orderProductClosure.getTransactions().get(0).getProductId());
            } else {
                productClosure.setProductClosureDate(orderProductClosure.getProductClosureDate());
                // Without transactions the creator is the logged-in user, and the created date is
                // the closure date itself, not the current time.
                productClosure.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                productClosure.setCreatedDate(orderProductClosure.getProductClosureDate());
                productClosure.setProductId(orderProductClosure.getProductId());
            }
            // The DAO receives both the full order and the header row built above.
            int result = productClosureDAO.insertOrderPending(orderProductClosure, productClosure);
            // Any inserted row counts as sent to approval. When transactions exist, the message is
            // then filled with the first transaction's type description and order number.
            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            if (orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()) {
                returnCode = ReturnCode.mapReturnCodeMessage(returnCode, TrxType.fromInt(orderProductClosure.getTransactions().get(0).getTrxType()).getDescription(), orderProductClosure.getTransactions().get(0).getOrderNo());
            }

            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Approves a pending closure held by AVM. The order is rebuilt from the serialized AVM data
     * and the checks run again against current data, so pending work that appears after submission
     * still blocks approval. AVM is then asked to approve.
     */
    public ReturnCode authorizeProductClosure(AVMApplicationData avmData) throws DraritorException {
        // This step sits outside the try, so anything thrown while deserializing or casting
        // propagates without the ERROR_MANAGER wrapping below.
        OrderProductClosure applicationData = (OrderProductClosure) Serialization.deserializedObject(avmData.getSerializedData());

        //cek bisa closure atau tidak
        ReturnCode pendingAdjustment = hasPendingAdjustment(applicationData);
        if (!pendingAdjustment.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingAdjustment;
        }
        ReturnCode pendingManRec = hasPendingManualReconcile(applicationData);
        if (!pendingManRec.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingManRec;
        }
        ReturnCode pendingAssetTransfer = hasPendingAssetTransfer(applicationData);
        if (!pendingAssetTransfer.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingAssetTransfer;
        }
        // Approval has no mass redemption check, and it counts pending transactions with the
        // approval-time variant.
        ReturnCode pendingMassSwi = hasPendingMassSwitching(applicationData);
        if (!pendingMassSwi.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingMassSwi;
        }
        ReturnCode pendingTrx = hasPendingTransactionApprove(applicationData);
        if (!pendingTrx.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingTrx;
        }

        ReturnCode returnCode = null;

        MessageHeader userHeader = new MessageHeader();
        // The header reuses the AVM transaction id from the submitted item rather than a new
        // random one; the approver id and name come from the current principal.
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setModuleId(Module.UT_PRODUCT_CLOSURE.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setPreviousObject(null);
        userHeader.setCurrentObject(applicationData);

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The transaction type is decoded from the int stored in the AVM data, not passed by
            // the caller.
            returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);

            // Only AVM_TRANSACTION_COMPLETED writes data: the version, updated and approved audit
            // fields are stamped, then the status update's code replaces AVM's. Any other
            // non-error code, or an error code, is returned as AVM gave it.
            if (!returnCode.isError()) {
                if (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
                    setLastVersionDate(applicationData);
                    setLastUpdatedBy(applicationData);
                    setLastUpdatedDate(applicationData);
                    setLastApprovedBy(applicationData);
                    setLastApprovedDate(applicationData);

                    returnCode = updateOrderProductClosureApprove(applicationData);
                }
            }

            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Liquidation approval runs the same checks as closure approval, plus a comparison of the
     * order's total outstanding with the current balance. A liquidation whose total no longer
     * matches is refused before AVM is contacted.
     */
    public ReturnCode authorizeProductClosureLiquidation(AVMApplicationData avmData) throws DraritorException {
        OrderProductClosure applicationData = (OrderProductClosure) Serialization.deserializedObject(avmData.getSerializedData());

        //cek bisa closure atau tidak
        ReturnCode pendingAdjustment = hasPendingAdjustment(applicationData);
        if (!pendingAdjustment.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingAdjustment;
        }
        ReturnCode pendingManRec = hasPendingManualReconcile(applicationData);
        if (!pendingManRec.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingManRec;
        }
        ReturnCode pendingAssetTransfer = hasPendingAssetTransfer(applicationData);
        if (!pendingAssetTransfer.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingAssetTransfer;
        }
        ReturnCode pendingMassSwi = hasPendingMassSwitching(applicationData);
        if (!pendingMassSwi.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingMassSwi;
        }
        ReturnCode pendingTrx = hasPendingTransactionApprove(applicationData);
        if (!pendingTrx.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return pendingTrx;
        }
        // This check runs last, after every pending check has passed, and yields
        // LIQUIDATION_UNAVAILABLE on a mismatch.
        ReturnCode diffTotalOutstanding = hasDifferenceTotalOutstanding(applicationData);
        if (!diffTotalOutstanding.equals(ReturnCode.PRODUCT_CLOSURE_AVAILABLE)) {
            return diffTotalOutstanding;
        }

        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        // The header is the same as for closure approval except for the UT_LIQUIDATION module id.
        userHeader.setModuleId(Module.UT_LIQUIDATION.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setPreviousObject(null);
        userHeader.setCurrentObject(applicationData);

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            ReturnCode returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);

            if (!returnCode.isError()) {
                if (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
                    setLastVersionDate(applicationData);
                    setLastUpdatedBy(applicationData);
                    setLastUpdatedDate(applicationData);
                    setLastApprovedBy(applicationData);
                    setLastApprovedDate(applicationData);

                    // As in closure approval, only AVM_TRANSACTION_COMPLETED stamps the audit
                    // fields and sets the transactions to ordered.
                    returnCode = updateOrderProductClosureApprove(applicationData);
                }
            }

            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Rejects a pending closure. The order comes from the caller rather than being deserialized,
     * and avmData supplies only the AVM transaction id and type. No blocking checks run before
     * rejection.
     */
    public ReturnCode rejectProductClosure(AVMApplicationData avmData, String rejectionNote, OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;

        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        // The rejection note travels to AVM as the header remarks.
        userHeader.setRemarks(rejectionNote);
        userHeader.setModuleId(Module.UT_PRODUCT_CLOSURE.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The order goes as the object acted on; the header sets no previous or current
            // object.
            returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, orderProductClosure);

            // When AVM accepts the rejection, the status update's code replaces AVM's; on an AVM
            // error nothing is written.
            if (!returnCode.isError()) {
                returnCode = updateOrderProductClosureReject(orderProductClosure);
            }

            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Cancels a pending closure. AVM is asked to cancel, and on a non-error code the closure's
     * transactions are set to cancelled.
     */
    public ReturnCode cancelProductClosure(AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;

        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        // The cancel is recorded against the current user as submitter id, not as approver id.
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.UT_PRODUCT_CLOSURE.getCode());
        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // Deserialization runs inside the try here, so a failure is logged and wrapped with
            // ERROR_MANAGER, unlike the approve paths.
            OrderProductClosure orderProductClosure = (OrderProductClosure) Serialization.deserializedObject(avmData.getSerializedData());

            returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, orderProductClosure);

            if (!returnCode.isError()) {
                // The update's own code is not kept; the method returns AVM's code even when no
                // row changed.
                updateOrderProductClosureCancel(orderProductClosure);
            }

            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Works the same as cancelProductClosure and runs the same cancel status update; only the
     * UT_LIQUIDATION module id in the header differs.
     */
    public ReturnCode cancelProductClosureLiquidation(AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;

        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.UT_LIQUIDATION.getCode());
        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            OrderProductClosure orderProductClosure = (OrderProductClosure) Serialization.deserializedObject(avmData.getSerializedData());

            returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, orderProductClosure);

            if (!returnCode.isError()) {
                updateOrderProductClosureCancel(orderProductClosure);
            }

            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Sets the closure's transactions to ordered after approval. The update is keyed by the first
     * transaction's closure id and product id, so the order must hold at least one transaction. A
     * null or empty list ends in a wrapped ERROR_MANAGER exception.
     */
    public ReturnCode updateOrderProductClosureApprove(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("Approve Order Product Closure : " + orderProductClosure);
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");

            // The status triple for approval is transaction ORDERED, flow ORDERED and process
            // PRE_ALLOCATION.
            int resultTRX = productClosureDAO.updateProductClosureTransaction(orderProductClosure.getTransactions().get(0).getProductClosureId(), orderProductClosure.getTransactions().get(0).getProductId(), TransactionStatus.ORDERED.getCode(), TransactionFlowStatus.ORDERED.getCode(), ProcessStatus.PRE_ALLOCATION.getCode());

            // Any row count above zero counts as success; zero rows gives DATA_FAILED_UPDATE
            // rather than an exception.
            returnCode = resultTRX > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;

            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Same update and keying as approval, with transaction REJECTED, flow CANCELLED and process
     * END_FLOW.
     */
    public ReturnCode updateOrderProductClosureReject(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("Reject Order Product Closure : " + orderProductClosure);
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");

            int resultTRX = productClosureDAO.updateProductClosureTransaction(orderProductClosure.getTransactions().get(0).getProductClosureId(), orderProductClosure.getTransactions().get(0).getProductId(), TransactionStatus.REJECTED.getCode(), TransactionFlowStatus.CANCELLED.getCode(), ProcessStatus.END_FLOW.getCode());

            returnCode = resultTRX > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;

            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Same update for cancellation: transaction CANCELLED, flow CANCELLED and process END_FLOW.
     * Reject and cancel differ only in the transaction status.
     */
    public ReturnCode updateOrderProductClosureCancel(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("Cancel Order Product Closure : " + orderProductClosure);
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");

            int resultTRX = productClosureDAO.updateProductClosureTransaction(orderProductClosure.getTransactions().get(0).getProductClosureId(), orderProductClosure.getTransactions().get(0).getProductId(), TransactionStatus.CANCELLED.getCode(), TransactionFlowStatus.CANCELLED.getCode(), ProcessStatus.END_FLOW.getCode());

            returnCode = resultTRX > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;

            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Blocks on pending adjustments. A zero count returns the plain PRODUCT_CLOSURE_AVAILABLE; any
     * higher count returns PRODUCT_CLOSURE_UNAVAILABLE mapped with the product name and the label
     * Adjustment.
     */
    public ReturnCode hasPendingAdjustment(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");
            UUID productId;
            // The product id comes from the first transaction when there is one, otherwise from
            // the order. Every check below except dividend and disbursement resolves it the same
            // way.
            if (orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()) {
                productId = orderProductClosure.getTransactions().get(0).getProductId();
            } else {
                productId = orderProductClosure.getProductId();
            }

            int result = productClosureDAO.countPendingAdjustment(productId);

            // Example: a count of 2 yields UNAVAILABLE with the product name and Adjustment in its
            // message; a count of 0 returns AVAILABLE unchanged.
            returnCode = result > 0 ? ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE : ReturnCode.PRODUCT_CLOSURE_AVAILABLE;

            // The identity comparison works because returnCode was assigned from one of the two
            // constants just above.
            if (returnCode == ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE) {
                return ReturnCode.mapReturnCodeMessage(ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE, orderProductClosure.getProductName(), "Adjustment");
            } else {
                return returnCode;
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Blocks on pending manual reconciles, counted by product id alone without the closure date,
     * and labelled Manual Reconciles.
     */
    public ReturnCode hasPendingManualReconcile(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");
            UUID productId;
            if (orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()) {
                productId = orderProductClosure.getTransactions().get(0).getProductId();
            } else {
                productId = orderProductClosure.getProductId();
            }

            int result = productClosureDAO.countPendingManualReconcile(productId);

            returnCode = result > 0 ? ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE : ReturnCode.PRODUCT_CLOSURE_AVAILABLE;

            if (returnCode == ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE) {
                return ReturnCode.mapReturnCodeMessage(ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE, orderProductClosure.getProductName(), "Manual Reconciles");
            } else {
                return returnCode;
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Blocks on pending asset transfers, scoped by product and by the order's closure date. The
     * date is always taken from the order, even when the product id comes from a transaction.
     */
    public ReturnCode hasPendingAssetTransfer(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");
            UUID productId;
            if (orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()) {
                productId = orderProductClosure.getTransactions().get(0).getProductId();
            } else {
                productId = orderProductClosure.getProductId();
            }

            int result = productClosureDAO.countPendingAssetTransfer(productId, orderProductClosure.getProductClosureDate());

            returnCode = result > 0 ? ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE : ReturnCode.PRODUCT_CLOSURE_AVAILABLE;

            if (returnCode == ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE) {
                return ReturnCode.mapReturnCodeMessage(ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE, orderProductClosure.getProductName(), "Asset Transfer");
            } else {
                return returnCode;
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Blocks on pending mass redemptions of one transaction type. The type is REDEMPTION by
     * default, or the first transaction's type when there is one. A liquidation order uses the
     * liquidation count and the label Liquidation; any other order uses the plain count and the
     * label Product Closure.
     */
    public ReturnCode hasPendingMassRedemption(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");
            UUID productId;
            int result;
            // This default is used only when the order has no transactions.
            short trxType = TrxType.REDEMPTION.getCode();
            String type;

            if (orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()) {
                productId = orderProductClosure.getTransactions().get(0).getProductId();
                trxType = orderProductClosure.getTransactions().get(0).getTrxType();
            } else {
                productId = orderProductClosure.getProductId();
            }

            if (orderProductClosure.isLiquidation()) {
                result = productClosureDAO.countPendingMassRedemptionLiquidation(productId, trxType);
                type = "Liquidation";
            } else {
                result = productClosureDAO.countPendingMassRedemption(productId, trxType);
                type = "Product Closure";
            }

            returnCode = result > 0 ? ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE : ReturnCode.PRODUCT_CLOSURE_AVAILABLE;

            if (returnCode == ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE) {
                return ReturnCode.mapReturnCodeMessage(ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE, orderProductClosure.getProductName(), type);
            } else {
                return returnCode;
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Blocks on pending mass switching, counted by product id alone and labelled Mass Switching.
     */
    public ReturnCode hasPendingMassSwitching(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");
            UUID productId;
            if (orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()) {
                productId = orderProductClosure.getTransactions().get(0).getProductId();
            } else {
                productId = orderProductClosure.getProductId();
            }

            int result = productClosureDAO.countPendingMassSwitching(productId);

            returnCode = result > 0 ? ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE : ReturnCode.PRODUCT_CLOSURE_AVAILABLE;

            if (returnCode == ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE) {
                return ReturnCode.mapReturnCodeMessage(ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE, orderProductClosure.getProductName(), "Mass Switching");
            } else {
                return returnCode;
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Blocks on pending dividends, scoped by product and closure date. The product id is read only
     * from the first transaction, with no fallback to the order, so an order without transactions
     * fails with a wrapped ERROR_MANAGER exception.
     */
    public ReturnCode hasPendingDividend(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");

            int result = productClosureDAO.countPendingDividend(orderProductClosure.getTransactions().get(0).getProductId(), orderProductClosure.getProductClosureDate());

            returnCode = result > 0 ? ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE : ReturnCode.PRODUCT_CLOSURE_AVAILABLE;

            if (returnCode == ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE) {
                return ReturnCode.mapReturnCodeMessage(ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE, orderProductClosure.getProductName(), "Dividend");
            } else {
                return returnCode;
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Blocks on pending disbursements, scoped by product and closure date. Like the dividend
     * check, it reads the product id only from the first transaction, so an order without
     * transactions fails with a wrapped exception.
     */
    public ReturnCode hasPendingDisbursement(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");

            int result = productClosureDAO.countPendingDisbursement(orderProductClosure.getTransactions().get(0).getProductId(), orderProductClosure.getProductClosureDate());

            returnCode = result > 0 ? ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE : ReturnCode.PRODUCT_CLOSURE_AVAILABLE;

            if (returnCode == ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE) {
                return ReturnCode.mapReturnCodeMessage(ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE, orderProductClosure.getProductName(), "Disbursement");
            } else {
                return returnCode;
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Submit-time count of pending transactions, scoped by product and closure date; both submit
     * paths run it last among their checks.
     */
    public ReturnCode hasPendingTransaction(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");
            UUID productId;
            if (orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()) {
                productId = orderProductClosure.getTransactions().get(0).getProductId();
            } else {
                productId = orderProductClosure.getProductId();
            }

            int result = productClosureDAO.countPendingTransaction(productId, orderProductClosure.getProductClosureDate());

            returnCode = result > 0 ? ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE : ReturnCode.PRODUCT_CLOSURE_AVAILABLE;

            if (returnCode == ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE) {
                return ReturnCode.mapReturnCodeMessage(ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE, orderProductClosure.getProductName(), "Transaction");
            } else {
                return returnCode;
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Approval-time count, using countPendingTransactionApprove with the same product and date
     * scoping. Its message label is Transaction, the same as the submit-time check, so the two
     * cannot be told apart by message.
     */
    public ReturnCode hasPendingTransactionApprove(OrderProductClosure orderProductClosure) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");
            UUID productId;
            if (orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()) {
                productId = orderProductClosure.getTransactions().get(0).getProductId();
            } else {
                productId = orderProductClosure.getProductId();
            }

            int result = productClosureDAO.countPendingTransactionApprove(productId, orderProductClosure.getProductClosureDate());

            returnCode = result > 0 ? ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE : ReturnCode.PRODUCT_CLOSURE_AVAILABLE;

            if (returnCode == ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE) {
                return ReturnCode.mapReturnCodeMessage(ReturnCode.PRODUCT_CLOSURE_UNAVAILABLE, orderProductClosure.getProductName(), "Transaction");
            } else {
                return returnCode;
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Compares the order's total outstanding with the current total from
     * getOutstandingUnitFromMaxBalanceDate. compareTo ignores scale, so 100.0 against 100.00
     * passes. A total of 100 against 99.5 gives LIQUIDATION_UNAVAILABLE, mapped with the product
     * name only.
     */
    public ReturnCode hasDifferenceTotalOutstanding(OrderProductClosure orderProductClosure) throws DraritorException {

        try {

            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");
            UUID productId;
            if (orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()) {
                productId = orderProductClosure.getTransactions().get(0).getProductId();
            } else {
                productId = orderProductClosure.getProductId();
            }

            // A null current row, or a null total on either side, raises a NullPointerException
            // that the generic catch wraps with ERROR_MANAGER.
            ProductClosure currentProductClosure = getOutstandingUnitFromMaxBalanceDate(productId);

            BigDecimal currentTotalOutstanding = currentProductClosure.getTotalOutstanding();
            BigDecimal orderTotalOutstanding = orderProductClosure.getTotalOutstanding();
            ReturnCode returnCode = currentTotalOutstanding.compareTo(orderTotalOutstanding) != 0 ? ReturnCode.LIQUIDATION_UNAVAILABLE : ReturnCode.PRODUCT_CLOSURE_AVAILABLE;

            if (returnCode == ReturnCode.LIQUIDATION_UNAVAILABLE) {
                return ReturnCode.mapReturnCodeMessage(ReturnCode.LIQUIDATION_UNAVAILABLE, orderProductClosure.getProductName());
            } else {
                return returnCode;
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Stores the closure as final. The ProductClosure row is built exactly as in
     * insertProductClosurePending; only the DAO insert and the DATA_SUCCESSFULLY_INSERT or
     * DATA_FAILED_INSERT codes differ.
     */
    public ReturnCode insertProductClosure(OrderProductClosure orderProductClosure) throws DraritorException {

        try {
            logger.info("INSERT product closure ENGINE===> : {}", orderProductClosure);
            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");

            ProductClosure productClosure = new ProductClosure();
            productClosure.setProductClosureId(orderProductClosure.getProductClosureId());
            productClosure.setTotalOutstanding(orderProductClosure.getTotalOutstanding());
            if (orderProductClosure.isLiquidation()) {
                productClosure.setIsLiquidation(BooleanStatus.Yes.getCode());
            } else {
                productClosure.setIsLiquidation(BooleanStatus.No.getCode());
            }
            if (orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()) {
                productClosure.setProductClosureDate(orderProductClosure.getTransactions().get(0).getTrxDate());
                productClosure.setCreatedBy(orderProductClosure.getTransactions().get(0).getCreatedBy());
                productClosure.setCreatedDate(orderProductClosure.getTransactions().get(0).getCreatedDate());
                productClosure.setProductId(orderProductClosure.getTransactions().get(0).getProductId());
            } else {
                productClosure.setProductClosureDate(orderProductClosure.getProductClosureDate());
                productClosure.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                productClosure.setCreatedDate(orderProductClosure.getProductClosureDate());
                productClosure.setProductId(orderProductClosure.getProductId());
            }
            
            int result = productClosureDAO.insertOrderProductClosure(orderProductClosure, productClosure);
            ReturnCode returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
            // With transactions, the code's message is filled with the first transaction's type
            // description and its order number.
            if (orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()) {
                returnCode = ReturnCode.mapReturnCodeMessage(returnCode, TrxType.fromInt(orderProductClosure.getTransactions().get(0).getTrxType()).getDescription(), orderProductClosure.getTransactions().get(0).getOrderNo());
            }

            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Updates the liquidation that already has a pending mass redemption, instead of submitting a
     * new one. The stored record always takes the order's closure date. When the order's total
     * outstanding differs from the stored one, the total is replaced and order transactions not
     * already on the record are added.
     */
    public ReturnCode updateProductClosureData(OrderProductClosure orderProductClosure) throws DraritorException {

        try {

            productClosureDAO = (ProductClosureDAO) ContextHelper.getApplicationContext().getBean("ProductClosureDAO");
            // The lookup uses the order's own product id, never a transaction's. A null result
            // fails on the next line and is wrapped with ERROR_MANAGER.
            ProductClosure productClosure = productClosureDAO.getLiquidationWithPendingMassRedemption(orderProductClosure.getProductId());
            productClosure.setProductClosureDate(orderProductClosure.getProductClosureDate());
            BigDecimal oldTotalOutstanding = productClosure.getTotalOutstanding();
            BigDecimal newTotalOutstanding = orderProductClosure.getTotalOutstanding();
            String trxTypeDesc = "";

            // When the totals match, only the date changes, no transactions are read, and the
            // message is mapped with the description left at its initial value.
            if (oldTotalOutstanding.compareTo(newTotalOutstanding) != 0) {

                productClosure.setTotalOutstanding(newTotalOutstanding);

                //add new liquidation transaction
                List<Transaction> listLatestTransaction = orderProductClosure.getTransactions();
                // These are the transactions already stored under the record's closure id; the
                // first one's type supplies the description when nothing new is added. An empty
                // stored list ends in a wrapped exception.
                List<Transaction> listEarliestTransaction = productClosureDAO.listTransactionByProductClosureId(productClosure.getProductClosureId());
                trxTypeDesc = TrxType.fromInt(listEarliestTransaction.get(0).getTrxType()).getDescription();

                // Removes in place, from the order's own list, every transaction that matches a
                // stored one on customer, investment account, product, currency, order unit and
                // settlement account. Example: stored A/acc1/100 units, order holding A/acc1/100
                // and B/acc2/50, so only B remains. A transaction without settlement data fails
                // with a wrapped exception.
                listLatestTransaction.removeIf(p -> listEarliestTransaction.stream().anyMatch(x
                        -> Objects.equals(p.getCustomerId(), x.getCustomerId())
                        && Objects.equals(p.getInvAccountId(), x.getInvAccountId())
                        && Objects.equals(p.getProductId(), x.getProductId())
                        && Objects.equals(p.getTrxCurrency(), x.getTrxCurrency())
                        && Objects.equals(p.getOrderUnit(), x.getOrderUnit())
                        && Objects.equals(p.getTransactionSettlement().getStlAccountId(), x.getTransactionSettlement().getStlAccountId())));

                logger.info("list liquidation latest trx to be added: {}", listLatestTransaction);
                // Only unmatched transactions are written, and the type of the first one then
                // replaces the description.
                if (!listLatestTransaction.isEmpty()) {
                    productClosureDAO.updateLiquidationTransaction(listLatestTransaction);
                    trxTypeDesc = TrxType.fromInt(listLatestTransaction.get(0).getTrxType()).getDescription();
                }
            }

            // The record is written whether or not the totals changed; any row count above zero
            // gives TRANSACTION_SUCCESSFULLY_UPDATED.
            int result = productClosureDAO.updateLiquidationData(productClosure);
            ReturnCode returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_UPDATED : ReturnCode.TRANSACTION_FAIL_SEND_TO_UPDATED;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, trxTypeDesc);

            return returnCode;

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

}
