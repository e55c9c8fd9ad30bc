/*
 * Shows the collected schedule for review. On confirm it turns the map from the create form into
 * an AssignmentTaskSchedule with a cron expression, stores it through the scheduler engine and
 * activates it through the scheduler manager. The notification page then reports success or
 * failure together with the task name, and back returns to the create window registered in the
 * shared parent.
 */
package draritor.avantrade.foundation.web.scheduler.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.engine.SchedulerEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.scheduler.SchedulerManager;
import draritor.scheduler.model.entity.AssignmentTaskSchedule;
import draritor.scheduler.model.entity.Task;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class SchedulerTaskCreateConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 462784545634733866L;
	
	private Window winSchedulerConfirmTask;
	private AbstractMainWindowCreate parent;
	private Label lblScheduleTime;
	private static final Logger log = LogManager.getLogger( SchedulerTaskCreateConfirmComposer.class );
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowCreate) winSchedulerConfirmTask.getParent();
		parent.setWinConfirm(winSchedulerConfirmTask);
		
		// Joins the readable labels from the create form in the order day, month, year, hour,
		// minute; a missing repeat label adds a single space in its place.
		lblScheduleTime.setValue(arg.get("cmbDayLabel")
				+ " "+ arg.get("cmbMonthLabel")
				+ " "+ arg.get("cmbYearLabel")
				+ ", "+ arg.get("cmbHourLabel")
				+ (arg.get("cmbRepeatHourLabel") == null? " " :" "+ StringUtil.nullStr(arg.get("cmbRepeatHourLabel").toString() + " "))
				+ arg.get("cmbMinuteLabel")
				+ (arg.get("cmbRepeatMinuteLabel") == null? " " :" "+ StringUtil.nullStr(arg.get("cmbRepeatMinuteLabel").toString())));
	}

	public void onClick$btnBack( Event e ) {
		backTo( parent.getWinCreate(), winSchedulerConfirmTask );
	}

	/**
	 * A new map goes to the notification page, while this.arg still holds the create form's
	 * values, which supply the task name.
	 */
	public void onClick$btnConfirm( Event e ) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put( "zul", parent.getCreateZul() );

		if (doInsert()) {
			arg.put( "Notification", CommonFns.getLabel( "lbl.scheduler.task.createnotificationsuccess", new  Object[]{this.arg.get("txtTaskName")} ) );
		} else {
			arg.put( "Notification", CommonFns.getLabel( "lbl.scheduler.task.createnotificationfail", new  Object[]{this.arg.get("txtTaskName")} ) );
		}

		arg.put( "title", CommonFns.getLabel("lbl.scheduler.task.taskcreatenotificationtitle"));		
		navigateTo(ResourceHelper.getFoundationResource( "zul.notify" ), arg, winSchedulerConfirmTask);
	}
	
	private AssignmentTaskSchedule getTaskObject()
	{
		AssignmentTaskSchedule task = new AssignmentTaskSchedule();
		
		// The task id and the schedule id set later are separate random UUIDs.
		UUID taskID = UUID.randomUUID();
		task.setTaskId(taskID);		
		task.setTaskName(arg.get("txtTaskName").toString());
		task.setFunctionType(Integer.parseInt(arg.get("rgrTasktypeValue").toString()));
		task.setClassName(arg.get("taskMappingClassValue").toString());
		task.setFunctionName(arg.get("taskMappingFunctionValue").toString());
		Date now = new Date();
		task.setCreateDate(now);
		task.setLastUpdateDate(now);
		task.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		task.setLastUpdatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		
		// When no predecessor is chosen, the task names itself as its previous task.
		if(arg.get("cmbFollowingValue") != null)
			task.setPrevTaskId(((Task)arg.get("cmbFollowingValue")).getTaskId());
		else
			task.setPrevTaskId(task.getTaskId());
		
		if(arg.get("cmbPriorityValue") != null)
			task.setPriority(Integer.parseInt(arg.get("cmbPriorityValue").toString()));
		else
			task.setPriority(5);
				
		// The flag arrives as a Boolean from the radio and is stored as 1 or 0.
		boolean holidayActive = Boolean.parseBoolean(arg.get("chkHolidayActive").toString());
		if (holidayActive)
			task.setHolidayActive(1);
		else
			task.setHolidayActive(0);
				
		task.setIsActive(Integer.parseInt(arg.get("rgStatusValue").toString()));
		task.setScheduleId(UUID.randomUUID());		
		task.setScheduleName(arg.get("txtTaskName").toString());
		task.setAdminId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());		
		task.setExecutionMean(1);
		// Field order is seconds fixed at 0, minute, hour, day, month, '?' for day of week, then
		// year. For minute 30 repeating every 15, hour unselected, day 5, month 3 and year
		// unselected, it gives 0 30/15 * 5 3 ? *.
		task.setCronExpression("0 " + (arg.get("cmbMinuteValue") == null?"*":arg.get("cmbMinuteValue")) + 
								(arg.get("cmbRepeatMinuteValue") == null?"":"/" + arg.get("cmbRepeatMinuteValue")) + " " + 
								(arg.get("cmbHourValue") == null?"*":arg.get("cmbHourValue")) + 
								(arg.get("cmbRepeatHourValue") == null ? "":"/" + arg.get("cmbRepeatHourValue")) + " " + 
								(arg.get("cmbDayValue") == null?"*":arg.get("cmbDayValue")) + " " + 
								(arg.get("cmbMonthValue") == null?"*":arg.get("cmbMonthValue")) + " ? " + 
								(arg.get("cmbYearValue") == null?"*":arg.get("cmbYearValue")));
		
		log.info("CRON : " + task.getCronExpression());
		
		return task;
	}
	
	public boolean doInsert()
	{
		AssignmentTaskSchedule task = getTaskObject();
				
		SchedulerEngine schedulerEngine = (SchedulerEngine) ContextHelper.getApplicationContext().getBean("SchedulerEngine");
		int result = schedulerEngine.insertJob(task);
				
		if (result > 0)
		{
			try
			{
				SchedulerManager schedulerManager = (SchedulerManager) ContextHelper.getApplicationContext().getBean( "schedulerMgr" );
				schedulerManager.activateTask(task);
			}
			catch (DraritorException e)
			{
				log.error(e.getMessage(), e);
				return false;
			}
			catch (Exception e)
			{
				log.error(e.getMessage(), e);
				return false;
			}
			
			return true;
		}
		else
			return false;
	}
}
