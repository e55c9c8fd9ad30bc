/*
 * Persists bulk-uploaded personal customers in three stages: staging rows and file records are
 * written, each field of an uploaded row is checked against reference tables, and accepted rows
 * become a full customer record. That record covers addresses, contact, ID, interest, risk
 * profile, a settlement account and two investment accounts. Every data-access method opens a
 * session with getSession(), takes UploadCustomerPersonalMapper (plus AddressMapper and
 * ContactMapper for the customer build) and closes the session in a finally block, so no session
 * outlives a call. Reference lookups return text ids that parseUUIDWithoutHyphens turns into
 * UUIDs, and client codes come from database sequences rendered by intToClientCode as
 * six-character base-36 strings.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.AddressMapper;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.ContactMapper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Address;
import draritor.avantrade.foundation.model.domain.Contact;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentAccountMapping;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonal;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonalDetail;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data-access methods for the personal-customer upload, built on CommonDAO's session handling;
 * most methods log a failure and rethrow it as DataAccessException with
 * ReturnCode.ERROR_DATABASE_ACCESS, but the two staging insert methods log it and return a count
 * instead.
 */
public class UploadCustomerPersonalDAO extends CommonDAO {

  private static final Logger logger = LogManager.getLogger(UploadCustomerPersonalDAO.class);

