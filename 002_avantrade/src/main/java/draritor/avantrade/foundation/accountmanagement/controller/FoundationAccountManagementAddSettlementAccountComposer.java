/*
 * Runs the dialog that picks a settlement account for a customer and hands the filled-in
 * SettlementAccount back to the window that opened it. doAfterCompose fills every list from the
 * engines, using the "cifBank" argument to load the customer's settlement accounts. It also sets
 * appType and listSettlementAccounts, which the event handlers read later. Picking an account
 * number copies that account's details into the form. Picking a bank reloads the branch list, but
 * only for selling-agent installs. OK runs doValidateSettAcc, writes the form values into the
 * "object" argument in place, passes it to the optional "caller" and closes the window.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BankType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.HolderType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.BdMisChAcctMastEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * 
 * @Application	: Foundation
 * @ModuleName	: Account Management
 *
 */
public class FoundationAccountManagementAddSettlementAccountComposer extends CommonComposer{
	private static final long serialVersionUID = 1633962828624044782L;
	
	private Window winAmAccountManagementSattlementAccountAdd;
	/**
	 * Parsed from the APPLICATION_TYPE system parameter in doAfterCompose. It decides whether a
	 * bank is preselected, how branches load and whether changing the bank reloads them.
	 */
	private short appType;
	
	private Hbox hboxBranch;
	private Listbox cmbSettlementAccountNumber, lbCurrency, lbAccountType, lbBankName, lbBranch, lbAccountStatus;
	private Textbox txtAccountHolderName, txtBicCode;
	private Radiogroup rgrJointAccount;
	private Label errSettlementAccountNumberTextEmpty, errSettlementAccountNumberNumericOnly, errSettlementAccountNumberExist, 
		errAccountHolderNameEmpty, errAccountHolderNameIlegal, errCurrencyEmpty, errAccountTypeEmpty, errBankNameEmpty, errBranchEmpty, 
		errJointAccountEmpty, errStatusEmpty;
	
	/**
	 * Kept in the same order as the items of cmbSettlementAccountNumber after its "please select"
	 * item at index 0, so list item i maps to element i - 1.
	 */
	private List<SettlementAccount> listSettlementAccounts;

	/* logger */
	private static final Logger log = LogManager.getLogger(FoundationAccountManagementAddSettlementAccountComposer.class);
	
	@SuppressWarnings("unused")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		BdMisChAcctMastEngine bdMisChAcctMastEngine = (BdMisChAcctMastEngine) ContextHelper.getApplicationContext().getBean("bdMisChAcctMastEngine");
		String cifBank = (String) arg.get("cifBank");
		// The placeholder and the account numbers are added only when this lookup returns
		// accounts. When none come back the list has no items, and validation then shows the
		// empty-number error.
		listSettlementAccounts = bdMisChAcctMastEngine.selectSettlementAcctMISByCIF(cifBank);
		if (listSettlementAccounts != null && listSettlementAccounts.size() > 0) {
			Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"), null);
			pleaseSelect.setParent(cmbSettlementAccountNumber);
			cmbSettlementAccountNumber.setSelectedIndex(0);

			for (SettlementAccount account : listSettlementAccounts) {
				Listitem listitem = new Listitem(account.getStlAccountNo(), account.getStlAccountNo());
				listitem.setParent(cmbSettlementAccountNumber);
			}
		}
		
		Listitem listitem;
		Listitem pleaseSelect;
		
		//====LOAD DATA CURRENCY
		List<Currency> currencies = engineRef.getCurrencies();
		// Each currency item uses the currency code as both its label and its value;
		// onSelect$cmbSettlementAccountNumber matches an account's currency code against that
		// value.
		Iterator<Currency> iterator = currencies.iterator();
		while(iterator.hasNext()) {
			Currency currency = iterator.next();
			listitem = new Listitem(currency.getCurrencyCode(), currency.getCurrencyCode());
			listitem.setParent(lbCurrency);
		}
		
