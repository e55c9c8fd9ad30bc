/*
 * Controls a sales performance report screen: the from and to dates default to today, the branch
 * and sales lists are filled, and the user's choices become the report key and parameters. The sdf
 * field formats both dates as strings, which validateDate parses back and compares; a reversed
 * range makes the errDateReport label visible and getReportName return null. The same label is
 * hidden again on any later check that passes, so its visibility always reflects the most recent
 * call to getReportName.
 */
package draritor.avantrade.ut.web.report.salesperformance.controller;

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
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;

/**
 * 
 * Class UTSalesPerformanceReportComposer untuk melakukan control terhadap report Sales Performance.
 * 
 *
 */
public class UTSalesPerformanceReportComposer extends CommonReportComposer{

	private static final long serialVersionUID = -2045291909195921091L;
	private Listbox cmbBranch;
	private Listbox cmbSales;
	private DateboxRefined dtDateFrom;
	private DateboxRefined dtDateTo;
	private Label errDateReport;
	/**
	 * Its pattern comes from a resource key, separate from FormatterUtil.getDateFormat(), which
	 * only sets how the boxes display dates.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Dates are defaulted before the lists load; the two loaders fill separate boxes, so their
		// order between themselves does not matter.
		super.doAfterCompose(comp);
		
		dtDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		
		dtDateTo.setFormat(FormatterUtil.getDateFormat());
		dtDateTo.setValue(DateUtil.getDateOnly(new Date()));
		
		loadBranchCode();
		loadSalesCode();
	}
	
	/**
	 * Offers only the branches returned for the principal's context id, in list order, labelled by
	 * name and valued by branch code.
	 */
	private void loadBranchCode() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		UUID id_user = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
		List<Branch> branchList = engineRef.getBranchesByIdUser(id_user);
		
		for(Branch branch : branchList)
		{
			Listitem listitem = new Listitem();
			listitem.setLabel(branch.getBranchName());
			listitem.setValue(branch.getBranchCode());
			listitem.setParent(cmbBranch);
		}
	}

	/**
	 * Every sales entry from the lookup engine is added, labelled by name and valued by sales
	 * code.
	 */
	private void loadSalesCode() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<Sales> salesList = engineRef.getListSales();
		
		for(Sales sales : salesList)
		{
			Listitem listitem = new Listitem();
			listitem.setLabel(sales.getSalesName());
			listitem.setValue(sales.getSalesCode());
			listitem.setParent(cmbSales);
		}
	}
	
	/**
	 * Gives the performance report key only when both dates are set and validateDate accepts the
	 * range; otherwise returns null.
	 */
	public String getReportName() {
		if(dtDateFrom.getValue() != null && dtDateTo.getValue() != null)
		{
			if(validateDate(sdf.format(dtDateFrom.getValue()), sdf.format(dtDateTo.getValue())))
			{
				return ResourceHelper.getUtResource("report.ut_sales_performance");
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Method validateDate untuk melakukan validasi terhadap date parameter
	 * @param date_1 adalah date pertama
	 * @param date_2 adalah date kedua
	 * @return boolean 
	 */
	private boolean validateDate(String date_1, String date_2) {
		// Comparing the re-parsed values means equal dates pass: from and to both today gives
		// compareTo 0, so the label is hidden and true is returned.
		Date date1;
		Date date2;
		try {
			date1 = sdf.parse(date_1);
			date2 = sdf.parse(date_2);
			if(date1.compareTo(date2) > 0)
			{
				errDateReport.setVisible(true);
				return false;
			}
		} catch (ParseException e) {
			// On a parse failure the trace is printed and control continues to the lines below, so
			// the method still returns true.
			e.printStackTrace();
		}
		errDateReport.setVisible(false);
		return true;
	}

	/**
	 * Needs only both dates to be non-null; the order check is not repeated here. Branch and sales
	 * codes are added under "branchCode" and "salesCode" only when a selection exists, and
	 * "p_dateformat" passes the display pattern alongside the sdf-formatted dates.
	 */
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		if(dtDateFrom.getValue() != null && dtDateTo.getValue() != null)
		{
			if(ComponentValidation.isSelected(cmbBranch))
			{
				param.put("branchCode", cmbBranch.getSelectedItem().getValue());
			}
			if(ComponentValidation.isSelected(cmbSales))
			{
				param.put("salesCode", cmbSales.getSelectedItem().getValue());
			}
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("dateFrom", sdf.format(dtDateFrom.getValue()));
			param.put("dateTo", sdf.format(dtDateTo.getValue()));		
		}
		return param;
	}	
}
