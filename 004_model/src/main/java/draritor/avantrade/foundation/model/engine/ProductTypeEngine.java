/*
 * Manages product type records: it validates a requested create, update or delete, hands it to a
 * gateway bean, and then either writes it through the ProductTypeDAO or reserves it in a pending
 * table until the AVM workflow decides. The check methods return ReturnCode values that
 * submitProductType and resubmitProductType compare with equals, stopping at the first failed
 * rule. The lock methods write ReservedCode rows carrying the product type id and code, which the
 * pending checks and unlockPendingProductType later count or delete. authorizeProductType,
 * rejectProductType, cancelProductType and resubmitProductType carry a user's workflow action to
 * the AVMGateway; authorize also performs the stored write and releases the pending row once AVM
 * reports the transaction completed. Each DAO and gateway is fetched by bean name from the
 * application context on every call.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.ProductTypeDAO;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;
import draritor.avantrade.foundation.model.domain.ReservedCode;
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
 * Service layer for product types. It runs direct writes, the pending approval floor that reserves
 * records and codes, and the AVM workflow actions. In every method a DraritorException passes through
 * unchanged, and any other exception is logged and wrapped with the ERROR_MANAGER code.
 */
public class ProductTypeEngine extends CommonEngine{
	
	/**
	 * Every method assigns this from the application context just before its first use in that
	 * call, so no method relies on a value left by an earlier call.
	 */
	private ProductTypeDAO productTypeDAO;
	private static final Logger log = LogManager.getLogger(ProductTypeEngine.class);
	
	/**
	 * Module label passed to every mapReturnCodeMessage call here, together with the product type
	 * name, to build the message of the returned code.
	 */
	private static final String MODULE_NAME = "Product Type";
	private static final String DEPENDS_ON_LIST = "Product";
	

