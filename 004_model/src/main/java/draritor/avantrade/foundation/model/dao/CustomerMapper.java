/*
 * MyBatis mapper contract for customers and their child records: addresses, contacts,
 * beneficiaries, documents, IDs, interests and risk profiles. It also covers suspension flags,
 * integrity counts, list views returned as column maps, and lookups keyed by CIF or IFUA number.
 * Writes return affected-row counts. Most statements receive their values by position in an
 * Object[] array, so the order a caller builds must match the mapped statement. CustomerMappingDAO
 * assembles a full customer by calling selectCustomerOnly and then each ...ByCustomerId select
 * with the same one-element array.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.SuspensionStatus;
import draritor.avantrade.foundation.model.domain.SuspensionType;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

public interface CustomerMapper {
	
	public int insertCustomer(Customer aCustomer);
	
	public SuspensionType getCustomerSuspensionStatus(@Param("customerId") UUID customerId);
	
	public List<SuspensionStatus> checkSuspensionStatus(@Param("customerId") UUID customerId);

	public int updateSubscriptionSuspension(Object[] params);
	
	public int updateRedemptionSuspension(Object[] params);
	
	/**
	 * Declared void, so callers get no count of how many pending rows were removed.
	 */
	public void deletePendingSuspensionData(Object[] params);
	
	/**
	 * The child inserts take an array rather than the domain object, so each value must sit at the
	 * position the statement reads it from.
	 */
	public int insertCustomerAddress(Object[] params);
	
	public int insertCustomerBeneficiary(Object[] params);
	
	public int insertCustomerContact(Object[] params);
	
	public int insertCustomerDocument(Object[] params);

	public int insertCustomerId(Object[] params);

	public int insertCustomerInterest(Object[] params);

	public int insertCustomerRiskProfile(Object[] params);
	
	/**
	 * Unlike the other child inserts, the history row is passed as a whole object.
	 */
	public int insertCustomerRiskProfileHistory(CustomerRiskProfileHistory customerRiskProfileHistory);
	
	public int updateCustomer(Customer aCustomer);
	
	public int updateCustomerAndGeneratedStatus(Customer aCustomer);
	
	public int deleteCustomerId(Object[] params);

	public int deleteCustomerBeneficiary(Object[] params);

	public int deleteCustomerRiskProfile(Object[] params);

	public int deleteCustomerInterests(Object[] params);
	
	/**
	 * These three deletes take the whole Customer, whereas the id, beneficiary, risk profile and
	 * interest deletes above take positional arrays.
	 */
	public int deleteCustomer(Customer customer);

	public int deleteCustomerAddress(Customer customer);

	public int deleteCustomerContact(Customer customer);
	
    public Customer selectCustomerById(Object[] params);
    
    /**
     * RowBounds makes MyBatis skip offset rows and return at most limit rows.
     */
    public List<Customer> selectCustomers(Object[] params, RowBounds rowBounds);

    /**
     * There is no RowBounds here, so every matching row is returned in one list.
     */
    public List<Customer> selectCustomersByDate(Object[] params);
    
    public long countClientCode(Object[] params);
    
    public long countCustomer(Object[] param);
    
    public Date getCustomerVersionDate(Object[] params);
	
	public long countCustomerRefIntegrity(Object[] params);
	
	public long countCustomerByCifBank(Object[] params);
	
	public int deleteCustomerContactSP(Object[] params);
	
	public int deleteCustomerDocumentSP(Object[] params);

	// LoadCustomer	
	public Customer selectCustomerOnly(Object[] params);
	
	/**
	 * CustomerMappingDAO.getCustomerByMappingId calls each of these child selects with a
	 * one-element array holding the mapping id. It does so only after selectCustomerOnly has
	 * returned a customer. A null list leaves the customer's own list untouched.
	 */
	public List<CustomerAddress> selectCustomerAddressesByCustomerId(Object[] params);
	
	public List<CustomerContact> selectCustomerContactsByCustomerId(Object[] params);
	
	public List<CustomerBeneficiary> selectCustomerBeneficiariesByCustomerId(Object[] params);
	
	public List<CustomerDocument> selectCustomerDocumentsByCustomerId(Object[] params);

	public List<CustomerId> selectCustomerIdsByCustomerId(Object[] params);

	public List<CustomerInterest> selectCustomerInterestsByCustomerId(Object[] params);

	public List<CustomerRiskProfile> selectCustomerRiskProfilesByCustomerId(Object[] params);
	
	/**
	 * Each integrity method below returns a count for the related area named in the method, and
	 * each takes its own positional array.
	 */
	public long countCustomerIntegrityInSettlementAccount(Object[] params);
	
	public long countCustomerIntegrityInUTTrx(Object[] params);

	public long countCustomerIntegrityInBATrx(Object[] params);
	
	public long countCustomerIntegrityInFITrx(Object[] params);
	
	public long countCustomerIntegrityInFIIpoOrders(Object[] params);
	
	public long countCustomerIntegrityInInvestmentAccount(Object[] params);
	
	public long countCustomerRefIntegrityInBranch(Object[] params);
	
	public long countRefIntegrityInSales(Object[] params);
	
	public long countRefIntegrityInQuestionnaire(Object[] params);
	
	public long countCustomerRefIntegrityInCities(Object[] params);
	
	public long countCustomerRefIntegrityInScores(Object[] params);
	
	/**
	 * These list views come back as one Map per row, keyed by column label, instead of as domain
	 * objects.
	 */
	public List<Map<String, Object>>  loadCustomerList(Object[] params);

	public List<Map<String, Object>>  loadCustomerPersonalList(Object[] params);

	public List<Map<String, Object>>  loadCustomerCorporateList(Object[] params);

	/**
	 * Returns a String rather than a flag, so the result is whatever single value the statement
	 * selects, or null when no row matches.
	 */
	public String validateTaxAccount(Object[] params);

	public List<CustomerBeneficiary> selectCustomerBeneficiaries(Object[] params);
	
	public CustomerBeneficiary getCustomerBeneficiariesById(Object[] params);
	
	/**
	 * The MIS lookups each return one object, or null, for the CIF held in the array. MyBatis
	 * throws when a single-object select matches more than one row.
	 */
	public Customer getCustomerFromMisByCIF(Object[] params);
	
	public CustomerAddress getCustomerAddressFromMisByCIF(Object[] params);
	
	public CustomerAddress getCustomerPermAddressFromMisByCIF(Object[] params);
	
	public CustomerContact getCustomerContactFromMisByCIF(Object[] params);
	
	public CustomerId getCustomerIDFromMisByCIF(Object[] params);

	/**
	 * These three take no parameters and return CIF numbers as Long values.
	 */
	public List<Long> getListCif();
	
	public List<Long> getListCifNew();
	
	public List<Long> getListCifExistAndNew();
	
	/**
	 * Takes the CIF directly as a Long, not wrapped in an array.
	 */
	public Customer selectCustomerOnlyByCIF(Long cif);
	
	/**
	 * The MIS updates take the domain object itself and return the affected-row count as an
	 * Integer.
	 */
	public Integer updateCustomerByMIS(Customer customer);
	
	public Integer updateCustomerIdsByMIS(CustomerId customerId);
	
	public Integer updateCustomerAddressByMIS(CustomerAddress address);
	
	public Integer updateCustomerContactByMIS(CustomerContact contact);
	
	/**
	 * Takes no input and returns a single long value.
	 */
	public long selectClientCodeSequence();

	/**
	 * The IFUA lookups return one Customer or null. The SID-and-IFUA variant reads both values
	 * from its array.
	 */
	public Customer selectCustomerForIfua(Object[] params);
	
	public Customer selectCustomerOnlyBySIDAndIfuaNo(Object[] params);
	
	public Customer selectCustomerOnlyByIfuaNo(Object[] params);
	
}
