/*
 * Reads account statuses and records status updates and history entries, passing positional
 * argument arrays and returning no row counts.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.SettlementAccountStatus;

import java.util.List;

public interface SettlementAccountMapper {

	List<SettlementAccountStatus> getNCBSAccountStatus();
    void updateNCBSAccountStatus(Object param[]);
    void addNCBSAccountHistory(Object param[]);
}
