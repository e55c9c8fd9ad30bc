/*
 * Backs the bank creation form. After composition it registers its window with the enclosing
 * create container. On submit it checks the required fields, then builds a map from the four field
 * values, a title and the container's confirm composer, and passes it to navigateTo for the bank
 * confirm page. getArg runs only after doValidate returns true, and an exception from building the
 * map or navigating is logged, not shown to the user.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class BankCreateComposer extends CommonComposer{

	private static final long 			serialVersionUID  			= 1L;
	
	private Window 						winBankCreate				;
	private AbstractMainWindowCreate	parent						;
	
	private Textbox 					txtBankCode					;
	private Textbox 					txtBankName					;
	private Textbox 					txtSwiftCode				;
	private Textbox 					txtBicCode					;
	
	private Label 						errBankCodeEmpty			;
	private Label 						errBankNameEmpty			;
	private Label 						errBicCodeEmpty				;
	private Label 						errBicCodeNotValid			;

	private static final Logger 	log = LogManager.getLogger(BankCreateComposer.class);
	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The window field is never assigned in this class, so it must already be set when
		// super.doAfterCompose returns. The cast fails unless the window's direct parent is an
		// AbstractMainWindowCreate.
		parent = (AbstractMainWindowCreate) winBankCreate.getParent();
		
		parent.setWinCreate(winBankCreate);
	}
	
	/**
	 * The four value keys must match what BankCreateConfirmComposer reads with toString: bankCode,
	 * bankName, swiftCode and bicCode.
	 */
	public Map<String, Object> getArg() throws Exception  {
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("bankCode", txtBankCode.getValue());
		args.put("bankName", txtBankName.getValue());
		args.put("swiftCode", txtSwiftCode.getValue());
		args.put("bicCode", txtBicCode.getValue());

		args.put("title", CommonFns.getLabel("lbl.bank.createconfirmbank"));
        args.put("composer", parent.getConfirmComposer());
        
        return args;
	}
	
	/**
	 * Every check runs rather than stopping at the first failure, so all empty-field labels can
	 * show together. The SWIFT code is not checked.
	 */
	public boolean doValidate(){
		boolean flag = true;

		/* bank code */
		if (ComponentValidation.isEmptyTextbox(txtBankCode, errBankCodeEmpty)) {
			flag = false;
		}
		
		/* bank name */
		if (ComponentValidation.isEmptyTextbox(txtBankName, errBankNameEmpty)) {
			flag = false;
		}
		
		/* bic code */
		if (ComponentValidation.isEmptyTextbox(txtBicCode, errBicCodeEmpty)) {
			flag = false;
		}else{
			// The BIC must be either 8 or 11 characters long.
			if (txtBicCode.getValue().length() != 8 && txtBicCode.getValue().length() != 11 ) {
				errBicCodeNotValid.setVisible(true);
				flag = false;
			}else{
				errBicCodeNotValid.setVisible(false);
			}
		}
		
		return flag;
	}
	
	public void onClick$btnSubmit(final Event e){
		if (doValidate()) {
			try {
				navigateTo(ResourceHelper.getFoundationResource("zul.bankConfirm"), getArg(), winBankCreate);
			} catch (Exception e1) {
				// The user stays on the form and sees no message, because the failure only reaches
				// the log.
				log.error(e1.getMessage(), e1);
			}
		}
	}
	
}
