/*
 * Reads and inserts investment account mappings through the injected DAO and turns any failure
 * into a DraritorException carrying the ERROR_MANAGER code. The DAO setter must be called before
 * any query or insert, because every such method dereferences that field. The three lookups by
 * customer, settlement account and investment account rethrow a DraritorException from the DAO
 * unchanged. The insert, count and settlement-account string lookups wrap every exception,
 * including that one.
 */
package draritor.avantrade.sinvest.model.engine;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.sinvest.model.dao.InvestmentAccountMappingDAO;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Engine over InvestmentAccountMappingDAO. Every DAO failure leaves here as a DraritorException, but
 * only the getters keep a DraritorException the DAO itself threw.
 */
public class InvestmentAccountMappingEngine extends CommonEngine
{

	private static final Logger logger = LoggerFactory.getLogger(InvestmentAccountMappingEngine.class);

	/**
	 * Shared by all query and insert methods; no method checks it for null, so a missing injection
	 * fails inside each try block and is wrapped as ERROR_MANAGER.
	 */
	private InvestmentAccountMappingDAO investmentAccountMappingDAO;
	private  AvantradeGateway gateway;
	private AVMGateway avmGateway;
	private static final String MODULE_NAME = "Customer";
	private static final String DEPENDS_ON_LIST = "Settlement Account/ Investment Account/ Transaction";
	private static final String DEPENDS_TO_LIST = "Branch/Sales/Questionnaire/City";

	public void setInvestmentAccountMappingDAO(InvestmentAccountMappingDAO investmentAccountMappingDAO)
	{
		this.investmentAccountMappingDAO = investmentAccountMappingDAO;
	}

	public void setGateway(AvantradeGateway gateway)
	{
		this.gateway = gateway;
	}
	
	public void setAvmGateway(AVMGateway avmGateway) {
		this.avmGateway = avmGateway;
	}

	public List<InvestmentAccountMapping> getInvestmentAccountMapping(UUID customerId) throws DraritorException {
    	List<InvestmentAccountMapping> investmentAccountMapping = null;

    	// A DraritorException from the DAO is rethrown as is to keep its own code; any other
    	// exception is logged and wrapped with ERROR_MANAGER.
    	try {
    		investmentAccountMapping = this.investmentAccountMappingDAO.selectInvMappingOnly(customerId);
    	} catch (DraritorException ex){
    		throw ex; // pass on without wrapping
    	} catch (Exception ex) {
    		logger.error(ex.getMessage(), ex);
    		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    	}

    	return investmentAccountMapping;
    }

	/**
	 * Uses the same rethrow-or-wrap handling as the customer lookup, keyed by settlement account
	 * id; the DAO's list is returned as it is.
	 */
	public List<InvestmentAccountMapping> getInvAccMappingBySettAcc(UUID settlementAccountId) throws DraritorException {
    	List<InvestmentAccountMapping> investmentAccountMapping = null;

    	try {
    		investmentAccountMapping = this.investmentAccountMappingDAO.selectInvMappingBySettAcc(settlementAccountId);
    	} catch (DraritorException ex){
    		throw ex; // pass on without wrapping
    	} catch (Exception ex) {
    		logger.error(ex.getMessage(), ex);
    		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    	}

    	return investmentAccountMapping;
    }

	/**
	 * Returns one mapping rather than a list; whatever the DAO yields for the investment account
	 * id, null included, reaches the caller unchanged.
	 */
	public InvestmentAccountMapping getInvAccMappingByInvAcc(UUID invAccountId) throws DraritorException {
    	InvestmentAccountMapping investmentAccountMapping = null;

    	try {
    		investmentAccountMapping = this.investmentAccountMappingDAO.selectInvMappingByInvAcc(invAccountId);
    	} catch (DraritorException ex){
    		throw ex; // pass on without wrapping
    	} catch (Exception ex) {
    		logger.error(ex.getMessage(), ex);
    		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    	}

    	return investmentAccountMapping;
    }

	/**
	 * A DAO exception of any kind, DraritorException included, is wrapped with ERROR_MANAGER and
	 * logged only at debug level. A zero row count is not thrown but reported through the returned
	 * code.
	 */
	public ReturnCode insertInvAccountMapping(List<InvestmentAccountMapping> invAccountMappingList) throws DraritorException {
		logger.info("ENGINE MASSUk");
		ReturnCode returnCode = null;
		try {
			int result = this.investmentAccountMappingDAO.addInvAccountMapping(invAccountMappingList);
			// Any positive row count counts as success, so inserting three mappings that yield 1
			// still returns DATA_SUCCESSFULLY_INSERT, while 0 or a negative value gives
			// DATA_FAILED_INSERT.
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
		}catch (Exception ex) {
			logger.debug("error", ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Returns the DAO's count for the fund unit account within the given investment account ids.
	 * The initial 0 is never returned on failure, because every exception is wrapped and thrown,
	 * which replaces any DAO code with ERROR_MANAGER while keeping the original as the cause.
	 */
	public long getInvAccountMappingByInvFundUnitAccount(String invFundUnitAccount, List<UUID> invAccountIdList) throws DraritorException{
		long count = 0;
		try {
    		count = this.investmentAccountMappingDAO.selectInvAccountMappingByInvFundUnitAccount(invFundUnitAccount, invAccountIdList);    		
		} catch (Exception ex) {
    		logger.error(ex.getMessage(), ex);
    		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    	}
		
		return count;
	}

	/**
	 * Returns the string the DAO selects for the settlement account, null if the DAO gives null;
	 * all DAO exceptions are logged at error level and wrapped.
	 */
	public String getInvFundUnitAccount(UUID stlAccountId) throws DraritorException {
		String ifua = null;

    	try {
    		ifua = this.investmentAccountMappingDAO.selectInvFundUnitAccount(stlAccountId);
    	} catch (Exception ex) {  		
    		logger.error(ex.getMessage(), ex);
    		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    	}

    	return ifua;
    }
}
