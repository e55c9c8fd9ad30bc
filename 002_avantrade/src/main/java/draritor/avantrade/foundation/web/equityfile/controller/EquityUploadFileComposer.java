/*
 * Lets the user pick equity files, lists them in a grid with a validity status, and copies the
 * first picked file into a dated file in the working download directory before asking the combined
 * statement engine to load the equity data. Browsing adds an entry to listFile and rebuilds the
 * grid. The upload button then starts a long operation on the "longop" event queue:
 * uploadEquityFile runs off the event thread, and a callback then shows the result labels. The
 * flags isSuccess and isValidFile and the lists listFile and fileError carry state between these
 * steps. onUpload$btnBrowse must run before an upload, since uploadEquityFile reads multiMedia[0].
 */
package draritor.avantrade.foundation.web.equityfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.engine.CombinedStatementEngine;
import draritor.avantrade.foundation.model.file.FileDomain;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.media.Media;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventQueue;
import org.zkoss.zk.ui.event.EventQueues;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.A;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class EquityUploadFileComposer extends CommonComposer {
	private static final long serialVersionUID = -3714888776869225322L;
	/**
	 * Enclosing window, set in doAfterCompose; this window registers itself with it as the create
	 * window.
	 */
	private AbstractMainWindowCreate parent;

	private Button btnUpload;
	private Grid gridFile;

	private Label lblNotificationSuccess;
	private Label lblNotificationFail;

	private Window winEquityUploadFile;

	private static final Logger logger = LogManager.getLogger(EquityUploadFileComposer.class);

	/**
	 * Rebuilt from listFile on every browse; the Delete action removes an entry from this model
	 * and from listFile together.
	 */
	private ListModelList transactionDocsModelList;

	/**
	 * One entry per browsed file, in browse order, including entries with an extension error;
	 * uploadEquityFile copies the media only when its name matches a VALID entry here.
	 */
	private List<FileDomain> listFile= new ArrayList<FileDomain>();

	/**
	 * Media of the latest browse; only the first element is read.
	 */
	private Media[] multiMedia;
	/**
	 * Reflects only the most recently browsed file and sets the upload button's enabled state.
	 */
	private boolean isValidFile = true;
	/**
	 * Written by uploadEquityFile in the long operation and read by the callback after it
	 * finishes.
	 */
	private boolean isSuccess = true;
	/**
	 * Names of media whose copy threw; this class appends to it and never removes from it, so the
	 * failure text lists every failing name since the composer was created.
	 */
	private List<Object> fileError = new ArrayList<Object>();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The cast requires this window's parent to be an AbstractMainWindowCreate; otherwise a
		// ClassCastException ends composition.
		parent = (AbstractMainWindowCreate) winEquityUploadFile.getParent();
		parent.setWinCreate(winEquityUploadFile);
	}

	public void onClick$btnUpload() {
		try {
			// Disabled first so a second click cannot start another upload while this one runs;
			// nothing in this method enables it again.
			btnUpload.setDisabled(true);

			// lookup creates the queue when it is absent. With two listeners, ZK runs the first
			// asynchronously outside the event thread and then runs the second as a callback in
			// the event thread, so UI updates belong only in the callback.
			EventQueue eq = EventQueues.lookup("longop");
			eq.subscribe(new SerializableEventListener() {

				private static final long serialVersionUID = -5460413605543706634L;

				public void onEvent(Event evt) throws DraritorException {
					uploadEquityFile();
				}
			}, new SerializableEventListener() {

				private static final long serialVersionUID = -4808309826880266167L;

				@Override
				public void onEvent(Event evt) {
					// isSuccess was set by uploadEquityFile during this same upload, so it chooses
					// which notification label is shown.
					if(isSuccess) {
						lblNotificationSuccess.setVisible(true);
						lblNotificationFail.setVisible(false);
						Map<String, Object> arg = new HashMap<String, Object>();
						arg.put("message", CommonFns.getLabel("msg.common.upload.success"));
						arg.put("fileError", "");
					} else {
						lblNotificationSuccess.setVisible(false);
						lblNotificationFail.setVisible(true);
						Map<String, Object> arg = new HashMap<String, Object>();
						arg.put("message", CommonFns.getLabel("msg.common.upload.fail"));
						StringBuilder sb = new StringBuilder();
						for(int i=0;i<fileError.size();i++) {
							sb.append(fileError.get(i).toString()).append("\n");
						}
						arg.put("fileError", "Please Check file format and file template for these files : \n" + sb.toString());;
					}

					// The queue is removed in a later request: removing it here would stop the server
					// push while this update is still being delivered, and the update would be lost.
					Events.echoEvent("onRemoveLongopQueue", winEquityUploadFile, null);
				}
			});
			// Publishing starts the asynchronous listener; neither listener reads the event's name
			// or data.
			eq.publish(new Event("whatever"));
		} catch (Exception ex) {
			// Only failures while subscribing or publishing reach here; failures while copying the
			// file or calling the engine are caught inside uploadEquityFile.
			logger.error(ex.getMessage(), ex);
			showInformationDialog(CommonFns.getLabel("msg.common.upload.fail"));
		}
	}

	/** Removes the "longop" queue, so the listeners of one upload do not run again on the next. */
	public void onRemoveLongopQueue() {
		EventQueues.remove("longop");
	}

	/**
	 * Runs in the long operation. The target name is the configured base name, then the current
	 * time formatted with the configured pattern and upper-cased, then the configured extension,
	 * so two uploads within the same formatted time write the same file.
	 */
	public void uploadEquityFile() throws DraritorException {

		Calendar cal = Calendar.getInstance();  
		SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFoundationResource("dpk.file.auto.upload.dateformat"));  
		String stringDate = sdf.format(cal.getTime()).toUpperCase();  

		String localFileLocation = ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("dpk.dir.auto.download")).getPath();
		String fileName = ResourceHelper.getFoundationResource("equity.file.auto.upload");
		String fileExtension = ResourceHelper.getFoundationResource("equity.file.auto.upload.extension");

		CombinedStatementEngine csEngine = (CombinedStatementEngine) ContextHelper.getApplicationContext().getBean("CombinedStatementEngine");

		// Reset on each run so that an earlier failure does not carry into this upload.
		isSuccess = true;
		Media med = multiMedia[0];
		boolean fileStatus = false;
		try {
			for(FileDomain dom : listFile) {
				// The status compare ignores case in effect: browse stores "Valid", which
				// upper-cases to "VALID". Names with an extension error never match. If no entry
				// matches, nothing is written and isSuccess stays true, so the engine call below
				// still runs.
				if(med.getName().equals(dom.getFileName()) && dom.getStatus().toUpperCase().equals("VALID")) {
					fileStatus = true;
					break;
				}
			}

			if(fileStatus) {
				File equityFile = new File(localFileLocation+"/" +fileName + stringDate + fileExtension);


				// FileWriter below truncates any existing content, so a target with the same name
				// is replaced rather than appended to.
				if (!equityFile.exists()) {
					equityFile.createNewFile();
				}
				if(equityFile.exists()){
					BufferedReader reader = null;

					BufferedWriter writer=new BufferedWriter(new FileWriter(equityFile));
					// The four branches cover every binary and in-memory combination. Byte data
					// and stream data are decoded with the platform default charset.
					if (med.isBinary() && med.inMemory()) {
						reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(med.getByteData())));
					} else if (!med.isBinary() && !med.inMemory()) {
						reader = new BufferedReader(med.getReaderData());
					} else if (!med.isBinary() && med.inMemory()) {
						reader = new BufferedReader(new StringReader(med.getStringData()));
					} else if (med.isBinary() && !med.inMemory()) {
						reader = new BufferedReader(new InputStreamReader(med.getStreamData()));
					}	
					if (reader != null) {
						String line = null;

						// Copying line by line writes each line ending as the platform separator
						// through newLine, and adds one after the last line even if the source had
						// none.
						while ((line = reader.readLine()) != null) {

							writer.write(line);
							writer.newLine();
						}

						reader.close();
						writer.close();
						isSuccess = true;
					}
				}
			}
		} catch (Exception ex) {
			// A copy failure records the media name for the failure message and skips the engine
			// call below.
			logger.error(ex.getMessage(), ex);
			fileError.add(med.getName());
			isSuccess = false;
		}

		// An engine failure is logged and clears isSuccess, so the window reports failure.
		if(isSuccess) {
			try {
				csEngine.uploadEquityData();

			}catch (Exception e) {
				logger.error(e.getMessage());
				isSuccess = false;
			}
		}
	}

	/**
	 * Each upload appends one entry. The extension check is a case-sensitive endsWith against the
	 * configured extension. isValidFile follows the status of the latest browsed file.
	 */
	public void onUpload$btnBrowse(UploadEvent e){
		try
		{
			// getMedias may return null when nothing was picked; the grid is still rebuilt from
			// the existing listFile.
			multiMedia = e.getMedias();
			if (multiMedia != null) {
				Media med = multiMedia[0];
				FileDomain domain  = new FileDomain();
				domain.setFileName(med.getName());
				if(med.getName().endsWith(ResourceHelper.getFoundationResource("equity.file.auto.upload.extension"))) {
					domain.setStatus("Valid");
					isValidFile = true;
				} else {
					domain.setStatus("Error (File Extension)");
					isValidFile = false;
				}

				listFile.add(domain);
			}
			
			// A fresh model is built on each browse, so the grid shows the whole of listFile,
			// including entries from earlier browses.
			transactionDocsModelList = new ListModelList(listFile);
			gridFile.setModel(transactionDocsModelList);	
			gridFile.setRowRenderer(createGridRowRenderer());
			if(isValidFile) {
				btnUpload.setDisabled(false);
			} else {
				btnUpload.setDisabled(true);
			}
		}
		catch(Exception e2){
			logger.error(e2.getMessage(), e2);
		}
	}

	/**
	 * Each row shows the file name, its status and a Delete link. The link keeps its FileDomain
	 * and passes it to showConfirmDialog under the "file" key, which confirmDialogDoYes reads
	 * back.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2929362905872470342L;

			@Override
			public void render(Row row, Object data) throws Exception {
				FileDomain file = (FileDomain) data;
				renderDataRow(row, file);
			}
			
			private void renderDataRow(Row row, final FileDomain file) throws DraritorException {
				new Label(file.getFileName()).setParent(row);
				new Label(file.getStatus()).setParent(row);
				
				A action = new A("Delete");
				action.setParent(row);
				action.addEventListener("onClick", new SerializableEventListener() {
					
					private static final long serialVersionUID = 3759333069919765055L;
					
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						event.getData();
						if (eventName.equals("onClick")) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("file", file);
							showConfirmDialog("Are you sure want to delete this file?", map);
						} 
					}
				});
			}
		};
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		FileDomain file = (FileDomain) args.get("file");
		// Enabled first and disabled again only when no entry remains, so the button ends enabled
		// whenever one or more entries are left, whatever their status.
		btnUpload.setDisabled(false);
		transactionDocsModelList.remove(file);
		// Removed from both lists; removing it from the model alone would let the next browse,
		// which rebuilds the model from listFile, bring the entry back.
		listFile.remove(file);
		if(transactionDocsModelList.size() == 0) {
			btnUpload.setDisabled(true);
		}
	}

}
