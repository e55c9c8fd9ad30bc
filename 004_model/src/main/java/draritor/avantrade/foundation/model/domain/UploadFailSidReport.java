/*
 * Holds one row of a report on failed single identity uploads. It combines customer identity,
 * branch, account and sid registration details with a failure reason and report metadata. It is a
 * mutable bean. Setters store values without checks, and no field is derived from another. Every
 * reference field starts as null, while existingSid starts as false.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class UploadFailSidReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clientCode;
	/**
	 * The Customer object and customerId are stored separately. setCustomer does not update
	 * customerId, so the two can disagree unless the caller sets both.
	 */
	private Customer customer;
	private UUID customerId;
	private Short customerType;
	/**
	 * A primitive boolean, so it is never null and reads false until set. Its getter uses the get
	 * prefix, which bean introspection accepts for a boolean.
	 */
	private boolean existingSid;
	private String failedReason;
	private String lastUpdatedBy;
	private String registrationStatus;
	private String sid;
	private Date sidRegisterDate;
	private String branchCode;
	private String branchName;
	/**
	 * A Long here, while SingleIdentity keeps cif as a String, so copying between the two needs a
	 * conversion.
	 */
	private Long cif;
	private String fullName;
	private String ifua;
	private String investmentAccountNo;
	private Date lastUpdatedDate;
	/**
	 * Kept apart from lastUpdatedDate and sidRegisterDate. None of these dates is set
	 * automatically.
	 */
	private Date reportDate;
	private UUID reportId;
	/**
	 * An Integer, while customerType is a Short. Callers must box and compare them as their own
	 * types.
	 */
	private Integer reportType;

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public UUID getCustomerId() {
		return customerId;
	}

	public void setCustomerId(UUID customerId) {
		this.customerId = customerId;
	}

	public Short getCustomerType() {
		return customerType;
	}

	public void setCustomerType(Short customerType) {
		this.customerType = customerType;
	}

	public boolean getExistingSid() {
		return existingSid;
	}

	public void setExistingSid(boolean existingSid) {
		this.existingSid = existingSid;
	}

	public String getFailedReason() {
		return failedReason;
	}

	public void setFailedReason(String failedReason) {
		this.failedReason = failedReason;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public String getRegistrationStatus() {
		return registrationStatus;
	}

	public void setRegistrationStatus(String registrationStatus) {
		this.registrationStatus = registrationStatus;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public Date getSidRegisterDate() {
		return sidRegisterDate;
	}

	public void setSidRegisterDate(Date sidRegisterDate) {
		this.sidRegisterDate = sidRegisterDate;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public Long getCif() {
		return cif;
	}

	public void setCif(Long cif) {
		this.cif = cif;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getIfua() {
		return ifua;
	}

	public void setIfua(String ifua) {
		this.ifua = ifua;
	}

	public String getInvestmentAccountNo() {
		return investmentAccountNo;
	}

	public void setInvestmentAccountNo(String investmentAccountNo) {
		this.investmentAccountNo = investmentAccountNo;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public Date getReportDate() {
		return reportDate;
	}

	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}

	public UUID getReportId() {
		return reportId;
	}

	public void setReportId(UUID reportId) {
		this.reportId = reportId;
	}

	public Integer getReportType() {
		return reportType;
	}

	public void setReportType(Integer reportType) {
		this.reportType = reportType;
	}
}
