/*
 * Builds the parameters for the report named by resource key
 * report.fi_transaction_inst_to_sub_registry_sell, for one date and optionally narrowed to a
 * product. doAfterCompose sets today's date as the default and fills the product list.
 * getReportName gives null while the date is blank, and getReportParameter builds the map from the
 * widgets. The class does not override onClick$btnView, so no future-date check runs before
 * viewing.
 */
package draritor.avantrade.fi.web.report.transaction.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class FIInsToSubRegistryReportComposer extends CommonReportComposer{
	
	private static final long serialVersionUID = 7564825398128702555L;
	
	/**
	 * The pattern comes from the FI resource key report.date.param.format and shapes p_date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFiResource("report.date.param.format"));
	private Listbox cmbProductCode;
	private DateboxRefined dtbDate;
	
	@SuppressWarnings("deprecation")
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		dtbDate.setFormat(FormatterUtil.getDateFormat());
		dtbDate.setValue(DateUtil.getDateOnly(new Date()));
		loadProductCode();
	}
	

	
	/**
	 * Unlike the other screens here, labels show the product code and values hold the product id;
	 * getReportParameter reads the label, so the report gets the code, not the id.
	 */
	private void loadProductCode() throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<Product> productList = fiReferenceLookupEngine.listProduct();
		for(Product product : productList){
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductCode());
			listitem.setValue(product.getProductId());
			listitem.setParent(cmbProductCode);
		}
	}
	
	public String getReportName() {
		if(dtbDate.getValue() != null){
			return ResourceHelper.getFiResource("report.fi_transaction_inst_to_sub_registry_sell");				
		}else{
			return null;
		}
	}

	

	/**
	 * Requires dtbDate to hold a value, because the date is formatted with no null check; unlike
	 * the other screens, the map is never returned empty. p_product_code is the selected item's
	 * label, which is the product code.
	 */
	@Override
	public Map<String, Object> getReportParameter() {
		
		Map<String, Object> param = new HashMap<String, Object>();
		
		param.put("p_date", sdf.format(dtbDate.getValue()));
		
		if(ComponentValidation.isSelected(cmbProductCode)){
			param.put("p_product_code", cmbProductCode.getSelectedItem().getLabel());
		}
		
		// p_branch_id is the principal's branch id as a string, or the context id string when no
		// branch is found or the lookup throws DraritorException.
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			if(branch != null){
				param.put("p_branch_id", branch.getBranchId().toString());
			}else{
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
			}
		} catch (DraritorException e) {
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
		}
		
		return param;
	}
	
}
