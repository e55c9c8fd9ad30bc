/*
 * Runs BdCiCustmastDao lookups and deletes for one customer identifier, fetching the DAO bean from
 * the application context on each call. Every method turns any exception, DraritorException
 * included, into a new DraritorException with ERROR_MANAGER.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.BdCiCustmastDao;
import draritor.avantrade.foundation.model.domain.BdCiCustmast;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BdCiCustmastEngine extends CommonEngine {
	private static final Logger logger = LogManager
			.getLogger(BdCiCustmastEngine.class);
	/**
	 * Every method reassigns this before use, so no call reads a value left by an earlier one; it
	 * only holds the last bean looked up.
	 */
	private BdCiCustmastDao bdCiCustmastDao;

	/**
	 * Returns only the first row when the query yields several, and null when it yields none.
	 * Every exception, DraritorException included, is wrapped as ERROR_MANAGER.
	 */
	public BdCiCustmast getCustomerNewMIS(String cif) throws DraritorException {
		BdCiCustmast bdCiCustmast = null;
		try {
			bdCiCustmastDao = (BdCiCustmastDao) ContextHelper
					.getApplicationContext().getBean("bdCiCustmastDao");
			List<BdCiCustmast> result = bdCiCustmastDao
					.selectBdCiCustmastNew(cif);
			if (result != null && result.size() > 0){
				bdCiCustmast = result.get(0);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return bdCiCustmast;
	}

	/**
	 * Returns the DAO's result unchanged. A failure throws rather than returning 0, because result
	 * is returned only after the DAO call succeeds.
	 */
	public int deleteBdCiCustmastNew(Long cif) throws DraritorException {
		int result = 0;
		try {
			bdCiCustmastDao = (BdCiCustmastDao) ContextHelper
					.getApplicationContext().getBean("bdCiCustmastDao");
			result = bdCiCustmastDao.deleteBdCiCustmastNew(cif);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Same pattern as deleteBdCiCustmastNew, but it calls the DAO's deleteBdCiCustmast.
	 */
	public int deleteBdCiCustmast(Long cif) throws DraritorException {
		int result = 0;
		try {
			bdCiCustmastDao = (BdCiCustmastDao) ContextHelper
					.getApplicationContext().getBean("bdCiCustmastDao");
			result = bdCiCustmastDao.deleteBdCiCustmast(cif);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
}
