/*
 * Confirm step of the NAV upload: it takes the rows and file details that the upload page put in
 * the args and, on confirm, submits them as one upload group through the engine. setCIFData, run
 * from doAfterCompose, copies the rows into dataNAV before any button can be pressed. A successful
 * submit moves on to the notify page; an error result or a DraritorException shows the message in
 * the error label and keeps the user here, and back returns to the create window.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxNAVUpload;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class UTUploadNAVFileConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -3714888776869225322L;

	private Window winUTUploadNAVFileConfirm;
	private AbstractMainWindowCreate parent;

	private List<Object>[] dataNAV;

	private static final String MODULE_NAME = "UT NAV Upload";

	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast needs the parent to be the NAV main window; this window is then registered as
		// that parent's confirm window.
		parent = (UTUploadNAVFileMainWindowComposer) winUTUploadNAVFileConfirm.getParent();
		parent.setWinConfirm(winUTUploadNAVFileConfirm);

		setCIFData();
	}

	/**
	 * With a positive navCount, gives each row's NAV date a newly generated fund price group id,
	 * then attaches the upload id, file name and rows; with a count of 0 or no count, the group is
	 * returned without a NAV upload.
	 */
	private UTTransactionUploadGroup getUTTransactionUploadGroupObject() {

		UTTransactionUploadGroup utTransactionGroup = new UTTransactionUploadGroup();
		utTransactionGroup.setUtTransactionUploadGroupId(UUID.randomUUID());

		if (arg.get("navCount") != null) {
			int countDataNAV = Integer.parseInt(arg.get("navCount").toString());
			if (countDataNAV > 0) {
				UTTrxNAVUpload utTrxNav = new UTTrxNAVUpload();
				// setup nav
				for (int i = 0; i < dataNAV.length; i++) {
					utTrxNav.setFundPriceGroupId((Date) dataNAV[i].get(1), UUID.randomUUID());
				}
				utTrxNav.setFileUploadId((UUID) arg.get("navUploadId"));
				utTrxNav.setFileName(arg.get("txtNAVFile").toString());
				if (dataNAV != null) {
					utTrxNav.setNavs(dataNAV);
				}
				utTransactionGroup.setTrxNAVUpload(utTrxNav);
			}
		}

		return utTransactionGroup;
	}

	private ReturnCode doInsert() throws DraritorException {

		UTTransactionUploadGroup utTransactionGroup = getUTTransactionUploadGroupObject();

		UTTransactionUploadEngine utTransactionUploadEngine = (UTTransactionUploadEngine) ContextHelper.getApplicationContext().getBean(
				"UTTransactionUploadEngine");
		ReturnCode result = utTransactionUploadEngine.submitTransactionUpload(TransactionType.CREATE_UT_UPLOAD_NAV, Module.UT_UPLOAD_NAV,
				utTransactionGroup);

		return result;
	}

	public void onClick$btnConfirm(Event e) {
		errCommonError.setVisible(false);

		Map<String, Object> args = new HashMap<String, Object>();
		// The create page's zul goes to the notify page together with the title and, on success,
		// the message.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.uploadnav.title.notify"));

		try {
			ReturnCode result = doInsert();

			if (!result.isError()) {
				args.put("Notification",
						CommonFns.getLabel("lbl.ut.uploadnav.title.successnotify", new Object[] { MessageHelper.getMessage(result) }));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTUploadNAVFileConfirm);

			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("lbl.ut.upload.title.failnotify", new Object[] { MessageHelper.getMessage(result) }));
			}
		} catch (DraritorException e1) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The message is looked up by the exception's code, with MODULE_NAME and an empty
			// string as its two parameters.
			errCommonError.setValue(CommonFns.getLabel("lbl.ut.upload.title.failnotify",
					new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, "" }) }));
		}
	}

	private void setCIFData() {
		if (arg.get("dataNAV") != null) {
			dataNAV = (List<Object>[]) arg.get("dataNAV");
		}
	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinCreate(), winUTUploadNAVFileConfirm);
	}
}
