package draritor.infinity.web.util;

import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class InfinityHelper {

	private static final String INFINITY = "infinity";

	private static Logger logger = LogManager.getLogger(InfinityHelper.class);

	/**
	 * Retrieve the application configuration information.
	 * 
	 * @param key
	 *            configuration key name.
	 * @return resource value for the key. Null if no resource found.
	 */
	public static String getConfigurationString(final String key) {
		// Any failure, including a missing bundle or key, is logged and returns null. Callers must
		// handle null.
		try {
			final ResourceBundle resBundle = ResourceBundle.getBundle(InfinityHelper.INFINITY);
			return resBundle.getString(key);

		} catch (final Exception e) {
			logger.error("Resource for '" + key + "' not found.", e);
			return null;
		}
	}
}
