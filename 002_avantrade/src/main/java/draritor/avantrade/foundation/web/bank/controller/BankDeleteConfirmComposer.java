/*
 * Confirms deletion of a bank that the caller passed under the "bank" arg key. It submits that
 * object unchanged to the bankEngine bean as a DELETE_BANK transaction. It then either opens the
 * notify page with a success message or reveals an inline error label and scrolls to it. The
 * parent is an AbstractMainWindowSearch, and Back returns to that container's search window.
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

public class BankDeleteConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	
	private Window 						winBankConfirm			;
	private AbstractMainWindowSearch 	parent					;
	
	private Label 						errCommonError			;
	
	/**
	 * Set only by getBankObject, to the Bank read from arg.
	 */
	private Bank						bank = null				;
	
	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		/* Get parent of the confirm window */
		parent = (AbstractMainWindowSearch) winBankConfirm.getParent();
	}	
	
	private Bank getBankObject(){
		// Only the "bank" key is read, and the cast fails unless the caller put a Bank there. No
		// field is changed before submission.
		bank = (Bank) arg.get("bank");
		
		return bank;
	}
	
	public ReturnCode doDelete() throws DraritorException {
		Bank bank =  getBankObject();
		
		BankEngine bankEngine = (BankEngine) ContextHelper.getApplicationContext().getBean("bankEngine");
		// For a delete the bank is the fourth argument and the third is null, the reverse of the
		// create flow.
		return bankEngine.submitBank(TransactionType.DELETE_BANK, bank, null, bank);
	}
	
	public void onClick$btnConfirm(final Event e){
		
		// The label is hidden first so that a stale failure message does not stay visible after a
		// retry.
		errCommonError.setVisible(false);
		
		Map<String, Object> args = new HashMap<String, Object>();
    	/* add the title and zul on args */
		args.put("title", CommonFns.getLabel("lbl.bank.deletenotifytitle"));
		// The notify page receives the search container's create zul together with the delete
		// title.
		args.put("zul", parent.getCreateZul());
		
		try {
			ReturnCode result = doDelete();
			
			if( !result.isError() ){
				args.put("Notification", CommonFns.getLabel("msg.bank.delete.success", 
						new Object[]{MessageHelper.getMessage(result)}));
				
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winBankConfirm);
			}else {
				errCommonError.setVisible(true);
				/* Scroll to the error message position */
				Clients.scrollIntoView(errCommonError);
				// This is the failure branch where the engine returned an error code: the text is
				// built from the ReturnCode.
				errCommonError.setValue(CommonFns.getLabel("msg.bank.delete.failed", 
						new Object[]{MessageHelper.getMessage(result)}));
			}
			
		} catch (DraritorException je) {
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			
			// The bank name for this message comes from the separate "bankName" arg key, not from
			// the Bank object under "bank".
			errCommonError.setValue(CommonFns.getLabel("msg.bank.delete.failed", 
										new Object[]{MessageHelper.getMessage(je.getCode(), 
												new Object[]{Module.BANK.toString(), arg.get("bankName") })})
				);
		}
	}
	
	public void onClick$btnBack(final Event e){
		backTo(parent.getWinSearch(), winBankConfirm);
	}
}
