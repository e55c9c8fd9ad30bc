/*
 * Runs the create, update and delete lifecycle of fixed-income products, validating each request
 * with row counts from a ProductDAO fetched from the application context, then handing it to a
 * workflow gateway. submitProduct runs type-specific checks in order and stops at the first
 * failing code. It then either writes the product directly when the gateway reports no workflow,
 * or records a pending-lock row through the lockPendingProduct* methods. authorizeProduct,
 * cancelProduct and resubmitProduct act on the stored serialized request later; on completion they
 * apply the write and release that lock through unlockPendingProduct. Every method re-fetches its
 * DAO bean into a shared field before use, so no call depends on an earlier one having set it.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.dao.ProductDAO;
import draritor.avantrade.fi.model.domain.FeeStructure;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.ProductBenchmarkRate;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.ProductTypeDAO;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extends CommonEngine, from which the audit stampers used below come (setCreatedBy,
 * setCreatedDate, setLastUpdatedBy, setLastUpdatedDate, setLastApprovedBy, setLastApprovedDate,
 * setLastVersionDate), since they are called here without being declared.
 */
public class ProductEngine extends CommonEngine {
  /**
   * Shared by all instance methods and overwritten from the application context at the start of
   * each one. Its value left by an earlier call is never read before that reassignment.
   */
  private ProductDAO productDAO;

  /**
   * Only getProductType assigns and reads this, looking it up under the bean name "ProductTypeDAO"
   * rather than DAO_ID.
   */
  private ProductTypeDAO productTypeDAO;

  /**
   * Bean name under which every ProductDAO lookup in this class resolves the DAO from the
   * application context.
   */
  private static final String DAO_ID = "FIProductDAO";
  
  private static final Logger log = LogManager.getLogger(ProductEngine.class);

  private static final String MODULE_NAME = "Product";
  
  /**
   * Concatenates to "Fixed Income Issuer, Custody, Branch, Interest Benchmark". It is passed as a
   * message argument when checkReferentialIntegrity finds no valid references.
   */
  private static final String DEPENDS_TO_LIST = "Fixed Income Issuer,"
      + " Custody," + " Branch," + " Interest Benchmark";

  /**
   * Named as the referencing entity in the DATA_STILL_REFERENCED message built by
   * checkAvailableIntegrity when a product cannot be deleted.
   */
  private static final String DEPENDS_ON_LIST = "Transaction";
  
