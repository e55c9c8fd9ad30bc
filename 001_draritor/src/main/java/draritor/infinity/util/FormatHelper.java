package draritor.infinity.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * A static class for formatting dates with the format read from the format
 * properties file. This class does not support custom format.
 * 
 */
public final class FormatHelper {

	private static final String FORMAT_PROPERTIES_FILE = "format";
	private static final String DATE_FORMAT = "format.date";

	private FormatHelper() {
	}

	private static final SimpleDateFormat formatter = new SimpleDateFormat();

	static {
		// The pattern is read once, at class load, from key format.date of the "format" bundle. A
		// missing bundle or key fails class initialisation, and the class is then unusable.
		ResourceBundle resource = ResourceBundle
				.getBundle(FORMAT_PROPERTIES_FILE);
		String format = resource.getString(DATE_FORMAT);
		formatter.applyPattern(format);
	}

	public static String getDateString(Date input) {
		synchronized (formatter) {
			return formatter.format(input);
		}
	}

}
