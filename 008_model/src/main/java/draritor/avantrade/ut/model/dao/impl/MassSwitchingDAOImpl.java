/*
 * Data access for mass switching between a source and a target product. It reads outstanding unit
 * balances, counts several kinds of pending work that involve the two products, writes the
 * outgoing and incoming transaction legs together with the mass switching record, and updates
 * transaction, approval and product status. Every method follows one pattern: take a mapper from
 * the inherited session, call one or more mapper statements with a positional Object[] of
 * arguments, log and wrap any exception in DataAccessException, and close the session in finally.
 * The class keeps no state of its own beyond the logger, so session handling comes entirely from
 * CommonDAO.
 */
package draritor.avantrade.ut.model.dao.impl;

import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.MassSwitchingDAO;
import draritor.avantrade.ut.model.dao.MassSwitchingMapper;
import draritor.avantrade.ut.model.dao.TransactionMapper;
import draritor.avantrade.ut.model.domain.MassSwitching;
import draritor.avantrade.ut.model.domain.OrderMassSwitching;
import draritor.avantrade.ut.model.domain.Transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stateless apart from the logger; each public method opens and closes its own session, so calls
 * do not share a session with each other.
 */
public class MassSwitchingDAOImpl extends CommonDAO implements
		MassSwitchingDAO {

	private static final Logger logger = LogManager.getLogger(MassSwitchingDAOImpl.class);

	@Override
	public MassSwitching getOutstandingUnitFromMaxBalanceDate(UUID productId)
			throws DataAccessException {

        // Stays null if the mapper returns null, and callers receive that null unchanged.
        MassSwitching result = null;

        try {
            MassSwitchingMapper mapper = this.getSession().getMapper(MassSwitchingMapper.class);
            // The mapper takes its arguments as a positional array; here it holds a single
            // element, the product id.
            result = mapper.getOutstandingUnitFromMaxBalanceDate(new Object[]{productId});

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            // Any failure, including runtime exceptions from the mapper, reaches callers only as a
            // DataAccessException carrying the database-access return code, with the original
            // exception kept as its cause.
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);

        } finally {
            // Runs on both success and failure, so the session is released even when the exception
            // above is thrown.
            this.closeSession();
        }

        return result;
	}

	@Override
	public List<MassSwitching> listOutstandingUnitFromMaxBalanceDate(
			 UUID productId)
			throws DataAccessException {

		List<MassSwitching> result = null;

        try {
            MassSwitchingMapper mapper = this.getSession().getMapper(MassSwitchingMapper.class);
            // Same single-argument call as the lookup above, but it returns every matching row
            // instead of one.
            result = mapper.listOutstandingUnitFromMaxBalanceDate(new Object[]{productId});

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);

        } finally {
            this.closeSession();
        }

        return result;
	}

	@Override
	public int countPendingMassSwitching(UUID productIdFrom, UUID productIdTo)
			throws DataAccessException {

		int result = 0;

        try {
            MassSwitchingMapper massSwitchingMapper = this.getSession().getMapper(MassSwitchingMapper.class);
            // The mapper binds these values by position: product from, product to, switching-out
            // code, switching-in code, submitted status and rejected status. Reordering the array
            // silently changes the query's meaning.
            result = massSwitchingMapper.countPendingMassSwitching(new Object[]{productIdFrom, productIdTo,TrxType.SWITCHING_OUT.getCode(),TrxType.SWITCHING_IN.getCode(), TransactionStatus.SUBMITTED.getCode(), TransactionStatus.REJECTED.getCode()});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            this.closeSession();
        }

        return result;
	}

	@Override
	public int insertOrderPending(OrderMassSwitching orderMassSwitching,
			MassSwitching massSwitching) throws DataAccessException {
		int result = 0;

        try {
            TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
            MassSwitchingMapper pcMapper = this.getSession().getMapper(MassSwitchingMapper.class);

            // Outgoing legs are stamped and inserted before incoming legs, and the mass switching
            // row is inserted last. The setters change the caller's Transaction objects, so after
            // this call they carry SUBMITTED, PENDING and PENDING_SWITCHING.
            for (Transaction transaction : orderMassSwitching.getTransactionsOut()) {
            	transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
            	transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
            	transaction.setProcessStatus(ProcessStatus.PENDING_SWITCHING.getCode());
            	
            	// Each assignment overwrites result, so the row counts from the transaction
            	// inserts are discarded.
            	result = mapper.insertTransaction(transaction);
            }
            
            for (Transaction transaction : orderMassSwitching.getTransactionsIn()) {
            	transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
            	transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
            	transaction.setProcessStatus(ProcessStatus.PENDING_SWITCHING.getCode());
            	result = mapper.insertTransaction(transaction);
            }
            
            // The returned value is only this insert's count; if both transaction lists are empty,
            // this is the only row written.
            result = pcMapper.insertMassSwitching(massSwitching);

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);

        } finally {
            this.closeSession();
        }

        return result;
	}

	@Override
	public int updateMassSwitchingTransaction(UUID massSwitchingId,
			UUID productIdFrom, UUID productIdTo, String trxStatus,
			String trxFlowStatus, String processStatus)
			throws DataAccessException {

		int result = 0;

        try {
           MassSwitchingMapper massSwitchingMapper = this.getSession().getMapper(MassSwitchingMapper.class);
           // Arguments are the mass switching id, both product ids and the three target statuses,
           // bound in that order.
           result = massSwitchingMapper.updateMassSwitchingTransaction(new Object[]{massSwitchingId,productIdFrom,productIdTo,trxStatus,trxFlowStatus,processStatus});   
           
           // The approver is the username of the currently authenticated principal, read when the
           // method runs.
           String lastApprovedBy = SecurityContextHelper.getAuthenticatedPrincipal().getUsername();    
           // Overwrites result, so callers get the approval update's count, not the transaction
           // update's count. The timestamp is the current time at this call.
           result = massSwitchingMapper.updateMassSwitchingApprove(new Object[]{massSwitchingId,lastApprovedBy,new Date()});
           
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);

        } finally {
            this.closeSession();
        }

        return result;
	}

	@Override
	public int updateStatusProduct(UUID productId) throws DataAccessException {
		
		int result = 0;

        try {
           MassSwitchingMapper massSwitchingMapper = this.getSession().getMapper(MassSwitchingMapper.class);
           // Returns the mapper's updated-row count for this single product id.
           result = massSwitchingMapper.updateStatusProduct(new Object[]{productId});   
           
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);

        } finally {
            this.closeSession();
        }

        return result;
	}

	@Override
	public int countPendingAdjustment(UUID productIdFrom, UUID productIdTo)
			throws DataAccessException {
		int result = 0;

        try {
            MassSwitchingMapper massSwitchingMapper = this.getSession().getMapper(MassSwitchingMapper.class);
            // Two separate lists are built and passed as single array elements, so the mapper
            // receives whole collections rather than scalar codes.
            List<Short>  listTrxType = new ArrayList<Short>();
            List<String>  listTrxStatus = new ArrayList<String>();
            // Type codes are converted to Short, which makes this list hold Short values, unlike
            // the status list of strings.
            listTrxType.add(Short.valueOf(TrxType.ADJUSTMENT_DOWN.getCode()));
            listTrxType.add(Short.valueOf(TrxType.ADJUSTMENT_UP.getCode()));
            listTrxStatus.add(TransactionStatus.CANCELLED.getCode());
            listTrxStatus.add(TransactionStatus.ALLOCATED.getCode());
            // Order here is from, to, type list, status list. The type list holds ADJUSTMENT_DOWN
            // and ADJUSTMENT_UP, and the status list holds CANCELLED and ALLOCATED.
            result = massSwitchingMapper.countPendingAdjustment(new Object[]{productIdFrom, productIdTo,listTrxType,listTrxStatus});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            this.closeSession();
        }

        return result;
	}

	@Override
	public int countPendingManualReconcile(UUID productIdFrom, UUID productIdTo)
			throws DataAccessException {
		int result = 0;

        try {
            MassSwitchingMapper massSwitchingMapper = this.getSession().getMapper(MassSwitchingMapper.class);
            List<String>  listTrxStatus = new ArrayList<String>();
            listTrxStatus.add(TransactionStatus.CANCELLED.getCode());
            listTrxStatus.add(TransactionStatus.APPROVED.getCode());
            // Only a status list is passed here, holding CANCELLED and APPROVED, with no
            // transaction-type filter.
            result = massSwitchingMapper.countPendingManualReconcile(new Object[]{productIdFrom, productIdTo,listTrxStatus});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            this.closeSession();
        }

        return result;
	}

	@Override
	public int countPendingAssetTransfer(UUID productIdFrom, UUID productIdTo, Date massSwitchingDate)
			throws DataAccessException {
		int result = 0;

        try {
            MassSwitchingMapper massSwitchingMapper = this.getSession().getMapper(MassSwitchingMapper.class);
            // The date is passed as a Date object, followed by the submitted status and the
            // asset-transfer-in and asset-transfer-out type codes, in that order.
            result = massSwitchingMapper.countPendingAssetTransfer(new Object[]{productIdFrom, productIdTo,massSwitchingDate, TransactionStatus.SUBMITTED.getCode(), TrxType.ASSET_TRANSFER_UT_IN.getCode(), TrxType.ASSET_TRANSFER_UT_OUT.getCode()});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            this.closeSession();
        }

        return result;
	}

	@Override
	public int countPendingMassRedemption(UUID productIdFrom, UUID productIdTo)
			throws DataAccessException {
		int result = 0;

        try {
            MassSwitchingMapper massSwitchingMapper = this.getSession().getMapper(MassSwitchingMapper.class);
            // Arguments are from, to, the redemption type code, then submitted and rejected
            // statuses.
            result = massSwitchingMapper.countPendingMassRedemption(new Object[]{productIdFrom, productIdTo,TrxType.REDEMPTION.getCode(),TransactionStatus.SUBMITTED.getCode(), TransactionStatus.REJECTED.getCode()});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            this.closeSession();
        }

        return result;
	}

	@Override
	public int countPendingDividend(UUID productIdFrom, UUID productIdTo, Date massSwitchingDate)
			throws DataAccessException {
		int result = 0;

        try {
            MassSwitchingMapper massSwitchingMapper = this.getSession().getMapper(MassSwitchingMapper.class);
            // A new formatter is created on every call; SimpleDateFormat is not thread-safe, so it
            // must not become a shared field. The pattern comes from FormatterUtil.
            final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
            // Each key is a product UUID's string form joined directly to the formatted date, with
            // no separator. A null product id or date throws NullPointerException here, inside the
            // try, so the caller receives it as a DataAccessException. The type code comes from
            // TransactionType, not TrxType.
            result = massSwitchingMapper.countPendingDividend(new Object[]{productIdFrom.toString()+sdf.format(massSwitchingDate), productIdTo.toString()+sdf.format(massSwitchingDate),TransactionType.CREATE_DIVIDEND.getCode()});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            this.closeSession();
        }

        return result;
	}

	@Override
	public int countPendingDisbursement(UUID productIdFrom, UUID productIdTo, Date massSwitchingDate)
			throws DataAccessException {
		int result = 0;

        try {
            MassSwitchingMapper massSwitchingMapper = this.getSession().getMapper(MassSwitchingMapper.class);
            final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
            // Built the same way as the dividend keys, but with the create-disbursement
            // transaction type code.
            result = massSwitchingMapper.countPendingDisbursement(new Object[]{productIdFrom.toString()+sdf.format(massSwitchingDate), productIdTo.toString()+sdf.format(massSwitchingDate),TransactionType.CREATE_DISBURSEMENT.getCode()});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            this.closeSession();
        }

        return result;
	}
	
	@Override
	public int countPendingTransaction(UUID productIdFrom, UUID productIdTo, Date massSwitchingDate)
			throws DataAccessException {
		int result = 0;

        try {
            MassSwitchingMapper massSwitchingMapper = this.getSession().getMapper(MassSwitchingMapper.class);
            // Statuses are CANCELLED and ALLOCATED; types are subscription, redemption, switching
            // in and switching out, each converted to Short.
            List<String>  listTrxStatus = new ArrayList<String>();
            List<Short>  listTrxType = new ArrayList<Short>();
            listTrxStatus.add(TransactionStatus.CANCELLED.getCode());
            listTrxStatus.add(TransactionStatus.ALLOCATED.getCode());
            listTrxType.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
            listTrxType.add(Short.valueOf(TrxType.REDEMPTION.getCode()));
            listTrxType.add(Short.valueOf(TrxType.SWITCHING_IN.getCode()));
            listTrxType.add(Short.valueOf(TrxType.SWITCHING_OUT.getCode()));
            // Unlike countPendingAdjustment, the status list comes before the type list in this
            // array, and the mapper depends on that order.
            result = massSwitchingMapper.countPendingTransaction(new Object[]{productIdFrom, productIdTo,massSwitchingDate,listTrxStatus,listTrxType});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            this.closeSession();
        }

        return result;
	}

	@Override
	public int countPendingTransactionApprove(UUID productIdFrom,
			UUID productIdTo, Date massSwitchingDate)
			throws DataAccessException {
		int result = 0;

        try {
            MassSwitchingMapper massSwitchingMapper = this.getSession().getMapper(MassSwitchingMapper.class);
            // Uses scalar codes instead of lists: the cancelled status, then the subscription and
            // redemption type codes, after both products and the date.
            result = massSwitchingMapper.countPendingTransactionApprove(new Object[]{productIdFrom, productIdTo,massSwitchingDate,TransactionStatus.CANCELLED.getCode(),TrxType.SUBSCRIPTION.getCode(),TrxType.REDEMPTION.getCode()});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            this.closeSession();
        }

        return result;
	}

	@Override
	public int insertOrderMassSwitching(OrderMassSwitching orderMassSwitching,
			MassSwitching massSwitching) throws DataAccessException {
		int result = 0;

        try {
            TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
            MassSwitchingMapper pcMapper = this.getSession().getMapper(MassSwitchingMapper.class);

            // Same insert sequence as insertOrderPending, but the legs are stamped ORDERED,
            // ORDERED and PRE_ALLOCATION instead of the pending statuses.
            for (Transaction transaction : orderMassSwitching.getTransactionsOut()) {
            	transaction.setTrxStatus(TransactionStatus.ORDERED.getCode());
            	transaction.setTrxFlowStatus(TransactionFlowStatus.ORDERED.getCode());
            	transaction.setProcessStatus(ProcessStatus.PRE_ALLOCATION.getCode());
            	
            	// Overwritten by each later insert, so only the final mass switching insert's
            	// count is returned.
            	result = mapper.insertTransaction(transaction);
            }
            
            for (Transaction transaction : orderMassSwitching.getTransactionsIn()) {
            	transaction.setTrxStatus(TransactionStatus.ORDERED.getCode());
            	transaction.setTrxFlowStatus(TransactionFlowStatus.ORDERED.getCode());
            	transaction.setProcessStatus(ProcessStatus.PRE_ALLOCATION.getCode());
            	result = mapper.insertTransaction(transaction);
            }
            
            // Written after both loops, so a failure in any leg insert means this insert is never
            // reached.
            result = pcMapper.insertMassSwitching(massSwitching);

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);

        } finally {
            this.closeSession();
        }

        return result;
	}

}
