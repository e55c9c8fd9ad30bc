/*
 * Manages Group records through an approval workflow and persists them with the GroupDAO bean.
 * submitGroup runs the validation checks, hands the transaction to the AvantradeGateway, and then
 * either writes the group at once when the gateway answers AVM_NO_WORKFLOW or records a pending
 * ReservedCode lock. authorizeGroup, rejectGroup, cancelGroup and resubmitGroup continue that
 * transaction through the AVMGateway; approval writes the data and releases the lock, and
 * cancellation releases it. The lock rows written by the lockPending methods are the same rows the
 * pending checks count and unlockPendingGroup deletes by group id. Apart from getAllGroup, each
 * method rethrows a DraritorException as it is and logs and wraps any other exception with the
 * ERROR_MANAGER code.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.GroupDAO;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.model.domain.NodeGroup;
import draritor.util.Serialization;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The checks return ReturnCode values instead of throwing, and the workflow methods compare those
 * values with equals to decide whether to go on or to return the failing code to the caller.
 */
public class GroupEngine extends CommonEngine {
	
	private static final Logger logger = LogManager.getLogger(GroupEngine.class);
	
	/**
	 * Bean name under which the GroupDAO is looked up in the application context.
	 */
	private static final String DAO_ID="GroupDAO";
	/**
	 * Instance field shared by all methods and reassigned from the application context at the
	 * start of each one, so no method depends on a value left by an earlier call.
	 */
	private GroupDAO groupDAO;
	
	/**
	 * Module label passed to ReturnCode.mapReturnCodeMessage, so every result message names the
	 * Group module.
	 */
	private static final String MODULE_NAME = "Group";
	/**
	 * Passed as the dependent module name in the DATA_STILL_REFERENCED message when a delete is
	 * blocked.
	 */
	private static final String DEPENDS_ON_LIST = "User";
	
