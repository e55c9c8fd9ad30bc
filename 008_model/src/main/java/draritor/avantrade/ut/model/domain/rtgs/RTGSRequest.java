/*
 * Top of the RTGS request: the transfer block, the From account and a list of headers, each a
 * separate object the caller builds and sets.
 */
package draritor.avantrade.ut.model.domain.rtgs;

import java.io.Serializable;
import java.util.List;

/**
 * Body of the NCBS RTGS transfer request. Jackson turns it into the request JSON, so the JSON
 * field names follow the getters.
 */
public class RTGSRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private BdiXferXFOff bdiXferXFOff;
	private XferInfoFrom xferInfoFrom;
	/**
	 * Stored as the caller's list, not a copy; a null list and an empty one are kept apart.
	 */
	private List<HeaderRTGS> headers;

	public BdiXferXFOff getBdiXferXFOff() {
		return bdiXferXFOff;
	}

	public void setBdiXferXFOff(BdiXferXFOff bdiXferXFOff) {
		this.bdiXferXFOff = bdiXferXFOff;
	}

	public XferInfoFrom getXferInfoFrom() {
		return xferInfoFrom;
	}

	public void setXferInfoFrom(XferInfoFrom xferInfoFrom) {
		this.xferInfoFrom = xferInfoFrom;
	}

	public List<HeaderRTGS> getHeaders() {
		return headers;
	}

	public void setHeaders(List<HeaderRTGS> headers) {
		this.headers = headers;
	}
}
