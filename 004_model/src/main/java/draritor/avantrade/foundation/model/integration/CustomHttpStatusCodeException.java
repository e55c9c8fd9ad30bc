/*
 * Extends Spring's HTTP status exception so that the response headers travel with the status, the
 * status text, the body and the charset.
 */
package draritor.avantrade.foundation.model.integration;

import java.nio.charset.Charset;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class CustomHttpStatusCodeException extends HttpStatusCodeException{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set only by the five-argument constructor; with the other constructors it stays null.
	 */
	private HttpHeaders responseHeaders;
	
	/**
	 * The error handler uses this constructor to rethrow client and server errors together with
	 * the headers of the failed response.
	 */
	public CustomHttpStatusCodeException(HttpStatus statusCode, String statusText, byte[] responseBody, HttpHeaders responseHeaders, Charset responseCharset) {
		super(statusCode, statusText, responseBody, responseCharset);
		this.responseHeaders = responseHeaders;
	}
	
	public CustomHttpStatusCodeException(HttpStatus statusCode, String statusText, byte[] responseBody, Charset responseCharset) {
		super(statusCode, statusText, responseBody, responseCharset);
	}

	public CustomHttpStatusCodeException(HttpStatus statusCode, String statusText) {
		super(statusCode, statusText);
	}

	public CustomHttpStatusCodeException(HttpStatus statusCode) {
		super(statusCode);
	}

	/**
	 * Returns null unless the five-argument constructor was used.
	 */
	public HttpHeaders getResponseHeaders() {
		return responseHeaders;
	}

}
