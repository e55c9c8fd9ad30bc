/*
 * Coordinates security price groups between a price DAO and an approval workflow reached through
 * gateways. submitPrice sends a group to the workflow: with no workflow it writes the prices at
 * once, otherwise it reserves a pending-record key. authorizePrice writes the prices and releases
 * the key once approval completes. cancelPrice and resubmitPrice release or move the key. Each
 * method takes its gateway or DAO from the application context on every call. Any non-Draritor
 * exception is logged and wrapped as a DraritorException carrying the ERROR_MANAGER code.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.dao.PriceDAO;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.SecurityPriceGroup;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PriceEngine extends CommonEngine {

	/**
	 * Reassigned from the application context at the start of every method that uses it, so it
	 * holds whatever the most recent call fetched and is never read before that lookup.
	 */
	private PriceDAO priceDAO;
	private final static String DAO_ID = "PriceDAO";

	private final static Logger log = LogManager.getLogger(PriceEngine.class);
	
	/**
	 * updatePrice
	 * 
	 * @param priceGroup
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode updatePrice(SecurityPriceGroup priceGroup)
			throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("INSERT Price ENGINE===>");

			priceDAO = (PriceDAO) ContextHelper.getApplicationContext().getBean(
					DAO_ID);
			// The prices are written one at a time; a null list from the group would throw here
			// and be wrapped as ERROR_MANAGER.
			List<Price> prices = priceGroup.getSecurityPrices();
			int result  = 0;
			for(Price price : prices){
				// Each call overwrites result, so only the last price's affected-row count decides
				// the outcome: counts 1, 1, 0 for three prices give 0 and DATA_FAILED_INSERT.
				result = priceDAO.updatePrice(price);
			}

			// An empty price list skips the loop, leaves result at 0 and yields
			// DATA_FAILED_INSERT.
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_INSERT
					: ReturnCode.DATA_FAILED_INSERT;
			return returnCode;
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * getPriceById
	 * 
	 * @param price
	 * @return Price
	 * @throws DraritorException
	 */
	public Price getPriceById(Price price) throws DraritorException {
		try {
			priceDAO = (PriceDAO) ContextHelper.getApplicationContext().getBean(
					DAO_ID);

			return priceDAO.getPriceById(price);
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	/**
	 * getListPrice
	 * 
	 * @param product
	 * @return List<Product>
	 * @throws DraritorException
	 */
	public List<Product> getListPrice(Product product) throws DraritorException {
		try {
			priceDAO = (PriceDAO) ContextHelper.getApplicationContext().getBean(
					DAO_ID);
			return priceDAO.getListProducts(product);
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * listPrice
	 * 
	 * @param price
	 * @param offset
	 * @param limit
	 * @return List<Price>
	 * @throws DraritorException
	 */
	public List<Price> listPrice(Price price, int offset, int limit)
			throws DraritorException {
		try {
			priceDAO = (PriceDAO) ContextHelper.getApplicationContext().getBean(
					DAO_ID);
			return priceDAO.listPrice(price, offset, limit);
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * getRowCountListPrice
	 * 
	 * @param price
	 * @return int
	 * @throws DraritorException
	 */
	public int getRowCountListPrice(Price price) throws DraritorException {
		int result = 0;
		try {
			priceDAO = (PriceDAO) ContextHelper.getApplicationContext().getBean(
					DAO_ID);
			// The count from the DAO is narrowed to int with a cast before it is returned.
			result = (int) priceDAO.countListPrice(price);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * getProductById
	 * 
	 * @param productId
	 * @return Product
	 * @throws DraritorException
	 */
	public Product getProductById(UUID productId) throws DraritorException {
		try {
			priceDAO = (PriceDAO) ContextHelper.getApplicationContext().getBean(
					DAO_ID);

			return priceDAO.getProductById(productId);
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
		
	public ReturnCode submitPrice(TransactionType trxType, SecurityPriceGroup price) throws DraritorException {
		
		// Creator and last-approver fields are stamped on the group before it is placed in the
		// header, so the workflow receives the stamped object.
		setCreatedBy(price);
		setCreatedDate(price);
		setLastApprovedBy(price);
		setLastApprovedDate(price);
		MessageHeader userHeader = new MessageHeader();
		
		userHeader.setTrxId(UUID.randomUUID());
		// The submitter's id, name, node, session and the approver's name all come from the
		// principal who is signed in. The approver name here is the submitter's own username.
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.FI_SECURITY_PRICE.getCode());
		// No previous object is sent, which sets this submission apart from resubmitPrice, which
		// sends the old group.
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(price);
		try {
			AvantradeGateway gateWay = ((AvantradeGateway)ContextHelper.getApplicationContext().getBean("avantradeGateway"));
			ReturnCode result = gateWay.submitData(trxType, price, userHeader);
			
			// AVM_NO_WORKFLOW means no approval step applies, so the prices are written directly
			// and the insert result is returned. Any other non-error result reserves the pending
			// key and returns the lock result. An error result is returned without touching the
			// DAO.
			if(result.equals(ReturnCode.AVM_NO_WORKFLOW)){
				result = this.updatePrice(price);
			}else if (!result.isError()) {
				result = this.lockPendingInsertPrice(price);
			}
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode authorizePrice(AVMApplicationData avmData) throws DraritorException{
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.FI_SECURITY_PRICE.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        
		try {
			
			// The group under approval is rebuilt from the serialized data stored with the
			// workflow transaction, not supplied by the caller.
			SecurityPriceGroup applicationData = (SecurityPriceGroup) Serialization.deserializedObject(avmData.getSerializedData());
			userHeader.setPreviousObject(null);
			userHeader.setCurrentObject(applicationData);
			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
		
			
			if (!returnCode.isError()) {
				// Prices are written only when the gateway reports AVM_TRANSACTION_COMPLETED.
				// Other non-error codes, such as an intermediate approval step, are returned as
				// they are.
				if(returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)){
					this.setLastApprovedBy(applicationData);
					this.setLastApprovedDate(applicationData);
					this.setLastVersionDate(applicationData);
					// Approval stamps are set first so they are part of what updatePrice writes.
					returnCode = this.updatePrice(applicationData);
					// This overwrites the update's code, so the caller receives the unlock result,
					// not the insert result.
					returnCode = this.unlockPendingPrice(applicationData);
				}
			}
			return returnCode;	
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode rejectPrice(AVMApplicationData avmData, String rejectionNote, SecurityPriceGroup price) throws DraritorException{
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.FI_SECURITY_PRICE.getCode());
        userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
        
		try {
			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The caller-supplied group, not the serialized copy in avmData, is sent with the
			// rejection, and the gateway's code is returned unchanged with no DAO call.
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, price);
		
			return returnCode;	
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode cancelPrice(AVMApplicationData avmData) throws DraritorException{
		ReturnCode returnCode = null;
	    MessageHeader messageHeader = new MessageHeader();
	    messageHeader.setTrxId(avmData.getAvmTrxId());
	    messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
	    messageHeader.setRemarks("");
	    messageHeader.setModuleId(Module.FI_SECURITY_PRICE.getCode());
	    messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
    
	    try {
	    	AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
	    	// The pending key is rebuilt from the stored group, so it matches the key that was
	    	// reserved when this group was submitted.
	    	SecurityPriceGroup price = (SecurityPriceGroup) Serialization.deserializedObject(avmData.getSerializedData());
	    	returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, price);
	      
	    	if (!returnCode.isError()){
	    		// The unlock's own code is discarded, and the caller gets the cancel result from
	    		// the gateway.
	    		this.unlockPendingPrice(price);
	    	}
	    	return returnCode;
	    } catch (DraritorException ex) {
	    	throw ex;
	    } catch (Exception ex) {
	    	log.error(ex.getMessage(), ex);
	    	throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	    }
	}
	
	public ReturnCode resubmitPrice(AVMApplicationData avmData, SecurityPriceGroup newPrice) throws DraritorException{
      // This runs before the try block, so anything it throws propagates without the logging and
      // ERROR_MANAGER wrapping used below.
      SecurityPriceGroup currentPrice = (SecurityPriceGroup) Serialization.deserializedObject(avmData.getSerializedData());
      ReturnCode returnCode = null;
      MessageHeader userHeader = new MessageHeader();
      userHeader.setTrxId(avmData.getAvmTrxId());
      userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
      userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
      userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
      userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
      userHeader.setModuleId(Module.FI_SECURITY_PRICE.getCode());
      // The previous object is the group stored with the transaction and the current object is the
      // replacement, letting the workflow see both versions.
      userHeader.setPreviousObject(currentPrice);
      userHeader.setCurrentObject(newPrice);
      
      try {
        AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
        returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newPrice);
        if (!returnCode.isError()){
          // The old key is deleted before the new one is added. When the new group keeps the same
          // id and price date, both keys are identical, and this order means the deletion does not
          // remove the newly added row. Both calls' codes are discarded.
          this.unlockPendingPrice(currentPrice);
          this.lockPendingInsertPrice(newPrice);
        }
        return returnCode;
      } catch (DraritorException ex) {
        throw ex;
      } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
      }
    }
	
	
	/**
	 * Reserves a pending record so the same group and price date cannot be submitted again while
	 * approval is open.
	 */
	public ReturnCode lockPendingInsertPrice(SecurityPriceGroup price) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			
			// Built per call since SimpleDateFormat keeps mutable state. Its pattern must match
			// the one in unlockPendingPrice, or the keys built by the two methods will differ.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			log.info("lock pending price : "+ price);
			priceDAO = (PriceDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.CREATE_FI_SECURITY_PRICE.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			// The key is the group id's string followed directly by the price date as two-digit
			// day, two-digit month and four-digit year separated by slashes. Time of day is
			// dropped, so two submissions for the same group on the same calendar day map to one
			// key. A null id or price date throws here and is wrapped as ERROR_MANAGER.
			reservedCode.setDataId(price.getSecurityPriceGroupId().toString()+sdf.format(price.getPriceDate()));
			// The unique code repeats the data id, so the reservation is keyed on the
			// group-and-day pair alone. The random trxId does not take part.
			reservedCode.setUniqueCode(price.getSecurityPriceGroupId().toString()+sdf.format(price.getPriceDate()));
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			int result = priceDAO.addPendingRecord(reservedCode);
			// Any positive insert count counts as locked, while zero rows gives DATA_FAILED_LOCK.
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT : ReturnCode.DATA_FAILED_LOCK;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode unlockPendingPrice(SecurityPriceGroup price) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			
			log.info("unlock pending price : "+ price);
			priceDAO = (PriceDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			// The key is rebuilt from the same id and date formula as in lockPendingInsertPrice,
			// so the group passed in must carry the same id and price date as when it was locked.
			int result = priceDAO.deletePendingRecordById(price.getSecurityPriceGroupId().toString()+sdf.format(price.getPriceDate()));
			// Zero deleted rows, such as when no lock exists for that key, gives
			// DATA_FAILED_UNLOCK and not an exception.
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK : ReturnCode.DATA_FAILED_UNLOCK;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
