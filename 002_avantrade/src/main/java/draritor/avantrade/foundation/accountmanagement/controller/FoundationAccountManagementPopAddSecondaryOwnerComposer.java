/*
 * Runs a popup that picks a secondary owner for an investment holder: a customer search fills the
 * CIF number and name, the customer's settlement accounts fill a list, and choosing one shows its
 * holder name. The search is started with this composer as caller, and its result comes back
 * through doAfterSearchSecondaryOwnerResult. When "editStatus" is passed, the popup opens
 * pre-filled from "invHolder" and "settAcc" with the matching account selected. OK validates all
 * four fields, copies the choice into the InvestmentHolder passed as "object", calls the "caller"
 * back with the "ind" index and closes the popup.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationAccountManagementPopAddSecondaryOwnerComposer extends CommonComposer implements FoundationAmSearchSecondaryOwnerResultInterface {
	private static final long serialVersionUID = 1498831433770312160L;
	private Window winCommonAddSecondaryOwner;
	private Textbox txtCifNumber;
	private Textbox txtCifName;
	private Listbox lbSettlementAccountNumber;
	private Textbox txtSettlementAccountHolderName;
	/**
	 * These error labels are wired by id and passed to the validation helpers in doValidate.
	 */
	@SuppressWarnings("unused")
	private Label errCifNumberEmpty;
	@SuppressWarnings("unused")
	private Label errCifNameEmpty;
	@SuppressWarnings("unused")
	private Label errSettlementAccountNumberEmpty;
	@SuppressWarnings("unused")
	private Label errSettlementAccountHolderEmpty;
	private List<SettlementAccount> settlementAccounts;
	private SettlementAccount settlementAccount;
	private Customer customer;

	public void onClick$btnSearch(Event e) throws DraritorException {
		search();
	}

	protected void search() throws DraritorException {
		// A new empty Customer is kept in the field and handed to the search; OK later copies
		// holder fields from this same object.
		Map<String, Object> arg = new HashMap<String, Object>();
		customer = new Customer();
		arg.put("caller", this);
		Search.searchSecondaryOwnerResult(winCommonAddSecondaryOwner, arg, customer);
	}

	public void doAfterSearchSecondaryOwnerResult(Customer customer) throws DraritorException {
		// A result without a customer id changes nothing, so the previous values stay on screen.
		if (customer.getCustomerId() != null) {
			AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
			txtCifNumber.setValue(customer.getCifBank());
			txtCifName.setValue(customer.getFirstName() + " " + customer.getMiddleName() + " " + customer.getLastName());
			settlementAccounts = accountEngine.loadSettlementAccountByCustId(customer.getCustomerId());
			// The list is rebuilt for the new customer: a "please select" entry with a null value
			// comes first and the holder name is cleared until an account is chosen.
			lbSettlementAccountNumber.getChildren().clear();
			Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"), null);
			pleaseSelect.setParent(lbSettlementAccountNumber);
			txtSettlementAccountHolderName.setValue("");
			for (SettlementAccount settlementAccount : settlementAccounts) {
				String accountNo = settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo();
				// The label is the account number followed by the currency in brackets, e.g.
				// "ACC1" and "IDR" give "ACC1 [IDR] ".
				String listItemLabel = accountNo.concat(" [").concat(settlementAccount.getCurrencyCode()).concat("] ");
				Listitem listitem = new Listitem(listItemLabel, settlementAccount);
				listitem.setParent(lbSettlementAccountNumber);
			}
		}
	}

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// In edit mode the list has no "please select" entry; the item whose settlement id equals
		// that of "settAcc" becomes selected.
		if (arg.get("editStatus") != null) {
			InvestmentHolder investmentHolder = (InvestmentHolder) arg.get("invHolder");
			SettlementAccount settlementAccount = (SettlementAccount) arg.get("settAcc");
			txtCifNumber.setValue(investmentHolder.getCifBank());
			txtCifName.setValue(investmentHolder.getFirstName() + " " + investmentHolder.getMiddleName() + " " + investmentHolder.getLastName());
			AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
			settlementAccounts = accountEngine.loadSettlementAccountByCustId(investmentHolder.getCustomerId());
			for (SettlementAccount settlementAccount2 : settlementAccounts) {
				String accountNo = settlementAccount2.getMcaAcctNo() != null ? settlementAccount2.getMcaAcctNo() : settlementAccount2.getStlAccountNo();
				String listItemLabel = accountNo.concat(" [").concat(settlementAccount2.getCurrencyCode()).concat("] ");
				Listitem listitem = new Listitem(listItemLabel, settlementAccount2);
				listitem.setParent(lbSettlementAccountNumber);
				if (settlementAccount.getStlAccountId().equals(settlementAccount2.getStlAccountId())) {
					lbSettlementAccountNumber.setSelectedItem(listitem);
				}
			}
			txtSettlementAccountHolderName.setValue(settlementAccount.getHolderName());
		}
	}

	public void onSelect$lbSettlementAccountNumber(Event e) {
		// The "please select" entry carries a null value, so choosing it leaves the holder name
		// and the stored account unchanged.
		if (lbSettlementAccountNumber.getSelectedItem() != null && lbSettlementAccountNumber.getSelectedItem().getValue() != null) {
			settlementAccount = (SettlementAccount) lbSettlementAccountNumber.getSelectedItem().getValue();
			if (settlementAccount != null) {
				txtSettlementAccountHolderName.setValue(settlementAccount.getHolderName());
			}
		}
	}

	public void onClick$btnOk(Event e) {
		if (doValidate()) {
			InvestmentHolder investmentHolder = (InvestmentHolder) arg.get("object");
			// Without a search, as in edit mode, customer stays null and the holder keeps its
			// existing customer fields; only the settlement account id is updated.
			if (customer != null) {
				investmentHolder.setCifBank(customer.getCifBank());
				investmentHolder.setFirstName(customer.getFirstName());
				investmentHolder.setMiddleName(customer.getMiddleName());
				investmentHolder.setLastName(customer.getLastName());
				investmentHolder.setCustomerId(customer.getCustomerId());
			}
			// Reads the selected item's value directly, relying on doValidate having checked the
			// listbox through isEmptyCombobox.
			investmentHolder.setStlAccountId(((SettlementAccount) lbSettlementAccountNumber.getSelectedItem().getValue()).getStlAccountId());

			FoundationAmAddSecondaryOwnerInterface caller = (FoundationAmAddSecondaryOwnerInterface) this.arg.get("caller");
			if (caller != null) {
				// The "ind" argument tells the caller which holder entry to update.
				caller.doAfterAddSecondaryOwner((Integer) this.arg.get("ind"), investmentHolder);
			}
			winCommonAddSecondaryOwner.onClose();
		}
	}

	public void onClick$btnCancel(Event e) {
		winCommonAddSecondaryOwner.onClose();
	}

	public boolean doValidate() {
		// Each check runs even after an earlier one fails, so every helper gets its own error
		// label, and the result is false if any field is empty.
		boolean flag = true;
		if (ComponentValidation.isEmptyTextbox(txtCifNumber, errCifNumberEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtCifName, errCifNameEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(lbSettlementAccountNumber, errSettlementAccountNumberEmpty)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyTextbox(txtSettlementAccountHolderName, errSettlementAccountHolderEmpty)) {
			flag = false;
		}

		return flag;
	}

}
