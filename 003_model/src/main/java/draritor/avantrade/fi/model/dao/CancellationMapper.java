/*
 * MyBatis mapper for cancellation rows; BookingListDAO calls insertCancellation with the
 * cancellation and the transaction id, in that order.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.Cancellation;

import java.util.UUID;

public interface CancellationMapper{

	public Cancellation selectCancellationById(UUID cancellationId);
	public int insertCancellation(Object[] params);
	public int updateCancellation(Cancellation cancellation);
	public int updateCancellationByTrxIdAndStatus(Object[] params);

	public long countCancelSettlementByTrxId(Object[] params);

}