  /**
   * Inserts every detail row of one upload and returns the sum of the mapper's insert counts. If
   * an exception occurs it is logged, not rethrown, and the count reached so far is returned, so a
   * caller sees a failure only as a total lower than the number of customers.
   */
  public int insertUploadCustomerPersonalDetail(UploadCustomerPersonal uploadCustomerPersonal)
      throws DataAccessException {

    int result = 0;

    try {
      // The mapper is taken once and reused for all rows because the session stays open until the
      // finally block.
      UploadCustomerPersonalMapper uploadCustomerPersonalDetailMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      for (UploadCustomerPersonalDetail customer : uploadCustomerPersonal.getCustomers()) {
        // Each staging row is stamped with the parent upload's fileUploadId before insert;
        // deleteStagingData later removes rows by that same id.
        customer.setFileUploadId(uploadCustomerPersonal.getFileUploadId());
        result += uploadCustomerPersonalDetailMapper.insertCustomerPersonalDetail(customer);
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Passes the caller's array straight to the mapper as positional parameters, so their order is
   * fixed by the mapper's statement. Errors are logged and 0 is returned instead of an exception
   * being thrown.
   */
  public int insertUploadCustomerPersonalFile(Object[] customerPersonalFileObject)
      throws DataAccessException {

    int result = 0;

    try {
      UploadCustomerPersonalMapper uploadCustomerPersonalDetailMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      result += uploadCustomerPersonalDetailMapper.insertCustomerPersonalFile(
          customerPersonalFileObject);
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Counts existing master-customer rows for a CIF; a result above zero means at least one row
   * matched.
   */
  public long checkDuplicateCIFCustomer(String cifBank) throws DataAccessException {

    long result = 0;

    try {
      UploadCustomerPersonalMapper customerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      // The CIF is parsed to an int, so "00123" and "123" query the same value. Non-numeric text
      // or a value beyond int range throws NumberFormatException, which is logged and wrapped as
      // DataAccessException like a database error.
      int data = Integer.parseInt(cifBank);
      result += customerPersonalMapper.checkDuplicateCIFMstCustomer(new Object[] {data});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Same int parsing and error handling as checkDuplicateCIFCustomer, but runs the
   * transaction-side duplicate query.
   */
  public long checkDuplicateCIFTrxCustomer(String cifBank) throws DataAccessException {

    long result = 0;

    try {
      UploadCustomerPersonalMapper customerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);

      int data = Integer.parseInt(cifBank);
      // The fixed codes "SUB" and "REJ" are passed as the second and third parameters; how they
      // filter rows is set by the mapper's statement.
      result += customerPersonalMapper.checkDuplicateCIFTrxCustomer(
          new Object[] {data, "SUB", "REJ"});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Forwards the parameter array unchanged. Unlike the two insert methods above, a failure here is
   * rethrown as DataAccessException.
   */
  public void updateUploadCustomerPersonalFileStatus(Object[] objects)
      throws DataAccessException {

    try {
      UploadCustomerPersonalMapper customerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      customerPersonalMapper.updateUploadCustomerPersonalFileStatus(objects);
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
  }

  /**
   * Validates one uploaded row against reference data in a fixed order: branch, relationship
   * officer, city, both risk-profile values, eight lookup categories, then country code. It
   * returns 0 at the first check that finds no match, and no later query runs; an unknown city,
   * for example, returns 0 after three queries. If every check matches, the value returned is the
   * count from the last (country code) check, not a total of all checks.
   */
  public long countCustomerIntegrity(
      UploadCustomerPersonalDetail customerUpload) throws DataAccessException {

    long result = 0;

    try {
      UploadCustomerPersonalMapper customerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);

      // The branch id is read as a double, truncated to a long and zero-padded to five digits, so
      // "123.0" becomes "00123" and "12.7" becomes "00012". insertToMstCustomer uses the same
      // formatting to resolve the branch and bank-branch UUIDs, so the two must change together.
      // Non-numeric text throws NumberFormatException, wrapped below.
      result = customerPersonalMapper.countCustomerRefIntegrityInBranch(new Object[] {
          String.format("%05d", (long) Double.parseDouble(customerUpload.getBranchId()))});
      if (result == 0) {
        return result;
      }

      result = customerPersonalMapper.countRefIntegrityInSales(
          new Object[] {customerUpload.getRelationshipOfficerCode()});
      if (result == 0) {
        return result;
      }

      result = customerPersonalMapper.countCustomerRefIntegrityInCities(
          new Object[] {customerUpload.getCity()});
      if (result == 0) {
        return result;
      }

      // The row's risk profile and its customer risk profile are each checked against the same
      // risk-profile query, and each must match on its own.
      result = customerPersonalMapper.countCustomerRefIntegrityInRiskProfile(
          new Object[] {customerUpload.getRiskProfile()});
      if (result == 0) {
        return result;
      }

      result = customerPersonalMapper.countCustomerRefIntegrityInRiskProfile(
          new Object[] {customerUpload.getCustomerRiskProfile()});
      if (result == 0) {
        return result;
      }

      // Each lookup check pairs the row value with a category name. insertToMstCustomer uses the
      // same category names when it fetches the UUIDs, so renaming one requires renaming both.
      result = customerPersonalMapper.countCustomerRefIntegrityInLookup(
          new Object[] {customerUpload.getSegment(), "CUSTOMER_SEGMENT"});
      if (result == 0) {
        return result;
      }

      result = customerPersonalMapper.countCustomerRefIntegrityInLookup(new Object[] {
          customerUpload.getSourceOfFunds(), "SOURCE_OF_FUNDS"});
      if (result == 0) {
        return result;
      }

      result = customerPersonalMapper.countCustomerRefIntegrityInLookup(new Object[] {
          customerUpload.getIncome(), "ANNUAL_INCOME_PERSONAL"});
      if (result == 0) {
        return result;
      }

      result = customerPersonalMapper.countCustomerRefIntegrityInLookup(
          new Object[] {customerUpload.getProfession(), "PROFESSION"});
      if (result == 0) {
        return result;
      }

      result = customerPersonalMapper.countCustomerRefIntegrityInLookup(new Object[] {
          customerUpload.getMaritalStatus(), "MARITAL_STATUS"});
      if (result == 0) {
        return result;
      }

      result = customerPersonalMapper.countCustomerRefIntegrityInLookup(new Object[] {
          customerUpload.getEducationBackground(),
          "EDUCATIONAL_BACKGROUND"});
      if (result == 0) {
        return result;
      }

      result = customerPersonalMapper.countCustomerRefIntegrityInLookup(
          new Object[] {customerUpload.getReligion(), "RELIGION"});
      if (result == 0) {
        return result;
      }

      result = customerPersonalMapper.countCustomerRefIntegrityInLookup(new Object[] {
          customerUpload.getInvestmentPurpose(), "INVESTMENT_PURPOSE"});
      if (result == 0) {
        return result;
      }

      // Country code is the last check, so a fully valid row returns its count.
      result = customerPersonalMapper.countCustomerRefIntegrityInCountryCode(
          new Object[] {customerUpload.getCountryCode()});
      if (result == 0) {
        return result;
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
   * Single-field lookup check, with the category supplied by the caller; a result of 0 means the
   * value is not in that category.
   */
  public long countCustomerPersonalIntegrityInLookup(
      String data, String header)
      throws DataAccessException {

    long result = 0;

    try {
      UploadCustomerPersonalMapper customerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      result = customerPersonalMapper.countCustomerRefIntegrityInLookup(new Object[] {data, header});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Like countCustomerPersonalIntegrityInLookup but runs the interest-specific lookup query. The
   * customer build resolves any interest other than "Others" under the "INTEREST" category.
   */
  public long countCustomerPersonalIntegrityInLookupInterest(
      String data, String header)
      throws DataAccessException {

    long result = 0;

    try {
      UploadCustomerPersonalMapper customerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      result = customerPersonalMapper.countCustomerRefIntegrityInLookupInterest(
          new Object[] {data, header});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Single-field form of the country-code check that closes countCustomerIntegrity.
   */
  public long countCustomerPersonalIntegrityInCountryCode(String data)
      throws DataAccessException {

    long result = 0;

    try {
      UploadCustomerPersonalMapper customerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      result = customerPersonalMapper.countCustomerRefIntegrityInCountryCode(
          new Object[] {data});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Single-field risk-profile check; countCustomerIntegrity runs this query twice per row, once
   * for each risk-profile field.
   */
  public long countCustomerPersonalIntegrityInRiskProfile(String data)
      throws DataAccessException {

    long result = 0;

    try {
      UploadCustomerPersonalMapper customerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      result = customerPersonalMapper.countCustomerRefIntegrityInRiskProfile(
          new Object[] {data});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Unlike countCustomerIntegrity, the value is passed as given, without the five-digit padding,
   * so any formatting is the caller's job.
   */
  public long countCustomerPersonalIntegrityInBranch(String data)
      throws DataAccessException {

    long result = 0;

    try {
      UploadCustomerPersonalMapper customerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      result = customerPersonalMapper.countCustomerRefIntegrityInBranch(
          new Object[] {data});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Single-field check of the relationship officer code against the sales query.
   */
  public long countCustomerPersonalIntegrityInSales(String data)
      throws DataAccessException {

    long result = 0;

    try {
      UploadCustomerPersonalMapper customerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      result = customerPersonalMapper.countRefIntegrityInSales(new Object[] {data});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Single-field city check, the same query countCustomerIntegrity runs third.
   */
  public long countCustomerPersonalIntegrityInCity(String data)
      throws DataAccessException {

    long result = 0;

    try {
      UploadCustomerPersonalMapper customerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      result = customerPersonalMapper.countCustomerRefIntegrityInCities(new Object[] {data});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Settlement-account check; countCustomerIntegrity does not run it, so it is called separately.
   */
  public long countCustomerPersonalIntegrityInSettlement(String data)
      throws DataAccessException {

    long result = 0;

    try {
      UploadCustomerPersonalMapper customerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      result = customerPersonalMapper.countCustomerPersonalIntegrityInSettlement(new Object[] {data});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Counts pending records for a value and a transaction type's code. A null type fails at
   * getCode(), and that failure surfaces as DataAccessException.
   */
  public long checkDuplicatePendingReserve(
      String data, TransactionType type)
      throws DataAccessException {

    long result = 0;

    try {
      UploadCustomerPersonalMapper commonMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      result = commonMapper.checkDuplicatePendingReserve(new Object[] {data, type.getCode()});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Removes the staging rows of one upload by the fileUploadId stamped on them in
   * insertUploadCustomerPersonalDetail.
   */
  public void deleteStagingData(UUID fileUploadId) throws DataAccessException {

    try {
      UploadCustomerPersonalMapper uploadCustomerPersonalDetailMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      uploadCustomerPersonalDetailMapper.deleteStagingData(new Object[] {fileUploadId});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
  }

  /**
   * Reads one set of risk-profile ids as a map. insertToMstCustomer reads its "questionnaireId",
   * "questionId" and "answerId" entries as hex strings, so the mapper's result keys must keep
   * these names. This call opens and closes its own session before the customer loop begins.
   */
  private Map<String, Object> getQuestionAnswerQuentionnaireIds() throws DataAccessException {

    Map<String, Object> riskProfileQuestionAnswerQuestionnaireIds = new HashMap<String, Object>();

    try {
      UploadCustomerPersonalMapper uploadCustomerPersonalMapper =
          getSession().getMapper(UploadCustomerPersonalMapper.class);
      riskProfileQuestionAnswerQuestionnaireIds =
          uploadCustomerPersonalMapper.getRiskProfileQuestionAnswerQuestionnaireId();
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return riskProfileQuestionAnswerQuestionnaireIds;
  }

  /**
   * Builds and inserts a full customer for every uploaded row. For each row it assigns a new
   * customer UUID, resolves the branch, sales, risk-profile, lookup and country references, and
   * takes a client code from a sequence. It then inserts the master row, three addresses, a
   * contact, an ID, an interest, a risk-profile history, a questionnaire answer, a settlement
   * account, and two investment accounts, each with a holder and a client-code mapping. Any
   * exception stops the loop and is rethrown as DataAccessException; earlier customers were
   * handled in sessions that had already been closed.
   */
  public int insertToMstCustomer(UploadCustomerPersonal uploadCustomerPersonal)
      throws DataAccessException {

    int result = 0;

    try {
      // Fetched once before the loop, so every customer gets the same questionnaire, question and
      // answer ids.
      Map<String, Object> riskProfileQuestionAnswerQuestionnaireIds = getQuestionAnswerQuentionnaireIds();
      for (UploadCustomerPersonalDetail data : uploadCustomerPersonal.getCustomers()) {
        // Mappers are fetched again on each pass because the session is closed at the end of each
        // customer. They must come from the session that is currently open.
        UploadCustomerPersonalMapper uploadCustomerPersonalMapper =
            getSession().getMapper(UploadCustomerPersonalMapper.class);

        AddressMapper addressMapper =
            getSession().getMapper(AddressMapper.class);

        ContactMapper contactMapper =
            getSession().getMapper(ContactMapper.class);

        // This UUID is the key that every child insert below carries for the customer.
        data.setCustomerId(UUID.randomUUID());
        data.setCustomerType(CustomerType.PERSONAL.getCode());
        data.setDeleteStatus(BooleanStatus.No.getCode());
        // Uses the same five-digit branch formatting as countCustomerIntegrity. Each returned text
        // id goes through parseUUIDWithoutHyphens, which yields null when the lookup returns null.
        String branchIdStr = uploadCustomerPersonalMapper.getBranchUUID(new Object[] {
            String.format("%05d", (long) Double.parseDouble(data.getBranchId()))});
        data.setBranchUUID(parseUUIDWithoutHyphens(branchIdStr));

        data.setSalesUUID(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getSalesUUID(new Object[] {
            data.getRelationshipOfficerCode()})));
        data.setCreatedBy(uploadCustomerPersonal.getCreatedBy());
        data.setCreatedDate(uploadCustomerPersonal.getCreatedDate());
        data.setLastApprovedBy(uploadCustomerPersonal.getLastApprovedBy());
        data.setLastApprovedDate(uploadCustomerPersonal.getLastApprovedDate());
        data.setLastVersionDate(uploadCustomerPersonal.getLastVersionDate());

        // The two risk-profile values are resolved by different queries, one for the risk profile
        // and one for the customer's own risk profile.
        data.setRiskProfileUUID(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getRiskProfileUUID(new Object[] {
            data.getRiskProfile()})));
        data.setRiskProfileUUIDCustomer(
            parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getRiskProfileUUIDCustomer(new Object[] {
                data.getCustomerRiskProfile()})));

        data.setLastUpdatedBy(uploadCustomerPersonal.getLastUpdatedBy());
        data.setLastUpdatedDate(uploadCustomerPersonal.getLastUpdatedDate());

        // Each lookup passes the row value with the same category name that countCustomerIntegrity
        // validated.
        data.setSegmentUUID(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getLookupUUIDSegment(new Object[] {
            data.getSegment(), "CUSTOMER_SEGMENT"})));
        data.setFundSourceUUID(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getLookupUUIDSourceOfFunds(new Object[] {
            data.getSourceOfFunds(), "SOURCE_OF_FUNDS"})));
        data.setIncomeUUID(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getLookupUUIDIncome(new Object[] {
            data.getIncome(), "ANNUAL_INCOME_PERSONAL"})));
        data.setProfessionUUID(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getLookupUUIDProfession(new Object[] {
            data.getProfession(), "PROFESSION"})));
        data.setMaritalStatusUUID(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getLookupUUIDMaritalStatus(new Object[] {
            data.getMaritalStatus(), "MARITAL_STATUS"})));
        data.setEducationBackgroundUUID(
            parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getLookupUUIDEducationalBackground(new Object[] {
                data.getEducationBackground(), "EDUCATIONAL_BACKGROUND"})));
        data.setReligionUUID(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getLookupUUIDReligion(new Object[] {
            data.getReligion(), "RELIGION"})));
        data.setInvestmentPurposeUUID(
            parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getLookupUUIDInvestmentPurpose(new Object[] {
                data.getInvestmentPurpose(), "INVESTMENT_PURPOSE"})));
        // Country alpha-3 code and short name are stored as text taken from the country code, not
        // as UUIDs.
        data.setAlpha3Code(uploadCustomerPersonalMapper.getAlpha3Code(new Object[] {
            data.getCountryCode()}));
        data.setShortName(uploadCustomerPersonalMapper.getShortName(new Object[] {
            data.getCountryCode()}));

        // update client code
        data.setClientCode(this.intToClientCode(
            uploadCustomerPersonalMapper.selectClientCodeSequence()));

        // The shared questionnaire id from the pre-loop map is passed with the customer to the
        // master insert.
        UUID questionnaireUUID = parseUUIDWithoutHyphens((String) riskProfileQuestionAnswerQuestionnaireIds.get("questionnaireId"));

        // The master row is written first; every later insert in this pass carries
        // data.getCustomerId().
        result = uploadCustomerPersonalMapper.insertMstCustomer(new Object[] {
            data, questionnaireUUID});

        // Every address copies the same row fields; only its new UUID and the sequence i differ.
        // Both the phone and mobile-phone fields are filled from the mobile number.
        for (int i = 0; i < 3; i++) {

          // Insert customer_address, one per address sequence 0..2

          Address address = new Address();
          address.setAddressId(UUID.randomUUID());
          address.setLine1(data.getAddress1());
          address.setLine2(data.getAddress2());
          address.setLine3(data.getAddress3());
          address.setLine4(data.getAddress4());
          address.setCountry(data.getCountryCode());
          address.setProvince(data.getProvince());
          address.setCity(data.getCity());
          address.setPhoneNo(data.getMobilePhoneNo());
          address.setPostalCode(data.getPostalCode());
          address.setMobilePhoneNo(data.getMobilePhoneNo());
          address.setEmailAddress(data.getEmailAddress());
          address.setCreatedBy(uploadCustomerPersonal.getCreatedBy());
          address.setCreatedDate(uploadCustomerPersonal.getCreatedDate());
          address.setLastUpdatedBy(uploadCustomerPersonal.getLastUpdatedBy());
          address.setLastUpdatedDate(uploadCustomerPersonal.getLastUpdatedDate());
          address.setLastApprovedBy(uploadCustomerPersonal.getLastApprovedBy());
          address.setLastApprovedDate(uploadCustomerPersonal.getLastApprovedDate());
          address.setLastVersionDate(uploadCustomerPersonal.getLastVersionDate());
          address.setDeleteStatus((short) 0);

          // The address row is inserted before its link row, because the link uses
          // address.getAddressId().
          result += addressMapper.insertAddress(address);

          result += uploadCustomerPersonalMapper.insertCustomerAddress(new Object[] {
              data.getCustomerId(), address.getAddressId(), i});
        }

        // Insert customer_contact
        Contact contact = new Contact();
        // One contact per customer, linked below with sequence 0.
        contact.setContactId(UUID.randomUUID());
        contact.setMobilePhoneNo(data.getMobilePhoneNo());
        contact.setResidentPhoneNo(data.getResidentPhoneNo());
        contact.setEmailAddress(data.getEmailAddress());
        contact.setCreatedBy(uploadCustomerPersonal.getCreatedBy());
        contact.setCreatedDate(uploadCustomerPersonal.getCreatedDate());
        contact.setLastUpdatedBy(uploadCustomerPersonal.getLastUpdatedBy());
        contact.setLastUpdatedDate(uploadCustomerPersonal.getLastUpdatedDate());
        contact.setLastApprovedBy(uploadCustomerPersonal.getLastApprovedBy());
        contact.setLastApprovedDate(uploadCustomerPersonal.getLastApprovedDate());
        contact.setLastVersionDate(uploadCustomerPersonal.getLastVersionDate());
        contact.setDeleteStatus((short) 0);
        contact.setFirstName(data.getFirstName());
        contact.setLastName(data.getLastName());
        // Citizenship is narrowed to a short.
        contact.setCitizenship((short) data.getCitizenship());
        // "PAS" fills the passport number and expiry date; any other ID type fills the ID-card
        // fields. A null ID type throws here, and the exception is wrapped as DataAccessException.
        if (data.getIdTypePersonal().equals("PAS")) {
          contact.setPassportNo(data.getIdNumber());
          contact.setPassportExpiredDate(data.getExpiredDate());
        } else {
          contact.setIdNo(data.getIdNumber());
          contact.setIdExpiredDate(data.getExpiredDate());
        }
        // The NPWP value becomes the tax id.
        contact.setTaxIdNo(data.getNpwp());

        result += contactMapper.insertContact(contact);

        result += uploadCustomerPersonalMapper.insertCustomerContact(new Object[] {
            contact.getContactId(), data.getCustomerId(), 0});

        // Insert customer_id
        CustomerId customerId = new CustomerId();
        customerId.setIdentificationId(UUID.randomUUID());
        // A single ID with sequence 0. Its type is resolved under "ID_TYPE" from the same code
        // that chose passport or ID-card fields above.
        customerId.setSeq(0L);
        customerId.setIdNumber(data.getIdNumber());
        customerId.setIdOwnerName(data.getIdOwnerName());
        customerId.setIssuedDate(data.getIssuedDate());
        customerId.setExpiredDate(data.getExpiredDate());
        customerId.setIdType(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getLookupUUIDIdType(new Object[] {
            data.getIdTypePersonal(), "ID_TYPE"})));

        result += uploadCustomerPersonalMapper.insertCustomerId(new Object[] {
            customerId, data.getCustomerId()});

        // Insert customer_interest
        CustomerInterest customerInterest = new CustomerInterest();
        customerInterest.setIntCustId(UUID.randomUUID());
        // The value "Others" is stored literally as the other value and leaves the interest type
        // unset. Any other value is resolved to a UUID under "INTEREST".
        if (data.getInterest().equals("Others")) {
          customerInterest.setOtherValue(data.getInterest());
        } else {
          customerInterest.setInterestType(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getLookupUUIDInterest(new Object[] {
              data.getInterest(), "INTEREST"})));
        }
        result += uploadCustomerPersonalMapper.insertCustomerInterest(new Object[] {
            customerInterest, data.getCustomerId()});

        // Insert customer risk profile history
        CustomerRiskProfileHistory customerRiskProfileHistory = new CustomerRiskProfileHistory();
        customerRiskProfileHistory.setCustomerId(data.getCustomerId());
        // The questionnaire and score ids here come from the row's own risk-profile values, unlike
        // the shared ids in the pre-loop map.
        customerRiskProfileHistory.setQuestionnaireId(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getQuestionnaireUUID(new Object[] {
            data.getCustomerRiskProfile()})));
        customerRiskProfileHistory.setScoreId(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getScoreUUID(new Object[] {
            data.getRiskProfile()})));
        // The issued date is the current time, not the upload's createdDate.
        customerRiskProfileHistory.setIssuedDate(new Date());
        result += uploadCustomerPersonalMapper.insertCustomerRiskProfileHistory(customerRiskProfileHistory);

        // Insert trx_customer_answer
        CustomerRiskProfile customerRiskProfile = new CustomerRiskProfile();
        customerRiskProfile.setCustomerAnswerId(UUID.randomUUID());
        // The question and answer ids are the shared ones read once before the loop.
        customerRiskProfile.setQuestionId(parseUUIDWithoutHyphens(
            (String) riskProfileQuestionAnswerQuestionnaireIds.get("questionId")));
        customerRiskProfile.setAnswerId(parseUUIDWithoutHyphens(
            (String) riskProfileQuestionAnswerQuestionnaireIds.get("answerId")));
        customerRiskProfile.setCustomerId(data.getCustomerId());
        // The status takes the Active code and the delete status takes the Inactive code.
        customerRiskProfile.setStatus(Status.Active.getCode());
        customerRiskProfile.setDeleteStatus(Status.Inactive.getCode());
        customerRiskProfile.setCreatedBy(uploadCustomerPersonal.getCreatedBy());
        customerRiskProfile.setCreatedDate(uploadCustomerPersonal.getCreatedDate());
        customerRiskProfile.setLastApprovedBy(uploadCustomerPersonal.getLastApprovedBy());
        customerRiskProfile.setLastApprovedDate(uploadCustomerPersonal.getLastApprovedDate());
        customerRiskProfile.setLastVersionDate(uploadCustomerPersonal.getLastVersionDate());
        customerRiskProfile.setLastUpdatedBy(uploadCustomerPersonal.getLastUpdatedBy());
        customerRiskProfile.setLastUpdatedDate(uploadCustomerPersonal.getLastUpdatedDate());

        result += uploadCustomerPersonalMapper.insertTrxCustomerAnswer(
            new Object[] {customerRiskProfile, data.getCustomerId()});

        // Insert settlement account
        SettlementAccount settlementAccount = new SettlementAccount();
        settlementAccount.setStlAccountId(UUID.randomUUID());
        settlementAccount.setStlAccountNo(data.getSettlementAccountNumberIDR());
        // The holder name joins first and last name with one space.
        settlementAccount.setHolderName(data.getFirstName() + " " + data.getLastName());
        settlementAccount.setCurrencyCode("IDR"); // If customer is created via bulk upload,
                                                  // currency is IDR
        settlementAccount.setHolderType((short) 0);
        settlementAccount.setAccountStatus((short) -1);
        settlementAccount.setCreatedBy(uploadCustomerPersonal.getCreatedBy());
        settlementAccount.setCreatedDate(uploadCustomerPersonal.getCreatedDate());
        settlementAccount.setLastApprovedBy(uploadCustomerPersonal.getLastApprovedBy());
        settlementAccount.setLastApprovedDate(uploadCustomerPersonal.getLastApprovedDate());
        settlementAccount.setLastUpdatedBy(uploadCustomerPersonal.getLastUpdatedBy());
        settlementAccount.setLastUpdatedDate(uploadCustomerPersonal.getLastUpdatedDate());
        settlementAccount.setLastVersionDate(uploadCustomerPersonal.getLastVersionDate());
        settlementAccount.setDeleteStatus(BooleanStatus.No.getCode());

        // If customer is created via bulk upload, will use default
        // settlement account type and bank name
        // account_type = SAV
        // bank_name = BDI
        settlementAccount.setAccountType(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getLookupUUIDAccountType(new Object[] {
            "SAV", "ACCOUNT_TYPE"})));
        settlementAccount.setBankName(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getBankUUID(new Object[] {
            "BDI"})));
        // The bank branch uses the same five-digit branch code as the customer's branch lookup.
        settlementAccount.setBankBranch(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getBankBranchUUID(new Object[] {
            String.format("%05d", (long) Double.parseDouble(data.getBranchId()))})));

        // The settlement account is inserted before the investment accounts because each holder
        // below points to its id.
        result += uploadCustomerPersonalMapper.addSettlementAccount(
            new Object[] {settlementAccount, data.getCustomerId()});

        // Insert investment accounts and holders
        // If customer is created via bulk upload, creates 2 investment account
        // numbers
        for (int i = 0; i < 2; i++) {
          // Runs for i = 0 and 1, giving each customer two investment accounts.
          InvestmentAccount investmentAccount = new InvestmentAccount();
          investmentAccount.setInvAccountId(UUID.randomUUID());

          // With CIF "12345", i = 0 gives "INV1234501" and i = 1 gives "INV1234502". The number is
          // also used as the account name.
          String investmentAccountNumberFormat = "INV%s%02d";
          String newInvestmentAccountNumber = generateNewInvestmentAccountNumber(
              investmentAccountNumberFormat, data.getCifBank(), i + 1);

          investmentAccount.setInvAccountNo(newInvestmentAccountNumber);
          investmentAccount.setInvAccountName(newInvestmentAccountNumber);
          investmentAccount.setHolderType(BooleanStatus.No.getCode());
          investmentAccount.setStatementAddress((short) 0);
          investmentAccount.setPledgeStatus((short) 0);
          investmentAccount.setCreatedBy(uploadCustomerPersonal.getCreatedBy());
          investmentAccount.setCreatedDate(uploadCustomerPersonal.getCreatedDate());
          investmentAccount.setLastApprovedBy(uploadCustomerPersonal.getLastApprovedBy());
          investmentAccount.setLastApprovedDate(uploadCustomerPersonal.getLastApprovedDate());
          investmentAccount.setLastVersionDate(uploadCustomerPersonal.getLastVersionDate());
          investmentAccount.setLastUpdatedBy(uploadCustomerPersonal.getLastUpdatedBy());
          investmentAccount.setLastUpdatedDate(uploadCustomerPersonal.getLastUpdatedDate());
          investmentAccount.setDeleteStatus(BooleanStatus.No.getCode());
          investmentAccount.setClientInvestmentAccount("-");

          int oneTimeSubsFlag;

          // The first account gets oneTimeSubsFlag 0 and the second gets -1. Both are passed with
          // the date from DateUtil.getDateOnly(new Date()).
          if (i == 0) {
            oneTimeSubsFlag = 0;
          } else {
            oneTimeSubsFlag = -1;
          }

          result += uploadCustomerPersonalMapper.addInvestmentAccount(new Object[] {
              investmentAccount,
              DateUtil.getDateOnly(new Date()), oneTimeSubsFlag});

          // Both holders point to the single settlement account created above, and each holder's
          // sequence follows i.
          InvestmentHolder investmentHolder = new InvestmentHolder();
          investmentHolder.setCustomerId(data.getCustomerId());
          investmentHolder.setStlAccountId(settlementAccount.getStlAccountId());
          investmentHolder.setPrimaryHolderFlag((short) -1);
          investmentHolder.setSeq((long) i);

          result += uploadCustomerPersonalMapper.addInvestmentHolder(
              new Object[] {investmentHolder, investmentAccount.getInvAccountId()});

          InvestmentAccountMapping investmentAccountMapping = new InvestmentAccountMapping();
          investmentAccountMapping.setMappingId(UUID.randomUUID());
          // The first mapping reuses the customer's client code from selectClientCodeSequence. The
          // second draws a new value from selectClientCodeSequence2, so each customer consumes one
          // value from each sequence.
          if (i == 0) {
            investmentAccountMapping.setClientCode(data.getClientCode());
          } else {
            // Generate client code with base 36 logic for the second account
            investmentAccountMapping.setClientCode(
                intToClientCode(uploadCustomerPersonalMapper.selectClientCodeSequence2()));
          }

          investmentAccountMapping.setInvAccountId(investmentAccount.getInvAccountId());
          investmentAccountMapping.setCreatedBy(uploadCustomerPersonal.getCreatedBy());
          investmentAccountMapping.setCreatedDate(uploadCustomerPersonal.getCreatedDate());
          investmentAccountMapping.setLastUpdatedBy(uploadCustomerPersonal.getLastUpdatedBy());
          investmentAccountMapping.setLastUpdatedDate(uploadCustomerPersonal.getLastUpdatedDate());

          result += uploadCustomerPersonalMapper.insertInvAccountMapping(investmentAccountMapping);
        }
        // Close the session after each customer
        closeSession();

      }
    } catch (Exception ex) {
      // The failure of any customer ends the whole loop at that point.
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }


  /**
   * Builds, for each uploaded row, a settlement account with the same bulk-upload defaults as
   * insertToMstCustomer, plus two investment accounts and their holders; the value returned is
   * result, which starts at 0.
   */
  public int insertCustomerPersonalInvAcc(UploadCustomerPersonal uploadCustomerPersonal) throws DataAccessException {
    // The session is opened before the try block, and the finally block below closes it.
    UploadCustomerPersonalMapper uploadCustomerPersonalMapper = getSession().getMapper(UploadCustomerPersonalMapper.class);
    int result = 0;
    try {
      for (UploadCustomerPersonalDetail data : uploadCustomerPersonal.getCustomers()) {
        SettlementAccount settlementAccount = new SettlementAccount();
        settlementAccount.setStlAccountId(UUID.randomUUID());
        settlementAccount.setStlAccountNo(data.getSettlementAccountNumberIDR());
        settlementAccount.setHolderName(data.getFirstName() + " " + data.getLastName());
        settlementAccount.setCurrencyCode("IDR");
        settlementAccount.setHolderType((short) 0);
        settlementAccount.setAccountStatus((short) -1);
        settlementAccount.setStlAccountNo(data.getSettlementAccountNumberIDR());
        settlementAccount.setCreatedBy(uploadCustomerPersonal.getCreatedBy());
        settlementAccount.setCreatedDate(uploadCustomerPersonal.getCreatedDate());
        settlementAccount.setLastApprovedBy(uploadCustomerPersonal.getLastApprovedBy());
        settlementAccount.setLastApprovedDate(uploadCustomerPersonal.getLastApprovedDate());
        settlementAccount.setLastUpdatedBy(uploadCustomerPersonal.getLastUpdatedBy());
        settlementAccount.setLastUpdatedDate(uploadCustomerPersonal.getLastUpdatedDate());
        settlementAccount.setLastVersionDate(uploadCustomerPersonal.getLastVersionDate());
        settlementAccount.setDeleteStatus(BooleanStatus.No.getCode());

        // These lookups run once per row. The bank branch uses the same five-digit branch
        // formatting as elsewhere.
        settlementAccount.setAccountType(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getLookupUUIDAccountType(new Object[] { "SAV", "ACCOUNT_TYPE" })));
        settlementAccount.setBankName(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getBankUUID(new Object[] { "BDI" })));
        settlementAccount.setBankBranch(parseUUIDWithoutHyphens(uploadCustomerPersonalMapper.getBankBranchUUID(new Object[] {
                String.format("%05d", (long) Double.parseDouble(data.getBranchId())) })));

        for (int i = 0; i < 2; i++) {
          InvestmentAccount investmentAccount = new InvestmentAccount();
          investmentAccount.setInvAccountId(UUID.randomUUID());

          String investmentAccountNumberFormat = "INV%s%02d";
          // Same numbering as in insertToMstCustomer: "INV", the CIF, then a two-digit 01 or 02.
          String newInvestmentAccountNumber = generateNewInvestmentAccountNumber(
                  investmentAccountNumberFormat, data.getCifBank(), i + 1);

          investmentAccount.setInvAccountNo(newInvestmentAccountNumber);
          investmentAccount.setInvAccountName(newInvestmentAccountNumber);
          investmentAccount.setHolderType(BooleanStatus.No.getCode());
          investmentAccount.setStatementAddress((short) 0);
          investmentAccount.setPledgeStatus((short) 0);
          investmentAccount.setCreatedBy(uploadCustomerPersonal.getCreatedBy());
          investmentAccount.setCreatedDate(uploadCustomerPersonal.getCreatedDate());
          investmentAccount.setLastApprovedBy(uploadCustomerPersonal.getLastApprovedBy());
          investmentAccount.setLastApprovedDate(uploadCustomerPersonal.getLastApprovedDate());
          investmentAccount.setLastVersionDate(uploadCustomerPersonal.getLastVersionDate());
          investmentAccount.setLastUpdatedBy(uploadCustomerPersonal.getLastUpdatedBy());
          investmentAccount.setLastUpdatedDate(uploadCustomerPersonal.getLastUpdatedDate());
          investmentAccount.setDeleteStatus(BooleanStatus.No.getCode());

          InvestmentHolder investmentHolder = new InvestmentHolder();
          investmentHolder.setCustomerId(data.getCustomerId());
          investmentHolder.setStlAccountId(settlementAccount.getStlAccountId());
          investmentHolder.setPrimaryHolderFlag((short) -1);
          investmentHolder.setSeq((long) i);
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
   * Returns null for null input and otherwise builds a UUID, accepting either plain 32-character
   * hex or the standard hyphenated form.
   */
  public static UUID parseUUIDWithoutHyphens(String uuidStr) {
    if (uuidStr == null)
      return null;

    // Insert hyphens if the 32-character string has none
    if (uuidStr.length() == 32 && !uuidStr.contains("-")) {
      // Splits into 8-4-4-4-12 groups, so "0123456789abcdef0123456789abcdef" becomes
      // "01234567-89ab-cdef-0123-456789abcdef".
      uuidStr = uuidStr.substring(0, 8) + "-" + uuidStr.substring(8, 12) + "-" + uuidStr.substring(12, 16) + "-"
              + uuidStr.substring(16, 20) + "-" + uuidStr.substring(20);
    }

    // Strings of any other length or already hyphenated go straight to UUID.fromString, which
    // throws IllegalArgumentException if they are malformed.
    return UUID.fromString(uuidStr);
  }

  /**
   * Fills the format with the CIF and count; "INV%s%02d" with "12345" and 2 yields "INV1234502".
   */
  private String generateNewInvestmentAccountNumber(String investmentAccountNumberStringFormat, String cifBank,
      int count) {

    String newInvestmentAccountNumber = "";
    newInvestmentAccountNumber = String.format(
        investmentAccountNumberStringFormat, cifBank, count);

    return newInvestmentAccountNumber;
  }

  /**
   * Renders a sequence value in base 36 using the digits 0-9 then A-Z, left-padded with '0' to at
   * least six characters. For 100: 100 % 36 = 28 gives 'S', and 100 / 36 = 2 gives '2', so the
   * result is "00002S".
   */
  public String intToClientCode(long seqInvAcc) {
    try {
      logger.debug("seqInvAcc : "+seqInvAcc);
      logger.info("seqInvAcc : "+seqInvAcc);
      // The long is narrowed to int, keeping only its low 32 bits.
      int d = (int) seqInvAcc;
      logger.debug("d : "+d);
      logger.info("d : "+d);
      String digits = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
      String result = "";

      // Menghitung karakter-karakter dalam basis 36
      while (d > 0) {
        // Digits are taken least significant first and prepended, so the most significant digit
        // ends up on the left.
        int digit = d % digits.length();
        result = digits.charAt(digit) + result;
        d /= digits.length();
      }

      // Pastikan hasil memiliki panjang 6 karakter dengan menambahkan '0' di
      // awal
      while (result.length() < 6) {
           // Zero or a negative d skips the loop above and yields "000000". Values of 36^6 or more
           // give more than six characters, and they are not cut.
           result = "0" + result;
         }

      return result;
    } catch (Exception e) {
      // Any failure is rethrown unchecked, so callers need no throws clause.
      throw new RuntimeException(e);
    }
  }

}
