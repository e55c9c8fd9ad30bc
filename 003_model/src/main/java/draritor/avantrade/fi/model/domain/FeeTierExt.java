/*
 * Adds a feeStructureId UUID to FeeTier. getId and toString are inherited, so neither one uses or
 * prints the new field.
 */
package draritor.avantrade.fi.model.domain;

import java.util.UUID;

public class FeeTierExt extends FeeTier {

	private static final long serialVersionUID = 6174767239058089255L;

	private UUID feeStructureId;

	public UUID getFeeStructureId() {
		return feeStructureId;
	}

	public void setFeeStructureId(UUID feeStructureId) {
		this.feeStructureId = feeStructureId;
	}

}
