/*
 * Serializable holder for one identification record. It holds a UUID key, an id number and owner
 * name, a type as a UUID, issue and expiry dates, a sequence number, and an uploaded file as raw
 * bytes with its file name. getId() returns the same key as getIdentificationId().
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class CustomerId implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date expiredDate;
	private String fileName;
	private String idNumber;
	private String idOwnerName;
	private UUID idType;
	private UUID identificationId;
	private Date issuedDate;
	private Long seq;
	/**
	 * The byte array is stored and returned without copying, so writing into an array a caller
	 * holds changes the file in this object, and the whole array is serialized with the object.
	 */
	private byte[] uploadedFile;

	public Date getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(Date expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getIdOwnerName() {
		return idOwnerName;
	}

	public void setIdOwnerName(String idOwnerName) {
		this.idOwnerName = idOwnerName;
	}

	public UUID getIdType() {
		return idType;
	}

	public void setIdType(UUID idType) {
		this.idType = idType;
	}

	public UUID getIdentificationId() {
		return identificationId;
	}

	public void setIdentificationId(UUID identificationId) {
		this.identificationId = identificationId;
	}

	public Date getIssuedDate() {
		return issuedDate;
	}

	public void setIssuedDate(Date issuedDate) {
		this.issuedDate = issuedDate;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}

	public byte[] getUploadedFile() {
		return uploadedFile;
	}

	public void setUploadedFile(byte[] uploadedFile) {
		this.uploadedFile = uploadedFile;
	}

	/**
	 * The id by which audit and approval code know an identification (its identification id).
	 */
	public UUID getId() {
		return identificationId;
	}
}
