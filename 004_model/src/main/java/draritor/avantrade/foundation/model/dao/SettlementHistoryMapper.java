/*
 * Declares the insert, two lookups and the update used by the settlement history DAO; the lookups
 * and the update take positional argument arrays whose order the DAO fixes.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.SettlementHistory;

public interface SettlementHistoryMapper {

    public int insertSettlementHistory(SettlementHistory settlementHistory);
    public SettlementHistory selectSettlementHistoryByTrxIdAndStlAccountNoAndResponseStatus(Object[] param);
    public int updateSettlementHistory(Object[] param);
    public SettlementHistory getSettlementHistoryLookupByTrxIdAndResponseStatus(Object[] param);
}
