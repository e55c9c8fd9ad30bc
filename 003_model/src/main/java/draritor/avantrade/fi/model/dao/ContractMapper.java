package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.Contract;

/**
 * Specify SQL syntax for select, insert, update Contract into the database
 * 
 */
public interface ContractMapper {

	/**
	 * Selects Contract from database by ContractId
	 * Parameter sequence:
	 * 		1. contractId
	 * @param params
	 * @return Contract
	 */
	public Contract selectContractById(Object[] params);
	
	
	/**
	 * Inserts Contract into database
	 *		
	 * @param contract
	 * @return the number of rows affected
	 */
	public int insertContract(Contract contract);

	/**
	 * Updates Contract into database by ContractId
	 * 
	 * @param contract
	 * @return the number of rows affected
	 */
	public int updateContract(Contract contract);

	
	/**
	 * Takes the contract number directly instead of a parameter array.
	 */
	public Contract selectContractByContractNo(String contractNo);
	
	
	/**
	 * Takes the whole Contract and is named for the contract number, unlike updateContract, which
	 * is documented as by ContractId.
	 */
	public int updateContractByContractNo(Contract contract);


}
