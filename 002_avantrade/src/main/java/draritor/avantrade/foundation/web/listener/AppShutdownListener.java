/*
 * When the servlet context shuts down, fetches the "SchedulerEngine" bean from the Spring
 * application context, stops it with true and logs whether it still reports being started; startup
 * does nothing.
 */
package draritor.avantrade.foundation.web.listener;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.engine.SchedulerEngine;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AppShutdownListener implements ServletContextListener {
	private static final Logger log = LogManager.getLogger(AppShutdownListener.class); 

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		log.error("stop scheduler when context is destroyed");
		// The bean is looked up by name at shutdown rather than held, so the application context
		// must still be reachable when this runs.
		SchedulerEngine schedulerEngine = (SchedulerEngine) ContextHelper.getApplicationContext().getBean("SchedulerEngine");
		schedulerEngine.stopScheduler(true);
		log.error("scheduler is started status :" + schedulerEngine.isSchedulerStarted());
	}

}
