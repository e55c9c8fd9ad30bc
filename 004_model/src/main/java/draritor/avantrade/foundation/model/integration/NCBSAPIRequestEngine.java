/*
 * Sends JSON requests to the external NCBS service through a RestTemplate, records each call as an
 * NCBSAPIRequest row, and reads that history back. In sendRequest, request headers are built from
 * fixed JSON media types plus those returned by RestUtil.constructRequestHeaders. A log entry is
 * created with generateRequestLog before the call and filled by updateResponseLog on success or on
 * failure. The finally block then persists it through insertNCBSAPIRequest. Non-2xx HTTP replies
 * come back as a returned ResponseEntity, while transport and other client errors are logged and
 * rethrown. The DAO is looked up from the Spring application context on each call, and every log
 * line is tagged with a trace number that the shorter overloads fill with a random UUID.
 */
package draritor.avantrade.foundation.model.integration;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.NCBSAPIRequestDAO;
import draritor.avantrade.foundation.model.domain.NCBSAPIRequest;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;
import draritor.avantrade.foundation.model.util.RestUtil;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.zkoss.json.JSONObject;
import org.zkoss.json.JSONValue;

public class NCBSAPIRequestEngine {
	private static final Logger logger = LogManager.getLogger(NCBSAPIRequestEngine.class);
	
	public void insertNCBSAPIRequest(NCBSAPIRequest ncbsAPIRequest) throws DraritorException {

		// A fresh random UUID is used as the trace reference, so this insert's log lines can still
		// be matched to each other.
		String traceRef = UUID.randomUUID().toString();
		insertNCBSAPIRequest(ncbsAPIRequest, traceRef);
	}