		//====LOAD DATA ACCOUNT TYPE
		List<LookupDetail> accountTypes = engineRef.getLookupByCategory(LookupCategory.ACCOUNT_TYPE);
		Iterator<LookupDetail> accountTypeIterator = accountTypes.iterator();
		while(accountTypeIterator.hasNext()) {
			LookupDetail lookupDetail = accountTypeIterator.next();
			// The value is the lookup detail id, which onClick$btnOk casts to UUID when it sets
			// the account type.
			listitem = new Listitem(lookupDetail.getLookupValue(), lookupDetail.getLookupDtlId());
			listitem.setParent(lbAccountType);
		}
		
		//====LOAD DATA BANK
		appType = Short.valueOf(engineRef.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		List<Bank> banks = engineRef.getListBank();
		Iterator<Bank> bankIterator = banks.iterator();
		while(bankIterator.hasNext()){
			Bank bank = bankIterator.next();
			listitem = new Listitem(bank.getBankName(), bank.getBankId());
			listitem.setParent(lbBankName);
			//if selling agent default bank according to bank type
			if(bank.getBankType().shortValue() == BankType.PRIMARY_BANK.getCode() && appType == ApplicationType.SELLINGAGENT.getCode()) listitem.setSelected(true);
		}
		
		//====LOAD DATA BRANCH
		pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"), null);
		pleaseSelect.setParent(lbBranch);
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			List<Branch> branches = new ArrayList<Branch>();
			// Loads only the branches of the bank preselected in the loop above.
			branches = engineRef.getBranchesByBankId((UUID)lbBankName.getSelectedItem().getValue());
			Iterator<Branch> branchIterator = branches.iterator();
			while(branchIterator.hasNext()){
				Branch branch = branchIterator.next();
				listitem = new Listitem(branch.getBranchName(), branch.getBranchId());
				listitem.setParent(lbBranch);
			}
		}else if(appType == ApplicationType.CUSTODIAN.getCode()){
			// For custodian installs the branch is fixed to the logged-in user's context id. The
			// list is disabled and its row hidden, so branch validation passes without user input.
			Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			lbBranch.setDisabled(true);
			listitem = new Listitem(branch.getBranchName(), branch.getBranchId());
			listitem.setParent(lbBranch);
			listitem.setSelected(true);
			hboxBranch.setVisible(false);
		}
		
		//====RADIO GROUP JOINT ACCOUNT
		Radio radio = new Radio(HolderType.JointAccount.getJointStatus());
		radio.setValue(Short.toString(HolderType.JointAccount.getCode()));
		radio.setDisabled(true);
		radio.setParent(rgrJointAccount);
		
		radio = new Radio(HolderType.Single.getJointStatus());
		radio.setValue(Short.toString(HolderType.Single.getCode()));
		radio.setDisabled(true);
		radio.setParent(rgrJointAccount);
		radio.setSelected(true);
		
