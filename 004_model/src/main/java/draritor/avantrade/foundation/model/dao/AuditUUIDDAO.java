/*
 * Implements AuditUUIDMapper by delegating to the MyBatis mapper proxy for that same interface,
 * obtained from the CommonDAO session, so callers get session handling and error wrapping around
 * the query.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.AuditUUID;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Audit UUID Data Access Object
 */
public class AuditUUIDDAO extends CommonDAO implements AuditUUIDMapper {
	
	private static final Logger logger = LogManager.getLogger(AuditUUIDDAO.class);

	@Override
	public List<AuditUUID> getUUID(Map<String, Object> map) 
			throws DataAccessException {
		List<AuditUUID> list = null;
		
		try {
			AuditUUIDMapper mapper = getSession().getMapper(AuditUUIDMapper.class);
			list = mapper.getUUID(map);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// Any failure, including one from getSession, is logged and rethrown with the
			// database-access return code.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return list;
	}
	
}
