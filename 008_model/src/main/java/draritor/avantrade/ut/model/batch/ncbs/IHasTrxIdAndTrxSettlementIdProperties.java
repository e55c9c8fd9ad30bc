package draritor.avantrade.ut.model.batch.ncbs;

import java.util.UUID;

/**
 * Implementers here return their stored ids, which stay null until set.
 */
public interface IHasTrxIdAndTrxSettlementIdProperties {
    UUID getTrxId();
    UUID getTrxSettlementId();
}
