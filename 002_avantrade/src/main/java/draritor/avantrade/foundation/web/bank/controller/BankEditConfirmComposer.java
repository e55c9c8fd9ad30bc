/*
 * Confirms a bank edit. It takes the Bank passed under "bank" and overwrites its code, name, SWIFT
 * and BIC with the edited strings from the arg map. It then loads the bank with the same id
 * through the engine and submits both to the bankEngine bean as an UPDATE_BANK transaction.
 * Success opens the notify page. An error code or a DraritorException reveals an inline message.
 * Back returns to the edit window that BankEditComposer registered with the search container.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.engine.BankEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class BankEditConfirmComposer extends CommonComposer {
	
	private static final long 				serialVersionUID 	   = 1L;
	
	private Window 							winBankConfirm			;
	private AbstractMainWindowSearch 		parent					;
	
	private Label 							errCommonError			;
	
	private Bank							bank = null				;
	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		/* Get parent of the confirm window */
		parent = (AbstractMainWindowSearch) winBankConfirm.getParent();
		
		/* Register the confirm window with the parent */
		parent.setWinConfirm(winBankConfirm);
	}
	
	private Bank getBankObject(){
		// The object held in the arg map is changed in place, because the cast yields the same
		// reference.
		bank = (Bank) arg.get("bank");
		
		// Only these four fields are replaced; id, type and delete status stay as they were on the
		// passed object.
		bank.setBankCode(arg.get("bankCode").toString());
		bank.setBankName(arg.get("bankName").toString());
		bank.setSwiftCode(arg.get("swiftCode").toString());
		bank.setBicCode(arg.get("bicCode").toString());
		
		return bank;
	}
	
	/**
	 * Submits the bank update together with the currently stored bank.
	 */
	public ReturnCode doEdit() throws DraritorException {
		Bank bank =  getBankObject();
		
		BankEngine bankEngine = (BankEngine) ContextHelper.getApplicationContext().getBean("bankEngine");
		// Fetched by the id of the edited object, so the submission carries both the edited bank
		// and what the engine returns for that id.
		Bank prevBank = bankEngine.loadBankDetail(bank.getBankId());
		
		// The edited bank fills both the second and the third argument, and the loaded bank is the
		// fourth.
		return bankEngine.submitBank(TransactionType.UPDATE_BANK, bank, bank, prevBank);
	}
	
	public void onClick$btnConfirm(final Event e){
		
		// The label is hidden first so that an earlier failure message does not survive a retry.
		errCommonError.setVisible(false);
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.bank.editnotifytitle"));
		
		try {
			ReturnCode result = doEdit();
			
			if( !result.isError() ){
				args.put("Notification", CommonFns.getLabel("msg.bank.edit.success", 
											new Object[]{MessageHelper.getMessage(result)}));
				
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winBankConfirm);
			}
			else {
				errCommonError.setVisible(true);
				/* Scroll to the error message position */
				Clients.scrollIntoView(errCommonError);
				
				// This is the failure branch where the engine returned an error code: its message
				// comes from the ReturnCode.
				errCommonError.setValue(CommonFns.getLabel("msg.bank.edit.failed", 
										new Object[]{MessageHelper.getMessage(result)}));
			}
			
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			
			// When an exception is thrown, the message is built from its code, with the module
			// name and the "bankName" arg as arguments.
			errCommonError.setValue(CommonFns.getLabel("msg.bank.edit.failed", 
										new Object[]{MessageHelper.getMessage(je.getCode(), 
												new Object[]{Module.BANK.toString(), arg.get("bankName")})})
				);
		}
	}
	
	public void onClick$btnBack(final Event e){
		backTo(parent.getWinEdit(), winBankConfirm);
	}
}
