/*
 * Groups one upload batch: an id, the selling agent's id and code, creation audit fields, and one
 * slot for each kind of upload object, such as customers, customer ids, settlement, investment and
 * redemption accounts, and several transaction kinds. Each slot is an independent field that
 * starts null and is filled only through its setter, so a reader must null-check the slots it
 * expects. Nothing links the group id to the uploads; the group only holds references to them.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class UTTransactionUploadGroup implements Serializable {

    /**
     * Serializing an instance also serializes every non-null upload it holds, so each must be
     * Serializable or writeObject throws NotSerializableException.
     */
    private static final long serialVersionUID = 1L;
    
    // key
    private UUID utTransactionUploadGroupId;
    
    // value
    private UUID sellingAgentId;
    /**
     * Kept alongside sellingAgentId with no check that the two refer to the same agent.
     */
    private String sellingAgentCode;
    private String createdBy;
    private Date createdDate;
    
    /**
     * Each upload slot below holds a distinct type; setting one leaves the others unchanged.
     */
    private UTCustomerUpload customerUpload;
    
    private UTCustomerIdUpload customerIdUpload;

    private UTSettlementAccountUpload settlementAccountUpload;

    private UTInvestmentAccountUpload invAccountUpload;

    private UTTrxSubsUpload trxSubUpload;

    private UTTrxRedsUpload trxRedUpload;
    
    private UTTrxNAVUpload trxNAVUpload;
    
    private UTCustomerExtUpload customerExtUpload;

    /**
     * Unlike the array-only uploads, this one also carries its group-id map and size, which travel
     * with the group.
     */
    private UTRedemptionAccountUpload redemptionAccountUpload;

    private UTTrxIfuaSuspensionUpload trxIfuaSuspensionUpload;

    private UTTrxSwiUpload trxSwiUpload;

    public UUID getUtTransactionUploadGroupId() {
		return utTransactionUploadGroupId;
	}

	public void setUtTransactionUploadGroupId(UUID utTransactionUploadGroupId) {
		this.utTransactionUploadGroupId = utTransactionUploadGroupId;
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

	public UUID getSellingAgentId() {
        return sellingAgentId;
    }
	
	public void setSellingAgentId(UUID sellingAgentId) {
        this.sellingAgentId = sellingAgentId;
    }
	
	public String getSellingAgentCode() {
        return sellingAgentCode;
    }
	
	public void setSellingAgentCode(String sellingAgentCode) {
        this.sellingAgentCode = sellingAgentCode;
    }
	
	
    public UTCustomerUpload getCustomerUpload() {
		return customerUpload;
	}

	public void setCustomerUpload(UTCustomerUpload customerUpload) {
		this.customerUpload = customerUpload;
	}

	public UTSettlementAccountUpload getSettlementAccountUpload() {
        return settlementAccountUpload;
    }
	
	public void setSettlementAccountUpload(UTSettlementAccountUpload settlementAccountUpload) {
        this.settlementAccountUpload = settlementAccountUpload;
    }
	
	public UTInvestmentAccountUpload getInvAccountUpload() {
        return invAccountUpload;
    }
	
	public void setInvAccountUpload(UTInvestmentAccountUpload invAccountUpload) {
        this.invAccountUpload = invAccountUpload;
    }
	
	public UTTrxSubsUpload getTrxSubUpload() {
        return trxSubUpload;
    }
	
	public void setTrxSubUpload(UTTrxSubsUpload trxSubUpload) {
        this.trxSubUpload = trxSubUpload;
    }
	
	public UTTrxRedsUpload getTrxRedUpload() {
        return trxRedUpload;
    }
	
	public void setTrxRedUpload(UTTrxRedsUpload trxRedUpload) {
        this.trxRedUpload = trxRedUpload;
    }
	
	public UTCustomerIdUpload getCustomerIdUpload() {
		return customerIdUpload;
	}
	
	public void setCustomerIdUpload(UTCustomerIdUpload customerIdUpload) {
		this.customerIdUpload = customerIdUpload;
	}
	
	public UTTrxSwiUpload getTrxSwiUpload(){
		return trxSwiUpload;
	}
	
	public void setTrxSwiUpload(UTTrxSwiUpload trxSwiUpload){
		this.trxSwiUpload = trxSwiUpload;
	}
    
	public UTTrxNAVUpload getTrxNAVUpload() {
		return trxNAVUpload;
	}

	public void setTrxNAVUpload(UTTrxNAVUpload trxNAVUpload) {
		this.trxNAVUpload = trxNAVUpload;
	}

	public UTCustomerExtUpload getCustomerExtUpload() {
		return customerExtUpload;
	}

	public void setCustomerExtUpload(UTCustomerExtUpload customerExtUpload) {
		this.customerExtUpload = customerExtUpload;
	}
	
	public UTTrxIfuaSuspensionUpload getTrxIfuaSuspensionUpload() {
		return trxIfuaSuspensionUpload;
	}

	/**
	 * Getters return the held object itself, so changes made through it, such as adding to its
	 * group map, are visible to every holder of this group.
	 */
	public UTRedemptionAccountUpload getRedemptionAccountUpload() {
		return redemptionAccountUpload;
	}

	public void setRedemptionAccountUpload(UTRedemptionAccountUpload redemptionAccountUpload) {
		this.redemptionAccountUpload = redemptionAccountUpload;
	}
	
	/**
	 * Paired with getTrxIfuaSuspensionUpload above; it just replaces the reference, and passing
	 * null clears the slot.
	 */
	public void setTrxIfuaSuspensionUpload(UTTrxIfuaSuspensionUpload trxIfuaSuspensionUpload) {
		this.trxIfuaSuspensionUpload = trxIfuaSuspensionUpload;
	}

	/**
	 * Prints only the id, agent and audit fields; upload objects are left out, so their rows never
	 * reach the log text.
	 */
	@Override
	public String toString() {
		return "UTTransactionUploadGroup [utTransactionUploadGroupId=" + utTransactionUploadGroupId + ", sellingAgentId="
				+ sellingAgentId + ", sellingAgentCode=" + sellingAgentCode + ", createdBy=" + createdBy
				+ ", createdDate=" + createdDate + "]";
	}
}
