/*
 * Gathers inputs for the management fee distribution report and turns them into report parameters.
 * Compose fills the year, month and investment manager lists and swallows any failure. The product
 * and branch are picked in modal popups that receive this composer as "caller" and report back
 * through doAfterSelectProduct and doAfterSelectBranch, which store productId and branchCode.
 * getReportName runs the validation of month, year, manager and product. getReportParameter then
 * builds an Indonesian-locale period label and start and end dates derived by ManagementFeeEngine
 * from the product setup. Because getReportParameter reads the selected items directly, it depends
 * on that validation having passed.
 */
package draritor.avantrade.ut.web.report.feereconciliation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Month;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ManagementFeeEngine;
import draritor.avantrade.ut.web.common.controller.UTCommonSelectBranchInterface;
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
import org.zkoss.zk.ui.SuspendNotAllowedException;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTManagementFeeDistributionReportComposer extends CommonReportComposer implements UTTransactionSearchProductPopupCallerInterface, UTCommonSelectBranchInterface {
	
	private final Logger log = LogManager.getLogger(UTManagementFeeDistributionReportComposer.class);
	
	private Window winUTManagementFeeDistributionReport;
	private Listbox cmbMonth, cmbYear, cmbInvManager;
	private Textbox txtProductName, txtBranchName;
	private String branchCode;
	/**
	 * Set only by doAfterSelectProduct; used both for the period lookup and for p_product_id.
	 */
	private UUID productId;
	/**
	 * Last chosen manager id, kept so a change of manager can be detected.
	 */
	private UUID invManagerId;	
	private Label errMonth, errYear, errInvManager, errProduct;
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	private static final Logger logger = LogManager.getLogger(UTManagementFeeDistributionReportComposer.class);	
	
	public UTManagementFeeDistributionReportComposer() {
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		
		try {
			super.doAfterCompose(comp);
			
			InputDataUtils.setManagementFeePeriodYear(cmbYear, null);
			goMonth();
			loadInvManager();
		} catch (Exception e) {
			// initialization failures are ignored
		}
	}
	
	/**
	 * Adds January through December in calendar order, with the Month code as the value and the
	 * enum name as the label. getReportParameter uses the code minus one as an index into the
	 * locale month names.
	 */
	public void goMonth(){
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
		for(Month month : months){
			final Listitem listitem = new Listitem();
			listitem.setValue(month.getCode());
			listitem.setLabel(month.name());
			listitem.setParent(cmbMonth);
		}
	}
	
	/**
	 * Adds one item per year from 2014 up to and including the current year, with the year held as
	 * an Integer value.
	 */
	public void goYear(){
		Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
		for(int yearValue=2014; yearValue <= year; yearValue++){
			final Listitem listitem = new Listitem();
			listitem.setValue(yearValue);
			listitem.setLabel(String.valueOf(yearValue));
			listitem.setParent(cmbYear);
		}
	}
	
	private void loadInvManager() throws DraritorException{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<InvestmentManager> invManagerList = engineRef.getInvestmentManagers();
		for (InvestmentManager invManager : invManagerList) {
			final Listitem listitem = new Listitem();
			listitem.setLabel(invManager.getFullName());
			listitem.setValue(invManager.getInvManagerId());
			listitem.setParent(cmbInvManager);
		}
	}
	
	public void onSelect$cmbInvManager(Event e) throws DraritorException{
		try {
			// clear the chosen product when the investment manager changes
			if(invManagerId == null || invManagerId != cmbInvManager.getSelectedItem().getValue()){
				txtProductName.setValue("");
			}
			// With no selection, getSelectedItem returns null and the resulting exception is
			// caught, leaving the state unchanged.
			invManagerId = (UUID) cmbInvManager.getSelectedItem().getValue();
		} catch (Exception e1) {
			// nothing selected
		}		
	}
	
	public void onClick$btnProductSearch() throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
        try {
        	Product product = new Product();
        	args.put("object", product);
            args.put("caller", this);
            // The popup is asked to filter by manager; invManagerId is added only when a manager
            // is selected.
            args.put("filter", "byInvManager");
            if(cmbInvManager.getSelectedIndex() != -1){
            	args.put("invManagerId", cmbInvManager.getSelectedItem().getValue());
            }
            // The popup is attached to this window's parent; any failure is only logged.
            Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.UTProductSearchProductPopup"), winUTManagementFeeDistributionReport.getParent(), args);            
            ((Window) c).doModal();
        } catch (final Exception ex) {
        	logger.error(ex.getMessage(), ex);
        }
	}
	
	@Override
	public void doAfterSelectProduct(Product product) {
		// A product without a name leaves both the textbox and productId unchanged.
		if(product.getProductName() != null){
			txtProductName.setValue(product.getProductName());
			productId = product.getProductId();
		}
	}
	
	public void onClick$btnBranchSearch(Event e){
		Map<String, Object> args = new HashMap<String, Object>();
        Branch branch = new Branch();
        
        args.put("caller", this);
        args.put("object", branch);
        // Unlike the product popup, the branch popup is attached to this window itself.
        Component c = Executions.createComponents(ResourceHelper.getUtResource("zul.searchBranch"), winUTManagementFeeDistributionReport, args);
        try {
            ((Window) c).doModal();
        } catch (SuspendNotAllowedException e1) {
            logger.error(e1.getMessage(), e1);
        } catch (InterruptedException e1) {
            logger.error(e1.getMessage(), e1);
        }
	}

	@Override
	public void doAfterSelectBranch(Branch branch) {
		// The branch code is optional; without a selection, p_branch_code is omitted.
		if(branch.getBranchId() != null){
			txtBranchName.setValue(branch.getBranchName());
			branchCode = branch.getBranchCode();
		}
	}
	
	public String getReportName() {		
		if(doValidateReport())
			return ResourceHelper.getUtResource("report.ut_management_fee_distribution");
		else
			return null;
	}
	
	private boolean doValidateReport() {
		// All four checks run even after one fails, so every field's error label is evaluated in a
		// single pass.
		boolean flag = true;
		if(ComponentValidation.isEmptyCombobox(cmbMonth, errMonth)) flag = false;		
		if(ComponentValidation.isEmptyCombobox(cmbYear, errYear)) flag = false;		
		if(ComponentValidation.isEmptyCombobox(cmbInvManager, errInvManager)) flag = false;		
		if(ComponentValidation.isEmptyTextbox(txtProductName, errProduct)) flag = false;		
		return flag;
	}

	@Override
	public Map<String, Object> getReportParameter() {		

		Map<String, Object> param = new HashMap<String, Object>();
		
		// Indonesian month names indexed from 0. Example: a month value of 3 gives index 2, the
		// third month's name, followed by a space and the year label.
		String[] monthsName = DateFormatSymbols.getInstance(new Locale("id", "ID")).getMonths();
		String month = monthsName[(int)cmbMonth.getSelectedItem().getValue()-1];
		String year = cmbYear.getSelectedItem().getLabel();
		String monthYear = month.concat(" "+year);
		param.put("p_period", monthYear);
		
		// The item values are unboxed to int; a missing selection here would throw, which is why
		// validation must pass first.
		Map<String, String> dateFromTo = generateStartEndPeriod((int)cmbMonth.getSelectedItem().getValue(), (int)cmbYear.getSelectedItem().getValue());
		
		// If the engine failed, the map is empty and both dates go in as null.
		param.put("p_date_from", dateFromTo.get("startDate"));
		param.put("p_date_to", dateFromTo.get("endDate"));
		
		// The product id is sent only while the textbox shows a product name.
		if(txtProductName.getValue() != null && !txtProductName.getValue().isEmpty()){
			param.put("p_product_id", productId);
		}
		
		if(branchCode != null){
			param.put("p_branch_code", branchCode);
		}
		
		logger.info("param: "+param);
		
		return param;
	}
	
	//start & end period
	private Map<String, String> generateStartEndPeriod(int period, int year){
		// Both calendars start at the current time and are filled in place by the engine from the
		// product setup for the given year and month. They are then formatted with the report date
		// pattern. On DraritorException the stack trace is printed and an empty map is returned.
		ManagementFeeEngine managementFeeEngine = (ManagementFeeEngine)ContextHelper.getApplicationContext().getBean("ManagementFeeEngine");
		Map<String, String> startEndDate = new HashMap<String, String>();
		try {
			Calendar startDate = Calendar.getInstance();
			Calendar endDate = Calendar.getInstance();
			
			managementFeeEngine.setStartAndEndPeriodFromProductSetup(productId, year, period, startDate, endDate);
			String strStartDate =sdf.format(startDate.getTime());
			String strEndDate = sdf.format(endDate.getTime());
			startEndDate.put("startDate", strStartDate);
			startEndDate.put("endDate", strEndDate);
		} catch (DraritorException e) {
			e.printStackTrace();
		}
		log.info("start date: "+startEndDate.get("startDate"));
		log.info("end date: "+startEndDate.get("endDate"));
		return startEndDate;
	}
	
}
