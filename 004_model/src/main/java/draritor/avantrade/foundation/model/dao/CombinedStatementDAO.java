/*
 * Drives a combined-statement data load in two ways: it calls parameterless stored procedures in
 * PCKG_COMBINED_STATEMENT through JDBC CallableStatements built on the session's connection, and
 * it inserts DPK and equity rows through mappers. processDataTransfer runs housekeeping and then
 * six procedures in a fixed order. The first exception stops the sequence and is rethrown as
 * DataAccessException. Each procedure method closes its own statement and calls closeSession() in
 * its finally block, and the next method calls getSession() again. The clean and create-summary
 * methods rethrow raw exceptions, while the insert methods wrap them.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;

import java.sql.CallableStatement;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CombinedStatementDAO extends CommonDAO{
	private static final Logger log = LogManager.getLogger(CombinedStatementDAO.class);
	
	/**
	 * Order: housekeeping, customer summary, risk profile, currency, fixed income, BA, unit trust.
	 * This method does no rollback, so procedures that finished before a failure are not undone
	 * here.
	 */
	public void processDataTransfer() throws DataAccessException{
		try {
			processDataHousekeeping();
			
			processCustomerData();
			processCustomerRiskProfile();
			processCurrencyData();
			processFIPortfolioData();
			processBAPortfolioData();
			processUTPortfolioData();			
		} 
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} 
		finally {
			// Every step already calls closeSession in its own finally, so this call runs again
			// after the last step or after a failure.
			closeSession();
		}
		
	}
	
	private void processDataHousekeeping() throws Exception
	{
		CallableStatement stmt = null;
		
		try{
			// Uses JDBC call escape syntax. The procedure takes no parameters, and the code reads
			// no result from it.
			stmt = getSession().getConnection().prepareCall("{CALL PCKG_COMBINED_STATEMENT.P_HOUSEKEEPING()}");
			stmt.execute();
		}
		catch(Exception e)
		{
			// Rethrown unchanged; processDataTransfer does the logging and the wrapping into
			// DataAccessException.
			throw e;
		}
		finally
		{
			// stmt stays null if getSession, getConnection or prepareCall threw, so close is only
			// attempted on a prepared statement.
			if(stmt != null)
			{
				stmt.close();	
			}
			
			closeSession();
		}
	}
	
	private void processCustomerData() throws Exception
	{
		CallableStatement stmt = null;
		
		try{
			stmt = getSession().getConnection().prepareCall("{CALL PCKG_COMBINED_STATEMENT.P_CUSTOMER_SUMMARY()}");
			stmt.execute();
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(stmt != null)
			{
				stmt.close();			
			}
			
			closeSession();
		}
	}
	
	private void processCustomerRiskProfile() throws Exception
	{
		CallableStatement stmt = null;
		
		try{
			stmt = getSession().getConnection().prepareCall("{CALL PCKG_COMBINED_STATEMENT.P_CUSTOMER_RISK_PROFILE()}");
			stmt.execute();
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(stmt != null)
			{
				stmt.close();
				
			}
			
			closeSession();
		}
	}
	
	private void processCurrencyData() throws Exception
	{
		CallableStatement stmt = null;
		
		try{
			stmt = getSession().getConnection().prepareCall("{CALL PCKG_COMBINED_STATEMENT.P_CURRENCY()}");
			stmt.execute();	
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(stmt != null)
			{
				stmt.close();				
			}
			
			closeSession();
		}
	}
	
	private void processFIPortfolioData() throws Exception
	{
		CallableStatement stmt = null;
		
		try{
			stmt = getSession().getConnection().prepareCall("{CALL PCKG_COMBINED_STATEMENT.P_FIXED_INCOME()}");
			stmt.execute();
		}
		catch(Exception e)
		{		
			throw e;		
		}
		finally
		{
			if(stmt != null)
			{
				stmt.close();				
			}
			
			closeSession();
		}
	}
	
	private void processBAPortfolioData() throws Exception
	{
		CallableStatement stmt = null;
		
		try{
			stmt = getSession().getConnection().prepareCall("{CALL PCKG_COMBINED_STATEMENT.P_BA()}");
			stmt.execute();
		}
		catch(Exception e)
		{		
			throw e;		
		}
		finally
		{
			if(stmt != null)
			{
				stmt.close();				
			}
			
			closeSession();
		}
	}
	
	private void processUTPortfolioData() throws Exception
	{
		CallableStatement stmt = null;
		
		try{
			stmt = getSession().getConnection().prepareCall("{CALL PCKG_COMBINED_STATEMENT.P_UNIT_TRUST()}");
			stmt.execute();
		}
		catch(Exception e)
		{		
			throw e;		
		}
		finally
		{
			if(stmt != null)
			{
				stmt.close();				
			}
			
			closeSession();
		}
	}
		
	/**
	 * Logs before the call and again on failure, then rethrows the exception as it is rather than
	 * as DataAccessException.
	 */
	public void cleanDpkData() throws Exception	{
		CallableStatement stmt = null;
		try {
			log.debug("Cleaning today existing DPK data....");
			stmt = getSession().getConnection().prepareCall("{CALL PCKG_COMBINED_STATEMENT.P_CLEAN_DPK()}");
			stmt.execute();
		} catch (Exception e) {
			log.error("Cleaning today existing DPK data....Failed", e);
			throw e;
		} finally {
			if (stmt != null){
				stmt.close();
			}
			closeSession();
		}
	}
	
	/**
	 * Same pattern as cleanDpkData, applied to the equity clean procedure.
	 */
	public void cleanEquityData() throws Exception
	{
		CallableStatement stmt = null;
		
		try{
			log.debug("Cleaning this month existing Equity data....");
			stmt = getSession().getConnection().prepareCall("{CALL PCKG_COMBINED_STATEMENT.P_CLEAN_EQUITY()}");
			stmt.execute();
		}
		catch(Exception e)
		{
			log.error("Cleaning this month existing Equity data....Failed", e);
			throw e;
		}
		finally
		{
			if(stmt != null)
			{
				stmt.close();				
			}
			
			closeSession();
		}
		
	}
	
	/**
	 * The whole list goes to one mapper call as an array, so the result is the single count that
	 * call returns. A null list fails in toArray inside the try and surfaces as
	 * DataAccessException.
	 */
	public int insertDpkData(List<Object> data) throws DataAccessException{
		int result = 0;
		try {
			CombinedStatementMapper mapper = this.getSession().getMapper(CombinedStatementMapper.class);
			Object[] domain = data.toArray();
			result += mapper.insertDpkData(domain);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
	
	public void createDpkAccountSummary() throws Exception{
		CallableStatement stmt = null;
		
		try{
			stmt = getSession().getConnection().prepareCall("{CALL PCKG_COMBINED_STATEMENT.P_DPK_SUMMARY()}");
			stmt.execute();	
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(stmt != null)
			{
				stmt.close();					
			}
			
			closeSession();
		}
	}
	
	/**
	 * Calls the same P_EQUITY_SUMMARY procedure as createEquitySummary.
	 */
	public void createEquityInvestmentSummary() throws Exception{
		CallableStatement stmt = null;
		
		try{
			stmt = getSession().getConnection().prepareCall("{CALL PCKG_COMBINED_STATEMENT.P_EQUITY_SUMMARY()}");
			stmt.execute();	
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(stmt != null)
			{
				stmt.close();					
			}
			
			closeSession();
		}
	}
	
	/**
	 * Each non-null list is one row, turned into an array and inserted on its own, with the counts
	 * summed. For example, three entries with the middle one null, each insert returning 1, give a
	 * result of 2.
	 */
	public int insertEquityData(List<Object>[] data) throws DataAccessException{
		int result = 0;

		// Fetched once before the loop and reused for every row. With no finally block,
		// closeSession is called in the catch on failure and after the loop on success.
		EquityMapper mapper = this.getSession().getMapper(EquityMapper.class);
		
		// Null entries are skipped. At the first failing row the error is logged and rethrown as
		// DataAccessException, so the caller learns that the load did not complete.
		for(int j=0; j<data.length; j++)
		{
			if (data[j] != null) {
				try 
				{			
					Object[] domain = data[j].toArray();
					result += mapper.insertEquityData(domain);
					// Logged only after a successful insert, with the row's index in the input
					// array.
					log.debug("Inserting Equity Data, Row " + j + " Data " + data[j].toString());
				} 
				catch (Exception ex) 
				{
					log.error(ex.getMessage(), ex);
					closeSession();
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
				}
			}
		}
		
		closeSession();
		
		return result;
	}
	
	public void createEquitySummary() throws Exception{
		CallableStatement stmt = null;
		
		try{
			stmt = getSession().getConnection().prepareCall("{CALL PCKG_COMBINED_STATEMENT.P_EQUITY_SUMMARY()}");
			stmt.execute();	
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(stmt != null)
			{
				stmt.close();					
			}
			
			closeSession();
		}
	}
}
