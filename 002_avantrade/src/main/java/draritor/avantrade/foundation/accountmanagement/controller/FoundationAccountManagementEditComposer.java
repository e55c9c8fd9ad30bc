/*
 * Runs the edit window for one customer's account. It shows the account's settlement accounts and
 * investment accounts in two grids, lets the user add, edit or delete them through child windows,
 * and builds new investment accounts from an inline form that can take secondary owners. Each grid
 * is backed by a ListModelList field that child windows also receive and may change, and each row
 * renderer uses a per-grid counter to give its row an index. A sync button merges settlement
 * accounts from two core-banking API responses into the same list. Save copies both grid lists
 * back into the Account, checks branches and currencies, then opens a confirmation page.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BankType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.constant.HolderType;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Account;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentHolder;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.NcbsAccountInfo;
import draritor.avantrade.foundation.model.domain.NcbsAccountList;
import draritor.avantrade.foundation.model.domain.NcbsCifInfo;
import draritor.avantrade.foundation.model.domain.NcbsCustomerInfo;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.integration.NcbsCifInquiryIntegration;
import draritor.avantrade.foundation.model.integration.NcbsCifIntegration;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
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
 * Controller for the account management edit window. The parent of this
 * controller is {@link MainWinFoundationAccountManagementSearch}.
 *
 */
