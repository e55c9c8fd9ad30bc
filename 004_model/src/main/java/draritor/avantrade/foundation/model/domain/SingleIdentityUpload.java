/*
 * Mutable, serializable holder for one upload record, with UUID file and record ids, the CIF and
 * SID codes, status and description text, and old and new SID and client-code values. It
 * implements Traversable, but only getId serves that interface. Every other member is a plain
 * field with a direct getter and setter, which does no trimming or checks.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.UUID;

public class SingleIdentityUpload implements Serializable, Traversable {

	/**
	 * The fixed serialVersionUID keeps objects written before a recompile readable after it, as
	 * long as the fields still match.
	 */
	private static final long serialVersionUID = 1786003336231944628L;
	private UUID singleIdentityFileId;
	private UUID singleIdentityId;	
	private String CIF;	
	private String SID;
	private String status;
	private String description;
	private String oldSid;
	private String oldClientCode;
	private String clientCode;
	private UUID invAccId;
	
	public UUID getSingleIdentityFileId() {
		return singleIdentityFileId;
	}
	public void setSingleIdentityFileId(UUID singleIdentityFileId) {
		this.singleIdentityFileId = singleIdentityFileId;
	}
	public UUID getSingleIdentityId() {
		return singleIdentityId;
	}
	public void setSingleIdentityId(UUID singleIdentityId) {
		this.singleIdentityId = singleIdentityId;
	}
	public String getCIF() {
		return CIF;
	}
	public void setCIF(String cIF) {
		CIF = cIF;
	}
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getOldSid() {
		return oldSid;
	}
	public void setOldSid(String oldSid) {
		this.oldSid = oldSid;
	}
	public String getOldClientCode() {
		return oldClientCode;
	}
	public void setOldClientCode(String oldClientCode) {
		this.oldClientCode = oldClientCode;
	}
	public String getClientCode() {
		return clientCode;
	}
	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}
	public  UUID getinvAccId() {
		return invAccId;
	}
	/**
	 * The argument, named customerId here, is stored as invAccId.
	 */
	public void setinvAccId(UUID customerId) {
		this.invAccId = customerId;
	}
	/**
	 * This always returns null, so neither UUID id field is exposed as the record's id.
	 */
	@Override
	public Object getId() {
		return null;
	}

}
