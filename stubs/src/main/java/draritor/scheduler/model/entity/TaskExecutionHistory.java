/*
 * Stands in for the maker's framework class draritor.scheduler.model.entity.TaskExecutionHistory: one run of a
 * scheduled task (start time, status, description).
 */
package draritor.scheduler.model.entity;

import java.util.Date;
import java.util.UUID;

public class TaskExecutionHistory implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private UUID scheduleId;
	private UUID taskId;
	private String taskName;
	private Date startTime;
	private Integer status;
	private String description;

	public UUID getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(UUID scheduleId) {
		this.scheduleId = scheduleId;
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

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
