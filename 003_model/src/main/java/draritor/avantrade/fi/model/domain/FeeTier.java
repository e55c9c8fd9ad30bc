/*
 * Describes one tier of a fee: type and calculation codes, a rate, a fixed amount, lower and upper
 * bound amounts, a last-tier flag and a sequence number. getId builds its key from seq and the
 * FeeType named by feeType, not from feeTierId.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.constant.FeeType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.UUID;

public class FeeTier implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	private UUID feeTierId; // uuid

	/**
	 * The codes are boxed Shorts. feeType must be non-null before getId is called, because getId
	 * unboxes it.
	 */
	private Short feeType;
	private Short calculationType;
	private BigDecimal feeRate;
	private BigDecimal feeAmount;
	/**
	 * The bounds are stored as given; nothing in this class checks that lowerBoundAmount stays
	 * below upperBoundAmount.
	 */
	private BigDecimal lowerBoundAmount;
	private BigDecimal upperBoundAmount;
	private Short lastTierFlag;
	private Long seq;

	public UUID getFeeTierId() {
		return feeTierId;
	}

	public void setFeeTierId(UUID feeTierId) {
		this.feeTierId = feeTierId;
	}

	public Short getFeeType() {
		return feeType;
	}

	public void setFeeType(Short feeType) {
		this.feeType = feeType;
	}

	public Short getCalculationType() {
		return calculationType;
	}

	public void setCalculationType(Short calculationType) {
		this.calculationType = calculationType;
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

	public Short getLastTierFlag() {
		return lastTierFlag;
	}

	public void setLastTierFlag(Short lastTierFlag) {
		this.lastTierFlag = lastTierFlag;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}

	/**
	 * Builds seq, then a hyphen, then FeeType.fromInt(feeType).toString(), so for seq 2 the key
	 * starts with "2-". A null seq becomes the text null through concatenation, while a null
	 * feeType throws a NullPointerException at shortValue(). Two tiers with the same seq and type
	 * share a key.
	 */
	public Object getId() {
		return getSeq() + "-"
				+ FeeType.fromInt(getFeeType().shortValue()).toString();
	}

	@Override
	public String toString() {
		return "FeeTier [feeTierId=" + feeTierId + ", feeType=" + feeType
				+ ", calculationType=" + calculationType + ", feeRate="
				+ feeRate + ", feeAmount=" + feeAmount + ", lowerBoundAmount="
				+ lowerBoundAmount + ", upperBoundAmount=" + upperBoundAmount
				+ ", lastTierFlag=" + lastTierFlag + ", seq=" + seq + "]";
	}

}
