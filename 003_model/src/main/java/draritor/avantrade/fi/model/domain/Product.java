/*
 * Holds one product record as a mutable bean: identity and codes, issue and maturity dates, call
 * and put terms, buying limits, offering dates, coupon terms, quotas and inventory, links to other
 * records by UUID, child lists, audit stamps, and extra account and type names. Every field is
 * reached through a plain getter and setter. Some String setters trim their argument and keep null
 * as null, while the rest store exactly what they receive, including list and Date references.
 * getId feeds productId to the Traversable contract, and toString prints every field, nested lists
 * included.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.domain.LookupDetail;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

/**
 * No constructor is declared, so a new instance has every field null and is filled only through
 * setters. There is no equals or hashCode override, so two products with the same productId are
 * still distinct objects in collections.
 */
public class Product implements Serializable, Traversable {

	/**
	 * Fixed at 1L, so serialized products keep the same stream version id after fields change.
	 * Java's default serialization then gives added fields default values and ignores data for
	 * fields that no longer exist.
	 */
	private static final long serialVersionUID = 1L;
	
    /**
     * Identifier that getId hands to the Traversable contract. It stays null until setProductId
     * runs, and nothing in this class generates one.
     */
    private UUID productId;
    private String productCode;
    private String productName;   
    private String currency;
    /**
     * Short codes here and below are boxed, so each may be null or hold any numeric value. No
     * setter checks the value against a range or a list of allowed codes.
     */
    private Short instrumentType;
    private String isinCode;
    /**
     * Date fields hold mutable java.util.Date objects by reference. Setters keep the caller's
     * object and getters return it, so changing that object later changes this product without any
     * setter call.
     */
    private java.util.Date issuedDate;  
    private java.util.Date firstCouponDate;           
    private java.util.Date maturityDate;      
    private String externalCode;     
    private Short allowDomesticFlag;
    private Short allowForeignFlag;   
    private Short onshoreFlag;        
    private Short activeStatus;
    private Short basisType; 
    private String rating;            
    /**
     * Call and put terms are each three separate values. Setting a flag neither requires nor
     * clears its date and price, so any combination can be stored.
     */
    private Short callOptionFlag;
    private java.util.Date callOptionDate;
    private BigDecimal callOptionPrice;
    private Short putOptionFlag;
    private java.util.Date putOptionDate;
    private BigDecimal putOptionPrice;
    private Short accruedCalculationType;
    private Short sellType;
    /**
     * Amounts, limits and quotas are stored exactly as passed, with no scale, sign or ordering
     * check. For example, nothing here stops minBuying from exceeding maxBuying.
     */
    private BigDecimal amountPerUnit; 
    private BigDecimal incrementAmount; 
    private BigDecimal minBuying;
    private BigDecimal maxBuying;
    private Short primaryMarketFlag;
    private java.util.Date offeringStartDate;
    private java.util.Date offeringEndDate;
    private java.util.Date allotmentDate;
    private java.util.Date distributionDate;
    private Integer settlementPeriod;
    private String settlementAccount;  
    /**
     * couponType, couponFrequency and couponRate sit beside the coupons list. Nothing in this
     * class derives coupons from them or checks that the two agree.
     */
    private Short couponType; 
    private Short couponFrequency;
    private BigDecimal couponRate; 
    private BigDecimal defaultQuota; 
    private BigDecimal customerQuota;  
    private BigDecimal currentInventory;
    private BigDecimal totalInventory;
    /**
     * Links to other records are kept as UUIDs only. This class holds the ids and never loads the
     * records they name.
     */
    private UUID bondIssuerId; 
    private UUID custodyId;
    private UUID productType;
    private UUID productCategory;
    private UUID benchmarkId;
    /**
     * Child collections are held by reference and may be null. Setters keep the list passed in and
     * getters return that same list, so edits made through either side are seen by both.
     */
    private List<Coupon> coupons;
    private List<FeeStructure> feeStructures;
    private List<BranchQuota> branchQuotas;
    private List<LookupDetail> customerSegments;
    
    /**
     * Audit stamps. The three *By strings are trimmed on set, while the dates are stored as given.
     */
    private String createdBy;
    private java.util.Date createdDate;
    private String lastUpdatedBy;
    private java.util.Date lastUpdatedDate;
    private String lastApprovedBy;
    private java.util.Date lastApprovedDate;
    private java.util.Date lastVersionDate;
    private Short deleteStatus;
       
