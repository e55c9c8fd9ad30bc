/*
 * Serializable bean for one reconciliation statement: reference, member and account codes, a
 * statement date string, and a list of security statements. The setters store their arguments as
 * given.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.List;

public class CBestReconcile implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String extRef;
	private String memID;
	/**
	 * Capitalised fields, reached only through getAC/setAC and getStatDate/setStatDate.
	 */
	private String AC;
	private String StatDate; 
	/**
	 * The setter stores the caller's list reference, so later changes to that list show through
	 * this object.
	 */
	private List<ReconcileSecurityStatement> securityStatements;
	
	public String getExtRef() {
		return extRef;
	}
	public void setExtRef(String extRef) {
		this.extRef = extRef;
	}
	public String getMemID() {
		return memID;
	}
	public void setMemID(String memID) {
		this.memID = memID;
	}
	public String getAC() {
		return AC;
	}
	public void setAC(String aC) {
		AC = aC;
	}
	public String getStatDate() {
		return StatDate;
	}
	public void setStatDate(String statDate) {
		StatDate = statDate;
	}
	public List<ReconcileSecurityStatement> getSecurityStatements() {
		return securityStatements;
	}
	public void setSecurityStatements(List<ReconcileSecurityStatement> securityStatements) {
		this.securityStatements = securityStatements;
	}
	@Override
	public String toString() {
		// Output for securityStatements relies on the list's own toString and on that of each
		// element.
		return "CBestReconcile [extRef=" + extRef + ", memID=" + memID + ", AC=" + AC + ", StatDate=" + StatDate
				+ ", securityStatements=" + securityStatements + "]";
	}
	
	
}
