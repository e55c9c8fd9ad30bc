package draritor.infinity.web.cache;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.map.LRUMap;

/**
 * Provides cache services that will expire objects in the cache after a certain amount of time.
 * <em>This is a singleton. It cannot be instantiated. In order to use it, call
 * getInstance().</em>
 * 
 */
public final class ExpiringCache implements Cache {
	
	/**
	 * Eager singleton. Creating it at class load also starts the sweep timer.
	 */
	private static ExpiringCache _instance = new ExpiringCache();
	private LRUMap map = null;
	private Timer cacheManager;
	/**
	 * Times are in milliseconds: 600000 is a 10-minute lifetime, 300000 is a 5-minute idle limit,
	 * and 120000 is a 2-minute sweep.
	 */
	public static final long DEFAULT_TIME_TO_LIVE = 600000L;
	public static final long DEFAULT_ACCESS_TIMEOUT = 300000L;
	public static final long DEFAULT_TIMER_INTERVAL = 120000L;
	private long timeToLive = DEFAULT_TIME_TO_LIVE;
	private long accessTimeout = DEFAULT_ACCESS_TIMEOUT;
	private long timerInterval = DEFAULT_TIMER_INTERVAL;
    private static final long serialVersionUID = 1L;
	/**
	 * Called only once, upon class loading.
	 */
	private ExpiringCache() {
		// The no-argument LRUMap holds at most 100 entries. Past that, the least recently used
		// entry is evicted whether or not it has expired.
		map = new LRUMap();
		initialize();
	}

	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return the singleton instance of this class
	 */
	public static ExpiringCache getInstance() {
		return _instance;
	}

	/**
	 * (Re)starts the timer that sweeps expired objects out of the cache.
	 */
	private void initialize() {
		if (cacheManager != null) {
			// Cancels the old timer so that repeated setter calls leave only one sweep thread.
			cacheManager.cancel();
		}

		// this timer thread must be a daemon
		cacheManager = new Timer(true);

		// The first sweep runs at once (delay 0), then one runs every timerInterval ms.
		cacheManager.schedule(new TimerTask() {
			public void run() {
				long now = System.currentTimeMillis();

				synchronized (map) {
					MapIterator itr = map.mapIterator();
					while (itr.hasNext()) {
						itr.next();

						CacheObject cobj = (CacheObject) itr.getValue();

						if (cobj == null || cobj.hasExpired(now)) {
							itr.remove();
						}
					}
				}
			}
		}, 0, timerInterval);
	}

	/**
	 * Gets the cached data.
	 * 
	 * @param key
	 *            Key with which to reference the cached data.
	 * @return The cached data.  <em>The returned value can be null
	 *         and this method does not discriminate between a cache miss and an
	 *         explicitly cached null.</em>
	 */
	public Object get(String key) {
		// An expired entry is removed inside getCachedData and comes back as null, just like a
		// miss.
		synchronized (map) {
			CacheObject o = (CacheObject) map.get(key);
			if (o == null)
				return null;

			return o.getCachedData(key);
		}
	}

	/**
	 * Adds data to the cache. Returns any data instances that were previously
	 * associated with the key. <em>The returned value can be null and this
	 * method does not discriminate between a cache miss and an explicitly
	 * cached null. </em>
	 * 
	 * @param key
	 *            Key with which to reference the cached data.
	 * @param value
	 *            Data to cache.
	 * @return Null or the existing object that was previously associated with
	 *         that key
	 */
	public Object put(String key, Object value) {
		// this method must be synchronized
		synchronized (map) {
			CacheObject cobj = (CacheObject) map.get(key);

			// no object exists, add it
			if (cobj == null) {
				map.put(key, new CacheObject(value));
				return null;
			}

			// Reading through getCachedData drops an expired entry, so null here means either
			// expired or an explicitly cached null.
			Object obj = cobj.getCachedData(key);

			// check if the object in cache has expired. If so set to value.
			if (obj == null) {
				// if the user was actually looking for the value to be null.
				if (value == null) {
					cobj.timeCached = cobj.timeLastAccessed = System.currentTimeMillis();
				}
				else
					map.put(key, new CacheObject(value));

				return null;
			}

			// if the new object and the old object match, simply update the timing data;
			if (obj.equals(value)) {
				// An equal value keeps the existing entry and only resets its clocks. The caller
				// gets null, not the old value.
				cobj.timeCached = cobj.timeLastAccessed = System.currentTimeMillis();
				return null;
			}

			// else the existing object must be replaced and returned
			map.put(key, new CacheObject(value));
			return obj;
		}
	}
	