	/**
	 * Unlike the other methods, both exception branches only log, so a null return can mean a
	 * failed lookup or a null list from the DAO.
	 */
	public List<Group> getAllGroup(){
		try {
			List<Group> listGroup = null;
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			listGroup=groupDAO.getAllGroup();
			return listGroup;
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}catch(Exception e){
			 logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Only a positive row count from the DAO counts as success; a count of 0 yields
	 * DATA_FAILED_INSERT as a normal return value instead of an exception.
	 */
	public ReturnCode addGroup(Group group) throws DraritorException{
		
		try {
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			int result = groupDAO.addGroup(group);
			
			return (result > 0) 
					? ReturnCode.mapReturnCodeMessage (ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME, group.getGroupName()) 
					: ReturnCode.mapReturnCodeMessage (ReturnCode.DATA_FAILED_INSERT, MODULE_NAME, group.getGroupName());
			
		} catch (DraritorException ex ){
			// A DraritorException passes through unchanged. Any other exception is logged and wrapped
			// with the ERROR_MANAGER code.
			throw ex;
		} catch (Exception e){
			logger.error(e.getMessage(),e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	
	/**
	 * Writes the full group through the DAO; a row count of 0, for example for an id with no
	 * stored row, maps to DATA_FAILED_UPDATE.
	 */
	public ReturnCode updateGroup(Group group) throws DraritorException{
		try {	
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
				
			int result = groupDAO.updateGroup(group);
			
			return (result > 0) 
					?ReturnCode.mapReturnCodeMessage (ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME, group.getGroupName()) 
					:ReturnCode.mapReturnCodeMessage (ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME, group.getGroupName());
			
		} catch (DraritorException ex ){
			throw ex;
		} catch (Exception e){
			logger.error(e.getMessage(),e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}	

	/**
	 * Only the group id reaches the DAO; the group name is used only to fill the result message.
	 */
	public ReturnCode deleteGroup(Group group) throws DraritorException{
		try {
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			int result = groupDAO.deleteGroup(group.getGroupId());
			
			return (result > 0) 
					?ReturnCode.mapReturnCodeMessage (ReturnCode.DATA_SUCCESSFULLY_DELETE, MODULE_NAME, group.getGroupName()) 
					:ReturnCode.mapReturnCodeMessage (ReturnCode.DATA_FAILED_DELETE, MODULE_NAME, group.getGroupName());
			
		} catch (DraritorException ex ){
			throw ex;
		} catch (Exception e){
			logger.error(e.getMessage(),e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
		}	
	}
	
	/**
	 * offset and limit are passed unchanged to the DAO's listGroup, so paging rules are whatever
	 * that query applies.
	 */
	public List<NodeGroup> searchGroup(String groupName, UUID branchId, int offset, int limit) throws DraritorException{
		
		try {
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			List<NodeGroup> result = groupDAO.listGroup(groupName, branchId, offset, limit);
			// Both branches of the conditional yield result, so a null from the DAO reaches the
			// caller unchanged.
			return (result == null)? null : result;
			
		} catch (DraritorException ex ){			
			throw ex;
		} catch (Exception e){
			logger.error(e.getMessage(),e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	
	/**
	 * authorizeGroup uses this stored copy as the previous object when it approves an update.
	 */
	public Group getGroup(UUID groupId) throws DraritorException{
		
		try {
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			Group result = groupDAO.getGroup(groupId);
			return (result == null)? null : result;
			
		} catch (DraritorException ex){			
			throw ex;
		} catch (Exception e){
			logger.error(e.getMessage(),e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	
	/**
	 * Looks the group up by an entity group id rather than a group id; a null from the DAO is
	 * returned as is.
	 */
	public Group getMappedGroup(UUID entityGroupId) throws DraritorException{
		
		try {
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			Group result = groupDAO.getMappedGroup(entityGroupId);
			return (result == null)? null : result;
			
		} catch (DraritorException ex){			
			throw ex;
		} catch (Exception e){
			logger.error(e.getMessage(),e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	
	/**
	 * Returns the DAO's entity group id for the given group, or null when the DAO finds none.
	 */
	public UUID getOneEntityGroupId(UUID groupId) throws DraritorException{
		
		try {
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			UUID result = groupDAO.getOneEntityGroupId(groupId);
			return (result == null)? null : result;
			
		} catch (DraritorException ex){			
			throw ex;
		} catch (Exception e){
			logger.error(e.getMessage(),e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	
	/**
	 * Returns the DAO count for the name within the given branch unchanged.
	 */
	public long countGroupByGroupName(String groupName, UUID branchId) throws DraritorException{
		
		try {
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			return groupDAO.countGroup(groupName, branchId);
			
		} catch (DraritorException ex){			
			throw ex;
		} catch (Exception e){
			logger.error(e.getMessage(),e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	
	
	/**
	 * The group passed in is in effect a version token: its lastVersionDate must equal the date
	 * stored for the same id.
	 */
	public ReturnCode checkGroupVersionDate(Group Group) throws DraritorException{
		
		try {
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			Date currentVersionDate = Group.getLastVersionDate();
			Date dbVersionDate = groupDAO.getGroupVersionDate(Group.getGroupId());
			logger.info("Group Current Version : " + currentVersionDate);
			logger.info("Database Current Version : " + dbVersionDate);
			
			// Date.compareTo compares millisecond values, so the two dates must match exactly. For
			// example, a client that read the group at 10:00:00.000 while the stored date is now
			// 10:05:00.000 gets INVALID_DATA_VERSION, and a null on either side also gets
			// INVALID_DATA_VERSION.
			return currentVersionDate != null && dbVersionDate != null
					? ( dbVersionDate.compareTo(currentVersionDate) == 0 ) 
					? ReturnCode.VALID_DATA_VERSION
					: ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, Group.getGroupName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, Group.getGroupName());
			
		} catch (DraritorException ex){			
			throw ex;
		} catch (Exception e){
			logger.error(e.getMessage(),e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	
	/**
	 * Any nonzero count of referencing rows blocks the delete; this message names the group by
	 * code, where most other messages use the name.
	 */
	public ReturnCode checkReferentialIntegrityForDelete(Group Group) throws DraritorException{
		try {
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			long result = groupDAO.countGroupRefIntegrityForDelete(Group.getGroupId());
			return (result == 0 ) 
					? ReturnCode.DATA_NOT_REFERENCED
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED, MODULE_NAME, Group.getGroupCode(), DEPENDS_ON_LIST); 			
		} catch (DraritorException ex){			
			throw ex;
		} catch (Exception e){
			logger.error(e.getMessage(),e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		
	}
		
	/**
	 * Run for new groups before submission and for code changes on resubmission.
	 */
	public ReturnCode checkDuplicateRecord(Group group) throws DraritorException{
		try {
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
				
			long result = groupDAO.countGroupByCode(group.getGroupCode()); 
			// The two counts are added, so a clash on either field is enough. For example, an
			// unused code (0) with the name "Admin" while "ADMIN" exists (1) gives 1 and
			// DATA_ALREADY_EXISTS.
			result += groupDAO.countGroupByGroupNameInsensitive(group.getGroupName());
			//you can add another duplicate record check here  
			
			return result > 0 
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, MODULE_NAME, group.getGroupName()) 
					: ReturnCode.DATA_NOT_EXISTS; //WILL JUMP TO MODULE PROCCESSING
		} catch (DraritorException ex){						
			throw ex;	
		} catch (Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
		}						
	}
	
	/**
	 * Guards against a code already reserved by a create transaction still waiting for approval,
	 * which the committed-record check cannot see.
	 */
	public ReturnCode checkDuplicatePendingRecord(Group group) throws DraritorException{
		try {
			
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			//please move to module param to appproperties
			
			long result = groupDAO.countDuplicatePendingRecord(group.getGroupCode(),TransactionType.CREATE_GROUP);

			return result > 0 
					? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, MODULE_NAME, group.getGroupName()) 
					: ReturnCode.CODE_AVAILABLE; //WILL JUMP TO MODULE PROCCESSING					
					
		} catch (DraritorException ex){
			
			throw ex;
			
		} catch (Exception e){
			
			logger.error(e.getMessage(), e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
			
		}				
	}
	
	//TO CHECK PENDING RECORD FOR UPDATE AND DELETE
	public ReturnCode checkPendingRecord(Group group) throws DraritorException{
		try {
						
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			// The id is passed as a string because the lock methods store dataId as the group id's
			// toString; any count above 0 means another transaction on this group awaits approval.
			long result = groupDAO.countPendingRecord(group.getGroupId().toString());

			return result > 0 
					?ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, group.getGroupName()) 
					: ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL; //WILL JUMP TO MODULE PROCCESSING					
					
		} catch (DraritorException ex){
			
			throw ex;
			
		} catch (Exception e){
			
			logger.error(e.getMessage(), e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
			
		}				
	}	
	
	/**
	 * Writes the reservation that checkDuplicatePendingRecord later finds by code and
	 * unlockPendingGroup later removes by group id.
	 */
	public ReturnCode lockPendingInsertGroup(Group group) throws DraritorException {
		ReturnCode returnCode = null;		
		try {
			logger.info("lock pending group : "+ group);

			groupDAO = (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			ReservedCode reservedCode = new ReservedCode();
			
			reservedCode.setTrxType(TransactionType.CREATE_GROUP.getCode());
			// A new random id for the reservation row itself, separate from the workflow
			// transaction id in the message header.
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(group.getGroupId().toString());
			reservedCode.setUniqueCode(group.getGroupCode());
			// The creator is taken from the authenticated principal, so a security context must be
			// present when this runs.
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			int result = groupDAO.addPendingRecord(reservedCode);	
			
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME, group.getGroupName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, group.getGroupName());
			
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Same reservation as the insert lock but typed UPDATE_GROUP. checkPendingRecord finds it by
	 * group id, which blocks further updates or deletes until it is released.
	 */
	public ReturnCode lockPendingUpdateGroup(Group group) throws DraritorException {
		ReturnCode returnCode = null;		
		try {
			logger.info("lock pending group : "+ group);

			groupDAO = (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			ReservedCode reservedCode = new ReservedCode();
			
			reservedCode.setTrxType(TransactionType.UPDATE_GROUP.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(group.getGroupId().toString());
			reservedCode.setUniqueCode(group.getGroupCode());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			int result = groupDAO.addPendingRecord(reservedCode);	
			
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME, group.getGroupName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, group.getGroupName());
			
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Same reservation typed DELETE_GROUP, so the group stays blocked from other changes while the
	 * delete awaits approval.
	 */
	public ReturnCode lockPendingDeleteGroup(Group group) throws DraritorException {
		ReturnCode returnCode = null;		
		try {
			logger.info("lock pending group : "+ group);

			groupDAO = (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			ReservedCode reservedCode = new ReservedCode();
			
			reservedCode.setTrxType(TransactionType.DELETE_GROUP.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(group.getGroupId().toString());
			reservedCode.setUniqueCode(group.getGroupCode());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			int result = groupDAO.addPendingRecord(reservedCode);	
			
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, MODULE_NAME, group.getGroupName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, group.getGroupName());
			
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
		
	/**
	 * Removes every reservation whose dataId is this group's id string. When nothing was deleted,
	 * DATA_FAILED_UNLOCK is returned rather than thrown.
	 */
	public ReturnCode unlockPendingGroup(Group group) throws DraritorException {
		ReturnCode returnCode = null;
		
		try {
			logger.info("unlock pending group : "+ group);
			// DB Injection
			groupDAO = (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
						
			// Deletes by group id, not by code, so the call also releases a reservation whose code
			// has since changed, as resubmitGroup relies on.
			int result = groupDAO.deletePendingRecordById(group.getGroupId().toString());
			
			returnCode = result > 0 
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME, group.getGroupName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, group.getGroupName());
			
			return returnCode;
		} catch (DraritorException ex) {
			
			throw ex;
			
		} catch (Exception ex) {
			
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			
		}
	}
	
	/**
	 * group is the object that is validated, stamped and sent to the gateway; newGroup and
	 * prevGroup only fill the header's current and previous objects.
	 */
	public ReturnCode submitGroup(TransactionType trxType, Group group, Group newGroup, Group prevGroup) throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// The approver name is filled with the submitter's own username, as no approver is known
		// at submission time.
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.GROUP.getCode());
		userHeader.setPreviousObject(prevGroup);
		userHeader.setCurrentObject(newGroup);
		
		// The inherited stamping helpers run before the checks, so group already carries them when
		// it is submitted.
		setLastUpdatedBy(group);
		setLastUpdatedDate(group);
		setLastApprovedBy(group);
		setLastApprovedDate(group);

		// For a create, committed duplicates are checked before pending reservations, and the
		// first failing code is returned without contacting the gateway.
		if(trxType.equals(TransactionType.CREATE_GROUP)){
			setCreatedBy(group);
			setCreatedDate(group);
			ReturnCode duplicateRecord = checkDuplicateRecord(group);
			if(!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)){
				return duplicateRecord;
			} else {
				ReturnCode pendingRecord = checkDuplicatePendingRecord(group);
				
				if(!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)){
					return pendingRecord;
				}
			}
		} else if(trxType.equals(TransactionType.UPDATE_GROUP)){
			// An update must first pass the version check and then find no pending transaction on
			// the same group.
			ReturnCode dataVersion = checkGroupVersionDate(group);
			if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)){
				return dataVersion;
			} else {
				ReturnCode pendingRecord = checkPendingRecord(group);
				
				if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)){
					return pendingRecord;
				}
			}
		} else if(trxType.equals(TransactionType.DELETE_GROUP)){
			// A delete also needs a matching version and no pending transaction, and finally no
			// rows that still reference the group.
			ReturnCode dataVersion = checkGroupVersionDate(group);
			if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)){
				return dataVersion;
			} else {
				ReturnCode pendingRecord = checkPendingRecord(group);
				
				if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)){
					return pendingRecord;
				} else {
					ReturnCode availableIntegrity = checkReferentialIntegrityForDelete(group);
					if(!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)){
						return availableIntegrity;
					}
				}
			}
		}
		
		// The checks above run outside this try block, so their exceptions reach the caller as
		// those methods throw them.
		try {		
			
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			
			ReturnCode result = gateWay.submitData(trxType, group, userHeader);
			
			// AVM_NO_WORKFLOW means no approval step applies, so the version date is stamped and
			// the change is written directly, and the write result replaces the gateway's code.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)){
				setLastVersionDate(group);
				
				if (trxType.equals(TransactionType.CREATE_GROUP)){
					result = addGroup(group);	
				} else if (trxType.equals(TransactionType.UPDATE_GROUP)){
					result = updateGroup(group);				
				} else if (trxType.equals(TransactionType.DELETE_GROUP)){
					result = deleteGroup(group);
				}
				
			} else if (!result.isError()){
				// A non-error answer other than AVM_NO_WORKFLOW leaves the change awaiting
				// approval, so a reservation is written for its type. An error answer is returned
				// unchanged and no lock is taken.
				if (trxType.equals(TransactionType.CREATE_GROUP)){
					result = lockPendingInsertGroup(group);
				} else if (trxType.equals(TransactionType.UPDATE_GROUP)){
					result = lockPendingUpdateGroup(group);
				} else if (trxType.equals(TransactionType.DELETE_GROUP)){
					result = lockPendingDeleteGroup(group);
				}
			}
			
			return result;
			
		}catch (DraritorException ex) {
			
			throw ex;
			
		}catch (Exception ex){
			
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			
		}
	}

	/**
	 * Called by an approver: the submitted Group is rebuilt from the serialized workflow data, and
	 * only a completed approval writes it.
	 */
	public ReturnCode authorizeGroup(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.GROUP.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			Group applicationData = (Group) Serialization.deserializedObject(avmData.getSerializedData());
			// The stored group is fetched for every transaction type but is used only as the
			// previous object for updates.
			Group oldGroup = getGroup(applicationData.getGroupId());
			
			if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_GROUP){
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			}  else if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_GROUP){
				userHeader.setPreviousObject(oldGroup);
				userHeader.setCurrentObject(applicationData);
			} else {
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
				ReturnCode availableIntegrity = checkReferentialIntegrityForDelete(applicationData);
				if(!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)){
					return availableIntegrity;
				}
			}
			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
			
			// Only AVM_TRANSACTION_COMPLETED leads to a write; any other non-error code is
			// returned with the reservation left in place.
			if(!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)){
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
			
				if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_GROUP){
					returnCode = addGroup(applicationData);
				} else if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_GROUP){
					returnCode = updateGroup(applicationData);
				} else {
					returnCode = deleteGroup(applicationData);
				}
				
				// unlockPendingGroup is evaluated as an argument, so the reservation is removed
				// whether or not the write succeeded; failedWriteOrUnlock combines the two codes
				// into the one returned.
				returnCode = failedWriteOrUnlock(returnCode, unlockPendingGroup(applicationData));
			} 
				
			return returnCode;
			
		} catch (DraritorException ex) {
			
			throw ex;
			
		} catch (Exception ex){
			
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			
		}
	}

	/**
	 * The group sent to the gateway is the caller's argument, not the serialized data in avmData.
	 */
	public ReturnCode rejectGroup(AVMApplicationData avmData, String rejectionNote, Group group) throws DraritorException {
		ReturnCode returnCode = null;
		
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.GROUP.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			// The rejection note travels in the header remarks, and the gateway's code is returned
			// as it is.
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, group);
			
			return returnCode;
			
		} catch (DraritorException ex) {
				
			throw ex;
						
		} catch (Exception ex) {
			
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			
		}
	}

	/**
	 * The header takes a newly generated session id and empty remarks instead of the principal's
	 * session.
	 */
	public ReturnCode cancelGroup(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.GROUP.getCode());
		messageHeader.setSessionId(UUID.randomUUID());
		
		try {
			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			
			// The deserialized object is sent as it is, and after a non-error cancellation it is
			// cast to Group to release the reservation. The unlock result is not used, so the
			// gateway's code is returned.
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);

			if(!returnCode.isError()){
				unlockPendingGroup((Group) serializedData);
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
	 * currentGroup is the version held in the pending transaction and newGroup is the edited
	 * version; the deserialization runs before the try block.
	 */
	public ReturnCode resubmitGroup(AVMApplicationData avmData, Group newGroup) throws DraritorException {
		
		Group currentGroup = (Group) Serialization.deserializedObject(avmData.getSerializedData());
		
		ReturnCode returnCode = null;
		
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(UUID.randomUUID());
		userHeader.setModuleId(Module.GROUP.getCode());
		userHeader.setPreviousObject(currentGroup);
		userHeader.setCurrentObject(newGroup);
		
		setLastUpdatedBy(newGroup);
		setLastUpdatedDate(newGroup);
		setLastApprovedBy(newGroup);
		setLastApprovedDate(newGroup);

		// Duplicate checks run only for a create whose code changed. For example, if "G01" becomes
		// "G02", G02 is checked against committed and pending records. With an unchanged code the
		// checks are skipped, because the transaction's own reservation would be counted as a
		// pending duplicate.
		if(! currentGroup.getGroupCode().equals(newGroup.getGroupCode()) && avmData.getTrxType() == TransactionType.CREATE_GROUP.getCode()){
			setCreatedBy(newGroup);
			setCreatedDate(newGroup);
			
			ReturnCode duplicateRecord = checkDuplicateRecord(newGroup);
				
			if(!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)){
				return duplicateRecord;
			} else {
				ReturnCode pendingRecord = checkDuplicatePendingRecord(newGroup);
					
				if(!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)){
					return pendingRecord;
				}
			}
		}
		
		try {
			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			// The transaction type comes from avmData, not from the caller, so a resubmission
			// keeps its original type.
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newGroup);
			
			if (!returnCode.isError()) {
				// After the gateway accepts a create whose code changed, the reservation is
				// swapped: the old one is removed by group id and a new one holds the new code.
				// The results of these two calls are ignored.
				if(!currentGroup.getGroupCode().equals(newGroup.getGroupCode()) && avmData.getTrxType() == TransactionType.CREATE_GROUP.getCode()){
					unlockPendingGroup(currentGroup);
					lockPendingInsertGroup(newGroup);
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
	 * Returns the DAO value unchanged, including null when the DAO finds no match for the login
	 * id.
	 */
	public String getGroupNameByLoginId(String loginId) throws DraritorException{
		
		String groupCode = null;
		
		try {
			groupDAO= (GroupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			groupCode = groupDAO.getGroupNameByLoginId(loginId);
			
			return groupCode;
			
		} catch (DraritorException ex){			
			throw ex;
			
		} catch (Exception e){
			logger.error(e.getMessage(),e);
			throw new DraritorException (ReturnCode.ERROR_MANAGER.getCode(), e);
			
		}
	}
	
	
}
