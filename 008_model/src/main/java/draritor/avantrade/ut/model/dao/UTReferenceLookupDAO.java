/*
 * Reads unit-trust reference and transaction data through UTReferenceLookupMapper, one mapper
 * statement per public method. Every method follows the same sequence: take a session from
 * DAOHelper, get the mapper from it, pass the arguments to one statement, and return that
 * statement's result. The arguments go either as positional values in an Object[] or as a single
 * Map inside one. Any exception in these steps is logged and rethrown as a DataAccessException
 * with ReturnCode.ERROR_DATABASE_ACCESS, and the finally block closes the session on both paths.
 * Apart from the logger the class has no fields; the paged product list and its count take the
 * same filters so callers can page through matching products.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionIcbs;
import draritor.avm.constants.AVMActionType;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Callers get either the mapper's result or a DataAccessException whose cause is the original
 * exception. That exception has already been logged here at error level, so a caller that logs it
 * again records it twice.
 */
public class UTReferenceLookupDAO extends DAOHelper {
    /**
     * Shared by every method to write the failing exception and its stack trace before it is
     * wrapped.
     */
    private static final Logger log = LogManager.getLogger(UTReferenceLookupDAO.class);

    /**
     * Returns the mapper's investment-manager list with no filter arguments at all.
     */
    public List<InvestmentManager> getInvestmentManagers () throws DataAccessException {
        List<InvestmentManager> lstInvMgr = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            lstInvMgr = mapper.selectInvestmentManagerLookup();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Catching Exception rather than a narrower type means mapper, mapping and runtime
            // failures all reach callers as one DataAccessException carrying the database-access
            // return code.
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            // Runs after the result is assigned or after the exception is thrown, so the session
            // obtained above is released on both paths; every method in the class repeats this so
            // that no call leaves its session unclosed.
            closeSession();
        }
        return lstInvMgr;
    }

    public InvestmentManager getInvestmentManagerById (UUID invManagerId) throws DataAccessException {
        InvestmentManager invMgr = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            // The id is wrapped in a one-element Object[]; every mapper call in this class passes
            // its arguments positionally like this, so the order inside the array must match what
            // the statement reads.
            invMgr = mapper.selectInvestmentManagerLookupById(new Object[] {invManagerId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }

        return invMgr;
    }

    /**
     * The maturityDate filter is optional: a null date is sent to the mapper as null, and
     * DateUtil.getDateOnly is only called for a non-null date.
     */
    public List<Product> getProductByInvestmentManager (UUID invManagerId, Date maturityDate) throws DataAccessException {
        List<Product> lstProduct = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            lstProduct = mapper.selectProductLookupByInvestmentManager(new Object[] {
                invManagerId, maturityDate == null ? null : DateUtil.getDateOnly(maturityDate)
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return lstProduct;
    }

    /**
     * Returns one page of the products matching the same manager, date and name filters that
     * countProductByInvestmentManager counts. The RowBounds makes MyBatis skip offset rows and
     * return at most limit rows, so offset 20 with limit 10 yields matches 21 to 30.
     */
    public List<Product> getProductListByInvestmentManager (UUID invManagerId, Date maturityDate, 
            String productName, int offset, int limit) throws DataAccessException {
        List<Product> lstProduct = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            // Argument order is manager id, converted date, then the wrapped name; the count
            // method builds the same three values in the same order.
            lstProduct = mapper.selectProductListLookupByInvestmentManager(new Object[] {
                    invManagerId, maturityDate == null ? null : DateUtil.getDateOnly(maturityDate),
                    StringUtil.wrappedByWildCard(productName) 
            }, new RowBounds(offset, limit));
            // The logged size is the size of this page after RowBounds is applied, not the total
            // number of matches; countProductByInvestmentManager supplies that total.
            log.debug("lstProductsize: " + lstProduct.size());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return lstProduct;
    }

    /**
     * Builds exactly the same three positional arguments as getProductListByInvestmentManager. If
     * the argument construction in one method changes, the other must change with it, or the total
     * will stop matching the pages a caller steps through.
     */
    public long countProductByInvestmentManager (UUID invManagerId, Date maturityDate, String productName) throws DataAccessException {
        long productSize = 0;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            productSize = mapper.countProductLookupByInvestmentManager(new Object[] {
                invManagerId, maturityDate == null ? null : DateUtil.getDateOnly(maturityDate),
                StringUtil.wrappedByWildCard(productName) 
            });
            log.debug("productSize: " + productSize);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return productSize;
    }

    /**
     * Runs the selectProductLookupById statement; getProductLookupById further down takes the same
     * id but runs a different mapper statement, so what each fills in is decided by its own
     * statement.
     */
    public Product getProductById(UUID productId) throws DataAccessException {
        Product product = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            product = mapper.selectProductLookupById(new Object[] {productId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return product;
    }

    /**
     * Looks up a single customer by id, with the id as the only positional argument.
     */
    public Customer getCustomerById(UUID customerId) throws DataAccessException {
        Customer customer = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            customer = mapper.selectCustomerLookupById(new Object[] {customerId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return customer;
    }

    /**
     * Finds the investment manager for a product id, with the lookup done by the mapper method of
     * the same name.
     */
    public InvestmentManager getInvestmentManagerByProductId (UUID productId) throws DataAccessException {
        InvestmentManager investmentManager = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            investmentManager = mapper.getInvestmentManagerByProductId(new Object[] {productId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return investmentManager;
    }

    /**
     * Takes two ids, trxId first and lookupDtlId second, and returns the single String the mapper
     * produces for that pair.
     */
    public String getUTDoc(UUID trxId, UUID lookupDtlId) throws DataAccessException {
        String utDoc = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            utDoc = mapper.getUTDoc(new Object[] {trxId, lookupDtlId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return utDoc;
    }

    /**
     * getTransactionByTrxId and getTransactionDetailByTrxId take the same id but call separate
     * mapper statements, so which one to use depends on what the caller needs filled in.
     */
    public Transaction getTransactionByTrxId(UUID trxId) throws DataAccessException {
        Transaction transaction = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            transaction = mapper.getTransactionByTrxId(new Object[] {trxId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return transaction;
    }

    public Transaction getTransactionDetailByTrxId(UUID trxId) throws DataAccessException {
        Transaction transaction = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            transaction = mapper.getTransactionDetailByTrxId(new Object[] {trxId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return transaction;
    }

    /**
     * Unlike most calls here, the id list goes into a Map under the key trxIds, which the
     * statement reads by that name; the Map is then the single element of the Object[].
     */
    @Deprecated
    public List<Transaction> getTransactionByTrxIds(List<UUID> trxIds) throws DataAccessException {
        List<Transaction> transactions = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            Map<String, Object> paramMap = new HashMap();
            paramMap.put("trxIds", trxIds);
            transactions = mapper.getTransactionByTrxIds(new Object[] { paramMap });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return transactions;
    }

    /**
     * The userId is stored under the key approverId, and actionType is always the code of
     * AVMActionType.SUBMIT_TRX, so besides the user only trxType comes from the caller. The
     * outgoing variant builds an identical map, so the difference between incoming and outgoing
     * lies only in the mapper statement each one runs.
     */
    public List<Transaction> getTransactionByTrxIdsIncoming(UUID userId, int trxType) throws DataAccessException {
        List<Transaction> transactions = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            Map<String, Object> paramMap = new HashMap();
            paramMap.put("approverId", userId);
            paramMap.put("trxType", trxType);
            paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
            transactions = mapper.getTransactionByTrxIdsIncoming(new Object[] { paramMap });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return transactions;
    }

    /**
     * Builds the same three-key map as getTransactionByTrxIdsIncoming; if either statement's
     * parameter names change, both maps must be updated together.
     */
    public List<Transaction> getTransactionByTrxIdsOutgoing(UUID userId, int trxType) throws DataAccessException {
        List<Transaction> transactions = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            Map<String, Object> paramMap = new HashMap();
            paramMap.put("approverId", userId);
            paramMap.put("trxType", trxType);
            paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
            transactions = mapper.getTransactionByTrxIdsOutgoing(new Object[] { paramMap });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return transactions;
    }

    /**
     * Looks transactions up by their numbers rather than their ids, passing the list in a Map
     * under the key trxNos.
     */
    public List<Transaction> getTransactionByTrxNos(List<String> trxNos) throws DataAccessException {
        List<Transaction> transactions = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
                Map<String, Object> paramMap = new HashMap();
                paramMap.put("trxNos", trxNos);
                transactions = mapper.getTransactionByTrxNos(new Object[] { paramMap });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return transactions;
    }

    /**
     * Runs the mapper's getProductLookupById statement, which is separate from the
     * selectProductLookupById statement used by getProductById.
     */
    public Product getProductLookupById(UUID productId)throws DataAccessException {
        Product product = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            product = mapper.getProductLookupById(new Object[]{productId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return product;
    }

    /**
     * getProducts and getProductsIncludeInactive differ only in the mapper statement they run, so
     * any difference in which products appear comes from those statements.
     */
    public List<Product> getProducts () throws DataAccessException {
        List<Product> lstProduct = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            lstProduct = mapper.selectProductLookup();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return lstProduct;
    }

    public List<Product> getProductsIncludeInactive () throws DataAccessException {
        List<Product> lstProduct = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            lstProduct = mapper.selectProductLookupIncludeInactive();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return lstProduct;
    }

    /**
     * Looks the manager up by its code string, passed as the only positional argument.
     */
    public InvestmentManager getInvestmentManagerByCode(String invManagerCode) throws DataAccessException {
        InvestmentManager invMgr = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            invMgr =  mapper.getInvestmentManagerByCode(new Object[] {
                invManagerCode
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }

        return invMgr;
    }

    /**
     * Keyed by the transaction number as a String, unlike the id-keyed account lookups that
     * follow.
     */
    public Settlement getSettlementByUTTrxNo(String trxNo) throws DataAccessException {
        
        Settlement settlement = null;
        try {
            UTReferenceLookupMapper mapper = getSession().getMapper(UTReferenceLookupMapper.class);
            settlement = mapper.getSettlementByUTTrxNo(new Object[] {trxNo});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        
        return settlement;
    }

    /**
     * Returns the settlement account linked to the transaction id.
     */
    public SettlementAccount getSettlementAccountLookupbyTrxId(UUID trxId) throws DataAccessException {
        
        SettlementAccount settlementAccount = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            settlementAccount = mapper.getSettlementAccountLookupbyTrxId(new Object[] {trxId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        
        return settlementAccount;
    
    }

    /**
     * Returns the settlement account number as a String for the transaction id.
     */
    public String getSettlementAccountNobyTrxId(UUID trxId) throws DataAccessException {
        
        String result = "-";
        try {
            UTReferenceLookupMapper mapper = getSession()
                .getMapper(UTReferenceLookupMapper.class);
            result = mapper.getSettlementAccountNobyTrxId(new Object[]{trxId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        
        return result;
    }

    /**
     * Delegates to the mapper's getCashAccountLookupbyTrxId with the transaction id as the only
     * argument.
     */
    public CashAccount getCashtAccountLookupbyTrxId(UUID trxId) throws DataAccessException {
        
        CashAccount cashAccount = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            cashAccount= mapper.getCashAccountLookupbyTrxId(new Object[] {trxId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        
        return cashAccount;
    
    }

    /**
     * getProductByCode and getProductByIssuerCode both take a single String but run different
     * statements, so the same string is matched by different lookups in each.
     */
    public Product getProductByCode(String code)throws DataAccessException {
        Product product = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            product = mapper.getProductByCode(new Object[] { code });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return product;
    }

    public Product getProductByIssuerCode(String code)throws DataAccessException {
        Product product = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            product = mapper.getProductByIssuerCode(new Object[] { code });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return product;
    }

    /**
     * Returns the mapper's selling-agent list with no filter arguments.
     */
    public List<SellingAgent> getSellingAgents () throws DataAccessException {
        List<SellingAgent> listSellingAgents = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            listSellingAgents = mapper.selectSellingAgentLookup();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return listSellingAgents;
    }

    /**
     * The recordDate goes to the mapper unchanged, without DateUtil.getDateOnly, so any time of
     * day it carries reaches the statement; the order is productId, then recordDate.
     */
    public BigDecimal getOutstandingUnitByProductAndDate(UUID productId, Date recordDate)  throws DataAccessException{
        BigDecimal outstandingUnit = null;
        try {
            UTReferenceLookupMapper mapper = getSession().getMapper(UTReferenceLookupMapper.class);
            outstandingUnit = mapper.getOutstandingUnitByProductAndDate(new Object[] {productId, recordDate});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }

        return outstandingUnit;
    }

    /**
     * Both bounds pass through DateUtil.getDateOnly, and unlike the product lookups neither is
     * checked for null first. Any exception getDateOnly raises for such input is caught below and
     * surfaces as a DataAccessException.
     */
    public List<Branch> listTrxBranchByDate(Date dateFrom, Date dateTo)  throws DataAccessException{

        List<Branch> listBranchs = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            listBranchs = mapper.listTrxBranchByDate(new Object[] {
                DateUtil.getDateOnly(dateFrom), DateUtil.getDateOnly(dateTo)
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return listBranchs;
    }

    /**
     * Sends four positional arguments in the order branch id, start date, end date, transaction
     * type; both dates go through DateUtil.getDateOnly, as in listTrxBranchByDate.
     */
    public List<Transaction> listSettledTransactionByBranch (UUID branchId, Date dateFrom, 
            Date dateTo, int trx_type)  throws DataAccessException{
        List<Transaction> listTransaction = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            listTransaction = mapper.listSettledTransactionByBranch(new Object[] {
                branchId, DateUtil.getDateOnly(dateFrom), DateUtil.getDateOnly(dateTo), trx_type
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return listTransaction;
    }

    /**
     * Although the mapper method is named listICBSTransactions, its result is assigned to a single
     * TransactionIcbs for the given transaction id.
     */
    public TransactionIcbs getTransactionDetailByTrxIdForICBS (UUID TrxID) throws DataAccessException {       
        TransactionIcbs trx = null;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
                trx = mapper.listICBSTransactions(new Object[] {TrxID});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return trx;
    }

    /**
     * Passes the fee transaction type and both dates unchanged, with no getDateOnly step, so the
     * time parts of dateFrom and dateTo reach the statement as given.
     */
    public Integer checkPostingFeeHistory(int trxTypeFee, Date dateFrom, Date dateTo)   throws DataAccessException{
        // The variable has no initial value; Java accepts the return below because the try assigns
        // it on every path that reaches the return, and the catch always throws.
        Integer result ;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            result = mapper.checkPostingFeeHistory(new Object[]{
                 trxTypeFee,dateFrom,dateTo
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        // Returned as an Integer without unboxing, so a null from the mapper reaches the caller as
        // null instead of failing here.
        return result;
    }

    /**
     * This overload calls the mapper's getLastPostingFee with only the fee type, while the
     * two-argument overload below calls getLastPostingFeeMi instead.
     */
    public Date getLastPostingFee (int trxTypeFee)  throws DataAccessException{ 

        Date result ;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            result = mapper.getLastPostingFee(new Object[]{
                 trxTypeFee
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return result;

    }

    /**
     * Passes invManId as the second positional argument after the fee type to getLastPostingFeeMi.
     */
    public Date getLastPostingFee (int trxTypeFee, UUID invManId)  throws DataAccessException{ 

        Date result ;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            result = mapper.getLastPostingFeeMi(new Object[]{
                 trxTypeFee, invManId
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
       
        return result;

    }  

    /**
     * Lists the branches for the given class string, passed as the only positional argument.
     */
    public List<Branch> listBranchByClass (String branchClass)  throws DataAccessException{ 

        List<Branch> result ;
        try {
            UTReferenceLookupMapper mapper = getSession()
                    .getMapper(UTReferenceLookupMapper.class);
            result = mapper.listBranchByClass(new Object[]{
                branchClass
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return result;

    }

    /**
     * Returns the rate exactly as the String the mapper gives rather than as a number, so callers
     * that need arithmetic must convert it themselves.
     */
    public String getAppliedFeeRate(UUID trxId) throws DataAccessException{
        String result ;

        try {
            UTReferenceLookupMapper mapper = getSession().getMapper(UTReferenceLookupMapper.class);
            result = mapper.getAppliedFeeRate(new Object[] {trxId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }
}
