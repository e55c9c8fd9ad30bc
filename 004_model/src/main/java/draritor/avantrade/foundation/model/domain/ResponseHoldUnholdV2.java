/*
 * Jackson reads a body with a responseCode and a data object; data holds an earmarkResponse
 * object, which holds a holdReference. Each level ignores other properties. Any level may be
 * absent, so getData() or getEarmarkResponse() can return null, and callers must check each step
 * before reading holdReference.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Response of the core banking hold/unhold service (version 2), mapped from its JSON body.
 * Properties of the body that are not read here are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseHoldUnholdV2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String responseCode;
	private Data data;

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Static nested classes, so Jackson can create them through their implicit no-argument
	 * constructors without an outer instance.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;

		private EarmarkResponse earmarkResponse;

		public EarmarkResponse getEarmarkResponse() {
			return earmarkResponse;
		}

		public void setEarmarkResponse(EarmarkResponse earmarkResponse) {
			this.earmarkResponse = earmarkResponse;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class EarmarkResponse implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Same String type as JournalSubs.holdReference, so the value can be stored there
		 * unchanged.
		 */
		private String holdReference;

		public String getHoldReference() {
			return holdReference;
		}

		public void setHoldReference(String holdReference) {
			this.holdReference = holdReference;
		}
	}
}
