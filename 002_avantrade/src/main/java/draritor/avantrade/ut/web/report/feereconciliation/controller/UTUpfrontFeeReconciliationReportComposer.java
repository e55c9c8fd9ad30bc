/*
 * Drives an upfront fee reconciliation report screen. It fills the investment manager list, sets
 * both date boxes to today and lets the user pick a product from a modal popup, which calls
 * doAfterSelectProduct back with the choice. The invManagerId and productId fields carry state
 * between the event handlers and the parameter map. getReportName returns the report resource name
 * only when the dates and product name pass validation, otherwise null. getReportParameter turns
 * the dates, the optional manager and the product id into report parameters.
 */
package draritor.avantrade.ut.web.report.feereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.web.product.controller.UTTransactionSearchProductPopupCallerInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTUpfrontFeeReconciliationReportComposer extends CommonReportComposer implements
		UTTransactionSearchProductPopupCallerInterface {

	private Window winUTUpfrontFeeReconciliationReport;
	private Listbox cmbInvManager;
	private Textbox txtProductName;
	private DateboxRefined dtDateFrom;
	private DateboxRefined dtDateTo;
	private Label errDateFromEmpty;
	private Label errDateToEmpty;
	private Label errProductEmpty;
	private UUID invManagerId;
	private UUID productId;

	/**
	 * Uses the pattern under "report.date.param.format", not the "date.format" display pattern set
	 * on the date boxes; it only turns date box values into parameter strings.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getUtResource("report.date.param.format"));

	private static final Logger logger = LogManager
			.getLogger(UTUpfrontFeeReconciliationReportComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// Both dates default to today with the time part removed by DateUtil.getDateOnly.
		dtDateFrom.setFormat(ResourceHelper.getUtResource("date.format"));
		dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtDateTo.setFormat(ResourceHelper.getUtResource("date.format"));
		dtDateTo.setValue(DateUtil.getDateOnly(new Date()));
		loadInvManager();
	}

	/**
	 * Each manager becomes one list item labelled with its full name and holding its UUID, which
	 * onSelect$cmbInvManager and getReportParameter read back as the item value.
	 */
	private void loadInvManager() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<InvestmentManager> invManagerList = engineRef
				.getInvestmentManagers();

		for (InvestmentManager invManager : invManagerList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(invManager.getFullName());
			listitem.setValue(invManager.getInvManagerId());
			listitem.setParent(cmbInvManager);
		}
	}

	/**
	 * Clears the product name when no manager was remembered or the selected one differs, which
	 * makes doValidateReport fail until a product is picked again. Any exception, for example from
	 * a null selected item, is logged and swallowed.
	 */
	public void onSelect$cmbInvManager(Event e) throws DraritorException {
		try {
			if (invManagerId == null
					|| (invManagerId != (UUID) cmbInvManager.getSelectedItem()
							.getValue())) {
				txtProductName.setValue("");
			}
			invManagerId = (UUID) cmbInvManager.getSelectedItem().getValue();
		} catch (Exception err) {
			logger.error(err);
		}
	}

	/**
	 * Passes the popup an empty Product, this composer as caller and the "byInvManager" filter.
	 * The popup is created under the window's parent and shown modal; failures are only logged.
	 */
	public void onClick$btnProductSearch() throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		Component c;
		try {
			Product product = new Product();
			args.put("object", product);
			args.put("caller", this);
			args.put("filter", "byInvManager");
			// Index -1 means nothing is selected, so the "invManagerId" key is left out.
			if (cmbInvManager.getSelectedIndex() != -1)
				args.put("invManagerId", cmbInvManager.getSelectedItem()
						.getValue());
			c = (Window) Executions
					.createComponents(
							ResourceHelper.getUtResource("zul.UTProductSearchProductPopup"),
							this.winUTUpfrontFeeReconciliationReport.getParent(),
							args);
			((org.zkoss.zul.Window) c).doModal();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	/**
	 * A product with a null name leaves both the text box and productId unchanged.
	 */
	@Override
	public void doAfterSelectProduct(Product product) {
		if (product.getProductName() != null) {
			txtProductName.setValue(product.getProductName());
			productId = product.getProductId();
		}
	}

	public String getReportName() {
		if (doValidateReport()) {
			return ResourceHelper.getUtResource("report.ut_upfront_fee_reconciliation");
		}
		return null;
	}

	private boolean doValidateReport() {
		boolean flag = true;

		// Because of ||, when the from-date check reports empty, the to-date check does not run.
		// The product check below always runs.
		if (ComponentValidation.isEmptyDatebox(dtDateFrom, errDateFromEmpty)
				|| ComponentValidation.isEmptyDatebox(dtDateTo, errDateToEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyTextbox(txtProductName, errProductEmpty)) {
			flag = false;
		}

		return flag;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		// Formatting a null date would throw, so this relies on both dates being set, as
		// doValidateReport checks.
		param.put("p_date_from", sdf.format(dtDateFrom.getValue()));
		param.put("p_date_to", sdf.format(dtDateTo.getValue()));

		if (cmbInvManager.getSelectedIndex() != -1 && cmbInvManager.getSelectedItem().getValue() != null) {
			param.put("p_inv_manager_id", cmbInvManager.getSelectedItem()
					.getValue());
		}
		
		// productId is sent only while the product text is non-empty; after a manager change
		// clears the text, p_product_id is left out.
		if(txtProductName.getValue() != null && !txtProductName.getValue().isEmpty()){
			param.put("p_product_id", productId);
		}
		
		logger.info("param: " + param);
		
		return param;
	}
}
