/*
 * Data-access methods for IcbsFile data. Each method gets a mapper from the session supplied by
 * DAOHelper and closes that session in finally whatever happens. Any exception is logged and
 * rethrown as a DataAccessException carrying the database-access return code.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.IcbsFile;
import draritor.avantrade.ut.model.domain.TransactionIcbs;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IcbsDAO extends DAOHelper  {
	
	private static final Logger log = LogManager.getLogger(PostingFileDAO.class);
	
	public List<IcbsFile> getAllPostedIcbsFile (List<Short> trxTypes, String processStatus, Date today) throws DataAccessException {
		List<String> list = null;
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("trxTypes", trxTypes);
            list = mapper.listCurrencyTransactionPreFileGen(new Object[]{paramMap, processStatus, today});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally {
            closeSession();
        }
        return null;
	}
	
	/**
	 * Inserts each TransactionIcbs of the file one by one and returns the sum of the row counts
	 * the mapper reports. For example, 3 transactions inserting 1 row each give 3, and an empty
	 * list gives 0.
	 */
	public long insertIcbsFile(IcbsFile icbsFile) throws DataAccessException {
        long result = 0;

        try {
            IcbsMapper icbsMapper = getSession().getMapper(IcbsMapper.class);
            for (TransactionIcbs transIcbs : icbsFile.getTransactionIcbs()) {
                // A fresh random id is set just before each insert, replacing any id the object
                // already had.
                transIcbs.setTrxUtIcbsId(UUID.randomUUID());
                result += icbsMapper.insertIcbsFile(transIcbs);
            }

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);

        } finally {
            closeSession();
        }

        return result;
    }
}
