/*
 * Backs the bank edit form inside a search container and registers its window there as the edit
 * window. On submit it applies the same rules as the create form. It then passes the edited
 * values, the bank id, the original Bank object from its own arg map, a title and the container's
 * edit confirm composer to navigateTo for the bank confirm page. Back returns to the container's
 * search window.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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

public class BankEditComposer extends CommonComposer{

	private static final long 			serialVersionUID  			= 1L;
	
	private Window 						winBankEdit					;
	private AbstractMainWindowSearch	parent						;
	
	private Textbox 					txtBankCode					;
	private Textbox 					txtBankName					;
	private Textbox 					txtSwiftCode				;
	private Textbox 					txtBicCode					;
	/**
	 * Keeps the id of the bank being edited, so it travels to the confirm page with the other
	 * values.
	 */
	private Textbox						txtBankId					;
	
	private Label 						errBankCodeEmpty			;
	private Label 						errBankNameEmpty			;
	private Label 						errBicCodeEmpty				;
	private Label 						errBicCodeNotValid			;

	private static final Logger 	log = LogManager.getLogger(BankEditComposer.class);
	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		
		// The window's direct parent must be an AbstractMainWindowSearch, or the cast fails.
		parent = (AbstractMainWindowSearch) winBankEdit.getParent();
		
		// BankEditConfirmComposer's Back button uses this registration to return to this form.
		parent.setWinEdit(winBankEdit);
	}
	
	public Map<String, Object> getArg() throws Exception  {
		Map<String, Object> args = new HashMap<String, Object>();
		
		args.put("bankId", txtBankId.getValue());
		args.put("bankCode", txtBankCode.getValue());
		args.put("bankName", txtBankName.getValue());
		args.put("swiftCode", txtSwiftCode.getValue());
		args.put("bicCode", txtBicCode.getValue());

		args.put("title", CommonFns.getLabel("lbl.bank.editconfirmbank"));
        // The confirm page gets the edit confirm composer, not the create one that
        // BankCreateComposer passes.
        args.put("composer", parent.getConfirmEditComposer());
        /* pass on the bank being edited */
        args.put("bank", arg.get("bank"));
        
        return args;
	}
	
	/**
	 * The rules match BankCreateComposer: code, name and BIC are required, and the SWIFT code is
	 * not checked.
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
				navigateTo(ResourceHelper.getFoundationResource("zul.bankConfirm"), getArg(), winBankEdit);
			} catch (Exception ex) {
				// The failure reaches only the log, so the user stays on the form with no message.
				log.error(ex.getMessage(), ex);
			}
		}
	}
	
	public void onClick$btnBack(final Event e){
		backTo(parent.getWinSearch(), winBankEdit);
	}
	
}
