/*
 * Holds a run date, a previous date, a status text, a user name and a timestamp as a serializable
 * bean. Unlike the Traversable beans beside it, it has no getId.
 */
package draritor.avantrade.fi.model.domain;

import java.io.Serializable;
import java.util.Date;

public class EOD implements Serializable {

	/**
	 * Changing this fixed serialVersionUID makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 8214679250351247511L;

	private Date eodDate;

	private Date lastEODDate;

	private String eodStatus;

	private String eodUser;

	private Date eodTimestamp;

	public Date getEodDate() {
		return eodDate;
	}

	public void setEodDate(Date eodDate) {
		this.eodDate = eodDate;
	}

	public Date getLastEODDate() {
		return lastEODDate;
	}

	public void setLastEODDate(Date lastEODDate) {
		this.lastEODDate = lastEODDate;
	}

	public String getEodStatus() {
		return eodStatus;
	}

	public void setEodStatus(String eodStatus) {
		// Unlike the other beans here, the String setters in this class store values untrimmed.
		this.eodStatus = eodStatus;
	}

	public String getEodUser() {
		return eodUser;
	}

	public void setEodUser(String eodUser) {
		this.eodUser = eodUser;
	}

	public Date getEodTimestamp() {
		return eodTimestamp;
	}

	public void setEodTimestamp(Date eodTimestamp) {
		this.eodTimestamp = eodTimestamp;
	}

	@Override
	public String toString() {
		return "EOD [eodDate=" + eodDate + ", lastEODDate=" + lastEODDate
				+ ", eodStatus=" + eodStatus + ", eodUser=" + eodUser
				+ ", eodTimestamp=" + eodTimestamp + "]";
	}

}
