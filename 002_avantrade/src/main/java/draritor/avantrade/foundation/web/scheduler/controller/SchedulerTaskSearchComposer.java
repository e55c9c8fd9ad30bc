/*
 * Lists assignment task schedules in a grid. On compose it registers its window with the parent
 * search window and installs a row renderer. The search button resets the row counter and loads
 * every schedule through the scheduler manager. Each row shows a running number, the task name and
 * an Execute button inside a div.
 */
package draritor.avantrade.foundation.web.scheduler.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.scheduler.SchedulerManager;
import draritor.scheduler.model.entity.AssignmentTaskSchedule;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * Class for SchedulerTaskSearchComposer
 *
 */
public class SchedulerTaskSearchComposer extends CommonSearchComposer {

	private static final long serialVersionUID = -8155316984027470120L;

	private Window winSchedulerSearchTask;
	private AbstractMainWindowSearch parent;
	/**
	 * Row number shown in the first column. It is incremented per rendered row and reset to 0 by
	 * the search button.
	 */
	private int indexSearch;

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -8579399656408512000L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (AssignmentTaskSchedule) data);
			}

			private void renderDataRow(Row row, AssignmentTaskSchedule data) {
				// Pre-increment, so the first row after a reset is numbered 1.
				new Label(++indexSearch + "").setParent(row);
				Label taskName = new Label(data.getTaskName());
				taskName.setParent(row);
				
				Div div = new Div();
				Button btnExecute=new Button("Execute");
				btnExecute.setParent(div);
				btnExecute.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 864676022977665407L;

					@Override
					public void onEvent(Event event) throws Exception {
						
					}
				});
				
				div.setParent(row);
			}
		};
	}

	@Override
	protected void search() {
		// Loads all schedules without any filter.
		List<AssignmentTaskSchedule> list = null;
		try {
			SchedulerManager schedulerManager = (SchedulerManager) ContextHelper.getApplicationContext().getBean("schedulerMgr");
			list = schedulerManager.loadAssignmentTaskSchedule();
			modelList = new ListModelList(list);
			gridSearchResult.setModel(modelList);
			divSearchResult.setVisible(true);
		} catch (Exception e) {
			// On failure the grid is given an empty model before the exception is rethrown, so no
			// rows from an earlier search stay visible.
			modelList = new ListModelList();
			gridSearchResult.setModel(modelList);
			throw new RuntimeException("Failed to load assignment task schedules", e);
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be an AbstractMainWindowSearch. Setting winSearch lets other windows
		// return here.
		parent = (AbstractMainWindowSearch) winSchedulerSearchTask.getParent();
		parent.setWinSearch(winSchedulerSearchTask);
		modelList = new ListModelList();
		gridSearchResult.setRowRenderer(createGridRowRenderer());
	}

	public void onClick$btnSearch(Event e) {
		indexSearch = 0;
		search();
	}
}
