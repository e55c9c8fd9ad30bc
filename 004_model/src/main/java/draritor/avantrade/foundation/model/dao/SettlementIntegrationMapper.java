/*
 * Inserts, fetches by UUID and updates settlement integration records, with the writes taking the
 * whole object and returning row counts.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.SettlementIntegration;

import java.util.UUID;

public interface SettlementIntegrationMapper {

    int insertSettlementIntegration(SettlementIntegration sp);

    SettlementIntegration selectSettlementIntegrationById(UUID id);

    int updateSettlementIntegration(SettlementIntegration sp);
}
