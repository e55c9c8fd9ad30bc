package draritor.avantrade.foundation.web.bank.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * This class represents controller for zul bank resubmit 
 *
 */
public class BankResubmitComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	
	private Window winBankResubmit;
	private AbstractMainWindowRejected parent;
	private Textbox txtBankCode;
	private Textbox txtBankName;
	private Textbox txtSwiftCode;
	private Textbox txtBicCode;
	private Label errBankCodeEmpty;
	private Label errBankNameEmpty;
	private Label errBicCodeEmpty;
	private Label errBicCodeNotValid;
	private Bank bank;
	private Textbox txtBankId;
	
	private static final String AVM_DATA = "AVMData";

	/**
	 * This method do form validation of bank object
	 * @return TRUE if validates, FALSE otherwise 
	 */
	public boolean doValidate() {
		// The flag is set without returning early, so every empty field shows its own error at
		// once.
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtBankCode, errBankCodeEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtBankName, errBankNameEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtBicCode, errBicCodeEmpty)){
			flag = false;
		} else if(txtBicCode.getValue().length()!=8 && txtBicCode.getValue().length()!=11){
			errBicCodeNotValid.setVisible(true);
			flag = false;
		} else {
			errBicCodeNotValid.setVisible(false);
		}

		return flag;
	}

	/**
	 * This method to initiate controller of parent and set bank object to be resubmited
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registering this as the resubmit window lets the confirm page's back button return here.
		parent = (AbstractMainWindowRejected) winBankResubmit.getParent();
		parent.setWinResubmit(winBankResubmit);
		
		// arg must carry the AVMData entry; without it the deserialization call fails.
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
		bank = (Bank)serializedObject;
	}

	/**
	 * This method to get map of bank resubmit object
	 * @return Map of object
	 * @throws Exception
	 */
	public Map<String, Object> getArgs() throws Exception {
		// Collects the edited textbox values and passes along the rejection note, rejecter name
		// and AVMData that the confirm page needs.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("bankId", txtBankId.getValue());
		args.put("bankCode", txtBankCode.getValue());
		args.put("bankName", txtBankName.getValue());
		args.put("swiftCode", txtSwiftCode.getValue());
		args.put("bicCode", txtBicCode.getValue());
		args.put("rejectionNote", arg.get("rejectionNote"));
		args.put("rejectBy", arg.get("rejectBy"));
		args.put(AVM_DATA, arg.get(AVM_DATA));
		
		return args;
	}

	/**
	 * This method calls on zul save action event
	 * @param e
	 * @throws Exception
	 */
	public void onClick$btnSave(Event e) throws Exception {
		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.bankResubmitConfirm"),
					getArgs(), winBankResubmit);
		}
	}

	/**
	 * This method calls on zul back action event
	 * @param e
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(), winBankResubmit);
	}

}
