/*
 * Reads and deletes customer account master rows. One method queries the MIS SQL Server directly
 * over JDBC, building the connection from system parameters read through the ReferenceLookupEngine
 * bean; the others go through the CommonDAO session and BdMisChAcctMastMapper. Every method logs
 * failures and rethrows them as DataAccessException carrying the database-access return code, and
 * each releases its connection or session in finally.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.BdMisChAcctMast;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BdMisChAcctMastDAO extends CommonDAO 
{
	private static final Logger logger = LogManager.getLogger(BdMisChAcctMastDAO.class);
	
	/**
	 * Method responsible for selecting a data from MIS database using 
	 * plain JDBC query without Mybatis
	 * @param value of primary key
	 * @return list of BdMisChAcctMast
	 * @throws DataAccessException
	 */
	public List<BdMisChAcctMast> selectBdMisChAcctMastFromMIS(
			String cif) throws DataAccessException {
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		List<BdMisChAcctMast> listBdMisChAcctMasts = new ArrayList<BdMisChAcctMast>();

		try {
			// The engine comes from the application context on each call, and the host, port,
			// username and password for the MIS connection are all read from its system
			// parameters.
			ReferenceLookupEngine refEngine = 
					(ReferenceLookupEngine) ContextHelper
					.getApplicationContext()
					.getBean("ReferenceLookupEngine");
			
			SysParam mis_ip = 
					refEngine.getSysParamById(SysParamId.MIS_DB_IP);
			SysParam mis_port = 
					refEngine.getSysParamById(SysParamId.MIS_DB_PORT);
			SysParam username = 
					refEngine.getSysParamById(SysParamId.MIS_DB_USERNAME);
			SysParam password = 
					refEngine.getSysParamById(SysParamId.MIS_DB_PASSWORD);
			
			// Loading the driver class by name registers the SQL Server JDBC driver before
			// DriverManager is asked for a connection; a ClassNotFoundException is wrapped like
			// any other failure.
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

			connection = DriverManager.getConnection(
					"jdbc:sqlserver://" + mis_ip.getParamValue() + ":"
							+ mis_port.getParamValue()
							+ ";databaseName=BD300914", username.getParamValue(),
					password.getParamValue());

			// The CIF is parsed as a number before being placed in the query
			Long cifLong = Long.parseLong(cif);
			// Because the text is rebuilt from the parsed Long, leading zeros are dropped: a CIF
			// of "00123" is queried as COD_CUST = 123, and a non-numeric CIF throws
			// NumberFormatException, which the catch turns into DataAccessException.
			String sql = "select COD_ACCT_NO, NAM_CUST_SHRT, COD_CCY, COD_CC_BRN, FLG_JOINT_ACCT, FLG_ACCT_CLOSE, COD_CUST"
					+ " from BD_MIS_CH_ACCT_MAST where COD_CUST = " + cifLong.toString();
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);
			
			BdMisChAcctMast custAcc;
			// Column indexes follow the select list order, so changing the columns in sql means
			// renumbering these reads. getLong returns 0 for a SQL NULL, so a missing currency,
			// branch or customer code arrives as 0.
			while(resultSet.next()){
				custAcc = new BdMisChAcctMast();
				// Only the account number is trimmed; a NULL value here throws and aborts the
				// whole read.
				custAcc.setCOD_ACCT_NO(resultSet.getString(1).trim()); //Account No
				custAcc.setNAM_CUST_SHRT(resultSet.getString(2)); //Name
				custAcc.setCOD_CCY(resultSet.getLong(3)); //Currency
				custAcc.setCOD_CC_BRN(resultSet.getLong(4)); //Branch Code
				custAcc.setFLG_JOINT_ACCT(resultSet.getString(5));
				custAcc.setFLG_ACCT_CLOSE(resultSet.getString(6));
				custAcc.setCOD_CUST(resultSet.getLong(7));
				listBdMisChAcctMasts.add(custAcc);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException sqle2) {
					logger.error(sqle2.getMessage(), sqle2);
				}
			}
		}

		// An empty list, never null, is returned when no account matches the CIF.
		return listBdMisChAcctMasts;
	}

	/**
	 * Method responsible for selecting all data from MIS database 
	 * @return List of BdMisChAcctMast
	 * @throws DataAccessException
	 */
	public List<BdMisChAcctMast> getBdMisChAcctMastFromMIS() 
			throws DataAccessException {
		List<BdMisChAcctMast> listBdMisChAcctMasts = null;
		
		try {
			BdMisChAcctMastMapper bdMisChAcctMastMapper =
					getSession().getMapper(BdMisChAcctMastMapper.class);
			listBdMisChAcctMasts = bdMisChAcctMastMapper.getBdMisChAcctMastFromMIS();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		
		return listBdMisChAcctMasts;
	}
	
	/**
	 * Method responsible for selecting BdMisChAcctMast based on CIF 
	 * @param value of foreign key
	 * @return List of BdMisChAcctMast
	 * @throws DataAccessException
	 */
	public List<BdMisChAcctMast> getBdMisChAcctMastByCIF(Long cif) 
			throws DataAccessException {
		List<BdMisChAcctMast> listBdMisChAcctMasts = null;
		
		try {
			BdMisChAcctMastMapper bdMisChAcctMastMapper =
					getSession().getMapper(BdMisChAcctMastMapper.class);
			listBdMisChAcctMasts = bdMisChAcctMastMapper
					.getBdMisChAcctMastByCif(cif);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		
		return listBdMisChAcctMasts;
	}
	
	
	/**
	 * Deletes each account by its account number and customer code and sums the affected-row
	 * counts: two accounts deleting one row each return 2, and an empty list returns 0. A null
	 * list or element throws inside the try and is rethrown as DataAccessException.
	 */
	public int deleteBdMisChAcctMast(List<BdMisChAcctMast> bdMisChAcctMasts)
			throws DataAccessException {
		int result = 0;

		try {
			BdMisChAcctMastMapper bdMisChAcctMastMapper =
					getSession().getMapper(BdMisChAcctMastMapper.class);
			for (BdMisChAcctMast bdMisChAcctMast: bdMisChAcctMasts) {
				result += bdMisChAcctMastMapper.deleteBdMisChAcctMast(new Object[] 
						{ bdMisChAcctMast.getCOD_ACCT_NO(),
								bdMisChAcctMast.getCOD_CUST() });
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return result;
	}

}
