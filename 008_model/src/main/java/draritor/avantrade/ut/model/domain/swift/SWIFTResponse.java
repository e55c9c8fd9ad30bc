/*
 * Holds only the response code of the transfer reply; any other field of the response JSON has no
 * property here to bind to.
 */
package draritor.avantrade.ut.model.domain.swift;

import java.io.Serializable;

/**
 * Response of the NCBS SWIFT transfer service, bound from the response JSON with Gson.
 */
public class SWIFTResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private String responseCode;

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
}
