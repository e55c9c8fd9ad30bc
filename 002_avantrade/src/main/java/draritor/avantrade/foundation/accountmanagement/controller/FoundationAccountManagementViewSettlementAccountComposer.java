/*
 * Shows one settlement account's details in labels, opened from the search, edit, confirm, view,
 * approval, resubmit and outgoing screens. The flagParent argument picks which main window is
 * taken as the parent in doAfterCompose, and the same flag later picks the window that
 * onClick$btnOk returns to. Only the parent field for the chosen flag is set; the others stay
 * null.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.HolderType;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FoundationAccountManagementViewSettlementAccountComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1633962828624044782L;
	
	/**
	 * This window's parent must be the main window type that matches flagParent.
	 */
	private Window winFoundationSattlementAccountView;
	
	private MainWinFoundationAccountManagementSearch parent;
	private MainWinFoundationAccountManagementApproval parentApproval;
	private MainWinFoundationAccountManagementRejected parentRejected;
	private MainWinFoundationAccountManagementOutGoing parentOutGoing;
	private Label lblSettlementAccountNumber;
	private Label lblAccountHolderName;
	private Label lblCurrency;
	private Label lblAccountType;
	private Label lblBankName;
	private Label lblBicCode;
	private Label lblBranch;
	private Label lblJointAccount;
	private Label lblAccountStatus;
	private Label lblRealAccount;
	/**
	 * Application type read from the system parameters; it decides whether the branch row is
	 * shown.
	 */
	private short appType;
	private Hbox hboxBranch;

	/**
	 * Must not be null. Both doAfterCompose and onClick$btnOk call equals on it.
	 */
	private String flagParent;
	
	private static final String EDIT = "edit";
	private static final String CONFIRM = "confirm";
	private static final String VIEW = "view";
	private static final String APPROVAL = "approval";
	private static final String RESUBMIT = "resubmit";
	private static final String OUTGOING = "outgoing";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		

		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		
		flagParent = (String) arg.get("flagParent");
		// "edit", "confirm", "view" and any other unmatched flag fall to the search main window
		// branch.
		if(flagParent.equals(APPROVAL)){
			this.parentApproval = (MainWinFoundationAccountManagementApproval) winFoundationSattlementAccountView.getParent();
		}else	if(flagParent.equals(RESUBMIT)){
			this.parentRejected = (MainWinFoundationAccountManagementRejected) winFoundationSattlementAccountView.getParent();
		}else if(flagParent.equals(OUTGOING)){
			this.parentOutGoing = (MainWinFoundationAccountManagementOutGoing) winFoundationSattlementAccountView.getParent();			
		}else{
			this.parent = (MainWinFoundationAccountManagementSearch) winFoundationSattlementAccountView.getParent();
		}
		
		SettlementAccount settlementAccount = (SettlementAccount) arg.get("settlementAccount");

		// The MCA number is shown as the account number only when it is set and differs from the
		// settlement number, ignoring case; the settlement number then goes in the real-account
		// label. For example, MCA "ab1" with settlement "AB1" counts as equal, so the screen shows
		// "AB1" and "-".
		if (settlementAccount.getMcaAcctNo() != null && !settlementAccount.getStlAccountNo().equalsIgnoreCase(settlementAccount.getMcaAcctNo())) {
			lblSettlementAccountNumber.setValue(settlementAccount.getMcaAcctNo());
			lblRealAccount.setValue(settlementAccount.getStlAccountNo());
		} else {
			lblSettlementAccountNumber.setValue(settlementAccount.getStlAccountNo());
			lblRealAccount.setValue("-");
		}
		
		lblAccountHolderName.setValue(settlementAccount.getHolderName());
		lblCurrency.setValue(settlementAccount.getCurrencyCode());
		// The lookup result is used without a null check.
		lblAccountType.setValue(engineRef.getLookupById(settlementAccount.getAccountType()).getLookupValue());

		Bank bank = engineRef.getBankById(settlementAccount.getBankName());
		// If the bank is not found or has no name, the label keeps whatever value it had.
		if (bank != null && bank.getBankName() != null) {
			lblBankName.setValue(bank.getBankName());
		}

		if (settlementAccount.getBicCode() != null) lblBicCode.setValue(settlementAccount.getBicCode());

		Branch branch = engineRef.getBranchById(settlementAccount.getBankBranch());
		if (branch != null) lblBranch.setValue(branch.getBranchName());

		lblJointAccount.setValue(HolderType.getHolderType(settlementAccount.getHolderType()).toString());
		lblAccountStatus.setValue(Status.getStatus(settlementAccount.getAccountStatus()).toString());
		
		// The parameter value is parsed as a short; a value that is not numeric throws
		// NumberFormatException. A custodian setup hides the branch row.
		appType = Short.valueOf(engineRef.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		if (appType == ApplicationType.CUSTODIAN.getCode()) hboxBranch.setVisible(false);
		
	}
	
	/**
	 * Returns to the window that matches flagParent. Any flag not matched above, "outgoing" among
	 * them, goes to parentOutGoing's detail window.
	 */
	public void onClick$btnOk(Event e) {
		if (flagParent.equals(EDIT)) {
			backTo(parent.getWinEdit(), winFoundationSattlementAccountView);
		} else if (flagParent.equals(CONFIRM)) {
			backTo(parent.getWinConfirm(), winFoundationSattlementAccountView);
		} else if(flagParent.equals(VIEW)){
			backTo(parent.getWinView(), winFoundationSattlementAccountView);
		} else if (flagParent.equals(APPROVAL)){
			backTo(parentApproval.getWinDetail(), winFoundationSattlementAccountView);
		}else if (flagParent.equals(RESUBMIT)){
			backTo(parentRejected.getWinResubmit(), winFoundationSattlementAccountView);
		}else {
			backTo(parentOutGoing.getWinDetail(), winFoundationSattlementAccountView);
		}
	}

}
