/*
 * Manages fixed-income booking lists: it reads them, submits them to a workflow gateway and
 * applies approve, reject and cancel outcomes to the booking lists and their transactions. Every
 * database method looks up the DAO bean from the application context, delegates to it, and turns a
 * positive row count into a success ReturnCode and zero into a failure code. Submission goes
 * through submitBookingList, which inserts the order as approved when the gateway reports no
 * workflow, and as pending otherwise. The workflow actions authorize, reject and cancel first call
 * the AVM gateway and only then call the matching update method. Any exception that is not a
 * DraritorException is logged and rethrown as a DraritorException carrying ERROR_MANAGER.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.BookingListAction;
import draritor.avantrade.fi.model.constant.BookingListStatus;
import draritor.avantrade.fi.model.constant.CancellationType;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.dao.BookingListDAO;
import draritor.avantrade.fi.model.domain.BookingList;
import draritor.avantrade.fi.model.domain.BookingListOrder;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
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
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BookingListEngine extends CommonEngine {
    /**
     * Not set by the constructor; every method replaces it with a fresh lookup before using it, so
     * its value only lasts for the current call.
     */
    private BookingListDAO bookingListDAO;
    /**
     * Bean name used for every DAO lookup in the application context.
     */
    private static final String DAO_ID = "BookingListDAO";
    private static final Logger logger = LogManager.getLogger(BookingListEngine.class);

    public BookingListEngine() {
        
    }

    /**
     * Returns the product list from the DAO unchanged. A DraritorException is logged and rethrown
     * as is, while any other failure is wrapped as ERROR_MANAGER.
     */
    public List<Product> getListProductByBookingMethod() throws DraritorException{
        try {
            this.bookingListDAO = (BookingListDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            return this.bookingListDAO.getProductByBookingMethod();
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Unlike its siblings, this rethrows a DraritorException without logging it; whatever the DAO
     * returns, null included, is passed straight back.
     */
    public Product getProductByCode(String productCode) throws DraritorException{
        Product product = null;
        try {
            this.bookingListDAO = (BookingListDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            product = this.bookingListDAO.getProductByCode(productCode);
            return product;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * The given order serves only as the lookup criteria for the DAO; the order the DAO returns is
     * passed back as the result.
     */
    public BookingListOrder getBookingListOrder(BookingListOrder bookinglistOrder) throws DraritorException{
        try {
            this.bookingListDAO = (BookingListDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            return this.bookingListDAO.getBookingListOrder(bookinglistOrder);
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    public BookingList getBookingListById(UUID bookingId) throws DraritorException{
        try {
            this.bookingListDAO = (BookingListDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            return this.bookingListDAO.getBookingListById(bookingId);
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    
    }

    /**
     * Inserts the order for approval: a row count above zero gives
     * BOOKING_LIST_SUCCESSFULLY_SEND_TO_APPROVAL, and zero gives the fail code. The chosen message
     * is then filled in with the order's batch number.
     */
    public ReturnCode insertPendingBookingList(BookingListOrder bookingListOrder) throws DraritorException{
        ReturnCode returnCode = null;
        try {
            // Reading the list size here needs getBookingLists to be non-null; a null list throws
            // before the DAO is reached and ends up as ERROR_MANAGER.
            logger.info("INSERT pending fi bookinglist booking ENGINE===> : " +bookingListOrder.getBookingLists().size());
            this.bookingListDAO = (BookingListDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            int result = this.bookingListDAO.insertBookingListPending(bookingListOrder);
            returnCode = (result > 0) ? ReturnCode.BOOKING_LIST_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.BOOKING_LIST_FAIL_SEND_TO_APPROVAL;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{bookingListOrder.getBatchNo()});
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }    
    }

    /**
     * The single catch is for Exception, so even a DraritorException from the DAO is wrapped again
     * as ERROR_MANAGER here.
     */
    public ReturnCode insertApprovedBookingList(BookingListOrder bookingListOrder) throws DraritorException{
        ReturnCode returnCode = null;
        try {
            logger.info("INSERT approved fi bookinglist booking ENGINE===> : " + bookingListOrder.getBookingLists().size());
            this.bookingListDAO = (BookingListDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            int result = this.bookingListDAO.insertBookingListApproved(bookingListOrder);
            // get(0) runs only on success, so the order must hold at least one booking list when
            // the insert count is positive. For example, count 2 formats the success message with
            // the first list's booking number.
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.TRANSACTION_SUCCESSFULLY_INSERT, new Object[]{bookingListOrder.getBookingLists().get(0).getBookingNo()}) : ReturnCode.TRANSACTION_FAILED_INSERT;
            // This second mapping runs whichever code was chosen above and fills it with the
            // sell-type description and the batch number.
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{TrxType.fromInt(bookingListOrder.getSellType()).getDescription(), bookingListOrder.getBatchNo()});
            return returnCode;
        }  catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }    
    }

    /**
     * Marks every booking list APPROVED, then updates each transaction according to the action
     * flagged on its paired booking list, and saves the order in one DAO call.
     */
    public ReturnCode updateApprovedBookingList(BookingListOrder bookingListOrder) throws DraritorException{
        ReturnCode returnCode = null;
        try {
            logger.info("UPDATE approved fi bookingList booking ENGINE===> : " + bookingListOrder);
            this.bookingListDAO = (BookingListDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            // One timestamp is taken before the loop, so every booking list in the order gets the
            // same approval date.
            Date currentDate = new Date();
            for (BookingList bookingList : bookingListOrder.getBookingLists()) {
                //set status approved
                bookingList.setStatus(BookingListStatus.APPROVED.getCode());
                bookingList.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                bookingList.setLastApprovedDate(currentDate);
            }
        // Index into getBookingLists kept in step with the transaction loop. The booking list at
        // the same position must exist for every transaction, or get(count) throws and the call
        // fails as ERROR_MANAGER.
        int count = 0;
        logger.info("count listBooking" +bookingListOrder.getBookingLists().size());
        logger.info("count listBooking" +bookingListOrder.getTransactions().size());
            // each transaction is paired with the booking list at the same index
            for (Transaction transaction : bookingListOrder.getTransactions()) {
                // The flags are tested in the order contract, reject, move, and only the first
                // match is applied. A row with contract and reject both set is therefore settled,
                // and a row with no flag set leaves its transaction unchanged.
                if(bookingListOrder.getBookingLists().get(count).getContract() == BookingListAction.CONTRACT.getCode()) {
                    transaction.setTrxFlowStatus(TransactionFlowStatus.SETTLED.getCode());
                    transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
                    // Settled transactions take the final face value and final price from the
                    // booking list, not the amounts they were booked with.
                    transaction.setFaceValue(bookingListOrder.getBookingLists().get(count).getFinalFaceValue());
                    transaction.setFinalPrice(bookingListOrder.getBookingLists().get(count).getFinalPrice());
                }else if(bookingListOrder.getBookingLists().get(count).getReject()== BookingListAction.REJECT.getCode()) {
                    // A rejected row cancels the transaction status itself, which is the trxStatus
                    // field, not the flow status, and ends its process flow.
                    transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
                    transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
                }else if(bookingListOrder.getBookingLists().get(count).getMove() == BookingListAction.MOVE.getCode()) {
                    // A moved row goes back to pre-booking, with the booking list's final window
                    // time as the new window.
                    transaction.setProcessStatus(ProcessStatus.PRE_BOOKING.getCode());
                    transaction.setWindowTime(bookingListOrder.getBookingLists().get(count).getFinalWindowTime());
                }
               
                logger.info(count);
                count++;
            }
            //set status to APPROVED
            int result = this.bookingListDAO.updateBookingListStatus(bookingListOrder);
            // The success message is formatted with the sell-type description, and the next line
            // maps whichever code was chosen with the same description.
            returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.TRANSACTION_SUCCESSFULLY_APPROVED, new Object[]{TrxType.fromInt(bookingListOrder.getSellType()).getDescription()}) : ReturnCode.TRANSACTION_FAILED_APPROVED;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{TrxType.fromInt(bookingListOrder.getSellType()).getDescription()});
            return returnCode;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }    
    }

    /**
     * Hands the whole order to the DAO's resubmit update and turns the count into a RESUBMIT
     * success or failure code, labelled with the sell type.
     */
    public ReturnCode updateResubmitBookingList(BookingListOrder bookingListOrder) throws DraritorException{
        ReturnCode returnCode = null;
        try {
            logger.info("UPDATE rejected fi bookingList booking ENGINE===> : " + bookingListOrder.getBookingLists().size());
            this.bookingListDAO = (BookingListDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            int result = this.bookingListDAO.updateBookingListForResubmit(bookingListOrder);
            returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT : ReturnCode.TRANSACTION_FAILED_RESUBMIT;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{TrxType.fromInt(bookingListOrder.getSellType()).getDescription()});
            return returnCode;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }    
    }

    /**
     * Rejects the whole order: every booking list becomes REJECT with the current user and time,
     * and every transaction is cancelled and ended. The per-row contract, reject and move flags
     * play no part here.
     */
    public ReturnCode updateRejectedBookingList(BookingListOrder bookingListOrder) throws DraritorException{
        ReturnCode returnCode = null;
        try {
            logger.info("UPDATE rejected fi bookingList booking ENGINE===> : " + bookingListOrder);
            this.bookingListDAO = (BookingListDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            Date currentDate = new Date();
            for (BookingList bookingList : bookingListOrder.getBookingLists()) {
                //set status rejected
                bookingList.setStatus(BookingListStatus.REJECT.getCode());
                bookingList.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                bookingList.setLastApprovedDate(currentDate);
            }
            for (Transaction transaction : bookingListOrder.getTransactions()) {
                transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
                transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
            }
            int result = this.bookingListDAO.updateBookingListStatus(bookingListOrder);
            returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_REJECTED : ReturnCode.TRANSACTION_FAILED_REJECTED;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{TrxType.fromInt(bookingListOrder.getSellType()).getDescription()});
            return returnCode;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }    
    }

    /**
     * Records a cancellation of type BOOKING_CANCELLATION for the order. The code is returned
     * after the try block, so a DraritorException from the DAO is also wrapped as ERROR_MANAGER.
     */
    public ReturnCode insertCancelledBookingList(BookingListOrder bookingListOrder) throws DraritorException{
        ReturnCode returnCode = null;
        try {
            logger.info("cancel rejected fi transaction booking : " + bookingListOrder);
            this.bookingListDAO = (BookingListDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            int result = this.bookingListDAO.insertCancellation(bookingListOrder, CancellationType.BOOKING_CANCELLATION);
            returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{TrxType.fromInt(bookingListOrder.getSellType()).getDescription()});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }
    
    /**
     * Booking lists get the same REJECT status a rejection gives, but transactions return to
     * PRE_BOOKING instead of ending, so they can be booked again. The result is the generic DATA
     * update code with no message mapping.
     */
    public ReturnCode updateCancelledBookingList(BookingListOrder bookingListOrder) throws DraritorException{
        ReturnCode returnCode = null;
        try {
            logger.info("UPDATE Cencel fi bookingList booking ENGINE===> : " + bookingListOrder);
            this.bookingListDAO = (BookingListDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
            Date currentDate = new Date();
            for (BookingList bookingList : bookingListOrder.getBookingLists()) {
                bookingList.setStatus(BookingListStatus.REJECT.getCode());
                bookingList.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                bookingList.setLastApprovedDate(currentDate);
            }
            for (Transaction transaction : bookingListOrder.getTransactions()) {
               transaction.setProcessStatus(ProcessStatus.PRE_BOOKING.getCode());
            }
            int result = this.bookingListDAO.updateBookingListStatus(bookingListOrder);
            returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        }catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }    
    }

    /**
     * The header is built before the try block, so a failure while reading the authenticated
     * principal there is not wrapped as ERROR_MANAGER.
     */
    public ReturnCode authorizeBookingList(AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;

        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setModuleId(Module.FI_BOOKING_LIST.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try {
            // The order to approve comes from the serialized data stored with the workflow entry,
            // not from the caller.
            BookingListOrder applicationData = (BookingListOrder) Serialization.deserializedObject(avmData.getSerializedData());
            userHeader.setPreviousObject(null);
            userHeader.setCurrentObject(applicationData);
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
            // Only a non-error AVM_TRANSACTION_COMPLETED applies the approval to the database, and
            // the update's code then replaces the gateway's. Any other gateway code is returned as
            // it came, with nothing written.
            if (returnCode.isError() == false && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
                returnCode = updateApprovedBookingList(applicationData);
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    /**
     * The order comes from the caller rather than from avmData's serialized data, and the
     * rejection note travels as the header remarks.
     */
    public ReturnCode rejectBookingList(AVMApplicationData avmData, String rejectionNote, BookingListOrder bookingListOrder) throws DraritorException {
        ReturnCode returnCode = null;

        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setRemarks(rejectionNote);
        userHeader.setModuleId(Module.FI_BOOKING_LIST.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, bookingListOrder);
            if (returnCode.isError() == false) {
                // The update's own return code is discarded, so the caller always receives the
                // gateway's code, even when the update affected no rows.
                updateRejectedBookingList(bookingListOrder);
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }

    /**
     * Cancels the workflow entry with the given remarks, then moves the order's booking lists to
     * REJECT and its transactions back to PRE_BOOKING.
     */
    public ReturnCode cancelBookingList(AVMApplicationData avmData, String remarks) throws DraritorException {
        ReturnCode returnCode = null;

        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        messageHeader.setRemarks(remarks);
        messageHeader.setModuleId(Module.FI_BOOKING_LIST.getCode());
        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The order is rebuilt from the workflow entry's serialized data, so the cancellation
            // acts on the order as it was submitted.
            BookingListOrder bookingListOrder = (BookingListOrder) Serialization.deserializedObject(avmData.getSerializedData());
            returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, bookingListOrder);
            if (returnCode.isError() == false) {
                // As in rejectBookingList, the update's result is ignored and the gateway's code
                // is returned.
                updateCancelledBookingList(bookingListOrder);
            }
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return returnCode;
    }


    /**
     * The inherited setters stamp the creator and approver fields on the order before it is sent,
     * so the gateway and both insert paths see them.
     */
    public ReturnCode submitBookingList(TransactionType trxType, BookingListOrder bookingListOrder) throws DraritorException {
        this.setCreatedBy(bookingListOrder);
        this.setCreatedDate(bookingListOrder);
        this.setLastApprovedBy(bookingListOrder);
        this.setLastApprovedDate(bookingListOrder);
        MessageHeader userHeader = new MessageHeader();
        // Each submission gets a new random transaction id, which later identifies the workflow
        // entry.
        userHeader.setTrxId((UUID.randomUUID()));
        userHeader.setSubmitterId((SecurityContextHelper.getAuthenticatedPrincipal().getUserId()));
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        // The submitting user is also recorded as the approver name, which the no-workflow path
        // depends on since it inserts the order as already approved.
        userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.FI_BOOKING_LIST.getCode());
        userHeader.setPreviousObject(null);
        userHeader.setCurrentObject(bookingListOrder);
        try {
            AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
            ReturnCode result = gateWay.submitData(trxType, bookingListOrder, userHeader);
            // AVM_NO_WORKFLOW means no approval step applies, so the order is inserted straight as
            // approved. Any other non-error code stores it as pending, and an error code is
            // returned unchanged with nothing inserted.
            if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
                result = insertApprovedBookingList(bookingListOrder);
            } else {
                if (result.isError() == false) {
                    result = insertPendingBookingList(bookingListOrder);
                }
            }
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
}
