/*
 * Backs the filter screen for today's order report. On compose it shows today's date in a label,
 * reads the application type from a system parameter and uses it to choose which filter rows are
 * visible and which lists are filled. A selling-agent installation gets branch and sales lists,
 * and a custodian installation gets a selling-agent list. Any other type leaves the rows as the
 * zul defines them and loads no list. getReportParameter follows the same split, so only the
 * filters of the active type reach the report.
 */
package draritor.avantrade.ut.web.report.todayorder.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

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
import org.zkoss.zul.Row;

public class UTTodayOrderReportComposer extends CommonReportComposer {

	private static final long serialVersionUID = -2999536831000348537L;

	/**
	 * Formats today's date for lblTransactionDate; p_trx_date then carries the formatted string
	 * rather than a Date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	private short appType;

	//Variable From Zul
	private Label lblTransactionDate;

	private Listbox cmbBranchName;
	private Listbox cmbSalesName;
	private Listbox cmbSellingAgentName;

	private Row branchRow;
	private Row salesRow;
	private Row saRow;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Filled right after compose, so the label checks in getReportName and getReportParameter
		// pass on a normal screen.
		lblTransactionDate.setValue(sdf.format(new Date()));
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		
		// appType is compared with each type's code; the two branches show complementary rows, and
		// a value matching neither changes no visibility and loads nothing.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			branchRow.setVisible(true);
			salesRow.setVisible(true);
			saRow.setVisible(false);
			loadBranchCode();
			loadSalesCode();
		} else if(appType == ApplicationType.CUSTODIAN.getCode()){
			branchRow.setVisible(false);
			salesRow.setVisible(false);
			saRow.setVisible(true);
			loadSellingAgent();
		}
		
	}

	private void loadBranchCode() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Branches are limited to those returned for the logged-in principal's context id, the
		// same id later sent as p_branch_id.
		UUID id_user = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
		List<Branch> branchList = engineRef.getBranchesByIdUser(id_user);

		for (Branch branch : branchList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(branch.getBranchName());
			listitem.setValue(branch.getBranchCode());
			listitem.setParent(cmbBranchName);
		}
		// Index 0 is preselected, so the first branch counts as chosen unless the user changes it;
		// loadSalesCode and loadSellingAgent do the same for their lists.
		cmbBranchName.setSelectedIndex(0);
	}
	
	private void loadSalesCode() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Sales> salesList = engineRef.getListSales();
		
		for (Sales sales : salesList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(sales.getSalesName());
			listitem.setValue(sales.getSalesCode());
			listitem.setParent(cmbSalesName);
		}
		cmbSalesName.setSelectedIndex(0);
	}
	
	private void loadSellingAgent() throws DraritorException {
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		
		List<SellingAgent> sellingAgentList = engineRef.getSellingAgents();
		
		for(SellingAgent sellingAgent : sellingAgentList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(sellingAgent.getFullName());
			listitem.setValue(sellingAgent.getSellingAgentCode());
			listitem.setParent(cmbSellingAgentName);
		}
		
		cmbSellingAgentName.setSelectedIndex(0);
	}

	public String getReportName() {
		if (lblTransactionDate.getValue() != null) {
			return ResourceHelper.getUtResource("report.ut_today_order");
		} else {
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// An empty map is returned if the label has no value.
		if (lblTransactionDate.getValue() != null) {

			// p_dateformat comes from FormatterUtil, while the label text was produced by sdf from
			// the report resource pattern.
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			param.put("p_trx_date", lblTransactionDate.getValue());
			
			// Although the keys end in _name, the values sent are codes, because each list item's
			// value is the branch, sales or selling-agent code.
			if(appType == ApplicationType.SELLINGAGENT.getCode()){
				if(ComponentValidation.isSelected(cmbBranchName)){
					param.put("p_branch_name",cmbBranchName.getSelectedItem().getValue());
				}
				
				if(ComponentValidation.isSelected(cmbSalesName)){
					param.put("p_sales_name", cmbSalesName.getSelectedItem().getValue());
				}
			} else if(appType == ApplicationType.CUSTODIAN.getCode()){
				if(ComponentValidation.isSelected(cmbSellingAgentName)) {
					param.put("p_selling_agent_name", cmbSellingAgentName.getSelectedItem().getValue());
				}
			}
			
			// Sent whatever the application type, taken from the authenticated principal's context
			// id.
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			
			// The short read in doAfterCompose, so the report can apply the same type split.
			param.put("appType", appType);

		}
		return param;
	}

}
