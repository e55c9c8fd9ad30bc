/*
 * Shows one account read-only in two grids, settlement accounts and investment accounts, both
 * filled from the "account" argument when the window is composed. During composition the window
 * registers itself with the search main window through setWinView, so the settlement detail screen
 * can come back to it. Each grid row has a link that opens a detail screen with flagParent set to
 * "view". The settlement renderer fills settlementAccountMap row by row. The investment link hands
 * that same map on, so it holds only the settlement rows rendered before the click.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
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
import java.util.Iterator;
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

public class FoundationAccountManagementViewComposer extends CommonComposer {	
	private static final long serialVersionUID = -38853478519149183L;
	/**
	 * Source window for every navigateTo and backTo call on this screen; its parent must be the
	 * search main window.
	 */
	private Window winFoundationAccountManagementView;
	/**
	 * The search main window that holds this view; it gives back both the search window (Back
	 * button) and the slot this view registers in.
	 */
	private MainWinFoundationAccountManagementSearch parent;
	
	private Grid grSettlementAccount;
	private Grid grInvesmentAccount;
	/**
	 * Passed as flagParent so the detail screens take their "view" branch, which returns through
	 * parent.getWinView().
	 */
	private static final String VIEW = "view";
	
	/**
	 * Maps the MCA account number to the settlement account number, filled as settlement rows
	 * render. A later row with the same key overwrites the earlier one, and a row without an MCA
	 * number adds a null key. The map is passed by reference to the investment detail screen.
	 */
	private Map<String, String> settlementAccountMap = new HashMap<String, String>();
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast fails unless this window's direct parent is a
		// MainWinFoundationAccountManagementSearch.
		parent = (MainWinFoundationAccountManagementSearch) winFoundationAccountManagementView.getParent();
		// Registering here is what lets FoundationAccountManagementViewSettlementAccountComposer
		// return to this window when flagParent is "view".
		parent.setWinView(winFoundationAccountManagementView);
		
		// The caller must pass an Account under "account"; if it is missing, the next line fails
		// with a NullPointerException.
		Account account = (Account) arg.get("account");
		
		ListModelList settlementModelList = new ListModelList(account.getSettlementAccounts());
		grSettlementAccount.setModel(settlementModelList);
		grSettlementAccount.setRowRenderer(createGridSettlementRowRenderer());
		
		ListModelList investmentModelList = new ListModelList(account.getInvestmentAccounts());
		grInvesmentAccount.setModel(investmentModelList);
		grInvesmentAccount.setRowRenderer(createGridInvestmentRowRenderer());
		
	}
	
	/**
	 * Returns to the search window held by the parent, leaving this view.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSearch(), winFoundationAccountManagementView);
	}
	
	/**
	 * Builds five cells per settlement row: account link, holder name, currency, account type
	 * lookup value, and YES/NO from the holder type.
	 */
	protected SerializableRowRenderer createGridSettlementRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 7621562176593642758L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementAccount) data);
			}
			
			private void renderDataRow(Row row, final SettlementAccount settlementAccount) {
				// The row is recorded in the shared map before anything else, so it is there even
				// if the lookup below fails.
				settlementAccountMap.put(settlementAccount.getMcaAcctNo(), settlementAccount.getStlAccountNo());
				
				A view;
				// The link text is the MCA number when one is set, otherwise the settlement
				// account number.
				if(settlementAccount.getMcaAcctNo() != null) {
					view = new A(settlementAccount.getMcaAcctNo());
				} else {
					view = new A(settlementAccount.getStlAccountNo());
				}
				
				view.setParent(row);
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -2303271544132890069L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// getSettlementArgs reloads the account by id, and that load can
							// throw. The next line then replaces the reloaded object with the
							// row's own object, so the detail screen gets the row object.
							Map<String, Object> args = getSettlementArgs(settlementAccount.getStlAccountId());
							args.put("settlementAccount",settlementAccount);
							args.put("flagParent", VIEW);
							args.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.viewtitle"));
							navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementSattlementAccountView"), args, winFoundationAccountManagementView);
						}
					}
				});
				
				
				new Label(settlementAccount.getHolderName()).setParent(row);
				new Label(settlementAccount.getCurrencyCode()).setParent(row);
				
				// When the lookup throws, a notify window opens with the error message and the
				// type cell is left empty, and rendering of the row goes on.
				LookupDetail lookupDetail = null;
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					lookupDetail = engineRef.getLookupById(settlementAccount.getAccountType());
				} catch (DraritorException e) {
					Map<String, Object> argError = new HashMap<String, Object>();
				    argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
				    argError.put("Notification", MessageHelper.getMessage(e.getCode()));
				    navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winFoundationAccountManagementView);
				}
				
				if (lookupDetail != null) {
					new Label(lookupDetail.getLookupValue()).setParent(row);
				} else {
					// An empty label keeps the column count the same when there is no lookup
					// value.
					new Label().setParent(row);
				}
				
				// The holder type is compared with the code of BooleanStatus.Yes; any other value
				// shows NO.
				if (settlementAccount.getHolderType() == BooleanStatus.Yes.getCode()) new Label("YES").setParent(row);
				else new Label("NO").setParent(row);
			}
		};
	}
	
	/**
	 * Builds the investment rows: link, name, one cell per primary holder's settlement number,
	 * statement address, pledge status, and joint status.
	 */
	protected SerializableRowRenderer createGridInvestmentRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3364476703788662435L;

			public void render(Row row, Object data) throws Exception {
				InvestmentAccount investmentAccount = (InvestmentAccount) data;
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				// Each row first reloads its account from the engine and copies the stored holder
				// type onto the row object, so the last cell shows the stored value. This costs
				// one engine call per row.
				investmentAccount.setHolderType(accountEngine.loadInvestmentAccount(investmentAccount.getInvAccountId()).getHolderType());
				renderDataRow(row, investmentAccount);
			}

			private void renderDataRow(Row row, final InvestmentAccount investmentAccount) throws DraritorException {
				
				if (investmentAccount.getInvAccountNo()!= null) {
					A view = new A(investmentAccount.getInvAccountNo());
					view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 3186710163055450469L;

						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								Map<String,Object> args = new HashMap<String,Object>();
								args.put("investmentAccount",investmentAccount);
								args.put("settlementAccountMap", settlementAccountMap);
								args.put("flagParent", VIEW);
								args.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.invesmentaccountviewtitle"));
								navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementInvestmentAccountView"), args, winFoundationAccountManagementView);
							}
						}
					});
					view.setParent(row);
				} else {
					// An empty label takes the link's place so the later cells stay in their
					// columns.
					new Label("").setParent(row);
				}
				
				new Label(investmentAccount.getInvAccountName()).setParent(row);
				
				List<InvestmentHolder> investmentHolders = investmentAccount.getInvestmentHolders();
				
				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				
				// Adds one cell for each holder whose primary flag is Yes. If no holder is
				// primary, no cell is added here, and if several are primary, several cells are
				// added, which moves the later cells.
				for (Iterator<InvestmentHolder> iterator = investmentHolders.iterator(); iterator.hasNext();) {
					InvestmentHolder investmentHolder = iterator.next();
					if(investmentHolder.getPrimaryHolderFlag() == BooleanStatus.Yes.getCode()) {
						
						
						SettlementAccount settlementAccount = accountEngine.loadSettlementAccount(investmentHolder.getStlAccountId());
						
						String accountNo  = "";
						
						if(settlementAccount != null) {
							// Same display rule as the settlement grid: the MCA number first,
							// otherwise the settlement number. If the account is not found, the
							// cell is empty.
							accountNo = (settlementAccount.getMcaAcctNo()!= null)? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo() ;
						} 
						new Label(accountNo).setParent(row);
					}
				}
				
				new Label(AddressType.getAddressType(investmentAccount.getStatementAddress()).getValue()).setParent(row);
				new Label(BooleanStatus.fromInt(investmentAccount.getPledgeStatus()).getDescription()).setParent(row);
				// The holder type reloaded in render decides this cell, shown in upper case.
				new Label(HolderType.getHolderType(investmentAccount.getHolderType()).getJointStatus().toUpperCase()).setParent(row);
			}
		};
	}
	
	/**
	 * Returns a new map holding only the settlement account loaded fresh for the given id.
	 */
	private Map<String, Object> getSettlementArgs(UUID settlementUUID) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
		SettlementAccount settlementAccount = accountEngine.loadSettlementAccount(settlementUUID);
		args.put("settlementAccount", settlementAccount);
		return args;
	}
	
}
