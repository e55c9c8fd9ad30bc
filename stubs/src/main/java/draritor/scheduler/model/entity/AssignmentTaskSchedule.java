/*
 * Stands in for the maker's framework class draritor.scheduler.model.entity.AssignmentTaskSchedule: a task
 * scheduled with a cron expression, with its priority, activity and holiday flags.
 */
package draritor.scheduler.model.entity;

import java.util.Date;
import java.util.UUID;

public class AssignmentTaskSchedule implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private UUID scheduleId;
	private String scheduleName;
	private UUID taskId;
	private String taskName;
	private String className;
	private String functionName;
	private int functionType;
	private String cronExpression;
	private int executionMean;
	private int holidayActive;
	private Integer isActive;
	private int priority;
	private Date createDate;
	private Date lastUpdateDate;
	private UUID adminId;
	private UUID createdBy;
	private UUID lastUpdatedBy;
	private UUID prevTaskId;

	public UUID getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(UUID scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	public UUID getTaskId() {
		return taskId;
	}

	public void setTaskId(UUID taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public int getFunctionType() {
		return functionType;
	}

	public void setFunctionType(int functionType) {
		this.functionType = functionType;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public int getExecutionMean() {
		return executionMean;
	}

	public void setExecutionMean(int executionMean) {
		this.executionMean = executionMean;
	}

	public int getHolidayActive() {
		return holidayActive;
	}

	public void setHolidayActive(int holidayActive) {
		this.holidayActive = holidayActive;
	}

	public Integer getIsActive() {
		return isActive;
	}

	public void setIsActive(Integer isActive) {
		this.isActive = isActive;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public UUID getAdminId() {
		return adminId;
	}

	public void setAdminId(UUID adminId) {
		this.adminId = adminId;
	}

	public UUID getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(UUID createdBy) {
		this.createdBy = createdBy;
	}

	public UUID getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(UUID lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public UUID getPrevTaskId() {
		return prevTaskId;
	}

	public void setPrevTaskId(UUID prevTaskId) {
		this.prevTaskId = prevTaskId;
	}

}
