package draritor.infinity.web.cache;

import java.util.HashMap;

/**
 * Provides caching services that will keep all instances of object in the cache permanently
 * <em>This is a singleton. It cannot be instantiated. In order to use it, call
 * getInstance().</em>
 * 
 */
public class GenericCache implements Cache {
	
    private static final long serialVersionUID = 1L;
    
	/**
	 * Eager singleton. Entries never expire and are never evicted; only remove() takes them out.
	 */
	private static GenericCache _instance = new GenericCache();
	
	private HashMap<String, Object> map = null;
	
	/**
	 * Called only once, upon class loading.
	 */
	private GenericCache() {
		map = new HashMap<String, Object>();
	}

	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return the singleton instance of this class
	 */
	public static GenericCache getInstance() {
		return _instance;
	}
	
	@Override
	public Object get(String key) {
		// HashMap allows null values, so null means either no entry or a stored null.
		return map.get(key);
	}

	@Override
	public Object put(String key, Object value) {
		// this method must be synchronized
		synchronized (map) {
			// Returns the value the key held before, or null.
			return map.put(key, value);
		}
	}

	@Override
	public Object remove(String key) {
		synchronized (map) {
			return map.remove(key);
		}
	}
}
