/*
 * Drives a sales commission report screen: it sets two date boxes to today, fills the sales and
 * branch drop-downs, checks that the date range runs forward and builds the report parameters.
 * Dates pass through one SimpleDateFormat, sdf, whose pattern comes from a resource key; it
 * formats dates for the parameter map and parses them back for the range check. getReportName runs
 * that check and also shows or hides the errDateReport label, so its result and the label's
 * visibility change together.
 */
package draritor.avantrade.ut.web.report.salescommision.controller;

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
 * Class UTSalesCommisionReportComposer untuk mengenerate report commission.
 * 
 *
 */
public class UTSalesCommisionReportComposer extends CommonReportComposer{

	private static final long serialVersionUID = -4663002197955915672L;
	/**
	 * Shared by getReportName, validateDate and getReportParameter; its pattern is read separately
	 * from the display format set on the date boxes.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	private Listbox cmbSales;
	private Listbox cmbBranch;
	private DateboxRefined dtDateFrom;
	private DateboxRefined dtDateTo;
	private Label errDateReport;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Both boxes start at DateUtil.getDateOnly(new Date()), so an untouched form passes the
		// range check because from equals to.
		super.doAfterCompose(comp);
		
		dtDateFrom.setFormat(FormatterUtil.getDateFormat());
		dtDateFrom.setValue(DateUtil.getDateOnly(new Date()));
		
		dtDateTo.setFormat(FormatterUtil.getDateFormat());
		dtDateTo.setValue(DateUtil.getDateOnly(new Date()));
		loadSalesCode();
		loadBranchCode();

	}
	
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
	 * Only branches returned for the principal's context id are offered, whereas loadSalesCode
	 * lists every sales entry; each item shows the name and carries the code.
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
	 * Returns null when either date is empty or the range check fails; only an equal or forward
	 * range yields the commission report key.
	 */
	public String getReportName() {
		if(dtDateFrom.getValue() != null && dtDateTo.getValue() != null)
		{
			if(validateDate(sdf.format(dtDateFrom.getValue()), sdf.format(dtDateTo.getValue())))
			{
				return ResourceHelper.getUtResource("report.ut_sales_commision");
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
		// Both strings are re-parsed with sdf, so the comparison works at the precision of its
		// pattern; for example, from the 10th and to the 9th gives compareTo > 0, shows the error
		// label and returns false.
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
			// A string sdf cannot parse only prints the stack trace, then falls through to hide
			// the label and return true.
			e.printStackTrace();
		}
		// Reached for an equal or forward range, which also hides a label left visible by an
		// earlier failed check.
		errDateReport.setVisible(false);
		return true;
	}

	/**
	 * Fills the map whenever both dates are set, without the order check done in getReportName;
	 * with either date missing the map is empty. Sales and branch codes go in under "salesCode"
	 * and "branchCode" only when selected.
	 */
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		if(dtDateFrom.getValue() != null && dtDateTo.getValue() != null)
		{
			if(ComponentValidation.isSelected(cmbSales))
			{
				param.put("salesCode", cmbSales.getSelectedItem().getValue());
			}
			if(ComponentValidation.isSelected(cmbBranch))
			{
				param.put("branchCode", cmbBranch.getSelectedItem().getValue());
			}
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("dateFrom", sdf.format(dtDateFrom.getValue()));
			param.put("dateTo", sdf.format(dtDateTo.getValue()));		
		}
		return param;
	}
}
