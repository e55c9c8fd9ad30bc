/*
 * Drives a sales performance report screen. After composition it presets both dates to today and
 * fills the branch and sales listboxes from the reference lookup engine, labelling each item with
 * a name and giving it a code as its value. On the view click, doValidate checks the dates against
 * the clock and against each other, and the inherited view handling runs only if that check
 * passes. getReportName and getReportParameter need both dates set and otherwise give null and an
 * empty map.
 */
package draritor.avantrade.fi.web.report.salesperformance.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

public class FISalesPerformanceReportComposer extends CommonReportComposer{
	private static final long serialVersionUID = -2045291909195921091L;	
	
	private Listbox cmbBranch;
	private Listbox cmbSales;
	private DateboxRefined dtDateFrom;
	private DateboxRefined dtDateTo;
	private Label errFromDateGreaterThanSystemDate;
	private Label errToDateGreaterThanSystemDate;
	private Label errFromDateGreaterThanToDate;
	/**
	 * Pattern for the date parameter strings comes from the resource bundle and is separate from
	 * the display format set on the dateboxes.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		dtDateFrom.setFormat(FormatterUtil.getDateFormat());
		// Dates are cut to midnight so that today passes the later comparison with the current
		// time, which includes the time of day.
		dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		dtDateTo.setFormat(FormatterUtil.getDateFormat());
		dtDateTo.setValue(DateUtil.getDateOnly(new Date()));
		this.loadBranchCode();
		this.loadSalesCode();
	}
	
	@SuppressWarnings("unchecked")
	private void loadBranchCode() throws DraritorException{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine"); 
		List<Branch> branchList = engineRef.getBranches();		
		// Items keep the order the engine returns; the visible label is the branch name and the
		// value read back into the parameters is the branch code.
		for(Branch branch : branchList){
			Listitem listitem = new Listitem();
			listitem.setLabel(branch.getBranchName());
			listitem.setValue(branch.getBranchCode());
			listitem.setParent(cmbBranch);
		}
	}

	@SuppressWarnings("unchecked")
	private void loadSalesCode() throws DraritorException{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine"); 
		List<Sales> salesList = engineRef.getListSales();		
		for(Sales sales : salesList){
			Listitem listitem = new Listitem();
			listitem.setLabel(sales.getSalesName());
			listitem.setValue(sales.getSalesCode());
			listitem.setParent(cmbSales);
		}
	}

	public String getReportName() {
		if(dtDateFrom.getValue() != null && dtDateTo.getValue() != null) {
			return ResourceHelper.getFiResource("report.fi_sales_performance");
		}
		else {
			return null;
		}
		
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Branch and sales are optional filters whose keys are left out when nothing is selected,
		// while both date keys are always present once the dates are set.
		if(dtDateFrom.getValue() != null && dtDateTo.getValue() != null) {
			if(ComponentValidation.isSelected(cmbBranch))
				param.put("branchCode", cmbBranch.getSelectedItem().getValue());
			
			if(ComponentValidation.isSelected(cmbSales))
				param.put("salesCode", cmbSales.getSelectedItem().getValue());
			
			param.put("dateFrom", sdf.format(dtDateFrom.getValue()));	
			param.put("dateTo", sdf.format(dtDateTo.getValue()));	
		}
		return param;
	}
	
	private boolean doValidate() {
		boolean flag = true;
		// All three error labels are hidden first so messages from an earlier click do not remain
		// once the input is corrected.
		errFromDateGreaterThanSystemDate.setVisible(false);
		errToDateGreaterThanSystemDate.setVisible(false);
		errFromDateGreaterThanToDate.setVisible(false);
		
		Date systemDate = new Date();
		// At 14:00 today, a from date of today (midnight) compares lower and passes, and tomorrow
		// compares higher and shows the error; the from-after-to check runs only when the from
		// date is not flagged as future.
		if( (dtDateFrom.getValue() != null) && (dtDateFrom.getValue().compareTo(systemDate) > 0)) {
			errFromDateGreaterThanSystemDate.setVisible(true);
			flag = false;
		}
		else if( (dtDateFrom.getValue() != null) && (dtDateTo.getValue() != null) &&
				(dtDateFrom.getValue().compareTo(dtDateTo.getValue()) > 0)) {
			errFromDateGreaterThanToDate.setVisible(true);
			flag = false;
		}
		if ((dtDateTo.getValue() != null) && (dtDateTo.getValue().compareTo(systemDate) > 0)) {
			errToDateGreaterThanSystemDate.setVisible(true);
			flag = false;
		}
		
		return flag;
	}
	
	@Override
	public void onClick$btnView(Event e) {
		if(doValidate()){
			super.onClick$btnView(e);
		}
	}
}
