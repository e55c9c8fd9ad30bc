/*
 * Lets the user pick a month and a year for the mutual fund transaction report and sends them as
 * one upper-case month-year string. The year list runs from 2014 to the current year. The month
 * list starts with a please-select entry and is rebuilt whenever the year changes. For the current
 * year it is cut down to the months before the current one, and the previous month choice is kept
 * by its label. getReportName validates both lists, and getReportParameter reads their selected
 * items on the assumption that validation passed.
 */
package draritor.avantrade.ut.web.report.mutualfundtransaction.controller;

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

public class UTMutualFundTransactionReport extends CommonReportComposer {

	private Listbox cmbMonth;

	private Listbox cmbYear;
	
	private Label errMonth;
	
	private Label errYear;
	
	private static final Logger logger = LogManager.getLogger(FundPriceProcessingJob.class);
	
    @Override
    public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		goYear();
		goMonth("");
	}
	
	public void goMonth(String selectedMonth){
		
		if(cmbMonth != null) {
			cmbMonth.getItems().clear();
		}
		
		// The placeholder's value is an empty string and it comes first, ahead of the twelve
		// months.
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
		
		if(cmbYear.getSelectedItem() != null && cmbYear.getSelectedIndex() > 0) {
			// The year item's value is the Integer set in goYear, and it is compared with the
			// autoboxed current year.
			if(cmbYear.getSelectedItem().getValue().equals(cal.get(Calendar.YEAR))) {
				// Calendar.MONTH is zero-based. In April it returns 3, so only January to March
				// are listed, which leaves out the current month.
				monthLimit = cal.get(Calendar.MONTH);
			}
		}
		
		int count = 0;
		
    	for(Month month :months){
    		// The placeholder is not counted, so monthLimit caps only the real months.
    		if(count >= monthLimit) break;
    		Listitem listitem = new Listitem();
    		listitem.setValue(month.getCode());
    		listitem.setLabel(month.name());
    		// Items are labelled with month.name(), so the label passed back from onSelect$cmbYear
    		// matches here. The choice survives the rebuild if that month is still within the
    		// limit.
    		if(month.name().equalsIgnoreCase(selectedMonth)) {
    			listitem.setSelected(true);
    		}
    		listitem.setParent(cmbMonth); 
    		count++;
    	}
	}
	
	public void goYear(){
		
		Calendar cal = Calendar.getInstance();
		
		int year = cal.get(Calendar.YEAR);
		
		// The value is stored as an Integer, which goMonth relies on when it compares with the
		// current year.
		for(int yearValue = 2014; yearValue <= year; yearValue++) {
			Listitem listitem = new Listitem();
    		listitem.setValue(yearValue);
    		listitem.setLabel(String.valueOf(yearValue));
    		listitem.setParent(cmbYear); 
		}
	}
	

	public void onSelect$cmbYear(Event e){
		
		String selected = "";
		
		// The current month label is captured before goMonth clears and rebuilds the list.
		if(cmbMonth != null && cmbMonth.getSelectedIndex() != -1) {
			selected = cmbMonth.getSelectedItem().getLabel();
		}
		
		goMonth(selected);
	}
	
	public String getReportName() {
		if(doValidateReport()) {
			return ResourceHelper.getUtResource("report.ut_mutual_fund_transaction");
		}
		
		return null;
	}
	
	private boolean doValidateReport() {
		// Both error labels are hidden first. Both checks then run without short-circuiting, so
		// each list gets its own error shown.
		boolean flag = true;
		errMonth.setVisible(false);
		errYear.setVisible(false);
		
		if(ComponentValidation.isEmptyCombobox(cmbMonth, errMonth)) {
			flag = false;
		}
		
		if(ComponentValidation.isEmptyCombobox(cmbYear, errYear)) {
			flag = false;
		}
		
		return flag;
	}
	
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		// The first three letters of the month label, upper-cased, are joined to the year label.
		// For example, September becomes "SEP-" followed by the year. A selected month must exist
		// or getSelectedItem returns null.
		String monthName = cmbMonth.getSelectedItem().getLabel().substring(0, 3);
		String year = cmbYear.getSelectedItem().getLabel();
		
		String monthYear = monthName.toUpperCase().concat("-" + year);
		
		param.put("p_month_year",  monthYear);
		param.put("p_dateformat", FormatterUtil.getDateFormat());
			
		return param;
	}
	
}
