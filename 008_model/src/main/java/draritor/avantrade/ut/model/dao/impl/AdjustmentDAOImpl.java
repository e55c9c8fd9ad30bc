/*
 * Data-access methods for adjustment records, the transactions raised for them and the account
 * balances they change. Every method opens a session through CommonDAO, makes one mapper call or
 * one stored-procedure call, and closes the session in a finally block. Most mapper calls pass
 * their values as a positional Object array, so the order of the array must match the order in
 * which the mapper statement reads them. Any failure is logged and rethrown as DataAccessException
 * carrying the database-access return code. The three stored-procedure methods bind binary UUIDs
 * and run on the session's own JDBC connection.
 */
package draritor.avantrade.ut.model.dao.impl;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.AdjustmentDAO;
import draritor.avantrade.ut.model.dao.AdjustmentMapper;
import draritor.avantrade.ut.model.dao.TransactionMapper;
import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.util.UUIDUtil;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AdjustmentDAOImpl extends CommonDAO implements AdjustmentDAO {

	private static final Logger logger = LogManager.getLogger(AdjustmentDAOImpl.class);

	@Override
	public List<Adjustment> listMaxProductFromBalanceDate(UUID invAccountId) throws DataAccessException {
		List<Adjustment> result = null;
		try {
			AdjustmentMapper adjustmentMapper = getSession().getMapper(AdjustmentMapper.class);
			// The account id is wrapped in a one-element array because the mapper reads its
			// parameters by position.
			result = adjustmentMapper.listMaxProductFromBalanceDate(new Object[] { invAccountId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	@Override
	public int addAdjustment(Adjustment adjustment) throws DataAccessException {

		int result = 0;
		try {
			AdjustmentMapper adjustmentMapper = getSession().getMapper(AdjustmentMapper.class);
			// Adding to a result that starts at 0 leaves it equal to the row count the mapper
			// reports for this single insert.
			result += adjustmentMapper.insertAdjustment(adjustment);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	@Override
	public int updateTrxUtAccountBalanceAdjustmentDown(BigDecimal adjustmentUnit, BigDecimal trxAmount,
			BigDecimal ammountDecimal, BigDecimal pricingDecimal, UUID balanceId, BigDecimal bidNAV)
			throws DataAccessException {

		int result = 0;
		try {
			AdjustmentMapper adjustmentMapper = getSession().getMapper(AdjustmentMapper.class);
			// The six values are bound in this exact order: units, amount, the two decimal values,
			// balance id, then bid NAV. Swapping two of them of the same type would still compile
			// but would feed the wrong column.
			result += adjustmentMapper.updateTrxUtAccountBalanceAdjustmentDown(new Object[] { adjustmentUnit, trxAmount,
					ammountDecimal, pricingDecimal, balanceId, bidNAV });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	@Override
	public int updateTrxUtAccountBalanceAdjustmentUp(BigDecimal adjustmentUnit, BigDecimal trxAmount,
			BigDecimal amountDecimal, BigDecimal pricingDecimal, UUID balanceId, BigDecimal bidNAV)
			throws DataAccessException {

		int result = 0;
		try {
			AdjustmentMapper adjustmentMapper = getSession().getMapper(AdjustmentMapper.class);

			// The values are in the same order as in the Down variant, so only the mapper
			// statement that receives them differs.
			result += adjustmentMapper.updateTrxUtAccountBalanceAdjustmentUp(new Object[] { adjustmentUnit, trxAmount,
					amountDecimal, pricingDecimal, balanceId, bidNAV });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	@Override
	public int countPendingAdjustment(UUID invAccountId, UUID productId) throws DataAccessException {

		int result = 0;
		try {
			AdjustmentMapper adjustmentMapper = getSession().getMapper(AdjustmentMapper.class);
			// Both adjustment type codes and both the SUBMITTED and REJECTED status codes are
			// passed for the query to match against. This lets one count cover up and down
			// adjustments in either status.
			result = adjustmentMapper
					.countPendingAdjustment(new Object[] { invAccountId, productId, TrxType.ADJUSTMENT_UP.getCode(),
							TrxType.ADJUSTMENT_DOWN.getCode(), TransactionStatus.SUBMITTED.getCode(),
							TransactionStatus.REJECTED.getCode() });

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	@Override
	public int countPendingAdjustmentForResubmit(UUID invAccountId, UUID productId) throws DataAccessException {
		int result = 0;
		try {
			AdjustmentMapper adjustmentMapper = getSession().getMapper(AdjustmentMapper.class);
			// This differs from countPendingAdjustment only in that it leaves out the REJECTED
			// code, so the array has five entries instead of six.
			result = adjustmentMapper.countPendingAdjustmentForResubmit(
					new Object[] { invAccountId, productId, TrxType.ADJUSTMENT_UP.getCode(),
							TrxType.ADJUSTMENT_DOWN.getCode(), TransactionStatus.SUBMITTED.getCode() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	@Override
	public int countPendingAdjustmentByProduct(UUID productId) throws DataAccessException {

		int result = 0;
		try {
			AdjustmentMapper adjustmentMapper = getSession().getMapper(AdjustmentMapper.class);
			// There is no account id here, so the product id is the first element. The four codes
			// each sit one position earlier than in countPendingAdjustment.
			result = adjustmentMapper
					.countPendingAdjustmentByProduct(new Object[] { productId, TrxType.ADJUSTMENT_UP.getCode(),
							TrxType.ADJUSTMENT_DOWN.getCode(), TransactionStatus.SUBMITTED.getCode(),
							TransactionStatus.REJECTED.getCode() });

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	@Override
	public int insertOrderPending(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			// The transaction row is always inserted first. For up-adjustments its count is then
			// overwritten, so the caller sees the subscription-line count instead.
			result = mapper.insertTransaction(transaction);

			// A null trxType throws inside the try block and surfaces as DataAccessException, not
			// as a bare NullPointerException.
			if (transaction.getTrxType().equals(TrxType.ADJUSTMENT_UP.getCode())) {
				// The called method runs its own getSession and closeSession cycle before this
				// method's finally block calls closeSession again.
				result = insertAdjustmentSubscriptionLine(transaction);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	@Override
	public int updateAdjustmentTransaction(UUID invAccountId, UUID productId, String trxStatus, String trxFlowStatus,
			String processStatus, UUID adjustmentId) throws DataAccessException {
		
		int result = 0;
		try {
			AdjustmentMapper adjustmentMapper = getSession().getMapper(AdjustmentMapper.class);
			// The order is account, product, the three status values, then the adjustment id. The
			// mapper statement depends on these positions.
			result = adjustmentMapper.updateAdjustmentTransaction(new Object[] { invAccountId, productId, trxStatus,
					trxFlowStatus, processStatus, adjustmentId });
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
		
	}
	
	@Override
	public int updateAdjustmentTransactionResubmit(UUID invAccountId, UUID productId, String trxStatus,
			String trxFlowStatus, String processStatus, UUID adjustmentId, Transaction transaction)
			throws DataAccessException {
		
		
		int result = 0;
		try {
			AdjustmentMapper adjustmentMapper = getSession().getMapper(AdjustmentMapper.class);
			// The first six values match updateAdjustmentTransaction. The seven transaction fields
			// follow in fixed order. A null transaction fails here and is wrapped like any other
			// error.
			result = adjustmentMapper.updateAdjustmentTransactionResubmit(new Object[] { invAccountId, productId, trxStatus,
					trxFlowStatus, processStatus, adjustmentId, transaction.getTrxType(), transaction.getTrxTypeGroup(), transaction.getTrxAmount(), transaction.getOrderUnit(), transaction.getRemainingUnit()
					, transaction.getNetAmount(), transaction.getSettlementAmount() });
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
		
	}

	@Override
	public int updateAdjustmentTransactionApproved(UUID invAccountId, UUID productId, String trxStatus,
			String trxFlowStatus, String processStatus, UUID adjustmentId, String lastApprovedBy, Date lastApprovedDate) throws DataAccessException {
		
		int result = 0;
		try {
			AdjustmentMapper adjustmentMapper = getSession().getMapper(AdjustmentMapper.class);
			// This is the same layout as updateAdjustmentTransaction, with the approver and
			// approval date appended as the seventh and eighth values.
			result = adjustmentMapper.updateAdjustmentTransactionApproved(new Object[] { invAccountId, productId, trxStatus,
					trxFlowStatus, processStatus, adjustmentId, lastApprovedBy, lastApprovedDate });
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
		
	}

	@Override
	public int insertAdjustmentSubscriptionLine(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			AdjustmentMapper mapper = getSession().getMapper(AdjustmentMapper.class);
			// The whole Transaction object is the parameter here instead of a positional array.
			result = mapper.insertSubscriptionLines(transaction);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	@Override
	public int updateAdjustment(Adjustment adjustment) throws DataAccessException {
		int result = 0;
		try {
			AdjustmentMapper adjustmentMapper = getSession().getMapper(AdjustmentMapper.class);
			// The Adjustment object is passed directly, so the mapper reads its values from that
			// object.
			result += adjustmentMapper.updateAdjustment(adjustment);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	@Override
	public int updateAdjustmentApproved(Adjustment adjustment) throws DataAccessException {
		int result = 0;
		try {
			AdjustmentMapper adjustmentMapper = getSession().getMapper(AdjustmentMapper.class);
			// As in updateAdjustment, the object is passed whole and the count from a single
			// statement is returned.
			result += adjustmentMapper.updateAdjustmentApproved(adjustment);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	@Override
	public void updateTrxUtAccBalAdjustmentDown(UUID adjustmentId) throws DataAccessException {
		// The statement starts as null so that the finally block closes it only if prepareCall
		// succeeded.
		CallableStatement callableStatement = null;
		try {
			// The call runs on the session's raw connection, outside the mapper, so this method
			// must close the statement itself.
			callableStatement = getSession().getConnection()
					.prepareCall("{call pckg_ut_adjustment.process_adjustment_down(?, ?, ?)}");

			// The adjustment id goes to the procedure as bytes produced by UUIDUtil, not as a
			// string.
			callableStatement.setBytes(1, UUIDUtil.convertToBytes(adjustmentId));
			// The username of the authenticated principal is sent as the second argument, so this
			// needs a security context on the calling thread.
			callableStatement.setString(2, SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			// The third argument is the JVM's current time at the moment of the call.
			callableStatement.setTimestamp(3, new Timestamp(new Date().getTime()));

			callableStatement.execute();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// The statement is closed before closeSession so that it is released while its
			// connection is still open. A close failure is also reported as DataAccessException.
			if (callableStatement != null) {
				try {
					callableStatement.close();
				} catch (SQLException e) {
					logger.error(e.getMessage(), e);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
				}
			}

			closeSession();
		}
	}

	@Override
	public void updateTrxUtAccBalAdjustmentUp(UUID adjustmentId) throws DataAccessException {
		CallableStatement callableStatement = null;
		try {
			callableStatement = getSession().getConnection()
					.prepareCall("{call pckg_ut_adjustment.process_adjustment_up(?, ?, ?)}");
			// The argument binding is identical to the down procedure; only the procedure name
			// differs.
			callableStatement.setBytes(1, UUIDUtil.convertToBytes(adjustmentId));
			callableStatement.setString(2, SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			callableStatement.setTimestamp(3, new Timestamp(new Date().getTime()));

			callableStatement.execute();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// The same close-then-closeSession order as the down variant applies here.
			if (callableStatement != null) {
				try {
					callableStatement.close();
				} catch (SQLException e) {
					logger.error(e.getMessage(), e);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
				}
			}
			closeSession();
		}
	}

	@Override
	public void recalculateBalances(UUID invAccountId, UUID productId, Date startBalanceDate,
			BigDecimal adjustmentUnit, UUID transactionId) throws DataAccessException {
		CallableStatement callableStatement = null;
		try {
			callableStatement = getSession().getConnection()
					.prepareCall("{call pckg_ut_adjustment.recalculate_balances(?, ?, ?, ?, ?)}");
			// Both ids are sent as binary values, in the same form as the adjustment id in the
			// other procedure calls.
			callableStatement.setBytes(1, UUIDUtil.convertToBytes(invAccountId));
			callableStatement.setBytes(2, UUIDUtil.convertToBytes(productId));
			// The date is formatted as yyyy-MM-dd in the default time zone and parsed back, which
			// drops the time of day. For example, 15:30 on some day becomes that same day with no
			// time part. A null date fails in format and is wrapped as DataAccessException.
			callableStatement.setDate(3,
					java.sql.Date.valueOf(new SimpleDateFormat("yyyy-MM-dd").format(startBalanceDate)));
			callableStatement.setBigDecimal(4, adjustmentUnit);
			// The transaction id is optional. When it is null, a null byte array is bound so the
			// procedure gets SQL NULL instead of a converted UUID.
			callableStatement.setBytes(5, transactionId != null ? UUIDUtil.convertToBytes(transactionId) : null);

			callableStatement.execute();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			if (callableStatement != null) {
				try {
					callableStatement.close();
				} catch (SQLException e) {
					logger.error(e.getMessage(), e);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
				}
			}
			// This runs after the statement is closed, in the same order as in the other procedure
			// calls.
			closeSession();
		}
	}
}
