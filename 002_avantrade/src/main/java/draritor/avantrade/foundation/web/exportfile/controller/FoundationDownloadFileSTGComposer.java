/*
 * Shows the files found two directory levels below the settlement download working directory and
 * offers each one for download in a grid. doAfterCompose registers this window with its
 * MainWinDownloadFileSTG parent and then runs init. init scans the tree, keeps only files carrying
 * today's date, orders them by modification time and sets them as the model of the inherited
 * gridResult. The renderer from createGridRowRenderer shows each File as a download link followed
 * by its formatted timestamp.
 */
package draritor.avantrade.foundation.web.exportfile.controller;

import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationDownloadFileSTGComposer extends CommonGridComposer {
	private static final long serialVersionUID = -9126904504265132018L;
	private Window winDownloadFileSTG;
	private MainWinDownloadFileSTG parent;
	/**
	 * The pattern comes from FormatterUtil.getDateTimeFormat, and every rendered row uses this
	 * single formatter for its timestamp cell.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// winDownloadFileSTG is set outside this class, so it is only usable after
		// super.doAfterCompose. A parent of any other type makes the cast throw a
		// ClassCastException.
		parent = (MainWinDownloadFileSTG)winDownloadFileSTG.getParent();
		parent.setWinCreate(winDownloadFileSTG);
		init();
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6179065296710931340L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (File) data);
				
			}
			
			// The cells are added in a fixed order: the name link first, then the last-modified
			// label. The final File is captured by the listener, so each link downloads the file
			// of its own row.
			private void renderDataRow(Row row, final File file){
				String codeStr = file.getName();
				A code = new A(codeStr);
				code.setParent(row);
				new Label(sdf.format(new Date(file.lastModified()))).setParent(row);
				
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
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
	
	public void init(){
		// If the resolved path is missing or is not a directory, listFiles yields null, and the
		// grid ends up with an empty model.
		File directoryExport = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getSettlementResource("enum.settlement.posting.file.download")).getPath());
		File[] listFilesExp = directoryExport.listFiles();
		List<File> list = new ArrayList<File>();
		
		// Two directory levels modified within the last month; only files modified today are listed
		if (listFilesExp != null) {
			for (int i = 0; i < listFilesExp.length; i++) {
				File theFileExp = listFilesExp[i];

				Date lastModExp = DateUtil.getDateOnly(new Date(theFileExp.lastModified()));
				// The limit is today's date-only value passed through DateUtil.addMonth with -1,
				// and it is computed again on every iteration. Because the comparison is >= 0, a
				// directory dated exactly on the limit is kept.
				if (lastModExp.compareTo(DateUtil.addMonth(DateUtil.getDateOnly(new Date()), -1)) >= 0) {
					if (theFileExp.isDirectory()) {
						File[] listFileSetGen = theFileExp.listFiles();
						if (listFileSetGen!=null) {
							for (int j = 0; j < listFileSetGen.length; j++) {
								File theFileSetGen = listFileSetGen[j];

								Date lastModSetGen = DateUtil.getDateOnly(new Date(theFileSetGen.lastModified()));
								if (lastModSetGen.compareTo(DateUtil.addMonth(DateUtil.getDateOnly(new Date()), -1)) >= 0) {
									if (theFileSetGen.isDirectory()) {
										File[] listFile = theFileSetGen.listFiles();
										if (listFile!=null) {
											for (int k = 0; k < listFile.length; k++) {
												File theFile = listFile[k];
												
												Date lastMod = DateUtil.getDateOnly(new Date(theFile.lastModified()));
												// The deepest level uses today rather than the
												// one-month limit, so a file dated yesterday is
												// excluded even when its directories qualify.
												// Entries at this level are not tested with
												// isDirectory, so a subdirectory dated today is
												// added too.
												if (lastMod.compareTo(DateUtil.getDateOnly(new Date())) >= 0) {
													list.add(listFile[k]);
												}
											}
										}
									}
								}
							}	
						}
					}
				}
			}
		}
		
		// The sort is ascending by last-modified time, so a file from 08:15 is listed before one
		// from 16:40.
		Collections.sort					
	    (
	    	list, new Comparator<File>()
	         {
	        	 public int compare(File file1, File file2)
	             {
	        		 Date dateFile1 = new Date(file1.lastModified());
	        		 Date dateFile2 = new Date(file2.lastModified());
	        		 
	        		 return dateFile1.compareTo(dateFile2);
	             }
	         } 
	     );
		
		modelList = new ListModelList(list);
		
		gridResult.setModel(modelList);
	}
	
	/**
	 * Leaves the screen by closing the active window on the application desktop.
	 */
	public void onClick$btnHome(Event e) {
		((DefaultDesktop)(Object)SessionManager.getAppDesktop()).closeActiveWindow();
	}		
}
