package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.AuditUUID;

import java.util.List;
import java.util.Map;

/**
 * Audit UUID Mapper, used to handle the persistency of audit 
 * uuid table
 */
public interface AuditUUIDMapper {
	/**
	 * Declares DataAccessException so the DAO implementing this interface can rethrow it.
	 */
	public List<AuditUUID> getUUID(Map<String, Object> map) throws DataAccessException;
}