  /**
   * Check is available product identifier or not. Use this method to check the
   * duplicate product id when user add a new product. Checking is based on
   * product code.
   * 
   * @param product
   *          {@link Product} of product
   * @return {@link ReturnCode#DATA_ALREADY_EXISTS} if data exist {@link ReturnCode#DATA_NOT_EXISTS} if data does not exist and
   *         {@link ReturnCode#ERROR_MANAGER} when error occured.
   * @throws DraritorException
   *           draritor exception
   */
  public ReturnCode checkDuplicateRecord(Product product) throws DraritorException {
    log.info("checkDuplicateRecord Engine===>");
    // The DAO is resolved before the try block, so a failure of this lookup propagates as is
    // instead of being wrapped as ERROR_MANAGER like failures inside the try.
    productDAO = (ProductDAO) ContextHelper.getApplicationContext()
        .getBean(DAO_ID);
    int result = 0;
    try {
      // Any positive count, for example 1, yields DATA_ALREADY_EXISTS. Only a count of 0 yields
      // DATA_NOT_EXISTS, which is the single code submitProduct and resubmitProduct accept to
      // continue. Both codes carry the module name and product code as message arguments.
      result = (int) productDAO.countProductByCode(product.getProductCode());
      if (result > 0) {
        return ReturnCode.mapReturnCodeMessage(
            ReturnCode.DATA_ALREADY_EXISTS, new Object[] {
                MODULE_NAME, product.getProductCode()});
      } else {
        return ReturnCode.mapReturnCodeMessage(
            ReturnCode.DATA_NOT_EXISTS, new Object[] {
                MODULE_NAME, product.getProductCode()});
      }
    } catch (DraritorException ex) {
      // A DraritorException is rethrown untouched so its own return code reaches the caller. Every
      // other exception is logged and wrapped with the ERROR_MANAGER code. Each method below
      // follows this same two-catch pattern.
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  /**
   * Check the product code is not reserved in pending approval
   * 
   * @param product
   *          {@link Product} of product
   * @return {@link ReturnCode#CODE_ALREADY_USED_IN_PENDING} if used in
   *         pending task {@link ReturnCode#CODE_AVAILABLE} if code available
   *         {@link ReturnCode#ERROR_MANAGER} when error occurred.
   * @throws DraritorException draritor exception
   */
  public ReturnCode checkDuplicatePendingRecord(Product product) throws DraritorException {
    productDAO = (ProductDAO) ContextHelper.getApplicationContext()
        .getBean(DAO_ID);
    ReturnCode returnCode = null;
    try {
      log.info("CHECK DUPLICATE PENDING RECORD ENGINE===>");
      // The create transaction type is passed alongside the code, the same type that
      // lockPendingProductInsert stores in its ReservedCode rows with the product code as
      // uniqueCode. A code reserved by a pending creation is therefore found here before a second
      // creation can reserve it.
      long result = productDAO.countDuplicatePendingRecord(
          product.getProductCode(),
              TransactionType.CREATE_FI_PRODUCT);
      // A positive count maps to CODE_ALREADY_USED_IN_PENDING. Zero maps to CODE_AVAILABLE, the
      // only value the create paths accept to go on.
      returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(
          ReturnCode.CODE_ALREADY_USED_IN_PENDING,
          new Object[] {MODULE_NAME, product.getProductCode()}) : ReturnCode.mapReturnCodeMessage(
              ReturnCode.CODE_AVAILABLE, new Object[] {MODULE_NAME,
                  product.getProductCode()});
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
    return returnCode;
  }

  /**
   * Get current data version from current session(the first time loaded detail
   * data session) and data version from database.
   * 
   * @param product
   *          {@link Product} of product
   * @return {@link ReturnCode#VALID_DATA_VERSION} if success and there is no
   *         other user update the product {@link ReturnCode#INVALID_DATA_VERSION}
   *         if there is another user update data
   *         {@link ReturnCode#ERROR_MANAGER} when error has occurred.
   * @throws DraritorException
   *           draritor exception
   */
  public ReturnCode checkDataVersion(Product product) throws DraritorException {
    ReturnCode code = null;
    try {
      log.info("CHECK DATA VERSION ENGINE===>");
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      Date dbVersionDate = product.getLastVersionDate(); // last version date when load product detail
      Date currentVersionDate = productDAO.getProductVersionDate(product.getProductId()); // last version date on db

      log.info("db : " + dbVersionDate);
      log.info("current : " + currentVersionDate);
      // A missing date on either side is treated as a version conflict rather than an error. A
      // product whose version date was never stamped therefore cannot pass an update or delete
      // check.
      if (dbVersionDate == null || currentVersionDate == null) {
        code = ReturnCode.mapReturnCodeMessage(
            ReturnCode.INVALID_DATA_VERSION, new Object[] {MODULE_NAME,
                product.getProductCode()});
      } else
      code = (dbVersionDate.compareTo(currentVersionDate) == 0) ? 
      ReturnCode.VALID_DATA_VERSION : ReturnCode.mapReturnCodeMessage(
          ReturnCode.INVALID_DATA_VERSION, new Object[] {MODULE_NAME,
              product.getProductCode()});
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
    // code is always assigned on every path that reaches here, since both branches set it and the
    // catches throw, so toString cannot see null.
    log.debug("return code : " + code.toString());
    return code;
  }

  /**
   * Check does product is available in pending approval or not
   * @param product {@link Product} of product
   * @return
   *      {@link ReturnCode#DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL} if record already exists
   *      {@link ReturnCode#DATA_NOT_EXISTS_IN_PENDING_APPROVAL} if record is not exists
   *      {@link ReturnCode#ERROR_MANAGER} if error has occurred
   * @throws DraritorException draritor exception
   */
  public ReturnCode checkPendingRecord(Product product) throws DraritorException {
    ReturnCode returnCode = null;
    try {
      log.info("CHECK PENDING RECORD ENGINE===>");
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      // The id is passed as a string, the same form the lock methods store as dataId and
      // unlockPendingProduct deletes by. Zero yields DATA_NOT_EXISTS_IN_PENDING_APPROVAL, which
      // update and delete require before they continue.
      long result = productDAO.countPendingRecord(product.getProductId().toString());
      returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(
          ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
          new Object[] {MODULE_NAME, product.getProductCode()}) : ReturnCode.mapReturnCodeMessage(
              ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
              new Object[] {MODULE_NAME, product.getProductCode()});
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
    log.debug("return code : " + returnCode.toString());
    return returnCode;
  }

  /**
   * Delete product
   * @param product
   *          {@link Product} new product
   * @return {@link ReturnCode#DATA_SUCCESSFULLY_DELETE} if success {@link ReturnCode#DATA_FAILED_DELETE}
   *         if fail {@link ReturnCode#ERROR_MANAGER} when error occured.
   * @throws DraritorException
   *           draritor exception
   */
  public ReturnCode deleteProduct(Product product) throws DraritorException {
    ReturnCode returnCode = null;
    try {
      log.info("DELETE PRODUCT ENGINE===>");
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      // The DAO's int result is read as an affected-row count: 0 gives DATA_FAILED_DELETE as a
      // normal return value, not an exception. insertProduct and updateProduct map their DAO
      // results the same way.
      int result = productDAO.deleteProduct(product);
      returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(
          ReturnCode.DATA_SUCCESSFULLY_DELETE,
          new Object[] {MODULE_NAME, product.getProductCode()}) : ReturnCode.mapReturnCodeMessage(
              ReturnCode.DATA_FAILED_DELETE, new Object[] {MODULE_NAME,
                  product.getProductCode()});
      return returnCode;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  /**
   * Insert a new product
   * @param product
   *          {@link Product}
   * @return {@link ReturnCode#DATA_SUCCESSFULLY_INSERT} if success {@link ReturnCode#DATA_FAILED_INSERT}
   *         if failed {@link ReturnCode#ERROR_MANAGER} when error occured.
   * @throws DraritorException
   *           draritor exception
   */
  public ReturnCode insertProduct(Product product) throws DraritorException {
    ReturnCode returnCode = null;
    try {
      log.info("INSERT Product ENGINE===>");
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      int result = productDAO.addProduct(product);
      returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(
          ReturnCode.DATA_SUCCESSFULLY_INSERT,
          new Object[] {MODULE_NAME, product.getProductCode()}) : ReturnCode.mapReturnCodeMessage(
              ReturnCode.DATA_FAILED_INSERT, new Object[] {MODULE_NAME,
                  product.getProductCode()});
      return returnCode;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  /**
   * Update existing product
   * @param product
   *          {@link Product} new product
   * @return {@link ReturnCode#DATA_SUCCESSFULLY_UPDATE} if success {@link ReturnCode#DATA_FAILED_UPDATE}
   *         when failed otherwise {@link ReturnCode#ERROR_MANAGER} when error occured.
   * @throws Exception
   *           draritor exception
   */
  public ReturnCode updateProduct(Product product) throws Exception {
    ReturnCode returnCode = null;
    try {
      log.info("updateProduct engine===>");
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      int result = productDAO.updateProduct(product);
      returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(
          ReturnCode.DATA_SUCCESSFULLY_UPDATE,
          new Object[] {MODULE_NAME, product.getProductCode()}) : ReturnCode.mapReturnCodeMessage(
              ReturnCode.DATA_FAILED_UPDATE, new Object[] {MODULE_NAME,
                  product.getProductCode()});
      return returnCode;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  /**
   * Get one of {@link Product} based on productId 
   * @param productId
   *          {@link UUID}
   * @return {@link Product} get product detail
   * @throws DraritorException
   *           draritor exception
   */
  public Product loadProductDetail(UUID productId) throws DraritorException {
    Product product = null;
    try {
      log.debug("load product detail engine===>");
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      // Whatever the DAO returns is handed back unchanged. authorizeProduct uses this result as
      // the previous object when recording an approved update.
      product = productDAO.getProduct(productId);
      return product;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  /**
   * List product by specific criteria for listing box 
   * @param productCode
   *          {@link String} product code
   * @param productName
   *          {@link String} product name
   * @param productType
   *          {@link UUID} product type
   * @param bondIssuerName
   *          {@link String} bond issuer name
   * @param status
   *          {@link BooleanStatus} status
   * @param offset
   *          {@link Integer}
   * @param limit
   *          {@link Integer}
   * @return {@link List<Product>} list of product that fulfilled search
   *         criteria
   * @throws DraritorException draritor exception
   */
  public List<Product> searchFIProduct(String productCode,
      String productName, UUID productType,
      String bondIssuerName, BooleanStatus status, int offset, int limit) throws DraritorException {
    List<Product> list = null;
    try {
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      // Calls the listProduct overload that takes status ahead of the issuer name. The UUID-based
      // overload further down passes the issuer before status, so the two methods reach different
      // DAO overloads. Offset and limit go through unchanged.
      list = productDAO
          .listProduct(productCode, productName, productType,
              status, bondIssuerName, offset, limit);
      return list;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  /**
   * Count product based on the criteria held by the given product
   * @param product {@link Product} search criteria
   * @return long return count product
   * @throws DraritorException draritor exception
   */
  public long countProduct(Product product)
      throws DraritorException {
    long result = 0;
    try {
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      // The product only serves as a holder for filter values. getActiveStatus() is unboxed
      // through shortValue(), so a null active status raises an exception that the generic catch
      // converts into ERROR_MANAGER.
      result = productDAO
          .countProduct(product.getProductCode(), 
              product.getProductName(), product.getProductType(), 
              product.getBondIssuerId(), product.getActiveStatus().shortValue());
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
    log.debug("[countCustomer] return count customer: " + result);
    return result;
  }

  /**
   * List product by specific criteria for listing box 
   * @param productCode
   *          {@link String} product code
   * @param productName
   *          {@link String} product name
   * @param productType
   *          {@link UUID} product type
   * @param bondIssuerId
   *          {@link UUID} bond issuer id
   * @param status
   *          {@link BooleanStatus} status
   * @param offset
   *          {@link Integer}
   * @param limit
   *          {@link Integer}
   * @return {@link List<Product>} list of product that fulfilled search
   *         criteria
   * @throws DraritorException draritor exception
   */
  public List<Product> searchFIProduct(String productCode,
      String productName, UUID productType,
       UUID bondIssuerId, BooleanStatus status, int offset, int limit) throws DraritorException {
    List<Product> list = null;
    try {
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      // Same search as the issuer-name variant, but filtering by issuer id, with the id passed
      // ahead of status.
      list = productDAO
          .listProduct(productCode, productName, productType,
              bondIssuerId, status, offset, limit);
      return list;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  /**
   * To get one product type by productTypeId
   * @param productTypeId {@link UUID}
   * @return {@link ProductType}
   * @throws DraritorException draritor exception
   */
  public ProductType getProductType(UUID productTypeId) throws DraritorException{
    ProductType productType = null;
    try {
      productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext()
          .getBean("ProductTypeDAO");
      // Resolves the product type through the foundation ProductTypeDAO rather than the
      // fixed-income DAO; the result is returned unchanged.
      productType = productTypeDAO.getProductType(productTypeId);
      return productType;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
  }
  
  /**
   * List product benchmark rates by benchmark reference
   * @param benchmarkId {@link UUID}
   * @param offset {@link Integer}
   * @param limit {@link Integer}
   * @return {@link List<ProductBenchmarkRate>}
   * @throws DraritorException draritor exception
   */
  public List<ProductBenchmarkRate> getProductBenchmarkRateByBenchmarkRef(UUID benchmarkId, int offset, int limit) throws DraritorException{
    List<ProductBenchmarkRate> listBenchmarkRate = null;
    try {
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      // Paged listing of product benchmark rates tied to one benchmark id. Offset and limit go
      // straight to the DAO.
      listBenchmarkRate = productDAO.searchProductBenchmarkByRef(benchmarkId, offset, limit);
     return listBenchmarkRate;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
  }
  
  /**
   * Takes the same benchmark id as the paged listing above but without offset or limit, returning
   * the DAO's int count for it with the usual exception wrapping.
   */
  public int countProductBenchmarkRateByBenchmarkRef(UUID benchmarkId) throws DraritorException{
    int result = 0;
    try {
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      result = productDAO.countProductBenchmarkByRef(benchmarkId);
     return result;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
  }
  
  /**
   * Resolves the DAO and returns the interest benchmark list from its searchInterestBenchmark
   * query as is, wrapping any non-Draritor failure as ERROR_MANAGER.
   */
  public List<InterestBenchmark> loadInterestBenchmarkForListBox(String keyword)
      throws DraritorException {
    List<InterestBenchmark> result = null;
    try {
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      result = productDAO.searchInterestBenchmark();
      return result;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }
  
  /**
   * Only product is stamped, validated and submitted; newProduct and prevProduct are used only as
   * the current and previous objects in the message header. The method returns at the first check
   * whose code is not the expected one, so the gateway is reached only after all checks for the
   * type pass. A trxType other than the three product types skips every check and every write or
   * lock, returning the gateway's result as is.
   */
  public ReturnCode submitProduct(TransactionType trxType, Product product, Product newProduct, Product prevProduct) throws DraritorException {
    MessageHeader userHeader = new MessageHeader();
    // A fresh random transaction id is generated for each submission. The approver name is filled
    // with the submitter's own username at this stage.
    userHeader.setTrxId(UUID.randomUUID());
    userHeader.setSubmitterId(SecurityContextHelper
        .getAuthenticatedPrincipal().getUserId());
    userHeader
        .setSubmitterName(SecurityContextHelper
            .getAuthenticatedPrincipal().getUsername());
    userHeader
        .setApproverName(SecurityContextHelper
            .getAuthenticatedPrincipal().getUsername());
    userHeader.setNodeId(SecurityContextHelper
        .getAuthenticatedPrincipal().getContextId());
    userHeader.setSessionId(SecurityContextHelper
        .getAuthenticatedPrincipal().getSessionId());
    userHeader.setModuleId(Module.FI_PRODUCT.getCode());
    userHeader.setPreviousObject(prevProduct);
    userHeader.setCurrentObject(newProduct);
    
    // set last updated and last approved
    setLastUpdatedBy(product);
    setLastUpdatedDate(product);
    setLastApprovedBy(product);
    setLastApprovedDate(product);
    ReturnCode duplicateRecord = null;
    ReturnCode pendingRecord = null;
    ReturnCode referentialIntegrity = null;
    ReturnCode dataVersion = null;

    // Creation stamps the created fields, then checks in this order: no stored product with the
    // code, no pending creation reserving it, and valid references. For example, a code already
    // stored returns DATA_ALREADY_EXISTS before any pending or reference lookup runs.
    if (trxType.equals(TransactionType.CREATE_FI_PRODUCT)) {
      setCreatedBy(product);
      setCreatedDate(product);
      duplicateRecord = checkDuplicateRecord(product);
      if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS))
        return duplicateRecord;
      pendingRecord = checkDuplicatePendingRecord(product);
      if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE))
        return pendingRecord;
      referentialIntegrity = checkReferentialIntegrity(product);
      if (!referentialIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY))
        return referentialIntegrity;
    } else if (trxType.equals(TransactionType.UPDATE_FI_PRODUCT)) {
      // Version is checked before the pending lock, so an edit based on stale data is rejected
      // first. Even with a valid version, any existing pending request for the same product id
      // still blocks the update.
      dataVersion = checkDataVersion(product);
      if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION))
        return dataVersion;
      pendingRecord = checkPendingRecord(product);
      if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
        return pendingRecord;
      referentialIntegrity = checkReferentialIntegrity(product);
      if (!referentialIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY))
        return referentialIntegrity;
    } else if (trxType.equals(TransactionType.DELETE_FI_PRODUCT)) {
      dataVersion = checkDataVersion(product);
      if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION))
        return dataVersion;
      pendingRecord = checkPendingRecord(product);
      if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
        return pendingRecord;
      // Deletion replaces the reference check with checkAvailableIntegrity: the product must not
      // be referenced, and DATA_STILL_REFERENCED is returned if it is.
      referentialIntegrity = checkAvailableIntegrity(product);
      if (!referentialIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED))
        return referentialIntegrity;
    }
    try {
      AvantradeGateway gateWay = (AvantradeGateway) ContextHelper
          .getApplicationContext().getBean("avantradeGateway");
      ReturnCode result = gateWay.submitData(trxType, product, userHeader);
      // AVM_NO_WORKFLOW means no approval step applies. The version date is stamped and the
      // product is written at once, and the write's own code replaces the gateway result.
      if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
        setLastVersionDate(product);
        if (trxType.equals(TransactionType.CREATE_FI_PRODUCT)) {
          result = insertProduct(product);
        } else if (trxType.equals(TransactionType.UPDATE_FI_PRODUCT)) {
          result = updateProduct(product);
        } else if (trxType.equals(TransactionType.DELETE_FI_PRODUCT)) {
          result = deleteProduct(product);
        }
      } else if (!result.isError()){
        if (trxType.equals(TransactionType.CREATE_FI_PRODUCT)) {
          result = lockPendingProductInsert(product);
        } else if (trxType.equals(TransactionType.UPDATE_FI_PRODUCT)) {
          result = lockPendingProductUpdate(product);
        } else if (trxType.equals(TransactionType.DELETE_FI_PRODUCT)) {
          result = lockPendingProductDelete(product);
        }
      }
      return result;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
  }

  public ReturnCode authorizeProduct(AVMApplicationData avmData)
      throws DraritorException {
    ReturnCode returnCode = null;
    MessageHeader userHeader = new MessageHeader();
    // Reuses the workflow transaction id stored with the pending request instead of generating a
    // new one, and records the current user as approver.
    userHeader.setTrxId(avmData.getAvmTrxId());
    userHeader.setApproverId(SecurityContextHelper
        .getAuthenticatedPrincipal().getUserId());
    userHeader.setApproverName(SecurityContextHelper
        .getAuthenticatedPrincipal().getUsername());
    userHeader.setModuleId(Module.FI_PRODUCT.getCode());
    userHeader.setSessionId(SecurityContextHelper
        .getAuthenticatedPrincipal().getSessionId());
    ReturnCode referentialIntegrity = null;
    try {
      // The request is rebuilt from the serialized data stored at submission. The stored product
      // is loaded by the same id so an update can be recorded with its previous state.
      Product applicationData = (Product) Serialization
          .deserializedObject(avmData.getSerializedData());
      Product oldProduct = loadProductDetail(applicationData.getProductId());
      // Any type other than create or update, including delete, falls into the last branch: it
      // sends the request as the previous object with no current object and requires the product
      // to be unreferenced.
      if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_FI_PRODUCT) {
        userHeader.setPreviousObject(null);
        userHeader.setCurrentObject(applicationData);
        referentialIntegrity = checkReferentialIntegrity(applicationData);
        if (!referentialIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY))
          return referentialIntegrity;
      } else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_FI_PRODUCT) {
        userHeader.setPreviousObject(oldProduct);
        userHeader.setCurrentObject(applicationData);
        referentialIntegrity = checkReferentialIntegrity(applicationData);
        if (!referentialIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY))
          return referentialIntegrity;
      } else {
        userHeader.setPreviousObject(applicationData);
        userHeader.setCurrentObject(null);
        referentialIntegrity = checkAvailableIntegrity(applicationData);
        if (!referentialIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED))
          return referentialIntegrity;
      }
      AVMGateway avmGateway = (AVMGateway) ContextHelper
          .getApplicationContext().getBean("avmGateway");
      returnCode = avmGateway.approveTransaction(
          TransactionType.fromInt(avmData.getTrxType()),
          AVMActionType.APPROVE_TRX, userHeader, applicationData);
      // Only AVM_TRANSACTION_COMPLETED applies the change. Every other non-error code and every
      // error code is returned as the gateway gave it, with no write and no unlock.
      if (!returnCode.isError()) {
        if (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
          setLastApprovedBy(applicationData);
          setLastApprovedDate(applicationData);
          setLastVersionDate(applicationData);
          if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_FI_PRODUCT)
            returnCode = insertProduct(applicationData);
          else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_FI_PRODUCT)
            returnCode = updateProduct(applicationData);
          else
            returnCode = deleteProduct(applicationData);
          // Unlocking always runs after the write attempt. If the write succeeded the unlock code
          // becomes the result; otherwise the write's failure code, such as DATA_FAILED_INSERT, is
          // returned even though the lock was released.
          ReturnCode unlockCode = unlockPendingProduct(applicationData);
          if (returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_INSERT)
              || returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_UPDATE)
              || returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_DELETE))
            returnCode = unlockCode;
        }
      }
      return returnCode;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  /**
   * The rejection goes to the gateway with the caller-supplied product, not the serialized
   * request, plus the note as remarks. The gateway's code is returned without any write or lock
   * change in this method.
   */
  public ReturnCode rejectProduct(AVMApplicationData avmData,
      String rejectionNote, Product product) throws DraritorException {

    ReturnCode returnCode = null;
    MessageHeader userHeader = new MessageHeader();
    userHeader.setTrxId(avmData.getAvmTrxId());
    userHeader.setApproverId(SecurityContextHelper
        .getAuthenticatedPrincipal().getUserId());

    userHeader.setRemarks(rejectionNote);
    userHeader.setModuleId(Module.FI_PRODUCT.getCode());
    userHeader.setSessionId(SecurityContextHelper
        .getAuthenticatedPrincipal().getSessionId());
    try {
      AVMGateway avmGateway = (AVMGateway) ContextHelper
          .getApplicationContext().getBean("avmGateway");
      returnCode = avmGateway.rejectTransaction(
          TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX,
          userHeader, product);

      return returnCode;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  public ReturnCode cancelProduct(AVMApplicationData avmData)
      throws DraritorException {
    ReturnCode returnCode = null;
    MessageHeader messageHeader = new MessageHeader();
    messageHeader.setTrxId(avmData.getAvmTrxId());

    messageHeader.setSubmitterId(SecurityContextHelper
        .getAuthenticatedPrincipal().getUserId());
    // Cancellation carries an empty remark and records the current user as submitter.
    messageHeader.setRemarks("");
    messageHeader.setModuleId(Module.FI_PRODUCT.getCode());
    messageHeader.setSessionId(SecurityContextHelper
        .getAuthenticatedPrincipal().getSessionId());
    try {
      AVMGateway avmGateway = (AVMGateway) ContextHelper
          .getApplicationContext().getBean("avmGateway");
      // The stored request is deserialized and passed to the gateway. The same object is then cast
      // to Product to find the reservation to release.
      Object serializedData = Serialization.deserializedObject(avmData
          .getSerializedData());
      returnCode = avmGateway.cancelTransaction(
          TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX,
          messageHeader, serializedData);
      // The unlock result is discarded, so a cancellation whose lock row is already gone still
      // returns the gateway's success code.
      if (!returnCode.isError()) {
        unlockPendingProduct((Product) serializedData);
      }
      return returnCode;

    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  public ReturnCode resubmitProduct(AVMApplicationData avmData, Product newProduct) throws DraritorException {
    // The previously submitted product is deserialized before the header is built and outside the
    // try block. A deserialization or cast failure here is therefore not wrapped as ERROR_MANAGER.
    Product currentProduct = (Product) Serialization
        .deserializedObject(avmData.getSerializedData());
    ReturnCode returnCode = null;
    MessageHeader userHeader = new MessageHeader();
    userHeader.setTrxId(avmData.getAvmTrxId());
    userHeader.setSubmitterId(SecurityContextHelper
        .getAuthenticatedPrincipal().getUserId());
    userHeader
        .setSubmitterName(SecurityContextHelper
            .getAuthenticatedPrincipal().getUsername());
    userHeader.setNodeId(SecurityContextHelper
        .getAuthenticatedPrincipal().getContextId());
    userHeader.setSessionId(SecurityContextHelper
        .getAuthenticatedPrincipal().getSessionId());
    userHeader.setModuleId(Module.FI_PRODUCT.getCode());
    userHeader.setPreviousObject(currentProduct);
    userHeader.setCurrentObject(newProduct);
    setLastUpdatedBy(newProduct);
    setLastUpdatedDate(newProduct);
    setLastApprovedBy(newProduct);
    setLastApprovedDate(newProduct);
    ReturnCode duplicateRecord = null;
    ReturnCode pendingRecord = null;
    ReturnCode referentialIntegrity = null;

    // Validation runs only for a pending creation whose product code changed. Resubmitted updates
    // and creations keeping their code go to the gateway with no duplicate, pending or reference
    // check.
    if (!currentProduct.getProductCode().equals(
        newProduct.getProductCode())
        && avmData.getTrxType() == TransactionType.CREATE_FI_PRODUCT.getCode()) {
      setCreatedBy(newProduct);
      setCreatedDate(newProduct);
      duplicateRecord = checkDuplicateRecord(newProduct);
      if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS))
        return duplicateRecord;
      pendingRecord = checkDuplicatePendingRecord(newProduct);
      if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE))
        return pendingRecord;
      referentialIntegrity = checkReferentialIntegrity(newProduct);
      if (!referentialIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY))
        return referentialIntegrity;
    }
    try {
      AVMGateway avmGateway = (AVMGateway) ContextHelper
          .getApplicationContext().getBean("avmGateway");
      returnCode = avmGateway.resubmitTransaction(
          TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX,
          userHeader, newProduct);
      // After a successful resubmission of a renamed creation, the reservation moves: the row for
      // the old product id is deleted, then a new one with the new code is added. Both results are
      // ignored, and the gateway's code is returned.
      if (!returnCode.isError()) {
        if (!currentProduct.getProductCode().equals(
            newProduct.getProductCode())
            && avmData.getTrxType() == TransactionType.CREATE_FI_PRODUCT
                .getCode()) {
          unlockPendingProduct(currentProduct);
          lockPendingProductInsert(newProduct);
        }
      }
      return returnCode;

    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  public ReturnCode lockPendingProductInsert(Product product)
      throws DraritorException {
    productDAO = (ProductDAO) ContextHelper.getApplicationContext()
        .getBean(DAO_ID);
    // Builds the reservation row: dataId is the product id string, matched by checkPendingRecord
    // and unlockPendingProduct. uniqueCode is the product code, and trxId is a fresh random id
    // unrelated to the workflow transaction id.
    ReservedCode reservedCode = new ReservedCode();
    reservedCode.setTrxType(TransactionType.CREATE_FI_PRODUCT.getCode());
    reservedCode.setTrxId(UUID.randomUUID());
    reservedCode.setDataId(product.getProductId().toString());
    reservedCode.setUniqueCode(product.getProductCode());
    reservedCode.setCreatedBy(SecurityContextHelper
        .getAuthenticatedPrincipal().getUsername());
    reservedCode.setCreatedDate(new Date());
    int result;
    try {
      result = productDAO.addPendingRecord(reservedCode);
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
    // A positive insert count gives DATA_SUCCESSFULLY_LOCK_INSERT, and zero gives
    // DATA_FAILED_LOCK. The update and delete variants below differ only in the stored transaction
    // type and their success code.
    if (result > 0)
      return ReturnCode.mapReturnCodeMessage(
          ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, new Object[] {MODULE_NAME,
              product.getProductCode()});
    return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
        new Object[] {MODULE_NAME, product.getProductCode()});
  }
 
  public ReturnCode lockPendingProductUpdate(Product product)
      throws DraritorException {
    productDAO = (ProductDAO) ContextHelper.getApplicationContext()
        .getBean(DAO_ID);
    ReservedCode reservedCode = new ReservedCode();
    // Stores the update type so the reservation is tied to a pending product update.
    reservedCode.setTrxType(TransactionType.UPDATE_FI_PRODUCT.getCode());
    reservedCode.setTrxId(UUID.randomUUID());
    reservedCode.setDataId(product.getProductId().toString());
    reservedCode.setUniqueCode(product.getProductCode());
    reservedCode.setCreatedBy(SecurityContextHelper
        .getAuthenticatedPrincipal().getUsername());
    reservedCode.setCreatedDate(new Date());
    int result;
    try {
      result = productDAO.addPendingRecord(reservedCode);
    } catch (DraritorException ex) {
      log.error(ex.getMessage(), ex);
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
    if (result > 0)
      return ReturnCode.mapReturnCodeMessage(
          ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, new Object[] {MODULE_NAME,
              product.getProductCode()});
    return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
        new Object[] {MODULE_NAME, product.getProductCode()});
  }
  
  public ReturnCode lockPendingProductDelete(Product product)
      throws DraritorException {
    productDAO = (ProductDAO) ContextHelper.getApplicationContext()
        .getBean(DAO_ID);
    ReservedCode reservedCode = new ReservedCode();
    // Stores the delete type; checkPendingRecord counts this row by product id, blocking further
    // update or delete requests until it is removed.
    reservedCode.setTrxType(TransactionType.DELETE_FI_PRODUCT.getCode());
    reservedCode.setTrxId(UUID.randomUUID());
    reservedCode.setDataId(product.getProductId().toString());
    reservedCode.setUniqueCode(product.getProductCode());
    reservedCode.setCreatedBy(SecurityContextHelper
        .getAuthenticatedPrincipal().getUsername());
    reservedCode.setCreatedDate(new Date());
    int result;
    try {
      result = productDAO.addPendingRecord(reservedCode);
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
    if (result > 0)
      return ReturnCode.mapReturnCodeMessage(
          ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, new Object[] {MODULE_NAME,
              product.getProductCode()});
    return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
        new Object[] {MODULE_NAME, product.getProductCode()});
  }

  /**
   * Deletes reservation rows by product id string alone, with no transaction type. A zero count,
   * such as when no lock was ever written, returns DATA_FAILED_UNLOCK instead of throwing.
   */
  public ReturnCode unlockPendingProduct(Product product) throws DraritorException {
    ReturnCode returnCode = null;
    try {
      log.info("unlock pending product : " + product);
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      int result = productDAO.deletePendingRecordById(product
          .getProductId().toString());
      returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(
          ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
          new Object[] {MODULE_NAME, product.getProductCode()}) : ReturnCode.mapReturnCodeMessage(
              ReturnCode.DATA_FAILED_UNLOCK, new Object[] {MODULE_NAME,
                  product.getProductCode()});
      return returnCode;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  public ReturnCode checkReferentialIntegrity(Product product) throws DraritorException {
    // Starts as the bare valid constant, which is what callers compare against. It is returned
    // unchanged whenever the DAO count is non-zero.
    ReturnCode returnCode = ReturnCode.VALID_REFERENTIAL_INTEGRITY;
    try {
      log.info("check referential integrity");
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      long result = productDAO.countProductRefIntegrity(product);
      // A count of zero is read as at least one referenced issuer, custody, branch or benchmark
      // not resolving. For example, 0 returns INVALID_REFERENTIAL_INTEGRITY naming
      // DEPENDS_TO_LIST, while 3 keeps the valid constant.
      if (result == 0) {
        returnCode = ReturnCode.mapReturnCodeMessage(
            ReturnCode.INVALID_REFERENTIAL_INTEGRITY, new Object[] {
                MODULE_NAME, DEPENDS_TO_LIST});
        return returnCode;
      }
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
    log.debug("return code : " + returnCode);
    return returnCode;
  }

  public ReturnCode checkAvailableIntegrity(Product product) throws DraritorException {
    ReturnCode returnCode = null;
    try {
      log.info("check available integrity");
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      long result = productDAO.countAvailableReference(product);
      // The reverse rule of the referential check: zero references returns the bare
      // DATA_NOT_REFERENCED that the delete paths require. Any positive count builds
      // DATA_STILL_REFERENCED with the module name, product code and DEPENDS_ON_LIST.
      returnCode = result == 0 ? ReturnCode.DATA_NOT_REFERENCED
          : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED,
              new Object[] {MODULE_NAME, product.getProductCode(), DEPENDS_ON_LIST});
      return returnCode;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }

  public boolean isFeeAlreadyUsed(FeeStructure feeStructure)
      throws DraritorException {
    int result = 0;
    try {
      productDAO = (ProductDAO) ContextHelper.getApplicationContext()
          .getBean(DAO_ID);
      // Counts transactions by fee structure id; any count above zero, for example 1, reports the
      // fee as used, and 0 reports it free.
      result = productDAO.countFeeInTransaction(feeStructure
          .getFeeStructureId());
      return result > 0;
    } catch (DraritorException ex) {
      throw ex;
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
          ex);
    }
  }
}
