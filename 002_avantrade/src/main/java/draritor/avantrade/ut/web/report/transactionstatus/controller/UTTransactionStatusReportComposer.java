/*
 * Backs the transaction status report filter screen. After composition it sets both date boxes to
 * today and reads the application type system parameter. That type decides whether the branch and
 * sales rows or the selling-agent row is shown, and only the visible rows' listboxes are filled.
 * Product and status lists are filled in every case. getReportName and getReportParameter both
 * require both dates. The parameter map carries the formatted dates, any selected filters that
 * belong to the stored application type, and the principal's context id.
 */
package draritor.avantrade.ut.web.report.transactionstatus.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;

public class UTTransactionStatusReportComposer extends CommonReportComposer {
	
	private static final long serialVersionUID = 6830635608259957392L;
	
	/**
	 * Set once in doAfterCompose from the APPLICATION_TYPE system parameter; getReportParameter
	 * compares it with the same codes, so it must be populated before parameters are built.
	 */
	private short appType;
	
	private Listbox cmbProductName;
	private DateboxRefined dtTransactionDateStart;
	private DateboxRefined dtTransactionDateEnd;
	private Listbox cmbBranchName;
	private Listbox cmbSalesName;
	private Listbox cmbSellingAgentName;
	private Listbox cmbTransactionStatus;
	private Row branchRow;
	private Row salesRow;
	private Row saRow;
	/**
	 * Formats dates for report parameters using the resource pattern, which is separate from the
	 * display format set on the date boxes.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		dtTransactionDateStart.setFormat(FormatterUtil.getDateFormat());
		// Both bounds default to the current date, so the report name and parameters are available
		// without user input.
		dtTransactionDateStart.setValue(DateUtil.getDateOnly(new Date()));
		dtTransactionDateEnd.setFormat(FormatterUtil.getDateFormat());
		dtTransactionDateEnd.setValue(DateUtil.getDateOnly(new Date()));
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The parameter value is parsed as a short; a non-numeric value makes Short.valueOf throw
		// NumberFormatException and composition fails.
		this.appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		
		// For any other application type, no row visibility is changed here and the branch, sales
		// and selling-agent lists stay empty.
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			this.branchRow.setVisible(true);
			this.salesRow.setVisible(true);
			this.saRow.setVisible(false);
			this.loadBranchCode();
			this.loadSalesCode();
		}
		else if(appType == ApplicationType.CUSTODIAN.getCode()){
			this.branchRow.setVisible(false);
			this.salesRow.setVisible(false);
			this.saRow.setVisible(true);
			this.loadSellingAgent();
		}
		
		this.loadProductCode();
		this.loadTransactionStatus();
	}

	private void loadProductCode() throws DraritorException{
		UTReferenceLookupEngine utEngineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		List<Product> productList = utEngineRef.getProducts();

		for (Product product : productList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
	}
	
	private void loadTransactionStatus() throws DraritorException{
		// getEnumConstants returns every TransactionStatus in declaration order; each item shows
		// the status value and carries its code.
		TransactionStatus[] transactionStatus = TransactionStatus.class.getEnumConstants();
		
		for (TransactionStatus data : transactionStatus) {
			Listitem listitem = new Listitem();
			listitem.setLabel(data.getValue());
			listitem.setValue(data.getCode());
			listitem.setParent(cmbTransactionStatus);
		}
	}
	
	private void loadBranchCode() throws DraritorException{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// Branches are limited to the authenticated principal's context id, the same id later sent
		// as p_branch_id.
		UUID id_user = SecurityContextHelper.getAuthenticatedPrincipal().getContextId();
		List<Branch> branchList = engineRef.getBranchesByIdUser(id_user);

		for (Branch branch : branchList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(branch.getBranchName());
			listitem.setValue(branch.getBranchCode());
			listitem.setParent(cmbBranchName);
		}
	}
	
	private void loadSalesCode() throws DraritorException{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		List<Sales> salesList = engineRef.getListSales();

		for (Sales sales : salesList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(sales.getSalesName());
			listitem.setValue(sales.getSalesCode());
			listitem.setParent(cmbSalesName);
		}
	}
	
	private void loadSellingAgent() throws DraritorException{
		UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		
		List<SellingAgent> sellingAgentList = engineRef.getSellingAgents();

		for (SellingAgent sellingAgent : sellingAgentList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(sellingAgent.getFullName());
			listitem.setValue(sellingAgent.getSellingAgentCode());
			listitem.setParent(cmbSellingAgentName);
		}
		// Preselects the first agent so the custodian view starts with a selected agent rather
		// than none.
		cmbSellingAgentName.setSelectedIndex(0);
	}
	
	public String getReportName() {
		// Stays null unless both dates are set, so callers get no report name for an incomplete
		// range.
		String reportName = null;
		if(dtTransactionDateStart.getValue() != null && dtTransactionDateEnd.getValue() != null){
			reportName = ResourceHelper.getUtResource("report.ut_transaction_status");
		}

		return reportName;
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();

		// If either date is missing, the empty map is returned.
		if (dtTransactionDateStart.getValue() != null && dtTransactionDateEnd.getValue() != null) {
			
			if(ComponentValidation.isSelected(cmbProductName)){
				// The value sent under productName is the product code, because loadProductCode
				// stores the code as the item value.
				param.put("productName",this.cmbProductName.getSelectedItem().getValue());
			}
			
			// The transaction date range is sent under the priceDate keys, formatted with the
			// report pattern in sdf.
			param.put("priceDateStart", this.sdf.format(dtTransactionDateStart.getValue()));
			param.put("priceDateEnd", this.sdf.format(dtTransactionDateEnd.getValue()));
			
			if(this.appType == ApplicationType.SELLINGAGENT.getCode()){
				
				if(ComponentValidation.isSelected(cmbBranchName)){
					// As with products, branchName and salesName carry the codes stored as item
					// values, not the displayed names.
					param.put("branchName",this.cmbBranchName.getSelectedItem().getValue());
				}
				
				if(ComponentValidation.isSelected(cmbSalesName)){
					param.put("salesName",this.cmbSalesName.getSelectedItem().getValue());
				}
				
			}
			else if(this.appType == ApplicationType.CUSTODIAN.getCode()){
				
				if(ComponentValidation.isSelected(cmbSellingAgentName)){
					param.put("saCode",this.cmbSellingAgentName.getSelectedItem().getValue());
				}
			}
			
			if(ComponentValidation.isSelected(cmbTransactionStatus)){
				param.put("trxStatus",this.cmbTransactionStatus.getSelectedItem().getValue());
			}
			
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			param.put("p_dateformat", FormatterUtil.getDateFormat());
			// appType is autoboxed to Short in the map.
			param.put("appType", this.appType);
		}
		return param;
	}
}
