/*
 * Backs a filter screen for a transaction-based report. After composing, the date box is set to
 * today, four drop-down lists are filled from the reference lookup engine and a fixed status list,
 * and the branch, sales and selling-agent rows are shown or hidden by the application-type system
 * parameter. getReportName and getReportParameter both depend on the date being set: without it
 * the name is null and the parameter map is empty. Status items carry only their label, so the
 * parameter step maps that label back to a status code.
 */
package draritor.avantrade.ut.web.report.specialfeereport.controller;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;

public class UTSpecialFeeReportComposer extends CommonReportComposer {
	
	private static final long serialVersionUID = -1516955227652173310L;
	
	/**
	 * The date pattern comes from a UT resource bundle key, read once when the composer is
	 * created.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat(ResourceHelper.getUtResource("report.date.param.format"));
	private DateboxRefined dtbDate;
	private Listbox cmbBranchName;
	private Listbox cmbSalesName;
	private Listbox cmbStatus;
	private Listbox cmbSellingAgentName;
	/**
	 * Holds the parsed application-type parameter; it stays zero if parsing or lookup fails.
	 */
	private short appType;
	private Row rowBranch;
	private Row rowSales;
	private Row rowSellingAgent;
	
	private static Logger logger = LogManager.getLogger(UTSpecialFeeReportComposer.class);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		this.dtbDate.setFormat(FormatterUtil.getDateFormat());
		this.dtbDate.setValue(DateUtil.getDateOnly(new Date()));
		
		this.loadBranchCode();
		this.loadSalesCode();
		this.loadTrxStatus();
		this.loadSellingAgentCode();
		
