/*
 * Static access points to shared infrastructure: a MyBatis SqlSessionFactory built lazily from a
 * classpath config, loading of the XML configuration, and lookups of MyBatis sessions, the Spring
 * context and a thread pool through the root context "." of ConfigurationManagerSupport. The
 * factory, the Spring context and both executors are kept in static fields, created on the first
 * call that finds them null and returned unchanged afterwards; sessions and the thread pool are
 * looked up again on every call.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.concurrent.ThreadPool;
import draritor.configuration.ConfigurationException;
import draritor.configuration.ConfigurationManager;
import draritor.configuration.ConfigurationManagerSupport;
import draritor.configuration.RootContextConfiguration;
import draritor.configuration.xml.XmlConfigurationManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class BasicHelper {
	private static Executor executor;
	private static ExecutorService executorService;
	
	private static SqlSessionFactory sqlSessionFactory;
	private static final Logger logger = LogManager.getLogger(BasicHelper.class);
	private static ApplicationContext applicationContext;
	
	/**
	 * Builds the factory for the "oracle-development" environment from SqlMapConfig.xml on the
	 * classpath. If reading fails, the IOException is only logged and null is returned; the field
	 * stays null, so the next call tries again.
	 */
	public static SqlSessionFactory getSqlMapClient(){
		Reader reader = null;
		if(sqlSessionFactory == null){
			try {
				String configPath = "draritor/avm/config/SqlMapConfig.xml";
				reader = Resources.getResourceAsReader(configPath);				
				sqlSessionFactory = new SqlSessionFactoryBuilder().build(reader, "oracle-development");
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
				
			}
		}
		return sqlSessionFactory;
	}
	
	/**
	 * The manager is neither stored nor returned, so any lasting effect comes from its
	 * constructor. A ConfigurationException is logged and swallowed, leaving the caller unaware of
	 * the failure.
	 */
	public static void loadConfiguration(){
		InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("draritor/avm/config/avm-config.xml");
		
		try {
			XmlConfigurationManager configMgr =
					new XmlConfigurationManager(inputStream, true);
			logger.debug("configuration manager : " + configMgr);
		} catch (ConfigurationException e) {
			logger.error(e.getMessage(), e);
			
		}
	}
	
	/**
	 * A fresh session is fetched for the given id on each call; the DAO callers close it when
	 * done.
	 */
	public static SqlSession getSqlSession(String sqlSessionId){
		
		ConfigurationManager manager = ConfigurationManagerSupport.getConfigurationManager(6000);
		RootContextConfiguration rootContext = 
				manager.getContextConfiguration(".");
		
		
		return rootContext.getMyBatisSession(sqlSessionId);
	}
	
	public static ApplicationContext getApplicationContext(){
		
		if(applicationContext == null){
			ConfigurationManager configurationManager = ConfigurationManagerSupport.getConfigurationManager(60_000);
			RootContextConfiguration contextConfiguration = 
				configurationManager.getContextConfiguration(".");
			applicationContext = contextConfiguration.getSpringContext();
		}
		
		
		return applicationContext;
	}
	
	public static Executor getExecutor(){
		if(executor == null){
			executor = Executors.newFixedThreadPool(5);
			return executor;
		}
		return executor;
	}
	
	public static ExecutorService getExecutorService(){
		if(executorService == null){
			executorService = Executors.newCachedThreadPool();
			return executorService;
		}
		return executorService;
	}
	
	public static ThreadPool getThreadPool(){
		ConfigurationManager configMgr =
                ConfigurationManagerSupport.getConfigurationManager(30_000);
		RootContextConfiguration ctx =
                configMgr.getContextConfiguration(".");

		return ctx.getThreadPool();
	}
}
