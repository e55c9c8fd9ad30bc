/*
 * Loads an existing task schedule into an edit form, lets the user change its time fields, status
 * and holiday flag, and passes the collected values on to a confirmation page. doAfterCompose
 * splits the schedule's seven-field cron string, turns the minute, hour, day, month and year
 * fields plus any "/" repeat steps into ints, and preselects the matching item in each list it
 * fills. The two repeat checkboxes and their lists are kept mutually exclusive, both at load and
 * on each click. getArg writes the status and holiday choices back into the schedule object and
 * builds the map that the confirm composer reads by key.
 */
package draritor.avantrade.foundation.web.scheduler.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.scheduler.model.entity.AssignmentTaskSchedule;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Window;

public class SchedulerTaskEditComposer extends CommonComposer{

	private static final long serialVersionUID = -5694517785603520162L;
	/**
	 * Shared by every instance; logs parse failures and the parsed year.
	 */
	private static final Logger log = LogManager.getLogger(SchedulerTaskCreateComposer.class);

	private Window winSchedulerEditTask;

    private AbstractMainWindowSearch parent;
    
    private Listbox cmbMinute;
    private Listbox cmbHour;
    private Listbox cmbDay;
    private Listbox cmbMonth;
    private Listbox cmbYear;
    
    private Checkbox chkRepeatMinute;
    private Checkbox chkRepeatHour;
    
    private Listbox cmbRepeatMinute;
    private Listbox cmbRepeatHour;
    
    private Radiogroup rgStatus;
    /**
     * The same object that arrives in the composer arguments, so changes made in getArg travel
     * with it to the confirm page.
     */
    private AssignmentTaskSchedule taskSchedule;
    private Label lblTaskType;
    private Label lblTaskToBeExecuted;
    private Label lblPriority;
    private Checkbox chkHolidayActive;

	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
        // Registers this window as the parent's edit window, which the confirm page uses to come
        // back here.
        parent = (AbstractMainWindowSearch) winSchedulerEditTask.getParent();
        parent.setWinEdit(winSchedulerEditTask);
        
        taskSchedule = (AssignmentTaskSchedule) arg.get("taskSchedule");
        
        // Fields are split on single spaces, so a cron string with a different field count leaves
        // every value at -1 and the form opens with nothing selected.
        String [] cronSplit = taskSchedule.getCronExpression().split(" ");
        // -1 marks "no specific value", which matches no list item and so leaves that list
        // unselected.
        int minute = -1;
		int hour = -1;
		int day = -1;
		int month = -1;
		int year = -1;
		int repeatMinute = -1;
		int repeatHour = -1;
		
		if(cronSplit.length == 7){
			String [] minutes = cronSplit[1].split("/");
			try{
	        	// "*" and "?" are wildcards and keep -1. Any other non-numeric text is logged and
	        	// also keeps -1.
	        	if(!minutes[0].equals("*") && !minutes[0].equals("?"))
	        		minute = Integer.valueOf(minutes[0]);
			}
			catch(NumberFormatException ex){
				log.error(ex.getMessage(), ex);
			}
			
			if(minutes.length > 1){
				repeatMinute = Integer.valueOf(minutes[1]);
			}
			
			String [] hours = cronSplit[2].split("/");
			try{
	        	if(!hours[0].equals("*") && !hours[0].equals("?"))
	        		hour = Integer.valueOf(hours[0]);
			}
			catch(NumberFormatException ex){
				log.error(ex.getMessage(), ex);
			}
			
			if(hours.length > 1){
				repeatHour = Integer.valueOf(hours[1]);
			}
			
			try{
	        	// Indexes 3, 4 and 6 are read as day, month and year. Index 0 and index 5 are not
	        	// read. These fields take no repeat step here.
	        	if(!cronSplit[3].equals("*") && !cronSplit[3].equals("?"))
	        		day = Integer.valueOf(cronSplit[3]);
			}
			catch(NumberFormatException ex){
				log.error(ex.getMessage(), ex);
			}
			
			try{
	        	if(!cronSplit[4].equals("*") && !cronSplit[4].equals("?"))
	        		month = Integer.valueOf(cronSplit[4]);
			}
			catch(NumberFormatException ex){
				log.error(ex.getMessage(), ex);
			}
			
			try{
	        	if(!cronSplit[6].equals("*") && !cronSplit[6].equals("?"))
	        		year = Integer.valueOf(cronSplit[6]);
			}
			catch(NumberFormatException ex){
				log.error(ex.getMessage(), ex);
			}
		}
		
		log.info("YEAR : " + year);
        
        // Hours 0 to 23. The repeat list below starts at 1 because a step of 0 is not offered. The
        // minute lists follow the same pattern with 0 to 59 and 1 to 59.
        for (int x = 0; x <= 23; x++) {
        	Listitem li = new Listitem(x + "", x);
			cmbHour.appendChild(li);
			if(x == hour)
				li.setSelected(true);
		}
        
        for (int x = 1; x <= 23; x++) {
        	Listitem li = new Listitem(x + "", x);
			cmbRepeatHour.appendChild(li);
			if(x == repeatHour)
				li.setSelected(true);
		}
		
