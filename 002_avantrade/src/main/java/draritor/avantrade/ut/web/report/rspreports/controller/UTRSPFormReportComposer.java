/*
 * Drives the RSP form report screen. After composition it defaults the transaction date to today
 * and fills the product list. It then turns the date, optional CIF, customer name and product into
 * report parameters scoped to the logged-in user's context. Everything depends on the transaction
 * date: without it getReportName returns null and getReportParameter returns an empty map.
 */
package draritor.avantrade.ut.web.report.rspreports.controller;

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

public class UTRSPFormReportComposer extends CommonReportComposer {
	private static final long serialVersionUID = 1576361380404241317L;

    private Textbox txtCif;
    private Textbox txtCustName;
    private Listbox cmbProductName;
    private DateboxRefined dtTransactionDate;

    private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	
	@Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
        dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
        
        loadProductCode();
    }
	
	/**
	 * load list product
	 * 
	 * @throws DraritorException
	 */
	private void loadProductCode() throws DraritorException {
		// Unlike the product closure screen, the list items here carry product codes rather than
		// ids, and the code is sent unchanged as p_product_code.
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("UTReferenceLookupEngine");
		List<Product> productList = utEngineRef.getProducts();
		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
	}
	
	public String getReportName() {
		if (dtTransactionDate.getValue() != null) {
			return ResourceHelper.getUtResource("report.ut_transaction_form_rsp");
		}

		return null;
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<>();
		if (dtTransactionDate.getValue() != null) {
			// Text filters are added only when non-null, so an unused filter shows up as an absent
			// key rather than a null value. The product filter is added only when
			// ComponentValidation.isSelected accepts the list box.
			if (txtCif.getValue() != null) {
				param.put("p_cif", txtCif.getValue());
			}
			if (txtCustName.getValue() != null) {
				param.put("p_cust_name", txtCustName.getValue());
			}
			if (ComponentValidation.isSelected(cmbProductName)) {
				param.put("p_product_code", cmbProductName.getSelectedItem().getValue());
			}
			// Both the display date pattern and the date string formatted with sdf's parameter
			// pattern are passed to the report.
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_trx_date", sdf.format(dtTransactionDate.getValue()));
			// Branch scope comes from the authenticated principal's context id, not from the
			// screen.
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		}
		return param;
	}
}
