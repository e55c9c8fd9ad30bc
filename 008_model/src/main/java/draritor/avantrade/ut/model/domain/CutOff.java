/*
 * Serializable cut-off record that the audit framework can identify through Traversable. getId
 * returns cutOffId. The cut-off moment is split across two Dates, cutOffDate and cutOffTime, and
 * the end of the range is split the same way into cutOffDateTo and cutOffTimeTo.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class CutOff implements Serializable, Traversable {
	/**
	 * Explicit serial version 1L; changing it breaks deserialization of stored instances.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Identity for the audit layer: getId returns this value.
	 */
	private UUID cutOffId;

    /**
     * Short code, stored as given with no range check.
     */
    private Short cutOffType;

    private Date cutOffDate;

    /**
     * The time sits in its own Date, separate from cutOffDate; combining the two is left to
     * callers.
     */
    private Date cutOffTime;

    private Date valueDate;

    private Date cutOffDateTo;

    private Date cutOffTimeTo;



	public UUID getCutOffId() {
		return cutOffId;
	}

	public Date getCutOffDateTo() {
		return cutOffDateTo;
	}

	public void setCutOffDateTo(Date cutOffDateTo) {
		this.cutOffDateTo = cutOffDateTo;
	}

	public Date getCutOffTimeTo() {
		return cutOffTimeTo;
	}

	public void setCutOffTimeTo(Date cutOffTimeTo) {
		this.cutOffTimeTo = cutOffTimeTo;
	}

	public void setCutOffId(UUID cutOffId) {
		this.cutOffId = cutOffId;
	}

	public Short getCutOffType() {
		return cutOffType;
	}

	public void setCutOffType(Short cutOffType) {
		this.cutOffType = cutOffType;
	}

	public Date getCutOffDate() {
		return cutOffDate;
	}

	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}

	public Date getCutOffTime() {
		return cutOffTime;
	}

	public void setCutOffTime(Date cutOffTime) {
		this.cutOffTime = cutOffTime;
	}

	public Date getValueDate() {
		return valueDate;
	}

	public void setValueDate(Date valueDate) {
		this.valueDate = valueDate;
	}

	/**
	 * Satisfies Traversable by returning cutOffId, so the id is null until setCutOffId is called.
	 */
	@Override
	public Object getId() {
		return cutOffId;
	}

	@Override
	public String toString() {
		// Prints five fields; cutOffDateTo and cutOffTimeTo are not included.
		return "CutOff [cutOffId=" + cutOffId + ", cutOffType=" + cutOffType + ", cutOffDate=" + cutOffDate
				+ ", cutOffTime=" + cutOffTime + ", valueDate=" + valueDate + "]";
	}

    
}
