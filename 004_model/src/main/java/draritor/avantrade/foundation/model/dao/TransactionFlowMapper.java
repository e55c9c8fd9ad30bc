/*
 * Mapper for TransactionFlow rows: a list query given an Object array of parameters, and an update
 * that returns a count.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.TransactionFlow;

import java.util.List;

/**
 * <code>TransactionFlowMapper</code>
 * 
 */
public interface TransactionFlowMapper {

	public List<TransactionFlow> selectTransactionFlow(Object[] paramMaps);
	
	public int updateTransactionFlow(TransactionFlow lstTrxFlow);
	
}
