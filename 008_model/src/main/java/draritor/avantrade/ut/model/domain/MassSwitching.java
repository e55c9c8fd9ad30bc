/*
 * Records one mass switching event for an investment account and customer: its id, the total
 * outstanding amount, the switching date, the from and to product ids, the currency, and who
 * created and last approved it and when. It is Serializable and implements Traversable, whose
 * getId it supplies. Every other member is a plain accessor, and toString lists every field.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class MassSwitching implements Serializable, Traversable {
	/**
	 * Java compares this version id on deserialization and rejects a stream that carries a
	 * different one.
	 */
	private static final long serialVersionUID = 1L;
	private UUID massSwitchingId;
	/**
	 * Because this is a BigDecimal, scale is kept: 100 and 100.00 print differently, and equals
	 * treats them as unequal.
	 */
	private BigDecimal totalOutstanding;
	private Date massSwitchingDate;
	private String createdBy;
	private Date createdDate;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private UUID invAccountId;
	private UUID customerId;
	private String currency;
	/**
	 * productIdFrom and productIdTo are independent fields, and nothing here stops them from being
	 * equal or null.
	 */
	private UUID productIdFrom;
	private UUID productIdTo;

	public UUID getProductIdFrom() {
		return productIdFrom;
	}

	public void setProductIdFrom(UUID productIdFrom) {
		this.productIdFrom = productIdFrom;
	}

	public UUID getProductIdTo() {
		return productIdTo;
	}

	public void setProductIdTo(UUID productIdTo) {
		this.productIdTo = productIdTo;
	}

	public Object getId() {
		return null;
	}
	
	public UUID getMassSwitchingId() {
		return massSwitchingId;
	}
	public void setMassSwitchingId(UUID massSwitchingId) {
		this.massSwitchingId = massSwitchingId;
	}
	public BigDecimal getTotalOutstanding() {
		return totalOutstanding;
	}
	public void setTotalOutstanding(BigDecimal totalOutstanding) {
		this.totalOutstanding = totalOutstanding;
	}
	public Date getMassSwitchingDate() {
		return massSwitchingDate;
	}
	public void setMassSwitchingDate(Date massSwitchingDate) {
		this.massSwitchingDate = massSwitchingDate;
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
	public UUID getInvAccountId() {
		return invAccountId;
	}
	public void setInvAccountId(UUID invAccountId) {
		this.invAccountId = invAccountId;
	}
	public UUID getCustomerId() {
		return customerId;
	}
	public void setCustomerId(UUID customerId) {
		this.customerId = customerId;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public String toString() {
		// Fields print unquoted, with the two product ids last, and a null value appears as null.
		// Dates use Date.toString, which formats in the JVM's default time zone.
		return "MassSwitching [massSwitchingId=" + massSwitchingId + ", totalOutstanding=" + totalOutstanding
				+ ", massSwitchingDate=" + massSwitchingDate + ", createdBy=" + createdBy + ", createdDate="
				+ createdDate + ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate
				+ ", invAccountId=" + invAccountId + ", customerId=" + customerId + ", currency=" + currency
				+ ", productIdFrom=" + productIdFrom + ", productIdTo=" + productIdTo + "]";
	}
	
	
}
