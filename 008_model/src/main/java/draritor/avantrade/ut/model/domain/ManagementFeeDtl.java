/*
 * Carries one fee detail row as a serializable bean. It holds the fee date, product and manager
 * ids, header and detail ids, and fee type. Unit, NAV, AUM and fee amounts each come with an
 * mi-prefixed twin, beside the percentage, distribution fee, exchange rate, tax, and status, audit
 * and AVM tracking fields. Identity is the trio trxFeeDtlId, trxFeeHdrId and feeType: equals and
 * hashCode read only those, and getId exposes trxFeeDtlId for Traversable. toString renders the
 * whole object as JSON through Jackson and falls back to the default Object text if that fails.
 */
package draritor.avantrade.ut.model.domain;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

public class ManagementFeeDtl implements Serializable, Traversable {

  /**
   * Fixed value; changing it breaks deserialization of instances serialized with the current one.
   */
  private static final long serialVersionUID = -4446235762845467429L;

  /**
   * The Date fields hold mutable java.util.Date objects by reference, and each getter returns the
   * stored object, so a caller that changes it alters this row.
   */
  private Date feeDate;
  private UUID productId;
  private String productName;
  private String productCode;
  private UUID invManagerId;
  private UUID trxFeeDtlId;
  private UUID trxFeeHdrId;
  /**
   * Primitive short: it defaults to 0, can never be null, and takes part in equals and hashCode.
   */
  private short feeType;
  private BigDecimal outstandingUnit;
  /**
   * Each mi-prefixed amount sits beside its unprefixed twin; nothing in this class derives one
   * from the other.
   */
  private BigDecimal miOutstandingUnit;
  private BigDecimal offerNAV;
  private BigDecimal miOfferNAV;
  private BigDecimal totalAum;
  private BigDecimal miTotalAum;
  private BigDecimal feeAmount;
  private BigDecimal miFeeAmount;
  private BigDecimal feePercentage;
  private BigDecimal distFeeAmount;
  private BigDecimal exchangeRate;
  private BigDecimal taxAmount;
  private Date generateTime;
  private Date uploadTime;
  private Date distributionTime;
  /**
   * distributionStatus and postingStatus are primitive shorts, so an unset status reads as 0 and
   * never as null.
   */
  private short distributionStatus;
  private Date postingTime;
  private short postingStatus;
  private String createdBy;
  private Date createdDate;
  private String lastUpdatedBy;
  private Date lastUpdatedDate;
  private String lastApprovedBy;
  private Date lastApprovedDate;
  private String postApprovedBy;
  private Date postApprovedDate;
  /**
   * The avm fields are plain values that only callers fill; this class never sets them itself.
   */
  private UUID avmTrxId;
  private Date avmSubmitTime;
  private Date avmActionTime;
  private UUID avmSubmitterId;
  private String avmRemarks;

  /**
   * Leaves every object field null and every short field 0.
   */
  public ManagementFeeDtl() {
    // nothing to do
  }

  /**
   * Returns trxFeeDtlId, which is null on a new instance until setTrxFeeDtlId runs.
   */
  public Object getId() {
    return trxFeeDtlId;
  }

  public Date getFeeDate() {
    return feeDate;
  }

  public void setFeeDate(Date feeDate) {
    this.feeDate = feeDate;
  }

  public UUID getProductId() {
    return productId;
  }

  public void setProductId(UUID productId) {
    this.productId = productId;
  }

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public String getProductCode() {
    return productCode;
  }

  public void setProductCode(String productCode) {
    this.productCode = productCode;
  }

  public UUID getInvManagerId() {
    return invManagerId;
  }

  public void setInvManagerId(UUID invManagerId) {
    this.invManagerId = invManagerId;
  }

  public UUID getTrxFeeDtlId() {
    return trxFeeDtlId;
  }

  public void setTrxFeeDtlId(UUID trxFeeDtlId) {
    this.trxFeeDtlId = trxFeeDtlId;
  }

  public UUID getTrxFeeHdrId() {
    return trxFeeHdrId;
  }

  public void setTrxFeeHdrId(UUID trxFeeHdrId) {
    this.trxFeeHdrId = trxFeeHdrId;
  }

  public short getFeeType() {
    return feeType;
  }

  public void setFeeType(short feeType) {
    this.feeType = feeType;
  }

  public BigDecimal getOutstandingUnit() {
    return outstandingUnit;
  }

  public void setOutstandingUnit(BigDecimal outstandingUnit) {
    this.outstandingUnit = outstandingUnit;
  }

  public BigDecimal getMiOutstandingUnit() {
    return miOutstandingUnit;
  }

  public void setMiOutstandingUnit(BigDecimal miOutstandingUnit) {
    this.miOutstandingUnit = miOutstandingUnit;
  }

  public BigDecimal getOfferNAV() {
    return offerNAV;
  }

  public void setOfferNAV(BigDecimal offerNAV) {
    this.offerNAV = offerNAV;
  }

  public BigDecimal getMiOfferNAV() {
    return miOfferNAV;
  }

  public void setMiOfferNAV(BigDecimal miOfferNAV) {
    this.miOfferNAV = miOfferNAV;
  }

