/*
 * Stands in for the maker's framework class draritor.scheduler.SchedulerManager (the Spring bean
 * "schedulerMgr"), built on Quartz: the scheduled tasks (table SCHED_TASK_SCHEDULE), the
 * predefined tasks that a new task may run (SCHED_TASK_MAPPING) and a history row per run
 * (SCHED_TASK_EXECUTION_HISTORY), statements in draritor/scheduler/SchedulerMapper.xml on the
 * session id "avantradeds". A task runs its className.functionName, a public method without
 * arguments, on a new instance by reflection (function type 0), or calls the stored procedure
 * className.functionName (type 1); on its cron expression once the scheduler is started (synchJob),
 * or at once by a manual run. A task whose previous task is another task runs after that task
 * succeeded. The schedulerGateway flows (integration.xml) hand the engine's calls to the methods
 * here. Whether a task runs on holidays (holidayActive) is stored but not checked.
 */
package draritor.scheduler;

import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import draritor.configuration.ConfigurationManager;
import draritor.configuration.ConfigurationManagerSupport;
import draritor.scheduler.model.entity.AssignmentTaskSchedule;
import draritor.scheduler.model.entity.Task;
import draritor.scheduler.model.entity.TaskExecutionHistory;
import draritor.scheduler.model.entity.TaskMapping;

public class SchedulerManager {

	private static final Logger log = LogManager.getLogger(SchedulerManager.class);
	private static final String NS = "draritor.scheduler.SchedulerMapper.";
	private static final String GROUP = "avantrade";
	/** AssignmentTaskSchedule.isActive of an active task; 0 is inactive. */
	public static final int ACTIVE = -1;
	/** TaskExecutionHistory.status: running, succeeded, failed. */
	public static final int RUNNING = 0, SUCCESS = 1, FAILED = -1;
	private static final int FUNCTION_TYPE_PROCEDURE = 1;

	private Scheduler scheduler;

	private static SqlSession openSession() {
		ConfigurationManager manager = ConfigurationManagerSupport.getConfigurationManager(30000L);
		if (manager == null) {
			throw new IllegalStateException("The configuration manager is not registered");
		}
		return manager.getContextConfiguration(".").getMyBatisSession("avantradeds");
	}

	public synchronized boolean isSchedulerStarted() throws SchedulerException {
		return scheduler != null && scheduler.isStarted() && !scheduler.isShutdown() && !scheduler.isInStandbyMode();
	}

