/*
 * Formats localized text for a SettlementStatus by using the status's value as a key into the enum
 * resource bundle and filling MessageFormat placeholders from the given parameters.
 */
package draritor.avantrade.foundation.model.resources;

import draritor.avantrade.foundation.model.constant.SettlementStatus;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnumResourceHelper {

	private static final String BUNDLE_NAME = "draritor.avantrade.foundation.model.resources.enum";
	private static final Logger log = LogManager.getLogger(EnumResourceHelper.class);
	private static ResourceBundle resource = null;
	
	static {
		try {
			resource = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (Exception e) {
			// If the bundle fails to load, resource stays null and every getMessage call then
			// throws a NullPointerException.
			log.error(e.getMessage(), e);
		}
	}
	
	public static String getMessage(SettlementStatus settlementStatus, Object... param) {
		return MessageFormat.format(resource.getString(settlementStatus.getValue()), param); 
	}
}
