/*
 * Stores and reads customer-mapping records by delegating each call to the CustomerMappingDAO
 * bean. The bean is fetched from the application context at the start of every method and kept in
 * an instance field. The lead-customer lookup differs from the others: it rewrites the customer id
 * of the object it returns. No method depends on another having been called first.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CustomerMappingDAO;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerMapping;
import draritor.avantrade.foundation.model.domain.LeadCustomer;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomerMappingEngine  extends CommonEngine{
	
	private static final Logger logger = LogManager
			.getLogger(CustomerMappingEngine.class);
	/**
	 * Assigned at the start of every method's try block rather than injected, so between calls it
	 * only holds the last bean that was fetched.
	 */
	private CustomerMappingDAO customerMappingDAO;

	private static final String MODULE_NAME = "Customer Mapping"; 
	
	
	public CustomerMapping insert(CustomerMapping customerMapping) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			 
			logger.info("insert customer Mapping : " + customerMapping);
			// Fetches the bean named "CustomerMappingDAO"; if the lookup itself fails, the generic
			// catch below wraps the failure.
			customerMappingDAO =(CustomerMappingDAO) ContextHelper.getApplicationContext().getBean("CustomerMappingDAO");
			return customerMappingDAO.insertCustomerMapping(customerMapping);
		} catch (DraritorException ex) {
			// DraritorException passes through unchanged; any other exception is logged and wrapped
			// with ERROR_MANAGER, so callers only ever see DraritorException.
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * The argument is passed to the DAO as a mapping id, and a LeadCustomer is returned typed as
	 * Customer.
	 */
	public Customer getLeadCustomerByMappingId (UUID customerId) throws DraritorException {
		LeadCustomer customer = null;
		try {
			customerMappingDAO =(CustomerMappingDAO) ContextHelper.getApplicationContext().getBean("CustomerMappingDAO");
			customer = customerMappingDAO.getLeadCustomerByMappingId(customerId);
		} catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		logger.debug("[getCustomerById] return customer id: " + customerId + " customer: " + customer);
		// Copies the lead customer id into customerId, so callers reading getCustomerId on the
		// result see the lead id. This runs after the try block, so an exception thrown here is
		// not wrapped.
		customer.setCustomerId(customer.getLeadCustId());
		return customer;
	}
	
	/**
	 * Unlike the lead variant, the customer comes back exactly as the DAO built it, with no id
	 * rewritten.
	 */
	public Customer getCustomerByMappingId (UUID customerId) throws DraritorException {
		Customer customer = null;
		try {
			customerMappingDAO =(CustomerMappingDAO) ContextHelper.getApplicationContext().getBean("CustomerMappingDAO");
			customer = customerMappingDAO.getCustomerByMappingId(customerId);
		} catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		logger.debug("[getCustomerById] return customer id: " + customerId + " customer: " + customer);
		return customer;
	}
	
	/**
	 * Returns the DAO's result unchanged, null included.
	 */
	public CustomerMapping getCustomerMapping (UUID customerId) throws DraritorException {
		CustomerMapping customerMapping  = null ;
		try {
			customerMappingDAO =(CustomerMappingDAO) ContextHelper.getApplicationContext().getBean("CustomerMappingDAO");
			customerMapping  = customerMappingDAO.getCustomerMapping(customerId);
			return customerMapping ;
		} catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

}