	/** The tasks that another task may follow. */
	public List<Task> loadTask() throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectTasks");
		}
	}

	/** The predefined tasks of a type: 0 a class's method, 1 a stored procedure. */
	public List<TaskMapping> loadPredefinedTask(int taskType) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectTaskMappings", taskType);
		}
	}

	public List<AssignmentTaskSchedule> loadAssignmentTaskSchedule() throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectSchedules");
		}
	}

	public AssignmentTaskSchedule selectAssignmentTask(AssignmentTaskSchedule taskSchedule) throws Exception {
		return loadAssignmentTaskScheduleByTaskAndScheduleId(taskSchedule.getTaskId(), taskSchedule.getScheduleId());
	}

	public AssignmentTaskSchedule loadAssignmentTaskScheduleByTaskAndScheduleId(UUID taskId, UUID scheduleId)
			throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectOne(NS + "selectSchedule", ids(taskId, scheduleId));
		}
	}

	/**
	 * Every task with its last run that started in the days from and to (either may be null: no
	 * bound); a task without such a run comes with no start time.
	 */
	public List<TaskExecutionHistory> loadTaskExecutionHistories(Date from, Date to) throws Exception {
		Map<String, Object> range = new HashMap<String, Object>();
		range.put("from", from);
		if (to != null) {
			Calendar nextDay = Calendar.getInstance();
			nextDay.setTime(to);
			nextDay.add(Calendar.DATE, 1);
			range.put("before", nextDay.getTime());
		}
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectLastRuns", range);
		}
	}

	public List<TaskExecutionHistory> loadTaskExecutionHistoriesByTaskAndScheduleId(UUID taskId, UUID scheduleId)
			throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectHistories", ids(taskId, scheduleId));
		}
	}

	/** Schedules the task on its cron expression while the scheduler runs; an inactive one is taken off. */
	public synchronized void activateTask(AssignmentTaskSchedule taskSchedule) throws Exception {
		if (!isSchedulerStarted()) {
			return;
		}
		JobKey key = jobKey(taskSchedule);
		scheduler.deleteJob(key);
		if (isActive(taskSchedule)) {
			Trigger trigger = TriggerBuilder.newTrigger().forJob(key).withPriority(taskSchedule.getPriority())
					.withSchedule(CronScheduleBuilder.cronSchedule(taskSchedule.getCronExpression())).build();
			scheduler.scheduleJob(job(key), trigger);
		}
	}

	/** The SYNCH_SCHEDULER_JOB control: starts the scheduler if needed and schedules every active task again. */
	public synchronized boolean synchJob() throws Exception {
		startScheduler(false);
		scheduler.clear();
		for (AssignmentTaskSchedule taskSchedule : loadAssignmentTaskSchedule()) {
			try {
				activateTask(taskSchedule);
			} catch (Exception e) {
				log.error("Task " + taskSchedule.getTaskName() + " is not scheduled: " + e.getMessage(), e);
			}
		}
		return true;
	}

	public synchronized boolean startScheduler(boolean stopSchedulerFirst) throws SchedulerException {
		if (stopSchedulerFirst) {
			stopScheduler(true);
		}
		if (scheduler == null || scheduler.isShutdown()) {
			Properties properties = new Properties();
			properties.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, "AvantradeScheduler");
			properties.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
			properties.setProperty("org.quartz.threadPool.threadCount", "4");
			properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
			scheduler = new StdSchedulerFactory(properties).getScheduler();
		}
		scheduler.start();
		return true;
	}

	public synchronized boolean stopScheduler(boolean waitForJobCompletion) throws SchedulerException {
		if (scheduler != null) {
			scheduler.shutdown(waitForJobCompletion);
			scheduler = null;
		}
		return true;
	}

	/** Runs the task at once, on the scheduler's threads; refused while the scheduler is stopped. */
	public synchronized boolean runManualJob(AssignmentTaskSchedule taskSchedule) throws SchedulerException {
		if (!isSchedulerStarted()) {
			return false;
		}
		JobKey key = jobKey(taskSchedule);
		if (!scheduler.checkExists(key)) {
			scheduler.addJob(job(key), false);
		}
		JobDataMap data = new JobDataMap();
		data.put("executionMean", taskSchedule.getExecutionMean());
		data.put("adminId", taskSchedule.getAdminId());
		scheduler.triggerJob(key, data);
		return true;
	}

	public int insertJob(AssignmentTaskSchedule taskSchedule) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.insert(NS + "insertSchedule", taskSchedule);
			session.commit();
			return count;
		}
	}

	/** Stores the changed schedule and schedules it again while the scheduler runs. */
	public int editJob(AssignmentTaskSchedule taskSchedule) throws Exception {
		int count;
		try (SqlSession session = openSession()) {
			count = session.update(NS + "updateSchedule", taskSchedule);
			session.commit();
		}
		if (count > 0) {
			activateTask(taskSchedule);
		}
		return count;
	}

	/**
	 * One run of a task: a history row that is RUNNING until the task returns (SUCCESS) or throws
	 * (FAILED, with the error), then the tasks that follow it.
	 */
	void execute(UUID taskId, UUID scheduleId, Map<String, Object> runData) throws Exception {
		AssignmentTaskSchedule task = loadAssignmentTaskScheduleByTaskAndScheduleId(taskId, scheduleId);
		if (task == null) {
			return;
		}
		Map<String, Object> history = new HashMap<String, Object>();
		history.put("historyId", UUID.randomUUID());
		history.put("task", task);
		history.put("startTime", new Date());
		history.put("status", RUNNING);
		Object mean = runData.get("executionMean");
		history.put("executionMean", mean != null ? mean : task.getExecutionMean());
		history.put("adminId", runData.containsKey("adminId") ? runData.get("adminId") : task.getAdminId());
		try (SqlSession session = openSession()) {
			session.insert(NS + "insertHistory", history);
			session.commit();
		}
		try {
			run(task);
			history.put("status", SUCCESS);
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
			log.error("Task " + task.getTaskName() + " failed: " + cause, cause);
			history.put("status", FAILED);
			String description = String.valueOf(cause);
			history.put("description", description.length() > 1000 ? description.substring(0, 1000) : description);
		}
		history.put("endTime", new Date());
		List<AssignmentTaskSchedule> followers;
		try (SqlSession session = openSession()) {
			session.update(NS + "updateHistory", history);
			session.commit();
			followers = session.selectList(NS + "selectFollowers", taskId);
		}
		if (SUCCESS == (Integer) history.get("status")) {
			for (AssignmentTaskSchedule follower : followers) {
				if (isActive(follower)) {
					runManualJob(follower);
				}
			}
		}
	}

	private void run(AssignmentTaskSchedule task) throws Exception {
		if (task.getFunctionType() == FUNCTION_TYPE_PROCEDURE) {
			String name = task.getClassName() == null || task.getClassName().isEmpty() ? task.getFunctionName()
					: task.getClassName() + "." + task.getFunctionName();
			try (SqlSession session = openSession();
					CallableStatement call = session.getConnection().prepareCall("{call " + name + "}")) {
				call.execute();
			}
		} else {
			Class<?> type = Class.forName(task.getClassName());
			type.getMethod(task.getFunctionName()).invoke(type.getDeclaredConstructor().newInstance());
		}
	}

	private static boolean isActive(AssignmentTaskSchedule taskSchedule) {
		return taskSchedule.getIsActive() != null && taskSchedule.getIsActive() == ACTIVE;
	}

	private static JobKey jobKey(AssignmentTaskSchedule taskSchedule) {
		return new JobKey(taskSchedule.getTaskId() + "/" + taskSchedule.getScheduleId(), GROUP);
	}

	private JobDetail job(JobKey key) {
		String[] parts = key.getName().split("/");
		JobDataMap data = new JobDataMap();
		data.put("manager", this);
		data.put("taskId", parts[0]);
		data.put("scheduleId", parts[1]);
		return JobBuilder.newJob(TaskJob.class).withIdentity(key).usingJobData(data).storeDurably().build();
	}

	private static Map<String, Object> ids(UUID taskId, UUID scheduleId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("taskId", taskId);
		map.put("scheduleId", scheduleId);
		return map;
	}

	/** The Quartz job of a task: hands the run back to its manager. */
	public static class TaskJob implements Job {

		@Override
		public void execute(JobExecutionContext context) {
			JobDataMap data = context.getMergedJobDataMap();
			try {
				((SchedulerManager) data.get("manager")).execute(UUID.fromString(data.getString("taskId")),
						UUID.fromString(data.getString("scheduleId")), data.getWrappedMap());
			} catch (Exception e) {
				log.error("A task run could not be recorded: " + e.getMessage(), e);
			}
		}
	}
}
