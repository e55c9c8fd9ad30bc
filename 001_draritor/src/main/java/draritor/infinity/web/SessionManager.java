package draritor.infinity.web;

import draritor.infinity.util.Environment;

import java.util.Properties;

import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;

import org.zkoss.zk.ui.Session;
import org.zkoss.zk.ui.Sessions;

/**
 * The class that manages a session, for example, to manage session data.
 * 
 */
public class SessionManager {

	/**
	 * The key for the application context value stored as a session attribute.
	 */
	private static final String SESSION_CONTEXT = "SESSION_CONTEXT";
	private static final String SESSION_APPLICATION = "SESSION_APPLICATION";

	/**
	 * Check whether user is authenticated or not
	 * 
	 * @param context
	 *            session context
	 * @return boolean value
	 */
	public static boolean isUserAuthenticated(Properties context) {
		// Only the native session attribute is checked; the context argument is not read. The
		// result is true only for exactly "Y", as written by setNativeSessionAttribute(key, true).
		// A missing attribute or missing native session gives false, and a non-String value throws
		// ClassCastException.
		String isAuthenticated = (String) getNativeSessionAttribute(Environment.USER_AUTH_STATUS);
		if ("Y".equals(isAuthenticated)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get The current ZK Session. This is a wrapper of Sessions.getCurrent()
	 * method of ZK API.
	 * 
	 * @see #getNativeSession()
	 * @return {@link Session}
	 */
	public static Session getSession() {
		// Callers below dereference this without a null check, so they must run where ZK has a
		// current session.
		return Sessions.getCurrent();
	}

	/**
	 * Clear the application context
	 */
	public static void clearSession() {
		// Clears whatever Properties the current ContextProvider returns, not the SESSION_CONTEXT
		// session attribute.
		Environment.getContext().clear();
	}

	/**
	 * Get the native (true) current request session as a java object
	 * 
	 * @return Object the native session object. The object may be an instance
	 *         of different session class, for example, HttpSession.
	 */
	public static Object getNativeSession() {
		return getSession().getNativeSession();
	}

	/**
	 * Get properties representing an application context that keep
	 * session-related attribute values
	 * 
	 * @return a {@link Properties} instance
	 */
	public static Properties getSessionContext() {
		// Null until setSessionContext has run for this session. setSessionApplication and
		// getSessionApplication then throw NullPointerException, so set the context first.
		return (Properties) getSession().getAttribute(SESSION_CONTEXT);
	}

	public static void setSessionContext(Properties context) {
		Session session = getSession();
		session.setAttribute(SESSION_CONTEXT, context);
	}

	/**
	 * Store an instance of a web application that is tied to the session in
	 * the session context
	 * 
	 * @param app
	 */
	public static void setSessionApplication(IWebClient app) {
		// Stored with put as a non-String value, so Properties.getProperty will not return it;
		// only get() does.
		getSessionContext().put(SESSION_APPLICATION, app);
	}

	/**
	 * Retrieve the web application in the current session.
	 * 
	 * @return {@link IWebClient}
	 */
	public static IWebClient getSessionApplication() {
		return (IWebClient) getSessionContext().get(SESSION_APPLICATION);
	}

	public static IDesktop getAppDesktop() {
		// Throws NullPointerException if no application has been stored for this session.
		return getSessionApplication().getAppDesktop();
	}

	/**
	 * Set a session attribute
	 * 
	 * @param key
	 * @param value
	 */
	public static void setNativeSessionAttribute(String key, Object value) {
		// Only HttpSession and PortletSession are handled. With any other native session type,
		// set, remove and invalidate do nothing and get returns null.
		Object session = getNativeSession();
		if (session != null) {
			if (session instanceof HttpSession) {
				((HttpSession) session).setAttribute(key, value);
			} else if (session instanceof PortletSession) {
				((PortletSession) session).setAttribute(key, value);
			}
		}
	}

	/**
	 * Set a session attribute
	 * 
	 * @param key
	 * @param value
	 */
	public static void setNativeSessionAttribute(String key, boolean value) {
		// Stored as "Y" or "N", the form isUserAuthenticated tests for.
		String strValue = value ? "Y" : "N";
		setNativeSessionAttribute(key, strValue);
	}

	/**
	 * Retrieve a session attribute
	 * 
	 * @param key
	 * @return Object
	 */
	public static Object getNativeSessionAttribute(String key) {
		Object session = getNativeSession();
		Object attributeValue = null;

		if (session != null) {
			if (session instanceof HttpSession) {
				attributeValue = ((HttpSession) session)
						.getAttribute(key);
			} else if (session instanceof PortletSession) {
				attributeValue = ((PortletSession) session)
						.getAttribute(key);
			}
		}

		return attributeValue;
	}

	/**
	 * Remove a session attribute
	 * 
	 * @param key
	 */
	public static void removeNativeSessionAttribute(String key) {
		Object session = getNativeSession();
		if (session != null) {
			if (session instanceof HttpSession) {
				((HttpSession) session).removeAttribute(key);
			} else if (session instanceof PortletSession) {
				((PortletSession) session).removeAttribute(key);
			}
		}
	}

	/**
	 * Invalidate the current native session
	 */
	public static void invalidateNativeSession() {
		Object session = getNativeSession();
		if (session != null) {
			if (session instanceof HttpSession) {
				((HttpSession) session).invalidate();
			} else if (session instanceof PortletSession) {
				((PortletSession) session).invalidate();
			}
		}
	}

}
