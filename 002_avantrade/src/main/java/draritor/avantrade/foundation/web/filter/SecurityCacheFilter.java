/*
 * Records the client's remote address and current session id through UserIpEngine, then always
 * passes the request down the chain. A DraritorException from the update is logged and does not
 * stop the request.
 */
package draritor.avantrade.foundation.web.filter;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.engine.UserIpEngine;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecurityCacheFilter implements Filter {

	private static final Logger log = LogManager.getLogger(SecurityCacheFilter.class);

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		// getRemoteAddr gives the address of the immediate peer, which is the proxy when the
		// request comes through one.
		String IPAddress = request.getRemoteAddr();

		// get SessionId
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// getSession(false) never creates a session, so a request with no session records an empty
		// id rather than a new one.
		HttpSession session = httpRequest.getSession(false);
		String sessionId = "";
		if (session != null) {
			sessionId = session.getId();
		}

		// The engine bean is looked up by name from the application context on every request.
		UserIpEngine userIpEngine = (UserIpEngine) ContextHelper.getApplicationContext().getBean("UserIpEngine");
		try {
			// The first argument is always null here; only the address and session id come from
			// the request.
			userIpEngine.updateUserIp(null, IPAddress, sessionId);
		} catch (DraritorException e) {
			log.error("Error in updating User IP Address.", e);
		}
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
		
	}
}
