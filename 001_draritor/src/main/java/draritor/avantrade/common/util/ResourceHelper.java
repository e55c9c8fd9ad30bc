/*
 * Resolves a key against one of twelve named properties bundles through ResourceBundle, which
 * loads and caches each bundle for the default locale. Every public getter is a one-line call to
 * getResource with its bundle name. Failures of any kind become "" and a single warning per bundle
 * and key; a concurrent set tracks this, so parallel requests log each miss at most once. A blank
 * value also trims to "", so callers cannot tell an empty setting from an absent one.
 */
package draritor.avantrade.common.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Looks up the settings of each module (zul paths, composer class names, report names, number
 * and date formats, folders) in its own properties file at the class path root, e.g. key
 * "zul.branchSearch" in foundation.properties. Every getter returns the trimmed value, or "" when
 * the key, the file or the key itself is missing: callers test for "" and never for null. A
 * missing key is logged (once per file and key), never made up.
 */
public final class ResourceHelper {

	private static final Logger log = LogManager.getLogger(ResourceHelper.class);

	private static final String FOUNDATION = "foundation";
	private static final String UT = "ut";
	private static final String FI = "fi";
	private static final String ORDER = "order";
	private static final String SINVEST = "sinvest";
	private static final String ARIA = "aria";
	private static final String BANCA = "banca";
	private static final String CM = "cm";
	private static final String DEPOSIT = "deposit";
	private static final String FP = "fp";
	private static final String PM = "pm";
	private static final String SETTLEMENT = "settlement";

	/**
	 * "bundle:key" of every missing key already logged.
	 */
	private static final Set<String> reported = ConcurrentHashMap.newKeySet();

	private ResourceHelper() {
	}

	/**
	 * Example: getFoundationResource("zul.reportViewer") loads foundation.properties from the
	 * class path root and returns its value trimmed, so " x.zul " becomes "x.zul".
	 */
	private static String getResource(String bundle, String key) {
		try {
			return ResourceBundle.getBundle(bundle).getString(key).trim();
		} catch (MissingResourceException ex) {
			// Set.add returns false for a pair already recorded, so a key looked up on every
			// request warns only the first time. The set only grows.
			if (reported.add(bundle + ":" + key)) {
				log.warn("key [" + key + "] not found in " + bundle + ".properties (or the file is missing)");
			}
		} catch (Exception ex) {
			if (reported.add(bundle + ":" + key)) {
				log.warn("key [" + key + "] of " + bundle + ".properties can't be read: " + ex);
			}
		}
		return "";
	}

	public static String getFoundationResource(String key) {
		return getResource(FOUNDATION, key);
	}

	public static String getUtResource(String key) {
		return getResource(UT, key);
	}

	public static String getFiResource(String key) {
		return getResource(FI, key);
	}

	public static String getOrderResource(String key) {
		return getResource(ORDER, key);
	}

	public static String getSinvestResource(String key) {
		return getResource(SINVEST, key);
	}

	public static String getAriaResource(String key) {
		return getResource(ARIA, key);
	}

	public static String getBancaResource(String key) {
		return getResource(BANCA, key);
	}

	public static String getCmResource(String key) {
		return getResource(CM, key);
	}

	public static String getDepositResource(String key) {
		return getResource(DEPOSIT, key);
	}

	public static String getFpResource(String key) {
		return getResource(FP, key);
	}

	public static String getPmResource(String key) {
		return getResource(PM, key);
	}

	public static String getSettlementResource(String key) {
		return getResource(SETTLEMENT, key);
	}
}