		for (int x = 0; x <= 59; x++) {
			Listitem li = new Listitem(x + "", x);
			cmbMinute.appendChild(li);
			if(x == minute)
				li.setSelected(true);
		}
		
		for (int x = 1; x <= 59; x++) {
			Listitem li = new Listitem(x + "", x);
			cmbRepeatMinute.appendChild(li);
			if(x == repeatMinute)
				li.setSelected(true);
		}
        
        SysParam sysParam = null;
        // Keeps the parsed year, because year is reused below to hold the current calendar year.
        int yearNow = year;
        try{
	    	ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	    	sysParam = engineRef.getSysParamById(SysParamId.NUMBER_OF_PAST_YEAR);
        }
        catch(DraritorException e){
        	log.error(e.getMessage(),e);
        }
        
    	Calendar cal = Calendar.getInstance();
    	if(sysParam != null){
    		int paramValue = Integer.parseInt(sysParam.getParamValue());
    		int yearValue=0;
    		year=0;
            
    		// Adds past years oldest first, ending with the current year. With a parameter of 2
    		// and current year Y, the items are Y-2, Y-1 and Y. If the parameter cannot be loaded,
    		// no past years are added and the current year is not listed either.
    		for(int i=paramValue; i>=0; i-- ){
    			year = cal.get(Calendar.YEAR);
    			yearValue = year - i;
    		    Listitem listitem = new Listitem();
    		    listitem.setValue(yearValue);
    		    listitem.setLabel(yearValue+"");
    		    listitem.setParent(cmbYear);
    		    
    		    if(yearValue == yearNow){
    		    	listitem.setSelected(true);
    		    }
    		}
    	}
    	
        // If this lookup throws, sysParam still holds the past-year parameter, and that value is
        // then used as the future count.
        try{
	    	ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	    	sysParam = engineRef.getSysParamById(SysParamId.NUMBER_OF_FUTURE_YEAR);
        }
        catch(DraritorException e){
        	log.error(e.getMessage(),e);
        }
    	
    	int paramValue=0;
	    if(sysParam != null){
	    	paramValue = Integer.parseInt(sysParam.getParamValue());
	    }
	    
	    // Appends Y+1 up to Y+paramValue after the past years, so the whole list is in ascending
	    // order. If the parameter is absent, paramValue stays 0 and no future years are added.
	    for(int i=1; i<=paramValue; i++ ){
    	    year = cal.get(Calendar.YEAR);
			int yearValue = year + i;
		    Listitem listitem = new Listitem();
		    listitem.setValue(yearValue);
		    listitem.setLabel(yearValue+"");
		    
		    if(yearValue == yearNow)
		    	listitem.setSelected(true);
		    	
		    listitem.setParent(cmbYear);
	    }
		
		for (int x = 1; x <= 12; x++) {
			Listitem li = new Listitem(x + "", x);
			cmbMonth.appendChild(li);
			if(x == month)
				li.setSelected(true);
		}
		
		// Days offered are 1 to 31.
		for (int x = 1; x <= 31; x++) {
			Listitem li = new Listitem(x + "", x);
			cmbDay.appendChild(li);
			if(x == day)
				li.setSelected(true);
		}
		
		// A holiday flag of 1 means checked. Any other value leaves the box unchecked.
		chkHolidayActive.setChecked(taskSchedule.getHolidayActive() == 1);
		
		// A status of -1 selects the first radio option. Every other status selects the second.
		if(taskSchedule.getIsActive() == -1)
			rgStatus.setSelectedIndex(0);
		else
			rgStatus.setSelectedIndex(1);
		
		chkRepeatMinute.setChecked(repeatMinute != -1);
		chkRepeatHour.setChecked(repeatHour != -1);
		
		// Only one repeat mode can be active. A checked minute repeat disables the hour repeat
		// checkbox and list, and the reverse also holds. When neither is checked, everything stays
		// enabled.
		chkRepeatMinute.setDisabled(chkRepeatHour.isChecked());
		chkRepeatHour.setDisabled(chkRepeatMinute.isChecked());
		
