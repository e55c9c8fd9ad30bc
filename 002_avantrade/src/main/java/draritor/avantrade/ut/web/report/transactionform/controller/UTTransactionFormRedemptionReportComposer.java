/*
 * Builds the parameter map for the redemption transaction form report from a small filter screen.
 * doAfterCompose sets the transaction date to today and fills the product listbox from the
 * reference lookup engine. getReportName and getReportParameter both depend on that date. If the
 * date is cleared, the report name is null and the parameter map is empty. The value of each
 * product item, set in loadProductCode, is the product code that goes to the report.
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

public class UTTransactionFormRedemptionReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 8758742763043246224L;
	
	private Textbox txtCif;
	private Textbox txtCustName;
	private Listbox cmbProductName;
	private DateboxRefined dtTransactionDate;
	
	/**
	 * The pattern comes from the "report.date.param.format" resource. It is used only for the
	 * p_trx_date string, not for the on-screen format set on the datebox.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception{
		// The base composer runs first, and the component fields are read only after it returns.
		super.doAfterCompose(comp);
		dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
		loadProductCode();
	}
	
	private void loadProductCode() throws DraritorException {
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) 
				ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List <Product> productList = utEngineRef.getProducts();
		// Each product becomes one item, labelled with its name and holding its code as value, in
		// the order getProducts returns them. An empty list leaves the listbox with no items.
		for(Product product:productList){
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
	}
	
	public String getReportName() {
		if(dtTransactionDate.getValue() != null)
			return ResourceHelper.getUtResource("report.ut_transaction_form_redemption");
		else
			return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		
		Map<String, Object> param = new HashMap<String, Object>();
		// Without a transaction date nothing is added, so the map stays empty, just as
		// getReportName returns null.
		if(dtTransactionDate.getValue() != null){
			if (txtCif.getValue() != null){
				param.put("p_cif", txtCif.getValue());
			}
			if (txtCustName.getValue() != null){
				param.put("p_cust_name", txtCustName.getValue());
			}
			// The product filter is optional: p_product_code is put only when an item is selected,
			// and it holds the product code rather than the shown name.
			if (ComponentValidation.isSelected(cmbProductName)){
				param.put("p_product_code", cmbProductName.getSelectedItem().getValue());
			}
			// Two formats go to the report: the display pattern from FormatterUtil and the date
			// text written with sdf.
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		}
		return param;
	}

}
