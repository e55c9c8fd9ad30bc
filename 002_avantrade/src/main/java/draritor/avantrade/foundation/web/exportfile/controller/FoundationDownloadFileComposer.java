/*
 * Shows the files found two directory levels below the settlement download working directory and
 * lets the user download any of them from a grid. doAfterCompose registers the window with its
 * MainWinDownloadFile parent and then calls init. init walks the tree, keeps only files dated
 * today, sorts them by modification time and sets them as the model of the inherited gridResult.
 * The renderer from createGridRowRenderer turns each File in that model into a clickable name and
 * a formatted timestamp.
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

public class FoundationDownloadFileComposer extends CommonGridComposer {
	private static final long serialVersionUID = -9126904504265132018L;
	private Window winDownloadFile;
	private MainWinDownloadFile parent;
	/**
	 * One formatter, built from the date-time pattern of FormatterUtil, is shared by every
	 * rendered row.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// winDownloadFile is not assigned in this class, so super.doAfterCompose must run first.
		// The parent must be a MainWinDownloadFile or the cast throws a ClassCastException.
		parent = (MainWinDownloadFile)winDownloadFile.getParent();
		parent.setWinCreate(winDownloadFile);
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
			
			// Each row gets two cells in this order: a link showing the file name, then the
			// last-modified time. The listener captures this File, so a click downloads the file
			// of that row.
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
		// listFiles returns null when the resolved path is not a readable directory, and the null
		// check below then leaves the list empty.
		File directoryExport = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getSettlementResource("enum.settlement.posting.file.download")).getPath());
		File[] listFilesExp = directoryExport.listFiles();
		List<File> list = new ArrayList<File>();
		
		// Two directory levels modified within the last month; only files modified today are listed
		if (listFilesExp != null) {
			for (int i = 0; i < listFilesExp.length; i++) {
				File theFileExp = listFilesExp[i];

				Date lastModExp = DateUtil.getDateOnly(new Date(theFileExp.lastModified()));
				// The cut-off is recomputed on each pass as today's date-only value shifted by
				// DateUtil.addMonth with -1. An entry whose date equals the cut-off still passes
				// because the test is >= 0.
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
												// The third level is stricter than the two directory
												// levels. An entry is kept only when its date-only
												// value is not earlier than today's, so a file from
												// yesterday inside a directory touched today is
												// dropped. No isDirectory test is made here, so a
												// subdirectory modified today is listed as well.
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
		
		// Sorts ascending by last-modified time, so a file saved at 09:00 appears above one saved
		// at 14:30.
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
	 * Closes whichever window is currently active on the application desktop.
	 */
	public void onClick$btnHome(Event e) {
		((DefaultDesktop)(Object)SessionManager.getAppDesktop()).closeActiveWindow();
	}		
}
