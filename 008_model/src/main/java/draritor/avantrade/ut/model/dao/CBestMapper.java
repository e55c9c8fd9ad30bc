package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.CBestDepositConfirmation;
import draritor.avantrade.ut.model.domain.CBestReconcile;
import draritor.avantrade.ut.model.domain.CBestWithdrawalConfirmation;

import java.util.List;

/**
 * Each query takes its arguments by position in an Object array. Both CBestDAO and these
 * declarations put the date first and the external reference second, so a swapped order binds each
 * value to the wrong parameter.
 */
public interface CBestMapper {

	/**
	 * Fetch list of CBestDepositConfirmation
	 * 
	 * @param params an array of 2 parameters which:
					- Settlement Date of type Date
					- Custodian External Reference of type String
	 * @return a list of CBestDepositConfirmation 
	 */
	public List<CBestDepositConfirmation> listDepositConfirmation(Object[] params);
	
	/**
	 * Fetch list of CBestWithdrawalConfirmation
	 * 
	 * @param params an array of 2 parameters which:
					- Settlement Date of type Date
					- Custodian External Reference of type String
	 * @return a list of CBestWithdrawalConfirmation 
	 */
	public List<CBestWithdrawalConfirmation> listWithdrawalConfirmation(Object[] params);
	
	/**
	 * 
	 * @param params an array of 2 parameters which:
					- Reconcile Date of type Date
					- Custodian External Reference of type String
	 * @return CBestReconcile
	 */
	public CBestReconcile listReconcile(Object[] params);
}
