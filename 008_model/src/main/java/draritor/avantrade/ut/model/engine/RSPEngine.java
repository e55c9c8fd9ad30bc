/*
 * Manages RSP orders from submission through approval, rejection, cancellation and resubmission,
 * and serves RSP lists, summaries, documents and products. submitOrderRSP validates an order and
 * sends it to the AvantradeGateway. If the gateway answers AVM_NO_WORKFLOW, the change is written
 * at once; otherwise a pending copy is stored and, for update and delete, a ReservedCode lock is
 * added. rspAuthorize, rspReject, cancelTransaction, cancelPendingTransaction and resubmitOrder
 * then act on that pending item through the AVMGateway, and apply the matching DAO write only
 * after a successful gateway answer. Most methods look up their collaborators by bean name on each
 * call and keep them in the shared rspDAO and transactionDAO fields. Unexpected exceptions are
 * logged and rethrown as a DraritorException carrying ERROR_MANAGER.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.SettlementType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.RSPDAO;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.OrderRSP;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.RSPDocument;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;
import draritor.util.UUIDUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extends CommonEngine for the setLastUpdatedBy, setLastApprovedBy, setCreatedBy and
 * setLastVersionDate style setters it applies to RSP and OrderRSP objects before each write. Its
 * only state is the logger and the two cached DAO references.
 */
public class RSPEngine extends CommonEngine {
	/**
	 * Bound to TransactionEngine.class, so log lines from this class appear under that logger's
	 * name.
	 */
	private static final Logger logger = LogManager.getLogger(TransactionEngine.class);
	/**
	 * Most methods overwrite this with the RSPDAO bean before using it. The three deprecated list
	 * methods read it without a lookup, so they need an earlier call on the same instance to have
	 * set it.
	 */
	private RSPDAO rspDAO;
	/**
	 * Set only by the two subscription checks, which look up the UTTransactionDAO bean to load the
	 * product and its limits.
	 */
	private TransactionDAO transactionDAO;

