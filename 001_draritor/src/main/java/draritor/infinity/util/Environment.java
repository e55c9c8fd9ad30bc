package draritor.infinity.util;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class that manages context during an application life cycle. An
 * application context is represented by an instance of {@link Properties}.
 * The context is accessed and updated through a number of wrapper methods,
 * for example, {@link #getContextProperty(Properties, String)} and
 * {@link #setContextProperty(Properties, String, String)}.
 *
 */
public final class Environment {

	/** Logger			*/
	private static Logger log = LogManager.getLogger(Environment.class);
	
	/**
	 * A single static provider serves every caller. Replacing it through setContextProvider
	 * changes what getContext() returns from then on.
	 */
	private static ContextProvider contextProvider = new GenericContextProvider();
	
	public static final String USER_AUTH_STATUS = "USER_AUTH_STATUS";
	
	public static ContextProvider getContextProvider() {
		return contextProvider;
	}

	public static void setContextProvider(ContextProvider contextProvider) {
		Environment.contextProvider = contextProvider;
	}

	/**
	 * Get the application context
	 * @return the context of the current context provider
	 */
	public static Properties getContext() {
		return contextProvider.getContext();
	}

	/**
	 * Set the application context, overriding any existing context.
	 * @param context
	 */
	public static void setContext(Properties context) {
		if (context == null)
			throw new IllegalArgumentException("Context does not exist.");
		// The new entries are copied into the provider's existing Properties, so references
		// already held to it see the new content. If the argument is that same object, clear()
		// empties it first and nothing is copied back.
		getContext().clear();
		getContext().putAll(context);
	}

	/**
	 * Get a context property
	 * @param context
	 * @param key
	 * @return an empty string if no matching key exists
	 */
	public static String getContextProperty(Properties context, String key) {
		if (context == null || key == null)
			throw new IllegalArgumentException("Context does not exist or context key is not provided.");
		// setContextProperty(String) never stores an empty string, so "" here normally means the
		// key is absent.
		return context.getProperty(key, "");
	}

	/**
	 * Set a context key/value, overriding any existing value. If a value is
	 * null or an empty string, the value is removed.
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setContextProperty(Properties context, String key, String value) {
		if (context == null || key == null)
			throw new IllegalArgumentException("Context does not exist or context key is not provided.");
		// Null or empty removes the key, so this method never leaves an empty value behind.
		if (value == null || value.length() == 0)
			context.remove(key);
		else
			context.setProperty(key, value);
	}

	/**
	 * Set a context key/value.
	 * @see #setContextProperty(Properties, String, String)
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setContextProperty(Properties context, String key, int value) {
		if (context == null || key == null)
			throw new IllegalArgumentException("Context does not exist or context key is not provided.");
		// Stored in decimal text, e.g. 42 becomes "42".
		context.setProperty(key, String.valueOf(value));
	}

	/**
	 * Set a context key/value.
	 * @see #setContextProperty(Properties, String, String)
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setContextProperty(Properties context, String key, boolean value) {
		if (context == null || key == null)
			throw new IllegalArgumentException("Context does not exist or context key is not provided.");
		// Booleans are stored as "Y" or "N", the same encoding SessionManager uses for session
		// attributes.
		context.setProperty(key, value ? "Y" : "N");
	}

	/**
	 * Set a context key/value.
	 * @see #setContextProperty(Properties, String, String)
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setContextProperty(Properties context, String key, double value) {
		if (context == null || key == null)
			throw new IllegalArgumentException("Context does not exist or context key is not provided.");
		// String.valueOf keeps a decimal point, e.g. 1 becomes "1.0" and 2.5 becomes "2.5".
		context.setProperty(key, String.valueOf(value));
	}

    /**
     * Platform independent newline character
     */
    public static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * Sleep the current thread for the given number of seconds.
	 * @param second sleep time in seconds
	 * @see Thread
	 */
	public static void sleep(int second) {
		try {
			// The multiplication is int arithmetic, e.g. 3 gives 3000 ms, and values above 2147483
			// seconds wrap around. A negative time or an interrupt is logged as a warning and the
			// method returns.
			Thread.sleep(second * 1000);
		} catch (Exception e) {
			log.warn("", e);
		}
	}

}
