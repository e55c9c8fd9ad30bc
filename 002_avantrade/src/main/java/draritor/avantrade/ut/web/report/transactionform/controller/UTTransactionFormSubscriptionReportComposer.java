/*
 * Builds the parameter map for the subscription transaction form report from a filter screen with
 * CIF, customer name, product and transaction date. doAfterCompose sets the date to today and
 * loads one listbox item per product. The transaction date gates the output: without it
 * getReportName returns null and getReportParameter returns an empty map. The customer name is
 * passed exactly as typed, and the product filter sends the code stored on the selected item.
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

public class UTTransactionFormSubscriptionReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -2192850283379630832L;
	
	private Textbox txtCif;
	private Textbox txtCustName;
	private Listbox cmbProductName;
	private DateboxRefined dtTransactionDate;
	
	/**
	 * Built from the "report.date.param.format" resource, separate from the display format set on
	 * the datebox. It formats only p_trx_date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception{
		// Must come before the datebox and listbox calls below, because those fields are only
		// touched after the base composer has run.
		super.doAfterCompose(comp);
		dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
		loadProductCode();
	}
	
	private void loadProductCode() throws DraritorException {
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) 
				ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List <Product> productList = utEngineRef.getProducts();
		// Item label is the product name and item value is the product code. getReportParameter
		// later reads that value back, so changing what is stored here changes p_product_code.
		for(Product product:productList){
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
	}
	
	public String getReportName() {
		if(dtTransactionDate.getValue() != null)
			return ResourceHelper.getUtResource("report.ut_transaction_form_subscription");
		else
			return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		
		Map<String, Object> param = new HashMap<String, Object>();
		// Same gate as getReportName: with no date the returned map has no entries at all.
		if(dtTransactionDate.getValue() != null){
			if (txtCif.getValue() != null){
				param.put("p_cif", txtCif.getValue());
			}
			if (txtCustName.getValue() != null){
				param.put("p_cust_name", txtCustName.getValue());
			}
			// Only added when a product is picked, so with no selection the report gets no
			// p_product_code key.
			if (ComponentValidation.isSelected(cmbProductName)){
				param.put("p_product_code", cmbProductName.getSelectedItem().getValue());
			}
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
			// The branch id is the context id of the signed-in principal, so the report is scoped
			// to the user's branch context.
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		}
		return param;
	}

}
