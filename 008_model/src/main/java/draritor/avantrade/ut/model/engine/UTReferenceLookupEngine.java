/*
 * Gives the unit trust module read access to its reference data: investment managers, products
 * (all, by id, code, issuer code or manager, paged and counted), customers, settlement and cash
 * accounts for a transaction, selling agents, branches, outstanding units, fee posting history and
 * applied fee rates. Apart from isSwitchInFeeChargeFund, each method is one call to the DAO method
 * of matching name, with its arguments forwarded unchanged. The class keeps no state besides a
 * static logger, so calls can come in any order. The application context must provide a
 * UTReferenceLookupDAO bean before any call, and a ReferenceLookupEngine bean before
 * isSwitchInFeeChargeFund.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.dao.UTReferenceLookupDAO;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lookup facade over the UTReferenceLookupDAO bean, fetched from the application context on every
 * call. Results are returned exactly as the DAO gives them, null included. A DraritorException passes
 * through unchanged, and any other exception is logged and wrapped with ReturnCode.ERROR_MANAGER.
 * isSwitchInFeeChargeFund is the exception: it goes through ReferenceLookupEngine and has no
 * wrapping.
 */
public class UTReferenceLookupEngine {
	/**
	 * Static and shared by every method. It is the class's only field, so instances keep nothing
	 * between calls.
	 */
	private static final Logger log = LogManager.getLogger(UTReferenceLookupEngine.class);
	
