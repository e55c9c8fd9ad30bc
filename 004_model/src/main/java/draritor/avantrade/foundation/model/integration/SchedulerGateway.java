package draritor.avantrade.foundation.model.integration;

import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.scheduler.model.entity.AssignmentTaskSchedule;

import org.springframework.integration.annotation.Header;

/**
 * Each call becomes a message. The annotated arguments go into the CONTROL_TYPE and MESSAGE_HEADER
 * headers, and the one unannotated argument becomes the payload.
 */
public interface SchedulerGateway {
	/**
	 * AuditTransformer reads the control type under this same key. For sync, start and stop, the
	 * boolean flag itself is sent as the payload.
	 */
	public static final String CTRL_TYPE = "CONTROL_TYPE";
	/**
	 * Sync job.
	 *
	 * @param controlType      the control type
	 * @param synchJob the synch job
	 * @param auditContext the audit context
	 * @return true, if successful
	 */
	public boolean synchJob(@Header(CTRL_TYPE) ControlType.Control controlType, boolean synchJob, @Header("MESSAGE_HEADER") MessageHeader auditContext);
	
	/**
	 * Start scheduler.
	 *
	 * @param controlType      the control type
	 * @param startScheduler the start scheduler
	 * @param auditContext the audit context
	 * @return true, if successful
	 */
	public boolean startScheduler(@Header(CTRL_TYPE) ControlType.Control controlType, boolean startScheduler, @Header("MESSAGE_HEADER") MessageHeader auditContext);
	
	/**
	 * Stop scheduler.
	 *
	 * @param controlType      the control type
	 * @param stopScheduler the stop scheduler
	 * @param auditContext the audit context
	 * @return true, if successful
	 */
	public boolean stopScheduler(@Header(CTRL_TYPE) ControlType.Control controlType, boolean stopScheduler, @Header("MESSAGE_HEADER") MessageHeader auditContext);
	
	/**
	 * Run manual job.
	 *
	 * @param controlType      the control type
	 * @param jobSchedule the job schedule
	 * @param auditContext the audit context
	 * @return true, if successful
	 */
	public boolean runManualJob(@Header(CTRL_TYPE) ControlType.Control controlType, AssignmentTaskSchedule jobSchedule, @Header("MESSAGE_HEADER") MessageHeader auditContext);
	
	/**
	 * Insert job.
	 *
	 * @param controlType      the control type
	 * @param jobSchedule the job schedule
	 * @param auditContext the audit context
	 * @return the int
	 */
	public int insertJob(@Header(CTRL_TYPE) ControlType.Control controlType, AssignmentTaskSchedule jobSchedule, @Header("MESSAGE_HEADER") MessageHeader auditContext);
	
	/**
	 * Edits the job.
	 *
	 * @param controlType      the control type
	 * @param jobSchedule the job schedule
	 * @param auditContext the audit context
	 * @return the int
	 */
	public int editJob(@Header(CTRL_TYPE) ControlType.Control controlType, AssignmentTaskSchedule jobSchedule, @Header("MESSAGE_HEADER") MessageHeader auditContext);

}
