package draritor.avantrade.launcher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.h2.tools.RunScript;

/**
 * The bank's big-data (MIS) database for tests and tries: the H2 database that the setting
 * connection.string of draritor/avantrade/configuration/bigdata.properties names (in this JVM),
 * filled by bigdata/bigdata.sql with the BD_* tables of yesterday's and today's partitions.
 */
public final class BigDataDatabase {

	private static final Logger log = LogManager.getLogger(BigDataDatabase.class);

	private BigDataDatabase() {
	}

	/** The JDBC URL of the setting connection.string. */
	public static String url() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = BigDataDatabase.class.getResourceAsStream("/draritor/avantrade/configuration/bigdata.properties")) {
			settings.load(in);
		}
		return settings.getProperty("connection.string");
	}

	/** Creates (or fills again) the tables and rows of bigdata/bigdata.sql. */
	public static void fill() throws Exception {
		String url = url();
		try (Connection connection = DriverManager.getConnection(url);
				Reader script = new InputStreamReader(BigDataDatabase.class.getResourceAsStream("/bigdata/bigdata.sql"),
						StandardCharsets.UTF_8)) {
			RunScript.execute(connection, script);
		}
		log.info("Big-data database " + url + " filled");
	}
}
