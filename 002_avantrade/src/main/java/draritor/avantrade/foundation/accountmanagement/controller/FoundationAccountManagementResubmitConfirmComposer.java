/*
 * Shows a read-only confirmation of an edited account and resubmits it. doAfterCompose registers
 * the window with its parent, reads the "account" argument, and binds that account's settlement
 * and investment lists to two grids, each with its own row renderer. Confirm sends the account and
 * the "AVMData" argument to the account engine. On success it goes to the notify page; on an error
 * code or exception it shows the error label in place. Back returns to the parent's resubmit
 * window.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.HolderType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationAccountManagementResubmitConfirmComposer extends
		CommonComposer {

	private static final long serialVersionUID = 6247705837929947364L;

	/**
	 * Root window of this page; its parent must be an AbstractMainWindowRejected, or the cast in
	 * doAfterCompose throws ClassCastException.
	 */
	private Window winAccountManagementResubmitConfirm;
	private AbstractMainWindowRejected parent;

	private Grid grSettlementAccount;
	private Grid grInvesmentAccount;

	private Account account;
	private Label errCommonError;

	private static final String AVM_DATA = "AVMData";
	private static final String ACCOUNT = "Account";

	/**
	 * Filled by the settlement row renderer as rows draw, keyed by the settlement id's string
	 * form; a later row with the same id overwrites the earlier number.
	 */
	private Map<String, String> settlementAccountMap = new HashMap<String, String>();

	// Overriding method
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winAccountManagementResubmitConfirm
				.getParent();
		// Hands this window to the parent so the parent can refer back to the confirm page.
		parent.setWinConfirm(winAccountManagementResubmitConfirm);

		// The caller must pass "account"; without it the getSettlementAccounts call below throws
		// NullPointerException.
		account = (Account) arg.get("account");

		// Each settlement account in the list becomes one grid row, drawn by the renderer set just
		// after.
		ListModelList settlementModelList = new ListModelList(account
				.getSettlementAccounts());
		grSettlementAccount.setModel(settlementModelList);
		grSettlementAccount.setRowRenderer(createGridSettlementRowRenderer());

		ListModelList investmentModelList = new ListModelList(account
				.getInvestmentAccounts());
		grInvesmentAccount.setModel(investmentModelList);
		grInvesmentAccount.setRowRenderer(createGridInvestmentRowRenderer());
	}

	// Mapping object account
	private Map<String, Object> getAccountObject() {
		// Re-reads the "account" argument rather than the field and wraps it under the "newObject"
		// key that doResubmit reads back.
		Account newAccount = (Account) arg.get("account");
		Map<String, Object> accountObjects = new HashMap<String, Object>();
		accountObjects.put("newObject", newAccount);
		return accountObjects;
	}

	// Resubmit the account through the account engine
	public ReturnCode doResubmit() throws DraritorException {
		Map<String, Object> accountObjects = getAccountObject();
		Account newAccount = (Account) accountObjects.get("newObject");

		// Passed to the engine as it is, with no null check.
		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);

		AccountEngine accountEngine = (AccountEngine) ContextHelper
				.getApplicationContext().getBean("accountEngine");
		return accountEngine.resubmitAccount(avmData, newAccount);
	}

	// On Confirm finishing edit
	public void onClick$btnConfirm(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		Account account = (Account) arg.get("account");
		// Only the presence of "rejectionNote" matters, not its value: present gives the notify
		// page a Back label, absent gives Search Again.
		if (arg.containsKey("rejectionNote")) {
			args.put("new", CommonFns.getLabel("btn.common.back"));
		} else {
			args.put("new", CommonFns.getLabel("btn.common.searchagain"));
		}
		args.put("zul", parent.getCreateZul());

		args.put("title", CommonFns
				.getLabel("lbl.foundation.accountmanagement.resubmitnotify"));

		// Stays the literal text "null" in every message when the account has no CIF, so messages
		// still get a second argument.
		String cif = "null";
		try {
			if (account.getCif() != null) {
				cif = account.getCif();
			}

			ReturnCode result = doResubmit();
			// Navigate to the notify page only on success; an error code or a thrown
			// DraritorException both show the error label in place.
			if (!result.isError()) {
				// The success message gets two arguments, ACCOUNT and the CIF.
				args.put("Notification", CommonFns.getLabel(
						"msg.common.resubmitsuccess", new Object[] { ACCOUNT,
								cif }));

				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
						args, winAccountManagementResubmitConfirm);
			} else {
				// The label is made visible and scrolled to, then filled: the engine's message for
				// the result code, formatted with ACCOUNT and CIF, wrapped in the edit-failed
				// label.
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"lbl.account.editnotifyfailed",
						new Object[] { MessageHelper.getMessage(
								result.getCode(), new Object[] { ACCOUNT, cif }) }));
			}

		} catch (DraritorException e1) {
			// Same error display as an error ReturnCode, but the code comes from the exception.
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"lbl.account.editnotifyfailed", new Object[] { MessageHelper
							.getMessage(e1.getCode(), new Object[] { ACCOUNT,
									cif }) }));
		}
	}

	// On Back pressed
	public void onClick$btnBack(Event e) {
		// Returns to the resubmit window the parent holds, leaving this confirm window.
		backTo(parent.getWinResubmit(), winAccountManagementResubmitConfirm);
	}

	protected SerializableRowRenderer createGridSettlementRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 609845275048995119L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementAccount) data);
			}

			private void renderDataRow(Row row,
					SettlementAccount settlementAccount) {
				// getStlAccountId().toString() throws NullPointerException for an account with no
				// id yet.
				settlementAccountMap.put(settlementAccount.getStlAccountId()
						.toString(), settlementAccount.getStlAccountNo());

				// Columns in order: account number, holder name, currency, account type, then YES
				// or NO for holder type.
				new Label(settlementAccount.getStlAccountNo()).setParent(row);
				new Label(settlementAccount.getHolderName()).setParent(row);
				new Label(settlementAccount.getCurrencyCode()).setParent(row);

				LookupDetail lookupDetail = null;

				// The type lookup runs once per row. On failure it navigates to a system-error
				// notify page, but rendering goes on with lookupDetail null, so that cell is an
				// empty label.
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean(
									"ReferenceLookupEngine");
					lookupDetail = engineRef.getLookupById(settlementAccount
							.getAccountType());

				} catch (DraritorException e) {
					Map<String, Object> args = new HashMap<String, Object>();

					args.put("title", CommonFns.getLabel("msg.common.systemerror"));
					args.put("Notification", MessageHelper.getMessage(
							e.getCode(), new Object[] {}));
					navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
							args, winAccountManagementResubmitConfirm);

				}

				if (lookupDetail != null) {
					new Label(lookupDetail.getLookupValue()).setParent(row);
				} else {
					new Label().setParent(row);
				}

				// Holder type is compared with the Yes code of BooleanStatus; any other value,
				// including other codes, shows NO.
				if (settlementAccount.getHolderType().shortValue() == BooleanStatus.Yes
						.getCode()) {
					new Label("YES").setParent(row);
				} else {
					new Label("NO").setParent(row);
				}
			}
		};
	}

	protected SerializableRowRenderer createGridInvestmentRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2942169300834133439L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (InvestmentAccount) data);
			}

			private void renderDataRow(Row row,
					InvestmentAccount investmentAccount) throws DraritorException {
				new Label(investmentAccount.getInvAccountNo()).setParent(row);
				new Label(investmentAccount.getInvAccountName())
						.setParent(row);

				// One settlement-number label is added per primary holder. With zero or several
				// primary holders the row gets that many labels, and the later columns move
				// accordingly.
				List<InvestmentHolder> investmentHolders = investmentAccount
						.getInvestmentHolders();
				AccountEngine accountEngine = (AccountEngine) ContextHelper
						.getApplicationContext().getBean("accountEngine");

				for (InvestmentHolder investmentHolder : investmentHolders) {
					if (investmentHolder.getPrimaryHolderFlag().shortValue() == BooleanStatus.Yes.getCode()) {

						// The persisted settlement account is tried first. When the engine returns
						// null, the number is looked up in the in-memory account's settlement list
						// instead.
						SettlementAccount settlementAccount = accountEngine
								.loadSettlementAccount(investmentHolder
										.getStlAccountId());

						if (settlementAccount == null) {
							List<SettlementAccount> settList = account
									.getSettlementAccounts();
							String accountNo = "";
							// Scans the whole list, and the last account whose id matches wins.
							// The MCA number is preferred over the settlement number, and
							// accountNo stays "" when no id matches.
							for (SettlementAccount settlementAccount2 : settList) {
								settlementAccount = settlementAccount2;
								if (settlementAccount.getStlAccountId().equals(
										investmentHolder.getStlAccountId())) {
									accountNo = settlementAccount
											.getMcaAcctNo() != null ? settlementAccount
											.getMcaAcctNo()
											: settlementAccount
													.getStlAccountNo();
								}
							}
							new Label(accountNo).setParent(row);
						} else {
							String accountNo = settlementAccount
									.getMcaAcctNo() != null ? settlementAccount
									.getMcaAcctNo() : settlementAccount
									.getStlAccountNo();
							new Label(accountNo).setParent(row);
						}
					}
				}

				// Statement address, pledge status and upper-cased joint status are resolved from
				// their short codes; a null code throws NullPointerException on shortValue().
				new Label(AddressType.getAddressType(
						investmentAccount.getStatementAddress().shortValue())
						.getValue()).setParent(row);
				new Label(BooleanStatus.fromInt(
						investmentAccount.getPledgeStatus().shortValue())
						.getDescription()).setParent(row);
				new Label(HolderType.getHolderType(
						investmentAccount.getHolderType().shortValue())
						.getJointStatus().toUpperCase()).setParent(row);

			}
		};
	}

}
