/*
 * Handles a successful logout by redirecting to the configured default URL, adding a timeout
 * marker when the session lacks the normal-logout flag, and then invalidating the session. The
 * redirect runs first because building its target URL reads that flag from the still-live session.
 */
package draritor.avantrade.foundation.web.security.handler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.SimpleUrlLogoutSuccessHandler;

public class DraritorLogoutHandler extends SimpleUrlLogoutSuccessHandler {

	private static final Logger log = LogManager.getLogger(DraritorLogoutHandler.class);

	@Override
	public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response,
			Authentication authentication) throws IOException, ServletException {
		// The parent's handle() calls determineTargetUrl below, so the session must not be
		// invalidated yet.
		super.handle(request, response, authentication);				
		// A session already invalidated elsewhere only produces a logged error, not a failed
		// logout.
		try {
	        request.getSession().invalidate();
        } catch(IllegalStateException ise) {
	        log.error("unable to invalidate already invalidated session",ise);
        }
	}

	@Override
	protected String determineTargetUrl(HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();
		StringBuilder sb = new StringBuilder(this.getDefaultTargetUrl());
        
        // With a default URL of "/login.zul" and no flag set, the redirect goes to
        // "/login.zul?timeout=1".
        if(session.getAttribute("userAuditNormalLogout") == null) { //null if session timeout
        	sb.append("?timeout=1");
        }
		
       return sb.toString();
	}

}
