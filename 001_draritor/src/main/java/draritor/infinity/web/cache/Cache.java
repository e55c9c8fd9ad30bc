package draritor.infinity.web.cache;

import java.io.Serializable;

/**
 * Provides caching services
 * 
 */
public interface Cache extends Serializable {
	/**
	 * Add an object to the cache, with the associated key. Returns any objects that were previously associated with the
	 * key
	 * 
	 * @param key Key with which to reference the cached data.
	 * @param value Data to cache.
	 * 
	 * @return Null or the existing object that was previously associated with that key
	 */
	Object put(String key, Object value);

	/**
	 * De-cache (delete) the object with the associated key.
	 * 
	 * @param key Key with which to reference the cached data.
	 * 
	 * @return Null or the existing object that was previously associated with that key
	 */
	Object remove(String key);

	/**
	 * Get the object from the cache. Returns null if the object isn't found or has expired.
	 * 
	 * @param key Key with which to reference the cached data.
	 * 
	 * @return The cached object or null.
	 */
	Object get(String key);
}
