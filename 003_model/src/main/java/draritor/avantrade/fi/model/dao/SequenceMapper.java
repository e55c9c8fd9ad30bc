/*
 * Declares one query per sequence, each returning a single long value to SequenceDAO.
 */
package draritor.avantrade.fi.model.dao;

public interface SequenceMapper {
	long selectTrxNoSequence();
	long selectOrderNoSequence();
	long selectBatchNoSequence();
	long selectContractNoSequence();
	long selectCTOUserRefSequence();
}