    /**
     * Fields from here down have setters that store strings without trimming, unlike productCode
     * and the other trimmed strings above. toString still includes all of them.
     */
    private InventoryMovement inventoryMovement;
    private String settlementAccountName;
    private String tempSavingAccountName;
    private String tempSavingAccountNo;
    private String feeAccountName;
    private String feeAccountNo;
    private String productTypeName;
    private List<BookingWindow> bookingWindows;
    private Short bookingMethod;
    
    /**
     * Returns the same value as getId, but typed as UUID.
     */
    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        // Strips leading and trailing whitespace, so "  BND01 " is stored as "BND01". Null stays
        // null, and a string made only of spaces becomes empty rather than null.
        this.productCode = productCode == null ? null : productCode.trim();
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        // Follows the same trim rule as productCode. currency, isinCode, externalCode, rating,
        // settlementAccount and the three audit *By setters use it too.
        this.productName = productName == null ? null : productName.trim();
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        // Trimmed, so " USD" and "USD" are stored the same way. No check is made on length or
        // letter case.
        this.currency = currency == null ? null : currency.trim();
    }

    public Short getInstrumentType() {
        return instrumentType;
    }

    public void setInstrumentType(Short instrumentType) {
        this.instrumentType = instrumentType;
    }

    public String getIsinCode() {
        return isinCode;
    }

    public void setIsinCode(String isinCode) {
        // Trimmed only; the code's format and length are not validated here.
        this.isinCode = isinCode == null ? null : isinCode.trim();
    }

    public java.util.Date getIssuedDate() {
        return issuedDate;
    }

    public void setIssuedDate(java.util.Date issuedDate) {
        this.issuedDate = issuedDate;
    }

    public java.util.Date getFirstCouponDate() {
        return firstCouponDate;
    }

    public void setFirstCouponDate(java.util.Date firstCouponDate) {
        this.firstCouponDate = firstCouponDate;
    }

    public java.util.Date getMaturityDate() {
        return maturityDate;
    }

    public void setMaturityDate(java.util.Date maturityDate) {
        // Any date is accepted, with no ordering check against issuedDate or firstCouponDate.
        this.maturityDate = maturityDate;
    }

    public String getExternalCode() {
        return externalCode;
    }

    public void setExternalCode(String externalCode) {
        this.externalCode = externalCode == null ? null : externalCode.trim();
    }

    public Short getAllowDomesticFlag() {
        return allowDomesticFlag;
    }

    public void setAllowDomesticFlag(Short allowDomesticFlag) {
        this.allowDomesticFlag = allowDomesticFlag;
    }

    public Short getAllowForeignFlag() {
        return allowForeignFlag;
    }

    public void setAllowForeignFlag(Short allowForeignFlag) {
        this.allowForeignFlag = allowForeignFlag;
    }

    public Short getOnshoreFlag() {
        return onshoreFlag;
    }

    public void setOnshoreFlag(Short onshoreFlag) {
        this.onshoreFlag = onshoreFlag;
    }

    public Short getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(Short activeStatus) {
        this.activeStatus = activeStatus;
    }

    public Short getBasisType() {
        return basisType;
    }

    public void setBasisType(Short basisType) {
        this.basisType = basisType;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating == null ? null : rating.trim();
    }

    public Short getCallOptionFlag() {
        return callOptionFlag;
    }

    public void setCallOptionFlag(Short callOptionFlag) {
        this.callOptionFlag = callOptionFlag;
    }

    public java.util.Date getCallOptionDate() {
        return callOptionDate;
    }

    public void setCallOptionDate(java.util.Date callOptionDate) {
        this.callOptionDate = callOptionDate;
    }

    public BigDecimal getCallOptionPrice() {
        return callOptionPrice;
    }

    public void setCallOptionPrice(BigDecimal callOptionPrice) {
        this.callOptionPrice = callOptionPrice;
    }

    public Short getPutOptionFlag() {
        return putOptionFlag;
    }

    public void setPutOptionFlag(Short putOptionFlag) {
        this.putOptionFlag = putOptionFlag;
    }

    public java.util.Date getPutOptionDate() {
        return putOptionDate;
    }

    public void setPutOptionDate(java.util.Date putOptionDate) {
        this.putOptionDate = putOptionDate;
    }

    public BigDecimal getPutOptionPrice() {
        return putOptionPrice;
    }

    public void setPutOptionPrice(BigDecimal putOptionPrice) {
        this.putOptionPrice = putOptionPrice;
    }

    public Short getAccruedCalculationType() {
        return accruedCalculationType;
    }

    public void setAccruedCalculationType(Short accruedCalculationType) {
        this.accruedCalculationType = accruedCalculationType;
    }

    public Short getSellType() {
        return sellType;
    }

    public void setSellType(Short sellType) {
        this.sellType = sellType;
    }

    public BigDecimal getAmountPerUnit() {
        return amountPerUnit;
    }

    public void setAmountPerUnit(BigDecimal amountPerUnit) {
        this.amountPerUnit = amountPerUnit;
    }

    public BigDecimal getIncrementAmount() {
        return incrementAmount;
    }

    public void setIncrementAmount(BigDecimal incrementAmount) {
        this.incrementAmount = incrementAmount;
    }

    public BigDecimal getMinBuying() {
        return minBuying;
    }

    public void setMinBuying(BigDecimal minBuying) {
        this.minBuying = minBuying;
    }

    public BigDecimal getMaxBuying() {
        return maxBuying;
    }

    public void setMaxBuying(BigDecimal maxBuying) {
        // Accepts any value, including null or one below minBuying.
        this.maxBuying = maxBuying;
    }

    public Short getPrimaryMarketFlag() {
        return primaryMarketFlag;
    }

    public void setPrimaryMarketFlag(Short primaryMarketFlag) {
        this.primaryMarketFlag = primaryMarketFlag;
    }

    public java.util.Date getOfferingStartDate() {
        return offeringStartDate;
    }

    public void setOfferingStartDate(java.util.Date offeringStartDate) {
        // Offering start and end dates are set independently, so an end date before the start date
        // is stored without complaint.
        this.offeringStartDate = offeringStartDate;
    }

    public java.util.Date getOfferingEndDate() {
        return offeringEndDate;
    }

    public void setOfferingEndDate(java.util.Date offeringEndDate) {
        this.offeringEndDate = offeringEndDate;
    }

    public java.util.Date getAllotmentDate() {
        return allotmentDate;
    }

    public void setAllotmentDate(java.util.Date allotmentDate) {
        this.allotmentDate = allotmentDate;
    }

    public java.util.Date getDistributionDate() {
        return distributionDate;
    }

    public void setDistributionDate(java.util.Date distributionDate) {
        this.distributionDate = distributionDate;
    }

    public Integer getSettlementPeriod() {
        return settlementPeriod;
    }

    public void setSettlementPeriod(Integer settlementPeriod) {
        this.settlementPeriod = settlementPeriod;
    }

    public String getSettlementAccount() {
        return settlementAccount;
    }

    public void setSettlementAccount(String settlementAccount) {
        // Trimmed, whereas setSettlementAccountName further down keeps its argument untouched. The
        // account and its name can therefore differ in surrounding spaces.
        this.settlementAccount = settlementAccount == null ? null : settlementAccount.trim();
    }

    public Short getCouponType() {
        return couponType;
    }

    public void setCouponType(Short couponType) {
        this.couponType = couponType;
    }

    public Short getCouponFrequency() {
        return couponFrequency;
    }

    public void setCouponFrequency(Short couponFrequency) {
        this.couponFrequency = couponFrequency;
    }

    public BigDecimal getCouponRate() {
        return couponRate;
    }

    public void setCouponRate(BigDecimal couponRate) {
        this.couponRate = couponRate;
    }

    public BigDecimal getDefaultQuota() {
        return defaultQuota;
    }

    public void setDefaultQuota(BigDecimal defaultQuota) {
        this.defaultQuota = defaultQuota;
    }

    public BigDecimal getCustomerQuota() {
        return customerQuota;
    }

    public void setCustomerQuota(BigDecimal customerQuota) {
        this.customerQuota = customerQuota;
    }

    public BigDecimal getCurrentInventory() {
        return currentInventory;
    }

    public void setCurrentInventory(BigDecimal currentInventory) {
        // No arithmetic links this value to inventoryMovement or totalInventory; each is set
        // independently.
        this.currentInventory = currentInventory;
    }

    public BigDecimal getTotalInventory() {
        return totalInventory;
    }

    public void setTotalInventory(BigDecimal totalInventory) {
        this.totalInventory = totalInventory;
    }

    public UUID getBondIssuerId() {
        return bondIssuerId;
    }

    public void setBondIssuerId(UUID bondIssuerId) {
        this.bondIssuerId = bondIssuerId;
    }

    public UUID getCustodyId() {
        return custodyId;
    }

    public void setCustodyId(UUID custodyId) {
        this.custodyId = custodyId;
    }
    
    public UUID getProductType() {
		return productType;
	}

	public void setProductType(UUID productType) {
		this.productType = productType;
	}

	public UUID getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(UUID productCategory) {
		this.productCategory = productCategory;
	}

	
	
    public UUID getBenchmarkId() {
		return benchmarkId;
	}

	public void setBenchmarkId(UUID benchmarkId) {
		this.benchmarkId = benchmarkId;
	}

	public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        // Keeps the caller's list object, so coupons added to that list afterward also appear in
        // getCoupons and in toString.
        this.coupons = coupons;
    }

    public List<FeeStructure> getFeeStructures() {
        return feeStructures;
    }

    public void setFeeStructures(List<FeeStructure> feeStructures) {
        this.feeStructures = feeStructures;
    }

    public List<BranchQuota> getBranchQuotas() {
        return branchQuotas;
    }

    public void setBranchQuotas(List<BranchQuota> branchQuotas) {
        this.branchQuotas = branchQuotas;
    }

    public List<LookupDetail> getCustomerSegments() {
		return customerSegments;
	}

	/**
	 * Stores the argument named list as is, by reference. Passing null clears the segments.
	 */
	public void setCustomerSegments(List<LookupDetail> list) {
		this.customerSegments = list;
	}

	public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        // Trimmed like the product's code strings. ProductBenchmark overrides this setter and its
        // getter to use a field of its own.
        this.createdBy = createdBy == null ? null : createdBy.trim();
    }

    public java.util.Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(java.util.Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy == null ? null : lastUpdatedBy.trim();
    }

    public java.util.Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(java.util.Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getLastApprovedBy() {
        return lastApprovedBy;
    }

    public void setLastApprovedBy(String lastApprovedBy) {
        this.lastApprovedBy = lastApprovedBy == null ? null : lastApprovedBy.trim();
    }

    public java.util.Date getLastApprovedDate() {
        return lastApprovedDate;
    }

    public void setLastApprovedDate(java.util.Date lastApprovedDate) {
        this.lastApprovedDate = lastApprovedDate;
    }

    public java.util.Date getLastVersionDate() {
        return lastVersionDate;
    }

    public void setLastVersionDate(java.util.Date lastVersionDate) {
        this.lastVersionDate = lastVersionDate;
    }

    public Short getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(Short deleteStatus) {
        // Stored as given. Setting it does not remove the product from any list or clear any other
        // field.
        this.deleteStatus = deleteStatus;
    }

    public InventoryMovement getInventoryMovement() {
        return inventoryMovement;
    }

    public void setInventoryMovement(InventoryMovement inventoryMovement) {
        // Holds a single InventoryMovement rather than a list. The object is kept by reference and
        // printed in full by toString.
        this.inventoryMovement = inventoryMovement;
    }
    
    public void setSettlementAccountName(String settlementAccountName)
    {
    	// Stored untrimmed, unlike setSettlementAccount, so surrounding spaces carry through to
    	// getSettlementAccountName and toString.
    	this.settlementAccountName = settlementAccountName;
    }
    
    public String getSettlementAccountName()
    {
    	return this.settlementAccountName;
    }
    
    public void setTempSavingAccountName(String tempSavingAccountName)
    {
    	this.tempSavingAccountName = tempSavingAccountName;
    }
    
    public String getTempSavingAccountName()
    {
    	return this.tempSavingAccountName;
    }
    
    public void setTempSavingAccountNo(String tempSavingAccountNo)
    {
    	// Stored untrimmed, like the other account name and number fields in this group.
    	this.tempSavingAccountNo = tempSavingAccountNo;
    }
    
    public String getTempSavingAccountNo()
    {
    	return this.tempSavingAccountNo;
    }
    
    public void setFeeAccountName(String feeAccountName)
    {
    	this.feeAccountName = feeAccountName;
    }
    
    public String getFeeAccountName()
    {
    	return this.feeAccountName;
    }
    
    public void setFeeAccountNo(String feeAccountNo)
    {
    	this.feeAccountNo = feeAccountNo;
    }
    
    public String getFeeAccountNo()
    {
    	return this.feeAccountNo;
    }

	public List<BookingWindow> getBookingWindows() {
		// Returns the stored list itself, not a copy, or null if it was never set.
		return bookingWindows;
	}

	public void setBookingWindows(List<BookingWindow> bookingWindows) {
		this.bookingWindows = bookingWindows;
	}

	/**
	 * Implements Traversable by returning productId typed as Object. It is null until setProductId
	 * runs, and subclasses such as ProductBenchmark inherit it unchanged.
	 */
	@Override
	public Object getId() {
		return productId;
	}

	public Short getBookingMethod() {
		return bookingMethod;
	}

	public void setBookingMethod(Short bookingMethod) {
		this.bookingMethod = bookingMethod;
	}
	
	public String getProductTypeName() {
		return productTypeName;
	}

	public void setProductTypeName(String productTypeName) {
		// Not trimmed. This name is independent of the productType UUID, and neither setter
		// updates the other.
		this.productTypeName = productTypeName;
	}

	/**
	 * Concatenates every field in declaration order. Nulls print as "null", and each list prints
	 * through its elements' toString, so a product with many coupons, fees or booking windows
	 * yields a long string. The lastVersionDate label is split across two literals but still reads
	 * "lastVersionDate=".
	 */
	@Override
	public String toString() {
		return "Product [productId=" + productId + ", productCode="
				+ productCode + ", productName=" + productName + ", currency="
				+ currency + ", instrumentType=" + instrumentType
				+ ", isinCode=" + isinCode + ", issuedDate=" + issuedDate
				+ ", firstCouponDate=" + firstCouponDate + ", maturityDate="
				+ maturityDate + ", externalCode=" + externalCode
				+ ", allowDomesticFlag=" + allowDomesticFlag
				+ ", allowForeignFlag=" + allowForeignFlag + ", onshoreFlag="
				+ onshoreFlag + ", activeStatus=" + activeStatus
				+ ", basisType=" + basisType + ", rating=" + rating
				+ ", callOptionFlag=" + callOptionFlag + ", callOptionDate="
				+ callOptionDate + ", callOptionPrice=" + callOptionPrice
				+ ", putOptionFlag=" + putOptionFlag + ", putOptionDate="
				+ putOptionDate + ", putOptionPrice=" + putOptionPrice
				+ ", accruedCalculationType=" + accruedCalculationType
				+ ", sellType=" + sellType + ", amountPerUnit="
				+ amountPerUnit + ", incrementAmount=" + incrementAmount
				+ ", minBuying=" + minBuying + ", maxBuying=" + maxBuying
				+ ", primaryMarketFlag=" + primaryMarketFlag
				+ ", offeringStartDate=" + offeringStartDate
				+ ", offeringEndDate=" + offeringEndDate + ", allotmentDate="
				+ allotmentDate + ", distributionDate=" + distributionDate
				+ ", settlementPeriod=" + settlementPeriod
				+ ", settlementAccount=" + settlementAccount + ", couponType="
				+ couponType + ", couponFrequency=" + couponFrequency
				+ ", couponRate=" + couponRate + ", defaultQuota="
				+ defaultQuota + ", customerQuota=" + customerQuota
				+ ", currentInventory=" + currentInventory
				+ ", totalInventory=" + totalInventory + ", bondIssuerId="
				+ bondIssuerId + ", custodyId=" + custodyId + ", productType="
				+ productType + ", productCategory=" + productCategory
				+ ", benchmarkId=" + benchmarkId + ", coupons=" + coupons
				+ ", feeStructures=" + feeStructures + ", branchQuotas="
				+ branchQuotas + ", customerSegments=" + customerSegments
				+ ", createdBy=" + createdBy + ", createdDate=" + createdDate
				+ ", lastUpdatedBy=" + lastUpdatedBy + ", lastUpdatedDate="
				+ lastUpdatedDate + ", lastApprovedBy=" + lastApprovedBy
				+ ", lastApprovedDate=" + lastApprovedDate + ", lastVersionDate"
				+ "=" + lastVersionDate + ", deleteStatus=" + deleteStatus
				+ ", inventoryMovement=" + inventoryMovement
				+ ", settlementAccountName=" + settlementAccountName
				+ ", tempSavingAccountName=" + tempSavingAccountName
				+ ", tempSavingAccountNo=" + tempSavingAccountNo
				+ ", feeAccountName=" + feeAccountName + ", feeAccountNo="
				+ feeAccountNo + ", productTypeName=" + productTypeName
				+ ", bookingWindows=" + bookingWindows + ", bookingMethod="
				+ bookingMethod + "]";
	}
	
}
