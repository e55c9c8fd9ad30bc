/*
 * Holds the three columns a search row shows for an investment manager: its id, its code and its
 * full name.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.UUID;

/**
 * Row of the investment manager search.
 */
public class InvestmentManagerSearchResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Named as in InvestmentManager, so code that copies properties by name between the two
	 * carries these three across.
	 */
	private UUID invManagerId;
	private String invManagerCode;
	private String fullName;

	public UUID getInvManagerId() {
		return invManagerId;
	}

	public void setInvManagerId(UUID invManagerId) {
		this.invManagerId = invManagerId;
	}

	public String getInvManagerCode() {
		return invManagerCode;
	}

	public void setInvManagerCode(String invManagerCode) {
		this.invManagerCode = invManagerCode;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
