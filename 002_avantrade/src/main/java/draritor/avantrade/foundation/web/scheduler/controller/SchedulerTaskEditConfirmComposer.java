/*
 * Shows the schedule chosen on the edit page as readable text and, on confirmation, saves it as a
 * cron expression through the scheduler engine. doAfterCompose joins the label entries of the
 * incoming argument map into one sentence. doEdit builds the cron string from the value entries of
 * the same map, loads the stored schedule, and passes the old and new versions to editJob.
 * onClick$btnConfirm turns doEdit's true or false result into a success or failure notification
 * page.
 */
package draritor.avantrade.foundation.web.scheduler.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.engine.SchedulerEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.scheduler.SchedulerManager;
import draritor.scheduler.model.entity.AssignmentTaskSchedule;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class SchedulerTaskEditConfirmComposer extends CommonComposer{

	private static final long serialVersionUID = 462784545634733866L;
	
    private Window winSchedulerConfirmTask;
    private AbstractMainWindowSearch parent;

    private Label lblScheduleTime;
    	
    private AssignmentTaskSchedule taskSchedule;
    
    private static final Logger log = LogManager.getLogger(SchedulerTaskCreateConfirmComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
		log.info("CONFIRM EDIT");
		
        parent = (AbstractMainWindowSearch) winSchedulerConfirmTask.getParent();
        // Registers this window as the parent's confirm window.
        parent.setWinConfirm(winSchedulerConfirmTask);
        
        // Repeat labels are optional keys. When one is absent, a single space takes its place, so
        // the text still reads "day month year, hour minute".
        lblScheduleTime.setValue(arg.get("cmbDayLabel") + " " + arg.get("cmbMonthLabel") + " " + arg.get("cmbYearLabel") +
        			", " + arg.get("cmbHourLabel") + (arg.get("cmbRepeatHourLabel") == null ? " " : " " + StringUtil.nullStr(arg.get("cmbRepeatHourLabel").toString() + " ")) + arg.get("cmbMinuteLabel") +
        			(arg.get("cmbRepeatMinuteLabel") == null ? " " : " " + StringUtil.nullStr(arg.get("cmbRepeatMinuteLabel").toString())));
        
        taskSchedule = (AssignmentTaskSchedule) arg.get("taskSchedule");
	}
	
	public void onClick$btnBack(Event e){
		backTo(parent.getWinEdit(), winSchedulerConfirmTask);
	}
	
	/**
	 * The notification page receives the parent's create page as its "zul" entry, along with a
	 * message that names the task.
	 */
	public void onClick$btnConfirm(Event e){
		Map<String, Object> arg = new HashMap<>();
		arg.put("zul", parent.getCreateZul());
		if(doEdit()){
			arg.put("Notification", CommonFns.getLabel("lbl.scheduler.task.editnotificationsuccess", new Object[]{this.arg.get("txtTaskName")}));
		}
		else{
			arg.put("Notification", CommonFns.getLabel("lbl.scheduler.task.editnotificationfail", new Object[]{this.arg.get("txtTaskName")}));
		}
		
		arg.put("title", CommonFns.getLabel("lbl.scheduler.task.taskeditnotificationtitle"));
		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), arg, winSchedulerConfirmTask);
	}
	
	/**
	 * Returns false, after logging, on any exception. The audit fields set first may already be on
	 * the schedule object even when saving fails.
	 */
	public boolean doEdit(){
		try{
			taskSchedule.setLastUpdatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			taskSchedule.setLastUpdateDate(new Date());
			
        	// Produces "0 min[/step] hour[/step] day month ? year", with seconds fixed at 0 and
        	// "?" in the day-of-week field. For example, minute 15 with step 5, hour 8 and no day,
        	// month or year selected gives "0 15/5 8 * * ? *".
        	taskSchedule.setCronExpression("0 " 
        			+ (arg.get("cmbMinuteValue") == null ? "*" : arg.get("cmbMinuteValue")) 
        			+ (arg.get("cmbRepeatMinuteValue") == null ? "" : "/" + arg.get("cmbRepeatMinuteValue")) + " "
      				+ (arg.get("cmbHourValue") == null ? "*" : arg.get("cmbHourValue"))
      				+ (arg.get("cmbRepeatHourValue") == null ? "" : "/" + arg.get("cmbRepeatHourValue")) + " "
      				+ (arg.get("cmbDayValue") == null ? "*" : arg.get("cmbDayValue")) + " "
      				+ (arg.get("cmbMonthValue") == null ?   "*" : arg.get("cmbMonthValue")) + " ? "
      				+ (arg.get("cmbYearValue") == null ? "*" : arg.get("cmbYearValue")));

        	log.info("CRON : " + taskSchedule.getCronExpression());
        	
        	SchedulerManager schedulerManager = (SchedulerManager) ContextHelper.getApplicationContext().getBean("schedulerMgr");
        	SchedulerEngine schedulerEngine = (SchedulerEngine) ContextHelper.getApplicationContext().getBean("SchedulerEngine");
        	
        	// The stored version is loaded by task and schedule id before the edit, so editJob
        	// receives both the previous and the updated schedule.
        	AssignmentTaskSchedule prevTaskSchedule = schedulerManager.loadAssignmentTaskScheduleByTaskAndScheduleId(taskSchedule.getTaskId(), taskSchedule.getScheduleId());
        	
        	schedulerEngine.editJob(prevTaskSchedule, taskSchedule);
			
			return true;
		} catch (DraritorException e1) {
			log.error(e1.getMessage(), e1);
			return false;
		} catch (Exception e){
			log.error(e.getMessage(), e);
			return false;
		}
	}
	
}
