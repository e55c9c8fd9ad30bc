package draritor.avantrade.launcher;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;

/**
 * The treasury's exchange rate database (PostgreSQL) for tests and tries: the H2 database in PostgreSQL
 * mode that the system parameter EXCHANGE_RATE_DB_URL names (in this JVM), with its user and password,
 * holding exchange_rate_treasury with today's USD/IDR rate and a EUR/IDR rate, and PostgreSQL's date(timestamp),
 * which H2 lacks, as a Java alias.
 */
public final class TreasuryRateDatabase {

	private static final Logger log = LogManager.getLogger(TreasuryRateDatabase.class);

	private TreasuryRateDatabase() {
	}

	/** PostgreSQL's date(timestamp): the day of the time stamp. */
	public static java.sql.Date date(java.sql.Timestamp time) {
		return time == null ? null : java.sql.Date.valueOf(time.toLocalDateTime().toLocalDate());
	}

	/** Creates (or fills again) exchange_rate_treasury. */
	public static void fill() throws Exception {
		ReferenceLookupDAO dao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
		String url = dao.getSysParamById(SysParamId.EXCHANGE_RATE_DB_URL).getParamValue();
		try (Connection connection = DriverManager.getConnection(url, dao.getSysParamById(SysParamId.EXCHANGE_RATE_DB_USERNAME).getParamValue(),
				dao.getSysParamById(SysParamId.EXCHANGE_RATE_DB_PASSWORD).getParamValue());
				Statement statement = connection.createStatement()) {
			statement.execute("CREATE ALIAS IF NOT EXISTS DATE FOR \"" + TreasuryRateDatabase.class.getName() + ".date\"");
			statement.execute("DROP TABLE IF EXISTS exchange_rate_treasury");
			statement.execute("CREATE TABLE exchange_rate_treasury (created_date TIMESTAMP, source_currency_code VARCHAR(3),"
					+ " target_currency_code VARCHAR(3), rate NUMERIC(20, 6), as_of_date DATE)");
			statement.execute("INSERT INTO exchange_rate_treasury VALUES (now(), 'USD', 'IDR', 16250.5, CURRENT_DATE),"
					+ " (now(), 'EUR', 'IDR', 17600, CURRENT_DATE)");
		}
		log.info("Treasury rate database " + url + " filled");
	}
}
