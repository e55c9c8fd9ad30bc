/*
 * Builds the parameter map for the switching transaction form report. doAfterCompose sets the
 * transaction date to today and fills the product listbox, and the later calls read those
 * components. Unlike the other form composers, this one wraps the customer name in percent signs
 * before passing it. No transaction date means a null report name and an empty parameter map, so
 * both calls agree on whether anything is sent.
 */
package draritor.avantrade.ut.web.report.transactionform.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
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
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

public class UTTransactionFormSwitchingReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -3912411410542329729L;
	
	private Textbox txtCif;
	private Textbox txtCustName;
	private Listbox cmbProductName;
	private DateboxRefined dtTransactionDate;
	
	/**
	 * The date text for p_trx_date is written with this pattern from the
	 * "report.date.param.format" resource, not with the datebox's display format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception{
		// Runs the base composer before any field below is used.
		super.doAfterCompose(comp);
		dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
		loadProductCode();
	}
	
	private void loadProductCode() throws DraritorException {
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) 
				ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List <Product> productList = utEngineRef.getProducts();
		// One item per product: label is the name, value is the code, in list order. If
		// getProducts returns an empty list, the listbox stays empty and no product filter can be
		// chosen.
		for(Product product:productList){
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
	}
	
	public String getReportName() {
		if(dtTransactionDate.getValue() != null)
			return ResourceHelper.getUtResource("report.ut_transaction_form_switching");
		else
			return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		
		Map<String, Object> param = new HashMap<String, Object>();
		// All parameters depend on the date. Without it the map is returned empty, matching the
		// null from getReportName.
		if(dtTransactionDate.getValue() != null){
			if (txtCif.getValue() != null){
				param.put("p_cif", txtCif.getValue());
			}
			if (txtCustName.getValue() != null){
				// The name is wrapped in percent signs, so "Ann" becomes "%Ann%".
				param.put("p_cust_name", "%"+txtCustName.getValue()+"%");
			}
			// The selected item's value is the product code set in loadProductCode. With nothing
			// selected, the key is omitted.
			if (ComponentValidation.isSelected(cmbProductName)){
				param.put("p_product_code", cmbProductName.getSelectedItem().getValue());
			}
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		}
		return param;
	}

}
