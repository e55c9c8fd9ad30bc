/*
 * Returns the trimmed value of a key from the "sinvest" resource bundle, or an empty string when
 * the key, the bundle or the lookup fails, logging failures only at debug level.
 */
package draritor.avantrade.sinvest.model.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SinvestResourceHelper {

    private SinvestResourceHelper() {

    }
    private static final Logger logger = LogManager.getLogger(SinvestResourceHelper.class);
    private static final String SINVEST_PROPERTIES_FILE = "sinvest";

    public static String getSinvestResource(String key) {

        String keyValue = "";
        try {
            // Trimming means a stored value of "  abc " comes back as "abc".
            keyValue = ResourceBundle.getBundle(SINVEST_PROPERTIES_FILE).getString(key).trim();
        } catch (MissingResourceException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("[SINVEST] the key :" + key + ", is not found or properties file not found");
            }
            keyValue = "";
        } catch (Exception ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Exception :" + ex.getMessage());
            }
            keyValue = "";
        }
        return keyValue;
    }

}