	/**
	 * Add an object to the cache, with the associated key. Returns any objects that were
	 * previously associated with the key
	 * 
	 * @param key Key with which to reference the cached data.
	 * @param value Data to cache.
	 *
	 * @return the existing object that was associated with that key.
	 */
	public Object put( String key, Object value, long objectTimeToLive, long objectIdleTimeout ) {

		// Same rules as put(key, value), but the entry carries its own lifetime and idle timeout
		// in ms instead of the cache-wide ones.
		synchronized(map){

			CacheObject cobj = (CacheObject) map.get( key );

			// no object exists, add it
			//
			if( cobj == null ){
				map.put( key, new CacheObject(value, objectTimeToLive, objectIdleTimeout) );
				return null;
			}

			Object obj = cobj.getCachedData( key );

			// check if the object in cache has expired. If so set to value.
			//
			if (obj == null) {
				// if the user was actually looking for the value to be null.
				if (value == null) {
					cobj.timeCached = cobj.timeLastAccessed = System.currentTimeMillis();
					cobj.objectTTL = objectTimeToLive;
					cobj.objectIdleTimeout = objectIdleTimeout;
					cobj.userTimeouts = true;
				}
				else map.put(key, new CacheObject(value, objectTimeToLive, objectIdleTimeout));
				return null;
			}

			// if the new object and the old object match, simply update the timing data;
			//
			if (obj.equals(value)) {
				cobj.timeCached = cobj.timeLastAccessed = System.currentTimeMillis();
				cobj.objectTTL = objectTimeToLive;
				cobj.objectIdleTimeout = objectIdleTimeout;
				// Makes hasExpired use this entry's own timeouts from now on.
				cobj.userTimeouts = true;
				return null;
			}

			// else the existing object must be replaced and returned
			//
			map.put( key, new CacheObject( value, objectTimeToLive, objectIdleTimeout ) );
			return obj;
		}
	}

	/**
	 * Removes the data represented by the key from the cache. Returns any data
	 * instances that were previously associated with the key. <em>The returned
	 * value can be null and this method does not discriminate between a cache
	 * miss and an explicitly cached null. </em>
	 * 
	 * @param key Key with which to reference the cached data.
	 * @return Null or the existing object that was previously associated with
	 *         that key
	 */
	public Object remove(String key) {
		synchronized (map) {
			// Returns what the map holds for the key, which is the CacheObject wrapper, not the
			// value given to put.
			return map.remove(key);
		}
	}

	/**
	 * Class that represents an in-memory piece of data. It keeps track of when
	 * this data was created and last accessed.
	 */
	private class CacheObject {
		Object cachedData;

		long timeCached;

		long timeLastAccessed;

		int numberOfAccesses;

        /** the user-set number of milliseconds that object can live in the cache */
		long objectTTL;
		
        /** the user-set number of milliseconds this object can idle in the cache */
		long objectIdleTimeout;
		
        /** True: use user values. False: use cache-wide values */
		boolean userTimeouts;

		/**
		 * Initializes this object using the provided parameters and the current
		 * time.
		 * 
		 * @param cachedData
		 *            Actual object to cache.
		 */
		CacheObject(Object cachedData) {
			long now = System.currentTimeMillis();
			this.cachedData = cachedData;
			this.userTimeouts = false;
			this.timeCached = now;
			this.timeLastAccessed = now;
			// The access count starts at 1 when the entry is created.
			numberOfAccesses++;
		}
		
		CacheObject(Object cachedData, long timeToLive, long idleTimeout ) {
			long now = System.currentTimeMillis();
			this.cachedData = cachedData;
			this.objectTTL = timeToLive;
			this.objectIdleTimeout = idleTimeout; 
			this.userTimeouts = true;
			this.timeCached = now;
			this.timeLastAccessed = now;
			numberOfAccesses++;
		}
		
		/**
		 * Retrieves the cached data and updates the last access time
		 * 
		 * @return the actual object that was originally cached or null if the
		 *         object has expired or does not exist.
		 */
		Object getCachedData( Object key ) {
			long now = System.currentTimeMillis();

			// an expired entry is dropped from the cache
			if (this.hasExpired(now)) {
				this.cachedData = null;
				// Reached from get and from put, both holding the map lock.
				ExpiringCache.this.map.remove(key);
				return null;
			}

			timeLastAccessed = now;
			numberOfAccesses++;
			return cachedData;
		}
		
		/**
		 * Indicates whether or not this object has expired given the current
		 * time.
		 * 
		 * @param now
		 *            Current time
		 */
		boolean hasExpired(long now) {
			// per-object or cache-wide TTL and idle timeout
            long usedTTL = userTimeouts ? objectTTL : ExpiringCache.this.timeToLive;
            long usedATO = userTimeouts ? objectIdleTimeout : ExpiringCache.this.accessTimeout;
            
            // Expired when idle longer than the idle limit or older than the lifetime. Both tests
            // are strict, so an entry exactly at a limit is still live. Example with defaults:
            // cached at 0 and last read at 200000, it expires by idle after 500000, before its
            // lifetime ends at 600000.
            if( ( now > (timeLastAccessed + usedATO) )
                               || ( now > (timeCached + usedTTL) ) )
                    return true;

            return false;
		}
	}

    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(long milliSeconds) {
        this.timeToLive = milliSeconds;
        // hasExpired reads this field on every check, so existing entries without their own
        // timeouts follow the new value too.
        initialize();
    }

    public long getAccessTimeout() {
        return accessTimeout;
    }

    public void setAccessTimeout(long milliSeconds) {
        this.accessTimeout = milliSeconds;
        initialize();
    }

    /**
	 * Set the interval in milli seconds in which the cache timer sweeps the cache to
	 * get rid of expired items from the maps.
	 * 
	 * @param milliSeconds Interval time in milli seconds.
	 */
    public void setTimerInterval(long milliSeconds) {
        this.timerInterval = milliSeconds;
        // Only a newly scheduled timer picks up the interval, hence the restart.
        initialize();
    }
	
    public long getTimerInterval() {
        return timerInterval;
    }

}
