/*
 * Reads values from several numeric sequences, one method per sequence, each through its own
 * SequenceMapper query. Each method gets a mapper from the DAOHelper session, returns the long the
 * query yields, and closes the session in finally. Failures are logged and rethrown as
 * DataAccessException with ReturnCode.ERROR_DATABASE_ACCESS, so no method returns a default value
 * on error.
 */
package draritor.avantrade.order.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SequenceDAO extends DAOHelper {
	private static final Logger log = LogManager.getLogger(SequenceDAO.class);

	public long getTrxNoSequence() throws DataAccessException {
		// The 0 only satisfies definite assignment. On any failure the method throws, so 0 is
		// returned only if the query itself yields 0.
		long seq = 0;
		try {
			// Gets a mapper from the session on each call. The other methods follow the same
			// pattern with their own select method.
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectTrxNoSequence();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			// Closes the session whether the read succeeded or threw.
			closeSession();			
		}		
		return seq;
	}
	
	public long getOrderNoSequence() throws DataAccessException {
		long seq = 0;
		try {
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectOrderNoSequence();
		} catch (Exception e) {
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
		} catch (Exception e) {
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
		} catch (Exception e) {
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
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();			
		}		
		return seq;
	}
}
