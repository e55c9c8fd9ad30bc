/*
 * Wraps three mappers, for PPN journal posting groups, headers and details, behind methods that
 * turn typed arguments into mapper calls and failures into DataAccessException. Each public method
 * gets its mapper from the session provided by DAOHelper and builds a positional Object[] where
 * the mapper needs one. It then calls one mapper method and closes the session in finally, whether
 * the call succeeded or threw. Any exception, checked or runtime, is logged with its stack trace
 * and rethrown as DataAccessException carrying the database-access return code, with the original
 * as cause. Because each call closes the session itself, writing a group, a header and a detail
 * takes three separate calls.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.PpnJournalPostingDetail;
import draritor.avantrade.ut.model.domain.PpnJournalPostingGroup;
import draritor.avantrade.ut.model.domain.PpnJournalPostingHeader;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PpnJournalPostingDao extends DAOHelper {
    
    /**
     * Logs the cause before it is wrapped, so the stack trace stays in the log even if a caller
     * discards the DataAccessException.
     */
    private static final Logger logger = LogManager.getLogger(PpnJournalPostingDao.class);
    
    /**
     * The private getters look up a mapper from the session on each call instead of caching one in
     * a field, so no mapper is held past the closeSession that ends the method using it.
     */
    private PpnJournalPostingGroupMapper getGroupMapper() {
        return getSession().getMapper(PpnJournalPostingGroupMapper.class);
    }

    private PpnJournalPostingHeaderMapper getHeaderMapper() {
        return getSession().getMapper(PpnJournalPostingHeaderMapper.class);
    }

    private PpnJournalPostingDetailMapper getDetailMapper() {
        return getSession().getMapper(PpnJournalPostingDetailMapper.class);
    }

    /**
     * The seven filter and paging values go into the array in a fixed order: type, currency, date
     * from, date to, product, offset, limit. The mapped statement reads them by position, so
     * inserting or reordering a parameter here shifts every later one.
     */
    public List<PpnJournalPostingHeader> searchTrxForPpnJournalPostingHeader(Integer trxType, String currencyCode, Date ppnDateFrom, Date ppnDateTo, UUID productId, Integer offset, Integer limit) throws DataAccessException {
        // Stays null only if the mapper throws, and then the method throws instead of returning,
        // so a caller never receives this null because of a failure.
        List<PpnJournalPostingHeader> result = null;
        try {
            PpnJournalPostingHeaderMapper mapper = getHeaderMapper();
            Object[] params = new Object[] {
                trxType, currencyCode, ppnDateFrom, ppnDateTo, productId, offset, limit
            };
            result = mapper.searchTrxForPpnJournalPosting(params);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            // Runs after the result is captured and also after the wrap-and-throw path, so the
            // session is closed on both outcomes.
            closeSession();
        }
        return result;
    }

    /**
     * Uses the same seven positional values in the same order as the header search, sent to the
     * detail mapper instead.
     */
    public List<PpnJournalPostingDetail> searchTrxForPpnJournalPostingDetail(Integer trxType, String currencyCode, Date ppnDateFrom, Date ppnDateTo, UUID productId, Integer offset, Integer limit) throws DataAccessException {
        List<PpnJournalPostingDetail> result = null;
        try {
            PpnJournalPostingDetailMapper mapper = getDetailMapper();
            Object[] params = new Object[] {
                trxType, currencyCode, ppnDateFrom, ppnDateTo, productId, offset, limit
            };
            result = mapper.searchTrxForPpnJournalPostingDetail(params);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * The management-fee variant has no product filter, so its array has six elements. For
     * example, trxType is at 0, currency 1, dates 2 and 3, offset 4 and limit 5, where the
     * transaction search puts offset at 5 and limit at 6. Copying that layout here would misplace
     * the paging values.
     */
    public List<PpnJournalPostingHeader> searchMgtFeeForPpnJournalPostingHeader(Integer trxType, String currencyCode, Date ppnDateFrom, Date ppnDateTo, Integer offset, Integer limit) throws DataAccessException {
        List<PpnJournalPostingHeader> result = null;
        try {
            PpnJournalPostingHeaderMapper mapper = getHeaderMapper();
            Object[] params = new Object[] {
                trxType, currencyCode, ppnDateFrom, ppnDateTo, offset, limit
            };
            result = mapper.searchMgtFeeForPpnJournalPosting(params);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Detail counterpart of the management-fee header search, with the same six-element layout.
     */
    public List<PpnJournalPostingDetail> searchMgtFeeForPpnJournalPostingDetail(Integer trxType, String currencyCode, Date ppnDateFrom, Date ppnDateTo, Integer offset, Integer limit) throws DataAccessException {
        List<PpnJournalPostingDetail> result = null;
        try {
            PpnJournalPostingDetailMapper mapper = getDetailMapper();
            Object[] params = new Object[] {
                trxType, currencyCode, ppnDateFrom, ppnDateTo, offset, limit
            };
            result = mapper.searchMgtFeeForPpnJournalPostingDetail(params);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * The mapper receives the entity itself, so its properties, not an array, supply the inserted
     * values; the header and detail inserts below work the same way.
     */
    public void insertPpnJournalPostingGroup(PpnJournalPostingGroup data) throws DataAccessException {
        try {
            PpnJournalPostingGroupMapper mapper = getGroupMapper();
            mapper.insertGroup(data);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }

    public void insertPpnJournalPostingHeader(PpnJournalPostingHeader data) throws DataAccessException {
        try {
            PpnJournalPostingHeaderMapper mapper = getHeaderMapper();
            mapper.insertHeader(data);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }

    public void insertPpnJournalPostingDetail(PpnJournalPostingDetail data) throws DataAccessException {
        try {
            PpnJournalPostingDetailMapper mapper = getDetailMapper();
            mapper.insertDetail(data);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }

    /**
     * Sends the whole header entity to updateHeader; which columns change is decided by the mapped
     * statement, not here.
     */
    public void updatePpnJournalPostingheader(PpnJournalPostingHeader data) throws DataAccessException {
        try {
            PpnJournalPostingHeaderMapper mapper = getHeaderMapper();
            mapper.updateHeader(data);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }
    /**
     * Passes the id straight through to the mapper, which binds it under the name
     * ppnJournalPostingGroupId; the result is returned with no check here.
     */
    public PpnJournalPostingGroup selectPpnJournalPostingGroupById(UUID id) throws DataAccessException {
        PpnJournalPostingGroup result = null;
        try {
            PpnJournalPostingGroupMapper mapper = getGroupMapper();
            result = mapper.selectGroupById(id);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Packs header id then transaction id, and expects a single detail back rather than a list for
     * that pair.
     */
    public PpnJournalPostingDetail selectPpnJournalPostingDetailByHeaderAndTrxId(UUID headerId, UUID trxId) throws DataAccessException {
        PpnJournalPostingDetail result = null;
        try {
            PpnJournalPostingDetailMapper mapper = getDetailMapper();
            Object[] params = new Object[] {
                headerId, trxId
            };
            result = mapper.selectDetailByHdrAndTrxId(params);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
}
