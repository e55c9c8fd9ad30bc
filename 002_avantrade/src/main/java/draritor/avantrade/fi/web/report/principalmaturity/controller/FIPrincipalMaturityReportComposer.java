/*
 * Fills a product list from the FI reference lookup. When a product is picked, it loads that
 * product's detail, and if the product has a maturity date it pins the report date to it and locks
 * the date box. doAfterCompose must create productMap before loadProductCode runs, because the
 * loader writes each product's code-to-id pair into it and onSelect$cmbProductCode reads it back
 * to find the id. getReportName and getReportParameter share one rule: nothing is produced while
 * the date box is empty.
 */
package draritor.avantrade.fi.web.report.principalmaturity.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.ProductEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class FIPrincipalMaturityReportComposer extends CommonReportComposer{
	private static final long serialVersionUID = 7564825398128702555L;
	/**
	 * Gives the date parameter a four-digit year, two-digit month and two-digit day joined by
	 * hyphens, whatever display format the date box uses.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	private Listbox cmbProductCode;
	private DateboxRefined dtbDate;
	/**
	 * Maps product code to product id; if two products share a code, the later one's id overwrites
	 * the earlier.
	 */
	private Map<String, UUID> productMap;
	
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		productMap=new HashMap<String, UUID>();
		loadProductCode();
		dtbDate.setFormat(FormatterUtil.getDateFormat());
		dtbDate.setValue(DateUtil.getDateOnly(new Date()));
	}
	
	private void loadProductCode() throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine=(FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<Product> productList=fiReferenceLookupEngine.listProduct();
		for(Product product:productList){
			Listitem listitem=new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductCode);
			
			// The id is kept here because each list item stores only the code, and the detail
			// lookup needs the id.
			productMap.put(product.getProductCode(), product.getProductId());
		}
	}
	
	public void onSelect$cmbProductCode(Event e) throws DraritorException{
		// Resetting to today and unlocking first means a product without a maturity date, or a
		// choice at index 0, never keeps the previous product's locked date.
		dtbDate.setValue(DateUtil.getDateOnly(new Date()));
		dtbDate.setReadonly(false);
		if(cmbProductCode.getSelectedIndex()>0){
			ProductEngine engine = (ProductEngine) ContextHelper.getApplicationContext().getBean("FIProductEngine");
			String productCode=cmbProductCode.getSelectedItem().getValue().toString();
			UUID productID=productMap.get(productCode);
			Product prod = engine.loadProductDetail(productID);
			Date maturityDate=prod.getMaturityDate();
			// With a maturity date the user cannot change the report date; without one, today's
			// unlocked value stays.
			if(maturityDate!=null){
				dtbDate.setValue(DateUtil.getDateOnly(maturityDate));
				dtbDate.setReadonly(true);
			}
		}
	}

	public String getReportName() {
		if(dtbDate.getValue()!=null){
			return ResourceHelper.getFiResource("report.fi_principal_maturity");
		}
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param=new HashMap<String, Object>();
		if(dtbDate.getValue()!=null){
			// The product code is optional; with nothing selected the report receives only the
			// date and the branch.
			if(ComponentValidation.isSelected(cmbProductCode))
				param.put("p_product_code", cmbProductCode.getSelectedItem().getValue());
			
			param.put("p_date", sdf.format(dtbDate.getValue()));
			// The branch parameter is the authenticated principal's context id, passed as the
			// object itself rather than as a string.
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		}
		return param;
	}
	
}
