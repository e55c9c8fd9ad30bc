/*
 * Base ZK composer that posts an onMainCreate event to its component once composition is done, so
 * subclasses set up their screen in onMainCreate after fields are wired. Subclasses show pages by
 * pointing an Include with id placeholder, looked up among the component's fellows, at a source
 * URL with parameters added as a query string.
 */
package draritor.infinity.web.ui.composer;

import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.ComponentNotFoundException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.util.GenericForwardComposer;
import org.zkoss.zul.Include;

public abstract class AbstractInfinityForwardComposer extends
		GenericForwardComposer {

	private static final long serialVersionUID = 1L;

	private static Logger logger = LogManager.getLogger(AbstractInfinityForwardComposer.class);

	public AbstractInfinityForwardComposer() {
		super();
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// postEvent queues the event instead of calling the handler, so onMainCreate runs after
		// doAfterCompose has returned.
		Events.postEvent("onMainCreate", comp, null);
	}

	public abstract void onMainCreate(final Event event);
	

	protected Include getPlaceholder() {
		try {
			// A missing placeholder is logged and the exception is rethrown to the caller.
			return (Include) self.getFellow("placeholder");
		} catch (final ComponentNotFoundException e) {
			logger.error("The include placeholder is not found or specified");
			throw e;
		}
	}
	protected void loadPage(final String src, final Map<String, String> parameters) {
		final Include include = getPlaceholder();
		// Stays empty when parameters is null or empty, so src is used unchanged.
		String params = "";
		if (parameters != null && !parameters.isEmpty()) {
			// Only spaces are encoded, as plus signs, and pairs follow the map's key order; for
			// example id=7 and name="a b" give ?id=7&name=a+b.
			final StringBuffer paramBuffer = new StringBuffer("?");
			String key;
			for (final Iterator<String> iter = parameters.keySet().iterator(); iter.hasNext();) {
				key = iter.next();
				paramBuffer.append(key);
				paramBuffer.append("=");
				paramBuffer.append(parameters.get(key).replace(' ', '+'));
				if (iter.hasNext()) {
					paramBuffer.append("&");
				}
			}
			params = paramBuffer.toString();
		}
		if (include != null) {
			include.setSrc(src + params);
		}
	}

}
