package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.ut.model.dao.AccountBalanceDAO;
import draritor.avantrade.ut.model.domain.AccountBalance;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccountBalanceEngine extends CommonEngine {
	
	private static final Logger logger = LogManager.getLogger(AccountBalanceEngine.class);

	public AccountBalanceEngine() {
		super();
	}
	
	/**
	 * Fetches the DAO bean on every call. Any failure, including a missing bean, is logged and
	 * rethrown as a DraritorException carrying the ERROR_MANAGER code, so callers see only that one
	 * exception type.
	 */
	public AccountBalance selectLatestAccountBalanceByInvestmentAccountIdAndProductId(UUID investmentAccountId, UUID productId) throws DraritorException {
		AccountBalance result = null;
		AccountBalanceDAO accBalanceDao;
		try {
			accBalanceDao = (AccountBalanceDAO) ContextHelper.getApplicationContext().getBean("AccountBalanceDAO");
			result = accBalanceDao.selectLatestAccountBalanceByInvestmentAccountIdAndProductId(investmentAccountId, productId);
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
}
