/*
 * Resolves error texts from the error resource bundle, keyed by the decimal string of a numeric
 * code, and fills their placeholders with MessageFormat.
 */
package draritor.avantrade.foundation.model.resources;

import draritor.avantrade.foundation.model.constant.ReturnCode;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessageHelper {

	private static final String BUNDLE_NAME = "draritor.avantrade.foundation.model.resources.error";
	private static final Logger log = LogManager.getLogger(MessageHelper.class);
	private static ResourceBundle resource = null;
	
	static {
		try {
			resource = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Code 1001 is looked up under the key "1001"; a missing key makes getString throw
	 * MissingResourceException.
	 */
	public static String getMessage(int errorCode, Object... param) {
		return MessageFormat.format(resource.getString(String.valueOf(errorCode)), param); 
	}
	
	public static String getMessage(ReturnCode returnCode) {
		// Placeholder values come from the ReturnCode itself rather than from the caller.
		return MessageFormat.format(resource.getString(String.valueOf(returnCode.getCode())), returnCode.getMessageParam()); 
	}
}
