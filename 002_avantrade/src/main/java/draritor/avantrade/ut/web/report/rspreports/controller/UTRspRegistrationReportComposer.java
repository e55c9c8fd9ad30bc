/*
 * Backs the RSP registration report screen. After composition it fills the product list from the
 * UTReferenceLookupEngine bean and sets both date boxes to today. The view button then runs
 * doValidate before handing off to the inherited view handler. getReportName and
 * getReportParameter each give a usable result only when both dates are filled, so a missing date
 * yields a null name and an empty parameter map. Dates reach the report as strings in the
 * resource-configured pattern held by sdf, not as Date objects.
 */
package draritor.avantrade.ut.web.report.rspreports.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

/**
 * RSP registration report
 */
public class UTRspRegistrationReportComposer extends CommonReportComposer {


	private static final long serialVersionUID = -941971168584312684L;
	/**
	 * The pattern comes from the report.date.param.format resource and is fixed when the composer
	 * is built; it shapes the date strings sent to the report, separately from the on-screen
	 * pattern that FormatterUtil supplies.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
    
	private Textbox txtCif;
	private Textbox txtName;
	private Textbox txtBranch;
    private Listbox cmbProduct;
    private DateboxRefined dtStartDate;
    private DateboxRefined dtEndDate;
    
    private Label errEndDateInvalid;

    /**
     * Returns false and shows errEndDateInvalid when DateUtil.isAfter(end, start) returns true;
     * otherwise it hides the label, so a corrected range clears an earlier error. If either date
     * is empty the check is skipped and true is returned, leaving that case to the null checks in
     * getReportName and getReportParameter.
     */
    public boolean doValidate(){
    	boolean flag = true;
    	
    	if(dtStartDate.getValue()!=null && dtEndDate.getValue()!=null){
    		if(DateUtil.isAfter(dtEndDate.getValue(), dtStartDate.getValue())){
    			flag = false;
    			errEndDateInvalid.setVisible(true);
    		}
    		else{
    			errEndDateInvalid.setVisible(false);
    		}
    	}
    	
    	return flag;
    }
    
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // The inherited setup runs before any of this composer's fields are touched.
        super.doAfterCompose(comp);
        loadProduct();
        dtStartDate.setFormat(FormatterUtil.getDateFormat());
        dtStartDate.setValue(DateUtil.getDateOnly(new Date()));
        dtEndDate.setFormat(FormatterUtil.getDateFormat());
        dtEndDate.setValue(DateUtil.getDateOnly(new Date()));
    }
    /**
     * Adds one Listitem per product, with the name as label and the product code as value; nothing
     * is preselected, so no product filter is sent unless the user picks one.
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
        return dtStartDate.getValue()!=null && dtEndDate.getValue()!=null? ResourceHelper.getUtResource("report.ut_rsp_registration") : null;
    }


    @Override
    public Map<String, Object> getReportParameter() {
        Map<String, Object> param = new HashMap<String, Object>();
        if(dtStartDate.getValue()!=null && dtEndDate.getValue()!=null) {
            param.put("p_start_date",  sdf.format(dtStartDate.getValue()));
            param.put("p_end_date",  sdf.format(dtEndDate.getValue()));
            param.put("p_cif",  txtCif.getValue());
            param.put("p_cust_name",  txtName.getValue());
            param.put("p_branch",  txtBranch.getValue());
            // Product is optional: with no selection the p_product key is left out of the map
            // rather than set to null.
            if(cmbProduct.getSelectedItem()!=null)
            	param.put("p_product", cmbProduct.getSelectedItem().getValue());
            // The branch id parameter is the authenticated principal's context id, separate from
            // the free-text branch in txtBranch, which goes as p_branch.
            param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
        }
        return param;
    }

    @Override
	public void onClick$btnView(Event e) {
		// The inherited view action is skipped when validation fails, so no report is requested
		// for a rejected date range.
		if(doValidate()){
			super.onClick$btnView(e);
		}
	}

}
