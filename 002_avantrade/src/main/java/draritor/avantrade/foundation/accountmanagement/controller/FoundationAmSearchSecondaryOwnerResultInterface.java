package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.domain.Customer;

/**
 * Receives the customer picked in a secondary-owner search; it may throw DraritorException.
 */
public interface FoundationAmSearchSecondaryOwnerResultInterface {

	public void doAfterSearchSecondaryOwnerResult(Customer customer) throws DraritorException;
	
}
