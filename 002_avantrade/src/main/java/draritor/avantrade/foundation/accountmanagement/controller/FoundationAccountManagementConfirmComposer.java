/*
 * Shows the edited account read-only before it is saved. doAfterCompose takes the Account from the
 * window arguments, binds its settlement and investment accounts to two grids, and registers this
 * window with the search window that hosts it. Each settlement row records its id and number in
 * settlementAccountMap, and the investment rows pass that map to their view page. Back returns to
 * the host's edit window. Confirm calls doUpdate, which submits the account against its stored
 * version, then opens the notify page on success or fills the inline error label on failure.
 */
package draritor.avantrade.foundation.accountmanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.AddressType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.HolderType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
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
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationAccountManagementConfirmComposer extends CommonComposer {

    private static final long serialVersionUID = -38853478519149183L;

    private Window winFoundationAccountManagementConfirm;
    /**
     * Host window; the cast in doAfterCompose requires the confirm window's parent to be a
     * MainWinFoundationAccountManagementSearch, and Back and Confirm both read their edit and
     * create targets from it.
     */
    private MainWinFoundationAccountManagementSearch parent;

    private static final String ACCOUNT = "Account";
    private static final String CONFIRM = "confirm";

    private Grid grSettlementAccount;
    private Grid grInvesmentAccount;

    /**
     * The account being confirmed, taken from the "account" argument; the investment renderer
     * reads its pending settlement accounts when a holder's settlement account is not stored yet.
     */
    private Account account;

    private Label errCommonError;

    /**
     * Maps a settlement id string to its settlement account number. It is filled as settlement
     * rows render and passed by reference to the investment account view, so it holds only the
     * rows rendered before that view opens.
     */
    private Map<String, String> settlementAccountMap = new HashMap<String, String>();

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // Registering this window with the host lets the host reach it later; the edit window that
        // Back returns to also comes from the host.
        parent = (MainWinFoundationAccountManagementSearch) winFoundationAccountManagementConfirm.getParent();
        parent.setWinConfirm(winFoundationAccountManagementConfirm);
        // The window arguments must hold an Account under "account", since both grids are built
        // from its lists.
        account = (Account) arg.get("account");
        //Grid settlement account
        ListModelList settlementModelList = new ListModelList(account.getSettlementAccounts());
        grSettlementAccount.setModel(settlementModelList);
        grSettlementAccount.setRowRenderer(createGridSettlementRowRenderer());
        //Grid investment account
        ListModelList investmentModelList = new ListModelList(account.getInvestmentAccounts());
        grInvesmentAccount.setModel(investmentModelList);
        grInvesmentAccount.setRowRenderer(createGridInvestmentRowRenderer());

    }

    public void onClick$btnBack(Event e) {
        backTo(parent.getWinEdit(), winFoundationAccountManagementConfirm);
    }

    /**
     * Loads the stored account by customer id as the previous state, then submits an
     * UPDATE_ACCOUNT transaction with the edited account passed as both of the first two account
     * arguments; the engine's ReturnCode or DraritorException goes straight to the caller.
     */
    public ReturnCode doUpdate() throws DraritorException {
        Account account = (Account) arg.get("account");
        AccountEngine accountEngine = ((AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine"));
        Account previousAccount = accountEngine.loadAccount(account.getCustomerId());
        return accountEngine.submitAccount(TransactionType.UPDATE_ACCOUNT, account, account, previousAccount);
    }

    public void onClick$btnConfirm(Event e) {
        Account account = (Account) arg.get("account");
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.update.updatenotify"));
        // When the account has no CIF, the messages are formatted with the four-letter text
        // "null", e.g. with arguments {"Account", "null"}.
        String cif = "null";
        if (account.getCif() != null) {
            cif = account.getCif();
        }
        try {
            // A non-error result moves to the notify page. An error result and a DraritorException
            // both show the inline error label, and both format the message from the returned code
            // with ACCOUNT and the CIF.
            ReturnCode result = doUpdate();
            if (!result.isError()) {
                args.put("Notification", CommonFns.getLabel("lbl.account.editnotify", new Object[]{MessageHelper.getMessage(result.getCode(), new Object[]{ACCOUNT, cif})}));
                navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationAccountManagementConfirm);
            } else {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(CommonFns.getLabel("lbl.account.editnotifyfailed", new Object[]{MessageHelper.getMessage(result.getCode(), new Object[]{ACCOUNT, cif})}));
            }
        } catch (DraritorException e1) {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(CommonFns.getLabel("lbl.account.editnotifyfailed", new Object[]{MessageHelper.getMessage(e1.getCode(), new Object[]{ACCOUNT, cif})}));
        }
    }

    /**
     * Loads the stored settlement account for the given id into a fresh argument map. This call
     * can throw DraritorException.
     */
    private Map<String, Object> getSettlementArgs(UUID settlementUUID) throws DraritorException {
        Map<String, Object> args = new HashMap<String, Object>();
        AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");

        SettlementAccount settlementAccount = accountEngine.loadSettlementAccount(settlementUUID);
        args.put("settlementAccount", settlementAccount);

        return args;
    }

    /**
     * Each settlement row gets, in order, a link with the account number, the holder name, the
     * currency code, the account type looked up by id, and YES or NO for the holder type.
     */
    protected SerializableRowRenderer createGridSettlementRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 4095570330120286122L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (SettlementAccount) data);
            }

            private void renderDataRow(Row row, final SettlementAccount settlementAccount) {

                // Filled during rendering, so the map only gains entries when the settlement grid
                // draws its rows.
                settlementAccountMap.put(settlementAccount.getStlAccountId().toString(), settlementAccount.getStlAccountNo());
                A view;
                // The link shows the MCA number when it is set and the settlement account number
                // otherwise; the investment grid uses the same rule for primary holders.
                if (settlementAccount.getMcaAcctNo() != null) {
                    view = new A(settlementAccount.getMcaAcctNo());
                } else {
                    view = new A(settlementAccount.getStlAccountNo());
                }

                view.setParent(row);
                view.addEventListener("onClick", new SerializableEventListener() {

                    private static final long serialVersionUID = -1928291959215551950L;

                    @Override
                    public void onEvent(Event event) throws Exception {

                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            // getSettlementArgs loads the stored copy, but the next line replaces
                            // it under the same key with the row's own object, so the view shows
                            // the pending values. A DraritorException from the load ends the
                            // handler before navigation.
                            Map<String, Object> args = getSettlementArgs(settlementAccount.getStlAccountId());
                            args.put("settlementAccount", settlementAccount);
                            args.put("flagParent", CONFIRM);
                            args.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.viewtitle"));

                            navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementSattlementAccountView"), args, winFoundationAccountManagementConfirm);
                        }

                    }
                });

                new Label(settlementAccount.getHolderName()).setParent(row);
                new Label(settlementAccount.getCurrencyCode()).setParent(row);
                LookupDetail lookupDetail = null;
                try {
                    ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
                    lookupDetail = engineRef.getLookupById(settlementAccount.getAccountType());
                } catch (DraritorException e) {
                    // A failed lookup opens the system-error notify page, yet rendering carries on
                    // and the type cell gets an empty label, so the row keeps its column count.
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put("title", CommonFns.getLabel("msg.common.systemerror"));
                    args.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[0]));
                    navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFoundationAccountManagementConfirm);
                }
                if (lookupDetail != null) {
                    new Label(lookupDetail.getLookupValue()).setParent(row);
                } else {
                    new Label().setParent(row);
                }

                // Holder type is compared with BooleanStatus Yes's code; every other value shows
                // NO.
                if (settlementAccount.getHolderType().shortValue() == BooleanStatus.Yes.getCode()) {
                    new Label("YES").setParent(row);
                } else {
                    new Label("NO").setParent(row);
                }
            }

        };
    }

    /**
     * Each investment row gets the account number link, the name, one label per primary holder's
     * settlement account, the statement address, the pledge status description and the upper-cased
     * joint status.
     */
    protected SerializableRowRenderer createGridInvestmentRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -6255313529560250825L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (InvestmentAccount) data);
            }

            private void renderDataRow(Row row, final InvestmentAccount investmentAccount) throws DraritorException {

                // A null account number gives an empty cell with no link, so such a row cannot
                // open the view.
                if (investmentAccount.getInvAccountNo() != null) {
                    String invno = "<Auto Generated>";
                    // Numbers of five characters or fewer show "<Auto Generated>": "12345" shows
                    // the placeholder and "123456" shows itself; the link opens the view either
                    // way.
                    if (investmentAccount.getInvAccountNo().length() > 5) {
                        invno = investmentAccount.getInvAccountNo();
                    }
                    A view = new A(invno);

                    view.addEventListener("onClick", new SerializableEventListener() {

                        private static final long serialVersionUID = 6128694571126245574L;

                        @Override
                        public void onEvent(Event event) throws Exception {

                            String eventName = event.getName();
                            if (eventName.equals("onClick")) {
                                Map<String, Object> args = new HashMap<String, Object>();
                                args.put("investmentAccount", investmentAccount);
                                // The view receives the live settlementAccountMap rather than a
                                // copy.
                                args.put("settlementAccountMap", settlementAccountMap);
                                args.put("flagParent", CONFIRM);
                                args.put("title", CommonFns.getLabel("lbl.foundation.accountmanagement.invesmentaccountviewtitle"));
                                navigateTo(ResourceHelper.getFoundationResource("zul.amAccountManagementInvestmentAccountView"), args, winFoundationAccountManagementConfirm);
                            }
                        }
                    });
                    view.setParent(row);
                } else {
                    new Label("").setParent(row);
                }

                new Label(investmentAccount.getInvAccountName()).setParent(row);

                List<InvestmentHolder> investmentHolders = investmentAccount.getInvestmentHolders();
                AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
                // Every holder flagged primary adds one label, so the row's column count follows
                // the number of primary holders; with no primary holder the settlement column is
                // absent.
                for (InvestmentHolder investmentHolder : investmentHolders) {
                    if (investmentHolder.getPrimaryHolderFlag() == BooleanStatus.Yes.getCode()) {

                        SettlementAccount settlementAccount = accountEngine.loadSettlementAccount(investmentHolder.getStlAccountId());
                        // A null load means the settlement account exists only in the pending
                        // account. Its number is matched by id and stays empty when no pending
                        // entry matches.
                        if (settlementAccount == null) {
                            // not stored yet: look it up among the account's pending settlement accounts
                            List<SettlementAccount> settList = account.getSettlementAccounts();
                            String accountNo = "";
                            for (SettlementAccount setA : settList) {
                                settlementAccount = setA;
                                if (settlementAccount.getStlAccountId().equals(investmentHolder.getStlAccountId())) {
                                    accountNo = settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo();
                                }
                            }
                            new Label(accountNo).setParent(row);
                        } else {
                            String accountNo = (settlementAccount.getMcaAcctNo() != null ? settlementAccount.getMcaAcctNo() : settlementAccount.getStlAccountNo());
                            new Label(accountNo).setParent(row);
                        }
                    }

                }

                // Statement address, pledge status and holder type are each unboxed with
                // shortValue, so all three must be set on the investment account.
                new Label(AddressType.getAddressType(investmentAccount.getStatementAddress().shortValue()).getValue()).setParent(row);

                new Label(BooleanStatus.fromInt(investmentAccount.getPledgeStatus().shortValue()).getDescription()).setParent(row);

                new Label(HolderType.getHolderType(investmentAccount.getHolderType().shortValue()).getJointStatus().toUpperCase()).setParent(row);
            }
        };
    }
}
