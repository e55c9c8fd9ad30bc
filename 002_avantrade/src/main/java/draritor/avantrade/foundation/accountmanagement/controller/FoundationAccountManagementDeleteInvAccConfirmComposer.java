/*
 * Confirms removal of one investment account from an account being edited or resubmitted.
 * doAfterCompose reads flagParent to decide whether the host is the search window ("edit") or the
 * rejected window ("resubmit"), registers this window with that host, and fills read-only labels
 * from the investment account in the arguments. Confirm calls doValidate, which allows removal
 * only when the account has no transactions. The account is then taken out of the list model
 * passed in by the caller, the caller's grid is rebound, and control returns to the host's edit or
 * resubmit window. When transactions exist, the error label is shown instead.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Window;

public class FoundationAccountManagementDeleteInvAccConfirmComposer extends CommonComposer {

    private static final long serialVersionUID = -5430634138757563246L;
    private Window winAmAccountManagementInvAccDeleteConfirm;
    private MainWinFoundationAccountManagementSearch parent;
    private MainWinFoundationAccountManagementRejected parentRejected;
    private Label lblInvesmentAccountNumber;
    private Label lblSellingAgent;
    private Label lblClientInvestmentAccount;
    private Label lblInvesmentAccountName;
    private Label lblSettlementAccountNumber;
    private Label lblStatementAddress;
    private Label lblPledgeStatus;
    private Label lblJointAccount;
    private InvestmentAccount investmentAccount;
    /**
     * Set from the "flagParent" argument and compared with equals in every handler, so the
     * argument must be present; values other than "edit" and "resubmit" leave both host fields
     * null.
     */
    private String flagParent = null;
    private static final String EDIT = "edit";
    private static final String RESUBMIT = "resubmit";

    /**
     * The last application type read from the system parameters; it keeps its previous value, zero
     * at first, when parsing fails.
     */
    private short appType;
    private Hbox hboxSellingAgent;
    private Hbox hboxClientInvestment;

    private static final Logger logger = LogManager.getLogger(FoundationAccountManagementDeleteInvAccConfirmComposer.class);

    private Label errHasTransaction;

    public void onClick$btnConfirm(Event e) {

        if (doValidate()) {//no transaction exist

			errHasTransaction.setVisible(false);

			// The list model and grid belong to the calling window and arrive in the arguments.
			// Removing from that model changes the caller's data, and setModel rebinds the
			// caller's grid to it.
			ListModelList investmentAccountList= (ListModelList) this.arg.get("investmentAccountList");
            Grid grInvesmentAccount= (Grid) this.arg.get("grInvesmentAccount");
			investmentAccountList.remove(investmentAccount);
	        grInvesmentAccount.setModel(investmentAccountList);

	        Map<String, Object> arg = new HashMap<String, Object>();

	        if (flagParent.equals(EDIT)) {			
				arg.put("zul", parent.getWinEdit());
			} 
			else {
				arg.put("zul", parentRejected.getWinResubmit());
			}

	        arg.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.deletenotify"));
	        arg.put("Notification", CommonFns.getLabel("msg.accountmanagement.delete.invacc.success"));

	        // Only "edit" and "resubmit" return to a host window; any other flag leaves this
	        // window open.
	        if (flagParent.equals(EDIT)) {
	            backTo(parent.getWinEdit(), winAmAccountManagementInvAccDeleteConfirm);
	        } 
	        else if (flagParent.equals(RESUBMIT)){
	        	backTo(parentRejected.getWinResubmit(), winAmAccountManagementInvAccDeleteConfirm);
	        }
		}
		else {//there is transaction exist
			// Also reached when doValidate caught an engine error, since it then returns false.
			errHasTransaction.setVisible(true);
		}		 
    }

    public void onClick$btnBack(Event e) {

        if (flagParent.equals(EDIT)) {
            backTo(parent.getWinEdit(), winAmAccountManagementInvAccDeleteConfirm);
        } else if (flagParent.equals(RESUBMIT)) {
            backTo(parentRejected.getWinResubmit(), winAmAccountManagementInvAccDeleteConfirm);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked" })
	@Override
    public void doAfterCompose(Component comp) throws Exception {

        SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");

        super.doAfterCompose(comp);

        //get investment acc details
        flagParent = (String) arg.get("flagParent");
        if (flagParent.equals(EDIT)) {
            parent = (MainWinFoundationAccountManagementSearch) winAmAccountManagementInvAccDeleteConfirm.getParent();
            parent.setWinConfirm(winAmAccountManagementInvAccDeleteConfirm);

        } else if (flagParent.equals(RESUBMIT)) {
            parentRejected = (MainWinFoundationAccountManagementRejected) winAmAccountManagementInvAccDeleteConfirm.getParent();
            parentRejected.setWinConfirm(winAmAccountManagementInvAccDeleteConfirm);
        }       

        investmentAccount = (InvestmentAccount) arg.get("investmentAccount");

        // The selling agent label is filled only when an agent is found for the id; otherwise it
        // is left untouched.
        SellingAgent sa = saEngine.getSellingAgentById(investmentAccount.getSellingAgentId());

        lblInvesmentAccountNumber.setValue(investmentAccount.getInvAccountNo());
        lblInvesmentAccountName.setValue(investmentAccount.getInvAccountName());

        if(sa!=null){
        	lblSellingAgent.setValue(sa.getDisplayName());
        }
       lblClientInvestmentAccount.setValue(investmentAccount.getClientInvestmentAccount());

        //settlement account number of the primary holder
        List<InvestmentHolder> investmentHolders = investmentAccount.getInvestmentHolders();
        AccountEngine accountEngine = ((AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine"));
        // For each primary holder, the settlement number comes from the stored account or, if none
        // is stored yet, from the "settlementModelList" argument, using the MCA number when
        // present; with several primary holders the last one wins.
        for (InvestmentHolder investmentHolder : investmentHolders) {
            if (investmentHolder.getPrimaryHolderFlag() == BooleanStatus.Yes.getCode()) {

                SettlementAccount settlementAccount = accountEngine.loadSettlementAccount(investmentHolder.getStlAccountId());
                if (settlementAccount == null) {
                    List<SettlementAccount> settList = (List) arg.get("settlementModelList");
                    String accountNo = "";
                    for (SettlementAccount setA : settList) {
                        settlementAccount = setA;
                        if (settlementAccount.getStlAccountId().equals(investmentHolder.getStlAccountId())) {
                            accountNo = settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo();
                            lblSettlementAccountNumber.setValue(accountNo);
                        }
                    }                    
                    // After the loop the label holds the matched number, or an empty string when
                    // no entry in the list has the holder's id.
                    lblSettlementAccountNumber.setValue(accountNo);
                } else {                    
                    String accountNo = (settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo());
                    lblSettlementAccountNumber.setValue(accountNo);
                }
            }

            // Runs once per holder inside the loop, so with an empty holder list appType is never
            // read and the selling-agent and client boxes keep their declared visibility.
            applyConditionalAttribute();
        }
        
        // A statement address matching none of the three codes leaves the label as it was.
        if (investmentAccount.getStatementAddress() == AddressType.LEGAL_ADDRESS.getCode()) {
            lblStatementAddress.setValue(AddressType.LEGAL_ADDRESS.getValue());
        } else if (investmentAccount.getStatementAddress() == AddressType.HOME_ADDRESS.getCode()) {
            lblStatementAddress.setValue(AddressType.HOME_ADDRESS.getValue());
        } else if (investmentAccount.getStatementAddress() == AddressType.MAILING_ADDRESS.getCode()) {
            lblStatementAddress.setValue(AddressType.MAILING_ADDRESS.getValue());
        }
        // Holder type is compared with the Yes code: a Yes code shows Yes's description, and any
        // other value shows No's.
        if (investmentAccount.getHolderType() == BooleanStatus.Yes.getCode()) {
            lblJointAccount.setValue(BooleanStatus.Yes.getDescription());
        } else {
            lblJointAccount.setValue(BooleanStatus.No.getDescription());
        }        
        lblPledgeStatus.setValue(BooleanStatus.fromInt(investmentAccount.getPledgeStatus().shortValue()).getDescription());

    }

	/**
	 * Reads the APPLICATION_TYPE system parameter as a short and sets the selling-agent rows to
	 * match. For a selling-agent install it refreshes the agent and client labels and hides both
	 * boxes; for a custodian install it shows them; other values change nothing. Parse and engine
	 * errors are logged and leave the boxes as they were.
	 */
	private void applyConditionalAttribute() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");

        try {
            appType = Short.valueOf((referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue()));
            if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                InvestmentAccount investmentAccount = (InvestmentAccount) arg.get("investmentAccount");
                SellingAgent sa = saEngine.getSellingAgentById(investmentAccount.getSellingAgentId());
                // The guard checks the agent code, not the lookup result, so an agent must be
                // found whenever a code is set.
                if (investmentAccount.getSellingAgentCode() != null) {
                    lblSellingAgent.setValue(sa.getDisplayName());
                }
                if (investmentAccount.getClientInvestmentAccount() != null) {
                    lblClientInvestmentAccount.setValue(investmentAccount.getClientInvestmentAccount());
                }
                hboxSellingAgent.setVisible(false);
                hboxClientInvestment.setVisible(false);
            } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
                hboxSellingAgent.setVisible(true);
                hboxClientInvestment.setVisible(true);
            }
        } catch (NumberFormatException e) {
            logger.error(e.getMessage(), e);
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
	}

    /**
     * Returns true only when countTransaction reports zero transactions for the investment account
     * id. A DraritorException is logged and yields false, so an engine failure blocks removal the
     * same way existing transactions do.
     */
    public boolean doValidate() {

        boolean result = false;

        try {
            AccountEngine accountEngine = ((AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine"));
            
            if(accountEngine.countTransaction(investmentAccount.getInvAccountId())>0L){
            	//has transaction
            	result = false;
            }
            else{
            	//no transaction exist
            	result = true;
            }
            
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
        }

        return result;
    }
}
