// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.dao.mybatis;

import draritor.configuration.ConfigurationManager;
import draritor.configuration.ConfigurationManagerSupport;
import draritor.configuration.RootContextConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Session handling of the AVM DAOs: one session of the MyBatis session id "avm" per DAO and thread,
 * opened by getSqlSession() and ended by closeSession(), which commits what the session wrote. The
 * connection is taken out of auto-commit, so rollbackSession() undoes the whole unit of work.
 * The AVM mapper files are added to the session's configuration when it does not hold them yet, so
 * the id "avm" may point at any MyBatis configuration of the database.
 */
public abstract class AVMMyBatisDAOSupport {

	private static final Logger logger = LogManager.getLogger(AVMMyBatisDAOSupport.class);

	private static final String SESSION_ID = "avm";

	private static final String[] MAPPER_RESOURCES = {
		"draritor/avm/dao/mybatis/mapper/AVMSetupMapper.xml",
		"draritor/avm/dao/mybatis/mapper/AVMTransactionMapper.xml" };

	protected static final String SETUP = "draritor.avm.dao.mybatis.mapper.AVMSetupMapper.";
	protected static final String TRANSACTION = "draritor.avm.dao.mybatis.mapper.AVMTransactionMapper.";

	private final ThreadLocal<SqlSession> sessionLocal = new ThreadLocal<SqlSession>();

	protected SqlSession getSqlSession() {
		SqlSession session = sessionLocal.get();
		if (session == null) {
			ConfigurationManager manager = ConfigurationManagerSupport.getConfigurationManager(6000);
			if (manager == null) {
				throw new IllegalStateException("No configuration manager is registered");
			}
			RootContextConfiguration root = manager.getContextConfiguration(".");
			session = root.getMyBatisSession(SESSION_ID);
			try {
				loadMappers(session.getConfiguration());
				// a unit of work spans several statements, also when the id hands out auto-commit sessions
				Connection connection = session.getConnection();
				if (connection.getAutoCommit()) {
					connection.setAutoCommit(false);
				}
			} catch (SQLException e) {
				session.close();
				throw new IllegalStateException("Cannot open an AVM session", e);
			} catch (RuntimeException e) {
				session.close();
				throw e;
			}
			sessionLocal.set(session);
		}
		return session;
	}

	/** Commits what the session wrote (nothing if it was rolled back) and closes it. */
	protected void closeSession() {
		SqlSession session = sessionLocal.get();
		if (session == null) {
			return;
		}
		sessionLocal.remove();
		try {
			session.commit(true);
		} finally {
			session.close();
		}
	}

	/** Discards what the open session wrote; closeSession() must still follow. */
	protected void rollbackSession() {
		SqlSession session = sessionLocal.get();
		if (session != null) {
			try {
				session.rollback(true);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	private static void loadMappers(Configuration configuration) {
		synchronized (configuration) {
			for (String resource : MAPPER_RESOURCES) {
				if (configuration.isResourceLoaded(resource)) {
					continue;
				}
				try (InputStream in = Resources.getResourceAsStream(resource)) {
					new XMLMapperBuilder(in, configuration, resource, configuration.getSqlFragments()).parse();
				} catch (IOException e) {
					throw new IllegalStateException("Cannot read the AVM mapper " + resource, e);
				}
			}
		}
	}
}
