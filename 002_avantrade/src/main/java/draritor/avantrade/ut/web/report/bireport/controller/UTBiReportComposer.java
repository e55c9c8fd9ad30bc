/*
 * Holds the report selection page, where a month and a year are picked before the report is run or
 * its ratios are added or edited. The month list is a fixed set of twelve entries. The year list
 * spans a window of past and future years taken from system parameters. When the page is reopened
 * after a ratio add or edit is confirmed, the month and year passed back in arg are selected
 * again. The chosen labels are sent both as report parameters and as navigation arguments to the
 * add and edit ratio pages.
 */
package draritor.avantrade.ut.web.report.bireport.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Month;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Window;

public class UTBiReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -2326161213544669218L;
	
	/** wired components **/
	private Listbox cmbMonth;
	private Listbox cmbYear;
	private Window winUTBiReport;
	private Label errMonth;
	private Label errYear;
	
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	private SimpleDateFormat formatDate = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	/**
	 * Either "Add" or "Edit" in arg means a confirm page sent the user back here, so the combos
	 * are filled and the earlier month and year are reselected; with neither key the combos are
	 * filled with nothing selected.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		if(arg.get("Add")!= null){
			goMonthSelected();
			goYearSelected();
		}else if(arg.get("Edit")!= null){
			goMonthSelected();
			goYearSelected();
		}else{
			goMonth();
			goYear();
		}
	}
	
	/**
	 * Method to load month data
	 * @throws DraritorException
	 */
	private void goMonth() throws DraritorException {
		// Months go in calendar order; each item's value is the Month code and its label is the
		// constant name, such as "January", which getReportParameter later cuts to three letters.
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
		Listitem listitem = null;
		for (int i = 0; i < months.size(); i++) {
			listitem = new Listitem();
			listitem.setValue(months.get(i).getCode());
			listitem.setLabel(months.get(i).name());
			listitem.setParent(cmbMonth);
		}
	}
	
	/**
	 * Method to load month data when add and edit click
	 * @throws DraritorException
	 */
	private void goMonthSelected() throws DraritorException {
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
		Listitem listitem = null;
		for (int i = 0; i < months.size(); i++) {
			listitem = new Listitem();
			listitem.setValue(months.get(i).getCode());
			listitem.setLabel(months.get(i).name());
			listitem.setParent(cmbMonth);
			// The match is on the label, so "monthEnd" must equal the constant name exactly, e.g.
			// "March"; the confirm pages fill it from the "month" label that getArg sent.
			if(arg.get("monthEnd")!= null){
				if (arg.get("monthEnd").equals(listitem.getLabel())) {
					listitem.setSelected(true);
				} 
			}
		}
	}
	
	/**
	 * Method to load year data when add and edit click
	 * @throws DraritorException
	 */
	private void goYearSelected() throws DraritorException {
		// The years come from two system parameters; with a past count of 2, a future count of 1
		// and current year Y, the items are Y-2, Y-1, Y and Y+1, in that order.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam = null;
		Listitem listitem = null;
		try {
			sysParam = refEngine.getSysParamById(SysParamId.NUMBER_OF_PAST_YEAR);
		} catch (DraritorException e) {
			// If the past-year parameter can't be read, the current year alone is added, and only
			// when the combo is still empty, so it is never listed twice.
			if (cmbYear.getItemCount() == 0) {
				listitem = new Listitem();
				int year = Calendar.getInstance().get(Calendar.YEAR);
				listitem.setValue(year);
				listitem.setLabel(String.valueOf(year));
				listitem.setParent(cmbYear);
			}
		}
		if (sysParam != null) {
			// A value that isn't numeric throws NumberFormatException, which isn't caught here;
			// the loop runs down to i = 0, so the current year is always part of the past range,
			// and a negative count adds nothing.
			int paramValue = Integer.parseInt(sysParam.getParamValue());
			Calendar cal = Calendar.getInstance();
			int yearValue = 0;
			int year = cal.get(Calendar.YEAR);
			for (int i = paramValue; i >= 0; i--) {
				yearValue = year - i;
				listitem = new Listitem();
				listitem.setValue(yearValue);
				listitem.setLabel(String.valueOf(yearValue));
				listitem.setParent(cmbYear);
			}
		}
		try {
			sysParam = refEngine.getSysParamById(SysParamId.NUMBER_OF_FUTURE_YEAR);
		} catch (DraritorException e) {
			if (cmbYear.getItemCount() == 0) {
				listitem = new Listitem();
				int year = Calendar.getInstance().get(Calendar.YEAR);
				listitem.setValue(year);
				listitem.setLabel(String.valueOf(year));
				listitem.setParent(cmbYear);
			}
		}
		if (sysParam != null) {
			int paramValue = Integer.parseInt(sysParam.getParamValue());
			Calendar cal = Calendar.getInstance();
			int yearValue = 0;
			int year = cal.get(Calendar.YEAR);
			// Starting at 1 keeps the current year, already added by the past loop, from being
			// listed again.
			for (int i = 1; i <= paramValue; i++) {
				yearValue = year + i;
				listitem = new Listitem();
				listitem.setValue(yearValue);
				listitem.setLabel(String.valueOf(yearValue));
				listitem.setParent(cmbYear);
			}
		}
		// Once the whole list is built, the item whose label equals the "yearEnd" string is
		// selected; if nothing matches, nothing is selected.
		List<Listitem> years = cmbYear.getItems();
		for (Listitem year : years) {
			if(arg.get("yearEnd")!= null){
				if (arg.get("yearEnd").equals(year.getLabel())) {
					year.setSelected(true);
				} 
			}
		}
	}
	
	/**
	 * Method to load year data
	 * @throws DraritorException
	 */
	private void goYear() throws DraritorException {
		// Builds the same year list as goYearSelected but leaves it unselected.
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParam = null;
		Listitem listitem = null;
		try {
			sysParam = refEngine.getSysParamById(SysParamId.NUMBER_OF_PAST_YEAR);
		} catch (DraritorException e) {
			if (cmbYear.getItemCount() == 0) {
				listitem = new Listitem();
				int year = Calendar.getInstance().get(Calendar.YEAR);
				listitem.setValue(year);
				listitem.setLabel(String.valueOf(year));
				listitem.setParent(cmbYear);
			}
		}
		if (sysParam != null) {
			int paramValue = Integer.parseInt(sysParam.getParamValue());
			Calendar cal = Calendar.getInstance();
			int yearValue = 0;
			int year = cal.get(Calendar.YEAR);
			for (int i = paramValue; i >= 0; i--) {
				yearValue = year - i;
				listitem = new Listitem();
				listitem.setValue(yearValue);
				listitem.setLabel(String.valueOf(yearValue));
				listitem.setParent(cmbYear);
			}
		}
		try {
			sysParam = refEngine.getSysParamById(SysParamId.NUMBER_OF_FUTURE_YEAR);
		} catch (DraritorException e) {
			if (cmbYear.getItemCount() == 0) {
				listitem = new Listitem();
				int year = Calendar.getInstance().get(Calendar.YEAR);
				listitem.setValue(year);
				listitem.setLabel(String.valueOf(year));
				listitem.setParent(cmbYear);
			}
		}
		if (sysParam != null) {
			int paramValue = Integer.parseInt(sysParam.getParamValue());
			Calendar cal = Calendar.getInstance();
			int yearValue = 0;
			int year = cal.get(Calendar.YEAR);
			for (int i = 1; i <= paramValue; i++) {
				yearValue = year + i;
				listitem = new Listitem();
				listitem.setValue(yearValue);
				listitem.setLabel(String.valueOf(yearValue));
				listitem.setParent(cmbYear);
			}
		}
	}
	
	/**
	 * Gives the report resource name only when both combos pass validation, and null otherwise.
	 */
	public String getReportName() {
		if (doValidateReport()) {
			return ResourceHelper.getUtResource("report.ut_bi_report2");
		}
		return null;
	}

	private boolean doValidateReport() {
		boolean flag = true;
		// Both checks run every time, with no early return, so the month and year error labels are
		// both updated in one pass.
		if (ComponentValidation.isEmptyCombobox(cmbMonth, errMonth)) {
			flag = false;
		}
		if (ComponentValidation.isEmptyCombobox(cmbYear, errYear)) {
			flag = false;
		}
		return flag;
	}
	
	public Map<String, Object> getArg(){		
		Map<String, Object> args = new HashMap<String, Object>();
		// An index of -1 means nothing is selected, and the key is then left out of the map rather
		// than set to null.
		if (cmbMonth.getSelectedIndex() != -1) {
			args.put("month", cmbMonth.getSelectedItem().getLabel());
		}
		if (cmbYear.getSelectedIndex() != -1) {
			args.put("year", cmbYear.getSelectedItem().getLabel());
		}
		// The portfolio date of the ratios just added or edited, under the name the edit page reads.
		args.put("dtPortfolioDate", arg.get("ratioDate"));
		return args;
	}
	
	/**
	 * Method to open Add Ratio Page
	 * @param e
	 */
	public void onClick$btnAdd(Event e){
		// The Add and Edit pages both get the same map from getArg.
		navigateTo(ResourceHelper.getUtResource("zul.UTBiReportAddRatio"), getArg(),winUTBiReport);
	}
	
	/**
	 * Method to open Edit Ratio Page
	 * @param e
	 */
	public void onClick$btnEdit(Event e){
		navigateTo(ResourceHelper.getUtResource("zul.UTBiReportEditRatio"), getArg(),winUTBiReport);		
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Needs an item selected in both combos, or getSelectedItem returns null; for "September"
		// the result is "SEP" followed by "-" and the year label.
		String monthName = cmbMonth.getSelectedItem().getLabel().substring(0,3);
		String year = cmbYear.getSelectedItem().getLabel();
		String biReportDate = monthName.toUpperCase().concat("-"+year);
		param.put("month", biReportDate);
		param.put("p_dateformat", FormatterUtil.getDateFormat());
		return param;
	 }
	
	/**
	 * Handler method for navigating to next page
	 * @param url
	 * @param arg
	 */
	@Override
	public void navigateTo(String url, Map<String, Object> arg, Component from) {
		// The parent is read before the detach, which clears it; the new page is created under
		// that same parent, so it takes this window's place.
		Component parent = from.getParent();
		Executions.createComponents(url, parent, arg);
		from.detach();
	}
}
