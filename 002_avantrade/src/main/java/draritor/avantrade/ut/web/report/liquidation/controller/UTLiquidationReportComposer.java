/*
 * Backs a liquidation report screen. It defaults the transaction date to today and fills the fund
 * manager and product lists from the UTReferenceLookupEngine bean, preselecting the first entry of
 * each. It then turns the chosen filters into report parameters.
 */
package draritor.avantrade.ut.web.report.liquidation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTLiquidationReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -6475681006669847509L;

	private Window winUTLiquidationReport;
	private Listbox cmbFundManagerName;
	private Label errFundManagerNameEmpty;
	private Listbox cmbProductName;
	private Textbox txtIssuerProductCode;
	private DateboxRefined dtTransactionDate;
	/**
	 * Built from the same resource key that getReportParameter sends as p_date_format, so the date
	 * string and the pattern the report receives always match.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
		loadFundManager();
		loadProduct();

	}

	/**
	 * Each investment manager becomes an item labelled with its display name and valued with its
	 * manager code. The first item is then selected, so the list starts on a real manager rather
	 * than on no selection.
	 */
	private void loadFundManager() throws DraritorException{
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<InvestmentManager> invManagerList = engineRef.getInvestmentManagers();
		for (InvestmentManager im : invManagerList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(im.getDisplayName());
			listitem.setValue(im.getInvManagerCode());
			listitem.setParent(cmbFundManagerName);
		}
		cmbFundManagerName.setSelectedIndex(0);
	}
	
	/**
	 * Same pattern for products, including inactive ones, valued by product code, with the first
	 * product preselected.
	 */
	private void loadProduct() throws DraritorException{
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<Product> productList = utEngineRef.getProductsIncludeInactive();
		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
		cmbProductName.setSelectedIndex(0);
	}
	
	public String getReportName() {
		return ResourceHelper.getUtResource("report.ut_liquidation");
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String,Object> param = new HashMap<String,Object>();
		// The pattern is passed along so the report can read back the mass_redem_date text
		// formatted below.
		param.put("p_date_format", ResourceHelper.getUtResource("report.date.param.format"));
		if(dtTransactionDate.getValue()!=null) {
			param.put("mass_redem_date", sdf.format(dtTransactionDate.getValue()));
		}
		// Index 0 is the first manager and the default from loadFundManager, and it adds no
		// inv_mngr_code. Only a manager chosen further down the list filters the report.
		if(cmbFundManagerName.getSelectedIndex() > 0) {
			param.put("inv_mngr_code", cmbFundManagerName.getSelectedItem().getValue());
		}
		if(ComponentValidation.isSelected(cmbProductName)) {
			// The product's label, not its code, is sent as product_name; a code filter comes only
			// from the issuer product code text box.
			param.put("product_name", cmbProductName.getSelectedItem().getLabel());
		}
		if(txtIssuerProductCode.getValue()!=null) {
			param.put("product_code", txtIssuerProductCode.getValue());
		}
		
		return param;
	}
	
}
