/*
 * Declares the statements for unit-trust products and the records attached to them: fee structures
 * and tiers, distribution branches, cut-offs, customer segments, quotas, cash accounts and
 * investment managers. Most take a positional Object[]. A few bind named values through @Param,
 * and two deletes take a single Object. Insert, update and delete calls return an int row count.
 * List queries that accept RowBounds are paged by MyBatis, and count methods with matching names
 * sit beside them.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * AVANTRADE core business class : ProductMapper 
 */
public interface ProductMapper {
	
	// **********************************
	// C-R-U-D
	// **********************************
	public int insertProduct(Product product);
	
	/**
	 * Each attached record type has its own positional insert, separate from insertProduct, and
	 * each is written in its own call.
	 */
	public int insertFeeStructure(Object[]params);
	
	public int insertDistributionBranch(Object[]params);
	
	public int insertCutOff(Object[]params);
	
	public int insertCustomerSegment(Object[]params);
	
	public int insertProductQuota(Object[]params);
	
	public int insertQuotaMapping(Object[]params);
	
	public ProductQuota selectQuotaMapping(Object[]params);
	
	public int updateProduct(Product product);
	
	/**
	 * Changes a quota's used amount through a positional array; the int result is the row count
	 * the update reports.
	 */
	public int updateCurrentUsedQuota(Object[]params);

	public int deleteFeeStructure(Object[]params);
	
	public int deleteDistributionBranch(Object[]params);
	
	public int deleteCutOff(Object[]params);
	
	public int deleteProductQuota(Object[]params);
	
	public int deleteQuotaMapping(Object[]params);
	
	/**
	 * deleteCustomerSegment and deleteFeeTier take one plain Object rather than an array, so a
	 * caller passes the value directly instead of wrapping it.
	 */
	public int deleteCustomerSegment(Object param);
	
	public int deleteProduct(Product product);
	
	public int deleteFeeTier(Object param);
	
	// **********************************
	// select function
	// **********************************
	
	public Product selectProductById(Object[] params);
	
	/**
	 * The fee lookups return BigDecimal rather than a primitive, so a caller must allow for a null
	 * result before doing arithmetic.
	 */
	public BigDecimal selectFeeRateForSubSpecialByProductId(Object[] params);
	
	public BigDecimal selectFeeAmountForSubSpecialByProductId(Object[] params);
	
	/**
	 * This is the only fee-rate lookup that binds named parameters, amountValue and productId, so
	 * callers pass two arguments instead of packing an array.
	 */
	public BigDecimal selectFeeRateForRedSpecialByProductId(@Param("amountValue")BigDecimal amountValue, @Param("productId")UUID productId);
	
	public BigDecimal selectFeeRateForRedParPerByProductId(Object[] params);
	
	public BigDecimal selectFeeRateForAmountByProductId(Object[] params);

	public BigDecimal selectFeeAmountForRedSpecialByProductId(Object[] params);
	
	public Product selectProductByCode(Object[] params);
	
	public Product selectProductByIssuerCode(Object[] params);
	
	/**
	 * Both code counts return a primitive long, so their statements must yield a number and can
	 * never produce null.
	 */
	public long selectCountProductByCode(Object[] params);
	
	public long countProductByIssuerCode(Object[] params);
	
	public Date selectVersionDate(Object[] params);
	
	public long countProductRefIntegrity(Object[] params);
	
	/**
	 * The page window arrives as RowBounds, separate from the Object[], and MyBatis applies it by
	 * skipping and capping rows of the result; the other paged selects below work the same way.
	 */
	public List<Product> selectProduct(Object[] params, RowBounds rowBounds);
	
	/**
	 * Binds productId and currentDate by name and returns one FeeStructure, so the statement is
	 * expected to match at most one structure for that date.
	 */
	public FeeStructure selectActiveFeeStructure(
			@Param("productId")UUID productId,
			@Param("currentDate")Date currentDate);
	
	/**
	 * Takes no arguments, so the result is the statement's full list with no filter from the
	 * caller.
	 */
	public List<InvestmentManager> selectInvManager();
	
	public List<Branch> selectBranchPopup(Object[] params, RowBounds rowBounds);
	
	public long selectCountBranchPopup(Object[] params);
	
	public List<CutOff> selectCutOffByProductIdAndCutOffType(Object[]param);
	
	public List<ProductQuota> selectProductQuotaByProductIdAndQuotaLevel(Object[]params);
	
	public ProductQuota selectProductQuotaByProductIdAndBranchId(Object[]param);
	
	public ProductQuota selectProductQuotaById(Object[] params);
	
	public ProductQuota selectNationQuota(Object[] params);
	
	public List<FeeTier> selectFeeTierByFeeStructureId(Object[]param);
	
	public long selectCountProductForPage(Object[] params);
	
	// **********************************
	// others
	// **********************************

	public int insertFeeTier(Object[] params);
		
	/**
	 * Tier lookups come in two positional forms, by fee structure id alone or with a type added,
	 * and selectFeeTierByProductId returns a single tier.
	 */
	public List<FeeTier> selectFeeTierByFeeStructureIdAndType(Object[] params);

	public long countTransactionForIntegrity(Object[] params);

	public int countFeeInTransaction(Object[] params);

	/**
	 * Cash accounts have positional insert and delete here, and this interface declares no update
	 * for them.
	 */
	public int insertCashAccount(Object[] params);
	
	public int deleteCashAccount(Object[] params);

	public List<Product> searchUTProductByFpRiskCategory(Object[] params);

	public long countUTProductByUtmc(Object[] params);

	public List<Product> selectUTProductByUtmc(Object[] params, RowBounds rowBounds);

	public int getRowCountSuitableProductList(Object[] params);

	public int getRowCountProductListByAssetClassId(Object[] params);

	public List<Product> getProductListByAssetClassId(Object[] params, RowBounds rowBounds);

	public List<Product> getSuitableProductList(Object[] params, RowBounds rowBounds);

	public Product selectFpProductById(Object[] params);

	/**
	 * Takes the whole Product like updateProduct but is a separate statement; which columns it
	 * writes is decided there.
	 */
	public int updateActiveStatusProduct(Product product);

	public List<Product> selectProductsByCodeAndName(Object[] params);

    public FeeTier selectFeeTierByProductId(Object[] params);
	
}
