/*
 * MyBatis mapper interface declaring the statements ManualReconcileDAO uses for manual
 * reconciliation of FI and UT transactions. MyBatis binds each method to the mapped statement with
 * the same name in this interface's namespace. Each @Param value is the name by which the
 * statement refers to that argument. Methods taking a single Map have no @Param, so their
 * statements read values directly by map key. Row results come back as lists of column-to-value
 * maps.
 */
package draritor.avantrade.order.model.dao;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ManualReconcileMapper {

	public List<Map<String, Object>> loadCustodyNames();
	
	public List<Map<String, Object>> loadIssuerNames(@Param("productCategory") String productCategory);
	
	public List<Map<String, Object>> loadProductNames(@Param("productCategory") String productCategory, @Param("issuerId") byte[] issuerId);
	
	public List<Map<String, Object>> loadTransactions(@Param("transactionDate") Date transactionDate, @Param("productCategory") String productCategory, 
			@Param("productId") byte[] productId, @Param("transactionType") String transactionType);

	/**
	 * transactionId is declared Object, so the statement receives whatever key type the caller
	 * holds.
	 */
	public Map<String,Object> selectTransaction(@Param("productCategory") String productCategory,@Param("transactionId") Object transactionId);

	/**
	 * The ids arrive as one list bound as transactionIds, and the statement yields a single int
	 * count.
	 */
	public int countPendingTransactions(@Param("productCategory") String productCategory,@Param("transactionIds") List<Object> transactionIds);

	public int countPendingRelatedTransactions(@Param("productCategory") String productCategory,@Param("transactionIds") List<Object> transactionIds);
	
	/**
	 * Receives the DAO's row map, which by then includes RECONCILE_STATUS, so the statement's
	 * parameters are map keys.
	 */
	public void insertManualReconcileFI(Map<String, Object> transactionMap);
	
	public void insertManualReconcileUT(Map<String, Object> transactionMap);
	
	public void updateManualReconcileFI(Map<String, Object> transactionMap);
	
	public void updateManualReconcileUT(Map<String, Object> transactionMap);
	
	/**
	 * The status is bound under the name reconcileStatus, while the DAO's argument is called
	 * status.
	 */
	public void updateManualReconcileStatusFI(@Param("reconcileIds") List<Object> reconcileIds, @Param("reconcileStatus") String reconcileStatus);
	
	public void updateManualReconcileStatusUT(@Param("reconcileIds") List<Object> reconcileIds, @Param("reconcileStatus") String reconcileStatus);

	/**
	 * transactionType is typed BigDecimal in this statement only.
	 */
	public void updatePortfolioSummaryFI(@Param("transactionId") byte[] transactionId, @Param("accruedInterest") BigDecimal accruedInterest, @Param("principal") BigDecimal principal, @Param("transactionType") BigDecimal transactionType);

	public void updateTransactionFI(@Param("transactionId") byte[] transactionId, @Param("accruedInterest") BigDecimal accruedInterest, @Param("principal") BigDecimal principal, @Param("lastApprovedBy") String lastApprovedBy, @Param("lastApprovedDate") Date lastApprovedDate);

	public void insertTransactionHistoryFI(@Param("transactionId") byte[] transactionId);
	
	public void updateTransactionUT(@Param("transactionId") byte[] transactionId, @Param("amount") BigDecimal amount,
			@Param("unit") BigDecimal unit, @Param("feeAmount") BigDecimal feeAmount, @Param("lastApprovedBy") String lastApprovedBy, @Param("lastApprovedDate") Date lastApprovedDate);

	public void updateSubscriptionLineUT(@Param("transactionId") byte[] transactionId, @Param("amount") BigDecimal amount,
			@Param("unit") BigDecimal unit, @Param("feeAmount") BigDecimal feeAmount, @Param("lastApprovedBy") String lastApprovedBy, @Param("lastApprovedDate") Date lastApprovedDate);

	/**
	 * Both history inserts take the same historyId generated by the DAO, which ties the two
	 * records together.
	 */
	public void insertHistoryFundPricesUT(@Param("historyId") byte[] historyId, @Param("transactionId") byte[] transactionId);
	
	public void insertTransactionHistoryUT(@Param("historyId") byte[] historyId, @Param("transactionId") byte[] transactionId);
	
	public void updateCustomerBalanceUT(@Param("reconcileId") byte[] reconcileId);
	
	public void updateSettlementAmount(@Param("productCategory") String productCategory, @Param("transactionId") byte[] transactionId, @Param("amount") BigDecimal amount);

	public List<Map<String, Object>> loadUTTransactions(@Param("transactionDate") Date transactionDate, @Param("productId") byte[] productId, @Param("transactionType") String transactionType);
}
