/*
 * Offers buy and sell radio choices, an optional product and a date, and uses the chosen radio to
 * pick between two report names. doAfterCompose fills the product list and the radio group before
 * setting the date box to today. While the date is empty, getReportName returns null and
 * getReportParameter returns an empty map. Otherwise the parameters carry the date, the optional
 * product code and a branch id resolved through the reference lookup.
 */
package draritor.avantrade.fi.web.report.rbs.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.TrxType;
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
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

public class FIRBSOrderReportComposer extends CommonReportComposer{
	private static final long serialVersionUID = 7564825398128702555L;
	/**
	 * The date parameter has a four-digit year, two-digit month and two-digit day joined by
	 * hyphens.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	private Radiogroup rgrCategoryBy;
	private Listbox cmbProductCode;
	private DateboxRefined dtbDate;
	
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		loadProductCode();
		loadCategoryBy();
		dtbDate.setFormat(FormatterUtil.getDateFormat());
		dtbDate.setValue(DateUtil.getDateOnly(new Date()));
	}

	/**
	 * Order matters here: buy is added first and so has index 0, which getReportName maps to the
	 * buy report, and any other index maps to sell. Buy is preselected so that a choice exists
	 * from the start.
	 */
	private void loadCategoryBy() {
		Radio buy = new Radio();
		buy.setValue(Short.toString(TrxType.BUY.getCode()));
		buy.setLabel(TrxType.BUY.getDescription());
		buy.setParent(rgrCategoryBy);
		
		Radio sell = new Radio();
		sell.setValue(Short.toString(TrxType.SELL.getCode()));
		sell.setLabel(TrxType.SELL.getDescription());
		sell.setParent(rgrCategoryBy);
		
		buy.setSelected(true);
	}

	/**
	 * Each item keeps only the product code as its value; no code-to-id map is built here.
	 */
	private void loadProductCode() throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine=(FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<Product> productList=fiReferenceLookupEngine.listProduct();
		for(Product product:productList){
			Listitem listitem=new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductCode);
		}
	}
	
	public String getReportName() {
		if(dtbDate.getValue()!=null){
			// With no radio selected, ZK reports index -1, which falls to the sell report.
			if(rgrCategoryBy.getSelectedIndex()==0){
				return ResourceHelper.getFiResource("report.fi_rbs_order_buy");
			}else{
				return ResourceHelper.getFiResource("report.fi_rbs_order_sell");
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param=new HashMap<String, Object>();
		if(dtbDate.getValue()!=null){
			param.put("p_date", sdf.format(dtbDate.getValue()));
			
			// The product code is sent as a string, and only when a product is selected.
			if(ComponentValidation.isSelected(cmbProductCode))
				param.put("p_product_code", cmbProductCode.getSelectedItem().getValue().toString());
			
			// A found branch gives its own id as a string. A null result or a DraritorException
			// falls back to the context id string.
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			try {
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch!=null){
					param.put("p_branch_id", branch.getBranchId().toString());
				}else{
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
			}
		}
		return param;
	}
	
}
