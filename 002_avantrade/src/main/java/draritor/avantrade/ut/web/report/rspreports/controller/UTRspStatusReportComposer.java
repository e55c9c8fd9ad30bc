/*
 * Backs the RSP status report screen. After composition it fills the product list from the
 * UTReferenceLookupEngine bean, and getReportParameter builds the filter map from whatever the
 * user has entered. Unlike the registration screen, this one has no validation step and sets no
 * default dates. It also returns the report name unconditionally, so each date filter is
 * independent and may be omitted.
 */
package draritor.avantrade.ut.web.report.rspreports.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

/**
 * RSP status report
 */
public class UTRspStatusReportComposer extends CommonReportComposer {


	private static final long serialVersionUID = 3999836634552845892L;
	/**
	 * Dates are sent as strings in the pattern from the report.date.param.format resource.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
    
    private Listbox cmbProduct;
    private DateboxRefined dtStartDate;
    private DateboxRefined dtEndDate;
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        loadProduct();
    }
    /**
     * One Listitem per product, labelled with the name and valued with the product code; no entry
     * is preselected.
     */
    private void loadProduct() throws DraritorException {
        //load combo type item
        UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        List<Product> productList = utEngineRef.getProducts();


        for (Product product : productList) {

            Listitem listitem = new Listitem();
            listitem.setLabel(product.getProductName());
            listitem.setValue(product.getProductCode());
            listitem.setParent(cmbProduct);
        }
    }

    public String getReportName() {
        return ResourceHelper.getUtResource("report.ut_rsp_status") ;
    }


    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        // Each date is added only when filled, so a run with no dates gets neither p_start_date
        // nor p_end_date.
        if(dtStartDate.getValue()!=null) {
            param.put("p_start_date",  sdf.format(dtStartDate.getValue()));
        }
        if(dtEndDate.getValue()!=null) {
        	param.put("p_end_date",  sdf.format(dtEndDate.getValue()));
        }
        if(cmbProduct.getSelectedItem()!=null)
        	param.put("p_product", cmbProduct.getSelectedItem().getValue());
        // p_branch_id is the only parameter added on every call, taken from the authenticated
        // principal's context id.
        param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        return param;
    }
  
}
