/*
 * Reads one long value from each of seven sequence queries in SequenceMapper, with one public
 * method per query. Each method obtains a session from DAOHelper, gets the mapper, runs a single
 * select and closes the session in a finally block. Any exception, checked or unchecked, is logged
 * and rethrown as DataAccessException carrying the database access return code. Callers therefore
 * either get the selected value or an exception, never the initial 0.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SequenceDAO extends DAOHelper {

	private static final Logger log = LogManager.getLogger(SequenceDAO.class);
	/**
	 * If the select yields no row, MyBatis cannot map null to the primitive long and throws, so
	 * that case also ends as a DataAccessException rather than a 0 result.
	 */
	public long getTrxNoSequence() throws DataAccessException {
		long seq = 0;
		try {
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectTrxNoSequence();
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			// The original exception is kept as the cause, and the return code is the value
			// callers can branch on.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			// Runs on success and failure alike, so each method releases the session it obtained
			// before returning or throwing.
			closeSession();
		}
		return seq;
	}
	/**
	 * The remaining six methods repeat this flow exactly, differing only in the mapper select they
	 * call.
	 */
	public long getOrderNoSequence() throws DataAccessException {
		long seq = 0;
		try {
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectOrderNoSequence();
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return seq;
	}
	public long getBatchNoSequence() throws DataAccessException {
		long seq = 0;
		try {
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectBatchNoSequence();
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return seq;
	}
	public long getRspNoSequence() throws DataAccessException {
		long seq = 0;
		try {
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectRspNoSequence();
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return seq;
	}
	public long getCTOUserRefSequence() throws DataAccessException {
		long seq = 0;
		try {
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectCTOUserRefSequence();
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return seq;
	}
	public long getFileGenNoSequence() throws DataAccessException {
		long seq = 0;
		try {
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectFileGenNoSequence();
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return seq;
	}
	public long getFileBatchGenNoSequence() throws DataAccessException {
		long seq = 0;
		try {
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectFileBatchGenNoSequence();
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return seq;
	}	
}
