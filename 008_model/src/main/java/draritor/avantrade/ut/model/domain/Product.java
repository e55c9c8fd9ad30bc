/*
 * Holds one product's configuration as a plain serializable bean: identifiers and codes, flags
 * kept as nullable Short values, transaction limits as BigDecimal, dates, UUID references to other
 * records, child lists, and audit fields. Values are set through setters or the two public fields
 * and read back through getters. No method checks ranges, the order of min and max pairs, or
 * consistency between related fields, so the code that fills the bean has to enforce those rules.
 * Most String setters trim their input and keep null as null, while a few store the string exactly
 * as given. The only derived read is getLastPriceDate, which falls back to the issue date, and
 * toString renders most but not all fields for logging.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.domain.LookupDetail;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Because the class implements Serializable, every reachable value must be serializable at runtime
 * for Java serialization of a Product to succeed. That includes the list implementations and their
 * CashAccount, FeeStructure, DistributionBranch, CutOff, ProductQuota and LookupDetail elements.
 * No equals or hashCode is defined, so two instances with the same productId still compare by
 * identity and hash separately in sets and maps.
 */
public class Product implements Serializable, Traversable {
	/**
	 * Fixed at 1, so Java serialization treats streams written before and after a field change as
	 * the same class version. Fields added since then read back as null, or false for the boolean,
	 * and fields that no longer exist are dropped.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primary identifier; getId returns this same field typed as Object, so the two getters always
	 * agree and both are null until setProductId is called.
	 */
	private UUID productId;

	/**
	 * Trimmed on set, so anything comparing against the stored code must use the trimmed form; a
	 * code passed as "  ABC " reads back as "ABC".
	 */
	private String productCode;

	private String productName;

	/**
	 * This and the other Short flags are nullable wrappers with no default and no interpretation
	 * in this class. Null means unset, and a caller that unboxes one into a primitive short gets a
	 * NullPointerException when it was never set.
	 */
	private Short syariahFlag;

	private Short cbestInterfaceFlag;

	private Short tradingNAVFlag;

	/**
	 * Like currency, the code fields that follow (isinCode, bloombergCode, issuerProductCode,
	 * seccomCode, externalCode) are trimmed by their setters, with null kept as null.
	 */
	private String currency;

	private String isinCode;

	private String bloombergCode;

	private String issuerProductCode;

	private String seccomCode;

	private String externalCode;

	private Short onshoreFlag;

	/**
	 * Integer rather than int, so an unset settlement period reads as null instead of 0 and
	 * callers must check for null before doing arithmetic on it.
	 */
	private Integer settlementPeriod;

	private Short reinvestDividend;

	/**
	 * This Date and the other Date fields are stored and returned as the very object the caller
	 * passed. Mutating that object afterwards changes the product's value as well, because no
	 * setter or getter makes a copy.
	 */
	private Date launchDate;

	private Short taxApplied;

	/**
	 * No scale, sign or range is enforced; the value keeps whatever scale the caller's BigDecimal
	 * had.
	 */
	private BigDecimal taxRate;

	private Short standingInstruction;

	private Short sponsored;

	private Short relatedParty;

	private Short activeStatus;

	private Short offerPeriodFlag;

	/**
	 * The offer start and end dates are independent of each other and of offerPeriodFlag. Nothing
	 * here requires the start to precede the end or requires either date to be set when the flag
	 * is.
	 */
	private Date startOfferDate;

	private Date endOfferDate;

	private Date issueDate;

	private Date maturityDate;

	/**
	 * The limit fields that follow mostly come in min and max pairs that this class never
	 * cross-checks. A maximum smaller than its minimum is stored as given, and a null limit is
	 * simply unset; any enforcement lives in the code that reads them.
	 */
	private BigDecimal minEmployeeSubsAmount;

	private BigDecimal minSubscriptionAmount;
	
	private BigDecimal maxSubscriptionAmount;

	private BigDecimal minRspSubscriptionAmount;

	private BigDecimal maxRspSubscriptionAmount;

	private BigDecimal minSubscriptionTopup;

	private BigDecimal maxSubscriptionTopup;

	private BigDecimal minRedemptionUnit;

	private BigDecimal maxRedemptionUnit;

	private BigDecimal minRedemptionAmount;

	private BigDecimal maxRedemptionAmount;

	private BigDecimal minSwitchingUnit;

	private BigDecimal maxSwitchingUnit;

	private BigDecimal minSwitchingAmount;

	private BigDecimal maxSwitchingAmount;

	/**
	 * Investor limits are Long counts, nullable like the other wrappers, with no check that the
	 * minimum is below the maximum.
	 */
	private Long minInvestor;

	private Long maxInvestor;

	/**
	 * initialNav, pricingType and fixedNav are held side by side; the class neither picks between
	 * them nor derives one from another.
	 */
	private BigDecimal initialNav;

	private Short pricingType;

	private BigDecimal fixedNav;

	private BigDecimal maxUnit;

	/**
	 * The Pctg fields are BigDecimal values whose scale and unit are not fixed by this class; it
	 * only stores what it is given.
	 */
	private BigDecimal maxUnitPctg;

	private BigDecimal quotaUnit;

	private BigDecimal quotaAmount;

	private BigDecimal maxRedemptionLimitPctg;

	private BigDecimal minBalance;

