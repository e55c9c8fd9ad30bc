/*
 * Declares batch lookup, insert and update, plus trx-linked batch counting, adding and status
 * updates taking positional arguments.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.Batch;

import java.util.UUID;

public interface BatchMapper {
	
	Batch selectBatchById(UUID batchId);
	
	int insertBatch(Batch batch);
	int updateBatch(Batch batch);

	long countBatchByTrxIdForSubmitSettlement(Object[] objects);

	int addTrxToBatch(Object[] objects);

	int updateBatchByTrxIdAndStatus(Object[] objects);
}