		//====LOAD DATA STATUS
		Listitem active = new Listitem(Status.Active.toString(), Short.valueOf(Status.Active.getCode()));
		Listitem inactive = new Listitem(Status.Inactive.toString(), Short.valueOf(Status.Inactive.getCode()));
		active.setParent(lbAccountStatus);
		inactive.setParent(lbAccountStatus);
	}
	
	/**
	 * Index 0 is the placeholder and is ignored. Selecting index 3, for example, loads
	 * listSettlementAccounts.get(2).
	 */
	public void onSelect$cmbSettlementAccountNumber() {
		if (cmbSettlementAccountNumber.getSelectedIndex() > 0) {
			SettlementAccount account = listSettlementAccounts.get(cmbSettlementAccountNumber.getSelectedIndex() - 1);
			txtAccountHolderName.setValue(account.getHolderName());
			// Every currency item is compared and its value logged at info level; the matching
			// item becomes the selection.
			for (int i = 0; i < lbCurrency.getChildren().size(); i++) {
				Listitem item = (Listitem) lbCurrency.getChildren().get(i);
				if (item.getValue().equals(account.getCurrencyCode())) {
					lbCurrency.setSelectedIndex(i);
				}
				log.info(item.getValue());
			}

			for (int i = 0; i < lbAccountType.getChildren().size(); i++) {
				Listitem item = (Listitem) lbAccountType.getChildren().get(i);
				// Items with a null value are skipped, so only real lookup entries can match the
				// account type.
				if (item.getValue() != null) {
					if (item.getValue().equals(account.getAccountType())) {
						lbAccountType.setSelectedIndex(i);
					}
				}
			}

			for (int i = 0; i < lbBranch.getChildren().size(); i++) {
				Listitem item = (Listitem) lbBranch.getChildren().get(i);
				// Skips the branch placeholder, whose value is null. Only branches currently in
				// lbBranch can match, so a branch of another bank leaves the selection unchanged.
				if (item.getValue() != null) {
					if (item.getValue().equals(account.getBankBranch())) {
						lbBranch.setSelectedIndex(i);
					}
				}
			}

			// A holder type equal to the BooleanStatus Yes code selects the Joint radio; any other
			// value selects Single.
			if (account.getHolderType().equals(BooleanStatus.Yes.getCode())) {
				rgrJointAccount.setSelectedIndex(0);
			} else {
				rgrJointAccount.setSelectedIndex(1);
			}

			if (account.getAccountStatus().equals(Status.Inactive.getCode())) {
				lbAccountStatus.setSelectedIndex(2);
			} else {
				lbAccountStatus.setSelectedIndex(1);
			}
		}

	}
	
	/**
	 * Custodian installs keep their fixed branch, so only selling-agent installs rebuild the list.
	 * It is cleared and the placeholder re-added so stale branches of the previous bank disappear.
	 */
	public void onSelect$lbBankName(){
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			
			lbBranch.getChildren().clear();
			
			Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"), null);
			pleaseSelect.setParent(lbBranch);
			
			List<Branch> branches = new ArrayList<Branch>();
			// On an engine error a notification window is opened and branches stays an empty list,
			// leaving only the placeholder.
			try {
				ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
				branches = engineRef.getBranchesByBankId((UUID)lbBankName.getSelectedItem().getValue());
			} catch (DraritorException e) {
				Map<String, Object> argError = new HashMap<String, Object>();
				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				int errorCode = e.getCode();
				argError.put("Notification", MessageHelper.getMessage(errorCode, new Object[]{}));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winAmAccountManagementSattlementAccountAdd);
			}
			
			Iterator<Branch> iterator = branches.iterator();
			while(iterator.hasNext()){
				Branch branch = iterator.next();
				Listitem listitem = new Listitem(branch.getBranchName(), branch.getBranchId());
				listitem.setParent(lbBranch);
			}
		}
	}
	
	/**
	 * Nothing is written unless every validation check passes. Each field is copied only when its
	 * component has a value, so a missing selection keeps whatever the passed-in account already
	 * held.
	 */
	public void onClick$btnOk(Event e) {
		if (doValidateSettAcc()) {
			SettlementAccount settlementAccount = (SettlementAccount) arg.get("object");
			
			if (cmbSettlementAccountNumber.getSelectedItem() != null) {
				settlementAccount.setStlAccountNo((String)cmbSettlementAccountNumber.getSelectedItem().getValue());
			}
			
			if (txtAccountHolderName.getValue() != null) {
				settlementAccount.setHolderName(txtAccountHolderName.getValue());
			}
			
			if (lbCurrency.getSelectedItem() != null) {
				settlementAccount.setCurrencyCode((String)lbCurrency.getSelectedItem().getValue());
			}
			
			if (lbAccountType.getSelectedItem() != null) {
				settlementAccount.setAccountType((UUID)lbAccountType.getSelectedItem().getValue());
			}
			
			if (lbBankName.getSelectedItem() != null) {
				settlementAccount.setBankName((UUID)lbBankName.getSelectedItem().getValue());
			}
			
			if (txtBicCode.getValue() != null) {
				settlementAccount.setBicCode(txtBicCode.getValue());
			}
			
			if (lbBranch.getSelectedItem() != null) {
				settlementAccount.setBankBranch((UUID)lbBranch.getSelectedItem().getValue());
			}
			
			if (rgrJointAccount.getSelectedItem() != null) {
				// The radio value is the holder type code as text, parsed back to a Short.
				settlementAccount.setHolderType(Short.valueOf(rgrJointAccount.getSelectedItem().getValue()));
			}
			
			if (lbAccountStatus.getSelectedItem() != null) {
				settlementAccount.setAccountStatus(Short.valueOf(lbAccountStatus.getSelectedItem().getValue().toString()));
			}
			
			// The caller is optional; without one the passed object is still updated and the
			// window still closes.
			FoundationAmAddSettlementAccountInterface caller = (FoundationAmAddSettlementAccountInterface)arg.get("caller");
			
			if (caller != null) {
				caller.doAfterAddSettlementAccount(settlementAccount);
			}
			
			winAmAccountManagementSattlementAccountAdd.onClose();
		}
	}
	
	/**
	 * Closes without changing the object passed in "object".
	 */
	public void onClick$btnCancel(Event e) {
		winAmAccountManagementSattlementAccountAdd.onClose();
	}
	
	/**
	 * Every check runs even after one fails, so all error labels are refreshed together. The
	 * result is false if any single check failed.
	 */
	public boolean doValidateSettAcc() {
		boolean flag = true;
		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");

		// Settlement Account Number
		errSettlementAccountNumberExist.setVisible(false);
		errSettlementAccountNumberNumericOnly.setVisible(false);
		if (!ComponentValidation.isSelected(cmbSettlementAccountNumber)) {
			errSettlementAccountNumberExist.setVisible(false);
			errSettlementAccountNumberTextEmpty.setVisible(true);
			flag = false;
		} else if (flag) {
			try {
				// The duplicate check runs only when a currency is selected. It passes the chosen
				// account number and currency code, and a true result shows the "exists" error.
				if (lbCurrency.getSelectedItem() != null && accountEngine.checkStlAccountCurrency(cmbSettlementAccountNumber.getSelectedItem().getValue().toString(),
					lbCurrency.getSelectedItem().getValue().toString())) {
					errSettlementAccountNumberExist.setVisible(true);
					flag = false;
				} else {
					errSettlementAccountNumberExist.setVisible(false);
				}
			} catch (DraritorException e) {
				// An engine failure is logged and fails validation without showing any error
				// label.
				log.error(e.getMessage(), e);
				flag = false;
			}
		}

		// Account Holder Name
		if (ComponentValidation.isEmptyTextbox(txtAccountHolderName,
				errAccountHolderNameEmpty)) {
			flag = false;
		}

		// Runs after the empty check, so an empty name and illegal characters are reported
		// independently.
		if (!ComponentValidation.isTextOnly(txtAccountHolderName,
				errAccountHolderNameIlegal)) {
			flag = false;
		}

		// Currency
		if (ComponentValidation.isEmptyCombobox(lbCurrency, errCurrencyEmpty)) {
			flag = false;
		}

		// Account Type
		if (ComponentValidation.isEmptyCombobox(lbAccountType, errAccountTypeEmpty)) {
			flag = false;
		}

		// Bank Name
		if (ComponentValidation.isEmptyCombobox(lbBankName, errBankNameEmpty )) {
			flag = false;
		}

		// Branch
		if (ComponentValidation.isEmptyCombobox(lbBranch, errBranchEmpty )) {
			// For custodian installs the branch was preselected in doAfterCompose, so this check
			// passes.
			flag = false;
		}

		// joint account
		if (ComponentValidation.isEmptyRadio(rgrJointAccount, errJointAccountEmpty )) {
			flag = false;
		}

		// status
		if (ComponentValidation.isEmptyCombobox(lbAccountStatus, errStatusEmpty)) {
			flag = false;
		}

		return flag;
	}
}
