package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.TransactionForNotification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every method follows the same shape. It takes a session from DAOHelper, runs one mapper query,
 * wraps any failure as DataAccessException, and closes the session in finally. A session is
 * therefore never kept between calls.
 */
public class TransactionNotificationDAO extends DAOHelper {
	/**
	 * Errors are logged here before they are wrapped, so the full stack trace is recorded even if
	 * a caller discards the exception.
	 */
	private static final Logger log = LogManager.getLogger(TransactionNotificationDAO.class);

	/**
	 * List all transaction for Notification Batch.
	 * @param dateFrom to be used in query.
	 * @param dateTo to be used in query.
	 * @return List of TransactionForNotification;
	 * @throws DataAccessException if error happened in database access.
	 */
	public List<TransactionForNotification> getTransactionForNotification(Date dateFrom, Date dateTo)
			throws DataAccessException {

		List<TransactionForNotification> listTransaction = new ArrayList<TransactionForNotification>();

		try {
			// The mapper is bound to the session just opened. It must not be used after
			// closeSession runs in the finally block.
			TransactionNotificationMapper trxNotifMapper = getSession().getMapper(TransactionNotificationMapper.class);
			// The array is positional: dateFrom first, then dateTo. Swapping them changes the
			// range the statement filters on, with no compile-time error.
			listTransaction = trxNotifMapper.listTransactionForNotification(new Object[]{dateFrom, dateTo});
		} catch (Exception e) {
			// The original message and stack trace are logged before the exception is replaced, so
			// the database cause is not lost.
			log.error(e.getMessage(), e);
			// Any exception, runtime ones included, becomes a DataAccessException carrying the
			// database-access return code, with the original kept as the cause.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			// The session is closed on both success and failure, so a failed query never leaves it
			// open.
			closeSession();
		}

		// On success this is always the list the mapper returned. On failure the method throws and
		// never reaches here.
		return listTransaction;
	}

	/**
	 * List all swi transaction for Notification Batch.
	 * @param dateFrom to be used in query.
	 * @param dateTo to be used in query.
	 * @return List of TransactionForNotification;
	 * @throws DataAccessException if error happened in database access.
	 */
	public List<TransactionForNotification> getSwiTransactionForNotification(Date dateFrom, Date dateTo)
			throws DataAccessException {

		List<TransactionForNotification> listSwiTransaction = new ArrayList<TransactionForNotification>();

		try {
			// Same session rules as the non-switching query: the mapper is valid only until
			// closeSession in finally.
			TransactionNotificationMapper trxNotifMapper = getSession().getMapper(TransactionNotificationMapper.class);
			// The date bounds go in the same order as above, dateFrom then dateTo. This statement
			// selects switching transactions only.
			listSwiTransaction = trxNotifMapper.listSwiTransactionForNotification(new Object[]{dateFrom, dateTo});
		} catch (Exception e) {
			// The failure is logged with its stack trace before being wrapped, matching the other
			// method in this class.
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			// The session is closed whether the query succeeded or threw.
			closeSession();
		}

		return listSwiTransaction;
	}
}
