/*
 * Holds the reply's code and message as strings plus an optional nested status object; a reply
 * without that object leaves subStatusProvider null, so a reader must check it before calling
 * getStatusDesc.
 */
package draritor.avantrade.ut.model.domain.rtgs;

import java.io.Serializable;

/**
 * Response of the NCBS RTGS transfer service, bound from the response JSON with Gson.
 */
public class RTGSResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private String responseCode;
	private String responseMessage;
	private SubStatusProvider subStatusProvider;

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

	public SubStatusProvider getSubStatusProvider() {
		return subStatusProvider;
	}

	public void setSubStatusProvider(SubStatusProvider subStatusProvider) {
		this.subStatusProvider = subStatusProvider;
	}

	/**
	 * Status reported by the provider behind the RTGS service; its description is added to the
	 * error message of a failed transfer.
	 */
	public static class SubStatusProvider implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * The only field read from the nested object; the class is static, so binding can create
		 * it without an outer RTGSResponse.
		 */
		private String statusDesc;

		public String getStatusDesc() {
			return statusDesc;
		}

		public void setStatusDesc(String statusDesc) {
			this.statusDesc = statusDesc;
		}
	}
}
