/*
 * Data access for the IFUA suspension upload: customer and fund lookups, inserts into the staging
 * table, a count by IFUA number, and updates to the suspension flags. Each method opens a session
 * through CommonDAO, gets a mapper, runs one statement or loop and closes the session in a finally
 * block. Most methods log a failure and rethrow it as a DataAccessException with the
 * database-access code. The two suspension updates are the exception: they log the failure and
 * return 0.
 */
package draritor.avantrade.sinvest.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountUpload;
import draritor.avantrade.sinvest.model.domain.UploadIfuaSuspensionSTG;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UploadIfuaSuspensionDAO extends CommonDAO {

	private static final Logger log = LogManager.getLogger(UploadIfuaSuspensionDAO.class);

	/**
	 * The client code is wrapped in a one-element Object array because the mapper reads its
	 * parameters by position. The customer the mapper returns is passed through unchanged.
	 */
	public Customer getCustomerByClientCode(String clientCode) throws DataAccessException {
		Customer customer = null;
		try {
			UploadIfuaSuspensionMapper mapper = getSession().getMapper(UploadIfuaSuspensionMapper.class);
			customer = mapper.selectCustomerByClientCode(new Object[] { clientCode });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return customer;
	}

	/**
	 * Works like the client-code lookup, but the key is the SID, wrapped in a one-element array.
	 */
	public Customer getCustomerBySID(String sid) throws DataAccessException {
		Customer customer = null;
		try {
			UploadIfuaSuspensionMapper mapper = getSession().getMapper(UploadIfuaSuspensionMapper.class);
			customer = mapper.selectCustomerBySID(new Object[] { sid });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return customer;
	}

	/**
	 * Returns the mapper's list of fund strings for the client code, without filtering or copying
	 * it.
	 */
	public List<String> getInvFundByClientCode(String clientCode) throws DataAccessException {
		List<String> invFund = null;
		try {
			UploadIfuaSuspensionMapper mapper = getSession().getMapper(UploadIfuaSuspensionMapper.class);
			invFund = mapper.selectInvFundByClientCode(new Object[] { clientCode });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return invFund;
	}

	/**
	 * Uses the investment-account mapper rather than this DAO's own mapper and adds up the
	 * affected-row counts of one update per upload row. For example, three uploads whose updates
	 * touch 1, 1 and 0 rows return 2. Every row gets the same last-updated user and date, both
	 * taken from the parent mapping.
	 */
	public int updateInvFundUnitAccount(InvestmentAccountMapping invAccountMapping) throws DataAccessException {
		int result = 0;
		try {
			InvestmentAccountMappingMapper mapper = getSession().getMapper(InvestmentAccountMappingMapper.class);
			List<InvestmentAccountUpload> invAccountUploadList = invAccountMapping.getInvUploads();
			// If getInvUploads returns null, the enhanced for loop throws a NullPointerException,
			// which the catch block turns into a DataAccessException.
			for (InvestmentAccountUpload invAccountUpload : invAccountUploadList) {
				result = result + mapper.updateInvFundUnitAccount(new Object[] {
						invAccountUpload.getInvFundUnitAccountNo(),
						invAccountUpload.getClientCode(),
						invAccountMapping.getLastUpdatedBy(),
						invAccountMapping.getLastUpdatedDate(),
				});
			}
		} catch (Exception ex) {
			// Unlike the other methods, this one logs the failure at debug level, but it still
			// rethrows it.
			log.debug("error", ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public int addIfuaSuspension(UploadIfuaSuspensionSTG uploadIfuaSuspensionSTG) throws DataAccessException {
		int result = 0;
		try {
			UploadIfuaSuspensionMapper uploadIfuaSuspensionMapper = getSession().getMapper(UploadIfuaSuspensionMapper.class);
			// Returns the insert's affected-row count. The running total only ever receives this
			// single value.
			result = result + uploadIfuaSuspensionMapper.insertUploadIfuaSuspensionSTG(uploadIfuaSuspensionSTG);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public long countUploadIfuaByCode(String uploadIfuaNo) throws DataAccessException {
		long result = 0;
		try {
			UploadIfuaSuspensionMapper uploadIfuaSuspensionMapper = getSession().getMapper(UploadIfuaSuspensionMapper.class);
			// Returns the mapper's count for the IFUA number. This is 0 when nothing matches, and
			// it is also 0 until the call succeeds.
			result = uploadIfuaSuspensionMapper.countUploadIfuaByCode(uploadIfuaNo);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * This method declares no checked exception. A failure is logged and swallowed, so it returns
	 * 0, the same value as an update that matched no rows.
	 */
	public int updateSubscriptionSuspension(String transactionType, int subsSuspension) {
		int result = 0;
		try {
			UploadIfuaSuspensionMapper uploadIfuaSuspensionMapper = getSession().getMapper(UploadIfuaSuspensionMapper.class);
			// The array order is the suspension value first and the transaction type second. It is
			// a positional parameter list, so swapping the two would bind each value to the wrong
			// placeholder.
			result = uploadIfuaSuspensionMapper.updateSubscriptionSuspension(new Object[] {subsSuspension, transactionType});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public int updateRedemptionSuspension(String transactionType, int redemptionSuspension) {
		int result = 0;
		try {
			UploadIfuaSuspensionMapper uploadIfuaSuspensionMapper = getSession().getMapper(UploadIfuaSuspensionMapper.class);
			// Uses the same positional order as the subscription update: the flag value first,
			// then the transaction type.
			result = uploadIfuaSuspensionMapper.updateRedemptionSuspension(new Object[] {redemptionSuspension, transactionType});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
}
