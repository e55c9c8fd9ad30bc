/*
 * Identifies an investment manager by UUID and code and carries the full name. The accessors do no
 * checks, so any field may be null when read.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.UUID;

public class InvestmentManager implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fullName;
	private String invManagerCode;
	private UUID invManagerId;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getInvManagerCode() {
		return invManagerCode;
	}

	public void setInvManagerCode(String invManagerCode) {
		this.invManagerCode = invManagerCode;
	}

	public UUID getInvManagerId() {
		return invManagerId;
	}

	public void setInvManagerId(UUID invManagerId) {
		this.invManagerId = invManagerId;
	}
}
