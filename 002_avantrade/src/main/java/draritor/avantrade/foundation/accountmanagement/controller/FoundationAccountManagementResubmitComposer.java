/*
 * Drives the resubmit screen for a rejected account application: the rejected Account is
 * deserialized from the passed application data, and its settlement and investment accounts are
 * shown in two grids that the user can add to, edit and delete from. Settlement accounts must
 * exist before an investment account can be built; each new investment account gets a generated
 * number, a primary holder tied to a chosen settlement account, and any secondary owners collected
 * in a third grid. Dialog windows report back through the callback interfaces, which update the
 * shared model lists. Saving copies the model lists into the Account, checks the
 * one-investment-account-per-currency rule, and hands everything to a confirmation page.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.HolderType;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.Date;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Groupbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * Composer bound to the resubmit window; it also serves as the caller object that the
 * add-settlement, edit-settlement and secondary-owner dialogs call back into once they close.
 */
public class FoundationAccountManagementResubmitComposer extends CommonComposer
		implements FoundationAmAddSettlementAccountInterface,
		FoundationAmAddSecondaryOwnerInterface,
		FoundationAmEditSettlementAccountInterface {
	private static final Logger logger = LogManager
			.getLogger(FoundationAccountManagementResubmitComposer.class);
	private static final long serialVersionUID = -2829882208618839971L;

	/**
	 * Root window of this screen; it is the owner passed to every dialog and navigation, and its
	 * parent must be an AbstractMainWindowRejected or doAfterCompose fails on the cast.
	 */
	private Window winAccountManagementResubmit;
	/**
	 * Rejected-list window that opened this screen; used to register this window and, on Back, to
	 * return to its rejected list.
	 */
	private AbstractMainWindowRejected parent;

	// Inv Holder
	private Grid grSecondaryOwner;
	private Groupbox grbAddInvesmentAccount;
	/**
	 * Filled by the settlement row renderer with settlement id string to settlement account
	 * number, one entry per rendered row, and handed to the view and delete dialogs so they can
	 * show account numbers for ids.
	 */
	private Map<String, String> settlementAccountMap = new HashMap<>();
	// Table Index
	private int indexTable;
	/**
	 * Row counters for the three grids: each renderer copies the counter into a final ind for the
	 * row's listeners and then increments it, so a counter must be reset to 0 before a grid is
	 * re-rendered or rows get wrong indexes.
	 */
	private int indexSetTable;
	private int indexInvHolder;

	/**
	 * Secondary owners of the investment account being built; cleared each time the add form opens
	 * and copied into the new account on OK.
	 */
	private ListModelList secondaryOwnerModelList;
	private Textbox txtInvesmentAccountName;
	private Listbox lbSettlementAccountNumber2;
	private Radiogroup rgrClassification;
	private Radio rdoHomeAddress;
	private Radiogroup rgrPledgeStatus;
	private Textbox txtClientInvestmentAccount;
	private Listbox cmbSellingAgent;

	// Data
	private Account account;

	// Setelmen Account
	private Grid grSettlementAccount;

	// Invesment Account
	private Grid grInvesmentAccount;

	/**
	 * Working lists behind the settlement and investment grids; all adds, edits and deletes go
	 * through these, and onClick$btnSave copies them back into the account.
	 */
	private ListModelList settlementModelList;
	private ListModelList investmentModelList;
	/**
	 * Running sequence given to secondary holders of the investment account being created; reset
	 * to 0 on every OK.
	 */
	private long seq;
	/**
	 * Captured once when the composer is created, so every settlement account added in this
	 * session gets the same created, approved and updated timestamps.
	 */
	private Date now = new Date();

	private Label errSettlementEmpty; // before add investment account
	private Label errSettlementDelete;
	private Label errInvesmentAccountNameEmpty;
	private Label errInvesmentAccountNameIlegal;
	private Label errSettlementAccountNumber2;
	private Label errStatementAddressEmpty;
	private Label errSellingAgent;
	private Label errClientInvestmentAccountEmpty;
	private Label errGeneralError;

	/**
	 * True only when the deserialized account already had a settlement list; passed unchanged to
	 * the confirmation page on save.
	 */
	private boolean create = false;

	/**
	 * Passed as flagParent to every dialog so they know they were opened from the resubmit screen.
	 */
	private static final String RESUBMIT = "resubmit";
	/**
	 * Read from the APPLICATION_TYPE system parameter in applyConditionalAttribute; until that
	 * runs it is 0, and it decides whether selling agent and client account are stored and
	 * validated.
	 */
	private short appType;
	
	private Hbox hboxSellingAgent;
	private Hbox hboxClientInvestment;
	private Customer customer;

	/**
	 * Runs once after the window's components are wired: the parent window learns about this
	 * window, the rejected Account is rebuilt from the serialized AVMData in the argument map, and
	 * each grid gets its model and renderer. A null settlement or investment list on the account
	 * is replaced by an empty one, so later code never sees null lists.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowRejected) winAccountManagementResubmit
				.getParent();
		parent.setWinResubmit(winAccountManagementResubmit);
		// arg (Map)
		AVMApplicationData AVMData = (AVMApplicationData) arg.get("AVMData");
		Object serializedObject = Serialization.deserializedObject(AVMData
				.getSerializedData());

		account = (Account) serializedObject;
		// set account from arg

		if (account.getSettlementAccounts() != null) {
			settlementModelList = new ListModelList(
					account.getSettlementAccounts());
			create = true;
		} else {
			settlementModelList = new ListModelList();
			account.setSettlementAccounts(new ArrayList<SettlementAccount>());
		}
		grSettlementAccount.setModel(settlementModelList);
		grSettlementAccount
				.setRowRenderer(createGridSettlementRowRenderer());

		logger.info("inv account size" + (account.getInvestmentAccounts() != null
				? account.getInvestmentAccounts().size() : 0));
		if (account.getInvestmentAccounts() != null) {
			investmentModelList = new ListModelList(
					account.getInvestmentAccounts());
		} else {
			investmentModelList = new ListModelList();
			account.setInvestmentAccounts(new ArrayList<InvestmentAccount>());
		}

		grInvesmentAccount.setModel(investmentModelList);
		grInvesmentAccount
				.setRowRenderer(createGridInvestmentRowRenderer());
		secondaryOwnerModelList = new ListModelList();
		grSecondaryOwner
				.setRowRenderer(createGridInvestmentHolderRowRenderer());
		// Pledge radios are built here, once, so they are not duplicated when the add form is
		// reopened.
		renderPledgeStatus();
	}

	/**
	 * Adds one radio per BooleanStatus value, labelled by the constant and carrying its numeric
	 * code as a string, then selects the first; onClick$btnOkInvestmentAccount later parses the
	 * selected value back into a short.
	 */
	private void renderPledgeStatus() {
		Radio rdo;
		for (BooleanStatus boolStatus : BooleanStatus.values()) {
			rdo = new Radio(boolStatus.toString());
			rdo.setValue(Integer.toString(boolStatus.getCode()));
			rdo.setParent(rgrPledgeStatus);
		}
		rgrPledgeStatus.setSelectedIndex(0);
	}
	
	/**
	 * Sets appType from the system parameter and shapes the selling agent fields of the add form
	 * to match. For a selling-agent installation every selling agent is appended to
	 * cmbSellingAgent, both rows are hidden and the client account is set to "-" so the stored
	 * value is never empty; for a custodian installation the customer's own selling agent is
	 * loaded, appended and preselected, and both rows are shown. A parameter that is not a number
	 * or an engine failure is only logged, leaving appType at its last value.
	 */
	private void applyConditionalAttribute() {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
				
		// setting visibility conditionally based on application type
		try {
			appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE)
					.getParamValue());
			if ( appType == ApplicationType.SELLINGAGENT.getCode()) {
				List<SellingAgent> sellingAgents = referenceLookupEngine.getSellingAgents();
				Listitem item = null;
				for (SellingAgent sa : sellingAgents) {
					item = new Listitem(sa.getDisplayName(), sa);
					item.setParent(cmbSellingAgent);
				}
				// Items are added before the row is hidden, so the list box is filled even though
				// the user cannot see it.
				hboxSellingAgent.setVisible(false);
				txtClientInvestmentAccount.setValue("-");
				hboxClientInvestment.setVisible(false);
			} else if ( appType == ApplicationType.CUSTODIAN.getCode()) {
				SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean(
						"sellingAgentEngine");
				
				// load self agent, preselect
				UUID customerId = account.getCustomerId();
				customer = referenceLookupEngine.getCustomerById(customerId);
				
				SellingAgent sa = saEngine.getSellingAgentById(customer.getSellingAgentId());
				Listitem item = new Listitem(sa.getDisplayName(), sa);
				item.setParent(cmbSellingAgent);
				item.setSelected(true);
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
	 * Opens the add-settlement dialog with this composer as caller; the result comes back through
	 * doAfterAddSettlementAccount.
	 */
	public void onClick$btnAddSettlement(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		SettlementAccount settlementAccount = new SettlementAccount();
		settlementAccount.setCreatedDate(new Date());
		arg.put("caller", this);

		Search.addSettlementAccount(winAccountManagementResubmit, arg,
				settlementAccount);
	}

	/**
	 * Callback from the add-settlement dialog; an account whose holder name is null or blank is
	 * ignored, which is how a dismissed dialog leaves the grid unchanged. Otherwise the account
	 * gets a fresh id and SYSTEM audit fields stamped with now, is appended to the model, and the
	 * grid is re-rendered from row 0.
	 */
	@Override
	public void doAfterAddSettlementAccount(
			SettlementAccount settlementAccount) {
		if (settlementAccount.getHolderName() == null
				|| settlementAccount.getHolderName().trim().equals(""))
			return;
		
		indexSetTable = 0;

		settlementAccount.setStlAccountId(UUID.randomUUID());
		// A missing bank name is filled with a random UUID so the field is never null when saved.
		if (settlementAccount.getBankName() == null) {
			settlementAccount.setBankName(UUID.randomUUID());
		}
		settlementAccount.setCreatedBy("SYSTEM");
		settlementAccount.setCreatedDate(now);
		settlementAccount.setDeleteStatus(BooleanStatus.No.getCode());
		settlementAccount.setLastApprovedBy("SYSTEM");
		settlementAccount.setLastApprovedDate(now);
		settlementAccount.setLastUpdatedBy("SYSTEM");
		settlementAccount.setLastUpdatedDate(now);

		settlementModelList.add(settlementAccount);
		grSettlementAccount.setModel(settlementModelList);
		grSettlementAccount.setVisible(true);
	}

	/**
	 * Opens the add-investment form, but only when at least one settlement account exists;
	 * otherwise it shows errSettlementEmpty. The settlement list box is rebuilt from the current
	 * model with a please-select item at index 0, the form fields are reset, the first settlement
	 * account is selected and, if active, its holder name prefills the account name.
	 * applyConditionalAttribute runs at the end in both branches.
	 */
	public void onClick$btnAddInvesment(Event e) {
		if (settlementModelList.size() != 0) {

			errSettlementEmpty.setVisible(false);

			// Clear list option
			lbSettlementAccountNumber2.getChildren().clear();

			// Filling all listbox with settlement account
			Listitem listitem = new Listitem(
					CommonFns.getLabel("lbl.common.pleaseselect"), "");
			listitem.setParent(lbSettlementAccountNumber2);

			// get from from model
			Iterator<SettlementAccount> iterator = settlementModelList
					.iterator();

			while (iterator.hasNext()) {
				SettlementAccount settlementAccount = iterator
						.next();
				// Label prefers the MCA account number over the settlement number, e.g. an account
				// with no MCA number, number 123 and currency IDR shows as "123 [IDR]".
				String accountNo = (settlementAccount.getMcaAcctNo() != null) ? settlementAccount
						.getMcaAcctNo() : settlementAccount.getStlAccountNo();
				String listItemLabel = accountNo
						.concat(" [")
						.concat(settlementAccount.getCurrencyCode())
						.concat("]");
				listitem = new Listitem(listItemLabel,
						settlementAccount);
				listitem.setParent(lbSettlementAccountNumber2);

			}
			// clear
			txtInvesmentAccountName.setValue("");
			rgrClassification.setSelectedIndex(-1);

			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
					.getBean("ReferenceLookupEngine");
			try {
				Customer cust = engineRef.getCustomerById(account.getCustomerId());
				// Corporate customers cannot choose the home address for statements, so that radio
				// is hidden; a lookup failure is only logged and leaves it visible.
				if (cust != null
						&& (cust.getCustomerType().shortValue() == CustomerType.CORPORATE
								.getCode())) {
					rdoHomeAddress.setVisible(false);
				}
			} catch (DraritorException e1) {
				logger.error(e1.getMessage(), e1);
			}

			// Index 0 is the placeholder, so it is selected first and then replaced by the first
			// enabled real item; with the items just built the first settlement account ends up
			// selected.
			List<Listitem> settlementAccounts = lbSettlementAccountNumber2.getItems();
			for (Listitem item : settlementAccounts) {
				if (item.getIndex() > 0 && !item.isDisabled()) {
					item.setSelected(true);
					break;
				} else {
					lbSettlementAccountNumber2.setSelectedIndex(0);
				}
			}
			SettlementAccount settlementAccount = (SettlementAccount) lbSettlementAccountNumber2.getSelectedItem().getValue();
			if (settlementAccount.getAccountStatus().equals(Status.Active.getCode())) { 
				txtInvesmentAccountName
				.setValue(settlementAccount.getHolderName());
			}
			secondaryOwnerModelList.clear();
			grSecondaryOwner.setModel(secondaryOwnerModelList);
			grbAddInvesmentAccount.setVisible(true);
		} else {
			errSettlementEmpty.setVisible(true);
		}
		
		applyConditionalAttribute();
	}
	
	/**
	 * Opens the secondary-owner dialog for a new holder; ind -1 tells doAfterAddSecondaryOwner to
	 * append rather than replace, and the settlement accounts are passed so the dialog can offer
	 * them.
	 */
	public void onClick$btnAddSecondaryOwner(Event e) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("settlementAccounts", account.getSettlementAccounts());
		InvestmentHolder investmentHolder = new InvestmentHolder();

		indexInvHolder = 0;

		arg.put("caller", this);
		arg.put("ind", -1);
		Search.addSecondaryOwner(winAccountManagementResubmit, arg,
				investmentHolder);

	}

	/**
	 * Callback from the secondary-owner dialog. With ind -1 a holder with a customer id is marked
	 * as non-primary and appended (a null customer id means nothing was chosen); any other ind
	 * replaces the holder at that position in the secondary owner model.
	 */
	@Override
	public void doAfterAddSecondaryOwner(Integer ind, InvestmentHolder investmentHolder) {
		if (ind == -1) {

			if (investmentHolder.getCustomerId() == null)
				return;

			investmentHolder.setPrimaryHolderFlag(BooleanStatus.No.getCode());

			secondaryOwnerModelList.add(investmentHolder);
			grSecondaryOwner.setModel(secondaryOwnerModelList);
			grSecondaryOwner.setVisible(true);

		} else {
			if (ind == -1)
				return;

			secondaryOwnerModelList.set(ind, investmentHolder);
			indexInvHolder = ind;

		}
	}

	/**
	 * Builds the settlement grid renderer. Each row shows the account number as a view link,
	 * holder name, currency, account type looked up by id, a YES/NO holder-type flag, and edit and
	 * delete links; rendering also records the account in settlementAccountMap and consumes one
	 * indexSetTable value.
	 */
	protected SerializableRowRenderer createGridSettlementRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4830927970621965662L;

			public void render(final Row row, Object data) throws Exception {
				final SettlementAccount settlementAccount = (SettlementAccount) data;
				renderDataRow(row, settlementAccount);
			}

			private void renderDataRow(Row row,
					final SettlementAccount settlementAccount) {
				settlementAccountMap.put(settlementAccount.getStlAccountId()
						.toString(), settlementAccount.getStlAccountNo());

				// Captured before indexSetTable is incremented at the end of this method, so the
				// edit link reports this row's position in the model.
				final Integer ind = indexSetTable;

				A view = new A(settlementAccount.getStlAccountNo());
				view.setParent(row);
				view.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = 2926508051962311662L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									// getSettlementArgs loads the stored copy by id, but the
									// in-memory account then overwrites that entry, so the view
									// dialog always shows what is in the grid, including accounts
									// not yet saved.
									Map<String, Object> args = getSettlementArgs(settlementAccount
											.getStlAccountId());
									args.put("settlementAccount",
											settlementAccount);
									args.put("flagParent",
											FoundationAccountManagementResubmitComposer.RESUBMIT);
									args.put(
											"title",
											CommonFns
													.getLabel("lbl.foundation.accountmanagement.viewtitle"));
									navigateTo(
											ResourceHelper.getFoundationResource("zul.amAccountManagementSattlementAccountView"),
											args,
											winAccountManagementResubmit);
								}
							}
						});
				new Label(settlementAccount.getHolderName()).setParent(row);
				new Label(settlementAccount.getCurrencyCode()).setParent(row);

				LookupDetail lookupDetail = null;
				try {
					ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
							.getBean("ReferenceLookupEngine");
					lookupDetail = engineRef.getLookupById(settlementAccount
							.getAccountType());
				} catch (DraritorException e) {
					// A lookup failure opens the system error notification and the type cell is
					// left empty instead of stopping the row.
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("title",
							CommonFns.getLabel("msg.common.systemerror"));
					args.put("Notification", MessageHelper.getMessage(
							e.getCode(), new Object[] {}));
					navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
							winAccountManagementResubmit);
				}
				if (lookupDetail != null) {
					new Label(lookupDetail.getLookupValue()).setParent(row);
				} else {
					new Label().setParent(row);
				}
				if (settlementAccount.getHolderType() == BooleanStatus.Yes
						.getCode()) {
					new Label("YES").setParent(row);
				} else {
					new Label("NO").setParent(row);
				}

				Div div = new Div();
				A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = 7895907792973425482L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									// The edit dialog receives the row index and this composer as
									// caller; it reports back through
									// doAfterEditSettlementAccount, which replaces the account at
									// that index.
									Map<String, Object> args = getSettlementArgs(settlementAccount
											.getStlAccountId());
									args.put("settlementAccount",
											settlementAccount);
									args.put("grSettlementAccount",
											grSettlementAccount);
									args.put("settlementModelList",
											settlementModelList);
									args.put("ind", ind);
									args.put("flagParent",
											FoundationAccountManagementResubmitComposer.RESUBMIT);
									args.put(
											"title",
											CommonFns
													.getLabel("lbl.foundation.accountmanagement.edittitle"));

									args.put("caller", FoundationAccountManagementResubmitComposer.this);
									args.put("ind", ind);
									Search.editSettlementAccount(
											winAccountManagementResubmit, args,
											settlementAccount);
								}
							}
						});
				edit.setParent(div);

				div.appendChild(new Space());

				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = -6752740661478209134L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									// Deletion is refused while any holder of any investment
									// account in the grid uses this settlement account: every
									// holder is checked and errSettlementDelete shown. Only when
									// none match does the confirmation page open with the model
									// list and grid, for a composer named by resource key to act
									// on.
									boolean flag = true;
									List<InvestmentAccount> investmentAccounts = investmentModelList;
									Iterator<InvestmentAccount> iterator = investmentAccounts
											.iterator();

									while (iterator.hasNext()) {
										InvestmentAccount investmentAccount = iterator
												.next();
										List<InvestmentHolder> investmentHolders = investmentAccount
												.getInvestmentHolders();
										Iterator<InvestmentHolder> iterator2 = investmentHolders
												.iterator();
										while (iterator2.hasNext()) {
											InvestmentHolder investmentHolder = iterator2
													.next();
											if (settlementAccount
													.getStlAccountId()
													.equals(investmentHolder
															.getStlAccountId())) {
												errSettlementDelete
														.setVisible(true);
												flag = false;
											}
										}
									}
									if (flag) {
										Map<String, Object> args = new HashMap<String, Object>();
										args.put("settlementAccount",
												settlementAccount);
										args.put("settlementAccountMap",
												settlementAccountMap);
										args.put(
												"title",
												CommonFns
														.getLabel("lbl.foundation.accountmanagement.deletesettlementconfirmtitle"));
										args.put("flagParent",
												FoundationAccountManagementResubmitComposer.RESUBMIT);
										args.put(
												"confirmComposer",
												ResourceHelper.getFoundationResource("class.FoundationAccountManagementDeleteSetAccConfirmComposer"));
										args.put("grSettlementAccount",
												grSettlementAccount);
										args.put("settlementModelList",
												settlementModelList);
										// Reset so the grid re-renders with indexes starting at 0
										// after the confirmation changes the model.
										indexSetTable = 0;
										navigateTo(
												ResourceHelper.getFoundationResource("zul.amAccountManagementSattlementAccountConfirm"),
												args,
												winAccountManagementResubmit);
										errSettlementDelete.setVisible(false);
									}
								}
							}
						});

				delete.setParent(div);

				div.setParent(row);
				indexSetTable++;

			}
		};
	}

	/**
	 * Callback from the edit-settlement dialog; ind is the row index captured by the edit link, so
	 * it must still match the model position.
	 */
	@Override
	public void doAfterEditSettlementAccount(Integer ind,
			SettlementAccount settlementAccount) {
		settlementModelList.set(ind, settlementAccount);
		indexSetTable = ind;
	}

	/**
	 * Builds the investment grid renderer. Each row shows the investment number as a view link,
	 * the name, the primary holder's settlement account number, statement address, pledge status,
	 * joint status, and edit and delete links that hand the model lists and grid to dialog pages.
	 */
	protected SerializableRowRenderer createGridInvestmentRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2796408264162721431L;

			public void render(final Row row, Object data) throws Exception {
				final InvestmentAccount investmentAccount = (InvestmentAccount) data;
				renderDataRow(row, investmentAccount);
			}

			private void renderDataRow(Row row,
					final InvestmentAccount investmentAccount)
					throws DraritorException {
				final Integer ind = indexTable;

				// Numbers of five characters or fewer are shown as "<Auto Generated>"; a null
				// number gets an empty cell with no view link.
				if (investmentAccount.getInvAccountNo() != null) {
					String invno = "<Auto Generated>";
					if(investmentAccount.getInvAccountNo().length() > 5){
						invno = investmentAccount.getInvAccountNo();
					}
					A view = new A(invno);
					view.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {

								private static final long serialVersionUID = -3792023864080985895L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals(Events.ON_CLICK)) {
										Map<String, Object> args = new HashMap<String, Object>();
										args.put("settlementAccountMap",
												settlementAccountMap);
										args.put("investmentAccount",
												investmentAccount);
										args.put("flagParent",
												FoundationAccountManagementResubmitComposer.RESUBMIT);
										args.put(
												"title",
												CommonFns
														.getLabel("lbl.foundation.accountmanagement.invesmentaccountviewtitle"));
										navigateTo(
												ResourceHelper.getFoundationResource("zul.amAccountManagementInvestmentAccountView"),
												args,
												winAccountManagementResubmit);
									}
								}
							});

					view.setParent(row);
				} else {
					new Label("").setParent(row);
				}
				new Label(investmentAccount.getInvAccountName())
						.setParent(row);

				List<InvestmentHolder> investmentHolders = investmentAccount
						.getInvestmentHolders();

				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				for (Iterator<InvestmentHolder> iterator = investmentHolders
						.iterator(); iterator.hasNext();) {
					InvestmentHolder investmentHolder = iterator
							.next();
					// Only holders flagged as primary add a cell here, giving one account-number
					// cell per primary holder.
					if (investmentHolder.getPrimaryHolderFlag() == BooleanStatus.Yes.getCode()) {

						SettlementAccount settlementAccount = accountEngine
								.loadSettlementAccount(investmentHolder
										.getStlAccountId());
						// An account that is not yet stored is not found by the engine, so the
						// number is searched in the in-memory settlement model instead; no match
						// leaves the cell empty.
						if (settlementAccount == null) {
							List<SettlementAccount> settList = settlementModelList;
							String accountNo = "";
							for (Iterator<SettlementAccount> iterator2 = settList
									.iterator(); iterator2.hasNext();) {
								settlementAccount = iterator2.next();
								if (settlementAccount.getStlAccountId().equals(
										investmentHolder.getStlAccountId())) {
									accountNo = (settlementAccount.getMcaAcctNo() != null) ? settlementAccount
											.getMcaAcctNo() : settlementAccount
											.getStlAccountNo();
								}
							}

							new Label(accountNo).setParent(row);
							continue;
						}

						String accountNo = (settlementAccount.getMcaAcctNo() != null) ? settlementAccount
								.getMcaAcctNo() : settlementAccount
								.getStlAccountNo();
						new Label(accountNo).setParent(row);
					}
				}

				// Each stored code is cast to short and mapped through its enum to the display
				// text.
				new Label(AddressType.getAddressType(
						(short) investmentAccount.getStatementAddress())
						.getValue()).setParent(row);
				new Label(BooleanStatus.fromInt(
						(short) investmentAccount.getPledgeStatus())
						.getDescription()).setParent(row);
				new Label(HolderType.getHolderType(
						(short) investmentAccount.getHolderType())
						.getJointStatus().toUpperCase()).setParent(row);

				Div div = new Div();
				A view = new A(CommonFns.getLabel("lbl.common.edit"));
				view.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = -7789320386502935605L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("investmentAccount",
											investmentAccount);
									args.put("investmentAccountList",
											investmentModelList);

									args.put("settlementModelList",
											settlementModelList);
									args.put("ind", ind);
									args.put("flagParent",
											FoundationAccountManagementResubmitComposer.RESUBMIT);
									args.put("grInvesmentAccount",
											grInvesmentAccount);
									args.put("customerId",
											account.getCustomerId());
									args.put(
											"title",
											CommonFns
													.getLabel("lbl.foundation.accountmanagement.invesmentaccountedittitle"));
									navigateTo(
											ResourceHelper.getFoundationResource("zul.amAccountManagementInvestmentAccountEdit"),
											args,
											winAccountManagementResubmit);
									// Reset after opening the edit page so the next render of the
									// grid numbers rows from 0.
									indexTable = 0;
								}
							}
						});

				view.setParent(div);

				div.appendChild(new Space());

				A edit = new A(CommonFns.getLabel("lbl.common.delete"));
				edit.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = -4587607531685737472L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("investmentAccount",
											investmentAccount);
									args.put("investmentAccountList",
											investmentModelList);
									args.put("settlementModelList",
											settlementModelList);
									args.put("grInvesmentAccount",
											grInvesmentAccount);
									args.put("flagParent",
											FoundationAccountManagementResubmitComposer.RESUBMIT);
									args.put(
											"title",
											CommonFns
													.getLabel("lbl.foundation.accountmanagement.deletetitle"));

									navigateTo(
											ResourceHelper.getFoundationResource("zul.amAccountManagementInvAccDeleteConfirm"),
											args,
											winAccountManagementResubmit);
								}
							}
						});

				edit.setParent(div);

				div.setParent(row);
				indexTable++;

			}
		};
	}

	/**
	 * Returns a new map holding the settlement account loaded from the account engine by id;
	 * callers add their own entries and may overwrite that one.
	 */
	private Map<String, Object> getSettlementArgs(UUID settlementUUID)
			throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
		SettlementAccount settlementAccount = accountEngine
				.loadSettlementAccount(settlementUUID);
		args.put("settlementAccount", settlementAccount);

		return args;
	}

	// =============
	// Investment holder list

	protected SerializableRowRenderer createGridInvestmentHolderRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 2541765312180219883L;

			public void render(final Row row, Object data) throws Exception {
				final InvestmentHolder investmentHolder = (InvestmentHolder) data;
				renderDataRow(row, investmentHolder);
			}

			private void renderDataRow(Row row,
					final InvestmentHolder investmentHolder)
					throws DraritorException {

				final Integer ind = indexInvHolder;

				new Label(investmentHolder.getCifBank()).setParent(row);
				// Name parts are joined with single spaces, so each of the three parts always
				// takes its place in the label.
				new Label(investmentHolder.getFirstName() + " "
						+ investmentHolder.getMiddleName() + " "
						+ investmentHolder.getLastName()).setParent(row);

				AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
				SettlementAccount settlementAccount = accountEngine
						.loadSettlementAccount(investmentHolder
								.getStlAccountId());
				String accountNo = (settlementAccount != null) ? ((settlementAccount
						.getMcaAcctNo() != null) ? settlementAccount
						.getMcaAcctNo() : settlementAccount.getStlAccountNo())
						: "";

				new Label(accountNo).setParent(row);
				new Label(
						(settlementAccount != null) ? settlementAccount
								.getHolderName() : "").setParent(row);

				Div div = new Div();
				A view = new A(CommonFns.getLabel("lbl.common.edit"));
				view.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = -3914010710825118756L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {
									// getInvHolderArgs returns a new empty map; the edit dialog
									// receives the holder, its settlement account, edit mode and
									// row index, and reports back through doAfterAddSecondaryOwner
									// with that index.
									Map<String, Object> args = getInvHolderArgs(
											investmentHolder.getCustomerId(),
											investmentHolder.getStlAccountId());
									args.put("invHolder", investmentHolder);
									args.put("settAcc", settlementAccount);
									args.put("editStatus", "edit");
									args.put("caller",
											FoundationAccountManagementResubmitComposer.this);
									args.put("ind", ind);

									Search.addSecondaryOwner(
											winAccountManagementResubmit, args,
											investmentHolder);
								}
							}

						});

				view.setParent(div);

				div.appendChild(new Space());

				A edit = new A(CommonFns.getLabel("lbl.common.delete"));
				edit.addEventListener(Events.ON_CLICK,
						new SerializableEventListener() {

							private static final long serialVersionUID = 2522601686955346469L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals(Events.ON_CLICK)) {

									// The holder is removed from the model, which is then
									// rewrapped in a new ListModelList; the renderer is set again
									// with indexInvHolder reset so remaining rows are renumbered
									// from 0.
									List<InvestmentHolder> investmentHolders = secondaryOwnerModelList;
									investmentHolders.remove(investmentHolder);

									secondaryOwnerModelList = new ListModelList(
											investmentHolders);
									indexInvHolder = 0;

									grSecondaryOwner
											.setModel(secondaryOwnerModelList);
									grSecondaryOwner
											.setRowRenderer(createGridInvestmentHolderRowRenderer());

								}
							}

						});

				edit.setParent(div);

				div.setParent(row);
				indexInvHolder++;

			}
		};
	}

	/**
	 * Returns a new empty map each call; the arguments do not affect the result.
	 */
	private Map<String, Object> getInvHolderArgs(UUID customerID,
			UUID settlementID) {
		return new HashMap<String, Object>();
	}

	/**
	 * Count Number of digits from Integer
	 * 
	 * @param number
	 * @return numdgits
	 */
	public int CountNumberOfDigits(int number) {
		// Divides by 10 until the value is no longer positive, counting each step; the do-while
		// makes 0 count as one digit. Example: 0 gives 1, 7 gives 1, 12 gives 2 (12 to 1 to 0),
		// and any negative number gives 1.
		int numdgits = 0;
		do {
			number = number / 10;
			numdgits++;
		} while (number > 0);

		return numdgits;
	}

	/**
	 * Validates the form and adds the new investment account to the
	 * investment list.
	 */
	public void onClick$btnOkInvestmentAccount(Event e) {
		// Nothing is created unless every field check in doValidateInvAcc passes, so the list box
		// and radio groups read below are known to have a selection.
		if (doValidateInvAcc()) {
			seq = 0L;
			InvestmentAccount investmentAccount = new InvestmentAccount();
			investmentAccount.setInvAccountName(txtInvesmentAccountName
					.getValue());
			investmentAccount
					.setClientInvestmentAccount(txtClientInvestmentAccount
							.getValue());
			
			// set value for selling agent 
			if(appType == ApplicationType.CUSTODIAN.getCode()){
				SellingAgent sa = (SellingAgent)cmbSellingAgent.getSelectedItem().getValue();
				investmentAccount.setSellingAgentCode(sa.getSellingAgentCode());
				investmentAccount.setSellingAgentId(sa.getSellingAgentId());
			}
			
			investmentAccount.setStatementAddress(Short
					.valueOf(rgrClassification.getSelectedItem()
							.getValue()));

			investmentAccount.setPledgeStatus(Short
					.valueOf(rgrPledgeStatus.getSelectedItem()
							.getValue()));
			investmentAccount.setInvAccountId(UUID.randomUUID());
			investmentAccount.setHolderType(BooleanStatus.No.getCode());
			investmentAccount.setDeleteStatus(BooleanStatus.No.getCode());
			investmentAccount.setDeleteStatus(BooleanStatus.No.getCode());

			/**
			 * 
			 * FORMAT INV+[CIF]+[NUMBER] 1. INV as prefix 2. [CIF] customer CIF
			 * number 3. [NUMBER] Automatic generated number, count form 1,2,3.,
			 * and so on, zero-padded to two digits (it's the next investment
			 * account number in the list).
			 */

			int checkDigit = CountNumberOfDigits(investmentModelList.size());
			int invtMdlList = investmentModelList.size() + 1;
			if (checkDigit == 1) {
				investmentAccount.setInvAccountNo("INV" + account.getCif() + 0
						+ invtMdlList);
			} else {
				investmentAccount.setInvAccountNo("INV" + account.getCif()
						+ invtMdlList);
			}

			// Create primary owner
			InvestmentHolder primaryHolder = new InvestmentHolder();
			primaryHolder.setCustomerId(account.getCustomerId());

			SettlementAccount settlementAccount = (SettlementAccount) lbSettlementAccountNumber2
					.getSelectedItem().getValue();
			primaryHolder.setStlAccountId(settlementAccount.getStlAccountId());
			primaryHolder.setPrimaryHolderFlag(BooleanStatus.Yes.getCode());
			primaryHolder.setSeq(0L);

			// Secondary holders get sequence numbers 0, 1, 2 in grid order, the primary holder is
			// appended last with sequence 0, and the combined list becomes the account's holders.
			List<InvestmentHolder> investmentHolders = new ArrayList<>();
			investmentHolders.addAll(secondaryOwnerModelList);
			for (Iterator<InvestmentHolder> iterator = investmentHolders
					.iterator(); iterator.hasNext();) {
				InvestmentHolder investmentHolder = iterator
						.next();
				investmentHolder.setSeq(seq);

				seq++;
			}
			// End create primary owner

			investmentHolders.add(primaryHolder);
			investmentAccount.setInvestmentHolders(investmentHolders);

			investmentModelList.add(investmentAccount);
			// Reset before the grid is re-rendered so rows get indexes from 0, then the add form
			// is hidden.
			indexTable = 0;
			grInvesmentAccount.setModel(investmentModelList);
			grInvesmentAccount
					.setRowRenderer(createGridInvestmentRowRenderer());
			grbAddInvesmentAccount.setVisible(false);
		}
	}

	/**
	 * Only hides the add form; secondary owners and field values stay until the form is opened
	 * again, which clears them.
	 */
	public void onClick$btnCancelAddInvesmentAccount(Event e) {
		grbAddInvesmentAccount.setVisible(false);
	}

	// Button Save
	public void onClick$btnSave(Event e) {
		// Any earlier general error is hidden first so only this attempt's outcome is shown.
		errGeneralError.setVisible(false);
		// The account's two lists are replaced with the form's contents before validation. Both
		// lists are non-null here, since doAfterCompose gives an account without them empty ones.
		account.getSettlementAccounts().clear();
		account.getSettlementAccounts().addAll(settlementModelList);
		account.getInvestmentAccounts().clear();
		account.getInvestmentAccounts().addAll(investmentModelList);

		// Validation for maximum 1 investment account for each currency
		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");

		// Validator built on the updated account; it checks the maximum of one investment account
		// per currency and provides the message when the check fails.
		OneCurrencyToOneInvestmentAccountValidator oneCurrencyToOneInvestmentAccountValidator = new OneCurrencyToOneInvestmentAccountValidator(
				accountEngine, logger, account);
		oneCurrencyToOneInvestmentAccountValidator.validate();
		if (!oneCurrencyToOneInvestmentAccountValidator.isValid()) {
			// A failed check is shown in an error message box; if showing it is interrupted, the
			// exception text appears in errGeneralError instead and the user stays on this screen.
			try {
				Messagebox.show(
						oneCurrencyToOneInvestmentAccountValidator
								.getErrorMessage(),
						"Error", Messagebox.OK,
						Messagebox.ERROR);
			} catch (InterruptedException ex) {
				logger.error(ex.getMessage(), ex);
				errGeneralError.setValue("Error occurred: "
						.concat(ex.getMessage()));
				errGeneralError.setVisible(true);
			}
		} else {

			// The confirmation page gets the original AVMData, the updated account, the create
			// flag, the settlement model, and the rejection note and rejecter taken from this
			// screen's own arguments.
			Map<String, Object> args = new HashMap<String, Object>();

			args.put("AVMData", arg.get("AVMData"));
			args.put("account", account);
			args.put("create", create);
			args.put("settlementModelList", settlementModelList);
			args.put("rejectionNote", arg.get("rejectionNote"));
			args.put("rejectBy", arg.get("rejectBy"));

			navigateTo(
					ResourceHelper.getFoundationResource("zul.amAccountManagementResubmitConfirm"),
					args, winAccountManagementResubmit);
		}

	}

	/**
	 * Closes the desktop's active window without saving any changes.
	 */
	public void onClick$btnCancel(Event e) {
		((DefaultDesktop) SessionManager.getAppDesktop())
				.closeActiveWindow();
	}

	/**
	 * Returns to the parent's rejected-list window, leaving this one.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinRejectedList(), winAccountManagementResubmit);
	}

	// =========
	// Validation

	// Validation before hit ok accounting
	public boolean doValidateInvAcc() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtInvesmentAccountName,
				errInvesmentAccountNameEmpty)) {
			flag = false;
		}

		if (!ComponentValidation.isTextOnly(txtInvesmentAccountName,
				errInvesmentAccountNameIlegal)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(lbSettlementAccountNumber2,
				errSettlementAccountNumber2)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyRadio(rgrClassification,
				errStatementAddressEmpty)) {
			flag = false;
		}
		
		// These two checks depend on appType, which is only set once the add form has been opened
		// through applyConditionalAttribute.
		if(appType == ApplicationType.CUSTODIAN.getCode()){
			if (ComponentValidation.isEmptyTextbox(txtClientInvestmentAccount,
					errClientInvestmentAccountEmpty)) {
				flag = false;
			}
		}
		
		if(appType == ApplicationType.CUSTODIAN.getCode()){
			if (ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgent)) {
				flag = false;
			}
		}
		

		return flag;
	}
	// =========
	// END Validation

}
