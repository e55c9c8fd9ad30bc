/*
 * Describes one fee tier of a promo code: the UUID of its promo code, Short codes for base, fee
 * and calculation type, and a BigDecimal rate and amount. It also holds amount and period bounds,
 * a last-tier flag and a sequence number. It only stores values: no method checks that the bounds
 * are ordered or that rate and amount agree. getId exposes feeTierId for Traversable.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.UUID;

public class PromoCodeFeeTier implements Serializable,Traversable {
    private  static final long serialVersionUID = 1L;

    private UUID feeTierId;
    /**
     * Back-reference to the owning promo code by UUID only; no object link to the PromoCode is
     * kept.
     */
    private UUID promoCodeId;
    private Short baseType;
    private Short feeType;
    private Short calculationType;
    /**
     * BigDecimal keeps rates and amounts exact, so 0.1 stays 0.1 rather than the nearest binary
     * double. Nothing here sets a scale or rounding mode.
     */
    private BigDecimal feeRate;
    private BigDecimal feeAmount;
    /**
     * The lower and upper bounds are stored independently. A tier with lower 1000 and upper 500 is
     * accepted as is, and either bound may be null.
     */
    private BigDecimal lowerBoundAmount;
    private BigDecimal upperBoundAmount;
    /**
     * The period bounds are Long values with no unit recorded in this class.
     */
    private Long lowerBoundPeriod;
    private Long upperBoundPeriod;
    private Short lastTierFlag;
    /**
     * seq is only stored; nothing in this class sorts or compares tiers by it, so tier order comes
     * from whoever builds the list.
     */
    private Long seq;

    public UUID getFeeTierId() {
        return feeTierId;
    }

    public void setFeeTierId(UUID feeTierId) {
        this.feeTierId = feeTierId;
    }

    public UUID getPromoCodeId() {
        return promoCodeId;
    }

    public void setPromoCodeId(UUID promoCodeId) {
        this.promoCodeId = promoCodeId;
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

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    @Override
    public Object getId() {
        return feeTierId;
    }

    @Override
    public String toString() {
        // The BigDecimal fields print via BigDecimal.toString, which can use exponent form. For
        // example, unscaled value 1 with scale -3 prints as 1E+3.
        return "PromoCodeFeeTier{" +
                "feeTierId=" + feeTierId +
                ", promoCodeId=" + promoCodeId +
                ", baseType=" + baseType +
                ", feeType=" + feeType +
                ", calculationType=" + calculationType +
                ", feeRate=" + feeRate +
                ", feeAmount=" + feeAmount +
                ", lowerBoundAmount=" + lowerBoundAmount +
                ", upperBoundAmount=" + upperBoundAmount +
                ", lowerBoundPeriod=" + lowerBoundPeriod +
                ", upperBoundPeriod=" + upperBoundPeriod +
                ", lastTierFlag=" + lastTierFlag +
                ", seq=" + seq +
                '}';
    }
}
