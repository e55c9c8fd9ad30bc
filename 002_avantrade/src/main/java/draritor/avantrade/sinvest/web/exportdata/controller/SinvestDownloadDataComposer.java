/*
 * Lists files from a configured working directory that were modified within the last month, and
 * lets the user save one by clicking its name. On compose, the window registers itself with its
 * enclosing MainWinDownloadData and calls init, which reads the directory and binds the filtered
 * files to the grid. Each row shows the file name as a link followed by its last-modified date and
 * time. The Home button closes the desktop's active window.
 */
package draritor.avantrade.sinvest.web.exportdata.controller;

import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class SinvestDownloadDataComposer extends CommonGridComposer {
	
	private static final long serialVersionUID = -9126904504265132018L;
	private Window winDownloadData;	
	private MainWinDownloadData parent;
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be a MainWinDownloadData, or this cast throws ClassCastException.
		parent = (MainWinDownloadData) winDownloadData.getParent();
		parent.setWinCreate(winDownloadData);
		init();
	}
	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6179065296710931340L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (File) data);
			}

			// lastModified returns 0 when the time cannot be read, so such a file shows the epoch
			// time.
			private void renderDataRow(Row row, final File file) {
				String codeStr = file.getName();
				
				final A code = new A(codeStr);
				code.setParent(row);
				
				new Label(sdf.format(new Date(file.lastModified()))).setParent(row);
				
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					
					private static final long serialVersionUID = -2369467626555803570L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Sends the file captured for this row to the browser.
							Filedownload.save(file, null);
						}
					}
				});
			}
		};
	}	
	
	public void init(){
		
		
		// The directory comes from a resource key resolved through getWorkingDirectory.
		File f = new File(ContextHelper.getWorkingDirectory(SinvestResourceHelper.getSinvestResource("enum.sinvest.posting.file.download")).getPath());
		
		// listFiles returns null when the path is not a readable directory, giving an empty grid.
		// The entries come in no guaranteed order and may include subdirectories.
		File[] listFiles = f.listFiles();
		
		List<File> list = new ArrayList<File>();
		
		// keep only files modified within the last month
		if(listFiles != null){
			for(int i=0;i<listFiles.length;i++){
				File theFile = listFiles[i];
				Date lastMod = DateUtil.getDateOnly(new Date(theFile.lastModified()));
				// Both sides are reduced to dates and the comparison includes the boundary day. If
				// today were the 20th, a file changed on the 20th of the previous month stays and
				// one from the 19th is dropped.
				if(lastMod.compareTo(DateUtil.addMonth(DateUtil.getDateOnly(new Date()), -1))>=0){
					list.add(listFiles[i]);
				}
			}
		}
		
		modelList = new ListModelList(list);
		gridResult.setModel(modelList);
		
	}
	
	/**
	 * By the name convention of ZK forward handlers, this handles onClick of the component with id
	 * btnHome.
	 */
	public void onClick$btnHome(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();		
	}

}