public class FoundationAccountManagementEditComposer extends CommonComposer implements FoundationAmAddSettlementAccountInterface,
        FoundationAmAddSecondaryOwnerInterface, FoundationAmEditSettlementAccountInterface {

    private static final Logger    logger              = LogManager.getLogger(FoundationAccountManagementEditComposer.class);

    private static final long           serialVersionUID          = 6941358897394047695L;
    /**
     * Its parent must be a MainWinFoundationAccountManagementSearch, because doAfterCompose casts
     * the parent to that type and registers this window with it.
     */
    private Window                 winFoundationAccountManagementEdit;

    private MainWinFoundationAccountManagementSearch parent;

    private Grid                   grSecondaryOwner;
    private Groupbox grbAddInvesmentAccount;

    /**
     * Row counters for the investment, settlement and secondary-owner grids. Each renderer copies
     * the current value into its row's click handlers as that row's index and then increments it.
     * A counter must therefore be set to 0 before its grid re-renders from the first row, or the
     * indexes handed to edit dialogs would be offset by the rows rendered earlier.
     */
    private int						indexTable;
    private int 					indexSetTable;
    private int 					indexInvHolder;

    /**
     * Secondary owners collected for the investment account being added. The list is emptied
     * whenever the add form opens and copied into the new account's holders on OK.
     */
    private ListModelList secondaryOwnerModelList;

    private Textbox txtInvesmentAccountName;
    private Listbox lbSettlementAccountNumber2;
    private Radiogroup rgrClassification;
    private Radio  	rdoHomeAddress;
    private Radiogroup rgrPledgeStatus;
    private Textbox txtClientInvestmentAccount;
    private Listbox cmbSellingAgent;

    /**
     * The Account passed in by the search window under "account". Its lists are overwritten with
     * the grid contents only on save, and the sync handler also works on them.
     */
    private Account  account;

    private Grid			grSettlementAccount;
    private Grid			grInvesmentAccount;

    /**
     * Live models of the settlement and investment grids. They are also handed to child windows,
     * which may change them directly, and save reads them back into account.
     */
    private ListModelList	settlementModelList;
    private ListModelList	investmentModelList;
    
    /**
     * Sequence given to secondary owners on OK. It starts at 0 and is never reset, so the
     * numbering runs on across every investment account added while this window is open.
     */
    private long seq;

    /**
     * Error labels shown or hidden by the handlers and by the ComponentValidation checks.
     * errSettlementDelete is hidden again only when a later delete is allowed to go ahead.
     */
    private Label			errSettlementEmpty;
    private Label			errSettlementDelete;
    private Label			errInvesmentAccountNameEmpty;
    private Label			errInvesmentAccountNameIlegal;
    private Label 			errSettlementAccountNumber2;
    private Label 			errStatementAddressEmpty;
    private Label			errSellingAgent;
    private Label			errClientInvestmentAccountEmpty;
    private Label			errEmptySettlementAccounts;
    private Label 			errGeneralError;
    
    private Label 			errEmptyBranchSettAccount;


    /**
     * True when the account arrived with a settlement list. It is passed unchanged to the
     * confirmation page on save.
     */
    private boolean				create              = false;
    /**
     * Raised when a secondary owner is added through the dialog and cleared when the add form
     * opens. OK uses it together with the owner list to choose the holder type.
     */
    private boolean secondaryOwnerFlag          = false;
    /**
     * Sent as flagParent or editStatus so that child windows know they were opened from this edit
     * window.
     */
    private static final String EDIT                = "edit";

    /**
     * Application type read from the system parameter in applyConditionalAttribute. It stays 0
     * until the add form has been opened once, and both the validation and the OK handler branch
     * on it.
     */
    private short				appType;

    /**
     * Rows that hold the selling-agent list and the client investment account. They are made
     * visible only in custodian mode.
     */
    private Hbox				hboxSellingAgent;
    private Hbox				hboxClientInvestment;

    /**
     * Set only in custodian mode, when the selling agent of the account's customer is looked up.
     */
    private Customer customer;

    /**
     * Maps a settlement account id string to its account number for accounts added in this window,
     * either by the add dialog or by sync. Accounts that were present when the window opened are
     * not in it. The map is passed to the settlement-delete confirmation and to the
     * investment-view window.
     */
    private Map<String, String> settlementAccountMap = new HashMap<>();



    /**
     * Links the window to its parent and fills the grids from the passed Account. A null
     * settlement list gives an empty model and leaves create false. Every loaded investment
     * account is flagged as not new before it enters the model. The secondary-owner grid gets its
     * renderer here, but it gets its model only when the add form opens.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The cast throws ClassCastException if this window is opened under any other kind of
        // parent.
        parent = (MainWinFoundationAccountManagementSearch) winFoundationAccountManagementEdit.getParent();
        parent.setWinEdit(winFoundationAccountManagementEdit);
        account = (Account) arg.get("account");
        if (account.getSettlementAccounts() != null) {
            settlementModelList = new ListModelList(account.getSettlementAccounts());
            create = true;
        }
        else {
            settlementModelList = new ListModelList();
        }
        grSettlementAccount.setModel(settlementModelList);
        grSettlementAccount.setRowRenderer(createGridSettlementRowRenderer());

        logger.info("inv account size"+(account.getInvestmentAccounts() != null ? account.getInvestmentAccounts().size() : 0));
        if (account.getInvestmentAccounts() != null) {
        	for(InvestmentAccount invacc : account.getInvestmentAccounts()) {
        		invacc.setFlagNewInvAccount(false);
        	}
            investmentModelList = new ListModelList(account.getInvestmentAccounts());
        }
        else {
            investmentModelList = new ListModelList();
        }
        grInvesmentAccount.setModel(investmentModelList);
        grInvesmentAccount.setRowRenderer(createGridInvestmentRowRenderer());

        secondaryOwnerModelList = new ListModelList();
        grSecondaryOwner.setRowRenderer(createGridInvestmentHolderRowRenderer());
        renderPledgeStatus();
    }

    /**
     * Adds one radio for each BooleanStatus constant, labelled with its toString and holding its
     * numeric code as text, then preselects the first. The OK handler parses the selected value
     * with Short.valueOf, so these values must stay numeric.
     */
    private void renderPledgeStatus() {
        for (BooleanStatus booleanStatus : BooleanStatus.values()) {
            Radio radio = new Radio(booleanStatus.toString());
            radio.setValue(Integer.toString(booleanStatus.getCode()));
            radio.setParent(rgrPledgeStatus);
        }
        rgrPledgeStatus.setSelectedIndex(0);
    }


    /**
     * Prepares the selling-agent part of the add form for the configured application type. In
     * selling-agent mode every agent is listed, the agent and client-account rows are hidden, and
     * the client account is filled with "-". In custodian mode only the agent of the account's
     * customer is listed and both rows are shown. Any other type changes nothing. A non-numeric
     * parameter or a lookup failure is logged and leaves appType as it was.
     */
    private void applyConditionalAttribute() {

        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        try {

            appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
            if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                List<SellingAgent> sellingAgents = referenceLookupEngine.getSellingAgents();
                for (SellingAgent sa : sellingAgents) {
                    Listitem item = new Listitem(sa.getDisplayName(), sa);
                    item.setParent(cmbSellingAgent);
                    item.setSelected(true);
                }
                hboxSellingAgent.setVisible(false);
                txtClientInvestmentAccount.setValue("-");
                hboxClientInvestment.setVisible(false);
            }
            else if (appType == ApplicationType.CUSTODIAN.getCode()) {

                SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext()
                        .getBean("sellingAgentEngine");

                UUID customerId = account.getCustomerId();
                customer = referenceLookupEngine.getCustomerById(customerId);
                SellingAgent sa = saEngine.getSellingAgentById(customer.getSellingAgentId());

                Listitem item = new Listitem(sa.getDisplayName(), sa);
                item.setParent(cmbSellingAgent);
                item.setSelected(true);

                hboxSellingAgent.setVisible(true);
                hboxClientInvestment.setVisible(true);

            }

        }
        catch (NumberFormatException e) {
            logger.error(e.getMessage(), e);
        }
        catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
    }


    /**
     * The handler for add settlement account button
     *
     * @param e
     */
    public void onClick$btnAddSettlement(Event e) {
        // Opens the add-settlement dialog with this composer as "caller" and the CIF taken from
        // the window arguments. The implemented doAfterAddSettlementAccount is the callback that
        // receives the result.
        String cifBank = (String) this.arg.get("cifBank");
        Map<String, Object> arg = new HashMap<String, Object>();
        SettlementAccount settlementAccount = new SettlementAccount();
        
        //set fltSetAccount.CreatedDate defaultnya adalah waktu sekarang
        settlementAccount.setCreatedDate(new Date());

        arg.put("caller", this);
        arg.put("cifBank", cifBank);
        Search.addSettlementAccount(winFoundationAccountManagementEdit, arg, settlementAccount);
    }

    /**
     * This override the abstract method on
     * {@link FoundationAmAddSettlementAccountInterface}. This method is called
     * when add settlement button is clicked
     *
     * @param settlementAccount
     */
    @Override
    public void doAfterAddSettlementAccount(SettlementAccount settlementAccount) {
        // A result whose holder name is null or blank is treated as cancelled and ignored.
        // Otherwise the account gets a fresh id, a not-deleted status and redemption flag 0, is
        // recorded in settlementAccountMap, and is appended to the grid. indexSetTable is reset
        // first so that the re-render numbers rows from 0.
        if (settlementAccount.getHolderName() != null) {
            if (!settlementAccount.getHolderName().trim().equals("")) {
                indexSetTable = 0;
                settlementAccount.setStlAccountId(UUID.randomUUID());
                settlementAccount.setDeleteStatus(BooleanStatus.No.getCode());
                settlementAccount.setFlagRedmAccount((short) 0);
                settlementAccountMap.put(settlementAccount.getStlAccountId().toString(),settlementAccount.getStlAccountNo());
                settlementModelList.add(settlementAccount);
                grSettlementAccount.setModel(settlementModelList);
                grSettlementAccount.setVisible(true);
            }
        }
    }

    /**
     * The handler for add investment account button
     *
     * @param e
     */
    public void onClick$btnAddInvesment(Event e) {

        // Opens the inline add-investment form only when at least one settlement account exists;
        // otherwise it shows errSettlementEmpty. In both cases applyConditionalAttribute runs at
        // the end, and that call is what sets appType for the later validation.
        secondaryOwnerFlag = false;
        if (settlementModelList.size() != 0) {
            errSettlementEmpty.setVisible(false);
            // The settlement choice list is rebuilt each time. It holds a placeholder item with a
            // null value, then one item per settlement account labelled with its MCA number (or
            // its settlement number when there is none) and its currency, e.g. "1234 [USD]".
            // Inactive accounts stay in the list but are disabled.
            lbSettlementAccountNumber2.getChildren().clear();
            Listitem listitem0 = new Listitem(CommonFns.getLabel("lbl.common.pleaseselect"), null);
            listitem0.setParent(lbSettlementAccountNumber2);
            Iterator<SettlementAccount> iterator = settlementModelList.iterator();
            while (iterator.hasNext()) {
                SettlementAccount settlementAccount = iterator.next();
                String accountNo = settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo();

                String listItemLabel = accountNo.concat(" [").concat(settlementAccount.getCurrencyCode()).concat("]");
                Listitem listitem = new Listitem(listItemLabel, settlementAccount);
                if (settlementAccount.getAccountStatus().equals(Status.Inactive.getCode())) {
                    listitem.setDisabled(true);
                }
                listitem.setParent(lbSettlementAccountNumber2);
            }

            // Clears the statement-address choice so that the user has to pick one;
            // doValidateInvAcc rejects an empty radio group.
            rgrClassification.setSelectedIndex(-1);

            ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                    .getBean("ReferenceLookupEngine");
            try {
                // The home-address option is hidden for corporate customers. If the lookup fails,
                // the error is only logged and the option keeps its current visibility.
                Customer cust = engineRef.getCustomerById((UUID) arg.get("customerId"));
                if (cust != null && cust.getCustomerType().shortValue() == CustomerType.CORPORATE.getCode()) {
                    rdoHomeAddress.setVisible(false);
                }
            }
            catch (DraritorException e1) {
                logger.error(e1.getMessage(), e1);
            }

            // Selects the first enabled account after the placeholder. Each item passed over
            // before that point resets the selection to the placeholder, so with no enabled
            // account the placeholder stays selected. For items [placeholder, inactive, active],
            // the loop ends with the active one selected.
            List<Listitem> settlementAccounts = lbSettlementAccountNumber2.getItems();
            for (Listitem item : settlementAccounts) {
                if (item.getIndex() > 0 && !item.isDisabled()) {
                    item.setSelected(true);
                    break;
                }
                lbSettlementAccountNumber2.setSelectedIndex(0);
            }

            // The placeholder's value is null, so the account name is prefilled only when a real,
            // active account ended up selected.
            SettlementAccount settlementAccount = (SettlementAccount) lbSettlementAccountNumber2.getSelectedItem().getValue();
            if (settlementAccount != null && settlementAccount.getAccountStatus().equals(Status.Active.getCode())) {
                txtInvesmentAccountName.setValue(settlementAccount.getHolderName());
            }

            // Owners left over from an earlier use of the form are dropped, and the grid is bound
            // to the emptied model.
            secondaryOwnerModelList.clear();
            grSecondaryOwner.setModel(secondaryOwnerModelList);

            grbAddInvesmentAccount.setVisible(true);
        }
        else {
            errSettlementEmpty.setVisible(true);
        }

        applyConditionalAttribute();

    }

    /**
     * The handler for settlement number combobox choice
     *
     * @param e
     */
    public void onSelect$lbSettlementAccountNumber2(Event e) {
        // Copies the chosen settlement account's holder name into the investment account name.
        // Choosing the placeholder clears the name.
        if (ComponentValidation.isSelected(lbSettlementAccountNumber2)) {
            SettlementAccount settlementAccount = (SettlementAccount) lbSettlementAccountNumber2.getSelectedItem().getValue();
            txtInvesmentAccountName.setValue(settlementAccount.getHolderName());
        }
        else {
            txtInvesmentAccountName.setValue(null);
        }
    }

    /**
     * The handler for add secondary owner account button
     *
     * @param e
     */
    public void onClick$btnAddSecondaryOwner(Event e) {
        // Opens the secondary-owner dialog in add mode; ind -1 tells doAfterAddSecondaryOwner to
        // append instead of replace. The dialog receives the Account's own settlement list, which
        // this window changes only on sync and on save.
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("settlementAccounts", account.getSettlementAccounts());
        InvestmentHolder investmentHolder = new InvestmentHolder();

        indexInvHolder = 0;
        arg.put("caller", this);
        arg.put("ind", -1);
        Search.addSecondaryOwner(winFoundationAccountManagementEdit, arg, investmentHolder);
    }

    /**
     * This override the abstract method on
     * {@link FoundationAmAddSecondaryOwnerInterface}. This method is called when
     * secondary owner button is clicked
     *
     * @param investmentHolder
     */
    @Override
    public void doAfterAddSecondaryOwner(Integer ind, InvestmentHolder investmentHolder) {
        // With ind -1, the owner is appended as a non-primary holder, but only if it has a
        // customer id, and the joint flag is then raised. Any other ind replaces the owner at that
        // position in the model. indexInvHolder is then set to ind.
        if (ind == -1) {
            if (investmentHolder.getCustomerId() != null) {
                investmentHolder.setPrimaryHolderFlag(BooleanStatus.No.getCode());
                secondaryOwnerModelList.add(investmentHolder);
                grSecondaryOwner.setModel(secondaryOwnerModelList);
                grSecondaryOwner.setVisible(true);
                secondaryOwnerFlag = true;
            }
        }
        else if (ind != -1) {
            secondaryOwnerModelList.set((int) ind, investmentHolder);
            indexInvHolder = ind;
        }
    }

    /**
     * This methoud returns method for each settlement row
     *
     * @return
     */
    protected SerializableRowRenderer createGridSettlementRowRenderer() {
        // Renders one settlement row: the account number as a view link (MCA number preferred),
        // then holder name, currency, account type label, joint status as YES or NO, and finally
        // edit and delete links.
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 5618030175210152487L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (SettlementAccount) data);
            }

            private void renderDataRow(Row row, final SettlementAccount settlementAccount) {
                // The index is captured when the row is rendered, so dialogs opened later from
                // this row still receive the row's position.
                final Integer ind = indexSetTable;
                A view;
                if (settlementAccount.getMcaAcctNo() != null) {
                    view = new A(settlementAccount.getMcaAcctNo());
                } else {
                    view = new A(settlementAccount.getStlAccountNo());
                }
                view.setParent(row);
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -116587147160147603L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            // getSettlementArgs loads the stored copy, but the next line replaces
                            // that entry with the row's own object, so the view window shows
                            // changes that exist only in memory.
                            Map<String, Object> args = getSettlementArgs(settlementAccount.getStlAccountId());
                            args.put("settlementAccount", settlementAccount);
                            args.put("flagParent", EDIT);
                            args.put("title",
                                    CommonFns.getLabel("lbl.foundation.accountmanagement.viewtitle"));
                            navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementSattlementAccountView"),
                                    args, winFoundationAccountManagementEdit);

                        }

                    }
                });



                new Label(settlementAccount.getHolderName()).setParent(row);
                new Label(settlementAccount.getCurrencyCode()).setParent(row);



                // get label for account type
                LookupDetail lookupDetail = null;
                // The account type id is resolved through the lookup engine on every render. A
                // lookup failure opens the notify window with the error's message and leaves the
                // type cell empty.
                try {
                    ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                            .getBean("ReferenceLookupEngine");
                    lookupDetail = engineRef.getLookupById(settlementAccount.getAccountType());
                }
                catch (DraritorException e) {
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put("title", CommonFns.getLabel("msg.common.systemerror"));
                    args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
                    navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
                            winFoundationAccountManagementEdit);
                }

                if (lookupDetail != null) {
                    new Label(lookupDetail.getLookupValue()).setParent(row);
                }
                else {
                    new Label().setParent(row);
                }

                // Only the code of BooleanStatus.Yes shows YES; every other holder type value,
                // including null, shows NO.
                if (settlementAccount.getHolderType() == BooleanStatus.Yes.getCode()) {
                    new Label("YES").setParent(row);
                }
                else {
                    new Label("NO").setParent(row);
                }

                Div div = new Div();

                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -8164918600908131648L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            Map<String, Object> args = getSettlementArgs(settlementAccount.getStlAccountId());
                            args.put("settlementAccount", settlementAccount);
                            args.put("grSettlementAccount", grSettlementAccount);
                            args.put("settlementModelList", settlementModelList);
                            args.put("ind", ind);
                            args.put("flagParent", EDIT);
                            args.put("title",
                                    CommonFns.getLabel("lbl.foundation.accountmanagement.edittitle"));
                            // allowInactive is set to false when any holder of any investment
                            // account in the grid uses this settlement account. When no holder
                            // uses it, the key is left out.
                            List<InvestmentAccount> investmentAccounts = investmentModelList;
                            for (Iterator<InvestmentAccount> iterator = investmentAccounts.iterator(); iterator.hasNext();) {
                                InvestmentAccount investmentAccount = iterator.next();
                                List<InvestmentHolder> investmentHolders = investmentAccount.getInvestmentHolders();
                                for (Iterator<InvestmentHolder> iterator2 = investmentHolders.iterator(); iterator2.hasNext();) {
                                    InvestmentHolder investmentHolder = iterator2.next();
                                    if (settlementAccount.getStlAccountId().equals(investmentHolder.getStlAccountId())) {
                                        args.put("allowInactive", false);
                                    }
                                }
                            }
                            args.put("caller", FoundationAccountManagementEditComposer.this);
                            args.put("ind", ind);
                            Search.editSettlementAccount(winFoundationAccountManagementEdit, args,
                                    settlementAccount);
                        }

                    }
                });
                edit.setParent(div);
                div.appendChild(new Space());
                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

                    private static final long serialVersionUID = 673019365512199997L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {

                            // Deletion is refused, and errSettlementDelete is shown, when any
                            // holder of any investment account in the grid points at this
                            // settlement account. Otherwise the confirmation window gets the
                            // account, the map, the grid and its model, and the counter is reset
                            // so that the grid renders from 0 after the removal.
                            List<InvestmentAccount> investmentAccounts = investmentModelList;
                            boolean flag = true;
                            for (Iterator<InvestmentAccount> iterator = investmentAccounts.iterator(); iterator.hasNext();) {
                                InvestmentAccount investmentAccount = iterator.next();
                                List<InvestmentHolder> investmentHolders = investmentAccount.getInvestmentHolders();
                                for (Iterator<InvestmentHolder> iterator2 = investmentHolders.iterator(); iterator2.hasNext();) {
                                    InvestmentHolder investmentHolder = iterator2.next();
                                    if (settlementAccount.getStlAccountId().equals(investmentHolder.getStlAccountId())) {
                                        errSettlementDelete.setVisible(true);
                                        flag = false;
                                    }
                                }
                            }
                            if (flag) {
                                Map<String, Object> args = new HashMap<String, Object>();
                                args.put("settlementAccount", settlementAccount);
                                args.put("settlementAccountMap",settlementAccountMap);
                                args.put("title",
                                        CommonFns.getLabel("lbl.foundation.accountmanagement.deletesettlementconfirmtitle"));
                                args.put("flagParent", EDIT);
                                args.put("confirmComposer", ResourceHelper.getFoundationResource("class.FoundationAccountManagementDeleteSetAccConfirmComposer"));
                                args.put("grSettlementAccount", grSettlementAccount);
                                args.put("settlementModelList", settlementModelList);
                                indexSetTable = 0;
                                navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementSattlementAccountConfirm"), args,
                                        winFoundationAccountManagementEdit);
                                errSettlementDelete.setVisible(false);
                            }

                        }
                    }
                });
                delete.setParent(div);
                div.setParent(row);
                // Incremented after every row so that the next row rendered gets the next index.
                indexSetTable++;
            }
        };
    }

    /**
     * This override the abstract method on
     * {@link FoundationAmEditSettlementAccountInterface}
     *
     * @param ind
     * @param settlementAccount
     */
    @Override
    public void doAfterEditSettlementAccount(Integer ind, SettlementAccount settlementAccount) {
        // Replaces the edited row in the model at ind and sets indexSetTable to that same value,
        // which is the counter the row's renderer reads.
        settlementModelList.set((int) ind, settlementAccount);
        indexSetTable = ind;

    }

    /**
     * Renders one investment row: the account number link, the name, the primary holder's
     * settlement number, the statement address, the pledge status and the joint status, followed
     * by edit and delete links. Edit and delete pass the grid and both models so that the child
     * window can change them.
     */
    protected SerializableRowRenderer createGridInvestmentRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -3920504477697505347L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (InvestmentAccount) data);
            }

            private void renderDataRow(Row row, final InvestmentAccount investmentAccount) throws DraritorException {
                // The row index is captured at render time, as in the settlement renderer.
                final Integer ind = indexTable;

				// Rows without an account number get an empty cell. Numbers of five characters or
				// fewer show as "<Auto Generated>"; for example "INV01" is replaced by that text,
				// while "INV1234501" is shown as it is.
				if (investmentAccount.getInvAccountNo() != null) {

					String invno = "<Auto Generated>";
					if (investmentAccount.getInvAccountNo().length() > 5) {
						invno = investmentAccount.getInvAccountNo();
					}

					A view = new A(invno);
					view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = -1523637159160460042L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								Map<String, Object> args = new HashMap<String, Object>();
								args.put("investmentAccount", investmentAccount);
								args.put("settlementAccountMap",settlementAccountMap);
								args.put("flagParent", EDIT);
								args.put("title",
										CommonFns.getLabel("lbl.foundation.accountmanagement.invesmentaccountviewtitle"));
								navigateTo(
										ResourceHelper.getFoundationResource("zul.amAccountManagementInvestmentAccountView"),
										args, winFoundationAccountManagementEdit);
							}
						}
					});

					view.setParent(row);
				} else {
					new Label("").setParent(row);
				}

                new Label(investmentAccount.getInvAccountName()).setParent(row);

                List<InvestmentHolder> investmentHolders = investmentAccount.getInvestmentHolders();

                AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
                        .getBean("accountEngine");
                SettlementAccount settlementAccount;
                for (Iterator<InvestmentHolder> iterator = investmentHolders.iterator(); iterator.hasNext();) {
                    InvestmentHolder investmentHolder = iterator.next();
                    // only the primary holder's settlement account is shown
                    if (investmentHolder.getPrimaryHolderFlag().shortValue() == BooleanStatus.Yes.getCode()) {

                        // The settlement account is looked up in storage first. One that was added
                        // in this window and not yet saved is not found there, so its number comes
                        // from the grid model by id, and the cell stays empty if the account is
                        // missing there too.
                        settlementAccount = accountEngine.loadSettlementAccount(investmentHolder.getStlAccountId());

                        if (settlementAccount == null) {
                            List<SettlementAccount> settList = settlementModelList;
                            String accountNo = "";
                            for (Iterator<SettlementAccount> iterator2 = settList.iterator(); iterator2.hasNext();) {
                                settlementAccount = iterator2.next();
                                if (settlementAccount.getStlAccountId().equals(investmentHolder.getStlAccountId())) {
                                    accountNo = settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo();

                                }
                            }
                            new Label(accountNo).setParent(row);

                        }
                        else {
                            String accountNo = settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo();
                            new Label(accountNo).setParent(row);
                        }
                    }
                }

                // The statement address, pledge status and holder type codes are turned into
                // display text through their constant types.
                new Label(AddressType.getAddressType(investmentAccount.getStatementAddress()).getValue())
                        .setParent(row);
                new Label(BooleanStatus.fromInt(investmentAccount.getPledgeStatus()).getDescription()).setParent(row);
                new Label(HolderType.getHolderType(investmentAccount.getHolderType()).getJointStatus().toUpperCase())
                        .setParent(row);

                Div div = new Div();

                A view = new A(CommonFns.getLabel("lbl.common.edit"));
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -4751988961581300200L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("investmentAccount", investmentAccount);
                            args.put("investmentAccountList", investmentModelList);
                            args.put("settlementModelList", settlementModelList);
                            args.put("flagParent", EDIT);
                            args.put("grInvesmentAccount", grInvesmentAccount);
                            args.put("ind", ind);
                            args.put("customerId", arg.get("customerId"));
                            args.put("title",
                                    CommonFns.getLabel("lbl.foundation.accountmanagement.invesmentaccountedittitle"));
                            navigateTo(
                                    ResourceHelper.getFoundationResource(
                                            "zul.amAccountManagementInvestmentAccountEdit"),
                                    args, winFoundationAccountManagementEdit);
                            // The counter is reset after the edit window opens so that a grid
                            // refreshed by that window numbers its rows from 0.
                            indexTable = 0;
                        }

                    }
                });
                view.setParent(div);
                div.appendChild(new Space());
                A edit = new A(CommonFns.getLabel("lbl.common.delete"));
                edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

                    private static final long serialVersionUID = -658235725708380587L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("investmentAccount", investmentAccount);
                            args.put("investmentAccountList", investmentModelList);
                            args.put("grInvesmentAccount", grInvesmentAccount);
                            args.put("settlementModelList", settlementModelList);
                            args.put("flagParent", EDIT);
                            args.put("title",
                                    CommonFns.getLabel("lbl.foundation.accountmanagement.deletetitle"));
                            navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementInvAccDeleteConfirm"),
                                    args, winFoundationAccountManagementEdit);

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
     * Returns a new argument map holding whatever loadSettlementAccount returns for this id.
     * Callers add their own keys on top of it.
     */
    private Map<String, Object> getSettlementArgs(UUID settlementUUID) throws DraritorException {
        Map<String, Object> args = new HashMap<String, Object>();
        AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
        SettlementAccount settlementAccount = accountEngine.loadSettlementAccount(settlementUUID);
        args.put("settlementAccount", settlementAccount);
        return args;
    }

    /**
     * Renders one secondary owner: CIF, a full name joined from first, middle and last name with
     * spaces, then settlement number and holder name from the stored settlement account, followed
     * by edit and delete links. A settlement account that is not found in storage gives empty
     * cells.
     */
    protected SerializableRowRenderer createGridInvestmentHolderRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 8933090454300165190L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (InvestmentHolder) data);
            }

            private void renderDataRow(Row row, final InvestmentHolder investmentHolder) throws DraritorException {
                final Integer ind = indexInvHolder;

                new Label(investmentHolder.getCifBank()).setParent(row);

                new Label(investmentHolder.getFirstName() + " " + investmentHolder.getMiddleName() + " "
                        + investmentHolder.getLastName()).setParent(row);

                AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext()
                        .getBean("accountEngine");

                final SettlementAccount settlementAccount = accountEngine
                        .loadSettlementAccount(investmentHolder.getStlAccountId());

                String accountNo = "";
                if (settlementAccount != null) {
                    accountNo = settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo();
                }

                new Label(accountNo).setParent(row);

                new Label(settlementAccount != null ? settlementAccount.getHolderName() : "").setParent(row);

                Div div = new Div();

                A view = new A(CommonFns.getLabel("lbl.common.edit"));
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = 3854642807287577736L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            // Edit reopens the secondary-owner dialog in edit mode with this row's
                            // index, so doAfterAddSecondaryOwner replaces the owner in place.
                            // getInvHolderArgs supplies only an empty map.
                            Map<String, Object> args = getInvHolderArgs(investmentHolder.getCustomerId(),
                                    investmentHolder.getStlAccountId());
                            args.put("invHolder", investmentHolder);
                            args.put("settAcc", settlementAccount);
                            args.put("editStatus", EDIT);
                            args.put("caller", FoundationAccountManagementEditComposer.this);
                            args.put("ind", ind);
                            Search.addSecondaryOwner(winFoundationAccountManagementEdit, args, investmentHolder);

                        }

                    }
                });
                view.setParent(div);
                div.appendChild(new Space());
                A edit = new A(CommonFns.getLabel("lbl.common.delete"));
                edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -4560752926591318634L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            // Delete removes this owner object from the current model and binds
                            // the grid to a new model built from the result, with the counter
                            // reset and a new renderer. secondaryOwnerFlag keeps its value, which
                            // is why OK also checks whether the list is empty.
                            List<InvestmentHolder> investmentHolders = secondaryOwnerModelList;
                            investmentHolders.remove(investmentHolder);
                            secondaryOwnerModelList = new ListModelList(investmentHolders);
                            indexInvHolder = 0;
                            grSecondaryOwner.setModel(secondaryOwnerModelList);
                            grSecondaryOwner.setRowRenderer(createGridInvestmentHolderRowRenderer());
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
     * Ignores both ids and returns a new empty map.
     */
    private Map<String, Object> getInvHolderArgs(UUID customerID, UUID settlementID) {
        return new HashMap<String, Object>();
    }

    /**
     * Counts decimal digits by dividing by 10 until the value is no longer positive. The do-while
     * counts at least once, so 0 gives 1, and 4521 passes through 452, 45, 4 and 0 to give 4. Any
     * negative input gives 1, because the first division leaves zero or less.
     */
    public int CountNumberOfDigits(int number) {
        int numdgits = 0;
        do {
            number /= 10;
            numdgits++;
        } while (number > 0);
        return numdgits;
    }

    /**
     * The handler for OK button clicked on investment account form
     *
     * @throws DraritorException
     */
    public void onClick$btnOkInvestmentAccount(Event e) throws DraritorException {

        // When validation fails, nothing more happens and the form stays open with its error
        // labels. On success a new InvestmentAccount is built from the form, numbered, given its
        // holders, added to the grid, and the form is closed.
        if (doValidateInvAcc()) {
            InvestmentAccount investmentAccount = new InvestmentAccount();
            investmentAccount.setInvAccountName(txtInvesmentAccountName.getValue());
            investmentAccount.setClientInvestmentAccount(txtClientInvestmentAccount.getValue());
            if (appType == ApplicationType.CUSTODIAN.getCode()) {

                // In custodian mode the selected agent's code and id are copied; doValidateInvAcc
                // has already checked the agent list in that mode.
                SellingAgent sa = (SellingAgent) cmbSellingAgent.getSelectedItem().getValue();
                investmentAccount.setSellingAgentCode(sa.getSellingAgentCode());
                investmentAccount.setSellingAgentId(sa.getSellingAgentId());

            }
            // Both radio values are numeric codes stored as text; the pledge group gets them from
            // renderPledgeStatus.
            investmentAccount.setStatementAddress(Short.valueOf(rgrClassification.getSelectedItem().getValue()));
            investmentAccount.setPledgeStatus(Short.valueOf(rgrPledgeStatus.getSelectedItem().getValue()));

            investmentAccount.setInvAccountId(UUID.randomUUID());
            // The account is joint when a secondary owner added since the form opened is still in
            // the grid.
            if (secondaryOwnerFlag && !secondaryOwnerModelList.isEmpty()) {
                investmentAccount.setHolderType(BooleanStatus.Yes.getCode());
            }
            else {
                investmentAccount.setHolderType(BooleanStatus.No.getCode());
            }
            investmentAccount.setDeleteStatus(BooleanStatus.No.getCode());

            String cifBank = (String) arg.get("cifBank");
            // New numbers are checked against two sources: every investment account stored for the
            // customer, whatever its delete status, and the accounts now in the grid, which
            // include ones added in this window but not yet saved.
            List<InvestmentAccount> existingInvestmentAccounts = investmentModelList.getInnerList();

            // The format is INV, then the CIF, then the counter written with at least two digits.
            String investmentAccountNumberFormat = "INV%s%02d";

            AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");

            List<InvestmentAccount> allInvAccfbyCustomerId = new ArrayList<>();

            allInvAccfbyCustomerId = accountEngine
                    .selectAllInvAccountByCustomerIdForCheckDuplicate((UUID) arg.get("customerId"));

            logger.debug("================ jumlah inv account tanpa filter delete status: "
                    + allInvAccfbyCustomerId.size());

            logger.debug("================ jumlah inv account pakai delete status: " + existingInvestmentAccounts.size());

            // The stored list is passed first, so its size is what starts the counter.
            String newInvestmentAccountNumber = generateNewInvestmentAccountNumber(investmentAccountNumberFormat,
                    cifBank, allInvAccfbyCustomerId,existingInvestmentAccounts);

            investmentAccount.setInvAccountNo(newInvestmentAccountNumber);
            /*
             * The primary holder is added to the investment holders of the
             * account together with the secondary owners, without being shown
             * in the secondary owner grid.
             */
            InvestmentHolder primaryHolder = new InvestmentHolder();
            primaryHolder.setCustomerId(account.getCustomerId());
            // The selected item's value is used as a real settlement account; doValidateInvAcc has
            // run its combobox check on this list before this point.
            SettlementAccount settlementAccount = (SettlementAccount) lbSettlementAccountNumber2.getSelectedItem()
                    .getValue();
            primaryHolder.setStlAccountId(settlementAccount.getStlAccountId());
            primaryHolder.setPrimaryHolderFlag(BooleanStatus.Yes.getCode());
            primaryHolder.setSeq(0L);

            List<InvestmentHolder> investmentHolders = new ArrayList<InvestmentHolder>();
            investmentHolders.addAll(secondaryOwnerModelList);
            // Secondary owners are numbered from the shared seq field. With seq at 0, an account
            // with two owners gives them 0 and 1, and the next account's first owner gets 2. The
            // primary holder always has 0 and is appended last.
            for (Iterator<InvestmentHolder> iterator = investmentHolders.iterator(); iterator.hasNext();) {
                InvestmentHolder investmentHolder = iterator.next();
                investmentHolder.setSeq(seq);
                seq++;
            }
            investmentHolders.add(primaryHolder);
            investmentAccount.setInvestmentHolders(investmentHolders);

            // Marks the account as created in this window, unlike the loaded accounts, which
            // doAfterCompose flags false.
            investmentAccount.setFlagNewInvAccount(true);

            investmentModelList.add(investmentAccount);

            // The counter is reset and the renderer renewed so that the whole grid re-renders with
            // indexes starting at 0.
            indexTable = 0;

            grInvesmentAccount.setModel(investmentModelList);
            grInvesmentAccount.setRowRenderer(createGridInvestmentRowRenderer());



            grbAddInvesmentAccount.setVisible(false);
        }

    }

    /**
     * The handler for cancel add investment account button
     *
     * @param e
     */
    public void onClick$btnCancelAddInvesmentAccount(Event e) {
        grbAddInvesmentAccount.setVisible(false);
    }

    /**
     * The handler for finish button clicked
     *
     * @param e
     */
    public void onClick$btnSave(Event e) {

        // Clears any earlier general error, then replaces the account's settlement and investment
        // lists with the grid contents, so that changes made only in the models reach the account
        // before it is validated.
        errGeneralError.setVisible(false);

        account.getSettlementAccounts().clear();
        account.getSettlementAccounts().addAll(settlementModelList);

        account.getInvestmentAccounts().clear();
        account.getInvestmentAccounts().addAll(investmentModelList);

        AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");


        // The currency validator always runs, but its result matters only when every settlement
        // account has a branch. A missing branch shows errEmptyBranchSettAccount and stops the
        // save.
        OneCurrencyToOneInvestmentAccountValidator oneCurrencyToOneInvestmentAccountValidator = new OneCurrencyToOneInvestmentAccountValidator(
                accountEngine, logger, account);
        oneCurrencyToOneInvestmentAccountValidator.validate();

        if(validateBranchSettlementAccount(account.getSettlementAccounts())) {
        	errEmptyBranchSettAccount.setVisible(true);
        }
        else if (oneCurrencyToOneInvestmentAccountValidator.isValid()) {

            Map<String, Object> args = new HashMap<String, Object>();
            args.put("account", account);
            args.put("create", create);
            args.put("settlementModelList", settlementModelList);

            navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementConfirm"), args,
                    winFoundationAccountManagementEdit);

        }
        else {
            try {
                // Messagebox.show is declared to throw InterruptedException. That exception is
                // logged and its message is shown in errGeneralError.
                Messagebox.show(oneCurrencyToOneInvestmentAccountValidator.getErrorMessage(), "Error", Messagebox.OK,
                        Messagebox.ERROR);
            }
            catch (InterruptedException exception) {
                logger.error(exception.getMessage(), exception);
                errGeneralError.setValue("Error occurred: ".concat(exception.getMessage()));
                errGeneralError.setVisible(true);
            }
        }
    }

    /**
     * The handler for concel button clicked
     *
     * @param e
     */
    public void onClick$btnCancel(Event e) {
        ((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
    }

    /**
     * The hanlder for back button clicked
     *
     * @param e
     */
    public void onClick$btnBack(Event e) {
        // Returns to the search window held by the parent that was set in doAfterCompose.
        backTo(parent.getWinSearch(), winFoundationAccountManagementEdit);
    }

    /**
     * This method will validate field on investement account add form
     *
     * @return
     */

    public  boolean  doValidateInvAcc() {
        // Runs every check instead of stopping at the first, so all error labels on the form are
        // updated together, and any failed check makes the result false. The client-account and
        // selling-agent checks apply only in custodian mode, which depends on appType having been
        // read when the form opened.
        boolean flag = true;
        if (ComponentValidation.isEmptyTextbox(txtInvesmentAccountName, errInvesmentAccountNameEmpty)) {
            flag = false;
        }
        if (!ComponentValidation.isTextOnly(txtInvesmentAccountName, errInvesmentAccountNameIlegal)) {
            flag = false;
        }
        if (appType == ApplicationType.CUSTODIAN.getCode()) {

            if (ComponentValidation.isEmptyTextbox(txtClientInvestmentAccount, errClientInvestmentAccountEmpty)) {
                flag = false;
            }
        }

        if (ComponentValidation.isEmptyCombobox(lbSettlementAccountNumber2, errSettlementAccountNumber2)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyRadio(rgrClassification, errStatementAddressEmpty)) {
            flag = false;
        }
        if (appType == ApplicationType.CUSTODIAN.getCode()) {
            if (ComponentValidation.isEmptyCombobox(cmbSellingAgent, errSellingAgent)) {
                flag = false;
            }
        }

        return flag;
    }


    /**
     * Builds the next number from the format, the CIF and a counter. The counter starts at the
     * size of the first list and goes up by one until the formatted number appears in neither
     * list. Example: CIF "12345" with two stored accounts first tries "INV1234503"; if that number
     * is taken, it tries "INV1234504". Past 99 the counter just gets wider, e.g. "INV12345100".
     */
    private String generateNewInvestmentAccountNumber(String investmentAccountNumberStringFormat, String cifBank,
			List<InvestmentAccount> existingInvestmentAccounts,List<InvestmentAccount> existingInvestmentAccountsUI) {

		String newInvestmentAccountNumber = "";

		Set<String> existingInvestmentAccountNumbers = new HashSet<>();
        for (InvestmentAccount existingInvestmentAccount : existingInvestmentAccounts) {
        	existingInvestmentAccountNumbers.add(existingInvestmentAccount.getInvAccountNo());
        }
        for (InvestmentAccount existingInvestmentAccountUI : existingInvestmentAccountsUI) {
        	existingInvestmentAccountNumbers.add(existingInvestmentAccountUI.getInvAccountNo());
        }

        int counter = existingInvestmentAccounts.size();
        do {
 			counter++;
 			newInvestmentAccountNumber = String.format(investmentAccountNumberStringFormat, cifBank, counter);
 			
 		} while (existingInvestmentAccountNumbers.contains(newInvestmentAccountNumber));

		return newInvestmentAccountNumber;
	}

	// Sync account number with CIF and Settlement Account Info from API
    public void onClick$btnSyncCustomerCif(Event e) throws DraritorException, ParseException {

    	// Merges the account's settlement accounts with two API responses for its CIF. The CIF
    	// inquiry's account list supplies join flag, branch and real status. The CIF summary is a
    	// map of accounts with real and MCA numbers, currency, type and status. New active
    	// single-holder accounts are appended, existing ones are updated, and the grid is rebuilt.
    	// Nothing changes unless both responses contain accounts.
    	String traceRef = null;
        try {
        	String cif = account.getCif();
         // The trace reference joins the CIF and a random UUID. It is passed to both API calls and
         // written on every log line, so one sync can be followed across all of them.
         traceRef = "CIF_" + cif + "-" + UUID.randomUUID().toString();
         logger.info("[{}] onClick$btnSyncCustomerCif",traceRef);
        	logger.info("[{}] CIF: {}", traceRef,cif);

        	NcbsCifInquiryIntegration cifInquiryEngine = (NcbsCifInquiryIntegration) ContextHelper.getApplicationContext().getBean("NcbsCifInquiryIntegration");
        	NcbsCifIntegration cifSumEngine = (NcbsCifIntegration) ContextHelper.getApplicationContext().getBean("NcbsCifIntegration");

        	ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                    .getBean("ReferenceLookupEngine");

            NcbsCustomerInfo custInfoData = null;
            Map<String, NcbsAccountInfo> accountInfo = null;

        	//first step, get console/response data from API
            try {
                // Either failure leaves accountInfo null, so if showInformationDialogAndCancel
                // returns, the check before the merge skips all changes.
                custInfoData = cifInquiryEngine.getCustomerInformationByCif(cif, traceRef);
                accountInfo = cifSumEngine.getNcbsSettlementAccountByCif(cif, SysParamId.TYPE_ID_MCA_DANAMON,traceRef);
            }catch(Exception exception) {
                logger.error("[{}] fail to get response from api: {}",traceRef,exception.getMessage());

                String message ="Error getting CIF and settlement account info from API: " +exception.getMessage() +" [" +"traceRef: "+traceRef+"]";
                showInformationDialogAndCancel(message);
            }

        	NcbsCifInfo custInfo = null;

        	//second step get customer data from API
        	if(!(custInfoData==null
        			|| custInfoData.getCifInfo() == null
        			|| custInfoData.getCifInfo().isEmpty())) {

        		// Only the first CIF record is used.
        		custInfo = custInfoData.getCifInfo().get(0);
        	}

        	BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

        	List<NcbsAccountList> accountList = null;

        	//third step get account data from API
        	if(!(custInfo==null
        			|| custInfo.getAcctList()==null
        			|| custInfo.getAcctList().isEmpty())) {

        		accountList = custInfo.getAcctList();
        	}

        	// settlementAccounts is the Account's own list, the same object that new accounts are
        	// later appended to, so both update passes below also cover the new accounts.
        	List<SettlementAccount> settlementAccounts = this.account.getSettlementAccounts();

            if (!(accountList==null
            		|| accountList.isEmpty()
            		|| accountInfo==null)) {
                // The grid's current settlement accounts, including unsaved changes, are carried
                // into the account's list first.
                settlementAccounts.clear();
                settlementAccounts.addAll(settlementModelList);
            	logger.debug("[{}] get accountList for cifInquiry: {}",traceRef,accountList);
                logger.debug("[{}] get accountInfo for cifSum: {}",traceRef,accountInfo);

            	// The active-status lookup value is a comma-separated list and each part is
            	// trimmed, so a value such as "A, B" gives A and B. Statuses from both responses
            	// are compared with these parts exactly.
            	LookupDetail lookupDetail = refEngine.getLookupByCode("STL_REDM_ACCT_STATUS_ACTIVE");
                logger.info("[{}] STL_REDM_ACCT_STATUS_ACTIVE: {}",traceRef,lookupDetail);

                List<String> accountStatusActives = new ArrayList<>();
                Arrays.asList(lookupDetail.getLookupValue().split(",")).stream().forEach(acctStatus -> {
                	accountStatusActives.add(acctStatus.trim());
				});

                logger.info("[{}] accountStatusActives: {}", traceRef,accountStatusActives);

            	//loop accounts from API data
            	for(Map.Entry<String, NcbsAccountInfo> accountNCBS : accountInfo.entrySet()) {
            		// An API account counts as new when no settlement account already has its real
            		// account number as its settlement number. New accounts join the same list, so
            		// a later entry with the same real number is matched and not added a second
            		// time.
            		boolean matchedAccount = false;
            		logger.info("[{}] Processing NCBS cifSum accountNo={}, realAccountNo={}",traceRef, accountNCBS.getValue().getAccountNo(), accountNCBS.getValue().getRealAccountNo());

            		// Check cifSum equals existing SettlementAccount
                    for (SettlementAccount settlementAccount : settlementAccounts) {
                        if (Objects.equals(settlementAccount.getStlAccountNo(), accountNCBS.getValue().getRealAccountNo())) {
                            matchedAccount = true;
                            logger.info("[{}] Found matched existing SettlementAccount equals cifSum for realAccountNo={}",traceRef, accountNCBS.getValue().getRealAccountNo());
                            break;
                        }
                    }

                    if (!matchedAccount) {
                        logger.info("[{}] Not matching NCBS account from cifSum accountNo={}, realAccountNo={}",traceRef, accountNCBS.getValue().getAccountNo(), accountNCBS.getValue().getRealAccountNo());
                        SettlementAccount newSetAccount = new SettlementAccount();

                        // Check cifSum equals cifInquiry, then populate joinFlag & branchCode
                        for (NcbsAccountList accountFacility : accountList) {
                            if (Objects.equals(accountFacility.getAcctNo(), accountNCBS.getValue().getRealAccountNo())) {
                                logger.info("[{}] Found matching account cifSum equals cifInquiry: acctNo={}, joinFlag={}",traceRef, accountFacility.getAcctNo(), accountFacility.getAcctJoinFlag());

                                if (accountFacility.getAcctJoinFlag() != null) {
                                    if (accountFacility.getAcctJoinFlag().equals("Y")) {
                                        newSetAccount.setHolderType(BooleanStatus.Yes.getCode());
                                        logger.info("[{}] realAccountNo={}, holderType set to -1 (JoinFlag=Y)",traceRef, accountNCBS.getValue().getRealAccountNo());
                                    } else {
                                        newSetAccount.setHolderType(BooleanStatus.No.getCode());
                                        logger.info("[{}] realAccountNo={}, holderType set to 0 (JoinFlag not Y)",traceRef, accountNCBS.getValue().getRealAccountNo());
                                    }
                                } else {
                                    newSetAccount.setHolderType(BooleanStatus.No.getCode());
                                    logger.info("[{}] realAccountNo={}, holderType set to 0 (JoinFlag is null)",traceRef, accountNCBS.getValue().getRealAccountNo());
                                }


                                String branchCode = accountFacility.getAcctBranchCode().trim();
                				branchCode = StringUtil.padZeros(branchCode, 5);
                                Branch branch = branchEngine.searchBranchByCode(branchCode);
                                if (branch != null) {
                                	newSetAccount.setBankBranch(branch.getBranchId());
                                	newSetAccount.setBranchName(branch.getBranchName());
                				}
                            }
                        }

                        logger.info("[{}] After compare cifSum & cifInquiry, realAccountNo={}, final holderType = {}",traceRef, accountNCBS.getValue().getRealAccountNo(), newSetAccount.getHolderType());

                        // Joint accounts are never added. An account missing from the CIF inquiry
                        // has no holder type at this point and is treated as single.
                        if(newSetAccount.getHolderType()!=null){
                            if(newSetAccount.getHolderType()==BooleanStatus.Yes.getCode()) {
                                // Skip this account
                                logger.warn("[{}] realAccountNo={}, Skipping this account because holderType=-1",traceRef, accountNCBS.getValue().getRealAccountNo());
                                continue;
                            }
                        } else {
                            // Default aman jika null
                            newSetAccount.setHolderType(BooleanStatus.No.getCode());
                            logger.info("[{}] realAccountNo={}, holderType was null, defaulted to 0",traceRef, accountNCBS.getValue().getRealAccountNo());
                        }



                        // Populate name & details from NCBS API
                        newSetAccount.setStlAccountId(UUID.randomUUID());
                        // The holder name comes from the CIF record, or from the first existing
                        // settlement account when the record has none.
                        newSetAccount.setHolderName(custInfo.getCustomerName() != null ? custInfo.getCustomerName() : this.account.getSettlementAccounts().get(0).getHolderName());
                        newSetAccount.setDeleteStatus(BooleanStatus.No.getCode());
                        newSetAccount.setFlagRedmAccount((short) 0);
                        newSetAccount.setStlAccountNo(accountNCBS.getValue().getRealAccountNo());

                        // The numeric currency code is passed through padZeros to length 3 and
                        // looked up. If the currency is unknown, the account is not added at all.
                        String currencyCode = StringUtil.padZeros(accountNCBS.getValue().getCurrencyCode(), 3);
                        logger.info("currencyCode: " +currencyCode);
                        Currency currency = refEngine.getCurrencyByNumericCode(currencyCode);

                        if (currency != null) {
         				newSetAccount.setCurrencyCode(currency.getCurrencyCode());

                			// The API account type is mapped in two steps: the NCBS type gives an
                			// account type code, and that code gives a lookup id. When either step
                			// finds nothing, the account type with code "26" is used instead.
                			LookupDetail ncbsAcctType = refEngine.getLookupByCategoryAndCode(LookupCategory.NCBS_ACCOUNT_TYPE, accountNCBS.getValue().getAccountType());
                			if (ncbsAcctType != null) {
                				LookupDetail acctType = refEngine.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_TYPE, ncbsAcctType.getLookupValue());
                				if (acctType != null) {
                					newSetAccount.setAccountType(acctType.getLookupDtlId());
                				} else {
                					acctType = refEngine.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_TYPE, "26");
                					newSetAccount.setAccountType(acctType.getLookupDtlId());
                				}
                			}else {
                				LookupDetail acctType = refEngine.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_TYPE, "26");
            					newSetAccount.setAccountType(acctType.getLookupDtlId());
                			}

                			// only active accounts are added
                			if (accountStatusActives.contains(accountNCBS.getValue().getAccountStatus())) {
                				newSetAccount.setAccountStatus(Status.Active.getCode());

                				// The MCA number is set only when it is non-empty; otherwise the
                				// grid falls back to showing the settlement number.
                				if(accountNCBS.getValue().getAccountNo() != null && !accountNCBS.getValue().getAccountNo().isEmpty()) {
                					newSetAccount.setMcaAcctNo(accountNCBS.getValue().getAccountNo());
                				}

                				// The bank selected by the primary-bank type code is stored, by
                				// its id, in bankName.
                				Bank bank = branchEngine.selectBank(BankType.PRIMARY_BANK.getCode());
                				newSetAccount.setBankName(bank.getBankId());

                				logger.info("[{}] Adding new SettlementAccount with stlAccountNo={}, newSetAccount={}",traceRef, newSetAccount.getStlAccountNo(),newSetAccount);
                				//prepare sebelum save, masukin ke map
                				settlementAccountMap.put(newSetAccount.getStlAccountId().toString(), newSetAccount.getStlAccountNo());


                				// Add to list settlement account
                				this.account.getSettlementAccounts().add(newSetAccount);
                			}
     				}

                	}
            	}

            	 // Update existing SettlementAccounts
                for (SettlementAccount settlementAccount : settlementAccounts) {
                    // First update pass, using the CIF inquiry. A join flag other than Y, or no
                    // flag at all, makes the account single, while Y leaves the holder type
                    // unchanged. The real status decides between active and not deleted, or
                    // inactive and deleted. A known branch updates branch code, id and name; new
                    // accounts get their branch code only here.
                    for (NcbsAccountList account : accountList) {
                        if (Objects.equals(account.getAcctNo(), settlementAccount.getStlAccountNo())) {
                        	logger.info("[{}] Found matched existing SettlementAccount equals cifInquiry: acctNo={}",traceRef, account.getAcctNo());

                        	if (account.getAcctJoinFlag() != null) {
                				 if(!account.getAcctJoinFlag().equals("Y")) {
                					   settlementAccount.setHolderType(BooleanStatus.No.getCode());
                				 }
                			} else {// if field null, set to Individuals (No)
                				settlementAccount.setHolderType(BooleanStatus.No.getCode());
                			}

                        	if(accountStatusActives.contains(account.getAcctRealStatus())) {
                				settlementAccount.setAccountStatus(Status.Active.getCode());
                				settlementAccount.setDeleteStatus(BooleanStatus.No.getCode());
                			}else {
                				settlementAccount.setAccountStatus(Status.Inactive.getCode());
                				settlementAccount.setDeleteStatus(BooleanStatus.Yes.getCode());
                			}

                            if (account.getAcctBranchCode() != null) {

        	    				String branchCode = account.getAcctBranchCode().trim();
        	    				branchCode = StringUtil.padZeros(branchCode, 5);
        	    				Branch branch = branchEngine.searchBranchByCode(branchCode);
        	    				if (branch != null) {
        	    	                settlementAccount.setBranchCode(branchCode);
        	    					settlementAccount.setBankBranch(branch.getBranchId());
        	    					settlementAccount.setBranchName(branch.getBranchName());
        	    				}
        			     	}

                            logger.info("[{}] update set SettlementAccount with cifInquiry Data: stlAccountNo={}, settlementAccount={}",traceRef, settlementAccount.getStlAccountNo(), settlementAccount);
                        }
                    }
                }

                // Update existing SettlementAccounts
                for (SettlementAccount settlementAccount : settlementAccounts) {
                    // Second update pass, using the CIF summary. It refreshes the MCA number when
                    // one is given and the currency when its numeric code is known; an unknown
                    // currency keeps the old value.
                    for (Map.Entry<String, NcbsAccountInfo> account : accountInfo.entrySet()) {
                        if (Objects.equals(account.getValue().getRealAccountNo(), settlementAccount.getStlAccountNo())) {
                        	logger.info("[{}] Found matched existing SettlementAccount equals cifSum: acctNo={}",traceRef, account.getValue().getRealAccountNo());
                        	if(account.getValue().getAccountNo() != null && !account.getValue().getAccountNo().isEmpty()) {
                  				settlementAccount.setMcaAcctNo(account.getValue().getAccountNo());
                  			}

                        	String currencyCode = StringUtil.padZeros(account.getValue().getCurrencyCode(), 3);
        					logger.info("currencyCode: " +currencyCode);
        					Currency currency = refEngine.getCurrencyByNumericCode(currencyCode);

                        	if (currency != null) {
        						settlementAccount.setCurrencyCode(currency.getCurrencyCode());
        					}

                			logger.info("[{}] update set SettlementAccount with cifSum Data: stlAccountNo={}, settlementAccount={}",traceRef, settlementAccount.getStlAccountNo(), settlementAccount);
                        }
                    }
                }

                // The grid is bound to a new model built from the Account's list, with the counter
                // reset and a new renderer. Unsaved grid changes survive because they were copied
                // into that list at the start of the merge.
                indexSetTable = 0;
                settlementModelList = new ListModelList(this.account.getSettlementAccounts());
                grSettlementAccount.setModel(settlementModelList);
                grSettlementAccount.setRowRenderer(createGridSettlementRowRenderer());
                grSettlementAccount.setVisible(true);

            }
        } catch (Exception ex) {
        	// Any failure during the sync, including lookups and branch searches, is logged with
        	// the trace reference. It is then rethrown as a DraritorException with the ERROR_MANAGER
        	// code.
        	logger.error("[{}] failed to get account data: {}",traceRef, ex.getMessage());
        	throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }

    }

    /**
     * Returns true when at least one settlement account has no bank branch, stopping at the first
     * one found; an empty list gives false. Save treats true as an error.
     */
    private boolean validateBranchSettlementAccount(List<SettlementAccount> settlementAccounts) {
    	boolean noAccountBranch = false;
    	for(SettlementAccount settlementAccount : settlementAccounts) {
    		if (settlementAccount.getBankBranch() == null) {
    			noAccountBranch = true;
    			break;
			}
    	}
    	return noAccountBranch;
	}
}
