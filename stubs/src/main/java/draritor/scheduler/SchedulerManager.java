/*
 * Stands in for the maker's framework class draritor.scheduler.SchedulerManager (the Spring bean
 * "schedulerMgr"): keeps the scheduled tasks, their predefined task types and their run history,
 * and runs them. Everything here needs the maker's scheduler tables and engine, which are not
 * here, so each method throws UnsupportedOperationException.
 */
package draritor.scheduler;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.quartz.SchedulerException;

import draritor.scheduler.model.entity.AssignmentTaskSchedule;
import draritor.scheduler.model.entity.Task;
import draritor.scheduler.model.entity.TaskExecutionHistory;
import draritor.scheduler.model.entity.TaskMapping;

public class SchedulerManager {

	private static final String NEEDS = " needs the maker's scheduler tables and engine";

	public boolean isSchedulerStarted() throws SchedulerException {
		throw new UnsupportedOperationException("SchedulerManager.isSchedulerStarted" + NEEDS);
	}

	public List<Task> loadTask() throws Exception {
		throw new UnsupportedOperationException("SchedulerManager.loadTask" + NEEDS);
	}

	public List<TaskMapping> loadPredefinedTask(int taskType) throws Exception {
		throw new UnsupportedOperationException("SchedulerManager.loadPredefinedTask" + NEEDS);
	}

	public List<AssignmentTaskSchedule> loadAssignmentTaskSchedule() throws Exception {
		throw new UnsupportedOperationException("SchedulerManager.loadAssignmentTaskSchedule" + NEEDS);
	}

	public AssignmentTaskSchedule selectAssignmentTask(AssignmentTaskSchedule taskSchedule) throws Exception {
		throw new UnsupportedOperationException("SchedulerManager.selectAssignmentTask" + NEEDS);
	}

	public AssignmentTaskSchedule loadAssignmentTaskScheduleByTaskAndScheduleId(UUID taskId, UUID scheduleId)
			throws Exception {
		throw new UnsupportedOperationException("SchedulerManager.loadAssignmentTaskScheduleByTaskAndScheduleId" + NEEDS);
	}

	public List<TaskExecutionHistory> loadTaskExecutionHistories(Date from, Date to) throws Exception {
		throw new UnsupportedOperationException("SchedulerManager.loadTaskExecutionHistories" + NEEDS);
	}

	public void activateTask(AssignmentTaskSchedule taskSchedule) throws Exception {
		throw new UnsupportedOperationException("SchedulerManager.activateTask" + NEEDS);
	}

	public List<TaskExecutionHistory> loadTaskExecutionHistoriesByTaskAndScheduleId(UUID taskId, UUID scheduleId)
			throws Exception {
		throw new UnsupportedOperationException("SchedulerManager.loadTaskExecutionHistoriesByTaskAndScheduleId" + NEEDS);
	}
}
