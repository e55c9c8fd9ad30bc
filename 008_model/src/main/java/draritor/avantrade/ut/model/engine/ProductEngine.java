/*
 * Manages UT products through checks, direct writes, reserved-code locks and an approval workflow,
 * and offers many thin lookups for quotas, fee tiers, branches and product lists. Methods that use
 * the database first fetch the ProductDAO bean from the application context into the shared
 * productDAO field. submitProduct runs the checks for its transaction type and sends the change
 * through the avantradeGateway bean. It then either writes the change at once or reserves the
 * product until approval. authorizeProduct, rejectProduct, cancelProduct and resubmitProduct later
 * drive that pending transaction through the avmGateway bean, and authorize and cancel can release
 * the reservation. Quota lookups fall back to the nationwide quota when no branch quota fits.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.ProductDAO;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine for UT product maintenance, approval and lookups. Methods with the usual try blocks
 * rethrow DraritorException unchanged and wrap any other exception in a DraritorException with the
 * ERROR_MANAGER code after logging it.
 */
public class ProductEngine extends CommonEngine{

	/**
	 * Each method that uses this field first sets it from the application context, so no method
	 * relies on a value left here by an earlier call.
	 */
	private ProductDAO productDAO;

	private static final Logger log = LogManager.getLogger(ProductEngine.class);

	/**
	 * The first message argument in every ReturnCode mapped here. The product name is always the
	 * second.
	 */
	private static final String MODULE_NAME = "Product";

	/**
	 * Passed as a third message argument only by checkAvailableIntegrity, to name what still
	 * refers to the product.
	 */
	private static final String DEPENDS_ON_LIST = "Transaction";

