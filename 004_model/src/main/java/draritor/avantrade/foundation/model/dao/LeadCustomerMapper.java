/*
 * Declares the MyBatis statements used by LeadCustomerDAO: MyBatis binds each method to the mapped
 * statement named by this interface and the method, and getMapper returns a proxy that runs it.
 * Insert, update and delete methods return affected-row counts, which the DAO adds into its
 * results. Most methods take an Object[] whose element order is a contract with the statement,
 * such as {lead id, address id, address type} for address links and {child object, lead id} for
 * beneficiaries, ids, interests and documents.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.LeadCustomer;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface LeadCustomerMapper {

    int deleteLeadCustomer(draritor.avantrade.foundation.model.domain.LeadCustomer leadCustomer);

    int insertLeadCustomer(draritor.avantrade.foundation.model.domain.LeadCustomer leadCustomer);

    int insertLeadCustomerSelective(draritor.avantrade.foundation.model.domain.LeadCustomer leadCustomer);

    /**
     * Returns null when the statement yields no row; MyBatis throws if it yields more than one.
     */
    draritor.avantrade.foundation.model.domain.LeadCustomer selectLeadCustomer(Object[] params);

    int updateLeadCustomerSelective(draritor.avantrade.foundation.model.domain.LeadCustomer leadCustomer);

    int updateLeadCustomer(draritor.avantrade.foundation.model.domain.LeadCustomer leadCustomer);

    int insertLeadCustomerAddress(Object[] params);

    int deleteLeadCustomerAddress(Object[] params);

    java.util.List<CustomerAddress> selectLeadCustomerAddressObjects(Object[] params);

    int insertLeadCustomerContact(Object[] params);

    int deleteLeadCustomerContact(Object[] params);

    java.util.List<CustomerContact> selectLeadCustomerContactObjects(Object[] params);

    /**
     * MyBatis applies the RowBounds to the rows this select returns, separately from the filter
     * values in params.
     */
    java.util.List<LeadCustomer> selectCustomers(Object[] params, RowBounds bounds);

    int countLeadCustomer(Object[] params);

    Date getLeadCustomerVersionDate(Object[] params);

    int insertLeadCustomerBeneficiary(Object[] params);

    int insertLeadCustomerId(Object[] params);

    int insertLeadCustomerInterest(Object[] params);
    
    java.util.List<CustomerBeneficiary> selectCustomerBeneficiariesByCustomerId(Object[] params);

    java.util.List<CustomerId> selectCustomerIdsByCustomerId(Object[] params);

    java.util.List<CustomerInterest> selectCustomerInterestsByCustomerId(Object[] params);    

    int deleteCustomerId(Object[] params);

    int deleteCustomerBeneficiary(Object[] params);

    int deleteCustomerInterests(Object[] params);

    java.util.List<CustomerBeneficiary> selectLeadCustomerBeneficiaries(Object[] params);

    int insertLeadCustomerRiskProfile(Object[] params);

    int insertLeadCustomerDocument(Object[] params);

    int deleteLeadCustomerDocument(Object[] params);

    int deleteLeadCustomerRiskProfile(Object[] params);

    java.util.List<CustomerDocument> selectLeadCustomerDocumentsByCustomerId(Object[] params);

}
