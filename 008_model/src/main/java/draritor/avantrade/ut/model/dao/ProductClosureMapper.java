/*
 * Declares the statements behind product-closure data access; each takes a positional Object[]
 * except the insert, which takes the ProductClosure itself. Only insertProductClosure declares
 * DataAccessException. The other methods declare no checked exception, so their failures surface
 * unchecked.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.ProductClosure;

import java.util.List;

/**
 * AVANTRADE core business class : ProductClosureMapper 
 */
public interface ProductClosureMapper {
	
	public ProductClosure getOutstandingUnitFromMaxBalanceDate(Object[] params);
	
	public List<ProductClosure> listOutstandingUnitFromMaxBalanceDate(Object[] params);
	
	public int insertProductClosure(ProductClosure productClosure) throws DataAccessException;
	
	public int updateProductClosureApprove(Object[] params);
	
	public int updateProductClosureTransaction(Object[] params);
	
	public int countPendingAdjustment(Object[] params);
	
	public int countPendingManualReconcile(Object[] params);
	
	public int countPendingAssetTransfer(Object[] params);
	
	public int countPendingMassRedemption(Object[] params);
	
	public int countPendingMassSwitching(Object[] params);
	
	public int countPendingDividend(Object[] params);
	
	public int countPendingDisbursement(Object[] params);
	
	public int countPendingTransaction(Object[] params);
	
	public int countPendingTransactionApprove(Object[] params);
	
	/**
	 * Returns a single ProductClosure rather than a list, so the statement is expected to match at
	 * most one closure.
	 */
	public ProductClosure getProductClosureWithPendingMassRedemption(Object[] params);
	
	public int updateProductClosureData(Object[] params);
	
	public int countPendingMassRedemptionLiquidation(Object[] params);
}
