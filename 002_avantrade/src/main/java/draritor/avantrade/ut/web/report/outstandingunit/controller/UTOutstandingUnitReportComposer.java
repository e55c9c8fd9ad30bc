/*
 * Backs the outstanding unit report form, which uses a single as-of date instead of a range. After
 * composition the date box starts at today's date without time, and the fund manager list is
 * filled from the UTReferenceLookupEngine bean. Selecting a manager rebuilds the product list with
 * a please-select entry followed by that manager's products. getReportName only requires a date,
 * and getReportParameter maps the manager code, product code and formatted date into the report
 * parameters.
 */
package draritor.avantrade.ut.web.report.outstandingunit.controller;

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

import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTOutstandingUnitReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -3427717964146111667L;
	/**
	 * Holds the pattern from report.date.param.format that is used to write the date parameter as
	 * text.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			ResourceHelper.getUtResource("report.date.param.format"));

	private Listbox cmbFundManager;
	private Listbox cmbProductName;
	private DateboxRefined dtDate;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		dtDate.setFormat(FormatterUtil.getDateFormat());
		dtDate.setValue(DateUtil.getDateOnly(new Date()));
		loadInvManagerCode();
	}

	/**
	 * Each item carries the manager's full name as label and the manager code as value;
	 * onSelect$cmbFundManager and the invmgrCode parameter read that code back.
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
			listitem.setParent(cmbFundManager);
		}
	}

	public void onSelect$cmbFundManager(Event e) throws DraritorException {
		// Clearing first removes products left from the previous manager. A manager with a null id
		// leaves the list empty, and every other path adds at least the please-select entry.
		cmbProductName.getItems().clear();
		// Both the first entry (index 0) and no selection (-1) skip the product lookup.
		if (cmbFundManager.getSelectedIndex() > 0) {
			UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("UTReferenceLookupEngine");
			String invManagerCode = cmbFundManager.getSelectedItem().getValue()
					.toString();
			InvestmentManager invManager = engineRef
					.getInvestmentManagerByCode(invManagerCode);
			List<Product> productList = null;
			if (invManager.getInvManagerId() != null) {
				UUID invManagerId = invManager.getInvManagerId();
				productList = engineRef
						.getProductByInvestmentManager(invManagerId);
				// The placeholder has a null value and comes first, so the products follow from
				// index 1.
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
	 * Only the presence of a date is checked; there is no upper bound, so a future date still
	 * returns the report name.
	 */
	public String getReportName() {
		if (dtDate.getValue() != null) {
			return ResourceHelper.getUtResource("report.ut_outstanding");
		}
		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		if (dtDate.getValue() != null) {
			// The product code is added only under a chosen manager, and only when the product
			// list has items and a selected entry.
			if (ComponentValidation.isSelected(cmbFundManager)) {
				param.put("invmgrCode", cmbFundManager.getSelectedItem()
						.getValue());
				if (ComponentValidation.isSelected(cmbProductName)
						&& cmbProductName.getItemCount() > 0
						&& cmbProductName.getSelectedItem() != null) {
					param.put("productCode", cmbProductName.getSelectedItem()
							.getValue());
				}
			}
			// The date goes out as text in the sdf pattern, while p_dateformat carries
			// FormatterUtil's display format.
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("date", sdf.format(dtDate.getValue()));
		}
		// An empty date box yields an empty map, even when a manager or product is chosen.
		return param;
	}

}
