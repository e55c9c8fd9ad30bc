/*
 * Stores uploaded stamp duty fee rows and applies settlement posting responses to them. Each
 * upload row is stamped with the current user, the current time and the inactive status, then
 * inserted one at a time. Each settlement response has its reference rebuilt and its P or R status
 * mapped to a numeric status. The matching upload row's status is updated, and the reject codes
 * are saved as remarks through StampDutyFeeSettlementEngine. The shared dao field is looked up
 * again by bean name at the start of every public method before it is used.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.StampDutyFeeUploadDAO;
import draritor.avantrade.ut.model.domain.StampDutyFeeList;
import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;
import draritor.avantrade.ut.model.domain.TransactionIcbs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class StampDutyFeeUploadEngine extends CommonEngine {
    
    private static final Logger logger = Logger.getLogger(StampDutyFeeUploadEngine.class);
    
    private static final String MODULE_NAME = "Stamp Duty Fee Upload";
    
    /**
     * These values are written as the upload row's status: -1 for a P response and 1 for an R
     * response.
     */
    private static final int STAMP_DUTY_FEE_STATUS_SETTLED = -1;
    private static final int STAMP_DUTY_FEE_STATUS_FAILED = 1;
    
    /**
     * This field is overwritten by each public call instead of being injected, so it only holds
     * the DAO fetched by the latest call.
     */
    private StampDutyFeeUploadDAO dao;
    
    /**
     * Exceptions from single rows are printed and skipped, and the rest are still inserted. The
     * returned code reflects only the last row tried. An empty input, or a last row that failed,
     * gives DATA_FAILED_UPDATE even if earlier rows were inserted.
     */
    public ReturnCode insertStampDutyFeeUpload(List<StampDutyFeeList> sdflist) throws DraritorException
    {
    	ReturnCode returnCode = null;
    	
    	try
    	{
    		dao = (StampDutyFeeUploadDAO) ContextHelper.getApplicationContext().getBean("UTStampDutyFeeUploadDAO");

    		int result = 0;
    		
    		for (StampDutyFeeList sdf : sdflist)
    		{		
    			for (StampDutyFeeUpload stampDutyFeeUpload : sdf.getListStampdutyFee())
    			{	
    				try{
    					
    					stampDutyFeeUpload.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
    	                stampDutyFeeUpload.setCreatedDate(new Date());
    	                stampDutyFeeUpload.setStatus(Status.Inactive.getCode());
    					
    					dao.insertStampDutyFeeUpload(stampDutyFeeUpload);
    					
    					// This flag is overwritten on every row, so rows A failed then B inserted
    					// gives 1 (success), while A inserted then B failed gives 0 (failed).
    					result = 1;
    				}catch(Exception e){
    					result = 0;
    					e.printStackTrace();
    				}
    			}
    		}
    		
    		if(result > 0)
    		{
		         returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, new Object[] {MODULE_NAME, ""});
    		}
    		else
    		{
    			 returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, new Object[] {MODULE_NAME, ""});
    		}
    	}
    	
    	catch(Exception ex)
    	{
    		logger.error(ex.getMessage(), ex);
    		// Reached only for errors outside the per-row try, such as the bean lookup or
    		// iterating a null list.
    		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    	}
    	
    	return returnCode;
    	
    }
    
    /**
     * Returns the first row the DAO finds for this transaction's key fields, or null when there is
     * none. Callers can therefore test for a duplicate by checking for null.
     */
    public StampDutyFeeUpload checkExistingTrxDate(Date trxDate, String fundCode, String sidNumber,
    		String ifuaNumber, short trxType, BigDecimal trxAmount) throws DraritorException
    {
    	List<StampDutyFeeUpload> listSdfUpload = new ArrayList<StampDutyFeeUpload>();
    	StampDutyFeeUpload sdfUpload = null;
    	    	
    	try
    	{
    	    dao = (StampDutyFeeUploadDAO) ContextHelper.getApplicationContext().getBean("UTStampDutyFeeUploadDAO");
    	    
    	    listSdfUpload = dao.checkExistingTrxDate(trxDate, fundCode, sidNumber,
	    			ifuaNumber, trxType, trxAmount);	    	    
    	    
    	    if (listSdfUpload.size() > 0)
    	    {
    	    	sdfUpload  = listSdfUpload.get(0);
    	    }	    	
    	}
    	
    	catch (Exception ex)
    	{
    		logger.error(ex.getMessage(), ex);
	         
    		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    	}
    	
    	return sdfUpload;
    }
    
    /**
     * Responses are handled in list order, and the first one that throws stops the loop; rows
     * already updated earlier are not revisited here. The result is the code from the last
     * response, or null for an empty list.
     */
    public ReturnCode processSettlementResponses(List<TransactionIcbs> stampDutyFeeSettlementIcbsResponses) throws DraritorException
    {
    	logger.debug("processSettlementResponses() BEGIN");
    	
        ReturnCode returnCode = null;
    	
    	try
    	{
    		dao = (StampDutyFeeUploadDAO) ContextHelper.getApplicationContext().getBean("UTStampDutyFeeUploadDAO");
    		StampDutyFeeSettlementEngine sdfStlEngine = (StampDutyFeeSettlementEngine) ContextHelper.getApplicationContext().getBean("StampDutyFeeSettlementEngine");
    		
    		logger.debug("stampDutyFeeSettlementIcbsResponses.size(): " + stampDutyFeeSettlementIcbsResponses.size());
    		
    		for (TransactionIcbs stampDutyFeeSettlementIcbsResponse : stampDutyFeeSettlementIcbsResponses)
    		{	   	    	
    	    	returnCode = processIcbsRecords(dao, sdfStlEngine, stampDutyFeeSettlementIcbsResponse);
    	    } 
    	}catch(Exception exception)
    	{
    		logger.debug("processSettlementResponses() Exception caught.");
    		
    		logger.error(exception.getMessage(), exception);
    		
    		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), exception);
    	}

    	logger.debug("processSettlementResponses() END");
    	
    	return returnCode;
    }

	/**
	 * An unknown posting status throws before any update. Otherwise the status is updated first
	 * and the remarks second, so a remarks failure leaves the new status already written.
	 */
	private static ReturnCode processIcbsRecords(StampDutyFeeUploadDAO dao,
			StampDutyFeeSettlementEngine sdfStlEngine,
			TransactionIcbs stampDutyFeeSettlementIcbsResponse)
			throws Exception, DataAccessException, DraritorException {
		ReturnCode returnCode;
		returnCode = ReturnCode.UT_SETTLEMENT_POSTING_FILE_SUCCESFULLY_UPDATED;
		String sdfReference = reconstructReferenceNumber(stampDutyFeeSettlementIcbsResponse.getReference());
		String postResponseStatus = stampDutyFeeSettlementIcbsResponse.getTransactionStatus();
		int sdfStatus = mapSdfStatusFromPostResponseStatus(postResponseStatus);
		
		String icbsRejectCode = stampDutyFeeSettlementIcbsResponse.getRejectCode();
		String icbsRejectCode1 = stampDutyFeeSettlementIcbsResponse.getRejectCode1();
		String icbsRejectCode2 = stampDutyFeeSettlementIcbsResponse.getRejectCode2();
		// A missing reject code appears as the text null, because string concatenation in Java
		// renders a null reference that way.
		String remarks = "rejectCode: " + icbsRejectCode + ", " + 
		                  "rejectCode1: " + icbsRejectCode1 + ", " + 
				          "rejectCode2: " + icbsRejectCode2;	
		
		logger.debug("Reference: " + stampDutyFeeSettlementIcbsResponse.getReference() + ", " + 
		             "sdfReference: " + sdfReference + ", " +
				     "postResponseStatus: " + postResponseStatus + ", " +
		             "sdfStatus: " + sdfStatus);
		
		int updateStatusResult = dao.updateStampDutyFeeUploadStatus(sdfReference, sdfStatus);
		logger.debug("dao.updateStampDutyFeeUploadStatus result: " + updateStatusResult);
		
		// A count of zero means no upload row carries this rebuilt reference, so the whole batch
		// is aborted.
		if(updateStatusResult == 0)
		{
			returnCode = ReturnCode.UT_SETTLEMENT_POSTING_FILE_FAILED_UPDATED;
			
			throw new DraritorException(returnCode.getCode(), 
							         "Stamp duty fee settlement status update " +
					                 "with reference number '" + sdfReference + "' " +
							         "failed.");
		}
		
		// This catch also catches the DraritorException thrown just above it, so every remarks
		// failure is rethrown with UT_SETTLEMENT_POSTING_FILE_FAILED_UPDATED instead of the
		// engine's own code.
		try
		{					    
			ReturnCode updateRemarksResult = sdfStlEngine.updateStampDutyFeeSettlementRemarks(sdfReference, remarks);
			logger.debug("dao.updateStampDutyFeeSettlementRemarks result: " + updateRemarksResult.toString());
			
			if(updateRemarksResult.isError())
			{
				throw new DraritorException(updateRemarksResult.getCode(), 
				 		                 "Stamp duty fee settlement remarks update " +
				                         "with reference number '" + sdfReference + "' " +
				 		                 "failed.");
				
			}
		}
		catch (Exception exception)
		{
			// Only the exception object is passed, with no separate throwable argument, so no
			// stack trace is logged here.
			logger.error(exception);
			returnCode = ReturnCode.UT_SETTLEMENT_POSTING_FILE_FAILED_UPDATED;
			
			throw new DraritorException(returnCode.getCode(), 
	                                 "Stamp duty fee settlement remarks update " +
	                                 "with reference number '" + sdfReference + "' " +
	                                 "failed.");
		}
		
		return returnCode;
	}

	// Inserts a dash after the first two characters of the trimmed ICBS reference.
	private static String reconstructReferenceNumber(String icbsReferenceNumber) 
    {
    	// The null check guards the trimmed value. A result shorter than three characters is
    	// returned unchanged, for example AB.
    	String trimmedIcbsReferenceNumber = FileUtil.trimReferenceNumber(icbsReferenceNumber);
    	
    	if (trimmedIcbsReferenceNumber == null) {
    		return "";
    	}
    	else if (trimmedIcbsReferenceNumber.length() < 3) {
    		return trimmedIcbsReferenceNumber;
    	}
    	else {
    		// For example, a trimmed value of AB12345 becomes AB-12345.
    		return trimmedIcbsReferenceNumber.substring(0, 2) + "-" + trimmedIcbsReferenceNumber.substring(2);
    	}
    }

	private static int mapSdfStatusFromPostResponseStatus(String postResponseStatus) throws Exception 
	{
		// Calling equals on the literal means a null status falls through to the exception instead
		// of causing a NullPointerException.
		if ("P".equals(postResponseStatus))
		{
			return STAMP_DUTY_FEE_STATUS_SETTLED;
		}
		
		if ("R".equals(postResponseStatus)) 
		{
			return STAMP_DUTY_FEE_STATUS_FAILED;
		}
		
		// Any value other than P or R, including null or a lowercase letter, ends up here. The
		// caller rethrows it as a DraritorException with ERROR_MANAGER.
		throw new Exception("Unknown settlement response status: " + postResponseStatus);
	}
    
}
