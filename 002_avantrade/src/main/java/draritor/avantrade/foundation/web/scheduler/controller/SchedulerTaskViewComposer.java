/*
 * Fills seven labels with fixed text when the view is composed. The OK button goes back to the
 * window that the parent search window has registered as winSearch, passing this window to backTo.
 */
package draritor.avantrade.foundation.web.scheduler.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

/**
 * Class for SchedulerTaskViewComposer
 *
 */
public class SchedulerTaskViewComposer extends CommonComposer {
	
	private static final long serialVersionUID = 3771780723635944764L;
	private Window winSchedulerTaskView;
	private AbstractMainWindowSearch parent;
	private Label lblTaskName;
	private Label lblTaskType;
	private Label lblHolidayActive;
	private Label lblPriority;
	private Label lblFollowing;
	private Label lblScheduleTime;
	private Label lblScheduleDate;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires an AbstractMainWindowSearch parent. The parent is kept so
		// onClick$btnOk can read the registered search window.
		parent = (AbstractMainWindowSearch) winSchedulerTaskView.getParent();
		lblTaskName.setValue("Task 001");
		lblTaskType.setValue("Class");
		lblHolidayActive.setValue("Yes");
		lblPriority.setValue("5");
		lblFollowing.setValue("Following 001");
		lblScheduleTime.setValue("mm:HH");
		lblScheduleDate.setValue("yyyy/MM/dd");
	}
	
	public void onClick$btnOk(Event e) {
		backTo(parent.getWinSearch(), winSchedulerTaskView);
	}

}