		// Runs after the lists are filled, so every list is populated even when its row ends up
		// hidden.
		this.applyConditionalAttribute();
	}

	private void applyConditionalAttribute(){
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		
		try {
			// A parameter value that is not a whole number in the short range throws
			// NumberFormatException, which is only logged, leaving the rows at their declared
			// visibility.
			this.appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		
			// An application type matching neither the selling-agent code nor the custodian code
			// changes no row.
			if(this.appType == ApplicationType.SELLINGAGENT.getCode()){
				this.rowBranch.setVisible(true);
				this.rowSales.setVisible(true);
				this.rowSellingAgent.setVisible(false);
			}else if (this.appType == ApplicationType.CUSTODIAN.getCode()) {
				this.rowBranch.setVisible(false);
				this.rowSales.setVisible(false);
				this.rowSellingAgent.setVisible(true);
			}
		} catch (NumberFormatException e) {
			logger.error(e.getMessage(), e);
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void loadBranchCode() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		UUID id_user = SecurityContextHelper.getAuthenticatedPrincipal()
				.getContextId();

		// Only branches linked to the logged-in principal's context id are offered; each item
		// shows the branch name but carries the branch code as its value.
		List<Branch> branchList = engineRef.getBranchesByIdUser(id_user);

		for (Branch branch : branchList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(branch.getBranchName());
			listitem.setValue(branch.getBranchCode());
			listitem.setParent(this.cmbBranchName);
		}
	}

	private void loadSalesCode() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");

		List<Sales> salesList = engineRef.getListSales();

		for (Sales sales : salesList) {
			Listitem listitem = new Listitem();
			listitem.setLabel(sales.getSalesName());
			listitem.setValue(sales.getSalesCode());
			listitem.setParent(this.cmbSalesName);
		}
	}
	
	private void loadSellingAgentCode() throws DraritorException{
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<SellingAgent> sellingAgentList = engineRef.getSellingAgents();
		
		for (SellingAgent sellingAgent : sellingAgentList) {
			Listitem listitem = new Listitem();
			// Selling agents show their code as both label and value.
			listitem.setLabel(sellingAgent.getSellingAgentCode());
			listitem.setValue(sellingAgent.getSellingAgentCode());
			listitem.setParent(this.cmbSellingAgentName);
		}
	}
	
	private void loadTrxStatus()throws DraritorException {
		List<String> trxStatusList = new ArrayList<String>();
		trxStatusList.add(TransactionStatus.SUBMITTED.getValue());
		trxStatusList.add(TransactionStatus.APPROVED.getValue());
		trxStatusList.add(TransactionStatus.ORDERED.getValue());
		trxStatusList.add(TransactionStatus.ALLOCATED.getValue());
		trxStatusList.add(TransactionStatus.REJECTED.getValue());
		trxStatusList.add(TransactionStatus.CANCELLED.getValue());
		
		// Items get a label only and no value, in the order listed above; getReportParameter
		// relies on the label text to recover the status code.
		for (int i = 0; i < trxStatusList.size(); i++) {
			Listitem listitem = new Listitem();
			listitem.setLabel(trxStatusList.get(i));
			listitem.setParent(this.cmbStatus);
		}
	}

	public String getReportName() {
		if (this.dtbDate.getValue()!= null) {
			// A null date yields a null report name rather than an error message.
			return ResourceHelper.getUtResource("report.ut_special_fee");
		} else {
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String,Object> param = new HashMap<String,Object>();
		// Every other filter is nested under the date check, so an empty date sends no parameters
		// at all.
		if (this.dtbDate.getValue()!=null) {
			param.put("p_trx_date", this.sdf.format(this.dtbDate.getValue()));
			
			if (ComponentValidation.isSelected(this.cmbBranchName)) {
				// Despite the key name, this passes the branch code stored as the item's value,
				// not the displayed name; likewise p_sales_name below carries the sales code.
				param.put("p_branch_name", this.cmbBranchName.getSelectedItem().getValue());
			}

			if (ComponentValidation.isSelected(this.cmbSalesName)) {
				param.put("p_sales_name", this.cmbSalesName.getSelectedItem().getValue());
			}

			if (ComponentValidation.isSelected(this.cmbSellingAgentName)) {
				param.put("p_sa_code", this.cmbSellingAgentName.getSelectedItem().getValue());
			}
			
			if (ComponentValidation.isSelected(this.cmbStatus)) {
				// Labels are compared ignoring case and mapped to the matching status code; any
				// label outside the six falls back to ALLOCATED's code.
				if (this.cmbStatus.getSelectedItem().getLabel().equalsIgnoreCase(TransactionStatus.SUBMITTED.getValue())) {
					param.put("p_trx_status", TransactionStatus.SUBMITTED.getCode());
				} else if (this.cmbStatus.getSelectedItem().getLabel().equalsIgnoreCase(TransactionStatus.APPROVED.getValue())) {
					param.put("p_trx_status", TransactionStatus.APPROVED.getCode());
				} else if (this.cmbStatus.getSelectedItem().getLabel().equalsIgnoreCase(TransactionStatus.ORDERED.getValue())) {
					param.put("p_trx_status", TransactionStatus.ORDERED.getCode());
				} else if (this.cmbStatus.getSelectedItem().getLabel().equalsIgnoreCase(TransactionStatus.ALLOCATED.getValue())) {
					param.put("p_trx_status", TransactionStatus.ALLOCATED.getCode());
				} else if (this.cmbStatus.getSelectedItem().getLabel().equalsIgnoreCase(TransactionStatus.REJECTED.getValue())) {
					param.put("p_trx_status", TransactionStatus.REJECTED.getCode());
				} else if (this.cmbStatus.getSelectedItem().getLabel().equalsIgnoreCase(TransactionStatus.CANCELLED.getValue())) {
					param.put("p_trx_status", TransactionStatus.CANCELLED.getCode());
				} else {
					param.put("p_trx_status", TransactionStatus.ALLOCATED.getCode());
				}
				
			}
			
			// This is always added when a date is present, using the same principal context id
			// that filtered the branch list.
			param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal()
					.getContextId());
		}
		
		return param;
	}

}
