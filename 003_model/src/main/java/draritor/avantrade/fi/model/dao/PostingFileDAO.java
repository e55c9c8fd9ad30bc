/*
 * Reads and writes the settlement posting-file records of the fixed-income module. Query methods
 * select the transactions, currencies, settlements and settlement processes ready for each stage.
 * Write methods record a settlement process batch, link its settlements, and move transactions,
 * IPO orders and settlements to their next statuses. Transaction status moves go through
 * TransactionFlowUtil in two steps: first a flow status from the current process status, then the
 * next process status from that flow status, with a second pass in the transaction's own flow when
 * the first returns END_FLOW. Every public method gets mappers from getSession, calls closeSession
 * in finally, and rethrows any exception as a logged DataAccessException carrying
 * ERROR_DATABASE_ACCESS.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.SettlementType;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.util.TransactionFlowUtil;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.dao.SettlementIntegrationMapper;
import draritor.avantrade.foundation.model.dao.SettlementMapper;
import draritor.avantrade.foundation.model.dao.SettlementProcessMapper;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SettlementIntegration;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Session handling comes from DAOHelper: each method gets its mappers from getSession() and
 * releases the session with closeSession() in its finally block, and mappers are held only in
 * local variables, never between calls.
 */
public class PostingFileDAO extends DAOHelper{
    /**
     * Every catch block in this class logs the exception message and stack trace here before
     * wrapping the exception.
     */
    private static final Logger log = LogManager.getLogger(PostingFileDAO.class);
    
    /**
     * Assigned from the application context bean named FIReferenceLookupDAO at the start of
     * updateTrxPostingFileUpdate and updateTrxPostingFileAutomaticUpdate; it stays null until one
     * of those runs, and each of their calls assigns it again.
     */
    FIReferenceLookupDAO fiReferenceLookupDao;
    /**
     * Assigned only in updateTrxPostingFileUpdate, from the bean named ReferenceLookupDAO, and
     * used there to find a settlement account when an integration record arrives without an
     * account number.
     */
    ReferenceLookupDAO referenceLookupDao;
    
    /**
     * Formats a date as eight digits, four for the year and then two each for month and day; the
     * result becomes the systemDate of integration records whose account number had to be filled
     * in.
     */
    private SimpleDateFormat sdfCtoUserReference = new SimpleDateFormat("yyyyMMdd");
    
