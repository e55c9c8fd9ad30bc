/*
 * Stands in for the maker's framework class draritor.configuration.ConfigurationManagerSupport:
 * the process-wide register of the configuration manager. The manager is registered once at start
 * (see draritor.configuration.xml.XmlConfigurationManager); callers wait for it up to a timeout.
 */
package draritor.configuration;

public final class ConfigurationManagerSupport {

	private static final Object LOCK = new Object();
	private static ConfigurationManager configurationManager;

	private ConfigurationManagerSupport() {
	}

	/** Registers the manager that getConfigurationManager hands back, and wakes the waiting callers. */
	public static void setConfigurationManager(ConfigurationManager manager) {
		synchronized (LOCK) {
			configurationManager = manager;
			LOCK.notifyAll();
		}
	}

	/**
	 * The registered manager. When none is registered yet, waits for one up to timeoutMillis and
	 * gives null if none came (or the thread was interrupted).
	 */
	public static ConfigurationManager getConfigurationManager(long timeoutMillis) {
		synchronized (LOCK) {
			long deadline = System.currentTimeMillis() + timeoutMillis;
			while (configurationManager == null) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				try {
					LOCK.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			return configurationManager;
		}
	}
}
