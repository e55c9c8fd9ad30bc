/*
 * Builds the parameters for a monthly management fee reconciliation report from a ZK window.
 * doAfterCompose fills the year, month and investment manager lists. Choosing a manager or a
 * product through the modal search popup updates the productId and invManagerId fields, which
 * getReportParameter reads later. getReportName returns the report resource only when both a month
 * and a year are chosen. getReportParameter turns the selection into a period label and a from/to
 * date range: the range comes from the product's fee setup when a product is chosen, and is the
 * whole calendar month otherwise.
 */
package draritor.avantrade.ut.web.report.feereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Month;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ManagementFeeEngine;
import draritor.avantrade.ut.web.product.controller.UTTransactionSearchProductPopupCallerInterface;
import draritor.avantrade.ut.web.util.InputDataUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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

public class UTManagementFeeReconciliationReportComposer extends CommonReportComposer implements UTTransactionSearchProductPopupCallerInterface {

	private final Logger log = LogManager.getLogger(UTManagementFeeReconciliationReportComposer.class);
	private Window winUTManagementFeeReconciliationReport;
	private Listbox cmbMonth;
	private Listbox cmbYear;
	private Listbox cmbInvManager;
	private Textbox txtProductName;
	private Label errMonth;
	private Label errYear;

	/**
	 * Set only by doAfterSelectProduct and cleared when the manager changes; its null or non-null
	 * value picks the date-range branch in getReportParameter.
	 */
	private UUID productId;
	private UUID invManagerId;

	/**
	 * Pattern read from the resource key, used only for dates from the product setup; the
	 * calendar-month branch formats with its own fixed pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	private static final Logger logger = LogManager.getLogger(UTManagementFeeReconciliationReportComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		InputDataUtils.setManagementFeePeriodYear(cmbYear, null);
		goMonth();

		loadInvManager();

	}

	/**
	 * Adds twelve items in calendar order, each valued by its month code. getReportParameter casts
	 * that code to Integer and treats it as 1-based, so code 1 maps to index 0 of the month-name
	 * array.
	 */
	public void goMonth() {
		List<Month> months = new ArrayList<Month>();
		months.add(Month.January);
		months.add(Month.February);
		months.add(Month.March);
		months.add(Month.April);
		months.add(Month.May);
		months.add(Month.June);
		months.add(Month.July);
		months.add(Month.August);
		months.add(Month.September);
		months.add(Month.October);
		months.add(Month.November);
		months.add(Month.December);
		for (Month month : months) {
			Listitem listitem = new Listitem();
			listitem.setValue(month.getCode());
			listitem.setLabel(month.name());
			listitem.setParent(cmbMonth);
		}
	}

