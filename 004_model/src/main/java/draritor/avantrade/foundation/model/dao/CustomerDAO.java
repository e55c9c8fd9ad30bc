package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.Contact;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SuspensionStatus;
import draritor.avantrade.foundation.model.domain.SuspensionType;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class represents Customer Data Access Object. It acts as mediator between client and database. Since "CustomerDAO" extends "CommonDAO", client is not allowed to access database directly. It
 * provides abstract interface to some type of database or an other mechanism for persisting data and maps application calls to the persistence layer. "CustomerDAO" provide some specific data
 * operations without exposing details of the database. It add and update customer data and execute other create, read, update, delete operations.
 *
 * @see CommonDAO
 */
public class CustomerDAO extends CommonDAO {

  /**
   * Each method takes its mappers from getSession() and calls closeSession() in finally, so the
   * session is closed on both the success and failure path. Most methods rethrow any failure as
   * DataAccessException with the ERROR_DATABASE_ACCESS code. The suspension methods instead log
   * the failure and return a default value.
   */
  private static final Logger logger = LogManager.getLogger(ExportFileDao.class);

  /**
   * The method AddCustomer add an <strong>draritor.avantrade.foundation.model.domain.Customer</strong> object to current <strong>SqlSession</strong>.
   * 
   * @param customer
   * @return an int values
   * 
   * @throws DataAccessException
   */
  public int addCustomer(Customer customer) throws DataAccessException {
    int result = 0;
    try {
      CustomerMapper customerMapper = getSession().getMapper(CustomerMapper.class);
      AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
      ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);
      DocumentMapper documentMapper = getSession().getMapper(DocumentMapper.class);
      // The parent row is inserted first. Each child is then inserted together with a link row
      // carrying customer.getCustomerId(), so that id must already be set on the customer. result
      // is the summed affected-row count: one customer, two addresses (address plus link each) and
      // one beneficiary give 1 + 4 + 1 = 6.
      result = customerMapper.insertCustomer(customer);
      // A null child list is skipped and an empty one inserts nothing; both are accepted.
      if (customer.getCustomerAddresses() != null) {
        for (CustomerAddress customerAddress : customer.getCustomerAddresses()) {
          logger.info("address : " + customerAddress);
          result = result + addressMapper.insertAddress(customerAddress);
          result = result + customerMapper.insertCustomerAddress(new Object[] { customerAddress, customer.getCustomerId() });
          logger.debug("[addCustomer] customerAddress result: " + result);
        }
      }
      if (customer.getCustomerBeneficiaries() != null) {
        for (CustomerBeneficiary customerBeneficiary : customer.getCustomerBeneficiaries()) {
          result = result + customerMapper.insertCustomerBeneficiary(new Object[] { customerBeneficiary, customer.getCustomerId() });
          logger.debug("[addCustomer] customerBeneficiary result: " + result);
        }
      }
      if (customer.getCustomerContacts() != null) {
        for (Contact customerContact : customer.getCustomerContacts()) {
          result = result + contactMapper.insertContact(customerContact);
          result = result + customerMapper.insertCustomerContact(new Object[] { customerContact, customer.getCustomerId() });
          logger.debug("[addCustomer] customerContact result: " + result);
        }
      }
      if (customer.getCustomerDocuments() != null) {
        for (CustomerDocument customerDocument : customer.getCustomerDocuments()) {
          result = result + documentMapper.insertDocument(customerDocument);
          result = result + customerMapper.insertCustomerDocument(new Object[] { customerDocument, customer.getCustomerId() });

          if (customerDocument.getUploadedFile() != null) {
            ReferenceLookupDAO referenceLookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
            // The document type must resolve to a lookup entry. A null result fails at
            // getLookupCode, and the whole call is rethrown as DataAccessException.
            LookupDetail lookupDetail = referenceLookupDAO.getLookupById(customerDocument.getDocumentType());
            String documentType = "";

            int indexFormat = customerDocument.getFileName().lastIndexOf(".");

            documentType = lookupDetail.getLookupCode();

            // The stored name is the client code, a dash, the lookup code of the document type, a
            // dot, and the text after the last dot of the uploaded name. With client code "C001",
            // lookup code "DOC" and upload "scan.v2.pdf" this gives "C001-DOC.pdf". An upload
            // named "scan" has no dot, so lastIndexOf returns -1 and the whole name becomes the
            // extension: "C001-DOC.scan". A null client code is rendered as "null" by string
            // concatenation.
            String fileName = customer.getClientCode() + '-' + documentType + '.' + customerDocument.getFileName().substring(indexFormat + 1);

            // Files are keyed only by client code and type, so two uploads of the same type for
            // one customer target the same path. FileOutputStream truncates an existing file, so
            // the last upload in the list is the one that remains.
            File file = uploadFile(fileName);

            // The file is written while the row inserts are still in progress. If a later step
            // throws, files already written stay on disk.
            try (FileOutputStream fosFor = new FileOutputStream(file)) {
              fosFor.write(customerDocument.getUploadedFile());
            }
          }

          logger.debug("[addCustomer] customerDocument result: " + result);
        }
      }
      if (customer.getCustomerIds() != null) {
        for (CustomerId customerId : customer.getCustomerIds()) {
          result = result + customerMapper.insertCustomerId(new Object[] { customerId, customer.getCustomerId() });

          if (customerId.getUploadedFile() != null) {
            ReferenceLookupDAO referenceLookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
            LookupDetail lookupDetail = referenceLookupDAO.getLookupById(customerId.getIdType());
            String documentType = "";

            int indexFormat = customerId.getFileName().lastIndexOf(".");

            // ID types with lookup codes NID, PAS and KTS are stored under the tokens KTP, PASS
            // and KITAS, compared case-insensitively; any other code is used as it stands.
            // updateCustomer repeats this mapping both to delete old files and to write new ones,
            // so all copies must stay identical or old files will not be found.
            if (lookupDetail.getLookupCode().equalsIgnoreCase("NID")) {
              documentType = "KTP";
            } else if (lookupDetail.getLookupCode().equalsIgnoreCase("PAS")) {
              documentType = "PASS";
            } else if (lookupDetail.getLookupCode().equalsIgnoreCase("KTS")) {
              documentType = "KITAS";
            } else {
              documentType = lookupDetail.getLookupCode();
            }

            String fileName = customer.getClientCode() + '-' + documentType + '.' + customerId.getFileName().substring(indexFormat + 1);

            File file = uploadFile(fileName);

            try (FileOutputStream fosFor = new FileOutputStream(file)) {
              fosFor.write(customerId.getUploadedFile());
            }
          }

          logger.debug("[addCustomer] customerIds result: " + result);
        }
      }
      if (customer.getCustomerInterests() != null) {
        for (CustomerInterest customerInterest : customer.getCustomerInterests()) {
          result = result + customerMapper.insertCustomerInterest(new Object[] { customerInterest, customer.getCustomerId() });
          logger.debug("[addCustomer] customerInterest result: " + result);
        }
      }
      // The history row is written once per call, and only when the risk profile list is non-null,
      // even if that list is empty.
      if (customer.getCustomerRiskProfiles() != null) {
        for (CustomerRiskProfile customerRiskProfile : customer.getCustomerRiskProfiles()) {
          result = result + customerMapper.insertCustomerRiskProfile(new Object[] { customerRiskProfile, customer.getCustomerId() });
          logger.debug("[addCustomer] customerRiskProfile result: " + result);
        }
        result = result + customerMapper.insertCustomerRiskProfileHistory(setRiskProfileHistory(customer));
        logger.debug("[addCustomer] customerRiskProfileHistory result: " + result);
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Gets the Customer suspension status.
   * 
   * @param customerId the customerId.
   * 
   * @return suspensionType suspension type, null on error
   */
  public SuspensionType getCustomerSuspensionStatus(UUID customerId) {
    // Errors are logged and swallowed, so null means either no status or a failed query.
    SuspensionType suspensionStatus = null;

    try {
      CustomerMapper customerMapper = getSession().getMapper(CustomerMapper.class);
      suspensionStatus = customerMapper.getCustomerSuspensionStatus(customerId);
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
    } finally {
      closeSession();
    }

    return suspensionStatus;
  }

  /**
   * The method check if there are still pending suspension for this customer.
   * 
   * @param customerId
   * 
   * @return list of suspension status list.
   */
  public List<SuspensionStatus> checkCustomerSuspensionStatus(UUID customerId) {
    // Returns null on any error, so callers cannot tell a failure from an absent result.
    List<SuspensionStatus> data = null;

    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      data = mapper.checkSuspensionStatus(customerId);
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
    } finally {
      closeSession();
    }

    return data;
  }

  /**
   * Update IFUA flag for subscription suspension.
   * 
   * @param target
   * @param flag
   */
  public int updateSubscriptionSuspension(String target, int flag) {
    // The flag is passed before the target. The return value is the affected-row count, or 0 when
    // the update fails, since errors are only logged.
    int result = 0;

    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      result += mapper.updateSubscriptionSuspension(new Object[] { flag, target });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
    } finally {
      closeSession();
    }

    return result;
  }

