/*
 * Carries a response message and a status tied to a settlement account number and a transaction
 * id, plus who created the entry and when. Every setter stores its argument as given and every
 * getter returns the stored reference, with no checks and no copies. All fields start as null, so
 * a reader must allow for any of them being unset.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class SettlementHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	private String responseMessage;
	/**
	 * A boxed Short, so an entry with no status set reads back as null, not as zero.
	 */
	private Short responseStatus;
	private String stlAccountNo;
	private UUID trxId;
	private String createdBy;
	/**
	 * The stored Date object is shared with callers, so changing the returned Date changes this
	 * entry too.
	 */
	private Date createdDate;

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public Short getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(Short responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getStlAccountNo() {
		return stlAccountNo;
	}

	public void setStlAccountNo(String stlAccountNo) {
		this.stlAccountNo = stlAccountNo;
	}

	public UUID getTrxId() {
		return trxId;
	}

	public void setTrxId(UUID trxId) {
		this.trxId = trxId;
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
}
