package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;

/**
 * Callback through which the opener of the add-beneficiary dialog receives the result.
 */
public interface FoundationAddBeneficiaryCallerInterface {
	/**
	 * On selecting one of {@link CustomerBeneficiary} after add Personal Beneficiary
	 * @param ind the index or -1 for adding new object
	 * @param object selected customer beneficiary
	 */
	void doAfterAddPersonalBeneficiary(int ind, CustomerBeneficiary object);
}
