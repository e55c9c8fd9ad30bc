/*
 * Serializable holder for one document. It holds a UUID key, a name and number, a type as a UUID,
 * issue and expiry dates, a parent document UUID, a sequence number, a delete status, and the
 * uploaded file as raw bytes with its file name. CustomerDocument extends it unchanged, so changes
 * here shape both.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Document implements Serializable {

	private static final long serialVersionUID = 1L;

	private Short deleteStatus;
	private UUID documentId;
	private String documentName;
	private String documentNo;
	private UUID documentType;
	private Date expiredDate;
	private String fileName;
	private Date issuedDate;
	/**
	 * Links to another document only by UUID, and null is accepted, so a document without a parent
	 * simply leaves it unset.
	 */
	private UUID parentDocumentId;
	/**
	 * The byte array is kept and returned without copying, so a caller's writes to it change this
	 * document, and the whole array is serialized with the object.
	 */
	private byte[] uploadedFile;
	private Long seq;

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public UUID getDocumentId() {
		return documentId;
	}

	public void setDocumentId(UUID documentId) {
		this.documentId = documentId;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getDocumentNo() {
		return documentNo;
	}

	public void setDocumentNo(String documentNo) {
		this.documentNo = documentNo;
	}

	public UUID getDocumentType() {
		return documentType;
	}

	public void setDocumentType(UUID documentType) {
		this.documentType = documentType;
	}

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

	public Date getIssuedDate() {
		return issuedDate;
	}

	public void setIssuedDate(Date issuedDate) {
		this.issuedDate = issuedDate;
	}

	public UUID getParentDocumentId() {
		return parentDocumentId;
	}

	public void setParentDocumentId(UUID parentDocumentId) {
		this.parentDocumentId = parentDocumentId;
	}

	public byte[] getUploadedFile() {
		return uploadedFile;
	}

	public void setUploadedFile(byte[] uploadedFile) {
		this.uploadedFile = uploadedFile;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}
}
