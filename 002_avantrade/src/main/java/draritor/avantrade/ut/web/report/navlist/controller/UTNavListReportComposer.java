/*
 * Backs the NAV list report form. After composition both date boxes start at today's date with the
 * time stripped, and the investment manager list is filled from the UTReferenceLookupEngine bean.
 * Choosing a manager rebuilds the product list with that manager's products behind a please-select
 * entry. getReportName checks the date range and toggles the two error labels. getReportParameter
 * turns the chosen manager, product and dates into the report's parameter map, with the dates
 * written as text.
 */
package draritor.avantrade.ut.web.report.navlist.controller;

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
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTNavListReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 3428902525187735046L;
	/**
	 * Writes the date parameters as text in the pattern stored under report.date.param.format,
	 * while the date boxes display FormatterUtil's format, so the two patterns can differ.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getUtResource("report.date.param.format"));
	private static final Logger logger = LogManager
			.getLogger(UTNavListReportComposer.class);

	private Listbox cmbInvestmentManager;
	private Listbox cmbProductName;
	private DateboxRefined dtValueDateFrom;
	private DateboxRefined dtValueDateTo;
	private Label errInvalidDate;
	private Label errMaxDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		dtValueDateFrom.setFormat(FormatterUtil.getDateFormat());
		// Both boxes start at today's date at midnight, so the default one-day range passes every
		// check in getReportName: To is not before From, and midnight today is not after the
		// current time.
		dtValueDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtValueDateTo.setFormat(FormatterUtil.getDateFormat());
		dtValueDateTo.setValue(DateUtil.getDateOnly(new Date()));
		loadInvManagerCode();
	}

	/**
	 * Appends one item per manager, with the full name as label and the manager code as value;
	 * that code is what the selection handler looks up and what p_fund_house receives.
	 */
	private void loadInvManagerCode() throws DraritorException {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<InvestmentManager> invManagerList = engineRef
				.getInvestmentManagers();
		for (InvestmentManager invManager : invManagerList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(invManager.getFullName());
			listitem.setValue(invManager.getInvManagerCode());
			listitem.setParent(cmbInvestmentManager);
		}
	}

	public void onSelect$cmbInvestmentManager(Event e) throws DraritorException {
		// Clearing first drops products loaded for an earlier manager. Each later path adds at
		// least the please-select entry, except a manager whose id is null, which leaves the
		// product list empty.
		cmbProductName.getItems().clear();
		// Index 0, and -1 when nothing is selected, both skip the lookup, so picking the first
		// manager entry is handled like making no choice.
		if (cmbInvestmentManager.getSelectedIndex() > 0) {
			UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("UTReferenceLookupEngine");
			String invManagerCode = cmbInvestmentManager.getSelectedItem()
					.getValue().toString();
			InvestmentManager invManager = engineRef
					.getInvestmentManagerByCode(invManagerCode);
			List<Product> productList = null;
			if (invManager.getInvManagerId() != null) {
				UUID invManagerId = invManager.getInvManagerId();
				productList = engineRef
						.getProductByInvestmentManager(invManagerId);
				// The null-valued placeholder goes in first, so products start at index 1 and keep
				// the order the engine returns them in.
				Listitem item = new Listitem();
				item.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
				item.setValue(null);
				item.setParent(cmbProductName);
				if (productList.size() > 0) {
					for (Product product : productList) {
						Listitem listitem = new Listitem();
						listitem.setLabel(product.getProductName());
						listitem.setValue(product.getProductCode());
						listitem.setParent(cmbProductName);
					}
				}
			}
		} else {
			Listitem item = new Listitem();
			item.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
			item.setValue(null);
			item.setParent(cmbProductName);
		}
	}

	/**
	 * Returns the report resource name only when both dates are set, To is not before From, and To
	 * is not after the current moment. For example, From 10 Jan and To 5 Jan shows errInvalidDate
	 * and returns null, while a To date of tomorrow shows errMaxDate. With either date empty, the
	 * labels are left as they were and null is returned.
	 */
	public String getReportName() {
		if (dtValueDateFrom.getValue() != null
				&& dtValueDateTo.getValue() != null) {
			if (dtValueDateTo.getValue().before(dtValueDateFrom.getValue())) {
				errInvalidDate.setVisible(true);
				errMaxDate.setVisible(false);
			} else {
				// The comparison uses the current time including the clock, so any To date up to
				// today at midnight passes.
				if (dtValueDateTo.getValue().after(new Date())) {
					errMaxDate.setVisible(true);
					errInvalidDate.setVisible(false);
				} else {
					errInvalidDate.setVisible(false);
					errMaxDate.setVisible(false);
					return ResourceHelper.getUtResource("report.ut_nav_list");
				}
			}
		}
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		if (dtValueDateFrom.getValue() != null
				&& dtValueDateTo.getValue() != null) {
			if (ComponentValidation.isSelected(cmbInvestmentManager)) {
				param.put("p_fund_house", cmbInvestmentManager.getSelectedItem()
						.getValue());
				// The product is read only when a manager is chosen and the product list has a
				// selected item; if the placeholder is selected, p_product_name is put with a null
				// value.
				if (ComponentValidation.isSelected(cmbInvestmentManager)
						&& cmbProductName.getItemCount() > 0
						&& cmbProductName.getSelectedItem() != null) {
					logger.debug("nilai product = "
							+ cmbProductName.getSelectedItem().getValue());
					param.put("p_product_name", cmbProductName
							.getSelectedItem().getValue());
				}
			}

			// The display format travels as p_dateformat, while both dates are sent as text in the
			// sdf pattern.
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_date_from", sdf.format(dtValueDateFrom.getValue()));
			param.put("p_date_to", sdf.format(dtValueDateTo.getValue()));
		}
		// With either date missing, the map comes back empty and carries no manager or product
		// either.
		return param;
	}

}