		cmbRepeatHour.setDisabled(chkRepeatMinute.isChecked());
		cmbRepeatMinute.setDisabled(chkRepeatHour.isChecked());
	}
	
	 /**
	  * Checking enables the minute step list and locks out the hour repeat controls. Unchecking
	  * re-enables the hour controls but leaves the minute list enabled. getArg ignores that list
	  * unless the box is checked.
	  */
	 public void onClick$chkRepeatMinute(Event e){
    	 
    	if(chkRepeatMinute.isChecked()){
    		cmbRepeatMinute.setDisabled(false);
    		chkRepeatHour.setDisabled(true);
    		cmbRepeatHour.setDisabled(true);
    	}
    	else{
    		chkRepeatHour.setDisabled(false);
    		cmbRepeatHour.setDisabled(false);
    	}
     }
	 
	/**
	 * Mirrors the minute handler, with the two repeat modes swapped.
	 */
	public void onClick$chkRepeatHour(Event e){
    	 
    	if(chkRepeatHour.isChecked()){
    		cmbRepeatHour.setDisabled(false);
    		chkRepeatMinute.setDisabled(true);
    		cmbRepeatMinute.setDisabled(true);
    	}
    	else{
    		chkRepeatMinute.setDisabled(false);
    		cmbRepeatMinute.setDisabled(false);
    	}
     }
	
	 public void onClick$btnBack(Event e){
		backTo(parent.getWinSearch(), winSchedulerEditTask);
	 }
     
     /**
      * getArg is called here, so the schedule's status and holiday flag change as soon as Save is
      * pressed, before confirmation.
      */
     public void onClick$btnSave(Event e){
    	 navigateTo(ResourceHelper.getFoundationResource("zul.schedulerConfirmTask"), getArg(), winSchedulerEditTask);
     }
 
     public void onClick$btnCancel(Event e){
		backTo(parent.getWinSearch(), winSchedulerEditTask);
     }
     
    /**
     * Each time list with no selection is sent as "*" with an "every" label. Repeat keys are added
     * only when their checkbox is checked and a step is selected, and are otherwise absent. The
     * confirm page treats an absent key as "no step".
     */
    public Map<String, Object> getArg(){
    	Map<String, Object> arg = new HashMap<>();
    	// The selected radio item's value is parsed as an integer and becomes the schedule's
    	// active status.
    	taskSchedule.setIsActive(Integer.valueOf(rgStatus.getSelectedItem().getValue()));
    	taskSchedule.setHolidayActive(chkHolidayActive.isChecked() ? 1 : 0);
    	arg.put("taskSchedule", this.arg.get("taskSchedule"));
    	arg.put("txtTaskName", taskSchedule.getTaskName());
    	arg.put("rgrTasktypeLabel", lblTaskType.getValue());
    	arg.put("taskMappingNameLabel", lblTaskToBeExecuted.getValue());
		arg.put("chkHolidayActive", chkHolidayActive.isChecked());
		arg.put("cmbPriorityLabel", lblPriority.getValue());
		
		if(ComponentValidation.isSelected(cmbMinute)){
			arg.put("cmbMinuteValue", cmbMinute.getSelectedItem().getValue());
			arg.put("cmbMinuteLabel", "Minute : " + cmbMinute.getSelectedItem().getLabel());
		}
		else{
			arg.put("cmbMinuteValue", "*");
			arg.put("cmbMinuteLabel", "Every minutes");
		}
		
		if(chkRepeatMinute.isChecked() && ComponentValidation.isSelected(cmbRepeatMinute)){
			arg.put("cmbRepeatMinuteValue", cmbRepeatMinute.getSelectedItem().getValue());
			arg.put("cmbRepeatMinuteLabel", ", repeat every " + cmbRepeatMinute.getSelectedItem().getValue() + " minutes");
		}
		
		if(ComponentValidation.isSelected(cmbHour)){
			arg.put("cmbHourValue", cmbHour.getSelectedItem().getValue());
			arg.put("cmbHourLabel", "Hour : " + cmbHour.getSelectedItem().getLabel());
		}
		else{
			arg.put("cmbHourValue", "*");
			arg.put("cmbHourLabel", "Every hours, ");
		}
		
		if(chkRepeatHour.isChecked() && ComponentValidation.isSelected(cmbRepeatHour)){
			arg.put("cmbRepeatHourValue", cmbRepeatHour.getSelectedItem().getValue());
			arg.put("cmbRepeatHourLabel", ", repeat every " + cmbRepeatHour.getSelectedItem().getValue() + " hours");
		}
		
		if(ComponentValidation.isSelected(cmbDay)){
			arg.put("cmbDayValue", cmbDay.getSelectedItem().getValue());
			arg.put("cmbDayLabel", "Day : " + cmbDay.getSelectedItem().getLabel());
		}else{
			arg.put("cmbDayValue", "*");
			arg.put("cmbDayLabel", "Every days, ");
		}
		
		if(ComponentValidation.isSelected(cmbMonth)){
			arg.put("cmbMonthValue", cmbMonth.getSelectedItem().getValue());
			arg.put("cmbMonthLabel", "Month : " + cmbMonth.getSelectedItem().getLabel());
		}else{
			arg.put("cmbMonthValue", "*");
			arg.put("cmbMonthLabel", "Every months, ");
		}
		
		if(ComponentValidation.isSelected(cmbYear)){
			arg.put("cmbYearValue", cmbYear.getSelectedItem().getValue());
			arg.put("cmbYearLabel", "Year : " + cmbYear.getSelectedItem().getLabel());
		}else{
			arg.put("cmbYearValue", "*");
			arg.put("cmbYearLabel", "Every years");
		}
		arg.put("rgStatusLabel", rgStatus.getSelectedItem().getLabel());
		arg.put("rgStatusValue", rgStatus.getSelectedItem().getValue());
		arg.put("title", CommonFns.getLabel("lbl.scheduler.task.scheduleeditconfirmtitle"));
		// The confirm page's composer is taken from the parent window, not chosen here.
		arg.put("confirmComposer", parent.getConfirmEditComposer());
    	return arg;
    }
    
}
