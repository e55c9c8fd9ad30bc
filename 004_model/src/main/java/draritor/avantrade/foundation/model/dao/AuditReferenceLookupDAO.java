/*
 * Implements AuditReferenceLookupMapper on top of MyBatisBaseDao, running the lookup through its
 * SQL session by statement id rather than through a mapper proxy.
 */
package draritor.avantrade.foundation.model.dao;

import com.draritor.support.MyBatisBaseDao;

import draritor.avantrade.foundation.model.domain.AuditReferenceLookup;

import java.util.List;
import java.util.Map;

/**
 * Auditing Reference Lookup Data Access Object
 */
public class AuditReferenceLookupDAO extends MyBatisBaseDao implements AuditReferenceLookupMapper {

	@Override
	public List<AuditReferenceLookup> selectLookupValuesByKey(Map<String, Object> key) {
		// The statement id must equal the mapper namespace plus the method name.
		return getSqlSession().selectList("draritor.avantrade.foundation.model.dao."
				+ "AuditReferenceLookupMapper.selectLookupValuesByKey", key);
	}
	
}
