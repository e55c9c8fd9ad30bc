/*
 * Collects the month, year and file type for an ARIA report and turns them into a report name and
 * report parameters. doAfterCompose fills years first, then months, then the four file types,
 * because the month list depends on the selected year. A year change rebuilds the month list and
 * keeps the earlier month when it is still offered. getReportName validates all three lists and
 * maps the file type value 1 to 4 to a resource key. getReportParameter builds the month-year
 * string from the selected labels.
 */
package draritor.avantrade.ut.web.report.ariafilegeneration.controller;

import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Month;
import draritor.avantrade.ut.web.jobs.FundPriceProcessingJob;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class UTAriaFileGenerationReportComposer extends CommonReportComposer {

	private Listbox	cmbMonth;
	private Listbox	cmbYear;
	private Listbox	cmbFileType;

	private Label		errMonth;
	private Label		errYear;
	private Label		errFileType;

	private final Logger	logger	= LogManager.getLogger(FundPriceProcessingJob.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);

		goYear();
		goMonth("");
		getFileType();

	}

	/**
	 * Rebuilds the month list from scratch: first a placeholder with an empty value, then months
	 * in calendar order up to monthLimit. The month whose name matches selectedMonth, ignoring
	 * case, is reselected.
	 */
	public void goMonth(String selectedMonth) {

		if (cmbMonth != null){
			cmbMonth.getItems().clear();
		}

		Listitem defaultListItem = new Listitem();
		defaultListItem.setLabel(Labels.getLabel("lbl.common.pleaseselect"));
		defaultListItem.setValue("");
		defaultListItem.setParent(cmbMonth);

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
		Calendar cal = Calendar.getInstance();
		int monthLimit = 12;

		// for the current year only the months before the current one are offered
		if (cmbYear.getSelectedItem() != null && cmbYear.getSelectedIndex() > 0
		        && cmbYear.getSelectedItem().getValue()
		                .equals(cal.get(Calendar.YEAR))) {
			// Calendar.MONTH is zero-based, so in March it gives 2 and only January and February
			// are listed; the current month is left out.
			monthLimit = cal.get(Calendar.MONTH);
		}
		int count = 0;

		for (Month month : months) {
			if (count >= monthLimit) {
				break;
			}

			Listitem listitem = new Listitem();
			listitem.setValue(month.getCode());
			listitem.setLabel(month.name());
			if (month.name().equalsIgnoreCase(selectedMonth)) {
				listitem.setSelected(true);
			}
			listitem.setParent(cmbMonth);
			count++;
		}
	}

	/**
	 * Lists each year from 2014 through the current year, with the year as an Integer value, so
	 * goMonth can compare it with Calendar.YEAR.
	 */
	public void goYear() {

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int yearValue = 2014;
		for (yearValue = yearValue; yearValue <= year; yearValue++) {
			Listitem listitem = new Listitem();
			listitem.setValue(yearValue);
			listitem.setLabel(String.valueOf(yearValue));
			listitem.setParent(cmbYear);

		}

	}

	/**
	 * Keeps the selected month's label across the rebuild. A month beyond the new limit is not
	 * added, so that selection is lost.
	 */
	public void onSelect$cmbYear(Event e) {
		logger.debug("cmbYear.getSelectedIndex() "+cmbYear.getSelectedIndex());
		String selected = "";
		if (cmbMonth != null && cmbMonth.getSelectedIndex() != -1){
			selected = cmbMonth.getSelectedItem().getLabel();
		}
		goMonth(selected);
	}

	/**
	 * The values 1 to 4 are Integers that getReportName compares with equals.
	 */
	public void getFileType() {

		Listitem listitem1 = new Listitem();
		listitem1.setValue(1);
		listitem1.setLabel("ARIA - Penjualan Reksa Dana Per Kantor Pemasaran");
		listitem1.setParent(cmbFileType);

		Listitem listitem2 = new Listitem();
		listitem2.setValue(2);
		listitem2.setLabel("ARIA - Penjualan Reksa Dana Per Tenaga Pemasaran");
		listitem2.setParent(cmbFileType);

		Listitem listitem3 = new Listitem();
		listitem3.setValue(3);
		listitem3.setLabel("ARIA - Profil Investor Perorangan Reksa Dana");
		listitem3.setParent(cmbFileType);

		Listitem listitem4 = new Listitem();
		listitem4.setValue(4);
		listitem4.setLabel("ARIA - Profil Investor Institusi Reksa Dana");
		listitem4.setParent(cmbFileType);

	}

	/**
	 * Returns null when validation fails or when the selected value is not one of 1 to 4.
	 */
	public String getReportName() {

		if (doValidateReport()) {
			if (cmbFileType.getSelectedItem().getValue().equals(1)) {
				return ResourceHelper.getUtResource("report.ut_aria_penjualan_reksa_dana_per_kantor_pemasaran");
			} else if (cmbFileType.getSelectedItem().getValue().equals(2)) {
				return ResourceHelper.getUtResource("report.ut_aria_penjualan_reksa_dana_per_tenaga_pemasaran");
			} else if (cmbFileType.getSelectedItem().getValue().equals(3)) {
				return ResourceHelper.getUtResource("report.ut_aria_profil_investor_perorangan_reksa_dana");
			} else if (cmbFileType.getSelectedItem().getValue().equals(4)) {
				return ResourceHelper.getUtResource("report.ut_aria_profil_investor_institusi_reksa_dana");
			}
		}
		return null;
	}

	/**
	 * Hides all three error labels, then checks every list without stopping, so each empty list is
	 * evaluated rather than just the first.
	 */
	private boolean doValidateReport() {

		boolean flag = true;

		errMonth.setVisible(false);
		errYear.setVisible(false);
		errFileType.setVisible(false);

		if (ComponentValidation.isEmptyCombobox(cmbMonth, errMonth)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbYear, errYear)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyCombobox(cmbFileType, errFileType)) {
			flag = false;
		}

		return flag;
	}

	@Override
	public Map<String, Object> getReportParameter() {

		Map<String, Object> param = new HashMap<String, Object>();

		// Assumes month and year are selected and the month label has at least three letters; a
		// label of January gives JAN, joined with a hyphen to the year label.
		String monthName = cmbMonth.getSelectedItem().getLabel().substring(0,3);
		String year = cmbYear.getSelectedItem().getLabel();
		String monthYear = monthName.toUpperCase().concat("-" + year);

		param.put("p_month_year", monthYear);
		param.put("p_dateformat", FormatterUtil.getDateFormat());

		return param;
	}

}
