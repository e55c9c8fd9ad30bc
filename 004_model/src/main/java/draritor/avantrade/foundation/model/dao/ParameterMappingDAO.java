/*
 * Reads and writes parameter mappings and their categories through ParameterMappingMapper, and
 * counts pending records through ReservedCodeMapper for the two overridden checks. Every method
 * follows one pattern: take the session from getSession, get the mapper, run one statement, and
 * close the session in finally whether or not the statement succeeded. Any Exception, including a
 * NullPointerException caused by a bad argument, is logged and rethrown as DataAccessException
 * carrying the ERROR_DATABASE_ACCESS code. Most query arguments are wrapped in an Object array in
 * parameter order, and the mapped statement reads them from that array.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ParameterCategories;
import draritor.avantrade.foundation.model.domain.ParameterMapping;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParameterMappingDAO extends CommonDAO{
	private static final Logger log = LogManager.getLogger(ParameterMappingDAO.class);
	
	
	/**
	 * Lists mapping types as ParameterCategories, and the statement takes no argument. The null
	 * initial value can only come back if the mapper itself returns null, because a failure throws
	 * instead.
	 */
	public List<ParameterCategories> getMappingTypes() throws DataAccessException {
		List<ParameterCategories> parameterCategories = null;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			parameterCategories = parameterMappingMapper.getMappingTypes();
		}catch(Exception e){
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally{
			closeSession();
		}
		
		return parameterCategories;
	}
	/**
	 * Lists the categories for one mapping type, which is passed as the only element of an Object
	 * array.
	 */
	public List<ParameterCategories> getSelectCategory(String mappingType) throws DataAccessException {
		List<ParameterCategories> parameterCategories = null;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			parameterCategories = parameterMappingMapper.getSelectCategory(new Object[]{mappingType});
		}catch(Exception e){
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally{
			closeSession();
		}
		
		return parameterCategories;
	}
	/**
	 * Returns one page of mappings filtered by mapping type, then category id. RowBounds makes
	 * MyBatis skip offset rows and return at most limit rows, so offset 20 with limit 10 yields
	 * rows 21 to 30 of the result.
	 */
	public List<ParameterMapping> searchParameterMappings(String mappingType , String categoryId , int offset, int limit)throws DataAccessException{
		List<ParameterMapping> parameterMappings = null;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			parameterMappings = parameterMappingMapper.searchParameterMappings(new Object[]{mappingType,categoryId}, new RowBounds(offset, limit));
		}catch(Exception e){
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally{
			closeSession();
		}
		
		 
		return parameterMappings;
	}
	/**
	 * Counts the rows for the same two filters, in the same array order, as
	 * searchParameterMappings, but ignores offset and limit.
	 */
	public long selectCountParameterMappingForPage(String mappingType , String categoryId)throws DataAccessException{
		long result = 0L;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			result = parameterMappingMapper.selectCountParameterMappingForPage(new Object[]{mappingType,categoryId});
		}catch(Exception e){
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		} 
		return result;
	}
	/**
	 * Fetches one mapping by its code, or null when no row matches. A single-object MyBatis mapper
	 * method throws when the statement returns more than one row, and that failure reaches the
	 * caller here as DataAccessException.
	 */
	public ParameterMapping getParameterMappingByMappingCode(String mappingCode) throws DataAccessException {
		ParameterMapping parameterMapping = null;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			parameterMapping = parameterMappingMapper.getParameterMappingByMappingCode(new Object[]{mappingCode});
		}catch(Exception e){
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally{
			closeSession();
		}
		
		return parameterMapping;
	}
	/**
	 * Fetches the ParameterCategories row that the statement selects for this mapping code, or
	 * null when it finds none.
	 */
	public ParameterCategories getParameterCategoriesByMappingCode(String mappingCode) throws DataAccessException {
		ParameterCategories parameterCategories = null;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			parameterCategories = parameterMappingMapper.getParameterCategoriesByMappingCode(new Object[]{mappingCode});
		}catch(Exception e){
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally{
			closeSession();
		}
		
		return parameterCategories;
	}
	/**
	 * Counts reserved-code rows whose data id equals mappingCode. It uses ReservedCodeMapper, not
	 * ParameterMappingMapper.
	 */
	@Override
	public long countPendingRecord(String mappingCode)
			throws DataAccessException {
		long result = 0L;
		try {
			ReservedCodeMapper reservedCodeMapper = getSession().getMapper(ReservedCodeMapper.class);
			result = reservedCodeMapper.selectCountByDataId(mappingCode);
		}catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	/**
	 * Runs the update statement and returns its affected-row count, so 0 means that no row matched
	 * the mapping's key.
	 */
	public int updateParameterMappingApproved(ParameterMapping parameterMapping)throws DataAccessException{
		int result = 0;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			result = parameterMappingMapper.updateParameterMapping(parameterMapping);
		}catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	/**
	 * Unlike the other lookups, this one passes the code bare rather than inside an Object array.
	 * If the statement yields null, MyBatis throws for the primitive long return, and that is
	 * wrapped here.
	 */
	public long countParameterMappingByCode(String mappingCode) throws DataAccessException {
		long result = 0L;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			result = parameterMappingMapper.countParameterMappingByCode(mappingCode);
		}catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Counts pending reserved codes for uniqueCode under the code of the given transaction type. A
	 * null transactionType throws NullPointerException inside the try, so it reaches the caller as
	 * DataAccessException rather than as a zero count.
	 */
	@Override
	public long countDuplicatePendingRecord(String uniqueCode, TransactionType transactionType)
			throws DataAccessException {
		long result = 0L;
		try {
			ReservedCodeMapper reservedCodeMapper = getSession().getMapper(ReservedCodeMapper.class);
			result = reservedCodeMapper.selectCountByUniqeCodeAndTransactionType(new Object[]{uniqueCode, transactionType.getCode()});
		}catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	/**
	 * Inserts a new mapping and returns the inserted-row count. A constraint violation comes back
	 * as DataAccessException.
	 */
	public int insertParameterMappingApprove(ParameterMapping parameterMapping)throws DataAccessException{
		int result = 0;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			result = parameterMappingMapper.insertParameterMapping(parameterMapping);
		}catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	/**
	 * Fetches a category by its own id, or null when none matches.
	 */
	public ParameterCategories getParameterCategoriesByCategoryId(String categoryId) throws DataAccessException {
		ParameterCategories parameterCategories = null;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			parameterCategories = parameterMappingMapper.getParameterCategoriesByCategoryId(new Object[]{categoryId});
		}catch(Exception e){
			log.error(e.getMessage(),e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally{
			closeSession();
		}
		
		return parameterCategories;
	}
	/**
	 * Returns the version date stored for the mapping code, or null when there is no row or no
	 * date.
	 */
	public Date getParameterMappingVersionDate(String mappingCode) throws DataAccessException {
		Date versionDate = null;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			versionDate = parameterMappingMapper.selectVersionDate(new Object[]{mappingCode});
		}catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return versionDate;
	}
	
	/**
	 * Returns only the destination value of the mapping with this code, or null when the code
	 * matches nothing.
	 */
	public String getDestinationValueByMappingCode(String mappingCode) throws DataAccessException {
		String destinationValue = null;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			destinationValue = parameterMappingMapper.getDestinationValueByMappingCode(new Object[]{mappingCode});
		}catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return destinationValue;
	}
	
	/**
	 * Looks up by category id and source value and returns the single string the statement
	 * selects, which is held in destinationValue. Both inputs and the result go to the info log on
	 * every call.
	 */
	public String getSourceValueByCategoryIdAndSourceValue(String categoryId,String sourceValue) throws DataAccessException {
		String destinationValue = null;
		try {
			log.info("dao");
			log.info("categoryId : "+categoryId);
			log.info("sourceValue : "+sourceValue);
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			destinationValue = parameterMappingMapper.getSourceValueByCategoryIdAndSourceValue(new Object[]{categoryId,sourceValue});
			log.info("destinationValue : "+destinationValue);
		}catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return destinationValue;
	}
	
	/**
	 * Given a category id and a destination value, returns the string the statement selects, or
	 * null when no row matches.
	 */
	public String getSourceValueByCategoryIdAndDestinationValue(String categoryId,String destinationValue) throws DataAccessException {
		String sourceValue = null;
		try {
			ParameterMappingMapper parameterMappingMapper = getSession().getMapper(ParameterMappingMapper.class);
			sourceValue = parameterMappingMapper.getSourceValueByCategoryIdAndDestinationValue(new Object[]{categoryId,destinationValue});
			
		}catch(Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return sourceValue;
	}
	
}
