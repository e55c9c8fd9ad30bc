/*
 * Reads and writes SysParam rows through SysParamMapper; every method opens a session with
 * getSession, closes it in finally, and turns any failure into DataAccessException. Nine parameter
 * ids, checked against SysParamId constants, are stored encoded. updateSysParam XORs the value
 * with a fixed repeating key and Base64-encodes it before writing. getSysParam, listSysParam and
 * listSysParamByCategory reverse that after reading, so their callers get the plain value.
 * listSysParamCategory and getSysParamVersionDate return what the mapper gives without decoding.
 * Encoding and decoding overwrite paramValue on the SysParam objects themselves rather than on
 * copies.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** <code>SysParamDAO</code> class...
 */
public class SysParamDAO extends CommonDAO {
	
	/** log4j Logger object  */
	private static final Logger logger = LogManager.getLogger(CustomerDAO.class);
	
	/**	    	
	 * This method is to update a <code>SysParam</code> .
	 *     <br>server received data
	 *      @param sysParam an <code>SysParam</code> instance
	 *      @return Integer
	*/
	public int updateSysParam(SysParam sysParam) throws DataAccessException {
		// The same nine-id list is repeated in getSysParam, listSysParam and
		// listSysParamByCategory, and all four must stay identical; otherwise a value written
		// encoded comes back still encoded. The caller's own object is modified, so after this
		// call it holds the encoded text. A null sysParam skips encoding and still goes to the
		// mapper.
		int result = 0;
		if(sysParam !=null && (
				sysParam.getSysParamId().equals(SysParamId.DB_REPORT_PASSWORD.getId()) 
				|| sysParam.getSysParamId().equals(SysParamId.ENCRYPT_PASSWORD.getId())
				|| sysParam.getSysParamId().equals(SysParamId.ENCRYPT_PASSWORD_UNHOLD.getId())
				|| sysParam.getSysParamId().equals(SysParamId.MIS_DB_PASSWORD.getId())
				|| sysParam.getSysParamId().equals(SysParamId.GENERATE_FILE_ZIP.getId())
				|| sysParam.getSysParamId().equals(SysParamId.DEFAULT_NEW_PASSWORD.getId())
				|| sysParam.getSysParamId().equals(SysParamId.MAIL_PASSWORD.getId())
				|| sysParam.getSysParamId().equals(SysParamId.ARCHIVED_ENCRYPT_PASSWORD.getId())
				|| sysParam.getSysParamId().equals(SysParamId.EXCHANGE_RATE_DB_PASSWORD.getId()))) 
			sysParam.setParamValue(encryptValue(sysParam.getParamValue()));
		// Encoding happens before the session is opened and outside the try. A null paramValue on
		// a listed id throws NullPointerException straight to the caller, not as
		// DataAccessException.
		try{
			SysParamMapper mapper = getSession().getMapper(SysParamMapper.class);
			result = mapper.updateSysParam(sysParam);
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
		
	   return result;
	}
	
	/**	    	
	 * This method is to retrieve <code>SysParam</code> .
	 *     <br>server received data
	 *      @param sysParamId a <code>SysParam</code> instance
	 *      @return SysParam
	*/
	public SysParam getSysParam(SysParam sysParamId) throws DataAccessException{
		
		// The lookup key is a whole SysParam object, passed unchanged to selectSysParamById.
		SysParam sysParam = null;
		try{
			SysParamMapper mapper = getSession().getMapper(SysParamMapper.class);
			sysParam = mapper.selectSysParamById(sysParamId);			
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
		// Decoding runs after the session has closed and outside the try, so any exception it
		// raises reaches the caller unwrapped. A null result, meaning no matching row, skips
		// decoding and is returned as null.
		if(sysParam !=null && (
			sysParam.getSysParamId().equals(SysParamId.DB_REPORT_PASSWORD.getId()) 
			|| sysParam.getSysParamId().equals(SysParamId.ENCRYPT_PASSWORD.getId())
			|| sysParam.getSysParamId().equals(SysParamId.ENCRYPT_PASSWORD_UNHOLD.getId())
			|| sysParam.getSysParamId().equals(SysParamId.MIS_DB_PASSWORD.getId())
			|| sysParam.getSysParamId().equals(SysParamId.GENERATE_FILE_ZIP.getId())
			|| sysParam.getSysParamId().equals(SysParamId.DEFAULT_NEW_PASSWORD.getId())
			|| sysParam.getSysParamId().equals(SysParamId.MAIL_PASSWORD.getId())
			|| sysParam.getSysParamId().equals(SysParamId.ARCHIVED_ENCRYPT_PASSWORD.getId())
			|| sysParam.getSysParamId().equals(SysParamId.EXCHANGE_RATE_DB_PASSWORD.getId()))) 
			sysParam.setParamValue(decryptValue(sysParam.getParamValue()));

		return sysParam;
	}

	/**
	 * This method is to get <code>SysParam</code>'s list by its Category (Security/Common Param) 
	 * and Paging mechanism. 
	 * If the category provided is empty, 
	 * it then should list all the sysParam, 
	 * regardless of its category. 
	 * <br>server received data
	 *      @param category a <code>String</code> object
	 *      @param offset an <code>int</code> number      
	 *      @param limit an <code>int</code> number      
	 *      @return List of <code>SysParam</code> objects
	 */
	public List<SysParam> listSysParam(String category, int offset, int limit) throws DataAccessException{
		
		List<SysParam> sysParamList = null;
		try{
			SysParamMapper mapper = getSession().getMapper(SysParamMapper.class);
			
			// trim runs before the check, so a null category throws NullPointerException, which
			// the catch turns into DataAccessException. If the trimmed category counts as empty
			// for StringUtil.isNullStr, all rows are listed through selectSysParams. Otherwise the
			// untrimmed category is wildcard-wrapped and passed to selectSysParam.
			if(!StringUtil.isNullStr(category.trim()))
				sysParamList = mapper.selectSysParam(StringUtil.wrappedByWildCard(category), new RowBounds(offset, limit));
			else
				sysParamList = mapper.selectSysParams("", new RowBounds(offset, limit));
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
		// Only rows whose id is on the list are decoded, in place. In a page of 10 rows holding
		// one MAIL_PASSWORD row, only that one value changes.
		for(SysParam sysParam: sysParamList) {
			if(sysParam.getSysParamId().equals(SysParamId.DB_REPORT_PASSWORD.getId()) 
					|| sysParam.getSysParamId().equals(SysParamId.ENCRYPT_PASSWORD.getId())
					|| sysParam.getSysParamId().equals(SysParamId.ENCRYPT_PASSWORD_UNHOLD.getId())
					|| sysParam.getSysParamId().equals(SysParamId.MIS_DB_PASSWORD.getId())
					|| sysParam.getSysParamId().equals(SysParamId.GENERATE_FILE_ZIP.getId())
					|| sysParam.getSysParamId().equals(SysParamId.DEFAULT_NEW_PASSWORD.getId())
					|| sysParam.getSysParamId().equals(SysParamId.MAIL_PASSWORD.getId())
					|| sysParam.getSysParamId().equals(SysParamId.ARCHIVED_ENCRYPT_PASSWORD.getId())
					|| sysParam.getSysParamId().equals(SysParamId.EXCHANGE_RATE_DB_PASSWORD.getId())) 
				sysParam.setParamValue(decryptValue(sysParam.getParamValue()));
		}
		return sysParamList;
	}
	
	/**
	 * This method is used to list '<code>sysparam</code>' table's 
	 * <code>category</code> field, and put it in <code>List</code>.
	 * 
	 * @return a <code>List</code> of <code>category</code> field of table
	 *         'sysparam', that has type of <code>SysParam</code>
	 * @exception DataAccessException
	 */
	public List<SysParam> listSysParamCategory() throws DataAccessException{
		
		List<SysParam> sysParamCategoryList = null;
		try{
			SysParamMapper mapper = getSession().
					getMapper(SysParamMapper.class);
			// These rows are returned without the decoding step that the other list methods apply.
			sysParamCategoryList = mapper.selectSysParamCategory();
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
		return sysParamCategoryList;		
	}	
	
	/**
	 * This method is used to count number of <code>SysParam</code>'s parameter
	 * that has the same category.
	 * If the category provided is empty, 
	 * it then should count all of the sysParam, 
	 * regardless of its category.
	 *      @param category a <code>String</code> object
	 * @return a <code>long</code> of numbers of a same category <code>SysParam</code>
	 * @exception DataAccessException
	 */
	public long countSysParam(String category) throws DataAccessException{
		
		Long countResult = null;
		try{
			SysParamMapper mapper = getSession().getMapper(SysParamMapper.class);
			// Uses the same empty test as listSysParam, but a non-empty category goes to
			// selectCountSysParamByCategory unwrapped. This count therefore uses the category as
			// given, while the listing uses the wildcard-wrapped form.
			if(!StringUtil.isNullStr(category.trim()))
				countResult = mapper.selectCountSysParamByCategory(category);
			else
				countResult = mapper.selectCountSysParam();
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
		
		// The mapper's long is boxed into countResult and unboxed again here.
		return countResult;
	}
	
	/**	    	
	 * This method is to retrieve version date of an <code>SysParam</code>' body.
	 *     <br>server received data
	 * @param sysParam is a <code>SysParam</code> instance
	 * @return Date of sysparam's version date
	*/
	public Date getSysParamVersionDate(SysParam sysParam) throws DataAccessException{
		
		Date date = null;
		try{
			SysParamMapper mapper = getSession().getMapper(SysParamMapper.class);
			// The whole SysParam is the key. The date is returned as read and is not decoded.
			date = mapper.selectSysParamVersionDateById(sysParam);			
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
		
		return date;
	}
	
	/**
	 * This method is to get List of <code>SysParam</code>'s list by its Category (Security/Common Param) 
	 * <br>server received data
	 * @param category a <code>String</code> object
	 * @return List of <code>SysParam</code> objects
	 */
	public List<SysParam> listSysParamByCategory(String category) throws DataAccessException{
		
		List<SysParam> sysParamCategoryList = null;
		try{
			SysParamMapper mapper = getSession().
					getMapper(SysParamMapper.class);
			// The category is passed exactly as given, untrimmed and without wildcards, unlike
			// listSysParam.
			sysParamCategoryList = mapper.selectSysParamByCategory(category);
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
		// Listed ids are decoded in place, the same way as in listSysParam, after the session has
		// closed.
		for(SysParam sysParam: sysParamCategoryList)
			if(sysParam.getSysParamId().equals(SysParamId.DB_REPORT_PASSWORD.getId()) 
					|| sysParam.getSysParamId().equals(SysParamId.ENCRYPT_PASSWORD.getId())
					|| sysParam.getSysParamId().equals(SysParamId.ENCRYPT_PASSWORD_UNHOLD.getId())
					|| sysParam.getSysParamId().equals(SysParamId.MIS_DB_PASSWORD.getId())
					|| sysParam.getSysParamId().equals(SysParamId.GENERATE_FILE_ZIP.getId())
					|| sysParam.getSysParamId().equals(SysParamId.DEFAULT_NEW_PASSWORD.getId())
					|| sysParam.getSysParamId().equals(SysParamId.MAIL_PASSWORD.getId())
					|| sysParam.getSysParamId().equals(SysParamId.ARCHIVED_ENCRYPT_PASSWORD.getId())
					|| sysParam.getSysParamId().equals(SysParamId.EXCHANGE_RATE_DB_PASSWORD.getId())) 
				sysParam.setParamValue(decryptValue(sysParam.getParamValue()));
		
		return sysParamCategoryList;		
	}
	
	/**
	 * The text's bytes in the platform default charset are XORed and then Base64-encoded, so the
	 * result is plain ASCII text. A null input throws NullPointerException.
	 */
	private String encryptValue(String inputString){
		return Base64.encodeBase64String(xor(inputString.getBytes()));
	}
	
	/**
	 * Undoes encryptValue: Base64-decode, then XOR with the same key, since x ^ k ^ k = x, then
	 * rebuild the text in the default charset. A value only round-trips when both sides use the
	 * same default charset.
	 */
	private String decryptValue(String inputString){
		return new String((xor(Base64.decodeBase64(inputString.getBytes()))));
	}
	
	/** XORs the input with a repeating key; the same call both encrypts and decrypts. */
	private static byte [] xor (byte[] input)
	{
	    // Every stored encoded value depends on these key bytes; if the key changes, existing
	    // values no longer decode correctly.
	    String key = "XOR_KEY_PLACEHOLDER";
	    byte[] output = new byte[input.length];
	    byte[] secret = key.getBytes();
	    int spos = 0;
	    // spos steps through the key and wraps back to 0. With a 3-byte key, input bytes 0 to 4
	    // use key bytes 0,1,2,0,1. The output is always the same length as the input, and an empty
	    // input gives an empty array.
	    for (int pos = 0; pos < input.length; ++pos){
	        output[pos] = (byte) (input[pos] ^ secret[spos]);
	        ++spos;
	        if (spos >= secret.length){
	            spos = 0;
	        }
	    }
	    return output;
	}
}
