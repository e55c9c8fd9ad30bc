/*
 * Holds one selling agent's record as a mutable serializable bean: its codes, full and display
 * names, tax number, a settlement setting, one Address, lists of contacts and cash accounts, and
 * who/when audit fields. Every String setter trims its argument and keeps null as null, so " X1 "
 * is stored as "X1". getId gives sellingAgentId to the Traversable contract, and toString prints
 * every field, including the nested lists through their elements' toString.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SellingAgent implements Serializable, Traversable{

	private static final long serialVersionUID = 1L;

	/**
	 * Identity of the record, returned by getId; null until setSellingAgentId is called.
	 */
	private UUID sellingAgentId;

    private String sellingAgentCode;

    private String fullName;
    
    private String displayName;

    /**
     * The three alternative codes are separate trimmed strings; nothing here checks their format
     * or ties them to sellingAgentCode.
     */
    private String sellingAgentCodeSwift;

    private String sellingAgentCodeSx;

    private String sellingAgentCodeCb;

    private String taxIdNo;

    /**
     * A primitive int, unlike the Short and Date fields, so it defaults to 0 and can never be
     * null; a caller cannot tell an unset value from a set 0.
     */
    private int settlementTo;

    /**
     * The Address is stored by reference, so edits made to the passed object after setting show
     * through this record.
     */
    private Address sellingAgentAddress;

    /**
     * Both list setters keep the caller's list object itself rather than a copy, and a null list
     * is accepted.
     */
    private List<SellingAgentContact> sellingAgentContacts;

    private List<CashAccount> cashAccounts;

    private String createdBy;

    private Date createdDate;

    private String lastUpdatedBy;

    private Date lastUpdatedDate;

    private String lastApprovedBy;

    private Date lastApprovedDate;

    /**
     * lastVersionDate has no matching user field, unlike the created, updated and approved pairs.
     */
    private Date lastVersionDate;
    
    /**
     * deleteStatus is a nullable Short code whose values are not interpreted in this class.
     */
    private Short deleteStatus;

    public UUID getSellingAgentId() {
        return sellingAgentId;
    }

    public void setSellingAgentId(UUID SellingAgentId) {
        this.sellingAgentId = SellingAgentId;
    }

    public String getSellingAgentCode() {
        return sellingAgentCode;
    }

    public void setSellingAgentCode(String sellingAgentCode) {
        // Because codes are trimmed on the way in, any lookup by code has to compare against the
        // trimmed form.
        this.sellingAgentCode = sellingAgentCode == null ? null : sellingAgentCode.trim();
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName == null ? null : fullName.trim();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? null : displayName.trim();
    }

    public String getSellingAgentCodeSwift() {
        return sellingAgentCodeSwift;
    }

    public void setSellingAgentCodeSwift(String sellingAgentCodeSwift) {
        this.sellingAgentCodeSwift = sellingAgentCodeSwift == null ? null : sellingAgentCodeSwift.trim();
    }

    public String getSellingAgentCodeSx() {
        return sellingAgentCodeSx;
    }

    public void setSellingAgentCodeSx(String sellingAgentCodeSx) {
        this.sellingAgentCodeSx = sellingAgentCodeSx == null ? null : sellingAgentCodeSx.trim();
    }

    public String getSellingAgentCodeCb() {
        return sellingAgentCodeCb;
    }

    public void setSellingAgentCodeCb(String sellingAgentCodeCb) {
        this.sellingAgentCodeCb = sellingAgentCodeCb == null ? null : sellingAgentCodeCb.trim();
    }

    public String getTaxIdNo() {
        return taxIdNo;
    }

    public void setTaxIdNo(String taxIdNo) {
        this.taxIdNo = taxIdNo == null ? null : taxIdNo.trim();
    }

    public int getSettlementTo() {
        return settlementTo;
    }

    public void setSettlementTo(int settlementTo) {
        this.settlementTo = settlementTo;
    }

    /**
     * Returns the same sellingAgentAddress field as getSellingAgentAddress further down; both
     * names read one value.
     */
    public Address getSellingAgengAddress() {
        return sellingAgentAddress;
    }

    public void setSellingAgentAddress(Address sellingAgentAddress) {
        this.sellingAgentAddress = sellingAgentAddress;
    }

    public List<SellingAgentContact> getSellingAgentContacts() {
        return sellingAgentContacts;
    }

    public void setSellingAgentContacts(List<SellingAgentContact> sellingAgentContact) {
        this.sellingAgentContacts = sellingAgentContact;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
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
        this.deleteStatus = deleteStatus;
    }

    public List<CashAccount> getCashAccounts() {
        return cashAccounts;
    }

    public void setCashAccounts(List<CashAccount> cashAccounts) {
        this.cashAccounts = cashAccounts;
    }

	/**
	 * Paired with setSellingAgentAddress above; it reads the field that getSellingAgengAddress
	 * also returns.
	 */
	public Address getSellingAgentAddress() {
		return sellingAgentAddress;
	}

	@Override
	public Object getId() {
		return sellingAgentId;
	}

	@Override
	public String toString() {
		// Concatenates all fields; a null list or address prints as "null", and long contact or
		// account lists make the text long.
		return "SellingAgent [sellingAgentId=" + sellingAgentId + ", sellingAgentCode=" + sellingAgentCode
				+ ", fullName=" + fullName + ", displayName=" + displayName + ", sellingAgentCodeSwift="
				+ sellingAgentCodeSwift + ", sellingAgentCodeSx=" + sellingAgentCodeSx + ", sellingAgentCodeCb="
				+ sellingAgentCodeCb + ", taxIdNo=" + taxIdNo + ", settlementTo=" + settlementTo
				+ ", sellingAgentAddress=" + sellingAgentAddress + ", sellingAgentContacts=" + sellingAgentContacts
				+ ", cashAccounts=" + cashAccounts + ", createdBy=" + createdBy + ", createdDate=" + createdDate
				+ ", lastUpdatedBy=" + lastUpdatedBy + ", lastUpdatedDate=" + lastUpdatedDate + ", lastApprovedBy="
				+ lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate + ", lastVersionDate=" + lastVersionDate
				+ ", deleteStatus=" + deleteStatus + "]";
	}
	
	
}
