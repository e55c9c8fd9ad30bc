/*
 * Resolves customer mappings and the customers behind them. It stores a mapping unless one with
 * the same mapping id and type already exists, and it reads a mapping by customer id. It then uses
 * the mapped id to assemble either a full Customer from CustomerMapper or a LeadCustomer from
 * LeadCustomerMapper, one child list at a time. Every method obtains its mappers through
 * getSession and calls closeSession in finally, so each call ends with the session closed whether
 * it returns or throws. Failures are logged and rethrown as DataAccessException.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.CustomerMapping;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
import draritor.avantrade.foundation.model.domain.LeadCustomer;

import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomerMappingDAO extends CommonDAO {

	private static final Logger log = LogManager.getLogger(CustomerMappingDAO.class);

	/**
	 * If a mapping with the same mapping id and type exists, the stored row is returned, so a
	 * repeated call inserts nothing and hands back the database copy instead of the argument.
	 * Otherwise the mapping is inserted and the argument itself is returned. If the insert reports
	 * zero rows, null is returned, because result still holds the empty lookup.
	 */
	public CustomerMapping insertCustomerMapping(CustomerMapping customerMapping) throws DataAccessException {
		CustomerMapping result = null;
		try {
			CustomerMappingMapper mapper = getSession()
					.getMapper(CustomerMappingMapper.class);
			// check if mapping is exist
			result = mapper.selectCustomerMappingByParam(new Object[]{customerMapping.getMappingId(), customerMapping.getType()});
			if (result != null) {
				return result;
			}
			
			int count = 0;
			
			// insert mapping
			count = mapper.insertCustomerMapping(customerMapping);
			if (count <= 0) {
				return result;
			}
			result = customerMapping;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Any failure, including a null customerMapping argument, is wrapped with the
			// database-access code and keeps its cause.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}
	
	/**
	 * Looks up the mapping for customerId, then loads the lead customer and its children by the
	 * mapping id. If there is no mapping or no lead customer, the dereference throws and is
	 * reported as a DataAccessException with the manager code. Unlike the other methods here, the
	 * cause is logged but not attached.
	 */
	public LeadCustomer getLeadCustomerByMappingId(UUID customerId) throws DataAccessException {
		try {
			// Get customer id map
			CustomerMappingMapper customerMappingMapper = getSession().getMapper(CustomerMappingMapper.class);
			CustomerMapping customerMapping = customerMappingMapper.selectCustomerMapping(new Object[]{customerId});
			
			// get lead customer
			LeadCustomerMapper mapper = getSession().getMapper(LeadCustomerMapper.class);
			LeadCustomer result = mapper.selectLeadCustomer(new Object[] {customerMapping.getMappingId()});			
			// Addresses and contacts are set even when their select returns null. The three lists
			// below are set only when non-null, so otherwise the LeadCustomer keeps whatever it
			// already holds.
			result.setCustomerAddresses(mapper.selectLeadCustomerAddressObjects(new Object[] {customerMapping.getMappingId()}));
			result.setCustomerContacts(mapper.selectLeadCustomerContactObjects(new Object[] {customerMapping.getMappingId()}));
			
			List<CustomerBeneficiary> customerBeneficiaries = mapper.selectCustomerBeneficiariesByCustomerId(new Object[] {customerMapping.getMappingId()});
			if (customerBeneficiaries != null) {
				result.setCustomerBeneficiaries(customerBeneficiaries);
			}

			List<CustomerId> customerIds = mapper.selectCustomerIdsByCustomerId(new Object[] {customerMapping.getMappingId()});
			if (customerIds != null) {
				result.setCustomerIds(customerIds);
			}

			List<CustomerInterest> customerInterests = mapper.selectCustomerInterestsByCustomerId(new Object[] {customerMapping.getMappingId()});
			if (customerInterests != null) {
				result.setCustomerInterests(customerInterests);
			}
			
			return result;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_MANAGER.getCode());
		} finally {
			closeSession();
		}
	}
	
	/**
	 * Resolves customerId to its mapping, then loads the customer row and, only if that row
	 * exists, each child list by the mapping id. A missing customer yields null and runs no child
	 * queries. A missing mapping makes getMappingId throw, which surfaces as a DataAccessException
	 * with the database-access code.
	 */
	public Customer getCustomerByMappingId(UUID customerId) throws DataAccessException {
		Customer customer = null;
		try {
			// Get customer id map
			CustomerMappingMapper customerMappingMapper = getSession()
							.getMapper(CustomerMappingMapper.class);
			CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
			CustomerMapping customerMapping = customerMappingMapper.selectCustomerMapping(new Object[]{customerId});
			
			// get customer
			customer = mapper.selectCustomerOnly(new Object[] {customerMapping.getMappingId()});
			
			// Each child list replaces the customer's list only when its select returns non-null.
			if (customer != null) {
				List<CustomerAddress> customerAddresses = mapper.selectCustomerAddressesByCustomerId(new Object[] {customerMapping.getMappingId()});
				if (customerAddresses != null) {
					customer.setCustomerAddresses(customerAddresses);
				}

				List<CustomerContact> customerContacts = mapper.selectCustomerContactsByCustomerId(new Object[] {customerMapping.getMappingId()});
				if (customerContacts != null) {
					customer.setCustomerContacts(customerContacts);
				}

				List<CustomerBeneficiary> customerBeneficiaries = mapper.selectCustomerBeneficiariesByCustomerId(new Object[] {customerMapping.getMappingId()});
				if (customerBeneficiaries != null) {
					customer.setCustomerBeneficiaries(customerBeneficiaries);
				}

				List<CustomerDocument> customerDocuments = mapper.selectCustomerDocumentsByCustomerId(new Object[] {customerMapping.getMappingId()});
				if (customerDocuments != null) {
					customer.setCustomerDocuments(customerDocuments);
				}

				List<CustomerId> customerIds = mapper.selectCustomerIdsByCustomerId(new Object[] {customerMapping.getMappingId()});
				if (customerIds != null) {
					customer.setCustomerIds(customerIds);
				}

				List<CustomerInterest> customerInterests = mapper.selectCustomerInterestsByCustomerId(new Object[] {customerMapping.getMappingId()});
				if (customerInterests != null) {
					customer.setCustomerInterests(customerInterests);
				}

				List<CustomerRiskProfile> customerRiskProfiles = mapper.selectCustomerRiskProfilesByCustomerId(new Object[] {customerMapping.getMappingId()});
				if (customerRiskProfiles != null) {
					customer.setCustomerRiskProfiles(customerRiskProfiles);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// This runs after finally and only on success, including when the returned customer is
		// null.
		log.debug("[getCustomer] customerId:" + customerId);
		
        return customer;
    }

	/**
	 * Returns the mapping for customerId, or null when no row matches, without loading any
	 * customer data.
	 */
	public CustomerMapping getCustomerMapping(UUID customerId) throws DataAccessException {
		CustomerMapping result = null;
		try {
			CustomerMappingMapper mapper = getSession().getMapper(CustomerMappingMapper.class);
			result = mapper.selectCustomerMapping(new Object[]{customerId});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
}
