/*
 * The From account as currency, id and type strings; it has the same fields as the rtgs
 * XferInfoFrom but is a separate class, so one cannot stand in for the other.
 */
package draritor.avantrade.ut.model.domain.swift;

import java.io.Serializable;

public class DepAcctIdFrom implements Serializable {
	private static final long serialVersionUID = 1L;

	private String acctCur;
	private String acctId;
	private String acctType;

	public String getAcctCur() {
		return acctCur;
	}

	public void setAcctCur(String acctCur) {
		this.acctCur = acctCur;
	}

	public String getAcctId() {
		return acctId;
	}

	public void setAcctId(String acctId) {
		this.acctId = acctId;
	}

	public String getAcctType() {
		return acctType;
	}

	public void setAcctType(String acctType) {
		this.acctType = acctType;
	}
}
