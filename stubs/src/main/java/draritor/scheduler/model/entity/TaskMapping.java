/*
 * Stands in for the maker's framework class draritor.scheduler.model.entity.TaskMapping: a predefined task of a
 * task type (name, class and function to run).
 */
package draritor.scheduler.model.entity;

public class TaskMapping implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String taskName;
	private String className;
	private String functionName;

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

}
