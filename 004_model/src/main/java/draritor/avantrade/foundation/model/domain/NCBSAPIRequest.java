/*
 * Records one call to an outside service: the endpoint, service name, source and trace id, the raw
 * request and response headers and bodies, the response code and message, and the request and
 * response times. Every part is kept as the given text or Date. Nothing here parses the bodies or
 * checks that a response matches its request.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class NCBSAPIRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID requestId;
	private String responseBody;
	/**
	 * A String, so a numeric code such as "00" keeps its leading zero.
	 */
	private String responseCode;
	private String responseHeader;
	private String responseMessage;
	private String endpoint;
	private String requestBody;
	private String requestHeader;
	/**
	 * The round-trip time is responseTime.getTime() minus requestTime.getTime(); for example, 1000
	 * and 1250 milliseconds give 250. Either value may be null, so check both before subtracting.
	 */
	private Date requestTime;
	private Date responseTime;
	private String serviceName;
	private String source;
	/**
	 * Plain text stored as given; no format or uniqueness is enforced.
	 */
	private String traceId;

	public UUID getRequestId() {
		return requestId;
	}

	public void setRequestId(UUID requestId) {
		this.requestId = requestId;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(String responseHeader) {
		this.responseHeader = responseHeader;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	public String getRequestHeader() {
		return requestHeader;
	}

	public void setRequestHeader(String requestHeader) {
		this.requestHeader = requestHeader;
	}

	public Date getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(Date requestTime) {
		this.requestTime = requestTime;
	}

	public Date getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(Date responseTime) {
		this.responseTime = responseTime;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}
}