    /**
     * Returns the transactions whose type is in trxTypes, matched against processStatus and today
     * by the mapper statement; the mapper's list is returned as is, with no empty list put in its
     * place.
     */
    public List<Transaction> listTransactionPreBlockingGen(List<Short> trxTypes, String processStatus, 
            Date today) throws DataAccessException {
        List<Transaction> list = null;
        
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            
            // The type list goes inside a map under the key trxTypes, while status and date stay
            // plain elements; the mapper receives all three as one Object array in this order.
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("trxTypes", trxTypes);
            
           list = mapper.listTransactionPreBlockingGen(new Object[] {paramMap, processStatus, today});
        
        } catch (Exception ex) {
            // Any failure, including a runtime exception from the mapper, is logged and wrapped,
            // so callers only ever see DataAccessException with the database-access return code.
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            // Runs on both success and failure, so the session is closed before the list is
            // returned or the exception propagates.
            closeSession();
        }
        return list;
    }
    
    /**
     * Same selection as listTransactionPreBlockingGen, with a currency added as a fourth
     * positional parameter; listCurrencyTransactionPreFileGen takes the same first three
     * arguments, so a caller can fetch its list of strings first and then the transactions for
     * each one.
     */
    public List<Transaction> listTransactionPreFileGen(List<Short> trxTypes, String processStatus, 
            Date today,String currency) throws DataAccessException {
        List<Transaction> list = null;
        
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("trxTypes", trxTypes);
            
           list = mapper.listTransactionPreFileGen(new Object[] {paramMap, processStatus, today,currency});
        
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return list;
    }
    
    /**
     * Looks up one integration record by transaction number and the second argument, which is
     * handed to the mapper statement named for settlement type.
     */
    public SettlementIntegration getSettlementIntegration(String trxNo, String status) throws DataAccessException {
        SettlementIntegration settlementIntegration = new SettlementIntegration();
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            // The empty SettlementIntegration built above is always replaced here, because a
            // failing call throws instead of returning.
            settlementIntegration = mapper.getSettlementIntegrationByTrxNoAndSettlementType(new Object[]{trxNo, status});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return settlementIntegration;
    }
    
    
    /**
     * Records a newly generated posting file: it inserts the settlement process, links each of its
     * settlements and marks them Generated, then advances each given transaction one step. Only
     * the row count from inserting the process is returned; the link, settlement and transaction
     * counts are summed locally but do not change the return value.
     */
    public long insertFISettlementPostingFile(SettlementProcess settlementProcess, 
            List<Transaction> transactions) throws DataAccessException {
        long result = 0;
        long result2 = 0;
        long result3 = 0;
        long result4 = 0;
        
        try {
            SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
            TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
            SettlementMapper settlementMapper = getSession().getMapper(SettlementMapper.class);
            
            // The process row is written first; each link written next carries the process's
            // settlementId together with one settlement's trxSettlementId.
            result = settlementProcessMapper.insertSettlementProcess(settlementProcess);
            // getSettlements() is read without a null check, so a process with no settlement list
            // ends in a NullPointerException that surfaces as DataAccessException.
            for(Settlement settlement : settlementProcess.getSettlements()){
                
                result2 += settlementProcessMapper.insertBatchSettlement(
                        new Object[] {settlementProcess.getSettlementId(), settlement.getTrxSettlementId()});
                
                // The status is set on the in-memory settlement before updateSettlement, so the
                // caller's settlement objects also show Generated after the call.
                settlement.setSettlementStatus(SettlementStatus.Generated.getCode());
                
                result4 += settlementMapper.updateSettlement(settlement);
                
            }
            for(Transaction transaction : transactions) {
                // Transactions at PRE_FILE_GENERATION follow the SETTLEMENT flow: the current
                // process status selects a flow status, and that flow status selects the next
                // process status. If the SETTLEMENT flow returns END_FLOW, the transaction
                // re-enters its own type's flow as if it stood at PRE_SETTLEMENT, and that flow's
                // next status replaces END_FLOW.
                if(transaction.getProcessStatus().equals(ProcessStatus.PRE_FILE_GENERATION.getCode())) {
                    transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                        getFlowStatusByInputState(
                            TrxType.SETTLEMENT.getCode(), transaction.getProcessStatus()));
                    
                    transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                        getNextProcessStatus(
                            TrxType.SETTLEMENT.getCode(), transaction.getTrxFlowStatus()));
                    
                    if(transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode())){
                        
                    transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                        getFlowStatusByInputState(
                            transaction.getTrxType(), ProcessStatus.PRE_SETTLEMENT.getCode()));
                    
                    transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                        getNextProcessStatus(
                            transaction.getTrxType(), transaction.getTrxFlowStatus()));
                    
                    
                    }
                }else if(transaction.getProcessStatus().equals(ProcessStatus.PRE_BLOCKING_GENERATION.getCode())){
                    // Transactions at PRE_BLOCKING_GENERATION follow the BLOCKING_AMOUNT flow
                    // instead; when that flow ends, the process status is set straight to
                    // PRE_SETTLEMENT, and the flow status keeps the value chosen for blocking.
                    transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                            getFlowStatusByInputState(
                                TrxType.BLOCKING_AMOUNT.getCode(), transaction.getProcessStatus()));
                        
                    transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                            getNextProcessStatus(
                                TrxType.BLOCKING_AMOUNT.getCode(), transaction.getTrxFlowStatus()));
                    
                    if(transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode())){
                        transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
                    }
                }
                // Every transaction is written back, including one whose status matched neither
                // case and was left as it came; a null process status throws at the first equals
                // and ends the call with DataAccessException.
                result3 += transactionMapper.updateTransaction(transaction);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        
        return result;
    }
    
    /**
     * Returns the settlements of one settlement process filtered by transaction number; the number
     * goes through StringUtil.wrappedByWildCard before reaching the mapper, while the settlementId
     * is passed as given.
     */
    public List<Settlement> listSettlementBySettlementId(UUID settlementId, String transactionNo) throws DataAccessException {
        List<Settlement> list = null;
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            list = mapper.listSettlementBySettlementIdandTrxNo(
                    new Object[] {settlementId, StringUtil.wrappedByWildCard(transactionNo)});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally {
            closeSession();
        }
        return list;
    }
    
    /**
     * Same parameters and handling as listSettlementBySettlementId(UUID, String), but it queries
     * the IPO statement of the mapper.
     */
    public List<Settlement> listIPOSettlementBySettlementId(UUID settlementId, String transactionNo) throws DataAccessException {
        List<Settlement> list = null;
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            list = mapper.listIPOSettlementBySettlementIdandTrxNo(
                    new Object[] {settlementId, StringUtil.wrappedByWildCard(transactionNo)});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally {
            closeSession();
        }
        return list;
    }
    
    /**
     * Marks a generated posting file as posted. The batch file name and the settlement type choose
     * one of three paths: a name containing WMS2 only updates settlements and the process, a
     * non-blocking settlement type walks each transaction through the SETTLEMENT flow, and a
     * blocking type walks it through the BLOCKING_AMOUNT flow. The result is the transaction
     * update count, or 1 on the WMS2 path, but only when the process update also changed rows;
     * otherwise it is 0.
     */
    public long updateTrxPostingFilePost(List<Transaction> transactions, SettlementProcess settlementProcess) 
            throws DataAccessException {
        long result = 0;
        long result2= 0;
        long result3= 0;
        
        try {
            TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
            SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
            SettlementMapper settlementMapper = getSession().getMapper(SettlementMapper.class);
            
            // indexOf returns -1 when WMS2 is absent; a null batch file name throws here before
            // any path runs.
            if(settlementProcess.getBatchFileName().indexOf("WMS2") != -1) {
                // This path writes no transaction rows, so the count is fixed at 1 and the outcome
                // depends on the process update alone. Example: a null transaction list leaves
                // result2 at 0, so the method returns 0.
                result = 1;
                if(transactions != null) {
                    // Settlements and the process are touched only when a transaction list was
                    // passed, even an empty one; the process becomes POSTED and each settlement
                    // StlPh2Pos.
                    settlementProcess.setStatus(TransactionFlowStatus.POSTED.getCode());
                    if(settlementProcess.getSettlements() != null) {
                        for(Settlement settlement : settlementProcess.getSettlements()){
                            
                            settlement.setSettlementStatus(SettlementStatus.StlPh2Pos.getCode());
                            
                            result3 += settlementMapper.updateSettlement(settlement);
                            
                        }
                    }
                    
                    result2 = settlementProcessMapper.updateSettlementProcess(settlementProcess);
                }
            } else if (settlementProcess.getSettlementType().shortValue() != SettlementType.BLOCKING_AMOUNT.getCode()){
                
                // Taken for any settlement type other than BLOCKING_AMOUNT; the type is unboxed
                // with shortValue in the test above, so a null type throws.
                if(transactions != null) {
                    for(Transaction transaction : transactions) {
                        // Each transaction takes one SETTLEMENT flow step from its current process
                        // status, whatever that is; unlike insertFISettlementPostingFile, no
                        // particular starting status is checked.
                        transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                            getFlowStatusByInputState(
                                TrxType.SETTLEMENT.getCode(), transaction.getProcessStatus()));
                    
                        transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                            getNextProcessStatus(
                                TrxType.SETTLEMENT.getCode(), transaction.getTrxFlowStatus()));
                        // The process status is copied from the first transaction in the list,
                        // before its flow status can be rewritten below.
                        if(transaction == transactions.get(0)) {
                            settlementProcess.setStatus(transaction.getTrxFlowStatus());
                        }
                        
                        // When the SETTLEMENT flow ends, the transaction continues in its own
                        // type's flow, entered at PRE_SETTLEMENT, and is marked APPROVED; the
                        // process already took its status before this rewrite, so it keeps the
                        // settlement flow's value.
                        if(transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode())){
                        transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                            getFlowStatusByInputState(
                                transaction.getTrxType(), ProcessStatus.PRE_SETTLEMENT.getCode()));
                    
                        transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                            getNextProcessStatus(
                                transaction.getTrxType(), transaction.getTrxFlowStatus()));
                    
                        transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
                        }
                        
                        // result is the sum of transaction updates, so an empty or null list
                        // leaves it at 0 and the method returns 0 even though the settlements and
                        // the process below are still updated.
                        result += transactionMapper.updateTransaction(transaction);
                        
                    }
                }
                
                // Every settlement becomes Posted, whatever step each transaction took.
                if(settlementProcess.getSettlements() != null) {
                    for(Settlement settlement : settlementProcess.getSettlements()){
                        
                        settlement.setSettlementStatus(SettlementStatus.Posted.getCode());
                        
                        result3 += settlementMapper.updateSettlement(settlement);
                        
                    }
                }
                // Written once after all transactions, so the process row receives the status
                // copied from the first transaction; with no transactions the process keeps the
                // status it came in with.
                result2 = settlementProcessMapper.updateSettlementProcess(settlementProcess);
           
        } else {
            // BLOCKING_AMOUNT settlement type: the same two-step move per transaction, but through
            // the BLOCKING_AMOUNT flow.
            if(transactions != null) {
                for(Transaction transaction : transactions) {
                    
                    transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                        getFlowStatusByInputState(
                            TrxType.BLOCKING_AMOUNT.getCode(), transaction.getProcessStatus()));
                
                    transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                        getNextProcessStatus(
                            TrxType.BLOCKING_AMOUNT.getCode(), transaction.getTrxFlowStatus()));
                    
                    // As on the non-blocking path, the first list element decides the process
                    // status.
                    if(transaction == transactions.get(0)) {
                        settlementProcess.setStatus(transaction.getTrxFlowStatus());
                    }
                    // Once blocking ends, the transaction's own flow is entered at
                    // PRE_SUBSCRIPTION rather than PRE_SETTLEMENT, and the transaction is marked
                    // APPROVED.
                    if(transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode())){
                        transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                                getFlowStatusByInputState(
                                    transaction.getTrxType(), ProcessStatus.PRE_SUBSCRIPTION.getCode()));
                        
                        transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                                getNextProcessStatus(
                                    transaction.getTrxType(), transaction.getTrxFlowStatus()));
                        transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());    
                    }
                    
                    result += transactionMapper.updateTransaction(transaction);
                    
                }
            }
            
            if(settlementProcess.getSettlements() != null) {
                for(Settlement settlement : settlementProcess.getSettlements()){
                    
                    // Blocking settlements are also set to Posted; only the WMS2 path uses a
                    // different settlement status.
                    settlement.setSettlementStatus(SettlementStatus.Posted.getCode());
                    
                    result3 += settlementMapper.updateSettlement(settlement);
                    
                }
            }
            result2 = settlementProcessMapper.updateSettlementProcess(settlementProcess);
       
        
        }
        } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
        closeSession();
    }
        // Both the transaction count and the process update count must be positive. Example: three
        // transactions updated (result 3) and one process row (result2 1) return 3; three
        // transactions with result2 0 return 0. The settlement count in result3 takes no part in
        // the test.
        return result > 0 && result2 > 0 ? result : 0;
    }
    
    /**
     * Unfiltered variant: all settlements linked to the given settlement process, with no
     * transaction-number parameter.
     */
    public List<Settlement> listSettlementBySettlementId(UUID settlementId) throws DataAccessException {
        List<Settlement> list = null;
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            list = mapper.listSettlementBySettlementId(new Object[] {settlementId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally {
            closeSession();
        }
        return list;
    }
    
    /**
     * Passes only the settlement process id to the mapper and returns its list of transactions
     * unchanged.
     */
    public List<Transaction> listTransactionFromSettlementId(UUID settlementId) throws DataAccessException {
        List<Transaction> list = null;
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            list = mapper.listTransactionFromSettlementId(new Object[] {settlementId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }finally {
            closeSession();
        }
        return list;
    }
    
    /**
     * Applies the returned integration records of a settlement process. For each record it finds
     * the settlement by transaction number. Then the record's error code, the transaction's
     * process status and the batch file name decide whether it advances or resets the transaction,
     * stores the integration record and sets a new settlement status. The process is marked
     * UPDATED and written once per record. The last transaction count is returned only when the
     * transaction, process, integration and settlement counts are all positive; otherwise 0.
     */
    public long updateTrxPostingFileUpdate(SettlementProcess settlementProcess) 
            throws DataAccessException {
        long result = 0;
        long result2= 0;
        long result3= 0;
        long result4= 0;
        
        try {
            // Both lookup DAOs are fetched from the application context on each call and stored in
            // the fields, so beans under these names must exist before this runs.
            fiReferenceLookupDao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
            referenceLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
            TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
            SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
            SettlementIntegrationMapper stlIntegrationMapper = getSession().getMapper(SettlementIntegrationMapper.class);
            SettlementMapper settlementMapper = getSession().getMapper(SettlementMapper.class);
            
            // Shared across loop iterations; each record that finds a settlement replaces it with
            // the transaction loaded for that settlement.
            Transaction transaction =new Transaction() ;
            
            
            // getSettlementIntegrations() is iterated without a null check; an empty list skips
            // the loop and leaves result2 at 0, so the method returns 0 without writing anything.
            for(SettlementIntegration settlementIntegration : settlementProcess.getSettlementIntegrations()) {
                // Records with error code 0000 take this branch and lead to Settled, Blocked,
                // StlPh2Stl or Released settlements; any other code takes the else branch and
                // leads to Failed, StlPh2Fail or ReleaseFailed. A null error code throws.
                if(settlementIntegration.getErrorCode().equals("0000")){
                    
                    Settlement settlement = new Settlement();
                    // The transaction number decides the lookup. If it contains the IPO type code
                    // followed by a hyphen, the IPO settlement is fetched; otherwise, if it
                    // contains the BUY code and a hyphen, the ordinary settlement is fetched. The
                    // IPO test runs first, so a number matching both is treated as IPO. A number
                    // matching neither keeps the empty Settlement built above, which is not null
                    // and so goes on to the transaction lookup.
                    if(settlementIntegration.getTrxNo().contains(String.valueOf(TrxType.IPO.getCode()) + "-")){
                         settlement = fiReferenceLookupDao.getIPOSettlementByFITrxNo(settlementIntegration.getTrxNo());
                    } else if(settlementIntegration.getTrxNo().contains(String.valueOf(TrxType.BUY.getCode()) + "-")){
                        settlement = fiReferenceLookupDao.getSettlementByFITrxNo(settlementIntegration.getTrxNo());
                    }
                    // Only a lookup that returns null skips the record's writes; the process
                    // status is still set and written below for that record.
                    if(settlement != null){
                        // The transaction is loaded by the settlement's trxId, and its process
                        // status then picks the branch; a null transaction or status throws and
                        // ends the call with DataAccessException.
                        transaction = fiReferenceLookupDao.getTransactionAndIPOByTrxId(settlement.getTrxId());
                        // PRE_UPDATE_STATUS: one step in the SETTLEMENT flow, using the same
                        // two-step lookup as elsewhere in this class.
                        if(transaction.getProcessStatus().equals(ProcessStatus.PRE_UPDATE_STATUS.getCode())){
                    transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                            getFlowStatusByInputState(
                                TrxType.SETTLEMENT.getCode(), transaction.getProcessStatus()));
                        
                    transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                            getNextProcessStatus(
                                TrxType.SETTLEMENT.getCode(), transaction.getTrxFlowStatus()));
                    
                    if(transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode())){
                       // After the settlement flow ends, an IPO transaction continues in the BUY
                       // flow entered at PRE_SETTLEMENT, while other types continue in their own
                       // flow; both are marked APPROVED.
                       if(transaction.getTrxType().shortValue() == TrxType.IPO.getCode()){
                        
                        transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                                getFlowStatusByInputState(
                                    TrxType.BUY.getCode(), ProcessStatus.PRE_SETTLEMENT.getCode()));
                        
                        transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                                getNextProcessStatus(
                                    TrxType.BUY.getCode(), transaction.getTrxFlowStatus()));
                        transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
                        
                       } else {
                           transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                                   getFlowStatusByInputState(
                                       transaction.getTrxType(), ProcessStatus.PRE_SETTLEMENT.getCode()));
                           
                           transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                                   getNextProcessStatus(
                                       transaction.getTrxType(), transaction.getTrxFlowStatus()));
                           transaction.setTrxStatus(TransactionStatus.APPROVED.getCode()); 
                       }
                        
                    }
                    // The integration record is tied to the settlement before it is inserted
                    // below.
                    settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());
                    
                    try{
                        // An account number already on the record is kept, and its system date is
                        // left alone; a missing one is filled from the settlement's settlement
                        // account, and the current date is stamped in yyyyMMdd form.
                        if(settlementIntegration.getAccountNo()==null){
                                
                                SettlementAccount settlementAccount = referenceLookupDao.getSettlementAccountById(settlement.getStlAccountId());
                                settlementIntegration.setAccountNo(settlementAccount.getStlAccountNo());
                                settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
                            }
                    }catch(Exception ex){
                        // Any failure of the account lookup, including a null account, stores
                        // account number 0 instead of ending the call, so the record is still
                        // inserted.
                        settlementIntegration.setAccountNo("0");
                        settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
                    }
                    
                    
                    // On this path the counts are summed across records; the blocking path and the
                    // failure branch below assign result instead.
                    result += transactionMapper.updateTransaction(transaction);
                    result3 += stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
                    
                    // Settled is set whether or not the settlement flow reached END_FLOW for this
                    // transaction.
                    settlement.setSettlementStatus(SettlementStatus.Settled.getCode());
                    result4 += settlementMapper.updateSettlement(settlement);
                        } else if(transaction.getProcessStatus().equals(ProcessStatus.PRE_UPDATE_BLOCKING.getCode())){
                            
                            // PRE_UPDATE_BLOCKING: one step in the BLOCKING_AMOUNT flow; no
                            // account number is filled in on this path.
                            transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                                    getFlowStatusByInputState(
                                        TrxType.BLOCKING_AMOUNT.getCode(), transaction.getProcessStatus()));
                            
                            transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                                    getNextProcessStatus(
                                        TrxType.BLOCKING_AMOUNT.getCode(), transaction.getTrxFlowStatus()));
                        // When blocking ends, the next flow status comes from
                        // getFlowStatusByPendingState at PENDING_BUY: in the BUY flow for IPO
                        // transactions and in the transaction's own flow for others. The
                        // transaction is then marked APPROVED.
                        if(transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode())){
                                   if(transaction.getTrxType().shortValue() == TrxType.IPO.getCode()){
                                    transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                                            getFlowStatusByPendingState(
                                                TrxType.BUY.getCode(), ProcessStatus.PENDING_BUY.getCode()));
                                                                 
                                    transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                                            getNextProcessStatus(
                                                TrxType.BUY.getCode(), transaction.getTrxFlowStatus()));
                                } else {
                            
                                transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                                        getFlowStatusByPendingState(
                                            transaction.getTrxType(), ProcessStatus.PENDING_BUY.getCode()));
                                
                                transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                                        getNextProcessStatus(
                                            transaction.getTrxType(), transaction.getTrxFlowStatus()));
                                }
                                transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
                            
                            
                            }
                            
                            settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());
                            // result and result3 are assigned here rather than added to, so they
                            // replace any total built by earlier records; result4 is still summed.
                            result = transactionMapper.updateTransaction(transaction);
                            result3 = stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
                            
                            // Blocked is set whether or not the blocking flow ended for this
                            // transaction.
                            settlement.setSettlementStatus(SettlementStatus.Blocked.getCode());
                            result4 += settlementMapper.updateSettlement(settlement);
                        }else if(settlementProcess.getBatchFileName().indexOf("WMS2") != -1) {
                            
                            // Transactions in any other state reach the file-name tests; a WMS2
                            // batch file only records the integration and updates the settlement,
                            // and writes no transaction.
                            settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());
                            try{
                            if(settlementIntegration.getAccountNo()==null){
                                SettlementAccount settlementAccount = referenceLookupDao.getSettlementAccountById(settlement.getStlAccountId());
                                settlementIntegration.setAccountNo(settlementAccount.getStlAccountNo());
                                settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
                                
                            }
                            }catch(Exception ex){
                                settlementIntegration.setAccountNo("0");
                                settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
                            }
                            // No transaction row is written on this path, so result is set to 1
                            // and the final check rests on the other counts.
                            result = 1;
                            result3 += stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
                            // A settlement already at StlPh2Fail keeps that status and is not
                            // moved to StlPh2Stl; a null current status throws.
                            if(!settlement.getSettlementStatus() .equals(SettlementStatus.StlPh2Fail.getCode())){
                                settlement.setSettlementStatus(SettlementStatus.StlPh2Stl.getCode());
                            }
                            result4 += settlementMapper.updateSettlement(settlement);
                        }else if(settlementProcess.getBatchFileName().indexOf("WMS." + TransactionFlowStatus.CANCELLED.getCode()) != -1) {
                            
                            // Batch file names containing WMS. followed by the CANCELLED flow
                            // status code release the settlement; a name that also contains WMS2
                            // never reaches here, because that test comes first.
                            settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());
                            try{
                            if(settlementIntegration.getAccountNo()==null){
                                SettlementAccount settlementAccount = referenceLookupDao.getSettlementAccountById(settlement.getStlAccountId());
                                settlementIntegration.setAccountNo(settlementAccount.getStlAccountNo());
                                settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
                            }
                            }catch(Exception ex){
                                settlementIntegration.setAccountNo("0");
                                settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
                            }
                            result = 1;
                            result3 += stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
                            // Released is the outcome on this branch; the failure branch uses
                            // ReleaseFailed for the same kind of file.
                            settlement.setSettlementStatus(SettlementStatus.Released.getCode());
                            result4 += settlementMapper.updateSettlement(settlement);
                        }
                    }
                } else {
                    
                    // Failure branch: the settlement is found by the same transaction-number rule
                    // as above, including the empty Settlement for numbers matching neither
                    // pattern.
                    Settlement settlement = new Settlement();
                    if(settlementIntegration.getTrxNo().contains(String.valueOf(TrxType.IPO.getCode()) + "-")){
                         settlement = fiReferenceLookupDao.getIPOSettlementByFITrxNo(settlementIntegration.getTrxNo());
                    } else if(settlementIntegration.getTrxNo().contains(String.valueOf(TrxType.BUY.getCode()) + "-")){
                        settlement = fiReferenceLookupDao.getSettlementByFITrxNo(settlementIntegration.getTrxNo());
                    }
                    if(settlement != null){
                        transaction = fiReferenceLookupDao.getTransactionAndIPOByTrxId(settlement.getTrxId());
                        // A transaction waiting at PRE_UPDATE_STATUS is sent back to
                        // PRE_SETTLEMENT with its flow status unchanged, and its settlement is
                        // marked Failed. This branch has no PRE_UPDATE_BLOCKING case, so such a
                        // transaction falls through to the file-name tests.
                        if(transaction.getProcessStatus().equals(ProcessStatus.PRE_UPDATE_STATUS.getCode())){
                                 
                        transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
                        settlement.setSettlementStatus(SettlementStatus.Failed.getCode());
                    
                    settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());
                    try{
                        if(settlementIntegration.getAccountNo()==null){
                                
                                SettlementAccount settlementAccount = referenceLookupDao.getSettlementAccountById(settlement.getStlAccountId());
                                settlementIntegration.setAccountNo(settlementAccount.getStlAccountNo());
                                settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
                            }
                    }catch(Exception ex){
                        settlementIntegration.setAccountNo("0");
                        settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
                    }
                    // Assigned, not summed, as on the blocking path of the 0000 branch.
                    result = transactionMapper.updateTransaction(transaction);
                    result3 += stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
                    result4 += settlementMapper.updateSettlement(settlement);
                        } else if(settlementProcess.getBatchFileName().indexOf("WMS2") != -1) {
                            
                            // WMS2 failure: only the integration record and the settlement are
                            // written, and the settlement becomes StlPh2Fail without any check of
                            // its current status.
                            settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());
                            try{
                            if(settlementIntegration.getAccountNo()==null){
                                SettlementAccount settlementAccount = referenceLookupDao.getSettlementAccountById(settlement.getStlAccountId());
                                settlementIntegration.setAccountNo(settlementAccount.getStlAccountNo());
                                settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
                            }
                            }catch(Exception ex){
                                settlementIntegration.setAccountNo("0");
                                settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
                            }
                        result = 1;
                        result3 += stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
                        settlement.setSettlementStatus(SettlementStatus.StlPh2Fail.getCode());
                        result4 += settlementMapper.updateSettlement(settlement);
                        }else if(settlementProcess.getBatchFileName().indexOf("WMS." + TransactionFlowStatus.CANCELLED.getCode()) != -1) {
                            
                            // A cancellation file with a non-0000 code marks the settlement
                            // ReleaseFailed and leaves the transaction unwritten.
                            settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());
                            try{
                            if(settlementIntegration.getAccountNo()==null){
                                SettlementAccount settlementAccount = referenceLookupDao.getSettlementAccountById(settlement.getStlAccountId());
                                settlementIntegration.setAccountNo(settlementAccount.getStlAccountNo());
                                settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
                            }
                            }catch(Exception ex){
                                settlementIntegration.setAccountNo("0");
                                settlementIntegration.setSystemDate(sdfCtoUserReference.format(new Date()));
                            }
                            result = 1;
                            result3 += stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
                            settlement.setSettlementStatus(SettlementStatus.ReleaseFailed.getCode());
                            result4 += settlementMapper.updateSettlement(settlement);
                        }
                    }
                }
                // Runs once per integration record, even one whose settlement lookup returned
                // null, so result2 holds the count of the last process update. Example: with two
                // records, the first writes a transaction (result 1, result3 1, result4 1) and the
                // second matches no branch; the call still returns 1 if the last process update
                // changed a row.
                settlementProcess.setStatus(TransactionFlowStatus.UPDATED.getCode());
                result2 = settlementProcessMapper.updateSettlementProcess(settlementProcess);
            
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        // All four counts must be positive. Example: result 2, result2 1, result3 2 and result4 0
        // give 0, because no settlement update changed a row; the value returned is result itself,
        // not a sum of the counts.
        return result > 0 && result2 > 0 && result3 > 0 && result4 > 0 ? result : 0;
    }
    
    /**
     * Finds a settlement process in status spStatus for the given transaction number, which is
     * passed through StringUtil.wrappedByWildCard; the empty SettlementProcess created first is
     * replaced by the mapper's result before return.
     */
    public SettlementProcess getFIUpdateSettlementProcess(String transactionNo, String spStatus) throws DataAccessException {
        SettlementProcess settlementProcess = new SettlementProcess();
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            settlementProcess = mapper.getFIUpdateSettlementProcess(new Object[]{StringUtil.wrappedByWildCard(transactionNo),spStatus});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return settlementProcess;
    }
    
    /**
     * IPO counterpart of getFIUpdateSettlementProcess, with the same parameter handling.
     */
    public SettlementProcess getIPOFIUpdateSettlementProcess(String transactionNo, String spStatus) throws DataAccessException {
        SettlementProcess settlementProcess = new SettlementProcess();
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            settlementProcess = mapper.getIPOFIUpdateSettlementProcess(new Object[]{StringUtil.wrappedByWildCard(transactionNo),spStatus});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return settlementProcess;
    }
    
    /**
     * Selects by settlement account number, wrapped like the transaction numbers above, together
     * with status, settlement type and module id, passed in that positional order.
     */
    public SettlementProcess getFIUpdateSettlementProcessByStlAccNo(String stlAccNo, String spStatus, short settlementType, String moduleId) 
            throws DataAccessException {
        SettlementProcess settlementProcess = new SettlementProcess();
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            settlementProcess = mapper.getFIUpdateSettlementProcessByStlAccNo(new Object[]{StringUtil.wrappedByWildCard(stlAccNo),spStatus,settlementType, moduleId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return settlementProcess;
    }
    
    /**
     * Returns the settlement processes in the given status and module whose type is in
     * settlementTypes. The type list goes in a map under settlementTypes, and the date argument is
     * today's date from DateUtil.getDateOnly, evaluated at each call.
     */
    public List<SettlementProcess> getFIPostSettlementBatch (String status, String moduleId, List<Short> settlementTypes) throws DataAccessException {
        List<SettlementProcess> listSettlementProcess = new ArrayList<SettlementProcess>();
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("settlementTypes", settlementTypes);
            
            listSettlementProcess = mapper.getFIPostSettlementBatch(
                    new Object[] {status,moduleId, paramMap, DateUtil.getDateOnly(new Date())});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return listSettlementProcess;
    }
    
    /**
     * Takes the same arguments as listTransactionPreFileGen except the currency, and returns a
     * list of strings that a caller can pass one at a time as that method's currency argument.
     */
    public List<String> listCurrencyTransactionPreFileGen(List<Short> trxTypes, String processStatus, 
            Date today) throws DataAccessException {
        List<String> list = null;
        
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("trxTypes", trxTypes);
            
           list = mapper.listCurrencyTransactionPreFileGen(new Object[] {paramMap, processStatus, today});
        
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return list;
    }
    
    /**
     * Records an automatic posting file: it inserts the process, links each settlement to it and
     * marks it Generated, without touching any transaction row. Only the process insert count is
     * returned; link and settlement update counts are not kept.
     */
    public long insertFISettlementAutomaticPostingFile(SettlementProcess settlementProcess, 
            List<Transaction> transactions) throws DataAccessException {
        long result = 0;
                  
        try {
            
            log.debug("start insertFISettlementAutomaticPostingFile");
            SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
            SettlementMapper settlementMapper = getSession().getMapper(SettlementMapper.class);
            
            result = settlementProcessMapper.insertSettlementProcess(settlementProcess);
            for(Settlement settlement : settlementProcess.getSettlements()){
                
                settlementProcessMapper.insertBatchSettlement(
                        new Object[] {settlementProcess.getSettlementId(), settlement.getTrxSettlementId()});
                
                settlement.setSettlementStatus(SettlementStatus.Generated.getCode());
                
                settlementMapper.updateSettlement(settlement);
                
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        // Reached only after a successful run, since a failure rethrows before this line.
        log.debug("end insertFISettlementAutomaticPostingFile");
        return result;
    }
    
    /**
     * Applies integration records from an automatic blocking run. Each record's transaction number
     * selects an IPO order or a BUY transaction, which is advanced on error code 0000 and
     * cancelled otherwise. Then the integration record is inserted, the process is marked UPDATED,
     * and the settlement becomes AutoBlocked or BlockingFailed. The value returned is the row
     * count of the last order or transaction update, with no check of the other writes.
     */
    public long updateTrxPostingFileAutomaticUpdate(SettlementProcess settlementProcess) 
            throws DataAccessException {
        long result = 0;
        
        try {
            // Only the FI lookup DAO is fetched here; referenceLookupDao keeps whatever value it
            // already had.
            fiReferenceLookupDao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
            TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
            SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
            SettlementIntegrationMapper stlIntegrationMapper = getSession().getMapper(SettlementIntegrationMapper.class);
            SettlementMapper settlementMapper = getSession().getMapper(SettlementMapper.class);
            
            IPOOrderMapper ipoMapper = getSession().getMapper(IPOOrderMapper.class);
            
            // Stays null for IPO records; only BUY records load a transaction.
            Transaction transaction=null;
            
            for(SettlementIntegration settlementIntegration : settlementProcess.getSettlementIntegrations()) {
                // A null error code throws; any code other than 0000 goes to the cancellation
                // branch.
                if(settlementIntegration.getErrorCode().equals("0000")){
                    
                    Settlement settlement = new Settlement();
                    if(settlementIntegration.getTrxNo().contains(String.valueOf(TrxType.IPO.getCode()) + "-")){
                         settlement = fiReferenceLookupDao.getIPOSettlementByFITrxNo(settlementIntegration.getTrxNo());
                         // A new IPOOrder carries into updateIpoOrder only the trxId, statuses and
                         // approval fields set here; the stored order is not loaded first.
                         IPOOrder ipoOrder = new IPOOrder();
                         
                         ipoOrder.setTrxId(settlement.getTrxId());
                         
                         // The flow status is fixed at UPDATED rather than derived from a current
                         // process status, and the AUTOMATIC_BLOCKING flow gives the next process
                         // status from it; END_FLOW is replaced with PRE_ORDER_MANAGEMENT.
                         ipoOrder.setTrxFlowStatus(TransactionFlowStatus.UPDATED.getCode());
                         ipoOrder.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(TrxType.AUTOMATIC_BLOCKING.getCode(), ipoOrder.getTrxFlowStatus()));
                         
                         // Approval is recorded as the literal user System with the current time.
                         ipoOrder.setLastApprovedBy("System");
                         ipoOrder.setLastApprovedDate(new Date());
                         
                         if(ipoOrder.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode())){
                                 ipoOrder.setProcessStatus(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode());
                        }
                        
                        // result is assigned per record, so after the loop it is the count from
                        // the last order or transaction update.
                        result = ipoMapper.updateIpoOrder(ipoOrder);
                         
                    } else if(settlementIntegration.getTrxNo().contains(String.valueOf(TrxType.BUY.getCode()) + "-")){
                        settlement = fiReferenceLookupDao.getSettlementByFITrxNo(settlementIntegration.getTrxNo());
                        // BUY records load the transaction by trxId and take one
                        // AUTOMATIC_BLOCKING step from its current process status; END_FLOW
                        // becomes PRE_SETTLEMENT, and the flow status keeps the blocking value.
                        transaction = fiReferenceLookupDao.getTransactionByTrxId(settlement.getTrxId());
                    
                        transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().
                        getFlowStatusByInputState(
                            TrxType.AUTOMATIC_BLOCKING.getCode(), transaction.getProcessStatus()));
                    
                        transaction.setProcessStatus(TransactionFlowUtil.getInstance().
                            getNextProcessStatus(
                                TrxType.AUTOMATIC_BLOCKING.getCode(), transaction.getTrxFlowStatus()));
                    
                    
                        if(transaction.getProcessStatus().equals(ProcessStatus.END_FLOW.getCode())){
                            transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
                        
                    }
                        result = transactionMapper.updateTransaction(transaction);
                    }
                    
                    // A number matching neither pattern keeps the empty Settlement built above and
                    // still reaches these writes.
                    settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());
                    // The process is set to UPDATED and written on each record, not once after the
                    // loop.
                    settlementProcess.setStatus(TransactionFlowStatus.UPDATED.getCode());
                    settlementProcessMapper.updateSettlementProcess(settlementProcess);
                    stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
                    
                    // The settlement becomes AutoBlocked whatever the flow step produced.
                    settlement.setSettlementStatus(SettlementStatus.AutoBlocked.getCode());
                    settlementMapper.updateSettlement(settlement);
                    
                } else {
                    
                    Settlement settlement = new Settlement();
                    if(settlementIntegration.getTrxNo().contains(String.valueOf(TrxType.IPO.getCode()) + "-")){
                         settlement = fiReferenceLookupDao.getIPOSettlementByFITrxNo(settlementIntegration.getTrxNo());
                         IPOOrder ipoOrder = new IPOOrder();
                         
                         ipoOrder.setTrxId(settlement.getTrxId());
                         
                         // A non-0000 code cancels an IPO order outright: flow CANCELLED, process
                         // END_FLOW and trx status CANCELLED, with no flow lookup.
                         ipoOrder.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
                         ipoOrder.setProcessStatus(ProcessStatus.END_FLOW.getCode());
                         
                         ipoOrder.setTrxStatus(TransactionStatus.CANCELLED.getCode());
                         
                         ipoOrder.setLastApprovedBy("System");
                         ipoOrder.setLastApprovedDate(new Date());
                         
                        result = ipoMapper.updateIpoOrder(ipoOrder);
                         
                    } else if(settlementIntegration.getTrxNo().contains(String.valueOf(TrxType.BUY.getCode()) + "-")){
                        settlement = fiReferenceLookupDao.getSettlementByFITrxNo(settlementIntegration.getTrxNo());
                        transaction = fiReferenceLookupDao.getTransactionByTrxId(settlement.getTrxId());
                    
                        // A BUY transaction is cancelled the same way, but it is loaded from the
                        // lookup DAO first, unlike the IPO order.
                        transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode()); 
                        transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
                    
                        transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
                        
                        result = transactionMapper.updateTransaction(transaction);
                    }
                    settlementIntegration.setTrxSettlementId(settlement.getTrxSettlementId());
                    settlementProcess.setStatus(TransactionFlowStatus.UPDATED.getCode());
                    settlementProcessMapper.updateSettlementProcess(settlementProcess);
                    stlIntegrationMapper.insertSettlementIntegration(settlementIntegration);
                    
                    // The settlement is marked BlockingFailed on this branch for both IPO and BUY
                    // records.
                    settlement.setSettlementStatus(SettlementStatus.BlockingFailed.getCode());
                    settlementMapper.updateSettlement(settlement);
                }
            }
            
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        // Zero when no order or transaction update ran, or when the last one changed no row.
        return result ;
    }
    
    /**
     * True when the mapper's count for this trxId is above zero; a count of 0 gives false.
     */
    public boolean isThereBlocking(UUID trxId) throws DataAccessException {
        long result = 0;
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            result = mapper.isThereBlocking(new Object[]{trxId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        
        return result > 0 ? true : false;
    }
    
    /**
     * IPO variant of isThereBlocking, with the same count-to-boolean rule.
     */
    public boolean isThereIPOBlocking(UUID trxId) throws DataAccessException {
        long result = 0;
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            result = mapper.isThereIPOBlocking(new Object[]{trxId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        
        return result > 0 ? true : false;
    }
    
    /**
     * Records a reject posting file with the same insert and link steps as the automatic variant,
     * but each settlement is marked Cancelled. Only the process insert count is returned.
     */
    public long insertFISettlementRejectPostingFile(SettlementProcess settlementProcess, 
            List<Transaction> transactions) throws DataAccessException {
        long result = 0;
                  
        try {
                        
            SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
            SettlementMapper settlementMapper = getSession().getMapper(SettlementMapper.class);
            
            result = settlementProcessMapper.insertSettlementProcess(settlementProcess);
            for(Settlement settlement : settlementProcess.getSettlements()){
                
                settlementProcessMapper.insertBatchSettlement(
                        new Object[] {settlementProcess.getSettlementId(), settlement.getTrxSettlementId()});
                
               settlement.setSettlementStatus(SettlementStatus.Cancelled.getCode());
                
                settlementMapper.updateSettlement(settlement);
                
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        
        return result;
    }
    
    /**
     * Unlike the other list queries, the map itself is the mapper argument, holding trxNos under
     * that key, with no Object array around it.
     */
    public List<String> listSettledCurrency(List<String> trxNos) throws DataAccessException {
        List<String> listCurrency = null;
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("trxNos", trxNos);
            
            listCurrency = mapper.listSettledCurrency(paramMap);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        
        return listCurrency;
    }
    
    /**
     * Here the transaction numbers go as a plain list next to the currency and the fixed
     * PRE_UPDATE_STATUS code, rather than inside a map as in listSettledCurrency.
     */
    public List<Transaction> listSettledTransaction(List<String> trxNos,String cur) throws DataAccessException {
        List<Transaction> listTransaction = null;
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            listTransaction = mapper.listSettledTransaction(
                    new Object[] {trxNos, cur, ProcessStatus.PRE_UPDATE_STATUS.getCode()});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        
        return listTransaction;
    }
    
    /**
     * Records a second-phase posting file: it inserts the process, links each settlement and marks
     * it StlPh2Gen. Across this class, phase-two settlements move from StlPh2Gen here to StlPh2Pos
     * in the WMS2 path of updateTrxPostingFilePost, then to StlPh2Stl or StlPh2Fail in
     * updateTrxPostingFileUpdate. Only the process insert count is returned.
     */
    public long insertFISecondSettlementPostingFile(SettlementProcess settlementProcess) 
            throws DataAccessException {
        long result = 0;
        long result2 = 0;
        long result3 = 0;
        
        try {
            SettlementProcessMapper settlementProcessMapper = getSession().getMapper(SettlementProcessMapper.class);
            
            result = settlementProcessMapper.insertSettlementProcess(settlementProcess);
            
            SettlementMapper settlementMapper = getSession().getMapper(SettlementMapper.class);
            
            for(Settlement settlement : settlementProcess.getSettlements()){
                result2 += settlementProcessMapper.insertBatchSettlement(
                        new Object[] {settlementProcess.getSettlementId(), settlement.getTrxSettlementId()});
                settlement.setSettlementStatus(SettlementStatus.StlPh2Gen.getCode());
                result3 += settlementMapper.updateSettlement(settlement);
            }
            
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Asks the mapper for a count matching the posted file name and the UPDATED flow status code;
     * any positive count gives true.
     */
    public boolean updatedBefore(String postedFileName) throws DataAccessException {
        long result = 0;
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            
           result = mapper.updatedBefore(new Object[] {postedFileName, TransactionFlowStatus.UPDATED.getCode()});
        
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result > 0 ? true : false;
    }
    
    /**
     * Passes only the settlement date; the mapper statement decides which transactions are
     * returned.
     */
    public List<Transaction> listTransactionWillBeReleased(Date settlementdate) throws DataAccessException {
        List<Transaction> listTransactions = null;
        try {
            PostingFileMapper mapper = getSession().getMapper(PostingFileMapper.class);
            
           listTransactions = mapper.listTransactionWillBeReleased(new Object[] {settlementdate});
        
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return listTransactions;
    }
}
