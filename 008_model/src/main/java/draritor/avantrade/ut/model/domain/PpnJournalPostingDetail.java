/*
 * Links one transaction to a PPN journal posting header: each instance carries its own id, the
 * header id, the transaction id and audit fields. The header holds a list of these, but the link
 * back is only a UUID, so a detail never holds its header object, and moving it means changing
 * ppnJournalPostingHeaderId.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Transaction line of a PPN journal posting header, keyed by the header and the transaction id.
 */
public class PpnJournalPostingDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID ppnJournalPostingDetailId;
	private UUID ppnJournalPostingHeaderId;
	/**
	 * Nothing here stops the same trxId from appearing in two details; any uniqueness has to come
	 * from the code that builds the list.
	 */
	private UUID trxId;
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;

	public UUID getPpnJournalPostingDetailId() {
		return ppnJournalPostingDetailId;
	}

	public void setPpnJournalPostingDetailId(UUID ppnJournalPostingDetailId) {
		this.ppnJournalPostingDetailId = ppnJournalPostingDetailId;
	}

	public UUID getPpnJournalPostingHeaderId() {
		return ppnJournalPostingHeaderId;
	}

	public void setPpnJournalPostingHeaderId(UUID ppnJournalPostingHeaderId) {
		this.ppnJournalPostingHeaderId = ppnJournalPostingHeaderId;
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
}
