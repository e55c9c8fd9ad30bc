/*
 * Stores lead customers with their child collections through MyBatis mappers taken from the
 * session that the inherited getSession supplies, and reads them back. A write takes a whole
 * LeadCustomer graph: first the lead row, then addresses and contacts (each stored as its own row
 * plus a link row), then beneficiaries, ids, interests and documents keyed by the lead id. An
 * update replaces each of the six child sets wholesale by deleting what is stored and inserting
 * what the object holds. A delete clears addresses and contacts before the lead row. Each method
 * closes the session in finally, and each logs a failure before rethrowing it with a ReturnCode
 * value.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.Contact;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.LeadCustomer;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Within a method, every mapper is fetched from getSession before any statement runs, and the
 * method ends with one closeSession call in finally.
 */
public class LeadCustomerDAO extends CommonDAO {

    /**
     * Shared by all instances of this DAO; messages are logged under this class's name.
     */
    private final static Logger log = LogManager.getLogger(LeadCustomerDAO.class);

    /**
     * Returns the sum of affected-row counts from every statement, not a count of leads. For
     * example, a lead with two addresses and one contact, where each statement touches one row,
     * gives 1 + 2×2 + 1×2 = 7. Ids already set on addresses, contacts and documents are used as
     * given, because nothing here assigns new UUIDs, unlike updateLeadCustomer.
     */
    public int insertLeadCustomer(LeadCustomer leadCustomer) throws DraritorException {
        int result = 0;
        try {
            LeadCustomerMapper mapper = getSession().getMapper(LeadCustomerMapper.class);
            AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
            ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);
            DocumentMapper documentMapper = getSession().getMapper(DocumentMapper.class);
            // The lead row is written first, and every link row below carries getLeadCustId() as
            // read after this call.
            result = mapper.insertLeadCustomer(leadCustomer);
            if (leadCustomer.getCustomerAddresses() != null) {
                for (CustomerAddress add : leadCustomer.getCustomerAddresses()) {
                    // Each address gets its own row before its link row, and the link array holds
                    // lead id, address id and address type in that order; contacts follow the same
                    // pattern.
                    result += addressMapper.insertAddress(add);
                    result += mapper.insertLeadCustomerAddress(new Object[]{leadCustomer.getLeadCustId(), add.getAddressId(), add.getAddressType()});
                }
            }
            if (leadCustomer.getCustomerContacts() != null) {
                for (CustomerContact ctc : leadCustomer.getCustomerContacts()) {
                    result += contactMapper.insertContact(ctc);
                    result += mapper.insertLeadCustomerContact(new Object[]{leadCustomer.getLeadCustId(), ctc.getContactId(), ctc.getContactType()});
                }
            }
            if (leadCustomer.getCustomerBeneficiaries() != null) {
                for (CustomerBeneficiary customerBeneficiary : leadCustomer.getCustomerBeneficiaries()) {
                    // Beneficiaries, ids and interests have no separate entity insert. The child
                    // object and the lead id are passed in that order, which is the reverse of the
                    // address and contact arrays.
                    result += mapper.insertLeadCustomerBeneficiary(new Object[]{customerBeneficiary, leadCustomer.getLeadCustId()});
                }
            }
            if (leadCustomer.getCustomerIds() != null) {
                for (CustomerId customerId : leadCustomer.getCustomerIds()) {
                    result += mapper.insertLeadCustomerId(new Object[]{customerId, leadCustomer.getLeadCustId()});
                }
            }
            if (leadCustomer.getCustomerInterests() != null) {
                for (CustomerInterest customerInterest : leadCustomer.getCustomerInterests()) {
                    result += mapper.insertLeadCustomerInterest(new Object[]{customerInterest, leadCustomer.getLeadCustId()});
                }
            }
            if (leadCustomer.getCustomerDocuments() != null) {
                for (CustomerDocument customerDocument : leadCustomer.getCustomerDocuments()) {
                    // Documents combine both patterns: an entity row goes in through
                    // documentMapper, then a link row takes the document object first and the lead
                    // id second.
                    result += documentMapper.insertDocument(customerDocument);
                    result += mapper.insertLeadCustomerDocument(new Object[]{customerDocument, leadCustomer.getLeadCustId()});
                }
            }
        } catch (Exception e) {
            // The thrown DraritorException carries only the return code, so the cause is logged here
            // before it is dropped.
            log.error(e.getMessage(), e);
            // Any exception, including a NullPointerException from a null leadCustomer, reaches
            // the caller only as ERROR_MANAGER.
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode());
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Rewrites each child set of the stored lead from leadCust, updates the lead row last and
     * returns the summed row counts. A null or empty collection on leadCust still runs the delete
     * for that set, so it clears those children instead of leaving them in place. New address,
     * contact and document ids are written back into the caller's objects.
     */
    public int updateLeadCustomer(LeadCustomer leadCust) throws DraritorException {
        int result = 0;
        try {
            LeadCustomerMapper mapper = getSession().getMapper(LeadCustomerMapper.class);
            AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
            ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);
            DocumentMapper documentMapper = getSession().getMapper(DocumentMapper.class);

            // Existing addresses are read before their link rows are deleted. Each one is then
            // given delete status Yes and the lead's updated, approved and version audit values
            // before deleteAddress receives it.
            List<CustomerAddress> addressIdList = mapper.selectLeadCustomerAddressObjects(new Object[]{leadCust.getLeadCustId()});
            result += mapper.deleteLeadCustomerAddress(new Object[]{leadCust.getLeadCustId()});
            if (addressIdList != null) {
                for (CustomerAddress add : addressIdList) {
                    add.setDeleteStatus(BooleanStatus.Yes.getCode());
                    add.setLastUpdatedBy(leadCust.getLastUpdatedBy());
                    add.setLastUpdatedDate(leadCust.getLastUpdatedDate());
                    add.setLastApprovedBy(leadCust.getLastApprovedBy());
                    add.setLastApprovedDate(leadCust.getLastApprovedDate());
                    add.setLastVersionDate(leadCust.getLastVersionDate());
                    result += addressMapper.deleteAddress(add);
                }
            }
            if (leadCust.getCustomerAddresses() != null) {
                for (CustomerAddress add : leadCust.getCustomerAddresses()) {
                    // The caller's address object is changed in place, so after the call its
                    // getAddressId() returns the newly generated id.
                    add.setAddressId(UUID.randomUUID());
                    result += addressMapper.insertAddress(add);
                    result += mapper.insertLeadCustomerAddress(new Object[]{leadCust.getLeadCustId(), add.getAddressId(), add.getAddressType()});
                }
            }
            // Contacts go through the same sequence as addresses (read, unlink, mark, delete) and
            // are stamped with the same audit values.
            List<CustomerContact> contactIdList = mapper.selectLeadCustomerContactObjects(new Object[]{leadCust.getLeadCustId()});
            result += mapper.deleteLeadCustomerContact(new Object[]{leadCust.getLeadCustId()});
            if (contactIdList != null) {
                for (CustomerContact con : contactIdList) {
                    con.setDeleteStatus(BooleanStatus.Yes.getCode());
                    con.setLastUpdatedBy(leadCust.getLastUpdatedBy());
                    con.setLastUpdatedDate(leadCust.getLastUpdatedDate());
                    con.setLastApprovedBy(leadCust.getLastApprovedBy());
                    con.setLastApprovedDate(leadCust.getLastApprovedDate());
                    con.setLastVersionDate(leadCust.getLastVersionDate());
                    result += contactMapper.deleteContact(con);
                }
            }
            if (leadCust.getCustomerContacts() != null) {
                for (CustomerContact ctc : leadCust.getCustomerContacts()) {
                    // As with addresses, the id is overwritten on the caller's own contact object
                    // before the insert.
                    ctc.setContactId(UUID.randomUUID());
                    result += contactMapper.insertContact(ctc);
                    result += mapper.insertLeadCustomerContact(new Object[]{leadCust.getLeadCustId(), ctc.getContactId(), ctc.getContactType()});
                }
            }
            // Ids, beneficiaries and interests are simply deleted by lead id and inserted again;
            // they need no prior read and receive no audit fields.
            result += mapper.deleteCustomerId(new Object[]{leadCust.getLeadCustId()});
            if (leadCust.getCustomerIds() != null) {
                for (CustomerId customerId : leadCust.getCustomerIds()) {
                    result += mapper.insertLeadCustomerId(new Object[]{customerId, leadCust.getLeadCustId()});
                }
            }
            result += mapper.deleteCustomerBeneficiary(new Object[]{leadCust.getLeadCustId()});
            if (leadCust.getCustomerBeneficiaries() != null) {
                for (CustomerBeneficiary customerBeneficiary : leadCust.getCustomerBeneficiaries()) {
                    result += mapper.insertLeadCustomerBeneficiary(new Object[]{customerBeneficiary, leadCust.getLeadCustId()});
                }
            }
            result += mapper.deleteCustomerInterests(new Object[]{leadCust.getLeadCustId()});
            if (leadCust.getCustomerInterests() != null) {
                for (CustomerInterest customerInterest : leadCust.getCustomerInterests()) {
                    result += mapper.insertLeadCustomerInterest(new Object[]{customerInterest, leadCust.getLeadCustId()});
                }
            }
            // Only the document link rows are removed here. Each document in leadCust is then
            // inserted again through documentMapper under a fresh id, as addresses and contacts
            // are, since one read from the lead still carries the id of its stored row.
            result += mapper.deleteLeadCustomerDocument(new Object[]{leadCust.getLeadCustId()});
            if (leadCust.getCustomerDocuments() != null) {
                for (CustomerDocument customerDocument : leadCust.getCustomerDocuments()) {
                    customerDocument.setDocumentId(UUID.randomUUID());
                    result += documentMapper.insertDocument(customerDocument);
                    result += mapper.insertLeadCustomerDocument(new Object[]{customerDocument, leadCust.getLeadCustId()});
                }
            }
            // The lead row is updated only after all six child sets are rewritten, so an exception
            // in any child step means this update never runs.
            result += mapper.updateLeadCustomer(leadCust);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode());
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Unlinks and deletes the lead's addresses and contacts, then removes the lead row through
     * deleteLeadCustomer. The delete status and the audit values copied from leadCust as given are
     * stamped onto each address and contact before it is passed on.
     */
    public int deleteLeadCustomer(LeadCustomer leadCust) throws DraritorException {
        int result = 0;
        try {
            LeadCustomerMapper mapper = getSession().getMapper(LeadCustomerMapper.class);
            AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
            ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);

            List<CustomerAddress> addressIdList = mapper.selectLeadCustomerAddressObjects(new Object[]{leadCust.getLeadCustId()});
            result += mapper.deleteLeadCustomerAddress(new Object[]{leadCust.getLeadCustId()});
            if (addressIdList != null) {
                // The list holds CustomerAddress, but the loop variable is typed Address because
                // only Address setters are needed here; the contact loop below does the same with
                // Contact.
                for (Address add : addressIdList) {
                    add.setDeleteStatus(BooleanStatus.Yes.getCode());
                    add.setLastUpdatedBy(leadCust.getLastUpdatedBy());
                    add.setLastUpdatedDate(leadCust.getLastUpdatedDate());
                    add.setLastApprovedBy(leadCust.getLastApprovedBy());
                    add.setLastApprovedDate(leadCust.getLastApprovedDate());
                    add.setLastVersionDate(leadCust.getLastVersionDate());
                    result += addressMapper.deleteAddress(add);
                }
            }
            List<CustomerContact> contactIdList = mapper.selectLeadCustomerContactObjects(new Object[]{leadCust.getLeadCustId()});
            result += mapper.deleteLeadCustomerContact(new Object[]{leadCust.getLeadCustId()});
            if (contactIdList != null) {
                for (Contact con : contactIdList) {
                    con.setDeleteStatus(BooleanStatus.Yes.getCode());
                    con.setLastUpdatedBy(leadCust.getLastUpdatedBy());
                    con.setLastUpdatedDate(leadCust.getLastUpdatedDate());
                    con.setLastApprovedBy(leadCust.getLastApprovedBy());
                    con.setLastApprovedDate(leadCust.getLastApprovedDate());
                    con.setLastVersionDate(leadCust.getLastVersionDate());
                    result += contactMapper.deleteContact(con);
                }
            }
            
            // The lead row is removed last, after its address and contact rows and their links.
            result += mapper.deleteLeadCustomer(leadCust);            
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode());
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Returns null when no lead row matches, and in that case skips all child reads; otherwise six
     * further selects fill the collections. Addresses and contacts are set even when the mapper
     * gives null, whereas beneficiaries, documents, ids and interests keep the lead's own value in
     * that case. A failure is rethrown as DataAccessException with ERROR_MANAGER and without its
     * cause, unlike the list and count methods.
     */
    public LeadCustomer getLeadCustomer(UUID leadCustomerId) throws DataAccessException {
        LeadCustomer result;
        try {
            LeadCustomerMapper mapper = getSession().getMapper(LeadCustomerMapper.class);
            result = mapper.selectLeadCustomer(new Object[]{leadCustomerId});
            if (result != null) {
                result.setCustomerAddresses(mapper.selectLeadCustomerAddressObjects(new Object[]{leadCustomerId}));
                result.setCustomerContacts(mapper.selectLeadCustomerContactObjects(new Object[]{leadCustomerId}));
                List<CustomerBeneficiary> customerBeneficiaries = mapper.selectCustomerBeneficiariesByCustomerId(new Object[]{leadCustomerId});
                if (customerBeneficiaries != null) {
                    result.setCustomerBeneficiaries(customerBeneficiaries);
                }
                List<CustomerDocument> customerDocuments = mapper.selectLeadCustomerDocumentsByCustomerId(new Object[]{leadCustomerId});
                if (customerDocuments != null) {
                    result.setCustomerDocuments(customerDocuments);
                }
                List<CustomerId> customerIds = mapper.selectCustomerIdsByCustomerId(new Object[]{leadCustomerId});
                if (customerIds != null) {
                    result.setCustomerIds(customerIds);
                }
                List<CustomerInterest> customerInterests = mapper.selectCustomerInterestsByCustomerId(new Object[]{leadCustomerId});
                if (customerInterests != null) {
                    result.setCustomerInterests(customerInterests);
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_MANAGER.getCode());
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * RowBounds skips offset rows and returns at most limit rows, so offset 20 with limit 10
     * yields the 21st to 30th matches. The name goes through StringUtil.wrappedByWildCard first,
     * and countLeadCustomer builds the same two-element array from the same arguments.
     */
    public java.util.List<LeadCustomer> listCustomer(String customerName, short customerType, int offset, int limit) throws DataAccessException {
        java.util.List<LeadCustomer> customerList = null;

        try {
            LeadCustomerMapper mapper = getSession().getMapper(LeadCustomerMapper.class);
            customerList = mapper.selectCustomers(new Object[]{StringUtil.wrappedByWildCard(customerName), customerType}, new RowBounds(offset, limit));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            // Read failures here use ERROR_DATABASE_ACCESS and keep the original exception as the
            // cause.
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        // Reached only after a successful read, since the catch rethrows; customerType does not
        // appear in the message.
        log.debug("[listLeadCustomer] : customerName:" + customerName + " offset:" + offset + " limit:" + limit);
        return customerList;
    }

    /**
     * Takes the same name wrapping and the same parameter order as listCustomer, but returns the
     * statement's int result with no RowBounds.
     */
    public int countLeadCustomer(String customerName, short customerType) throws DataAccessException {
        int result = 0;

        try {
            LeadCustomerMapper mapper = getSession().getMapper(LeadCustomerMapper.class);
            result = mapper.countLeadCustomer(new Object[]{StringUtil.wrappedByWildCard(customerName), customerType});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        log.debug("[countLeadCustomer] : customerName:" + customerName + " result:" + result);
        return result;
    }

    /**
     * Whatever the mapper returns is passed through unchanged, including null.
     */
    public Date getCustomerVersionDate(UUID customerId) throws DataAccessException {
        Date result = null;
        try {
            LeadCustomerMapper mapper = getSession().getMapper(LeadCustomerMapper.class);
            result = mapper.getLeadCustomerVersionDate(new Object[]{customerId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        log.debug("[getCustomerVersionDate] customerId:" + customerId + " result:" + result);
        return result;
    }

    /**
     * Adds one beneficiary outside the full insert, using the same {beneficiary, lead id} array
     * order as insertLeadCustomer, and returns the row count of that single statement.
     */
    public int addLeadCustomerBeneficiary(CustomerBeneficiary customerBeneficiary, UUID customerId) throws DataAccessException {
        int result = 0;

        try {
            LeadCustomerMapper customerMapper = getSession().getMapper(LeadCustomerMapper.class);
            result = customerMapper.insertLeadCustomerBeneficiary(new Object[]{customerBeneficiary, customerId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Reads through ScoreMapper instead of LeadCustomerMapper but uses the same session handling.
     * The log call receives only the exception object, while the cause still travels inside the
     * DataAccessException.
     */
    public Score getScoreById(UUID scoreId) throws DataAccessException {
        Score score = null;
        try {
            ScoreMapper mapper = getSession().getMapper(ScoreMapper.class);
            score = mapper.selectScoreById(new Object[]{scoreId});
        } catch (Exception e) {
            log.error(e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return score;
    }
}
