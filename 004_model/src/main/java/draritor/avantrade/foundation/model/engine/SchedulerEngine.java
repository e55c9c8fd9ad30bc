/*
 * Builds a MessageHeader for each scheduler operation and sends it, with a ControlType control, to
 * the "schedulerGateway" bean, returning whatever the gateway returns. Every header gets fresh
 * random transaction and audit ids and the SCHEDULER module code. Submitter and session fields
 * come from the authenticated principal, except in stopScheduler, which uses the scheduler user
 * loaded through UserEngine. previousObject and currentObject carry the schedules involved: both
 * are null for control calls, only current is set for run and insert, and both are set for edit.
 * isSchedulerStarted is the one method that skips the gateway and asks the "schedulerMgr" bean
 * directly.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.integration.SchedulerGateway;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.scheduler.SchedulerManager;
import draritor.scheduler.model.entity.AssignmentTaskSchedule;
import draritor.util.UUIDUtil;

import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.SchedulerException;

/**
 * Holds no state besides the logger, and beans are looked up on every call, so the application
 * context must be ready before any method runs.
 */
public class SchedulerEngine {
	private static final Logger log=LogManager.getLogger(SchedulerEngine.class);
	public SchedulerEngine() {
		//blank constructor
	}
	
	/**
	 * Sends SYNCH_SCHEDULER_JOB with the flag fixed to true and no schedule objects in the header.
	 */
	public boolean synchJob(){
		MessageHeader h = new MessageHeader();
		// Both ids are new random UUIDs on each call, so no two requests share a transaction or
		// audit id.
		h.setTrxId(UUID.randomUUID());
		h.setAuditid(UUID.randomUUID());
		// The principal is fetched separately for each field rather than once into a local.
		h.setSubmitterId(
				SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId());
		h.setSubmitterName(
				SecurityContextHelper.getAuthenticatedPrincipal()
				.getUsername());
		h.setModuleId(Module.SCHEDULER.getCode());
		h.setPreviousObject(null);
		h.setCurrentObject(null);
		h.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal()
				.getSessionId());
		// Looked up by name rather than injected; the cast throws ClassCastException if the bean
		// under that name is not a SchedulerGateway.
		SchedulerGateway taskMgrGateway = (SchedulerGateway) ContextHelper.getApplicationContext().getBean("schedulerGateway");
		return taskMgrGateway.synchJob(ControlType.Control.SYNCH_SCHEDULER_JOB, true, h);
	}
	
	/**
	 * stopSchedulerFirst is forwarded unchanged alongside START_SCHEDULER.
	 */
	public boolean startScheduler(boolean stopSchedulerFirst){
		MessageHeader h = new MessageHeader();
		h.setTrxId(UUID.randomUUID());
		h.setAuditid(UUID.randomUUID());
		h.setSubmitterId(
				SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId());
		h.setSubmitterName(
				SecurityContextHelper.getAuthenticatedPrincipal()
				.getUsername());
		h.setModuleId(Module.SCHEDULER.getCode());
		h.setPreviousObject(null);
		h.setCurrentObject(null);
		h.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal()
				.getSessionId());
		SchedulerGateway taskMgrGateway = (SchedulerGateway) ContextHelper.getApplicationContext().getBean("schedulerGateway");
		return taskMgrGateway.startScheduler(ControlType.Control.START_SCHEDULER, stopSchedulerFirst, h); 
	}
	
	/**
	 * Fills the submitter fields from the scheduler user instead of the security context, so this
	 * method never reads the authenticated principal.
	 */
	public boolean stopScheduler(boolean waitForJobCompletion){
		UserEngine userEngine = (UserEngine) ContextHelper.getApplicationContext()
				.getBean("userEngine");
		MessageHeader h = new MessageHeader();
		h.setTrxId(UUID.randomUUID());
		h.setAuditid(UUID.randomUUID());
		// Fallback value: if loadUserScheduler throws DraritorException, the error is only logged,
		// the header is filled from this newly constructed User, and the stop request is still
		// sent.
		User schedUser = new User();
		try {
			schedUser=userEngine.loadUserScheduler();
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
		}
		h.setSubmitterId(
				schedUser.getContextId()
				);
		h.setSubmitterName(
				schedUser.getUserName()
				);
		h.setModuleId(Module.SCHEDULER.getCode());
		h.setPreviousObject(null);
		h.setCurrentObject(null);
		// With no principal involved, the session id is UUIDUtil.NULL.
		h.setSessionId(UUIDUtil.NULL);
		SchedulerGateway taskMgrGateway = (SchedulerGateway) ContextHelper.getApplicationContext().getBean("schedulerGateway");
		return taskMgrGateway.stopScheduler(ControlType.Control.STOP_SCHEDULER, waitForJobCompletion, h);
	}
	
	public boolean runJobManual(AssignmentTaskSchedule taskSchedule){
		MessageHeader h = new MessageHeader();
		h.setTrxId(UUID.randomUUID());
		h.setAuditid(UUID.randomUUID());
		h.setSubmitterId(
				SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId());
		h.setSubmitterName(
				SecurityContextHelper.getAuthenticatedPrincipal()
				.getUsername());
		h.setModuleId(Module.SCHEDULER.getCode());
		h.setPreviousObject(null);
		// The schedule to run goes into the header as current object and is also passed as the
		// gateway argument.
		h.setCurrentObject(taskSchedule);
		h.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal()
				.getSessionId());
		SchedulerGateway taskMgrGateway = (SchedulerGateway) ContextHelper.getApplicationContext().getBean("schedulerGateway");
		return taskMgrGateway.runManualJob(ControlType.Control.RUN_JOB, taskSchedule, h);
	}
	
	public int insertJob(AssignmentTaskSchedule taskSchedule){
		MessageHeader h = new MessageHeader();
		h.setTrxId(UUID.randomUUID());
		h.setAuditid(UUID.randomUUID());
		h.setSubmitterId(
				SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId());
		h.setSubmitterName(
				SecurityContextHelper.getAuthenticatedPrincipal()
				.getUsername());
		h.setModuleId(Module.SCHEDULER.getCode());
		h.setPreviousObject(null);
		h.setCurrentObject(taskSchedule);
		h.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal()
				.getSessionId());
		SchedulerGateway taskMgrGateway = (SchedulerGateway) ContextHelper.getApplicationContext().getBean("schedulerGateway");
		// Returns the gateway's int result for CREATE unchanged.
		return taskMgrGateway.insertJob(ControlType.Control.CREATE, taskSchedule, h);
	}
	
	public int editJob(AssignmentTaskSchedule prevTaskSchedule, AssignmentTaskSchedule taskSchedule){
		MessageHeader h = new MessageHeader();
		h.setTrxId(UUID.randomUUID());
		h.setAuditid(UUID.randomUUID());
		h.setSubmitterId(
				SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId());
		h.setSubmitterName(
				SecurityContextHelper.getAuthenticatedPrincipal()
				.getUsername());
		h.setModuleId(Module.SCHEDULER.getCode());
		// Only the header carries the old schedule; the gateway call below receives just the new
		// one.
		h.setPreviousObject(prevTaskSchedule);
		h.setCurrentObject(taskSchedule);
		h.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal()
				.getSessionId());
		SchedulerGateway taskMgrGateway = (SchedulerGateway) ContextHelper.getApplicationContext().getBean("schedulerGateway");
		return taskMgrGateway.editJob(ControlType.Control.UPDATE, taskSchedule, h);
	}
	
	/**
	 * determine if scheduler started or stopped.
	 * @return true if scheduler started, false if stopped or the state cannot be read
	 */
	public boolean isSchedulerStarted(){
		SchedulerManager schedulerManager = (SchedulerManager) ContextHelper.getApplicationContext().getBean("schedulerMgr");
		try {
			return schedulerManager.isSchedulerStarted();
		} catch (SchedulerException e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}
}
