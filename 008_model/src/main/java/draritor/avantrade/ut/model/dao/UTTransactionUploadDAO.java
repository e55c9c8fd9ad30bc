/*
 * Persists and post-processes uploaded unit trust data: customer, investor, transaction, NAV,
 * redemption-account and IFUA suspension rows are written through UTTransactionUploadMapper, then
 * bulk steps keyed by a file upload id act on what was written. Every method obtains the mapper
 * from the session supplied by CommonDAO's getSession, makes exactly one mapper call, and releases
 * the session with closeSession in a finally block, so each call is its own unit of work and no
 * state survives between calls. Parameters reach the mapper either as a positional Object array or
 * as a named-key Map. On failure, most methods log and rethrow as DataAccessException carrying
 * ReturnCode.ERROR_DATABASE_ACCESS, while the suspension, staging and customer insert methods log
 * and return 0 instead.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReservedCodeMapper;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DAO implementation for UTTransactionUploadDAO, handles access to database
 * for UT transaction upload data
 *
 */
public class UTTransactionUploadDAO extends CommonDAO{
	
	/**
	 * Shared by all instances and used for both error logging and the diagnostic info lines in the
	 * insert methods.
	 */
	private static final Logger logger = LogManager.getLogger(UTTransactionUploadDAO.class);

