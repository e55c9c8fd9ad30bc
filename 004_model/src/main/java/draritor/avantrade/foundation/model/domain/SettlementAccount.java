package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Settlement account record. Its audit identity (getId) is stlAccountId. Nearly every field is a
 * nullable wrapper or reference, and no setter rejects null.
 */
public class SettlementAccount implements Serializable, Traversable{
	
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize. The
	 * subclasses declare their own serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

    private UUID stlAccountId;

    
    private String stlAccountNo;

   
    private String holderName;

   
    private String currencyCode;

    
    /**
     * holderType, accountStatus, deleteStatus and flagRedmAccount are Short wrappers, so null
     * (never set) stays distinct from 0. No range is checked here.
     */
    private Short holderType;

    
    private Short accountStatus;

   
    private UUID accountType;

   
    /**
     * bankName and bankBranch hold UUID identifiers, not display text.
     */
    private UUID bankName;

    
    private UUID bankBranch;

    
    private String createdBy;

    
    private Date createdDate;

    
    private String lastUpdatedBy;

   
    private Date lastUpdatedDate;

    
    private String bicCode;

    
    private String lastApprovedBy;
    
    private Date lastApprovedDate;
    
    private Date lastVersionDate;

    
    private Short deleteStatus;
    
    private String branchCode;
    private String branchName;
    
    private Short flagRedmAccount;
    
    private String mcaAcctNo;
    
    public String getBranchCode() {
		return branchCode;
	}

	/**
	 * branchCode, branchName and mcaAcctNo are stored exactly as given. Unlike most other String
	 * setters here, they are not trimmed.
	 */
	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	/**
     * @return the stlAccountId
     */
    public UUID getStlAccountId() {
        return stlAccountId;
    }

   
    public void setStlAccountId(UUID stlAccountId) {
        this.stlAccountId = stlAccountId;
    }

   
    /**
     * @return the stlAccountNo
     */
    public String getStlAccountNo() {
        return stlAccountNo;
    }

    /**
     * @param stlAccountNo the stlAccountNo to set
     */
    public void setStlAccountNo(String stlAccountNo) {
        // String setters that trim keep null as null and strip outer whitespace, so " IDR " is
        // stored as "IDR". A blank string becomes "" rather than null.
        this.stlAccountNo = stlAccountNo == null ? null : stlAccountNo.trim();
    }

    /**
     * @return the holderName
     */
    public String getHolderName() {
        return holderName;
    }

    /**
     * @param holderName the holderName to set
     */
    public void setHolderName(String holderName) {
        this.holderName = holderName == null ? null : holderName.trim();
    }

    /**
     * @return the currencyCode
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * @param currencyCode the currencyCode to set
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode == null ? null : currencyCode.trim();
    }

    /**
     * @return the holderType
     */
    public Short getHolderType() {
        return holderType;
    }

    /**
     * @param holderType the holderType to set
     */
    public void setHolderType(Short holderType) {
        this.holderType = holderType;
    }

    /**
     * @return the accountStatus
     */
    public Short getAccountStatus() {
        return accountStatus;
    }

    /**
     * @param accountStatus the accountStatus to set
     */
    public void setAccountStatus(Short accountStatus) {
        this.accountStatus = accountStatus;
    }

    /**
     * @return the accountType
     */
    public UUID getAccountType() {
        return accountType;
    }

    /**
     * @param accountType the accountType to set
     */
    public void setAccountType(UUID accountType) {
        this.accountType = accountType;
    }

    /**
     * @return the bankName
     */
    public UUID getBankName() {
        return bankName;
    }

    /**
     * @param bankName the bankName to set
     */
    public void setBankName(UUID bankName) {
        this.bankName = bankName;
    }

    /**
     * @return the bankBranch
     */
    public UUID getBankBranch() {
        return bankBranch;
    }

    /**
     * @param bankBranch the bankBranch to set
     */
    public void setBankBranch(UUID bankBranch) {
        this.bankBranch = bankBranch;
    }

