/*
 * Serializable holder of one String, refCode, stored exactly as passed; the value is a String, not
 * a java.util.UUID.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;

public class AuditUUID implements Serializable {

	private static final long serialVersionUID = 1L;

	private String refCode;

	public String getRefCode() {
		return refCode;
	}

	public void setRefCode(String refCode) {
		this.refCode = refCode;
	}
}
