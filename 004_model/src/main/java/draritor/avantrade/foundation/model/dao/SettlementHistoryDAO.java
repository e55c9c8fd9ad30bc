/*
 * Stores, looks up and updates settlement history rows through a mapper taken from the inherited
 * session. Each method opens the session, makes one mapper call, and closes the session in
 * finally. Failures are logged and rethrown as DataAccessException with the database-access return
 * code. Lookups and updates pass their keys as positional Object arrays, so the element order has
 * to match the mapper's statements.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.SettlementHistory;

import java.util.UUID;

import org.apache.log4j.Logger;

public class SettlementHistoryDAO extends DAOHelper {

    private static final Logger logger = Logger.getLogger(SettlementHistoryDAO.class);

    public int insertSettlementHistory(SettlementHistory settlementHistory) throws DataAccessException {
        int result = 0;
        try {
            SettlementHistoryMapper mapper = getSession().getMapper(SettlementHistoryMapper.class);
            result = mapper.insertSettlementHistory(settlementHistory);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Looks up by transaction id, account number and response status in that order, and returns
     * whatever the mapper yields for those three values.
     */
    public SettlementHistory getSettlementHistoryByTrxIdAndAccountNoAndResponseStatus(UUID trxId, String stlAccountNo, short responseStatus) throws DataAccessException {
        SettlementHistory settlementHistory = new SettlementHistory();
        try {
            SettlementHistoryMapper mapper = getSession().getMapper(SettlementHistoryMapper.class);
            settlementHistory = mapper.selectSettlementHistoryByTrxIdAndStlAccountNoAndResponseStatus(new Object[] { trxId, stlAccountNo, responseStatus });
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return settlementHistory;
    }
    
    /**
     * Works like the lookup above but without the account number, so the array holds only the
     * transaction id and the response status.
     */
    public SettlementHistory getSettlementHistoryLookupByTrxIdAndResponseStatus(UUID trxId, short responseStatus) throws DataAccessException {
        SettlementHistory settlementHistory = new SettlementHistory();
        try {
            SettlementHistoryMapper mapper = getSession().getMapper(SettlementHistoryMapper.class);
            settlementHistory = mapper.getSettlementHistoryLookupByTrxIdAndResponseStatus(new Object[] { trxId, responseStatus });
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return settlementHistory;
    }

    public int updateSettlementHistory(SettlementHistory settlementHistory, short responseStatus) throws DataAccessException {
        int result = 0;
        try {
            SettlementHistoryMapper mapper = getSession().getMapper(SettlementHistoryMapper.class);
            // The object's response status and message come first, then its transaction id and
            // account number, then the separate responseStatus argument, so the object's own
            // status and the argument can differ.
            result = mapper.updateSettlementHistory(new Object[] { settlementHistory.getResponseStatus(), settlementHistory.getResponseMessage(),
                    settlementHistory.getTrxId(), settlementHistory.getStlAccountNo(), responseStatus });
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

}
