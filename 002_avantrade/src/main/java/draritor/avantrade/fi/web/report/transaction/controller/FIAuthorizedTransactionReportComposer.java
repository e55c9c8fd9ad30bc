/*
 * Drives a report screen for authorized buy/sell transactions on a single date. doAfterCompose
 * sets today's date as the default and fills the product list, the buy/sell radio group and the
 * approved/rejected status list. getReportName and getReportParameter then read those widgets;
 * while the date is blank they return null or an empty map. onClick$btnView runs doValidate first
 * and passes the event to the inherited handler only when the date is not after the current
 * moment. The branch parameter comes from the logged-in principal's context id, resolved through
 * ReferenceLookupEngine.
 */
package draritor.avantrade.fi.web.report.transaction.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonReportComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.domain.Branch;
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
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;

public class FIAuthorizedTransactionReportComposer extends CommonReportComposer {
	
	private static final long serialVersionUID = 7564825398128702555L;
	
	/**
	 * The pattern is read from the FI resource key report.date.param.format, and p_date is
	 * formatted with it, so the report receives the date as text in that shape.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFiResource("report.date.param.format"));
	private Radiogroup rgrCategoryBy;
	private Listbox cmbProductCode;
	private Listbox cmbTransactionStatus;
	private DateboxRefined dtbDate;
	private Label errDateGreaterThanSystemDate;
	
	/**
	 * Calls super first, then sets the date box's display format and defaults it to today's date
	 * before filling the three lists; a DraritorException from the product lookup propagates out
	 * of this method.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void doAfterCompose(Component comp) throws Exception{
		super.doAfterCompose(comp);
		dtbDate.setFormat(FormatterUtil.getDateFormat());
		dtbDate.setValue(DateUtil.getDateOnly(new Date()));
		loadProductCode();
		loadCategoryBy();
		loadTransactionStatus();
	}
	

	/**
	 * Radio values are the TrxType names from toString, which getReportParameter compares against
	 * to pick the numeric code. Buy is preselected, so the group starts with a selection.
	 */
	private void loadCategoryBy(){
		Radio buy = new Radio();
		buy.setValue(TrxType.BUY.toString());
		buy.setLabel(TrxType.BUY.getDescription());
		buy.setParent(rgrCategoryBy);
		Radio sell = new Radio();
		sell.setValue(TrxType.SELL.toString());
		sell.setLabel(TrxType.SELL.getDescription());
		sell.setParent(rgrCategoryBy);
		buy.setSelected(true);
	}
	
	/**
	 * Each item carries the status code as its value and the status text as its label. Approved is
	 * preselected, so p_trx_status has a value even if the user never touches the list.
	 */
	private void loadTransactionStatus(){
		Listitem app = new Listitem();
		app.setLabel(TransactionStatus.APPROVED.getValue());
		app.setValue(TransactionStatus.APPROVED.getCode());
		app.setParent(cmbTransactionStatus);
		Listitem rej = new Listitem();
		rej.setLabel(TransactionStatus.REJECTED.getValue());
		rej.setValue(TransactionStatus.REJECTED.getCode());
		rej.setParent(cmbTransactionStatus);
		cmbTransactionStatus.setSelectedItem(app);	
	}
	
	/**
	 * Each product becomes an item labelled with its name and valued with its code; an empty
	 * product list leaves the listbox empty.
	 */
	private void loadProductCode() throws DraritorException{
		FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
		List<Product> productList = fiReferenceLookupEngine.listProduct();
		for(Product product : productList){
			Listitem listitem = new Listitem();
			listitem.setLabel(product.getProductName());
			listitem.setValue(product.getProductCode());
			listitem.setParent(cmbProductCode);
		}
	}

	/**
	 * A null result signals that no date has been chosen.
	 */
	public String getReportName() {
		if(dtbDate.getValue() != null){
			return ResourceHelper.getFiResource("report.fi_transaction_authorized_buysell_transaction");				
		}else{
			return null;
		}
	}
	
	/**
	 * Builds the map only when a date is set, and returns it empty for a blank date.
	 * p_product_code is left out when no product is selected. p_trx_type is set only when the
	 * selected radio value matches BUY or SELL by name.
	 */
	@Override
	public Map<String, Object> getReportParameter() {
		Map<String, Object> param = new HashMap<String, Object>();
		
		if(dtbDate.getValue() != null){
			
			param.put("p_date", sdf.format(dtbDate.getValue()));
			
			if(ComponentValidation.isSelected(cmbProductCode)){
				param.put("p_product_code", cmbProductCode.getSelectedItem().getValue().toString());
			}
			
			if(TrxType.BUY.toString().equals(rgrCategoryBy.getSelectedItem().getValue())){
				param.put("p_trx_type", TrxType.BUY.getCode());
			}else if(TrxType.SELL.toString().equals(rgrCategoryBy.getSelectedItem().getValue())){
				param.put("p_trx_type", TrxType.SELL.getCode());
			}
			
			// p_branch_id is the id of the branch found for the principal's context id. If no
			// branch is found, or the lookup throws DraritorException, the context id itself is
			// used, always as a string; for example, context id 12 with no branch gives "12".
			ReferenceLookupEngine engineRef = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			try {
				Branch branch = engineRef.getBranchById(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				if(branch !=null){
					param.put("p_branch_id", branch.getBranchId().toString());
				}else{
					param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
				}
			} catch (DraritorException e) {
				param.put("p_branch_id", SecurityContextHelper.getAuthenticatedPrincipal().getContextId().toString());
			}
			
			// The status code set in loadTransactionStatus is put as stored, without conversion to
			// a string.
			param.put("p_trx_status", cmbTransactionStatus.getSelectedItem().getValue());
		}
		return param;
	}
	
	/**
	 * Hides the error label first so a message from a previous click is cleared. The date is
	 * compared with the current instant, time included: a date of today at midnight is earlier
	 * than now and passes, while any later day fails. A blank date passes.
	 */
	private boolean doValidate(){
		boolean flag = true;
		
		errDateGreaterThanSystemDate.setVisible(false);
		
		
		Date systemDate = new Date();
		
		
		if(dtbDate.getValue() != null){
			if(dtbDate.getValue().compareTo(systemDate) > 0){
				errDateGreaterThanSystemDate.setVisible(true);
				flag = false;
			}
		}
		
		return flag;
	}
	
	/**
	 * When validation fails, the inherited view action is skipped and the error label stays
	 * visible.
	 */
	@Override
	public void onClick$btnView(Event e){
		if(doValidate()){
			super.onClick$btnView(e);
		}
	}
		
}
