/*
 * Moves customer records into staging tables through PostingFileMapper and triggers the CIF and
 * BEC processing statements. Each insert turns a positional List into an Object array for one
 * mapper statement, and the delete methods empty the staging tables. processCifData and
 * processBecData pass their list the same way. Each method opens a session through getSession and
 * closes it in finally, so any ordering of clears, inserts and processing is left to the caller.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Unlike the other DAOs, the insert methods log and swallow failures, returning the count gathered
 * so far, which is often 0. Callers must check that count. The staging deletes, processCifData and
 * processBecData rethrow as DataAccessException.
 */
public class PostingFileDAO extends CommonDAO {
	
	private static final Logger logger = LogManager.getLogger(PostingFileDAO.class);
	
	/**
	 * The four staging deletes run in this order and their row counts are summed. If one fails,
	 * the later ones are skipped and the failure is rethrown as DataAccessException.
	 */
	public int deleteStaging() throws DataAccessException {
		int result = 0;
		try {
			PostingFileMapper postingFileMapper = getSession().getMapper(PostingFileMapper.class);
			result += postingFileMapper.deleteStagingCustomerPersonal();
			result += postingFileMapper.deleteStagingCustomerCorporate();
			result += postingFileMapper.deleteStagingCustomerBankAccount();		
			result += postingFileMapper.deleteStagingCustomerId();
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		
		return result;
	}
	
	/**
	 * Clears only the BEC staging table, apart from deleteStaging, and returns that delete's row
	 * count.
	 */
	public int deleteBecStaging() throws DataAccessException {
		int result = 0;
		try {
			PostingFileMapper postingFileMapper = getSession().getMapper(PostingFileMapper.class);					
			result += postingFileMapper.deleteStagingCustomerBEC();
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		
		return result;
	}
	
	/**
	 * List elements become array positions in list order, so the caller must match the order the
	 * statement expects. A null list throws inside the try; the failure is swallowed, so the
	 * method yields 0.
	 */
	public int insertCustomerPersonal(List<Object> policy) throws DataAccessException {
		int result = 0;
		try {
			PostingFileMapper postingFileMapper = getSession().getMapper(PostingFileMapper.class);
			Object[] domain = policy.toArray();
			result += postingFileMapper.insertCustomerPersonal(domain);
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Follows the same positional contract as insertCustomerPersonal, for the corporate staging
	 * statement.
	 */
	public int insertCustomerCorporate(List<Object> policy) throws DataAccessException {
		int result = 0;
		try {
			PostingFileMapper postingFileMapper = getSession().getMapper(PostingFileMapper.class);
			Object[] domain = policy.toArray();
			result += postingFileMapper.insertCustomerCorporate(domain);
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Follows the same positional contract, for the customer id staging statement.
	 */
	public int insertCustomerId(List<Object> policy) throws DataAccessException {
		int result = 0;
		try {
			PostingFileMapper postingFileMapper = getSession().getMapper(PostingFileMapper.class);
			Object[] domain = policy.toArray();
			result += postingFileMapper.insertCustomerId(domain);
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Follows the same positional contract for bank-account rows, though the parameter has a
	 * different name.
	 */
	public int insertCustomerBankAccount(List<Object> fund) throws DataAccessException {
		int result = 0;
		try {
			PostingFileMapper postingFileMapper = getSession().getMapper(PostingFileMapper.class);
			Object[] domain = fund.toArray();
			result += postingFileMapper.insertCustomerBankAccount(domain);
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
		} finally{
			closeSession();
		}
		return result;
	}
	

	/**
	 * Runs the CIF processing statement only for its effect; the Transaction that the mapper
	 * returns is discarded.
	 */
	public void processCifData(List<Object>param) throws DataAccessException{
		try {
			PostingFileMapper postingFileMapper = getSession().getMapper(PostingFileMapper.class);
			Object[] domain = param.toArray();
			postingFileMapper.processCifData(domain);									
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
	}	
	
	/**
	 * BEC counterpart of processCifData, which likewise discards the Transaction the mapper
	 * returns.
	 */
	public void processBecData(List<Object>param) throws DataAccessException{
		try {
			PostingFileMapper postingFileMapper = getSession().getMapper(PostingFileMapper.class);
			Object[] domain = param.toArray();
			postingFileMapper.processBecData(domain);						
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
	}	
	
	/**
	 * Inserts only when checkDuplicateCIF, keyed on the string form of the first element, counts
	 * zero rows. Both paths return 1, either from a one-row insert or from an existing CIF, so
	 * callers cannot tell them apart. An empty list or a null first element throws inside the try
	 * and returns 0.
	 */
	public int insertCustomerBEC(List<Object> policy) throws DataAccessException {
		int result = 0;
		try {
			PostingFileMapper postingFileMapper = getSession().getMapper(PostingFileMapper.class);
			Object[] domain = policy.toArray();
			long totalDup = postingFileMapper.checkDuplicateCIF(domain[0].toString());
			if (totalDup == 0){
				result += postingFileMapper.insertCustomerBEC(domain);
			} else {
				// CIF already present: report success without inserting again
				result = 1;
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
}
