/*
 * Reads single values from five numbering sequences (transaction, order, batch, contract and CTO
 * user reference) through a SequenceMapper taken from the inherited session. Each method follows
 * the same steps: get the session, run one mapper query, close the session in finally, and return
 * the value. Any failure is logged and rethrown as a DataAccessException, so callers never get a
 * default value from a failed read.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SequenceDAO extends DAOHelper {
	private static final Logger log = LogManager.getLogger(SequenceDAO.class);
	
	public long getTrxNoSequence() throws DataAccessException{
		// Initialised only to satisfy definite assignment; on any exception the method throws
		// before this value could be returned.
		long seq = 0;
		try{
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectTrxNoSequence();
		}catch(Exception e){
			log.error(e.getMessage(), e);
			// Every exception, including unchecked ones from the mapper, becomes a
			// DataAccessException carrying the database-access return code, with the original as
			// its cause.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			// Runs on both success and failure, so each call gets the session again instead of
			// keeping it open across calls.
			closeSession();
		}
		return seq;
	}
	
	/**
	 * Same steps as getTrxNoSequence, reading the order number sequence.
	 */
	public long getOrderNoSequence() throws DataAccessException{
		long seq = 0;
		try{
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectOrderNoSequence();
		}catch(Exception e){
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			closeSession();
		}
		return seq;
	}
	
	public long getBatchNoSequence() throws DataAccessException{
		long seq = 0;
		try{
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectBatchNoSequence();
		}catch(Exception e){
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			closeSession();
		}
		return seq;
	}
	
	public long getContractNoSequence() throws DataAccessException{
		long seq = 0;
		try{
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectContractNoSequence();
		}catch(Exception e){
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			closeSession();
		}
		return seq;
	}
	
	/**
	 * Same steps again, for the CTO user reference sequence.
	 */
	public long getCTOUserRefSequence() throws DataAccessException{
		long seq = 0;
		try{
			SequenceMapper mapper = getSession().getMapper(SequenceMapper.class);
			seq = mapper.selectCTOUserRefSequence();
		}catch(Exception e){
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}finally{
			closeSession();
		}
		return seq;
	}
}
