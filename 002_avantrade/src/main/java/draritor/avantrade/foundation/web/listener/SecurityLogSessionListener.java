/*
 * Adds audit handling to ZK's session listener. On creation it sets the session's idle timeout
 * from the SESSION_TIMEOUT system parameter. On destruction it closes the UserSession audit record
 * kept in the session, removes the user's IP entry and submits a LOGOUT activity. The
 * userAuditNormalLogout attribute decides whether the end is recorded as a user logout or a
 * timeout.
 */
package draritor.avantrade.foundation.web.listener;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.UserActivity;
import draritor.avantrade.foundation.model.domain.UserSession;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserActivityEngine;
import draritor.avantrade.foundation.model.engine.UserIpEngine;
import draritor.avantrade.foundation.model.engine.UserSessionEngine;

import java.util.Date;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.http.HttpSessionListener;

public class SecurityLogSessionListener extends HttpSessionListener {

	private static final Logger  log = LogManager.getLogger(SecurityLogSessionListener.class);
	@Override
	public void sessionCreated(HttpSessionEvent se) {
		// ZK's own set-up runs first; the timeout is then read through ReferenceLookupEngine for
		// each new session.
		super.sessionCreated(se);
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			SysParam sessionTimeout = refEngine.getSysParamById(SysParamId.SESSION_TIMEOUT); 
			// The value is in minutes, so "30" gives 1800 seconds. Only DraritorException is
			// caught, so a null or non-numeric value throws out of sessionCreated.
			int interval = (Integer.valueOf(sessionTimeout.getParamValue())) * 60;// convert to second
			se.getSession().setMaxInactiveInterval(interval);
		} catch (DraritorException e) {
			log.error(e.getMessage(),e);
		}
		
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		HttpSession session = se.getSession();
		// ZK's own clean-up (super) removes the attributes set through the ZK session, the logout
		// marker of CommonWebUI.logout among them, so the marker is read before it.
		Object normalLogout = session.getAttribute("userAuditNormalLogout");
		super.sessionDestroyed(se);
		UserSession userSession = (UserSession)session.getAttribute("avantradeUserAuditObject");
		// Sessions without the audit object get no logout record, IP removal or activity entry.
		if(userSession!=null){
			
			// Only the marker's presence matters: any non-null value gives "User Logout".
			if(normalLogout==null)
				userSession.setLogoutReason("Session Timeout");
			else
				userSession.setLogoutReason("User Logout");
			
			userSession.setLogoutTime(new Date());
			UserSessionEngine userSessionEngine = (UserSessionEngine)ContextHelper.getApplicationContext().getBean("UserSessionEngine");
			UserIpEngine userIpEngine = (UserIpEngine)ContextHelper.getApplicationContext().getBean("UserIpEngine");
			// If logout throws, deleteUserIp is skipped. Either failure is logged by message only,
			// and the LOGOUT activity below is still submitted.
			try {
				userSessionEngine.logout(userSession);
				userIpEngine.deleteUserIp(userSession.getUserId(), userSession.getRemoteAddress(), session.getId());
			} catch (Exception e) {
				log.error(e.getMessage());
			}
			UserActivityEngine uae = (UserActivityEngine) ContextHelper.getApplicationContext().getBean("UserActivityEngine");
			UserActivity activity = new UserActivity();
			activity.setUsername(userSession.getUsername());
			activity.setIpAddress(userSession.getRemoteAddress());
			// The activity uses the audit object's session id, while the IP delete above uses
			// session.getId().
			uae.submitActivity(ControlType.Control.LOGOUT, activity, userSession.getSessionId());
		}
	} 

}
