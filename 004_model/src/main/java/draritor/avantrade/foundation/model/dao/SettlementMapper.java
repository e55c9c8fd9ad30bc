/*
 * Declares settlement inserts, lookups and updates; most take positional Object arrays, while some
 * take a whole Settlement, a date or a keyed map.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Settlement;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface SettlementMapper {

    Settlement selectSettlementById(UUID id);

    int insertSettlement(Object params[]);

    int updateSettlement(Settlement sp);
    
    int updateSettlementStatusAndPostingFilePhaseByTrxSettlementId(Settlement sp);

    /**
     * Overloads the updateSettlement above, so the argument type alone picks which statement runs:
     * a Settlement or a positional array.
     */
    int updateSettlement(Object params[]);

    int updateSettlementByTrxId(Object params[]);

    Settlement selectSettlementByTrxId(Object params[]);
    
    int updateSettlementByTransactionId(Object[] params);

    int updateStlAccIdAndStlAccStatusIdByTransactionId(Object params[]);
    
    int updateSettlementByTrxIdandParamStlStatus(Object[] params);

	List<Settlement> selectSettlementBySettlementId(Object params[]);

	int setRedemSettlementFinish(Date redemSettlementDate);

	/**
	 * Takes a map rather than an array, so its values are bound by key, not by position.
	 */
	int updateSettlementByListTrxId(Map<String, Object> payload);
	
	int insertSettlementWithFundSourceRefNo(Object params[]);
	
	int updateSettlementWithFundSourceRefNo(Settlement sp);
}
