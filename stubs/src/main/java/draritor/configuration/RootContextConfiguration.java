/*
 * Stands in for the maker's framework class draritor.configuration.RootContextConfiguration: the
 * root (".") configuration of the application. It holds the Spring context (built from the
 * configured locations on first use), one MyBatis SqlSessionFactory per session id (built from the
 * configured MyBatis configuration file on first use; each id opens auto-commit or manual-commit
 * sessions as configured), the working directory and the optional thread pool.
 * Built by draritor.configuration.xml.XmlConfigurationManager.
 */
package draritor.configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import draritor.concurrent.ThreadPool;

public class RootContextConfiguration {

	private static final Logger log = LogManager.getLogger(RootContextConfiguration.class);

	/** How one MyBatis session id is configured. */
	public static class MyBatisSource {
		final String id;
		final String configResource;
		final String environment;
		final boolean autoCommit;

		public MyBatisSource(String id, String configResource, String environment, boolean autoCommit) {
			this.id = id;
			this.configResource = configResource;
			this.environment = environment;
			this.autoCommit = autoCommit;
		}
	}

	private final String[] springLocations;
	private final File workingDirectory;
	private final Map<String, MyBatisSource> myBatisSources;
	private final Integer threadPoolSize;

	private final Map<String, SqlSessionFactory> factories = new HashMap<String, SqlSessionFactory>();
	private ClassPathXmlApplicationContext springContext;
	private ThreadPool threadPool;

	public RootContextConfiguration(String[] springLocations, File workingDirectory,
			Map<String, MyBatisSource> myBatisSources, Integer threadPoolSize) {
		this.springLocations = springLocations;
		this.workingDirectory = workingDirectory;
		this.myBatisSources = myBatisSources;
		this.threadPoolSize = threadPoolSize;
	}

	/**
	 * The application's Spring context, started on the first call. A bean that asks for the context
	 * while it is being started gets the same (still starting) context.
	 */
	public synchronized ApplicationContext getSpringContext() {
		if (springContext == null) {
			if (springLocations.length == 0) {
				throw new IllegalStateException("No <spring-context> location is configured");
			}
			ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(springLocations, false);
			springContext = context;
			try {
				context.refresh();
			} catch (RuntimeException e) {
				springContext = null;
				throw e;
			}
			log.info("Spring context started from " + String.join(", ", springLocations));
		}
		return springContext;
	}

	/** A new session on the factory of the given id; the caller closes it. */
	public SqlSession getMyBatisSession(String id) {
		MyBatisSource source = myBatisSources.get(id);
		if (source == null) {
			throw new IllegalArgumentException("No MyBatis session id '" + id + "' is configured");
		}
		return getFactory(source).openSession(source.autoCommit);
	}

	private synchronized SqlSessionFactory getFactory(MyBatisSource source) {
		SqlSessionFactory factory = factories.get(source.id);
		if (factory == null) {
			try (InputStream in = Resources.getResourceAsStream(source.configResource)) {
				factory = new SqlSessionFactoryBuilder().build(in, source.environment, System.getProperties());
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read MyBatis configuration " + source.configResource
						+ " of session id '" + source.id + "'", e);
			}
			factories.put(source.id, factory);
		}
		return factory;
	}

	/** The file of the given (relative) name inside the working directory. */
	public File getWorkingFile(String name) {
		return new File(workingDirectory, name);
	}

	/** The shared thread pool, created on the first call with the configured size. */
	public synchronized ThreadPool getThreadPool() {
		if (threadPool == null) {
			if (threadPoolSize == null) {
				throw new IllegalStateException("No <thread-pool size=\"n\"/> is configured");
			}
			threadPool = new ThreadPool(threadPoolSize);
		}
		return threadPool;
	}
}
