/*
 * Fetches the TransactionFlow rows for one module id and transaction type through
 * TransactionFlowMapper, using a session from DAOHelper. Any failure is logged and rethrown as
 * DataAccessException, and closeSession always runs in finally. Each call opens and closes its own
 * session.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.TransactionFlow;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** <code>TransactionFlowDAO</code> class...basically is used to list<Transaction Flow>.
 */
public class TransactionFlowDAO extends DAOHelper {

	/** log4j logger object */
	private static final Logger logger = LogManager.getLogger(TransactionFlowDAO.class);
	
	/**	    	
	 * This method is to retrieve all TransactionFlow list .
	 *     <br>server received data
	 * @param moduleId is a <code>String</code>
	 * @param trxType is a <code>Short</code>
	 * @return List of <code>TransactionFlow</code> objects
	*/
	public List<TransactionFlow> getTransactionFlows(String moduleId, Short trxType) 
			throws DataAccessException{
		List<TransactionFlow> lstTrxFlow = null;
		try{
			TransactionFlowMapper mapper = getSession().getMapper(TransactionFlowMapper.class);
			// The array holds moduleId at index 0 and trxType at index 1; any change to this order
			// must match how the mapper's query reads the array. A null trxType is passed
			// unchanged.
			lstTrxFlow = mapper.selectTransactionFlow(new Object[]{moduleId, trxType});
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
		return lstTrxFlow;
	}
	
}
