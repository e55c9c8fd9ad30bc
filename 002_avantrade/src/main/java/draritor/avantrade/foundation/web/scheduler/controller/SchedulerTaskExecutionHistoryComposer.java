/*
 * Shows the run history of one task schedule as a grid of numbered rows. doAfterCompose registers
 * this window as the parent's search window and calls search, which loads histories for the taskId
 * and scheduleId in the arguments and sets them as the grid model. A row renderer then builds four
 * cells for each entry: row number, start time, result, and failure description. indexSearch is
 * reset by search and incremented as each row is rendered, so numbering follows render order.
 */
package draritor.avantrade.foundation.web.scheduler.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.scheduler.SchedulerManager;
import draritor.scheduler.model.entity.TaskExecutionHistory;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class SchedulerTaskExecutionHistoryComposer extends CommonSearchComposer{

	private static final Logger logger = LogManager.getLogger(SchedulerTaskExecutionHistoryComposer.class);

	private Window winSchedulerExecutionHistory;

    private AbstractMainWindowSearch parent;

	private static final long serialVersionUID = -7248057380997711312L;
	
	/**
	 * Row counter shared between search and the renderer. It starts from 0 after each search, so
	 * the first rendered row is numbered 1.
	 */
	private int indexSearch;
	
	/**
	 * Date-time pattern comes from FormatterUtil and is applied to each row's start time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowSearch) winSchedulerExecutionHistory.getParent();
        
        parent.setWinSearch(winSchedulerExecutionHistory);
        
        modelList = new ListModelList();

        // The model is set before the renderer is assigned, so rows are drawn with the custom
        // renderer once it is in place.
        search();
    	gridSearchResult.setRowRenderer(createGridRowRenderer());
	}
	
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6562534617070377268L;

			public void render(Row row, Object data)
                    throws Exception {
				logger.info("render task");
                renderDataRow(row, (TaskExecutionHistory)data);
            }

			// An entry without a start time gets three blank cells after its number. A status of 1
			// shows success with a blank description. Any other status shows fail followed by the
			// stored description.
			private void renderDataRow(Row row, TaskExecutionHistory taskExecutionHistory) {
				new Label(++indexSearch + "").setParent(row);
				
				if(taskExecutionHistory.getStartTime() != null){
					new Label(sdf.format(taskExecutionHistory.getStartTime())).setParent(row);
				}
				else{
					new Label().setParent(row);
				}
				
				Integer runningStatus = taskExecutionHistory.getStatus();
				
				if(taskExecutionHistory.getStartTime() == null){
					new Label().setParent(row);
					new Label().setParent(row);
				}
				else if(runningStatus == 1){
					new Label(CommonFns.getLabel("lbl.scheduler.task.success")).setParent(row);
					new Label().setParent(row);
				}
				else{
					new Label(CommonFns.getLabel("lbl.scheduler.task.fail")).setParent(row);
					new Label(taskExecutionHistory.getDescription()).setParent(row);
				}
			}
        };
    }
	
	/**
	 * Failures while loading are only logged, leaving the grid and the result area as they were.
	 */
	protected void search(){
		
		List<TaskExecutionHistory> loadTaskExecutionHistories = null;
		
		try {
			logger.info("search");
			indexSearch = 0;
			
			SchedulerManager schedulerManager = (SchedulerManager) ContextHelper.getApplicationContext().getBean("schedulerMgr");
			// Both ids are cast from the composer arguments to UUID.
			loadTaskExecutionHistories = schedulerManager.loadTaskExecutionHistoriesByTaskAndScheduleId((UUID)arg.get("taskId"), (UUID)arg.get("scheduleId"));
			
			modelList = new ListModelList(loadTaskExecutionHistories);
	        gridSearchResult.setModel(modelList);
	        divSearchResult.setVisible(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Closes whichever window is active on the application desktop, not just this one.
	 */
	public void onClick$btnClose(Event e){
    	((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
    }
	
    public void onClick$btnBack(Event e){
		backTo(parent.getWinSearch(), winSchedulerExecutionHistory);
	}
}
