/*
 * Backs a customer balance-by-security report form with a date box and a product list box.
 * Composition sets the date format and default value. It then fills the list box with one item per
 * product from the FI reference lookup engine, using the product name as the label and the product
 * code as the value. The report name and parameters depend only on the date being set, and the
 * product filter is added only when an item is selected. The branch parameter prefers the
 * affiliate branch id, as in the by-customer report.
 */
package draritor.avantrade.fi.web.report.customer.controller;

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

public class FICustomerBalanceBySecurityReportComposer extends CommonReportComposer {
	
	private static final long serialVersionUID = 7564825398128702555L;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Filled in loadProductCode; the value of its selected item is a product code.
	 */
	private Listbox  cmbProductCode; 
	private DateboxRefined dtbDate;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);
		dtbDate.setFormat(FormatterUtil.getDateFormat());
		dtbDate.setValue(DateUtil.getDateOnly(new Date()));
		// Products load after the date is set; a DraritorException from the lookup propagates out of
		// doAfterCompose.
		loadProductCode();
	}
	
	/**
	 * Appends to whatever items cmbProductCode already holds and is called only from
	 * doAfterCompose; an empty product list leaves the box with no items.
	 */
	private void loadProductCode() throws DraritorException {
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<Product> productList = fiReferenceLookupEngine.listProduct();
	
		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			// setParent attaches the item to the list box, so items appear in the order
			// listProduct returns them.
			listitem.setParent(cmbProductCode);
		}
	}

	public String getReportName() {
		if(dtbDate.getValue()!=null){
			return ResourceHelper.getFiResource("report.fi_customer_balance_by_security");	
		}else{
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String,Object> param = new HashMap<String, Object>();
		if(dtbDate.getValue()!=null){
			// When ComponentValidation.isSelected reports no selection, p_product_code is left out
			// of the map rather than put with a null value.
			if(ComponentValidation.isSelected(cmbProductCode)){
				param.put("p_product_code", cmbProductCode.getSelectedItem().getValue());
			}
			// The single date goes to the report as p_date in hyphenated year-month-day form.
			param.put("p_date", sdf.format(dtbDate.getValue()));
			
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			Branch branch;
			try {
				// This uses the same fallback as the by-customer report: the affiliate branch id
				// if present. Otherwise it uses the principal's context id, which is also used
				// when the branch is null or the lookup throws DraritorException.
				branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch!=null){
					if(branch.getAffiliateBranchId()!=null){
						param.put("p_branch_id",branch.getAffiliateBranchId().toString());
					}else{
						param.put("p_branch_id",SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
					}	
				}else{
					param.put("p_branch_id",SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id",SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
			}
		}
		
		// The map is empty when the date is cleared, even if a product is selected.
		return param;
	}

}
