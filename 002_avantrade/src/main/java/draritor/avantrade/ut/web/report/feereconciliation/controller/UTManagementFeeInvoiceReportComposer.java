/*
 * Drives a report screen for monthly management fee invoices: it fills the period, investment
 * manager, currency, escrow account and two user pickers, and lets the user build a list of
 * products. All of this happens after the page is composed. Picking a manager reloads its products
 * and empties the chosen list. The add button and each row's delete link keep the visible rows and
 * productIdList in step. When a report is asked for, getReportName validates the selections, and
 * getReportParameter turns them into the named parameters the report reads.
 */
package draritor.avantrade.ut.web.report.feereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.LookupDetails;
import draritor.avantrade.foundation.model.constant.Month;
import draritor.avantrade.foundation.model.constant.UserGroup;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.UserExt;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.UserEngine;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Vbox;
import org.zkoss.zul.Window;

public class UTManagementFeeInvoiceReportComposer extends CommonReportComposer {

    private Window winUTManagementFeeInvoiceReport;
    private Vbox productContainer;

    private Listbox cmbMonth;
    private Listbox cmbYear;
    private Listbox cmbInvManager;
    private Listbox cmbEscrow;
    private Listbox cmbProduct;
    private Listbox cmbCurrency;
    private Listbox cmbUser1;
    private Listbox cmbUser2;
    private Textbox txtProductName;
    private Decimalbox dcbExchangeRate;

    private Label errMonth;
    private Label errYear;
    private Label errInvManager;
    private Label errProduct;
    private Label errCurrency;
    private Label errAccount;

    /**
     * Manager whose products were last loaded, so the selection handler can tell whether to reload
     * products and clear the chosen ones.
     */
    private UUID invManagerId;
    /**
     * Chosen product ids, in the order they were added. The add button, the delete links,
     * validation and parameter building all share this list.
     */
    private List<UUID> productIdList = new ArrayList<>();
    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
    private DateTimeFormatter df = DateTimeFormatter.ofPattern(ResourceHelper.getUtResource("report.date.param.format"));

    private static final Logger logger = LogManager.getLogger(UTManagementFeeInvoiceReportComposer.class);

