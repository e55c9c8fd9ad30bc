/*
 * Reads and writes investment account mappings, which link customers, settlement accounts and
 * investment accounts to a fund unit account number. Each method opens a session from CommonDAO,
 * calls the mapping mapper, and closes the session in finally, so no two calls share a session.
 * Most failures are logged and rethrown as DataAccessException with the database-access code. The
 * exception is the suspension-type lookup, which swallows errors and returns null.
 */
package draritor.avantrade.sinvest.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.SuspensionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvestmentAccountMappingDAO extends CommonDAO{
	private static final Logger logger = LoggerFactory.getLogger(InvestmentAccountMappingDAO.class);

	/**
	 * Unlike the other methods, this one declares no checked exception: any failure is logged and
	 * null is returned, so callers cannot tell an error from a missing suspension type.
	 */
	public SuspensionType getSuspensionTypeFromInvAccId(UUID accId) {
		SuspensionType result = null; 
		try {
			InvestmentAccountMappingMapper mapper = getSession().getMapper(InvestmentAccountMappingMapper.class);
			result = mapper.getSuspensionType(accId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// The session is still closed by finally before this return completes.
			return result;
		} finally {
			closeSession();
		}
		return result;	
	}

	public List<InvestmentAccountMapping> selectInvMappingOnly(UUID customerId) throws DataAccessException {
		List<InvestmentAccountMapping> investmentAccount = null;
		try {
			InvestmentAccountMappingMapper mapper = getSession().getMapper(InvestmentAccountMappingMapper.class);
			investmentAccount = mapper.selectInvestmentMapping(new Object[] { customerId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return investmentAccount;
	}
	
	public List<InvestmentAccountMapping> selectInvMappingBySettAcc(UUID settlementAccountId) throws DataAccessException {
		List<InvestmentAccountMapping> investmentAccount = null;
		try {
			InvestmentAccountMappingMapper mapper = getSession().getMapper(InvestmentAccountMappingMapper.class);
			investmentAccount = mapper.selectInvMappingByStlAcc(new Object[] { settlementAccountId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return investmentAccount;
	}
	
	public InvestmentAccountMapping selectInvMappingByInvAcc(UUID invAccountId) throws DataAccessException {
		InvestmentAccountMapping investmentAccountMapping = null;
		try {
			InvestmentAccountMappingMapper mapper = getSession().getMapper(InvestmentAccountMappingMapper.class);
			investmentAccountMapping = mapper.selectInvMappingByInvAcc(new Object[] { invAccountId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return investmentAccountMapping;
	}
	
	/**
	 * Inserts or updates each mapping in the list and returns the summed row counts. Null entries
	 * and entries with no fund unit account number are skipped without counting. For example,
	 * three entries where one has no account number, one is new and one already has an id usually
	 * return 2. The current authenticated principal supplies the audit user, so this has to run
	 * inside an authenticated context.
	 */
	public int addInvAccountMapping(List<InvestmentAccountMapping> invAccountMappingList) throws DataAccessException {
		logger.info("DAO  MASUk");
		int result = 0;
		try {
			InvestmentAccountMappingMapper mapper = getSession().getMapper(InvestmentAccountMappingMapper.class);
			for (InvestmentAccountMapping investmentAccountMapping : invAccountMappingList) {
				String clientCode = "";
				String invFundUnitAccount = "";
				if (investmentAccountMapping != null && investmentAccountMapping.getInvFundUnitAccount() != null) {
					invFundUnitAccount = investmentAccountMapping.getInvFundUnitAccount();
					// The client code is the six characters at indexes 5 to 10 of the fund unit
					// account number; a value shorter than 11 characters throws
					// StringIndexOutOfBoundsException, which is wrapped like any other failure.
					clientCode = invFundUnitAccount.substring(5, 11);
					// A null mapping id marks a new row: it gets a random UUID and all four audit
					// fields before the insert. A row that already has an id keeps its creation
					// fields, and only the client code and last-updated fields are refreshed
					// before the update.
					if (investmentAccountMapping.getMappingId() == null) {
						investmentAccountMapping.setMappingId(UUID.randomUUID());
						investmentAccountMapping.setClientCode(clientCode);
						investmentAccountMapping.setCreatedBy(
								SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
						investmentAccountMapping.setCreatedDate(new Date());
						investmentAccountMapping.setLastUpdatedBy(
								SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
						investmentAccountMapping.setLastUpdatedDate(new Date());
						result += mapper.insertInvAccountMapping(investmentAccountMapping);
					} else {
						investmentAccountMapping.setClientCode(clientCode);
						investmentAccountMapping.setLastUpdatedBy(
								SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
						investmentAccountMapping.setLastUpdatedDate(new Date());
						result += mapper.updateInvAccountMapping(investmentAccountMapping);
					}
				}
			}
		} catch (Exception ex) {
			// Errors here are logged only at debug level before the rethrow.
			logger.debug("error", ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long selectInvAccountMappingByInvFundUnitAccount(String invFundUnitAccount, List<UUID> invAccountIdList) throws DataAccessException {
		long count = 0;
		try {
			InvestmentAccountMappingMapper mapper = getSession().getMapper(InvestmentAccountMappingMapper.class);
			// The id list is wrapped in a map under the key invAccountIdList and sent as the
			// second slot, next to the account number, so the statement can read the list by that
			// key.
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("invAccountIdList", invAccountIdList);
			count = mapper.selectInvAccountMappingByInvFundUnitAccount(new Object[] { invFundUnitAccount, paramMap });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return count;
	}
	
	/**
	 * Returns the fund unit account number mapped to a settlement account, or null when no row
	 * matches.
	 */
	public String selectInvFundUnitAccount(UUID stlAccountId) throws DataAccessException {
		String ifua = null;
		try {
			InvestmentAccountMappingMapper mapper = getSession().getMapper(InvestmentAccountMappingMapper.class);
			ifua = mapper.selectInvFundUnitAccount(new Object[] { stlAccountId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return ifua;
	}
}