    /**
     * @return the createdBy
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * @param createdBy the createdBy to set
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy == null ? null : createdBy.trim();
    }

    /**
     * @return the createdDate
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(Date createdDate) {
        // Date setters keep the caller's reference without copying. Later changes to that Date
        // object show up in this instance.
        this.createdDate = createdDate;
    }

    /**
     * @return the lastUpdatedBy
     */
    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    /**
     * @param lastUpdatedBy the lastUpdatedBy to set
     */
    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy == null ? null : lastUpdatedBy.trim();
    }

    /**
     * @return the lastUpdatedDate
     */
    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    /**
     * @param lastUpdatedDate the lastUpdatedDate to set
     */
    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    /**
     * @return the bicCode
     */
    public String getBicCode() {
        return bicCode;
    }

    /**
     * @param bicCode the bicCode to set
     */
    public void setBicCode(String bicCode) {
        this.bicCode = bicCode == null ? null : bicCode.trim();
    }

    /**
     * @return the lastApprovedBy
     */
    public String getLastApprovedBy() {
        return lastApprovedBy;
    }

    /**
     * @param lastApprovedBy the lastApprovedBy to set
     */
    public void setLastApprovedBy(String lastApprovedBy) {
        this.lastApprovedBy = lastApprovedBy == null ? null : lastApprovedBy.trim();
    }

    /**
     * @return the lastApprovedDate
     */
    public Date getLastApprovedDate() {
        return lastApprovedDate;
    }

    /**
     * @param lastApprovedDate the lastApprovedDate to set
     */
    public void setLastApprovedDate(Date lastApprovedDate) {
        this.lastApprovedDate = lastApprovedDate;
    }

    /**
     * @return the lastVersionDate
     */
    public Date getLastVersionDate() {
        return lastVersionDate;
    }

    /**
     * @param lastVersionDate the lastVersionDate to set
     */
    public void setLastVersionDate(Date lastVersionDate) {
        this.lastVersionDate = lastVersionDate;
    }

    /**
     * @return the deleteStatus
     */
    public Short getDeleteStatus() {
        return deleteStatus;
    }

    /**
     * @param deleteStatus the deleteStatus to set
     */
    public void setDeleteStatus(Short deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    /**
     * Returns the same value as getStlAccountId. Callers that use getId for audit traversal depend
     * on stlAccountId being set.
     */
    @Override
    public Object getId() {
        return stlAccountId;
    }

	public Short getFlagRedmAccount() {
		return flagRedmAccount;
	}

	public void setFlagRedmAccount(Short flagRedmAccount) {
		this.flagRedmAccount = flagRedmAccount;
	}

	public String getMcaAcctNo() {
		return mcaAcctNo;
	}

	public void setMcaAcctNo(String mcaAcctNo) {
		this.mcaAcctNo = mcaAcctNo;
	}

	/**
	 * Prints only the fields declared in this class. Subclasses that hide these fields replace
	 * this method or inherit it unchanged.
	 */
	@Override
	public String toString() {
		return "SettlementAccount{" +
				"stlAccountId=" + stlAccountId +
				", stlAccountNo='" + stlAccountNo + '\'' +
				", holderName='" + holderName + '\'' +
				", currencyCode='" + currencyCode + '\'' +
				", holderType=" + holderType +
				", accountStatus=" + accountStatus +
				", accountType=" + accountType +
				", bankName=" + bankName +
				", bankBranch=" + bankBranch +
				", createdBy='" + createdBy + '\'' +
				", createdDate=" + createdDate +
				", lastUpdatedBy='" + lastUpdatedBy + '\'' +
				", lastUpdatedDate=" + lastUpdatedDate +
				", bicCode='" + bicCode + '\'' +
				", lastApprovedBy='" + lastApprovedBy + '\'' +
				", lastApprovedDate=" + lastApprovedDate +
				", lastVersionDate=" + lastVersionDate +
				", deleteStatus=" + deleteStatus +
				", branchCode='" + branchCode + '\'' +
				", branchName='" + branchName + '\'' +
				", flagRedmAccount=" + flagRedmAccount +
				", mcaAcctNo='" + mcaAcctNo + '\'' +
				'}';
	}
}
