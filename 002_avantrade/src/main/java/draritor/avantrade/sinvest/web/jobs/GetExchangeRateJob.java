/*
 * Copies today's USD-to-IDR rates from an external PostgreSQL treasury table into the
 * application's exchange rate store. getExchangeRate reads the connection URL, username and
 * password from system parameters through the ReferenceLookupEngine bean. It queries the matching
 * rows and maps each one to an ExchangeRate stamped as created, approved and updated by SCHEDULER.
 * Only after all rows are read does it hand each record to insertOrUpdateExchangeRate, which
 * passes it to the ExchangeRateDAO bean. Failures are logged rather than thrown, and the
 * connection is closed in the finally block.
 */
package draritor.avantrade.sinvest.web.jobs;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.ExchangeRateDAO;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

public class GetExchangeRateJob {

	private static final Logger log = LogManager.getLogger(GetExchangeRateJob.class);

	public void getExchangeRate() {
		Connection conn = null;
		Statement statement = null;
		ResultSet result = null;
		ExchangeRate rate = null;
		// Rows are collected here and written only after the result set has been fully read, so a
		// failure while reading stops the job before any record is saved.
		List<ExchangeRate> exchangeRate = new ArrayList<ExchangeRate>();

		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().
					getBean("ReferenceLookupEngine");
			SysParam dbUrl = refEngine.getSysParamById(SysParamId.EXCHANGE_RATE_DB_URL);
			SysParam dbUsername = refEngine.getSysParamById(SysParamId.EXCHANGE_RATE_DB_USERNAME);
			SysParam dbPassword = refEngine.getSysParamById(SysParamId.EXCHANGE_RATE_DB_PASSWORD);

			// Loads the PostgreSQL JDBC driver so DriverManager can resolve the URL; if the class
			// is absent, the ClassNotFoundException is caught and logged below.
			Class.forName("org.postgresql.Driver");
			String pwd = dbPassword.getParamValue();

			conn = DriverManager.getConnection(dbUrl.getParamValue(), dbUsername.getParamValue(), pwd);

			// Keeps only rows created on the database's current date, with a non-null rate, for
			// the USD to IDR pair; date() drops the time of day on both sides.
			String query = "select created_date, source_currency_code, rate, as_of_date from exchange_rate_treasury ";
			query += "where date(created_date) = date(now()) and rate is not null ";
			query += "and source_currency_code is not null and source_currency_code = 'USD' and target_currency_code = 'IDR'";
			
			statement = conn.createStatement();
			result = statement.executeQuery(query);

			while (result.next()) {
				rate = new ExchangeRate();

				rate.setExchangeRateId(UUID.randomUUID());
				rate.setCreatedBy("SCHEDULER");
				// Column indexes follow the select order: 1 created_date, 2 source_currency_code,
				// 3 rate, 4 as_of_date; as_of_date fills both the rate date and the last version
				// date.
				rate.setCreatedDate(result.getDate(1));
				rate.setCurrency(result.getString(2));
				// The currency unit is always 1 for imported rows.
				rate.setCurrencyUnit((short) 1);
				rate.setValue(result.getBigDecimal(3));
				rate.setDeleteStatus(BooleanStatus.No.getCode());
				rate.setExchangeRateDate(result.getDate(4));
				rate.setLastApprovedBy("SCHEDULER");
				rate.setLastApprovedDate(new Date());
				rate.setLastUpdatedBy("SCHEDULER");
				rate.setLastUpdatedDate(new Date());
				rate.setLastVersionDate(result.getDate(4));

				exchangeRate.add(rate);
			}
			// Logged once reading is done, before any of the writes below run.
			log.info("Exchange rate (Other Currency) Scheduler finished");

			for (ExchangeRate record : exchangeRate) {
				// Each write catches its own exceptions, so one failing record is logged and the
				// loop carries on with the next.
				insertOrUpdateExchangeRate(record);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}finally {
			try {
				// conn is still null when the failure happened before the connection was opened.
				if (conn != null) { 
					conn.close();
			    }
			} catch (SQLException e) {
				 log.error(e.getMessage(), e);
			}
		}
	}

	private void insertOrUpdateExchangeRate(ExchangeRate exchangeRate) {
		try {
			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");
			dao.insertOrUpdateExchangeRate(exchangeRate);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * @param encryptedText
	 * @return decrypted text
	 */
	private static String decrypt(String encryptedText ) {
		String secretKey = "<SECRET_KEY>";		
		String result = encryptedText;
		try {
			StandardPBEStringEncryptor decryptor = new StandardPBEStringEncryptor();
			decryptor.setPassword(secretKey);
			
			result = decryptor.decrypt(encryptedText);
		} catch (Exception e) {
			result = encryptedText;
			log.info(e.getMessage());
		}
		
		return result;
	}
	
}
