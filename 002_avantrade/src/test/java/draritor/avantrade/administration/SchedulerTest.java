/*
 * Exercises the scheduler through the SchedulerEngine bean and the schedulerMgr bean. Tasks are
 * built as the create screen builds them, inserted, synchronized into a started scheduler and run
 * by hand; their execution history is then polled until the runs finish. One task is chained after
 * another through prevTaskId, so a single manual run exercises both. After each test the scheduler
 * is stopped and the security context cleared, so no test inherits a running scheduler or a
 * logged-in user.
 */
package draritor.avantrade.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.engine.SchedulerEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.scheduler.SchedulerManager;
import draritor.scheduler.model.entity.AssignmentTaskSchedule;
import draritor.scheduler.model.entity.TaskExecutionHistory;
import draritor.scheduler.model.entity.TaskMapping;

/**
 * The scheduler through SchedulerEngine and the schedulerGateway flows to the scheduler manager, as
 * the scheduler screens call them, on the shipped context, schema and seed (H2 in memory).
 */
public class SchedulerTest extends ApprovalTestSupport {

	@After
	public void stop() {
		// Stops the scheduler that createRunAndFollow starts through synchJob.
		engine().stopScheduler(true);
		SecurityContextHolder.clearContext();
	}

	private static SchedulerEngine engine() {
		return (SchedulerEngine) ContextHelper.getApplicationContext().getBean("SchedulerEngine");
	}

	private static SchedulerManager manager() {
		return (SchedulerManager) ContextHelper.getApplicationContext().getBean("schedulerMgr");
	}

	/** A task as SchedulerTaskCreateConfirmComposer builds it, following prevTaskId (null: none). */
	private static AssignmentTaskSchedule task(String name, String className, String functionName, UUID prevTaskId) {
		AssignmentTaskSchedule task = new AssignmentTaskSchedule();
		task.setTaskId(UUID.randomUUID());
		task.setScheduleId(UUID.randomUUID());
		task.setTaskName(name);
		task.setScheduleName(name);
		task.setClassName(className);
		task.setFunctionName(functionName);
		// With no predecessor the task's own id is stored, so prevTaskId is never null.
		task.setPrevTaskId(prevTaskId == null ? task.getTaskId() : prevTaskId);
		// A yearly schedule, so it is not expected to fire during a test; the tasks here run
		// through runJobManual and the chain.
		task.setCronExpression("0 0 3 1 1 ? *");
		task.setIsActive(SchedulerManager.ACTIVE);
		task.setPriority(5);
		task.setExecutionMean(1);
		task.setAdminId(ADMIN);
		task.setCreateDate(new Date());
		task.setLastUpdateDate(new Date());
		return task;
	}

	/** The task's runs once none is running any more (at most ten seconds). */
	private static List<TaskExecutionHistory> finishedRuns(AssignmentTaskSchedule task, int expected) throws Exception {
		// Up to 100 polls with 100 ms sleeps, about ten seconds in all. A run counts as finished
		// once at least the expected number of runs is listed and the first one listed is no
		// longer RUNNING.
		for (int i = 0; i < 100; i++) {
			List<TaskExecutionHistory> runs = manager().loadTaskExecutionHistoriesByTaskAndScheduleId(task.getTaskId(), task.getScheduleId());
			if (runs.size() >= expected && runs.get(0).getStatus() != SchedulerManager.RUNNING) {
				return runs;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the task " + task.getTaskName() + " did not finish");
	}

	@Test
	public void createRunAndFollow() throws Exception {
		login(ADMIN, "admin");
		List<TaskMapping> predefined = manager().loadPredefinedTask(0);
		assertEquals("the program's task entry points", 20, predefined.size());

		AssignmentTaskSchedule first = task("Test clear addresses", "draritor.avantrade.foundation.model.engine.UserIpEngine", "clearUserIp", null);
		// removeFirst on an empty ArrayDeque throws NoSuchElementException, which is what the
		// follower's failed run must report.
		AssignmentTaskSchedule follower = task("Test failing follower", "java.util.ArrayDeque", "removeFirst", first.getTaskId());
		assertEquals(1, engine().insertJob(first));
		assertEquals(1, engine().insertJob(follower));
		assertFalse("a manual run needs the started scheduler", engine().runJobManual(first));

		// synchJob returns true and leaves the scheduler started, which the manual run below
		// needs.
		assertTrue(engine().synchJob());
		assertTrue(engine().isSchedulerStarted());
		first.setExecutionMean(3);
		assertTrue(engine().runJobManual(first));

		assertEquals(Integer.valueOf(SchedulerManager.SUCCESS), finishedRuns(first, 1).get(0).getStatus());
		// The follower is never run by hand; the run found here comes from following first.
		TaskExecutionHistory failed = finishedRuns(follower, 1).get(0);
		assertEquals("the follower ran after it", Integer.valueOf(SchedulerManager.FAILED), failed.getStatus());
		assertTrue(failed.getDescription(), failed.getDescription().contains("NoSuchElementException"));

		// the monitor: every task with its last run of today
		TaskExecutionHistory monitored = null;
		// Both bounds are today with the time cut off. Tasks that have not run today are still
		// listed, with no start time, and the loop checks that for every task except the two run
		// here.
		for (TaskExecutionHistory run : manager().loadTaskExecutionHistories(DateUtil.getDateOnly(new Date()), DateUtil.getDateOnly(new Date()))) {
			if (run.getTaskId().equals(follower.getTaskId())) {
				monitored = run;
			} else if (!run.getTaskId().equals(first.getTaskId())) {
				assertNull("a task that did not run today has no start time", run.getStartTime());
			}
		}
		assertNotNull(monitored);
		assertEquals(Integer.valueOf(SchedulerManager.FAILED), monitored.getStatus());
	}

	@Test
	public void editStoresTheSchedule() throws Exception {
		login(ADMIN, "admin");
		AssignmentTaskSchedule task = task("Test edited", "java.lang.Object", "hashCode", null);
		assertEquals(1, engine().insertJob(task));
		// The stored copy is read before the task is changed, so editJob gets the old and the new
		// state as two separate objects.
		AssignmentTaskSchedule previous = manager().selectAssignmentTask(task);
		task.setCronExpression("0 15 4 * * ? *");
		task.setIsActive(0);
		assertEquals(1, engine().editJob(previous, task));
		// The task is read back by task id and schedule id, so the checks see the stored row and
		// not the edited object.
		AssignmentTaskSchedule stored = manager().loadAssignmentTaskScheduleByTaskAndScheduleId(task.getTaskId(), task.getScheduleId());
		assertEquals("0 15 4 * * ? *", stored.getCronExpression());
		assertEquals(Integer.valueOf(0), stored.getIsActive());
	}
}
