/*
 * Two strings, the fee bearer type and trn, nested under BdiXferXFOff in the RTGS request; both
 * are sent as set, with no check.
 */
package draritor.avantrade.ut.model.domain.rtgs;

import java.io.Serializable;

public class TransInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bdiFeeBearerType;
	private String trn;

	public String getBdiFeeBearerType() {
		return bdiFeeBearerType;
	}

	public void setBdiFeeBearerType(String bdiFeeBearerType) {
		this.bdiFeeBearerType = bdiFeeBearerType;
	}

	public String getTrn() {
		return trn;
	}

	public void setTrn(String trn) {
		this.trn = trn;
	}
}
