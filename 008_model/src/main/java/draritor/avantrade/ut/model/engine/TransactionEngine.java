package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.engine.IHolidayHandler;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.dao.UTReferenceLookupDAO;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.FeeTierExt;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSTG;
import draritor.avantrade.ut.model.domain.TransactionSTGAVM;
import draritor.avantrade.ut.model.util.TransactionFlowUtil;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.AccountDAO;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.domain.TransactionWithSwitchInFee;
import draritor.avm.domain.AVMApplicationData;
import java.util.ArrayList;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avm.constants.AVMActionType;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.domain.SettlementAccountExt;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.ut.model.constant.ApiType;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.util.Serialization;
import draritor.avantrade.foundation.model.adapter.AVMAdapter;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.ut.model.domain.OrderRSP;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.constant.SubscriptionType;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.ProductRemainingQuota;
import draritor.avantrade.ut.model.util.CalculationUtil;
import java.util.HashMap;
import java.util.Iterator;
import com.fasterxml.jackson.databind.ObjectMapper;
import draritor.avantrade.foundation.model.dao.CustomerDAO;
import draritor.avantrade.foundation.model.domain.JournalSubs;
import draritor.avantrade.foundation.model.domain.ResponseHoldUnholdV2;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CustomerEngine;
import draritor.avantrade.foundation.model.integration.NCBSAPIRequestEngine;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;
import draritor.avantrade.ut.model.constant.HoldUnholdType;
import draritor.security.userdetails.DraritorCommonUser;
import java.io.IOException;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.zkoss.json.JSONObject;

/**
 * Service over the UT transaction DAO. Every method fetches the "UTTransactionDAO" bean from the
 * application context at call time and stores it in transactionDAO before use, so the field holds
 * whatever the latest call fetched. One error rule applies throughout: a DraritorException passes
 * through unchanged, and any other exception is logged and wrapped with the ERROR_MANAGER code.
 *
 * Approval and pending-submission operations for transactions, orders and switchings. Each method
 * fetches its DAO from the application context when it is called. A DraritorException is rethrown
 * unchanged; any other exception is logged and wrapped with ERROR_MANAGER.
 *
 * Engine for unit-trust transactions. It approves orders through the AVM gateway and runs unit,
 * amount and cut-off checks via the UT transaction DAO looked up from the application context.
 *
 * Engine for unit trust order checks, AVM reject/approve calls and switching submission. Every
 * public method rethrows DraritorException unchanged and logs and wraps any other exception as
 * ERROR_MANAGER.
 *
 * Unit trust transaction engine: resubmits and cancels orders and switchings through the AVM
 * gateway, then mirrors the result in the local transaction tables.
 *
 * Engine for unit trust transactions. It covers the scheduled cancel of stale pending approvals,
 * checks on the minimum balance left after a redemption or switching, and pass-through queries to
 * the DAO.
 *
 * Engine for unit trust transactions. Every call looks up the UTTransactionDAO bean from the
 * application context and stores it in the shared instance field before using it.
 */
public class TransactionEngine extends IHolidayHandler implements ITransactionEngine {
    /**
     * The Logger
     */
    private static final Logger logger = LogManager.getLogger(TransactionEngine.class);
    /**
     * Reassigned from the application context at the start of every method, never injected.
     *
     * Reassigned from the "UTTransactionDAO" bean inside most methods before use rather than
     * injected once.
     *
     * Not injected; each method fetches it from the application context before use, so nothing
     * here relies on an earlier assignment.
     *
     * Reassigned from the application context by most methods before use, so its value is whatever
     * the last call looked up.
     */
    private TransactionDAO transactionDAO;
    /**
     * Assigned only by checkMinimumSubscription, which fetches the bean again for each transaction
     * before reading a customer through it.
     */
    private UTReferenceLookupDAO utReferenceLookupDAO;
    /**
     * Replaced with a new empty map before each hold or unhold request that submitHoldUnholdFund
     * or retryHoldUnholdFund builds.
     */
    private Map<String, Object> header = null;
    
