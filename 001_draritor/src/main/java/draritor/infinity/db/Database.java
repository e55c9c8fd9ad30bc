package draritor.infinity.db;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides utility methods related to database.
 * 
 */
public class Database implements Serializable {
	private static final long serialVersionUID = 1L;

	private static Logger logger = LogManager.getLogger(Database.class);

	/**
	 * Get a connection with a data source provider specified in JNDI
	 * 
	 * @param name
	 *            JNDI name of the data source
	 * @return a connection from the data source
	 * @throws NamingException
	 * @throws SQLException
	 */
	public static Connection getConnection(String name) throws NamingException, SQLException {

		Connection conn = null;
		// Each call does a fresh JNDI lookup and hands back a new connection that the caller owns
		// and must close. Failures are logged here and rethrown unchanged, so callers still get
		// the original exception type.
		try {
			Context ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup(name);
			conn = ds.getConnection();
		} catch (NamingException e) {
			logger.error("Error while getting data source " + name + ".", e);
			throw e;
		} catch (SQLException se) {
			logger.error("Error while getting connection.", se);
			throw se;
		}
		return conn;
	}

}
