/*
 * Part of the stand-ins for the maker's entity framework (draritor.entity.api.manager.ibatis): the
 * session and parameter helpers that CredentialManagerIbatis, GroupManagerIbatis and
 * NodeManagerIbatis share. Their statements run on the MyBatis session id "avantradeds".
 */
package draritor.entity.api.manager.ibatis;

import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

import draritor.configuration.ConfigurationManager;
import draritor.configuration.ConfigurationManagerSupport;

final class EntitySessions {

	private static final String SESSION_ID = "avantradeds";

	private EntitySessions() {
	}

	static SqlSession openSession() {
		ConfigurationManager manager = ConfigurationManagerSupport.getConfigurationManager(30000L);
		if (manager == null) {
			throw new IllegalStateException("The configuration manager is not registered");
		}
		return manager.getContextConfiguration(".").getMyBatisSession(SESSION_ID);
	}

	static Map<String, Object> params(String k1, Object v1, String k2, Object v2) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(k1, v1);
		map.put(k2, v2);
		return map;
	}
}