	/**
	 * Yearly maxima are nullable Long counts that are only stored here; no method increments,
	 * resets or compares them.
	 */
	private Long maxSubscriptionYearly;
	
	private Long maxRedemptionYearly;
	
	private Long maxSwitchingYearly;
	
	/**
	 * The aum flags and the allow flags below are stored without interpretation. No method in this
	 * class consults allowSubscription, allowRedemption or allowSwitching before anything else
	 * happens.
	 */
	private Short aumSubscription;
	
	private Short aumRedemption;
	
	private Short aumSwitching;
	
	private Short aumBroughtForward;
	
	private Short aumDividend;
	
	private Short aumAccrued;
	
	private Short allowSubscription;
	
	private Short allowRedemption;
	
	private Short allowSwitching;
	
	/**
	 * The subscription, redemption and fee account name and number setters trim their input. The
	 * temp saving and fund cash account pairs further down store strings untrimmed, so the same
	 * padded input ends up different depending on which account it goes to.
	 */
	private String subsAccountName;

	private String subsAccountNo;

	private String redmAccountName;
	
	private String redmAccountNo;

	private String feeAccountName;

	private String feeAccountNo;

	/**
	 * Rounding and decimal settings come as Short pairs for pricing, unit and amount. This class
	 * applies none of them, so each BigDecimal field keeps whatever scale the caller supplied.
	 */
	private Short pricingRounding;

	private Short pricingDecimal;

	private Short unitRounding;

	private Short unitDecimal;

	private Short amountRounding;

	private Short amountDecimal;
	
	/**
	 * No range check: a null, zero or negative tolerance is stored as given.
	 */
	private BigDecimal navTolerance;

	/**
	 * Kept separately from the cutOffs list; neither value is derived from the other.
	 */
	private Date dailyCutOffTime;

	/**
	 * Of the fs fields, only fsExtention is trimmed on set; fsHeaderFlag and the two fs UUIDs are
	 * stored exactly as passed.
	 */
	private Short fsHeaderFlag;

	private String fsExtention;

	/**
	 * This and the UUID fields below reference other records by id only. The class holds no loaded
	 * objects for them and does not check that the ids exist.
	 */
	private UUID productType;

	private UUID invManagerId;

	private UUID custodyId;

	private UUID category;

	private UUID riskProfileId;

	private UUID productCategory;

	private UUID fsDelimiter;

	private UUID fsInstitution;

	/**
	 * Child lists are stored by reference: the setter keeps the caller's list and the getter hands
	 * back that same list. Edits made through either side are visible to both, and an unset list
	 * is null rather than empty.
	 */
	private List<CashAccount> cashAccounts;

	private List<FeeStructure> feeStructures;

	private List<DistributionBranch> distributionBranches;

	private List<CutOff> cutOffs;

	/**
	 * Uses the foundation module's LookupDetail type rather than a type from this package, so
	 * serializing a product also requires that type to be serializable.
	 */
	private List<LookupDetail> customerSegments;

	/**
	 * Audit fields: the user names are trimmed on set and the dates are stored as given. Nothing
	 * in this class fills them in automatically, so the code that saves or approves a product must
	 * set each pair itself.
	 */
	private String createdBy;

	private Date createdDate;

	private String lastUpdatedBy;

	private Date lastUpdatedDate;
	
	private String lastApprovedBy;

	private Date lastApprovedDate;
	
	/**
	 * Plain stored values; no method here filters, versions or hides a product based on them.
	 */
	private Date lastVersionDate;
	
	private Short deleteStatus;
	
	/**
	 * Raw last price date. getLastPriceDate substitutes issueDate when this is null, but toString
	 * prints this raw field.
	 */
	private Date lastPriceDate;
	
	/**
	 * retryFlag and maxRetry are independent. maxRetry is a BigDecimal rather than an integer
	 * count, so fractional values are accepted here.
	 */
	private Short retryFlag;
	
	private BigDecimal maxRetry;
	
	private String tempSavingAccountName;
	
	private String tempSavingAccountNo;
	
	private String fundCashAccountName;
	
	private String fundCashAccountNo;
	
	/**
	 * Public field read by isRiskLevelWarning and written by setRiskLevelWarning. Because it is
	 * public, other code can also change it directly, bypassing the setter. As a primitive boolean
	 * it starts as false, and it is absent from toString.
	 */
	public boolean isRiskLevelWarning;
	
	/**
	 * Like dividendOption and dsc below, this has accessors near the end of the class and is left
	 * out of toString.
	 */
	private Short allowMinimumSwitchingIn;
	
	private Short dividendOption;
	
	private Short dsc;
	
	/**
	 * Handled by reference like the other child lists, and included in toString.
	 */
	private List<ProductQuota> productQuotas;
	
	/**
	 * Both post-transaction minimum balances are separate from minBalance; none is derived from
	 * another or checked against it.
	 */
	private BigDecimal minBalAfterRedemption;
	
	private BigDecimal minBalAfterSwitching;
	
	/**
	 * The cooling and refund Short values are stored without interpretation. They are printed by
	 * toString just before the closing bracket.
	 */
	private Short coolingPeriod;
	
	private Short coolingOffPrice;
	
	private Short refundSubscriptFee;
	
	private Short refundTaxFee;
	
	/**
	 * fpRiskProfileId, fpAssetClassId and fpAssetClassType are not printed by toString, so logs of
	 * a product do not show them.
	 */
	private UUID fpRiskProfileId;
	
