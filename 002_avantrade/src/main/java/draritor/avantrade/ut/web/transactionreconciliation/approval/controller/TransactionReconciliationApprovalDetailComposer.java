/*
 * Detail page for one pending reconciliation upload, where an approver can approve, reject with a
 * note, preview or download it. The approve and reject buttons only open a confirm dialog that
 * carries an ACTION entry. The real work runs in confirmDialogDoYes, which passes the
 * AVMApplicationData from the page's "AVMData" argument to TransactionReconcileEngine and then
 * opens the common notification page with a success or failure label. Download rebuilds the
 * upload's lines as an Excel or pipe-delimited text file in the folder named by a system
 * parameter. It then sends every file in that folder whose name contains the upload's file name.
 */
package draritor.avantrade.ut.web.transactionreconciliation.approval.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.TransactionReconciliation;
import draritor.avantrade.ut.model.domain.TransactionReconciliationUpload;
import draritor.avantrade.ut.model.engine.TransactionReconcileEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class TransactionReconciliationApprovalDetailComposer extends
		CommonComposer {

	private Window transReconApprovalDetail;
	private AbstractMainWindowApproval parent;
	private static final Logger log = LogManager.getLogger(TransactionReconciliationApprovalDetailComposer.class);
	private Label errRejectionNoteEmpty;
	private Textbox txtRejectionNote;
	/**
	 * Key and the two values of the map that travels through the confirm dialog.
	 * confirmDialogDoYes compares them with equals, so they must stay identical.
	 */
	private final String action = "ACTION";
	private final String confirm = "CONFIRM";
	private final String reject = "REJECT";
	/**
	 * Set on every reject click and read by confirmDialogDoYes, so a reject can go ahead only when
	 * the latest click found a note.
	 */
	private boolean isEmptyRejectionNote = false;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Registering as the parent's detail window pairs this page with the summary window that
		// Back returns to.
		parent = (AbstractMainWindowApproval) transReconApprovalDetail.getParent();
		parent.setWinDetail(transReconApprovalDetail);
	}

	/**
	 * Approval needs no input. It only asks for confirmation, and nothing reaches the engine until
	 * the user answers yes.
	 */
	public void onClick$btnApprove(Event e) {
		HashMap<String, Object> arg = new HashMap<>();
		arg.put(action, confirm);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
	}

	public void onClick$btnReject(Event e) {
		// When the note is empty, no dialog is shown and the flag is set. The check is also given
		// the error label.
		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			isEmptyRejectionNote = true;
		} else {
			isEmptyRejectionNote = false;
			Map<String, Object> arg = new HashMap<>();
			arg.put(action, reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"),
					arg);
		}
	}

	public void onClick$btnBack(Event e) {
		// Goes back to the summary window that the list composer registered with the shared
		// parent.
		backTo(parent.getWinSummary(), transReconApprovalDetail);
	}
	
	
	@Override
	protected void confirmDialogDoYes(Map<String, Object> map) {
		super.confirmDialogDoYes(map);
		ReturnCode returnCode = null;
		try {

			Map<String, Object> args = null;
			args = new HashMap<>();
			// The notification page gets the parent's create page path under "zul".
			args.put("zul", parent.getCreateZul());
			// If the map has no ACTION entry, equals throws here, and the catch below only logs
			// the exception.
			String actions = (String) map.get(action);
			if (actions.equals(confirm)) {
				args.put("title", CommonFns
						.getLabel("lbl.menu.reconciliation.title.approve.notification"));

				// An error ReturnCode picks the failed label. Any other result picks the success
				// label.
				if (doAuthorize().isError()) {
					args.put("Notification", CommonFns
							.getLabel("lbl.menu.reconciliation.notification.failed"));
				} else {
					args.put("Notification", CommonFns
							.getLabel("lbl.menu.reconciliation.notification.success"));
				}
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args,
						transReconApprovalDetail);
			} else if (actions.equals(reject) && !isEmptyRejectionNote) {
				args.put("title", CommonFns
						.getLabel("lbl.menu.reconciliation.title.rejected.notification"));
				if (doReject().isError()) {
					args.put("Notification", CommonFns
							.getLabel("lbl.menu.reconciliation.notification.failed"));
				} else {
					args.put("Notification", CommonFns
							.getLabel("lbl.menu.reconciliation.notification.success"));
				}
				navigateTo(ResourceHelper.getUtResource("zul.commonNotify"), args,
						transReconApprovalDetail);

			} else if (isEmptyRejectionNote) {
				errRejectionNoteEmpty.setVisible(true);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}
	
	
	/**
	 * Looks up the engine bean by name on each call and authorises the submitted
	 * AVMApplicationData taken from this page's arguments.
	 */
	private ReturnCode doAuthorize(){
		ReturnCode result = null;
		
		TransactionReconcileEngine engine = (TransactionReconcileEngine) ContextHelper.getApplicationContext().getBean("TransactionReconcileEngine");
		AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
		TransactionReconciliationUpload record =(TransactionReconciliationUpload) Serialization.deserializedObject(data.getSerializedData());
		
		result = engine.authorizeSubmittedData(data);
		
		return result;
	}
	
	
	/**
	 * Sends the rejection together with the note text that the reject button checked as non-empty.
	 */
	private ReturnCode doReject(){
		TransactionReconcileEngine engine = (TransactionReconcileEngine) ContextHelper.getApplicationContext().getBean("TransactionReconcileEngine");

		AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
		
		return engine.rejectedSubmittedData(data, txtRejectionNote.getValue());
		
	}
	
	/**
	 * The preview page receives only the deserialized upload, not the AVMApplicationData.
	 */
	public void onClick$linkPreview(){
		Map<String, Object> args = new HashMap<>();
		
		AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
		TransactionReconciliationUpload record = (TransactionReconciliationUpload) Serialization.deserializedObject(data.getSerializedData());
		
		args.put("record", record);
		navigateTo(
				ResourceHelper
						.getUtResource("zul.transactionReconciliationApproverPreview"),
				args, transReconApprovalDetail);
	}
	
	
	/**
	 * Writes the upload's lines to a file whose format follows the upload's own file-name
	 * extension, then offers matching files from the upload folder for download.
	 */
	public void onClick$linkDownload(){
		Map<String, Object> args = new HashMap<>();
		AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
		TransactionReconciliationUpload record =(TransactionReconciliationUpload) Serialization.deserializedObject(data.getSerializedData());
		
		Workbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet("Transaction Reconciliation Data");
        
        
        // There are 21 column titles. Both writers below emit the values in this same order, for
        // cells 0 to 20.
        String[] headers = {
        	    "Transaction Date",
        	    "Transaction No.",
        	    "Transaction Type",
        	    "CIF",
        	    "Investment Account No.",
        	    "SID",
        	    "Investment Fund Unit Account",
        	    "Customer Name",
        	    "Branch Code",
        	    "Branch Name",
        	    "Product Name",
        	    "Currency",
        	    "SINVEST Product Code",
        	    "Switching Product Name",
        	    "Avantrade Order Unit",
        	    "SINVEST Order Unit",
        	    "Avantrade Transaction Amount",
        	    "SINVEST Transaction Amount",
        	    "Avantrade Transaction Fee",
        	    "SINVEST Transaction Fee",
        	    "Transaction Reconciliation Result"
        };
        
        try{  
        	File directory = null;
        	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
					"ReferenceLookupEngine");
        	
        	// The target folder comes from the LOCAL_UPLOAD_FOLDER system parameter.
        	directory = new File(referenceLookupEngine.getSysParamById(
					SysParamId.LOCAL_UPLOAD_FOLDER).getParamValue());
        	
        	String fileName = null; 
        	fileName = record.getFileName();
        	
        	// The extension test ignores case, so "Recon.XLSX" takes the Excel path. A name with
        	// any other extension writes nothing but still reaches the download step.
        	if(fileName != null && (fileName.toLowerCase().endsWith(".xls") || 
					fileName.toLowerCase().endsWith(".xlsx"))){	
        		// Write header
        		Row headerRow = sheet.createRow(0);
                // The header goes in row 0, and data rows start at row 1.
                for (int i = 0; i < headers.length; i++) {
                    Cell cell = headerRow.createCell(i);
                    cell.setCellValue(headers[i]);
                }
                
                int rowIndex = 1;
                for (TransactionReconciliation currData : record.getData()) {
                    Row row = sheet.createRow(rowIndex++);
                    row.createCell(0).setCellValue(currData.getTransDate());
                    row.createCell(1).setCellValue(currData.getTransNo());
                    row.createCell(2).setCellValue(currData.getTransType());
                    // CIF is written as a number through longValue, so a null CIF throws and lands
                    // in the outer catch.
                    row.createCell(3).setCellValue(currData.getCif().longValue());
                    row.createCell(4).setCellValue(currData.getInvAccNo());
                    row.createCell(5).setCellValue(currData.getSid());
                    row.createCell(6).setCellValue(currData.getIfua());
                    row.createCell(7).setCellValue(currData.getFullName());
                    row.createCell(8).setCellValue(currData.getBranchCode());
                    row.createCell(9).setCellValue(currData.getBranchName());
                    row.createCell(10).setCellValue(currData.getProductName());
                    row.createCell(11).setCellValue(currData.getCurrency());
                    row.createCell(12).setCellValue(currData.getSinvestProductCode());
                    row.createCell(13).setCellValue(currData.getSwitchInProductName());
                    row.createCell(14).setCellValue(currData.getAvantradeOrderUnit());
                    row.createCell(15).setCellValue(currData.getSinvestOrderUnit());
                    row.createCell(16).setCellValue(currData.getAvantradeTransAmount());
                    row.createCell(17).setCellValue(currData.getSinvestTransAmount());
                    row.createCell(18).setCellValue(currData.getAvantradeTransFee());
                    row.createCell(19).setCellValue(currData.getSinvestTransFee());
                    row.createCell(20).setCellValue(currData.getReconResult());                  
                }
                log.info("Directory value : {}" , directory);
                // writeExcel saves the workbook under the upload's own file name in the folder.
                this.writeExcel(record.getFileName(), workbook, directory);
        	
        	}
        	else if(fileName != null &&
        			fileName.toLowerCase().endsWith(".txt")) {
        		
        		// The name is checked to be a bare file name, so the text file is created directly
        		// inside the folder.
        		File txtFile = new File(directory, requirePlainFileName(fileName));
                
                // Write the data as text to the file
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(txtFile))) {
                    // The header and each data line are joined with "|". In the string
                    // concatenation below, a null value prints as the text "null".
                    writer.write(String.join("|", headers));
                    writer.newLine();
                    
                    for (TransactionReconciliation currData : record.getData()) {
                        writer.write(currData.getTransDate() + "|" +
                                     currData.getTransNo() + "|" +
                                     currData.getTransType() + "|" +
                                     currData.getCif() + "|" +
                                     currData.getInvAccNo() + "|" +
                                     currData.getSid() + "|" +
                                     currData.getIfua() + "|" +
                                     currData.getFullName() + "|" +
                                     currData.getBranchCode() + "|" +
                                     currData.getBranchName() + "|" +
                                     currData.getProductName() + "|" +
                                     currData.getCurrency() + "|" +
                                     currData.getSinvestProductCode() + "|" +
                                     currData.getSwitchInProductName() + "|" +
                                     currData.getAvantradeOrderUnit() + "|" +
                                     currData.getSinvestOrderUnit() + "|" +
                                     currData.getAvantradeTransAmount() + "|" +
                                     currData.getSinvestTransAmount() + "|" +
                                     currData.getAvantradeTransFee() + "|" +
                                     currData.getSinvestTransFee() + "|" +
                                     currData.getReconResult());
                        writer.newLine();
                    }
                    
                    
                }
                
        	}
        	
        	// Lists the whole folder, not only the file just written.
        	File[] ListFiles = directory.listFiles();
        	
        	log.info("Listfile value : {}" , ListFiles.toString());
          	  List<File> files = new ArrayList<File>();
    	  
        	
        	 for(File download : ListFiles) {
        		 // This is a substring match: "recon.xls" also matches a name such as
        		 // "old_recon.xls.bak". Each match is sent as its own download with no content
        		 // type given.
        		 if(download.getName().contains(record.getFileName())){
        			 log.info("Found ? {}" , download.getName());
        			 Filedownload.save(download, null);
        			 
        		 }
        	 }
        	
        }catch(Exception e) {
        	log.error(e.getMessage(), e);
        }
	}
	
	/**
	 * Creates the folder if it is missing; mkdir makes only the last level. The workbook is closed
	 * in finally even when the write fails.
	 */
	private void writeExcel(String fileName, Workbook workbook, File directory) throws IOException {
        String name = fileName + ".xls";
        
        if (!directory.exists()) {
            directory.mkdir();
        }
        // The file name is validated before the path is joined with "/".
        try (FileOutputStream fos = new FileOutputStream(directory.getPath() + "/" + requirePlainFileName(fileName))) {
            workbook.write(fos);
            fos.flush();
            System.out.println("done!");
        } finally {
            workbook.close();
        }
    }

	/**
	 * File.getName returns the last path component, so it equals the input only when there is no
	 * separator. For example, "a/b.txt" gives "b.txt", which does not match, so this throws. A
	 * null name throws as well.
	 */
	private static String requirePlainFileName(String fileName) throws IOException {
		if (fileName == null || !new File(fileName).getName().equals(fileName)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return fileName;
	}
	
}
