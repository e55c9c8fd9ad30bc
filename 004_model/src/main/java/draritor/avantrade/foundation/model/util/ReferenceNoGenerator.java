/*
 * Declares generators of reference numbers for batches, orders, transactions, contracts and
 * responses, each keyed by a type code, plus a parameterless user reference; every method may
 * throw DraritorException.
 */
package draritor.avantrade.foundation.model.util;

import draritor.DraritorException;

public interface ReferenceNoGenerator {
	
	public String generateBatchNo(short batchType) throws DraritorException;
	
	public String generateOrderNo(short orderType) throws DraritorException;
	
	public String generateTrxNo(short trxType) throws DraritorException;
	
	public String generateContractNo(short contractType) throws DraritorException;
	
	public String generateRspNo(short trxType) throws DraritorException;

	public String generateCTOUserReference() throws DraritorException;
}
