/*
 * Drives a report screen with a product list, a branch list and a from/to date range.
 * doAfterCompose sets both dates to today, then fills products from UTReferenceLookupEngine and
 * branches from ReferenceLookupEngine. getReportName validates the range and shows at most one of
 * two error labels. getReportParameter builds the parameter map from the same widgets without
 * calling getReportName, so a rejected range still produces parameters when both dates are set.
 * Both lists are filled once at compose time.
 */
package draritor.avantrade.ut.web.report.trailingfeedetailbybranch.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

/**
 * Komposer untuk laporan detil komisi Trailing Fee per cabang.
 * 
 */
public class UTTrailingFeeDetailByBranchReportComposer extends CommonReportComposer {

    private static final long serialVersionUID = -4058465620074526291L;
    private Listbox cmbProductName;
    private Listbox cmbBranchName;
    private DateboxRefined dtDateFrom;
    private DateboxRefined dtDateTo;
    private Label errInvalidDate;
    private Label errMaxDate;
    /**
     * Pattern comes from report.date.param.format, separate from the FormatterUtil display format
     * set on the date boxes, so dateFrom and dateTo may use a different layout than the screen.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
    
    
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
        loadBranchCode();
    }
    
    // Untuk memuat combo product code.
    private void loadProductCode() throws DraritorException  {
        // Each product becomes one Listitem labelled with its name and valued with its code, in
        // list order. An empty list leaves the product box with nothing to select.
        UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        List<Product> productList = utEngineRef.getProducts();
        for (Product product : productList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(product.getProductName());
            listitem.setValue(product.getProductCode());
            listitem.setParent(cmbProductName);
        }
    }
    
    // Untuk memuat combo Branch Code.
    private void loadBranchCode() throws DraritorException  {
        ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        // The principal's context id serves here as the user id for the branch lookup, and the
        // same id is sent as p_branch_id. The branch list and that parameter therefore share one
        // source.
        UUID id_user = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
        List<Branch> branchList = engineRef.getBranchesByIdUser(id_user);
        for (Branch branch : branchList) {
            Listitem listitem = new Listitem();
            listitem.setLabel(branch.getBranchName());
            // The branch code, not the name, is the item value, so getReportParameter sends the
            // code as branchCode.
            listitem.setValue(branch.getBranchCode());
            listitem.setParent(cmbBranchName);
        }
    }
    
    public String getReportName() {
        if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null){            	
        	// before is strict, so from equal to to passes. Each failing branch hides the other
        	// label, and success hides both.
        	if (dtDateTo.getValue().before(dtDateFrom.getValue())){
                errInvalidDate.setVisible(true);
                errMaxDate.setVisible(false);
            }else if (dtDateTo.getValue().after(new Date())){
                errMaxDate.setVisible(true);
                errInvalidDate.setVisible(false);
            }else{
        		errInvalidDate.setVisible(false);
        		errMaxDate.setVisible(false);
                return ResourceHelper.getUtResource("report.ut_trailing_fee_detail_by_branch");
            }
        }
        // Also reached when either date is empty, and then the error labels are left as they were.
        return null;
    }

    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        // If either date is empty the map stays empty. branchCode and productCode are each left out
        // when nothing is selected. p_branch_id is the logged-in principal's context id, not a value
        // chosen on screen.
        if (dtDateFrom.getValue() != null && dtDateTo.getValue() != null) {
        	if (ComponentValidation.isSelected(cmbProductName)) {
                param.put("productCode", cmbProductName.getSelectedItem().getValue());
            }
            
            if (ComponentValidation.isSelected(cmbBranchName)) {
                param.put("branchCode", cmbBranchName.getSelectedItem().getValue());
            }
            param.put("p_dateformat", FormatterUtil.getDateFormat());
            // Dates travel as strings in the sdf pattern, while p_dateformat carries the
            // FormatterUtil display format, so the report receives both.
            param.put("dateFrom", sdf.format(dtDateFrom.getValue()));
            param.put("dateTo", sdf.format(dtDateTo.getValue()));
            param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        }
        return param;
    }    
}
