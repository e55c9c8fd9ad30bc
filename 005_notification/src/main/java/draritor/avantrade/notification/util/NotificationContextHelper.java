/*
 * Fetches the Spring context of the root configuration on the first call, then keeps it in a
 * static field. Every later call returns that same context. There is no reset, so the context
 * stays cached for as long as the class is loaded.
 */
package draritor.avantrade.notification.util;

import draritor.configuration.ConfigurationManager;
import draritor.configuration.ConfigurationManagerSupport;
import draritor.configuration.RootContextConfiguration;

import org.springframework.context.ApplicationContext;

/**
 * Gives the notification module the Spring context of the root context configuration ".", the same
 * way common.util.ContextHelper does for the rest (this module cannot use that one).
 */
public class NotificationContextHelper {

	private static ApplicationContext applicationContext = null;

	public static ApplicationContext getApplicationContext() {
		// Only the first call, or a call after a lookup that returned null, goes to the
		// configuration manager.
		if (applicationContext == null) {
			ConfigurationManager configurationManager = ConfigurationManagerSupport
					.getConfigurationManager(30000L);
			RootContextConfiguration contextConfiguration = configurationManager
					.getContextConfiguration(".");
			applicationContext = contextConfiguration.getSpringContext();
		}
		return applicationContext;
	}
}
