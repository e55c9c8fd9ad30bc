/*
 * Describes one row of a tiered fee: fee type and base type codes, a rate, a fixed amount and a
 * tax, amount and period bounds, a last-tier flag and a sequence number. The fields are plain
 * mutable state behind setters that do no validation, and FeeStructure keeps these rows in its
 * tier list. Its Traversable id is built from seq, feeType and lastTierFlag, not from feeTierId.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.FeeType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.UUID;

public class FeeTier implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;
	private UUID feeTierId;
	private Short baseType;
	private Short feeType;
	private BigDecimal feeRate;
	private BigDecimal feeAmount;
	private BigDecimal lowerBoundAmount;
	private BigDecimal upperBoundAmount;
	private Long lowerBoundPeriod;
	private Long upperBoundPeriod;
	private Short lastTierFlag;
	private Long seq;
	/**
	 * Exposed through getCalculationType and setCalculationType; the accessor names drop the Tier
	 * suffix, so anything that goes by property name sees calculationType.
	 */
	private Short calculationTypeTier;
	private BigDecimal feeTax;
	
	public FeeTier() {
		
	}

	public UUID getFeeTierId() {
		return feeTierId;
	}

	public void setFeeTierId(UUID feeTierId) {
		this.feeTierId = feeTierId;
	}

	public Short getBaseType() {
		return baseType;
	}

	public void setBaseType(Short baseType) {
		this.baseType = baseType;
	}

	public Short getFeeType() {
		return feeType;
	}

	public void setFeeType(Short feeType) {
		this.feeType = feeType;
	}

	public BigDecimal getFeeRate() {
		return feeRate;
	}

	public void setFeeRate(BigDecimal feeRate) {
		this.feeRate = feeRate;
	}

	public BigDecimal getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(BigDecimal feeAmount) {
		this.feeAmount = feeAmount;
	}

	public BigDecimal getLowerBoundAmount() {
		return lowerBoundAmount;
	}

	public void setLowerBoundAmount(BigDecimal lowerBoundAmount) {
		this.lowerBoundAmount = lowerBoundAmount;
	}

	public BigDecimal getUpperBoundAmount() {
		return upperBoundAmount;
	}

	public void setUpperBoundAmount(BigDecimal upperBoundAmount) {
		this.upperBoundAmount = upperBoundAmount;
	}

	public Long getLowerBoundPeriod() {
		return lowerBoundPeriod;
	}

	public void setLowerBoundPeriod(Long lowerBoundPeriod) {
		this.lowerBoundPeriod = lowerBoundPeriod;
	}

	public Long getUpperBoundPeriod() {
		return upperBoundPeriod;
	}

	public void setUpperBoundPeriod(Long upperBoundPeriod) {
		this.upperBoundPeriod = upperBoundPeriod;
	}

	public Short getLastTierFlag() {
		return lastTierFlag;
	}

	public void setLastTierFlag(Short lastTierFlag) {
		this.lastTierFlag = lastTierFlag;
	}

	public Short getCalculationType() {
		return calculationTypeTier;
	}

	public void setCalculationType(Short calculationTypeTier) {
		this.calculationTypeTier = calculationTypeTier;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}

	/**
	 * Joins seq, the FeeType text for feeType and the BooleanStatus text for lastTierFlag with
	 * dashes. A null seq appears as "null", while a null feeType or lastTierFlag throws
	 * NullPointerException before the lookup. Two tiers with the same sequence, type and flag get
	 * equal ids even when their feeTierId values differ.
	 */
	@Override
	public Object getId() {
		return (seq+"-"+FeeType.fromInt(feeType.shortValue()).toString()+"-"+BooleanStatus.fromInt(lastTierFlag.intValue()).toString());
	}

	public BigDecimal getFeeTax() {
		return feeTax;
	}

	public void setFeeTax(BigDecimal feeTax) {
		this.feeTax = feeTax;
	}

	/**
	 * Lists every field but puts feeTax right after feeRate, so the order differs from the
	 * declaration order.
	 */
	@Override
	public String toString() {
		return "FeeTier [feeTierId=" + feeTierId + ", baseType=" + baseType + ", feeType=" + feeType + ", feeRate="
				+ feeRate + ", feeTax=" + feeTax + ", feeAmount=" + feeAmount + ", lowerBoundAmount=" + lowerBoundAmount
				+ ", upperBoundAmount=" + upperBoundAmount + ", lowerBoundPeriod=" + lowerBoundPeriod
				+ ", upperBoundPeriod=" + upperBoundPeriod + ", lastTierFlag=" + lastTierFlag + ", seq=" + seq
				+ ", calculationTypeTier=" + calculationTypeTier + "]";
	}

}
