package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.AuditReferenceLookup;

import java.util.List;
import java.util.Map;

/**
 * Auditing Reference Lookup Mapper, used to handle the persistency of
 * audit reference lookup table
 */
public interface AuditReferenceLookupMapper {
	
	/**
	 * Used to load audit reference based on key
	 * @param key
	 * @return a list of reference lookup
	 */
	public List<AuditReferenceLookup> selectLookupValuesByKey(Map<String, Object> key);
	
}
