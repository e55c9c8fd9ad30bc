/*
 * Drives the confirmation step of a unit-trust upload. On compose it registers its window with the
 * parent main window and copies the parsed subscription, redemption, switching and
 * customer-extension rows from the window arguments. On confirm it builds an upload group from
 * those rows and from the counts, file names and upload ids in the same arguments. It submits the
 * group through the upload engine bean, then either navigates to a notification page or shows the
 * error label. Back returns to the parent's create window.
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
import draritor.avantrade.ut.model.domain.UTCustomerExtUpload;
import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;
import draritor.avantrade.ut.model.domain.UTTrxRedsUpload;
import draritor.avantrade.ut.model.domain.UTTrxSubsUpload;
import draritor.avantrade.ut.model.domain.UTTrxSwiUpload;
import draritor.avantrade.ut.model.engine.UTTransactionUploadEngine;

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

public class UTUploadFileConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -3714888776869225322L;
	
	/**
	 * The confirm window this composer drives; it is registered with the parent and used as the
	 * source window for navigation.
	 */
	private Window winUTUploadFileConfirm;
	
	private AbstractMainWindowCreate parent;
	
	/**
	 * Parsed rows for each upload type, filled by setCIFData from the window arguments and left
	 * null when the argument is absent.
	 */
	private List<Map<String, Object>> dataSubsTrx;
	private List<Map<String, Object>> dataRedsTrx;
	private List<Map<String, Object>> dataSwiTrx;
	private List<Map<String, Object>> dataCustomerExt;
	private static final String MODULE_NAME = "UT Transaction Upload";
	
	private Label errCommonError;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent must be the upload main window, or the cast fails; both click handlers read
		// this field.
		this.parent = (UTUploadFileMainWindowComposer) this.winUTUploadFileConfirm.getParent();
		this.parent.setWinConfirm(this.winUTUploadFileConfirm);
		
		// The rows are kept in fields so getUTTransactionUploadGroupObject can attach them when
		// confirm is clicked.
		this.setCIFData();
	}

	/**
	 * A section is attached only when its count argument exists and parses above zero: subsCount
	 * "3" adds a subscription section, while "0" or a missing key leaves it unset. A section whose
	 * rows are null is still attached with its upload id and file name, but with no rows.
	 */
	private UTTransactionUploadGroup getUTTransactionUploadGroupObject() {
		UTTransactionUploadGroup utTransactionGroup = new UTTransactionUploadGroup();
		
		// A new random id is made on every call, so each confirm click submits a distinct group.
		utTransactionGroup.setUtTransactionUploadGroupId(UUID.randomUUID());
		utTransactionGroup.setSellingAgentCode(this.arg.get("sellingAgentCode").toString());
		utTransactionGroup.setSellingAgentId(UUID.fromString(arg.get("sellingAgentId").toString()));
		
		if (this.arg.get("subsCount") != null) {
			int countDataSubs = Integer.parseInt(this.arg.get("subsCount").toString());
			if (countDataSubs > 0) {
				UTTrxSubsUpload utTrxSubs = new UTTrxSubsUpload();
				utTrxSubs.setFileUploadId((UUID) this.arg.get("subsUploadId"));
				utTrxSubs.setFileName(this.arg.get("txtSubscriptionFile").toString());
				if (this.dataSubsTrx != null) {
					utTrxSubs.setTrxs(this.dataSubsTrx);
				}
				utTransactionGroup.setTrxSubUpload(utTrxSubs);
			}
		}
		
		if (this.arg.get("redsCount") != null) {
			int countDataReds = Integer.parseInt(this.arg.get("redsCount").toString());
			if (countDataReds > 0) {
				UTTrxRedsUpload utTrxReds = new UTTrxRedsUpload();
				utTrxReds.setFileUploadId((UUID) this.arg.get("redsUploadId"));
				utTrxReds.setFileName(this.arg.get("txtRedemptionFile").toString());
				if (this.dataRedsTrx != null) {
					utTrxReds.setTrxs(this.dataRedsTrx);
				}
				utTransactionGroup.setTrxRedUpload(utTrxReds);
			}
		}
		
		if (this.arg.get("swiCount") != null) {
			int countDataSwi = Integer.parseInt(this.arg.get("swiCount").toString());
			if (countDataSwi > 0) {
				UTTrxSwiUpload utTrxSwi = new UTTrxSwiUpload();
				utTrxSwi.setFileUploadId((UUID) this.arg.get("swiUploadId"));
				utTrxSwi.setFileName(this.arg.get("txtSwitchingFile").toString());
				if (this.dataSwiTrx != null) {
					utTrxSwi.setTrxs(this.dataSwiTrx);
				}
				utTransactionGroup.setTrxSwiUpload(utTrxSwi);
			}
		}
		
		if (this.arg.get("customerExtCount") != null) {
			int countDataNAV = Integer.parseInt(this.arg.get("customerExtCount").toString());
			if (countDataNAV > 0) {
				UTCustomerExtUpload customerExt = new UTCustomerExtUpload();
				customerExt.setFileUploadId((UUID) this.arg.get("custUploadId"));
				customerExt.setFileName(this.arg.get("customerExtFilename").toString());
				if (this.dataCustomerExt != null) {
					customerExt.setCustomers(dataCustomerExt);
				}
				utTransactionGroup.setCustomerExtUpload(customerExt);
			}
		}
		
		return utTransactionGroup;
	}

	@SuppressWarnings("unchecked")
	private ReturnCode doInsert() throws DraritorException {
		UTTransactionUploadGroup utTransactionGroup = getUTTransactionUploadGroupObject();
		UTTransactionUploadEngine utTransactionUploadEngine = (UTTransactionUploadEngine) ContextHelper.getApplicationContext().getBean(
				"UTTransactionUploadEngine");
		return utTransactionUploadEngine.submitTransactionUpload(TransactionType.CREATE_UT_UPLOAD_TRANSACTION, Module.UT_UPLOAD_TRANSACTION, utTransactionGroup);
	}
	
	public void onClick$btnConfirm(Event e) {
		// Hides any error left over from an earlier attempt before trying again.
		this.errCommonError.setVisible(false);
		
		Map<String, Object> args = new HashMap<>();
		// Passes the parent's create page on to the notification page, together with the title and
		// message.
		args.put("zul", this.parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.ut.upload.title.notify"));

		try {
			ReturnCode result = this.doInsert();
			if (!result.isError()){
				args.put("Notification", CommonFns.getLabel("lbl.ut.upload.title.successnotify", 
								new Object[] { MessageHelper.getMessage(result) }));
				this.navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, this.winUTUploadFileConfirm);
				
			} else {
				// A failing return code and a thrown exception both end in the same error label,
				// made visible and scrolled into view.
				this.errCommonError.setVisible(true);
				Clients.scrollIntoView(this.errCommonError);
				this.errCommonError.setValue(CommonFns.getLabel("lbl.ut.upload.title.failnotify", 
								new Object[] { MessageHelper.getMessage(result) }));
			}
			

		} catch (DraritorException e1) {
			this.errCommonError.setVisible(true);
			Clients.scrollIntoView(this.errCommonError);

			this.errCommonError.setValue(CommonFns.getLabel("lbl.ut.upload.title.failnotify", 
					new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[] {MODULE_NAME, ""})}));
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private void setCIFData() {
		
		if (this.arg.get("dataSubsTrx") != null) {
			this.dataSubsTrx = (List<Map<String, Object>>) this.arg.get("dataSubsTrx");
		}
		
		if (this.arg.get("dataRedsTrx") != null) {
			this.dataRedsTrx = (List<Map<String, Object>>) this.arg.get("dataRedsTrx");
		}
		
		if (this.arg.get("dataSwiTrx") != null) {
			this.dataSwiTrx = (List<Map<String, Object>>) this.arg.get("dataSwiTrx");
		}
		
		if (this.arg.get("dataCustomerExt") != null) {
			this.dataCustomerExt = (List<Map<String, Object>>) this.arg.get("dataCustomerExt");
		}
		
		
	}

	public void onClick$btnBack(Event e) {
		// Returns to the parent's create window without submitting anything.
		this.backTo(this.parent.getWinCreate(), this.winUTUploadFileConfirm);
	}
}
