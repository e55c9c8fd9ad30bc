/*
 * Holds one promo code definition: its code text, name and description, and a validity window from
 * dateFrom to dateTo. It also holds Short allow flags, per-customer and per-product limits, the
 * products and calculation types it applies to, its fee tiers, and audit fields for creation,
 * update and approval. No field is validated or derived from another; every value is stored
 * exactly as a setter receives it and returned unchanged. getId exposes promoCodeId for
 * Traversable, and toString renders every field, including each fee tier.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PromoCode implements Serializable,Traversable {
    /**
     * Fixed at 1L so serialized instances stay readable after fields are added; changing a field's
     * type still breaks reading older streams.
     */
    private  static final long serialVersionUID = 1L;

    private UUID promoCodeId;
    /**
     * dateFrom and dateTo are mutable java.util.Date objects kept by reference, so a caller that
     * mutates a Date after setting it also changes this promo code. Nothing here checks that
     * dateFrom precedes dateTo.
     */
    private Date dateFrom;
    private Date dateTo;
    private String promoCode;
    private String promoCodeName;
    private String promoCodeDescription;
    /**
     * The allow flags and limits are Short wrappers, so each can be null as well as a number. This
     * class attaches no meaning to particular values and does not treat null as zero.
     */
    private Short allowSubscription;
    private Short allowRedemption;
    private Short allowSwitching;
    private Short allowDRIP;
    private Short allowOffline;
    private Short allowOnline;
    private Short allowNew;
    private Short allowExisting;
    private Short limitPerCustomer;
    private Short limitPerProduct;
    /**
     * Despite the singular name, productId holds a list of product UUIDs. The setter stores the
     * caller's list itself, so adding to that list later changes this object too.
     */
    private List<UUID> productId;
    /**
     * Holds one Short per entry; no rule here ties its length or order to productId or feeTiers.
     */
    private List<Short> calculationType;
    /**
     * Each tier carries its own promoCodeId, which nothing here sets or compares against this
     * object's promoCodeId, so keeping them equal is up to the caller.
     */
    private List<PromoCodeFeeTier> feeTiers;
    /**
     * The audit fields are plain values: no setter fills in a user or timestamp automatically.
     */
    private String createdBy;
    private Date createdDate;
    private String lastUpdatedBy;
    private Date lastUpdatedDate;
    private String lastApprovedBy;
    private Date lastApprovedDate;
    private Date lastVersionDate;
    /**
     * deleteStatus is only stored; nothing in this class hides or filters an instance by its
     * value.
     */
    private Short deleteStatus;

    public UUID getPromoCodeId() {
        return promoCodeId;
    }

    public void setPromoCodeId(UUID promoCodeId) {
        this.promoCodeId = promoCodeId;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getPromoCodeName() {
        return promoCodeName;
    }

    public void setPromoCodeName(String promoCodeName) {
        this.promoCodeName = promoCodeName;
    }

    public String getPromoCodeDescription() {
        return promoCodeDescription;
    }

    public void setPromoCodeDescription(String promoCodeDescription) {
        this.promoCodeDescription = promoCodeDescription;
    }

    public Short getAllowSubscription() {
        return allowSubscription;
    }

    public void setAllowSubscription(Short allowSubscription) {
        this.allowSubscription = allowSubscription;
    }

    public Short getAllowRedemption() {
        return allowRedemption;
    }

    public void setAllowRedemption(Short allowRedemption) {
        this.allowRedemption = allowRedemption;
    }

    public Short getAllowSwitching() {
        return allowSwitching;
    }

    public void setAllowSwitching(Short allowSwitching) {
        this.allowSwitching = allowSwitching;
    }

    public Short getAllowDRIP() {
        return allowDRIP;
    }

    public void setAllowDRIP(Short allowDRIP) {
        this.allowDRIP = allowDRIP;
    }

    public Short getAllowOffline() {
        return allowOffline;
    }

    public void setAllowOffline(Short allowOffline) {
        this.allowOffline = allowOffline;
    }

    public Short getAllowOnline() {
        return allowOnline;
    }

    public void setAllowOnline(Short allowOnline) {
        this.allowOnline = allowOnline;
    }

    public Short getAllowNew() {
        return allowNew;
    }

    public void setAllowNew(Short allowNew) {
        this.allowNew = allowNew;
    }

    public Short getAllowExisting() {
        return allowExisting;
    }

    public void setAllowExisting(Short allowExisting) {
        this.allowExisting = allowExisting;
    }

    public Short getLimitPerCustomer() {
        return limitPerCustomer;
    }

    public void setLimitPerCustomer(Short limitPerCustomer) {
        this.limitPerCustomer = limitPerCustomer;
    }

    public Short getLimitPerProduct() {
        return limitPerProduct;
    }

    public void setLimitPerProduct(Short limitPerProduct) {
        this.limitPerProduct = limitPerProduct;
    }

    /**
     * Returns the stored list itself, possibly null, rather than a copy, so changes made through
     * the result alter this promo code.
     */
    public List<UUID> getProductId() {
        return productId;
    }

    public void setProductId(List<UUID> productId) {
        this.productId = productId;
    }

    public List<Short> getCalculationType() {
        return calculationType;
    }

    public void setCalculationType(List<Short> calculationType) {
        this.calculationType = calculationType;
    }

    public List<PromoCodeFeeTier> getFeeTiers() {
        return feeTiers;
    }

    public void setFeeTiers(List<PromoCodeFeeTier> feeTiers) {
        this.feeTiers = feeTiers;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getLastApprovedBy() {
        return lastApprovedBy;
    }

    public void setLastApprovedBy(String lastApprovedBy) {
        this.lastApprovedBy = lastApprovedBy;
    }

    public Date getLastApprovedDate() {
        return lastApprovedDate;
    }

    public void setLastApprovedDate(Date lastApprovedDate) {
        this.lastApprovedDate = lastApprovedDate;
    }

    public Date getLastVersionDate() {
        return lastVersionDate;
    }

    public void setLastVersionDate(Date lastVersionDate) {
        this.lastVersionDate = lastVersionDate;
    }

    public Short getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(Short deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    @Override
    public Object getId() {
        return promoCodeId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an empty name shows as '' while an unset
        // one shows as 'null'. feeTiers is printed through List.toString, which calls each
        // PromoCodeFeeTier.toString in list order.
        return "PromoCode{" +
                "promoCodeId=" + promoCodeId +
                ", dateFrom=" + dateFrom +
                ", dateTo=" + dateTo +
                ", promoCode='" + promoCode + '\'' +
                ", promoCodeName='" + promoCodeName + '\'' +
                ", promoCodeDescription='" + promoCodeDescription + '\'' +
                ", allowSubscription=" + allowSubscription +
                ", allowRedemption=" + allowRedemption +
                ", allowSwitching=" + allowSwitching +
                ", allowDRIP=" + allowDRIP +
                ", allowOffline=" + allowOffline +
                ", allowOnline=" + allowOnline +
                ", allowNew=" + allowNew +
                ", allowExisting=" + allowExisting +
                ", limitPerCustomer=" + limitPerCustomer +
                ", limitPerProduct=" + limitPerProduct +
                ", productId=" + productId +
                ", calculationType=" + calculationType +
                ", feeTiers=" + feeTiers +
                ", createdBy='" + createdBy + '\'' +
                ", createdDate=" + createdDate +
                ", lastUpdatedBy='" + lastUpdatedBy + '\'' +
                ", lastUpdatedDate=" + lastUpdatedDate +
                ", lastApprovedBy='" + lastApprovedBy + '\'' +
                ", lastApprovedDate=" + lastApprovedDate +
                ", lastVersionDate=" + lastVersionDate +
                ", deleteStatus=" + deleteStatus +
                '}';
    }
}
