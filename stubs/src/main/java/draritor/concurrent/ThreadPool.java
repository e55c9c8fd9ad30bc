/*
 * Stands in for the maker's framework class draritor.concurrent.ThreadPool: a fixed-size pool of
 * worker threads, configured in the application configuration (<thread-pool size="n"/>).
 */
package draritor.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool extends ThreadPoolExecutor {

	public ThreadPool(int size) {
		super(size, size, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}
}
