/*
 * Coordinates create, update and delete of selling agents through an approval workflow, on top of
 * a DAO that stores agents and pending-code reservations. submitSellingAgent runs the checks for
 * the transaction type and sends the data to the gateway. It then either writes directly when no
 * workflow applies or stores a pending reservation. authorizeSellingAgent, rejectSellingAgent,
 * cancelSellingAgent and resubmitSellingAgent drive the later workflow steps through the AVM
 * gateway and write or release those reservations. Each DAO call looks the DAO bean up from the
 * Spring context, and every method rethrows DraritorException unchanged and wraps any other
 * exception from its try block in one carrying ERROR_MANAGER.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.SellingAgentDAO;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class SellingAgentEngine extends CommonEngine
{
	/**
	 * Reassigned from the Spring context at the start of every method that uses it, so no method
	 * relies on an earlier call having set it; as an instance field it is shared by all calls on
	 * the same engine.
	 */
	private SellingAgentDAO sellingAgentDAO;
	
	/**
	 * The logging category is taken from the DAO class, so messages from this engine appear under
	 * that logger name.
	 */
	private static final Logger log = LogManager.getLogger(SellingAgentDAO.class);
	
	/**
	 * Bean name looked up in the application context to obtain the DAO.
	 */
	private static final String DAO_ID = "SellingAgentDAO";
	/**
	 * Module label passed, together with the agent code, to every ReturnCode.mapReturnCodeMessage
	 * call here.
	 */
	private static final String MODULE_NAME = "SellingAgent"; 

	/**
	 * Method to Check that the submitted SellingAgent version matches the stored version
	 * 
	 * @param sellingAgent
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkDataVersion(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode code = null;
		try {
			log.info("check data version : " + sellingAgent);
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO) applicationContext.getBean(DAO_ID);
			
			// This date is taken from the submitted agent, not from storage; the stored date for
			// the same agent id is read on the next line.
			Date dbVersionDate = sellingAgent.getLastVersionDate();
			Date currentVersionDate = sellingAgentDAO.getSellingAgentVersionDate(sellingAgent.getSellingAgentId());
			log.info("dbversiondate: " + dbVersionDate);
			log.info("currentVersionDate: " + currentVersionDate);
			
			// If either date is missing the result is INVALID_DATA_VERSION, so an agent with no
			// stored row, or a submission without a version date, cannot pass. Only an exact
			// millisecond match through compareTo gives VALID_DATA_VERSION; for example, submitted
			// 10:00:00.000 against stored 10:00:00.001 is invalid.
			if (dbVersionDate != null && currentVersionDate != null)
			{
				code = (dbVersionDate.compareTo(currentVersionDate) == 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION, MODULE_NAME,
						sellingAgent.getSellingAgentCode()) :
						ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, sellingAgent.getSellingAgentCode());
			}
			else
			{
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, sellingAgent.getSellingAgentCode());
			}
			
			return code;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Method to Check Code SellingAgent Already Used in Pending
	 * 
	 * @param sellingAgent
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkDuplicatePendingRecord(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		try {
			log.info("check duplicate pending record : " + sellingAgent);
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO) applicationContext.getBean(DAO_ID);
			
			// Only reservations of type CREATE_SELLING_AGENT are asked about, by code. Any count
			// above zero, for example 1, yields CODE_ALREADY_USED_IN_PENDING, and zero yields
			// CODE_AVAILABLE.
			long result = sellingAgentDAO.countDuplicatePendingRecord(sellingAgent.getSellingAgentCode(), TransactionType.CREATE_SELLING_AGENT);
			
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, MODULE_NAME
					,sellingAgent.getSellingAgentCode()) :
					ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, MODULE_NAME, sellingAgent.getSellingAgentCode());
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Method to Get unique code in database
	 * 
	 * @param sellingAgent
	 * @return returnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkDuplicateRecord(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		
		try {
			log.info("check duplicate record : " + sellingAgent);
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO) applicationContext.getBean(DAO_ID);
			
			// Looks the code up among stored agents; submitSellingAgent and resubmitSellingAgent
			// treat anything other than DATA_NOT_EXISTS as a rejection of the create.
			long result = sellingAgentDAO.countSellingAgentByCode(sellingAgent.getSellingAgentCode());
			
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, MODULE_NAME, sellingAgent.getSellingAgentCode()) : 
				ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, MODULE_NAME, sellingAgent.getSellingAgentCode());
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Asks the DAO for a count by agent id and maps any count of zero or more to
	 * VALID_REFERENTIAL_INTEGRITY and a negative count to INVALID_REFERENTIAL_INTEGRITY; the
	 * workflow methods in this class call checkSellingAgentReferentialIntegrity instead.
	 */
	public ReturnCode checkReferensialIntegrity(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		try {
			log.info("check referential integrity");
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			long result = sellingAgentDAO.countSellingAgentRefIntegrity(sellingAgent.getSellingAgentId());
			
			returnCode = (result >= 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_REFERENTIAL_INTEGRITY, MODULE_NAME
					, sellingAgent.getSellingAgentCode()) : 
					ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_REFERENTIAL_INTEGRITY, MODULE_NAME, sellingAgent.getSellingAgentCode());
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Used before a delete is submitted and again when a delete is approved. A count above zero
	 * gives DATA_STILL_REFERENCED and stops the delete, and zero gives DATA_NOT_REFERENCED.
	 */
	public ReturnCode checkSellingAgentReferentialIntegrity(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		try {
			log.info("check referential integrity");
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			long result = sellingAgentDAO.countSellingAgentReferentialIntegrity(sellingAgent.getSellingAgentId());
			
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED, MODULE_NAME ,
					sellingAgent.getSellingAgentCode()) : 
					ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_REFERENCED, MODULE_NAME, sellingAgent.getSellingAgentCode());
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode checkPendingRecord(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		
		try {
			log.info("check pending record : " + sellingAgent);
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO) applicationContext.getBean(DAO_ID);
			
			// The lookup uses the agent id as a string, matching the dataId the lock methods
			// store. A null id throws NullPointerException here, which the generic catch turns
			// into an ERROR_MANAGER DraritorException.
			long result = sellingAgentDAO.countPendingRecord((sellingAgent.getSellingAgentId()).toString());
			
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME ,
					sellingAgent.getSellingAgentCode()) : 
					ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, sellingAgent.getSellingAgentCode());
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Stores a CREATE_SELLING_AGENT reservation for the agent's code, which
	 * checkDuplicatePendingRecord asks about, until unlockPendingSellingAgent removes it by id.
	 */
	public ReturnCode lockPendingInsertSellingAgent(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		
		try {
			log.info("lock pending sellingAgent : " + sellingAgent);
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.CREATE_SELLING_AGENT.getCode());
			// Each reservation gets its own random transaction id, independent of the trxId placed
			// in the workflow header.
			reservedCode.setTrxId(UUID.randomUUID());
			// The reservation is keyed by the agent id string; checkPendingRecord and
			// unlockPendingSellingAgent look it up by that same string.
			reservedCode.setDataId((sellingAgent.getSellingAgentId()).toString());
			reservedCode.setUniqueCode(sellingAgent.getSellingAgentCode());
			// Requires an authenticated principal; its username is recorded as the reservation's
			// creator.
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			// A row count above zero means the reservation was stored and gives
			// DATA_SUCCESSFULLY_LOCK_INSERT; zero gives DATA_FAILED_LOCK.
			int result = sellingAgentDAO.addPendingRecord(reservedCode);
			
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME ,
					sellingAgent.getSellingAgentCode()) :
					ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, sellingAgent.getSellingAgentCode());
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Builds the same reservation as lockPendingInsertSellingAgent but typed UPDATE_SELLING_AGENT,
	 * and reports success as DATA_SUCCESSFULLY_LOCK_UPDATE.
	 */
	public ReturnCode lockPendingUpdateSellingAgent(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		
		try {
			log.info("lock pending sellingAgent : " + sellingAgent);
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_SELLING_AGENT.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId((sellingAgent.getSellingAgentId()).toString());
			reservedCode.setUniqueCode(sellingAgent.getSellingAgentCode());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			int result = sellingAgentDAO.addPendingRecord(reservedCode);
			
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME ,
					sellingAgent.getSellingAgentCode()) :
					ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, sellingAgent.getSellingAgentCode());
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Builds the same reservation as lockPendingInsertSellingAgent but typed DELETE_SELLING_AGENT,
	 * and reports success as DATA_SUCCESSFULLY_LOCK_DELETE.
	 */
	public ReturnCode lockPendingDeleteSellingAgent(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		
		try {
			log.info("lock pending sellingAgent : " + sellingAgent);
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.DELETE_SELLING_AGENT.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId((sellingAgent.getSellingAgentId()).toString());
			reservedCode.setUniqueCode(sellingAgent.getSellingAgentCode());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			int result = sellingAgentDAO.addPendingRecord(reservedCode);
			
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, MODULE_NAME ,
					sellingAgent.getSellingAgentCode()) :
					ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, sellingAgent.getSellingAgentCode());
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode updateSellingAgentLock(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		
		try {
			log.info("update lock pending sellingAgent : " + sellingAgent);
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			// Passes the id string and the agent's current code to updatePendingRecord. Success is
			// reported with DATA_SUCCESSFULLY_LOCK_INSERT, the same code an insert lock returns.
			int result = sellingAgentDAO.updatePendingRecord((sellingAgent.getSellingAgentId()).toString(), sellingAgent.getSellingAgentCode());
			
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME, 
					sellingAgent.getSellingAgentCode()) :
					ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, sellingAgent.getSellingAgentCode());
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode unlockPendingSellingAgent(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		
		try {
			log.info("unlock pending sellingAgent : " + sellingAgent);
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			// Deletes by the same id string the lock methods store as dataId, without passing a
			// transaction type. When no rows are deleted the result is DATA_FAILED_UNLOCK, not an
			// exception.
			int result = sellingAgentDAO.deletePendingRecordById((sellingAgent.getSellingAgentId().toString()));
			
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME , 
					sellingAgent.getSellingAgentCode()) : 
					ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, sellingAgent.getSellingAgentCode());
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public List<SellingAgent> searchSellingAgent(String sellingAgentCode, String sellingAgentName, int offset, int limit) throws DraritorException
	{
		List<SellingAgent> sellingAgents = null;
		
		try {
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			// Returns the DAO's page of agents filtered by code and name, with offset and limit
			// passed through as given.
			sellingAgents = sellingAgentDAO.listSellingAgent(sellingAgentCode, sellingAgentName, offset, limit);
			
			return sellingAgents;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode updateSellingAgent(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		
		try {
			log.info("update sellingAgent : " + sellingAgent);
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			int result = sellingAgentDAO.updateSellingAgent(sellingAgent);
			// Unlike the check methods, this returns the bare constants without
			// mapReturnCodeMessage; a row count above zero is success.
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Returns whatever the DAO yields for the id; authorizeSellingAgent calls it for every
	 * transaction type, though only its update branch uses the result.
	 */
	public SellingAgent getSellingAgentById(UUID sellingAgentId) throws DraritorException
	{
		SellingAgent sellingAgent = null;
		try {
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			sellingAgent = sellingAgentDAO.getSellingAgent(sellingAgentId);
			
			return sellingAgent;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode insertSellingAgent(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		
		try {
			log.info("insert sellingAgent : " + sellingAgent);
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			// No checks of its own: submitSellingAgent runs the duplicate checks before reaching
			// here, while authorizeSellingAgent inserts after approval without repeating them.
			int result = sellingAgentDAO.addSellingAgent(sellingAgent);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode deleteSellingAgent(SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		
		try {
			log.info("delete sellingAgent : " + sellingAgent);
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			// Reference checks are done by the callers before this point; a row count above zero
			// is success.
			int result = sellingAgentDAO.deleteSellingAgent(sellingAgent);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_DELETE : ReturnCode.DATA_FAILED_DELETE;
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public int countSellingAgentsForPaging(String code, String fullName) throws DraritorException
	{
		int result = 0;
		
		try {
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			// The DAO count is a long narrowed to int; a count above Integer.MAX_VALUE would wrap,
			// for example 2147483648 becomes -2147483648.
			result = (int) sellingAgentDAO.countSellingAgentForPaging(code, fullName);
			
			return result;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Paging count filtered by code only, narrowed to int the same way.
	 */
	public int countSellingAgentsByCodeForPaging(String code) throws DraritorException
	{
		int result = 0;
		
		try {
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			result = (int) sellingAgentDAO.countSellingAgentByCodeForPaging(code);
			
			return result;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Paging count filtered by name only, narrowed to int the same way.
	 */
	public int countSellingAgentsByNameForPaging(String fullName) throws DraritorException
	{
		int result = 0;
		
		try {
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			result = (int) sellingAgentDAO.countSellingAgentByNameForPaging(fullName);
			
			return result;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public int countSellingAgents(String code, String fullName) throws DraritorException
	{
		int result = 0;
		
		try {
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			sellingAgentDAO = (SellingAgentDAO)applicationContext.getBean(DAO_ID);
			
			// Count through countSellingAgent rather than the paging query, narrowed to int the
			// same way.
			result = (int) sellingAgentDAO.countSellingAgent(code, fullName);
			
			return result;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Maker submission. sellingAgent is the object that is checked, stamped and sent, while
	 * newSellingAgent and prevSellingAgent only fill the header's current and previous objects.
	 * The checks run before the try block and return the first failing code, so the gateway is
	 * reached only when all checks for the type pass. A type other than the three selling-agent
	 * types skips every check, and the gateway result is returned unchanged.
	 */
	public ReturnCode submitSellingAgent(TransactionType trxType, SellingAgent sellingAgent, SellingAgent newSellingAgent, SellingAgent prevSellingAgent) throws DraritorException
	{
		MessageHeader userHeader = new MessageHeader();
		// The header gets a new random trxId, and the current user is recorded as both submitter
		// name and approver name; the principal must be available for every field.
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.SELLING_AGENT.getCode());
		userHeader.setPreviousObject(prevSellingAgent);
		userHeader.setCurrentObject(newSellingAgent);
		// The inherited update and approval stamps are applied to sellingAgent for every type; the
		// created stamps are applied only for a create below.
		setLastUpdatedBy(sellingAgent);
		setLastUpdatedDate(sellingAgent);
		setLastApprovedBy(sellingAgent);
		setLastApprovedDate(sellingAgent);
		
		if (trxType.equals(TransactionType.CREATE_SELLING_AGENT))
		{
			setCreatedBy(sellingAgent);
			setCreatedDate(sellingAgent);
			
			// A create checks in order: the code must be absent from stored agents, then absent
			// from CREATE reservations. For example, a code already stored returns the
			// DATA_ALREADY_EXISTS result before pending reservations are consulted.
			ReturnCode duplicateRecord = checkDuplicateRecord(sellingAgent);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) { // checking unique code in db
				return duplicateRecord;
			}
			
			ReturnCode pendingRecord = checkDuplicatePendingRecord(sellingAgent);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) { // checking unique code in pending
				return pendingRecord;
			}
		}
		else if (trxType.equals(TransactionType.UPDATE_SELLING_AGENT))
		{
			// An update must carry the stored version date, and then have no pending reservation
			// for its id, so a second change cannot be queued behind one awaiting approval.
			ReturnCode dataVersion = checkDataVersion(sellingAgent);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}
			
			ReturnCode pendingRecord = checkPendingRecord(sellingAgent);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
			{
				return pendingRecord;
			}
		}
		else if (trxType.equals(TransactionType.DELETE_SELLING_AGENT))
		{
			// A delete applies the same version and pending checks as an update before its
			// reference check.
			ReturnCode dataVersion = checkDataVersion(sellingAgent);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}
			
			ReturnCode pendingRecord = checkPendingRecord(sellingAgent);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}
			
			// A delete is also refused while checkSellingAgentReferentialIntegrity still counts
			// references to the agent.
			ReturnCode availableIntegrity = checkSellingAgentReferentialIntegrity(sellingAgent);
			if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
				return availableIntegrity;
			}
		}
		
		try {
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			AvantradeGateway gateWay = (AvantradeGateway) applicationContext.getBean("avantradeGateway");
			
			// The gateway result chooses the path. AVM_NO_WORKFLOW applies the change at once, and
			// any other non-error result stores a pending reservation. An error result is returned
			// as it is, and nothing is written or reserved.
			ReturnCode result = gateWay.submitData(trxType, sellingAgent, userHeader);
			
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW))
			{
				// On the direct path the version date is stamped on the object before it is
				// written.
				setLastVersionDate(sellingAgent);
				
				if (trxType.equals(TransactionType.CREATE_SELLING_AGENT)) {
					result = insertSellingAgent(sellingAgent);
				}
				else if (trxType.equals(TransactionType.UPDATE_SELLING_AGENT)) {
					result = updateSellingAgent(sellingAgent);
				}
				else if (trxType.equals(TransactionType.DELETE_SELLING_AGENT)) {
					result = deleteSellingAgent(sellingAgent);
				}//else end
			}
			else if (!result.isError())
			{
				if (trxType.equals(TransactionType.CREATE_SELLING_AGENT))
				{
					// On the approval path the reservation stays until authorizeSellingAgent or
					// cancelSellingAgent removes it.
					result = lockPendingInsertSellingAgent(sellingAgent);
				}
				else if (trxType.equals(TransactionType.UPDATE_SELLING_AGENT)) {
					result = lockPendingUpdateSellingAgent(sellingAgent);
				}
				else if (trxType.equals(TransactionType.DELETE_SELLING_AGENT)) {
					result = lockPendingDeleteSellingAgent(sellingAgent);
				}//else end
			}
			
			return result;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Checker approval of a pending transaction. The agent is rebuilt from avmData's serialized
	 * form, the header's objects are set by type, and approveTransaction is called. Only an
	 * AVM_TRANSACTION_COMPLETED result leads to the DAO write and removal of the reservation; any
	 * other result is returned unchanged and the reservation stays.
	 */
	public ReturnCode authorizeSellingAgent(AVMApplicationData avmData) throws DraritorException
	{
		ReturnCode returnCode = null;
		
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.SELLING_AGENT.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			// The payload must hold a SellingAgent, otherwise the cast fails and is wrapped as
			// ERROR_MANAGER.
			SellingAgent applicationData = (SellingAgent)Serialization.deserializedObject(avmData.getSerializedData());
			// Fetched for every type, including a create whose id may not yet be stored; only the
			// update branch uses it.
			SellingAgent oldSellingAgent = getSellingAgentById(applicationData.getSellingAgentId());
			
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_SELLING_AGENT)
			{
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			}
			else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_SELLING_AGENT)
			{
				userHeader.setPreviousObject(oldSellingAgent);
				userHeader.setCurrentObject(applicationData);
			}
			else
			{
				// Any type other than create or update is handled as a delete: the agent becomes
				// the previous object and references are checked again at approval time.
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
				ReturnCode integrityCheck = checkSellingAgentReferentialIntegrity(applicationData);
				if (!integrityCheck.equals(ReturnCode.DATA_NOT_REFERENCED))
				{
					return integrityCheck;
				}
			}
			
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			AVMGateway avmGateway = (AVMGateway)applicationContext.getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), 
					AVMActionType.APPROVE_TRX, userHeader, applicationData);
			
			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED))
			{
				// Approval stamps and a new version date are set on the deserialized agent before
				// it is written.
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
				
				if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_SELLING_AGENT)
				{
					returnCode = insertSellingAgent(applicationData); 					
				}
				else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_SELLING_AGENT)
				{
					returnCode = updateSellingAgent(applicationData); 
				}
				else
				{
					returnCode = deleteSellingAgent(applicationData);
				}
				
				// unlockPendingSellingAgent is evaluated as an argument, so the reservation is
				// removed whatever the write returned, and both codes go to failedWriteOrUnlock.
				returnCode = failedWriteOrUnlock(returnCode, unlockPendingSellingAgent(applicationData));
			}
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Sends a rejection carrying the note as remarks for the caller-supplied agent rather than one
	 * deserialized from avmData; no reservation is removed in this method.
	 */
	public ReturnCode rejectSellingAgent(AVMApplicationData avmData, String rejectionNote, SellingAgent sellingAgent) throws DraritorException
	{
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.SELLING_AGENT.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			AVMGateway avmGateway = (AVMGateway)applicationContext.getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), 
					AVMActionType.REJECT_TRX, userHeader, sellingAgent);
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Withdraws a pending transaction as submitter. The payload is deserialized and passed to
	 * cancelTransaction, and on a non-error result the agent's reservation is removed; the
	 * unlock's own return code is not part of the result.
	 */
	public ReturnCode cancelSellingAgent(AVMApplicationData avmData) throws DraritorException
	{
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.SELLING_AGENT.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			AVMGateway avmGateway = (AVMGateway)applicationContext.getBean("avmGateway");
			
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.
					fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			if (!returnCode.isError())
			{
				// The cast happens after cancelTransaction has run, so a payload of another type
				// surfaces as ERROR_MANAGER at that point.
				unlockPendingSellingAgent((SellingAgent)serializedData);
			}
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Resubmits a transaction with edited data. The stored payload becomes the header's previous
	 * object and newSellingAgent the current one. When a pending create changes its code, the new
	 * code is checked like a fresh create, and after a successful resubmit the reservation is
	 * moved to it.
	 */
	public ReturnCode resubmitSellingAgent(AVMApplicationData avmData, SellingAgent newSellingAgent) throws DraritorException
	{
		// Deserialized before the try block, so anything thrown here is not handled by the catch
		// clauses below.
		SellingAgent currentSellingAgent = (SellingAgent) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.SELLING_AGENT.getCode());
		userHeader.setPreviousObject(currentSellingAgent);
		userHeader.setCurrentObject(newSellingAgent);
		setLastUpdatedBy(newSellingAgent);
		setLastUpdatedDate(newSellingAgent);
		setLastApprovedBy(newSellingAgent);
		setLastApprovedDate(newSellingAgent);
		
		// Only a create whose code changed runs the uniqueness checks. For example, a pending
		// create moved from code A to code B checks B against stored agents and CREATE
		// reservations, while an update or an unchanged code goes straight to the gateway.
		if (!currentSellingAgent.getSellingAgentCode().equals(newSellingAgent.getSellingAgentCode()) && 
				avmData.getTrxType() == TransactionType.CREATE_SELLING_AGENT.getCode())
		{
			setCreatedBy(newSellingAgent);
			setCreatedDate(newSellingAgent);
			
			ReturnCode duplicateRecord = checkDuplicateRecord(newSellingAgent);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}
			
			ReturnCode pendingRecord = checkDuplicatePendingRecord(newSellingAgent);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
				return pendingRecord;
			}
		}
		
		try {
			ApplicationContext applicationContext = ContextHelper.getApplicationContext();
			AVMGateway avmGateway = (AVMGateway)applicationContext.getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, newSellingAgent);
			
			if (!returnCode.isError() && 
					!currentSellingAgent.getSellingAgentCode().equals(newSellingAgent.getSellingAgentCode()) &&
					avmData.getTrxType() == TransactionType.CREATE_SELLING_AGENT.getCode())
			{
				// The old reservation is released before the new one is stored, and both share the
				// agent id the unlock deletes by; neither call's return code affects the result.
				unlockPendingSellingAgent(currentSellingAgent);
				lockPendingInsertSellingAgent(newSellingAgent);
			}
			
			return returnCode;
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			log.error(ex.getMessage(), ex); 
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