	/**
	 * Returns the count reported by the mapper, or 0 when any exception occurs, because the error
	 * is only logged here and not rethrown.
	 */
	public int updateSubscriptionSuspension(String currentDate, int id){
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);
			// The array order is id first and currentDate second, the reverse of the method's
			// parameter order, so the mapper reads the values by position in this order.
			result += utTrxMapper.updateSubscriptionSuspension(new Object[]{id, currentDate});
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);			
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Works like updateSubscriptionSuspension but calls the redemption statement; failures are
	 * logged and reported as 0 rather than thrown.
	 */
	public int updateRedemptionSuspension(String currentDate, int id){
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);
			// Again the id goes at position 0 and the date at position 1, so the mapper's
			// positional parameters must match this order and not the signature's.
			result += utTrxMapper.updateRedemptionSuspension(new Object[]{id, currentDate});
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);			
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * The caller's array is handed to the mapper unchanged, so its element order must match the
	 * mapper's positional parameters; any exception yields 0 instead of a DataAccessException.
	 */
	public int insertIfuaSuspensionStagingData(Object[] data){
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);
			// The mapper method is insertIfuaSuspensionPendingData, not a method with the same
			// name as this one, so a rename on either side must be matched.
			result += utTrxMapper.insertIfuaSuspensionPendingData(data);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);			
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Converts the list to an array whose element order is the list's order, so callers must
	 * supply the fields in the mapper's positional order; errors are logged and 0 is returned.
	 */
	public int insertCustomerPersonal(List<Object> customer) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			// An empty list produces an empty array that still goes to the mapper; a null list
			// throws here and is caught below, giving a result of 0.
			Object[] domain = customer.toArray();
			result+= utTrxMapper.insertCustomerPersonal(domain);
		} catch (Exception ex) {
			// Unlike the transaction inserts further down, this catch does not rethrow, so callers
			// see only a 0 result and must check it to detect a failure.
			logger.error(ex.getMessage(), ex);			
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Same flow as insertCustomerPersonal but uses the corporate insert statement; the list order
	 * defines the positional parameters and failures come back as 0.
	 */
	public int insertCustomerCorporate(List<Object> customer) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			Object[] domain = customer.toArray();
			result+= utTrxMapper.insertCustomerCorporate(domain);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);			
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Same flow as the other customer inserts, calling insertCustomerId; a return of 0 covers both
	 * a failure and the case where the mapper reports nothing written.
	 */
	public int insertCustomerId(List<Object> customer) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			Object[] domain = customer.toArray();
			result+= utTrxMapper.insertCustomerId(domain);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);			
		} finally {
			closeSession();
		}
		return result;
	}
	
	
	/**
	 * Runs a single mapper statement for every row tied to the given upload id; the id is wrapped
	 * as a one-element array, so the mapper reads it at position 0.
	 */
	public void processCIFData(UUID fileUploadId) throws DataAccessException{
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			// The mapper's return value is not used, so callers learn nothing about how many rows
			// were affected and see only success or an exception.
			trxMapper.processCifData(new Object[]{fileUploadId});
		}catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            // The cause is wrapped so callers receive the ERROR_DATABASE_ACCESS code together with
            // the original exception for diagnosis.
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            // closeSession runs on both the success and the exception path, so the session is
            // released even when the DataAccessException is thrown.
            closeSession();
        }
	}
	
	/**
	 * Same pattern as processCIFData, applied to customer id data; the upload id travels as the
	 * only element of the parameter array.
	 */
	public void processCustomerIdData(UUID fileUploadId) throws DataAccessException{
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			trxMapper.processCustomerIdData(new Object[]{fileUploadId});
		}catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
	}
	
	/**
	 * Applies the settlement processing statement to the rows of one upload; any failure surfaces
	 * as DataAccessException with the database access code.
	 */
	public void processStlData(UUID fileUploadId) throws DataAccessException{
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			trxMapper.processStlData(new Object[]{fileUploadId});
		}catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
	}
	
	/**
	 * Processes investor data for the given upload id with the same single-element array
	 * convention and error wrapping as the other process methods.
	 */
	public void processInvData(UUID fileUploadId) throws DataAccessException{
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			trxMapper.processInvData(new Object[]{fileUploadId});
		}catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
	}
	
	/**
	 * Runs the subscription processing statement for one upload; the result is discarded and only
	 * an exception signals failure.
	 */
	public void processTrxSubsData(UUID fileUploadId) throws DataAccessException{
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			trxMapper.processTrxSubsData(new Object[]{fileUploadId});
		}catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
	}
	
	/**
	 * Runs the redemption processing statement for one upload, following the same wrapping and
	 * session release as processTrxSubsData.
	 */
	public void processTrxRedsData(UUID fileUploadId) throws DataAccessException{
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			trxMapper.processTrxRedsData(new Object[]{fileUploadId});
		}catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
	}
	
	/**
	 * Runs the switching processing statement for one upload, with the id again placed at array
	 * position 0.
	 */
	public void processTrxSwiData(UUID fileUploadId) throws DataAccessException{
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			trxMapper.processTrxSwiData(new Object[]{fileUploadId});
		}catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
	}
	
	/**
	 * Runs the NAV processing statement for one upload; nothing is returned, so any duplicate
	 * check has to be done separately, for example with checkDuplicateNAV.
	 */
	public void processTrxNAVData(UUID fileUploadId) throws DataAccessException{
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			trxMapper.processTrxNAVData(new Object[]{fileUploadId});
		}catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
	}
	
	/**
	 * Runs the redemption account processing statement for one upload id, with the same error
	 * wrapping and session release as the other process methods.
	 */
	public void processRedmAccountData(UUID fileUploadId) throws DataAccessException{
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			trxMapper.processRedmAccountData(new Object[]{fileUploadId});
		}catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
	}
	
	
	/**
	 * Deletes staging rows by upload id using the same one-element array; the number of rows
	 * deleted is not returned to the caller.
	 */
	public void deleteStagingData(UUID fileUploadId) throws DataAccessException{
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			trxMapper.deleteStagingData(new Object[]{fileUploadId});
		}catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
	}
	
	/**
	 * From here on, failed inserts throw DataAccessException instead of returning 0, so a 0 result
	 * means the mapper itself reported 0.
	 */
	public int insertSa(List<Object> sa) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			Object[] domain = sa.toArray();
			result+= utTrxMapper.insertSa(domain);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// Rethrowing here means a failed insert stops the caller, unlike the customer inserts
			// above, which report failure only through their result.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * The list order becomes the positional parameter order for insertInv; a null list causes an
	 * exception that is wrapped as DataAccessException.
	 */
	public int insertInv(List<Object> inv) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			Object[] domain = inv.toArray();
			result+= utTrxMapper.insertInv(domain);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Takes a Map rather than a List, so the mapper binds values by key and the caller's insertion
	 * order does not matter.
	 */
	public int insertTrxSubs(Map<String, Object> trx) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			// With result starting at 0, the += simply returns the mapper's count unchanged.
			result+= utTrxMapper.insertTrxSubs(trx);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Same as insertTrxSubs but uses the redemption insert; keys in the map must match the names
	 * the mapper expects.
	 */
	public int insertTrxReds(Map<String, Object> trx) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			result+= utTrxMapper.insertTrxReds(trx);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	
	/**
	 * Inserts a switching transaction from a named-key map and logs how many entries the map holds
	 * before the insert.
	 */
	public int insertTrxSwi(Map<String, Object> trx) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);
			// This logs only the number of map entries, for example 12 for a map with 12 keys, not
			// their values.
			logger.info("domain length : " + trx.size() );
			result+= utTrxMapper.insertTrxSwi(trx);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Logs every element of the array at info level before the insert, so each NAV field value
	 * ends up in the application log.
	 */
	public int insertTrxNAV(List<Object> trx) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);
			Object[] domain = trx.toArray();
			// This loop only logs; it does not change or check the values passed to insertTrxNAV.
			for(Object obj : domain){
				logger.info("obj : " + obj);
			}
			
			logger.info("domain : " + domain);
			result+= utTrxMapper.insertTrxNAV(domain);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Takes a named-key map like the transaction inserts, but on failure logs and returns 0 like
	 * the other customer inserts.
	 */
	public int insertCustomerExt(Map<String, Object> customer) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			result+= utTrxMapper.insertCustomerExt(customer);
		} catch (Exception ex) {
			// The exception is not rethrown even though the signature declares
			// DataAccessException, so 0 is the only signal of failure.
			logger.error(ex.getMessage(), ex);			
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Processes extended customer data for one upload; the id is wrapped as position 0 and
	 * failures are rethrown with the database access code.
	 */
	public void processCustomerExt(UUID fileUploadId) throws DataAccessException{
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			trxMapper.processCustomerExt(new Object[]{fileUploadId});
		}catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
	}
	
	/**
	 * Turns the mapper's count into a boolean: any count above 0 gives true, so a count of 3
	 * returns true and 0 returns false.
	 */
	public boolean validateSubTrx(Map<String, Object> trx) throws DataAccessException {
		long result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);
			
			result = utTrxMapper.validateTrxSubs(trx);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// This test runs after the finally block, so the session is already closed when the result
		// is interpreted.
		if(result > 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Same count-to-boolean rule as validateSubTrx, using the top-up statement: true exactly when
	 * the count is greater than 0.
	 */
	public boolean validateTrxSubsTopup(Map<String, Object> trx) throws DataAccessException {
		long result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);
			
			result = utTrxMapper.validateTrxSubsTopup(trx);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		if(result > 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Returns the raw long count from the mapper without turning it into a boolean, leaving it to
	 * the caller to interpret.
	 */
	public long countSubscription(Map<String, Object> trx) throws DataAccessException{
		long result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);
			
			result = utTrxMapper.countSubscription(trx);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	
	
	/**
	 * True when the redemption validation count is positive, for example 1 gives true; database
	 * errors are thrown, never mapped to false.
	 */
	public boolean validateRedsTrx(Map<String, Object> trx) throws DataAccessException {
		long result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);
			
			result = utTrxMapper.validateTrxRed(trx);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		if(result > 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * True when the switching validation count is positive; follows the same rule as
	 * validateRedsTrx.
	 */
	public boolean validateSwiTrx(Map<String, Object> trx) throws DataAccessException {
		long result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);
			
			result = utTrxMapper.validateTrxSwi(trx);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		if(result > 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * The polarity is reversed from the transaction validators: true only when the mapper counts
	 * 0, so a count of 2 returns false.
	 */
	public boolean validateLastPriceNAV(List<Object> map) throws DataAccessException {
		long result = 0;
		try {
			UTTransactionUploadMapper utNAVMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			Object[] domain = map.toArray();
			result = utNAVMapper.validateLastPriceNAV(domain);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// The equality test means any nonzero count, including a negative one, produces false.
		if(result == 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Same zero-means-true rule as validateLastPriceNAV, applied to the issuer-scoped statement;
	 * the list order sets the positional parameters.
	 */
	public boolean validateLastPriceNAVByIssuer(List<Object> map) throws DataAccessException {
		long result = 0;
		try {
			UTTransactionUploadMapper utNAVMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			Object[] domain = map.toArray();
			result = utNAVMapper.validateLastPriceNAVByIssuer(domain);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		if(result == 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Returns true only when the holiday check counts 0 matching rows; a count of 1 gives false.
	 */
	public boolean validateHolidayNAV(List<Object> map) throws DataAccessException {
		long result = 0;
		try {
			UTTransactionUploadMapper utNAVMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			Object[] domain = map.toArray();
			result = utNAVMapper.validateHolidayNAV(domain);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		if(result == 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Issuer-scoped version of validateHolidayNAV with the same zero-means-true rule.
	 */
	public boolean validateHolidayNAVByIssuer(List<Object> map) throws DataAccessException {
		long result = 0;
		try {
			UTTransactionUploadMapper utNAVMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			Object[] domain = map.toArray();
			result = utNAVMapper.validateHolidayNAVByIssuer(domain);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		if(result == 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Returns true only when the pending-date check counts 0; a count of 4 gives false, and errors
	 * are thrown rather than returned as false.
	 */
	public boolean validateDatePendingNAV(List<Object> map) throws DataAccessException {
		long result = 0;
		try {
			UTTransactionUploadMapper utNAVMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			Object[] domain = map.toArray();
			result = utNAVMapper.validateDatePendingNAV(domain);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		if(result == 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Returns the mapper's count for the upload id as an int; the meaning of a nonzero value is
	 * left to the caller.
	 */
	public int checkDuplicateNAV(UUID fileUploadId) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper trxMapper =
					getSession().getMapper(UTTransactionUploadMapper.class);
			result += trxMapper.checkDuplicateNAV(new Object[]{fileUploadId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Runs the IFUA processing statement for one upload id, with the same single-element array
	 * convention and error wrapping.
	 */
	public void processTrxIfuaData(UUID fileUploadId) throws DataAccessException{
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			trxMapper.processTrxIfuaData(new Object[]{fileUploadId});
		}catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
	}
	
	/**
	 * Chooses the status literal from the flag: true writes PENDING and false writes SUCCESS,
	 * paired with the uuid at position 0.
	 */
	public void updateIfuaSuspendSTGData(String uuid, boolean isPending) throws DataAccessException {
		try {
			UTTransactionUploadMapper trxMapper = getSession().getMapper(UTTransactionUploadMapper.class);
			// Only these two literals can be produced here, so this method never passes any other
			// status value to the mapper.
			if(isPending) {
				trxMapper.updateIfuaSuspendSTGData(new Object[]{uuid, "PENDING"});
			} else {
				trxMapper.updateIfuaSuspendSTGData(new Object[]{uuid, "SUCCESS"});
			}					
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * Logs each element and then the whole array before calling insertTrxIfua, so every field of
	 * the suspension row is recorded at info level.
	 */
	public int insertTrxIfuaSuspension(List<Object> list) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			Object[] domain = list.toArray();
			for(Object obj : domain){
				logger.info("obj : " + obj);
			}
			// Arrays.toString prints the element values, for example [a, b], instead of the
			// array's identity.
			logger.info("Domain object : " + Arrays.toString(domain));
			result+= utTrxMapper.insertTrxIfua(domain);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Unlike the other methods, this one uses ReservedCodeMapper and deletes reserved codes whose
	 * data id equals the group's id as text.
	 */
	public int deletePendingRecord(UTTransactionUploadGroup group) throws DataAccessException{
		int result = 0;		
		try {
			// A group whose id is null throws here; the exception is caught below and rethrown as
			// DataAccessException.
			String dataId = group.getUtTransactionUploadGroupId().toString();
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setDataId(dataId);
			ReservedCodeMapper utTrxMapper = 
					getSession().getMapper(ReservedCodeMapper.class);			
			// The deletion is keyed only by the dataId string, and the count the mapper returns is
			// passed straight back to the caller.
			result+= utTrxMapper.deleteReservedCodeByDataId(dataId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Logs each redemption account field at info level, then inserts the list as positional
	 * parameters in list order.
	 */
	public int insertRedmAcct(List<Object> list) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper utTrxMapper = 
					getSession().getMapper(UTTransactionUploadMapper.class);			
			Object[] domain = list.toArray();
			for(Object obj : domain){
				logger.info("obj : " + obj);
			}
			logger.info("domain : " + domain);
			result+= utTrxMapper.insertRedmAcct(domain);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns the mapper's count for the given upload id, following the same convention as
	 * checkDuplicateNAV; failures are thrown as DataAccessException.
	 */
	public int checkDuplicateRedAcc(UUID fileUploadId) throws DataAccessException {
		int result = 0;
		try {
			UTTransactionUploadMapper trxMapper =
					getSession().getMapper(UTTransactionUploadMapper.class);
			result += trxMapper.checkDuplicateRedAcc(new Object[]{fileUploadId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

}
