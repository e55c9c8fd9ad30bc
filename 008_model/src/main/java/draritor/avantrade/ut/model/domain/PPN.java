/*
 * Records a tax amount tied to a transaction identifier, along with a transaction date, type,
 * grouping string, remarks and a second transaction id. It is a serializable bean with no logic.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class PPN implements Serializable {

	/**
	 * Fixed serialization id. Changing it makes previously serialized instances unreadable by this
	 * class.
	 */
	private static final long serialVersionUID = 91238950912L;

	private UUID trxIdentifier;

	private BigDecimal taxAmount;

	private Date trxDate;

	private Short trxType;

	/**
	 * Held as a String rather than a Date, so any grouping on it compares text, in whatever format
	 * the caller supplies.
	 */
	private String groupDate;

	private String remarks;
	
	private UUID avmTrxId;
	
	public UUID getAvmTrxId() {
		return avmTrxId;
	}

	public void setAvmTrxId(UUID avmTrxId) {
		this.avmTrxId = avmTrxId;
	}

	public UUID getTrxIdentifier() {
		return trxIdentifier;
	}

	public void setTrxIdentifier(UUID trxIdentifier) {
		this.trxIdentifier = trxIdentifier;
	}

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}

	public Date getTrxDate() {
		return trxDate;
	}

	public void setTrxDate(Date trxDate) {
		this.trxDate = trxDate;
	}

	public Short getTrxType() {
		return trxType;
	}

	public void setTrxType(Short trxType) {
		this.trxType = trxType;
	}

	public String getGroupDate() {
		return groupDate;
	}

	public void setGroupDate(String groupDate) {
		this.groupDate = groupDate;
	}
	
	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes, so an empty value and null print
		// differently. avmTrxId is not printed.
		return "PPN{" +
				"trxIdentifier=" + trxIdentifier +
				", taxAmount=" + taxAmount +
				", trxDate=" + trxDate +
				", trxType=" + trxType +
				", groupDate='" + groupDate + '\'' +
				", remarks='" + remarks + '\'' +
				'}';
	}
}
