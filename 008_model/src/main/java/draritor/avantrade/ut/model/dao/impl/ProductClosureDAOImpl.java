/*
 * Reads and writes product-closure records and the transactions tied to them, through mapper
 * interfaces that the inherited CommonDAO session supplies. Each method takes a mapper from
 * getSession() and passes its arguments as a positional Object[] whose order must match what the
 * mapper expects. Any exception is logged and rethrown as a DataAccessException carrying
 * ERROR_DATABASE_ACCESS, and closeSession() runs in finally on both the success and the failure
 * path. The count methods build fixed lists of status and type codes for their queries. The insert
 * methods stamp workflow statuses onto each transaction, then insert the transaction, then its
 * settlement, and finally the closure record.
 */
package draritor.avantrade.ut.model.dao.impl;

import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.SettlementMapper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.ProductClosureDAO;
import draritor.avantrade.ut.model.dao.ProductClosureMapper;
import draritor.avantrade.ut.model.dao.TransactionMapper;
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.ProductClosure;
import draritor.avantrade.ut.model.domain.Transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class ProductClosureDAOImpl.
 *
 */
public class ProductClosureDAOImpl extends CommonDAO implements
		ProductClosureDAO {
	
	/** The Constant logger. */
	private static final Logger logger = LogManager
			.getLogger(ProductClosureDAOImpl.class);

	/** 
	 * @param productId
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#getOutstandingUnitFromMaxBalanceDate(java.util.UUID).
	 * @return ProductClosure
	 * @throws DataAccessException
	 */
	@Override
	public ProductClosure getOutstandingUnitFromMaxBalanceDate(
			UUID productId) throws DataAccessException
	{
		// Nothing replaces the mapper's answer, so the caller gets whatever the query yields, null
		// included; the null start only matters for the compiler's definite-assignment rule.
		ProductClosure result = null;

		try {
			// The mapper comes from the session that CommonDAO manages; the finally block below
			// must release it whether the query succeeds or throws.
			ProductClosureMapper mapper = getSession().getMapper(
					ProductClosureMapper.class);
			// The single productId still goes in an Object[], because this mapper method reads its
			// parameters by position.
			result = mapper.getOutstandingUnitFromMaxBalanceDate(new Object[] {
					productId });

		} catch(Exception ex) {
			// Catching Exception rather than a narrower type also wraps unchecked failures such as
			// a NullPointerException, so callers see only DataAccessException with the
			// database-access code and the cause attached.
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// Runs after both the return path and the rethrow path, so a failed query does not
			// leave this session open.
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productId
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#listOutstandingUnitFromMaxBalanceDate(java.util.UUID).
	 * @return List<ProductClosure>
	 * @throws DataAccessException
	 */
	@Override
	public List<ProductClosure> listOutstandingUnitFromMaxBalanceDate(
			UUID productId) throws DataAccessException
	{
		// Same single-parameter shape as getOutstandingUnitFromMaxBalanceDate, but the mapper
		// returns every matching row instead of one; the list is passed back as given.
		List<ProductClosure> result = null;

		try {
			ProductClosureMapper mapper = getSession().getMapper(
					ProductClosureMapper.class);
			result = mapper.listOutstandingUnitFromMaxBalanceDate(new Object[] {
					productId });

		} catch(Exception ex) {
			// Same logging and wrapping as every other method in this class, so all callers handle
			// one exception type with one return code.
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param orderProductClosure
	 * @param productClosure
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#insertOrderPending(draritor.avantrade.ut.model.domain.OrderProductClosure, draritor.avantrade.ut.model.domain.ProductClosure).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int insertOrderPending(OrderProductClosure orderProductClosure,
			ProductClosure productClosure) throws DataAccessException {
		// Each mapper call below overwrites this value, so the method returns only the count from
		// the final insertProductClosure and not a total. For example, three transactions inserted
		// and a closure insert reporting 1 give a result of 1.
		int result = 0;
		
		try {
			TransactionMapper mapper = getSession().getMapper(
					TransactionMapper.class);
			SettlementMapper stlMapper = getSession().getMapper(
					SettlementMapper.class);
			ProductClosureMapper pcMapper = getSession().getMapper(
					ProductClosureMapper.class);

			// A null or empty transaction list skips the loop, and the closure record is still
			// inserted on its own.
			if(orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()){
				for(Transaction transaction : orderProductClosure.getTransactions()) {
					// The statuses are set on the caller's own Transaction objects, so after the
					// call they read SUBMITTED, PENDING and PENDING_REDEMPTION, even if a later
					// insert throws.
					transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
					transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
					transaction.setProcessStatus(ProcessStatus.PENDING_REDEMPTION.getCode());
					// The transaction row is inserted before its settlement because the settlement
					// insert is given transaction.getTrxId(), so that id must be available by this
					// point.
					result = mapper.insertTransaction(transaction);
					result = stlMapper.insertSettlement(new Object[] {
							transaction.getTransactionSettlement(), transaction.getTrxId() });
				}
			}

			// The closure row is written last; an exception while inserting any transaction or
			// settlement means this line is never reached.
			result = pcMapper.insertProductClosure(productClosure);
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productClosureId
	 * @param productId
	 * @param trxStatus
	 * @param trxFlowStatus
	 * @param processStatus
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#updateProductClosureTransaction(java.util.UUID, java.util.UUID, java.lang.String, java.lang.String, java.lang.String).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int updateProductClosureTransaction(UUID productClosureId,
			UUID productId, String trxStatus, String trxFlowStatus,
			String processStatus) throws DataAccessException {
		// Two updates run in order, and only the approval update's count survives to be returned.
		int result = 0;
		
		try {
			ProductClosureMapper productClosureMapper = getSession().getMapper(ProductClosureMapper.class);
			
			// The five values are passed in the order the mapper expects: closure id, product id,
			// then the transaction, flow and process status codes.
			result = productClosureMapper.updateProductClosureTransaction(new Object[]{productClosureId, 
					productId, trxStatus, trxFlowStatus, processStatus});
			
			// The approver is taken from the authenticated principal at call time. Any exception
			// while reading it is caught below and reported as a database-access error, even
			// though the status update above has already been issued.
			String lastApprovedBy = SecurityContextHelper.getAuthenticatedPrincipal().getUsername();
			// Records who approved the closure and when; new Date() is the server's clock at the
			// moment of the call.
			result = productClosureMapper.updateProductClosureApprove(new Object[]{productClosureId,
					lastApprovedBy, new Date()});
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productId
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#countPendingAdjustment(java.util.UUID).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int countPendingAdjustment(UUID productId) throws DataAccessException {
		int result = 0;
		
		try {
			ProductClosureMapper productClosureMapper = getSession().getMapper(ProductClosureMapper.class);

			// Both lists are handed to the query whole, as list parameters, instead of as separate
			// scalar arguments.
			List<Short> listTrxType = new ArrayList<Short>();
			List<String> listTrxStatus = new ArrayList<String>();
			
			// The type codes are converted with Short.valueOf, so the type list holds Short
			// elements next to the String status list.
			listTrxType.add(Short.valueOf(TrxType.ADJUSTMENT_DOWN.getCode()));
			listTrxType.add(Short.valueOf(TrxType.ADJUSTMENT_UP.getCode()));
			
			// CANCELLED and ALLOCATED are the two statuses handed to the query together with the
			// two adjustment types.
			listTrxStatus.add(TransactionStatus.CANCELLED.getCode());
			listTrxStatus.add(TransactionStatus.ALLOCATED.getCode());
			
			result = productClosureMapper.countPendingAdjustment(new Object[]{
					productId, listTrxType, listTrxStatus});
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productId
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#countPendingManualReconcile(java.util.UUID).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int countPendingManualReconcile(UUID productId) throws DataAccessException {
		int result = 0;
		
		try {
			ProductClosureMapper productClosureMapper = getSession().getMapper(ProductClosureMapper.class);

			List<String> listTrxStatus = new ArrayList<String>();
			
			// Unlike countPendingAdjustment, this status pair uses APPROVED in place of ALLOCATED,
			// and no type list is sent.
			listTrxStatus.add(TransactionStatus.CANCELLED.getCode());
			listTrxStatus.add(TransactionStatus.APPROVED.getCode());
			
			result = productClosureMapper.countPendingManualReconcile(new Object[]{
					productId, listTrxStatus});
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productId
	 * @param productClosureDate
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#countPendingAssetTransfer(java.util.UUID, java.util.Date).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int countPendingAssetTransfer(UUID productId, Date productClosureDate)
			throws DataAccessException {
		int result = 0;
		
		try {
			ProductClosureMapper productClosureMapper = getSession().getMapper(ProductClosureMapper.class);

			// Scalar parameters in a fixed order: product, closure date, the SUBMITTED status,
			// then the asset-transfer-in type and the asset-transfer-out type. Reordering them
			// changes what the mapper compares against.
			result = productClosureMapper.countPendingAssetTransfer(new Object[]{
					productId, productClosureDate, TransactionStatus.SUBMITTED.getCode(), 
					TrxType.ASSET_TRANSFER_UT_IN.getCode(), TrxType.ASSET_TRANSFER_UT_OUT.getCode()});
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productId
	 * @param trxType
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#countPendingMassRedemption(java.util.UUID, short).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int countPendingMassRedemption(UUID productId, short trxType)
			throws DataAccessException {
		int result = 0;
		
		try {
			ProductClosureMapper productClosureMapper = getSession().getMapper(ProductClosureMapper.class);

			// The transaction type comes from the caller, and the three status codes are passed as
			// separate scalars instead of as a list.
			result = productClosureMapper.countPendingMassRedemption(new Object[]{
					productId, trxType, TransactionStatus.SUBMITTED.getCode(), 
					TransactionStatus.REJECTED.getCode(), TransactionStatus.ORDERED.getCode()});
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productId
	 * @param trxType
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#countPendingMassRedemptionLiquidation(java.util.UUID, short).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int countPendingMassRedemptionLiquidation(UUID productId, short trxType)
			throws DataAccessException {
		int result = 0;
		
		try {
			ProductClosureMapper productClosureMapper = getSession().getMapper(ProductClosureMapper.class);

			// These are the same three statuses that countPendingMassRedemption passes separately,
			// bundled here into one list because this mapper method takes a list.
			List<String> listTrxStatus = new ArrayList<String>();
			
			listTrxStatus.add(TransactionStatus.SUBMITTED.getCode());
			listTrxStatus.add(TransactionStatus.REJECTED.getCode());
			listTrxStatus.add(TransactionStatus.ORDERED.getCode());
			
			result = productClosureMapper.countPendingMassRedemptionLiquidation(new Object[]{
					productId, trxType, listTrxStatus});
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productId
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#countPendingMassSwitching(java.util.UUID).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int countPendingMassSwitching(UUID productId) throws DataAccessException {
		int result = 0;
		
		try {
			ProductClosureMapper productClosureMapper = getSession().getMapper(ProductClosureMapper.class);

			// The two switching types come before the two statuses, SUBMITTED and REJECTED; the
			// positional order must match the mapper.
			result = productClosureMapper.countPendingMassSwitching(new Object[]{
					productId, TrxType.SWITCHING_IN.getCode(), TrxType.SWITCHING_OUT.getCode(),
					TransactionStatus.SUBMITTED.getCode(), TransactionStatus.REJECTED.getCode()});
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productId
	 * @param productClosureDate
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#countPendingDividend(java.util.UUID, java.util.Date).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int countPendingDividend(UUID productId, Date productClosureDate)
			throws DataAccessException {
		int result = 0;
		
		try{
			// A new SimpleDateFormat is built on each call; that class is not thread-safe, so a
			// local instance is never shared across threads.
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			ProductClosureMapper productClosureMapper = getSession()
					.getMapper(ProductClosureMapper.class);

			// The first parameter is one composite string: the product UUID text with the
			// formatted closure date appended directly, with no separator, so the stored key must
			// use the same date pattern. A null productId or date raises an exception here, which
			// is reported as a database-access error.
			result = productClosureMapper.countPendingDividend(new Object[]{
					productId.toString() + sdf.format(productClosureDate), 
					TransactionType.CREATE_DIVIDEND.getCode()});
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productId
	 * @param productClosureDate
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#countPendingDisbursement(java.util.UUID, java.util.Date).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int countPendingDisbursement(UUID productId, Date productClosureDate)
			throws DataAccessException {
		int result = 0;
		
		try{
			// A fresh formatter for the same reason as in countPendingDividend, using the same
			// application-wide date pattern.
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			ProductClosureMapper productClosureMapper = getSession()
					.getMapper(ProductClosureMapper.class);

			// Builds the same product-plus-date key as countPendingDividend but pairs it with the
			// CREATE_DISBURSEMENT code, which comes from TransactionType and not from TrxType.
			result = productClosureMapper.countPendingDisbursement(new Object[]{
					productId.toString() + sdf.format(productClosureDate), 
					TransactionType.CREATE_DISBURSEMENT.getCode()});
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productId
	 * @param productClosureDate
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#countPendingTransaction(java.util.UUID, java.util.Date).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int countPendingTransaction(UUID productId, Date productClosureDate)
			throws DataAccessException {
		int result = 0;
		
		try {
			ProductClosureMapper productClosureMapper = getSession().getMapper(ProductClosureMapper.class);

			// Two list parameters: the statuses CANCELLED and ALLOCATED, and the four ordinary
			// dealing types built below.
			List<String> listTrxStatus = new ArrayList<String>();
			List<Short> listTrxType = new ArrayList<Short>();
			
			listTrxStatus.add(TransactionStatus.CANCELLED.getCode());
			listTrxStatus.add(TransactionStatus.ALLOCATED.getCode());
			
			// Subscription, redemption and both switching legs are the types this count covers;
			// adding a type here widens the check without any change to the mapper call.
			listTrxType.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
			listTrxType.add(Short.valueOf(TrxType.REDEMPTION.getCode()));
			listTrxType.add(Short.valueOf(TrxType.SWITCHING_IN.getCode()));
			listTrxType.add(Short.valueOf(TrxType.SWITCHING_OUT.getCode()));
			
			result = productClosureMapper.countPendingTransaction(new Object[]{
					productId, productClosureDate, listTrxStatus, listTrxType});
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productId
	 * @param productClosureDate
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#countPendingTransactionApprove(java.util.UUID, java.util.Date).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int countPendingTransactionApprove(UUID productId, Date productClosureDate) throws DataAccessException {
		int result = 0;
		
		try {
			ProductClosureMapper productClosureMapper = getSession().getMapper(ProductClosureMapper.class);

			// Two separate status lists go to the query; the closure list adds SUBMITTED to the
			// CANCELLED and ALLOCATED pair used in countPendingTransaction.
			List<String> listTrxStatus = new ArrayList<String>();
			List<String> listTrxStatusForProductClosure = new ArrayList<String>();
			List<Short> listTrxType = new ArrayList<Short>();
			
			listTrxStatus.add(TransactionStatus.CANCELLED.getCode());
			listTrxStatus.add(TransactionStatus.ALLOCATED.getCode());
			
			listTrxStatusForProductClosure.add(TransactionStatus.CANCELLED.getCode());
			listTrxStatusForProductClosure.add(TransactionStatus.ALLOCATED.getCode());
			listTrxStatusForProductClosure.add(TransactionStatus.SUBMITTED.getCode());
			
			// The same four dealing types as in countPendingTransaction.
			listTrxType.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
			listTrxType.add(Short.valueOf(TrxType.REDEMPTION.getCode()));
			listTrxType.add(Short.valueOf(TrxType.SWITCHING_IN.getCode()));
			listTrxType.add(Short.valueOf(TrxType.SWITCHING_OUT.getCode()));
			
			// The order of parameters is product, date, status list, closure status list, then
			// type list; swapping the two status lists would apply the wrong set.
			result = productClosureMapper.countPendingTransactionApprove(new Object[]{
					productId, productClosureDate, listTrxStatus, listTrxStatusForProductClosure, listTrxType});
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param orderProductClosure
	 * @param productClosure
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#insertOrderProductClosure(draritor.avantrade.ut.model.domain.OrderProductClosure, draritor.avantrade.ut.model.domain.ProductClosure).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int insertOrderProductClosure(OrderProductClosure orderProductClosure,
			ProductClosure productClosure) throws DataAccessException {
		// As in insertOrderPending, the returned value is only the count from the final closure
		// insert.
		int result = 0;
		
		try {
			TransactionMapper mapper = getSession().getMapper(
					TransactionMapper.class);
			SettlementMapper stlMapper = getSession().getMapper(
					SettlementMapper.class);
			ProductClosureMapper pcMapper = getSession().getMapper(
					ProductClosureMapper.class);

			// A null or empty list again skips straight to the closure insert.
			if(orderProductClosure.getTransactions() != null && !orderProductClosure.getTransactions().isEmpty()){
				for(Transaction transaction : orderProductClosure.getTransactions()) {
					// The only difference from insertOrderPending is the stamped state: ORDERED,
					// ORDERED and PRE_ALLOCATION instead of SUBMITTED, PENDING and
					// PENDING_REDEMPTION.
					transaction.setTrxStatus(TransactionStatus.ORDERED.getCode());
					transaction.setTrxFlowStatus(TransactionFlowStatus.ORDERED.getCode());
					transaction.setProcessStatus(ProcessStatus.PRE_ALLOCATION.getCode());
					result = mapper.insertTransaction(transaction);
					// Each settlement is inserted right after its own transaction, keyed by that
					// transaction's id.
					result = stlMapper.insertSettlement(new Object[] {
							transaction.getTransactionSettlement(), transaction.getTrxId() });
				}
			}

			result = pcMapper.insertProductClosure(productClosure);
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productId
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#getLiquidationWithPendingMassRedemption(java.util.UUID).
	 * @return ProductClosure
	 * @throws DataAccessException
	 */
	@Override
	public ProductClosure getLiquidationWithPendingMassRedemption(UUID productId) throws DataAccessException {
		// Left unassigned on purpose: the catch always throws, so the compiler accepts that the
		// value is set whenever execution reaches the return.
		ProductClosure result;
		
		try {
			// Only the REDEMPTION type is sent, with the same SUBMITTED, REJECTED and ORDERED
			// status list as countPendingMassRedemptionLiquidation.
			List<Short> listTrxType = new ArrayList<Short>();
			List<String> listTrxStatus = new ArrayList<String>();
			
			listTrxType.add(Short.valueOf(TrxType.REDEMPTION.getCode()));
			listTrxStatus.add(TransactionStatus.SUBMITTED.getCode());
			listTrxStatus.add(TransactionStatus.REJECTED.getCode());
			listTrxStatus.add(TransactionStatus.ORDERED.getCode());
			
			ProductClosureMapper mapper = getSession().getMapper(
					ProductClosureMapper.class);
			// Calls the mapper's getProductClosureWithPendingMassRedemption; the query's
			// single-row result is returned unchanged.
			result = mapper.getProductClosureWithPendingMassRedemption(new Object[]{productId,
					 listTrxType, listTrxStatus});
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productClosure
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#updateLiquidationData(draritor.avantrade.ut.model.domain.ProductClosure).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int updateLiquidationData(ProductClosure productClosure) throws DataAccessException {
		int result;
		
		try {
			ProductClosureMapper mapper = getSession().getMapper(
					ProductClosureMapper.class);
			// Only three fields reach the mapper: the closure id, the closure date and the total
			// outstanding. Any other fields on productClosure are not written by this call.
			result = mapper.updateProductClosureData(new Object[] { 
					productClosure.getProductClosureId(), productClosure.getProductClosureDate(), 
					productClosure.getTotalOutstanding()});
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}
	
	/** 
	 * @param productClosureId
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#listTransactionByProductClosureId(java.util.UUID).
	 * @return List<Transaction>
	 * @throws DataAccessException
	 */
	@Override
	public List<Transaction> listTransactionByProductClosureId(UUID productClosureId) throws DataAccessException {
		List<Transaction> listTrx;
		
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			// Returns the transactions linked to one closure id, exactly as the mapper yields
			// them.
			listTrx = mapper.listTransactionByProductClosureId(new Object[]{productClosureId});
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return listTrx;
	}
	
	/** 
	 * @param listTranscation
	 * @see draritor.avantrade.ut.model.dao.ProductClosureDAO#updateLiquidationTransaction(java.util.List).
	 * @return int
	 * @throws DataAccessException
	 */
	@Override
	public int updateLiquidationTransaction(List<Transaction> listTranscation) throws DataAccessException {
		// Stays 0 for an empty list; otherwise it holds the count from the last settlement insert.
		// A null list throws in the for-each loop and is reported as a database-access error.
		int result = 0;
		
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			SettlementMapper stlMapper = getSession().getMapper(SettlementMapper.class);

			// Each transaction is inserted as a new row, followed by its settlement, using the
			// same ORDERED and PRE_ALLOCATION stamping as insertOrderProductClosure, but no
			// closure record is written.
			for(Transaction transaction : listTranscation) {
				transaction.setTrxStatus(TransactionStatus.ORDERED.getCode());
				transaction.setTrxFlowStatus(TransactionFlowStatus.ORDERED.getCode());
				transaction.setProcessStatus(ProcessStatus.PRE_ALLOCATION.getCode());
				result = mapper.insertTransaction(transaction);
				result = stlMapper.insertSettlement(new Object[] {
						transaction.getTransactionSettlement(), transaction.getTrxId() });
			}
			
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return result;
	}

}
