/*
 * Reads and writes RSP records, their attached documents and the pending-work summaries built on
 * them, through a MyBatis RSPMapper taken from the session that CommonDAO provides. Most methods
 * share one shape: get the mapper, sometimes stamp a TransactionStatus code on the RSP passed in,
 * make one or more mapper calls, and call closeSession in a finally block. Several mapper calls
 * inside one method therefore share a session, and every method ends by closing it. Any exception
 * raised inside a try is logged and rethrown as a DataAccessException carrying the database-access
 * return code. processRsp instead runs a stored procedure on the session's raw JDBC connection.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.domain.OrderRSP;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.RSPDocument;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avm.constants.AVMActionType;
import draritor.avm.constants.TransactionStatusType;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RSPDAO extends CommonDAO {
   /**
    * The logger is created with TransactionDAO's class, so entries from this DAO appear under that
    * logger's name, not RSPDAO's.
    */
   private static final Logger logger 					= LogManager.getLogger(TransactionDAO.class);	
   
   /**
    * Stamps every RSP in the order as approved, then inserts it and its documents. The return
    * value sums only the insertRsp counts; document inserts are not counted. Example: two RSPs
    * with three documents between them, each insert affecting one row, return 2. A null RSP list
    * or null document list throws NullPointerException inside the try, so it reaches the caller as
    * a DataAccessException.
    */
   public int insertOrderRSP(OrderRSP order) throws DataAccessException {
      int result = 0;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         for (RSP rsp : order.getRSPs()) {
            // The status is set on the caller's object before the insert, so the caller sees
            // APPROVED even if the insert later fails.
            rsp.setTrxStatus(TransactionStatus.APPROVED.getCode());
            
            result += mapper.insertRsp(rsp);
            
            for (RSPDocument rspDocument : rsp.getRspDocuments()) {
               // Each document row is linked through rsp.getRspId() read after insertRsp, so the
               // RSP object must carry its id by this point.
               mapper.insertRspDocument(new Object[] { rsp.getRspId(), rspDocument });
            }
         }
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }

   /**
    * Single-RSP form of insertOrderRSP with the same approved stamping and document inserts. It
    * returns only the RSP insert count (normally 0 or 1), not the document count.
    */
   public int insertRSP(RSP rsp) throws DataAccessException {
      int result = 0;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         rsp.setTrxStatus(TransactionStatus.APPROVED.getCode());
         result += mapper.insertRsp(rsp);
         
         for (RSPDocument rspDocument : rsp.getRspDocuments()) {
            mapper.insertRspDocument(new Object[] { rsp.getRspId(), rspDocument });
         }
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }

   /**
    * Replaces an edited RSP by adding a new version. First every row sharing the RSP number is
    * passed to updateActiveStatusEditedRSP together with this RSP's id and the BooleanStatus.No
    * code, then this RSP is inserted as approved and its documents inserted under its id. result
    * is overwritten at each step. It returns the last document insert count, or the RSP insert
    * count when there are no documents.
    */
   public int updateOrderRSP(RSP rsp) throws DataAccessException {
      int result = 0;
      RSPMapper mapper = null;

      try {
         mapper = getSession().getMapper(RSPMapper.class);
      
         rsp.setTrxStatus(TransactionStatus.APPROVED.getCode());
         // This runs before the insert so the earlier rows for the same RSP number are updated
         // before the new row exists.
         result = mapper.updateActiveStatusEditedRSP( new Object[] { rsp.getRspNo(), rsp.getRspId(), BooleanStatus.No.getCode() } );
         result = mapper.insertRsp(rsp);
         
         for (RSPDocument rspDocument : rsp.getRspDocuments()) {
            result = mapper.insertRspDocument(new Object[] { rsp.getRspId(), rspDocument });
         }

      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally { 
         closeSession();
      }
      
      return result;
   }

   /**
    * Same as insertRSP except the row is stored as SUBMITTED. result is reassigned on each call,
    * so it holds the last document insert count, or the RSP insert count if the document list is
    * empty.
    */
   public int insertPending(RSP rsp) throws DataAccessException {
   int result = 0;
   
   try {
      RSPMapper mapper = getSession().getMapper(RSPMapper.class);
      
      rsp.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
      result = mapper.insertRsp(rsp);
      
      for (RSPDocument rspDocument : rsp.getRspDocuments()) {
         result = mapper.insertRspDocument(new Object[] { rsp.getRspId(), rspDocument });
      }
   } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
   } finally {
      closeSession();
   }
   
   return result;
}
   
   @Deprecated
   public List<TransactionSummaryByBranch> listTransactionSummary(List<UUID> trxIds) throws DataAccessException {
      List<TransactionSummaryByBranch> result = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         Map<String, Object> paramMap = new HashMap<String, Object>();
         paramMap.put("trxIds", trxIds);
         
         result = mapper.listTransactionSummary(paramMap);
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }
   
   /**
    * Branch-level summary of work waiting for the given user as approver. The map keys approverId,
    * trxType and actionType (the SUBMIT_TRX code) must match the named parameters the mapper query
    * expects.
    */
   public List<TransactionSummaryByBranch> listTransactionSummaryIncoming(UUID userId, int trxType) throws DataAccessException {
      List<TransactionSummaryByBranch> result = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         Map<String, Object> paramMap = new HashMap<String, Object>();
         paramMap.put("approverId", userId);
         paramMap.put("trxType",    trxType);
         paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
         
         result = mapper.listTransactionSummaryIncoming(paramMap);
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }
   
   /**
    * Branch-level summary of the given user's own submissions. The user is bound as submitterId,
    * and the query gets the IN_PROGRESS status plus both the SUBMIT_TRX and RESUBMIT_TRX action
    * codes, so resubmitted items can be matched as well as first submissions.
    */
   public List<TransactionSummaryByBranch> listTransactionSummaryOutgoing(UUID userId, int trxType) throws DataAccessException {
      List<TransactionSummaryByBranch> result = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         Map<String, Object> paramMap = new HashMap<String, Object>();
         paramMap.put("submitterId", userId);
         paramMap.put("trxType", trxType);
         paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
         paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
         paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());
         
         result = mapper.listTransactionSummaryOutgoing(paramMap);
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }

   @Deprecated
   public List<TransactionSummaryByProduct> listTransactionByBranch(List<UUID> trxIds, UUID branchId) throws DataAccessException {
      List<TransactionSummaryByProduct> result = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         Map<String, Object> paramMap = new HashMap<String, Object>();
         paramMap.put("trxIds", trxIds);
         
         result = mapper.listTransactionByBranch(new Object[] { paramMap, branchId });
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }

   /**
    * Drills the incoming summary down to one branch. It builds the same approver map as
    * listTransactionSummaryIncoming and passes it as element 0 of the array, with branchId as
    * element 1.
    */
   public List<TransactionSummaryByProduct> listTransactionByBranchIncoming(UUID userId, int trxType, 
                     UUID branchId) throws DataAccessException {
      List<TransactionSummaryByProduct> result = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         Map<String, Object> paramMap = new HashMap<String, Object>();
         paramMap.put("approverId", userId);
         paramMap.put("trxType", trxType);
         paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
         
         result = mapper.listTransactionByBranchIncoming(new Object[] { paramMap, branchId });
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }
   
   /**
    * Drills the outgoing summary down to one branch. It uses the same submitter, status and two
    * action-code map as listTransactionSummaryOutgoing, followed by branchId.
    */
   public List<TransactionSummaryByProduct> listTransactionByBranchOutgoing(UUID userId, int trxType, 
                     UUID branchId) throws DataAccessException {
      List<TransactionSummaryByProduct> result = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         Map<String, Object> paramMap = new HashMap<String, Object>();
         paramMap.put("submitterId", userId);
         paramMap.put("trxType", trxType);
         paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
         paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
         paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());
         
         result = mapper.listTransactionByBranchOutgoing(new Object[] { paramMap, branchId });
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }
   
   @Deprecated
   public List<RSP> listTransactionByProduct(List<UUID> trxIds, UUID branchId, UUID productId, 
                     Date dailyCutOff) throws DataAccessException {
      List<RSP> result = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         Map<String, Object> paramMap = new HashMap<String, Object>();
         paramMap.put("trxIds", trxIds);
         
         result = mapper.listTransactionByProduct(new Object[] { paramMap, branchId, 
                     productId, dailyCutOff });
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }

   /**
    * Lists the individual RSPs behind one branch and product for the approver. Array order is map,
    * branchId, productId, then dailyCutOff, the same order as the outgoing variant.
    */
   public List<RSP> listTransactionByProductIncoming(UUID userId, int trxType, 
                     UUID branchId, UUID productId, Date dailyCutOff) throws DataAccessException {
      List<RSP> result = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         Map<String, Object> paramMap = new HashMap<String, Object>();
         paramMap.put("approverId", userId);
         paramMap.put("trxType", trxType);
         paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
         
         result = mapper.listTransactionByProductIncoming(new Object[] { paramMap, 
                     branchId, productId, dailyCutOff });
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }
   
   /**
    * Lists the individual RSPs behind one branch and product for the submitter. It uses the
    * outgoing map (IN_PROGRESS plus submit and resubmit action codes) with the same positional
    * tail as the incoming variant.
    */
   public List<RSP> listTransactionByProductOutgoing(UUID userId, int trxType, 
                     UUID branchId, UUID productId, Date dailyCutOff) throws DataAccessException {
      List<RSP> result = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         Map<String, Object> paramMap = new HashMap<String, Object>();
         paramMap.put("submitterId", userId);
         paramMap.put("trxType", trxType);
         paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
         paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
         paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());
         
         result = mapper.listTransactionByProductOutgoing(new Object[] { paramMap, 
                     branchId, productId, dailyCutOff });
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }
   
   /**
    * Sets APPROVED on the caller's RSP and persists it through updateStatusRsp. It returns that
    * call's affected-row count.
    */
   public int updateRspApprove(RSP rsp) throws DataAccessException {
      int result = 0;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         rsp.setTrxStatus(TransactionStatus.APPROVED.getCode());
         result = mapper.updateStatusRsp(rsp);
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }
   
   /**
    * Same as updateRspApprove but stamps REJECTED. Both share updateStatusRsp, so only the status
    * code on the object tells the two outcomes apart.
    */
   public int updateRspReject(RSP rsp) throws DataAccessException {
      int result = 0;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         rsp.setTrxStatus(TransactionStatus.REJECTED.getCode());
         result = mapper.updateStatusRsp(rsp);
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }
   
   /**
    * Stamps CANCELLED and writes the RSP through updateRsp, not updateStatusRsp. The mapper is
    * fetched before the try, so an exception while getting it is not wrapped in
    * DataAccessException, although the finally block still closes the session.
    */
   public int updateCancellationRSP(RSP rsp) throws DataAccessException {
      int result = 0;
      RSPMapper mapper = getSession().getMapper(RSPMapper.class);

      try { 
         rsp.setTrxStatus(TransactionStatus.CANCELLED.getCode());
         
         result = mapper.updateRsp(rsp);
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }
   
   /**
    * Stamps SUBMITTED, updates the RSP, then updates each of its documents keyed by the RSP id.
    * The return value is the last document update count, or the RSP update count if there are no
    * documents.
    */
   public int updateOrderPending(RSP rsp) throws DataAccessException {
      int result = 0;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         rsp.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
         
         result = mapper.updateRsp(rsp);
         
         for (RSPDocument transactionDocument : rsp.getRspDocuments()) {
            result = mapper.updateRSPDocument(new Object[] { rsp.getRspId(), transactionDocument });
         }
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }
   
   /**
    * Lists a customer's RSPs. The array passes the customer id first and the APPROVED status code
    * second.
    */
   public List<RSP> listRSPByCustomer(UUID customerId) throws DataAccessException {
      List<RSP> listRSP = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         
         Object[] params = new Object[] { customerId, TransactionStatus.APPROVED.getCode() };
         
         listRSP = mapper.listRSP(params);
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return listRSP;
   }
   
   /**
    * Returns the mapper's document list for one RSP id. The id is wrapped in a one-element array
    * to match the mapper's positional parameter style.
    */
   public List<RSPDocument> getRSPDocumentsByRSPId(UUID rspId) throws DataAccessException {
      List<RSPDocument> result = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         result = mapper.getRSPDocumentsByRSPId(new Object[] { rspId });
      } catch (Exception e) {
         logger.error(e.getMessage(), e);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
      } finally {
         closeSession();
      }
      
      return result;
   }
   
   /**
    * Approves an edit in place. Like updateOrderRSP it first calls updateActiveStatusEditedRSP
    * with the RSP number, id and BooleanStatus.No code, but then it updates this RSP's status to
    * APPROVED instead of inserting a new row. It returns the status update count.
    */
   public int updateRspEdit(RSP rsp) throws DataAccessException {
      int result = 0;
      RSPMapper mapper = null;

      try {
         mapper = getSession().getMapper(RSPMapper.class);
         
         rsp.setTrxStatus(TransactionStatus.APPROVED.getCode());
         
         result = mapper.updateActiveStatusEditedRSP( new Object[] { rsp.getRspNo(), rsp.getRspId(), BooleanStatus.No.getCode() } );
         result = mapper.updateStatusRsp(rsp);
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally { 
         closeSession();
      }

      return result;
   }

   /**
    * Despite the method name, this issues no mapper delete. It sets the active-status field on the
    * caller's RSP and persists just that field through updateActiveStatusRsp.
    */
   public int deleteRsp(RSP rsp) throws DataAccessException {
      int result = 0; 

      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);

         // The value 1 is written as a short to match the setter's parameter type.
         rsp.setActiveStatus((short) 1);
         result = mapper.updateActiveStatusRsp(rsp);

      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }

      return result;
   }
   
   /**
    * Looks up a version date by RSP number together with the BooleanStatus.Yes code. It returns
    * whatever the mapper yields, including null.
    */
   public Date getProductVersionDate(String rspNo) throws DataAccessException {
      Date versionDate = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         versionDate = mapper.selectVersionDate(new Object[] { rspNo, BooleanStatus.Yes.getCode() });
      } catch (Exception ex) {
          logger.error(ex.getMessage(), ex);
          throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return versionDate;
   }

   /**
    * Runs the PCKG_UT_RSP.process_rsp procedure directly on the session's JDBC connection instead
    * of through the mapper. It binds the current time as parameter 1 and the current time passed
    * through DateUtil.getDateOnly as parameter 2. Nothing is returned; success is only the absence
    * of an exception.
    */
   public void processRsp() throws DataAccessException {
      CallableStatement callableStatement = null;
      
      try {
         callableStatement = getSession().getConnection().prepareCall("{call PCKG_UT_RSP.process_rsp(?, ?)}");
         
         callableStatement.setTimestamp(1, new Timestamp(new Date().getTime()));
         callableStatement.setTimestamp(2, new Timestamp(DateUtil.getDateOnly(new Date()).getTime()));
         callableStatement.execute();
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         // The statement is closed before closeSession so it is released while the session still
         // holds its connection. If close itself fails, a DataAccessException is thrown from here
         // and closeSession below is not reached.
         if (callableStatement != null) {
            try {
               callableStatement.close();
            } catch (SQLException e) {
               logger.error(e.getMessage(), e);
               throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
            }
         }
      
         closeSession();
      }
   }
   
   /**
    * Counts the products that listProductForRSP pages through. It uses the same positional array:
    * customer id, product name passed through StringUtil.wrappedByWildCard, the current date,
    * investment account id and branch id. Keep both methods' arrays identical so the count matches
    * the pages.
    */
   public long countRSPProduct(UUID customerID, String productName, UUID invAccountId, UUID branchId) 
         throws DataAccessException {
      
      long result = 0;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         result = mapper.countRSPProduct(new Object[] { customerID, 
               StringUtil.wrappedByWildCard(productName), new Date(), invAccountId, branchId });
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
          closeSession();
      }

      return result;
   }

   /**
    * Returns one page of products with the same filters as countRSPProduct. MyBatis RowBounds
    * skips offset rows and returns at most limit, so offset 20 with limit 10 yields rows 21 to 30
    * of the result. Each method builds its own new Date(), so a count and a page fetched
    * separately may be evaluated at slightly different moments.
    */
   public List<Product> listProductForRSP(UUID custId, String productName, UUID invAccountId, UUID branchId,
         int offset, int limit) throws DataAccessException {
      List<Product> result = null;
      
      try {

         RSPMapper mapper = getSession().getMapper(RSPMapper.class);

         result =
            mapper.selectProductByAccName(new Object[] { custId, 
                  StringUtil.wrappedByWildCard(productName), new Date(), invAccountId, branchId }, new RowBounds(offset, limit));

      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
          closeSession();
      }

      return result;
    }

   /**
    * Deletes a cancelled update's documents first, then the RSP itself, so the RSP row still
    * exists while its documents are removed. The returned count comes only from the RSP delete.
    * The mapper is fetched outside the try, as in updateCancellationRSP.
    */
   public int deleteCancelledUpdateRSP(RSP rsp) throws DataAccessException {
      int result = 0;
      RSPMapper mapper = getSession().getMapper(RSPMapper.class);
      
      try { 
         result = mapper.deleteCancelledUpdateRSPDocument(rsp);
         result = mapper.deleteCancelledUpdateRSP(rsp);
      } catch (Exception ex) {
         logger.error(ex.getMessage(), ex);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
      } finally {
         closeSession();
      }
      
      return result;
   }

   /**
    * Fetches one RSP by number and status string passed in that order. The result is null when the
    * mapper finds none.
    */
   public RSP getRSPByNumberAndStatus(String rspNo, String status) throws DataAccessException {
      RSP result = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         result = mapper.getRSPByNumberAndStatus(new Object[] { rspNo, status });
      } catch (Exception e) {
         logger.error(e.getMessage(), e);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
      } finally {
        closeSession();
      }
    
      return result;
   }

   /**
    * Fetches one RSP by id. The result is null when the mapper finds none.
    */
   public RSP getRSPById(UUID rspId) throws DataAccessException {
      RSP result = null;
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         result = mapper.selectRspById(new Object[] { rspId });
      } catch (Exception e) {
         logger.error(e.getMessage(), e);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
      } finally {
         closeSession();
      }
      
      return result;
   }

   /**
    * Package-private, so it can only be called from this package. It returns the
    * updateCountFailedRSP result directly, and closeSession in finally still runs after that value
    * is computed and before it reaches the caller.
    */
   int updateFailedSetupRSP(RSP rsp) throws DataAccessException {
      
      try {
         RSPMapper mapper = getSession().getMapper(RSPMapper.class);
         return mapper.updateCountFailedRSP(rsp);
      } catch (Exception e) {
         logger.error(e.getMessage(), e);
         throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
      }
      
      finally {
         closeSession();
      }

   }
}
