/*
 * Holds one personal-customer upload: its own UUID, the detail lines, a count, and a record of who
 * created, updated and approved it and when. customerCount is a separate field with its own
 * setter, unlike UTCustomerExtUpload where the count follows the list, so the two can disagree;
 * for example, setting five customers leaves the count at 0 until setCustomerCount(5) is called.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.FileUpload;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * An uploaded file of personal customer data and its detail lines. File name, id and uploader
 * come from FileUpload.
 */
public class UploadCustomerPersonal extends FileUpload {
	private static final long serialVersionUID = 1L;

	private UUID uploadCustomerPersonalId;
	/**
	 * Stored as passed, not copied; the caller's later changes to the list show here.
	 */
	private List<UploadCustomerPersonalDetail> customers;
	private int customerCount;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	/**
	 * A Date kept apart from lastUpdatedDate and lastApprovedDate; the class sets none of these
	 * itself, so each stays null until a caller sets it.
	 */
	private Date lastVersionDate;

	public UUID getUploadCustomerPersonalId() {
		return uploadCustomerPersonalId;
	}

	public void setUploadCustomerPersonalId(UUID uploadCustomerPersonalId) {
		this.uploadCustomerPersonalId = uploadCustomerPersonalId;
	}

	public List<UploadCustomerPersonalDetail> getCustomers() {
		return customers;
	}

	public void setCustomers(List<UploadCustomerPersonalDetail> customers) {
		this.customers = customers;
	}

	public int getCustomerCount() {
		return customerCount;
	}

	public void setCustomerCount(int customerCount) {
		this.customerCount = customerCount;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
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

	public String getLastApprovedBy() {
		return lastApprovedBy;
	}

	public void setLastApprovedBy(String lastApprovedBy) {
		this.lastApprovedBy = lastApprovedBy;
	}

	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}

	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}
}
