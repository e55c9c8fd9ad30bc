/*
 * Builds keys into the cache from GenericCache.getInstance(): cache type, optional category and
 * key are joined with underscores, so typed entries and menus stored under a bare session id share
 * one key space. Reads fall back to a caller's default when the cache returns null.
 */
package draritor.infinity.util;

import draritor.infinity.model.ApplicationMenu;
import draritor.infinity.web.cache.GenericCache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CacheHelper {
	public static final Logger log = LogManager.getLogger(CacheHelper.class);
	
	public static String APP_MENU = "APP_MENU";
	public static String SYS_PARAM = "SYS_PARAM";
	public static String BUS_PARAM = "BUS_PARAM";
	public static String LANGUAGE = "LANGUAGE";
	public static String LOCALE = "LOCALE";

	
	private CacheHelper() {}
	
	/**
	 * Keyed by the raw session id with no type prefix; the cast throws ClassCastException if some
	 * other value sits under that key.
	 */
	public static ApplicationMenu getApplicationMenu(String sessionId) {
		return (ApplicationMenu) GenericCache.getInstance().get(sessionId);
	}
	
	public static void setApplicationMenu(ApplicationMenu appMenu, String sessionId) {
		GenericCache.getInstance().put(sessionId, appMenu);
	}
	
	public static void putObjectInCache(String cacheType, String key, Object value) {
		log.debug("put : "+cacheType+"_"+key);
		GenericCache.getInstance().put(cacheType + "_" + key, value);
	}
	
	public static void putObjectInCache(String cacheType, String category, String key, Object value) {
		log.debug("put : "+cacheType+"_"+category+"_"+key);
		GenericCache.getInstance().put(cacheType + "_" + category + "_" + key, value);
	}
	
	public static Object getObjectInCache(String cacheType, String key) {
		return getObjectInCache(cacheType, key, null);
	}
	
	public static Object getObjectInCache(String cacheType, String key, Object defaultValue) {
		log.debug("get : "+cacheType+"_"+key);
		Object value = GenericCache.getInstance().get(cacheType + "_" + key);
		// When the cache returns null for the composed key, the default is returned, e.g.
		// getObjectInCache(LANGUAGE, "en", "x") gives "x" if LANGUAGE_en yields null.
		value = value != null ? value : defaultValue;
		log.debug("value : "+value);
		return value;
	}
	
	public static Object getObjectInCacheByCatAndKey(String cacheType, String category, String key) {
		return getObjectInCacheByCatAndKey(cacheType, category, key, null);
	}
	
	public static Object getObjectInCacheByCatAndKey(String cacheType, String category, String key, Object defaultValue) {
		log.debug("get : "+cacheType+"_"+category+"_"+key);
		Object value = GenericCache.getInstance().get(cacheType + "_"+ category+"_" + key);
		value = value != null ? value : defaultValue;
		log.debug("value : "+value);
		return value;
	}
	
	/**
	 * Takes the full composed key, e.g. "SYS_PARAM_timeout" for an entry put with type SYS_PARAM
	 * and key timeout.
	 */
	public static Object invalidate(String key) {
		return GenericCache.getInstance().remove(key);
	}
	
}
