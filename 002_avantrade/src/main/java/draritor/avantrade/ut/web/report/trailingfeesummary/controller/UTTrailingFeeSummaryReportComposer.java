/*
 * Drives a summary report screen with a product list and a from/to date range. doAfterCompose sets
 * both dates to today and fills the product list. getReportName checks the range and toggles two
 * error labels. getReportParameter builds the map independently of that check, from the same
 * widgets. Unlike the detail screens, its map carries no p_branch_id, so the report is not tied to
 * the logged-in principal's context id.
 */
package draritor.avantrade.ut.web.report.trailingfeesummary.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

/**
 * Komposer untuk laporan ringkas komisi Trailing Fee Summary.
 * 
 */
public class UTTrailingFeeSummaryReportComposer extends CommonReportComposer {

    private static final long serialVersionUID = 5041051300663395373L;
    /**
     * Pattern comes from report.date.param.format, not from the FormatterUtil display format used
     * by the date boxes.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
    private Listbox cmbProductName;
    private DateboxRefined dtDateFrom;
    private DateboxRefined dtDateTo;
    private Label errInvalidDate;
    private Label errMaxDate;
    
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Must run first, since the widget fields are never assigned in this class yet are used
        // right below.
        super.doAfterCompose(comp);
        dtDateFrom.setFormat(FormatterUtil.getDateFormat());
        this.dtDateFrom.setValue(DateUtil.getDateOnly(new java.util.Date()));
        dtDateTo.setFormat(FormatterUtil.getDateFormat());
        this.dtDateTo.setValue(DateUtil.getDateOnly(new java.util.Date()));
        // set combo
        loadProductCode();
    }
    
    // Untuk memuat combo product code.
    private void loadProductCode() throws DraritorException  {
        // One Listitem per product, labelled with the name and valued with the code, in list
        // order. An empty list leaves nothing to select.
        UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        List<Product> productList = engineRef.getProducts();
        for (Product product : productList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(product.getProductName());
            listitem.setValue(product.getProductCode());
            listitem.setParent(cmbProductName);
        }
    }
    
    public String getReportName() {
        if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null){            	
        	// before is strict, so a one-day range passes. Each failing branch hides the other
        	// label, so only one error shows.
        	if (dtDateTo.getValue().before(dtDateFrom.getValue())){
                errInvalidDate.setVisible(true);
                errMaxDate.setVisible(false);
            }else if (dtDateTo.getValue().after(new Date())){
                errMaxDate.setVisible(true);
                errInvalidDate.setVisible(false);
            }else{
        		errInvalidDate.setVisible(false);
        		errMaxDate.setVisible(false);
                return ResourceHelper.getUtResource("report.ut_trailing_fee_summary");
            } 
        }
        // Also reached when either date is empty, with the error labels left unchanged.
        return null;
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        // Either empty date leaves the map empty. productCode is added only when a product is
        // selected, and its value is the code stored on the item.
        if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null) {
        	if (ComponentValidation.isSelected(cmbProductName)) {
                param.put("productCode", cmbProductName.getSelectedItem().getValue());
            }
            param.put("p_dateformat", FormatterUtil.getDateFormat());
            param.put("dateFrom", sdf.format(dtDateFrom.getValue()));
            param.put("dateTo", sdf.format(dtDateTo.getValue()));
        }
        return param;
    }    
}
