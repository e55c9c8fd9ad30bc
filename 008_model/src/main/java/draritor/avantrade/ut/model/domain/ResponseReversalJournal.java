/*
 * Carries two strings from a service reply, filled by Jackson through the setters; nothing here
 * checks or converts them, so a field absent from the body stays null.
 */
package draritor.avantrade.ut.model.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Response of the NCBS journal (reversal) service, bound from the response body with Jackson.
 * Only the response code and message are read; other fields of the body are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseReversalJournal implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text, so a caller compares codes as strings, not as numbers.
	 */
	private String responseCode;
	private String responseMessage;

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
}
