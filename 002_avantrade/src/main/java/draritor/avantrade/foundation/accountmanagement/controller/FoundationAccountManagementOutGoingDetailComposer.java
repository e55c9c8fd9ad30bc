/*
 * Shows a read-only detail screen for one outgoing account, with one grid of its settlement
 * accounts and one of its investment accounts. doAfterCompose takes the account from the "account"
 * argument, registers this window with the enclosing main window and binds each grid to a row
 * renderer. Clicking a settlement or investment account number opens its view screen, tagged with
 * the "outgoing" parent flag. The settlement renderer fills settlementAccountMap as rows are
 * drawn, and the investment view later receives that shared map.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.HolderType;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

@SuppressWarnings("rawtypes")
public class FoundationAccountManagementOutGoingDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winAccountOutGoingDetail;
	private AbstractMainWindowApproval parent;

	/**
	 * Sent as "flagParent" to both view screens so they know they were opened from the outgoing
	 * detail screen.
	 */
	private static final String OUTGOING = "outgoing";
	private Grid grSettlementAccount;
	private Grid grInvesmentAccount;
	private Account account;
	/**
	 * Maps settlement account id (as a string) to settlement account number, filled by the
	 * settlement renderer and passed to the investment account view.
	 */
	private Map<String, String> settlementAccountMap = new HashMap<String, String>();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The enclosing window must be a MainWinFoundationAccountManagementOutGoing, or the cast
		// throws ClassCastException; registering with it lets the main window know its current
		// detail window.
		parent = (MainWinFoundationAccountManagementOutGoing) winAccountOutGoingDetail.getParent();
		parent.setWinDetail(winAccountOutGoingDetail);
		// The caller must pass the account under "account"; a null value would fail at the next
		// line when its settlement accounts are read.
		account = (Account) arg.get("account");
		ListModelList settlementModelList = new ListModelList(account.getSettlementAccounts());
		grSettlementAccount.setModel(settlementModelList);
		grSettlementAccount.setRowRenderer(createGridSettlementRowRenderer());
		
		ListModelList investmentModelList = new ListModelList(account.getInvestmentAccounts());
		grInvesmentAccount.setModel(investmentModelList);
		grInvesmentAccount.setRowRenderer(createGridInvestmentRowRenderer());
	}

	/**
	 * This method navigates to the summary (list) screen when the Back button is clicked.
	 * 
	 * @param e
	 *            Event object
	 */
	public void onClick$btnBack(Event e) {
		// Returns to the summary window held by the parent main window, leaving this detail
		// window.
		backTo(parent.getWinSummary(), winAccountOutGoingDetail);
	}

	/**
	 * This method constructs a renderer for the Grid UI element
	 * 
	 * @return SerializableRowRenderer object, representing the loaded Grid rows
	 */
	@SuppressWarnings("unchecked")
	protected SerializableRowRenderer createGridSettlementRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1862392621737524722L;

			@Override
			public void render(Row row, Object data) throws Exception {
				SettlementAccount settlementAccount = (SettlementAccount) data;
				renderDataRow(row, settlementAccount);
			}

			// Builds the cells in grid column order: clickable account number, holder name,
			// currency, account type description, then a YES/NO holder flag.
			private void renderDataRow(Row row, final SettlementAccount settlementAccount) {
				A view = new A(settlementAccount.getStlAccountNo());
				view.setParent(row);
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -7938269488754068261L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Loads the settlement account by id through the engine; the row's own
							// object then replaces it under the same "settlementAccount" key on
							// the next line.
							Map<String, Object> args = getSettlementArgs(settlementAccount.getStlAccountId());
							args.put("settlementAccount", settlementAccount);
							args.put("flagParent", OUTGOING);
							args.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.viewtitle"));
							navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementSattlementAccountView"), args, winAccountOutGoingDetail);
						}
					}
				});
				new Label(settlementAccount.getHolderName()).setParent(row);
				new Label(settlementAccount.getCurrencyCode()).setParent(row);
				LookupDetail lookupDetail = null;
				// The account type is stored as a lookup id, so the reference lookup engine turns
				// it into display text.
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					lookupDetail = engineRef.getLookupById(settlementAccount.getAccountType());
				} catch (DraritorException e) {
					Map<String, Object> argError = new HashMap<String, Object>();
					argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
					argError.put("Notification", MessageHelper.getMessage(e.getCode()));
					navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winAccountOutGoingDetail);
				}
				if(lookupDetail != null)
					new Label(lookupDetail .getLookupValue()).setParent(row);
				else
					new Label().setParent(row);
				// Holder type is compared with the Yes code of BooleanStatus, so any other value,
				// including a different holder type code, shows "NO".
				if (settlementAccount.getHolderType().shortValue() == BooleanStatus.Yes.getCode()) {
					new Label("YES").setParent(row);
				} else {
					new Label("NO").setParent(row);
				}
				// Entries are added only as settlement rows render, so the investment view gets
				// whatever ids have been recorded by the time its link is clicked.
				settlementAccountMap.put(settlementAccount.getStlAccountId().toString(), settlementAccount.getStlAccountNo());
			}
		};
	}

	protected SerializableRowRenderer createGridInvestmentRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2794658273454286907L;

			public void render(Row row, Object data) throws Exception {
				InvestmentAccount investmentAccount = (InvestmentAccount) data;
				renderDataRow(row, investmentAccount);
			}

			private void renderDataRow(Row row, final InvestmentAccount investmentAccount) throws DraritorException {
				// Accounts without a number get a plain empty label instead of a link, keeping the
				// column count the same.
				if (investmentAccount.getInvAccountNo() != null) {
					A view = new A(investmentAccount.getInvAccountNo());
					view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = -8025164765581453831L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								Map<String, Object> args = new HashMap<String, Object>();
								args.put("investmentAccount", investmentAccount);
								args.put("flagParent", OUTGOING);
								args.put("settlementAccountMap", settlementAccountMap);
								args.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.invesmentaccountviewtitle"));
								navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementInvestmentAccountView"), args, winAccountOutGoingDetail);
							}
						}
					});
					view.setParent(row);
				} else {
					new Label("").setParent(row);
				}
				new Label(investmentAccount.getInvAccountName()).setParent(row);
				List<InvestmentHolder> investmentHolders = investmentAccount.getInvestmentHolders();
				SettlementAccount settlementAccount;
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				// Only holders whose primary flag equals the Yes code add a cell, so a row gets
				// one settlement cell per primary holder, or none if there is no primary holder.
				for (InvestmentHolder investmentHolder : investmentHolders) {
					if (investmentHolder.getPrimaryHolderFlag().shortValue() == BooleanStatus.Yes.getCode()) {
						settlementAccount = accountEngine.loadSettlementAccount(investmentHolder.getStlAccountId());
						// When the engine finds nothing, the id is looked up in the account's
						// in-memory settlement list; if several match the last one wins, and if
						// none match the cell is empty.
						if (settlementAccount == null) {
							List<SettlementAccount> settList = account.getSettlementAccounts();
							String accountNo = "";
							for (SettlementAccount sett : settList) {
								settlementAccount = sett;
								if (sett.getStlAccountId().equals(investmentHolder.getStlAccountId())) {
									// The MCA account number is preferred and the settlement
									// account number is used only when it is null, the same rule
									// as the engine branch below.
									accountNo = sett.getMcaAcctNo() != null ? sett.getMcaAcctNo() : sett.getStlAccountNo();
								}
							}

							new Label(accountNo).setParent(row);
						} else {
							String accountNo = settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo();
							new Label(accountNo).setParent(row);
						}
					}
				}
				// The statement address, pledge status and holder type are stored as short codes
				// and turned into display text through their enum lookups; holder type shows its
				// joint status in upper case.
				new Label(AddressType.getAddressType(investmentAccount.getStatementAddress().shortValue()).getValue()).setParent(row);
				new Label(BooleanStatus.fromInt(investmentAccount.getPledgeStatus().shortValue()).getDescription()).setParent(row);
				new Label(HolderType.getHolderType(investmentAccount.getHolderType().shortValue()).getJointStatus().toUpperCase()).setParent(row);
			}

		};
	}

	/**
	 * This method constructs a map to carry the data of the selected list item to the detail screen
	 * 
	 * @param settlementUUID
	 *            The selected list item's data
	 * @return Map object, containing the selected list item's data
	 * @throws DraritorException
	 */
	private Map<String, Object> getSettlementArgs(UUID settlementUUID) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
		SettlementAccount settlementAccount = accountEngine.loadSettlementAccount(settlementUUID);
		args.put("settlementAccount", settlementAccount);
		return args;
	}
}
