/*
 * Backs the confirm step of the Sinvest file import. It receives the parsed upload data as
 * composer arguments and, on confirm, hands all of it to ImportDataEngine.processImportFile, then
 * shows a notification page or an inline error. doAfterCompose must run first, because it binds
 * the MainWinImportData parent and calls setData, which fills the fields that every later handler
 * reads. For SID files, each row's client code is checked against registered customers before
 * anything is inserted, and one unknown code stops the import. A traceCode, taken from the
 * arguments or generated here, tags every log line and is passed to the engine.
 */
package draritor.avantrade.sinvest.web.importdata.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.UploadFailSidReport;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.sinvest.model.engine.ImportDataEngine;
import draritor.avantrade.ut.model.domain.UploadCustomerPersonalDetail;
import draritor.avantrade.ut.model.domain.UploadSubscriptionFileDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Window;

public class SinvestImportDataCreateConfirmComposer extends CommonComposer{
	
	private static final long serialVersionUID = -3714888776869225322L;
	private Window winImportDataConfirm;
	private MainWinImportData parent;
	/**
	 * Each data field below stays null unless setData finds its argument key, and a null is passed
	 * on to the engine as it is.
	 */
	private List<Object[]> datas;
	private List<Object>[] dataNAV;
	private List<UploadFailSidReport> failReports;
	private List<Object>[] dataRedmAcct;
	private List<UploadCustomerPersonalDetail> dataUploadCustomerPersonal;
	private List<UploadSubscriptionFileDetail> dataUploadSubscriptionFile;
	/**
	 * Correlates the log entries of one import; setData takes it from the traceCode argument or
	 * sets a random UUID.
	 */
	private String traceCode = null;
	private static final String MODULE_NAME = "Import Data Sinvest";

	/**
	 * setData replaces these with the fileTypeValue, fileTypeLabel and txtFileName arguments, so
	 * the empty defaults hold only until then.
	 */
	private String fileType ="";
	private String fileTypeLabel ="";
	private String fileName="";
		
	private Label errCommonError;
	
	/**
	 * Of these fileType codes, SID, INV and LIQ are the ones onClick$btnConfirm compares to choose
	 * the validation and the message wording.
	 */
	private static final String SID = "SID";
	private static final String INV = "INV";
	private static final String RED = "RED";
	private static final String DIS = "DISTRIBUTED";
	private static final String LIQ = "LIQUIDATION";
	private static final String NAV = "NAV";
	
