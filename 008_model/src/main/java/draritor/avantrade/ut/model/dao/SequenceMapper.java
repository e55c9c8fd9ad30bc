/*
 * MyBatis mapper for seven parameterless sequence selects, each returning a long that SequenceDAO
 * reads.
 */
package draritor.avantrade.ut.model.dao;

public interface SequenceMapper {
	long selectTrxNoSequence();
	long selectOrderNoSequence();
	long selectBatchNoSequence();
	long selectRspNoSequence();
	long selectCTOUserRefSequence();
	long selectFileGenNoSequence();
	long selectFileBatchGenNoSequence();
}
