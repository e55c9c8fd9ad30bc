/*
 * Reads CBest deposit confirmations, withdrawal confirmations and reconcile data for a settlement
 * date and external reference through CBestMapper. Each method opens a session and passes its two
 * arguments as a positional array. Any failure becomes a DataAccessException carrying the
 * database-access return code. The session is closed in finally, so each call stands alone and no
 * state is kept between calls.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.CBestDepositConfirmation;
import draritor.avantrade.ut.model.domain.CBestReconcile;
import draritor.avantrade.ut.model.domain.CBestWithdrawalConfirmation;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CBestDAO extends DAOHelper {

	private static final Logger logger = LogManager.getLogger(CBestDAO.class);
	
	public List<CBestDepositConfirmation> listDepositConfirmation(Date settlementDate, String externalReference) 
			throws DataAccessException {
		List<CBestDepositConfirmation> result = null;
		
		try {
			CBestMapper mapper = getSession().getMapper(CBestMapper.class);
			// The array order must match the mapper's positional parameters: settlement date
			// first, external reference second.
			result = mapper.listDepositConfirmation(new Object[] { settlementDate, externalReference });
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			// The original exception is logged and then wrapped as the cause, so callers see only
			// the database-access code.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		} finally {
			closeSession();
		}
		
		return result;
	}

	public List<CBestWithdrawalConfirmation> listWithdrawalConfirmation(Date settlementDate, String externalReference) 
			throws DataAccessException {
		List<CBestWithdrawalConfirmation> result = null;
		
		try {
			CBestMapper mapper = getSession().getMapper(CBestMapper.class);
			result = mapper.listWithdrawalConfirmation(new Object[] { settlementDate, externalReference });
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		} finally {
			closeSession();
		}
		
		return result;
	}

	public CBestReconcile listReconcile(Date settlementDate, String externalReference) 
			throws DataAccessException {
		CBestReconcile result = null;
		
		try {
			CBestMapper mapper = getSession().getMapper(CBestMapper.class);
			// The mapper declares a single result here rather than a list, although the arguments
			// are the same as for the list queries above.
			result = mapper.listReconcile(new Object[] { settlementDate, externalReference });
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
}
