package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.engine.IHolidayHandler;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.SubscriptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.FeeTierExt;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductRemainingQuota;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.util.CalculationUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine for unit trust transactions. Every call looks up the UTTransactionDAO bean from the
 * application context and stores it in the shared instance field before using it.
 */
public class TransactionEngine extends IHolidayHandler implements ITransactionEngine {

	/**
	 * The Logger
	 */
	private static final Logger logger = LogManager
			.getLogger(TransactionEngine.class);
	private TransactionDAO transactionDAO;	

	@Override
	public List<Transaction> listTransactionByProductIncoming(UUID userId, int trxType, UUID categoryId, UUID productId, Date dailyCutOffTime)
			throws DraritorException {
		// The call below wraps every exception, including a DraritorException from the DAO, as
		// ERROR_MANAGER.
		List<Transaction> result = null;	
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean(
					"UTTransactionDAO");
			result = transactionDAO.listTransactionByAppTypeAndProductIncoming(userId, trxType, categoryId, productId, dailyCutOffTime);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return result;
	}

	@Override
	public List<Transaction> listTransactionByProductOutgoing(UUID userId, int trxType, UUID categoryId, UUID productId, Date dailyCutOffTime)
			throws DraritorException {
		List<Transaction> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean(
					"UTTransactionDAO");
			result = transactionDAO.listTransactionByAppTypeAndProductOutgoing(userId, trxType, categoryId, productId, dailyCutOffTime);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return result;
	}


	@Override
	public List<InvestmentManager> listInvestmentManagersSwitching(
			String investmentManager1) throws DraritorException {
		List<InvestmentManager> result = null;	
		try{
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean(
					"UTTransactionDAO");
			result = transactionDAO.listInvestmentManagersSwitching(investmentManager1);
		} catch (DraritorException ex){
			throw ex;			
		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}

		return result;
	}


	@Override
	public long countTransactionRedSwiAll(UUID productId, Date previousWorkingDay ) throws
	DraritorException {
		long result = 0;
		try {
			transactionDAO=(TransactionDAO) ContextHelper.getApplicationContext()
					.getBean("UTTransactionDAO");
			// call into DAO
			result = transactionDAO.countTransactionRedSwiAll(productId, previousWorkingDay);			

		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}

		logger.debug("[countTransactionRedSwiAll UT] return count redemption switching all: "+result);
		return result;

	}

