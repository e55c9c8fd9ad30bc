/*
 * Holds one group of PPN journal posting headers with the date range they cover and who created it
 * and when. The headers list is stored by reference, and the range text reads dateFrom and dateTo
 * at each call, so it follows later setter calls.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A PPN journal submission: the headers posted together for one date range.
 */
public class PpnJournalPostingGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID ppnJournalPostingGroupId;
	private Date dateFrom;
	private Date dateTo;
	private List<PpnJournalPostingHeader> ppnJournalPostingHeaders;
	private String createdBy;
	private Date createdDate;

	public UUID getPpnJournalPostingGroupId() {
		return ppnJournalPostingGroupId;
	}

	public void setPpnJournalPostingGroupId(UUID ppnJournalPostingGroupId) {
		this.ppnJournalPostingGroupId = ppnJournalPostingGroupId;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public List<PpnJournalPostingHeader> getPpnJournalPostingHeaders() {
		return ppnJournalPostingHeaders;
	}

	public void setPpnJournalPostingHeaders(List<PpnJournalPostingHeader> ppnJournalPostingHeaders) {
		this.ppnJournalPostingHeaders = ppnJournalPostingHeaders;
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

	/**
	 * The date range as "yyyyMMdd - yyyyMMdd". Screens sort groups by this text and split it at
	 * " - " to show the two dates. A missing date gives an empty part.
	 */
	public String getDateFromDateToString() {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe; it uses the
		// default time zone, so the same Date can print differently in other zones.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String from = (dateFrom == null) ? "" : format.format(dateFrom);
		String to = (dateTo == null) ? "" : format.format(dateTo);
		// yyyyMMdd is fixed-width and zero-padded, so sorting the text orders groups by dateFrom
		// first; with both dates null the result is " - ", which sorts before any dated group.
		return from + " - " + to;
	}

	/**
	 * A fresh random UUID on each call, not derived from the group's contents.
	 */
	public static UUID generateId() {
		return UUID.randomUUID();
	}
}
