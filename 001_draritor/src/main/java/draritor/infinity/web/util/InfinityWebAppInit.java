/*
 * ZK startup hook whose init body is empty, so it does nothing.
 */
package draritor.infinity.web.util;

import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.util.WebAppInit;

public class InfinityWebAppInit implements WebAppInit {

	public void init(final WebApp webApp) throws Exception {
	}
}