	@Override
	public FeeTier getDanamonFeeRateByProduct(UUID productId,
			Short feeType, Date transactionDate) throws DraritorException {
		// May return null when the DAO finds no fee tier.
		FeeTier result = null;	
		try{
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean(
					"UTTransactionDAO");
			result = transactionDAO.getDanamonFeeRateByProduct(productId, feeType, transactionDate);
		} catch (DraritorException ex){
			throw ex;			
		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return result;
	}
	
	public ProductRemainingQuota getProductRemainingQuotaByProductId(UUID productId)
			throws DraritorException {
		ProductRemainingQuota result = null;

		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean(
			"UTTransactionDAO");

			result = transactionDAO.getProductRemainingQuotaByProductId(productId);
			
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return result;
	}
	
    /**
     * Checks whether the subscriptions in the order fit within the remaining quota of each
     * protected fund product. Products are loaded, subscriptions are grouped and summed per
     * product in both amount and unit, and the sums are compared with the remaining quota. The
     * result is SUFFICIENT unless some product is over quota, in which case the message carries
     * the ordered and remaining figures and the initial NAV.
     */
    public ReturnCode checkAvailableProtectedFundQuota(Order order) throws DraritorException {
    	logger.info("checkProtectedFundAvailableQuota: Start checking each transaction for available product quota.");
    	ReturnCode result = ReturnCode.UT_TRANSACTION_AVAILABLE_PROTECTED_FUND_QUOTA_SUFFICIENT;

    	try {
    		transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");    	
    		Date todayDate = DateUtil.getTodayDate();
    		    		
    		Map<UUID, Product> products = new HashMap<UUID, Product>();
    		Map<UUID,ProductRemainingQuota> productRemainingQuotas = new HashMap<UUID,ProductRemainingQuota>();    		
    		// Must run first: the grouping, summing and quota steps all read products by id from
    		// these maps.
    		loadProductsAndRemainingQuotas(order, products, productRemainingQuotas, transactionDAO);
    		    		    		
    		Map<UUID,List<Transaction>> groupedProtectedFundSubscriptions = new HashMap<UUID,List<Transaction>>();
    		groupProtectedFundSubscriptionsByProductId(order, products, groupedProtectedFundSubscriptions, todayDate);
    		
    		Map<UUID, Map<SubscriptionType, BigDecimal>> subscriptionOrderSummaries = new HashMap<UUID, Map<SubscriptionType, BigDecimal>>();
    		getSummaryOfProtectedFundSubscriptions(
    				groupedProtectedFundSubscriptions, 
    				subscriptionOrderSummaries, 
    				products); 
    		
    		Map<UUID, Map<SubscriptionType, BigDecimal>> groupedProtectedFundProductRemainingQuotas = new HashMap<UUID, Map<SubscriptionType, BigDecimal>>();
    		groupProtectedFundProductRemainingQuotas(productRemainingQuotas, products, groupedProtectedFundProductRemainingQuotas);  		
    		
    		logger.info("checkProtectedFundAvailableQuota: start compare order amount and unit with remaining quota.");
    		logger.info("product|remainingQuotaAmount|orderedAmount|remainingQuotaUnit|orderedUnit|overQuota");
    		for(Product product : products.values()) {
    			BigDecimal subscriptionOrderAmountSummary = new BigDecimal(0);
    			BigDecimal subscriptionOrderUnitSummary = new BigDecimal(0);
    			logger.info("===================== jumlah subs" + groupedProtectedFundSubscriptions.size());
    			// Only products whose offer period flag equals the active status code are compared
    			// against their quota. All other loaded products keep the SUFFICIENT result.
    			if(product.getOfferPeriodFlag() == Status.Active.getCode()){
    				if ( groupedProtectedFundSubscriptions.size()> 0){
    					if(subscriptionOrderSummaries!=null){
	    					// A summary entry exists only for products that had at least one
	    					// subscription kept by the grouping step.
	    					if(subscriptionOrderSummaries.get(product.getProductId()).get(SubscriptionType.AMOUNT)!=null){
	    	    				subscriptionOrderAmountSummary = subscriptionOrderSummaries.get(product.getProductId()).get(SubscriptionType.AMOUNT);
	    					} else {
	    						subscriptionOrderAmountSummary = new BigDecimal(0);
	    					}
	        				if(subscriptionOrderSummaries.get(product.getProductId()).get(SubscriptionType.UNIT)!=null){
	        					subscriptionOrderUnitSummary = subscriptionOrderSummaries.get(product.getProductId()).get(SubscriptionType.UNIT);
	        				} else {
	        					subscriptionOrderUnitSummary = new BigDecimal(0);
	        				}    	    				
    					}
    				}
    				// Every loaded product has an entry here, because
    				// loadProductsAndRemainingQuotas fills both maps for the same product ids.
    				BigDecimal productRemainingAmountQuota = groupedProtectedFundProductRemainingQuotas.get(product.getProductId()).get(SubscriptionType.AMOUNT);
        			BigDecimal productRemainingUnitQuota = groupedProtectedFundProductRemainingQuotas.get(product.getProductId()).get(SubscriptionType.UNIT);
        			// A product is over quota when either the summed amount or the summed unit is
        			// strictly greater than what remains. An order equal to the remaining quota
        			// passes, e.g. a remaining amount of 1,000,000 against an ordered 1,000,000.
        			boolean isOverQuota = 
    						subscriptionOrderAmountSummary.compareTo(productRemainingAmountQuota) > 0 || 
    						subscriptionOrderUnitSummary.compareTo(productRemainingUnitQuota) > 0;
    				logger.info(   		
    						product.getProductName() + "|" + 
    						productRemainingAmountQuota + "|" + 
    						subscriptionOrderAmountSummary + "|" + 
    						productRemainingUnitQuota + "|" + 
    						subscriptionOrderUnitSummary + "|" + 
    						isOverQuota
    						);
    				if(isOverQuota) {    					
    					result = ReturnCode.mapReturnCodeMessage(
    							ReturnCode.UT_TRANSACTION_AVAILABLE_PROTECTED_FUND_QUOTA_INSUFFICIENT,
    							new Object[] {
    									subscriptionOrderAmountSummary, 
    									subscriptionOrderUnitSummary,
    									product.getProductName(),
    									productRemainingAmountQuota,
    									productRemainingUnitQuota,
    									product.getInitialNav()
    							}
    					);
    					// Only the first over-quota product found is reported. The products map is
    					// a HashMap, so when several products exceed their quota, which one is
    					// named is not fixed.
    					break;
    				}
    			}
    		}
    		logger.info("checkProtectedFundAvailableQuota: finished compare order amount and unit with remaining quota.");
    	} catch(java.lang.IllegalStateException ex) {
    		logger.info("checkProtectedFundAvailableQuota: IllegalStateException caught.");
    		logger.error(ex.getMessage(), ex);
    		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    	} catch(DataAccessException ex) {
    		logger.info("checkProtectedFundAvailableQuota: DataAccessException caught.");
    		logger.error(ex.getMessage(), ex);
    		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);    		
    	} catch (DraritorException ex) {
    		logger.info("checkProtectedFundAvailableQuota: DraritorException caught.");
    		logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.info("checkProtectedFundAvailableQuota: Exception caught.");
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
    	
    	logger.info("checkProtectedFundAvailableQuota: Finished checking each transaction for available product quota.");
    	return result;
    }
	
    /**
     * Loads each distinct product of the order, with its remaining quota, exactly once. Both maps
     * end up with the same keys. The log line reads from both objects, so neither lookup may
     * return null.
     */
    private static void loadProductsAndRemainingQuotas(
			Order order,
			Map<UUID, Product>products, 
    		Map<UUID,ProductRemainingQuota> productRemainingQuotas,
    		TransactionDAO transactionDAO
    	)
    throws DataAccessException {
    	logger.info("loadProducts: start.");
    	logger.info("trxNo|product|remainingQuotaAmount|remainingQuotaUnit");
    	for(Transaction transaction : order.getTransactions()) {
    		if(!products.containsKey(transaction.getProductId())) {
    			Product product = transactionDAO.getProductById(transaction.getProductId());
    			ProductRemainingQuota productRemainingQuota = 
    					transactionDAO.getProductRemainingQuotaByProductId(transaction.getProductId());
    			products.put(transaction.getProductId(), product);
    			productRemainingQuotas.put(transaction.getProductId(), productRemainingQuota);
    			logger.info(
    					transaction.getTrxNo() + "|" + 
    					product.getProductName() + "|" +
    					productRemainingQuota.getRemainingQuotaAmount() + "|" +
    					productRemainingQuota.getRemainingQuotaUnit()
    			);
    		}
    	}
    	logger.info("loadProducts: finished.");
    }
    
    

	/**
	 * Keeps only subscriptions for protected fund products, grouped by product id in the order
	 * they appear in the order. Non-subscriptions and other products are skipped.
	 */
	private static void groupProtectedFundSubscriptionsByProductId(
    		Order order, 
    		Map<UUID, Product> products, 
    		Map<UUID,List<Transaction>> groupedProtectedFundTransactions,
    		Date todayDate
    	) 
    throws DataAccessException {
    	for(Transaction transaction : order.getTransactions()) {
    		if(isNotSubscription(transaction)) {
    			logger.info("Trx " + transaction.getTrxNo() + " is not a subscription.");
    			continue;
    		}
    		
    		Product product = products.get(transaction.getProductId());
    		if(isNotProtectedFund(product)) {
    			logger.info("Product " + product.getProductName() + " (product code: " + product.getProductCode() + ") is not a protected fund product.");
    			continue;
    		}
    		
    		// Today must not be after the issue date, otherwise the whole check aborts with an
    		// IllegalStateException. The catch in checkAvailableProtectedFundQuota wraps it as
    		// ERROR_MANAGER instead of returning an insufficient-quota code.
    		if(productIssueDateHasPassed(product, todayDate))
    			throwProductIssuedException(product, todayDate);
    		
    		products.put(transaction.getProductId(), product);
    		
    		if(!groupedProtectedFundTransactions.containsKey(transaction.getProductId())) {
    			groupedProtectedFundTransactions.put(transaction.getProductId(), new ArrayList<Transaction>());
    		}
    		
    		List<Transaction> productTransactions = groupedProtectedFundTransactions.get(transaction.getProductId());
    		productTransactions.add(transaction);    		
    	}
    }
		
	/**
	 * Adds up, per product, the amount and unit equivalents of its grouped subscriptions. An
	 * amount subscription contributes its net amount plus a unit derived at the initial NAV. A
	 * unit subscription contributes its order unit plus a derived amount. E.g. two amount
	 * subscriptions of 1,000,000 and 500,000 give an AMOUNT sum of 1,500,000.
	 */
	private static void getSummaryOfProtectedFundSubscriptions(
			Map<UUID,List<Transaction>> groupedProtectedFundSubscriptions, 
			Map<UUID,Map<SubscriptionType, BigDecimal>> subscriptionOrderSummaries,
    		Map<UUID, Product> products    		
    	) 
    throws DataAccessException, Exception 
    {
    	logger.info(
			"getSummaryOfProtectedFundSubscriptions: " + 
			"start." + " " + 
			"Products: " + products.size() + ", " +
			"Subscriptions: " + groupedProtectedFundSubscriptions.size() + "."
		);
    	logger.info("product|amountBf|unitBf|trxNo|trxAmountEquivalent|trxUnitEquivalent|amountSum|unitSum");
		for(UUID productId : groupedProtectedFundSubscriptions.keySet()) {
    		Product product = products.get(productId);
    		
    		// Both keys start at zero, so the additions below never meet a null.
    		if(!subscriptionOrderSummaries.containsKey(productId)) {
    			Map<SubscriptionType, BigDecimal> sum = new HashMap<SubscriptionType, BigDecimal>();
    			sum.put(SubscriptionType.AMOUNT, BigDecimal.ZERO);
    			sum.put(SubscriptionType.UNIT, BigDecimal.ZERO);    			
    			subscriptionOrderSummaries.put(productId, sum);
    		}
    		
    		List<Transaction> transactions = groupedProtectedFundSubscriptions.get(productId);
    		for(Iterator<Transaction> transactionsIterator = transactions.iterator(); transactionsIterator.hasNext();) {    		
    			Map<SubscriptionType, BigDecimal> subscriptionOrderSummary = subscriptionOrderSummaries.get(productId);
    			BigDecimal currentAmountEquivalent = subscriptionOrderSummary.get(SubscriptionType.AMOUNT);
    			BigDecimal currentUnitEquivalent = subscriptionOrderSummary.get(SubscriptionType.UNIT);
    			BigDecimal initialNav = products.get(productId).getInitialNav();
    			BigDecimal trxAmountEquivalent = BigDecimal.ZERO;
    			BigDecimal trxUnitEquivalent = BigDecimal.ZERO; 
    			BigDecimal newAmountEquivalent = BigDecimal.ZERO;
    			BigDecimal newUnitEquivalent = BigDecimal.ZERO;
    			
    			Transaction transaction = transactionsIterator.next(); 	   		
    			if(Short.valueOf(SubscriptionType.AMOUNT.getCode()).equals(transaction.getSubscriptionType())) {
    				trxAmountEquivalent = transaction.getNetAmount();
    				trxUnitEquivalent = CalculationUtil.calculateUnit(trxAmountEquivalent, initialNav, product);
    			} else if(Short.valueOf(SubscriptionType.UNIT.getCode()).equals(transaction.getSubscriptionType())){
    				trxUnitEquivalent = transaction.getOrderUnit();
    				trxAmountEquivalent = CalculationUtil.calculateAmount(trxUnitEquivalent, initialNav, product);
    			} 			
    			newAmountEquivalent = currentAmountEquivalent.add(trxAmountEquivalent);
    			newUnitEquivalent = currentUnitEquivalent.add(trxUnitEquivalent);
    			subscriptionOrderSummary.put(SubscriptionType.AMOUNT, newAmountEquivalent);
    			subscriptionOrderSummary.put(SubscriptionType.UNIT, newUnitEquivalent);
    					
    			logger.info(
    					product.getProductName() + "|" +
    					currentAmountEquivalent + "|" +
    					currentUnitEquivalent + "|" +
    					transaction.getTrxNo() + "|" + 
    					trxAmountEquivalent + "|" + 
    					trxUnitEquivalent + "|" +
    					subscriptionOrderSummary.get(SubscriptionType.AMOUNT) + "|" +
    					subscriptionOrderSummary.get(SubscriptionType.UNIT)
    			);
    		}
    	}    	
    	logger.info("getSummaryOfProtectedFundSubscriptions: finished.");    	
    }
    
    /**
     * A null trxType counts as not a subscription.
     */
    private static boolean isNotSubscription(Transaction transaction) {
    	return !(Short.valueOf(TrxType.SUBSCRIPTION.getCode()).equals(transaction.getTrxType()));
    }
    
    private static boolean isNotProtectedFund(Product product) {
    	return (Short.valueOf(BooleanStatus.No.getCode())==product.getOfferPeriodFlag());
    }
    
    private static boolean productIssueDateHasPassed(Product product, Date todayDate) {
    	// Strictly after: a today that is equal to the issue date does not count as passed.
    	return todayDate.after(product.getIssueDate());
    }
    
    /**
     * Declared to return nothing but always throws. The dates are formatted as yyyy-MM-dd only for
     * the message.
     */
    private static void throwProductIssuedException(Product product, Date todayDate) throws java.lang.IllegalStateException {
		String issueDateString = DateUtil.toFormat(product.getIssueDate(), "yyyy-MM-dd");
		String todayDateString = DateUtil.toFormat(todayDate, "yyyy-MM-dd");
    	throw new java.lang.IllegalStateException(
    		String.format("Product %s with ID %s already issued as of %s (today is %s).", 
    				product.getProductName(),
    				product.getProductId().toString(), 
    				issueDateString,
    				todayDateString
    		)
    	);    	
    }
    
    /**
     * Copies each remaining quota into an AMOUNT/UNIT map, so it can be compared key by key with
     * the subscription summaries.
     */
    private static void groupProtectedFundProductRemainingQuotas(
    		Map<UUID,ProductRemainingQuota> productRemainingQuotas,
    		Map<UUID, Product> products,
    		Map<UUID, Map<SubscriptionType, BigDecimal>> groupedProtectedFundProductRemainingQuotas
    	) 
    throws DataAccessException {
    	logger.info("getRemainingQuotaOfProtectedFundProducts: start. Products: " + products.size() + ".");
		logger.info("product|remainingQuotaAmount|remainingQuotaUnit");
    	for(UUID productId : productRemainingQuotas.keySet()) {
    		ProductRemainingQuota productRemainingQuota = productRemainingQuotas.get(productId);
    		Map<SubscriptionType, BigDecimal> productRemainingQuotaMap = new HashMap<SubscriptionType, BigDecimal>();
    		productRemainingQuotaMap.put(SubscriptionType.AMOUNT, productRemainingQuota.getRemainingQuotaAmount());
    		productRemainingQuotaMap.put(SubscriptionType.UNIT, productRemainingQuota.getRemainingQuotaUnit());
    		groupedProtectedFundProductRemainingQuotas.put(productId, productRemainingQuotaMap);    		
			logger.info(
					products.get(productId).getProductName() + "|" +
					groupedProtectedFundProductRemainingQuotas.get(productId).get(SubscriptionType.AMOUNT) + "|" +
					groupedProtectedFundProductRemainingQuotas.get(productId).get(SubscriptionType.UNIT)
			);
    	}
    	    	
    	logger.info("getRemainingQuotaOfProtectedFundProducts: finished.");    	
    }

	public BigDecimal getCurrentUnit(UUID invAccountId, UUID productId)
			throws DraritorException {
		BigDecimal result = BigDecimal.ZERO;
		
		try {
			// The Transaction only carries the account and product ids to the query.
			Transaction trx = new Transaction();
			trx.setInvAccountId(invAccountId);
			trx.setProductId(productId);
			
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean(
					"UTTransactionDAO");
			result = transactionDAO.getCurrentUnit(trx);
		}catch (DraritorException ex){
			throw ex;			
		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		
		
		return result;
	}

	/**
	 * On any failure the error is only logged, and zero is returned instead of an exception.
	 */
	public BigDecimal countSubsTransactionAmountByProductAndBranch(
			UUID productId, UUID branchId) throws DraritorException {
		BigDecimal result = new BigDecimal(0);
		try{
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean(
					"UTTransactionDAO");
			
			result = transactionDAO.countSubsTransactionAmountByProductAndBranch(productId, branchId);
			
		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);

		}
		logger.debug("[countSubsTransactionAmount UT] return: "+result);
		return result;
	}

	/**
	 * On any failure the error is only logged, and zero is returned.
	 */
	public BigDecimal countRedmTransactionAmountByProductAndBranch(
			UUID productId, UUID branchId) throws DraritorException {

		BigDecimal result = new BigDecimal(0);
		try{
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean(
					"UTTransactionDAO");
			
			result = transactionDAO.countRedmTransactionAmountByProductAndBranch(productId, branchId);
			
		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);

		}
		logger.debug("[countRedmTransactionAmount UT] return: "+result);
		return result;
	}

	/**
	 * On any failure the error is only logged, and zero is returned. The debug text below reuses
	 * the amount label.
	 */
	public BigDecimal countRedmTransactionUnitByProductAndBranch(
			UUID productId, UUID branchId) throws DraritorException {

		BigDecimal result = new BigDecimal(0);
		try{
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean(
					"UTTransactionDAO");
			
			result = transactionDAO.countRedmTransactionUnitByProductAndBranch(productId, branchId);
			
		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);

		}
		logger.debug("[countRedmTransactionAmount UT] return: "+result);
		return result;
	}

	/**
	 * Returns whatever the DAO finds for the holding period, which may be null.
	 */
	public FeeTierExt getFeeRateByPeriod(UUID productId, Long holdingPeriod,
			Short feeType, Date trxDate) throws DraritorException {

		FeeTierExt feeRate = null;
		try{
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean(
					"UTTransactionDAO");
			feeRate  = transactionDAO.getFeeRateByperiod(productId, holdingPeriod, feeType,trxDate);
		}catch (DraritorException ex){

			throw ex;			
		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return feeRate;

	}
}
