/*
 * Runs the customer profile report screen. doAfterCompose fills the customer type list from every
 * CustomerType constant, sets the created date to today without time, and adds a Yes choice to the
 * zero AUM list. Clicking view runs doValidate first and reaches the base view handler only when
 * validation passes. getReportName gives null unless ComponentValidation.isSelected accepts
 * cmbCustType, and getReportParameter adds each filter only when it has a value.
 */
package draritor.avantrade.foundation.web.report.customerprofile;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.CustomerType;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

public class CustomerProfileReportComposer extends CommonReportComposer {

    private static final Logger log = LogManager.getLogger(CustomerProfileReportComposer.class);

    private Textbox txtCustCif;
    private Listbox cmbCustType;
    private DateboxRefined createdDate;
    private Label errCustomerTypeEmpty;
    private Label errDateFuture;
    private Listbox cmbZeroAum;

    /**
     * The pattern comes from the banca resource bundle; each composer keeps its own formatter,
     * since SimpleDateFormat is not thread-safe.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getBancaResource("report.date.param.format"));

    // this method will call after component at this class completely
    // initialized
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        CustomerType[] values = CustomerType.values();
        for (CustomerType type : values) {
            Listitem listitem = new Listitem();
            // Each item stores the type's code as its value and shows the type's display text;
            // that code is what getReportParameter sends as p_customer_type.
            listitem.setValue(type.getCode());
            listitem.setLabel(type.getValue());
            listitem.setParent(cmbCustType);
        }

        createdDate.setFormat(FormatterUtil.getDateFormat());
        createdDate.setValue(DateUtil.getDateOnly(new Date()));

        // The selection is set to index 0 before the Yes item is appended, so Yes is not the
        // starting choice.
        cmbZeroAum.setSelectedIndex(0);
        Listitem showAllItem = new Listitem();
        showAllItem.setLabel("Yes");
        // A null value means no zero AUM filter: when Yes is chosen, getReportParameter leaves
        // p_is_zero_aum out of the map.
        showAllItem.setValue(null);
        showAllItem.setParent(cmbZeroAum);
        
    }

    /**
     * validate the input and show the matching error labels
     * 
     * @return true if the input is valid
     */
    public boolean doValidate() {
        boolean flag = true;
        // Both error labels are hidden first, so messages left from an earlier click disappear
        // once the input is corrected.
        errCustomerTypeEmpty.setValue("Please select one of Customer Type");
        errCustomerTypeEmpty.setVisible(false);
        errDateFuture.setVisible(false);

        // Index 0 counts as no choice, so the first item cannot satisfy this check, and -1
        // (nothing selected) fails too.
        if (cmbCustType.getSelectedIndex() > 0) {
            errCustomerTypeEmpty.setVisible(false);
        } else {
            errCustomerTypeEmpty.setVisible(true);
            flag = false;
        }

        if (createdDate.getValue() != null) {
            Date systemDate = new Date();
            // The picker holds a date at midnight, so today compares as not after the current time
            // and passes. Any later day shows the future date error.
            if (createdDate.getValue().compareTo(systemDate) > 0) {
                errDateFuture.setVisible(true);
                flag = false;
            }
        }
        
        // This reads cmbZeroAum's selected item directly, so validation needs a selection in that
        // list to finish.
        log.info("cmbZeroAum value: " + cmbZeroAum.getSelectedItem().getValue());
        
        return flag;
    }

    /**
     * get jrxml name
     */
    public String getReportName() {
        if (ComponentValidation.isSelected(cmbCustType)) {
            return ResourceHelper.getFoundationResource("report.customer_profile");
        } else {
            return null;
        }
    }

    /**
     * set jrxml parameter
     */
    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();

        if (!txtCustCif.getValue().isEmpty()) {
            param.put("p_cif", txtCustCif.getValue());
        }
        if (ComponentValidation.isSelected(cmbCustType)) {
            param.put("p_customer_type", cmbCustType.getSelectedItem().getValue());
        }
        if (createdDate.getValue() != null) {
            param.put("p_created_date", sdf.format(createdDate.getValue()));
        }
        final Object selectedZeroAum = cmbZeroAum.getSelectedItem().getValue();
        // A non-null value is sent as its string form, so an Integer 1 would become "1". Yes gives
        // null, and then no key is added.
        final String zeroAum = selectedZeroAum != null ? selectedZeroAum.toString() : null;
        if (zeroAum != null) {
            param.put("p_is_zero_aum", zeroAum);
        }
        return param;
    }

    /**
     * event for button view
     * it will be validated before show report, if validation is success
     * 
     * @param e
     */
    @Override
    public void onClick$btnView(Event e) {
        // When validation fails, the method returns without reaching the base handler, and the
        // error labels shown by doValidate are all the user sees.
        if (doValidate()) {
            super.onClick$btnView(e);
        }
    }

}