  public BigDecimal getTotalAum() {
    return totalAum;
  }

  public void setTotalAum(BigDecimal totalAum) {
    this.totalAum = totalAum;
  }

  public BigDecimal getMiTotalAum() {
    return miTotalAum;
  }

  public void setMiTotalAum(BigDecimal miTotalAum) {
    this.miTotalAum = miTotalAum;
  }

  public BigDecimal getFeeAmount() {
    return feeAmount;
  }

  public void setFeeAmount(BigDecimal feeAmount) {
    this.feeAmount = feeAmount;
  }

  public BigDecimal getMiFeeAmount() {
    return miFeeAmount;
  }

  public void setMiFeeAmount(BigDecimal miFeeAmount) {
    this.miFeeAmount = miFeeAmount;
  }

  public BigDecimal getFeePercentage() {
    return feePercentage;
  }

  public void setFeePercentage(BigDecimal feePercentage) {
    this.feePercentage = feePercentage;
  }

  public BigDecimal getDistFeeAmount() {
    return distFeeAmount;
  }

  public void setDistFeeAmount(BigDecimal distFeeAmount) {
    this.distFeeAmount = distFeeAmount;
  }

  public BigDecimal getExchangeRate() {
    return exchangeRate;
  }

  public void setExchangeRate(BigDecimal exchangeRate) {
    this.exchangeRate = exchangeRate;
  }

  public BigDecimal getTaxAmount() {
    return taxAmount;
  }

  public void setTaxAmount(BigDecimal taxAmount) {
    this.taxAmount = taxAmount;
  }

  public Date getGenerateTime() {
    return generateTime;
  }

  public void setGenerateTime(Date generateTime) {
    this.generateTime = generateTime;
  }

  public Date getUploadTime() {
    return uploadTime;
  }

  public void setUploadTime(Date uploadTime) {
    this.uploadTime = uploadTime;
  }

  public Date getDistributionTime() {
    return distributionTime;
  }

  public void setDistributionTime(Date distributionTime) {
    this.distributionTime = distributionTime;
  }

  public short getDistributionStatus() {
    return distributionStatus;
  }

  public void setDistributionStatus(short distributionStatus) {
    this.distributionStatus = distributionStatus;
  }

  public Date getPostingTime() {
    return postingTime;
  }

  public void setPostingTime(Date postingTime) {
    this.postingTime = postingTime;
  }

  public short getPostingStatus() {
    return postingStatus;
  }

  public void setPostingStatus(short postingStatus) {
    this.postingStatus = postingStatus;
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

  public String getPostApprovedBy() {
    return postApprovedBy;
  }

  public void setPostApprovedBy(String postApprovedBy) {
    this.postApprovedBy = postApprovedBy;
  }

  public Date getPostApprovedDate() {
    return postApprovedDate;
  }

  public void setPostApprovedDate(Date postApprovedDate) {
    this.postApprovedDate = postApprovedDate;
  }

  public UUID getAvmTrxId() {
    return avmTrxId;
  }

  public void setAvmTrxId(UUID avmTrxId) {
    this.avmTrxId = avmTrxId;
  }

  public Date getAvmSubmitTime() {
    return avmSubmitTime;
  }

  public void setAvmSubmitTime(Date avmSubmitTime) {
    this.avmSubmitTime = avmSubmitTime;
  }

  public Date getAvmActionTime() {
    return avmActionTime;
  }

  public void setAvmActionTime(Date avmActionTime) {
    this.avmActionTime = avmActionTime;
  }

  public UUID getAvmSubmitterId() {
    return avmSubmitterId;
  }

  public void setAvmSubmitterId(UUID avmSubmitterId) {
    this.avmSubmitterId = avmSubmitterId;
  }

  public String getAvmRemarks() {
    return avmRemarks;
  }

  public void setAvmRemarks(String avmRemarks) {
    this.avmRemarks = avmRemarks;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass, not using instanceof, means a subclass instance never equals a
    // ManagementFeeDtl, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ManagementFeeDtl that = (ManagementFeeDtl) o;
    // Only the two ids and feeType count. Two rows with the same ids and feeType 1 but fee amounts
    // of 100 and 250 are equal. Two ids that are both null also match, since Objects.equals treats
    // null as equal to null.
    return feeType == that.feeType
        && Objects.equals(trxFeeDtlId, that.trxFeeDtlId)
        && Objects.equals(trxFeeHdrId, that.trxFeeHdrId);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal rows hash alike; changing any of
    // them while the object sits in a HashSet or as a HashMap key leaves it filed under the old
    // hash.
    return Objects.hash(trxFeeDtlId, trxFeeHdrId, feeType);
  }

  @Override
  public String toString() {
    try {
      // Builds a new ObjectMapper on every call. Jackson writes the public getters, so the output
      // also has an id property from getId. UUIDs appear as strings and, under Jackson's defaults,
      // Dates as epoch milliseconds.
      return new ObjectMapper().writeValueAsString(this);
    } catch (JsonProcessingException e) {
      // If Jackson fails, falls back to Object.toString: the class name, then @, then the hash
      // code in hex; since hashCode is overridden, that hex comes from the three identity fields.
      return super.toString();
    }
  }
}