	/**
	 * Adds one Integer-valued item per year, from 2014 up to and including the current year.
	 */
	public void goYear() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		for (int yearValue = 2014; yearValue <= year; yearValue++) {
			Listitem listitem = new Listitem();
			listitem.setValue(yearValue);
			listitem.setLabel(String.valueOf(yearValue));
			listitem.setParent(cmbYear);
		}
	}

	/**
	 * Each item's label is the manager's full name and its value is the manager UUID, which
	 * onSelect$cmbInvManager casts back.
	 */
	private void loadInvManager() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<InvestmentManager> invManagerList = engineRef.getInvestmentManagers();
		for (InvestmentManager invManager : invManagerList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(invManager.getFullName());
			listitem.setValue(invManager.getInvManagerId());
			listitem.setParent(cmbInvManager);
		}
	}

	/**
	 * Clearing the text and productId drops the product from the report, both its p_product_id
	 * and its period setup. Any exception, including having no selected item,
	 * is only logged.
	 */
	public void onSelect$cmbInvManager(Event e) throws DraritorException {
		try {
			if (invManagerId == null || invManagerId != cmbInvManager.getSelectedItem().getValue()) {
				txtProductName.setValue("");
				productId = null;
			}
			// Stored after any clearing, so the next selection is compared against this one.
			invManagerId = (UUID) cmbInvManager.getSelectedItem().getValue();
		} catch (Exception err) {
			logger.error(err);
		}
	}

	/**
	 * Passing this as caller lets the popup hand its choice back through doAfterSelectProduct. The
	 * manager filter id is added only when an item is selected. Any failure while building or
	 * showing the popup is logged.
	 */
	public void onClick$btnProductSearch() throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		try {
			Product product = new Product();

			args.put("object", product);
			args.put("caller", this);
			args.put("filter", "byInvManager");
			if (cmbInvManager.getSelectedIndex() != -1) {
				args.put("invManagerId", cmbInvManager.getSelectedItem().getValue());
			}
			Component c = (Window) Executions.createComponents(ResourceHelper.getUtResource("zul.UTProductSearchProductPopup"), winUTManagementFeeReconciliationReport.getParent(),
					args);
			((Window) c).doModal();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public void doAfterSelectProduct(Product product) {
		// A product with no name leaves the current text and productId unchanged.
		if (product.getProductName() != null) {
			txtProductName.setValue(product.getProductName());
			productId = product.getProductId();
		}
	}

	/**
	 * A null result means validation failed, and the matching error labels have been set.
	 */
	public String getReportName() {
		if (doValidateReport()) {
			return ResourceHelper.getUtResource("report.ut_management_fee_reconciliation");
		} else {
			return null;
		}
	}

	/**
	 * Each check runs on its own, not short-circuited, so both error labels update in a single
	 * pass.
	 */
	private boolean doValidateReport() {
		boolean flag = true;

		if (ComponentValidation.isEmptyCombobox(cmbMonth, errMonth)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbYear, errYear)) {
			flag = false;
		}
		return flag;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		try {

			// Generating Month year string
			String[] monthsName = DateFormatSymbols.getInstance(new Locale("id", "ID")).getMonths();
			// Indonesian month names; month code 3 gives index 2, the third name, which is then
			// joined to the year label with a space.
			String month = monthsName[(Integer) cmbMonth.getSelectedItem().getValue() - 1];
			String year = cmbYear.getSelectedItem().getLabel();
			String monthYear = month.concat(" " + year);

			param.put("p_period", monthYear);

			Map<String, String> dateFromTo = new HashMap<String, String>();
			if (productId != null) {
				dateFromTo = generateStartEndPeriod((Integer) cmbMonth.getSelectedItem().getValue(), (Integer) cmbYear.getSelectedItem().getValue());
			} else {
				int monthValue = (Integer) cmbMonth.getSelectedItem().getValue();
				int yearValue = (Integer) cmbYear.getSelectedItem().getValue();

				Calendar cal = Calendar.getInstance();
				// start at day 1 so a shorter target month does not roll over
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR, yearValue);
				cal.set(Calendar.MONTH, monthValue - 1);

				// For example, February of a leap year gives 29, so the range ends on the 29th.
				int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

				// This local format shadows the field, so the two branches can format dates
				// differently if the resource pattern is not yyyy-MM-dd.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", new Locale("id", "ID"));

				cal.set(Calendar.DAY_OF_MONTH, 1);
				String startDate = sdf.format(cal.getTime());

				cal.set(Calendar.DAY_OF_MONTH, lastDay);
				String endDate = sdf.format(cal.getTime());

				dateFromTo.put("startDate", startDate);
				dateFromTo.put("endDate", endDate);
			}
			param.put("p_date_from", dateFromTo.get("startDate"));
			param.put("p_date_to", dateFromTo.get("endDate"));

			// The product filter depends on the text box, which is cleared together with productId
			// when the manager changes.
			if ((txtProductName.getValue() != null && !txtProductName.getValue().isEmpty())) {
				param.put("p_product_id", productId);
			}
			// Only an index above 0 adds the manager filter, so the item at index 0 adds none.
			if (cmbInvManager.getSelectedIndex() > 0) {
				param.put("p_inv_manager_id", invManagerId);
			}
		} catch (Exception e) {
			// Any exception, such as an unselected month, is logged, and the map built so far is
			// still returned.
			logger.error(e);
		}
		logger.info("param: " + param);
		return param;
	}

	/**
	 * Two Calendars set to the current moment go to the engine together with the productId field;
	 * whatever they hold afterwards is formatted with the field pattern.
	 */
	private Map<String, String> generateStartEndPeriod(int period, int year) throws DraritorException {
		ManagementFeeEngine managementFeeEngine = (ManagementFeeEngine) ContextHelper.getApplicationContext().getBean("ManagementFeeEngine");
		Map<String, String> startEndDate = new HashMap<String, String>();
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();

		managementFeeEngine.setStartAndEndPeriodFromProductSetup(productId, year, period, startDate, endDate);
		String strStartDate = sdf.format(startDate.getTime());
		String strEndDate = sdf.format(endDate.getTime());

		startEndDate.put("startDate", strStartDate);
		startEndDate.put("endDate", strEndDate);

		log.info("start date: " + startEndDate.get("startDate"));
		log.info("end date: " + startEndDate.get("endDate"));

		return startEndDate;
	}
}
