/*
 * Fills a read-only investment account detail window from the "investmentAccount" and
 * "settlementAccountMap" arguments, then returns to whichever window opened it when OK is pressed.
 * doAfterCompose reads "flagParent" to decide which parent window type to keep, writes the account
 * fields into labels, and finds the primary holder among the holders. It removes that holder so
 * the grid lists only the other holders, each rendered with customer and settlement account
 * columns. applyConditionalAttribute then shows or hides the selling agent rows according to the
 * application type system parameter. onClick$btnOk adds the primary holder back and relies on the
 * flag and parent set up in doAfterCompose.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * This class handle event user generated event at investment account summary
 * page
 * 
 */
public class FoundationAccountManagementInvesmentAccountViewComposer extends CommonGridComposer {

	private static final long serialVersionUID = -9031767360122607984L;

	/**
	 * Bound to the page's window component; its ZK parent is cast to one of the four parent types
	 * below.
	 */
	private Window winFoundationAccountManagementInvesmentAccountView;
	/**
	 * Set only when flagParent is not approval, resubmit or outgoing, and used by the edit,
	 * confirm and view branches of onClick$btnOk.
	 */
	private MainWinFoundationAccountManagementSearch parent;
	private MainWinFoundationAccountManagementApproval parentApproval;
	private MainWinFoundationAccountManagementRejected parentRejected;
	private MainWinFoundationAccountManagementOutGoing parentOutGoing;
	private Label lblInvesmentAccountNumber;
	private Label lblSellingAgent;
	private Label lblClientInvestmentAccount;
	private Label lblInvesmentAccountName;
	private Label lblSettlementAccountNumber;
	private Label lblStatementAddress;
	private Label lblPledgeStatus;
	private Label lblJoinAccount;
	/**
	 * Holder whose primary flag equals BooleanStatus.Yes; it is taken out of investmentHolders for
	 * the grid and put back on OK.
	 */
	private InvestmentHolder primaryHolder;
	private List<InvestmentHolder> investmentHolders = new ArrayList<InvestmentHolder>();
	private String flagParent;

	private static final String EDIT = "edit";
	private static final String CONFIRM = "confirm";
	private static final String VIEW = "view";
	private static final String APPROVAL = "approval";
	private static final String RESUBMIT = "resubmit";
	private static final String OUTGOING = "outgoing";

	private static Logger logger = LogManager.getLogger(FoundationAccountManagementInvesmentAccountViewComposer.class);

	private short appType;

	private Row rowSellingAgent, rowClientInvestment;

	/**
	 * Settlement account numbers keyed by the settlement account id as a string, used when the
	 * account cannot be loaded.
	 */
	private Map<String, String> settlementAccountMap;