    /**
     * New Product Type data into system.
     * 
     * @param productType
     * @return return code after this method executed.
     * @throws DraritorException
     */
    public ReturnCode newProductType(ProductType productType) throws DraritorException{
    	
    	ReturnCode returnCode = null;
    	int result = 0;
    	
        try {
        	
        	// The DAO is fetched by the bean name "ProductTypeDAO" on each call; a bean of another
        	// type fails the cast here and surfaces as ERROR_MANAGER.
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");

        	// TODO : implement reserved code. Below is temporary.
        	result = productTypeDAO.addProductType(productType);
			// A row count above zero selects the success code; zero or less gives
			// DATA_FAILED_INSERT as a return value rather than an exception, so callers must
			// inspect the returned code.
			if (result > 0) {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME,
						productType.getProductTypeName());
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, MODULE_NAME,
						productType.getProductTypeName());
			}
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }

    /**
     * Update Product Type data into system.
     * 
     * @param productType
     * @return return code after this method executed.
     * @throws DraritorException
     */
    public ReturnCode updateProductType(ProductType productType) throws DraritorException {
    	
    	ReturnCode returnCode = null;
    	int result = 0;
    	
        try {
        	
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	
        	// TODO : implement reserved code. Below is temporary.
        	result = productTypeDAO.updateProductType(productType);
        	// Same rule as the insert: a positive count gives DATA_SUCCESSFULLY_UPDATE, anything
        	// else DATA_FAILED_UPDATE, both carrying the product type name.
        	if (result > 0) {
        		returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME, productType.getProductTypeName());
        	} else {
        		returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME, productType.getProductTypeName());
        	}
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }

    /**
     * Delete Product Type data from system.
     * 
     * @param productType
     * @return return code after this method executed.
     * @throws DraritorException
     */
    public ReturnCode deleteProductType(ProductType productType) throws DraritorException {
    	
		ReturnCode returnCode = null;
		int result = 0;
		
        try {
        	
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	
        	// TODO : implement reserved code. Below is temporary.
        	result = productTypeDAO.deleteProductType(productType);
        	// A positive count gives DATA_SUCCESSFULLY_DELETE; zero or less gives
        	// DATA_FAILED_DELETE without throwing.
        	if (result > 0) {
        		returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE, MODULE_NAME, productType.getProductTypeName());
        	} else {
        		returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE, MODULE_NAME, productType.getProductTypeName());
        	}
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }

    /**
     * Check data version (timestamp).
     * return INVALID_DATA_VERSION - if data already updated (timestamp different) or a timestamp is missing.
     * return VALID_DATA_VERSION - if data no update (same timestamp).
     * 
     * @param productType
     * @return
     * @throws DraritorException
     */
	public ReturnCode checkDataVersion(ProductType productType) throws DraritorException {
		
		ReturnCode code = null;
		Date dbVersionDate;
		Date currentVersionDate;
		
		try {

        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	// dbVersionDate holds the date carried by the caller's object, and currentVersionDate
        	// holds the date the DAO returns now for the same product type id.
        	dbVersionDate = productType.getLastVersionDate();
        	currentVersionDate = productTypeDAO.getProductTypeVersionDate(productType.getProductTypeId());
			// A missing date on either side counts as a changed record, so an object without a
			// version date can never pass this check.
			if (dbVersionDate == null || currentVersionDate == null) {
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME,
						productType.getProductTypeName());
			} else {
				// Date.compareTo compares millisecond values, so the two must match exactly: if
				// the stored time is one millisecond later than the caller's, the result is
				// INVALID_DATA_VERSION. The valid case returns the bare constant, which
				// submitProductType tests with equals.
				if (dbVersionDate.compareTo(currentVersionDate) == 0) {
					code = ReturnCode.VALID_DATA_VERSION;
				} else {
					code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME,
							productType.getProductTypeName());
				}
			}

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return code;
	}
	
	/**
	 * Check exists record data of product type.
	 * Code used as reference for data existence check.
	 * return DATA_ALREADY_EXISTS - if data exists.
	 * return DATA_NOT_EXISTS - if data not exists.
	 * 
	 * @param productType
	 * @return
	 * @throws DraritorException
	 */
	public ReturnCode checkDuplicateRecord(ProductType productType) throws DraritorException{
		
		ReturnCode returnCode = null;
		int result = 0;
		
        try {
        	
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	
        	// Existence is judged by product type code alone, not by id or name, and the DAO count
        	// is narrowed to int. DATA_NOT_EXISTS is returned as the bare constant so submit and
        	// resubmit can test it with equals.
        	result = (int) productTypeDAO.countProductTypeByCode(productType.getProductTypeCode());
			if (result > 0) {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, MODULE_NAME,
						productType.getProductTypeName());
			} else {
				returnCode = ReturnCode.DATA_NOT_EXISTS;
			}
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
	}

    /**
     * Load Product Type details data. Product Type Id will use as search parameter.
     * 
     * @param productTypeId
     * @return Detail Product Type Data
     * @throws DraritorException
     */
    public ProductType loadProductTypeDetail(UUID productTypeId) throws DraritorException{
    	
    	ProductType productType = null;
    	
        try {
        	
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	// Returns whatever the DAO yields for the id; authorizeProductType uses it as the
        	// previous state of an update.
        	productType = productTypeDAO.getProductType(productTypeId);
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return productType;
    }

    /**
     * List Product Type with criteria and pagination
     * 
     * @param productTypeCode
     * @param productTypeName
     * @param securityType
     * @param offset
     * @param limit
     * @return List of Product Type
     * @throws DraritorException
     */
	public List<ProductType> searchProductType(String productTypeCode, String productTypeName, int securityType,
			int offset, int limit) throws DraritorException {

		List<ProductType> productTypes = null;

		try {

			productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
			// Filtering and paging are left to the DAO, with offset and limit passed through
			// unchanged; getRowCountWithSecurityType takes the same three filters for the matching
			// total.
			productTypes = productTypeDAO.listProductType(productTypeCode, productTypeName, securityType, offset, limit);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return productTypes;
	}
	
	/**
     * List Product Type with criteria and pagination, without security type criteria
     * 
     * @param productTypeCode
     * @param productTypeName
     * @param offset
     * @param limit
     * @return List of Product Type
     * @throws DraritorException
     */
	public List<ProductType> searchProductTypeAll(String productTypeCode, String productTypeName, int offset, int limit)
			throws DraritorException {

		List<ProductType> productTypes = null;

		try {

			productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
			// Counterpart without the security type filter; its total comes from
			// getRowCountWithoutSecurityType.
			productTypes = productTypeDAO.listProductTypeAll(productTypeCode, productTypeName, offset, limit);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return productTypes;
	}
	
    /**
     * Pending floor. This method will add new product type into pending list with status insert. Lock data will be generated.
     * return DATA_SUCCESSFULLY_LOCK_INSERT if add pending data successfully.
     * 
     * @param productType
     * @return return code after this method executed.
     * @throws DraritorException
     */
    public ReturnCode lockPendingInsertProductType(ProductType productType) throws DraritorException{
		
		ReturnCode returnCode = null;
		int result = 0;
		
        try {
        	
        	log.info("lock pending product type : " + productType);
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	// The reserved row binds a fresh transaction id to this product type's id and code.
        	// checkPendingRecord and unlockPendingProductType later work from the id, and
        	// checkDuplicatePendingRecord from the code together with the create type.
        	ReservedCode reservedCode = new ReservedCode();
        	// The create type is the one checkDuplicatePendingRecord passes as its filter, so this
        	// is the lock that a later create with the same code is checked against.
        	reservedCode.setTrxType(TransactionType.CREATE_PRODUCT_TYPE.getCode());
        	reservedCode.setTrxId(UUID.randomUUID());
        	// The product type id must be set before locking; a null id fails on toString and is
        	// wrapped as ERROR_MANAGER.
        	reservedCode.setDataId(productType.getProductTypeId().toString());
        	reservedCode.setUniqueCode(productType.getProductTypeCode());
        	// The row records the logged-in user's name and the current time as its creator and
        	// creation time.
        	reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        	reservedCode.setCreatedDate(new Date());
        	
        	result = productTypeDAO.addPendingRecord(reservedCode);
        	// Any non-positive count gives DATA_FAILED_LOCK, the same failure code the update and
        	// delete locks return.
        	if (result > 0) {
        		returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME, productType.getProductTypeName());
        	} else {
        		returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, productType.getProductTypeName());
        	}
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }

    /**
     * Pending floor. This method will add existing product type into pending list with status update. Lock data will be generated.
     * return DATA_SUCCESSFULLY_LOCK_UPDATE if add pending data successfully.
     * 
     * @param productType
     * @return return code after this method executed.
     * @throws DraritorException
     */
	public ReturnCode lockPendingUpdateProductType(ProductType productType) throws DraritorException {
		
		ReturnCode returnCode = null;
		int result = 0;
		
        try {
        	
        	log.info("lock pending custodian : " + productType);
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	ReservedCode reservedCode = new ReservedCode();
        	// Differs from the insert lock only in its transaction type and success code; the row
        	// still carries the id, which checkPendingRecord counts on.
        	reservedCode.setTrxType(TransactionType.UPDATE_PRODUCT_TYPE.getCode());
        	reservedCode.setTrxId(UUID.randomUUID());
        	reservedCode.setDataId(productType.getProductTypeId().toString());
        	reservedCode.setUniqueCode(productType.getProductTypeCode());
        	reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        	reservedCode.setCreatedDate(new Date());
        	
        	result = productTypeDAO.addPendingRecord(reservedCode);
			if (result > 0) {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME,
						productType.getProductTypeName());
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME,
						productType.getProductTypeName());
			}
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }

    /**
     * Pending floor. This method will add existing product type into pending list with status delete. Lock data will be generated.
     * return DATA_SUCCESSFULLY_LOCK_DELETE if add pending data successfully.
     * 
     * @param productType
     * @return return code after this method executed.
     * @throws DraritorException
     */
	public ReturnCode lockPendingDeleteProductType(ProductType productType) throws DraritorException{
		
		ReturnCode returnCode = null;
		int result = 0;
		
        try {
        	
        	log.info("lock pending product type : " + productType);
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	ReservedCode reservedCode = new ReservedCode();
        	// Delete rows, like update rows, carry the id used by checkPendingRecord and
        	// unlockPendingProductType; success gives DATA_SUCCESSFULLY_LOCK_DELETE.
        	reservedCode.setTrxType(TransactionType.DELETE_PRODUCT_TYPE.getCode());
        	reservedCode.setTrxId(UUID.randomUUID());
        	reservedCode.setDataId(productType.getProductTypeId().toString());
        	reservedCode.setUniqueCode(productType.getProductTypeCode());
        	reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        	reservedCode.setCreatedDate(new Date());
        	
        	result = productTypeDAO.addPendingRecord(reservedCode);
			if (result > 0) {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, MODULE_NAME,
						productType.getProductTypeName());
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME,
						productType.getProductTypeName());
			}
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }

	/**
     * Unlocking data in pending approval. ProductTypeId will be used to search existing lock data.
     * return DATA_SUCCESSFULLY_UNLOCK if unlock data success.
     * 
     * @param productType
     * @return return code after this method executed.
     * @throws DraritorException
     */
	public ReturnCode unlockPendingProductType(ProductType productType) throws DraritorException {

    	ReturnCode returnCode = null;
    	int result = 0;
		
        try {
        	
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	
        	// Only the id is passed, so no transaction type is named when pending rows are
        	// removed. A count of zero or less gives DATA_FAILED_UNLOCK rather than an exception.
        	result = productTypeDAO.deletePendingRecordById(productType.getProductTypeId().toString());
        	if (result > 0) {
        		returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME, productType.getProductTypeName());
        	} else {
        		returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, productType.getProductTypeName());
        	}
            
        } catch(DraritorException ex){
        	// Unlike the other methods, a DraritorException is logged here before it is rethrown.
        	log.error(ex.getMessage(), ex);
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
	}

	/**
	 * Checking existing data in pending floor. ProductTypeId will be used to search data in pending floor.
	 * return DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL if data exists in pending floor.
	 * return DATA_NOT_EXISTS_IN_PENDING_APPROVAL if data is not exist in pending floor.
	 * 
	 * @param productType
	 * @return
	 * @throws DraritorException
	 */
	public ReturnCode checkPendingRecord(ProductType productType) throws DraritorException {
		
		ReturnCode returnCode = null;
		long result = 0;
		
        try {
        	
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	
        	// Only the id is passed, so pending rows are counted for the record without naming a
        	// transaction type; both outcomes carry a mapped message.
        	result = productTypeDAO.countPendingRecord(productType.getProductTypeId().toString());
			if (result > 0) {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
						MODULE_NAME, productType.getProductTypeName());
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
						MODULE_NAME, productType.getProductTypeName());
			}
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
	}
	
	/**
	 * Check existing data to be created in pending table by several cases :
	 * return code CODE_ALREADY_USED_IN_PENDING if data is exist in pending.
	 * return code CODE_AVAILABLE if data is not exist in pending.
	 * 
	 * @param productType
	 * @return
	 * @throws DraritorException
	 */
	public ReturnCode checkDuplicatePendingRecord(ProductType productType) throws DraritorException{
		
		ReturnCode returnCode = null;
		long result = 0;
		
        try {
        	
        	log.info("check duplicate pending record");
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	// The code and the create transaction type are passed together, so the count is
        	// filtered to create reservations for that code.
        	result = productTypeDAO.countDuplicatePendingRecord(productType.getProductTypeCode(), TransactionType.CREATE_PRODUCT_TYPE);
			if (result > 0) {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, MODULE_NAME,
						productType.getProductTypeName());
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, MODULE_NAME,
						productType.getProductTypeName());
			}
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
	}
	
	/**
	 * Asks the DAO for a count by product type id. Zero gives the bare DATA_NOT_REFERENCED, which
	 * callers test with equals; any other count gives DATA_STILL_REFERENCED, mapped with the
	 * literal "Product" (the same text as DEPENDS_ON_LIST) as the referring module. Both
	 * submitProductType and authorizeProductType stop a delete when the result is anything else.
	 */
	public ReturnCode checkAvailableIntegrity(ProductType productType) throws DraritorException{
		
		ReturnCode returnCode = null;
		long result = 0;
		
        try {
        	
        	log.info("check available integrity");
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	result = productTypeDAO.countProductTypeAvailableIntegrity(productType.getProductTypeId());
        	if (result == 0) {
        		returnCode = ReturnCode.DATA_NOT_REFERENCED;
        	} else {
        		returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED, MODULE_NAME, productType.getProductTypeName(), "Product");
        	}
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
	}
	
	/**
	 * Returns the DAO's certification list for the id without further processing.
	 */
	public List<ProductTypeCertification> getCertifications(UUID productTypeId) throws DraritorException{
		
		List<ProductTypeCertification> pCertifications = null;
		
		try {

			productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
			pCertifications = productTypeDAO.getCertifications(productTypeId);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return pCertifications;
	}
    
    // TODO : Change to 1 parameter (criteria object)

    public int getRowCountAll() throws DraritorException{
    	int result = 0;
    	
        try {
        	
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	// This total applies no filters, unlike the two counts below, and the DAO count is
        	// narrowed to int.
        	result = (int)productTypeDAO.getRowCountAll();
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return result;
    }
	
    /**
     * Total matching searchProductType for the same code, name and security type filters; the DAO
     * count is narrowed to int.
     */
    public int getRowCountWithSecurityType(String productTypeCode, String productTypeName, int securityType) throws DraritorException{

    	int result = 0;
    	
        try {
        	
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	result = (int)productTypeDAO.getRowCountWithSecurityType(productTypeCode, productTypeName, securityType);
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return result;
    }
        
    /**
     * Total matching searchProductTypeAll: the same code and name filters, with no security type.
     */
    public int getRowCountWithoutSecurityType(String productTypeCode, String productTypeName) throws DraritorException{

    	int result = 0;
    	
        try {
        	
        	productTypeDAO = (ProductTypeDAO) ContextHelper.getApplicationContext().getBean("ProductTypeDAO");
        	result = (int)productTypeDAO.getRowCountWithoutSecurityType(productTypeCode, productTypeName);
            
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return result;
    }

	/**
	 * Approving workflow approval in AVM. AVMGateway module will help this process
	 * by calling approveTransaction method. When the transaction is completed, the
	 * insert, update or delete is executed and the pending lock is released.
	 * 
	 * @param avmData
	 * @return
	 * @throws DraritorException
	 */
    public ReturnCode authorizeProductType(AVMApplicationData avmData) throws DraritorException {

		ReturnCode returnCode = null;
		// populate user header data for workflow approval
		MessageHeader userHeader = new MessageHeader();
		// The header carries the existing AVM transaction id and the approving user's id, name and
		// session, read from the security context.
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.PRODUCT_TYPE.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {

			// The serialized data must deserialize to a ProductType. Anything else fails the cast
			// and is rethrown as an ERROR_MANAGER DraritorException.
			ProductType applicationData = (ProductType) Serialization.deserializedObject(avmData.getSerializedData());
			// The stored record is loaded before the transaction type is checked, but only the
			// update branch uses it, as the previous object beside the submitted data.
			ProductType oldProductType = loadProductTypeDetail(applicationData.getProductTypeId()); 
			// Previous and current objects describe the change to AVM: create has only a current
			// object, update has both, and any other type, delete included, has only a previous
			// object.
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_PRODUCT_TYPE) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_PRODUCT_TYPE) {
				userHeader.setPreviousObject(oldProductType);
				userHeader.setCurrentObject(applicationData);
			} else {
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
				
				// A delete is refused before AVM is contacted if the record is still referenced,
				// and the integrity code is returned unchanged.
				ReturnCode availableIntegrity = checkAvailableIntegrity(applicationData);
				if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
					return availableIntegrity;
				}
			}

				// AVMGateway is fetched only after the early integrity check has passed.
				AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
				// The approval is sent with the deserialized data, not the stored record. Any
				// non-error code other than AVM_TRANSACTION_COMPLETED is returned as is, with no
				// write and the pending row kept.
				returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()),
						AVMActionType.APPROVE_TRX, userHeader, applicationData);
				if (!returnCode.isError()) {
					if (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {

						// Only a completed transaction gets the approval stamps and a new version
						// date, set on the object about to be written. A copy read before this
						// write then carries an older date and fails checkDataVersion.
						setLastApprovedBy(applicationData);
						setLastApprovedDate(applicationData);
						setLastVersionDate(applicationData);
						// The write is chosen by the integer transaction code; for a code matching
						// none of the three, returnCode is still AVM_TRANSACTION_COMPLETED.
						// unlockPendingProductType is then evaluated as an argument whatever code
						// the write returned, and failedWriteOrUnlock receives both codes and its
						// value becomes the result. A write that throws skips the unlock.
						if (avmData.getTrxType() == TransactionType.CREATE_PRODUCT_TYPE.getCode()) {
							returnCode = newProductType(applicationData);
						} else if (avmData.getTrxType() == TransactionType.UPDATE_PRODUCT_TYPE.getCode()) {
							returnCode = updateProductType(applicationData);
						} else if (avmData.getTrxType() == TransactionType.DELETE_PRODUCT_TYPE.getCode()) {
							returnCode = deleteProductType(applicationData);
						}
						// unlock the pending approval table
						returnCode = failedWriteOrUnlock(returnCode, unlockPendingProductType(applicationData));
					}
				}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}
    
    /**
     * Sends the rejection to AVMGateway with the note as remarks and the caller's productType as
     * the object, not the serialized data. AVM's code is returned unchanged, and no DAO call is
     * made, so any pending row for the record is left in place.
     */
    public ReturnCode rejectProductType(AVMApplicationData avmData, String rejectionNote, ProductType productType) throws DraritorException{
    	
        ReturnCode returnCode = null;
        //populate user header data for workflow rejection
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setRemarks(rejectionNote);
        userHeader.setModuleId(Module.PRODUCT_TYPE.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        
        try {
        	
        	AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
        	returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, productType);	
        	
        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
    }
	
    /**
     * Cancels as the submitter: the header sets a submitter id rather than an approver.
     */
    public ReturnCode cancelProductType(AVMApplicationData avmData) throws DraritorException {

		ReturnCode returnCode = null;
		// populate user header data for workflow cancellation
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.PRODUCT_TYPE.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The serialized data goes to AVM as a plain Object. It is cast to ProductType only
			// after a non-error result, to release its pending row, so data of another type fails
			// there after AVM has already cancelled and surfaces as ERROR_MANAGER.
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			if (!returnCode.isError()) {
				// The unlock code is discarded; the method returns AVM's cancellation code either
				// way.
				unlockPendingProductType((ProductType) serializedData);
			}

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}
    
    public ReturnCode resubmitProductType(AVMApplicationData avmData, ProductType newProductType) throws DraritorException {
    	
    	// The deserialized data is the version currently in the workflow; it becomes the previous
    	// object and supplies the old code for comparison.
    	ProductType currentProductType = (ProductType) Serialization.deserializedObject(avmData.getSerializedData());
        ReturnCode returnCode = null;
        // populate user header data for workflow resubmission
        MessageHeader userHeader = new MessageHeader();
        userHeader.setTrxId(avmData.getAvmTrxId());
        userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        userHeader.setModuleId(Module.PRODUCT_TYPE.getCode());
        
        // previous and current object must be filled
        userHeader.setPreviousObject(currentProductType);
        userHeader.setCurrentObject(newProductType);
        
        // The update and approval stamps go on the edited object before any check, so they are set
        // even when a check below returns early.
        setLastUpdatedBy(newProductType);
        setLastUpdatedDate(newProductType);
        setLastApprovedBy(newProductType);
        setLastApprovedDate(newProductType);
        
        // check duplicate record only for created module
        if (!currentProductType.getProductTypeCode().equals(newProductType.getProductTypeCode()) && avmData.getTrxType() == TransactionType.CREATE_PRODUCT_TYPE.getCode()) {
        	
        	// Only a create whose code changed needs new reservation checks. For example, a
        	// pending create for code A resubmitted as B checks B against stored records and
        	// pending creates, while A resubmitted as A skips both checks.
        	setCreatedBy(newProductType);
        	setCreatedDate(newProductType);
        	// Each check returns its own code unchanged at the first failure, before AVM is
        	// contacted.
        	ReturnCode duplicateRecord = checkDuplicateRecord(newProductType);
        	if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
        		return duplicateRecord;
        	} else {
        		ReturnCode pendingRecord = checkDuplicatePendingRecord(newProductType);
        		if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
        			return pendingRecord;
        		}
        	}
        }
        
        try {
        	
        	AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
        	returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newProductType);	
        	// Once AVM accepts a create with a changed code, the reservation moves: the rows for
        	// the current object's id are deleted and the new object's code is reserved with the
        	// create type. Neither return code is checked, so the method still returns AVM's code.
        	if (!returnCode.isError() && !currentProductType.getProductTypeCode().equals(newProductType.getProductTypeCode()) && avmData.getTrxType() == TransactionType.CREATE_PRODUCT_TYPE.getCode()) {
        		// unlock previous code
        		unlockPendingProductType(currentProductType);
        		// lock new code to be sent to approval
        		lockPendingInsertProductType(newProductType);
        	}

        } catch(DraritorException ex){
        	throw ex;
        } catch(Exception ex){
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        
        return returnCode;
	}
    
    // TODO : implement reserved field
    public ReturnCode submitProductType(TransactionType trxType, ProductType productType, ProductType newProductType, ProductType prevProductType) throws DraritorException{

		// A new transaction id is generated for each submission, whereas the AVM actions above
		// reuse the stored one.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.PRODUCT_TYPE.getCode());

		// previous and current object must be filled
		userHeader.setPreviousObject(prevProductType);
		// prevProductType and newProductType only describe the change in the header; every check,
		// stamp and write below uses productType.
		userHeader.setCurrentObject(newProductType);

		setLastUpdatedBy(productType);
		setLastUpdatedDate(productType);
		setLastApprovedBy(productType);
		setLastApprovedDate(productType);

		// Checks run in a fixed order and return the first failing code unchanged. A create needs
		// a code unused in stored records and in pending creates. An update needs a matching
		// version date and then no pending row for the id. A delete adds a reference check after
		// those two.
		if (trxType.equals(TransactionType.CREATE_PRODUCT_TYPE)) {
			setCreatedBy(productType);
			setCreatedDate(productType);
			ReturnCode duplicateRecord = checkDuplicateRecord(productType);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			} else {
				ReturnCode pendingRecord = checkDuplicatePendingRecord(productType);
				if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
					return pendingRecord;
				}
			}
		} else if (trxType.equals(TransactionType.UPDATE_PRODUCT_TYPE)) {
			// Version comes before pending state, so a stale copy is reported as
			// INVALID_DATA_VERSION even when the record is also pending.
			ReturnCode dataVersion = checkDataVersion(productType);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}
			ReturnCode pendingRecord = checkPendingRecord(productType);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}
		} else if (trxType.equals(TransactionType.DELETE_PRODUCT_TYPE)) {
			ReturnCode dataVersion = checkDataVersion(productType);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}
			ReturnCode pendingRecord = checkPendingRecord(productType);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}
			
			ReturnCode availableIntegrity = checkAvailableIntegrity(productType);
			if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
				return availableIntegrity;
			}
		}

		try {

			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext()
					.getBean("avantradeGateway");
			// The gateway result picks the path: AVM_NO_WORKFLOW writes at once, any other
			// non-error result reserves the record for approval, and an error is returned with no
			// write and no lock.
			ReturnCode result = gateWay.submitData(trxType, productType, userHeader);

			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				// A direct write sets the version date here, as authorizeProductType does when an
				// approved transaction completes.
				setLastVersionDate(productType);
				if (trxType.equals(TransactionType.CREATE_PRODUCT_TYPE)) {
					result = newProductType(productType);
				} else if (trxType.equals(TransactionType.UPDATE_PRODUCT_TYPE)) {
					result = updateProductType(productType);
				} else if (trxType.equals(TransactionType.DELETE_PRODUCT_TYPE)) {
					result = deleteProductType(productType);
				}
			} else if (!result.isError()) {
				if (trxType.equals(TransactionType.CREATE_PRODUCT_TYPE)) {
					// The pending row written here is what checkPendingRecord and
					// checkDuplicatePendingRecord count on later submits; authorizeProductType and
					// cancelProductType delete it through unlockPendingProductType.
					result = lockPendingInsertProductType(productType);
				} else if (trxType.equals(TransactionType.UPDATE_PRODUCT_TYPE)) {
					result = lockPendingUpdateProductType(productType);
				} else if (trxType.equals(TransactionType.DELETE_PRODUCT_TYPE)) {
					result = lockPendingDeleteProductType(productType);
				}
			}

			// Returns the write or lock code when one ran, otherwise the gateway's own code.
			return result;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
    }


}
