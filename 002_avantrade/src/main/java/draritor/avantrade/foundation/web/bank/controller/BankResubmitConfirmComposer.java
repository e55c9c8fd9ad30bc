/*
 * Sends a rejected bank transaction back for approval with the values entered on the resubmit
 * page. doAfterCompose registers this window with its AbstractMainWindowRejected parent. On
 * confirm, doResubmit calls getBankObject, which clones the rejected Bank from the
 * AVMApplicationData in arg and overwrites its code, name, SWIFT and BIC with the entered values.
 * The clone and the original AVM data then go to BankEngine.resubmitBank. Back returns to the
 * resubmit window that the parent recorded.
 */
package draritor.avantrade.foundation.web.bank.controller;

import com.draritor.beans.Cloner;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.engine.BankEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

/**
 * This class represents controller for zul bank resubmit confirm 
 *
 */
public class BankResubmitConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	
	private Window winBankResubmitConfirm;
	private AbstractMainWindowRejected parent;
	private Label errCommonError;
	
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Bank";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winBankResubmitConfirm.getParent();
		// Recorded on the parent as the confirm window.
		parent.setWinConfirm(winBankResubmitConfirm);
	}

	/**
	 * Returns a map with a single "newObject" entry, or null when arg has no AVMData;
	 * BankResubmitComposer.getArgs supplies every key read here.
	 */
	private Map<String, Object> getBankObject() throws DraritorException {
		Bank currentBank=null;
		Bank newBank=null;
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		
		if(AVMData != null){
			Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
			currentBank = (Bank)serializedObject;
			
			// The clone leaves the deserialized Bank unchanged, and fields not set below, such as
			// bankId, keep the rejected values.
			newBank = (Bank)Cloner.clone(currentBank);
			newBank.setBankCode(arg.get("bankCode").toString());
			newBank.setBankName(arg.get("bankName").toString());
			newBank.setSwiftCode(arg.get("swiftCode").toString());
			newBank.setBicCode(arg.get("bicCode").toString());
			// The delete status is reset to No on the resubmitted bank.
			newBank.setDeleteStatus(BooleanStatus.No.getCode());
			
			Map<String, Object> bankObjects = new HashMap<>();
			bankObjects.put("newObject", newBank);			
			
			return bankObjects;
		}
		return null;
		
	}
	
	/**
	 * This method resubmits the bank through the bank engine
	 * @return ReturnCode object 
	 * @throws DraritorException
	 */
	public ReturnCode doResubmit() throws DraritorException {
		// getBankObject is expected to find AVMData in arg, so the map is not null here.
		Map<String, Object> bankObjects = getBankObject();
		Bank newBank = (Bank) bankObjects.get("newObject");
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		
		BankEngine engine = (BankEngine) ContextHelper.getApplicationContext().getBean("bankEngine");
		
		return engine.resubmitBank(avmData, newBank);
	}
	
	/**
	 * This method calls on zul save confirm action event 
	 * @param e
	 */
	public void onClick$btnConfirm(Event e) {
		// Hidden first so the error from an earlier attempt is cleared.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<>();
		// Arguments for the notify page: the parent's create page and the resubmit title.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.bank.resubmitnotify"));

		try {
			ReturnCode result = doResubmit();
			// On success the user moves to the notify page. On an error code, or on a
			// DraritorException, the message is shown inline and the user stays on this page.
			if (!result.isError()) {
				args.put("Notification",
						CommonFns.getLabel("msg.common.resubmitsuccess", new Object[]{MODULE_NAME,
								arg.get("bankCode")}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
						winBankResubmitConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel("msg.common.resubmitfailed",
						new Object[]{MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException ex) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			// The exception's code is turned into a message with no parameters.
			errCommonError.setValue(MessageHelper.getMessage(ex.getCode(), new Object[0]));
		}
	}
	
	/**
	 * This method calls on zul back action event  
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the resubmit window registered on the parent, where the entered values can be
		// changed.
		backTo(parent.getWinResubmit(), winBankResubmitConfirm);
	}
}
