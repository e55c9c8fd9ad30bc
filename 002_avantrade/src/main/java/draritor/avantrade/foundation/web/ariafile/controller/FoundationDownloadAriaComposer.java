/*
 * Lists files from the ARIA output working directory whose last-modified month and year match a
 * chosen date, newest first, one page at a time, each row with a download link. The search button
 * validates the date, resets numbering and offset, and calls search, which builds the first page
 * and sets up the Paging control. Page changes reach refreshModel through OnPagingEventListener,
 * which rebuilds the filtered list and takes the slice for the requested page. indexSearch, offset
 * and limit are shared by these methods and by the row renderer, which advances indexSearch as it
 * draws each row.
 */
package draritor.avantrade.foundation.web.ariafile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class FoundationDownloadAriaComposer extends CommonSearchComposer 
{
	
	private static final long serialVersionUID = -1225749862088322769L;
	private static final Logger logger = LogManager.getLogger(FoundationDownloadAriaComposer.class);
	
	private Window winDownloadAria;
	
	private MainWinDownloadAria parent;
	
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	private DateboxRefined dtbCreationDate;
	
	private Label errCreationDateEmpty;
	
	/**
	 * Row number shown in the first column. It is incremented once per rendered row, reset to 1 by
	 * a new search, and set to offset+1 on a page change.
	 */
	private int indexSearch;
	private Paging paging;
	/**
	 * offset is the index of the first file on the current page, and limit is the page size taken
	 * from getRecordSize.
	 */
	private int offset;
	private int limit;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		
		parent = (MainWinDownloadAria)winDownloadAria.getParent();
		parent.setWinCreate(winDownloadAria);
		
		// limit is read once at compose time, so a change to the records-per-page parameter
		// applies only to windows opened afterwards.
		limit = getRecordSize();
		
		modelList = new ListModelList();
		
		gridSearchResult.setRowRenderer(createGridRowRenderer());		
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 6456446240487590770L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (File) data);
			}

			private void renderDataRow(Row row, final File file) {

				// The post-increment numbers rows consecutively from the value set before the
				// model is assigned. For example, the third page with limit 10 starts at 21.
				new Label(indexSearch++ + "").setParent(row);
				
				String codeStr = file.getName();							
				
				Label code = new Label(codeStr);
				code.setParent(row);
				
				Label date = new Label(sdf.format(new Date(file.lastModified())));				
				date.setParent(row);
				
				A code2 = new A(CommonFns.getLabel("lbl.common.download"));				
				code2.setParent(row);				
				
				// The listener captures this row's file, so each link downloads its own file. A
				// null content type is passed to Filedownload.save.
				code2.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = -2369467626555803570L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {							
							
							Filedownload.save(file, null);
						}
					}
				});					
			}

		};
	}
	
	private boolean doValidate()
	{
		boolean flag = true;
		
		if (ComponentValidation.isEmptyDatebox(dtbCreationDate, errCreationDateEmpty))
			flag = false;

		return flag;
	}
	
	public void onClick$btnSearch(Event e)
	{
		if (doValidate())
		{
			// Resetting numbering and position makes every new search start on the first page.
			indexSearch = 1;
			offset = 0;
			
			search();
		}
	}
	
	public void onClick$btnClose(Event e)
	{
		((DefaultDesktop)SessionManager.getAppDesktop()).closeActiveWindow();
	}
	
	@Override
	protected void search() 
	{
		
		int totalSize = 0;
		File directory = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.out")).getPath());
		
		File[] listFiles = directory.listFiles();
		// Sorts by lastModified in descending order, so the newest file comes first; equal
		// timestamps compare as 0.
		Arrays.sort(listFiles, new Comparator<File>()
	    {
			@Override
			public int compare(File o1, File o2) {
				if(o2.lastModified() == o1.lastModified())
					return 0;
				
				return (o2.lastModified() > o1.lastModified() ? 1 : -1);
			}
	    });
		
		List<File> list = new ArrayList<File>();
		
		/*** Get total size ***/
		int count = 0;
		// This pass counts files whose month and year equal those of the chosen date, whatever the
		// day. A chosen 15 March matches a file modified on 2 March of the same year, but not 2
		// March of another year. The count equals the size of the list built by the next loop.
		for (int i = 0; i < listFiles.length; i++) {
			Date dateListFile = new Date(listFiles[i].lastModified());

			Calendar cal = Calendar.getInstance();
			cal.setTime(dateListFile);
			
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(dtbCreationDate.getValue());
			
			if(cal.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) 
					&& cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
			{
				count = count + 1;
			}
		}
		
		/*** Adding filtered list ***/
		for (int i = 0; i < listFiles.length; i++) {
			Date dateListFile = new Date(listFiles[i].lastModified());

			Calendar cal = Calendar.getInstance();
			cal.setTime(dateListFile);
			
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(dtbCreationDate.getValue());
			
			if(cal.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) 
					&& cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
			{
				list.add(listFiles[i]);
			}
		}
		
		// The first page holds the first limit files. With 25 matches and a limit of 10, this
		// keeps 10 rows, while the total of 25 gives three pages.
		list = list.subList(0, list.size() >= limit ? limit : list.size());
		totalSize = count;
		
		paging.setPageSize(limit);
		paging.setTotalSize(totalSize);
		paging.setParent(divSearchResult);
		paging.addEventListener(org.zkoss.zul.event.ZulEvents.ON_PAGING, new OnPagingEventListener());
		// Setting the active page to 0 matches the first slice taken above.
		paging.setActivePage(0);
		paging.setDetailed(true);
		
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);

		divSearchResult.setVisible(true);
	}
	
	/**
	 * Keeps 10 when the lookup throws DraritorException. A non-numeric value throws
	 * NumberFormatException, which this catch does not handle.
	 */
	private int getRecordSize() {
		int size = 10;
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");

			SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
			size = Integer.valueOf(sysParam.getParamValue());
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
		return size;
	}
	
	public final class OnPagingEventListener implements SerializableEventListener {
		private static final long serialVersionUID = 211367057142739461L;

		@Override
		public void onEvent(Event event) throws Exception {
			if (event instanceof PagingEvent) {
				PagingEvent pe = (PagingEvent) event;
				int pageNo = pe.getActivePage();
				// Page numbers are zero-based. Page 2 with a limit of 10 gives offset 20, which
				// selects sorted files 20 to 29, shown as rows 21 to 30.
				offset = limit * pageNo;
				refreshModel(offset);
			}
		}
	}
	
	void refreshModel(int offset) {
		indexSearch = offset + 1;
		modelList.clear();
		int totalSize = 0;
		
		File directory = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getAriaResource("enum.aria.file.out")).getPath());
		
		File[] listFiles = directory.listFiles();
		List<File> list = new ArrayList<File>();
		Arrays.sort(listFiles, new Comparator<File>()
	    {
			@Override
			public int compare(File o1, File o2) {
				if(o2.lastModified() == o1.lastModified())
					return 0;
				
				return (o2.lastModified() > o1.lastModified() ? 1 : -1);
			}
	    });
		
		/*** Get total size ***/
		int count = 0;
		for (int i = 0; i < listFiles.length; i++) {
			Date dateListFile = new Date(listFiles[i].lastModified());

			Calendar cal = Calendar.getInstance();
			cal.setTime(dateListFile);
			
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(dtbCreationDate.getValue());
			
			if(cal.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) 
					&& cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
			{
				count = count + 1;
			}
		}
		
		/*** Adding filtered list ***/
		for (int i = 0; i < listFiles.length; i++) {
			Date dateListFile = new Date(listFiles[i].lastModified());

			Calendar cal = Calendar.getInstance();
			cal.setTime(dateListFile);
			
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(dtbCreationDate.getValue());
			
			if(cal.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) 
					&& cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
			{
				list.add(listFiles[i]);
			}
		}
		
		// page window over the filtered files
		int fromIndex = Math.min(offset, list.size());
		list = list.subList(fromIndex, Math.min(fromIndex + limit, list.size()));
		totalSize = count;
		
		// The total is recomputed here, so it reflects the directory contents at the time of the
		// page click.
		paging.setTotalSize(totalSize);
		
		modelList = new ListModelList(list);
		gridSearchResult.setModel(modelList);
	}
}
