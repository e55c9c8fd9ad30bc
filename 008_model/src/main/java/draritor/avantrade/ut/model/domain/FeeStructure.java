/*
 * Holds one fee setup as a mutable bean: a name, an effective date, short codes for calculation
 * type, redemption charging, fee sharing and trailing fees, two BigDecimal fee values, and a list
 * of FeeTier rows. Callers fill it through the no-argument constructor and setters. No setter
 * checks its input or ties one field to another, so any consistency between the codes and the
 * tiers is up to the calling code. It is Serializable and Traversable, and its Traversable
 * identity is the feeStructureId UUID.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FeeStructure implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;
	private UUID feeStructureId;
	private String feeStructureName;
	private Date effectiveDate;
	private Short calculationType;
	private Short redemptionFeeChargeFrom;
	private BigDecimal frontEndLoadFee;
	private Short feeSharingCalcMthd;
	private Short trailingFeeMthd;
	private BigDecimal managementFee;
	/**
	 * The setter stores the list reference as given and the getter returns that same reference, so
	 * a change made through either one reaches this object; the field stays null until set.
	 */
	private List<FeeTier> feeTiers;
	private String yearBasis;
	private Integer navDate;
	private String dateRange;
	private Integer osUnitBalanceDate;
	private Integer osHolidayDate;
	
	public FeeStructure() {
	}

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
		// Trims surrounding whitespace and keeps null as null, so "  Standard  " is stored as
		// "Standard" and an all-blank name becomes an empty string rather than null.
		this.feeStructureName = feeStructureName == null ? null : feeStructureName.trim();
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public Short getCalculationType() {
		return calculationType;
	}

	public void setCalculationType(Short calculationType) {
		this.calculationType = calculationType;
	}

	public Short getRedemptionFeeChargeFrom() {
		return redemptionFeeChargeFrom;
	}

	public void setRedemptionFeeChargeFrom(Short redemptionFeeChargeFrom) {
		this.redemptionFeeChargeFrom = redemptionFeeChargeFrom;
	}

	public BigDecimal getFrontEndLoadFee() {
		return frontEndLoadFee;
	}

	public void setFrontEndLoadFee(BigDecimal frontEndLoadFee) {
		this.frontEndLoadFee = frontEndLoadFee;
	}

	public Short getFeeSharingCalcMthd() {
		return feeSharingCalcMthd;
	}

	public void setFeeSharingCalcMthd(Short feeSharingCalcMthd) {
		this.feeSharingCalcMthd = feeSharingCalcMthd;
	}

	public Short getTrailingFeeMthd() {
		return trailingFeeMthd;
	}

	public void setTrailingFeeMthd(Short trailingFeeMthd) {
		this.trailingFeeMthd = trailingFeeMthd;
	}

	public BigDecimal getManagementFee() {
		return managementFee;
	}

	public void setManagementFee(BigDecimal managementFee) {
		this.managementFee = managementFee;
	}

	public List<FeeTier> getFeeTiers() {
		return feeTiers;
	}

	public void setFeeTiers(List<FeeTier> feeTiers) {
		this.feeTiers = feeTiers;
	}

	public String getYearBasis() {
		return yearBasis;
	}

	public void setYearBasis(String yearBasis) {
		this.yearBasis = yearBasis;
	}

	public Integer getNavDate() {
		return navDate;
	}

	public void setNavDate(Integer navDate) {
		this.navDate = navDate;
	}

	public String getDateRange() {
		return dateRange;
	}

	public void setDateRange(String dateRange) {
		this.dateRange = dateRange;
	}

	public Integer getOsUnitBalanceDate() {
		return osUnitBalanceDate;
	}

	public void setOsUnitBalanceDate(Integer osUnitBalanceDate) {
		this.osUnitBalanceDate = osUnitBalanceDate;
	}

	public Integer getOsHolidayDate() {
		return osHolidayDate;
	}

	public void setOsHolidayDate(Integer osHolidayDate) {
		this.osHolidayDate = osHolidayDate;
	}

	/**
	 * Returns the raw feeStructureId, which is null on a newly built instance until
	 * setFeeStructureId is called.
	 */
	@Override
	public Object getId() {
		return feeStructureId;
	}

	/**
	 * Joins the fields from feeStructureId through feeTiers, with each tier rendered by
	 * FeeTier.toString; yearBasis, navDate, dateRange, osUnitBalanceDate and osHolidayDate do not
	 * appear in this text.
	 */
	@Override
	public String toString() {
		return "FeeStructure [feeStructureId=" + feeStructureId + ", feeStructureName=" + feeStructureName
				+ ", effectiveDate=" + effectiveDate + ", calculationType=" + calculationType
				+ ", redemptionFeeChargeFrom=" + redemptionFeeChargeFrom + ", frontEndLoadFee=" + frontEndLoadFee
				+ ", feeSharingCalcMthd=" + feeSharingCalcMthd + ", trailingFeeMthd=" + trailingFeeMthd
				+ ", managementFee=" + managementFee + ", feeTiers="
				+ feeTiers + "]";
	}
}
