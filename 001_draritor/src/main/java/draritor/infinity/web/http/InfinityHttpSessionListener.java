package draritor.infinity.web.http;

import javax.servlet.http.HttpSessionEvent;

import org.zkoss.zk.ui.http.HttpSessionListener;

/**
 * Infinity HTTP/ZK Session listener. This is a simple wrapper for the default ZK HttpSessionListener.
 * This class may be used to intercept ZK http sessions. Please update your web.xml to utilize this class.  
 */
public class InfinityHttpSessionListener extends HttpSessionListener {
	/**
	 * Only delegates to ZK's listener, so sessions behave exactly as with the default listener.
	 */
	@Override
	public void sessionCreated(HttpSessionEvent evt) {
		// ZK's own handling must still run so that ZK session state is set up and torn down.
		super.sessionCreated(evt);
	}
	
	@Override
	public void sessionDestroyed(HttpSessionEvent evt) {
		super.sessionDestroyed(evt);
	}
}
