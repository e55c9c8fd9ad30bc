/*
 * Checks deployment settings when the ZK web app starts. It reads four required context parameters
 * and compares app-checksum with a checksum generated from the OS name, the local host name and
 * app-key. It then decrypts the application type and the draritor-param user limit with
 * DraritorEncryptor and caches both as SYS_PARAM strings. A missing parameter, a checksum mismatch
 * or an unreadable draritor-param is logged to the servlet context and ends startup with a
 * WebConfigurationException.
 */
package draritor.avantrade.foundation.web.listener;

import draritor.avantrade.common.app.generator.DraritorEncryptor;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.infinity.util.CacheHelper;
import draritor.web.WebConfigurationException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.ServletContext;

import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.util.WebAppInit;

public class AppStartupListener implements WebAppInit {

	private static final String APP_NAME = "app-name";
	private static final String APP_KEY = "app-key";
	private static final String APP_CHECKSUM = "app-checksum";
	private static final String DRARITOR_PARAM = "draritor-param";

	@Override
	public void init(WebApp wapp) throws Exception {
		final ServletContext context = (ServletContext) wapp
				.getNativeContext();

		context.log("start listener apptype");
		// Parameters are checked for null one at a time, so the first missing one stops init and
		// later ones are never read.
		Object value = context.getInitParameter(APP_NAME);
		if (value == null) {
			context.log("Error while initializing App. Unable to continue..",
					new WebConfigurationException("Context parameter '"
							+ APP_NAME + "' not found!"));
			throw new WebConfigurationException("Context parameter '"
					+ APP_NAME + "' not found!");
		}
		String appname = value.toString();

		value = context.getInitParameter(APP_KEY);
		if (value == null) {
			context.log("Error while initializing App. Unable to continue..",
					new WebConfigurationException("Context parameter '"
							+ APP_KEY + "' not found!"));
			throw new WebConfigurationException("Context parameter '"
					+ APP_KEY + "' not found!");
		}
		String appkey = value.toString();

		value = context.getInitParameter(APP_CHECKSUM);
		if (value == null) {
			context.log("Error while initializing App. Unable to continue..",
					new WebConfigurationException("Context parameter '"
							+ APP_CHECKSUM + "' not found!"));
			throw new WebConfigurationException("Context parameter '"
					+ APP_CHECKSUM + "' not found!");
		}
		// This parse is not caught: a non-numeric app-checksum throws NumberFormatException out of
		// init without the context log entry that the other checks write.
		long appchecksum = Long.parseLong(value.toString());

		Object objDraritorParam = context.getInitParameter(DRARITOR_PARAM);
		if (objDraritorParam == null) {
			context.log("Error while initializing App. Unable to continue..",
					new WebConfigurationException("Context parameter '"
							+ DRARITOR_PARAM + "' not found!"));
			throw new WebConfigurationException("Context parameter '"
					+ DRARITOR_PARAM + "' not found!");
		}
		String draritorParam = objDraritorParam.toString();

		// Stays 0 if the host name can't be resolved, because that failure is only logged; the
		// comparison below then decides.
		long generatedChecksum = 0;

		try {
			// The input is os.name, the host name and appkey joined in that order, so a different
			// host or OS name produces a different input string.
			generatedChecksum = DraritorEncryptor.generateChecksum(System
					.getProperty("os.name")
					+ InetAddress.getLocalHost().getHostName() + appkey);
		} catch (UnknownHostException e) {
			context.log("Error while initializing App. Unable to continue..",
					new WebConfigurationException(
							"Context parameter 'checksum can't be calculated'"));
		}

		if (appchecksum != generatedChecksum) {
			context.log("Error while initializing App. Unable to continue..",
					new WebConfigurationException(
							"Context parameter 'incorrect checksum'"));
			throw new WebConfigurationException(
					"Context parameter 'incorrect checksum'");
		}

		// appname is the first argument to both decrypt calls: once with appkey to get the type
		// passed to ApplicationType.getApplicationType, once with draritorParam to get the user
		// limit.
		String appType = DraritorEncryptor.decrypt(appname, appkey);
		String decryptedDraritorParam = DraritorEncryptor.decrypt(appname, draritorParam);
		int temp =0;
		try {
			// draritor-param must decrypt to a whole number; that number is cached as the MAX_USER
			// system parameter.
			temp = Integer.valueOf(decryptedDraritorParam);
		} catch (NumberFormatException nfe) {
			context.log(
					"Error while initializing App. Unable to continue..",
					new WebConfigurationException(
							"Context parameter 'draritor-param' cannot be read"));
			throw new WebConfigurationException(
					"Context parameter 'draritor-param' cannot be read");
		}
		context.log("put to cache from listener");
		// Both entries are stored as Strings (value + ""). For example, a decrypted "25" is cached
		// under MAX_USER as "25".
		CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM,
				SysParamId.APPLICATION_TYPE.getId(),
				ApplicationType.getApplicationType(appType).getCode() + "");
		CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM,
				SysParamId.MAX_USER.getId(),
				temp + "");
		context.log("app type : " + appType);

	}
}