	/**
	 * Validates one RSP change and submits it. order is the object that is checked, sent to the
	 * gateway and written. newOrder and prevOrder only travel in the message header as the current
	 * and previous objects. The result is one of three codes: the first failing check's code, the
	 * gateway's error code, or the code from the DAO step that follows. For a trxType other than
	 * CREATE_RSP, UPDATE_RSP or DELETE_RSP, no check runs and no DAO step matches, so the
	 * gateway's code is returned as is.
	 */
	public ReturnCode submitOrderRSP(TransactionType trxType, RSP order, RSP newOrder, RSP prevOrder) throws DraritorException
	{
		// These setters run before any check, so a rejected order is returned to the caller with
		// these fields already changed on its object.
		this.setLastUpdatedBy(order);
		this.setLastUpdatedDate(order);
		this.setLastApprovedBy(order);
		this.setLastApprovedDate(order);
		// Create orders get creation fields and a version date here. They skip the version and
		// pending checks and are checked only against the product's amount limits.
		if(trxType.equals(TransactionType.CREATE_RSP))
		{
			this.setCreatedBy(order);
			this.setCreatedDate(order);
			this.setLastVersionDate(order);
			// Minimum is checked before maximum. A failing minimum returns before the maximum is
			// read, and each check loads the product again through the DAO.
			ReturnCode minSubs = this.checkMinimumSubscription(order);
			if(!minSubs.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_VALID))
			{
				return minSubs;
			}
			ReturnCode maxSubs = this.checkMaximumSubscription(order);
			if(!maxSubs.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_VALID))
			{
				return maxSubs;
			}
		}
		else if(trxType.equals(TransactionType.UPDATE_RSP))
		{
			// Update runs its checks in a fixed order: version date, then existing pending record,
			// then minimum, then maximum. The first code that differs from the expected valid code
			// is returned unchanged, and nothing is sent to the gateway.
			ReturnCode dataVersion = this.checkDataVersion(order);
			if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION))
			{
				return dataVersion;
			}
			
			// A pending record already counted for this RSP number stops the update with
			// DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL.
			ReturnCode pendingRecord = this.checkPendingRecord(order);
			if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
			{
				return pendingRecord;
			}
			ReturnCode minSubs = this.checkMinimumSubscription(order);
			if(!minSubs.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_VALID))
			{
				return minSubs;
			}
			ReturnCode maxSubs = this.checkMaximumSubscription(order);
			if(!maxSubs.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_VALID))
			{
				return maxSubs;
			}
		}
		else if(trxType.equals(TransactionType.DELETE_RSP))
		{
			// Delete runs the same version and pending checks as update, in the same order, but
			// skips both amount limits.
			ReturnCode dataVersion = this.checkDataVersion(order);
			if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION))
			{
				return dataVersion;
			}
			
			ReturnCode pendingRecord = this.checkPendingRecord(order);
			if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
			{
				return pendingRecord;
			}
		}
		
		// The header is built before the try block. A failure while reading the principal
		// therefore propagates as thrown rather than being wrapped as ERROR_MANAGER.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(order.getRspId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.UT_RSP.getCode());
		// Only the header carries prevOrder and newOrder. The gateway call and every DAO step
		// below use order.
		userHeader.setPreviousObject(prevOrder);
		userHeader.setCurrentObject(newOrder);
		
		try
		{
			// The gateway bean is looked up on each call. Its answer decides between writing the
			// change directly and queuing it for approval.
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, order, userHeader);
			
			// AVM_NO_WORKFLOW means the change is applied straight away through the DAO. A fresh
			// version date is stamped first so the written row carries it.
			if(result.equals(ReturnCode.AVM_NO_WORKFLOW))
			{
				this.setLastVersionDate(order);
				
				if(trxType.equals(TransactionType.CREATE_RSP))
				{
					result = this.insertRSP(order);
					
				}
				else if(trxType.equals(TransactionType.UPDATE_RSP))
				{
					result = this.updateRSP(order);
				}
				else if(trxType.equals(TransactionType.DELETE_RSP))
				{
					result = this.deleteRsp(order);
				}
			}
			else if(!result.isError())
			{
				if(trxType.equals(TransactionType.CREATE_RSP))
				{
					result = this.insertPending(order);
				}
				else if(trxType.equals(TransactionType.UPDATE_RSP))
				{
					this.insertPending(order);
					result = this.lockPendingRSPUpdate(order);
				}
				else if(trxType.equals(TransactionType.DELETE_RSP))
				{
					this.insertPending(order);
					result = this.lockPendingRSPDelete(order);
				}
			}
			
			// An error code from the gateway reaches this point unchanged, with no DAO step run.
			return result;
		}
		catch (DraritorException ex) 
		{
			// A DraritorException is rethrown with its own code intact; any other exception is
			// logged and becomes ERROR_MANAGER with the original as cause. Most methods below
			// follow the same pattern.
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);			
		}
	}

	/**
	 * Returns UT_TRANSACTION_MINIMUM_SUBSCRIPTION_VALID unless the net amount is strictly below
	 * the product's minimum RSP amount. For example, with a minimum of 1000000, a net amount of
	 * 999999 fails and exactly 1000000 passes. A null minimum or net amount makes compareTo throw,
	 * and that is reported as an ERROR_MANAGER DraritorException.
	 */
	public ReturnCode checkMinimumSubscription(RSP rsp) throws DraritorException
	{
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_VALID;
		try
		{
			// The DAO is looked up again on every check and stored in the shared transactionDAO
			// field.
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			Product product = transactionDAO.getProductById(rsp.getProductId());			
			
			Transaction trx = new Transaction();
			trx.setInvAccountId(rsp.getInvAccountId());
			trx.setProductId(rsp.getProductId());
			
			BigDecimal minSubsAmount = null;

			minSubsAmount = product.getMinRspSubscriptionAmount();
			
			if (rsp.getNetAmount().compareTo(minSubsAmount) < 0) 
			{
				result = ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_INVALID;
				// The message is filled with the product name and then the limit, in that order.
				// If getProductById returns null, reading the limit throws, and the method reports
				// ERROR_MANAGER.
				result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), minSubsAmount});
			}
			
			return result;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Mirror of the minimum check: the order fails only when the net amount is strictly above the
	 * product's maximum RSP amount, so an amount equal to the maximum passes. A null limit also
	 * ends in an ERROR_MANAGER DraritorException.
	 */
	public ReturnCode checkMaximumSubscription(RSP rsp) throws DraritorException
	{
		ReturnCode result = ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_VALID;
		try
		{
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			Product product = transactionDAO.getProductById(rsp.getProductId());			
			
			Transaction trx = new Transaction();
			trx.setInvAccountId(rsp.getInvAccountId());
			trx.setProductId(rsp.getProductId());
			
			BigDecimal maxSubsAmount = null;

			maxSubsAmount = product.getMaxRspSubscriptionAmount();
			
			if (rsp.getNetAmount().compareTo(maxSubsAmount) > 0) 
			{
				result = ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_INVALID;
				// Same message arguments as the minimum check, but with the maximum amount as the
				// limit.
				result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), maxSubsAmount});
			}
			
			return result;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}	


	/**
	 * Any exception, including a DraritorException from the DAO, is wrapped again as ERROR_MANAGER
	 * with the original as its cause. A zero row count gives DATA_FAILED_INSERT rather than an
	 * exception.
	 */
	public ReturnCode insertRSP(RSP rsp) throws DraritorException
	{
		// The bean lookup sits outside the try block, so a failure there propagates without being
		// wrapped.
		this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
		ReturnCode returnCode = null;

		try 
		{
			logger.info("INSERT FundPrice ENGINE===>");
			int result = this.rspDAO.insertRSP(rsp);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;			
			return returnCode;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Writes an edited RSP directly, for submitOrderRSP when no workflow applies. As in insertRSP,
	 * the catch also rewraps a DraritorException as ERROR_MANAGER. At least one updated row gives
	 * DATA_SUCCESSFULLY_UPDATE; zero gives DATA_FAILED_UPDATE.
	 */
	public ReturnCode updateRSP(RSP rsp) throws DraritorException
	{
		this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
		ReturnCode returnCode = null;

		try 
		{
			logger.info("Update RSP Engine");
			int result = this.rspDAO.updateOrderRSP(rsp);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;			
			return returnCode;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Stores the order as a pending copy awaiting approval. One or more inserted rows give
	 * TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL and zero gives TRANSACTION_FAIL_SEND_TO_APPROVAL.
	 * Either message is filled with the RSP type description and the order number.
	 */
	public ReturnCode insertPending(RSP rsp) throws DraritorException
	{
		ReturnCode returnCode = null;
		try
		{			
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");			
			int result = this.rspDAO.insertPending(rsp);
			
			returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[] { TrxType.RSP.getDescription(), rsp.getOrderNo()});
			
			return returnCode;
		}		
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
	}
	
	/**
	 * Adds a ReservedCode filed under UPDATE_RSP. It holds the RSP id string as data id and the
	 * RSP number as unique code. A positive count gives DATA_SUCCESSFULLY_LOCK_UPDATE; zero gives
	 * DATA_FAILED_LOCK.
	 */
	public ReturnCode lockPendingRSPUpdate(RSP rsp) throws DraritorException
	{
		this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
		ReservedCode reservedCode = new ReservedCode();
		reservedCode.setTrxType(TransactionType.UPDATE_RSP.getCode());
		// Each lock gets a new random transaction id, so only the data id and unique code tie it
		// to the RSP.
		reservedCode.setTrxId(UUID.randomUUID());
		reservedCode.setDataId(rsp.getRspId().toString());
		reservedCode.setUniqueCode(rsp.getRspNo());
		// The reservation is built before the try block. A null RSP id or missing principal
		// therefore fails here without being wrapped.
		reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		reservedCode.setCreatedDate(new Date());
		
		int result = 0;

		try 
		{
			result = this.rspDAO.addPendingRecord(reservedCode);
		}
		catch (DraritorException ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		// The count is checked after the try block, so zero rows is reported as DATA_FAILED_LOCK,
		// not as an exception.
		if (result > 0)
			return ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE;

		return ReturnCode.DATA_FAILED_LOCK;
	}
	
	/**
	 * Builds the same reservation as the update lock, but files it under DELETE_RSP. The success
	 * and failure codes are the same as the update lock's.
	 */
	public ReturnCode lockPendingRSPDelete(RSP rsp) throws DraritorException
	{
		this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
		ReservedCode reservedCode = new ReservedCode();
		reservedCode.setTrxType(TransactionType.DELETE_RSP.getCode());
		reservedCode.setTrxId(UUID.randomUUID());
		reservedCode.setDataId(rsp.getRspId().toString());
		reservedCode.setUniqueCode(rsp.getRspNo());
		reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		reservedCode.setCreatedDate(new Date());
		
		int result = 0;

		try 
		{
			result = this.rspDAO.addPendingRecord(reservedCode);
		}
		catch (DraritorException ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		if (result > 0)
			return ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE;

		return ReturnCode.DATA_FAILED_LOCK;
	}
	
	/**
	 * Passes the RSP id string, the same value both lock methods store as data id. Zero deleted
	 * rows gives DATA_FAILED_UNLOCK and at least one gives DATA_SUCCESSFULLY_UNLOCK.
	 */
	public ReturnCode unlockPendingRSPUpdate(RSP rsp) throws DraritorException
	{
		ReturnCode returnCode = null;
		try
		{			
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");			
			int result = this.rspDAO.deletePendingRecordById(rsp.getRspId().toString());
			
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK : ReturnCode.DATA_FAILED_UNLOCK;
			
			return returnCode;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Collects the workflow transaction id of each AVMApplicationData, in list order, and asks the
	 * DAO for branch summaries over those ids. An empty input list reaches the DAO as an empty id
	 * list, while a null list fails in the loop and becomes ERROR_MANAGER. The method reads rspDAO
	 * without a lookup.
	 */
	@Deprecated
	public List<TransactionSummaryByBranch> listTransactionSummary(List<AVMApplicationData> resultListSubscription) throws DraritorException
	{

		List<TransactionSummaryByBranch> result = null;
		try
		{
			List<UUID> rspIds = new ArrayList<UUID>();
			for(AVMApplicationData data : resultListSubscription)
			{
				rspIds.add(data.getAvmTrxId());
			}
			
			result = this.rspDAO.listTransactionSummary(rspIds);
			
			return result;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Passes the user id and numeric trxType unchanged to the DAO. Unlike the deprecated variant,
	 * it needs no workflow list and looks up the DAO itself.
	 */
	public List<TransactionSummaryByBranch> listTransactionSummaryIncoming(UUID userId, int trxType) throws DraritorException
	{
		List<TransactionSummaryByBranch> result = null;
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			
			result = this.rspDAO.listTransactionSummaryIncoming(userId, trxType);
			
			return result;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Same shape as the incoming summary, but calls the outgoing DAO query with the same user id
	 * and trxType.
	 */
	public List<TransactionSummaryByBranch> listTransactionSummaryOutgoing(UUID userId, int trxType) throws DraritorException
	{
		List<TransactionSummaryByBranch> result = null;
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			
			result = this.rspDAO.listTransactionSummaryOutgoing(userId, trxType);
			
			return result;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	

	
	/**
	 * Per-product listing for one branch over the workflow ids gathered from the input. It
	 * collects ids the same way as the deprecated summary and also reads rspDAO without a lookup.
	 */
	@Deprecated
	public List<TransactionSummaryByProduct> listTransactionByBranch(List<AVMApplicationData> resultListSubscription, UUID branchId) throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
		try
		{
			List<UUID> rspIds = new ArrayList<UUID>();
			for(AVMApplicationData data : resultListSubscription)
			{
				rspIds.add(data.getAvmTrxId());
			}
			
			result = this.rspDAO.listTransactionByBranch(rspIds, branchId);
			
			return result;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Adds the branch id to the incoming filters and returns per-product rows from the DAO as
	 * given.
	 */
	public List<TransactionSummaryByProduct> listTransactionByBranchIncoming(UUID userId, int trxType, UUID branchId) throws DraritorException
	{
		List<TransactionSummaryByProduct> result = null;
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");			
			
			result = this.rspDAO.listTransactionByBranchIncoming(userId, trxType, branchId);
			
			return result;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Outgoing counterpart of the incoming branch listing, with the same three arguments.
	 */
	public List<TransactionSummaryByProduct> listTransactionByBranchOutgoing(UUID userId, int trxType, UUID branchId) throws DraritorException
	{
		List<TransactionSummaryByProduct> result = null;
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");			
			
			result = this.rspDAO.listTransactionByBranchOutgoing(userId, trxType, branchId);
			
			return result;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Lists RSP rows for one branch and product over the workflow ids gathered from the input. The
	 * daily cutoff date is passed unchanged to the DAO, and rspDAO is read without a lookup.
	 */
	@Deprecated
	public List<RSP> listTransactionByProduct(List<AVMApplicationData> resultListSubscription, UUID branchId, UUID productId, Date dailyCutoff) throws DraritorException 
	{
		List<RSP> result = null;
		try
		{
			List<UUID> trxIds = new ArrayList<UUID>();
			for(AVMApplicationData data : resultListSubscription)
			{
				trxIds.add(data.getAvmTrxId());
			}			
			
			result = this.rspDAO.listTransactionByProduct(trxIds, branchId, productId, dailyCutoff);
			
			return result;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Incoming RSP rows filtered by user, type, branch, product and cutoff date, all passed to the
	 * DAO unchanged.
	 */
	public List<RSP> listTransactionByProductIncoming(UUID userId, int trxType, UUID branchId, UUID productId, Date dailyCutoff) throws DraritorException
	{
		List<RSP> result = null;
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");			
			
			result = this.rspDAO.listTransactionByProductIncoming(userId, trxType, branchId, productId, dailyCutoff);
			
			return result;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Outgoing counterpart of the incoming product listing, with the same five arguments.
	 */
	public List<RSP> listTransactionByProductOutgoing(UUID userId, int trxType, UUID branchId, UUID productId, Date dailyCutoff) throws DraritorException
	{
		List<RSP> result = null;
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");			
			
			result = this.rspDAO.listTransactionByProductOutgoing(userId, trxType, branchId, productId, dailyCutoff);
			
			return result;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Approves each RSP of the order in turn, with the current principal as both submitter and
	 * approver and the RSP's note as remarks. The stored RSP changes only when the gateway answers
	 * AVM_TRANSACTION_COMPLETED. The code from the last RSP processed is returned, and an empty
	 * RSP list returns null. An exception stops the loop, leaving any earlier RSPs already
	 * applied.
	 */
	public ReturnCode rspAuthorize(TransactionType trxType, OrderRSP order) throws DraritorException
	{
		ReturnCode returnCode = null;
		try
		{
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
		
			for(RSP rsp : order.getRSPs())
			{
				// A new header per RSP gives each its own id, note and current object; the
				// previous object is set to null.
				MessageHeader userHeader = new MessageHeader();
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_RSP.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setTrxId(rsp.getRspId());		
				userHeader.setRemarks(rsp.getNote());
				userHeader.setCurrentObject(rsp);
				
				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, rsp);
				// A non-error code other than AVM_TRANSACTION_COMPLETED leaves the stored RSP
				// untouched and becomes this iteration's returned code.
				if(!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED))
				{
					// Stamped before the DAO write so the approved row carries these values.
					this.setLastApprovedBy(rsp);
					this.setLastApprovedDate(rsp);
					this.setLastVersionDate(rsp);
					
					if(trxType.equals(TransactionType.CREATE_RSP))
					{
						// A created RSP is marked approved. Its DATA_SUCCESSFULLY_UPDATE or
						// DATA_FAILED_UPDATE code becomes the iteration's result.
						returnCode = this.updateRspApprove(rsp);
						
					}
					else if(trxType.equals(TransactionType.UPDATE_RSP))
					{
						// The reservation is released whatever the edit returned; a failed edit's
						// code is returned instead of the unlock result.
						returnCode = this.updateRspEdit(rsp);
						ReturnCode unlockCode = this.unlockPendingRSPUpdate(rsp);
						if (!returnCode.equals(ReturnCode.DATA_FAILED_UPDATE))
							returnCode = unlockCode;
					}
					else if(trxType.equals(TransactionType.DELETE_RSP))
					{
						// Delete also stamps the update fields, and it goes through updateRspEdit
						// rather than deleteRsp. The reservation is then released the same way as
						// for an update.
						this.setLastUpdatedBy(rsp);
						this.setLastUpdatedDate(rsp);
						returnCode = this.updateRspEdit(rsp);
						ReturnCode unlockCode = this.unlockPendingRSPUpdate(rsp);
						if (!returnCode.equals(ReturnCode.DATA_FAILED_UPDATE))
							returnCode = unlockCode;
					}
				}
			}
			
			return returnCode;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Rejects each RSP of the order through the AVMGateway, with the principal as both approver
	 * and submitter. Each non-error answer is followed by updateRspReject, whose result is not
	 * used. The last gateway code is returned, and an empty RSP list returns null.
	 */
	public ReturnCode rspReject(TransactionType trxType, OrderRSP order) throws DraritorException
	{
		ReturnCode returnCode = null;
		try
		{	
			// These setters are applied to the OrderRSP once before the loop, not to each RSP.
			this.setLastUpdatedBy(order);
			this.setLastUpdatedDate(order);
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			for(RSP rsp : order.getRSPs())
			{
				MessageHeader userHeader = new MessageHeader();
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setModuleId(Module.UT_RSP.getCode());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setTrxId(rsp.getRspId());
				userHeader.setRemarks(rsp.getNote());
				userHeader.setCurrentObject(rsp);
				
				returnCode = avmGateway.rejectTransaction(trxType, AVMActionType.REJECT_TRX, userHeader, rsp);
				if(!returnCode.isError())
				{
					updateRspReject(rsp);
				}
			}
			
			return returnCode;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Writes the approved state of a created RSP. At least one row gives DATA_SUCCESSFULLY_UPDATE
	 * and zero gives DATA_FAILED_UPDATE. The log line includes the RSP's toString text.
	 */
	public ReturnCode updateRspApprove(RSP rsp)  throws DraritorException
	{
		ReturnCode returnCode = null;
		try 
		{
			logger.info("Update OrderApprove ENGINE===> : " + rsp);
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			int result = this.rspDAO.updateRspApprove(rsp);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
			return returnCode;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Writes the rejected state, with the same row-count mapping as updateRspApprove. rspReject
	 * ignores the code this returns.
	 */
	public ReturnCode updateRspReject(RSP rsp)  throws DraritorException
	{
		ReturnCode returnCode = null;
		try 
		{
			logger.info("Update OrderReject ENGINE===> : " + rsp);
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			int result = this.rspDAO.updateRspReject(rsp);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;			
			return returnCode;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Cancels a pending workflow item for the signed-in user. The type comes from the item's
	 * stored numeric code and the RSP from its serialized data, so the RSP written here is the
	 * copy saved at submission. After a non-error cancel, a create is marked cancelled; an update
	 * or delete goes through deleteCancelledUpdateRSP. The helper's result is discarded and the
	 * gateway's code is returned.
	 */
	public ReturnCode cancelTransaction(AVMApplicationData avmData) throws DraritorException
	{
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		messageHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.UT_RSP.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try
		{
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			// A type other than the three RSP types gets no DAO step after a successful cancel.
			TransactionType trxType = TransactionType.fromInt(avmData.getTrxType());
			
			// The cast expects the serialized data to hold an RSP. Any other type raises
			// ClassCastException, which is reported as ERROR_MANAGER.
			RSP rsp = (RSP) Serialization.deserializedObject(avmData.getSerializedData());

			returnCode = avmGateway.cancelTransaction(trxType, AVMActionType.CANCEL_TRX, messageHeader, rsp);
			if(!returnCode.isError())
			{
				this.setLastVersionDate(rsp);
				this.setLastUpdatedBy(rsp);
				this.setLastUpdatedDate(rsp);
				if(trxType.equals(TransactionType.CREATE_RSP))
				{
					this.setLastApprovedBy(rsp);
					this.setLastApprovedDate(rsp);
					this.updateCancelledRSP(rsp);
					
				}
				else if(trxType.equals(TransactionType.UPDATE_RSP))
				{					
					this.deleteCancelledUpdateRSP(rsp);
				}
				else if(trxType.equals(TransactionType.DELETE_RSP))
				{
					this.deleteCancelledUpdateRSP(rsp);
				}
			}
			
			return returnCode;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Cancels a pending item without relying on a signed-in user. The header names the user from
	 * loadUserScheduler, using its node id and credential name for both submitter and approver.
	 * Its session id is UUIDUtil.NULL and its current object is the deserialized item. This header
	 * is filled before the try block, so failures while loading the user or deserializing
	 * propagate unwrapped.
	 */
	public ReturnCode cancelPendingTransaction(AVMApplicationData avmData) throws DraritorException
	{
		UserEngine userEngine = (UserEngine)ContextHelper.getApplicationContext().getBean("userEngine");
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		User user = userEngine.loadUserScheduler();
		messageHeader.setSubmitterId(user.getNodeId());
		messageHeader.setSubmitterName(user.getCredentialName());
		messageHeader.setApproverId(user.getNodeId());
		messageHeader.setApproverName(user.getCredentialName());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.UT_RSP.getCode());
		// The serialized data is decoded here for the header and decoded again below for the RSP
		// that is cancelled and written.
		Object object = Serialization.deserializedObject(avmData.getSerializedData());
		messageHeader.setCurrentObject(object);
		messageHeader.setSessionId(UUIDUtil.NULL);
		
		try
		{
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			TransactionType trxType = TransactionType.fromInt(avmData.getTrxType());
			
			RSP rsp = (RSP) Serialization.deserializedObject(avmData.getSerializedData());

			returnCode = avmGateway.cancelTransaction(trxType, AVMActionType.CANCEL_TRX, messageHeader, rsp);
			if(!returnCode.isError())
			{
				this.setLastVersionDate(rsp);
				// When no principal is present, the literal "Scheduler" is used as the updater
				// name. Only the name fields fall back; the date setters are called either way.
				if (SecurityContextHelper.getAuthenticatedPrincipal() == null) 
				{
					rsp.setLastUpdatedBy("Scheduler");
				}
				else
				{
					this.setLastUpdatedBy(rsp);	
				}
				this.setLastUpdatedDate(rsp);
				if(trxType.equals(TransactionType.CREATE_RSP))
				{
					// The approver name uses the same fallback for a cancelled create before the
					// row is marked cancelled.
					if (SecurityContextHelper.getAuthenticatedPrincipal() == null) 
					{
						rsp.setLastApprovedBy("Scheduler");
					}
					else 
					{
						this.setLastApprovedBy(rsp);	
					}
					this.setLastApprovedDate(rsp);
					this.updateCancelledRSP(rsp);
					
				}
				else if(trxType.equals(TransactionType.UPDATE_RSP))
				{					
					this.deleteCancelledUpdateRSP(rsp);
				}
				else if(trxType.equals(TransactionType.DELETE_RSP))
				{
					this.deleteCancelledUpdateRSP(rsp);
				}
			}
			
			return returnCode;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Maps the DAO's row count for a cancelled create to TRANSACTION_SUCCESSFULLY_CANCELLED or
	 * TRANSACTION_FAILED_CANCELLED. Any exception, DraritorException included, is rewrapped as
	 * ERROR_MANAGER.
	 */
	public ReturnCode updateCancelledRSP(RSP rsp)  throws DraritorException
	{
		ReturnCode returnCode = null;
		try 
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			int result = this.rspDAO.updateCancellationRSP(rsp);
			returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED;
			return returnCode;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Sends a revised order back into the workflow. The stored serialized RSP becomes the header's
	 * previous object and the new order its current one. The header's transaction id is the
	 * workflow item's id, and the type comes from the item's stored code. After a non-error
	 * answer, updateResubmitRSP writes the order and its result is dropped; the gateway's code is
	 * returned.
	 */
	public ReturnCode resubmitOrder(RSP order, AVMApplicationData avmData) throws DraritorException
	{
		// Deserialized outside the try block, so a failure here propagates unwrapped.
		RSP currentOrder = (RSP) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.UT_RSP.getCode());
		userHeader.setPreviousObject(currentOrder);
		userHeader.setCurrentObject(order);
		
		try
		{
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, order);

			if(!returnCode.isError())
			{
				this.updateResubmitRSP(order);				
			}
			
			return returnCode;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * One or more updated rows give TRANSACTION_SUCCESSFULLY_RESUBMIT and zero gives
	 * TRANSACTION_FAILED_RESUBMIT. Any exception is rewrapped as ERROR_MANAGER.
	 */
	public ReturnCode updateResubmitRSP(RSP transaction)  throws DraritorException
	{
		ReturnCode returnCode = null;
		try 
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			int result = this.rspDAO.updateOrderPending(transaction);
			returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT : ReturnCode.TRANSACTION_FAILED_RESUBMIT;
			return returnCode;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Returns the DAO's list for the customer as given; the return statement sits after the try
	 * block.
	 */
	public List<RSP> listRSPByCustomer(UUID customerId) throws DraritorException {
		List<RSP> listRSP = null;
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			listRSP = this.rspDAO.listRSPByCustomer(customerId);
			
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
				
		return listRSP;
	}
	
	/**
	 * Returns the documents the DAO holds for one RSP id, unchanged.
	 */
	public List<RSPDocument> getRSPDocumentsByRSPId(UUID rspId) throws DraritorException 
	{
		List<RSPDocument> result = null;
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			result = this.rspDAO.getRSPDocumentsByRSPId(rspId);
			
			return result;
		} 
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception e) 
		{
			logger.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		}
	}
	
	/**
	 * Counts pending records for the RSP number under UPDATE_RSP, whether the caller is submitting
	 * an update or a delete. Any positive count, for example 1, gives
	 * DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL. Zero gives DATA_NOT_EXISTS_IN_PENDING_APPROVAL, the
	 * only code that lets submitOrderRSP continue.
	 */
	public ReturnCode checkPendingRecord(RSP rsp) throws DraritorException
	{
		ReturnCode returnCode = null;
		try
		{			
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			long result = this.rspDAO.countDuplicatePendingRecord(rsp.getRspNo(), TransactionType.UPDATE_RSP);
			returnCode = (result > 0) ? ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL : ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL;
			return returnCode;
		}		
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Applies an approved edit. rspAuthorize uses it for both update and delete, and checks its
	 * result against DATA_FAILED_UPDATE to choose between this code and the unlock code.
	 */
	public ReturnCode updateRspEdit(RSP rsp) throws DraritorException 
	{
		ReturnCode returnCode = null;
		try 
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			int result = this.rspDAO.updateRspEdit(rsp);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
			return returnCode;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Used by submitOrderRSP for deletes without workflow. The row count maps to the update codes:
	 * DATA_SUCCESSFULLY_UPDATE for at least one row and DATA_FAILED_UPDATE for none.
	 */
	public ReturnCode deleteRsp(RSP rsp) throws DraritorException 
	{
		ReturnCode returnCode = null;
		try 
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			int result = this.rspDAO.deleteRsp(rsp);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
			return returnCode;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Optimistic version check. The version date the caller holds on the RSP must equal the date
	 * the DAO now returns for the same RSP number. Date.compareTo compares to the millisecond, so
	 * dates one millisecond apart give INVALID_DATA_VERSION. A null on either side also gives
	 * INVALID_DATA_VERSION, which stops both update and delete in submitOrderRSP.
	 */
	public ReturnCode checkDataVersion(RSP rsp) throws DraritorException 
	{
		ReturnCode code = null;
		try 
		{
			logger.info("CHECK DATA VERSION ENGINE===>");	
			
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			
			// This variable holds the caller's date from the RSP object, and the next line's
			// variable holds the stored one.
			Date dbVersionDate = rsp.getLastVersionDate();
			Date currentVersionDate = rspDAO.getProductVersionDate(rsp.getRspNo());
			
			logger.info("db : " +  dbVersionDate);
			logger.info("current : " +  currentVersionDate);
			
			if(dbVersionDate != null && currentVersionDate != null)
			{
				code = (dbVersionDate.compareTo(currentVersionDate) == 0) ? ReturnCode.VALID_DATA_VERSION : ReturnCode.INVALID_DATA_VERSION;
			}
			else 
			{
				code = ReturnCode.INVALID_DATA_VERSION;
			}
			return code;
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Any exception, including DraritorException, is rewrapped as ERROR_MANAGER.
	 */
	public void processRSP() throws DraritorException
	{	
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");			
			// All the batch work happens inside this DAO call; this method only adds the lookup
			// and the error wrapping.
			this.rspDAO.processRsp();
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Takes the same four filters as listProductForRSP, without offset and limit. Returns the
	 * DAO's count.
	 */
	public long countRSPProduct(UUID customerID, String productName, UUID invAccountId, UUID branchId) throws DraritorException
	{
		long result = 0L;
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");	
			result = this.rspDAO.countRSPProduct(customerID, productName, invAccountId, branchId);
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * offset and limit go to the DAO unchanged, with no range check here.
	 */
	public List<Product> listProductForRSP(UUID custId, String productName, UUID invAccountId, UUID branchId, int offset, int limit)throws DraritorException
	{
		List<Product> result = null;
		
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			
			result = this.rspDAO.listProductForRSP(custId, productName, invAccountId, branchId, offset, limit);
			
		}
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Runs two deletes, the second only if the first touched a row: the cancelled change, then the
	 * pending records matched by the RSP id string. The final count decides the code. For example,
	 * a first step of 1 row followed by 0 pending rows gives TRANSACTION_FAILED_CANCELLED. Any
	 * exception is rewrapped as ERROR_MANAGER.
	 */
	public ReturnCode deleteCancelledUpdateRSP(RSP rsp) throws DraritorException
	{
		ReturnCode returnCode = null;
		try 
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			int result = this.rspDAO.deleteCancelledUpdateRSP(rsp);
			if(result > 0)
			{
				result = this.rspDAO.deletePendingRecordById(rsp.getRspId().toString());
			}
			returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED;
			return returnCode;
		}
		catch (Exception ex) 
		{
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Settlement job for RSP. It first generates posting files for RSP transactions, then fetches
	 * the settlement batches with status GENERATED for the UT transaction id and the RSP
	 * settlement type, and posts each batch in turn. The generate and fetch calls are outside any
	 * try block, so their exceptions propagate as thrown.
	 */
	public void RSPPostingFileGenerate() throws DraritorException
	{
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("UTPostingFileEngine");
		
		List<Short> trxTypes = new ArrayList<>();
		trxTypes.add(TrxType.RSP.getCode());
		
		postingFileEngine.postingFileRspAutoGenerate(TransactionType.GENERATE_UT_SUBSCRIPTION_SETTLEMENT_BATCH, trxTypes);
		
		List<Short> settlementTypes = new ArrayList<>();
		settlementTypes.add(SettlementType.RSP.getCode());
		
		List<SettlementProcess> listSettlementProcess = postingFileEngine.getUTPostSettlementBatch(TransactionFlowStatus.GENERATED.getCode(), TransactionId.UT.toString(), settlementTypes);
		
		if(listSettlementProcess.size()>0)
		{
			// Posting stops at the first batch that throws, leaving the batches after it unposted.
			for(SettlementProcess settlementProcess : listSettlementProcess)
			{
				try 
				{
					postingFileEngine.rspPostingFilePost(TransactionType.POST_UT_SUBSCRIPTION_SETTLEMENT_BATCH, settlementProcess);
				}
				catch (DraritorException ex) 
				{
					throw ex;
				}
				catch (Exception ex) 
				{
					logger.error(ex.getMessage(), ex);
					throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
				}
				
			}
		}
	}
	
	/**
	 * Looks up one RSP by number and status string, both passed unchanged to the DAO.
	 */
	public RSP getRspByNumberAndStatus(String rspNo, String status) throws DraritorException 
	{
		RSP result = null;
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			result = this.rspDAO.getRSPByNumberAndStatus(rspNo, status);
			
			return result;
		} 
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception e) 
		{
			logger.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		}
	}
	
	/**
	 * Looks up one RSP by its id through the DAO and returns the DAO's result as given.
	 */
	public RSP getRspById(UUID rspId) throws DraritorException 
	{
		RSP result = null;
		try
		{
			this.rspDAO = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
			result = this.rspDAO.getRSPById(rspId);
			
			return result;
		} 
		catch (DraritorException ex) 
		{
			throw ex;
		}
		catch (Exception e) 
		{
			logger.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		}
	}
}
