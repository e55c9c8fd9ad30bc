/*
 * Extends the MyBatis AVM transaction DAO with one operation that removes application data for a
 * single AVM transaction id, using the inherited session and closing it after the call.
 */
package draritor.avantrade.foundation.model.dao.impl;

import draritor.DraritorException;
import draritor.avm.constants.AVMReturnCode;
import draritor.avm.dao.mybatis.MyBatisAVMTransactionDAO;
import draritor.avm.dao.mybatis.mapper.AVMTransactionMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MyBatisAVMTransactionDAOExt extends MyBatisAVMTransactionDAO {

	private final static Logger logger = LogManager.getLogger(MyBatisAVMTransactionDAOExt.class);
	
	/**
	 * Returns Boolean.TRUE when at least one row was affected and null otherwise, never
	 * Boolean.FALSE. Database failures are rethrown as DraritorException.
	 */
	public Object pullApplicationData(UUID avmTrxId) throws DraritorException {
		try {
			SqlSession session = this.getSqlSession();
			AVMTransactionMapper mapper = session.getMapper(AVMTransactionMapper.class);
			
			// The key avmTrxId is the name the mapped statement uses to read the id from this raw
			// map, so the two must match.
			Map parameterMap = new HashMap();
			parameterMap.put("avmTrxId", avmTrxId);
			logger.debug("ISSUE update: avmTrxId= " + avmTrxId );
			if (mapper.removeApplicationData(parameterMap) > 0 ) {
				return Boolean.TRUE;
			}else 
				return null;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// Wraps with the AVM module's own database-access code rather than the foundation
			// ReturnCode used by BankDAOImpl.
			throw new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS
					.getCode(), ex);
		} finally {
			// Runs after either return and after the rethrow, so the session is closed on every
			// path.
			this.closeSession();
		}
	}
	
}
