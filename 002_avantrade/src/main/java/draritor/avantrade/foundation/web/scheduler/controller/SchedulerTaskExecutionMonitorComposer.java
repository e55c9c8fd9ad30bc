/*
 * Drives a screen that monitors scheduler task runs. On compose it registers its window with the
 * parent search window, sets the grid row renderer and shows an image for whether the scheduler is
 * running. search() loads the execution histories between the date-only values of the two date
 * boxes into the grid. Each row shows a number, the task name, the start time and the status, plus
 * "Run Now" and "Edit" links built from the matching assignment schedule. The row counter
 * indexSearch is shared by the renderer and the search paths, which reset it before reloading.
 */
package draritor.avantrade.foundation.web.scheduler.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.engine.SchedulerEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.scheduler.SchedulerManager;
import draritor.scheduler.model.entity.AssignmentTaskSchedule;
import draritor.scheduler.model.entity.TaskExecutionHistory;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.SchedulerException;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class SchedulerTaskExecutionMonitorComposer extends CommonSearchComposer {

	private final static Logger logger = LogManager.getLogger(SchedulerTaskExecutionMonitorComposer.class);
	private Window winSchedulerExecutionMonitor;
	private AbstractMainWindowSearch parent;
	private static final String SCHEDULER_EDIT = "SCHEDULER_UPDATE";
	private static final long serialVersionUID = -7248057380997711312L;
	/**
	 * Running row number for the first grid column. The renderer increments it once per rendered
	 * row, and search() and the filter button set it back to 0, so numbering restarts at 1 on each
	 * reload.
	 */
	private int indexSearch;
	private Image imgSchedulerStatus;

	private DateboxRefined dtbFilterFrom;
	private DateboxRefined dtbFilterTo;
	private Label errDateFromEmpty;
	private Label errDateInvalid;

	private static final String IMAGE_STATUS_RUN = "images/scheduler/run.jpeg";
	private static final String IMAGE_STATUS_STOP = "images/scheduler/stop.jpeg";
	/**
	 * Built once in the constructor from the application's date-time format and used only to
	 * format each row's start time.
	 */
	private SimpleDateFormat sdf;

	public SchedulerTaskExecutionMonitorComposer() {
		sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The window's parent must be an AbstractMainWindowSearch or this cast throws. Registering
		// the window as winSearch is what other screens read through parent.getWinSearch() to
		// return here.
		parent = (AbstractMainWindowSearch) winSchedulerExecutionMonitor.getParent();
		parent.setWinSearch(winSchedulerExecutionMonitor);
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
		checkSchedulerStatus();

	}

	/**
	 * The image is set only from compose. A SchedulerException from the status check is logged and
	 * shown as the stopped image.
	 */
	private void checkSchedulerStatus() {
		try {
			SchedulerManager schedulerManager = (SchedulerManager) ContextHelper.getApplicationContext().getBean("schedulerMgr");
			if (schedulerManager.isSchedulerStarted()) {
				imgSchedulerStatus.setSrc(IMAGE_STATUS_RUN);
			} else {
				imgSchedulerStatus.setSrc(IMAGE_STATUS_STOP);
			}
		} catch (SchedulerException e) {
			logger.error(e.getMessage(), e);
			imgSchedulerStatus.setSrc(IMAGE_STATUS_STOP);
		}
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4395835809180002201L;

			@Override
			public void render(Row row, Object data) throws Exception {
				logger.info("render task");
				renderDataRow(row, (TaskExecutionHistory) data);
			}

			private void renderDataRow(Row row, final TaskExecutionHistory taskExecutionHistory) {

				// Pre-increment makes the first row after a reset show 1.
				new Label(++indexSearch + "").setParent(row);

				final String taskName = taskExecutionHistory.getTaskName();
				Label lblTaskName = new Label(taskName);
				lblTaskName.setParent(row);
				// An empty label is added when there is no start time so later cells stay under
				// their own columns.
				if (taskExecutionHistory.getStartTime() != null) {
					new Label(sdf.format(taskExecutionHistory.getStartTime())).setParent(row);
				} else {
					new Label().setParent(row);
				}

				// status: 1 = success, -1 = failed, 0 = not completed
				Integer runningStatus = taskExecutionHistory.getStatus();
				// With no start time, both the status and description cells are blank whatever the
				// status is. Otherwise 1, -1 and 0 map to the success, fail and not-completed
				// labels, and only -1 (failed) fills the description cell.
				if (taskExecutionHistory.getStartTime() == null) {
					new Label().setParent(row);
					new Label().setParent(row);
				} else if (runningStatus.intValue() == 1) {
					new Label(CommonFns.getLabel("lbl.scheduler.task.success")).setParent(row);
					new Label().setParent(row);
				} else if (runningStatus.intValue() == -1) {
					new Label(CommonFns.getLabel("lbl.scheduler.task.fail")).setParent(row);
					new Label(taskExecutionHistory.getDescription()).setParent(row);
				} else if (runningStatus.intValue() == 0) {
					new Label(CommonFns.getLabel("lbl.scheduler.task.notcompleted")).setParent(row);
					new Label().setParent(row);
				}

				Hbox hbox = new Hbox();

				// Probe object carrying only the task and schedule ids; selectAssignmentTask uses
				// them to load the full schedule. If that call throws, the error is logged and the
				// probe itself stays in taskScheduleTemp and is used by the links below.
				AssignmentTaskSchedule taskScheduleTemp = new AssignmentTaskSchedule();
				taskScheduleTemp.setTaskId(taskExecutionHistory.getTaskId());
				taskScheduleTemp.setScheduleId(taskExecutionHistory.getScheduleId());

				SchedulerManager schedulerManager = (SchedulerManager) ContextHelper.getApplicationContext().getBean("schedulerMgr");

				try {
					taskScheduleTemp = schedulerManager.selectAssignmentTask(taskScheduleTemp);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				// A final copy is needed so the anonymous click listeners can capture the
				// schedule.
				final AssignmentTaskSchedule taskSchedule = taskScheduleTemp;

				// Run Now
				try {
					// The Run Now link appears only when the scheduler is started and the schedule
					// exists with isActive equal to -1; otherwise a blank label holds its place in
					// the hbox. If isSchedulerStarted throws, the exception is logged and neither
					// is added.
					if (schedulerManager.isSchedulerStarted() && taskSchedule != null && taskSchedule.getIsActive() != null && taskSchedule.getIsActive() == -1) {
						A manualRunLink = new A(CommonFns.getLabel("lbl.scheduler.task.runnow"));
						manualRunLink.addEventListener("onClick", new SerializableEventListener() {

							private static final long serialVersionUID = -6900226183583778178L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();

								if (eventName.equals(Events.ON_CLICK)) {
									// Before handing the schedule to runJobManual, sets the
									// execution mean to 3 and the admin id to the logged-in user's
									// id. The grid is then reloaded so the new run's history can
									// show up.
									taskSchedule.setExecutionMean(3);
									taskSchedule.setAdminId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());

									SchedulerEngine schedulerEngine = (SchedulerEngine) ContextHelper.getApplicationContext().getBean("SchedulerEngine");
									schedulerEngine.runJobManual(taskSchedule);

									Messagebox.show(
											"The scheduler " + taskName + " process is running. Please wait and monitor the status regularly.",
											CommonFns.getLabel("msg.common.information"), Messagebox.OK, "z-msgbox z-msgbox-information", 0, null);
									search();
								}
							}
						});

						manualRunLink.setParent(hbox);
					} else {
						new Label().setParent(hbox);
					}
				} catch (SchedulerException e) {
					logger.error(e.getMessage(), e);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}

				// Edit Link
				try {
					// The edit link needs the SCHEDULER_UPDATE privilege and a non-null schedule;
					// otherwise a blank label keeps the hbox layout.
					if (SecurityContextHelper.checkPrivilege(SCHEDULER_EDIT) && taskSchedule != null) {
						A editLink = new A(CommonFns.getLabel("lbl.common.edit"));
						editLink.addEventListener("onClick", new SerializableEventListener() {
							private static final long serialVersionUID = -3145559648840339475L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();

								if (eventName.equals(Events.ON_CLICK)) {
									Map<String, Object> args = getArgs(taskSchedule);
									// Opens the edit-task page with getArgs' values, passing this
									// window as the one to come back to.
									navigateTo(ResourceHelper.getFoundationResource("zul.schedulerEditTask"), args,
											winSchedulerExecutionMonitor);
								}
							}
						});
						editLink.setParent(hbox);
					} else {
						new Label().setParent(hbox);
					}

				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				hbox.setParent(row);
			}

		};
	}

	/**
	 * Builds the display values for the edit page. Function type 0 maps to the class label and any
	 * other value to stored procedure. Priority 5 maps to normal and any other value to high; for
	 * example, priority 1 shows "high".
	 */
	private Map<String, Object> getArgs(AssignmentTaskSchedule taskSchedule) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("taskSchedule", taskSchedule);
		args.put("txtTaskName", taskSchedule.getTaskName());
		args.put("rgrTasktypeLabel", (taskSchedule.getFunctionType() == 0) ? CommonFns.getLabel("lbl.scheduler.task.rdoclass") : CommonFns.getLabel("lbl.scheduler.task.rdostoredprocedure"));
		args.put("taskMappingNameLabel", taskSchedule.getFunctionName());
		args.put("cmbPriorityLabel", (taskSchedule.getPriority() == 5) ? CommonFns.getLabel("lbl.scheduler.priority.normal") : CommonFns.getLabel("lbl.scheduler.priority.high"));
		return args;
	}

	/**
	 * Both filter dates are cut to date-only before the query. A fresh ListModelList replaces the
	 * old model. Any exception is only logged, so the grid keeps whatever it showed before.
	 */
	@Override
	protected void search() {
		try {
			logger.info("search");
			indexSearch = 0;
			SchedulerManager schedulerManager = (SchedulerManager) ContextHelper.getApplicationContext().getBean("schedulerMgr");
			List<TaskExecutionHistory> loadTaskExecutionHistories = schedulerManager.loadTaskExecutionHistories(DateUtil.getDateOnly(dtbFilterFrom.getValue()), DateUtil.getDateOnly(dtbFilterTo.getValue()));
			modelList = new ListModelList(loadTaskExecutionHistories);
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Filtering runs only when doValidate passes. The counter is also reset inside search().
	 */
	public void onClick$btnFilterSearch(Event e) {
		if (doValidate()) {
			indexSearch = 0;
			search();
		}

	}

	/**
	 * Calls synchJob and then reloads the grid even when synchJob throws, because that error is
	 * only logged. The status image is not refreshed here.
	 */
	public void onClick$btnSchedulerStart(Event e) {
		try {
			SchedulerEngine schedulerEngine = (SchedulerEngine) ContextHelper.getApplicationContext().getBean("SchedulerEngine");
			schedulerEngine.synchJob();
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
		}
		search();
	}

	/**
	 * Checks only apply when both dates are set; if either is empty the method returns true. When
	 * both are set, errDateFromEmpty is hidden and the result follows DateUtil.isAfter(to, from):
	 * true there shows errDateInvalid and returns false.
	 */
	public boolean doValidate() {
		boolean flag = true;
		if (dtbFilterFrom.getValue() != null && dtbFilterTo.getValue() != null) {
			errDateFromEmpty.setVisible(false);

			if (!DateUtil.isAfter(dtbFilterTo.getValue(), dtbFilterFrom.getValue())) {
				errDateInvalid.setVisible(false);
			} else {
				errDateInvalid.setVisible(true);
				flag = false;
			}
		}
		return flag;

	}

	/**
	 * Closes whatever window is active on the application desktop.
	 */
	public void onClick$btnClose(Event e) {		
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
	}

}
