/*
 * Screens each HTTP request before it reaches the rest of the filter chain. A request is rejected
 * with 400 when any part of its URL holds an ASCII control character, and with 404 when the last
 * segment of its URL starts with a dot. Requests that pass get Cache-Control set to no-store and,
 * if no Content-Type was set, a UTF-8 plain-text Content-Type; both steps run before and after the
 * chain. Requests or responses that are not HTTP skip every check. Each call draws its own random
 * reference code, which prefixes all of its debug lines so that one request's lines can be picked
 * out of the log.
 */
package draritor.avantrade.foundation.web.filter;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AvantradeFilter implements Filter {

	private static final Logger log = LogManager.getLogger(AvantradeFilter.class);
	/**
	 * The BEGIN and END messages bracket every exit path of doFilter, and both use the same
	 * reference code.
	 */
	private static final String LOG_MESSAGE_DOFILTER_METHOD_BEGIN = "[{}] AvantradeFilter.doFilter(servletRequest, servletResponse, filterChain) [BEGIN]]";
	private static final String LOG_MESSAGE_DOFILTER_METHOD_END = "[{}] AvantradeFilter.doFilter(servletRequest, servletResponse, filterChain) [END]]";
	/**
	 * Applied only when the response carries no Content-Type header at all.
	 */
	private static final String DEFAULT_CONTENT_TYPE = "text/plain; charset=UTF-8";

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain) throws ServletException, IOException {

		// A fresh random value on each call, used only for logging, so concurrent requests keep
		// their debug lines apart.
		final String refCode = UUID.randomUUID().toString();
		logDebug(log, LOG_MESSAGE_DOFILTER_METHOD_BEGIN, refCode);
		
		// The casts below need both objects to be HTTP types, so anything else goes straight down
		// the chain with no checks and no headers.
		if (notHttpServletRequestResponse(servletRequest, servletResponse)) {
			logDebug(log, "[{}] Not an HTTP servlet request. Move on to the next filter in the chain.", refCode);
			filterChain.doFilter(servletRequest, servletResponse);
			logDebug(log, LOG_MESSAGE_DOFILTER_METHOD_END, refCode);
			return;
		}
		
		final HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
		final HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;
		
		// The control-character check runs first, so a URL that also ends in a dot-prefixed name
		// gets 400, not 404.
		final boolean requestContainsControlCharacters = requestContainsControlCharacters(refCode, httpServletRequest, log);
		
		if (requestContainsControlCharacters) {
			logDebug(log, "[{}] Request URI contains control characters. Send HTTP 400 status code.", refCode);
			// sendError commits the response, and the return keeps the chain from running for this
			// request.
			httpServletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
			logDebug(log, LOG_MESSAGE_DOFILTER_METHOD_END, refCode);
			return;
		}
		
		final boolean requestedFileNamePrependedWithDot = requestedFileNamePrependedWithDot(refCode, httpServletRequest, log);
		
		if (requestedFileNamePrependedWithDot) {
			logDebug(log, "[{}] Requested file name prepended with dot. Send HTTP 404 status code.", refCode);
			httpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
			logDebug(log, LOG_MESSAGE_DOFILTER_METHOD_END, refCode);
			return;
		}
		
		// The wrapper only forwards to the HTTP response; the two header helpers are written
		// against the wrapper type.
		final HttpServletResponseWrapper responseWrapper = new HttpServletResponseWrapper(httpServletResponse);
		
		// Set before the chain as well, so that a response the servlet commits still carries them;
		// a servlet may replace them with its own values.
		setHttpResponseCacheControlHeaderValueToNoStore(log, refCode, responseWrapper);
		ifHttpReponseContentTypeHeaderValueIsUnsetThenSetTheDefault(log, refCode, responseWrapper);
		
		// The chain receives the unwrapped request and response objects.
		filterChain.doFilter(httpServletRequest, httpServletResponse);
		
		// These run again after the chain has returned; the container ignores header changes once
		// the response has been committed.
		setHttpResponseCacheControlHeaderValueToNoStore(log, refCode, responseWrapper);
		ifHttpReponseContentTypeHeaderValueIsUnsetThenSetTheDefault(log, refCode, responseWrapper);
		
		logDebug(log, LOG_MESSAGE_DOFILTER_METHOD_END, refCode);
	}
	
	private static boolean requestedFileNamePrependedWithDot(final String refCode, final HttpServletRequest httpServletRequest, final Logger log) {
		
		final String url = httpServletRequest.getRequestURL().toString();
		final String fileName = FilenameUtils.getName(url);
		boolean requestedFileNamePrependedWithDot = false;
		
        logDebug(log, "[{}] url: {}, fileName: {}", refCode, url, fileName);
		
		// Null and empty names, as for a URL ending in a slash, are treated as not dot-prefixed.
		if (fileName != null && !"".equals(fileName)) {
			requestedFileNamePrependedWithDot = fileName.startsWith(".");
		}
		else {
			logDebug(log, "[{}] Requested fileName is empty.", refCode);
			requestedFileNamePrependedWithDot = false;
		}
		
    	logDebug(log, "[{}] requestedFileNamePrependedWithDot: {}", refCode, requestedFileNamePrependedWithDot);
		return requestedFileNamePrependedWithDot;
	}

	/**
	 * Only adds the header when no Content-Type exists yet, so a type the servlet already chose is
	 * kept.
	 */
	private static void ifHttpReponseContentTypeHeaderValueIsUnsetThenSetTheDefault(final Logger log, final String refCode, final HttpServletResponseWrapper responseWrapper) {
		final boolean responseContainsContentTypeHeader = responseWrapper.containsHeader("Content-Type");
		logDebug(log, "[{}] responseContainsContentTypeHeader: {}", refCode, responseContainsContentTypeHeader);
		
		if (! responseContainsContentTypeHeader) {
			logDebug(log, "[{}] Content-Type header not found. Setting the default value to '{}'", refCode, DEFAULT_CONTENT_TYPE);
			responseWrapper.setContentType(DEFAULT_CONTENT_TYPE);
		}
	}

	/**
	 * Per the servlet API, the servlet path and path info arrive decoded, while the request URI
	 * and query string stay percent-encoded. An encoded control character is therefore caught only
	 * through the decoded parts.
	 */
	private static boolean requestContainsControlCharacters(final String refCode, final HttpServletRequest httpServletRequest, final Logger log) {
		final String serverName = httpServletRequest.getServerName();
		// The port becomes a string of digits, so it never matches, but it goes through the same
		// check as the other parts.
		final String serverPort = String.valueOf(httpServletRequest.getServerPort());
		final String contextPath = httpServletRequest.getContextPath();
		final String servletPath = httpServletRequest.getServletPath();
		final String pathInfo = httpServletRequest.getPathInfo();
		final String queryString = httpServletRequest.getQueryString();
		final String requestUrl = httpServletRequest.getRequestURL().toString();
		final String requestUri = httpServletRequest.getRequestURI();
		logDebug(log, "[{}] serverName: {}, serverPort: {}, cotextPath: {}, servletPath: {}, pathInfo: {}, queryString: {}, requestUrl: {}, requestUri: {}", refCode, serverName, serverPort, contextPath, servletPath, pathInfo, queryString, requestUrl, requestUri);
		
		// The || chain stops at the first part that holds a control character.
		final boolean uriContainsControlCharacters 
			= containsControlCharacters(httpServletRequest.getScheme()) ||
			  containsControlCharacters(serverName) ||
			  containsControlCharacters(serverPort) ||
			  containsControlCharacters(contextPath) ||
			  containsControlCharacters(servletPath) ||
			  containsControlCharacters(pathInfo) ||
			  containsControlCharacters(queryString) ||
			  containsControlCharacters(requestUrl) ||
			  containsControlCharacters(requestUri);
		
		logDebug(log, "[{}] uriContainsControlCharacters: {}", refCode, uriContainsControlCharacters);
		return uriContainsControlCharacters;
	}

	/**
	 * setHeader replaces any Cache-Control value already present instead of adding a second header
	 * line.
	 */
	private static void setHttpResponseCacheControlHeaderValueToNoStore(final Logger log, final String refCode, final HttpServletResponseWrapper responseWrapper) {
		logDebug(log, "[{}] Setting Cache-Control header to \"no-store\"", refCode);
		responseWrapper.setHeader("Cache-Control", "no-store");
	}
	
	/**
	 * Skips the logger call when debug is off; callers still build the parameter array.
	 */
	private static void logDebug(final Logger log, final String message, final Object... params) {
		if (log.isDebugEnabled()) {
			log.debug(message, params);
		}
	}

	/**
	 * True when either side is not HTTP; doFilter needs both sides to be HTTP before it can cast
	 * them.
	 */
	private static boolean notHttpServletRequestResponse(final ServletRequest servletRequest, final ServletResponse servletResponse) {
		return ! (servletRequest instanceof HttpServletRequest) || ! (servletResponse instanceof HttpServletResponse);
	}
	
	/**
	 * Null and empty input count as clean, so absent parts such as a missing query string or path
	 * info pass. Any code below 32 (C0 controls such as tab, CR or LF) or equal to 127 (DEL)
	 * returns true at once.
	 */
	private static boolean containsControlCharacters(final String input) {
		if (input == null) {
			return false;
		}
		if ("".equals(input)) {
			return false;
		}
		for (final char c : input.toCharArray()) {
			if (c < 32 || c == 127) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void destroy() {

	}

}
