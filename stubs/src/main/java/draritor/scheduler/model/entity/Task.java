/*
 * Stands in for the maker's framework class draritor.scheduler.model.entity.Task: a task that can be scheduled.
 */
package draritor.scheduler.model.entity;

import java.util.UUID;

public class Task implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private UUID taskId;
	private String taskName;
	private String className;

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

}