    /**
     * Returns the DAO's transaction list as is; nothing here inspects it, so a null or empty
     * result reaches the caller unchanged.
     */
    @Override
    public List<Transaction> listTransaction () throws DraritorException {
        List<Transaction> result = null;
        try 
        {
            // The bean is fetched at call time, not injected; a bean of another type makes the
            // cast throw ClassCastException, which the second catch turns into ERROR_MANAGER.
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.listTransaction();
            return result;
        } 
        catch (DraritorException  ex)
        {
            // A DraritorException is rethrown so the DAO's own return code reaches the caller
            // instead of being replaced by ERROR_MANAGER.
            throw ex;
        }
        catch (Exception e) 
        {
            // Only exceptions that are not DraritorException reach here. The cause is both logged and
            // kept on the wrapped exception.
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }
    
    /**
     * Reads from the staging table through listTransactionSTG, with the same lookup and error
     * handling as listTransaction.
     */
    @Override
    public List<TransactionSTG> listTransactionSTG () throws DraritorException {
        List<TransactionSTG> result = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.listTransactionSTG();
            return result;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }
    
     /**
      * Staging rows in their AVM form; the DAO result is passed back without being checked.
      */
     @Override
     public List<TransactionSTGAVM> listTransactionSTGAVM () throws DraritorException {
        List<TransactionSTGAVM> result = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.listTransactionSTGAVM();
            return result;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }
     
     /**
      * Staging rows as returned by listProductIdSTG; which columns are filled is up to the DAO.
      */
     @Override
     public List<TransactionSTG> listProductIdSTG () throws DraritorException {
        List<TransactionSTG> result = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.listProductIdSTG();
            return result;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }

    /**
     * Counts customers that match the given customer's bank CIF and first name together with one
     * investment account number. The customer must be non-null; its getters run inside the try, so
     * a null surfaces as ERROR_MANAGER.
     */
    @Override
    public long countCustomerWithAccNo(Customer customer, String invAccountNo) throws DraritorException {
        long result = 0;
        try
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            String cif = customer.getCifBank();
            result = this.transactionDAO.countCustomer(cif, customer.getFirstName(), invAccountNo);
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
        // Sits after the try, so it is logged only when the count succeeded.
        logger.debug("[countCustomerWithAccNo UT] return count customer: " + result);
        return result;
    }

    /**
     * Same count as the two-argument overload with a second filter, the SA investment account
     * number, passed through to the DAO.
     */
    @Override
    public long countCustomerWithAccNo(Customer customer, String invAccountNo, String invAccountNoSA) throws DraritorException {
         long result = 0;
        try
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            String cif = customer.getCifBank();
            result = this.transactionDAO.countCustomer(cif, customer.getFirstName(), invAccountNo, invAccountNoSA);
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
        logger.debug("[countCustomerWithAccNo UT] return count customer: " + result);
        return result;
    }
    
    /**
     * Returns one page of matching customers; offset and limit go to the DAO unchanged, so their
     * meaning (row offset, page size) is fixed there.
     */
    @Override
    public List<Customer> searchCustomerWithAccNo(String cifString, String customerName, String invAccountNo, String invAccountNoSA, int offset, int limit) throws DraritorException {
        List<Customer> result = null;
        try
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.listCustomers(cifString, customerName, invAccountNo, invAccountNoSA, offset, limit);
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
        // Runs outside the try, so a null list from the DAO throws NullPointerException here and
        // reaches the caller without the ERROR_MANAGER wrapping.
        logger.debug("[searchCustomerWithAccNo UT] return list size: " + result.size());
        return result;
    }

    /**
     * Overload without the SA account number filter; same paging arguments and the same post-try
     * size log.
     */
    @Override
    public List<Customer> searchCustomerWithAccNo(String cifString, String customerName, String invAccountNo, int offset, int limit) throws DraritorException {
         List<Customer> result = null;
        try
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.listCustomers(cifString, customerName, invAccountNo, offset, limit);
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
        // A null list fails here unwrapped, just as in the other overload.
        logger.debug("[searchCustomerWithAccNo UT] return list size: " + result.size());
        return result;
    }
  
    /**
     * Returns the customer's investment account numbers as one String; how several numbers are
     * joined is decided by the DAO.
     */
    @Override
    public String getInvAccountNumbers(UUID customerId) throws DraritorException {
        String invAccountNumbers = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            invAccountNumbers = this.transactionDAO.getInvAccountNumbers(customerId);
            return invAccountNumbers;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }
    
    /**
     * SA counterpart of getInvAccountNumbers with the same lookup and error handling.
     */
    @Override
    public String getInvAccountNumbersSA(UUID customerId) throws DraritorException{
        String invAccountNumbersSA = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            invAccountNumbersSA = this.transactionDAO.getInvAccountNumbersSA(customerId);
            return invAccountNumbersSA;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }

    /**
     * Finds the investment account that a transaction id belongs to; the DAO decides what a
     * missing transaction gives.
     */
    @Override
    public InvestmentAccountExt getInvAccountByTrxId(UUID trxId) throws DraritorException {
        InvestmentAccountExt result = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.getInvAccountByTrxId(trxId);
            return result;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }
    
        
    /**
     * Lists the investment accounts of one customer.
     */
    @Override
    public List<InvestmentAccountExt> listInvHolder(UUID custId) throws DraritorException {
        List<InvestmentAccountExt> invHolder = null;
        try
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            invHolder =  this.transactionDAO.listInvestmentAccount(custId);
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
        // Outside the try, so a null list from listInvestmentAccount throws NullPointerException
        // unwrapped.
        logger.debug("[listInvHolder UT] return list size: " + invHolder.size());
        return invHolder;
    }
 
    /**
     * Products the account can redeem at the branch as of transactionDate.
     */
    @Override
    public List<Product> getProductbyInvAccNoRedemption(UUID invAccNo, UUID branchId, Date transactionDate) throws DraritorException {
        List<Product> listProduct = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            listProduct = this.transactionDAO.listProductForRedemption(invAccNo, branchId, transactionDate);
            return listProduct;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }
    
      /**
       * Switching-out candidates for the account and branch; unlike the redemption lookup it takes
       * no date.
       */
      @Override
      public List<Product> getProductbyInvAccNoSwitching(UUID invAccNo, UUID branchId) throws DraritorException {
        List<Product> listProduct = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            listProduct = this.transactionDAO.listProductForSwitching(invAccNo, branchId);
            return listProduct;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }

    /**
     * Counts subscribable products with the same filters as listProductForSubscription, minus
     * offset and limit, so the two can back a paged list.
     */
    @Override
    public long countUTProduct(UUID customerID, String productName, UUID invAccountId, UUID branchId, Date currentDate, short riskLevel) throws DraritorException {
        long result = 0;
        try
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.countProductForSubscription(
            customerID, productName, invAccountId, branchId, currentDate, riskLevel);
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
        return result;
    }
    
    /**
     * One page of subscribable products for the customer, account, branch, date and risk level.
     */
    @Override
    public List<Product> listProductForSubscription(UUID custId, String productName, UUID invAccountId, UUID branchId, Date currentDate, short riskLevel, int offset, int limit) throws DraritorException {
         List<Product> result = null;
        try
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.listProductForSubscription(
            custId, productName, invAccountId, branchId, currentDate, riskLevel, offset, limit);
            return result;
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }

    /**
     * Counts switching destination products. The argument order differs from
     * listProductForSwitching, where productIdFrom comes last, so both DAO calls need checking
     * when either signature changes.
     */
    @Override
    public long countUTProductForSwitching(String currency, UUID customerID, String productName, Date stlDate, UUID branchId, UUID productIdFrom, String investmentManager1) throws DraritorException {
        long result = 0;
        try
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.countProductForSwitching(
            currency, customerID, productName, stlDate, branchId, productIdFrom, investmentManager1);
            return result;
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }
    
    /**
     * One page of destination products for switching out of productIdFrom, filtered by currency,
     * settlement date, branch and the investmentManager1 value.
     */
    @Override
    public List<Product> listProductForSwitching(String currency, UUID customerID, String productName, Date stlDate, UUID branchId, int offset, int limit, String investmentManager1, UUID productIdFrom) throws DraritorException {
        List<Product> result = null;
        try
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.listDestinationProductForSwitching(
            currency, customerID, productName, stlDate, branchId, offset, limit, investmentManager1, productIdFrom);
            return result;
        }
        catch (DraritorException ex)
        {
            throw ex;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }

    /**
     * Returns how many transactions of the listed types are pending approval for the customer and
     * product; zero means none.
     */
    @Override
    public long checkTransactionPendingApproval(List<Long> trxTypes, UUID customerId, UUID productId) throws DraritorException {
        long result = 0;
        try 
        {
            logger.debug("masuk transaction engine : ");
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.checkTransactionPendingApproval(trxTypes, customerId, productId);
            return result;
        } 
        catch(DraritorException ex)
        {
            throw ex;
        }
        catch(Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Loads one transaction by id, logging the id at info level before the read.
     */
    @Override
    public Transaction listTransactionbyId(UUID trx) throws DraritorException {
        Transaction result = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            logger.info("transactionId : "+trx);
            result = this.transactionDAO.listTransactionbyId(trx);
            return result;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }

    /**
     * Writes the transaction's current fields through updateTransactions and reports the outcome
     * as a ReturnCode.
     */
    @Override
    public ReturnCode updateTransactions(Transaction trx) throws DraritorException {
      ReturnCode returnCode = null;
      try 
      {
        transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
        int result = this.transactionDAO.updateTransactions(trx);
        // Any positive row count counts as success, not just 1; a count of 0 gives
        // DATA_FAILED_UPDATE.
        returnCode = (result>0)?ReturnCode.DATA_SUCCESSFULLY_UPDATE: ReturnCode.DATA_FAILED_UPDATE;
        return returnCode;
          } 
          catch (DraritorException  ex)
          {
              throw ex;
          }
          catch (Exception e) 
          {
              logger.error(e.getMessage(), e);
              throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
          }
    }

    /**
     * Fee tier for a product that matches the transaction amount and fee type as of trxDate.
     */
    @Override
    public FeeTierExt getFeeRateByAmount(UUID productId, BigDecimal trxAmount, Short feeType, Date trxDate) throws DraritorException {
        FeeTierExt feeRate = null;
        try
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            feeRate = this.transactionDAO.getFeeRateByAmount(productId, trxAmount ,feeType ,trxDate);
            return feeRate;
        }
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }

    /**
     * Inserts a transaction straight into the approved state. It sets status APPROVED, derives the
     * flow status from the pending process status, and picks the next process status, skipping
     * PRE_ORDER_MANAGEMENT when no offering period matches.
     */
    @Override
    public ReturnCode insertTransactionApprove(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            int result = 0;
            // The status fields are set on the caller's object before the insert, so they stay
            // changed even if the insert affects no rows or throws.
            transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            // The flow status is derived from the current process status, and getNextProcessStatus
            // below reads the new flow status, so these two steps must stay in this order.
            transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance()
                    .getFlowStatusByPendingState(transaction.getTrxType(), transaction.getProcessStatus()));
            
            String nextProcessStatus = TransactionFlowUtil.getInstance().
                    getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus());
            // When the next state is PRE_ORDER_MANAGEMENT it is kept only if checkOfferingPeriod
            // returns a count above 0. For example, a count of 0 stores whatever
            // getNextProcessStatusByInputState returns for this trxType and PRE_ORDER_MANAGEMENT.
            if (nextProcessStatus.equals(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode()))
            {
                if (transactionDAO.checkOfferingPeriod(transaction)>0)
                    transaction.setProcessStatus(nextProcessStatus);
                else {
                    transaction.setProcessStatus(TransactionFlowUtil.getInstance()
                            .getNextProcessStatusByInputState(
                                    transaction.getTrxType(), nextProcessStatus));
                }
            }
            else {
                transaction.setProcessStatus(nextProcessStatus);
            }
            
            // The row count decides success; any value above 0 maps to
            // TRANSACTION_SUCCESSFULLY_INSERT.
            result = this.transactionDAO.insertTransactionApprove(transaction);
            returnCode = (result>0)?ReturnCode.TRANSACTION_SUCCESSFULLY_INSERT: ReturnCode.TRANSACTION_FAILED_INSERT;
            // The message is filled with the order number; the redemption and switching variants
            // fill it with the trxType description instead.
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object [] {transaction.getOrderNo()});
            return returnCode;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }

    /**
     * Inserts an approved staging row and returns the DAO's raw row count, with no ReturnCode
     * mapping.
     */
    @Override
    public int insertTransactionSTGApprove(TransactionSTG transactionSTG) throws DraritorException {
        int result = 0;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.insertTransactionSTGApprove(transactionSTG);
            return result;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }

    /**
     * Deletes staging transactions by their staging key and returns the number of rows removed.
     */
    @Override
    public int deleteSTGUtTransactions(String stgKey) throws DraritorException {
        int result = 0;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.deleteSTGUtTransactions(stgKey);
            return result;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }

    /**
     * Redemption counterpart of insertTransactionApprove. A redemption cut-off replaces the
     * offering-period test, and the cut-off check applies whatever the next state is.
     */
    @Override
    public ReturnCode insertTransactionApproveRedemption(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            int result = 0;
            transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance()
                    .getFlowStatusByPendingState(transaction.getTrxType(), transaction.getProcessStatus()));
            
            String nextProcessStatus = TransactionFlowUtil.getInstance().
                    getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus());
            
            // The cut-off is looked up for the current date and time, not for the transaction's
            // trade or price date.
            CutOff cutOff = transactionDAO.getCutOff(transaction.getProductId(), 
                    CutOffType.CutOffRedemption.getCode(), new Date());
            
            // A non-null CutOff keeps the next state; a null one moves past it through
            // getNextProcessStatusByInputState.
            if (cutOff != null)
                transaction.setProcessStatus(nextProcessStatus);
            else {
                transaction.setProcessStatus(TransactionFlowUtil.getInstance()
                            .getNextProcessStatusByInputState(
                                    transaction.getTrxType(), nextProcessStatus));
            }
            
            logger.info("transaction dao : "+transaction);
            result = this.transactionDAO.insertTransactionApproveRedemption(transaction);
            logger.info("resilt : "+result);
            
            returnCode = (result>0)?ReturnCode.TRANSACTION_SUCCESSFULLY_INSERT: ReturnCode.TRANSACTION_FAILED_INSERT;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, 
                    new Object [] {TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()});
            return returnCode;
        } 
        catch (DraritorException  ex)
        {
            throw ex;
        }
        catch (Exception e) 
        {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
    }

    /**
     * Inserts both legs of a switching as approved in one DAO call; the out leg's flow drives both
     * legs.
     */
    @Override
    public ReturnCode insertTransactionApproveSwitching(Switching switching) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            int result = 0;
            Transaction outTransaction = switching.getSwitchingOut();
            outTransaction.setNote(outTransaction.getNote());
            outTransaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            // Flow status first, then the process status derived from it, the same order as for
            // single transactions.
            outTransaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(outTransaction.getTrxType(), outTransaction.getProcessStatus()));
            outTransaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(outTransaction.getTrxType(), outTransaction.getTrxFlowStatus()));

            // The switching-in leg follows the flow state of the switching-out leg
            Transaction inTransaction = switching.getSwitchingIn();
            inTransaction.setNote(inTransaction.getNote());
            inTransaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            inTransaction.setTrxFlowStatus(outTransaction.getTrxFlowStatus());
            inTransaction.setProcessStatus(outTransaction.getProcessStatus());

            // Both legs go to the DAO together; the single int returned is judged as one result
            // for the pair.
            result = transactionDAO.insertTransactionApproveSwitching(outTransaction, inTransaction);

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_INSERT : ReturnCode.TRANSACTION_FAILED_INSERT;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(switching.getSwitchingOut().getTrxType().shortValue()).getDescription()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    /**
     * Approves an existing pending subscription row. The next process state depends on the
     * offering period and, for a custodian, on whether the price date lies in the future; the DAO
     * update is told the application type.
     */
    @Override
    public ReturnCode updateTransactionApprove(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        // Looked up before the try, so a failure to get this bean propagates without the
        // ERROR_MANAGER wrapping.
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            // The APPLICATION_TYPE parameter is stored as text; Short.valueOf throws
            // NumberFormatException for a non-numeric value, which becomes ERROR_MANAGER.
            Short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(transaction.getTrxType(), transaction.getProcessStatus()));

            String nextProcessStatus = TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus());

            // Pre order management is only entered while the offering period is open;
            // for a custodian, forward-dated transactions skip it as well
            if (nextProcessStatus.equals(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode())) {
                // If the application type is neither SELLINGAGENT nor CUSTODIAN, no branch sets
                // processStatus here, so the transaction keeps the pending process status it
                // arrived with.
                if (appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
                    if (transactionDAO.checkOfferingPeriod(transaction) > 0) {
                        transaction.setProcessStatus(nextProcessStatus);
                    } else {
                        transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatusByInputState(transaction.getTrxType(), nextProcessStatus));
                    }
                } else if (appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
                    // Dates are compared without time of day. A price date of tomorrow skips the
                    // next state even inside an offering period; a price date of today falls
                    // through to the offering-period test.
                    if (DateUtil.isAfter(transaction.getPriceDate(), DateUtil.getDateOnly(new Date()))) {
                        transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatusByInputState(transaction.getTrxType(), nextProcessStatus));
                    } else {
                        if (transactionDAO.checkOfferingPeriod(transaction) > 0) {
                            transaction.setProcessStatus(nextProcessStatus);
                        } else {
                            transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatusByInputState(transaction.getTrxType(), nextProcessStatus));
                        }
                    }
                }
            } else {
                transaction.setProcessStatus(nextProcessStatus);
            }

            // The DAO receives appType along with the transaction, so the same approval can write
            // differently per installation type.
            int result = transactionDAO.updateTransactionApprove(transaction, appType);

            returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    /**
     * Approves an existing pending redemption. The redemption cut-off replaces the offering-period
     * test, and for a custodian a future price date skips the next state first.
     */
    @Override
    public ReturnCode updateTransactionApproveRedemption(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        try {
            logger.info("Update OrderApproveRedemption ENGINE===> : " + transaction);
            Short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(transaction.getTrxType(), transaction.getProcessStatus()));

            String nextProcessStatus = TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus());

            // Fetched once for the current moment and used by both application-type branches
            // below.
            CutOff cutOff = transactionDAO.getCutOff(transaction.getProductId(), CutOffType.CutOffRedemption.getCode(), new Date());

            // Unlike updateTransactionApprove, this choice is made whatever the next state is; an
            // application type other than the two handled leaves processStatus at its pending
            // value.
            if (appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
                if (cutOff != null) {
                    transaction.setProcessStatus(nextProcessStatus);
                } else {
                    transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatusByInputState(transaction.getTrxType(), nextProcessStatus));
                }
            } else if (appType.shortValue() == ApplicationType.CUSTODIAN.getCode()) {
                if (DateUtil.isAfter(transaction.getPriceDate(), DateUtil.getDateOnly(new Date()))) {
                    transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatusByInputState(transaction.getTrxType(), nextProcessStatus));
                } else {
                    if (cutOff != null) {
                        transaction.setProcessStatus(nextProcessStatus);
                    } else {
                        transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatusByInputState(transaction.getTrxType(), nextProcessStatus));
                    }
                }
            }

            int result = transactionDAO.updateTransactionApproveRedemption(transaction, appType);

            returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    /**
     * Approves both switching legs with the same status rules as insertTransactionApproveSwitching
     * but updates existing rows; no offering-period or cut-off test applies.
     */
    @Override
    public ReturnCode updateTransactionApproveSwitching(Switching switching) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            Transaction outTransaction = switching.getSwitchingOut();
            outTransaction.setNote(outTransaction.getNote());
            outTransaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            outTransaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(outTransaction.getTrxType(), outTransaction.getProcessStatus()));
            outTransaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(outTransaction.getTrxType(), outTransaction.getTrxFlowStatus()));

            Transaction inTransaction = switching.getSwitchingIn();
            inTransaction.setNote(inTransaction.getNote());
            inTransaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            inTransaction.setTrxFlowStatus(outTransaction.getTrxFlowStatus());
            inTransaction.setProcessStatus(outTransaction.getProcessStatus());

            int result = transactionDAO.updateTransactionApproveSwitching(outTransaction, inTransaction);

            returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(switching.getSwitchingOut().getTrxType().shortValue()).getDescription()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    /**
     * Sends every transaction of an order to the pending-approval table and reports one combined
     * result, worded with the first transaction's type and order number.
     */
    @Override
    public ReturnCode insertOrderPending(Order order) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("INSERT OrderPending ENGINE===> : " + order);
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            // The product stays positive only if every insert affected a row
            int result = 1;
            // Each insert's row count is multiplied in, so a single 0 makes the whole order report
            // failure.
            for (Transaction transaction : order.getTransactions()) {
                result *= transactionDAO.insertTransactionPending(transaction);
            }

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            // get(0) on an order with no transactions throws IndexOutOfBoundsException, wrapped as
            // ERROR_MANAGER; with no inserts the product is still 1, so this is where an empty
            // order fails.
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(order.getTransactions().get(0).getTrxType().shortValue()).getDescription(),
                order.getTransactions().get(0).getOrderNo()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    /**
     * Single-transaction version of insertOrderPending; the message carries the trxType
     * description and order number.
     */
    @Override
    public ReturnCode insertTransactionPending(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            int result = transactionDAO.insertTransactionPending(transaction);

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(),
                transaction.getOrderNo()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    /**
     * Calls the DAO's insertTransactionPendingRedemption directly for each transaction, so the
     * fund-source lookup done by this class's insertTransactionPendingRedemption is not applied
     * here.
     */
    @Override
    public ReturnCode insertOrderPendingRedemption(Order order) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("INSERT OrderPending ENGINE===> : " + order);
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            // For example, inserts returning 1, 1 and 0 give 1 × 1 × 0 = 0, so the order reports
            // TRANSACTION_FAIL_SEND_TO_APPROVAL although two rows were written.
            int result = 1;
            for (Transaction transaction : order.getTransactions()) {
                result *= transactionDAO.insertTransactionPendingRedemption(transaction);
            }

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(order.getTransactions().get(0).getTrxType().shortValue()).getDescription(),
                order.getTransactions().get(0).getOrderNo()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    /**
     * Inserts one pending redemption after copying the settlement account's type into the
     * transaction's settlement fund source.
     */
    @Override
    public ReturnCode insertTransactionPendingRedemption(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;

        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            AccountDAO accountDAO = (AccountDAO) ContextHelper.getApplicationContext().getBean("AccountDAO");
            // transactionSettlement and its stlAccountId must be set. If the account lookup
            // returns null, the getAccountType call on the next line throws and the caller sees
            // ERROR_MANAGER.
            SettlementAccount account = accountDAO.getSettlementAccount(transaction.getTransactionSettlement().getStlAccountId());

            // Done before the insert so that the pending row is written with the fund source
            // already set.
            transaction.getTransactionSettlement().setFundSource(account.getAccountType());

            int result = transactionDAO.insertTransactionPendingRedemption(transaction);

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(),
                transaction.getOrderNo()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    /**
     * Inserts every switching of the order as pending and combines the row counts by
     * multiplication; the message uses the first switching's out leg.
     */
    @Override
    public ReturnCode insertOrderPendingSwitching(OrderSwitching order) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("INSERT OrderPending ENGINE===> : " + order);
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            int result = 1;
            for (Switching switching : order.getSwitchings()) {
                // One DAO call per switching writes both of its legs.
                result *= transactionDAO.insertTransactionPendingSwitching(switching);
            }

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(order.getSwitchings().get(0).getSwitchingOut().getTrxType().shortValue()).getDescription(),
                order.getSwitchings().get(0).getSwitchingOut().getOrderNo()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    /**
     * Single-switching version; type and order number for the message come from the out leg.
     */
    @Override
    public ReturnCode insertTransactionPendingSwitching(Switching switching) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            int result = transactionDAO.insertTransactionPendingSwitching(switching);

            returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(switching.getSwitchingOut().getTrxType().shortValue()).getDescription(),
                switching.getSwitchingOut().getOrderNo()
            });

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return returnCode;
    }

    /**
     * Plain insert with no status changes, returning the DAO's row count.
     */
    @Override
    public int insertTransaction(Transaction transaction) throws DraritorException {
        int result = 0;

        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.insertTransaction(transaction);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return result;
    }

    /**
     * Attaches a document to the transaction with the given id and returns the row count.
     */
    @Override
    public int insertTransactionDocument(UUID trxId, TransactionDocument transactionDocument) throws DraritorException {
        int result = 0;

        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.insertTransactionDocument(trxId, transactionDocument);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return result;
    }

    /**
     * Stores a subscription's settlement details against trxId and returns the row count.
     */
    @Override
    public int insertSubscriptionSettlement(Settlement settlement, UUID trxId) throws DraritorException {
        int result = 0;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.insertSubscriptionSettlement(settlement, trxId);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

        return result;
    }

	/**
	 * Validates an order for its transaction type, then submits each transaction to the Avantrade
	 * gateway. A reply of AVM_NO_WORKFLOW leads to a direct approved insert; any other non-error
	 * reply leads to a pending insert. Only subscription and redemption get checks and local
	 * writes.
	 */
	@Override
	public ReturnCode submitOrder(TransactionType trxType, Order order) throws DraritorException {
		// The checks run outside the try. Each check wraps its own failures, so a
		// DraritorException from them reaches the caller unchanged.
		if (trxType.equals(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION)) {
			ReturnCode minSubs = this.checkMinimumSubscription(order);
			if (minSubs.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_VALID)) {
				// do nothing
			} else {
				return minSubs;
			}
			ReturnCode maxSubs = this.checkMaximumSubscription(order);
			if (maxSubs.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_VALID)) {
				// do  nothing
			} else {
				return maxSubs;
			}
			// Only a reply equal to the INSUFFICIENT code stops submission here; any other reply
			// lets the order go on.
			ReturnCode quota = this.checkAvailableProtectedFundQuota(order);
			if (quota.equals(ReturnCode.UT_TRANSACTION_AVAILABLE_PROTECTED_FUND_QUOTA_INSUFFICIENT)) {
				return quota;
			}
		} else if (trxType.equals(TransactionType.CREATE_REDEEM_UT_TRANSACTION)) {
			// Redemption checks run in a fixed order: unit minimum and maximum, amount minimum and
			// maximum, balance after redemption by unit and by amount, then available units. The
			// first failing one is returned.
			ReturnCode minRedUnit = this.checkMinimumRedemptionByUnit(order);
			if (minRedUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_UNIT_VALID)) {
				// do nothing
			} else {
				return minRedUnit;
			}
			ReturnCode maxRedUnit = this.checkMaximumRedemptionByUnit(order);
			if (maxRedUnit.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_UNIT_VALID)) {
				// do nothing
			} else {
				return maxRedUnit;
			}

			ReturnCode minRedAmt = this.checkMinimumRedemptionByAmount(order);
			if (minRedAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_AMOUNT_VALID)) {
				// do nothing
			} else {
				return minRedAmt;
			}
			ReturnCode maxRedAmt = this.checkMaximumRedemptionByAmount(order);
			if (maxRedAmt.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_AMOUNT_VALID)) {
				// do nothing
			} else {
				return maxRedAmt;
			}

			ReturnCode minBalUnit = this.checkMinBalAfterRedemptionByUnit(order);
			if (minBalUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_UNIT_VALID)) {
				// do nothing
			} else {
				return minBalUnit;
			}
			ReturnCode minBalAmt = this.checkMinBalAfterRedemptionByAmount(order);
			if (minBalAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_AMOUNT_VALID)) {
				// do nothing
			} else {
				return minBalAmt;
			}

			ReturnCode availableUnit = this.checkAvailableUnit(order);
			if (availableUnit.equals(ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID)) {
				// do nothing
			} else {
				return availableUnit;
			}
		}
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = null;
			for (Transaction transaction : order.getTransactions()) {
				// Audit fields are stamped before the gateway call, so the transaction sent as the
				// current object already carries them.
				setCreatedBy(transaction);
				setCreatedDate(transaction);
				setLastApprovedBy(transaction);
				setLastApprovedDate(transaction);

				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getTrxId());
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				// At submission the approver name is set to the submitter's own username.
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setRemarks(transaction.getNote());
				userHeader.setCurrentObject(transaction);

				// The gateway decides whether an approval workflow exists; its reply picks which
				// local insert follows.
				result = gateWay.submitData(trxType, transaction, userHeader);
				logger.info("result : " + result);
				logger.info("trxType : " + trxType);
				// AVM_NO_WORKFLOW is tested before isError, so a no-workflow reply always goes to
				// the approved insert, whatever isError says for it.
				if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
					if (trxType.equals(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION)) {
						result = insertTransactionApprove(transaction);
					} else if (trxType.equals(TransactionType.CREATE_REDEEM_UT_TRANSACTION) ) {
						logger.info("REDEMP");
						logger.info("trx : " + transaction);
						result = insertTransactionApproveRedemption(transaction);
					}
				}
				else if (!result.isError()) {
					if (trxType.equals(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION)) {
						result = insertTransactionPending(transaction);
					} else if (trxType.equals(TransactionType.CREATE_REDEEM_UT_TRANSACTION)) {
						result = insertTransactionPendingRedemption(transaction);
					}
				}
				logger.info("result : " + result);
			}
			// Only the last transaction's outcome is returned, because each loop pass overwrites
			// result; an order with no transactions returns null.
			return result;

		} catch (DraritorException e) {
			throw e;
        } catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Checks that each transaction's net amount reaches the product's minimum. The minimum depends
	 * on whether the customer is an employee and whether units are already held, and the first
	 * failure is returned with the product name and the minimum.
	 */
	@Override
	public ReturnCode checkMinimumSubscription(Order order) throws DraritorException{
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_VALID;
        try {
	        for (Transaction transaction : order.getTransactions()) {
				// Both DAOs are fetched inside the loop, once per transaction, and
				// utReferenceLookupDAO is kept in its instance field.
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
                utReferenceLookupDAO = (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
                Product product = transactionDAO.getProductById(transaction.getProductId());
                Customer customer = utReferenceLookupDAO.getCustomerById(transaction.getCustomerId());
                BigDecimal currentUnit = transactionDAO.getCurrentUnit(transaction);
                BigDecimal minSubsAmount = null;
                // An isEmployee value of -1 selects the employee minimum for a first subscription;
                // a null or any other value uses the regular minimum.
                if ((customer.getIsEmployee() != null) && (customer.getIsEmployee().shortValue() == -1)) {
                    // A null or zero current holding counts as a first subscription; any other
                    // value, even a negative one, uses the top-up minimum.
                    if (currentUnit == null || currentUnit.compareTo(BigDecimal.ZERO) == 0) {
                        minSubsAmount = product.getMinEmployeeSubsAmount();
                    } else {
                        minSubsAmount = product.getMinSubscriptionTopup();
                    }
                }  else {
                    if (currentUnit == null || currentUnit.compareTo(BigDecimal.ZERO) == 0) {
                        minSubsAmount = product.getMinSubscriptionAmount();
                    } else {
                        minSubsAmount = product.getMinSubscriptionTopup();
                    }
                }
				// Equal to the minimum passes. For example, a first subscription with a minimum of
				// 1,000,000 and a net amount of 500,000 fails; a null minimum makes compareTo
				// throw, which surfaces as ERROR_MANAGER.
				if (transaction.getNetAmount().compareTo(minSubsAmount) >= 0) {
					// do nothing
				}
				else {
		        	result = ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result, new Object[]{product.getProductName(), minSubsAmount});
					return result;
				}
			}
        } catch (DraritorException e) {
			throw e;
	    } catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
	        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Checks each net amount against the product maximum: the first-subscription maximum when
	 * nothing is held, the top-up maximum otherwise. Unlike the minimum check, there is no
	 * employee case.
	 */
	@Override
	public ReturnCode checkMaximumSubscription(Order order) throws DraritorException{
		ReturnCode result = ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_VALID;
        try {
			for (Transaction transaction : order.getTransactions()) {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
                Product product = transactionDAO.getProductById(transaction.getProductId());
                BigDecimal currentUnit = transactionDAO.getCurrentUnit(transaction);
                BigDecimal maxSubsAmount = null;
                if (currentUnit == null || currentUnit.compareTo(BigDecimal.ZERO) == 0) {
                    maxSubsAmount = product.getMaxSubscriptionAmount();
                } else {
                    maxSubsAmount = product.getMaxSubscriptionTopup();
                }
				// Equal to the maximum passes. For example, a maximum of 10,000,000 with a net
				// amount of 10,000,001 fails and returns the product name and the maximum.
				if (transaction.getNetAmount().compareTo(maxSubsAmount) <= 0) {
					// do nothing
				}
				else {
		        	result = ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_INVALID;
		        	result = ReturnCode.mapReturnCodeMessage(result, new Object[]{product.getProductName(), maxSubsAmount});
		        	return result;
				}
			}
        } catch (DraritorException e) {
			throw e;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
		return result;
	}

	/**
	 * Returns false exactly when the DAO's yearly limit check returns false for this type, product
	 * and customer.
	 */
	@Override
	public boolean checkMaxTransactionPerYear(short trxType, java.util.UUID productId, java.util.UUID customerId) throws DraritorException{
		boolean result = true;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				if (!transactionDAO.checkMaxTransactionPerYear(trxType, productId, customerId)) {
		        	result = false;
				}
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	/**
	 * Passes through the DAO's verdict on the unit limit for the product and investment account.
	 */
	@Override
	public boolean checkMaxUnit(java.util.UUID productId, java.util.UUID invAccountId) throws DraritorException{
		boolean result = true;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				if (!transactionDAO.checkMaxUnit(productId, invAccountId)) {
		        	result = false;
				}
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	/**
	 * Passes through the DAO's check of redUnit against the product's percentage limit on
	 * redemption for the account.
	 */
	@Override
	public boolean checkUnitRedemptionMaxLimitPctg(java.util.UUID productId,java.util.UUID invAccId, java.math.BigDecimal redUnit) throws DraritorException{
		boolean result = true;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				if (!transactionDAO.checkUnitRedemptionMaxLimitPctg(productId, invAccId, redUnit)) {
		        	result = false;
				}
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	/**
	 * Amount version of the percentage-limit check; navValue goes to the DAO unchanged.
	 */
	@Override
	public boolean checkAmountRedemptionMaxLimitPctg(java.util.UUID productId,java.util.UUID invAccId, java.math.BigDecimal redAmount, java.math.BigDecimal navValue) throws DraritorException{
		boolean result = true;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				if (!transactionDAO.checkAmountRedemptionMaxLimitPctg(productId, invAccId, redAmount, navValue)) {
		        	result = false;
				}
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	/**
	 * Collects the AVM transaction ids and lists switching summaries per product for the branch.
	 * It uses transactionDAO as left by an earlier call on this instance, because it does no bean
	 * lookup of its own.
	 */
	@Override
	@Deprecated
	public List<TransactionSummaryByProduct> listSwitchingTransactionByAppType(List<AVMApplicationData> resultListSubscription, UUID branchId) throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
			try {
				List<UUID> trxIds = new ArrayList<UUID>();
				for (AVMApplicationData applicationData : resultListSubscription) {
					trxIds.add(applicationData.getAvmTrxId());
				}

				// If no earlier call assigned transactionDAO, this throws NullPointerException,
				// which becomes ERROR_MANAGER.
				result = transactionDAO.listSwitchingTransactionByAppType(trxIds,branchId);
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	/**
	 * Switching summaries per product for transactions that come in to the given user, filtered by
	 * type and branch.
	 */
	@Override
	public List<TransactionSummaryByProduct> listSwitchingTransactionByAppTypeIncoming(UUID userId, int trxType, UUID branchId) throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				result = transactionDAO.listSwitchingTransactionByAppTypeIncoming(userId, trxType, branchId);
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	/**
	 * Outgoing counterpart of listSwitchingTransactionByAppTypeIncoming, with the same arguments.
	 */
	@Override
	public List<TransactionSummaryByProduct> listSwitchingTransactionByAppTypeOutgoing(UUID userId, int trxType, UUID branchId) throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				result = transactionDAO.listSwitchingTransactionByAppTypeOutgoing(userId, trxType, branchId);
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	/**
	 * Older list-based form that maps AVM data to transaction ids. Like the other deprecated list
	 * methods, it relies on transactionDAO having been assigned earlier.
	 */
	@Override
	@Deprecated
	public List<Transaction> listSwitchingTransactionByProduct(List<AVMApplicationData> resultListSubscription, UUID categoryId, UUID fromProduct, UUID toProduct, Date dailyCutoff) throws DraritorException {
		List<Transaction> result = null;
		try {
			List<UUID> trxIds = new ArrayList<UUID>();
			for (AVMApplicationData applicationData : resultListSubscription) {
				trxIds.add(applicationData.getAvmTrxId());
			}
			result = transactionDAO.listSwitchingTransactionByAppTypeAndProduct(trxIds, categoryId, fromProduct, toProduct, dailyCutoff);
		} catch (DraritorException e) {
			throw e;
        } catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Incoming switching transactions for a category, source product and destination product up to
	 * dailyCutoff, returned with their switch-in fee.
	 */
	@Override
	public List<TransactionWithSwitchInFee> listSwitchingTransactionByProductIncoming(UUID userId, int trxType, UUID categoryId, UUID fromProduct, UUID toProduct, Date dailyCutoff) throws DraritorException {
		List<TransactionWithSwitchInFee> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.listSwitchingTransactionByAppTypeAndProductIncoming(userId, trxType, categoryId, fromProduct, toProduct, dailyCutoff);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Outgoing switching transactions for the same filters, returned as plain Transaction objects.
	 */
	@Override
	public List<Transaction> listSwitchingTransactionByProductOutgoing(UUID userId, int trxType, UUID categoryId, UUID fromProduct, UUID toProduct, Date dailyCutoff) throws DraritorException {
		List<Transaction> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.listSwitchingTransactionByAppTypeAndProductOutgoing(userId, trxType, categoryId, fromProduct, toProduct, dailyCutoff);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Passes both date bounds unchanged to the DAO's listTransactionbyDateRange.
	 */
	@Override
	public List<Transaction> listNonICBSTransactionByDateRange(Date dateStart, Date dateEnd) throws DraritorException {
		List<Transaction> result = null;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				result = transactionDAO.listTransactionbyDateRange(dateStart, dateEnd);
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	/**
	 * Returns null without any lookup, and declares no DraritorException.
	 */
	@Override
	public List<Transaction> listSwitchingTransactionByProductOutoging(UUID userId, int trxType, UUID categoryId) {
		return null;
	}

	/**
	 * Certifications the product types require, checked for the salesperson salesId; the DAO
	 * result is returned as is.
	 */
	@Override
	public List<LookupDetail> getRequiredCertification(List<UUID> productTypes, UUID salesId) throws DraritorException {
		List<LookupDetail> lstLookupDetails = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			lstLookupDetails = transactionDAO.getRequiredCertification(productTypes,salesId);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return lstLookupDetails;
	}
	/**
	 * Counterpart of getRequiredCertification that returns the salesperson's expired
	 * certifications for the same product types.
	 */
	@Override
	public List<LookupDetail> getExpiredCertification(List<UUID> productTypes, UUID salesId) throws DraritorException {
		List<LookupDetail> lstLookupDetails = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			lstLookupDetails = transactionDAO.getExpiredCertification(productTypes,salesId);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return lstLookupDetails;
	}

	/**
	 * Approves each transaction of an order through the AVM gateway. When the order contains a
	 * subscription, the protected-fund quota is checked first. Only a reply of
	 * AVM_TRANSACTION_COMPLETED triggers the local approval update.
	 */
	@Override
	public ReturnCode authorizeTransaction(TransactionType trxType, Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try
		{
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			// any subscription in the order makes the quota check run
			boolean trxTypeForQuota = false;
			for (Transaction transaction : order.getTransactions()) {
				// isNotSubscription compares trxType with TrxType.SUBSCRIPTION; the first match
				// ends the scan.
				if(!isNotSubscription(transaction)) {
					trxTypeForQuota = true;
					break;
				}
			}

			if(trxTypeForQuota) {
				// One failing quota reply stops approval of the whole order before any transaction
				// is sent to AVM.
				returnCode = checkAvailableProtectedFundQuota(order);
				if (returnCode.isError()) 
					return returnCode;
			}
			

			for (Transaction transaction : order.getTransactions()) {

				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getTrxId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(transaction);
				userHeader.setRemarks(transaction.getNote());

				// The approver fields come from the authenticated principal, so this must run
				// inside a request that has one.
				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, transaction);	
				// A non-error reply other than AVM_TRANSACTION_COMPLETED leaves the local row
				// untouched, and that reply is what the method returns if this is the last
				// transaction.
				if(!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					setLastApprovedBy(transaction);
					setLastApprovedDate(transaction);

					// Other trxType values get the AVM approval but no local update.
					if(trxType.equals(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION)){
						returnCode = updateTransactionApprove(transaction);
					} else if(trxType.equals(TransactionType.CREATE_REDEEM_UT_TRANSACTION)) {
						returnCode = updateTransactionApproveRedemption(transaction);

					}
				}
				
			}
			return returnCode;
		}
		catch(DraritorException ex)
		{
			throw ex;
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

	/**
	 * Approves each switching through AVM and, on AVM_TRANSACTION_COMPLETED, marks both legs
	 * approved locally; the result of the last switching is returned.
	 */
	@Override
	public ReturnCode switchingAuthorize(TransactionType trxType, OrderSwitching order) throws DraritorException
	{
		ReturnCode returnCode = null;
		try
		{
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			for (Switching switching : order.getSwitchings()) {

				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(switching.getSwitchingOut().getTrxId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(switching.getSwitchingOut());
				userHeader.setRemarks(switching.getSwitchingOut().getNote());

				// The whole Switching is sent, while the header's trxId, current object and
				// remarks come from the out leg only.
				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, switching);

				if ((!returnCode.isError()) && (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED))) {

					returnCode = updateTransactionApproveSwitching(switching);

				}

			}

			return returnCode;
		}
		catch(DraritorException ex)
		{
			throw ex;
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

	/**
	 * Lists every fee tier of a product for the fee type in effect on transactionDate.
	 */
	@Override
	public List<FeeTier> getFeeRateByProduct(UUID productId, Short feeType, Date transactionDate) throws DraritorException {
		List<FeeTier> result = null;
		try
		{
			// Assigns the shared field rather than a local variable.
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.getFeeRateByProduct(productId, feeType, transactionDate);
		}
		catch(DraritorException ex)
		{
			throw ex;
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Uses a local DAO reference, so this lookup does not change the shared transactionDAO field;
	 * a missing product gives whatever the DAO returns.
	 */
	@Override
	public Product getProductById(UUID productId) throws DraritorException {
		Product result = null;
		try
		{
			TransactionDAO  dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = dao.getProductById(productId);
		}
		catch(DraritorException ex)
		{
			throw ex;
		}
		catch(Exception e)
		{
			logger.info("Error dari sini kah ? For ProductID : " + productId.toString());
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Looks up the switching fee rate for an amount and product and scales it by 100; a null rate
	 * stays null.
	 */
	public BigDecimal selectFeeRateForSwiPerByProductId(BigDecimal amountValue, UUID productId) throws DraritorException {
		BigDecimal result = null;
		try{
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.selectFeeRateForSwiPerByProductId(amountValue, productId);
			if (result != null) {
				// For example, a DAO rate of 0.015 times 100 gives 1.500, since BigDecimal
				// multiplication keeps the rate's three decimal places.
				result = result.multiply(new BigDecimal(100));
			}

		}catch (DraritorException ex){
			throw ex;
		}catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Returns the special switching fee amount for the amount and product exactly as the DAO gives
	 * it, without scaling.
	 */
	public BigDecimal selectFeeAmountForSwiSpecialByProductId(BigDecimal amountValue, UUID productId) throws DraritorException {
		BigDecimal result = null;
		try{
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.selectFeeAmountForSwiSpecialByProductId(amountValue, productId);

		}catch (DraritorException ex){
			throw ex;
		}catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Units the investment account holds in the product, valued at lastPriceDate; the check
	 * methods below compare this figure with order units.
	 */
	@Override
	public BigDecimal getAvailableUnit(UUID invAccountId, UUID productId, Date lastPriceDate) throws DraritorException {
		BigDecimal result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.getAvailableUnit(invAccountId, productId, lastPriceDate);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e); 
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Cut-off of the given type that applies to the product on the given date; null is passed
	 * through unchanged.
	 */
	@Override
	public CutOff getCutOff(UUID productId, Short cutOffType, Date date) throws DraritorException {
		CutOff result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.getCutOff(productId, cutOffType, date);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e); 
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Earlier cut-offs of the type for the product, relative to navDate.
	 */
	@Override
	public List<CutOff> getPastCutOffs(UUID productId, Short cutOffType, Date navDate) throws DraritorException {
		List<CutOff> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.getPastCutOffs(productId,cutOffType,navDate);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e); 
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		}
		return result;
	}

	/**
	 * Fails at the first transaction whose product has no available units for the account. The
	 * units are read at the product's last price date.
	 */
	@Override
	public ReturnCode checkAvailableUnit(Order order) throws DraritorException {
		logger.info("check available unit");
		ReturnCode result = ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID;
		try {
			// Fetches the bean before use, so the field is set even when no earlier call on this
			// instance assigned it.
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			for(Transaction transaction : order.getTransactions()) {
				Product product = transactionDAO.getProductById(transaction.getProductId());
				BigDecimal availableUnit = getAvailableUnit(transaction.getInvAccountId(), transaction.getProductId(), product.getLastPriceDate());
				// Only exactly zero fails: 0.0000 fails, while 0.5 or even a negative figure
				// passes. A null from getAvailableUnit throws and becomes ERROR_MANAGER.
				if(availableUnit.compareTo(BigDecimal.ZERO) == 0) {
					result = ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName() });
					break;
				}
			}
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e); 
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Same test for switching orders, applied to the out leg's account and product only.
	 */
	@Override
	public ReturnCode checkAvailableUnit(OrderSwitching orderswitching) throws DraritorException {
		logger.info("check available unit");
		ReturnCode result = ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			for(Switching transaction : orderswitching.getSwitchings()) {
				Product product = transactionDAO.getProductById(transaction.getSwitchingOut().getProductId());
				BigDecimal availableUnit = getAvailableUnit(transaction.getSwitchingOut().getInvAccountId(), transaction.getSwitchingOut().getProductId(), product.getLastPriceDate());
				if(availableUnit.compareTo(BigDecimal.ZERO) == 0) {
					result = ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName() });
					break;
				}
			}
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e); 
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * For partial redemptions by unit, checks each order unit against the product's minimum
	 * redemption unit; other redemption types are skipped.
	 */
	@Override
	public ReturnCode checkMinimumRedemptionByUnit(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_UNIT_VALID;
		try
		{
			for(Transaction transaction : order.getTransactions()) {
				// getRedemptionType must be non-null for every transaction; a null makes compareTo
				// throw, which becomes ERROR_MANAGER.
				if(transaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Unit.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(transaction.getProductId());
					// Equal to the minimum passes. For example, a minimum of 100 units with an
					// order of 99.5 units fails and reports the product and 100.
					if(transaction.getOrderUnit().compareTo(product.getMinRedemptionUnit()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_UNIT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMinRedemptionUnit() });
						break;
					}
				}
			}

		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * For partial redemptions by unit, order units above the product's maximum redemption unit
	 * fail.
	 */
	@Override
	public ReturnCode checkMaximumRedemptionByUnit(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_UNIT_VALID;
		try
		{
			for(Transaction transaction : order.getTransactions()) {
				if(transaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Unit.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(transaction.getProductId());
					// Equal to the maximum passes; only a strictly larger order unit fails.
					if(transaction.getOrderUnit().compareTo(product.getMaxRedemptionUnit()) > 0) {
						result = ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_UNIT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMaxRedemptionUnit()});
						break;
					}
				}
			}

		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * For partial redemptions by amount, compares the gross trxAmount, not netAmount, with the
	 * product's minimum redemption amount.
	 */
	@Override
	public ReturnCode checkMinimumRedemptionByAmount(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_AMOUNT_VALID;
		try
		{
			for(Transaction transaction : order.getTransactions()) {
				if(transaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Amount.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(transaction.getProductId());
					if(transaction.getTrxAmount().compareTo(product.getMinRedemptionAmount()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_AMOUNT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMinRedemptionAmount() });
						break;
					}
				}
			}
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * For partial redemptions by amount, a trxAmount strictly above the product's maximum
	 * redemption amount fails.
	 */
	@Override
	public ReturnCode checkMaximumRedemptionByAmount(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_AMOUNT_VALID;
		try
		{
			for(Transaction transaction : order.getTransactions()) {
				if(transaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Amount.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(transaction.getProductId());
					if(transaction.getTrxAmount().compareTo(product.getMaxRedemptionAmount()) > 0) {
						result = ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_AMOUNT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMaxRedemptionAmount() });
						break;
					}
				}
			}
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Switching limits are checked on the out leg only; the in leg's product is not read by any of
	 * these four checks.
	 */
	@Override
	public ReturnCode checkMinimumSwitchingByUnit(OrderSwitching order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_UNIT_VALID;
		try
		{
			for(Switching switching : order.getSwitchings()) {
				Transaction outTransaction = switching.getSwitchingOut();
				if(outTransaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Unit.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(outTransaction.getProductId());
					// Equal to the minimum switching unit passes; only fewer units fail.
					if(outTransaction.getOrderUnit().compareTo(product.getMinSwitchingUnit()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_UNIT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMinSwitchingUnit() });
						break;
					}
				}
			}

		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Out-leg units above the product's maximum switching unit fail for partial-by-unit
	 * switchings.
	 */
	@Override
	public ReturnCode checkMaximumSwitchingByUnit(OrderSwitching order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_UNIT_VALID;
		try
		{
			for(Switching switching : order.getSwitchings()) {
				Transaction outTransaction = switching.getSwitchingOut();
				if(outTransaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Unit.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(outTransaction.getProductId());
					if(outTransaction.getOrderUnit().compareTo(product.getMaxSwitchingUnit()) > 0) {
						result = ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_UNIT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMaxSwitchingUnit() });
						break;
					}
				}
			}

		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Out-leg trxAmount below the product's minimum switching amount fails for partial-by-amount
	 * switchings.
	 */
	@Override
	public ReturnCode checkMinimumSwitchingByAmount(OrderSwitching order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_AMOUNT_VALID;
		try
		{
			for(Switching switching : order.getSwitchings()) {
				Transaction outTransaction = switching.getSwitchingOut();
				if(outTransaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Amount.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(outTransaction.getProductId());
					if(outTransaction.getTrxAmount().compareTo(product.getMinSwitchingAmount()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_AMOUNT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMinSwitchingAmount() });
						break;
					}
				}
			}

		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Returns straight from inside the loop rather than breaking out, which gives the same result
	 * as the break used by the sibling checks.
	 */
	@Override
	public ReturnCode checkMaximumSwitchingByAmount(OrderSwitching order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_AMOUNT_VALID;
		try {
			for (Switching switching : order.getSwitchings()) {
				Transaction outTransaction = switching.getSwitchingOut();
				if (outTransaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Amount.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(outTransaction.getProductId());
					// For these legs the trade amount is compared against the maximum switching
					// amount, and only a value strictly above the maximum fails.
					if (outTransaction.getTrxAmount().compareTo(product.getMaxSwitchingAmount()) > 0) {
						result = ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_AMOUNT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[]{
								product.getProductName(), product.getMaxSwitchingAmount()
							});
						return result;
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Rejects each transaction through AVM and, on a non-error reply, marks it rejected locally.
	 * The returned code is AVM's reply for the last transaction, not the local update's.
	 */
	@Override
	public ReturnCode rejectTransaction(TransactionType trxType, Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			for (Transaction transaction : order.getTransactions()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getTrxId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setRemarks(transaction.getNote());
				userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setCurrentObject(transaction);
				// This header carries the approver id and session but no approver name or node id,
				// unlike the approve path.
				returnCode = avmGateway.rejectTransaction(trxType, AVMActionType.REJECT_TRX, userHeader, transaction);
				// The ReturnCode from updateTransactionReject is not checked, so a local update
				// that affects no rows still returns AVM's success code.
				if (!returnCode.isError()) {
					updateTransactionReject(transaction);
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return returnCode;
	}

	/**
	 * Switching version of rejectTransaction; the header describes the out leg, and both legs are
	 * marked rejected locally on a non-error reply.
	 */
	@Override
	public ReturnCode switchingReject(TransactionType trxType, OrderSwitching order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			for (Switching switching : order.getSwitchings()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(switching.getSwitchingOut().getTrxId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setRemarks(switching.getSwitchingOut().getNote());
				userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setCurrentObject(switching.getSwitchingOut());
				returnCode = avmGateway.rejectTransaction(trxType, AVMActionType.REJECT_TRX, userHeader, switching);
				if (!returnCode.isError()) {
					updateTransactionRejectSwitching(switching);
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return returnCode;
	}

	/**
	 * Lists subscriptions with a special fee for the given AVM entries; relies on transactionDAO
	 * having been assigned by an earlier call.
	 */
	@Override
	@Deprecated
	public List<Transaction> listTransactionSubscriptionSpecialFee(List<AVMApplicationData> resultListSubscription) throws DraritorException {
		List<Transaction> result = null;
		try {
			List<UUID> trxIds = new ArrayList<>();
			for (AVMApplicationData data : resultListSubscription) {
				trxIds.add(data.getAvmTrxId());
			}
			result = transactionDAO.listTransactionSubscriptionSpecialFee(trxIds);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Special-fee subscriptions that come in to the user for the given transaction type.
	 */
	@Override
	public List<Transaction> listTransactionSubscriptionSpecialFeeIncoming(UUID userId, int trxType) throws DraritorException {
		List<Transaction> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.listTransactionSubscriptionSpecialFeeIncoming(userId, trxType);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Outgoing counterpart of listTransactionSubscriptionSpecialFeeIncoming.
	 */
	@Override
	public List<Transaction> listTransactionSubscriptionSpecialFeeOutgoing(UUID userId, int trxType) throws DraritorException {
		List<Transaction> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.listTransactionSubscriptionSpecialFeeOutgoing(userId, trxType);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Sends a special-fee approval to AVM with the previous and new orders as the header's before
	 * and after objects. It does no local update, and the header is built before the try, so a
	 * missing principal fails unwrapped.
	 */
	@Override
	public ReturnCode subscriptionSpecialFeeAuthorize(TransactionType trxType, Order order, Order newOrder, Object prevOrder) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
		userHeader.setPreviousObject(prevOrder);
		userHeader.setCurrentObject(newOrder);
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The plain order goes to the gateway, while the header carries newOrder and prevOrder
			// separately; no trxId is set on this header.
			returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, order);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return returnCode;
	}

	/**
	 * Marks a transaction rejected, with flow CANCELLED and process END_FLOW, and writes it; the
	 * message names the transaction type.
	 */
	@Override
	public ReturnCode updateTransactionReject(Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			transaction.setNote(transaction.getNote());
			transaction.setTrxStatus(TransactionStatus.REJECTED.getCode());
			transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			// The three status fields are already set on the caller's object before this write, so
			// they stay changed even when no row is updated.
			int result = transactionDAO.updateTransactionReject(transaction);
			if (result > 0) {
				returnCode = ReturnCode.DATA_SUCCESSFULLY_UPDATE;
			} else {
				returnCode = ReturnCode.DATA_FAILED_UPDATE;
			}
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, 
					new Object[]{TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()});
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return returnCode;
	}

	/**
	 * Applies the same three reject statuses to both switching legs, then writes them in one DAO
	 * call.
	 */
	@Override
	public ReturnCode updateTransactionRejectSwitching(Switching switching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			Transaction outTransaction = switching.getSwitchingOut();
			outTransaction.setNote(outTransaction.getNote());
			outTransaction.setTrxStatus(TransactionStatus.REJECTED.getCode());
			outTransaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			outTransaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());

			Transaction inTransaction = switching.getSwitchingIn();
			inTransaction.setNote(inTransaction.getNote());
			inTransaction.setTrxStatus(TransactionStatus.REJECTED.getCode());
			inTransaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			inTransaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			int result = transactionDAO.updateTransactionRejectSwitching(outTransaction, inTransaction);
			if (result > 0) {
				returnCode = ReturnCode.DATA_SUCCESSFULLY_UPDATE;
			} else {
				returnCode = ReturnCode.DATA_FAILED_UPDATE;
			}
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, 
					new Object[]{TrxType.fromInt(switching.getSwitchingOut().getTrxType().shortValue()).getDescription()});
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return returnCode;
	}

	/**
	 * Runs seven switching checks in order (unit minimum and maximum, amount minimum and maximum,
	 * balance after switching by unit and by amount, available units) and then submits each
	 * switching. AVM_NO_WORKFLOW leads to an approved insert, and any other non-error reply to a
	 * pending insert.
	 */
	@Override
	public ReturnCode submitOrderSwitching(OrderSwitching order) throws DraritorException {
		ReturnCode minSwiUnit = checkMinimumSwitchingByUnit(order);
		if (!minSwiUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_UNIT_VALID)) {
			return minSwiUnit;
		}
		ReturnCode maxSwiUnit = checkMaximumSwitchingByUnit(order);
		if (!maxSwiUnit.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_UNIT_VALID)) {
			return maxSwiUnit;
		}
		ReturnCode minSwiAmt = checkMinimumSwitchingByAmount(order);
		if (!minSwiAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_AMOUNT_VALID)) {
			return minSwiAmt;
		}
		ReturnCode maxSwiAmt = checkMaximumSwitchingByAmount(order);
		if (!maxSwiAmt.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_AMOUNT_VALID)) {
			return maxSwiAmt;
		}
		ReturnCode minBalUnit = checkMinBalAfterSwitchingByUnit(order);
		if (!minBalUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_UNIT_VALID)) {
			return minBalUnit;
		}
		ReturnCode minBalAmt = checkMinBalAfterSwitchingByAmount(order);
		if (!minBalAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_AMOUNT_VALID)) {
			return minBalAmt;
		}
		ReturnCode availableUnit = checkAvailableUnit(order);
		if (!availableUnit.equals(ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID)) {
			return availableUnit;
		}
		
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = null;
		
			for (Switching switching : order.getSwitchings()) {
				// Both legs get the audit stamps, so the approved or pending insert writes them on
				// each row.
				setCreatedBy(switching.getSwitchingOut());
				setCreatedDate(switching.getSwitchingOut());
				setLastApprovedBy(switching.getSwitchingOut());
				setLastApprovedDate(switching.getSwitchingOut());
				
				setCreatedBy(switching.getSwitchingIn());
				setCreatedDate(switching.getSwitchingIn());
				setLastApprovedBy(switching.getSwitchingIn());
				setLastApprovedDate(switching.getSwitchingIn());

				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(switching.getSwitchingOut().getTrxId());
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(switching.getSwitchingOut());
				userHeader.setRemarks(switching.getSwitchingOut().getNote());
				// The type is always CREATE_SWITCHING_UT_TRANSACTION; the whole Switching is the
				// payload, and the header describes the out leg.
				result = gateWay.submitData(TransactionType.CREATE_SWITCHING_UT_TRANSACTION, switching, userHeader);
				if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
					result = insertTransactionApproveSwitching(switching);
				} else if (!result.isError()) {
					result = insertTransactionPendingSwitching(switching);
				}
			}
			// The last switching's outcome is returned; an order with no switchings returns null.
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

	/**
	 * Returns the switching-in leg for a switching id as the DAO finds it.
	 */
	@Override
	public Transaction getSwitchingInBySwitchingId(UUID switchingId) throws DraritorException {
		Transaction result = null;
		try {
			logger.info("Get switching by switching id ===> : " + switchingId);
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.getSwitchingInBySwitchingId(switchingId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Extended investment account data for a customer and account pair.
	 */
	@Override
	public InvestmentAccountExt getInvestmentAccountExt(UUID customerId, UUID invAccountId) throws DraritorException {
		InvestmentAccountExt investmentAccountExt = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			investmentAccountExt = transactionDAO.getInvestmentAccountExt(customerId, invAccountId);
		} catch (DraritorException je) {
			throw je;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return investmentAccountExt;
	}

	/**
	 * Settlement accounts usable for the customer, investment account and product.
	 */
	@Override
	public List<SettlementAccountExt> getSettlementAccountExt(UUID customerId, UUID invAccountId, UUID productId) throws DraritorException {
		List<SettlementAccountExt> settlementAccountExt = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			settlementAccountExt = transactionDAO.getSettlementAccountExt(customerId, invAccountId, productId);
		} catch (DraritorException je) {
			throw je;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return settlementAccountExt;
	}

    /**
     * Resubmits previously returned transactions through AVM using the type stored in avmData.
     * Subscriptions are checked only for minimum and maximum, without the quota check submitOrder
     * makes; redemptions get the full seven checks.
     */
    @Override
    public ReturnCode reSubmitOrder(Order order, AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
        // The AVM type code is compared as a number with the enum's code; another type skips all
        // checks and is still resubmitted.
        if (avmData.getTrxType() == TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode()) {
            ReturnCode minSubs = checkMinimumSubscription(order);
            if (!minSubs.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_VALID)) {
                return minSubs;
            }
            ReturnCode maxSubs = checkMaximumSubscription(order);
            if (!maxSubs.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_VALID)) {
                return maxSubs;
            }

        } else if (avmData.getTrxType() == TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode()) {
            ReturnCode minRedUnit = checkMinimumRedemptionByUnit(order);
            if (!minRedUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_UNIT_VALID)) {
                return minRedUnit;
            }
            ReturnCode maxRedUnit = checkMaximumRedemptionByUnit(order);
            if (!maxRedUnit.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_UNIT_VALID)) {
                return maxRedUnit;
            }
            ReturnCode minRedAmt = checkMinimumRedemptionByAmount(order);
            if (!minRedAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_AMOUNT_VALID)) {
                return minRedAmt;
            }
            ReturnCode maxRedAmt = checkMaximumRedemptionByAmount(order);
            if (!maxRedAmt.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_AMOUNT_VALID)) {
                return maxRedAmt;
            }
            ReturnCode minBalUnit = checkMinBalAfterRedemptionByUnit(order);
            if (!minBalUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_UNIT_VALID)) {
                return minBalUnit;
            }
            ReturnCode minBalAmt = checkMinBalAfterRedemptionByAmount(order);
            if (!minBalAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_AMOUNT_VALID)) {
                return minBalAmt;
            }
            ReturnCode availableUnit = checkAvailableUnit(order);
            if (!availableUnit.equals(ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID)) {
                return availableUnit;
            }


        }

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            for (Transaction transaction : order.getTransactions()) {
                setCreatedBy(transaction);
                setCreatedDate(transaction);
                setLastApprovedBy(transaction);
                setLastApprovedDate(transaction);
                MessageHeader userHeader = new MessageHeader();
                userHeader.setTrxId(transaction.getTrxId());
                userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
                userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
                userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
                userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
                userHeader.setCurrentObject(transaction);
                userHeader.setRemarks(transaction.getNote());
                // TransactionType.fromInt turns the stored code back into the enum the gateway
                // expects.
                returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
                        AVMActionType.RESUBMIT_TRX, userHeader, transaction);
                // The local update's ReturnCode is ignored; the method returns AVM's reply for the
                // last transaction.
                if (!returnCode.isError()) {
                    if (avmData.getTrxType() == TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode()) {
                        updateResubmitTransactionSubsription(transaction);
                    } else if (avmData.getTrxType() == TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode()) {
                        updateResubmitTransactionRedemption(transaction);
                    }

                }


            }

            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Writes a resubmitted subscription back through the DAO. Only Exception is caught, so a
     * DraritorException from the DAO is wrapped again as ERROR_MANAGER.
     */
    @Override
    public ReturnCode updateResubmitTransactionSubsription(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("UPDATE OrderPending ENGINE===> " + transaction);

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");


            int result = transactionDAO.updateTransactionResubmitSubscription(transaction);
            returnCode = (result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT : ReturnCode.TRANSACTION_FAILED_RESUBMIT);
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()});
            return returnCode;

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Before the resubmit write, the fund source is refreshed from the settlement account, as on
     * the pending insert, since the account may have changed.
     */
    @Override
    public ReturnCode updateResubmitTransactionRedemption(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("UPDATE OrderPending ENGINE===> " + transaction);

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            AccountDAO accountDAO = (AccountDAO) ContextHelper.getApplicationContext().getBean("AccountDAO");
            // Needs a settlement with stlAccountId; a null account makes the next line throw,
            // which is reported as ERROR_MANAGER.
            SettlementAccount account = accountDAO.getSettlementAccount(transaction.getTransactionSettlement().getStlAccountId());
            transaction.getTransactionSettlement().setFundSource(account.getAccountType());
            int result = transactionDAO.updateTransactionResubmitRedemption(transaction);
            returnCode = (result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT : ReturnCode.TRANSACTION_FAILED_RESUBMIT);
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()});
            return returnCode;

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Cancels an AVM application on behalf of the signed-in user, then mirrors the cancellation
     * locally for a Transaction or a Switching.
     */
    @Override
    public ReturnCode cancelTransaction(AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.UT_TRANSACTION.getCode());

        messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        // Deserialisation happens before the try, so a failure here is not wrapped as
        // ERROR_MANAGER.
        Object object = Serialization.deserializedObject(avmData.getSerializedData());
        messageHeader.setCurrentObject(object);

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            // The payload is deserialised a second time for the gateway call, so the object sent
            // and the object later updated locally come from separate deserialisations.
            returnCode = avmGateway.cancelTransaction(
                    TransactionType.fromInt(avmData.getTrxType()),
                    AVMActionType.CANCEL_TRX, messageHeader,
                    Serialization.deserializedObject(avmData.getSerializedData()));
            // Any other deserialised type gets the AVM cancellation with no local change.
            if (!returnCode.isError()) {
                if (object instanceof Transaction) {
                    updateTransactionCancel((Transaction) object);
                } else if (object instanceof Switching) {
                    updateCancelledTransactionSwitchingResubmit((Switching) object);
                }
            }
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

    }

    /**
     * Scheduler version of cancelTransaction. It cancels in AVM under the scheduler user's node id
     * and changes no local transaction rows; for a subscription-settlement type it releases any
     * held fund.
     */
    @Override
    public ReturnCode cancelPendingTransaction(
            AVMApplicationData avmData)
            throws DraritorException {
        UserEngine userEngine = (UserEngine) ContextHelper
                .getApplicationContext().getBean("userEngine");
        ReturnCode returnCode = null;
        MessageHeader messageHeader = new MessageHeader();
        messageHeader.setTrxId(avmData.getAvmTrxId());
        // Both the user lookup and deserialisation run before the try, so their failures propagate
        // unwrapped; no session id is set because there is no signed-in principal.
        User user = userEngine.loadUserScheduler();
        messageHeader.setSubmitterId(user.getNodeId());
        messageHeader.setRemarks("");
        messageHeader.setModuleId(Module.UT_TRANSACTION.getCode());
        Object object = Serialization.deserializedObject(avmData.getSerializedData());
        messageHeader.setCurrentObject(object);

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            returnCode = avmGateway.cancelTransaction(
                    TransactionType.fromInt(avmData.getTrxType()),
                    AVMActionType.CANCEL_TRX, messageHeader,
                    Serialization.deserializedObject(avmData.getSerializedData()));
            if (!returnCode.isError()) {
                // the local cancellation is skipped; only a held subscription fund gets released
                if (object instanceof Transaction) {
                    logger.info("skip: updateTransactionCancel((Transaction)object);");
                    logger.info("[FSIDMMA-1 workaround fix] Not cancelling trx with trxNo:"
                            + ((Transaction) object).getTrxNo() + ", avmTrxId: " + avmData.getAvmTrxId());
                    // The unhold is requested only for CREATE_SUBSCRIBE_UT_SETTLEMENT items that
                    // have a stored hold reference; passing null makes submitHoldUnholdFund fetch
                    // its own ReferenceLookupEngine.
                    if (TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.equals(TransactionType.fromInt(avmData.getTrxType()))) {
                        Transaction canceledSubs = (Transaction) object;
                        String holdReff = getHoldReference(canceledSubs.getTrxId());
                        if (holdReff != null) {
                            submitHoldUnholdFund(ApiType.UNHOLD, canceledSubs, null);
                        }
                    }
                } else if (object instanceof Switching) {
                    Transaction swiOutObj = ((Switching) object).getSwitchingOut();
                    Transaction swiInObj = ((Switching) object).getSwitchingIn();
                    // The literal text null stands in when a leg is missing, so the log line can
                    // still be built.
                    String swiOutTrxNo = "null";
                    String swiInTrxNo = "null";
                    if (swiOutObj != null) {
                        swiOutTrxNo = swiOutObj.getTrxNo();
                    }
                    if (swiInObj != null) {
                        swiInTrxNo = swiInObj.getTrxNo();
                    }
                    logger.info("skip: updateCancelledTransactionSwitchingResubmit((Switching)object);");
                    logger.info("[FSIDMMA-1 workaround fix] Not cancelling switching with trxNo" + swiOutTrxNo
                            + ", " + swiInTrxNo + ", avmTrxId: " + avmData.getAvmTrxId());
                }
            }
            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Marks a transaction CANCELLED with flow CANCELLED and process END_FLOW, then writes it
     * through updateCancellationTransaction.
     */
    @Override
    public ReturnCode updateTransactionCancel(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("cancel rejected ut transaction subscription : " + transaction);

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
            transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
            transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
            // Any positive row count maps to TRANSACTION_SUCCESSFULLY_CANCELLED. Only Exception is
            // caught below, so a DraritorException here is wrapped again.
            int result = transactionDAO.updateCancellationTransaction(transaction);
            returnCode = (result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED);
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()});
            return returnCode;

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Resubmits switchings after the same seven checks as submitOrderSwitching, using the AVM type
     * stored in avmData; it returns the last switching's AVM reply.
     */
    @Override
    public ReturnCode resubmitOrderSwitching(OrderSwitching order, AVMApplicationData avmData) throws DraritorException {
        ReturnCode returnCode = null;
        ReturnCode minSwiUnit = checkMinimumSwitchingByUnit(order);
        if (!minSwiUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_UNIT_VALID)) {
            return minSwiUnit;
        }
        ReturnCode maxSwiUnit = checkMaximumSwitchingByUnit(order);
        if (!maxSwiUnit.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_UNIT_VALID)) {
            return maxSwiUnit;
        }
        ReturnCode minSwiAmt = checkMinimumSwitchingByAmount(order);
        if (!minSwiAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_AMOUNT_VALID)) {
            return minSwiAmt;
        }
        ReturnCode maxSwiAmt = checkMaximumSwitchingByAmount(order);
        if (!maxSwiAmt.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_AMOUNT_VALID)) {
            return maxSwiAmt;
        }
        ReturnCode minBalUnit = checkMinBalAfterSwitchingByUnit(order);
        if (!minBalUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_UNIT_VALID)) {
            return minBalUnit;
        }
        ReturnCode minBalAmt = checkMinBalAfterSwitchingByAmount(order);
        if (!minBalAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_AMOUNT_VALID)) {
            return minBalAmt;
        }
        ReturnCode availableUnit = checkAvailableUnit(order);
        if (!availableUnit.equals(ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID)) {
            return availableUnit;
        }

        try {
            AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
            for (Switching switching : order.getSwitchings()) {
                setCreatedBy(switching.getSwitchingOut());
                setCreatedDate(switching.getSwitchingOut());
                setLastApprovedBy(switching.getSwitchingOut());
                setLastApprovedDate(switching.getSwitchingOut());
                setCreatedBy(switching.getSwitchingIn());
                setCreatedDate(switching.getSwitchingIn());
                setLastApprovedBy(switching.getSwitchingIn());
                setLastApprovedDate(switching.getSwitchingIn());
                MessageHeader userHeader = new MessageHeader();
                userHeader.setTrxId(switching.getSwitchingOut().getTrxId());
                userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
                userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
                userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
                userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
                userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
                userHeader.setCurrentObject(switching.getSwitchingOut());
                userHeader.setRemarks(switching.getSwitchingOut().getNote());
                returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
                        AVMActionType.RESUBMIT_TRX, userHeader, switching);
                // updateResubmitTransactionSwitching's own ReturnCode is discarded.
                if (!returnCode.isError()) {
                    updateResubmitTransactionSwitching(switching);
                }
            }

            return returnCode;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Writes resubmitted switching legs through updateResubmitOrderSwitchingPending; the message
     * uses the out leg's type.
     */
    @Override
    public ReturnCode updateResubmitTransactionSwitching(Switching switching) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");

            int result = transactionDAO.updateResubmitOrderSwitchingPending(switching);
            returnCode = (result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT : ReturnCode.TRANSACTION_FAILED_RESUBMIT);
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(switching.getSwitchingOut().
                getTrxType().shortValue()).getDescription()});
            return returnCode;

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Sets no status fields itself; updateCancellationSwitching decides what the cancelled legs
     * are written as.
     */
    @Override
    public ReturnCode updateCancelledTransactionSwitchingResubmit(Switching switching) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            logger.info("update cancel rejected ut transaction subscription : " + switching);

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");


            int result = transactionDAO.updateCancellationSwitching(switching);
            returnCode = (result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED);
            returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
                TrxType.fromInt(switching.getSwitchingOut().
                getTrxType().shortValue()).getDescription()});
            return returnCode;


        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Number of investors in a product, as counted by the DAO.
     */
    @Override
    public long getTotalInvestor(UUID productId) throws DraritorException {
        long result = 0;
        try {

            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.getTotalInvestor(productId);
            return result;

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Treats a positive result of getAccountBalance for the product and customer as having
     * invested before; zero or negative means not.
     */
    @Override
    public boolean hasInvestBefore(UUID productId, UUID customerId) throws DraritorException {
        boolean result = false;
        long count = 0;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            count = transactionDAO.getAccountBalance(productId, customerId);
            result = (count > 0);
            return result;

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Fee structure in effect for the product on priceDate.
     */
    @Override
    public FeeStructure getFeeStructureIdByProduct(UUID productId, Date priceDate) throws DraritorException {
        FeeStructure result = null;

        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.getFeeStructureIdByProduct(productId, priceDate);
            return result;

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

	/**
	 * Scheduled job, for selling-agent installations only, that cancels AVM applications whose
	 * price date has passed, marks the cancelled transactions locally and cancels stale RSP
	 * applications through RSPEngine; it then closes redemptions older than 30 days.
	 */
	@Override
	public void schedulerCancelPendingTransaction() throws DraritorException {
		logger.info("Enters TransactionEngine.schedulerCancelPendingTransaction()");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		// Assigned before the try, so a failed bean lookup here escapes without the ERROR_MANAGER
		// wrapping.
		transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
		long result = 0;
		try {

			Short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			// Any other application type makes the job do nothing.
			if (appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()) {

				List<UUID> listTrxId = new ArrayList<UUID>();

				AVMAdapter avmAdapter = new AVMAdapter();
				List<AVMApplicationData> pendingAVMTransactions = new ArrayList<AVMApplicationData>();
				List<AVMApplicationData> transactionsTobeCancelled = new ArrayList<AVMApplicationData>();
				List<AVMApplicationData> rspTobeCancelled = new ArrayList<AVMApplicationData>();

				// Pending applications come back grouped by type code as String keys, so each
				// lookup converts the enum code with String.valueOf.
				Map<String, List<AVMApplicationData>> map = avmAdapter
						.getAllPendingTransactions(ModuleGroup.UT_TRANSACTION.getCode());

				// Types missing from the map are skipped; six types are gathered into one list.
				if (map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode())) != null) {
					pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode())));
				}

				if (map.get(String.valueOf(TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode())) != null) {
					pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode())));
				}

				if (map.get(String.valueOf(TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode())) != null) {
					pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode())));
				}

				if (map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode())) != null) {
					pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode())));
				}

				if (map.get(String.valueOf(TransactionType.CREATE_RSP.getCode())) != null) {
					pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_RSP.getCode())));
				}

				if (map.get(String.valueOf(TransactionType.UPDATE_RSP.getCode())) != null) {
					pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.UPDATE_RSP.getCode())));
				}
				if (pendingAVMTransactions != null && !pendingAVMTransactions.isEmpty()) {

					for (AVMApplicationData data : pendingAVMTransactions) {
						Object serializedData = Serialization.deserializedObject(data.getSerializedData());
						if (serializedData instanceof Transaction) {
							Transaction transaction = (Transaction) serializedData;
							// Stale means a price date strictly before today (date only). A price
							// date of today, a later one or null keeps the application pending.
							if (transaction.getPriceDate() != null
									&& transaction.getPriceDate().compareTo(DateUtil.getDateOnly(new Date())) < 0) {
								transactionsTobeCancelled.add(data);
								listTrxId.add(transaction.getTrxId());
							}
						} else if (serializedData instanceof Switching) {
							Switching switching = (Switching) serializedData;
							Transaction outTransaction = switching.getSwitchingOut();
							Transaction inTransaction = switching.getSwitchingIn();
							boolean switchingQueued = false;
							// A switching is queued once if either leg is stale, guarded by
							// switchingQueued, but its trx ids join listTrxId only when the in leg
							// is stale.
							if (outTransaction.getPriceDate() != null
									&& outTransaction.getPriceDate().compareTo(DateUtil.getDateOnly(new Date())) < 0) {
								transactionsTobeCancelled.add(data);
								switchingQueued = true;
							}
							if (inTransaction.getPriceDate() != null
									&& inTransaction.getPriceDate().compareTo(DateUtil.getDateOnly(new Date())) < 0) {
								if (!switchingQueued) {
									transactionsTobeCancelled.add(data);
								}
								listTrxId.add(outTransaction.getTrxId());
								listTrxId.add(inTransaction.getTrxId());
							}
						} else if (serializedData instanceof RSP) {
							RSP rsp = (RSP) serializedData;
							// RSP applications age by createdDate, which must be non-null;
							// OrderRSP applications use the AVM submit time instead.
							if (rsp.getCreatedDate().compareTo(DateUtil.getDateOnly(new Date())) < 0) {
								rspTobeCancelled.add(data);
							}
						} else if (serializedData instanceof OrderRSP) {
							if (data.getSubmitTime().compareTo(DateUtil.getDateOnly(new Date())) < 0) {
								rspTobeCancelled.add(data);
							}
						}
					}
				}
				logger.debug("=-=-=-=-=-=-=-= transactions to be cancelled = " + transactionsTobeCancelled.size());
				if (!transactionsTobeCancelled.isEmpty()) {
					for (AVMApplicationData data : transactionsTobeCancelled) {
						// A failure in one cancellation ends the loop; the exception falls to the
						// catch below and the rest stay pending.
						cancelPendingTransaction(data);
					}
					// The local bulk cancel runs only after every AVM cancellation has succeeded,
					// and covers exactly the ids gathered above.
					result = transactionDAO.updateTransactionCancel(listTrxId);
				}

				if (!rspTobeCancelled.isEmpty()) {
					// RSP cancellations are handed to RSPEngine and are not part of listTrxId.
					RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
					for (AVMApplicationData data : rspTobeCancelled) {
						rspEngine.cancelPendingTransaction(data);
					}
				}

				// redemption transactions older than 30 days are marked as finished
				Date date = DateUtil.getDateOnly(new Date());
				// For example, a run on day D passes D minus 30 days, so the DAO receives a
				// date-only cutoff.
				date = DateUtil.getDateMinusDay(date, 30);
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				transactionDAO.setRedemTransactionFinish(date);
			}
		} catch (Exception ex) {
			// Every failure, including a DraritorException from the DAO or the approval calls, is
			// rewrapped as ERROR_MANAGER.
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * True when the DAO finds at least one asset-transfer record for the account and product.
	 */
	@Override
	public boolean isAssetTransfered(UUID invAccountID, UUID productId) throws DraritorException {
		boolean result = false;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			int count = transactionDAO.checkAssetTransfer(invAccountID, productId);
			if (count > 0) {
				result = true;
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Counts transactions of the listed product types that fall on the holiday date.
	 */
	@Override
	public int countTransaction(Date holidayDate, List<ProductType> listProductType) throws DraritorException {
		int result = 0;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.countTransactionsForHoliday(holidayDate, listProductType);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Moves transactions dated on the holiday to the next working day and returns the number
	 * moved; the new date is chosen by the DAO.
	 */
	@Override
	public int moveTransactionToNextWorkingDay(Holiday holiday) throws DraritorException {
		int result = 0;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.moveTransactionToNextWorkingDay(holiday);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * For partial redemptions by unit, subtracts the order units from the available units and
	 * fails if what remains is below the product's minimum balance after redemption.
	 */
	@Override
	public ReturnCode checkMinBalAfterRedemptionByUnit(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_UNIT_VALID;
		try {
			for (Transaction transaction : order.getTransactions()) {
				if (transaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Unit.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(transaction.getProductId());
					BigDecimal availableUnit = getAvailableUnit(transaction.getInvAccountId(), transaction.getProductId(),
							product.getLastPriceDate());
					// For example, 100 available minus 95 ordered leaves 5; with a minimum of 10
					// the check fails and reports the product and 10.
					BigDecimal balanceAfterRed = availableUnit.subtract(transaction.getOrderUnit());
					if (balanceAfterRed.compareTo(product.getMinBalAfterRedemption()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_UNIT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(),
								product.getMinBalAfterRedemption() });
						break;
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * For partial redemptions by amount, converts the amount to units at the bid NAV of the trade
	 * date and tests the units left against the minimum balance.
	 */
	@Override
	public ReturnCode checkMinBalAfterRedemptionByAmount(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_AMOUNT_VALID;
		try {
			for (Transaction transaction : order.getTransactions()) {
				if (transaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Amount.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(transaction.getProductId());
					
					BigDecimal availableUnit = getAvailableUnit(transaction.getInvAccountId(), transaction.getProductId(),
							product.getLastPriceDate());
					// A null or zero NAV makes the division below throw, which surfaces as
					// ERROR_MANAGER.
					BigDecimal nav = transactionDAO.getBidNav(transaction.getProductId(), transaction.getTrxDate());
					// balanceAfterRed holds the redeemed units, not a balance. For example, 1,000
					// at a NAV of 250 with 4 decimals gives 4.0000 units; with 10 units available,
					// 6 remain for the comparison.
					BigDecimal balanceAfterRed = transaction.getTrxAmount().divide(nav, product.getAmountDecimal(),
							Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
					if (availableUnit.subtract(balanceAfterRed).compareTo(product.getMinBalAfterRedemption()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_AMOUNT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(),
								product.getMinBalAfterRedemption() });
						break;
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Switching form of the unit balance check, using the out leg and the product's minimum
	 * balance after switching.
	 */
	@Override
	public ReturnCode checkMinBalAfterSwitchingByUnit(OrderSwitching order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_UNIT_VALID;
		try {
			for (Switching switching : order.getSwitchings()) {
				Transaction outTransaction = switching.getSwitchingOut();
				if (outTransaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Unit.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(outTransaction.getProductId());
					BigDecimal availableUnit = getAvailableUnit(outTransaction.getInvAccountId(),
							outTransaction.getProductId(), product.getLastPriceDate());
					// For example, 50 available minus 20 switched leaves 30, which passes against
					// a minimum of 25.
					BigDecimal balanceAfterSwi = availableUnit.subtract(outTransaction.getOrderUnit());
					if (balanceAfterSwi.compareTo(product.getMinBalAfterSwitching()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_UNIT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(),
								product.getMinBalAfterSwitching() });
						break;
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Switching form of the amount balance check; the out leg's trxAmount is converted at the bid
	 * NAV on its trxDate.
	 */
	@Override
	public ReturnCode checkMinBalAfterSwitchingByAmount(OrderSwitching order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_AMOUNT_VALID;
		try {
			for (Switching switching : order.getSwitchings()) {
				Transaction outTransaction = switching.getSwitchingOut();
				if (outTransaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Amount.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(outTransaction.getProductId());
					BigDecimal availableUnit = getAvailableUnit(outTransaction.getInvAccountId(),
							outTransaction.getProductId(), product.getLastPriceDate());
					BigDecimal nav = transactionDAO.getBidNav(outTransaction.getProductId(), outTransaction.getTrxDate());
					// Division uses the product's amount decimals and rounding mode, so the
					// result, and with it the pass or fail decision, depends on product settings.
					BigDecimal balanceAfterSwi = outTransaction.getTrxAmount().divide(nav, product.getAmountDecimal(),
							Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
					if (availableUnit.subtract(balanceAfterSwi).compareTo(product.getMinBalAfterSwitching()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_AMOUNT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(),
								product.getMinBalAfterSwitching() });
						break;
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Offer NAV of the product on the given date.
	 */
	@Override
	public BigDecimal getOfferNav(UUID productID, Date date) throws DraritorException {
		BigDecimal result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.getOfferNav(productID, date);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Summaries by branch for the AVM entries; relies on transactionDAO having been assigned
	 * earlier.
	 */
	@Override
	@Deprecated
	public List<TransactionSummaryByBranch> listTransactionSummary(List<AVMApplicationData> resultListSubscription)
			throws DraritorException {
		List<TransactionSummaryByBranch> result = null;
		try {
			List<UUID> trxIds = new ArrayList<UUID>();
			for (AVMApplicationData data : resultListSubscription) {
				trxIds.add(data.getAvmTrxId());
			}
			result = transactionDAO.listTransactionSummary(trxIds);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Summaries by branch of transactions that come in to the user for the given type.
	 */
	@Override
	public List<TransactionSummaryByBranch> listTransactionSummaryIncoming(UUID userId, int trxType) throws DraritorException {
		List<TransactionSummaryByBranch> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			// Only Exception is caught here, so a DraritorException from the DAO is rewrapped as
			// ERROR_MANAGER rather than passed through.
			result = transactionDAO.listTransactionSummaryIncoming(userId, trxType);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Outgoing counterpart of listTransactionSummaryIncoming, with the same catch-all.
	 */
	@Override
	public List<TransactionSummaryByBranch> listTransactionSummaryOutgoing(UUID userId, int trxType) throws DraritorException {
		List<TransactionSummaryByBranch> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.listTransactionSummaryOutgoing(userId, trxType);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Summaries by product for a category from AVM entries; needs transactionDAO assigned by an
	 * earlier call.
	 */
	@Override
	@Deprecated
	public List<TransactionSummaryByProduct> listTransactionByAppType(List<AVMApplicationData> resultListSubscription,
			UUID categoryId) throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
		try {
			List<UUID> trxIds = new ArrayList<UUID>();
			for (AVMApplicationData data : resultListSubscription) {
				trxIds.add(data.getAvmTrxId());
			}
			result = transactionDAO.listTransactionByAppType(trxIds, categoryId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Summaries by product of the incoming queue for the user, type and category.
	 */
	@Override
	public List<TransactionSummaryByProduct> listTransactionByAppTypeIncoming(UUID userId, int trxType, UUID categoryId)
			throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			// Only Exception is caught here, so a DraritorException from the DAO is rewrapped as
			// ERROR_MANAGER rather than passed through.
			result = transactionDAO.listTransactionByAppTypeIncoming(userId, trxType, categoryId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Outgoing counterpart. Only Exception is caught, so a DraritorException from the DAO becomes
	 * ERROR_MANAGER.
	 */
	@Override
	public List<TransactionSummaryByProduct> listTransactionByAppTypeOutgoing(UUID userId, int trxType, UUID categoryId)
			throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.listTransactionByAppTypeOutgoing(userId, trxType, categoryId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Transactions of one product at a branch up to dailyCutoff, taken from AVM entries; uses the
	 * transactionDAO left by an earlier call.
	 */
	@Override
	@Deprecated
	public List<Transaction> listTransactionByProduct(List<AVMApplicationData> resultListSubscription, UUID branchId,
			UUID productId, Date dailyCutoff) throws DraritorException {
		List<Transaction> result = null;
		try {
			List<UUID> trxIds = new ArrayList<UUID>();
			for (AVMApplicationData data : resultListSubscription) {
				trxIds.add(data.getAvmTrxId());
			}
			result = transactionDAO.listTransactionByAppTypeAndProduct(trxIds, branchId, productId, dailyCutoff);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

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

	/**
	 * Outgoing queue transactions for a product in a category up to dailyCutOffTime; any exception
	 * becomes ERROR_MANAGER.
	 */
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


	/**
	 * Investment managers available for switching, filtered by the investmentManager1 value.
	 */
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


	/**
	 * Counts redemptions and switchings of the product up to previousWorkingDay. A
	 * DraritorException is wrapped again here, since only Exception is caught.
	 */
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

	/**
	 * Returns a single fee tier for the product, fee type and date, where getFeeRateByProduct
	 * returns a list.
	 */
	@Override
	public FeeTier getDanamonFeeRateByProduct(UUID productId,
			Short feeType, Date transactionDate) throws DraritorException {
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
	
	/**
	 * Remaining subscription quota of one product, as kept by the DAO.
	 */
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
     * Checks that the protected-fund subscriptions of an order, summed per product and converted
     * both ways at the initial NAV, fit the product's remaining amount and unit quota. The first
     * product over either limit gives INSUFFICIENT, with the ordered totals, the remaining quotas
     * and the NAV.
     */
    public ReturnCode checkAvailableProtectedFundQuota(Order order) throws DraritorException {
    	logger.info("checkProtectedFundAvailableQuota: Start checking each transaction for available product quota.");
    	ReturnCode result = ReturnCode.UT_TRANSACTION_AVAILABLE_PROTECTED_FUND_QUOTA_SUFFICIENT;

    	try {
    		transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");    	
    		Date todayDate = DateUtil.getTodayDate();
    		    		
    		Map<UUID, Product> products = new HashMap<UUID, Product>();
    		Map<UUID,ProductRemainingQuota> productRemainingQuotas = new HashMap<UUID,ProductRemainingQuota>();    		
    		// Reads each distinct product and its remaining quota once, keyed by product id, and
    		// fills both maps.
    		loadProductsAndRemainingQuotas(order, products, productRemainingQuotas, transactionDAO);
    		    		    		
    		Map<UUID,List<Transaction>> groupedProtectedFundSubscriptions = new HashMap<UUID,List<Transaction>>();
    		// Keeps only subscriptions to protected-fund products. It throws IllegalStateException
    		// if such a product's issue date is already past.
    		groupProtectedFundSubscriptionsByProductId(order, products, groupedProtectedFundSubscriptions, todayDate);
    		
    		Map<UUID, Map<SubscriptionType, BigDecimal>> subscriptionOrderSummaries = new HashMap<UUID, Map<SubscriptionType, BigDecimal>>();
    		// Adds up amount and unit equivalents per product from the grouped subscriptions.
    		getSummaryOfProtectedFundSubscriptions(
    				groupedProtectedFundSubscriptions, 
    				subscriptionOrderSummaries, 
    				products); 
    		
    		Map<UUID, Map<SubscriptionType, BigDecimal>> groupedProtectedFundProductRemainingQuotas = new HashMap<UUID, Map<SubscriptionType, BigDecimal>>();
    		// Copies each remaining quota into the same amount/unit map shape, so the comparison
    		// below reads both sides alike.
    		groupProtectedFundProductRemainingQuotas(productRemainingQuotas, products, groupedProtectedFundProductRemainingQuotas);  		
    		
    		logger.info("checkProtectedFundAvailableQuota: start compare order amount and unit with remaining quota.");
    		logger.info("product|remainingQuotaAmount|orderedAmount|remainingQuotaUnit|orderedUnit|overQuota");
    		// Iterates every product in the order, including ones used only by redemptions, but
    		// the test below limits the check to products whose offer period flag is Active.
    		for(Product product : products.values()) {
    			BigDecimal subscriptionOrderAmountSummary = new BigDecimal(0);
    			BigDecimal subscriptionOrderUnitSummary = new BigDecimal(0);
    			logger.info("===================== jumlah subs" + groupedProtectedFundSubscriptions.size());
    			if(product.getOfferPeriodFlag() == Status.Active.getCode()){
    				// The size test covers the whole order, not this product; a product without
    				// protected subscriptions has no summary entry, so its totals stay zero and
    				// pass.
    				if ( groupedProtectedFundSubscriptions.size()> 0){
    					if(subscriptionOrderSummaries.get(product.getProductId())!=null){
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
    				// Every product loaded has a remaining-quota entry, so the map lookup is set;
    				// a null quota amount or unit inside it would make the comparison throw.
    				BigDecimal productRemainingAmountQuota = groupedProtectedFundProductRemainingQuotas.get(product.getProductId()).get(SubscriptionType.AMOUNT);
        			BigDecimal productRemainingUnitQuota = groupedProtectedFundProductRemainingQuotas.get(product.getProductId()).get(SubscriptionType.UNIT);
        			// Exceeding either limit fails. For example, orders of 1,000 and 500 against a
        			// remaining amount of 1,200 give 1,500 > 1,200, so the check fails even if the
        			// units fit.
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
    					// Stops at the first product over quota; HashMap order decides which
    					// product is reported when several exceed it.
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
     * Loads each product and its remaining quota once per product id, even when several
     * transactions share a product.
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
    			// The log line reads the quota's fields, so a null quota from the DAO throws here,
    			// and the caller turns that into ERROR_MANAGER.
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
	 * Groups subscription transactions to protected-fund products by product id. Products come
	 * from the map filled by loadProductsAndRemainingQuotas, so that call must run first.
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
    		
    		// One product already past its issue date aborts the whole check with
    		// IllegalStateException, before any quota comparison.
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
	 * Sums, per product, the amount and unit equivalents of its protected subscriptions. Each
	 * total starts at zero and grows one transaction at a time.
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
    			// An amount subscription contributes its net amount and the units CalculationUtil
    			// derives at the initial NAV; a unit subscription contributes its order units and
    			// the derived amount. Any other subscription type adds zero to both.
    			if(Short.valueOf(SubscriptionType.AMOUNT.getCode()).equals(transaction.getSubscriptionType())) {
    				trxAmountEquivalent = transaction.getNetAmount();
    				trxUnitEquivalent = CalculationUtil.calculateUnit(trxAmountEquivalent, initialNav, product);
    			} else if(Short.valueOf(SubscriptionType.UNIT.getCode()).equals(transaction.getSubscriptionType())){
    				trxUnitEquivalent = transaction.getOrderUnit();
    				trxAmountEquivalent = CalculationUtil.calculateAmount(trxUnitEquivalent, initialNav, product);
    			} 			
    			// The running totals are written back into the same per-product map, so the next
    			// transaction builds on them.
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
     * Any trxType other than TrxType.SUBSCRIPTION, null included, counts as not a subscription.
     */
    private static boolean isNotSubscription(Transaction transaction) {
    	return !(Short.valueOf(TrxType.SUBSCRIPTION.getCode()).equals(transaction.getTrxType()));
    }
    
    /**
     * Treats a product whose offer period flag equals BooleanStatus.No as not protected.
     */
    private static boolean isNotProtectedFund(Product product) {
    	return (Short.valueOf(BooleanStatus.No.getCode())==product.getOfferPeriodFlag());
    }
    
    /**
     * Uses Date.after, so a today value equal to the issue date does not count as passed.
     */
    private static boolean productIssueDateHasPassed(Product product, Date todayDate) {
    	return todayDate.after(product.getIssueDate());
    }
    
    /**
     * Formats both dates as yyyy-MM-dd for the message and always throws IllegalStateException.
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
     * Turns each ProductRemainingQuota into a map of AMOUNT and UNIT values under its product id.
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

	/**
	 * The DAO reads holdings from a Transaction, so a bare one carrying only the account and
	 * product ids is built for the lookup.
	 */
	public BigDecimal getCurrentUnit(UUID invAccountId, UUID productId)
			throws DraritorException {
		BigDecimal result = BigDecimal.ZERO;
		
		try {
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
	 * Any failure is logged and swallowed, so the caller gets the initial zero and cannot tell an
	 * error from a real zero.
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
	 * Same swallow-and-return-zero handling for the total redemption amount per product and
	 * branch.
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
	 * Unit counterpart of the redemption amount total, with the same zero on failure.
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
	 * Fee tier matched by holding period instead of amount, for the fee type and trade date.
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

    /**
     * Redemption fee data as a map whose keys are set by the DAO from product, customer, units and
     * trade date.
     */
    @Override
    public Map<String, Object> getRedemptionFeeRate(UUID productId, UUID customerId, BigDecimal trxUnit, Date trxDate)
            throws DraritorException {
        Map<String, Object> redFeeRate = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            redFeeRate = transactionDAO.getRedemptionFeeRate(productId, customerId, trxUnit, trxDate);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
        return redFeeRate;
    }

    /**
     * Cut-off of the given type whose from/to window covers the date.
     */
    @Override
    public CutOff getCutOffFromTo(UUID productId, Short cutOffType, Date date) throws DraritorException {
        CutOff result = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.getCutOffFromTo(productId, cutOffType, date);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
        }
        return result;
    }

    /**
     * Unlike the other lookups, every exception here, including a DraritorException, is wrapped again
     * with the manager error code.
     */
    @Override
    public long countOngoingRedemptionWithinCutOff(UUID productId, Date cutOffDateFrom, Date cutOffDateTo) throws DraritorException {
        // Counts redemptions in progress for the product between the two cut-off bounds.
        long result = 0;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = transactionDAO.countOngoingRedemptionWithinCutOff(productId, cutOffDateFrom, cutOffDateTo);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
        return result;
    }

    /**
     * Builds a DecimalFormat pattern with the given number of fixed decimals. For example, 2 gives
     * #0.00 and null, 0 or a negative value give #0.
     */
    public static String getDecimalFormat(Short decimalNumber) {
        StringBuilder format = new StringBuilder("#0");
        if (decimalNumber != null && decimalNumber > 0) {
            format.append(".");
            for (int i = 0; i < decimalNumber; i++) {
                format.append("0");
            }
        }
        return format.toString();
    }

    /**
     * Asks the core banking API to hold or release funds for each transaction. Each failure is
     * logged and the loop goes on, so one bad transaction does not stop the rest and nothing is
     * reported back.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public void requestHoldUnholdFund(List<Transaction> transactionList, ApiType apiType) {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        for (Transaction trans : transactionList) {
            try {
                submitHoldUnholdFund(apiType, trans, referenceLookupEngine);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Prepares one hold or unhold request from a transaction, fetching any missing lookup engine
     * or account type, and sends it as a first attempt (isRetry false), which leads to an insert
     * into the journal.
     */
    private void submitHoldUnholdFund(ApiType apiType, Transaction trans, ReferenceLookupEngine referenceLookupEngine)
            throws DraritorException {
        if (referenceLookupEngine == null) {
            referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                    .getBean("ReferenceLookupEngine");
        }
        // The settlement account must be found; its account number becomes the request's
        // accountId.
        SettlementAccount Acc = referenceLookupEngine.getSettlementAccountLookupByTrxId(trans.getTrxId());
        // The account type is read from the transaction's settlement when the caller did not
        // supply it, and stored back on the transaction.
        if (trans.getAccType() == null) {
            trans.setAccType(getStlAccType(trans.getTrxId()));
        }
        header = new HashMap<>();

        Product product = getProductById(trans.getProductId());
        SysParam length = referenceLookupEngine.getSysParamById(SysParamId.AMOUNT_DECIMAL_LENGTH);
        // The decimal length comes from the AMOUNT_DECIMAL_LENGTH system parameter; a non-numeric
        // value makes Short.valueOf throw before any request is sent.
        DecimalFormat fm = new DecimalFormat(getDecimalFormat(Short.valueOf(length.getParamValue())));
        // For example, with 2 decimals a settlement amount of 1234.5 becomes 1234.50, and later
        // 123450 once setRequestApi_V2 drops the dot.
        String amount = fm.format(trans.getSettlementAmount());

        // The price date is the base for a hold's expiry; expiryDt and journalId are null, so an
        // unhold takes its expiry from the DAO and a new journal id is generated.
        setRequestApi_V2(trans.getPriceDate(), null, trans.getAccType(), amount, trans.getOrderNo(),
                trans.getCustomerId(), Acc.getStlAccountNo(), product.getProductName(), null, trans.getTrxId(), apiType,
                false);
    }

    /**
     * Resends journal entries that earlier hold or unhold calls did not complete and updates those
     * entries in place. It returns how many resend calls completed before any exception stopped
     * the loop.
     */
    @Override
    public int retryHoldUnholdFund(List<JournalSubs> journalSubs, String traceRef) {
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][BEGIN] TransactionEngine.retryHoldUnholdFund()", traceRef);
            logger.debug("[{}][ARGS] journalSubs: {}", traceRef, journalSubs);
            if (journalSubs != null) {
                logger.debug("[{}][VAR] journalSubs.size(): {}", traceRef, journalSubs.size());
            }
        }

        ApiType apiType;
        CustomerEngine custEngine = (CustomerEngine) ContextHelper.getApplicationContext().getBean("customerEngine");
        int result = 0;
        try {
            // A null list throws inside the try, is logged, and 0 is returned; the null check
            // above only guards the debug log.
            for (JournalSubs subs : journalSubs) {
                if (logger.isDebugEnabled()) {
                    logger.debug("[{}][VAR] retrying hold/unhold journalSubs orderNo: {}",
                            traceRef, subs.getOrderNo());
                }
                header = null;
                header = new HashMap<>();
                // A status of hold, or a transaction status of Unhold, both resend as HOLD;
                // anything else resends as UNHOLD. A null status makes equalsIgnoreCase throw and
                // ends the loop.
                if (subs.getStatus().equalsIgnoreCase("hold")) {
                    apiType = ApiType.HOLD;
                } else if (subs.getTransStatus().equalsIgnoreCase("Unhold")) {
                    apiType = ApiType.HOLD;
                } else {
                    apiType = ApiType.UNHOLD;
                }
                // The journal stores only the CIF, so the customer is looked up to get the id that
                // the journal update needs.
                Customer customer = custEngine.getCustomerByCif(subs.getCif());
                if (logger.isDebugEnabled()) {
                    logger.debug("[{}][VAR] customer: {}", traceRef, customer);
                    logger.debug("[{}][CALL] setRequestApi_V2()", traceRef);
                }
                // Each completed call adds 1. For example, three entries with the second throwing
                // return 1, because the catch sits outside the loop.
                result += setRequestApi_V2(null, subs.getExpiryDate(), subs.getAccType(), subs.getAmount(),
                        subs.getOrderNo(), customer.getCustomerId(), subs.getAccountNumber(), subs.getProductName(),
                        subs.getJournalId(), subs.getTransactionId(), apiType, true, traceRef);
            }
        } catch (Exception e) {
            logger.error("[{}][ERROR] {}", traceRef, e.getMessage(), e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][RETURN] result: {}", traceRef, result);
            logger.debug("[{}][END] TransactionEngine.retryHoldUnholdFund()", traceRef);
        }
        return result;
    }

    /**
     * Gives each first-attempt call its own random trace reference, so all log lines of one
     * request can be matched up.
     */
    private int setRequestApi_V2(Date input, String expiryDt, String accType, String amount, String orderNo,
                                 UUID customerId, String accountNo, String productName, UUID journalId, UUID trxId, ApiType apiType, boolean isRetry)
            throws DataAccessException {
        String traceRef = UUID.randomUUID().toString();
        return setRequestApi_V2(input, expiryDt, accType, amount, orderNo,
                customerId, accountNo, productName, journalId, trxId, apiType, isRetry, traceRef);
    }

    /**
     * Builds the hold or unhold JSON request, sends it, and always tries to journal the outcome in
     * the finally block, even when building or sending failed. It returns 1 whenever it returns
     * normally.
     */
    @SuppressWarnings("unlikely-arg-type")
    private int setRequestApi_V2(Date input, String expiryDt, String accType, String amount, String orderNo,
                                 UUID customerId, String accountNo, String productName, UUID journalId, UUID trxId, ApiType apiType,
                                 boolean isRetry, String traceRef) throws DataAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][BEGIN] TransactionEngine.setRequestApi_V2()", traceRef);
            logger.debug("[{}][ARGS] input: {}", traceRef, input);
            logger.debug("[{}][ARGS] expiryDt: {}", traceRef, expiryDt);
            logger.debug("[{}][ARGS] accType: {}", traceRef, accType);
            logger.debug("[{}][ARGS] amount: {}", traceRef, amount);
            logger.debug("[{}][ARGS] orderNo: {}", traceRef, orderNo);
            logger.debug("[{}][ARGS] customerId: {}", traceRef, customerId);
            logger.debug("[{}][ARGS] productName: {}", traceRef, productName);
            logger.debug("[{}][ARGS] journalId: {}", traceRef, journalId);
            logger.debug("[{}][ARGS] trxId: {}", traceRef, trxId);
            logger.debug("[{}][ARGS] apiType: {}", traceRef, apiType);
            logger.debug("[{}][ARGS] isRetry: {}", traceRef, isRetry);
        }
        String expiryDate = null;
        String expiryDateApi = null;
        String holdReff = null;
        ResponseHoldUnholdV2 response = null;
        try {
            ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                    .getBean("ReferenceLookupEngine");

            DateTimeFormatter formatterApiReq = DateTimeFormatter.ofPattern("dd-MM-yyyy");
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMyyyy");

            long ncbsBusinessDateDiffInDays;

            if (apiType.equals(ApiType.HOLD)) {
                LocalDate currDate;
                if (input != null) {
                    // Dates are taken in the fixed GMT+7 offset, so the expiry does not depend on
                    // the server's zone.
                    currDate = input.toInstant().atZone(ZoneId.of("GMT+7")).toLocalDate();
                } else {
                    Date now = new Date();
                    currDate = now.toInstant().atZone(ZoneId.of("GMT+7")).toLocalDate();
                }

                ncbsBusinessDateDiffInDays = 0L;
                // A missing or non-numeric NCBS_BUSINESS_DATE_DIFF parameter leaves the shift at
                // 0, with a warning instead of a failure.
                try {
                    ncbsBusinessDateDiffInDays = Long.parseLong(
                            referenceLookupEngine.getSysParamById(SysParamId.NCBS_BUSINESS_DATE_DIFF).getParamValue());
                } catch (Exception e) {
                    logger.warn("[{}] Failed to get NCBS Business Date Diff : {}", traceRef,
                            e.getMessage());
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("[{}][VAR] ncbsBusinessDateDiffInDays: {}",
                            traceRef, ncbsBusinessDateDiffInDays);
                }
                // hold expires on the next day, shifted by the core banking business date difference
                LocalDate currDatePlusDiff = currDate.plusDays(1).plusDays(ncbsBusinessDateDiffInDays);
                // For example, day D with a shift of 2 expires on D+3; the API gets dd-MM-yyyy and
                // the journal keeps ddMMyyyy.
                expiryDateApi = formatterApiReq.format(currDatePlusDiff);
                logger.info("[{}][VAR] expiryDateApi: {}", traceRef, expiryDateApi);
                expiryDate = formatter.format(currDatePlusDiff);
                logger.info("[{}][VAR] expiryDate: {}", traceRef, expiryDate);
            } else if (apiType.equals(ApiType.UNHOLD)) {
                expiryDate = expiryDt;
            }
            // The hold description is the order number between fixed prefix and suffix text; a
            // null order number is written as the text null.
            String reason1 = "P2-" + orderNo + "-AVT";
            JSONObject req = new JSONObject();
            req.put("accountId", accountNo);
            // All dots are removed, so the API receives the amount in its smallest unit, which
            // assumes the formatter wrote a dot as the decimal separator.
            String amountWithoutDot = amount.replace(".", "");
            req.put("amount", amountWithoutDot);
            req.put("holdDescription", reason1);

            String targetUrl = null;
            String serviceCode = null;
            BdiServiceType type = null;
            if (apiType.equals(ApiType.HOLD)) {
                targetUrl = referenceLookupEngine.getSysParamById(SysParamId.API_TARGET_HOLD_V2).getParamValue();
                serviceCode = referenceLookupEngine.getSysParamById(SysParamId.BDI_SERVICE_CODE_HOLD_NGI)
                        .getParamValue();
                type = BdiServiceType.HOLD_FUND;
                req.put("flgOps", ApiType.HOLD.getFlag());
                // These two fields are sent only on hold requests, with fixed values.
                String earmarkReason = "6";
                req.put("earmarkReason", earmarkReason);
                String branchCode = "9999";
                req.put("branchCode", branchCode);
            } else if (apiType.equals(ApiType.UNHOLD)) {
                // The expiry passed in as expiryDt is replaced by the one stored for the
                // transaction; it must be ddMMyyyy text, otherwise parsing throws and the request
                // is not sent.
                expiryDate = getUnholdExpiryDate(trxId);
                LocalDate tempExpiryDate = LocalDate.parse(expiryDate, formatter);
                expiryDateApi = formatterApiReq.format(tempExpiryDate);
                targetUrl = referenceLookupEngine.getSysParamById(SysParamId.API_TARGET_UNHOLD_V2).getParamValue();
                serviceCode = referenceLookupEngine.getSysParamById(SysParamId.BDI_SERVICE_CODE_UNHOLD_NGI)
                        .getParamValue();
                type = BdiServiceType.UNHOLD_FUND;
                req.put("flgOps", ApiType.UNHOLD.getFlag());
                // The hold reference is added only when one is stored; it is also kept for the
                // journal entry.
                holdReff = getHoldReference(trxId);
                if (holdReff != null) {
                    req.put("holdReference", holdReff);
                }


            }
            // An apiType other than HOLD or UNHOLD sends a null expiry with no endpoint, which
            // fails at send time and is journalled as unsuccessful.
            req.put("expiryDt", expiryDateApi);
            if (logger.isDebugEnabled()) {
                logger.debug("[{}][VAR] req: {}", traceRef, req);
                logger.debug("[{}][CALL] getApiResponse_V2()", traceRef);
            }
            response = getApiResponse_V2(type, serviceCode, targetUrl, req, traceRef);
            if (logger.isDebugEnabled()) {
                logger.debug("[{}][VAR] response: {}", traceRef, response);
            }
        } catch (Exception e) {
            // Any failure leaves response null, which the journal step records as an unsuccessful
            // attempt.
            logger.error("[{}][ERROR] {}", traceRef, e.getMessage(), e);
        } finally {
            if (logger.isDebugEnabled()) {
                logger.debug("[{}][CALL] setJournalSubs_V2()", traceRef);
            }
            // Runs even after a failure, so every attempt leaves a journal entry unless the
            // journal step itself throws; a throw from here replaces the method's normal return.
            setJournalSubs_V2(response, orderNo, customerId, trxId, accountNo, productName, journalId, accType, amount,
                    expiryDate, apiType, isRetry, holdReff, traceRef);
        }
        int result = 1;
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][RETURN] result: {}", traceRef, result);
            logger.debug("[{}][END] TransactionEngine.setRequestApi_V2()", traceRef);
        }
        return result;
    }

    /**
     * With no customer id, the customer is found through the transaction's customer id; then the
     * transaction must exist, or listTransactionbyId's null result makes this throw.
     */
    private Customer getCustomer(UUID customerId, UUID trxId) throws DataAccessException {
        CustomerDAO customerDAO = (CustomerDAO) ContextHelper.getApplicationContext().getBean("CustomerDAO");
        if (customerId == null) {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            customerId = transactionDAO.listTransactionbyId(trxId).getCustomerId();
        }
        return customerDAO.getCustomer(customerId);
    }

    /**
     * Sends the request as POST through the NCBS request engine and converts the JSON body with
     * Jackson into ResponseHoldUnholdV2; a null response entity makes getBody throw.
     */
    private ResponseHoldUnholdV2 getApiResponse_V2(BdiServiceType type, String serviceCode, String targetUrl,
                                                   JSONObject request, String traceRef) throws DraritorException, IOException {

        NCBSAPIRequestEngine requestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext()
                .getBean("NCBSAPIRequestEngine");
        ResponseEntity<JSONObject> responseEntity = null;
        responseEntity = requestEngine.sendRequest(type, serviceCode, targetUrl, HttpMethod.POST, request,
                traceRef);
        return new ObjectMapper().convertValue(responseEntity.getBody(), ResponseHoldUnholdV2.class);
    }

    /**
     * Builds and saves one journal entry from the API outcome; a retry updates the existing entry
     * and a first attempt inserts a new one.
     */
    private void setJournalSubs_V2(ResponseHoldUnholdV2 response, String orderNo, UUID customerId, UUID trxId,
                                   String accountNo, String productName, UUID journalId, String accType, String amount, String expiryDate,
                                   ApiType apiType, boolean isRetry, String holdReference, String traceRef) throws DataAccessException {
        JournalSubs record = new JournalSubs();

        Customer customer = getCustomer(customerId, trxId);
        if (customer != null) {
            record.setCif(customer.getCif());
            record.setCustomerName(customer.getCustomerName());
        }
        record.setOrderNo(orderNo);
        record.setAccountNumber(accountNo);
        record.setProductName(productName);
        // A first attempt gets a new random journal id; a retry keeps the journal id of the entry
        // it resends.
        if (journalId == null) {
            record.setJournalId(UUID.randomUUID());
        } else {
            record.setJournalId(journalId);
        }
        // Only the first three characters of the response code are compared; a code shorter than
        // three characters makes substring throw.
        String responseCode = response != null && response.getResponseCode() != null ? response.getResponseCode().substring(0, 3) : null;
        // A match with HttpStatus.OK's string form counts as success, with successStatus -1 and a
        // hold or unhold request type.
        if (HttpStatus.OK.toString().equalsIgnoreCase(responseCode)) {
            record.setSuccessStatus(-1);
            if (apiType.equals(ApiType.HOLD)) {
                record.setStatus("Hold");
                record.setTransStatus("Ready For Settlement");
                record.setType(HoldUnholdType.HOLD_REQUEST.getCode());
            } else {
                record.setStatus("Unhold");
                record.setTransStatus("-");
                record.setType(HoldUnholdType.UNHOLD_REQUEST.getCode());
            }
            // A hold reference returned by the API replaces the one passed in, so the journal
            // keeps the latest reference.
            if (response.getData().getEarmarkResponse() != null) {
                holdReference = response.getData().getEarmarkResponse().getHoldReference();
            }
        } else {
            // A failure is stored with successStatus 0, or 1 when the code matches
            // GATEWAY_TIMEOUT, and the transaction status is Submitted for both hold and unhold.
            record.setSuccessStatus(0);
            if (HttpStatus.GATEWAY_TIMEOUT.toString().equalsIgnoreCase(responseCode)) {
                record.setSuccessStatus(1);
            }

            if (apiType.equals(ApiType.HOLD)) {
                record.setStatus("Hold");
                record.setTransStatus("Submitted");
            } else {
                record.setStatus("Unhold");
                record.setTransStatus("Submitted");
            }
        }

        // Works both inside a user request and in scheduler runs, where there is no authenticated
        // principal.
        String userName = retrieveCurrentUsername();

        record.setAccType(accType);
        record.setAmount(amount);
        record.setExpiryDate(expiryDate);
        logger.info("[{}] set created by: {}", traceRef, userName);
        record.setCreatedBy(userName);
        setCreatedDate(record);

        logger.info("[{}] set last updated by: {}", traceRef, userName);
        record.setLastUpdatedBy(userName);
        setLastUpdatedDate(record);

        setLastApprovedDate(record);
        logger.info("[{}] set last approved by: {}", traceRef, userName);
        record.setLastApprovedBy(userName);
        record.setTransactionId(trxId);
        record.setHoldReference(holdReference);
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][VAR] record: {}", traceRef, record);
        }
        // Choosing update or insert depends only on isRetry, not on whether an entry with this
        // journal id already exists.
        if (isRetry) {
            if (logger.isDebugEnabled()) {
                logger.debug("[{}][CALL] updateTransactionJournalSubs()", traceRef);
            }
            updateTransactionJournalSubs(record, traceRef);
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("[{}][CALL] saveTransactionJournalSubs()", traceRef);
            }
            saveTransactionJournalSubs(record, traceRef);
        }
    }

    /**
     * Returns the signed-in username. Without a principal it uses the scheduler user's credential
     * name, or the text nousername when no scheduler user is found; a lookup failure gives null.
     */
    private String retrieveCurrentUsername() {
		String userName = null;

		DraritorCommonUser authenticatedPrincipal = SecurityContextHelper.getAuthenticatedPrincipal();
		if (authenticatedPrincipal != null) {
			userName = authenticatedPrincipal.getUsername();
		} else {
			UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext().getBean("userEngine");
			String schedulerUsername = null;
			try {
				User schedulerUser = userEngine.loadUserScheduler();
				logger.info("schedulerUser: {}", schedulerUser);
				if (schedulerUser != null) {
					schedulerUsername = schedulerUser.getCredentialName();
				} else {
					schedulerUsername = "nousername";
				}
				logger.info("schedulerUsername: {}", schedulerUsername);
			} catch (DraritorException e) {
				logger.error("Error retrieving scheduler username: {}", e.getMessage(), e);
			}
			userName = schedulerUsername;
		}
		return userName;
	}

	/**
	 * Insert failures are only logged, so a lost journal entry does not fail the hold or unhold
	 * call.
	 */
	private void saveTransactionJournalSubs(JournalSubs record, String traceRef) {
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            transactionDAO.insertJournalSubs(record);
        } catch (Exception e) {
            logger.error("[{}][ERROR] {}", traceRef, e.getMessage(), e);
        }
    }

    /**
     * Update failures are logged the same way and never reach the caller.
     */
    private void updateTransactionJournalSubs(JournalSubs record, String traceRef) {
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            transactionDAO.updateJournalSubs(record);
        } catch (Exception e) {
            logger.error("[{}][ERROR] {}", traceRef, e.getMessage(), e);
        }
    }

    /**
     * Journal entries for a CIF, account number and order number; any failure is logged and null
     * returned instead of an exception.
     */
    @Override
    public List<JournalSubs> getHoldUnholdJournal(String customerCif, String accountNumber, String orderNo) {
        List<JournalSubs> record = null;
        try {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            record = transactionDAO.getJournalSubs(customerCif, accountNumber, orderNo);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return record;
    }

    /**
     * Expiry date stored for the transaction's hold, as ddMMyyyy text that setRequestApi_V2
     * parses.
     */
    private String getUnholdExpiryDate(UUID trxId) throws DataAccessException {
        transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
        return transactionDAO.getUnholdExpiryDate(trxId);
    }

    /**
     * Account type of the transaction's settlement account, used when the transaction does not
     * carry one.
     */
    private String getStlAccType(UUID trxId) throws DraritorException {
        transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
        return transactionDAO.getStlAccType(trxId);
    }

    /**
     * Hold reference recorded for the transaction; null means no hold reference has been stored.
     */
    private String getHoldReference(UUID trxId) throws DataAccessException {
        transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
        return transactionDAO.getHoldReference(trxId);
    }

    /**
     * Number of days the customer has held the product up to navDate. A DataAccessException
     * propagates as is, without the ERROR_MANAGER wrapping.
     */
    @Override
    public Integer getHoldingDays(UUID customerId, UUID productId, Date navDate) throws DataAccessException {
        transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
        return transactionDAO.getHoldingDays(customerId,productId, navDate);
    }

}
