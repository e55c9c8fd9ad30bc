/*
 * Shows a read-only confirmation of one settlement account and, on confirm, removes it from the
 * opening screen's list. doAfterCompose reads the flagParent argument to tell whether the window
 * above is the search screen's edit flow or the rejected screen's resubmit flow. It registers
 * itself with that window and fills the labels. Confirm first asks doValidate, which counts
 * settlement transactions for the account, and only an account with none is removed from the map,
 * model list and grid passed in through arg. Both buttons then return to the edit or resubmit
 * window chosen by flagParent.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class FoundationAccountManagementDeleteSetAccConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = -3681575610893508847L;

	private Window winAmAccountManagementSattlementAccountConfirm;
	
	private MainWinFoundationAccountManagementSearch parent;
	private MainWinFoundationAccountManagementRejected parentRejected;
	
	private Label lblSettlementAccountNumber;
	private Label lblAccountHolderName;
	private Label lblCurrency;
	private Label lblAccountType;
	private Label lblBankName;
	private Label lblBicCode;
	private Label lblBranch;
	private Label lblJointAccount;
	private Label lblAccountStatus;
	
	private SettlementAccount settlementAccount;

	private short appType;
	
	private Hbox hboxBank, hboxBranch;
	
	/**
	 * Expected to be "edit" or "resubmit"; any other value leaves both parent fields null, so the
	 * back and confirm handlers navigate nowhere.
	 */
	private String flagParent;
	private final static String EDIT = "edit",RESUBMIT = "resubmit";

	private static final Logger logger = LogManager.getLogger(FoundationAccountManagementDeleteSetAccConfirmComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		final ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		flagParent = (String) arg.get("flagParent");
		// flagParent must be present in arg, since a null value throws here. The cast assumes the
		// window's parent component is the main window that matches the flag.
		if(flagParent.equals(EDIT)){
			parent = (MainWinFoundationAccountManagementSearch) winAmAccountManagementSattlementAccountConfirm.getParent();
			parent.setWinConfirm(winAmAccountManagementSattlementAccountConfirm);
		}else if(flagParent.equals(RESUBMIT)){
			parentRejected = (MainWinFoundationAccountManagementRejected) winAmAccountManagementSattlementAccountConfirm.getParent();
			parentRejected.setWinConfirm(winAmAccountManagementSattlementAccountConfirm);
		} 
		
		settlementAccount = (SettlementAccount) arg.get("settlementAccount");
		
		lblSettlementAccountNumber.setValue(settlementAccount.getStlAccountNo());
		lblAccountHolderName.setValue(settlementAccount.getHolderName());
		lblCurrency.setValue(settlementAccount.getCurrencyCode());
		lblAccountType.setValue(engineRef.getLookupById(settlementAccount.getAccountType()).getLookupValue());
		// Bank name and branch are always blanked rather than read from the account.
		lblBankName.setValue("");
		lblBicCode.setValue(settlementAccount.getBicCode());
		lblBranch.setValue("");
		
		// holder type -1 marks a joint account
		if(settlementAccount.getHolderType().shortValue() == BooleanStatus.Yes.getCode()) {
			lblJointAccount.setValue("YES");
		} else {
			lblJointAccount.setValue("NO");
		}
		
		lblAccountStatus.setValue(Status.getStatus(settlementAccount.getAccountStatus()).toString());
		
		// The application type system parameter must parse as a short; otherwise Short.valueOf
		// throws NumberFormatException and composing stops here.
		this.appType = Short.valueOf(engineRef.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		
		// Custodian installations hide the bank and branch rows.
		if (appType == ApplicationType.CUSTODIAN.getCode()) {
			hboxBank.setVisible(false);
			hboxBranch.setVisible(false);
		}
	}
	
	public void onClick$btnConfirm(Event e) {
		if (doValidate()) {
			errHasInvAccount.setVisible(false);
			// These three objects come from the calling screen through arg, so removing the
			// account here changes what that screen holds. The map is keyed by the account id as a
			// string.
			ListModelList settlementModelList = (ListModelList) arg.get("settlementModelList");
			Grid grSettlementAccount = (Grid) arg.get("grSettlementAccount");
			Map<String, String> settlementAccountMap = (Map<String, String>) arg.get("settlementAccountMap");
			settlementAccountMap.remove(settlementAccount.getStlAccountId().toString());
			settlementModelList.remove(settlementAccount);
			// Setting the model again makes the grid render the shortened list.
			grSettlementAccount.setModel(settlementModelList);
			if(flagParent.equals(EDIT)) {
				backTo(parent.getWinEdit(), winAmAccountManagementSattlementAccountConfirm);
			}else if(flagParent.equals(RESUBMIT)){
				backTo(parentRejected.getWinResubmit(), winAmAccountManagementSattlementAccountConfirm);
			}
		}else {
			// Shown when the account still has settlement transactions or the count threw.
			errHasInvAccount.setVisible(true);
		}
	}

	public void onClick$btnBack(Event e) {
		if(flagParent.equals(EDIT)){
			backTo(parent.getWinEdit(), winAmAccountManagementSattlementAccountConfirm);
		}else if(flagParent.equals(RESUBMIT)){
			backTo(parentRejected.getWinResubmit(), winAmAccountManagementSattlementAccountConfirm);
		}
	}
	
	/**
	 * Returns true only when the account has zero settlement transactions. A DraritorException is
	 * logged and yields false.
	 */
	public boolean doValidate(){
		boolean result=false; 
		try {
			final AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
					.getBean("accountEngine");
			if (accountEngine.countStlTransaction(settlementAccount.getStlAccountId()) > 0) {
				result = false;
			} else  {
				result = true;
			}
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
		}
		return result;
	}
	
	/**
	 * Error label toggled by btnConfirm: visible when doValidate refuses the removal.
	 */
	private Label errHasInvAccount;

}
