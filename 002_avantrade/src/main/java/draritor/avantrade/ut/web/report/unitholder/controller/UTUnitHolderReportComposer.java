/*
 * Backs the unit holder report screen. On compose it sets the date box to today and fills the
 * fund-manager list from the UTReferenceLookupEngine bean. Choosing a fund manager rebuilds the
 * product list from that manager's products, behind a please-select entry. getReportName returns
 * the report key only when a date, a fund manager and a product are chosen. getReportParameter
 * turns the same choices plus the signed-in user into parameters, and lookup failures open a
 * notification window instead of throwing.
 */
package draritor.avantrade.ut.web.report.unitholder.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class UTUnitHolderReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = 1L;

	private Window winUTUnitHolderReport;
	private DateboxRefined dtDate;

	private Listbox cmbFundManagerName;
	private Label errFundManagerNameEmpty;
	private Listbox cmbProductName;
	private Label errProductNameEmpty;

	/**
	 * The pattern comes from the resource key report.date.param.format and is used only for
	 * Report_date. The display format is sent separately as p_dateformat.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		dtDate.setFormat(FormatterUtil.getDateFormat());
		// Defaults the report date to today with the time part stripped, so the date check in
		// getReportName passes unless the user clears the box.
		dtDate.setValue(DateUtil.getDateOnly(new Date()));

		loadFundManager();
	}

	/**
	 * load fund manager name to combo box
	 * 
	 * @throws DraritorException
	 */
	@SuppressWarnings("unchecked")
	private void loadFundManager() throws DraritorException {
		UTReferenceLookupEngine engineRef = 
				(UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		// Starts as an empty list, so if the lookup throws, the loop below adds no items.
		List<InvestmentManager> invnames = new ArrayList<InvestmentManager>();
		try {
			invnames = engineRef.getInvestmentManagers();
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();

			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			// Shows the message for the error code in the Notify page, with winUTUnitHolderReport
			// as parent, then carries on rather than rethrowing.
			navigateTo(ResourceHelper.getUtResource("zul.Notify"), argError, winUTUnitHolderReport);
		}
		for (InvestmentManager investmentManager : invnames) {
			Listitem listitem = new Listitem();
			listitem.setValue(investmentManager.getInvManagerId());
			listitem.setLabel(investmentManager.getFullName());
			listitem.setParent(cmbFundManagerName);
		}
	}

	/**
	 * get List Product Name with searching based on selected Fund Manager
	 * 
	 * @param e
	 * @throws DraritorException
	 */
	public void onSelect$cmbFundManagerName(Event e) throws DraritorException {
		UTReferenceLookupEngine engineRef = 
				(UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		// Index 0 counts as no choice, so selecting it leaves the product list untouched. For
		// example, picking the entry at index 2 triggers the product lookup.
		if (cmbFundManagerName.getSelectedIndex() > 0) {
			UUID invId = (UUID) cmbFundManagerName.getSelectedItem().getValue();
			// search product based on selected fund manager
			try {
				List<Product> productNames = engineRef.getProductByInvestmentManager(invId);
				// Old products are removed before new ones are added, so switching managers never
				// mixes two managers' products. This runs only after the lookup succeeds, so a
				// failed lookup keeps the previous list.
				cmbProductName.getChildren().clear();
				Listitem li = new Listitem();
				// This placeholder has no value and sits at index 0, which is why
				// getReportParameter requires a product index above 0.
				li.setLabel(CommonFns.getLabel("lbl.common.pleaseselect"));
				li.setParent(cmbProductName);
				if (productNames.size() > 0) {
					for (Product product : productNames) {
						Listitem listitem = new Listitem();
						listitem.setValue(product.getProductCode());
						listitem.setLabel(product.getProductName());
						listitem.setParent(cmbProductName);
					}
				}
			} catch (DraritorException e1) {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("title", CommonFns.getLabel("msg.common.systemerror"));
				args.put("Notification", MessageHelper.getMessage(e1.getCode()));
				navigateTo(ResourceHelper.getUtResource("zul.Notify"), args, winUTUnitHolderReport);
			}
		}
	}

	public String getReportName() {
		// The && chain short-circuits: the product combo and its error label are checked only when
		// the date is set and the fund-manager check passes. A null return means the choices are
		// incomplete.
		if (dtDate.getValue() != null &&
			!ComponentValidation.isEmptyCombobox(cmbFundManagerName, errFundManagerNameEmpty) &&
			!ComponentValidation.isEmptyCombobox(cmbProductName, errProductNameEmpty)) {

			return ResourceHelper.getUtResource("report.ut_unit_holder");
		}

		return null;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Without a date, a manager and a real product, the map comes back empty. For example,
		// product index 1 is the first real product and index 0 is the placeholder.
		if (dtDate.getValue() != null && cmbFundManagerName.getSelectedIndex() > 0 && cmbProductName.getSelectedIndex() > 0) {
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("Report_date", sdf.format(dtDate.getValue()));
			param.put("LogInID",
					SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			param.put("Product_code", cmbProductName.getSelectedItem().getValue());
		}

		return param;
	}
}
