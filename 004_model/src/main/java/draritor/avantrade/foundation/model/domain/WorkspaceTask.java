package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.UUID;

/**
 * Summary entry of pending work per module.
 */
public class WorkspaceTask implements Serializable {

	private static final long serialVersionUID = -652419512977218491L;
	private UUID summaryId;
	/**
	 * moduleId, taskCount and taskType are primitive ints, so they read 0 when never set. The UUID
	 * and String fields read null instead.
	 */
	private int moduleId;
	private String moduleName;
	private int taskCount;
	private int taskType;
	private String fileLocation;
	private String titleLocation;	
	/**
	 * @return the summaryId
	 */
	public UUID getSummaryId() {
		return summaryId;
	}
	/**
	 * @param summaryId the summaryId to set
	 */
	public void setSummaryId(UUID summaryId) {
		this.summaryId = summaryId;
	}
	/**
	 * @return the moduleName
	 */
	public String getModuleName() {
		return moduleName;
	}
	/**
	 * @param moduleName the moduleName to set
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	/**
	 * @param taskCount the taskCount to set
	 */
	public void setTaskCount(int taskCount) {
		// No range check is done, so negative counts are stored as given.
		this.taskCount = taskCount;
	}
	/**
	 * @return the taskCount
	 */
	public int getTaskCount() {
		return taskCount;
	}
	/**
	 * @param fileLocation the fileLocation to set
	 */
	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}
	/**
	 * @return the fileLocation
	 */
	public String getFileLocation() {
		return fileLocation;
	}
	/**
	 * @param titleLocation the titleLocation to set
	 */
	public void setTitleLocation(String titleLocation) {
		this.titleLocation = titleLocation;
	}
	/**
	 * @return the titleLocation
	 */
	public String getTitleLocation() {
		return titleLocation;
	}
	/**
	 * @param moduleId the moduleId to set
	 */
	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}
	/**
	 * @return the moduleId
	 */
	public int getModuleId() {
		return moduleId;
	}
	/**
	 * @param taskType the taskType to set
	 */
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
	/**
	 * @return the taskType
	 */
	public int getTaskType() {
		return taskType;
	}
	@Override
	public String toString() {
		return "WorkspaceTask [summaryId=" + summaryId + ", moduleId="
				+ moduleId + ", moduleName=" + moduleName + ", taskCount="
				+ taskCount + ", taskType=" + taskType + ", fileLocation="
				+ fileLocation + ", titleLocation=" + titleLocation + "]";
	}
	
	
	
	
}
