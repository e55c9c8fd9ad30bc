/*
 * Customer subtype that adds a lead id and a prospect number, with its own fixed serial version.
 * It does not override toString.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.UUID;

public class LeadCustomer extends Customer implements Serializable {

	private static final long	serialVersionUID	= 3184588025935628153L;

	private UUID				leadCustId;
	private Long				prospectNo;

	public UUID getLeadCustId() {
		return leadCustId;
	}

	public void setLeadCustId(UUID leadCustId) {
		this.leadCustId = leadCustId;
	}

	public Long getProspectNo() {
		return prospectNo;
	}

	public void setProspectNo(Long prospectNo) {
		this.prospectNo = prospectNo;
	}

}
