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

/**
 * Service over the UT transaction DAO. Every method fetches the "UTTransactionDAO" bean from the
 * application context at call time and stores it in transactionDAO before use, so the field holds
 * whatever the latest call fetched. One error rule applies throughout: a DraritorException passes
 * through unchanged, and any other exception is logged and wrapped with the ERROR_MANAGER code.
 */
public class TransactionEngine extends IHolidayHandler implements ITransactionEngine {
    private static final Logger logger = LogManager.getLogger(TransactionEngine.class);
    private TransactionDAO transactionDAO;
    private UTReferenceLookupDAO utReferenceLookupDAO;
    private Map<String, Object> header = null;
    
    @Override
    public List<Transaction> listTransaction () throws DraritorException {
        List<Transaction> result = null;
        try 
        {
            // The bean is resolved per call rather than once. A missing bean or a bean of another
            // type fails inside the try and is reported as ERROR_MANAGER.
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            result = this.transactionDAO.listTransaction();
            return result;
        } 
        catch (DraritorException  ex)
        {
            // Rethrown as is, so a return code set below this layer reaches the caller instead of
            // being replaced by ERROR_MANAGER.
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

    @Override
    public long countCustomerWithAccNo(Customer customer, String invAccountNo) throws DraritorException {
        long result = 0;
        try
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            // Only the CIF and the first name are taken from the customer, so other Customer
            // fields do not narrow the count. A null customer fails here and is reported as
            // ERROR_MANAGER.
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
        logger.debug("[countCustomerWithAccNo UT] return count customer: " + result);
        return result;
    }

    @Override
    public long countCustomerWithAccNo(Customer customer, String invAccountNo, String invAccountNoSA) throws DraritorException {
         long result = 0;
        try
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            // Same lookup as the two-argument overload, with the SA account number passed to the
            // DAO as an extra filter.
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
        // The DAO must return a list, possibly empty, not null. size() is called here outside the
        // try, so nothing thrown on this line gets the ERROR_MANAGER wrapping.
        logger.debug("[searchCustomerWithAccNo UT] return list size: " + result.size());
        return result;
    }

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
        // Same as the other overload: a list is required here, since size() runs outside the try.
        logger.debug("[searchCustomerWithAccNo UT] return list size: " + result.size());
        return result;
    }
  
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
        // A list, possibly empty, is required from the DAO because size() is called outside the
        // try.
        logger.debug("[listInvHolder UT] return list size: " + invHolder.size());
        return invHolder;
    }
 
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

    @Override
    public ReturnCode updateTransactions(Transaction trx) throws DraritorException {
      ReturnCode returnCode = null;
      try 
      {
        transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
        int result = this.transactionDAO.updateTransactions(trx);
        // Zero updated rows maps to DATA_FAILED_UPDATE rather than an exception. Any positive
        // count is treated as success.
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

    @Override
    public ReturnCode insertTransactionApprove(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            int result = 0;
            // Order matters here. The flow status is derived from the process status while it
            // still holds the pending state. It must be computed before setProcessStatus below
            // overwrites that state, or the lookup would run against the new status.
            transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance()
                    .getFlowStatusByPendingState(transaction.getTrxType(), transaction.getProcessStatus()));
            
            // The next process status depends only on the transaction type and the flow status set
            // just above. If it comes back null, the equals call below throws, and that ends up as
            // ERROR_MANAGER.
            String nextProcessStatus = TransactionFlowUtil.getInstance().
                    getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus());
            // Pre-order management is entered only when checkOfferingPeriod reports a count above
            // zero. With a count of zero, that stage is skipped and the status that follows it for
            // this transaction type is used instead.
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
            
            // The outcome depends on the affected row count. Any positive count gives
            // TRANSACTION_SUCCESSFULLY_INSERT, and zero gives TRANSACTION_FAILED_INSERT rather
            // than an exception.
            result = this.transactionDAO.insertTransactionApprove(transaction);
            returnCode = (result>0)?ReturnCode.TRANSACTION_SUCCESSFULLY_INSERT: ReturnCode.TRANSACTION_FAILED_INSERT;
            // The message template is filled with the order number, on success and on failure
            // alike.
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

    @Override
    public ReturnCode insertTransactionApproveRedemption(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try 
        {
            transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
            int result = 0;
            // Same ordering as insertTransactionApprove: mark approved, derive the flow status
            // from the pending process status, then compute the next status before any process
            // status is overwritten.
            transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance()
                    .getFlowStatusByPendingState(transaction.getTrxType(), transaction.getProcessStatus()));
            
            String nextProcessStatus = TransactionFlowUtil.getInstance().
                    getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus());
            
            // The redemption cut-off is looked up for the current clock time from new Date(), not
            // for any date carried on the transaction.
            CutOff cutOff = transactionDAO.getCutOff(transaction.getProductId(), 
                    CutOffType.CutOffRedemption.getCode(), new Date());
            
            // With a redemption cut-off found, the computed next status is kept. With none, the
            // transaction is moved one step further via getNextProcessStatusByInputState.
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
            // The message parameter is the transaction type's description rather than the order
            // number. TrxType.fromInt is given the short value of trxType, so trxType must be set.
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

}