	private static final Logger logger = LogManager.getLogger(SinvestImportDataCreateConfirmComposer.class);
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// The window fields are wired by the superclass compose, so the parent lookup has to come
		// after it.
		super.doAfterCompose(comp);
		// The cast fails unless the confirm page sits inside a MainWinImportData; onClick$btnBack
		// later uses this same parent.
		parent = (MainWinImportData)winImportDataConfirm.getParent();
		parent.setWinConfirm(winImportDataConfirm);
		setData();
	}
	
	private ReturnCode doInsert() throws DraritorException{
		ImportDataEngine importDataEngine = (ImportDataEngine) ContextHelper.getApplicationContext().getBean("importDataEngine");
		logger.info("[{}] [COMPS] fileName : {}", traceCode, fileName);
		logger.info("[{}] [COMPS] fileType : {}", traceCode, fileType);
		logger.info("[{}] [COMPS] datas : {}", traceCode, datas);
		logger.info("[{}] [COMPS] dataNAV : {}", traceCode, dataNAV);
		logger.info("[{}] [COMPS] failReports : {}", traceCode, failReports);
		logger.info("[{}] [COMPS] dataRedmAcct : {}", traceCode, dataRedmAcct);
		// All eight collections go through unchanged whatever the file type, together with
		// fileName, fileType and traceCode; onClick$btnConfirm treats a null return as the
		// upload-failed case.
		return importDataEngine.processImportFile(fileName, fileType, datas, dataNAV, failReports, dataRedmAcct, dataUploadCustomerPersonal, dataUploadSubscriptionFile, traceCode);
	}
	
	public void onClick$btnConfirm(Event e) {
		// Hides any error left from an earlier failed attempt before trying again.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// Every outcome below shares this args map and differs only in the Notification entry.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.sinvest.importdata.titleconfirm"));
		try {
			// validate Client Codes
			if (fileType.equals(SID) && !validateClientCodes()) {
				// The short-circuit limits the customer lookups to SID files. A failed check shows
				// the DATA_FAILED_INSERT text and returns before doInsert, so no data from the
				// file is submitted.
				args.put("Notification", CommonFns.getLabel("msg.importdata.create.failed",
						new Object[] { MessageHelper.getMessage(ReturnCode.DATA_FAILED_INSERT.getCode(), new Object[] { "Import File", fileTypeLabel }) }));
				navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args, winImportDataConfirm);
				return;
			}
			ReturnCode result = doInsert();
			// A null result takes its wording from fileType. LIQ or INV uses the product-closure
			// label with the raw fileType; any other type uses the corporate-customer label with
			// fileTypeLabel. Both carry the UPLOAD_FAILED message.
			if(result==null){
				args.put("Notification", CommonFns.getLabel("msg.importdata.create.empty"));
				if (fileType.equals(LIQ) || fileType.equals(INV)) {
					args.put("Notification", CommonFns.getLabel("msg.ut.productclosure.create.success", new Object[] { MessageHelper
						.getMessage(ReturnCode.UPLOAD_FAILED.getCode(), new Object[] { "Import File ", fileType }) }));
				}
				else {
					args.put("Notification", CommonFns.getLabel("lbl.foundation.customer.corporate.create.successnotify", 
							new Object[]{MessageHelper.getMessage(ReturnCode.UPLOAD_FAILED.getCode(), new Object[]{"Import File",fileTypeLabel}) }));
				}
			} 
			else {
				// When a return code comes back, LIQ files show the engine's own message
				// parameters, while other types fill the message with Import File and
				// fileTypeLabel.
				if (fileType.equals(LIQ)) {
					args.put("Notification", CommonFns.getLabel("msg.ut.productclosure.create.success",
							new Object[] { MessageHelper.getMessage(result.getCode(), result.getMessageParam()) }));
				} else {
					args.put("Notification", CommonFns.getLabel("msg.importdata.create.failed",
							new Object[] { MessageHelper.getMessage(result.getCode(), new Object[] { "Import File", fileTypeLabel }) }));
				}
			}
			navigateTo(ResourceHelper.getFoundationResource("zul.commonNotify"), args, winImportDataConfirm);
		} catch (DraritorException e1) {
			// An engine exception keeps the user on the confirm page and shows the code's message
			// inline, scrolled into view.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel("lbl.sinvest.upload.failnotify",
					new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, "" }) }));
		} catch (InterruptedException ex) {
			// validateClientCodes declares InterruptedException, and it is rethrown here
			// unchecked.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Checks rows in order and stops at the first client code with no Customer, after logging it
	 * and showing a message box; a null or empty datas list passes.
	 */
	private boolean validateClientCodes() throws DraritorException, InterruptedException {
		ImportDataEngine importDataEngine = (ImportDataEngine) ContextHelper.getApplicationContext().getBean("importDataEngine");
		if (datas != null && !datas.isEmpty()) {
			for (Object[] data : datas) {
				String clientCode = "";
                // The column depends on row width: a row of 100 values reads index 96, and a row
                // of 79 values reads index 78.
                if (data.length > 80) {
                    clientCode = data[96].toString();
                }
                else {
                    clientCode = data[78].toString();
                }
				Customer customer = importDataEngine.getCustomerByClientCode(clientCode);
				if (customer == null) {
					logger.info("[{}] Client Code {} Not Registered", traceCode, clientCode);
					Messagebox.show("Client Code " + clientCode + " Not Registered", CommonFns.getLabel("common.warning"), Messagebox.OK,
							Messagebox.INFORMATION);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Reads the arguments given when this confirm page was opened. The optional collections are
	 * assigned only when present, while the three strings at the end are assigned unconditionally,
	 * so a missing key leaves null in place of the empty defaults.
	 */
	@SuppressWarnings("unchecked")
	private void setData() {
		if (arg.get("datas") != null)
			datas = (List<Object[]>) arg.get("datas");
		if (arg.get("dataNAV") != null)
			dataNAV = (List<Object>[])arg.get("dataNAV");
		if (arg.get("failReports") != null)
			failReports = (List<UploadFailSidReport>) arg.get("failReports");
		if (arg.get("dataRedmAcct") != null)
			dataRedmAcct = (List<Object>[])arg.get("dataRedmAcct");
		if (arg.get("dataUploadCustomerPersonal") != null)
			dataUploadCustomerPersonal = (List<UploadCustomerPersonalDetail>)arg.get("dataUploadCustomerPersonal");
		if (arg.get("dataUploadSubscriptionFile") != null)
			dataUploadSubscriptionFile = (List<UploadSubscriptionFileDetail>)arg.get("dataUploadSubscriptionFile");
		// A supplied traceCode is reused; otherwise a random UUID is made so that the log lines of
		// this import still share one id.
		if (arg.get("traceCode") != null)
			traceCode = (String) arg.get("traceCode");
		else traceCode = UUID.randomUUID().toString();
		fileType = (String) arg.get("fileTypeValue");
		fileTypeLabel = (String)arg.get("fileTypeLabel");
		fileName = (String) arg.get("txtFileName");
	}
	
	public void onClick$btnBack(Event e) {
		// Goes back through backTo to the create window the parent holds, leaving this confirm
		// window.
		backTo(parent.getWinCreate(), winImportDataConfirm);
	}
}
