/*
 * Gives the avmEntity DAOs that extend it a MyBatis session; getSqlSession and the stored session
 * field are independent of each other.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.configuration.ConfigurationManager;
import draritor.configuration.ConfigurationManagerSupport;
import draritor.configuration.RootContextConfiguration;

import org.apache.ibatis.session.SqlSession;

public class AVMAdapterMyBatisDAOHelper {

	private static final String DAO_ID = "avmEntity";
	
	private SqlSession session;

	/**
	 * Looks the session up through the root context configuration on every call, so the caller
	 * owns the returned session and must close it.
	 */
	public SqlSession getSqlSession() {
		ConfigurationManager cm = ConfigurationManagerSupport.getConfigurationManager(6000);
		RootContextConfiguration rcc = cm.getContextConfiguration(".");
		SqlSession session = rcc.getMyBatisSession(DAO_ID);
		return session;
	}

	public void setSession(SqlSession session) {
		this.session = session;
	}

	public SqlSession getSession() {
		return session;
	}
}
