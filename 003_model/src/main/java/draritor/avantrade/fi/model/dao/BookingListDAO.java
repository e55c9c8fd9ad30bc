/*
 * Moves fixed-income transactions through booking. It loads approved pre-booking transactions for
 * a product, sell type and window into a BookingListOrder, then writes booking-list rows and the
 * matching transaction status changes at the pending, approval, status-update and resubmit steps,
 * and records booking cancellations. A BookingListOrder holds two lists, booking lists and
 * transactions, which getBookingListOrder fills in the same order and insertBookingListApproved
 * reads by position. TransactionDAO and the reference-number generator are looked up from the
 * application context when needed and kept in instance fields. Each method closes the session in
 * finally and wraps failures in DataAccessException.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.BookingListAction;
import draritor.avantrade.fi.model.constant.BookingListStatus;
import draritor.avantrade.fi.model.constant.CancellationStatus;
import draritor.avantrade.fi.model.constant.CancellationType;
import draritor.avantrade.fi.model.domain.BookingList;
import draritor.avantrade.fi.model.domain.BookingListOrder;
import draritor.avantrade.fi.model.domain.Cancellation;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BookingListDAO extends CommonDAO{
	private static final Logger logger = LogManager.getLogger(BookingListDAO.class);
	/**
	 * Set by insertCancellation from the FITransactionNoGenerator bean each time it runs; null
	 * until then.
	 */
	private ReferenceNoGenerator transactionNoGenerator;
	
	/**
	 * Set by getBookingListOrder from the FITransactionDAO bean and used there to load each listed
	 * transaction.
	 */
	private TransactionDAO transactionDAO;
	

	/**
	 * Returns whatever products the mapper's ListProductByBookingMethod query yields, with no
	 * filtering here.
	 */
	public List<Product> getProductByBookingMethod() throws DataAccessException{
		List<Product> products = null;
		try {
			BookingListMapper mapper = getSession().getMapper(
					BookingListMapper.class);
			products = mapper.ListProductByBookingMethod();

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return products;
	}
	
	/**
	 * Loads one product by its code through ListBookingWindowByProductId; the code is the only
	 * element of the parameter array.
	 */
	public Product getProductByCode(String productCode)
			throws DataAccessException {

		Product product = null;

		try {
			BookingListMapper mapper = getSession().getMapper(
					BookingListMapper.class);
			product = mapper.ListBookingWindowByProductId(new Object[] { productCode });

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}

		return product;
	}
	
	/**
	 * Fills the given order in place and returns it. Booking lists are selected by the order's
	 * product code, sell type and window time, the approved transaction status code, the
	 * pre-booking process status code and today's date. For each booking list the full transaction
	 * is loaded by its trx id, so the transactions list ends up the same length and order as the
	 * booking lists, which insertBookingListApproved relies on.
	 */
	public BookingListOrder getBookingListOrder(BookingListOrder bookinglistOrder) throws DataAccessException{
		List<BookingList> bookingLists = null;
		List<Transaction> transactions = new ArrayList<Transaction>();
		try {
			BookingListMapper mapper = getSession().getMapper(
					BookingListMapper.class);
			bookingLists = mapper.listBookingList(new Object[]{bookinglistOrder.getProductCode(),bookinglistOrder.getSellType(),bookinglistOrder.getWindowTime(),TransactionStatus.APPROVED.getCode(),ProcessStatus.PRE_BOOKING.getCode(),DateUtil.getTodayDate()});
			bookinglistOrder.setBookingLists(bookingLists);
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("FITransactionDAO");

            Transaction transaction = null;
			for(int i=0;i<bookingLists.size();i++){
				BookingList bookinglist=bookingLists.get(i);
				logger.info("Transaction id in DAO1 :"+bookinglist.getTrxId());
                logger.info("Booking NO : " +bookinglist.getBookingNo());
				transaction = new Transaction();
				// Loaded through TransactionDAO, not through this DAO's mapper.
				transaction = transactionDAO.getTransactionById(bookinglist.getTrxId());
				
				logger.info("Transaction id in DAO2 :"+transaction.getTrxId());
				transactions.add(transaction);
			}
			bookinglistOrder.setTransactions(transactions);
			logger.info("code " + bookinglistOrder.getProductCode());
			logger.info("selltype " + bookinglistOrder.getSellType());
			logger.info("window time " + bookinglistOrder.getWindowTime());

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return bookinglistOrder;
		
	}
	
	/**
	 * Looks up one booking list by id, passed as a one-element parameter array.
	 */
	public BookingList getBookingListById(UUID bookingListId) throws DataAccessException{
		BookingListMapper mapper = getSession().getMapper(
				BookingListMapper.class);
		
		BookingList bookingList=null;
		try{
			bookingList = mapper.getBookingListById(new Object[]{bookingListId});
		}catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return bookingList;
	}
	
	
    /**
     * Inserts each booking list, with a zero price when none is set and the approved booking-list
     * status code, then marks every transaction in the order as booked with pending-booking
     * process status. result is replaced on each call, so the method returns the affected-row
     * count of the last transaction update, or of the last insert when the order has no
     * transactions, and 0 when both lists are empty.
     */
    public int insertBookingListPending(BookingListOrder bookinglistOrder) throws DataAccessException {

        int result = 0;
        try {
            BookingListMapper mapper = getSession().getMapper(BookingListMapper.class);

            for (BookingList bookingList : bookinglistOrder.getBookingLists()) {
                if (bookingList.getPrice() == null) {
                    bookingList.setPrice(BigDecimal.ZERO);
                }

                bookingList.setStatus(BookingListStatus.APPROVED.getCode());
                result = mapper.insertBookingList(bookingList);
            }
            logger.info("count listBooking" + bookinglistOrder.getBookingLists().size());
            logger.info("count transaction" + bookinglistOrder.getTransactions().size());

            for (Transaction transaction : bookinglistOrder.getTransactions()) {
                transaction.setTrxFlowStatus(TransactionFlowStatus.BOOKED.getCode());
                transaction.setProcessStatus(ProcessStatus.PENDING_BOOKING.getCode());

                result = mapper.updateTransaction(transaction);
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
	
	/**
	 * Applies approval: each booking list is updated, not inserted, with the approver's username
	 * and the current time, and each transaction then takes the action flagged on the booking list
	 * at the same index. Contract is checked first, then reject, then move; a booking list with
	 * none of these flags leaves its transaction's fields as they are, but the transaction is
	 * still updated. The order must hold at least as many booking lists as transactions, or the
	 * get call throws and the error surfaces as DataAccessException.
	 */
	public int insertBookingListApproved(BookingListOrder bookinglistOrder) throws DataAccessException {
        int result = 0;
        try {
            BookingListMapper mapper = getSession().getMapper(BookingListMapper.class);

            for (BookingList bookingList : bookinglistOrder.getBookingLists()) {
                if (bookingList.getPrice() == null) {
                    bookingList.setPrice(BigDecimal.ZERO);
                }
                // A new Date is made for each booking list, so approval times within one batch can
                // differ by milliseconds.
                Date currentDate = new Date();
                bookingList.setStatus(BookingListStatus.APPROVED.getCode());
                bookingList.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                bookingList.setLastApprovedDate(currentDate);
                result = mapper.updateBookingList(bookingList);
            }

            // transactions are matched to booking lists by position
            int count = 0;
            for (Transaction transaction : bookinglistOrder.getTransactions()) {
                // Contract settles the trade: flow status becomes settled, process status becomes
                // pre-settlement, and face value and price are copied from the booking list's
                // final values.
                if (bookinglistOrder.getBookingLists().get(count).getContract() == BookingListAction.CONTRACT.getCode()) {

                    transaction.setTrxFlowStatus(TransactionFlowStatus.SETTLED.getCode());
                    transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
                    transaction.setFaceValue(bookinglistOrder.getBookingLists().get(count).getFinalFaceValue());
                    transaction.setFinalPrice(bookinglistOrder.getBookingLists().get(count).getFinalPrice());

                } else if (bookinglistOrder.getBookingLists().get(count).getReject() == BookingListAction.REJECT.getCode()) {

                    // Reject cancels the transaction and ends its flow.
                    transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
                    transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());

                } else if (bookinglistOrder.getBookingLists().get(count).getMove() == BookingListAction.MOVE.getCode()) {

                    // Move puts the transaction back into pre-booking under the booking list's
                    // final window time, so getBookingListOrder can pick it up again for that
                    // window.
                    transaction.setProcessStatus(ProcessStatus.PRE_BOOKING.getCode());
                    transaction.setWindowTime(bookinglistOrder.getBookingLists().get(count).getFinalWindowTime());

                }

                // Unlike the booking-list loop above, transaction counts add up: with two booking
                // lists and two transactions each touching one row, result is 1 from the last list
                // update plus 2, giving 3.
                result = result + mapper.updateTransaction(transaction);
                logger.info(count);
                count++;
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
	
	
    /**
     * Writes the booking lists and transactions exactly as the caller prepared them, with no
     * status changes made here. Each loop stops at the first update that touches no row. The
     * transaction loop still runs after the list loop stops, and the method returns the last count
     * written, so 0 means the final update it attempted matched no row.
     */
    public int updateBookingListStatus(BookingListOrder bookinglistOrder) throws DataAccessException {

        int result = 0;
        try {
            BookingListMapper mapper = getSession().getMapper(BookingListMapper.class);

            for (BookingList bookingList : bookinglistOrder.getBookingLists()) {
                result = mapper.updateBookingList(bookingList);
                
                if (result == 0)
                    break;
            }

            for (Transaction transaction : bookinglistOrder.getTransactions()) {
                result = mapper.updateTransaction(transaction);
                
                if (result == 0)
                    break;
            }

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
	
	
	/**
	 * For each booking list, applies the resubmit update and then moves its transaction back to
	 * booked with pending-booking status, using a new Transaction that carries only the trx id and
	 * those two statuses. The loop stops as soon as a transaction update touches no row and
	 * returns that 0; otherwise it returns the count of the last transaction update.
	 */
	public int updateBookingListForResubmit(BookingListOrder bookingListOrder) throws DataAccessException {
		int result = 0;
		
		try{
			BookingListMapper mapper = getSession().getMapper(BookingListMapper.class);
			
			for(BookingList bookingList : bookingListOrder.getBookingLists()) {
				Transaction transaction = new Transaction();
				result = mapper.updateBookingListForResubmit(bookingList);
				transaction.setTrxId(bookingList.getTrxId());
				transaction.setTrxFlowStatus(TransactionFlowStatus.BOOKED.getCode());
				transaction.setProcessStatus(ProcessStatus.PENDING_BOOKING.getCode());
				result = mapper.updateTransaction(transaction);
				
				if (result == 0)
					break;
			}

		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} 
		finally {
			closeSession();
		}
		
		return result;
	}
	
	/**
	 * Records one approved booking cancellation per booking list, linked to that list's
	 * transaction id, and returns the summed insert counts. The cancel, created and approved dates
	 * all share one date from DateUtil.getDateOnly, computed once, and the current user is stored
	 * as both creator and approver. Each row gets a random UUID and its own number, which the
	 * generator issues as a batch number under the booking-cancellation code.
	 */
	public int insertCancellation(BookingListOrder bookingListOrder, CancellationType rejectedTransaction)
			throws DataAccessException {
		
		int result = 0;
		CancellationMapper cancelattionMapper = getSession().getMapper(CancellationMapper.class);

		transactionNoGenerator = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("FITransactionNoGenerator");

		try{
			
			Date currentDate = DateUtil.getDateOnly(new Date());
			
			for (BookingList bookingList : bookingListOrder.getBookingLists()) {
				Cancellation cancellation = new Cancellation();
				cancellation.setCancelId(UUID.randomUUID());
				cancellation.setCancelType(CancellationType.BOOKING_CANCELLATION.getCode());
				cancellation.setCancelDate(currentDate);
				cancellation.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				cancellation.setCreatedDate(currentDate);
				cancellation.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				cancellation.setLastApprovedDate(currentDate);	
				cancellation.setCancelNo(transactionNoGenerator.generateBatchNo(CancellationType.BOOKING_CANCELLATION.getCode()));
				cancellation.setStatus(CancellationStatus.APPROVED.getCode());
				
				result = result + cancelattionMapper.insertCancellation(new Object[] {cancellation, bookingList.getTrxId()});
			}
			
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} 
		finally {
			closeSession();
		}
		return result;
	}
}