	/**
	 * Counts stored products that have this product's code. Any count above zero gives
	 * DATA_ALREADY_EXISTS and zero gives DATA_NOT_EXISTS. submitProduct and resubmitProduct
	 * continue only on DATA_NOT_EXISTS. The message names the product by its name, not by the code
	 * that was checked.
	 */
	public ReturnCode checkDuplicateRecord(Product product) throws DraritorException {
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			int result = 0;
			// The DAO count is cast to int, and only whether it is above zero decides the outcome.
			result = (int) productDAO.countProductByCode(product.getProductCode());
			if (result > 0)
				return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS,
						new Object[] { MODULE_NAME, product.getProductName() });
			else
				return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS,
						new Object[] {MODULE_NAME, product.getProductName() });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts reserved-code rows for this product code, querying with CREATE_UT_PRODUCT, so the
	 * answer concerns pending creates. A positive count gives CODE_ALREADY_USED_IN_PENDING. The
	 * bean lookup sits before the try, so a failure there leaves as the raw exception and is not
	 * wrapped as ERROR_MANAGER.
	 */
	public ReturnCode checkDuplicatePendingRecord(Product product) throws DraritorException {
		productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
		ReturnCode returnCode = null;
		try {
			long result = productDAO.countDuplicatePendingRecord(product.getProductCode(), TransactionType.CREATE_UT_PRODUCT);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
					new Object[] {MODULE_NAME, product.getProductName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, new Object[] {MODULE_NAME,
							product.getProductName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Optimistic version check. The date the caller's product carries, held in dbVersionDate, is
	 * compared with the date now stored for the same product ID. Only two non-null dates that are
	 * equal to the millisecond give VALID_DATA_VERSION; a null on either side gives
	 * INVALID_DATA_VERSION. Example: the product carries T1 while the stored date is T2, so
	 * compareTo is non-zero and submitProduct stops the update or delete with
	 * INVALID_DATA_VERSION.
	 */
	public ReturnCode checkDataVersion(Product product) throws DraritorException {
		ReturnCode code = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			Date dbVersionDate = product.getLastVersionDate();
			Date currentVersionDate = productDAO.getProductVersionDate(product.getProductId());
			if (dbVersionDate != null && currentVersionDate != null
					&& dbVersionDate.compareTo(currentVersionDate) == 0) {
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION,
						new Object[] { MODULE_NAME, product.getProductName() });
			} else
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION,
						new Object[] { MODULE_NAME, product.getProductName() });
			return code;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts reserved-code rows for this product ID. The query gets no transaction type, only the
	 * ID. A positive count gives DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, which submitProduct
	 * returns to block an update or delete while another change waits for approval.
	 */
	public ReturnCode checkPendingRecord(Product product) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			// A null product ID throws NullPointerException at toString. That happens inside the
			// try, so the caller receives it wrapped as ERROR_MANAGER.
			long result = productDAO.countPendingRecord(product.getProductId().toString());
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
					new Object[] { MODULE_NAME, product.getProductName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
							new Object[] { MODULE_NAME, product.getProductName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The affected-row count decides the outcome: zero rows gives DATA_FAILED_DELETE rather than
	 * an exception. submitProduct calls this when the gateway reports no workflow, and
	 * authorizeProduct calls it once an approval completes.
	 */
	public ReturnCode deleteProduct(Product product) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			int result = productDAO.deleteProduct(product);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE,
					new Object[] { MODULE_NAME, product.getProductName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE,
							new Object[] { MODULE_NAME, product.getProductName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Same row-count rule as deleteProduct. Zero inserted rows gives DATA_FAILED_INSERT, and
	 * callers receive that code unchanged.
	 */
	public ReturnCode insertProduct(Product product) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			int result = productDAO.addProduct(product);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT,
					new Object[] { MODULE_NAME, product.getProductName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT,
							new Object[] { MODULE_NAME, product.getProductName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * A zero row count gives DATA_FAILED_UPDATE. The signature declares Exception, but only
	 * DraritorException leaves the body.
	 */
	public ReturnCode updateProduct(Product product) throws Exception {
		ReturnCode returnCode = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			int result = productDAO.updateProduct(product);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE,
					new Object[] { MODULE_NAME, product.getProductName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE,
							new Object[] { MODULE_NAME, product.getProductName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Plain lookup by ID. authorizeProduct uses it to fetch the stored copy that becomes the
	 * previous object of an approved update.
	 */
	public Product loadProductDetail(UUID productId) throws DraritorException {
		Product product = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			product = productDAO.getProduct(productId);
			return product;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Same shape as loadProductDetail, but reads through the DAO's getFpProduct query.
	 */
	public Product loadFpProductDetail(UUID productId) throws DraritorException {
		Product product = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			product = productDAO.getFpProduct(productId);
			return product;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Lookup by product code. Unlike checkDuplicateRecord, it returns the row itself rather than a
	 * count.
	 */
	public Product loadProductDetailByCode(String productCode) throws DraritorException {
		Product product = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			product = productDAO.getProductByCode(productCode);
			return product;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The productCode argument is passed to the DAO's issuer-code lookup.
	 */
	public Product loadProductDetailByIssuerCode(String productCode) throws DraritorException {
		Product product = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			product = productDAO.getProductByIssuerCode(productCode);
			return product;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Filters and paging go straight to the DAO. selectCountProductForPage takes the same filters
	 * without paging and supplies the total for the page.
	 */
	public List<Product> searchUTProduct(String productCode, String productName, UUID productTypeId,
			UUID invManagerId, String activeStatus, int offset, int limit) throws DraritorException {
		List<Product> list = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			list = productDAO.searchProduct(productCode, productName, productTypeId, invManagerId, activeStatus, offset,
					limit);
			return list;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Reserves the product while a create awaits approval. The ReservedCode row is keyed two ways:
	 * by unique code, which checkDuplicatePendingRecord counts, and by product ID, which
	 * checkPendingRecord counts and unlockPendingProduct removes. The principal lookup and
	 * getProductId run outside the try, so failures there are not wrapped in DraritorException.
	 */
	public ReturnCode lockPendingProductInsert(Product product) throws DraritorException {
		productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
		ReservedCode reservedCode = new ReservedCode();
		reservedCode.setTrxType(TransactionType.CREATE_UT_PRODUCT.getCode());
		// A fresh random ID for the reservation row. It is separate from the MessageHeader
		// transaction ID that submitProduct generates.
		reservedCode.setTrxId(UUID.randomUUID());
		reservedCode.setDataId(product.getProductId().toString());
		reservedCode.setUniqueCode(product.getProductCode());
		reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		reservedCode.setCreatedDate(new Date());
		int result;
		try {
			result = productDAO.addPendingRecord(reservedCode);
		} catch (DraritorException ex) {
			// Unlike the usual pattern in this class, a DraritorException is logged here before it
			// is rethrown.
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		// A positive row count means the reservation row was added. Zero gives DATA_FAILED_LOCK
		// rather than an exception, and submitProduct passes that code back to its caller.
		if (result > 0)
			return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
					new Object[] { MODULE_NAME, product.getProductName() });
		return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
				new Object[] { MODULE_NAME, product.getProductName() });
	}

	/**
	 * Builds the same reservation as lockPendingProductInsert but tags it UPDATE_UT_PRODUCT.
	 * checkPendingRecord still finds the row by product ID. checkDuplicatePendingRecord queries
	 * with the create type instead. As in the insert variant, the principal lookup and
	 * getProductId run outside the try.
	 */
	public ReturnCode lockPendingProductUpdate(Product product) throws DraritorException {
		productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
		ReservedCode reservedCode = new ReservedCode();
		reservedCode.setTrxType(TransactionType.UPDATE_UT_PRODUCT.getCode());
		// A new random reservation ID on every call. Nothing here ties it to the workflow
		// transaction.
		reservedCode.setTrxId(UUID.randomUUID());
		reservedCode.setDataId(product.getProductId().toString());
		reservedCode.setUniqueCode(product.getProductCode());
		reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		reservedCode.setCreatedDate(new Date());
		int result;
		try {
			result = productDAO.addPendingRecord(reservedCode);
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		// A zero row count gives DATA_FAILED_LOCK; success gives the update-specific lock code.
		if (result > 0)
			return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
					new Object[] { MODULE_NAME, product.getProductName() });
		return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
				new Object[] { MODULE_NAME, product.getProductName() });
	}

	/**
	 * Reserves the product while a delete waits for approval, tagged DELETE_UT_PRODUCT. It is
	 * otherwise identical to the insert and update variants, including the lookups that run
	 * outside the try.
	 */
	public ReturnCode lockPendingProductDelete(Product product) throws DraritorException {
		productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
		ReservedCode reservedCode = new ReservedCode();
		reservedCode.setTrxType(TransactionType.DELETE_UT_PRODUCT.getCode());
		reservedCode.setTrxId(UUID.randomUUID());
		reservedCode.setDataId(product.getProductId().toString());
		reservedCode.setUniqueCode(product.getProductCode());
		reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		reservedCode.setCreatedDate(new Date());
		int result;
		try {
			result = productDAO.addPendingRecord(reservedCode);
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		// A zero row count gives DATA_FAILED_LOCK; success gives the delete-specific lock code.
		if (result > 0)
			return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE,
					new Object[] { MODULE_NAME, product.getProductName() });
		return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
				new Object[] { MODULE_NAME, product.getProductName() });
	}

	/**
	 * Removes reservation rows by product ID, not by code or transaction type. authorizeProduct
	 * calls it after a completed approval, cancelProduct after a successful cancel, and
	 * resubmitProduct before re-locking under a new code. Zero deleted rows gives
	 * DATA_FAILED_UNLOCK.
	 */
	public ReturnCode unlockPendingProduct(Product product) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			// A null product ID throws at toString inside the try, so the caller receives it
			// wrapped as ERROR_MANAGER.
			int result = productDAO.deletePendingRecordById(product.getProductId().toString());
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
					new Object[] { MODULE_NAME, product.getProductName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK,
							new Object[] { MODULE_NAME, product.getProductName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Finds the fee structure in effect at the current moment, because new Date() is passed as the
	 * reference time. Here a DraritorException is logged before it is rethrown, and other
	 * exceptions are wrapped without logging.
	 */
	public FeeStructure searchActiveFeeStructure(UUID productId) throws DraritorException {
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			return productDAO.selectActiveFeeStructure(productId, new Date());
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Takes no filter or paging arguments and returns whatever list the DAO gives.
	 */
	public List<InvestmentManager> searchInvestmentManager() throws DraritorException {
		List<InvestmentManager> list = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			list = productDAO.searchInvManager();
			return list;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Paged branch search for a popup. countBranchPopup takes the same three filters and gives the
	 * total row count.
	 */
	public List<Branch> searchBranchPopup(String branchCode, String branchName, UUID region, int offset, int limit)
			throws DraritorException {
		List<Branch> result = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.searchBranchPopup(branchCode, branchName, region, offset, limit);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Total for searchBranchPopup with the same filters. The initial zero is returned only if the
	 * DAO itself returns zero, because failures throw.
	 */
	public long countBranchPopup(String branchCode, String branchName, UUID region) throws DraritorException {
		long result = 0;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.countBranchPopup(branchCode, branchName, region);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Cut-off rows for one product, filtered by the short cut-off type code passed through
	 * unchanged.
	 */
	public List<CutOff> searchCutOffByProductIdAndType(UUID productId, short cutOffType) throws DraritorException {
		List<CutOff> list = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			list = productDAO.searchCutOffByProductIdAndCutOffType(productId, cutOffType);
			return list;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Quota rows for one product at the given quota level. updateCurrentUsedQuota treats level 0
	 * specially.
	 */
	public List<ProductQuota> searchProductQuotaByProductIdAndQuotaLevel(UUID productId, short quotaLevel)
			throws DraritorException {
		List<ProductQuota> list = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			list = productDAO.searchProductQuotaByProductIdAndQuotaLevel(productId, quotaLevel);
			return list;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Single quota row by its own ID. updateCurrentUsedQuota needs such a row for its ID and
	 * level.
	 */
	public ProductQuota searchProductQuotaById(UUID productQuotaId) throws DraritorException {
		ProductQuota quota = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			quota = productDAO.searchProductQuotaById(productQuotaId);
			return quota;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Looks up the branch quota for the product and the given trxType, and uses the nationwide
	 * quota when none is found. Unlike most methods here, every failure is caught and logged, and
	 * the method returns whatever quota it held at that point, possibly null. So despite the
	 * throws clause, callers must handle a null result rather than an exception.
	 */
	public ProductQuota searchCorrespondentProductQuotaByProductIdAndBranchId(UUID productId, UUID branchId,
			Short trxType) throws DraritorException {
		ProductQuota quota = null;
		// The branchEngine lookup sits outside the try, so a failure here escapes unwrapped.
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		Branch branch;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			// A failure in either branch lookup jumps to the outer catch before any quota search,
			// and the method then returns null.
			branch = branchEngine.loadBranchDetail(branchId);
			branchEngine.loadBranchDetail(branch.getAffiliateBranchId());
			quota = productDAO.searchProductQuotaByProductIdAndBranchId(productId, branchId, trxType);
			// no branch quota: fall back to the nationwide quota
			if (quota == null)
				try {
					Product product = productDAO.getProduct(productId);
					quota = productDAO.getNationQuota(product);
				} catch (Exception e) {
					log.error(e);
				}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return quota;
	}

	/**
	 * Gives the quota row that supplies a subscription amount. It searches the branch quota with
	 * type 1, and uses the nationwide quota when no row is found or the row's subsQuotaAmount is
	 * null. It returns the whole ProductQuota; subsAmount only decides whether to fall back. All
	 * failures are logged and swallowed.
	 */
	public ProductQuota searchCorrespondentSubsAmountQuotaByProductIdAndBranchId(UUID productId, UUID branchId)
			throws DraritorException {
		ProductQuota productQuota = null;
		BigDecimal subsAmount = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			productQuota = productDAO.searchProductQuotaByProductIdAndBranchId(productId, branchId, (short)1);
			if(productQuota != null){
				subsAmount = productQuota.getSubsQuotaAmount();
			}
			// Example: the branch row exists but its subsQuotaAmount is null, so the nationwide
			// row replaces it. If getNationQuota returns null, the next line throws, the outer
			// catch logs it, and null is returned because productQuota was already reassigned.
			if (subsAmount == null){
				Product product = productDAO.getProduct(productId);
				productQuota = productDAO.getNationQuota(product);
				subsAmount = productQuota.getSubsQuotaAmount();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return productQuota;
	}
	
	/**
	 * Same fallback pattern as the subscription variant, but it searches with type 2 and decides
	 * on redmQuotaUnit. The fallback has its own catch. If getProduct fails, the branch row, or
	 * null, is returned even though it lacks a unit.
	 */
	public ProductQuota searchCorrespondentRedmUnitQuotaByProductIdAndBranchId(UUID productId, UUID branchId)
			throws DraritorException {
		ProductQuota productQuota = null;
		BigDecimal redmUnit = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			productQuota = productDAO.searchProductQuotaByProductIdAndBranchId(productId, branchId, (short)2);
			if(productQuota != null){
				redmUnit = productQuota.getRedmQuotaUnit();
			}
			// A null branch row and a row without a unit both lead here. Any exception in the
			// fallback is logged and the last assigned productQuota is returned.
			if (redmUnit == null){
				try {
					Product product = productDAO.getProduct(productId);
					productQuota = productDAO.getNationQuota(product);
					redmUnit = productQuota.getRedmQuotaUnit();
				} catch (Exception e) {
					log.error(e);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return productQuota;
	}
	
	/**
	 * Searches with type 1, as the subscription variant does, but decides the fallback on
	 * redmQuotaAmount. Failures in the fallback are logged inside and do not reach the caller.
	 */
	public ProductQuota searchCorrespondentRedmAmountQuotaByProductIdAndBranchId(UUID productId, UUID branchId)
			throws DraritorException {
		ProductQuota productQuota = null;
		BigDecimal redmAmount = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			productQuota = productDAO.searchProductQuotaByProductIdAndBranchId(productId, branchId, (short)1);
			if(productQuota != null){
				redmAmount = productQuota.getRedmQuotaAmount();
			}
			if (redmAmount == null){
				try {
					Product product = productDAO.getProduct(productId);
					productQuota = productDAO.getNationQuota(product);
					redmAmount = productQuota.getRedmQuotaAmount();
				} catch (Exception e) {
					log.error(e);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return productQuota;
	}

	/**
	 * All fee tiers of one fee structure, with no type filter.
	 * searchFeeTierByFeeStructureIdAndType narrows by fee type.
	 */
	public List<FeeTier> searchFeeTierByFeeStructureId(UUID feeStructureId) throws DraritorException {
		List<FeeTier> list = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			list = productDAO.searchFeeTierByFeeStructureId(feeStructureId);
			return list;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Total row count for searchUTProduct with the same filters, used to page its results.
	 */
	public long selectCountProductForPage(String productCode, String productName, UUID productTypeId,
			UUID invManegerId, String activeStatus) throws DraritorException {
		long result = 0;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.selectCountProductForPage(productCode, productName, productTypeId, invManegerId,
					activeStatus);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Entry point for a create, update or delete. It fills the workflow header, runs the checks
	 * for trxType and returns the first failing ReturnCode as is. It then submits through
	 * avantradeGateway. With no workflow the change is written at once; with a non-error answer
	 * the product is reserved until approval. Any other transaction type skips all checks and gets
	 * only the gateway answer back.
	 */
	public ReturnCode submitProduct(TransactionType trxType, Product product, Product newProduct, Product prevProduct)
			throws DraritorException {
		// The header gets a new random transaction ID and the caller's identity from the security
		// context. A missing principal fails here, before the try, so it is not wrapped.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.UT_PRODUCT.getCode());
		// The header carries newProduct and prevProduct, but the gateway, the checks and the
		// writes all use product. Callers must keep these three consistent.
		userHeader.setPreviousObject(prevProduct);
		userHeader.setCurrentObject(newProduct);
		// These audit stampers run on product before any check, so they run even when a check then
		// returns early.
		setLastUpdatedBy(product);
		setLastUpdatedDate(product);
		setLastApprovedBy(product);
		setLastApprovedDate(product);
		ReturnCode returnCode;
		// Create: the code must be unused among stored products and among pending creates. The
		// created stamps are applied only for this type.
		if (trxType.equals(TransactionType.CREATE_UT_PRODUCT)) {
			setCreatedBy(product);
			setCreatedDate(product);
			ReturnCode duplicateRecord = checkDuplicateRecord(product);
			if(!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)){
				return duplicateRecord;
			}
			ReturnCode pendingRecord = checkDuplicatePendingRecord(product);
			if(!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)){
				return pendingRecord;
			}
		} else if (trxType.equals(TransactionType.UPDATE_UT_PRODUCT)) {
			// Update: the caller's version must match the stored one, and no reservation may
			// already exist for this product ID.
			ReturnCode dataVersion = checkDataVersion(product);
			if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)){
				return dataVersion;
			}
			ReturnCode pendingRecord = checkPendingRecord(product);
			if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)){
				return pendingRecord;
			}
		} else if (trxType.equals(TransactionType.DELETE_UT_PRODUCT)) {
			// Delete runs the update checks and then one more: the product must not be referenced,
			// checked through checkAvailableIntegrity.
			ReturnCode dataVersion = checkDataVersion(product);
			if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)){
				return dataVersion;
			}
			ReturnCode pendingRecord = checkPendingRecord(product);
			if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)){
				return pendingRecord;
			}
			ReturnCode availableIntegrity = checkAvailableIntegrity(product);
			if(!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)){
				return availableIntegrity;
			}
		}
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			// The returned code decides the next step. AVM_NO_WORKFLOW means write now. Any other
			// non-error code means the change was queued. An error code is returned unchanged.
			returnCode = gateWay.submitData(trxType, product, userHeader);
			// without a workflow the change is applied directly, otherwise the record is locked until approval
			if (returnCode.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				// The version date is stamped just before the direct write, so the stored row gets
				// a new version that older copies will fail in checkDataVersion.
				setLastVersionDate(product);
				if (trxType.equals(TransactionType.CREATE_UT_PRODUCT))
					returnCode = insertProduct(product);
				else if (trxType.equals(TransactionType.UPDATE_UT_PRODUCT))
					returnCode = updateProduct(product);
				else if (trxType.equals(TransactionType.DELETE_UT_PRODUCT))
					returnCode = deleteProduct(product);
			} else if (!returnCode.isError()) {
				// Reached only for a non-error gateway code other than AVM_NO_WORKFLOW. The change
				// now waits for approval, so the product is reserved. The lock's ReturnCode
				// replaces the gateway's, including DATA_FAILED_LOCK.
				if (trxType.equals(TransactionType.CREATE_UT_PRODUCT))
					returnCode = lockPendingProductInsert(product);
				else if (trxType.equals(TransactionType.UPDATE_UT_PRODUCT))
					returnCode = lockPendingProductUpdate(product);
				else if (trxType.equals(TransactionType.DELETE_UT_PRODUCT))
					returnCode = lockPendingProductDelete(product);
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Approves a pending transaction. It rebuilds the product from the serialized AVM data, sets
	 * the header's previous and current objects by transaction type, and asks avmGateway to
	 * approve. Only AVM_TRANSACTION_COMPLETED leads to the database write and the release of the
	 * reservation; any other code is returned without touching the product table.
	 */
	public ReturnCode authorizeProduct(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.UT_PRODUCT.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			// The serialized data must deserialize to a Product; anything else fails the cast, and
			// the catch wraps it as ERROR_MANAGER.
			Product applicationData = (Product) Serialization.deserializedObject(avmData.getSerializedData());
			// Runs for every transaction type, but only the update branch uses the stored copy, as
			// the header's previous object.
			Product oldProduct = loadProductDetail(applicationData.getProductId());
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_UT_PRODUCT) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_UT_PRODUCT) {
				userHeader.setPreviousObject(oldProduct);
				userHeader.setCurrentObject(applicationData);
			} else {
				// Every type other than create and update is handled here as a delete. References
				// are checked again at approval time, because new ones may have appeared since
				// submission.
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
				ReturnCode availableIntegrity = checkAvailableIntegrity(applicationData);
				if(!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)){
					return availableIntegrity;
				}
			}
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.APPROVE_TRX, userHeader, applicationData);
			// Approval stamps and a new version date are set on the deserialized product before
			// the write, so the stored row reflects the approver.
			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
				if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_UT_PRODUCT)
					returnCode = insertProduct(applicationData);
				else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_UT_PRODUCT)
					returnCode = updateProduct(applicationData);
				else
					returnCode = deleteProduct(applicationData);
				// The reservation is released whatever the write's result. The caller gets the
				// unlock code only when the write succeeded. Example: an update that affects zero
				// rows returns DATA_FAILED_UPDATE even though the lock is already gone.
				ReturnCode unlockCode = unlockPendingProduct(applicationData);
				if (returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_INSERT)
						|| returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_UPDATE)
						|| returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_DELETE))
					returnCode = unlockCode;
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Rejects a pending transaction through avmGateway, sending the product the caller supplies,
	 * not the serialized copy. The reservation row is left in place by this method.
	 * resubmitProduct later unlocks by product ID when a resubmitted create changes its code.
	 */
	public ReturnCode rejectProduct(AVMApplicationData avmData, String rejectionNote, Product product)
			throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.UT_PRODUCT.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			// The gateway's ReturnCode goes back to the caller unchanged, whether it signals an
			// error or not.
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, product);
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Cancels a pending transaction and, when the gateway reports no error, releases the
	 * reservation for the product. The unlock's own ReturnCode is ignored, and the caller gets the
	 * gateway's code.
	 */
	public ReturnCode cancelProduct(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.UT_PRODUCT.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// Kept as Object for the gateway call and cast to Product only for the unlock. A
			// non-Product payload therefore fails after the cancel has already been sent.
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			if (!returnCode.isError()) 
				unlockPendingProduct((Product) serializedData);
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Resends a rejected or returned transaction with newProduct as the current object and the
	 * serialized product as the previous one. For a create whose code changed, the duplicate
	 * checks are run again for the new code, and after a non-error gateway answer the reservation
	 * is moved. Updates, deletes and creates with an unchanged code skip the checks and keep their
	 * reservation.
	 */
	public ReturnCode resubmitProduct(AVMApplicationData avmData, Product newProduct) throws DraritorException {
		// Deserialization sits outside the try, so its failures, and a null product code in the
		// comparison below, reach the caller unwrapped.
		Product currentProduct = (Product) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.UT_PRODUCT.getCode());
		userHeader.setPreviousObject(currentProduct);
		userHeader.setCurrentObject(newProduct);
		setLastUpdatedBy(newProduct);
		setLastUpdatedDate(newProduct);
		setLastApprovedBy(newProduct);
		setLastApprovedDate(newProduct);
		// Example: a pending create reserved under code A is resubmitted as code B. B must be
		// absent from stored products and from pending creates, or the failing code is returned
		// before the gateway is called.
		if (!(currentProduct.getProductCode())
				.equals(newProduct.getProductCode())
				&& avmData.getTrxType() == TransactionType.CREATE_UT_PRODUCT.getCode()) {
			setCreatedBy(newProduct);
			setCreatedDate(newProduct);
			ReturnCode duplicateRecord = checkDuplicateRecord(newProduct);
			if(!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)){
				return duplicateRecord;
			}
			ReturnCode pendingRecord = checkDuplicatePendingRecord(newProduct);
			if(!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)){
				return pendingRecord;
			}
		} 
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, newProduct);
			// a changed product code moves the pending lock to the new code
			if (!returnCode.isError() && !(currentProduct.getProductCode())
				.equals(newProduct.getProductCode())
				&& avmData.getTrxType() == TransactionType.CREATE_UT_PRODUCT.getCode()) {
				// Unlock works by product ID and lock adds a row with the new code. Their
				// ReturnCodes are ignored, so a failed relock still returns the gateway's success.
				unlockPendingProduct(currentProduct);
				lockPendingProductInsert(newProduct);
			} 
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Fee tiers of one structure narrowed to a single fee type, which is passed through unchanged.
	 */
	public List<FeeTier> searchFeeTierByFeeStructureIdAndType(UUID feeStructureId, short feeType)
			throws DraritorException {
		List<FeeTier> list = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			list = productDAO.searchFeeTierByFeeStructureIdAndType(feeStructureId, feeType);
			return list;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts rows that still refer to the product ID. Only zero gives DATA_NOT_REFERENCED, and
	 * submitProduct and authorizeProduct require that code before a delete. A positive count gives
	 * DATA_STILL_REFERENCED with DEPENDS_ON_LIST in the message.
	 */
	public ReturnCode checkAvailableIntegrity(Product product) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			long result = productDAO.countProductAvailableIntegrity(product.getProductId());
			returnCode = result == 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_REFERENCED,
					new Object[] { MODULE_NAME, product.getProductName(),  DEPENDS_ON_LIST})
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED,
							new Object[] { MODULE_NAME, product.getProductName(), DEPENDS_ON_LIST });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * True when the DAO counts at least one transaction that uses this fee structure ID. A null
	 * feeStructure fails inside the try and is wrapped as ERROR_MANAGER.
	 */
	public boolean isFeeAlreadyUsed(FeeStructure feeStructure) throws DraritorException {
		int result = 0;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.countFeeInTransaction(feeStructure.getFeeStructureId());
			return result > 0;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Product list for the given invStrategyId, passed through unchanged.
	 */
	public List<Product> searchUTProductByFpRiskCategory(UUID invStrategyId)throws DraritorException {
		List<Product> list = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			list = productDAO.searchUTProductByFpRiskCategory(invStrategyId);
			return list;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Count of products for one utmcId. searchUTProductByUtmc gives the matching rows page by
	 * page.
	 */
	public long countUTProductByUtmc(UUID utmcId) throws DraritorException {
		long result = 0;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.countUTProductByUtmc(utmcId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The DAO rate is scaled by 100 before it is returned; null stays null. BigDecimal.multiply
	 * adds the scales, so 0.015 becomes 1.500.
	 */
	public BigDecimal selectFeeRateForSubSpecialByProductId (BigDecimal transactionAmount,UUID productId)
			throws DraritorException {
		BigDecimal result = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.selectFeeRateForSubSpecialByProductId(transactionAmount,productId);
			if(result != null){
				result = result.multiply(new BigDecimal(100));
			}
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Returns the DAO amount as is, with no scaling, unlike the rate variant.
	 */
	public BigDecimal selectFeeAmountForSubSpecialByProductId (BigDecimal transactionAmount,UUID productId)
			throws DraritorException {
		BigDecimal result = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.selectFeeAmountForSubSpecialByProductId(transactionAmount,productId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Scaled by 100 like the subscription rate. For example, 0.02 becomes 2.00, and a null rate is
	 * returned as null.
	 */
	public BigDecimal selectFeeRateForRedSpecialByProductId (BigDecimal amountValue,UUID productId)
			throws DraritorException {
		BigDecimal result = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.selectFeeRateForRedSpecialByProductId(amountValue,productId);
			if(result != null){
				result = result.multiply(new BigDecimal(100));
			}
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Unlike the special-rate lookups, this rate is returned unscaled.
	 */
	public BigDecimal selectFeeRateForRedParPerByProductId (BigDecimal amountValue,UUID productId)
			throws DraritorException {
		BigDecimal result = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.selectFeeRateForRedParPerByProductId(amountValue,productId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Also returned unscaled, as the DAO gives it.
	 */
	public BigDecimal selectFeeRateForAmountByProductId (BigDecimal amountValue,UUID productId)
			throws DraritorException {
		BigDecimal result = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.selectFeeRateForAmountByProductId(amountValue,productId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Amount lookup for the redemption special fee, returned without scaling.
	 */
	public BigDecimal selectFeeAmountForRedSpecialByProductId (BigDecimal amountValue,UUID productId)
			throws DraritorException {
		BigDecimal result = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.selectFeeAmountForRedSpecialByProductId(amountValue,productId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Paged product search within one utmcId, optionally narrowed by product name.
	 */
	public List<Product> searchUTProductByUtmc(
			UUID utmcId,String productName,int offset,int limit)throws DraritorException {
		List<Product> list = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			list = productDAO.searchUTProductByUtmc(utmcId,productName,offset,limit);
			return list;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Paged list for one risk profile. getRowCountSuitableProductList gives the total for the same
	 * ID.
	 */
	public List<Product> getSuitableProductList(UUID riskProfileId, int offset,
			int limit) throws DraritorException {
		List<Product> list = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			list = productDAO.getSuitableProductList(riskProfileId, offset, limit);
			return list;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Total for getSuitableProductList, returned as int.
	 */
	public int getRowCountSuitableProductList(UUID riskProfileId)
			throws DraritorException {
		int result = 0;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.getRowCountSuitableProductList(riskProfileId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Paged list for one asset class. getRowCountProductListByAssetClassId gives the total.
	 */
	public List<Product> getProductListByAssetClassId(UUID assetId, int offset,
			int limit) throws DraritorException {
		List<Product> list = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			list = productDAO.getProductListByAssetClassId(assetId, offset, limit);
			return list;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Total for getProductListByAssetClassId, returned as int.
	 */
	public int getRowCountProductListByAssetClassId(UUID assetId)
			throws DraritorException {
		int result = 0;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.getRowCountProductListByAssetClassId(assetId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Records which quota a transaction used. Failures are only logged, so the caller cannot tell
	 * whether the mapping was stored.
	 */
	public void setQuotaMapping(UUID trxId, UUID productQuotaId, String submitter) {
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			productDAO.setQuotaMapping(trxId, productQuotaId, submitter);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns null both when no mapping exists and when the lookup fails, because exceptions are
	 * logged and swallowed.
	 */
	public UUID getQuotaMapping(UUID trxId) {
		UUID productQuotaId = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			productQuotaId = productDAO.getQuotaMapping(trxId);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return productQuotaId;
	}

	/**
	 * Removes a transaction's quota mapping. As in setQuotaMapping, a failure is logged and never
	 * reported to the caller.
	 */
	public void deleteQuotaMapping(UUID trxId) {
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			productDAO.deleteQuotaMapping(trxId);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Adds usage to a quota row. For a level-0 quota the subscription amount and the redemption
	 * amount are combined. For example, subs 100 and redm 40 send 140 as both the subscription and
	 * the redemption amount. Errors, including a null subsAmount or redmAmount on a level-0 quota,
	 * are logged and rethrown as DraritorException.
	 */
	public void updateCurrentUsedQuota(ProductQuota productQuota, BigDecimal subsAmount, BigDecimal redmUnit, BigDecimal redmAmount)
			throws DraritorException {
		int result = 0;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			// the level-0 quota is shared by subscriptions and redemptions
			if (productQuota.getQuotaLevel() != 0)
				result = productDAO.updateCurrentUsedQuota(productQuota.getProductQuotaId(), subsAmount, redmUnit ,redmAmount);
			else
				result = productDAO.updateCurrentUsedQuota(productQuota.getProductQuotaId(), subsAmount.add(redmAmount), redmUnit, redmAmount.add(subsAmount));
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Lookup by product code and name together, returning a list rather than a single product.
	 */
	public List<Product> loadProductsByCodeAndName(String productCode, String productName)
			throws DraritorException {
		List<Product> product = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			product = productDAO.getProductsByCodeAndName(productCode, productName);
			return product;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * The single fee tier the DAO selects for this product and fee type; feeType is a boxed Short
	 * and may be null.
	 */
	public FeeTier selectFeeTierByProductId(UUID productId, Short feeType) throws DraritorException {
		FeeTier result = null;
		try {
			productDAO = (ProductDAO) ContextHelper.getApplicationContext().getBean("ProductDAO");
			result = productDAO.selectFeeTierByProductId(productId, feeType);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
