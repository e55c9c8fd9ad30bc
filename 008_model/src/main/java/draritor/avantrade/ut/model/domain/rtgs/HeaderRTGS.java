/*
 * One header entry with a single text field; RTGSRequest takes a list of these.
 */
package draritor.avantrade.ut.model.domain.rtgs;

import java.io.Serializable;

public class HeaderRTGS implements Serializable {
	private static final long serialVersionUID = 1L;

	private String codOrgBrn;

	public String getCodOrgBrn() {
		return codOrgBrn;
	}

	public void setCodOrgBrn(String codOrgBrn) {
		this.codOrgBrn = codOrgBrn;
	}
}
