/*
 * Drives the form for creating a scheduler task. On compose it fills the priority, time, date and
 * year lists and loads the predecessor and executor lists from the scheduler manager. After that
 * it reloads the executor list each time the task type radio changes. Save checks the name and
 * executor, gathers every field into a map with getArg and opens the confirm page, which reads
 * those keys to build the cron schedule. The parent window is taken first so the confirm page can
 * come back to this window and so getArg can pass on the parent's confirm composer.
 */
package draritor.avantrade.foundation.web.scheduler.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableItemRenderer;
import draritor.scheduler.SchedulerManager;
import draritor.scheduler.model.entity.Task;
import draritor.scheduler.model.entity.TaskMapping;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class SchedulerTaskCreateComposer extends CommonComposer {

	private static final long		serialVersionUID	= -5694517785603520162L;
	private static final Logger		log					= LogManager.getLogger( SchedulerTaskCreateComposer.class );

	private Window					winSchedulerCreateTask;
	private AbstractMainWindowCreate	parent;
	private Textbox					txtTaskName;
	private Radiogroup				rgrTasktype;
	private Listbox					cmbTaskExecutor;
	private Radio					rbtHolidayActiveYes;
	private Listbox					cmbPriority;
	private Listbox					cmbFollowing;
	private Listbox					cmbMinute;
	private Listbox					cmbHour;
	private Listbox					cmbDay;
	private Listbox					cmbMonth;
	private Listbox					cmbYear;
	private Checkbox				chkRepeatMinute;
	private Checkbox				chkRepeatHour;
	private Listbox					cmbRepeatMinute;
	private Listbox					cmbRepeatHour;
	private Radiogroup				rgStatus;

	private Label					errTaskNameEmpty;
	private Label					errTaskExecutorEmpty;

	/**
	 * Both models start with a placeholder at index 0, ahead of the loaded rows;
	 * taskMappingModelList is replaced each time the task type changes.
	 */
	private ListModelList taskMappingModelList;
	private ListModelList taskModelList;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// Registers this window with the enclosing create container so the confirm page's back
		// button can return to it; the cast requires the window to sit directly inside such a
		// container.
		parent = (AbstractMainWindowCreate) winSchedulerCreateTask.getParent();
		parent.setWinCreate(winSchedulerCreateTask);
        
		// The two priority items carry the numeric values 5 and 25; getArg passes the selected
		// value on, and the confirm page parses it to an int.
		Listitem liHigh = new Listitem( CommonFns.getLabel( "lbl.scheduler.priority.normal" ) + "", 5 );
		cmbPriority.appendChild( liHigh );

		Listitem liLow = new Listitem( CommonFns.getLabel( "lbl.scheduler.priority.high" ) + "", 25 );
		cmbPriority.appendChild( liLow );
		
		for (int x = 0; x <= 23; x++)
		{
			Listitem li = new Listitem( x + "", x );
			cmbHour.appendChild( li );
		}

		// Repeat intervals start at 1 because they become the step after a slash in the cron
		// field, e.g. repeat 15 with minute 30 gives 30/15.
		for (int x = 1; x <= 23; x++)
		{
			Listitem li = new Listitem( x + "", x );
			cmbRepeatHour.appendChild( li );
		}
		
		for (int x = 0; x <= 59; x++)
		{
			Listitem li = new Listitem( x + "", x );
			cmbMinute.appendChild( li );
		}

		for (int x = 1; x <= 59; x++)
		{
			Listitem li = new Listitem( x + "", x );
			cmbRepeatMinute.appendChild( li );
		}
		
		// Reused for both the past-year and the future-year lookups below.
		SysParam sysParam = null;
		
		int yearNow = Calendar.getInstance().get(Calendar.YEAR);
		
		try
		{
			// A lookup failure is only logged; sysParam then stays null and no past years are
			// added.
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean( "ReferenceLookupEngine" );
			sysParam = engineRef.getSysParamById(SysParamId.NUMBER_OF_PAST_YEAR);
		}
		catch (DraritorException e)
		{
			log.error( e.getMessage(),e );
		}

		if (sysParam != null)
		{
			// The parameter must hold an integer string, otherwise parseInt throws out of
			// doAfterCompose.
			int paramValue = Integer.parseInt(sysParam.getParamValue());
			Calendar cal = Calendar.getInstance();
			int yearValue = 0, year = 0;
			
			// Counts down so years are appended in ascending order: with a parameter of 2 and
			// current year Y, the list gets Y-2, Y-1, Y.
			for (int i = paramValue; i >= 0; i--)
			{
				year = cal.get(Calendar.YEAR);				
				yearValue = (year - i);
				
				Listitem listitem = new Listitem();
				listitem.setValue(yearValue);
				listitem.setLabel(yearValue + "");
				listitem.setParent(cmbYear);
				
				if (year == yearNow)
					listitem.setSelected(true);
			}
		}
		
		try
		{
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean( "ReferenceLookupEngine" );
			sysParam = engineRef.getSysParamById(SysParamId.NUMBER_OF_FUTURE_YEAR);
		}
		catch (DraritorException e)
		{
			log.error( e.getMessage(),e );
		}

		// Stays 0 when no parameter was found, so the loop adds no future years; with 3 it appends
		// Y+1 to Y+3 after the past years.
		int paramValue = 0;
		if (sysParam != null)
			paramValue = Integer.parseInt(sysParam.getParamValue());
			
		for (int i = 1; i <= paramValue; i++)
		{						
			int yearValue = (yearNow + i);
			
			Listitem listitem = new Listitem();
			listitem.setValue(yearValue);
			listitem.setLabel(yearValue + "");
			listitem.setParent(cmbYear);
		}
		
		for (int x = 1; x <= 12; x++)
		{
			Listitem li = new Listitem( x + "", x );
			cmbMonth.appendChild( li );
		}

		// Days run 1 to 31 whatever month is chosen; nothing here checks the day against the
		// month.
		for (int x = 1; x <= 31; x++)
		{
			Listitem li = new Listitem( x + "", x );
			cmbDay.appendChild( li );
		}
		
		// The first executor load uses the radio selected at compose time; getSelectedIndex gives
		// -1 when none is selected.
		AddTaskTypeListener();
		LoadTaskDependency();
		
		LoadAvailableTask(rgrTasktype.getSelectedIndex());
	}
	
	/**
	 * Keeps minute and hour repeats apart: checking this box turns on the minute repeat list and
	 * disables the hour repeat box and its list, and unchecking it turns the hour controls back
	 * on.
	 */
	public void onClick$chkRepeatMinute (Event e){

		if(chkRepeatMinute.isChecked()){
			cmbRepeatMinute.setDisabled(false);
			
			chkRepeatHour.setDisabled(true);
			cmbRepeatHour.setDisabled(true);
		}else{			
			chkRepeatHour.setDisabled(false);
			cmbRepeatHour.setDisabled(false);
		}
	}
		
	/**
	 * Mirror of the minute handler with the roles of minute and hour swapped.
	 */
	public void onClick$chkRepeatHour (Event e){

		if(chkRepeatHour.isChecked()){
			cmbRepeatHour.setDisabled(false);
			
			chkRepeatMinute.setDisabled(true);
			cmbRepeatMinute.setDisabled(true);
		}else{			
			chkRepeatMinute.setDisabled(false);
			cmbRepeatMinute.setDisabled(false);
		}
	}

	@SuppressWarnings("unchecked")
	private void LoadTaskDependency() {
		try {
			SchedulerManager schedulerManager = (SchedulerManager) ContextHelper.getApplicationContext().getBean( "schedulerMgr" );

			taskModelList = new ListModelList(schedulerManager.loadTask());
			
			Task dummy = new Task();
			dummy.setClassName("");
			dummy.setTaskName(CommonFns.getLabel("lbl.common.pleaseselect"));
			
			taskModelList.add(0, dummy);
			
			cmbFollowing.setModel(taskModelList);
			cmbFollowing.setItemRenderer(new SerializableItemRenderer() {

				private static final long	serialVersionUID	= -2691477559150664627L;

				@Override
				public void render( final Listitem item, final Object data ) throws Exception {

					renderData(item, (Task) data);
				}

				private void renderData(Listitem item, Task data) {
					item.setLabel(data.getTaskName());
					item.setValue(data);
				}
			} );							
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	private void AddTaskTypeListener()
	{
		// The event target is the clicked radio; the selected index of its group becomes the task
		// type passed to LoadAvailableTask.
		rgrTasktype.addEventListener("onCheck", new SerializableEventListener(){
			
			private static final long	serialVersionUID	= 7525214949322441421L;

			public void onEvent(Event event) throws Exception {

				LoadAvailableTask(((Radio)event.getTarget()).getRadiogroup().getSelectedIndex());
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void LoadAvailableTask(int taskType) {
		try {
			SchedulerManager schedulerManager = (SchedulerManager) ContextHelper.getApplicationContext().getBean( "schedulerMgr" );						
			taskMappingModelList = new ListModelList(schedulerManager.loadPredefinedTask(taskType));
			
			TaskMapping dummy = new TaskMapping();
			dummy.setClassName("");
			dummy.setTaskName(CommonFns.getLabel("lbl.common.pleaseselect"));
			
			taskMappingModelList.add(0, dummy);
			
			cmbTaskExecutor.setModel(taskMappingModelList);
			cmbTaskExecutor.setItemRenderer(new SerializableItemRenderer() {

				private static final long	serialVersionUID	= -1903359507857783928L;

				@Override
				public void render( final Listitem item, final Object data ) throws Exception {

					renderData(item, (TaskMapping) data);
				}

				private void renderData(Listitem item, TaskMapping data) {
					item.setLabel(data.getTaskName());
					item.setValue(data);
				}
			} );							
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Stays on the form when validation fails; otherwise the collected map is handed to the
	 * confirm page.
	 */
	public void onClick$btnSave( Event e ) {
		
		if(doValidate()){
			navigateTo(ResourceHelper.getFoundationResource( "zul.schedulerConfirmTask" ), getArg(), winSchedulerCreateTask);
		}
	}

	/**
	 * Runs both checks instead of stopping at the first, so both error labels can show at once.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox( txtTaskName, errTaskNameEmpty )) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox( cmbTaskExecutor, errTaskExecutorEmpty )) {
			flag = false;
		}

		return flag;
	}

	/**
	 * Builds the map that the confirm page reads by key. A time field with nothing selected gets
	 * "*" and an "Every ..." label, so it becomes a wildcard in the cron expression. The repeat
	 * keys are added only when their box is checked and a value is chosen, and the confirm page
	 * tests them for null.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> arg = new HashMap<String, Object>();

		arg.put( "txtTaskName", txtTaskName.getValue() );
		
		if(rgrTasktype != null){
			
			// The type keys are left out when no radio is selected, that is when the index is -1.
			if(rgrTasktype.getSelectedIndex() >= 0)
			{
				arg.put( "rgrTasktypeValue", rgrTasktype.getSelectedIndex() );
				arg.put( "rgrTasktypeLabel", rgrTasktype.getSelectedItem().getLabel() );
			}
		}
		
		// Requires a selected executor item, since getSelectedItem returns null otherwise;
		// onClick$btnSave calls this only after doValidate passes.
		arg.put( "taskMappingNameLabel", ((TaskMapping) cmbTaskExecutor.getSelectedItem().getValue()).getTaskName() );
		arg.put( "taskMappingClassValue", ((TaskMapping) cmbTaskExecutor.getSelectedItem().getValue()).getClassName() );
		arg.put( "taskMappingFunctionValue", ((TaskMapping) cmbTaskExecutor.getSelectedItem().getValue()).getFunctionName() );
		
		arg.put( "chkHolidayActive", rbtHolidayActiveYes.isChecked() );

		if (ComponentValidation.isSelected( cmbPriority )) {
			arg.put( "cmbPriorityValue", cmbPriority.getSelectedItem().getValue() );
			arg.put( "cmbPriorityLabel", cmbPriority.getSelectedItem().getLabel() );
		} else {
			arg.put( "cmbPriorityValue", 25 );
			arg.put( "cmbPriorityLabel", 5 );
		}
		
		if (ComponentValidation.isSelected( cmbFollowing )) {
			arg.put( "cmbFollowingValue", cmbFollowing.getSelectedItem().getValue() );
			arg.put( "cmbFollowingLabel", cmbFollowing.getSelectedItem().getLabel() );
		}
		
		if(ComponentValidation.isSelected(cmbMinute))
		{
			arg.put( "cmbMinuteValue" , cmbMinute.getSelectedItem().getValue());
			// These labels are only for the readable summary on the confirm page; the matching
			// Value keys feed the cron expression.
			arg.put( "cmbMinuteLabel" , "Minute : " + cmbMinute.getSelectedItem().getLabel());
		}else{
			arg.put( "cmbMinuteValue" , "*");
			arg.put( "cmbMinuteLabel" , "Every minutes");
		}
		
		if(chkRepeatMinute.isChecked()){
			if(ComponentValidation.isSelected(cmbRepeatMinute)){
				
				arg.put( "cmbRepeatMinuteValue" , cmbRepeatMinute.getSelectedItem().getValue());
				arg.put( "cmbRepeatMinuteLabel" , ", repeat every " + cmbRepeatMinute.getSelectedItem().getValue() + " minutes");
			}
		}

		if(ComponentValidation.isSelected(cmbHour))
		{
			arg.put( "cmbHourValue" , cmbHour.getSelectedItem().getValue());
			arg.put( "cmbHourLabel" , "Hour : " + cmbHour.getSelectedItem().getLabel());
		}else{
			arg.put( "cmbHourValue" , "*");
			arg.put( "cmbHourLabel" , "Every hours, ");
		}
		
		if(chkRepeatHour.isChecked()){
			if(ComponentValidation.isSelected(cmbRepeatHour)){
				
				arg.put( "cmbRepeatHourValue" , cmbRepeatHour.getSelectedItem().getValue());
				arg.put( "cmbRepeatHourLabel" , ", repeat every " + cmbRepeatHour.getSelectedItem().getValue() + " hours");
			}
		}

		if(ComponentValidation.isSelected(cmbDay))
		{
			arg.put( "cmbDayValue" , cmbDay.getSelectedItem().getValue());
			arg.put( "cmbDayLabel" , "Day : " + cmbDay.getSelectedItem().getLabel());
		}else{
			arg.put( "cmbDayValue" , "*");
			arg.put( "cmbDayLabel" , "Every days, ");
		}	
		
		if(ComponentValidation.isSelected(cmbMonth))
		{
			arg.put( "cmbMonthValue" , cmbMonth.getSelectedItem().getValue());
			arg.put( "cmbMonthLabel" , "Month : " + cmbMonth.getSelectedItem().getLabel());
		}else{
			arg.put( "cmbMonthValue" , "*");
			arg.put( "cmbMonthLabel" , "Every months, ");
		}
		
		if(ComponentValidation.isSelected(cmbYear))
		{
			arg.put( "cmbYearValue" , cmbYear.getSelectedItem().getValue());
			arg.put( "cmbYearLabel" , "Year : " + cmbYear.getSelectedItem().getLabel());
		}else{
			arg.put( "cmbYearValue" , "*");
			arg.put( "cmbYearLabel" , "Every years");
		}
		
		// Requires a selected status radio; the confirm page parses its value as the int active
		// flag.
		arg.put( "rgStatusLabel", rgStatus.getSelectedItem().getLabel() );
		arg.put( "rgStatusValue", rgStatus.getSelectedItem().getValue() );

		arg.put( "title", CommonFns.getLabel("lbl.scheduler.task.schedulecreateconfirmtitle"));
		// Passed through so the confirm step uses the composer that the parent container supplies.
		arg.put( "confirmComposer", parent.getConfirmComposer() );
        
		return arg;
	}

}
