/*
 * Drives a popup window that edits a cash account handed in through the composer's arguments. On
 * compose it copies the account's fields into the form and fills the bank list from the reference
 * lookup engine, preselecting the account's current bank. On OK it checks the three mandatory
 * fields, writes the form back into that same account object and passes it, with its row index, to
 * the caller before closing; Cancel just closes.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.CashAccount;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTProductEditCashAccountComposer extends CommonComposer 
{
	private static final long serialVersionUID = 1633962828624044782L;

	private Window winUTProductCashAccountEdit;
	
	private Textbox txtBranchName;
	private Listbox lbBank;
	private Textbox txtAccountName;
	private Label lblAccountNo;
	private Radiogroup rgrActive;
	
	private Label errBankEmpty;
	private Label errBranchNameEmpty;
	private Label errAccountNameEmpty;
	
	private static final String ATTR_BANK = "Bank";
	
	private CashAccount cashAccount;
	
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		
		// The "object" argument must be a non-null CashAccount, since its fields are read straight
		// into the form.
		cashAccount = (CashAccount) arg.get("object");
		
		lblAccountNo.setValue(cashAccount.getAccountNo());
		txtBranchName.setValue(cashAccount.getBranchName());
		txtAccountName.setValue(cashAccount.getAccountName());
		
		// A status code equal to Yes selects the first radio (active); any other code selects the
		// second.
		if (cashAccount.getAccountStatus().shortValue() == BooleanStatus.Yes.getCode())
		{
			rgrActive.setSelectedIndex(0);
		}
		else
		{
			rgrActive.setSelectedIndex(1);
		}
		
		initBank(cashAccount.getBankId());
    }
	
	/**
	 * Adds one item per bank, valued by bank id, and selects the item whose id equals bankId, so a
	 * null or unknown bankId leaves no bank selected.
	 */
	private void initBank(UUID bankId) throws DraritorException
	{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) 
				ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Bank> banks = engineRef.getBanks();
		
		Iterator<Bank> iterator = banks.iterator();
        while (iterator.hasNext()) 
		{
			Bank bank = iterator.next();
			// For example, code 014 and name Central give the label "014-Central".
			Listitem listitem = new Listitem(bank.getBankCode() + "-" + bank.getBankName(), bank.getBankId());
			listitem.setAttribute(ATTR_BANK, bank.getBankCode());
			listitem.setParent(lbBank);
			if (bank.getBankId().equals(bankId)) 
				listitem.setSelected(true);
		}
	}
	
	public void onClick$btnOk(Event e) 
	{
		// Nothing is written back unless every mandatory field passes; otherwise the window stays
		// open.
		if(doValidateMandatoryField())
		{
			// This is the same instance loaded in doAfterCompose, so the edits change the caller's
			// object in place.
			CashAccount cashAccount = (CashAccount) arg.get("object");
			cashAccount.setBranchName(txtBranchName.getValue().trim());
			cashAccount.setAccountName(txtAccountName.getValue().trim());
			cashAccount.setBankId((UUID) lbBank.getSelectedItem().getValue());
			// The bank name takes the whole item label, so it holds the code-name text, e.g.
			// "014-Central", not the bare name.
			cashAccount.setBankName(lbBank.getSelectedItem().getLabel());
			
			if (rgrActive.getSelectedIndex() == 0)
			{
				cashAccount.setAccountStatus(BooleanStatus.Yes.getCode());
			}
			else
			{
				cashAccount.setAccountStatus(BooleanStatus.No.getCode());
			}
			
			// Saving always marks the account as not deleted.
			cashAccount.setDeleteStatus(BooleanStatus.No.getCode());
			
			UTProductEditCashAccountInterface caller = (UTProductEditCashAccountInterface) arg.get("caller");
			
			// With no caller the object is still changed in place, but no callback runs.
			if (caller != null)
			{
				// The index is read through toString and parsed, so any argument whose text is an
				// integer works; a missing value throws.
				int ind = Integer.parseInt(arg.get("ind").toString());
				caller.doAfterEditCashAccount(ind, cashAccount);
			}
			
			winUTProductCashAccountEdit.onClose();			
		}
	}
	
	public void onClick$btnCancel(Event e) 
	{
		winUTProductCashAccountEdit.onClose();
	}
	
	/**
	 * All three checks run with no early return, so every empty field's error label is handled in
	 * one pass; true only if none is empty.
	 */
	private boolean doValidateMandatoryField()
	{
		boolean flag = true;
		
		if(ComponentValidation.isEmptyCombobox(lbBank, errBankEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyTextbox(txtBranchName, errBranchNameEmpty))
			flag = false;
		
		if(ComponentValidation.isEmptyTextbox(txtAccountName, errAccountNameEmpty))
			flag = false;
		
		return flag;
	}
}
