/*
 * Takes an uploaded ICBS response file, reads it with ICBSEngine into header, detail and trailer
 * parts, shows the detail rows in a grid and keeps a built IcbsFile in arg under "Icbs". Approve
 * later inserts that IcbsFile. The arg map is the state shared between upload and approve, so
 * approve acts on the last file that read without error.
 */
package draritor.avantrade.ut.web.icbs.controller;

import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.ut.model.domain.IcbsFile;
import draritor.avantrade.ut.model.engine.ICBSEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;
import java.util.Map;

import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zul.Button;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTIcbsUploadComposer extends CommonGridComposer {

	private static final long serialVersionUID = -2103069923836440239L;

	private Window utIcbsUpload;
	
	private Textbox txtUploadIcbs;

	private Div divUploadResult;

	private ListModelList modelList;

	private AbstractMainWindowBatch parent;
	
	private Grid grdUploadedData;
	
	private Button btnApprove;

	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent =  (AbstractMainWindowBatch) utIcbsUpload.getParent();
		parent.setWinConfirm(utIcbsUpload);
		
		// Approve stays hidden until an upload succeeds, so it appears only once arg holds "Icbs".
		btnApprove.setVisible(false);

	}

	public void onClick$btnGenerate(Event e) {
		
	}

	
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2072339702675984214L;

			public void render(Row row, Object data) throws Exception {
				// Each model element is one detail row read from the file, as a map of field name
				// to text.
				renderData(row, (Map<String, String>) data);
			}

			@SuppressWarnings("unchecked")
			protected void renderData(Row row, Map<String, String> data) {
				// Nine cells in order: account number, amount, reference, reject code, date,
				// remarks, customer name, branch code and ICBS currency code. The label called
				// trxNo holds AccountNo.
				Label trxNo = new Label();
				trxNo.setValue(data.get("AccountNo"));
				trxNo.setParent(row);
				
				Label trxAmount = new Label();
				trxAmount.setValue(data.get("TransactionAmount"));
				trxAmount.setParent(row);
				
				Label reference = new Label();
				reference.setValue(data.get("Reference"));
				reference.setParent(row);
				
				Label rejectCode = new Label();
				rejectCode.setValue(data.get("RejectCode"));
				rejectCode.setParent(row);
				
				Label transactionDate = new Label();
				transactionDate.setValue(data.get("TransactionDate"));
				transactionDate.setParent(row);
				
				Label remarks = new Label();
				remarks.setValue(data.get("Remarks"));
				remarks.setParent(row);
				
				Label customerName = new Label();
				customerName.setValue(data.get("CustomerName"));
				customerName.setParent(row);
				
				Label branch = new Label();
				branch.setValue(data.get("BranchCode"));
				branch.setParent(row);
				
				Label icbsCurrencyCode = new Label();
				icbsCurrencyCode.setValue(data.get("IcbsCurrencyCode"));
				icbsCurrencyCode.setParent(row);
			}
		};
	}
	
	@SuppressWarnings({ "unchecked", "static-access" })
	public void onUpload$btnUploadIcbs(UploadEvent e) {
        Media media = e.getMedia();
        // The file name is shown before the file is checked, so it stays in the box even when the
        // file is rejected.
        txtUploadIcbs.setText(e.getMedia().getName());
        
      int returnCode = processIcbsFile(media);
      
        // 1 means the file was read and arg now holds its parts; 0 means it was rejected.
        if(returnCode == 1) {
        	  // "Detail" is the list that processIcbsFile has just put into arg.
        	  modelList = new ListModelList((List<Map<String, String>>) arg.get("Detail"));
              grdUploadedData.setRowRenderer(createGridRowRenderer());
              grdUploadedData.setModel(modelList);
              grdUploadedData.setVisible(true);
              divUploadResult.setVisible(true);
              btnApprove.setVisible(true);
        } 
	}

	@SuppressWarnings("unchecked")
	private int processIcbsFile(Media media) {
		ICBSEngine icbsEngine = new ICBSEngine();
        // Once the file is read, this replaces the inherited arg map with the file contents, and
        // later handlers such as onClick$btnApprove read from it.
        Map fileData = icbsEngine.readFile(media);
        
        if(fileData == null) {
        	try {
				Messagebox.show("File is not a valid respond", "ICBS Upload", 0, "UCBS Upload");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	return 0;
        }
        arg = fileData;
        	
        // The header, detail list and trailer are combined into one IcbsFile, which approve later
        // reads back.
        arg.put("Icbs", icbsEngine.readIcbsFile((Map<String, String>) arg.get("Header"), (List<Map<String, String>>) arg.get("Detail"), (Map<String, String>) arg.get("Trailer")));
        
        return 1;
	}

	/**
	 * Inserts the IcbsFile from the last upload that read without error. A later rejected file
	 * leaves that earlier one in arg.
	 */
	public void onClick$btnApprove(Event e) {
		ICBSEngine icbsEngine = new ICBSEngine();
		icbsEngine.insertIcbs((IcbsFile)arg.get("Icbs"));
	}

}