	/**
	 * This method responsible with our main window on this page and Initialize
	 * our view -> fill the data on our UI with Investment Account data
	 * 
	 * @param comp
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {

		SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
		super.doAfterCompose(comp);

		settlementAccountMap = (Map<String, String>) arg.get("settlementAccountMap");

		// flagParent must be non-null, and the window's parent must be of the type its branch
		// casts to, or a ClassCastException follows.
		flagParent = (String) arg.get("flagParent");
		if (flagParent.equals(APPROVAL)) {
			parentApproval = (MainWinFoundationAccountManagementApproval) winFoundationAccountManagementInvesmentAccountView.getParent();
		} else if (flagParent.equals(RESUBMIT)) {
			parentRejected = (MainWinFoundationAccountManagementRejected) winFoundationAccountManagementInvesmentAccountView.getParent();
		} else if (flagParent.equals(OUTGOING)) {
			parentOutGoing = (MainWinFoundationAccountManagementOutGoing) winFoundationAccountManagementInvesmentAccountView
					.getParent();
		} else {
			parent = (MainWinFoundationAccountManagementSearch) winFoundationAccountManagementInvesmentAccountView.getParent();
		}

		InvestmentAccount investmentAccount = (InvestmentAccount) arg.get("investmentAccount");
		if (investmentAccount.getInvAccountNo() != null) {
			lblInvesmentAccountNumber.setValue(investmentAccount.getInvAccountNo());
		}

		// The selling agent is looked up in every case, but its display name is shown only when
		// the account carries a selling agent code.
		SellingAgent sa = saEngine.getSellingAgentById(investmentAccount.getSellingAgentId());
		if (investmentAccount.getSellingAgentCode() != null) {
			lblSellingAgent.setValue(sa.getDisplayName());
		}
		if (investmentAccount.getClientInvestmentAccount() != null) {
			lblClientInvestmentAccount.setValue(investmentAccount.getClientInvestmentAccount());
		}

		lblInvesmentAccountName.setValue(investmentAccount.getInvAccountName());

		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");

		investmentHolders = investmentAccount.getInvestmentHolders();
		Iterator<InvestmentHolder> iterator = investmentHolders.iterator();
		while (iterator.hasNext()) {
			InvestmentHolder investmentHolder = iterator.next();
			// If several holders carry the primary flag, each one overwrites primaryHolder and the
			// label, so the last one in iteration order wins.
			if (investmentHolder.getPrimaryHolderFlag().shortValue() == BooleanStatus.Yes.getCode()) {
				primaryHolder = investmentHolder;
				SettlementAccount settlementAccount = accountEngine.loadSettlementAccount(investmentHolder.getStlAccountId());

				String invno = "";
				if (settlementAccount != null) {

					// The MCA account number is preferred, and the settlement account number is
					// used only when the MCA number is null.
					invno = settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount
							.getStlAccountNo();

				} else if (flagParent.equalsIgnoreCase(EDIT) || flagParent.equalsIgnoreCase(OUTGOING)
						|| flagParent.equalsIgnoreCase(CONFIRM) || flagParent.equalsIgnoreCase(APPROVAL)
						|| flagParent.equalsIgnoreCase(RESUBMIT)) {

					// For the five listed flags the number comes from the map; with flag "view"
					// and no stored settlement account, invno stays "" and the label shows blank.
					invno = settlementAccountMap.get(primaryHolder.getStlAccountId().toString());

				}

				lblSettlementAccountNumber.setValue(invno);
			}
		}

		// The stored statement address code is mapped through AddressType to its display value.
		lblStatementAddress.setValue(AddressType.getAddressType(investmentAccount.getStatementAddress()).getValue());

		// A holder type equal to the Yes code shows Yes, one equal to the No code shows No, and
		// any other value leaves the label unchanged.
		if (investmentAccount.getHolderType().shortValue() == BooleanStatus.Yes.getCode()) {
			lblJoinAccount.setValue(BooleanStatus.Yes.getDescription());
		} else if (investmentAccount.getHolderType().shortValue() == BooleanStatus.No.getCode()) {
			lblJoinAccount.setValue(BooleanStatus.No.getDescription());
		}

		lblPledgeStatus.setValue(BooleanStatus.fromInt(investmentAccount.getPledgeStatus().shortValue()).getDescription());
		// Removing the primary holder before building the model keeps it out of the grid;
		// onClick$btnOk restores it.
		investmentHolders.remove(primaryHolder);
		modelList = new ListModelList(investmentHolders);
		gridResult.setRowRenderer(createGridRowRenderer());
		gridResult.setModel(modelList);

		// Runs last so the selling agent labels it may rewrite are already filled and the rows
		// exist.
		applyConditionalAttribute();
	}

	/**
	 * Shows or hides the selling agent rows depending on the application type
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
				"ReferenceLookupEngine");

		SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");

		try {
			// The APPLICATION_TYPE parameter value is parsed as a short; a non-numeric value is
			// logged below and the rows keep the visibility set in the page.
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());

			// In selling agent mode the labels are set again but both rows are hidden; in
			// custodian mode they are shown; any other code leaves visibility unchanged.
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {

				InvestmentAccount investmentAccount = (InvestmentAccount) arg.get("investmentAccount");

				SellingAgent sa = saEngine.getSellingAgentById(investmentAccount.getSellingAgentId());

				if (investmentAccount.getSellingAgentCode() != null) {

					lblSellingAgent.setValue(sa.getDisplayName());
				}
				if (investmentAccount.getClientInvestmentAccount() != null) {
					lblClientInvestmentAccount.setValue(investmentAccount.getClientInvestmentAccount());
				}

				rowSellingAgent.setVisible(false);
				rowClientInvestment.setVisible(false);
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				rowSellingAgent.setVisible(true);
				rowClientInvestment.setVisible(true);
			}
		} catch (NumberFormatException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}

	}

	/**
	 * Renders each non-primary holder as four labels: CIF, customer name, settlement account
	 * number, and settlement account holder name.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 8603113748995446216L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentHolder) data);
			}

			private void renderDataRow(Row row, InvestmentHolder investmentHolder) throws DraritorException {

				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");

				Customer customer = accountEngine.loadCustomerById(investmentHolder.getCustomerId());

				// Copies the customer's CIF onto the holder object itself, so the holder keeps
				// this value after rendering.
				investmentHolder.setCifBank(customer.getCifBank());
				new Label(investmentHolder.getCifBank()).setParent(row);

				new Label(customer.getCustomerName()).setParent(row);
				SettlementAccount settlementAccount = accountEngine.loadSettlementAccount(investmentHolder.getStlAccountId());
				// Uses the same MCA-first choice as the primary holder label; when no settlement
				// account is found, both account columns are empty strings.
				String accountNo = settlementAccount != null ? (settlementAccount.getMcaAcctNo() != null ? settlementAccount
						.getMcaAcctNo() : settlementAccount.getStlAccountNo()) : "";
				new Label(accountNo).setParent(row);
				new Label(settlementAccount != null ? settlementAccount.getHolderName() : "").setParent(row);
			}
		};
	}

	public void onClick$btnOk(Event e) {
		// The primary holder is appended at the end of the list, not put back at its former
		// position.
		investmentHolders.add(primaryHolder);
		// Edit, confirm and view return through the search parent, the only branch that assigned
		// it in doAfterCompose.
		if (flagParent.equals(EDIT)) {
			backTo(parent.getWinEdit(), winFoundationAccountManagementInvesmentAccountView);
		} else if (flagParent.equals(CONFIRM)) {
			backTo(parent.getWinConfirm(), winFoundationAccountManagementInvesmentAccountView);
		} else if (flagParent.equals(VIEW)) {
			backTo(parent.getWinView(), winFoundationAccountManagementInvesmentAccountView);
		} else if (flagParent.equals(APPROVAL)) {
			backTo(parentApproval.getWinDetail(), winFoundationAccountManagementInvesmentAccountView);
		} else if (flagParent.equals(RESUBMIT)) {
			backTo(parentRejected.getWinResubmit(), winFoundationAccountManagementInvesmentAccountView);
		} else {
			// Reached for the outgoing flag, whose parent was stored as parentOutGoing.
			backTo(parentOutGoing.getWinDetail(), winFoundationAccountManagementInvesmentAccountView);
		}
	}
}
