/*
 * Stands in for the maker's framework class draritor.util.DefaultCache: named in-memory caches of
 * the process, one per name, created on first use.
 */
package draritor.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultCache {

	private static final Map<String, DefaultCache> CACHES = new ConcurrentHashMap<String, DefaultCache>();

	private final Map<Object, Object> entries = new ConcurrentHashMap<Object, Object>();

	private DefaultCache() {
	}

	public static DefaultCache getInstance(String name) {
		DefaultCache cache = CACHES.get(name);
		if (cache == null) {
			CACHES.putIfAbsent(name, new DefaultCache());
			cache = CACHES.get(name);
		}
		return cache;
	}

	public void clear() {
		entries.clear();
	}
}
