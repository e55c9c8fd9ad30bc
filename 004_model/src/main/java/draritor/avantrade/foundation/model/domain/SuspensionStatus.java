/*
 * Holds a suspension entry as a classification, a type and an effective date keyed by an ifua
 * string, with no checks between them.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;

public class SuspensionStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String classification;
	/**
	 * The Date object is shared with callers, not copied.
	 */
	private Date effectiveDate;
	private String ifua;
	private String type;

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public String getIfua() {
		return ifua;
	}

	public void setIfua(String ifua) {
		this.ifua = ifua;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
