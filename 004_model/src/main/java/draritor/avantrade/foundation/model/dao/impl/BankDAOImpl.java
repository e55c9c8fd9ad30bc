/*
 * Reads and writes bank records through a MyBatis BankMapper. It counts banks by code or by code
 * and name, loads one bank or its version date by id, lists banks a page at a time, inserts,
 * updates and deletes banks, and counts settlement accounts tied to a bank. Each method takes the
 * session from CommonDAO, fetches the mapper, runs one statement and closes the session in
 * finally. An exception raised inside the try is logged and rethrown as DataAccessException with
 * the ERROR_DATABASE_ACCESS code, keeping the cause.
 */
package draritor.avantrade.foundation.model.dao.impl;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.BankDAO;
import draritor.avantrade.foundation.model.dao.BankMapper;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no fields of its own beyond the logger; session handling lives in CommonDAO.
 */
public class BankDAOImpl extends CommonDAO implements BankDAO {

	/**
	 * This is Logger attribute.
	 */
	private static final Logger log = LogManager
			.getLogger(BankDAOImpl.class);

	@Override
	public long countBankByCode(String bankCode) throws DataAccessException {

		// The initial 0 is never returned on failure, because the catch always throws.
		long result = 0;
		try {

			BankMapper mapper = this.getSession().getMapper(BankMapper.class);
			result = mapper.selectCountBankByCode(bankCode);
			
		} catch (Exception ex) {

			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// Runs after the result is captured and also after a throw, so the session is released
			// on both paths out of the try.
			this.closeSession();
		}

		return result;
	}
	
	@Override
	public Bank getBank(UUID bankId) throws DataAccessException{
		Bank bank = null;
		try {
			BankMapper mapper = this.getSession().getMapper(BankMapper.class);
			// The id is wrapped in a one-element Object array, the parameter form this mapper
			// method takes, and whatever the mapper returns is handed back unchanged.
			bank = mapper.selectBankById(new Object[] { bankId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return bank;
	}
	
	@Override
	public long getRowCountByCodeOrName(String bankCode, String bankName) throws DataAccessException {
		
		long result = 0;
		try {

			BankMapper mapper = this.getSession().getMapper(BankMapper.class);
			// Both terms go through StringUtil.wrappedByWildCard in the same way as in
			// listBankByCodeAndName, so a count and a page built from the same code and name are
			// matched alike.
			result = mapper.selectCountBankByCodeOrName(new Object[] {
					StringUtil.wrappedByWildCard(bankCode),
					StringUtil.wrappedByWildCard(bankName) });
			
		} catch (Exception ex) {

			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Bank> listBankByCodeAndName(String bankCode, String bankName, int offset, int limit) throws DataAccessException {

		List<Bank> list = null;

		try {

			BankMapper mapper = this.getSession().getMapper(
					BankMapper.class);
			// RowBounds makes MyBatis skip offset rows and return at most limit rows; with offset
			// 20 and limit 10 the caller gets rows 21 to 30 of the matching set.
			list = mapper.selectBankByCodeAndName(new Object[] {
					StringUtil.wrappedByWildCard(bankCode),
					StringUtil.wrappedByWildCard(bankName) }, new RowBounds(
					offset, limit));
		} catch (Exception ex) {

			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return list;
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Date getBankVersionDate (UUID bankId) throws DataAccessException {
		
		Date versionDate = null;
		try {
			BankMapper mapper = this.getSession().getMapper(BankMapper.class);
			// Reads only the version date of the given bank rather than the full record, passing
			// the id the same way as getBank.
			versionDate = mapper.selectVersionDate(new Object[] { bankId });
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			this.closeSession();
		}
				
		return versionDate;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int deleteBank(Bank bank) throws DataAccessException {

		int result = 0;
		try {
			BankMapper bankMapper = this.getSession().getMapper(BankMapper.class);
			
			// The returned int is the mapper's affected-row count, so 0 means no row matched the
			// bank passed in.
			result = bankMapper.deleteBank(bank);
		} catch (Exception ex) {
	
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int addBank(Bank bank) throws DataAccessException{

		int result = 0;
		try {
			
			BankMapper bankMapper = this.getSession().getMapper(BankMapper.class);
			result = bankMapper.insertBank(bank);
		}catch (Exception ex) {
			
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int updateBank(Bank bank) throws DataAccessException{

		int result = 0;
		try {
			
			BankMapper bankMapper = this.getSession().getMapper(BankMapper.class);
			// As with delete and insert, the result is the affected-row count, and 0 means nothing
			// was updated.
			result = bankMapper.updateBank(bank);
		}catch (Exception ex) {
			
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		
		return result;
	}	
	
	@Override
	public long countBankAvailableIntegrity(UUID bankId) throws DataAccessException {
		long result = 0;
		// Unlike the other methods, the session and mapper are taken before the try, so an
		// exception from getSession or getMapper leaves the method unwrapped and before the
		// finally block is entered.
		BankMapper mapper = this.getSession().getMapper(BankMapper.class);
		Object[] param = new Object[] { bankId };

		try {
			result = mapper.countSettlementAccountsForIntegrity(param);
			
			// A positive count returns early with the finally still closing the session; a zero
			// count falls through to the same return of result.
			if(result > 0) {return result;}
			
		} catch (Exception ex) {

			log.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {

			this.closeSession();
		}
		return result;
	}


}
