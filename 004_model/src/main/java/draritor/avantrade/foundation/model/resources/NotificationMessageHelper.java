/*
 * Holds the keys of notification text templates and formats them from the notification resource
 * bundle, which is loaded once when the class initializes. Each NOT_ constant's value equals its
 * own name, so callers such as the sales certification notification pass the constant as the key
 * and supply values for the template's numbered placeholders.
 */
package draritor.avantrade.foundation.model.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NotificationMessageHelper {

	private static final String BUNDLE_NAME = "draritor.avantrade.foundation.model.resources.notification";
	private static final Logger log = LogManager.getLogger(NotificationMessageHelper.class);
	/**
	 * Stays null if loading fails in the static block, after which getMessage throws on every
	 * call.
	 */
	private static ResourceBundle resource = null;
	public static final String NOT_FIPRODUCTMATURITY          = "NOT_FIPRODUCTMATURITY";
	public static final String NOT_FIPRODUCTCOUPON            = "NOT_FIPRODUCTCOUPON";
	public static final String NOT_FIPRODUCTOFFERING          = "NOT_FIPRODUCTOFFERING";
	public static final String NOT_FIIPOSETTLEMENT            = "NOT_FIIPOSETTLEMENT";
	public static final String NOT_FIPRODUCTALLOTMENT         = "NOT_FIPRODUCTALLOTMENT";
	public static final String NOT_UTPRODUCTOFFERING          = "NOT_UTPRODUCTOFFERING";
	public static final String NOT_UTPRODUCTDISBURSMENT       = "NOT_UTPRODUCTDISBURSMENT";
	public static final String NOT_UTPRODUCTCUTOFFREDEMPTION  = "NOT_UTPRODUCTCUTOFFREDEMPTION";
	public static final String NOT_UTPRODUCTMATURITY          = "NOT_UTPRODUCTMATURITY";
	public static final String NOT_UTTRXSETTLEMENT            = "NOT_UTTRXSETTLEMENT";
	public static final String NOT_BAPRODUCTOFFERING          = "NOT_BAPRODUCTOFFERING";
	public static final String NOT_SALESCERTIFICATION         = "NOT_SALESCERTIFICATION";
	public static final String NOT_BATRXSETTLEMENT            = "NOT_BATRXSETTLEMENT";
	public static final String NOT_SDAPRODUCTMATURITY         = "NOT_SDAPRODUCTMATURITY";
	public static final String NOT_FIMATURITYSETTLEMENT       = "NOT_FIMATURITYSETTLEMENT";
	public static final String NOT_FICOUPONSETTLEMENT         = "NOT_FICOUPONSETTLEMENT";
	public static final String NOT_FPSUITABILITYASSESSMENT    = "NOT_FPSUITABILITYASSESSMENT";
	
	
	static {
		try {
			resource = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	public static String getMessage(String key, Object... param) {
		// Arguments fill placeholders by position: NOT_SALESCERTIFICATION receives the name, the
		// code and the formatted expiry as {0}, {1} and {2}. MessageFormat leaves a placeholder
		// with no argument as written, and a missing key throws MissingResourceException.
		return MessageFormat.format(resource.getString(key), param); 
	}
}
