/*
 * Reads and writes disbursement records and cut-off settings through DisbursementMapper, with one
 * session per call. Updating a disbursement can also trigger fund repricing. If a fund price
 * exists for the product on the disbursement date, a price history row is inserted. A database
 * procedure is then called on the session's connection with the same history id. All failures are
 * logged and rethrown as DataAccessException with the database-access code, and the session is
 * closed in finally.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.Disbursement;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.util.UUIDUtil;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DisbursementDAO extends CommonDAO {

	private static final Logger log = LogManager.getLogger(DisbursementDAO.class);

	public int addDisbursement(Disbursement disbursement) throws DataAccessException {
		int result = 0;
		
		try {
			DisbursementMapper disbursementMapper = getSession().getMapper(DisbursementMapper.class);
			
			// Returns the mapper's insert count unchanged.
			result += disbursementMapper.insertDisbursement(disbursement);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}

	public int updateDisbursement(Disbursement disbursement) throws DataAccessException {
		int result = 0;
		CallableStatement callableStatement = null;
		
		try {
			DisbursementMapper disbursementMapper = getSession().getMapper(DisbursementMapper.class);
			FundPriceMapper fundPriceMapper = getSession().getMapper(FundPriceMapper.class);
			
			// One random id links the history row inserted below to the repricing procedure call.
			UUID historyId = UUID.randomUUID();
			// The fund price is looked up before the disbursement update, keyed on the product and
			// disbursement date held by the argument.
			FundPrice fundPrice = fundPriceMapper.getFundPriceByProductAndDate(new Object[] { disbursement.getProductId(), disbursement.getDisbursementDate() });
			result += disbursementMapper.updateDisbursement(disbursement);
			// Without a fund price for that date, only the disbursement row is updated and no
			// repricing runs.
			if(fundPrice != null){
				result = fundPriceMapper.insertFundPriceHistory(new Object[] { fundPrice.getFundPriceId(), historyId });
				
				// The procedure runs on the session's own connection rather than a new one, and
				// its four parameters are filled below in order.
				callableStatement = this.getSession().getConnection().prepareCall("{call PCKG_UT_FUND_REPRICE.process_fund_reprice(?, ?, ?, ?)}");
				// Both ids are sent as byte arrays; parameter 3 is the authenticated user's name
				// and parameter 4 the current time.
				callableStatement.setBytes(1, UUIDUtil.convertToBytes(historyId));
				callableStatement.setBytes(2, UUIDUtil.convertToBytes(fundPrice.getFundPriceId()));
				callableStatement.setString(3, SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				callableStatement.setTimestamp(4, new Timestamp(new Date().getTime()));

				callableStatement.execute();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// The statement exists only if repricing was reached. It is closed before
			// closeSession, and a failure to close it is also rethrown as a DataAccessException.
			if(callableStatement != null) {
				try {
					callableStatement.close();
				} catch (SQLException e) {
					log.error(e.getMessage(), e);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
				}
			}
			closeSession();
		}
		
		return result;
	}

	public Disbursement getDisbursement(UUID disbursementId) throws DataAccessException {
		Disbursement disbursement = null;
		
		try {
			DisbursementMapper disbursementMapper = getSession().getMapper(DisbursementMapper.class);
			
			// The id is wrapped in a one-element array as the mapper's only positional parameter.
			disbursement = disbursementMapper.selectDisbursementById(new Object[]{ disbursementId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return disbursement;
	}
	
	public Disbursement getDisbursementByDate(UUID productId, Date disbursementDate) throws DataAccessException {
		Disbursement disbursement = null;
		
		try {
			DisbursementMapper disbursementMapper = getSession().getMapper(DisbursementMapper.class);
			
			disbursement = disbursementMapper.getDisbursementByDate(new Object[]{ productId, disbursementDate });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return disbursement;
	}

	/**
	 * Uses the same positional order as getDisbursementByDate: product id, then disbursement date.
	 */
	public long countDisbursementByCode(UUID productId, Date disbursementDate) throws DataAccessException {
		long result = 0;
		
		try {
			DisbursementMapper disbursementMapper = getSession().getMapper(DisbursementMapper.class);
			
			result = disbursementMapper.countDisbursementByCode(new Object[]{ productId, disbursementDate });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
	
	/**
	 * Fetches only the record's version date, without loading the whole disbursement.
	 */
	public Date getDisbursementVersionDate(UUID disbursementId) throws DataAccessException {
		Date versionDate = null;
		
		try {
			DisbursementMapper disbursementMapper = getSession().getMapper(DisbursementMapper.class);
			
			versionDate = disbursementMapper.getDisbursementVersionDate(new Object[]{disbursementId});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return versionDate;
	}
	
	public CutOff getCutOff(UUID productId, Short cutOffType) throws DataAccessException {
		CutOff result = null;
		
		try {
			DisbursementMapper disbursementMapper = getSession().getMapper(DisbursementMapper.class);
			
			// cutOffType is a boxed Short, so a null value is passed through to the mapper as it
			// is.
			result = disbursementMapper.getCutOff(new Object[]{productId, cutOffType});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
}
