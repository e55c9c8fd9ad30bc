/*
 * Shows a read-only confirmation of a customer's investment account mappings and saves them when
 * the user confirms. The opener passes an Account and the mapping list as arguments, and
 * doAfterCompose binds the list to the investment grid. The confirm button hands the whole list to
 * the mapping engine through doUpdate. A successful result navigates to the shared notify page,
 * while a failure stays here and shows the message. The window registers itself with the parent
 * search window, which also supplies the edit window for the back button and the zul passed to the
 * notify page.
 */
package draritor.avantrade.sinvest.web.invaccountmapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;
import draritor.avantrade.sinvest.model.engine.InvestmentAccountMappingEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class SinvestAccountManagementEditConfirmComposer extends
		CommonComposer {

	private static final long serialVersionUID = -38853478519149183L;

	/**
	 * Wired by name from the page; its parent must be a MainWinSinvestAccountManagementSearch, or
	 * the cast in doAfterCompose fails.
	 */
	private Window winFoundationAccountManagementConfirm;
	private MainWinSinvestAccountManagementSearch parent;

	/**
	 * First message parameter, paired with the customer's CIF when the engine's return code is
	 * turned into text.
	 */
	private static final String ACCOUNT = "Account";
	private static final String CONFIRM = "confirm";

	private Grid grSettlementAccount;
	private Grid grInvesmentAccount;

	private Account account;
	private List<InvestmentAccountMapping> invAccountMappingList;
	private Label errCommonError;

	private Map<String, String> settlementAccountMap = new HashMap<String, String>();

	private static final Logger logger = LogManager.getLogger(SinvestAccountManagementEditConfirmComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Registering this window on the parent lets the other windows of the flow find it; the
		// parent is kept for the back button and for getCreateZul.
		parent = (MainWinSinvestAccountManagementSearch) winFoundationAccountManagementConfirm
				.getParent();
		parent.setWinConfirm(winFoundationAccountManagementConfirm);
		account = (Account) arg.get("account");
		// Unchecked cast: the argument must be a List of InvestmentAccountMapping, because the row
		// renderer casts each element to that type.
		invAccountMappingList = (List<InvestmentAccountMapping>) arg.get("invAccountMappingList");

		ListModelList investmentModelList = new ListModelList(
				invAccountMappingList);
		grInvesmentAccount.setModel(investmentModelList);
		grInvesmentAccount.setRowRenderer(createGridInvestmentRowRenderer());
	}

	/**
	 * Returns to the edit window held by the parent, leaving the confirm window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinEdit(), winFoundationAccountManagementConfirm);
	}

	/**
	 * The whole list goes to insertInvAccountMapping, and the engine's ReturnCode is returned
	 * unchanged. A DraritorException propagates to the confirm handler.
	 */
	public ReturnCode doUpdate() throws DraritorException {
		logger.info("update");
		InvestmentAccountMappingEngine invAccountMapppingEngine = (InvestmentAccountMappingEngine) ContextHelper
				.getApplicationContext().getBean("investmentAccountMappingEngine");
		logger.info("engine : " + invAccountMapppingEngine);
		logger.info("invAccountMappingList : " + invAccountMappingList);
		return invAccountMapppingEngine.insertInvAccountMapping(invAccountMappingList);
	}

	public void onClick$btnConfirm(Event e) {
		// Reads the same "account" argument as doAfterCompose, so the CIF in the messages comes
		// from the account the opener passed in.
		Account account = (Account) arg.get("account");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns
				.getLabel("lbl.foundation.accountmanagement.update.updatenotify"));

		// With no CIF, the message gets the literal text "null" instead.
		String cif = "null";
		if (account.getCif() != null) {
			cif = account.getCif();
		}
		logger.info("account : "+account);
		try {
			ReturnCode result = doUpdate();
			// Only a non-error result leaves this window for the notify page. An error code or a
			// DraritorException shows the failure text in errCommonError and stays here.
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel(
						"lbl.account.editnotify", new Object[] { MessageHelper
								.getMessage(result.getCode(), new Object[] {
										ACCOUNT, cif }) }));
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
						args, winFoundationAccountManagementConfirm);
			} else {
				errCommonError.setVisible(true);
				Clients.scrollIntoView(errCommonError);
				errCommonError.setValue(CommonFns.getLabel(
						"lbl.account.editnotifyfailed",
						new Object[] { MessageHelper.getMessage(
								result.getCode(), new Object[] { ACCOUNT, cif }) }));
			}
		} catch (DraritorException e1) {
			logger.debug("error",e1);
			errCommonError.setVisible(true);
			Clients.scrollIntoView(errCommonError);
			errCommonError.setValue(CommonFns.getLabel(
					"lbl.account.editnotifyfailed",
					new Object[] { MessageHelper.getMessage(e1.getCode(),
							new Object[] { ACCOUNT, cif }) }));
		}
	}

	/**
	 * Each row gets three labels in column order: account number, account name and fund unit
	 * account.
	 */
	protected SerializableRowRenderer createGridInvestmentRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6255313529560250825L;

			public void render(Row row, Object data) throws Exception {
				InvestmentAccountMapping investmentAccountMapping = (InvestmentAccountMapping) data;
				renderDataRow(row, investmentAccountMapping);
			}

			private void renderDataRow(Row row, InvestmentAccountMapping investmentAccountMapping)
					throws DraritorException {
				// Only numbers longer than five characters are shown; for example "12345" displays
				// as "<Auto Generated>" while "123456" displays as is. A null number gives an
				// empty cell, so the row keeps its three columns.
				if (investmentAccountMapping.getInvAccountNo() != null) {
					String invno = "<Auto Generated>";
					if (investmentAccountMapping.getInvAccountNo().length() > 5) {
						invno = investmentAccountMapping.getInvAccountNo();
					}
					new Label(invno).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				new Label(investmentAccountMapping.getInvAccountName()).setParent(row);
				new Label(investmentAccountMapping.getInvFundUnitAccount()).setParent(row);
			}
		};
	}

	

}