  /**
   * Update IFUA flag for redemption suspension.
   * 
   * @param target
   * @param flag
   */
  public int updateRedemptionSuspension(String target, int flag) {
    // Same contract as updateSubscriptionSuspension: the flag goes first, and 0 is returned on
    // error.
    int result = 0;

    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      result += mapper.updateRedemptionSuspension(new Object[] { flag, target });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
    } finally {
      closeSession();
    }

    return result;
  }

  /**
   * The method delete pending suspension for customerId
   * 
   * @param customerId
   */
  public void deletePendingSuspensionData(UUID customerId, Date effectiveDate) {
    // Deletes pending suspension rows matched on customer id and effectiveDate, in that parameter
    // order. Failures are only logged, so the caller is not told when nothing was deleted.
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      mapper.deletePendingSuspensionData(new Object[] { customerId, effectiveDate });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
    } finally {
      closeSession();
    }
  }
  
  /**
   * Accepts only a bare file name of exactly one path element, such as "C001-DOC.pdf".
   * "../C001-DOC.pdf" has two elements and "sub/x.pdf" has a parent, so both raise IOException
   * before any file is opened. The name is appended to the configured directory with no separator
   * added, so the file lands inside that directory only when the configured value ends with one.
   */
  private static File uploadFile(String fileName) throws IOException {
    Path name = Paths.get(fileName);
    if (name.getNameCount() != 1 || !name.equals(name.getFileName())) {
      throw new IOException("Invalid upload file name: " + fileName);
    }
    return new File(ResourceHelper.getFoundationResource("enum.lapmn.directory") + fileName);
  }

  /**
   * Builds the history row from the customer's own fields. The score id comes from
   * getRiskProfileId and the issued date from getLastUpdatedDate; the risk profile list itself is
   * not read.
   */
  private CustomerRiskProfileHistory setRiskProfileHistory(Customer customer) {
    CustomerRiskProfileHistory customerRiskProfileHistory = new CustomerRiskProfileHistory();
    customerRiskProfileHistory.setCustomerId(customer.getCustomerId());
    customerRiskProfileHistory.setQuestionnaireId(customer.getQuestionnaireId());
    customerRiskProfileHistory.setScoreId(customer.getRiskProfileId());
    customerRiskProfileHistory.setIssuedDate(customer.getLastUpdatedDate());
    return customerRiskProfileHistory;
  }

  /**
   * The method updateCustomer updates an <strong>draritor.avantrade.foundation.model.domain.Customer</strong> object in current <strong>SqlSession</strong>.
   * 
   * @param customer
   * @return an int values
   * 
   * @throws DataAccessException
   */
  @SuppressWarnings("unlikely-arg-type")
  public int updateCustomer(Customer customer) throws DataAccessException {
    // Replaces most children of an existing customer. Contacts, documents, IDs, beneficiaries,
    // risk profiles and interests are deleted and reinserted, while addresses are only updated in
    // place. The contact, address, document, ID and interest lists are iterated directly, so they
    // must be non-null; a null one raises NullPointerException, which is rethrown as
    // DataAccessException.
    int result = 0;
    logger.debug("customer - id : " + customer.getCustomerId());
    try {
      CustomerMapper customerMapper = getSession().getMapper(CustomerMapper.class);
      AddressMapper addressMapper = getSession().getMapper(AddressMapper.class);
      ContactMapper contactMapper = getSession().getMapper(ContactMapper.class);
      DocumentMapper documentMapper = getSession().getMapper(DocumentMapper.class);
      result += customerMapper.updateCustomerAndGeneratedStatus(customer);

      // Contact links are removed first, then every contact in the list is inserted again with a
      // fresh link row. The list therefore has to hold the full set of contacts, not only the
      // changed ones.
      result += customerMapper.deleteCustomerContactSP(new Object[] { customer.getCustomerId() });
      for (Contact customerContact : customer.getCustomerContacts()) {

        logger.debug("update customerContact : " + customerContact.getContactId());
        result = result + contactMapper.insertContact(customerContact);
        result = result + customerMapper.insertCustomerContact(new Object[] { customerContact, customer.getCustomerId() });
      }
      logger.debug("updated customerContact");

      // Addresses are only passed to updateAddress; no address or link row is inserted or deleted
      // in this method.
      for (CustomerAddress customerAddress : customer.getCustomerAddresses()) {
        logger.debug("update customerAddress");
        result = result + addressMapper.updateAddress(customerAddress);
      }
      logger.debug("updated customerAddress");

      // The old document rows must be read before deleteCustomerDocumentSP below, because their
      // types are needed to name the files to remove.
      List<CustomerDocument> listOldDoc = new ArrayList<CustomerDocument>();
      listOldDoc = customerMapper.selectCustomerDocumentsByCustomerId(new Object[] { customer.getCustomerId() });

      ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

      // A null client code becomes an empty string here, so the path looked up is
      // "<directory>/-<type>".
      String clientCodeDoc = "";

      if (customer.getClientCode() != null) {
        clientCodeDoc = customer.getClientCode();
      }

      for (CustomerDocument custDoc : listOldDoc) {
        String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");
        LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custDoc.getDocumentType());
        String documentType = lookupDetail.getLookupCode();
        String fileName = clientCodeDoc + '-' + documentType;
        String filePath = directory + "/" + fileName;
        // The value from FileUtil is appended to the path exactly as returned, with no dot added.
        // Nothing is deleted when it is null.
        String fileExt = FileUtil.getUploadedFileExt(filePath);

        if (fileExt != null) {
          Path pathFix = Paths.get(filePath + fileExt);
          // Files.delete throws if the path is missing or cannot be removed. That IOException
          // aborts the rest of the update and is rethrown as DataAccessException.
          Files.delete(pathFix);
        }
      }

      // Old files are removed before the new uploads below are written. A new file that reuses an
      // old name is therefore kept.
      result = result + customerMapper.deleteCustomerDocumentSP(new Object[] { customer.getCustomerId() });
      for (CustomerDocument customerDocument : customer.getCustomerDocuments()) {
        result = result + documentMapper.insertDocument(customerDocument);
        result = result + customerMapper.insertCustomerDocument(new Object[] { customerDocument, customer.getCustomerId() });
        
        if (customerDocument.getUploadedFile() != null) {
          ReferenceLookupDAO referenceLookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
          LookupDetail lookupDetail = referenceLookupDAO.getLookupById(customerDocument.getDocumentType());
          String documentType = "";

          int indexFormat = customerDocument.getFileName().lastIndexOf(".");

          documentType = lookupDetail.getLookupCode();

          String fileName = customer.getClientCode() + '-' + documentType + '.' + customerDocument.getFileName().substring(indexFormat + 1);

          File file = uploadFile(fileName);

          try (FileOutputStream fosFor = new FileOutputStream(file)) {
            fosFor.write(customerDocument.getUploadedFile());
          }
        }

        logger.debug("[addCustomer] customerDocument result: " + result);
      }
      logger.debug("updated customerDocument");

      List<CustomerId> listOldId = new ArrayList<CustomerId>();
      // As with documents, old ID rows are read before deleteCustomerId so their types can name
      // the files to remove.
      listOldId = customerMapper.selectCustomerIdsByCustomerId(new Object[] { customer.getCustomerId() });

      String clientCodeId = "";

      if (customer.getClientCode() != null) {
        clientCodeId = customer.getClientCode();
      }

      // Each old ID file is located with the same NID/PAS/KTS token mapping used when it was
      // written.
      for (CustomerId custId : listOldId) {
        String directory = ResourceHelper.getFoundationResource("enum.lapmn.directory");
        String documentType = "";
        LookupDetail lookupDetail = referenceLookupEngine.getLookupById(custId.getIdType());

        if (lookupDetail.getLookupCode().equalsIgnoreCase("NID")) {
          documentType = "KTP";
        } else if (lookupDetail.getLookupCode().equalsIgnoreCase("PAS")) {
          documentType = "PASS";
        } else if (lookupDetail.getLookupCode().equalsIgnoreCase("KTS")) {
          documentType = "KITAS";
        } else {
          documentType = lookupDetail.getLookupCode();
        }

        String fileName = clientCodeId + '-' + documentType;
        String filePath = directory + "/" + fileName;

        String fileExt = FileUtil.getUploadedFileExt(filePath);

        if (fileExt != null) {
          Path pathFix = Paths.get(filePath + fileExt);
          Files.delete(pathFix);
        }
      }
      result += customerMapper.deleteCustomerId(new Object[] { customer.getCustomerId() });
      for (CustomerId customerId : customer.getCustomerIds()) {
        result = result + customerMapper.insertCustomerId(new Object[] { customerId, customer.getCustomerId() });

        if (customerId.getUploadedFile() != null) {
          ReferenceLookupDAO referenceLookupDAO = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
          LookupDetail lookupDetail = referenceLookupDAO.getLookupById(customerId.getIdType());
          String documentType = "";

          int indexFormat = customerId.getFileName().lastIndexOf(".");

          if (lookupDetail.getLookupCode().equalsIgnoreCase("NID")) {
            documentType = "KTP";
          } else if (lookupDetail.getLookupCode().equalsIgnoreCase("PAS")) {
            documentType = "PASS";
          } else if (lookupDetail.getLookupCode().equalsIgnoreCase("KTS")) {
            documentType = "KITAS";
          } else {
            documentType = lookupDetail.getLookupCode();
          }

          String fileName = customer.getClientCode() + '-' + documentType + '.' + customerId.getFileName().substring(indexFormat + 1);

          File file = uploadFile(fileName);

          try (FileOutputStream fosFor = new FileOutputStream(file)) {
            fosFor.write(customerId.getUploadedFile());
          }
        }

        logger.debug("[addCustomer] customerIds result: " + customerId.getIdentificationId());
      }

      // Beneficiaries and risk profiles are always deleted but only reinserted when their list is
      // non-null, so a null list clears them for this customer.
      result += customerMapper.deleteCustomerBeneficiary(new Object[] { customer.getCustomerId() });
      if (customer.getCustomerBeneficiaries() != null) {
        for (CustomerBeneficiary customerBeneficiary : customer.getCustomerBeneficiaries()) {
          result = result + customerMapper.insertCustomerBeneficiary(new Object[] { customerBeneficiary, customer.getCustomerId() });
          logger.debug("[addCustomer] customerBeneficiary result: " + result);
        }
      }

      result += customerMapper.deleteCustomerRiskProfile(new Object[] { customer.getCustomerId() });
      if (customer.getCustomerRiskProfiles() != null) {
        for (CustomerRiskProfile customerRiskProfile : customer.getCustomerRiskProfiles()) {
          result = result + customerMapper.insertCustomerRiskProfile(new Object[] { customerRiskProfile, customer.getCustomerId() });
          logger.debug("[addCustomer] customerRiskProfile result: " + result);
        }

        // A new history row is appended on every update that carries a risk profile list; earlier
        // history rows are not removed here.
        result = result + customerMapper.insertCustomerRiskProfileHistory(setRiskProfileHistory(customer));
        logger.debug("[addCustomer] customerRiskProfileHistory result: " + result);
      }

      result = result + customerMapper.deleteCustomerInterests(new Object[] { customer.getCustomerId() });
      for (CustomerInterest customerInterest : customer.getCustomerInterests()) {
        result = result + customerMapper.insertCustomerInterest(new Object[] { customerInterest, customer.getCustomerId() });
        logger.debug("[addCustomer] customerInterest result: " + result);
      }
      // The final step sets the selling agent on the customer's investment accounts through a
      // mapped statement id. Parameters go in the order customer id, then selling agent id.
      result += getSession().update("draritor.avantrade.foundation.model.domain.InvestmentAccount.updateInvestmentAccountSaOnly",
          new Object[] { customer.getCustomerId(), customer.getSellingAgentId() });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    logger.debug("[updateCustomer] customerId:" + customer.getCustomerId());
    return result;
  }

  /**
   * The method delete a Customer from database. <br/>
   * <strong>draritor.avantrade.foundation.model.domain.Customer</strong> is <strong>POJO</strong> that maps to and from database tuple. We take advantage of that when performing delete operation on table
   * "Customer".
   * 
   * @param customer which data will be deleted
   * @return an int values
   * 
   * @throws DataAccessException
   */
  public int deleteCustomer(Customer customer) throws DataAccessException {
    int result = 0;
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      result = mapper.deleteCustomer(customer);
      result = result + mapper.deleteCustomerAddress(customer);
      result = result + mapper.deleteCustomerContact(customer);
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    logger.debug("[deleteCustomer] customerId:" + customer.getCustomerId());
    return result;
  }

  /**
   * The method getCustomer return a Customer with its related data. <br/>
   * <strong>draritor.avantrade.foundation.model.domain.Customer</strong> is <strong>POJO</strong> that maps to and from database tuple. We take advantage of that when performing select operation on
   * table "Customer".
   * 
   * @param customerId
   * @return an object {@link draritor.avantrade.foundation.model.domain.Customer}
   * @throws DataAccessException
   *
   */
  public Customer getCustomer(UUID customerId) throws DataAccessException {
    Customer customer = null;
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      // Related lists are loaded only when the customer row exists; otherwise null is returned. A
      // null child list leaves the corresponding field on the customer unchanged.
      customer = mapper.selectCustomerOnly(new Object[] { customerId });
      if (customer != null) {
        List<CustomerAddress> customerAddresses = mapper.selectCustomerAddressesByCustomerId(new Object[] { customerId });
        if (customerAddresses != null) {
          customer.setCustomerAddresses(customerAddresses);

        }

        List<CustomerContact> customerContacts = mapper.selectCustomerContactsByCustomerId(new Object[] { customerId });
        if (customerContacts != null) {
          customer.setCustomerContacts(customerContacts);
        }

        List<CustomerBeneficiary> customerBeneficiaries = mapper.selectCustomerBeneficiariesByCustomerId(new Object[] { customerId });
        if (customerBeneficiaries != null) {
          customer.setCustomerBeneficiaries(customerBeneficiaries);
        }

        List<CustomerDocument> customerDocuments = mapper.selectCustomerDocumentsByCustomerId(new Object[] { customerId });
        if (customerDocuments != null) {
          customer.setCustomerDocuments(customerDocuments);
        }

        List<CustomerId> customerIds = mapper.selectCustomerIdsByCustomerId(new Object[] { customerId });
        if (customerIds != null) {
          customer.setCustomerIds(customerIds);
        }

        List<CustomerInterest> customerInterests = mapper.selectCustomerInterestsByCustomerId(new Object[] { customerId });
        if (customerInterests != null) {
          customer.setCustomerInterests(customerInterests);
        }

        List<CustomerRiskProfile> customerRiskProfiles = mapper.selectCustomerRiskProfilesByCustomerId(new Object[] { customerId });
        if (customerRiskProfiles != null) {
          customer.setCustomerRiskProfiles(customerRiskProfiles);
        }
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    logger.debug("[getCustomer] customerId:" + customerId);
    return customer;
  }

  /**
   * The method listCustomer return a List of Customer using pagination. <br/>
   * {@link draritor.avantrade.foundation.model.domain.Customer} is <strong>POJO</strong> that maps to and from database tuple. We take advantage of that when performing select operation on table
   * "Customer".
   * 
   * @param CIF The CIF of Customer.
   * @param customerName The name of Customer.
   * @param offset for pagination on step.
   * @param limit how much show for current page.
   * @return an list of object {@link draritor.avantrade.foundation.model.domain.Customer}
   * @throws DataAccessException
   *
   * @see DataAccessException
   * @see SqlSession
   */
  public List<Customer> listCustomer(String CIF, String customerName, short customerType, int offset, int limit) throws DataAccessException {
    List<Customer> customerList = null;
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      // MyBatis RowBounds skips offset rows and returns at most limit rows, so offset 20 with
      // limit 10 yields the 21st to 30th matches.
      customerList =
          mapper.selectCustomers(new Object[] { StringUtil.wrappedByWildCard(CIF), StringUtil.wrappedByWildCard(customerName), customerType }, new RowBounds(offset, limit));
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    logger.debug("[listCustomer] CIF:" + CIF + " customerName:" + customerName + " offset:" + offset + " limit:" + limit);
    return customerList;
  }

  /**
   * The method listCustomerByDate return a List of Customer. <br/>
   * {@link draritor.avantrade.foundation.model.domain.Customer} is <strong>POJO</strong> that maps to and from database tuple. We take advantage of that while performing select operation on table
   * "Customer".
   * 
   * @param begin The start version
   * @param end The end version
   * @return an list of object {@link draritor.avantrade.foundation.model.domain.Customer}
   * @throws DataAccessException
   *
   * @see DataAccessException
   * @see SqlSession
   */
  public List<Customer> listCustomerByDate(Date begin, Date end) throws DataAccessException {
    List<Customer> customerList = null;
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);

      // Dates are sent as "dd/MM/yyyy" text, which drops the time of day. A new SimpleDateFormat
      // is created per call because instances are not thread-safe. A null begin or end throws
      // inside the try and is rethrown as DataAccessException.
      SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
      customerList = mapper.selectCustomersByDate(new Object[] { ariaDateFormat.format(begin), ariaDateFormat.format(end) });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return customerList;
  }

  /**
   * The method countCustomer return the number of Customer. <br/>
   * {@link draritor.avantrade.foundation.model.domain.Customer} is <strong>POJO</strong> that maps to and from database tuple. We take advantage of that when performing select operation on table
   * "Customer".
   * 
   * @param CIF The CIF of Customer.
   * @param customerName The name of Customer.
   * @return the number of matching customers
   * @throws DataAccessException
   *
   * @see DataAccessException
   * @see SqlSession
   */
  public long countCustomer(String CIF, String customerName, short customerType) throws DataAccessException {
    Long result = null;
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      result = mapper.countCustomer(new Object[] { StringUtil.wrappedByWildCard(CIF), StringUtil.wrappedByWildCard(customerName), customerType });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    logger.debug("[countCustomer] CIF:" + CIF + " customerName:" + customerName + " result:" + result);
    // If the mapper returns null, unboxing to long throws NullPointerException here. That happens
    // after the try block, so it is not wrapped in DataAccessException.
    return result;
  }

  /**
   * The method getCustomerVersionDate.
   * <p/>
   * Return Date of the customer. <br/>
   * {@link draritor.avantrade.foundation.model.domain.Customer} is <strong>POJO</strong> that maps to and from database tuple. We take advantage of that while performing select operation on table
   * "Customer".
   * 
   * @param customerId The ID of Customer.
   * @return Date of date format
   * @throws DataAccessException
   */
  public Date getCustomerVersionDate(UUID customerId) throws DataAccessException {
    Date result = null;
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      result = mapper.getCustomerVersionDate(new Object[] { customerId });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    logger.debug("[getCustomerVersionDate] customerId:" + customerId + " result:" + result);
    return result;
  }

  /**
   * 
   * The method countCustomerRefIntegrity.
   * <p/>
   * Count the customer references in settlement account and investment account.
   * 
   * @param customerId
   * @return the first non-zero reference count, or 0
   * @throws DataAccessException
   */
  public long countCustomerRefIntegrity(UUID customerId) throws DataAccessException {
    // Returns the settlement account count when it is non-zero, otherwise the investment account
    // count, so 0 means neither table references the customer. Settlement 2 returns 2 without
    // querying investment accounts; settlement 0 with investment 3 returns 3.
    long result = 0;
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      result = mapper.countCustomerIntegrityInSettlementAccount(new Object[] { customerId });

      if (result > 0) {
        // Returning inside try still runs finally, so the session is closed. The debug log below
        // is reached only when both counts are zero.
        return result;
      }

      result = mapper.countCustomerIntegrityInInvestmentAccount(new Object[] { customerId });

      if (result > 0) {
        return result;
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    logger.debug("[countCustomerRefIntegrity] customerId:" + customerId + " result:" + result);
    return result;
  }

  /**
   * The method getScoreById.
   * <p/>
   * Return Score contained in table Score by score ID
   * 
   * @param scoreId
   * @return object Score
   * @throws DataAccessException
   */
  public Score getScoreById(UUID scoreId) throws DataAccessException {
    Score score = null;
    try {
      ScoreMapper mapper = getSession().getMapper(ScoreMapper.class);
      score = mapper.selectScoreById(new Object[] { scoreId });
      
    } catch (Exception e) {
      logger.error(e);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      closeSession();
    }

    return score;
  }

  /**
   * The method getAllScore.
   * <p/>
   * Return list of Score
   * 
   * @return The list of score.
   * @throws DataAccessException
   */
  public List<Score> getAllScore() throws DataAccessException {
    List<Score> score = null;
    try {
      ScoreMapper mapper = getSession().getMapper(ScoreMapper.class);

      score = mapper.selectAllScore();

    } catch (Exception e) {
      logger.error(e);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
    } finally {
      closeSession();
    }
    return score;
  }

  /**
   * The method countCustomerByCifBank.
   * <p/>
   * Return the number of customers matching the bank CIF.
   * 
   * @param cifBank The customer bank code
   * @return
   * @throws DataAccessException
   */
  public long countCustomerByCifBank(String cifBank) throws DataAccessException {
    logger.debug("countCustomerByCifBank : " + cifBank);
    Long result = null;
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      result = mapper.countCustomerByCifBank(new Object[] { StringUtil.wrappedByWildCard(cifBank) });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    // A null count from the mapper fails here when unboxed to long, outside the try block, so it
    // is not wrapped in DataAccessException.
    return result;
  }

  /**
   * The method getRiskProfile.
   * <p/>
   * This method return an Answer
   * 
   * @param customerprofileId The ID from customer's profile
   * @return answer value.
   * @throws DataAccessException
   */
  public Answer getRiskProfile(UUID customerprofileId) throws DataAccessException {
    Answer answer = null;
    try {
      AnswerMapper mapper = getSession().getMapper(AnswerMapper.class);
      
      answer = mapper.selectAnswerByID(new Object[] { customerprofileId });

    } catch (Exception e) {
      logger.error(e);
      
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
      
    } finally {
      closeSession();
    }

    return answer;
  }

  /**
   * The method countCustomerIntegrity.
   * 
   * <p/>
   * Count Customer RefIntegrity in Branch, Sales, Questionnaire, Score and the cities of the addresses
   * 
   * @param customer
   * @return
   * @throws DataAccessException
   */
  public long countCustomerIntegrity(Customer customer) throws DataAccessException {
    // Returns 0 as soon as a referenced record is missing, so 0 means a reference is invalid and
    // any non-zero value means every checked reference exists. Branch and sales are always
    // checked, questionnaire and score only for PERSONAL customers, and cities for each address
    // with a non-blank city. The value returned is the last count taken: branch 1, sales 1, a
    // corporate customer and no addresses returns 1.
    long result = 0;

    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      result = mapper.countCustomerRefIntegrityInBranch(new Object[] { customer.getBranchId() });
      if (result == 0) {
        return result;
      }

      result = mapper.countRefIntegrityInSales(new Object[] { customer.getSalesId() });
      if (result == 0) {
        return result;
      }

      // getCustomerType must be non-null, since it is unboxed with shortValue.
      if (customer.getCustomerType().shortValue() == CustomerType.PERSONAL.getCode()) {
        result = mapper.countRefIntegrityInQuestionnaire(new Object[] { customer.getQuestionnaireId() });
        if (result == 0) {
          return result;
        }

        result = mapper.countCustomerRefIntegrityInScores(new Object[] { customer.getRiskProfileId() });
        if (result == 0) {
          return result;
        }
      }

      List<CustomerAddress> addresses = customer.getCustomerAddresses();
      if (addresses != null) {
        for (CustomerAddress ca : addresses) {
          // A null, empty or whitespace-only city is skipped rather than treated as a missing
          // reference.
          if (ca.getCity() != null && ca.getCity().trim().length() > 0) {
            result = mapper.countCustomerRefIntegrityInCities(new Object[] { ca.getCity() });
            if (result == 0) {
              return result;
            }
          }
        }
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }

    return result;
  }

  /**
   * The method selectCustomerOnly
   * <p/>
   * This method return Customer without its related data.
   * 
   * @param customerId
   * @return Customer recieved from method
   * @throws DataAccessException
   */
  public Customer selectCustomerOnly(UUID customerId) throws DataAccessException {
    Customer result = null;
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      result = mapper.selectCustomerOnly(new Object[] { customerId });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * The method loadCustomerList
   * <p/>
   * This method return load all customer
   * 
   * @param invManagerId The identity of investment manager
   * @param begin The start version
   * @param end The end version
   * @param isCheckCustWithNoBal The value which has been checked holding with zero amount
   * @return list of customer rows recieved from method
   * @throws DataAccessException
   */
  public List<Map<String, Object>> loadCustomerList(short customerType, UUID invManagerId, Date begin, Date end, boolean isCheckCustWithNoBal) throws DataAccessException {
    List<Map<String, Object>> result = null;

    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
      // Parameters go in the order customer type, begin, end, the zero-balance flag, and then the
      // investment manager id.
      result = mapper.loadCustomerList(new Object[] { customerType, ariaDateFormat.format(begin), ariaDateFormat.format(end), isCheckCustWithNoBal, invManagerId });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }

    logger.debug("loadCustomerListPersonal End");
    return result;
  }

  /**
   * The method loadCustomerPersonalList
   * <p/>
   * This method return load all personal customer
   * 
   * @param begin The start version
   * @param end The end version
   * @param isCheckCustWithNoBal The value which has been checked holding with zero amount
   * @return list of customer rows recieved from method
   * @throws DataAccessException
   */
  public List<Map<String, Object>> loadCustomerPersonalList(Date begin, Date end, boolean isCheckCustWithNoBal) throws DataAccessException {
    List<Map<String, Object>> result = null;

    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
      result = mapper.loadCustomerPersonalList(new Object[] { ariaDateFormat.format(begin), ariaDateFormat.format(end), isCheckCustWithNoBal });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }

    logger.debug("loadCustomerPersonalList End");
    return result;
  }

  /**
   * The method loadCustomerCorporateList
   * <p/>
   * This method return load all corporate customer
   * 
   * @param begin The start version
   * @param end The end version
   * @param isCheckCustWithNoBal The value which has been checked holding with zero amount
   * @return list of customer rows recieved from method
   * @throws DataAccessException
   */
  public List<Map<String, Object>> loadCustomerCorporateList(Date begin, Date end, boolean isCheckCustWithNoBal) throws DataAccessException {
    List<Map<String, Object>> result = null;

    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      SimpleDateFormat ariaDateFormat = new SimpleDateFormat("dd/MM/yyyy");
      result = mapper.loadCustomerCorporateList(new Object[] { ariaDateFormat.format(begin), ariaDateFormat.format(end), isCheckCustWithNoBal });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }

    logger.debug("loadCustomeCorporaterList End");
    return result;
  }

  /**
   * The method validateTaxAccount
   * <p/>
   * This method validates the Tax Account.
   * 
   * @param CIF The bank Identity for customer
   * @return true if a tax account is found
   * @throws DataAccessException
   */
  public boolean validateTaxAccount(String CIF) throws DataAccessException {
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      String result = mapper.validateTaxAccount(new Object[] { CIF });

      // Both null and an empty string count as no tax account found.
      return (result != null && result.length() != 0);
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
  }

  /**
   * The method addCustomerBeneficiary adds a beneficiary of the customer to current <strong>SqlSession</strong>.
   * 
   * @param customerBeneficiary
   * @param customerId
   * @return an int values
   * 
   * @throws DataAccessException
   */
  public int addCustomerBeneficiary(CustomerBeneficiary customerBeneficiary, UUID customerId) throws DataAccessException {
    int result = 0;
    try {
      CustomerMapper customerMapper = getSession().getMapper(CustomerMapper.class);
      result = customerMapper.insertCustomerBeneficiary(new Object[] { customerBeneficiary, customerId });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * The method listCustomerBeneficiariesByCustomerId return the beneficiaries of a Customer.
   * 
   * @param customerId
   * @return an list of object {@link draritor.avantrade.foundation.model.domain.CustomerBeneficiary}
   * @throws DataAccessException
   *
   */
  public List<CustomerBeneficiary> listCustomerBeneficiariesByCustomerId(UUID customerId) throws DataAccessException {
    List<CustomerBeneficiary> customerBeneficiaries = null;

    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);

      customerBeneficiaries = mapper.selectCustomerBeneficiariesByCustomerId(new Object[] { customerId });

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return customerBeneficiaries;
  }

  /**
   * The method getCustomerByCIF return a Customer with its related data. <br/>
   * <strong>draritor.avantrade.foundation.model.domain.Customer</strong> is <strong>POJO</strong> that maps to and from database tuple. We take advantage of that when performing select operation on
   * table "Customer".
   * 
   * @param CIF
   * @return an object {@link draritor.avantrade.foundation.model.domain.Customer}
   * @throws DataAccessException
   *
   */
  public Customer getCustomerByCIF(Long CIF) throws DataAccessException {
    Customer customer = null;
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      // Children are looked up by the customer id of the loaded row, not by the CIF, so they load
      // only after the row is found.
      customer = mapper.selectCustomerOnlyByCIF(CIF);
      if (customer != null) {
        List<CustomerAddress> customerAddresses = mapper.selectCustomerAddressesByCustomerId(new Object[] { customer.getCustomerId() });
        if (customerAddresses != null) {
          customer.setCustomerAddresses(customerAddresses);

        }

        List<CustomerContact> customerContacts = mapper.selectCustomerContactsByCustomerId(new Object[] { customer.getCustomerId() });
        if (customerContacts != null) {
          customer.setCustomerContacts(customerContacts);
        }

        List<CustomerBeneficiary> customerBeneficiaries = mapper.selectCustomerBeneficiariesByCustomerId(new Object[] { customer.getCustomerId() });
        if (customerBeneficiaries != null) {
          customer.setCustomerBeneficiaries(customerBeneficiaries);
        }

        List<CustomerDocument> customerDocuments = mapper.selectCustomerDocumentsByCustomerId(new Object[] { customer.getCustomerId() });
        if (customerDocuments != null) {
          customer.setCustomerDocuments(customerDocuments);
        }

        List<CustomerId> customerIds = mapper.selectCustomerIdsByCustomerId(new Object[] { customer.getCustomerId() });
        if (customerIds != null) {
          customer.setCustomerIds(customerIds);
        }

        List<CustomerInterest> customerInterests = mapper.selectCustomerInterestsByCustomerId(new Object[] { customer.getCustomerId() });
        if (customerInterests != null) {
          customer.setCustomerInterests(customerInterests);
        }

        List<CustomerRiskProfile> customerRiskProfiles = mapper.selectCustomerRiskProfilesByCustomerId(new Object[] { customer.getCustomerId() });
        if (customerRiskProfiles != null) {
          customer.setCustomerRiskProfiles(customerRiskProfiles);
        }

      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    // The debug log sits outside the try, so it runs only after a successful load that found a
    // customer.
    if (customer != null) {
      logger.debug("[getCustomer] customerId:" + customer.getCustomerId());
    }
    return customer;
  }

  public List<Long> getListCif() throws DataAccessException {
    List<Long> listCIF = null;

    try {
      CustomerMapper customerMapper = getSession().getMapper(CustomerMapper.class);

      listCIF = customerMapper.getListCif();

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }

    return listCIF;
  }

  /**
   * 
   * The method isClientCodeExist.
   * 
   * <p/>
   * method to check if clientcode exist in customer table
   * 
   * @param clientCode The value of clientcode
   * @return boolean The value whether exist or not
   * @throws DataAccessException
   */
  public boolean isClientCodeExist(String clientCode) throws DataAccessException {
    boolean result = false;
    long count = 0;

    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
      count = mapper.countClientCode(new Object[] { clientCode });

      // Any count above zero means the client code is already taken.
      if (count > 0) {
        result = true;
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * 
   * The method getCustomerBySIDAndIfua return a Customer. <br/>
   * <strong>draritor.avantrade.foundation.model.domain.Customer</strong> is <strong>POJO</strong> that maps to and from database tuple. We take advantage of that when performing select operation on
   * table "Customer" <br/>
   * Note :<br/>
   * This method will only return CustomerOnly <br/>
   * (No Related Data like Contact,Address...,etc)
   * 
   * @param sid The customer's sid for current IFUA
   * @param ifua The customer's code for current CUSTOMER
   * @return the matching Customer, or null
   * @throws DataAccessException
   */
  public Customer getCustomerBySIDAndIfua(String sid, String ifua) throws DataAccessException {
    Customer customer = null;
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);

      // The sid is passed before the ifua. Only the customer row is returned, with no related
      // lists loaded.
      customer = mapper.selectCustomerOnlyBySIDAndIfuaNo(new Object[] { sid, ifua });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    if (customer != null) {
      logger.debug("[getCustomer] customerId:" + customer.getCustomerId());
    }

    return customer;
  }

  /**
   * 
   * The method getCustomerByIfua return a Customer. <br/>
   * <strong>draritor.avantrade.foundation.model.domain.Customer</strong> is <strong>POJO</strong> that maps to and from database tuple. We take advantage of that when performing select operation on
   * table "Customer" <br/>
   * Note :<br/>
   * This method will only return CustomerOnly <br/>
   * (No Related Data like Contact,Address...,etc)
   * 
   * @param ifua The customer's code for current CUSTOMER
   * @return the matching Customer, or null
   * @throws DataAccessException
   */
  public Customer getCustomerByIfua(String ifua) throws DataAccessException {
    Customer customer = null;
    try {
      CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);

      customer = mapper.selectCustomerOnlyByIfuaNo(new Object[] { ifua });
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    if (customer != null) {
      logger.debug("[getCustomer] customerId:" + customer.getCustomerId());
    }

    return customer;
  }
}
