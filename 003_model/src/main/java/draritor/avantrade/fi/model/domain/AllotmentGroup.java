/*
 * Groups a list of Allotment records under one group id, allotment date and product code. getId
 * returns the group id.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AllotmentGroup implements Serializable, Traversable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Stored and returned by reference, so changes made through the getter show up in this group.
	 * It may be null if never set.
	 */
	private List<Allotment> allotments;

    private UUID allotmentGroupId;

    private Date allotmentDate;
    
    private String productCode;

    public List<Allotment> getAllotments() {
        return allotments;
    }

    public void setAllotments(List<Allotment> allotments) {
        this.allotments = allotments;
    }

    public UUID getAllotmentGroupId() {
        return allotmentGroupId;
    }

    public void setAllotmentGroupId(UUID allotmentGroupId) {
        this.allotmentGroupId = allotmentGroupId;
    }

    public Date getAllotmentDate() {
        return allotmentDate;
    }

    public void setAllotmentDate(Date allotmentDate) {
        this.allotmentDate = allotmentDate;
    }

	public String getProductCode() {
		return productCode;
	}

	/**
	 * Unlike the Allotment setters, this one stores the product code untrimmed.
	 */
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public Object getId() {
		return this.allotmentGroupId;
	}

	@Override
	public String toString() {
		// Embeds each allotment's own toString, so the output grows with the size of the list.
		return "AllotmentGroup [allotments=" + allotments + ", allotmentGroupId=" + allotmentGroupId
				+ ", allotmentDate=" + allotmentDate + ", productCode=" + productCode + "]";
	}

}
