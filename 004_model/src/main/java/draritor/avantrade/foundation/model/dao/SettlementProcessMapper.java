/*
 * Declares settlement process lookups by key, file name or transaction settlement id, plus an
 * insert, an update and a batch insert; the lookups take positional argument arrays.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.SettlementProcess;

public interface SettlementProcessMapper {

    SettlementProcess selectSettlementProcessById(Object[] params);

    int insertSettlementProcess(SettlementProcess sp);

    int updateSettlementProcess(SettlementProcess sp);

    int insertBatchSettlement(Object params[]);
    
    SettlementProcess selectSettlementProcessByFileName(Object[] params);
    
    SettlementProcess selectSettlementProcessByTrxSettlementId(Object[] params);
}