	/**
	 * The DAO is looked up from the application context on each call. Any failure becomes a
	 * DraritorException with ERROR_DATABASE_ACCESS and keeps the original as its cause.
	 */
	public void insertNCBSAPIRequest(NCBSAPIRequest ncbsAPIRequest, String traceNo) throws DraritorException {
		NCBSAPIRequestDAO NCBSAPIRequestDao = (NCBSAPIRequestDAO) ContextHelper.getApplicationContext()
				.getBean("NCBSAPIRequestDAO");
		try {
			NCBSAPIRequestDao.insertNCBSAPIRequest(ncbsAPIRequest);
		} catch(Exception ex) {
			logger.error("[{}] {}", traceNo, ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
	}

	/**
	 * Builds the log entry before the request is sent, so the request time marks when sending
	 * began. Headers and body are serialized with a pretty-printing Jackson writer, and toString
	 * is used only when serialization fails. Source is always "AVT", and serviceName stays null
	 * when no service type is given.
	 */
	private static NCBSAPIRequest generateRequestLog(BdiServiceType bdiServiceType,
			String apiUrl, HttpHeaders httpHeaders, JSONObject requestBody, UUID requestId) {
		ObjectWriter objectWriter = new ObjectMapper().writer().withDefaultPrettyPrinter();
		NCBSAPIRequest requestLog = new NCBSAPIRequest();

		requestLog.setRequestId(requestId);
		requestLog.setSource("AVT");
		requestLog.setEndpoint(apiUrl);
		requestLog.setServiceName(bdiServiceType != null ? bdiServiceType.getValue() : null);

		try {
			requestLog.setRequestHeader(objectWriter.writeValueAsString(httpHeaders));
		} catch (JsonProcessingException e) {
			requestLog.setRequestHeader(httpHeaders != null ? String.valueOf(httpHeaders) : null);
		}

		try {
			requestLog.setRequestBody(objectWriter.writeValueAsString(requestBody));
		} catch (JsonProcessingException e) {
			requestLog.setRequestBody(requestBody != null ? String.valueOf(requestBody) : null);
		}

		requestLog.setRequestTime(new Date());
		return requestLog;
	}

	private static UUID generateRequestId() {
		return java.util.UUID.randomUUID();
	}

	/**
	 * Fills the response fields of an existing log entry in place. Nothing is persisted here; the
	 * caller's finally block does that.
	 */
	private void updateResponseLog(NCBSAPIRequest requestLog, JSONObject jsonObjectBody,
			HttpHeaders httpHeaders, HttpStatus httpStatus, String traceNo) {
		
		UUID requestId = requestLog.getRequestId();
		ObjectMapper mapper = new ObjectMapper();
		ObjectWriter objectWriter = new ObjectMapper().writer().withDefaultPrettyPrinter();

		requestLog.setResponseTime(new Date());
		try {
			requestLog.setResponseHeader(objectWriter.writeValueAsString(httpHeaders));
		}catch (JsonProcessingException e1) {
			requestLog.setResponseHeader(httpHeaders != null ? String.valueOf(httpHeaders) : null);
		}
		logger.info("[{}][API requestId {}] API response header: {}", traceNo, requestId, requestLog.getResponseHeader());

		try {
			requestLog.setResponseBody(objectWriter.writeValueAsString(jsonObjectBody));
		}catch (JsonProcessingException e1) {
			requestLog.setResponseBody(jsonObjectBody != null ? String.valueOf(jsonObjectBody) : null);
		}
		logger.info("[{}][API requestId {}] API response body: {}", traceNo, requestId, requestLog.getResponseBody());

		// The body's own responseCode wins over the HTTP status. For example,
		// {"responseCode":"200R000000"} is stored as "200R000000", while a null body with status
		// 404 is stored as "404". responseMessage comes only from the body.
		requestLog.setResponseCode(jsonObjectBody != null && jsonObjectBody.get("responseCode") != null ? String.valueOf(jsonObjectBody.get("responseCode")) :
			(httpStatus != null ? String.valueOf(httpStatus.value()) : null));
		requestLog.setResponseMessage(jsonObjectBody != null && jsonObjectBody.get("responseMessage") != null ? String.valueOf(jsonObjectBody.get("responseMessage")) : null);

		try {
			logger.debug("[{}][API requestId {}] data : {}", traceNo, requestId, jsonObjectBody != null ? jsonObjectBody.get("data") : null);
			// convertValue throws an IllegalArgumentException when "data" is not an object, for
			// example a plain string. The catch below turns that into a warning and leaves traceId
			// unset instead of failing the whole call.
			JSONObject dataJsonObject = jsonObjectBody != null && jsonObjectBody.get("data") != null ? 
					mapper.convertValue(jsonObjectBody.get("data"), JSONObject.class) : null;
			if(dataJsonObject != null) {
				requestLog.setTraceId(dataJsonObject.get("traceId") != null ? String.valueOf(dataJsonObject.get("traceId")) : null);
			}
		} catch (RuntimeException e) {
			logger.warn("[{}][API requestId {}] Trace Id is not found", traceNo, requestId, e);
		}
	}

	public ResponseEntity<JSONObject> sendRequest(BdiServiceType bdiServiceType,
			String bdiServiceCode, String apiUrl, HttpMethod httpMethod, JSONObject requestBody) 
					throws IOException, DraritorException {
		// A random UUID is used as the trace number, so this overload's log lines share one id.
		String traceNo = UUID.randomUUID().toString();
		return sendRequest(bdiServiceType, bdiServiceCode, apiUrl, httpMethod, requestBody, traceNo);
	}

	/**
	 * The caller must check the status of the returned entity, because 4xx/5xx replies are
	 * returned rather than thrown. Transport failures and other RestTemplate errors are rethrown,
	 * but only after the call has been logged and persisted.
	 */
	public ResponseEntity<JSONObject> sendRequest(BdiServiceType bdiServiceType,
			String bdiServiceCode, String apiUrl, HttpMethod httpMethod, JSONObject requestBody, String traceNo) 
					throws IOException, DraritorException {
		ObjectWriter objectWriter = new ObjectMapper().writer().withDefaultPrettyPrinter();

		HttpHeaders httpHeaders = new HttpHeaders();

		httpHeaders.remove("Accept");
		httpHeaders.set("Accept", MediaType.APPLICATION_JSON_VALUE);
		httpHeaders.setContentType(MediaType.APPLICATION_JSON);
		// requestBody must be non-null. A null fails here, before the try block, so no log row is
		// written for that call.
		Map<String, Object> requestHeaders = RestUtil.constructRequestHeaders(bdiServiceType, requestBody.toString(), bdiServiceCode);
		// HttpHeaders.add appends a value. A returned key that matches Accept or Content-Type
		// would therefore carry a second value next to the ones set above.
		requestHeaders.forEach((key, value) -> httpHeaders.add(key, value.toString()));

		// Construct HTTP Entity
		HttpEntity<JSONObject> request = new HttpEntity<>(requestBody, httpHeaders);

		// requestId identifies this single call in its log row, and traceNo groups all log lines
		// of the caller's operation.
		UUID requestId = generateRequestId();

		// Created outside the try so the finally block always has an entry to persist, even when
		// sending fails at once.
		NCBSAPIRequest requestLog = generateRequestLog(bdiServiceType, apiUrl, httpHeaders, requestBody, requestId);

		try {
			// Send Request
			logger.info("[{}][API requestId {}] Sending request to [{}] with header [{}] and body [{}]", traceNo, requestId, apiUrl, httpHeaders, requestBody.toString());
			ResponseEntity<JSONObject> responseEntity = RestUtil.getRestTemplate().exchange(apiUrl, httpMethod, request, JSONObject.class);

			// If serializing the response fails, the JsonProcessingException escapes as the
			// declared IOException, since no catch below handles it. The finally block still
			// stores the row without response fields.
			logger.info("[{}][API requestId {}] Successfully get response from {} : {}", traceNo, requestId, apiUrl, objectWriter.writeValueAsString(responseEntity));

			// Add response body information to requestLog object
			updateResponseLog(requestLog, responseEntity.getBody(), responseEntity.getHeaders(), responseEntity.getStatusCode(), traceNo);
			return responseEntity;

		}
		catch(CustomHttpStatusCodeException | HttpClientErrorException | HttpServerErrorException e) {
			// Handle when exception occurs
			// Error message given when response code of HTTP response is not 200 OK
			logger.error("[{}][API requestId {}] Failed to send request to {} : {}", traceNo, requestId, apiUrl, e.getMessage());

			try {
				// Create response
				HttpHeaders responseHeaders = null;
				if(e instanceof CustomHttpStatusCodeException) {
					responseHeaders = ((CustomHttpStatusCodeException) e).getResponseHeaders();
				} else {
					responseHeaders = new HttpHeaders();
				}
				// The raw error body is decoded as UTF-8. A body that parses to something other
				// than a JSON object makes the cast throw, and the generic catch below handles
				// that.
				String body = new String(e.getResponseBodyAsByteArray(), StandardCharsets.UTF_8);
				JSONObject jsonObject = (JSONObject) JSONValue.parse(body);
				
				ResponseEntity<JSONObject> errorResponse = new ResponseEntity<>(jsonObject, responseHeaders, e.getStatusCode());

				// Add response body information to requestLog object
				updateResponseLog(requestLog, errorResponse.getBody(), errorResponse.getHeaders(), errorResponse.getStatusCode(), traceNo);

				return errorResponse;
			}
			catch (ResourceAccessException exc) {
				logger.error("[{}][API requestId {}] Timeout, Failed to send request to {} : {}", traceNo, requestId, apiUrl, e.getMessage());
				ResponseEntity<JSONObject> errorResponse = null;
				if(exc.getCause() instanceof SocketTimeoutException || exc.getCause() instanceof SocketException ) {
					errorResponse = getTimeOutResponse(exc.getMessage());
					updateResponseLog(requestLog, errorResponse.getBody(), errorResponse.getHeaders(), errorResponse.getStatusCode(), traceNo);
				}
				return errorResponse;
			}
			catch(Exception ex) {
				logger.error("[{}][API requestId {}] Exception caught while handling {}: {}", traceNo, requestId, e.getClass().getSimpleName(), ex);

				// Add response message to requestLog object
				JSONObject body = new JSONObject();
				body.put("responseMessage", e.getMessage());

				updateResponseLog(requestLog, body, new HttpHeaders(), HttpStatus.INTERNAL_SERVER_ERROR, traceNo);
				throw ex;
			}
		} catch(ResourceAccessException e) {
			logger.error("Failed to send request to {} with error ResourceAccessException : {}", apiUrl, e.getMessage());

			Throwable cause = e.getCause();
			if (cause instanceof SocketTimeoutException || cause instanceof SocketException) {
				logger.error("SocketTimeoutException or SocketException by default will be set as timeout request");
				ResponseEntity<JSONObject> errorResponse = getTimeOutResponse(e.getMessage());
				updateResponseLog(requestLog, errorResponse.getBody(), errorResponse.getHeaders(), errorResponse.getStatusCode(), traceNo);
			}
			throw e;

		} catch (RestClientException e) {
			logger.error("[{}][API requestId {}] Failed to send request to {} with no mapping HTTP Status : {}", traceNo, requestId, apiUrl, e.getMessage(), e);

			// Add response message to requestLog object
			JSONObject body = new JSONObject();
			body.put("responseMessage", e.getMessage());
			updateResponseLog(requestLog, body, new HttpHeaders(), HttpStatus.INTERNAL_SERVER_ERROR, traceNo);
			throw e;
		} finally {
			// Runs on success, on a returned error, and on every rethrow. If this insert throws,
			// its DraritorException replaces the return value or the pending exception.
			insertNCBSAPIRequest(requestLog, traceNo);
		}
	}

	/**
	 * All filtering is done by the DAO. Any failure, including the bean lookup inside the DAO
	 * call, is rethrown as ERROR_DATABASE_ACCESS with the original exception as cause.
	 */
	public List<NCBSAPIRequest> getNCBSRequestHistory(String serviceName, String description, String accountNo, short journalType) 
			throws DraritorException{
		NCBSAPIRequestDAO NcbsReqHistoryDao = (NCBSAPIRequestDAO) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestDAO");
		try {
			return NcbsReqHistoryDao.getNcbsRequestHistory(serviceName, description, accountNo, journalType);
		} catch (Exception e) {
			logger.error("{}", e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		}
	}

	/**
	 * Builds a synthetic 504 reply that updateResponseLog can read like a real one. responseCode
	 * is the integer 504, stored as "504". data.traceId is an empty string, so the row's traceId
	 * becomes "" rather than staying null.
	 */
	public ResponseEntity<JSONObject> getTimeOutResponse(String errorMessage) {
	    JSONObject responseBody = new JSONObject();
	    responseBody.put("responseCode", HttpStatus.GATEWAY_TIMEOUT.value());
	    responseBody.put("responseMessage", "Timeout");
	    responseBody.put("errorMessage", errorMessage);
	    
	    JSONObject data = new JSONObject();
	    data.put("traceId", "");
	    responseBody.put("data", data);

	    HttpHeaders responseHeaders = new HttpHeaders();
	    responseHeaders.setContentType(MediaType.APPLICATION_JSON);

	    return new ResponseEntity<>(responseBody, responseHeaders, HttpStatus.GATEWAY_TIMEOUT);
	}

}
