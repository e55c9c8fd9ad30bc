/*
 * Adds the owning fee structure's UUID to a FeeTier so that a tier row carries its parent link on
 * its own; its toString prints only that UUID and none of the inherited tier fields.
 */
package draritor.avantrade.ut.model.domain;

import java.util.UUID;

public class FeeTierExt extends FeeTier {
	private static final long serialVersionUID = -2174269054058995972L;
	private UUID feeStructureId;

	public UUID getFeeStructureId() {
		return feeStructureId;
	}

	public void setFeeStructureId(UUID feeStructureId) {
		this.feeStructureId = feeStructureId;
	}

	@Override
	public String toString() {
		return "FeeTierExt [feeStructureId=" + feeStructureId + "]";
	}
	
}
