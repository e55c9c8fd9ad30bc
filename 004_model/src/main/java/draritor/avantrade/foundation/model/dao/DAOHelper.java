/*
 * Keeps one MyBatis SqlSession per thread for each helper instance. On first use, getSession opens
 * a session from the root context configuration; later calls from that thread return the same
 * session. closeSession closes it and clears the slot, so the next getSession opens a new one.
 * Each unit of work therefore needs to end with closeSession. The refno strings only tag the debug
 * and error log lines.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.configuration.ConfigurationManager;
import draritor.configuration.ConfigurationManagerSupport;
import draritor.configuration.RootContextConfiguration;

import java.util.UUID;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DAO helper class
 *
 */
public abstract class DAOHelper {

	private static final Logger log = LogManager.getLogger(DAOHelper.class);

	/**
	 * The field is not static, so two DAO instances on the same thread hold separate sessions.
	 */
	private ThreadLocal<SqlSession> sessionLocal = new ThreadLocal<SqlSession>();
	private static final String MYBATIS_ID = "avantradeds";

	
	protected SqlSession getSession() {
		String refno = UUID.randomUUID().toString();
		return getSession(refno);
	}
	
	protected SqlSession getSession(String refno) {
		SqlSession session = this.sessionLocal.get();
		if (session == null) {
			ConfigurationManager configurationManager = ConfigurationManagerSupport.getConfigurationManager((long) 5000);
			RootContextConfiguration contextConfiguration = configurationManager.getContextConfiguration(".");
			session = contextConfiguration.getMyBatisSession(MYBATIS_ID);
			this.sessionLocal.set(session);
		}
		log.debug(refno + " " + "==================== open session " + session.toString());
		return session;
	}

	protected void closeSession() {
		String refno = UUID.randomUUID().toString();
		this.closeSession(refno);
	}

	/**
	 * Close errors are logged and swallowed, so a caller's finally block never throws from here.
	 * With no open session, this only logs.
	 */
	protected void closeSession(String refno) {
		try {
			SqlSession session = sessionLocal.get();
			if (session != null) {
				log.debug(refno + " " + "================= close session : " + session.toString());
				session.close();
				session = null;
				sessionLocal.remove();
			} else {
				log.debug(refno + " " + "================= session is null : ");
			}
		} catch (Exception e) {
			log.error(refno + " " + e.getMessage(), e);
		}
	}

}
