/*
 * Holds one settlement batch: the batch file's name and raw bytes, a type and status, a running
 * number, audit fields, and two child lists of settlements and integration results. It is a
 * mutable bean with no checks between fields. The lists, the byte array and the dates are shared
 * by reference with whoever sets or reads them. spawn is only another way to get an empty
 * instance, with every field null.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SettlementProcess implements Serializable {

	private static final long serialVersionUID = 1L;

	private String batchFileName;
	private Date createdDate;
	private UUID settlementId;
	/**
	 * The getter returns this very list, not a copy. A new process holds null here, not an empty
	 * list, so a caller must set a list before adding to it.
	 */
	private List<SettlementIntegration> settlementIntegrations;
	private Short settlementType;
	/**
	 * Follows the same sharing rule and the same null start as the integration list.
	 */
	private List<Settlement> settlements;
	/**
	 * Stored on its own and never worked out from the lists, so it may differ from
	 * settlements.size() unless the caller keeps the two in step.
	 */
	private Integer totalRecords;
	/**
	 * The array itself is shared. getBatchFile hands out the stored array and setBatchFile keeps
	 * the caller's array, so writing into either one changes the other. When the object is
	 * serialized, the whole file content goes with it.
	 */
	private byte[] batchFile;
	private String createdBy;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private String moduleId;
	private String settlementNo;
	/**
	 * A String, whereas settlementType is a Short. The two are set separately, and no code here
	 * relates them.
	 */
	private String status;

	public String getBatchFileName() {
		return batchFileName;
	}

	public void setBatchFileName(String batchFileName) {
		this.batchFileName = batchFileName;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public UUID getSettlementId() {
		return settlementId;
	}

	public void setSettlementId(UUID settlementId) {
		this.settlementId = settlementId;
	}

	public List<SettlementIntegration> getSettlementIntegrations() {
		return settlementIntegrations;
	}

	public void setSettlementIntegrations(List<SettlementIntegration> settlementIntegrations) {
		this.settlementIntegrations = settlementIntegrations;
	}

	public Short getSettlementType() {
		return settlementType;
	}

	public void setSettlementType(Short settlementType) {
		this.settlementType = settlementType;
	}

	public List<Settlement> getSettlements() {
		return settlements;
	}

	public void setSettlements(List<Settlement> settlements) {
		this.settlements = settlements;
	}

	public Integer getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(Integer totalRecords) {
		this.totalRecords = totalRecords;
	}

	public byte[] getBatchFile() {
		return batchFile;
	}

	public void setBatchFile(byte[] batchFile) {
		this.batchFile = batchFile;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getSettlementNo() {
		return settlementNo;
	}

	public void setSettlementNo(String settlementNo) {
		this.settlementNo = settlementNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Static factory with the same effect as the no-argument constructor.
	 */
	public static SettlementProcess spawn() {
		return new SettlementProcess();
	}
}
