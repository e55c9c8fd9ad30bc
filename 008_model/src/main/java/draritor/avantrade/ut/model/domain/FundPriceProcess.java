/*
 * Carries one queued processing record for a fund price group: the group it works on, a one-letter
 * status, a retry counter and audit fields. The bean has no logic of its own, so status and
 * retryCount change only through their setters.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Queued processing of an uploaded fund price group. Status is U (unprocessed), E or F, and
 * retryCount counts the processing attempts.
 */
public class FundPriceProcess implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID fundPriceProcessId;
	private UUID priceGroupId;
	/**
	 * Compared as text against the letters named above, so a null status matches none of them.
	 */
	private String status;
	/**
	 * Primitive, so a new record starts at 0 rather than null; a short tops out at 32767, and
	 * raising it past that with a cast wraps to -32768.
	 */
	private short retryCount;
	private String createdBy;
	/**
	 * The Date fields are stored and returned by reference, so changing a returned Date changes
	 * this record.
	 */
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private Date lastVersionDate;

	public UUID getFundPriceProcessId() {
		return fundPriceProcessId;
	}

	public void setFundPriceProcessId(UUID fundPriceProcessId) {
		this.fundPriceProcessId = fundPriceProcessId;
	}

	public UUID getPriceGroupId() {
		return priceGroupId;
	}

	public void setPriceGroupId(UUID priceGroupId) {
		this.priceGroupId = priceGroupId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public short getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(short retryCount) {
		this.retryCount = retryCount;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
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

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}
}
