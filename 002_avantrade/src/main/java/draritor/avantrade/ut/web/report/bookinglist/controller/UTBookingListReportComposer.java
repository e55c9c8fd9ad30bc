/*
 * Collects parameters for the unit trust booking list report from a date range, an optional
 * product and an optional transaction type. On compose, both dates default to today. The product
 * list is filled from UTReferenceLookupEngine and the type list from two TrxType descriptions.
 * getReportName validates the range and toggles the two error labels, while getReportParameter
 * fills the map only when both dates are set.
 */
package draritor.avantrade.ut.web.report.bookinglist.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

/**
 * Unit Trust Booking List Report Composer
 */
public class UTBookingListReportComposer extends CommonReportComposer {

    /**
     * An auto generated serial UID.
     */
    private static final long serialVersionUID = -4250847921443778077L;

    private Listbox cmbProductName;

    private DateboxRefined dtTransactionDateFrom;

    private DateboxRefined dtTransactionDateTo;

    private Listbox cmbTransactionType;

    private Label errInvalidDate;
    
    private Label errMaxDate;

    /**
     * The pattern from report.date.param.format renders p_date_from and p_date_to as strings,
     * apart from the display format sent as p_dateformat.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        dtTransactionDateFrom.setFormat(FormatterUtil.getDateFormat());
        dtTransactionDateFrom.setValue(DateUtil.getDateOnly(new Date()));

        dtTransactionDateTo.setFormat(FormatterUtil.getDateFormat());
        dtTransactionDateTo.setValue(DateUtil.getDateOnly(new Date()));
        
        loadProductCode();
        loadTrxType();
    }

    /**
     * Each product shows its name and carries its code as the item value, which getReportParameter
     * later sends under p_product_name.
     */
    private void loadProductCode() throws DraritorException {
        UTReferenceLookupEngine engineRef =
                (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        List<Product> productList = engineRef.getProducts();
        for (Product product : productList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(product.getProductName());
            listitem.setValue(product.getProductCode());
            listitem.setParent(cmbProductName);
           
        }
    }

    /**
     * Items get only labels taken from TrxType descriptions; getReportParameter maps the selected
     * label back to a type code by comparing it with those same descriptions.
     */
    private void loadTrxType() throws DraritorException {
        List<String> trxTypeList = new ArrayList<String>();
        trxTypeList.add(TrxType.SUBSCRIPTION.getDescription());
        trxTypeList.add(TrxType.REDEMPTION.getDescription());

        for (int i = 0; i < trxTypeList.size(); i++) {
            Listitem listitem = new Listitem();

            listitem.setLabel(trxTypeList.get(i));
            listitem.setParent(cmbTransactionType);
        }

    }

    /**
     * Returns the report name only when both dates are set, the end is not before the start, and
     * the end is not after the current moment; otherwise it shows the matching error label, hides
     * the other, and returns null.
     */
    public String getReportName() {
        if (dtTransactionDateFrom.getValue() != null && dtTransactionDateTo.getValue() != null) {
            // For example, a start on the 10th and an end on the 9th shows errInvalidDate and
            // hides errMaxDate.
            if (dtTransactionDateTo.getValue().before(dtTransactionDateFrom.getValue())) {
                errInvalidDate.setVisible(true);
                errMaxDate.setVisible(false);
            } else if (dtTransactionDateTo.getValue().after(new Date())){
                errMaxDate.setVisible(true);
                errInvalidDate.setVisible(false);
            } else {
                errInvalidDate.setVisible(false);
                errMaxDate.setVisible(false);
                return ResourceHelper.getUtResource("report.ut_booking_list");
            }
        }
        return null;
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();

        // The null check is repeated here because this method does not call getReportName, but the
        // order and maximum checks are not repeated.
        if (dtTransactionDateFrom.getValue() != null && dtTransactionDateTo.getValue() != null) {
            param.put("p_date_from", sdf.format(dtTransactionDateFrom.getValue()));
            param.put("p_date_to", sdf.format(dtTransactionDateTo.getValue()));

            // Fund Name
            if (ComponentValidation.isSelected(cmbProductName)) {
                // Sends the product code stored as the item value, not the displayed product name.
                param.put("p_product_name", cmbProductName.getSelectedItem().getValue());
            }

            if (ComponentValidation.isSelected(cmbTransactionType)) {
                // The label is matched to each description ignoring case; an unmatched label adds
                // no p_trx_type.
                if (cmbTransactionType.getSelectedItem().getLabel().equalsIgnoreCase(TrxType.SUBSCRIPTION.getDescription())) {
                    param.put("p_trx_type", TrxType.SUBSCRIPTION.getCode());
                } else if (cmbTransactionType.getSelectedItem().getLabel().equalsIgnoreCase(TrxType.REDEMPTION.getDescription())) {
                    param.put("p_trx_type", TrxType.REDEMPTION.getCode());
                }
            }

            param.put("p_dateformat", FormatterUtil.getDateFormat());
            // The branch id is taken from the authenticated principal, not from the screen.
            param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        }

        return param;
    }
}
