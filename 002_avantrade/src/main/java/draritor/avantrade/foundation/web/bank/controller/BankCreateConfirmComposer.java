/*
 * Confirms a new bank. It reads the values the create form put in its arg map, builds a Bank with
 * a fresh random id, and submits it to the bankEngine bean as a CREATE_BANK transaction. On a
 * non-error ReturnCode it opens the notify page with the create container's zul and a success
 * message. An error code or a DraritorException instead reveals an inline error label and scrolls
 * to it. Back returns to the create window that BankCreateComposer registered with the parent.
 */
package draritor.avantrade.foundation.web.bank.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BankType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.engine.BankEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class BankCreateConfirmComposer extends CommonComposer {
	
	private static final long 			serialVersionUID 	   = 1L;
	
	private Window 						winBankConfirm			;
	private AbstractMainWindowCreate 	parent					;
	
	private Label 						errCommonError			;
	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		/* Get parent of the confirm window */
		parent = (AbstractMainWindowCreate) winBankConfirm.getParent();
		
		/* Register the confirm window with the parent */
		parent.setWinConfirm(winBankConfirm);
	}
	
	/**
	 * Each call builds a new object with a new random UUID, so two confirm clicks submit two banks
	 * with different ids.
	 */
	private Bank getBankObject(){
		Bank bank = new Bank();
		
		bank.setBankId(UUID.randomUUID());
		// These four keys must be present and non-null in arg, or toString throws a
		// NullPointerException before anything is submitted.
		bank.setBankCode(arg.get("bankCode").toString());
		bank.setBankName(arg.get("bankName").toString());
		bank.setSwiftCode(arg.get("swiftCode").toString());
		bank.setBicCode(arg.get("bicCode").toString());
		// Every bank created through this page is typed OTHER_BANK and marked as not deleted.
		bank.setBankType(BankType.OTHER_BANK.getCode());
		bank.setDeleteStatus(BooleanStatus.No.getCode());
		
		return bank;
	}
	
	public ReturnCode doInsert() throws DraritorException {
		Bank bank = getBankObject();
		BankEngine bankEngine = (BankEngine) ContextHelper.getApplicationContext().getBean("bankEngine");
		
		// The new bank goes in as the third argument with null as the fourth, where the edit flow
		// passes the bank it loaded before.
		return bankEngine.submitBank(TransactionType.CREATE_BANK, bank, bank, null);
	}
	
	public void onClick$btnConfirm(final Event e) throws DraritorException {
		
		// The label is hidden first so that a successful retry does not leave an earlier failure
		// message visible.
		errCommonError.setVisible(false);
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page receives the container's create zul alongside the title and the message.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.bank.createnotifytitle"));
		
		try {
			ReturnCode result = doInsert();
			
			if( !result.isError() ){
				args.put("Notification", CommonFns.getLabel("msg.bank.create.success", 
						new Object[]{MessageHelper.getMessage(result)}));
				
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winBankConfirm);
			}
			else {
				/* Show error message */
				errCommonError.setVisible(true);
				/* Scroll to the error message position */
				Clients.scrollIntoView(errCommonError);
				// This is the failure branch where the engine returned an error code: its message
				// is resolved from the ReturnCode itself.
				errCommonError.setValue(CommonFns.getLabel("msg.bank.create.failed", 
						new Object[]{MessageHelper.getMessage(result)}));
			}
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			
			// A thrown exception carries no ReturnCode, so the message is resolved from the
			// exception code, with the module name and the bank name from arg as arguments.
			errCommonError.setValue(CommonFns.getLabel("msg.bank.create.failed", 
										new Object[]{MessageHelper.getMessage(je.getCode(), 
													new Object[]{Module.BANK.toString(), arg.get("bankName")})})
				);
			
		}
	}
	
	public void onClick$btnBack(final Event e){
		backTo(parent.getWinCreate(), winBankConfirm);
	}
}
