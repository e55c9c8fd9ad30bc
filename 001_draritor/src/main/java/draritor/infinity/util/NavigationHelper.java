package draritor.infinity.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A static class that retrieves ZUL URLs from the navigation properties file.
 * <p/>
 * An URL is looked up in the properties file by the given key.
 *
 */
public final class NavigationHelper {
	private NavigationHelper(){

	}

	private static final Logger logger = LogManager
			.getLogger(NavigationHelper.class);

	private static final String NAV_PROPERTIES_FILE = "infinity-nav";

	/**
	 * get Zul method, take zul related to key param
	 *
	 * @param key
	 * @return the ZUL URL, or an empty string if it cannot be found
	 */
	public static String getZul(String key) {

		// Every failure, whether a missing file, a missing key or a null key, ends as "" and is
		// logged only at debug level. Callers must check for an empty result.
		String url = "";

		try {
			// ResourceBundle caches loaded bundles, so looking it up on each call does not reread
			// the file every time.
			ResourceBundle resource = ResourceBundle
					.getBundle(NAV_PROPERTIES_FILE);
			url = resource.getString(key);

		} catch (MissingResourceException mre) {

			logger.debug("The key " + key
					+ " is not found or properties file not found.");
			url = "";

		} catch (Exception e) {

			logger.debug("Error: " + e.getMessage(), e);
			url = "";
		}

		return url;
	}

}
