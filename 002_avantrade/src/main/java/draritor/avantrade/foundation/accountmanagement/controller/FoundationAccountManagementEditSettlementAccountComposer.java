/*
 * Fills an edit dialog for one settlement account passed in arg and hands the edited account back
 * to its caller. doAfterCompose loads the currency, account type, bank, branch, holder-type and
 * status choices from ReferenceLookupEngine and preselects the account's current values. It also
 * stores the application type, which onSelect$lbBankName later uses to decide whether changing the
 * bank reloads the branches. On submit, doValidateSettAcc checks only that a status is chosen;
 * status, branch and currency are then copied into the same SettlementAccount object, which is
 * passed to the caller with its row index. Cancel closes the window without copying anything.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.HolderType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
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

public class FoundationAccountManagementEditSettlementAccountComposer extends CommonComposer {
	private static final long serialVersionUID = 1633962828624044782L;

	private Window winFoundationSattlementAccountEdit;

	private Textbox txtSettlementAccountNumber;
	private Textbox txtAccountHolderName;
	private Listbox lbCurrency;
	private Listbox lbAccountType;
	private Listbox lbBankName;
	private Textbox txtBicCode;
	private Listbox lbBranch;
	private Radiogroup rgrJointAccount;
	private Listbox lbAccountStatus;
	private Textbox txtRealAccount;

	private SettlementAccount settlementAccount;

	private static final Logger log = LogManager.getLogger(FoundationAccountManagementEditSettlementAccountComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		log.info("do after compose");
		super.doAfterCompose(comp);
		
		final ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		settlementAccount = (SettlementAccount) arg.get("settlementAccount");

		// When an MCA number exists and differs from the settlement number, ignoring case, the MCA
		// number goes in the main box and the settlement number in txtRealAccount. For example,
		// settlement "1001" with MCA "A77" shows "A77" and real "1001", while an equal or absent
		// MCA shows the settlement number and "-".
		if (settlementAccount.getMcaAcctNo() != null && !settlementAccount.getStlAccountNo().equalsIgnoreCase(settlementAccount.getMcaAcctNo())) {
			txtSettlementAccountNumber.setValue(settlementAccount.getMcaAcctNo());
			txtRealAccount.setValue(settlementAccount.getStlAccountNo());
		} else {
			txtSettlementAccountNumber.setValue(settlementAccount.getStlAccountNo());
			txtRealAccount.setValue("-");
		}		
		txtAccountHolderName.setValue(settlementAccount.getHolderName());
		
		final List<Currency> currencies = engineRef.getCurrencies();
		for (final Iterator<Currency> iterator = currencies.iterator(); iterator.hasNext();) {
			final Currency currency = iterator.next();
			final Listitem listitem = new Listitem(currency.getCurrencyCode(), currency.getCurrencyCode());
			listitem.setParent(lbCurrency);
			// With no currency on the account nothing is preselected, and the listbox is enabled
			// so the user can pick one.
			if (settlementAccount.getCurrencyCode() != null) {
				if (currency.getCurrencyCode().equals(settlementAccount.getCurrencyCode())) {
					lbCurrency.setSelectedItem(listitem);
				}
			} else {
				lbCurrency.setDisabled(false);
			}
		}

		final List<LookupDetail> accountTypes = engineRef.getLookupByCategory(LookupCategory.ACCOUNT_TYPE);
		for (final Iterator<LookupDetail> iterator = accountTypes.iterator(); iterator.hasNext();) {
			final LookupDetail lookupDetail = iterator.next();

			// Items carry the lookup detail id as their value, and that id is what the account's
			// accountType is compared with.
			final Listitem listitem = new Listitem(lookupDetail.getLookupValue(), lookupDetail.getLookupDtlId());
			listitem.setParent(lbAccountType);
			if (lookupDetail.getLookupDtlId().equals(settlementAccount.getAccountType())) {
				lbAccountType.setSelectedItem(listitem);
			}
		}

		final List<Bank> banks = engineRef.getListBank();
		for (final Iterator<Bank> iterator = banks.iterator(); iterator.hasNext();) {
			final Bank bank = iterator.next();

			final Listitem listitem = new Listitem(bank.getBankName(), bank.getBankId());
			listitem.setParent(lbBankName);
			// The account's bankName value is compared with the bank id held as the item value.
			// The selection made here is what the branch lookup below relies on.
			if(settlementAccount.getBankName().equals(listitem.getValue())){
				lbBankName.setSelectedItem(listitem);
				}
		}

		if (settlementAccount.getBicCode() != null) {
			txtBicCode.setValue(settlementAccount.getBicCode());
		
		}

		this.appType = Short.valueOf(engineRef.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		// The null-valued placeholder is added before either application-type branch, so it is
		// always the first item in the branch list.
		final Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"), null);
		pleaseSelect.setParent(lbBranch);
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {

			// Needs a bank to have been selected above; with none, getSelectedItem() returns null
			// and this line throws.
			final List<Branch> branches = engineRef.getBranchesByBankId((UUID) lbBankName.getSelectedItem().getValue());

			for (final Iterator<Branch> iterator = branches.iterator(); iterator.hasNext();) {
				final Branch branch = iterator.next();

				final Listitem listitem = new Listitem(branch.getBranchName(), branch.getBranchId());
				listitem.setParent(lbBranch);
				// If the account has no branch, the placeholder is selected and the list enabled;
				// otherwise the branch is matched by its label against the stored branch name.
				if (settlementAccount.getBankBranch() == null) {
					lbBranch.setSelectedItem(pleaseSelect);
					lbBranch.setDisabled(false);
				} else {
					if (listitem.getLabel().equals(settlementAccount.getBranchName())) {
						lbBranch.setSelectedItem(listitem);
					}
				}
			}
		}else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			// Custodian users get only the branch of their authenticated context, preselected,
			// disabled and hidden from view.
			final Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal()
					.getContextId());
			lbBranch.setDisabled(true);
			final Listitem listitem = new Listitem(branch.getBranchName(), branch.getBranchId());
			listitem.setParent(lbBranch);
			listitem.setSelected(true);
			hboxBranch.setVisible(false);
		}

		// Both radios are disabled, so the holder type is shown but cannot be changed. The
		// selection compares the joint-account code as text with the account's holder type.
		final Radio jointAccount = new Radio(HolderType.JointAccount.getJointStatus());
		jointAccount.setValue(Short.toString(HolderType.JointAccount.getCode()));
		jointAccount.setDisabled(true);
		jointAccount.setParent(rgrJointAccount);
		final Radio single = new Radio(HolderType.Single.getJointStatus());
		single.setValue(Short.toString(HolderType.Single.getCode()));
		single.setDisabled(true);
		single.setParent(rgrJointAccount);
		if (jointAccount.getValue().equals(settlementAccount.getHolderType().toString())) {
			rgrJointAccount.setSelectedItem(jointAccount);
		} else {
			rgrJointAccount.setSelectedItem(single);
		}

		final Listitem active = new Listitem(Status.Active.toString(), Status.Active.getCode());
		final Listitem inactive = new Listitem(Status.Inactive.toString(), Status.Inactive.getCode());
		active.setParent(lbAccountStatus);
		inactive.setParent(lbAccountStatus);
		// Any status other than Active selects Inactive.
		if (active.getValue().equals(settlementAccount.getAccountStatus())) {
			lbAccountStatus.setSelectedItem(active);
		} else {
			lbAccountStatus.setSelectedItem(inactive);
		}
	}
	
	// Reloads the branch list for the selected bank
	public void onSelect$lbBankName() {
		// appType is set in doAfterCompose, so this handler depends on that having run; other
		// application types keep their branch list as it is.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			// Clearing removes the old bank's branches and the placeholder too, so a fresh
			// placeholder is added next.
			this.lbBranch.getChildren().clear();
			final Listitem pleaseSelect = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"), null);
			pleaseSelect.setParent(this.lbBranch);
			List<Branch> branches = new ArrayList<Branch>();
			try{
				final ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
						.getBean("ReferenceLookupEngine");
				branches = engineRef.getBranchesByBankId((UUID) this.lbBankName.getSelectedItem().getValue());
			}catch (DraritorException e){
				final Map<String, Object> argError = new HashMap<String, Object>();
				argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				argError.put("Notification", MessageHelper.getMessage(e.getCode()));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
						this.winFoundationSattlementAccountEdit);				
			}
			
			for (final Iterator<Branch> iterator = branches.iterator(); iterator.hasNext();) {
				final Branch branch = iterator.next();

				final Listitem listitem = new Listitem(branch.getBranchName(), branch.getBranchId());
				listitem.setParent(lbBranch);
				// Reselects the account's original branch if it belongs to the newly chosen bank.
				if(branch.getBranchId().equals(settlementAccount.getBankBranch())){
					lbBranch.setSelectedItem(listitem);
				}
			}
		}
	}

	public void onClick$btnSubmit(Event e) {
		log.info("submit");
		if (doValidateSettAcc()) {

			// Only status, branch and currency are written back; the other form fields are not
			// copied into the account.
			if (lbAccountStatus.getSelectedItem() != null) {
				settlementAccount.setAccountStatus(Short
						.valueOf(lbAccountStatus.getSelectedItem().getValue().toString()));
			}
			// If the placeholder is selected, bankBranch becomes null because the placeholder's
			// value is null.
			if (lbBranch.getSelectedItem() != null) {
				settlementAccount.setBranchName(lbBranch.getSelectedItem().getLabel());
				settlementAccount.setBankBranch((UUID) lbBranch.getSelectedItem().getValue());
			}
			if (lbCurrency.getSelectedItem() != null) {
				settlementAccount.setCurrencyCode(lbCurrency.getSelectedItem().getLabel());
			}

			// The caller and the row index ind come from arg. Without a caller, the changes stay
			// on the SettlementAccount object taken from arg and no callback runs.
			final FoundationAmEditSettlementAccountInterface caller = (FoundationAmEditSettlementAccountInterface) arg
					.get("caller");
			if (caller != null) {
				// The cast expects ind to be stored in arg as an Integer.
				caller.doAfterEditSettlementAccount((Integer) arg.get("ind"),
						settlementAccount);
			}
			winFoundationSattlementAccountEdit.onClose();
		}
	}

	public void onClick$btnCancel(Event e) {
		winFoundationSattlementAccountEdit.onClose();
	}

	public boolean doValidateSettAcc() {
		boolean flag = true;
		// Status is the only required field, and errStatusEmpty is the label passed to the check.
		if(ComponentValidation.isEmptyCombobox(lbAccountStatus, errStatusEmpty)){
			flag=false;
		}
		log.info("flag :"+flag);
		return flag;
	}
	
	/**
	 * Error label paired with the status listbox in doValidateSettAcc.
	 */
	private Label errStatusEmpty;
	/**
	 * Application type code read from system parameters in doAfterCompose and reused by
	 * onSelect$lbBankName.
	 */
	private short appType;
	/**
	 * Branch row, hidden for custodian installations.
	 */
	private Hbox hboxBranch;
	
}
