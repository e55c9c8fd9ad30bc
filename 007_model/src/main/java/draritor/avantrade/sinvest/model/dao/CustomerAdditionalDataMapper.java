/*
 * Declares the MyBatis mapper for additional customer data, whose methods MyBatis binds by name to
 * mapped statements. CustomerAdditionalDataDAO obtains it from a session to insert, update,
 * delete, count and select customers and their related rows. Most methods take an Object[] of
 * positional values packed by the caller, so the order built there must match what each statement
 * reads. Writes return the affected-row int, and counts return a primitive long.
 */
package draritor.avantrade.sinvest.model.dao;

import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
import draritor.avantrade.sinvest.model.domain.CustomerAdditionalData;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;

public interface CustomerAdditionalDataMapper {

	// insert
	public int insertCustomer(CustomerAdditionalData customer);

	public int insertCustomerAddress(Object[] params);

	/**
	 * CustomerAdditionalDataDAO.addCustomerBeneficiary passes the beneficiary at index 0 and the
	 * customer UUID at index 1.
	 */
	public int insertCustomerBeneficiary(Object[] params);

	public int insertCustomerContact(Object[] params);

	public int insertCustomerDocument(Object[] params);

	public int insertCustomerId(Object[] params);

	public int insertCustomerInterest(Object[] params);

	public int insertCustomerRiskProfile(Object[] params);

	// update
	public int updateCustomer(CustomerAdditionalData customer);

	// delete
	public int deleteCustomerId(Object[] params);

	public int deleteCustomerBeneficiary(Object[] params);

	public int deleteCustomerRiskProfile(Object[] params);

	public int deleteCustomerInterests(Object[] params);

	/**
	 * CustomerAdditionalDataDAO.deleteCustomer calls this before deleteCustomerAddress and
	 * deleteCustomerContact; each of the three takes the whole record rather than a parameter
	 * array.
	 */
	public int deleteCustomer(CustomerAdditionalData customer);

	public int deleteCustomerAddress(CustomerAdditionalData customer);

	public int deleteCustomerContact(CustomerAdditionalData customer);

	// select
	public CustomerAdditionalData selectCustomerById(Object[] params);

	/**
	 * select customer list by CIF or customer name
	 * 
	 * @param params
	 * @param rowBounds
	 * @return List<CustomerAdditionalData> customerList
	 */
	public List<CustomerAdditionalData> selectCustomers(final Object[] params,
			final RowBounds rowBounds);

	/**
	 * Receives the wildcard-wrapped CIF, the wildcard-wrapped name and the short customer type,
	 * the same three values selectCustomers gets.
	 */
	public long countCustomer(final Object[] params);

	/**
	 * Receives a one-element array holding the customer UUID; the DAO passes the returned Date
	 * through unchanged.
	 */
	public Date getCustomerVersionDate(final Object[] params);

	/**
	 * count customer that referenced to another table
	 * 
	 * @param params
	 * @return count
	 */
	public long countCustomerRefIntegrity(final Object[] params);

	/**
	 * Receives a single-element array with the bank CIF already wrapped by
	 * StringUtil.wrappedByWildCard.
	 */
	public long countCustomerByCifBank(final Object[] params);
	
	public int deleteCustomerContactSP(final Object[] params);
	
	public int deleteCustomerDocumentSP(final Object[] params);
	
	/**
	 * Shared by the DAO's getCustomer and selectCustomerOnly, both of which pass the customer UUID
	 * alone.
	 */
	public CustomerAdditionalData selectCustomerOnly(final Object[] params);

	public List<CustomerAddress> selectCustomerAddressesByCustomerId(final Object[] params);
	public List<CustomerContact> selectCustomerContactsByCustomerId(final Object[] params);
	public List<CustomerBeneficiary> selectCustomerBeneficiariesByCustomerId(final Object[] params);
	public List<CustomerDocument> selectCustomerDocumentsByCustomerId(final Object[] params);
	public List<CustomerId> selectCustomerIdsByCustomerId(final Object[] params);
	public List<CustomerInterest> selectCustomerInterestsByCustomerId(final Object[] params);
	public List<CustomerRiskProfile> selectCustomerRiskProfilesByCustomerId(final Object[] params);
	
	// count customer that referenced to another table
	public long countCustomerIntegrityInSettlementAccount(final Object[] params);

	public long countCustomerIntegrityInUTTrx(final Object[] params);

	public long countCustomerIntegrityInBATrx(final Object[] params);

	public long countCustomerIntegrityInFITrx(final Object[] params);

	public long countCustomerIntegrityInFIIpoOrders(final Object[] params);

	/**
	 * Queried by the DAO only when the settlement-account count is zero.
	 */
	public long countCustomerIntegrityInInvestmentAccount(final Object[] params);

	public long countCustomerRefIntegrityInBranch(final Object[] params);

	public long countRefIntegrityInSales(final Object[] params);

	public long countRefIntegrityInQuestionnaire(final Object[] params);
	
	public long countCustomerRefIntegrityInCities(final Object[] params);
	
	public long countCustomerRefIntegrityInScores(final Object[] params);

	/**
	 * Expects customerType, formatted begin date, formatted end date, isCheckCustWithNoBal and
	 * invManagerId in that order; the personal and corporate variants below take only the middle
	 * three.
	 */
	public List<Map<String, Object>> loadCustomerList(final Object[] params);
	
	public List<Map<String, Object>> loadCustomerPersonalList(final Object[] params);
	
	public List<Map<String, Object>> loadCustomerCorporateList(final Object[] params);
	
	/**
	 * validate tax account
	 * 
	 * @param params
	 * @return the tax account, or null or empty when not valid
	 */
	public String validateTaxAccount(final Object[] params);

	public List<CustomerBeneficiary> selectCustomerBeneficiaries(Object[] params);
	
	public CustomerBeneficiary getCustomerBeneficiariesById(Object[] params);
	
	public int insertTableErrorCustomer(Object[] params);
	
	/**
	 * CustomerAdditionalDataDAO.isCIFExist reads a null result as the CIF not existing and any
	 * returned record as it existing.
	 */
	public CustomerAdditionalData selectCustomerCIFOnly(final Object[] params);

	
}