    /**
     * Fallback cost center, sent as p_cost_center unless setCostCenter finds a lookup value at
     * compose time.
     */
    private String costCenter = "9244";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        try {
            // The parent compose must run first so the wired listboxes and labels exist before the
            // loaders below fill them.
            super.doAfterCompose(comp);

            productContainer = (Vbox) comp.getFellow("productContainer");

            // Any exception in a loader is caught and logged below, and the loaders after it do
            // not run. For example, a failing investment manager lookup leaves currencies,
            // accounts and users empty.
            goYear();
            goMonth();
            loadInvManager();
            loadCurrencies();
            loadAccountGL();
            // At this point neither user box has a selection, so each user loader lists every user
            // of its group.
            loadUserGroup1();
            loadUserGroup2();
            setCostCenter();

            invManagerId = null;

            // IDR is the first currency added, so the rate starts disabled; only the currency
            // handler enables it.
            dcbExchangeRate.setDisabled(true);
        } catch (Exception err) {
            logger.error(err);
        }
    }

    /**
     * Enum Defined load month data at zk combobox
     */
    public void goMonth(){
        // Month codes go in as item values and enum names as labels, in calendar order, so
        // getReportParameter can cast the value to int and use it as a 1-based month number.
        List<Month> months = new ArrayList<Month>();
        months.add(Month.January);
        months.add(Month.February);
        months.add(Month.March);
        months.add(Month.April);
        months.add(Month.May);
        months.add(Month.June);
        months.add(Month.July);
        months.add(Month.August);
        months.add(Month.September);
        months.add(Month.October);
        months.add(Month.November);
        months.add(Month.December);

        for(Month month : months) {
            Listitem listitem = new Listitem();
            listitem.setValue(month.getCode());
            listitem.setLabel(month.name());
            listitem.setParent(cmbMonth);
        }
    }

    /***
     * Data loader of Year at zk combobox
     */
    public void goYear() {

        Calendar cal = Calendar.getInstance(); //initialize calendar
        int year = cal.get(Calendar.YEAR); //get year

        // Lists every year from 2014 up to and including the current year as an Integer value with
        // a matching label. For example, in 2025 that makes 12 items.
        for (int yearValue = 2014; yearValue <= year; yearValue++) {
            Listitem listitem = new Listitem();
            listitem.setValue(yearValue);
            listitem.setLabel(String.valueOf(yearValue));
            listitem.setParent(cmbYear);
        }
    }

    /**
     * Data loader of investment manager at zk combobox
     */
    private void loadInvManager() throws DraritorException {

        // get investment managers from the reference lookup engine
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        // Each item shows the manager's full name and holds its UUID, which the selection handler
        // and loadProducts read back.
        List<InvestmentManager> invManagerList = engineRef.getInvestmentManagers();

        for(InvestmentManager invManager : invManagerList){
            Listitem listitem = new Listitem();
            listitem.setLabel(invManager.getFullName());
            listitem.setValue(invManager.getInvManagerId());
            listitem.setParent(cmbInvManager);
        }
    }

    /***
     * Reloads the products of the selected investment manager and clears the chosen products
     */
    public void onSelect$cmbInvManager(Event e) throws DraritorException {

        try {
            // Products are reloaded and the chosen rows and ids cleared on the first selection, or
            // whenever the selected value does not pass the comparison with the stored id. This
            // keeps products of an earlier manager out of the report.
            if (invManagerId == null || invManagerId != cmbInvManager.getSelectedItem().getValue()) {
                loadProducts();
                productContainer.getChildren().clear();
                productIdList.clear();
            }
            // Recorded after the reload, so the next selection is compared against this manager.
            invManagerId = (UUID) cmbInvManager.getSelectedItem().getValue();
        } catch (Exception err) {
            logger.error(err);
        }
    }

    /***
     * Enables the exchange rate input for currencies other than IDR
     */
    public void onSelect$cmbCurrency(Event e) throws DraritorException {

        try {
            // Only the value "IDR" disables the rate, and any other currency enables it. Disabling
            // keeps whatever rate was typed, but getReportParameter sends a rate only for USD.
            if(cmbCurrency.getSelectedItem().getValue().equals("IDR")) {
                dcbExchangeRate.setDisabled(true);
            } else {
                dcbExchangeRate.setDisabled(false);
            }
        } catch (Exception err) {
            logger.error(err);
        }
    }

    /**
     * Rebuilds the approver list so the user just picked here is no longer offered there.
     */
    public void onSelect$cmbUser1(Event e) throws DraritorException {
        loadUserGroup2();
    }

    /**
     * Rebuilds the inputter list so the user just picked as approver is no longer offered there.
     */
    public void onSelect$cmbUser2(Event e) throws DraritorException {
        loadUserGroup1();
    }

    private void loadProducts() throws DraritorException {
        // Does nothing when the first item is selected (index 0) or nothing is (index -1). In
        // those cases the product box keeps its previous items.
        if (cmbInvManager.getSelectedIndex() > 0) {
            cmbProduct.getItems().clear();

            Listitem defaultListItem = new Listitem();
            defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
            // The placeholder's empty value sits at index 0, which the add button skips by
            // requiring an index above 0.
            defaultListItem.setValue("");
            defaultListItem.setParent(cmbProduct);

            UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
            List<Product> productList = utEngineRef.getProductByInvestmentManager((UUID) cmbInvManager.getSelectedItem().getValue());

            for (Product product : productList) {
                Listitem listitem = new Listitem();
                listitem.setLabel(product.getProductName());
                listitem.setValue(product.getProductId());
                listitem.setParent(cmbProduct);
            }
        }
    }

    private void loadCurrencies() throws DraritorException {
        Listitem idr = new Listitem();
        idr.setValue("IDR");
        idr.setLabel("IDR");
        idr.setParent(cmbCurrency);

        Listitem usd = new Listitem();
        usd.setValue("USD");
        usd.setLabel("USD");
        usd.setParent(cmbCurrency);
    }

    private void loadAccountGL() throws DraritorException {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

        List<LookupDetail> lookupDetails = new ArrayList<>();
        // Both escrow accounts come from the JOURNAL lookup category. The item label is the lookup
        // description and the value is the account number, sent later as p_account_name and
        // p_account_no.
        LookupDetail lookupEscrowIdr = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.JOURNAL, LookupDetails.ESCROW_ACCT_NO_IDR.getCode());
        LookupDetail lookupEscrowUsd = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.JOURNAL, LookupDetails.ESCROW_ACCT_NO_USD.getCode());
        lookupDetails.add(lookupEscrowIdr);
        lookupDetails.add(lookupEscrowUsd);

        for(LookupDetail lookupDetail : lookupDetails) {
            Listitem item = new Listitem();
            item.setLabel(lookupDetail.getDescription());
            item.setValue(lookupDetail.getLookupValue());
            item.setParent(cmbEscrow);
        }
    }

    private void loadUserGroup1() throws DraritorException {
        UserEngine userEngine = (UserEngine)ContextHelper.getApplicationContext().getBean("userEngine");

        List<UserExt> userExts = userEngine.getUserByGroupCd(UserGroup.IO_INPUTTER.getCode());

        // The current choice is remembered by label before the items are cleared, so it can be
        // reselected after the rebuild.
        String currentSelectedUser1 = null;
        if(cmbUser1.getSelectedIndex() > 0) {
            currentSelectedUser1 = cmbUser1.getSelectedItem().getLabel();
        }
        cmbUser1.getItems().clear();

        Listitem pleaseSelect = new Listitem();
        // The placeholder has no value and sits at index 0, which is why selection checks here and
        // in getReportParameter use index above 0.
        pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(cmbUser1);

        for(UserExt userExt : userExts) {
            // Leaves out the user currently chosen in the approver box, comparing names without
            // regard to case, so one person cannot fill both roles.
            if(cmbUser2.getSelectedIndex() > 0 &&
                    cmbUser2.getSelectedItem().getLabel().equalsIgnoreCase(userExt.getUserName())) { continue; }
            Listitem item = new Listitem();
            item.setLabel(userExt.getUserName());
            // The item value is the group code, while the report receives the user name from the
            // label.
            item.setValue(userExt.getGroupCode());
            item.setParent(cmbUser1);

            // Reselects the earlier choice if that user is still listed. If the user was filtered
            // out, the box falls back to no selection.
            if(currentSelectedUser1 != null &&
                    currentSelectedUser1.equalsIgnoreCase(userExt.getUserName())) {
                item.setSelected(true);
            }
        }
    }

    private void loadUserGroup2() throws DraritorException {
        UserEngine userEngine = (UserEngine)ContextHelper.getApplicationContext().getBean("userEngine");

        // Same rebuild as loadUserGroup1, but for the approver group and excluding the user chosen
        // in the inputter box.
        List<UserExt> userExts = userEngine.getUserByGroupCd(UserGroup.IO_APPROVER.getCode());

        String currentSelectedUser2 = null;
        if(cmbUser2.getSelectedIndex() > 0) {
            currentSelectedUser2 = cmbUser2.getSelectedItem().getLabel();
        }
        cmbUser2.getItems().clear();

        Listitem pleaseSelect = new Listitem();
        pleaseSelect.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
        pleaseSelect.setParent(cmbUser2);

        for(UserExt userExt : userExts) {
            if(cmbUser1.getSelectedIndex() > 0 &&
                    cmbUser1.getSelectedItem().getLabel().equalsIgnoreCase(userExt.getUserName())) { continue; }

            Listitem item = new Listitem();
            item.setLabel(userExt.getUserName());
            item.setValue(userExt.getGroupCode());
            item.setParent(cmbUser2);

            if(currentSelectedUser2 != null &&
                    currentSelectedUser2.equalsIgnoreCase(userExt.getUserName())) {
                item.setSelected(true);
            }
        }
    }

    public void onClick$btnProductAdd() throws DraritorException {
        // Index 0 is the placeholder, so only a real product can be added.
        if (cmbProduct.getSelectedIndex() > 0) {

            final UUID selectedProductId = (UUID) cmbProduct.getSelectedItem().getValue();
            boolean isExist = false;
            // A product already in the list is not added again, so each id appears at most once.
            for (UUID productId : productIdList) {
                if (selectedProductId.equals(productId)) {
                    isExist = true;
                }
            }

            if (!isExist) {
                final Hbox hbox = new Hbox();
                hbox.setSpacing("5px");

                Label newTxtProductSearch = new Label();
                // A random suffix gives each row's label its own component id, so adding several
                // products does not produce the same id twice.
                newTxtProductSearch.setId("txtProductSearch" + UUID.randomUUID().toString());
                newTxtProductSearch.setValue(cmbProduct.getSelectedItem().getLabel());
                newTxtProductSearch.setWidth("150px");

                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.setStyle("margin-top: 5px;");
                // The listener captures this row and this product id, so each delete link removes
                // only its own row and id.
                delete.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 8224885526772417164L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        productContainer.removeChild(hbox);

                        Iterator<UUID> iterator = productIdList.iterator();
                        while (iterator.hasNext()) {
                            UUID productId = iterator.next();
                            if (productId.equals(selectedProductId)) {
                                // Stops after the first match. Because adds refuse duplicates,
                                // that match is the only one.
                                iterator.remove();
                                break;
                            }
                        }
                    }
                });
                hbox.appendChild(newTxtProductSearch);
                hbox.appendChild(delete);
                productContainer.appendChild(hbox);
                // The id is recorded only after the row is shown, so the list and the visible rows
                // stay in step.
                productIdList.add(selectedProductId);
            }
        }
    }

    /**
     * Returns null when validation fails. The error labels set during validation tell the user
     * what is missing.
     */
    public String getReportName() {
        if(doValidateReport()) {
            return ResourceHelper.getUtResource("report.ut_management_fee_invoice_1");
        }
        return null;
    }

    private void setCostCenter() throws DraritorException {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        // Reads the fee cost center from the ACCOUNT_CODE lookup. If the lookup returns null, the
        // default field value is kept.
        LookupDetail lookupCostCenter = referenceLookupEngine.getLookupByCategoryAndCode(LookupCategory.ACCOUNT_CODE, LookupDetails.CC_FEE.getCode());
        if(lookupCostCenter != null) {
            costCenter = lookupCostCenter.getLookupValue();
        }
    }

    /**
     * Method defined to validate component report before do generate report process
     */
    private boolean doValidateReport(){
        // Each check runs even after one fails, so every missing field gets its error label in a
        // single pass.
        boolean flag = true;

        if(ComponentValidation.isEmptyCombobox(cmbMonth, errMonth)) flag = false;
        if(ComponentValidation.isEmptyCombobox(cmbYear, errYear)) flag = false;
        if(ComponentValidation.isEmptyCombobox(cmbInvManager,errInvManager)) flag = false;
        // Products are checked through productIdList rather than the product listbox, because only
        // products added with the button count.
        if(productIdList == null || productIdList.isEmpty()) {
            errProduct.setVisible(true);
            flag = false;
        }
        if(ComponentValidation.isEmptyCombobox(cmbCurrency,errCurrency)) flag = false;
        if(ComponentValidation.isEmptyCombobox(cmbEscrow, errAccount)) flag = false;

        return flag;
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();

        String[] monthsName = DateFormatSymbols.getInstance(new Locale("id", "ID")).getMonths();
        // The month code is 1-based, so it is shifted to index the Indonesian month names. For
        // example, code 3 picks index 2, "Maret", and with year 2024 the period becomes "Maret
        // 2024".
        String month = monthsName[(int) cmbMonth.getSelectedItem().getValue() - 1];
        String year = cmbYear.getSelectedItem().getLabel();
        String monthYear = month.concat(" " + year);

        // For example, February 2024 gives a start of 2024-02-01 and an end of 2024-02-29, each
        // formatted with df.
        YearMonth selectedYearMonth = YearMonth.of(Integer.parseInt(year), (int) cmbMonth.getSelectedItem().getValue());
        LocalDate startOfMonth = selectedYearMonth.atDay(1);
        LocalDate endOfMonth = selectedYearMonth.atEndOfMonth();
        YearMonth currentMonth = YearMonth.now();
        // When the selected month is the current one, the end date is cut to today, so the range
        // does not run into future days.
        if(currentMonth.equals(selectedYearMonth)) {
            endOfMonth = LocalDate.now();
        }

        param.put("p_period", monthYear);
        param.put("p_date_from", startOfMonth.format(df));
        param.put("p_date_to", endOfMonth.format(df));
        param.put("p_currency", cmbCurrency.getSelectedItem().getValue());
        param.put("p_account_no", cmbEscrow.getSelectedItem().getValue());
        param.put("p_account_name", cmbEscrow.getSelectedItem().getLabel());

        // Each id is sent without dashes and in upper case. For example,
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123E4567E89B12D3A456426614174000, and the
        // ids are joined with commas into one p_product_id string.
        if (productIdList != null && !productIdList.isEmpty()) {
            List<String> uuidList = new ArrayList<>();
            for(UUID productId : productIdList) {
                String formattedProductId = productId.toString().replace("-", "").toUpperCase();
                uuidList.add(formattedProductId);
            }
            String productIds = StringUtils.join(uuidList, ",");
            param.put("p_product_id", productIds);
        }

        //for exchange rate
        if(cmbCurrency.getSelectedItem().getValue().equals("USD")) {
            // The rate is passed only for USD with a value entered. Otherwise p_exchange_rate is
            // left out of the map.
            if(dcbExchangeRate.getValue() != null) {
                param.put("p_exchange_rate", dcbExchangeRate.getValue());
            }
        }

        // Both user parameters are optional and are added only when a real user, not the
        // placeholder, is selected.
        if(cmbUser1.getSelectedIndex() > 0) {
            param.put("p_user1", cmbUser1.getSelectedItem().getLabel());
        }

        if(cmbUser2.getSelectedIndex() > 0) {
            param.put("p_user2", cmbUser2.getSelectedItem().getLabel());
        }

        param.put("p_cost_center", costCenter);

        logger.info("param: {}", param);

        return param;
    }
}