	private UUID fpAssetClassId;
	
	/**
	 * Public like isRiskLevelWarning, so it can be written without setFpAssetClassType; neither
	 * path trims it.
	 */
	public String fpAssetClassType;
	
	// getter setter ===========================================================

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
		// Trims before storing and keeps null as null rather than turning it into an empty string.
		// An all-blank input becomes an empty string, not null.
		this.productCode = productCode == null ? null : productCode.trim();
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		// Same trim-or-null rule as the product code, so a padded name is stored without its outer
		// spaces.
		this.productName = productName == null ? null : productName.trim();
	}

	public Short getSyariahFlag() {
		return syariahFlag;
	}

	public void setSyariahFlag(Short syariahFlag) {
		this.syariahFlag = syariahFlag;
	}

	public Short getCbestInterfaceFlag() {
		return cbestInterfaceFlag;
	}

	public void setCbestInterfaceFlag(Short cbestInterfaceFlag) {
		this.cbestInterfaceFlag = cbestInterfaceFlag;
	}
	
	public Short getTradingNAVFlag() {
		return tradingNAVFlag;
	}
	
	public void setTradingNAVFlag(Short tradingNAVFlag) {
		this.tradingNAVFlag = tradingNAVFlag;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		// Trimmed so that a padded currency such as " IDR " is stored as "IDR"; null stays null.
		this.currency = currency == null ? null : currency.trim();
	}

	public String getIsinCode() {
		return isinCode;
	}

	public void setIsinCode(String isinCode) {
		// The external code setters, from isinCode through externalCode, all follow the same
		// trim-or-null rule.
		this.isinCode = isinCode == null ? null : isinCode.trim();
	}

	public String getBloombergCode() {
		return bloombergCode;
	}

	public void setBloombergCode(String bloombergCode) {
		this.bloombergCode = bloombergCode == null ? null : bloombergCode.trim();
	}

	public String getIssuerProductCode() {
		return issuerProductCode;
	}

	public void setIssuerProductCode(String issuerProductCode) {
		this.issuerProductCode = issuerProductCode == null ? null : issuerProductCode.trim();
	}

	public String getSeccomCode() {
		return seccomCode;
	}

	public void setSeccomCode(String seccomCode) {
		this.seccomCode = seccomCode == null ? null : seccomCode.trim();
	}

	public String getExternalCode() {
		return externalCode;
	}

	public void setExternalCode(String externalCode) {
		this.externalCode = externalCode == null ? null : externalCode.trim();
	}

	public Short getOnshoreFlag() {
		return onshoreFlag;
	}

	public void setOnshoreFlag(Short onshoreFlag) {
		this.onshoreFlag = onshoreFlag;
	}

	public Integer getSettlementPeriod() {
		return settlementPeriod;
	}

	public void setSettlementPeriod(Integer settlementPeriod) {
		// Stores the wrapper as given, so null clears the period.
		this.settlementPeriod = settlementPeriod;
	}

	public Short getReinvestDividend() {
		return reinvestDividend;
	}

	public void setReinvestDividend(Short reinvestDividend) {
		this.reinvestDividend = reinvestDividend;
	}

	public Date getLaunchDate() {
		return launchDate;
	}

	public void setLaunchDate(Date launchDate) {
		// Keeps the caller's Date object itself; see the note on the Date fields.
		this.launchDate = launchDate;
	}

	public Short getTaxApplied() {
		return taxApplied;
	}

	public void setTaxApplied(Short taxApplied) {
		this.taxApplied = taxApplied;
	}

	public BigDecimal getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(BigDecimal taxRate) {
		this.taxRate = taxRate;
	}

	public Short getStandingInstruction() {
		return standingInstruction;
	}

	public void setStandingInstruction(Short standingInstruction) {
		this.standingInstruction = standingInstruction;
	}

	public Short getSponsored() {
		return sponsored;
	}

	public void setSponsored(Short sponsored) {
		this.sponsored = sponsored;
	}

	public Short getRelatedParty() {
		return relatedParty;
	}

	public void setRelatedParty(Short relatedParty) {
		this.relatedParty = relatedParty;
	}

	public Short getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(Short activeStatus) {
		this.activeStatus = activeStatus;
	}

	public Short getOfferPeriodFlag() {
		return offerPeriodFlag;
	}

	public void setOfferPeriodFlag(Short offerPeriodFlag) {
		this.offerPeriodFlag = offerPeriodFlag;
	}

	public Date getStartOfferDate() {
		return startOfferDate;
	}

	public void setStartOfferDate(Date startOfferDate) {
		this.startOfferDate = startOfferDate;
	}

	public Date getEndOfferDate() {
		return endOfferDate;
	}

	public void setEndOfferDate(Date endOfferDate) {
		this.endOfferDate = endOfferDate;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public Date getMaturityDate() {
		return maturityDate;
	}

	public void setMaturityDate(Date maturityDate) {
		this.maturityDate = maturityDate;
	}

	public BigDecimal getMinEmployeeSubsAmount() {
		return minEmployeeSubsAmount;
	}

	public void setMinEmployeeSubsAmount(BigDecimal minEmployeeSubsAmount) {
		this.minEmployeeSubsAmount = minEmployeeSubsAmount;
	}

	public BigDecimal getMinSubscriptionAmount() {
		return minSubscriptionAmount;
	}

	public void setMinSubscriptionAmount(BigDecimal minSubscriptionAmount) {
		// Limits are stored without comparing them to their paired maximum or to any other limit.
		this.minSubscriptionAmount = minSubscriptionAmount;
	}

	public BigDecimal getMaxSubscriptionAmount() {
		return maxSubscriptionAmount;
	}

	public void setMaxSubscriptionAmount(BigDecimal maxSubscriptionAmount) {
		this.maxSubscriptionAmount = maxSubscriptionAmount;
	}
	
	public BigDecimal getMaxRspSubscriptionAmount() {
		return maxRspSubscriptionAmount;
	}

	public void setMaxRspSubscriptionAmount(BigDecimal maxRspSubscriptionAmount) {
		this.maxRspSubscriptionAmount = maxRspSubscriptionAmount;
	}

	public BigDecimal getMinRspSubscriptionAmount() {
		return minRspSubscriptionAmount;
	}

	public void setMinRspSubscriptionAmount(BigDecimal minRspSubscriptionAmount) {
		this.minRspSubscriptionAmount = minRspSubscriptionAmount;
	}

	public BigDecimal getMinSubscriptionTopup() {
		return minSubscriptionTopup;
	}

	public void setMinSubscriptionTopup(BigDecimal minSubscriptionTopup) {
		this.minSubscriptionTopup = minSubscriptionTopup;
	}

	public BigDecimal getMaxSubscriptionTopup() {
		return maxSubscriptionTopup;
	}

	public void setMaxSubscriptionTopup(BigDecimal maxSubscriptionTopup) {
		this.maxSubscriptionTopup = maxSubscriptionTopup;
	}

	public BigDecimal getMinRedemptionUnit() {
		return minRedemptionUnit;
	}

	public void setMinRedemptionUnit(BigDecimal minRedemptionUnit) {
		this.minRedemptionUnit = minRedemptionUnit;
	}

	public BigDecimal getMaxRedemptionUnit() {
		return maxRedemptionUnit;
	}

	public void setMaxRedemptionUnit(BigDecimal maxRedemptionUnit) {
		this.maxRedemptionUnit = maxRedemptionUnit;
	}

	public BigDecimal getMinRedemptionAmount() {
		return minRedemptionAmount;
	}

	public void setMinRedemptionAmount(BigDecimal minRedemptionAmount) {
		this.minRedemptionAmount = minRedemptionAmount;
	}

	public BigDecimal getMaxRedemptionAmount() {
		return maxRedemptionAmount;
	}

	public void setMaxRedemptionAmount(BigDecimal maxRedemptionAmount) {
		this.maxRedemptionAmount = maxRedemptionAmount;
	}

	public BigDecimal getMinSwitchingUnit() {
		return minSwitchingUnit;
	}

	public void setMinSwitchingUnit(BigDecimal minSwitchingUnit) {
		this.minSwitchingUnit = minSwitchingUnit;
	}

	public BigDecimal getMaxSwitchingUnit() {
		return maxSwitchingUnit;
	}

	public void setMaxSwitchingUnit(BigDecimal maxSwitchingUnit) {
		this.maxSwitchingUnit = maxSwitchingUnit;
	}

	public BigDecimal getMinSwitchingAmount() {
		return minSwitchingAmount;
	}

	public void setMinSwitchingAmount(BigDecimal minSwitchingAmount) {
		this.minSwitchingAmount = minSwitchingAmount;
	}

	public BigDecimal getMaxSwitchingAmount() {
		return maxSwitchingAmount;
	}

	public void setMaxSwitchingAmount(BigDecimal maxSwitchingAmount) {
		this.maxSwitchingAmount = maxSwitchingAmount;
	}

	public Long getMinInvestor() {
		return minInvestor;
	}

	public void setMinInvestor(Long minInvestor) {
		this.minInvestor = minInvestor;
	}

	public Long getMaxInvestor() {
		return maxInvestor;
	}

	public void setMaxInvestor(Long maxInvestor) {
		this.maxInvestor = maxInvestor;
	}

	public BigDecimal getInitialNav() {
		return initialNav;
	}

	public void setInitialNav(BigDecimal initialNav) {
		// No relation to fixedNav is enforced; setting one leaves the other unchanged.
		this.initialNav = initialNav;
	}

	public Short getPricingType() {
		return pricingType;
	}

	public void setPricingType(Short pricingType) {
		this.pricingType = pricingType;
	}

	public BigDecimal getFixedNav() {
		return fixedNav;
	}

	public void setFixedNav(BigDecimal fixedNav) {
		this.fixedNav = fixedNav;
	}

	public BigDecimal getMaxUnit() {
		return maxUnit;
	}

	public void setMaxUnit(BigDecimal maxUnit) {
		this.maxUnit = maxUnit;
	}

	public BigDecimal getMaxUnitPctg() {
		return maxUnitPctg;
	}

	public void setMaxUnitPctg(BigDecimal maxUnitPctg) {
		this.maxUnitPctg = maxUnitPctg;
	}
	
	public BigDecimal getQuotaUnit() {
		return quotaUnit;
	}

	public void setQuotaUnit(BigDecimal quotaUnit) {
		this.quotaUnit = quotaUnit;
	}

	public BigDecimal getQuotaAmount() {
		return quotaAmount;
	}

	public void setQuotaAmount(BigDecimal quotaAmount) {
		this.quotaAmount = quotaAmount;
	}

	public BigDecimal getMaxRedemptionLimitPctg() {
		return maxRedemptionLimitPctg;
	}

	public void setMaxRedemptionLimitPctg(BigDecimal maxRedemptionLimitPctg) {
		this.maxRedemptionLimitPctg = maxRedemptionLimitPctg;
	}

	public BigDecimal getMinBalance() {
		return minBalance;
	}

	public void setMinBalance(BigDecimal minBalance) {
		this.minBalance = minBalance;
	}
	public Long getMaxSubscriptionYearly() {
		return maxSubscriptionYearly;
	}

	public void setMaxSubscriptionYearly(Long maxSubscriptionYearly) {
		this.maxSubscriptionYearly = maxSubscriptionYearly;
	}
	
	public Long getMaxRedemptionYearly() {
		return maxRedemptionYearly;
	}

	public void setMaxRedemptionYearly(Long maxRedemptionYearly) {
		this.maxRedemptionYearly = maxRedemptionYearly;
	}
	
	public Long getMaxSwitchingYearly() {
		return maxSwitchingYearly;
	}

	public void setMaxSwitchingYearly(Long maxSwitchingYearly) {
		this.maxSwitchingYearly = maxSwitchingYearly;
	}
	
	public Short getAumSubscription() {
		return aumSubscription;
	}

	public void setAumSubscription(Short aumSubscription) {
		this.aumSubscription = aumSubscription;
	}
	
	public Short getAumRedemption() {
		return aumRedemption;
	}

	public void setAumRedemption(Short aumRedemption) {
		this.aumRedemption = aumRedemption;
	}
	
	public Short getAumSwitching() {
		return aumSwitching;
	}

	public void setAumSwitching(Short aumSwitching) {
		this.aumSwitching = aumSwitching;
	}
	
	public Short getAumBroughtForward() {
		return aumBroughtForward;
	}

	public void setAumBroughtForward(Short aumBroughtForward) {
		this.aumBroughtForward = aumBroughtForward;
	}
	
	public Short getAumDividend() {
		return aumDividend;
	}

	public void setAumDividend(Short aumDividend) {
		this.aumDividend = aumDividend;
	}
	
	public Short getAumAccrued() {
		return aumAccrued;
	}

	public void setAumAccrued(Short aumAccrued) {
		this.aumAccrued = aumAccrued;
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
	
	public String getSubsAccountName() {
		return subsAccountName;
	}
	
	public void setSubsAccountName(String subsAccountName) {
		// Trims like the other subscription, redemption and fee account setters.
		this.subsAccountName = subsAccountName == null ? null : subsAccountName.trim();
	}

	public String getSubsAccountNo() {
		return subsAccountNo;
	}

	public void setSubsAccountNo(String subsAccountNo) {
		this.subsAccountNo = subsAccountNo == null ? null : subsAccountNo.trim();
	}

	public String getRedmAccountName() {
		return redmAccountName;
	}
	
	public void setRedmAccountName(String redmAccountName) {
		this.redmAccountName = redmAccountName == null ? null : redmAccountName.trim();
	}

	public String getRedmAccountNo() {
		return redmAccountNo;
	}

	public void setRedmAccountNo(String redmAccountNo) {
		this.redmAccountNo = redmAccountNo == null ? null : redmAccountNo.trim();
	}

	public String getFeeAccountName() {
		return feeAccountName;
	}
	
	public void setFeeAccountName(String feeAccountName) {
		this.feeAccountName = feeAccountName == null ? null : feeAccountName.trim();
	}

	public String getFeeAccountNo() {
		return feeAccountNo;
	}

	public void setFeeAccountNo(String feeAccountNo) {
		this.feeAccountNo = feeAccountNo == null ? null : feeAccountNo.trim();
	}

	public Short getPricingRounding() {
		return pricingRounding;
	}

	public void setPricingRounding(Short pricingRounding) {
		this.pricingRounding = pricingRounding;
	}

	public Short getPricingDecimal() {
		return pricingDecimal;
	}

	public void setPricingDecimal(Short pricingDecimal) {
		this.pricingDecimal = pricingDecimal;
	}

	public Short getUnitRounding() {
		return unitRounding;
	}

	public void setUnitRounding(Short unitRounding) {
		this.unitRounding = unitRounding;
	}

	public Short getUnitDecimal() {
		return unitDecimal;
	}

	public void setUnitDecimal(Short unitDecimal) {
		this.unitDecimal = unitDecimal;
	}

	public Short getAmountRounding() {
		return amountRounding;
	}

	public void setAmountRounding(Short amountRounding) {
		this.amountRounding = amountRounding;
	}

	public Short getAmountDecimal() {
		return amountDecimal;
	}

	public void setAmountDecimal(Short amountDecimal) {
		this.amountDecimal = amountDecimal;
	}
	
	public BigDecimal getNavTolerance() {
		return navTolerance;
	}

	public void setNavTolerance(BigDecimal navTolerance) {
		this.navTolerance = navTolerance;
	}

	public Date getDailyCutOffTime() {
		return dailyCutOffTime;
	}

	public void setDailyCutOffTime(Date dailyCutOffTime) {
		this.dailyCutOffTime = dailyCutOffTime;
	}

	public Short getFsHeaderFlag() {
		return fsHeaderFlag;
	}

	public void setFsHeaderFlag(Short fsHeaderFlag) {
		this.fsHeaderFlag = fsHeaderFlag;
	}

	public String getFsExtention() {
		return fsExtention;
	}

	public void setFsExtention(String fsExtention) {
		// The only trimmed fs field.
		this.fsExtention = fsExtention == null ? null : fsExtention.trim();
	}

	public UUID getProductType() {
		return productType;
	}

	public void setProductType(UUID productType) {
		this.productType = productType;
	}

	public UUID getInvManagerId() {
		return invManagerId;
	}

	public void setInvManagerId(UUID invManagerId) {
		this.invManagerId = invManagerId;
	}

	public UUID getCustodyId() {
		return custodyId;
	}

	public void setCustodyId(UUID custodyId) {
		this.custodyId = custodyId;
	}

	public UUID getCategory() {
		return category;
	}

	public void setCategory(UUID category) {
		this.category = category;
	}

	public UUID getRiskProfileId() {
		return riskProfileId;
	}

	public void setRiskProfileId(UUID riskProfileId) {
		this.riskProfileId = riskProfileId;
	}

	public UUID getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(UUID productCategory) {
		this.productCategory = productCategory;
	}

	public UUID getFsDelimiter() {
		return fsDelimiter;
	}

	public void setFsDelimiter(UUID fsDelimiter) {
		this.fsDelimiter = fsDelimiter;
	}

	public UUID getFsInstitution() {
		return fsInstitution;
	}

	public void setFsInstitution(UUID fsInstitution) {
		this.fsInstitution = fsInstitution;
	}

	public List<CashAccount> getCashAccounts() {
		return cashAccounts;
	}

	public void setCashAccounts(List<CashAccount> cashAccounts) {
		// Keeps the caller's list object; a caller that goes on modifying its own list is also
		// modifying this product's list.
		this.cashAccounts = cashAccounts;
	}

	public List<FeeStructure> getFeeStructures() {
		return feeStructures;
	}

	public void setFeeStructures(List<FeeStructure> feeStructures) {
		this.feeStructures = feeStructures;
	}

	public List<DistributionBranch> getDistributionBranches() {
		return distributionBranches;
	}

	public void setDistributionBranches(List<DistributionBranch> distributionBranches) {
		this.distributionBranches = distributionBranches;
	}

	public List<CutOff> getCutOffs() {
		return cutOffs;
	}

	public void setCutOffs(List<CutOff> cutOffs) {
		this.cutOffs = cutOffs;
	}

	public List<LookupDetail> getCustomerSegments() {
		return customerSegments;
	}

	public void setCustomerSegments(List<LookupDetail> customerSegments) {
		this.customerSegments = customerSegments;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		// Trims the user name; createdDate is set separately and is not filled in here.
		this.createdBy = createdBy == null ? null : createdBy.trim();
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
		this.lastUpdatedBy = lastUpdatedBy == null ? null : lastUpdatedBy.trim();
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
		// Trims the approver name; lastApprovedDate must be set by its own call.
		this.lastApprovedBy = lastApprovedBy == null ? null : lastApprovedBy.trim();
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
		// Only stores the status; setting it does not clear or change any other field.
		this.deleteStatus = deleteStatus;
	}
			
	public void setLastPriceDate(Date lastPriceDate) {
		// Stores the raw value; setting null makes the getter fall back to issueDate again.
		this.lastPriceDate = lastPriceDate;
	}
	
	public Date getLastPriceDate() {
		// Returns the stored price date, or issueDate when none is set. For example, with
		// lastPriceDate null and issueDate D, the result is D; if both are null, the result is
		// null. The fallback goes through getIssueDate, so a subclass overriding that getter also
		// changes this result.
		return lastPriceDate != null ? lastPriceDate : getIssueDate();
	}
	
	public void setRetryFlag(Short retryFlag) {
		this.retryFlag = retryFlag;
	}
	public Short getRetryFlag() {
		return retryFlag;
	}
	
	public void setMaxRetry(BigDecimal maxRetry) {
		// Accepts any BigDecimal, including null, zero or a fractional value, without checks.
		this.maxRetry = maxRetry;
	}
	public BigDecimal getMaxRetry() {
		return maxRetry;
	}
	
	public void setTempSavingAccountName(String tempSavingAccountName) {
		// Stores the name untrimmed, unlike the subscription, redemption and fee account setters.
		this.tempSavingAccountName = tempSavingAccountName;
	}
	public  String getTempSavingAccountName() {
		return tempSavingAccountName;
	}
	
	public void setTempSavingAccountNo(String tempSavingAccountNo) {
		// Untrimmed as well.
		this.tempSavingAccountNo = tempSavingAccountNo;
	}
	public  String getTempSavingAccountNo() {
		return tempSavingAccountNo;
	}
	
	public void setFundCashAccountName(String fundCashAccountName) {
		// The fund cash account name and number setters store their strings untrimmed too.
		this.fundCashAccountName = fundCashAccountName;
	}
	public  String getFundCashAccountName() {
		return fundCashAccountName;
	}
	
	public void setFundCashAccountNo(String fundCashAccountNo) {
		this.fundCashAccountNo = fundCashAccountNo;
	}
	
	public  String getFundCashAccountNo() {
		return fundCashAccountNo;
	}
	
	public Short getCoolingPeriod() {
		return coolingPeriod;
	}

	public void setCoolingPeriod(Short coolingPeriod) {
		// Stored as given; the class attaches no meaning to the value.
		this.coolingPeriod = coolingPeriod;
	}
	
	public Short getCoolingOffPrice() {
		return coolingOffPrice;
	}

	public void setCoolingOffPrice(Short coolingOffPrice) {
		this.coolingOffPrice = coolingOffPrice;
	}
	
	public Short getRefundSubscriptFee() {
		return refundSubscriptFee;
	}

	public void setRefundSubscriptFee(Short refundSubscriptFee) {
		// Like refundTaxFee, this is only stored and is printed by toString.
		this.refundSubscriptFee = refundSubscriptFee;
	}
	
	public Short getRefundTaxFee() {
		return refundTaxFee;
	}

	public void setRefundTaxFee(Short refundTaxFee) {
		this.refundTaxFee = refundTaxFee;
	}
	
	public BigDecimal getMinBalAfterRedemption() {
		return minBalAfterRedemption;
	}

	public void setMinBalAfterRedemption(BigDecimal minBalAfterRedemption) {
		// Not compared with minBalance or minBalAfterSwitching.
		this.minBalAfterRedemption = minBalAfterRedemption;
	}
	
	public BigDecimal getMinBalAfterSwitching() {
		return minBalAfterSwitching;
	}

	public void setMinBalAfterSwitching(BigDecimal minBalAfterSwitching) {
		this.minBalAfterSwitching = minBalAfterSwitching;
	}
	
	public List<ProductQuota> getProductQuotas() {
		return productQuotas;
	}

	public void setProductQuotas(List<ProductQuota> productQuotas) {
		// Keeps the caller's list by reference, as with the other child lists.
		this.productQuotas = productQuotas;
	}
	
	public Object getId() {
		// Returns the same UUID as getProductId, widened to Object; the result is null until an id
		// is set.
		return productId;
	}

	// to string ==============================================================

	@Override
	public String toString() {
		// Concatenates the fields in a fixed order for logging. A null prints as "null", and child
		// lists print through the list's own toString, which also prints every element.
		// lastPriceDate prints the raw field, so it can show null while getLastPriceDate returns
		// the issue date. The fp fields, isRiskLevelWarning, allowMinimumSwitchingIn,
		// dividendOption and dsc are not included.
		return "Product ["
				+ "productId=" + productId
				+ ", productCode=" + productCode
				+ ", productName=" + productName
				+ ", syariahFlag=" + syariahFlag
				+ ", cbestInterfaceFlag=" + cbestInterfaceFlag
				+ ", tradingNAVFlag=" + tradingNAVFlag
				+ ", currency=" + currency
				+ ", isinCode=" + isinCode
				+ ", bloombergCode=" + bloombergCode
				+ ", issuerProductCode=" + issuerProductCode
				+ ", seccomCode=" + seccomCode
				+ ", externalCode=" + externalCode
				+ ", onshoreFlag=" + onshoreFlag
				+ ", settlementPeriod=" + settlementPeriod
				+ ", reinvestDividend=" + reinvestDividend
				+ ", launchDate=" + launchDate
				+ ", taxApplied=" + taxApplied
				+ ", taxRate=" + taxRate
				+ ", standingInstruction=" + standingInstruction
				+ ", sponsored=" + sponsored
				+ ", relatedParty=" + relatedParty
				+ ", activeStatus=" + activeStatus
				+ ", offerPeriodFlag=" + offerPeriodFlag
				+ ", startOfferDate=" + startOfferDate
				+ ", endOfferDate=" + endOfferDate
				+ ", issueDate=" + issueDate
				+ ", maturityDate=" + maturityDate
				+ ", minEmployeeSubsAmount=" + minEmployeeSubsAmount
				+ ", minSubscriptionAmount=" + minSubscriptionAmount
				+ ", minRspSubscriptionAmount=" + minRspSubscriptionAmount
				+ ", maxSubscriptionAmount=" + maxSubscriptionAmount
				+ ", maxRspSubscriptionAmount=" + maxRspSubscriptionAmount
				+ ", minSubscriptionTopup=" + minSubscriptionTopup
				+ ", maxSubscriptionTopup=" + maxSubscriptionTopup
				+ ", minRedemptionUnit=" + minRedemptionUnit
				+ ", maxRedemptionUnit=" + maxRedemptionUnit
				+ ", minRedemptionAmount=" + minRedemptionAmount
				+ ", maxRedemptionAmount=" + maxRedemptionAmount
				+ ", minSwitchingUnit=" + minSwitchingUnit
				+ ", maxSwitchingUnit=" + maxSwitchingUnit
				+ ", minSwitchingAmount=" + minSwitchingAmount
				+ ", maxSwitchingAmount=" + maxSwitchingAmount
				+ ", minInvestor=" + minInvestor
				+ ", maxInvestor=" + maxInvestor
				+ ", initialNav=" + initialNav
				+ ", pricingType=" + pricingType
				+ ", fixedNav=" + fixedNav
				+ ", maxUnit=" + maxUnit
				+ ", maxUnitPctg=" + maxUnitPctg
				+ ", quotaUnit=" + quotaUnit
				+ ", quotaAmount=" + quotaAmount
				+ ", maxRedemptionLimitPctg=" + maxRedemptionLimitPctg
				+ ", minBalance=" + minBalance
				+ ", maxSubscriptionYearly=" + maxSubscriptionYearly
				+ ", maxRedemptionYearly=" + maxRedemptionYearly
				+ ", maxSwitchingYearly=" + maxSwitchingYearly
				+ ", aumSubscription=" + aumSubscription
				+ ", aumRedemption=" + aumRedemption
				+ ", aumSwitching=" + aumSwitching
				+ ", aumBroughtForward=" + aumBroughtForward
				+ ", aumDividend=" + aumDividend
				+ ", aumAccrued=" + aumAccrued
				+ ", allowSubscription=" + allowSubscription
				+ ", allowRedemption=" + allowRedemption
				+ ", allowSwitching=" + allowSwitching
				+ ", subsAccountName=" + subsAccountName
				+ ", subsAccountNo=" + subsAccountNo
				+ ", redmAccountName=" + redmAccountName
				+ ", redmAccountNo=" + redmAccountNo
				+ ", feeAccountName=" + feeAccountName
				+ ", feeAccountNo=" + feeAccountNo
				+ ", pricingRounding=" + pricingRounding
				+ ", pricingDecimal=" + pricingDecimal
				+ ", unitRounding=" + unitRounding
				+ ", unitDecimal=" + unitDecimal
				+ ", amountRounding=" + amountRounding
				+ ", amountDecimal=" + amountDecimal
				+ ", navTolerance=" + navTolerance
				+ ", dailyCutOffTime=" + dailyCutOffTime
				+ ", fsHeaderFlag=" + fsHeaderFlag
				+ ", fsExtention=" + fsExtention
				+ ", productType=" + productType
				+ ", invManagerId=" + invManagerId
				+ ", custodyId=" + custodyId
				+ ", category=" + category
				+ ", riskProfileId=" + riskProfileId
				+ ", productCategory=" + productCategory
				+ ", fsDelimiter=" + fsDelimiter
				+ ", fsInstitution=" + fsInstitution
				+ ", cashAccounts=" + cashAccounts
				+ ", feeStructures=" + feeStructures
				+ ", distributionBranches=" + distributionBranches
				+ ", cutOffs=" + cutOffs
				+ ", productQuotas=" + productQuotas
				+ ", customerSegments=" + customerSegments
				+ ", createdBy=" + createdBy
				+ ", createdDate=" + createdDate
				+ ", lastUpdatedBy=" + lastUpdatedBy
				+ ", lastUpdatedDate=" + lastUpdatedDate
				+ ", lastApprovedBy=" + lastApprovedBy
				+ ", lastApprovedDate=" + lastApprovedDate
				+ ", lastVersionDate=" + lastVersionDate
				+ ", deleteStatus=" + deleteStatus
				+ ", lastPriceDate=" + lastPriceDate
				+ ", retryFlag=" + retryFlag
				+ ", maxRetry=" + maxRetry
				+ ", tempSavingAccountName=" + tempSavingAccountName
				+ ", tempSavingAccountNo=" + tempSavingAccountNo
				+ ", fundCashAccountName=" + fundCashAccountName
				+ ", fundCashAccountNo=" + fundCashAccountNo
				+ ", minBalAfterRedemption=" + minBalAfterRedemption
				+ ", minBalAfterSwitching=" + minBalAfterSwitching				
				+ ", coolingPeriod=" + coolingPeriod				
				+ ", coolingOffPrice=" + coolingOffPrice				
				+ ", refundSubscriptFee=" + refundSubscriptFee
				+ ", refundTaxFee=" + refundTaxFee
				+ "]";
	}
	
	public UUID getFpRiskProfileId() {
		return fpRiskProfileId;
	}

	public void setFpRiskProfileId(UUID fpRiskProfileId) {
		// Stored as given, with no check that the id exists.
		this.fpRiskProfileId = fpRiskProfileId;
	}
	
	public UUID getFpAssetClassId() {
		return fpAssetClassId;
	}

	public void setFpAssetClassId(UUID fpAssetClassId) {
		this.fpAssetClassId = fpAssetClassId;
	}
	
	public String getFpAssetClassType() {
		return fpAssetClassType;
	}

	public void setFpAssetClassType(String fpAssetClassType) {
		// Does not trim, and the field can also be written directly because it is public.
		this.fpAssetClassType = fpAssetClassType;
	}
	
	public boolean isRiskLevelWarning() {
		// Reads the public field, so a direct write to isRiskLevelWarning elsewhere is reflected
		// here.
		return isRiskLevelWarning;
	}

	public void setRiskLevelWarning(boolean isRiskLevelWarning) {
		// Same effect as assigning the public field directly.
		this.isRiskLevelWarning = isRiskLevelWarning;
	}
	
	public Short getAllowMinimumSwitchingIn() {
		return allowMinimumSwitchingIn;
	}

	public void setAllowMinimumSwitchingIn(Short allowMinimumSwitchingIn) {
		// Stored without interpretation and not printed by toString.
		this.allowMinimumSwitchingIn = allowMinimumSwitchingIn;
	}
	
	public Short getDividendOption() {
		return dividendOption;
	}

	public void setDividendOption(Short dividendOption) {
		// Stored as given; not tied to reinvestDividend or to any other dividend field.
		this.dividendOption = dividendOption;
	}
	
	public Short getDsc() {
		return dsc;
	}

	public void setDsc(Short dsc) {
		// Stored and returned unchanged, and left out of toString.
		this.dsc = dsc;
	}
	
}
