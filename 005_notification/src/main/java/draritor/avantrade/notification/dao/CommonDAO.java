/*
 * Hands the notification DAOs their MyBatis sessions for the notificationds data source, found
 * through the configuration manager's root context. Callers own each session they receive and
 * close it themselves, as the subclasses do in finally blocks.
 */
package draritor.avantrade.notification.dao;

import draritor.configuration.ConfigurationManager;
import draritor.configuration.ConfigurationManagerSupport;
import draritor.configuration.RootContextConfiguration;

import org.apache.ibatis.session.SqlSession;

public class CommonDAO {

	/**
	 * the MyBatis data source id used to open sessions
	 */
	private static final String MY_BATIS_ID = "notificationds";

	protected SqlSession getSqlSession() {

		ConfigurationManager configMgr = ConfigurationManagerSupport.getConfigurationManager(30000L);
		
		if (configMgr == null){
			throw new NullPointerException("Configuration manager is not available.");
		}

		RootContextConfiguration ctx = configMgr.getContextConfiguration(".");
		// Uses the same message as the manager check, so the text alone does not tell which lookup
		// failed.
		if (ctx == null){
			throw new NullPointerException("Configuration manager is not available.");
		}
		return ctx.getMyBatisSession(MY_BATIS_ID);
	}	
	
}