	/**
	 * Returns the DAO's investment manager list with no filtering or sorting added here.
	 */
	public List<InvestmentManager> getInvestmentManagers() throws DraritorException {
		List<InvestmentManager> lstInvMgr = null;
		try {			
			// The bean is looked up on each call. A ClassCastException from this cast, or a failed
			// lookup, is caught by the Exception branch and becomes ERROR_MANAGER.
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			lstInvMgr = dao.getInvestmentManagers();
			return lstInvMgr;
		} catch (DraritorException ex) {
			// Must precede the Exception catch. Otherwise a DraritorException from the DAO would be
			// rewrapped and lose its own return code.
			throw ex;
		} catch (Exception ex) {
			// The only logging point for unexpected failures. The thrown DraritorException holds the
			// code and cause, not the message text.
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	/**
	 * invManagerId is not checked here. A null id goes straight to the DAO, and how it is handled
	 * depends on the query there.
	 */
	public InvestmentManager getInvestmentManagerById(UUID invManagerId) throws DraritorException {
		InvestmentManager invMgr = null;
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			invMgr = dao.getInvestmentManagerById(invManagerId);
			return invMgr;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	public List<Product> getProductByInvestmentManager(UUID invManagerId) throws DraritorException {
		try{
			// Delegates with a null maturityDate. The two-argument overload already converts every
			// failure to DraritorException, so this method's catches see only that type in practice.
			return getProductByInvestmentManager(invManagerId,null);
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	/**
	 * The single DAO call behind both overloads. maturityDate is forwarded as given, and the
	 * one-argument overload supplies null.
	 */
	public List<Product> getProductByInvestmentManager(UUID invManagerId,Date maturityDate) throws DraritorException {
		List<Product> lstProduct = null;
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			lstProduct = dao.getProductByInvestmentManager(invManagerId,maturityDate);
			return lstProduct;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	//get product list by investment manager, one page at a time
	public List<Product> getProductListByInvestmentManager(UUID invManagerId,Date maturityDate,String productName, int offset, int limit) throws DraritorException {
		List<Product> lstProduct = null;
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// offset and limit go to the DAO unchanged. To make a total match these pages, callers
			// should pass the same invManagerId, maturityDate and productName to
			// countProductByInvestmentManager.
			lstProduct = dao.getProductListByInvestmentManager(invManagerId,maturityDate,productName, offset, limit);
			return lstProduct;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	//count product over all pages by investment manager
		public long countProductByInvestmentManager(UUID invManagerId,Date maturityDate,String productName) throws DraritorException {
			// The count comes back as a primitive long from the DAO. The filters are the same
			// three used by the paged list, without offset and limit.
			long lstProduct = 0;
			try {			
				UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
				lstProduct = dao.countProductByInvestmentManager(invManagerId,maturityDate,productName);
				return lstProduct;
			} catch (DraritorException ex) {
				throw ex;
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
			} 
		}
	
	
	/**
	 * Looks up a single product by its UUID. Whatever the DAO returns for an unknown id reaches
	 * the caller unchanged.
	 */
	public Product getProductById(UUID productId) throws DraritorException {
		Product product = null;
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			product = dao.getProductById(productId);
			return product;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	public Customer getCustomerById(UUID customerId) throws DraritorException {
		Customer customer = null;
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// Customer is a foundation domain type, but here it is read through the UT DAO rather
			// than a foundation engine.
			customer = dao.getCustomerById(customerId);
			return customer;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	public InvestmentManager getInvestmentManagerByProductId(UUID productId) throws DraritorException {
		InvestmentManager investmentManager = null;
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// Resolves the investment manager that belongs to a product, through the DAO in one
			// call.
			investmentManager = dao.getInvestmentManagerByProductId(productId);
			return investmentManager;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	public String getUTDoc(UUID trxId,UUID lookupDtlId) throws DraritorException {
		String utDoc = null;
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// Both ids are forwarded to the DAO, and the String it returns is passed on without
			// parsing.
			utDoc = dao.getUTDoc(trxId,lookupDtlId);
			return utDoc;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	public List<Product> getProducts() throws DraritorException {
		List<Product> lstProduct = null;
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// Differs from getProductsIncludeInactive only in which DAO method it calls, so the
			// DAO decides which rows are returned.
			lstProduct = dao.getProducts();
			return lstProduct;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	public List<Product> getProductsIncludeInactive() throws DraritorException {
		List<Product> lstProduct = null;
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// The inactive-inclusive list comes from a separate DAO query.
			lstProduct = dao.getProductsIncludeInactive();
			return lstProduct;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	public InvestmentManager getInvestmentManagerByCode(String invManagerCode) throws DraritorException {
		InvestmentManager invMgr = null;
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// Lookup by code instead of by UUID. The code string is forwarded as given, with no
			// trimming or case change here.
			invMgr = dao.getInvestmentManagerByCode(invManagerCode);
			return invMgr;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	public SettlementAccount getSettlementAccountLookupbyTrxId(UUID trxId) throws DraritorException {
		SettlementAccount settlementAccount = null;
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// Returns the full SettlementAccount for a transaction. getSettlementAccountNobyTrxId
			// returns only the account number as text.
			settlementAccount = dao.getSettlementAccountLookupbyTrxId(trxId);
			return settlementAccount;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	public String getSettlementAccountNobyTrxId(UUID trxId) throws DraritorException {
		String result = "-";
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// The DAO result is returned as is, including null.
			result = dao.getSettlementAccountNobyTrxId(trxId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	public CashAccount getCashAccountLookupbyTrxId(UUID trxId) throws DraritorException {
		CashAccount cashAccount = null;
		try {			
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// Forwards to the DAO method named getCashtAccountLookupbyTrxId.
			cashAccount = dao.getCashtAccountLookupbyTrxId(trxId);
			return cashAccount;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}

	public Product getProductByCode(String code) throws DraritorException {
		Product product = null;
		try {		
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// Matches on the product code. getProductByIssuerCode below uses the same pattern but
			// calls the DAO's issuer-code query.
			product = dao.getProductByCode(code);
			return product;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	public Product getProductByIssuerCode(String code) throws DraritorException {
		Product product = null;
		try {		
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// code is treated here as an issuer code and forwarded to getProductByIssuerCode in
			// the DAO.
			product = dao.getProductByIssuerCode(code);
			return product;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}

	public List<SellingAgent> getSellingAgents() throws DraritorException {
		List<SellingAgent> listSellingAgents = null;
		try {		
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// Selling agents come from the UT DAO, with no arguments and no filtering added here.
			listSellingAgents = dao.getSellingAgents();
			return listSellingAgents;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}

	public BigDecimal getOutstandingUnitByProductAndDate(UUID productId, Date recordDate) throws DraritorException {
		BigDecimal outstandingUnit = null;
		try {		
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// recordDate goes to the DAO exactly as given. No DateUtil step is applied here,
			// unlike the notification engine.
			outstandingUnit = dao.getOutstandingUnitByProductAndDate(productId, recordDate);
			return outstandingUnit;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}

	public Integer checkPostingFeeHistory(int trxTypeFee, Date dateFrom, Date dateTo) throws DraritorException {
		try {		
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// The result is a boxed Integer passed on as the DAO gives it. If it is null, a caller
			// that unboxes it to int gets a NullPointerException.
			Integer result = dao.checkPostingFeeHistory(trxTypeFee,dateFrom,dateTo);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	public Date getLastPostingFee(int trxTypeFee) throws DraritorException  {
		try {		
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// The one-argument form calls the DAO overload without an investment manager id.
			Date result = dao.getLastPostingFee(trxTypeFee);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}

	public Date getLastPostingFee(int trxTypeFee, UUID invManId) throws DraritorException  {
		try {		
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// invManId is passed as the second argument to the DAO's two-argument overload. The
			// one-argument form above omits it.
			Date result = dao.getLastPostingFee(trxTypeFee,invManId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}
	
	public List<Branch> listBranchByClass(String branchClass) throws DraritorException {
		try {		
			UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
			// branchClass is forwarded unchanged, and the DAO does the filtering by class.
			List<Branch> result = dao.listBranchByClass(branchClass);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		} 
	}

	public boolean isSwitchInFeeChargeFund(String productCode) throws DraritorException {
	    // The ReferenceLookupEngine comes from the application context, not from new. The bean
	    // lookup and cast sit outside any try, so their failures reach the caller as runtime
	    // exceptions.
	    ReferenceLookupEngine refLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	    LookupDetail lookupDetail = refLookupEngine.getLookupByCategoryAndCode(LookupCategory.SWITCH_IN_FEE_CHARGE_PRODUCTS, productCode);
	    // This is only a presence test. Any LookupDetail under SWITCH_IN_FEE_CHARGE_PRODUCTS whose
	    // code equals productCode gives true, and its contents are never read. No match gives
	    // false.
	    return lookupDetail != null;
	}	
	
    /**
     * Returns the DAO's String directly, without a local variable. Its error handling is the same
     * as the other DAO-backed methods.
     */
    public String getAppliedFeeRate(UUID trxId) throws DraritorException  {
        try {
            UTReferenceLookupDAO dao= (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
            return dao.getAppliedFeeRate(trxId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
        }
    }
}
