/*
 * Backs the dividend reinvestment option report screen. On compose it fills the product list with
 * every product from the UTReferenceLookupEngine bean. The report needs a CIF or a product:
 * doValidate enforces this and shows a message otherwise, and getReportName returns the key only
 * when it passes. getReportParameter sends whichever filters are filled in, plus the signed-in
 * user's context id as p_branch_id.
 */
package draritor.avantrade.ut.web.report.updatereinvestdividendoption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;

public class UTUpdateDividendReinvestedOptionReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -2192850283379630832L;
	
	private Textbox txtCif;
	private Listbox cmbProductName;

	private Label lblMessageValidation;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		loadProductCode();
	}

	private void loadProductCode() throws DraritorException {
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		// A DraritorException here is not caught, so it escapes doAfterCompose.
		List<Product> productList = utEngineRef.getProducts();

		for (Product product : productList) {
			Listitem listitem = new Listitem();

			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());

			listitem.setParent(cmbProductName);
		}

	}

	public boolean doValidate() {
		boolean valid = true;

		// Either filter alone is enough: a CIF with no product passes, and so does a product with
		// an empty CIF. Only both empty fails.
		valid = !StringUtil.isNullStr(txtCif.getValue()) || ComponentValidation.isSelected(cmbProductName);

		// Shows the message label on failure and hides it again on a later success.
		lblMessageValidation.setVisible(!valid);

		return valid;
	}

	public String getReportName() {
		if (doValidate()) {
			return ResourceHelper.getUtResource("report.ut_update_dividend_reinvested");
		}

		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		// The CIF is sent whenever the textbox value is non-null, independently of the product
		// filter.
		if (txtCif.getValue() != null) {
			param.put("p_cif", txtCif.getValue());
		}

		if (ComponentValidation.isSelected(cmbProductName)) {
			param.put("p_product_code", cmbProductName.getSelectedItem().getValue());
		}

		param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());

		return param;
	}
}
