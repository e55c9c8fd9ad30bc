/*
 * Serializable, Traversable identity document record holding the number, the owner name, the issue
 * and expiry dates and a type id. The setters for the two text fields trim surrounding whitespace,
 * and getId reports identificationId.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Identification implements Serializable, Traversable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * seq is plain data, and neither getId nor any check here uses it.
	 */
	private Long				seq;
	private UUID				identificationId;
	private String				idNumber;
	private String				idOwnerName;
	private Date				issuedDate;
	private Date				expiredDate;
	/**
	 * The document type is held as a UUID reference, not as a code or a name.
	 */
	private UUID				idType;

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}

	public UUID getIdentificationId() {
		return identificationId;
	}

	public void setIdentificationId(UUID identificationId) {
		this.identificationId = identificationId;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		// Whitespace is trimmed so that " A123 " and "A123" are stored the same way. Null stays
		// null rather than throwing.
		this.idNumber = idNumber == null ? null : idNumber.trim();
	}

	public String getIdOwnerName() {
		return idOwnerName;
	}

	public void setIdOwnerName(String idOwnerName) {
		// The owner name gets the same null-safe trimming as idNumber.
		this.idOwnerName = idOwnerName == null ? null : idOwnerName.trim();
	}

	public Date getIssuedDate() {
		return issuedDate;
	}

	public void setIssuedDate(Date issuedDate) {
		this.issuedDate = issuedDate;
	}

	public Date getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(Date expiredDate) {
		this.expiredDate = expiredDate;
	}

	public UUID getIdType() {
		return idType;
	}

	public void setIdType(UUID idType) {
		this.idType = idType;
	}

	@Override
	public Object getId() {
		// Identity is identificationId, not seq, so records with the same seq but different ids
		// stay distinct.
		return this.identificationId;
	}

	@Override
	public String toString() {
		return "Identification [seq=" + seq + ", identificationId=" + identificationId + ", idNumber=" + idNumber + ", idOwnerName=" + idOwnerName + ", issuedDate=" + issuedDate + ", expiredDate=" + expiredDate
				+ ", idType=" + idType + "]";
	}

}
