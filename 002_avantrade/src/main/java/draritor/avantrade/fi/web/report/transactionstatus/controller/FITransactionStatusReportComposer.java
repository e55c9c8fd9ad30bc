/*
 * Collects the filters for the FI transaction status report: one date and four optional lists for
 * product, branch, sales and status. Composition defaults the date to today and fills the lists,
 * with the status list filled last. A view click runs doValidate before the base class view runs,
 * so a future date blocks the report and shows an error label. getReportParameter puts a filter
 * key only for lists that have a selection, and always adds trxDate and p_branch_id once a date is
 * set.
 */
package draritor.avantrade.fi.web.report.transactionstatus.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;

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

public class FITransactionStatusReportComposer extends CommonReportComposer {
	private static final long serialVersionUID = 6830635608259957392L;
	
	private Listbox cmbProductName;
	private Listbox cmbBranchName;
	private Listbox cmbSalesName;
	private Listbox cmbTransactionStatus;
	private DateboxRefined dtTransactionDate;
	/**
	 * Made visible by doValidate when the chosen date lies after the current moment.
	 */
	private Label errDateGreaterThanSystemDate;
	
	/**
	 * Formats trxDate with the pattern from the FI resource key report.date.param.format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFiResource("report.date.param.format"));
	
	/**
	 * Each load method may throw DraritorException, which leaves this method and stops the lists
	 * after it from being filled.
	 */
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		this.dtTransactionDate.setFormat(FormatterUtil.getDateFormat());
		this.dtTransactionDate.setValue(DateUtil.getDateOnly(new Date()));
		this.loadProductCode();
		this.loadBranchCode();
		this.loadSalesCode();
		this.loadTransactionStatus();
	}

	/**
	 * Each product becomes one item, shown by name and valued by product code, added in the
	 * engine's list order. No blank choice is added here.
	 */
	private void loadProductCode() throws DraritorException {
		FIReferenceLookupEngine fiEngineRef = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<Product> productList = fiEngineRef.listProduct();
		for(Product product:productList){
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductName);
		}
	}
	
	/**
	 * Items show the branch name but carry the branch code, so the branchName parameter holds a
	 * code.
	 */
	private void loadBranchCode() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Branch> branchList = engineRef.getBranches();
		for(Branch branch:branchList){
			Listitem listitem = new Listitem();
			listitem.setLabel(branch.getBranchName());
			listitem.setValue(branch.getBranchCode());
			listitem.setParent(cmbBranchName);
		}
	}
	
	/**
	 * Items show the sales name but carry the sales code, so the salesName parameter holds a code.
	 */
	private void loadSalesCode() throws DraritorException {
		ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<Sales> salesList = engineRef.getListSales();
		for(Sales sales:salesList){
			Listitem listitem = new Listitem();
			listitem.setLabel(sales.getSalesName());
			listitem.setValue(sales.getSalesCode());
			listitem.setParent(cmbSalesName);
		}
	}
	
	public String getReportName() {
		if(dtTransactionDate.getValue() !=null){
			return ResourceHelper.getFiResource("report.fi_transaction_status");
		}else{
			return null;
		}
	}

	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		// Every list filter is optional: a key goes into the map only when
		// ComponentValidation.isSelected reports a selection.
		if(dtTransactionDate.getValue() !=null){
			if(ComponentValidation.isSelected(cmbProductName)){
				param.put("productName", cmbProductName.getSelectedItem().getValue());
			}
			param.put("trxDate", sdf.format(dtTransactionDate.getValue()));
			if(ComponentValidation.isSelected(cmbBranchName)){
				param.put("branchName", cmbBranchName.getSelectedItem().getValue());
			}
			if(ComponentValidation.isSelected(cmbSalesName)){
				param.put("salesName", cmbSalesName.getSelectedItem().getValue());
			}
			if(ComponentValidation.isSelected(cmbTransactionStatus)){
				param.put("trxStatus", cmbTransactionStatus.getSelectedItem().getValue());
			}
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			try {
				// Here the branch's own id is sent as a string, where the transaction document
				// report sends the affiliate branch id. The stringified context id is the fallback
				// when no branch is found or the lookup fails.
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch!=null){
					param.put("p_branch_id", branch.getBranchId().toString());
				}else{
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
			}
		}
		return param;
	}
	
	/**
	 * The error label is hidden first, so a message from an earlier click does not stay. The
	 * comparison includes the time of day. Today's date, defaulted to 00:00, is before now and
	 * passes; tomorrow at 00:00 fails. An empty date passes.
	 */
	private boolean doValidate() {
		boolean flag = true;
		
		this.errDateGreaterThanSystemDate.setVisible(false);
		
		Date systemDate = new Date();
		
		if(dtTransactionDate.getValue()!=null && dtTransactionDate.getValue().compareTo(systemDate)>0){
			this.errDateGreaterThanSystemDate.setVisible(true);
			flag =false;
		}
		
		return flag;
	}
	
	/**
	 * Adds every TransactionStatus constant in declaration order, shown by getValue and valued by
	 * getCode.
	 */
	private void loadTransactionStatus() throws DraritorException {
		TransactionStatus[] transactionStatus = TransactionStatus.class.getEnumConstants();
		for(TransactionStatus data : transactionStatus){
			Listitem listitem = new Listitem();
			listitem.setLabel(data.getValue());
			listitem.setValue(data.getCode());
			listitem.setParent(cmbTransactionStatus);
		}
	}
	
	/**
	 * When validation fails, the base view handler is not called and the error label stays
	 * visible.
	 */
	public void onClick$btnView(Event e) {
		if(doValidate()) {
			super.onClick$btnView(e);
		}
	}
}
