/*
 * A named fee structure effective from a date, holding its fee tiers. Its id is the identity
 * returned through Traversable.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A named fee structure of a fixed income product, effective from a date, with its fee tiers.
 */
public class FeeStructure implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	private UUID feeStructureId;
	private String feeStructureName;
	private Date effectiveDate;
	/**
	 * The setter keeps the caller's list itself, so edits to that list change the structure.
	 */
	private List<FeeTier> feeTiers;

	public UUID getFeeStructureId() {
		return feeStructureId;
	}

	public void setFeeStructureId(UUID feeStructureId) {
		this.feeStructureId = feeStructureId;
	}

	public String getFeeStructureName() {
		return feeStructureName;
	}

	public void setFeeStructureName(String feeStructureName) {
		this.feeStructureName = feeStructureName;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public List<FeeTier> getFeeTiers() {
		return feeTiers;
	}

	public void setFeeTiers(List<FeeTier> feeTiers) {
		this.feeTiers = feeTiers;
	}

	/**
	 * The audit identity is the fee structure id.
	 */
	@Override
	public Object getId() {
		return getFeeStructureId();
	}

}
