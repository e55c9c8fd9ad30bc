/*
 * Reads, updates and deletes customer master records through BdCiCustmastMapper on the session
 * supplied by CommonDAO. Every method follows the same sequence: get a session and mapper, make
 * one mapper call, log and rethrow any exception as DataAccessException with the database-access
 * return code, and close the session in finally whether the call succeeded or not. Queries return
 * the mapper's list unchanged, and the update and deletes return its affected-row count.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.BdCiCustmast;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BdCiCustmastDao extends CommonDAO {
	private static final Logger logger = LogManager.getLogger(BdCiCustmastDao.class);
	
	/**
	 * The CIF is passed as a String inside a one-element array, while both delete methods take a
	 * Long, so a caller holding a numeric CIF must convert it.
	 */
	public List<BdCiCustmast> selectBdCiCustmastNew(String cif) throws DataAccessException {
		// No initial value is needed because the catch block always throws; the return is reached
		// only after the mapper call assigns it.
		List<BdCiCustmast> bdCiCustmast;

		try {
			BdCiCustmastMapper bdCiCustmastMapper = getSession().getMapper(BdCiCustmastMapper.class);
			bdCiCustmast = bdCiCustmastMapper.selectBdCiCustmastNew(new Object[] {	cif	});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return bdCiCustmast;
	}

	/**
	 * Method responsible for selecting all data of BD_CI_CUSTMAST  
	 * in MIS database
	 * @return List of BdCiCustmast
	 * @throws DataAccessException
	 */
	public List<BdCiCustmast> getBdCiCustmastFromMIS() 
			throws DataAccessException {
		List<BdCiCustmast> listBdCiCustmasts = null;
		
		try {
			BdCiCustmastMapper bdCiCustmastMapper =
					getSession().getMapper(BdCiCustmastMapper.class);
			listBdCiCustmasts = bdCiCustmastMapper.getBdCiCustmast();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		
		return listBdCiCustmasts;
	}
	
	public List<BdCiCustmast> getBdCiCustmastNewFromMIS() 
			throws DataAccessException {
		List<BdCiCustmast> listBdCiCustmasts = null;
		
		try {
			BdCiCustmastMapper bdCiCustmastMapper =
					getSession().getMapper(BdCiCustmastMapper.class);
			listBdCiCustmasts = bdCiCustmastMapper.getBdCiCustmastNew();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		
		return listBdCiCustmasts;
	}
	
	/**
	 * Returns the list filled by the mapper's getBdCiCustmastNewExist query, with no filtering
	 * here.
	 */
	public List<BdCiCustmast> getBdCiCustmastNewExist() 
			throws DataAccessException {
		List<BdCiCustmast> listBdCiCustmasts = null;
		
		try {
			BdCiCustmastMapper bdCiCustmastMapper =
					getSession().getMapper(BdCiCustmastMapper.class);
			listBdCiCustmasts = bdCiCustmastMapper.getBdCiCustmastNewExist();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		
		return listBdCiCustmasts;
	}
	
	public int updateBdCiCustmastNew(BdCiCustmast bdCiCustmast) throws DataAccessException {
		// The starting 0 is never returned on failure, since the catch rethrows; the value
		// returned is always the mapper's row count.
		int result = 0;

		try {
			BdCiCustmastMapper bdCiCustmastMapper = getSession().getMapper(BdCiCustmastMapper.class);
			result = bdCiCustmastMapper.updateBdCiCustmastNew(bdCiCustmast);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return result;
	}

	/**
	 * Wraps the Long CIF in a one-element array; a null CIF goes to the mapper as is.
	 */
	public int deleteBdCiCustmastNew(Long cif) throws DataAccessException {
		int result = 0;

		try {
			BdCiCustmastMapper bdCiCustmastMapper = getSession().getMapper(BdCiCustmastMapper.class);
			result = bdCiCustmastMapper.deleteBdCiCustmastNew(new Object[] { cif });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return result;
	}

	/**
	 * Mirrors deleteBdCiCustmastNew but calls the mapper's deleteBdCiCustmast statement instead.
	 */
	public int deleteBdCiCustmast(Long cif) throws DataAccessException {
		int result = 0;

		try {
			BdCiCustmastMapper bdCiCustmastMapper = getSession().getMapper(BdCiCustmastMapper.class);
			result = bdCiCustmastMapper.deleteBdCiCustmast(new Object[] { cif });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return result;
	}

}
