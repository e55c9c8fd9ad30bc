/*
 * Drives a popup that fills in a new cash account for a product. On compose, banks are fetched
 * from the "ReferenceLookupEngine" bean and listed with their id as the value. On OK, the
 * mandatory-field checks run, then the duplicate check. The CashAccount passed as the "object" arg
 * is filled from the inputs and handed to an optional caller through
 * UTProductAddCashAccountInterface, and the window closes.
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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTProductAddCashAccountComposer extends CommonComposer
{
	private static final long				 serialVersionUID	   = 1633962828624044782L;

	private Window							 winUTProductCashAccountAdd;

	private Textbox							 txtBranchName;
	private Listbox							 lbBank;
	private Textbox							 txtAccountName;
	private Textbox							 txtAccountNo;
	private Radiogroup						 rgrActive;

	private Label							 errBankEmpty;
	private Label							 errBranchNameEmpty;
	private Label							 errAccountNameEmpty;
	private Label							 errAccountNoEmpty;
	private Label							 errAccountNoAlreadyExists;

	/**
	 * Attribute key under which each bank list item also carries its bank code.
	 */
	private static final String				 ATTR_BANK			   = "Bank";

	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);

		initBank();
	}

	private void initBank() throws DraritorException
	{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");
		List<Bank> banks = engineRef.getBanks();

		Iterator<Bank> iterator = banks.iterator();
		while (iterator.hasNext())
		{
			Bank bank = iterator.next();

			// The label joins code and name with a dash: code "014" and name "Alpha" give
			// "014-Alpha". The value is the bank id, which is later cast to UUID.
			Listitem listitem = new Listitem(bank.getBankCode() + "-" + bank.getBankName(), bank.getBankId());
			listitem.setAttribute(ATTR_BANK, bank.getBankCode());
			listitem.setParent(lbBank);
		}
	}

	public void onClick$btnOk(Event e)
	{
		// The && means the duplicate check runs only after the mandatory checks pass, which
		// includes a bank being chosen before getSelectedItem() is dereferenced there.
		if (doValidateMandatoryField() && doValidateExistingItem())
		{
			CashAccount cashAccount = (CashAccount) arg.get("object");
			cashAccount.setBranchName(txtBranchName.getValue().trim());
			cashAccount.setAccountName(txtAccountName.getValue().trim());
			cashAccount.setAccountNo(txtAccountNo.getValue().trim());
			cashAccount.setBankId((UUID) lbBank.getSelectedItem().getValue());
			// The stored bank name is the list label, so it holds the "code-name" text, not the
			// bare name.
			cashAccount.setBankName(lbBank.getSelectedItem().getLabel());
			// Only index 0 means active. Any other index, including -1 when nothing is picked,
			// gives No.
			if (rgrActive.getSelectedIndex() == 0)
			{
				cashAccount.setAccountStatus(BooleanStatus.Yes.getCode());
			}
			else
			{
				cashAccount.setAccountStatus(BooleanStatus.No.getCode());
			}
			cashAccount.setDeleteStatus(BooleanStatus.No.getCode());

			UTProductAddCashAccountInterface caller = (UTProductAddCashAccountInterface) arg.get("caller");
			if (caller != null)
			{
				caller.doAfterAddCashAccount(cashAccount);
			}

			winUTProductCashAccountAdd.onClose();
		}
	}

	public void onClick$btnCancel(Event e)
	{
		winUTProductCashAccountAdd.onClose();
	}

	@SuppressWarnings("unchecked")
	private boolean doValidateExistingItem()
	{
		boolean flag = true;

		// The "cashAccountModelList" arg must be present; it holds the accounts already added.
		ListModelList cashAccountModelList = (ListModelList) arg.get("cashAccountModelList");
		int size = cashAccountModelList.size();
		for (int i = 0; i < size; i++)
		{
			CashAccount cashAccount = (CashAccount) cashAccountModelList.get(i);

			// An entry counts as a duplicate only when both the bank id and the account number
			// match. Numbers match ignoring case and surrounding spaces, so " ab12" matches
			// "AB12".
			if (cashAccount.getBankId().equals(lbBank.getSelectedItem().getValue())
					&& cashAccount.getAccountNo().trim().equalsIgnoreCase(txtAccountNo.getText().trim()))
			{
				errAccountNoAlreadyExists.setVisible(true);
				flag = false;
				break;
			}
		}

		return flag;
	}

	private boolean doValidateMandatoryField()
	{
		// There is no early return, so all four checks run on every click even after one has
		// failed.
		boolean flag = true;

		if (ComponentValidation.isEmptyCombobox(lbBank, errBankEmpty))
		{
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtBranchName, errBranchNameEmpty))
		{
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtAccountName, errAccountNameEmpty))
		{
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtAccountNo, errAccountNoEmpty))
		{
			flag = false;
		}

		return flag;
	}
}
