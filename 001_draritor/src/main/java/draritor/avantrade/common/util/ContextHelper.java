package draritor.avantrade.common.util;

import draritor.configuration.ConfigurationManager;
import draritor.configuration.ConfigurationManagerSupport;
import draritor.configuration.RootContextConfiguration;

import java.io.File;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/**
 * 
 * @us The ContextHelper class provide method to get information about system
 *     application
 * 
 */
public class ContextHelper {
	/**
	 * Filled on first use and then kept; the configuration is not read again after that.
	 */
	private static ApplicationContext applicationContext = null;

	/**
	 * Reads the Spring context from the root context configuration "." and caches it for every
	 * later getBean call.
	 */
	public static ApplicationContext getApplicationContext() {
		if (applicationContext == null) {
			ConfigurationManager configurationManager = ConfigurationManagerSupport
					.getConfigurationManager(60000L);
			RootContextConfiguration contextConfiguration = configurationManager
					.getContextConfiguration(".");
			applicationContext = contextConfiguration.getSpringContext();
		}
		return applicationContext;
	}

	/**
	 * Nothing is cached here, so each call looks up the configuration manager and root
	 * configuration again.
	 */
	public static File getWorkingDirectory(String fileName) {
		ConfigurationManager configurationManager = ConfigurationManagerSupport
				.getConfigurationManager(60000L);
		RootContextConfiguration contextConfiguration = configurationManager
				.getContextConfiguration(".");
		return contextConfiguration.getWorkingFile(fileName);
	}

	/**
	 * <pre>
	 * Cara untuk mengakses bean di spring sebelumnya adalah :
	 * 	Home resourceHome = (Home) ContextHelper.getApplicationContext().getBean(
	 * 			Home.BEANNAME);
	 * Untuk penggunaan ke depan, cukup memanggil method di bawah :
	 * 	Home resourceHome = ContextHelper.getBean(Home.class);
	 * Dan jika diinginkan menggunakan nama bean sebagai patokan, tetap bisa menggunakan :
	 * 	TOrderLists tOrderLists = ContextHelper.getBean(
	 * 			TOrderListsHome.BEANNAME, TOrderListsHome.class
	 * 	);
	 * </pre>
	 */
	public static <T> T getBean(Class<T> beanClass)
			throws BeansException {
		// getApplicationContext already does this null check, so this check only saves a call.
		if (applicationContext == null) {
			applicationContext = getApplicationContext();
		}
		return applicationContext.getBean(beanClass);
	}

	/**
	 * The bean must match both name and type, or Spring throws a BeansException.
	 */
	public static <T> T getBean(String name, Class<T> requiredType)
			throws BeansException {
		if (applicationContext == null) {
			applicationContext = getApplicationContext();
		}
		return applicationContext.getBean(name, requiredType);
	}

	public static Object getBean(String beanName)
			throws BeansException {
		if (applicationContext == null) {
			applicationContext = getApplicationContext();
		}
		return applicationContext.getBean(beanName);
	}
}
