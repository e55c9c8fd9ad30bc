/*
 * Callback a page implements to receive a newly added customer beneficiary together with an index.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;

public interface FoundationCustomerPersonalBeneficiaryInterface {
	void doAfterAddPersonalBeneficiary(Integer index,
			CustomerBeneficiary customerBeneficiary);
}
