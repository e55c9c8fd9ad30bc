/*
 * Declares one query per sequence, each returning a single long value.
 */
package draritor.avantrade.order.model.dao;

public interface SequenceMapper {

	public long selectTrxNoSequence();

	public long selectOrderNoSequence();
	
	public long selectBatchNoSequence();
	
	public long selectRspNoSequence();
	
	public long selectCTOUserRefSequence();

}
